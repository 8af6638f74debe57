/*
 * Sends an order update to a SOAP service by flattening product and promotion lists into delimited
 * strings. CapNhatDonHang builds the sanpham and khuyenmai strings, chooses tonggiatri, and posts
 * every value through Model.getDataTableFromService. It returns an array whose first element is
 * the service RESULT or "0" on failure. CapNhatDonHang_Msg builds a smaller request directly with
 * ksoap2 and returns the raw text response. Both send khId, ddkdId, nppId and chietkhau exactly as
 * they are held in the fields, so those must be set through the setters before either call.
 */
package geso.model;

import android.content.Context;

import geso.info.MainInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Update {
    final String SOAP_ACTION = "http://tempuri.org/updateDonHang";
	final String METHOD_NAME = "updateDonHang";
	/**
	 * CapNhatDonHang_Msg uses this as the request namespace and as the prefix of its SOAP action.
	 */
	final String NAMESPACE = "http://tempuri.org/";
    
	String khId = "";
	String ddkdId = "";
	String nppId = "";
	String tonggiatri = "";
	String chietkhau = "";
	/**
	 * Both update methods take a parameter named spList that shadows this field, so they never
	 * read the field.
	 */
	List<SanPham> spList = new ArrayList<SanPham>();
    
	public String thanhtoan = "";
	public String loaiNPP = "";
	public String xuatkhau="";
    
	/**
	 * The loops that build the request strings run before the try block, so exceptions thrown
	 * while formatting products or promotions reach the caller instead of becoming a "0" result.
	 */
	public String[] CapNhatDonHang(MainInfo info, String dhId, List<Sanpham2> spList, List<Ctkhuyenmai> CtkmSelected, String ngaydh, boolean tract, String tonggiatriNhap, String ghichu, String dsCTTL, String dsCTTB, String NvbhReLi) {
        String sanpham = "";
        for (int i = 0; i < spList.size(); ++i) {
            Sanpham2 sp = spList.get(i);
            // Rows with a blank quantity or price are skipped. Each kept row becomes
            // ma&soluong&dongia&vat with commas removed, so code A1, quantity "1,200", price
            // "15,000" and vat 10 become "A1&1200&15000&10;".
            if (sp.getSoluong().trim().length() > 0 && sp.getDongia().trim().length() > 0) {
                sanpham += sp.getMa() + "&" + sp.getSoluong().replaceAll(",", "") + "&" + sp.getDongia().replaceAll(",", "") + "&" + sp.vat + ";";
            }
        }
        
        // Uses the total the caller entered, with commas removed. A blank total is sent as "0".
        if(tonggiatriNhap.trim().length() > 0)
            this.tonggiatri = tonggiatriNhap.trim().replace(",", "");
        else
            this.tonggiatri = "0";
        
        if (sanpham.length() > 0) {
            // Drops the trailing ";". An empty string stays empty.
            sanpham = sanpham.substring(0, sanpham.length() - 1);
        }
        String ctkhuyenmai = "";
        String SanPhamSuDung = "";
        for (int i = 0; i < CtkmSelected.size(); ++i) {
            Ctkhuyenmai ctkm = CtkmSelected.get(i);
            
            // Non-blank product-usage texts from the selected promotions are joined with " ; ".
            if (ctkm.SanPhamSuDung.trim().length() > 0) {
                if (SanPhamSuDung.trim().length() > 0) {
                    SanPhamSuDung += " ; " + ctkm.SanPhamSuDung;
                }
                else {
                    SanPhamSuDung = ctkm.SanPhamSuDung;
                }
            }
            
            
            // For type "3", one entry is written per product, taken from the full list when
            // hinhthuc is "1" and from the selected list otherwise. Each element must contain " --
            // " so that values[1] exists; the entry is scheme#tkmId#soxuat#0#code#quantity.
            if (ctkm.getLoai().equals("3")) {
                String[] splist = null;
                splist = new String[ctkm.getSanpham2().split(";").length];
                if (ctkm.getHinhthuc().equals("1")) {
                    splist = ctkm.getSanpham2().split(";");
                }
                else {
                    splist = ctkm.getSanpham2Selected().split(";");
                }
                
                String sp = "";
                for (int j = 0; j < splist.length; j++) {
                    sp = splist[j];
                    String[] values = sp.split(" -- ");
                    ctkhuyenmai += ctkm.getScheme() + "#" + ctkm.getTkmId() + "#" + ctkm.getSoxuat() + "#" + "0" + "#" + values[0] + "#" + values[1] + ";";
                }
            }
            else {
                // Other types write scheme#tkmId#soxuat#amount#-1#-1. The amount is
                // getTienthuongdskh when loaict is "5" and getTongtien otherwise.
                if (ctkm.loaict.equals("5"))
                    ctkhuyenmai += ctkm.getScheme() + "#" + ctkm.getTkmId() + "#" + ctkm.getSoxuat() + "#" + ctkm.getTienthuongdskh() + "#" + "-1" + "#" + "-1" + ";";
                else
                    ctkhuyenmai += ctkm.getScheme() + "#" + ctkm.getTkmId() + "#" + ctkm.getSoxuat() + "#" + ctkm.getTongtien() + "#" + "-1" + "#" + "-1" + ";";
            }
        }
        
        if (ctkhuyenmai.length() > 0) {
            ctkhuyenmai = ctkhuyenmai.substring(0, ctkhuyenmai.length() - 1);
        }
        
        String cuoithang = "";
        // The flag is sent as text, "1" or "0".
        if (tract) {
            cuoithang = "1";
        }
        else {
            cuoithang = "0";
        }
        
        try {
            String method = "updateDonHang";
            // Keys and values are paired by position, 17 of each, so any insertion must go at the
            // same index in both arrays.
            String[] keys2 = { "khId", "ddkdId", "nppId", "tonggiatri", "chietkhau", "dhId", "sanpham", "khuyenmai", "ngaydh", "tract", "ghichu", "buildVersion", "tester", "dsCTTL", "dsCTTB" ,"SanPhamSuDung","isreliv"};
            String[] values2 = { khId, ddkdId, nppId, tonggiatri, chietkhau, dhId, sanpham, ctkhuyenmai, ngaydh, cuoithang, ghichu, "FiRe-2021-10-26", "", dsCTTL, dsCTTB ,SanPhamSuDung,NvbhReLi};
            SoapObject table = Model.getDataTableFromService(method, info.url, keys2, values2, "Update", "Cap nhat don hang",0);
            if(table != null)	
            {
            	int count = table.getPropertyCount();
            	
        	    if (count > 0)
                {
        	    	SoapObject objRoot = (SoapObject) table.getProperty(0);
        		    // Success returns four elements: RESULT, MSG, an empty string and TIENKM.
        		    // Every failure path returns three, so a caller must check the result before
        		    // reading index 3.
        		    return new String[] { objRoot.getProperty("RESULT").toString(), objRoot.getProperty("MSG").toString(),"",objRoot.getProperty("TIENKM").toString()};
                }
                // A table with no rows and a null table both give the same "0" result.
                return new String[] { "0", "Không thể cập nhật được đơn hàng!","" };
            }
                return new String[] { "0", "Không thể cập nhật được đơn hàng!","" };
            
        }
        catch (Exception er) {
            // Exceptions from the service call or from a missing RESULT, MSG or TIENKM property
            // end here as "0" plus the message.
            return new String[] { "0", "Lỗi:" + er.getMessage(),"" };
        }
    }
    
	/**
	 * Serializes each product as id&soluong&dongia joined by "," and each promotion as its masp
	 * joined by ",". It sends the computed total instead of an entered one.
	 */
	public String CapNhatDonHang_Msg(MainInfo info, String dhId,
			List<SanPham> spList, List<SanPham> ctkmList, String ngaydh) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Update", getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		double tong = 0;
		String sanpham = "";
		for (int i = 0; i < spList.size(); ++i) {
			SanPham sp = spList.get(i);
			sanpham += sp.getId() + "&" + sp.getSoluong().replaceAll(",", "")
					+ "&" + sp.getDongia().replaceAll(",", "") + ",";
			// The quantity is parsed with its thousand separators stripped, as in the request
			// string, and may contain a decimal point.
			tong += Double.parseDouble(sp.getSoluong().replaceAll(",", ""))
					* Double.parseDouble(sp.getDongia());
		}
		// toPlainString avoids exponent notation, so a total of 1.5E7 is sent as "15000000".
		this.tonggiatri = BigDecimal.valueOf(tong).toPlainString();

		if (sanpham.length() > 0) {
			sanpham = sanpham.substring(0, sanpham.length() - 1);
		}

		String ctkhuyenmai = "";

		for (int i = 0; i < ctkmList.size(); ++i) {
			SanPham sp = ctkmList.get(i);
			ctkhuyenmai += sp.getMasp() + ",";
		}

		if (ctkhuyenmai.length() > 0) {
			ctkhuyenmai = ctkhuyenmai.substring(0, ctkhuyenmai.length() - 1);
		}

		// build envelope
		try {
			String method = "updateDonHang";
			String envelopeAction = NAMESPACE + method;
			SoapObject request = new SoapObject(NAMESPACE, method);

			request.addProperty("khId", khId);
			request.addProperty("ddkdId", ddkdId);
			request.addProperty("nppId", nppId);

			request.addProperty("tonggiatri", tonggiatri);
			request.addProperty("chietkhau", chietkhau);

			request.addProperty("dhId", dhId);

			request.addProperty("sanpham", sanpham);

			request.addProperty("khuyenmai", ctkhuyenmai);
			request.addProperty("ngaydh", ngaydh);
			// send request
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(envelopeAction, envelope);
			// A response that is not a primitive throws ClassCastException here, which the catch
			// returns as a "Loi: " message.
			SoapPrimitive result = (SoapPrimitive) envelope.getResponse();
			return result.toString();
		} catch (Exception er) {
			return "Loi: " + er.getMessage();
		}
	}

	public void setKhId(String khId) {
		this.khId = khId;
	}

	public String getKhId() {
		return this.khId;
	}

	public void setDdkdId(String ddkdId) {
		this.ddkdId = ddkdId;
	}

	public String getDdkdId() {
		return this.ddkdId;
	}

	public void setnppId(String nppId) {
		this.nppId = nppId;
	}

	public String getNppId() {
		return this.nppId;
	}

	public void setTonggiatri(String tonggiatri) {
		this.tonggiatri = tonggiatri;
	}

	public String getTonggiatri() {
		return this.tonggiatri;
	}

	public void setChietkhau(String chietkhau) {
		this.chietkhau = chietkhau;
	}

	public String getChietkhau() {
		return this.chietkhau;
	}

	public void setSplist(List<SanPham> spList) {
		this.spList = spList;
    }
    
	public List<SanPham> getSpList() {
		return this.spList;
    }
    
    
    /**
     * Returns two elements, "0" and a fixed message, whatever arguments are passed.
     */
    public String[] CapNhatDonHang_Offline(Context context, MainInfo info, String dhId, List<Sanpham2> spList, List<Ctkhuyenmai> CtkmSelected, String ngaydh, List<Ctkhuyenmai> CtkmItemSelected, boolean tract, String ghichu) {
        String kq = "Chưa hỗ trợ offline";
        return new String[] { "0", kq};
    }
    
    public String ThucHien() {
        return "123";
    }
}
