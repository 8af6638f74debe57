/*
 * Fetches report rows for a sales rep from a SOAP web service and turns them into lists of
 * BaoCaoDoanhSo, a holder of public fields shared by many report kinds. Most static fetch methods
 * repeat one pattern: build a SOAP 1.1 request named after a service operation, add the rep's
 * ddkdId from MainInfo plus the caller's filters, call the service at mainInfo.url, then walk the
 * returned table and copy named columns into one new object per row. Each report fills only the
 * fields it needs, and the rest keep the constructor defaults. BaoCao_DoPhuSanPham instead goes
 * through Model.getDataTableFromService. Exceptions inside each call are caught and logged, so a
 * returned list may be empty or hold only the rows parsed before the failure.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One row of whichever report produced it. All data fields are public and are written directly by
 * the static fetch methods below, so which fields hold meaningful values depends on the method
 * that built the object.
 */
public class BaoCaoDoanhSo extends Model 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Text columns. khTen is filled by every fetch method except get_Offline; in
	 * BaoCao_ChiTietDonHang it holds a composite label rather than only the customer name.
	 */
	public String 	khId, khTen, khDiaChi, tensp, ngay, tgViengTham, 
	nhomsp, trangthai, spId, tanso, maHD;
	/**
	 * Numeric columns, all parsed with Double.parseDouble from the response text. Several are
	 * written by only one method: thutien, congno and ckthang with their totals by getCongNo,
	 * soxuat by getBCKM, phantram by getDSTyTrongQuy, dongia by getDStheoSanPham.
	 */
	public double soluong, doanhso, dongia, thucthu, chietkhau, ckkm, ckbs, phantram, 
		tongcong, tongKH, tongNgay, thuve, tvKH, tvNgay, soxuat,
		thutien, tongthutien,congno,tongcongno, ckthang, tongckthang;
	/**
	 * Filled by getDStheoSanPham (slTong, slKH) and BaoCao_DoPhuSanPham (slTong, sokh); zero on
	 * rows from the other methods.
	 */
	public double slTong, slKH,sokh;//đo phu
	/**
	 * Row index taken from the STT column in BaoCao_DoPhuSanPham and parsed as an int; zero on
	 * rows from the other methods.
	 */
	public int spRow;
	
	
	
	/**
	 * Strings start empty and numbers at zero, so a report that skips a column leaves a blank or 0
	 * rather than null.
	 */
	public BaoCaoDoanhSo() 
	{
		this.khId = "";
		this.khTen = "";
		this.khDiaChi = "";
		this.tensp = "";
		this.soluong = 0;
		this.dongia = 0;
		this.doanhso = 0;
		this.thucthu = 0;
		this.ngay = "";
		this.tgViengTham = "";
		// The float literals widen to 0.0 in these double fields.
		this.chietkhau = 0.0f;
		this.nhomsp = "";
		
		this.ckbs = 0.0f;
		this.ckkm = 0.0f;
		this.phantram = 0.0f;
		
		// The total fields start at -1 instead of 0, so they stay -1 on rows from methods that
		// never set them; for example getDSThang rows keep tongNgay and tvNgay at -1, while a real
		// zero from the service is stored as 0.
		this.tongcong = -1;
		this.tongKH = -1;
		this.tongNgay = -1;
		
		// Same -1 start for the thuve group; getCongNo and getBCKM rows keep all three at -1.
		this.thuve = -1;
		this.tvKH = -1;
		this.tvNgay = -1;
		
		this.trangthai ="";
		this.spId ="";
		this.soxuat = 0;
		this.thutien = 0;
		this.tongthutien = 0;
		this.congno = 0;
		this.tongcongno = 0;
		this.ckthang = 0;
		this.tongckthang = 0 ;
		this.slTong = 0;	this.slKH =0; this.tanso = "";//đo phu
		this.maHD = "";
		this.spRow = 0; this.sokh=0;
	}

	/**
	 * Used by every fetch method to log each parsed row; it prints only eight fields, so columns
	 * such as tensp or congno never reach the log.
	 */
	@Override
	public String toString() 
	{
		return "BaoCaoDoanhSo {khTen:"+khTen+",  ngay:"+ngay+",  doanhso:"+doanhso+",  thucthu:"+thucthu+",  soluong:"+soluong+",  tvKH:"+tvKH+",  tvNgay:"+tvNgay+",  thuve:"+thuve+"}";
	}
	/**
	 * Daily sales report over a date range. All filters are passed through as strings unchanged,
	 * and ddkdId always comes from mainInfo. Each row fills khTen, doanhso, ngay and the three
	 * total pairs tongNgay/tongKH/tongcong and thuve/tvKH/tvNgay.
	 */
	public static List<BaoCaoDoanhSo> get(MainInfo mainInfo, String tungay, String denngay,String nppId, 
			String khId,String hoadon,String laytheotdv)
	{
		// Maps the operation's element name to this class for the envelope, and builds a fresh
		// envelope and transport for each call.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTrongNgay", BaoCaoDoanhSo.class); 
		// Makes ksoap2 write the request in the form ASP.NET web services expect; without it the
		// service may not see the parameters.
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		// Keeps the raw request and response on the transport for inspection; it does not change
		// the result.
		transport.debug = true;
		// Created before the try so the method can return it, possibly empty, even when the call
		// or parsing throws.
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_DoanhSoTrongNgay");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("tungay", tungay);
			request.addProperty("denngay", denngay);
			request.addProperty("khId", khId);
			request.addProperty("hoadon", hoadon);
			request.addProperty("nppId", nppId);
			request.addProperty("laytheotdv", laytheotdv);
			Log.d("BaoCaoDoanhSo.get", request.toString());
			
			// setOutputSoapObject already sets bodyOut; the second assignment puts the same
			// request object there.
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			// The SOAPAction is the namespace followed by the operation name, and must match the
			// name given to the SoapObject.
			transport.call("http://tempuri.org/" + "BaoCao_DoanhSoTrongNgay", soapEnvelope);
			
			// Skips the first child of the result and takes the second (index 1); its first child
			// holds one entry per row. A response with fewer children, or a non-SoapObject there,
			// throws and ends in the catch with an empty list.
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			// A count of zero skips the loop and returns an empty list.
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				// getProperty by name throws when the column is missing, and parseDouble throws on
				// text that is not a number, such as an empty value. Either ends the loop in the
				// catch, so rows already added stay in the list and later rows are lost.
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("doanhso").toString());
				bcds.ngay = soDh.getProperty("NGAYNHAP").toString();
				bcds.tongNgay = Double.parseDouble(soDh.getProperty("tcNgay").toString());			
				bcds.tongKH = Double.parseDouble(soDh.getProperty("tcKH").toString());
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongcong").toString());
				
				bcds.thuve = Double.parseDouble(soDh.getProperty("thuve").toString());
				bcds.tvKH = Double.parseDouble(soDh.getProperty("tvKH").toString());
				bcds.tvNgay = Double.parseDouble(soDh.getProperty("tvNgay").toString());
				
				list.add(bcds);
				// bcds was just constructed, so the null branch never runs.
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    // Only the message is logged; the caller cannot tell a failed call from an empty
		    // report.
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
	}
	/**
	 * Returns a new empty list on each call; neither argument is read.
	 */
	public static List<BaoCaoDoanhSo> get_Offline(Context context, MainInfo mainInfo)
	{
		
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		return list;
	}
	
	/**
	 * Order detail report. The nppId argument is sent under the name tbhId, while the nppId
	 * property comes from mainInfo.nppId, so both must be set for the filter to apply.
	 */
	public static List<BaoCaoDoanhSo> BaoCao_ChiTietDonHang(MainInfo mainInfo, String tungay, String denngay, String nppId, String khId)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_ChiTietDonHang", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
	
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_ChiTietDonHang");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("tungay", tungay);
			request.addProperty("denngay", denngay);
			request.addProperty("tbhId", nppId);
			request.addProperty("khId", khId);
			request.addProperty("nppId", mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "tbhId " + nppId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_ChiTietDonHang", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo hsdb = new BaoCaoDoanhSo();
				
				hsdb.khId = soDh.getProperty("khId").toString();
				// Builds a display label from three columns. With DHID "105", khTen "An" and
				// trangthai "1", khTen becomes "105 - An - 1"; khId and trangthai are also stored
				// separately for callers that need the raw values.
				hsdb.khTen = soDh.getProperty("DHID").toString() + " - " + soDh.getProperty("khTen").toString() + " - " + soDh.getProperty("trangthai").toString();
				hsdb.tensp = soDh.getProperty("spten").toString();
				// doanhso is the line amount from thanhtien, and soluong is that line's quantity.
				hsdb.doanhso = Double.parseDouble(soDh.getProperty("thanhtien").toString());
				hsdb.soluong = Double.parseDouble(soDh.getProperty("SOLUONG").toString());
				hsdb.ngay = soDh.getProperty("NGAYNHAP").toString();
				hsdb.trangthai = soDh.getProperty("trangthai").toString();
				
				// tongKH takes the TONGTIEN column rather than tcKH as in the other reports.
				hsdb.tongKH = Double.parseDouble(soDh.getProperty("TONGTIEN").toString());
				
				list.add(hsdb);
				Log.d("BaoCaoDoanhSo.get", " " + ((hsdb==null)?"null":hsdb.toString()) );
		    }
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
		}
		
		return list;		
	}
	
	/**
	 * Returns a new two-element array with the year string at index 0 and a two-digit month string
	 * at index 1; both are fixed literals, so the result does not depend on the Date read here.
	 */
	public String[] getNamThang()
	{
		Date d = new Date();
		int nam = d.getYear();
		int thang = d.getMonth();
		String namthang[] = new String[2];
		namthang[0] = "2014";
		namthang[1] = "01";
		return namthang;
		
	}
	/**
	 * Monthly sales report. The single thang string replaces the date range of get, and the other
	 * filters are sent as given.
	 */
	public static List<BaoCaoDoanhSo> getDSThang(MainInfo mainInfo, String thang,String nppId,String khId,
			String hoadon,String laytheotdv)
	{
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTrongThang", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
	
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_DoanhSoTrongThang");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("thang", thang);
			request.addProperty("khId", khId);
			request.addProperty("nppId", nppId);
			request.addProperty("hoadon", hoadon);
			request.addProperty("laytheotdv", laytheotdv);
			Log.d("BaoCaoDoanhSo.get", request.toString());
			
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_DoanhSoTrongThang", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for (int i = 0; i < cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				// Only six fields are filled; ngay stays empty and tongNgay and tvNgay stay at -1
				// because a monthly row carries no per-day totals.
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("doanhso").toString());
				
				bcds.tongKH = Double.parseDouble(soDh.getProperty("tcKH").toString());
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongcong").toString());
				
				bcds.thuve = Double.parseDouble(soDh.getProperty("thuve").toString());
				bcds.tvKH = Double.parseDouble(soDh.getProperty("tvKH").toString());
				
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
	}

	/**
	 * Quarterly sales report, filtered by quarter and year strings; the row parsing is the same as
	 * getDSThang.
	 */
	public static List<BaoCaoDoanhSo> getDSQuy(MainInfo mainInfo, String quy,String nam,
			String nppId,String khId,String hoadon,String laytheotdv)
	{
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTrongQuy", BaoCaoDoanhSo.class);  
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
	
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_DoanhSoTrongQuy");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("quy", quy);
			request.addProperty("nam", nam);
			request.addProperty("hoadon", hoadon);
			request.addProperty("khId", khId);
			request.addProperty("nppId", nppId);
			request.addProperty("laytheotdv", laytheotdv);
			Log.d("BaoCaoDoanhSo.get", request.toString());
			
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_DoanhSoTrongQuy", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("doanhso").toString());
				
				bcds.tongKH = Double.parseDouble(soDh.getProperty("tcKH").toString());
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongcong").toString());
				
				bcds.thuve = Double.parseDouble(soDh.getProperty("thuve").toString());
				bcds.tvKH = Double.parseDouble(soDh.getProperty("tvKH").toString());
				
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
	}
	
	/**
	 * Promotional goods tracking by product and customer. sp and kh are sent as spId and khId, and
	 * nppId comes from mainInfo rather than from an argument.
	 */
	public static List<BaoCaoDoanhSo> getBCKM(MainInfo mainInfo, String sp, String kh)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_TheoDoiHangKM", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_TheoDoiHangKM");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("spId", sp);
			request.addProperty("khId", kh);
			request.addProperty("nppId", mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "spId " + sp);
			Log.d("BaoCaoDoanhSo.get", "khId " + kh);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_TheoDoiHangKM", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				// Column names here differ in case from the other reports (tenKH, khID, spID);
				// lookup is by exact name, so a case change in the service response makes
				// getProperty throw.
				bcds.khTen = soDh.getProperty("tenKH").toString();
				// soluong holds the slmua column and soxuat the quantity given out, both parsed as
				// doubles.
				bcds.soluong = Double.parseDouble(soDh.getProperty("slmua").toString());
				bcds.soxuat = Double.parseDouble(soDh.getProperty("soxuat").toString());
				bcds.tensp = soDh.getProperty("tensp").toString();
				bcds.khId = soDh.getProperty("khID").toString();
				bcds.spId = soDh.getProperty("spID").toString();
								
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;

	}
	/**
	 * Customer debt report for the distributor chosen on the screen (nppId).
	 */
	public static List<BaoCaoDoanhSo> getCongNo(MainInfo mainInfo, String tungay, String denngay, String nppId, String khId)
	{
		// The nppId argument, not mainInfo.nppId, is the value sent in the request.
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_CongNoKhachHang", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
	
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_CongNoKhachHang");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("tungay", tungay);
			request.addProperty("denngay", denngay);
			request.addProperty("khId", khId);
			request.addProperty("nppId", nppId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_CongNoKhachHang", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				// Each row carries per-row values (doanhso, thutien, congno, ckthang) and their
				// totals (tongdoanhso into tongcong, tongthutien, tongcongno, tongckthang), so
				// callers can read totals from any row.
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("doanhso").toString());
				
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongdoanhso").toString());
				
				bcds.thutien = Double.parseDouble(soDh.getProperty("thutien").toString());
				
				bcds.tongthutien = Double.parseDouble(soDh.getProperty("tongthutien").toString());
				bcds.congno = Double.parseDouble(soDh.getProperty("congno").toString());
				bcds.tongcongno = Double.parseDouble(soDh.getProperty("tongcongno").toString());
				
				bcds.ckthang = Double.parseDouble(soDh.getProperty("ckthang").toString());
				bcds.tongckthang = Double.parseDouble(soDh.getProperty("tongckthang").toString());
								
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
		
	}
	
	
	/**
	 * Sales by product. Idkh is sent as khId and nhaphang as hoadon; nppId is the argument, not
	 * mainInfo.nppId.
	 */
	public static List<BaoCaoDoanhSo> getDStheoSanPham(MainInfo mainInfo, String tungay, String denngay, String nppId, String Idkh, String nhaphang)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTheoSanPham", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
	
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_DoanhSoTheoSanPham");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("tungay", tungay);
			request.addProperty("denngay", denngay);
			request.addProperty("khId", Idkh);
			request.addProperty("hoadon", nhaphang);
			request.addProperty("nppId", nppId);
			Log.d("BaoCaoDoanhSo.get", "hoadon " + nhaphang);
			Log.d("BaoCaoDoanhSo.get", "nppId " + nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "khId " + Idkh);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_DoanhSoTheoSanPham", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				// Each row carries both the product line (tensp, doanhso from thanhtien, dongia
				// from giamua, soluong) and the customer totals slKH and tcKH and the grand totals
				// slTong and tongcong.
				bcds.slTong = Double.parseDouble(soDh.getProperty("slTong").toString());
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongcong").toString());
				// khId comes from the KHACHHANG_FK column rather than a khId column.
				bcds.khId = soDh.getProperty("KHACHHANG_FK").toString();
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.slKH = Double.parseDouble(soDh.getProperty("slKH").toString());
				bcds.tongKH = Double.parseDouble(soDh.getProperty("tcKH").toString());		
				
				bcds.tensp = soDh.getProperty("tensp").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("thanhtien").toString());
				bcds.dongia = Double.parseDouble(soDh.getProperty("giamua").toString());
				bcds.soluong = Double.parseDouble(soDh.getProperty("SOLUONG").toString());
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
		
	}
	
	/**
	 * Customer list for a route day. ngayId is compared with equals before the try, so a null
	 * ngayId throws NullPointerException to the caller instead of returning a list.
	 */
	public static List<BaoCaoDoanhSo> getKhachHangTuyen(MainInfo mainInfo, String ngayId)
	{
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_KhachHang", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		// Set only for the exact string "1"; any other value, including an empty string, is sent
		// as given.
		boolean ntuantoan=false;
		if(ngayId.equals("1"))
			ntuantoan = true;
		
		try 
		{
			// "1" means all days: send an empty ngayId
			if(ntuantoan)
				ngayId ="";
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_KhachHang");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("nppId", mainInfo.nppId);
			// nppId and ddkdId both come from mainInfo; the only caller filter is ngayId.
			request.addProperty("ngayId", ngayId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "ngayId " + ngayId);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_KhachHang", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.khDiaChi = soDh.getProperty("diachi").toString();
				// maHD, tanso and ngay keep the service's text unchanged; ngay here holds the
				// row's ngayId column, not a date.
				bcds.maHD = soDh.getProperty("MaHD").toString();
				bcds.tanso = soDh.getProperty("TANSO").toString();
				bcds.ngay= soDh.getProperty("ngayId").toString();
				
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;
		
	}
	
	/**
	 * Quarterly sales share by product group. The request carries the integer 1 as hoadon and
	 * mainInfo.nppId as nppId, so the hoadon and nppId arguments do not change what is sent.
	 */
	public static List<BaoCaoDoanhSo> getDSTyTrongQuy(MainInfo mainInfo, String quy,String nam,
			String nppId,String khId,String hoadon)
	{

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); 
    	soapEnvelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTyTrongTrongQuy", BaoCaoDoanhSo.class); 
		soapEnvelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		
		try 
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "BaoCao_DoanhSoTyTrongTrongQuy");
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("quy", quy);
			request.addProperty("nam", nam);
			// Added as an Integer, not a String like every other property in this file.
			request.addProperty("hoadon", 1);
			request.addProperty("khId", khId);
			request.addProperty("nppId", mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "quy=" + quy);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			
			transport.call("http://tempuri.org/" + "BaoCao_DoanhSoTyTrongTrongQuy", soapEnvelope);
			
			SoapObject data = (SoapObject) (((SoapObject) soapEnvelope.getResponse()).getProperty(1));
			SoapObject temp = (SoapObject) data.getProperty(0);
			int cnt = temp.getPropertyCount();
			
			Log.d("BaoCaoDoanhSo.get", "result count = " + cnt);
			
			for(int i = 0; i< cnt; i++)
			{
				SoapObject soDh = (SoapObject)temp.getProperty(i);
				BaoCaoDoanhSo bcds = new BaoCaoDoanhSo();
				
				bcds.khTen = soDh.getProperty("tenkh").toString();
				bcds.doanhso = Double.parseDouble(soDh.getProperty("doanhso").toString());
				
				// nhomsp and phantram give each row's group name and its share, alongside the
				// customer and grand totals.
				bcds.nhomsp = soDh.getProperty("tennhom").toString();
				bcds.phantram = Double.parseDouble(soDh.getProperty("phantram").toString());
				bcds.tongKH = Double.parseDouble(soDh.getProperty("tcKH").toString());
				bcds.tongcong = Double.parseDouble(soDh.getProperty("tongcong").toString());
				
				bcds.thuve = Double.parseDouble(soDh.getProperty("thuve").toString());
				bcds.tvKH = Double.parseDouble(soDh.getProperty("tvKH").toString());
				
								
				list.add(bcds);
				Log.d("BaoCaoDoanhSo.get", " " + ((bcds==null)?"null":bcds.toString()) );
		        
			}
					
		} 
		catch (Exception ex) 
		{
		    Log.d("BaoCaoDoanhSo.get", "Exception Message = " + ex.getMessage()); 	
        }
		
		return list;

		
	}
	
	/**
	 * Product coverage report. Unlike the methods above, the request and response handling are
	 * delegated to Model.getDataTableFromService, and the returned object's children are read
	 * directly as rows.
	 */
	public static List<BaoCaoDoanhSo> BaoCao_DoPhuSanPham(MainInfo mainInfo, String tungay, String denngay, String sanphamId)
	{
		
		List<BaoCaoDoanhSo> list = new ArrayList<BaoCaoDoanhSo>();
		try
		{
			// key and value are parallel arrays: each name is paired with the value at the same
			// index, so reordering one without the other sends values under the wrong names.
			String[] key = 
			{
				"ddkdId", "tungay","denngay", "sanpham_fk", "nppId"
			};
			String[] value = 
			{
				mainInfo.ddkdId, tungay, denngay, sanphamId, mainInfo.nppId
			};
			String functionName = "Dophu_GetDophu";
			String tableName = "BaoCaoDoanhSo";
			String sqlInsert = "BaoCao_DoPhuSanPham";

			// Only the service operation Dophu_GetDophu and these arguments are chosen here; a
			// null result makes getPropertyCount throw, which the catch turns into an empty list.
			SoapObject d = Model.getDataTableFromService(functionName, mainInfo.url, key, value, tableName, sqlInsert,0);
			int cnt = d.getPropertyCount();
			Log.d("BaoCaoDoanhSo.BaoCao_DoPhuSanPham", "result count = " + cnt);
			for(int i = 0; i < cnt ; i++)
			{
					SoapObject soSP = (SoapObject)d.getProperty(i);
					
					BaoCaoDoanhSo s =  new BaoCaoDoanhSo();
					
					// Column names here are upper case (CUSTOMMER, SKU, SOKH, STT) and must match
					// the response exactly.
					s.khTen = soSP.getProperty("CUSTOMMER").toString();
					s.tensp = soSP.getProperty("SKU").toString();
					s.doanhso = Double.parseDouble(soSP.getProperty("DOANHSO").toString());	
					s.soluong = Double.parseDouble(soSP.getProperty("SOLUONG").toString());
					s.sokh = Double.parseDouble(soSP.getProperty("SOKH").toString());
					s.tongcong = Double.parseDouble(soSP.getProperty("TONGDOANHSO").toString());
					s.slTong = Double.parseDouble(soSP.getProperty("TONGSOLUONG").toString());	
					// Integer.parseInt accepts only whole-number text; a value like "1.0" throws
					// NumberFormatException, which ends the loop with the rows added so far.
					s.spRow = Integer.parseInt(soSP.getProperty("STT").toString());
					list.add(s);
					Log.d("BaoCaoDoanhSo.BaoCao_DoPhuSanPham", " " + ((s==null)?"null":s.toString()) );
			}
		}
		catch (Exception er){ Log.d("BaoCaoDoanhSo.BaoCao_DoPhuSanPham", "Exception Message = " + er.getMessage()); }
		
		// Returned whether or not the call succeeded; an error leaves it empty or partly filled.
		return list;
	}
}
