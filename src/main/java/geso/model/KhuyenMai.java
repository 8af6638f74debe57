/*
 * Works out which promotion programs apply to an order and what they pay. Online, it calls SOAP
 * methods at info.url and reads the returned rows; offline, it runs SQL against the local database
 * through ODBH. The offline entry getAllKhuyenMai_Offline packs the order into a
 * "ma#soluong#dongia;" string and hands it to KhuyenMai_DieuChinh when dieuchinh is "1", otherwise
 * to KhuyenMai_Khong_DieuChinh. Both offline paths pick programs active on the order date that
 * share a condition product with the order, score each condition in shipments, cancel programs
 * missing an AND condition, merge conditions per program, then read payout rows into Ctkhuyenmai
 * objects. The adjusting path runs once for LOAICT "1" and once for "2" into one list, and within
 * each pass takes the units each program used off its working copy of the order before the next
 * program is scored.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Holds no state beyond constants; apart from apKhuyenMai and copySanPhamList every method is
 * static, and each method that queries the local database opens its own ODBH and calls DBClose on
 * it before returning normally.
 */
public class KhuyenMai
{
	final static String NAMESPACE = "http://tempuri.org/";
	final static String METHOD_NAME = "apKhuyenMai";
	/**
	 * Action string sent with the apKhuyenMai call: the namespace followed by the method name,
	 * matching the request element built from the same two constants.
	 */
	final static String SOAP_ACTION = NAMESPACE + METHOD_NAME;

	public KhuyenMai()
	{
	}

	/**
	 * Sends the products to the service's apKhuyenMai method and turns each returned row into a
	 * new SanPham, so spList is only read. Any failure, from the call to parsing a row, ends the
	 * work silently and the rows parsed until then are returned, so an unreachable service yields
	 * an empty list rather than an error.
	 */
	public List<SanPham> apKhuyenMai(MainInfo info, List<SanPham> spList, String nppId, String ngaydh)
	{
		List<SanPham> Sanpham = new ArrayList<SanPham>();

		// Creates a request to the web service
		String sanpham = "";

		// Each product adds "id-soluong-dongia,", e.g. ids 5 and 7 with quantities 10 and 3 at
		// prices 2000 and 500 give "5-10-2000,7-3-500," before the last comma is cut.
		for (int i = 0; i < spList.size(); i++)
		{
			SanPham sp = spList.get(i);
			sanpham += sp.getId() + "-" + sp.getSoluong() + "-" + sp.getDongia() + ",";
		}

		// Cuts the trailing separator only when something was appended; an empty product list
		// leaves the string empty and so avoids substring(0, -1).
		sanpham = (sanpham.length() > 0) ? sanpham.substring(0, sanpham.length() - 1) : sanpham;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// Adds the properties of the request
		envelope.addMapping(NAMESPACE, "KhuyenMai", this.getClass());

		// Tells ksoap2 to format the request for a .NET service; every SOAP call in this class
		// sets it the same way.
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		// Keeps the raw request and response text on the transport object; nothing in this method
		// reads it.
		transport.debug = true;
		int k;

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("nppId", nppId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("sanpham", sanpham);

			envelope.setOutputSoapObject(request);

			// Invoke the web service
			envelope.bodyOut = request;
			// Blocking network call, so this method has to be called off the Android main thread.
			transport.call(SOAP_ACTION, envelope);

			// The response is walked by position: its second property, then that property's first
			// child, whose children are the result rows; a response without this shape throws and
			// the method returns an empty list.
			SoapObject result = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
			result = (SoapObject) result.getProperty(0);
			// Row count; zero rows leaves the list empty without any error.
			k = result.getPropertyCount();

			for (int i = 0; i < k; i++)
			{
				SanPham sp = new SanPham();
				SoapObject sub = (SoapObject) result.getProperty(i);
				// The variable dongia is reused as a scratch holder for several text fields:
				// Scheme goes to setCtkm, then spTen to setTensp, spMua to setId and finally the
				// packed code to setMasp.
				String dongia = sub.getProperty("Scheme").toString();
				sp.setCtkm(dongia);

				String soluong = sub.getProperty("SoLuong").toString();

				dongia = sub.getProperty("spTen").toString();
				sp.setSoluong(soluong);
				sp.setTensp(dongia);
				dongia = sub.getProperty("spMua").toString();
				sp.setId(dongia);

				// Quantity per shipment by integer division of SoLuong by soxuat, e.g. 10 and 3
				// give 3; a soxuat of 0 throws ArithmeticException, which stops the loop and
				// returns only the rows before it.
				int soLuongMoiXuat = (int) Integer.parseInt(sub.getProperty("SoLuong").toString())
						/ Integer.parseInt(sub.getProperty("soxuat").toString());
				// Packs five values into Masp as "ctkmId-trakmId-soxuat-spMa-perShipment", e.g.
				// "12-40-3-SP01-3"; anything splitting it on "-" relies on no part containing a
				// dash itself.
				dongia = sub.getProperty("ctkmId").toString() + "-" + sub.getProperty("trakmId").toString() + "-"
						+ sub.getProperty("soxuat").toString() + "-" + sub.getProperty("spMa").toString() + "-"
						+ Integer.toString(soLuongMoiXuat);
				sp.setMasp(dongia);

				Sanpham.add(sp);
			}
		} catch (Exception ex)
		{
		}

		return Sanpham;
	}

	final static String METHOD_NAME_0 = "ApKhuyenMaiDonHang";
	/**
	 * Action string for ApKhuyenMaiDonHang, used only by getAllKhuyenMai.
	 */
	final static String SOAP_ACTION_0 = NAMESPACE + METHOD_NAME_0;

	/**
	 * Online promotion lookup for a whole order: sends info.nppId, info.ddkdId, the customer id,
	 * date, packed products, the dieuchinh flag, the sort string and the order id, and maps each
	 * returned row to a Ctkhuyenmai. Unlike the other online methods, most failures are reported
	 * by appending one Ctkhuyenmai whose error field is true.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai(MainInfo info, String khachhangId, String ngaydh, List<Sanpham2> spList,
			String dieuchinh, String sodong, String donhangId)
	{
		List<Ctkhuyenmai> cklist = new ArrayList<Ctkhuyenmai>();

		// ----Creates a request to the web service-----
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		// ----Adds the properties of the request-----
		envelope.addMapping(NAMESPACE, "KhuyenMai", KhuyenMai.class);
		envelope.dotNet = true; // dotNet Web Service

		HttpTransportSE transport = new HttpTransportSE(info.url);

		transport.debug = true;

		String sanpham = "";
		// Each line adds "ma#soluong#dongia;", e.g. codes A01 and B02 with 10 at 2000 and 3 at 500
		// give "A01#10#2000;B02#3#500" once the last ";" is cut; the offline methods split this
		// same layout on ";" and "#".
		for (int i = 0; i < spList.size(); i++)
			sanpham += spList.get(i).getMa() + "#" + spList.get(i).getSoluong() + "#" + spList.get(i).getDongia() + ";";

		sanpham = (sanpham.length() > 0) ? sanpham.substring(0, sanpham.length() - 1) : sanpham;

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_0);

			// ------Adds parameter for the request------
			request.addProperty("nppId", info.nppId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", khachhangId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("sanpham", sanpham);
			request.addProperty("dieuchinh", dieuchinh);
			// The sodong argument goes out under the parameter name chuoiSort; the offline methods
			// parse their sodong as "scheme#STT" pairs separated by ";".
			request.addProperty("chuoiSort", sodong);
			request.addProperty("dhId", donhangId);
			Log.d("Khuyenmai", request.toString());

			envelope.setOutputSoapObject(request);

			// Invoke the web service
			envelope.bodyOut = request;
			transport.call(SOAP_ACTION_0, envelope);

			// Same positional walk of the response as in apKhuyenMai: second property, its first
			// child, then one child per row.
			SoapObject result = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
			result = (SoapObject) result.getProperty(0);
			int k = result.getPropertyCount();

			Log.d("Khuyenmai", "getAllKhuyenMai: result count = " + k);

			for (int i = 0; i < k; i++)
			{
				Ctkhuyenmai ck = new Ctkhuyenmai();
				SoapObject sub = (SoapObject) result.getProperty(i);
				ck.setScheme(sub.getProperty("Scheme").toString());
				ck.setDienGiai(sub.getProperty("DienGiai").toString());
				ck.setSoxuat(sub.getProperty("soXuat").toString());
				ck.setLoai(sub.getProperty("Loai").toString());
				ck.setHinhthuc(sub.getProperty("HinhThuc").toString());
				ck.setSanpham2(sub.getProperty("spTen").toString());
				ck.setTongluong(sub.getProperty("TongLuong").toString());
				ck.setTongtien(sub.getProperty("TongTien").toString());
				ck.setChonSanpham2(sub.getProperty("ChonSanPham").toString());
				ck.setDungSanpham2(sub.getProperty("DungSanPham").toString());
				ck.setTkmId(sub.getProperty("TraKhuyenMai").toString());
				ck.setLoaiCT(sub.getProperty("LoaiCT").toString());
				// TraTienDSKH must be whole-number text; anything else throws
				// NumberFormatException, which reaches the general catch and adds the error marker
				// after the rows already read.
				ck.setTienthuongdskh(Long.parseLong(sub.getProperty("TraTienDSKH").toString()));

				try
				{
					// SanPhamSuDung is optional: if reading it throws, the field keeps its default
					// and the row is still added.
					ck.SanPhamSuDung = sub.getProperty("SanPhamSuDung").toString().trim();
				} catch (Exception ex)
				{}

				cklist.add(ck);
				Log.d("KhuyenMai", "getAllKhuyenMai: " + ck.toString());
			}
		} catch (ArrayIndexOutOfBoundsException ae)
		{
			// An index past the end of the response structure is only logged, so the caller gets
			// the rows read so far, possibly none, with no error marker; this catch has to stay
			// above the general one because Java rejects a subclass catch placed after its
			// superclass.
			Log.d("Khuyenmai", "getAllKhuyenMai: Exception message = " + ae.getMessage());
		} catch (Exception ex)
		{
			Log.d("Khuyenmai", "getAllKhuyenMai: Exception message = " + ex.getMessage());
			// Any other failure appends a blank Ctkhuyenmai with error set, which is how callers
			// of this method tell a failed call from an order with no promotions.
			Ctkhuyenmai x = new Ctkhuyenmai();
			x.error = true;
			cklist.add(x);
		}

		return cklist;
	}

	/**
	 * Offline counterpart of getAllKhuyenMai: packs spList the same way and picks the calculation
	 * by dieuchinh; khachhangId is passed on but no offline query uses it. spList needs at least
	 * one product: an empty list gives an empty string, which the called methods split into one
	 * empty field and then index past its end, throwing ArrayIndexOutOfBoundsException out of this
	 * method.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_Offline(Context context, MainInfo info, String khachhangId, String ngaydh,
			List<Sanpham2> spList, String dieuchinh, String sodong)
	{
		String sanpham = "";
		for (int i = 0; i < spList.size(); i++)
			sanpham += spList.get(i).getMa() + "#" + spList.get(i).getSoluong() + "#" + spList.get(i).getDongia() + ";";

		sanpham = (sanpham.length() > 0) ? sanpham.substring(0, sanpham.length() - 1) : sanpham;

		// Only the exact text "1" selects the adjusting calculation; a null dieuchinh throws
		// NullPointerException here.
		if (dieuchinh.equals("1"))
			return KhuyenMai_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuchinh, sodong);
		else
			return KhuyenMai_Khong_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuchinh, sodong);
	}

	final static String METHOD_NAME_1 = "initKhuyenMai_DH";
	final static String SOAP_ACTION_1 = NAMESPACE + METHOD_NAME_1;

	/**
	 * Online read of the promotions already stored for an order, fetched by order id from
	 * initKhuyenMai_DH; rows map as in getAllKhuyenMai but without DienGiai, LoaiCT or
	 * TraTienDSKH, and any failure is swallowed, leaving the rows read so far.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_TheoDH(MainInfo info, DonhangList donhang)
	{
		List<Ctkhuyenmai> cklist = new ArrayList<Ctkhuyenmai>();
		// ----Creates a request to the web service-----
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// ----Adds the properties of the request-----
		envelope.addMapping(NAMESPACE, "KhuyenMai", KhuyenMai.class);
		envelope.dotNet = true; // dotNet Web Service
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		try
		{
			// ------Make the request for the WebService-----
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_1);
			// ------Adds parameter for the request------
			request.addProperty("dhId", donhang.getId());
			Log.d("KhuyenMai", "initKhuyenMai_DH = " + request.toString());
			envelope.setOutputSoapObject(request);
			// Invoke the web service
			envelope.bodyOut = request;

			transport.call(SOAP_ACTION_1, envelope);

			SoapObject result = (SoapObject) ((SoapObject) envelope.getResponse()).getProperty(1);
			result = (SoapObject) result.getProperty(0);
			int k = result.getPropertyCount();

			for (int i = 0; i < k; i++)
			{
				Ctkhuyenmai ck = new Ctkhuyenmai();
				SoapObject sub = (SoapObject) result.getProperty(i);

				ck.setScheme(sub.getProperty("Scheme").toString());
				ck.setSoxuat(sub.getProperty("soXuat").toString());
				ck.setLoai(sub.getProperty("Loai").toString());
				ck.setHinhthuc(sub.getProperty("HinhThuc").toString());
				ck.setSanpham2(sub.getProperty("spTen").toString());
				ck.setTongluong(sub.getProperty("TongLuong").toString());
				ck.setTongtien(sub.getProperty("TongTien").toString());
				ck.setChonSanpham2(sub.getProperty("ChonSanPham").toString());
				ck.setDungSanpham2(sub.getProperty("DungSanPham").toString());
				ck.setTkmId(sub.getProperty("TraKhuyenMai").toString());
				// The selected product text starts equal to the full spTen text, the same value
				// given to setSanpham2.
				ck.setSanpham2Selected(sub.getProperty("spTen").toString());
				cklist.add(ck);
				Log.d("KhuyenMai.getAllKhuyenMai_TheoDH", " -> " + ck.toString());
			}
		} catch (Exception ex)
		{}

		return cklist;
	}

	/**
	 * Offline version of getAllKhuyenMai_TheoDH: reads the promotion rows saved for the order in
	 * U_DONHANG_CTKM_TRAKM, grouped per program and payout and filtered by the order's DANGNHAP,
	 * and for product payouts lists each saved product with its quantity. Nothing here catches
	 * exceptions, so query or parse failures propagate to the caller.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_TheoDH_Offline(Context context, MainInfo info, DonhangList donhang)
	{
		List<Ctkhuyenmai> cklist = new ArrayList<Ctkhuyenmai>();
		// Column positions read below: 0 program id, 1 SCHEME, 2 payout id, 3 LOAI, 4 HINHTHUC, 5
		// TONGLUONG, 6 TONGTIEN, 7 CHIETKHAU, 8 average SOXUAT, 9 summed TONGGIATRI; position 9,
		// not 6, becomes the amount.
		String query = " SELECT DISTINCT A.CTKHUYENMAI_FK AS CTKMID, C.SCHEME, B.PK_SEQ AS TKMID, B.LOAI AS LOAI, B.HINHTHUC AS HINHTHUC, "
				+ "         B.TONGLUONG AS TONGLUONG, B.TONGTIEN AS TONGTIEN, B.CHIETKHAU AS CHIETKHAU, "
				+ "        AVG(D.SOXUAT) AS SOXUAT, SUM(TONGGIATRI) AS TONGTIENTKM "
				+ "   FROM CTKM_TRAKM A "
				+ " INNER JOIN TKM B ON A.TRAKHUYENMAI_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP "
				+ " INNER JOIN CTKM C ON A.CTKHUYENMAI_FK = C.PK_SEQ AND A.DANGNHAP = C.DANGNHAP "
				+ " INNER JOIN U_DONHANG_CTKM_TRAKM D ON C.PK_SEQ = D.CTKM_FK AND D.DONHANG_FK = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(donhang.getId())) + " AND B.PK_SEQ = D.TRAKM_FK "
				+ " AND C.DANGNHAP = D.DANGNHAP " + " WHERE A.DANGNHAP = "
				+ DatabaseUtils.sqlEscapeString(String.valueOf(donhang.getDangNhap())) + " "
				+ " GROUP BY A.CTKHUYENMAI_FK, C.SCHEME, B.PK_SEQ, B.LOAI, B.HINHTHUC, B.TONGLUONG, B.TONGTIEN, B.CHIETKHAU ";

		Log.d("KhuyenMai.getAllKhuyenMai_TheoDH_Offline", "CTKM_TRAKM[1 -> " + query);
		// Static field set on the ODBH class before the instance is made; every offline method
		// here sets it the same way before opening a connection.
		ODBH.info = info;
		ODBH db = new ODBH(context);
		Cursor csrTemp = db.getAllDataFromQuery(query);
		String ctkmId, tkmId, scheme, loaiTra, hinhthuc, sanphamTra, tongluong, tongtien, soxuat;

		// moveToFirst returns false for an empty result, so an order with no saved promotions
		// returns an empty list.
		if (csrTemp.moveToFirst())
		{
			do
			{
				ctkmId = csrTemp.getString(0);
				scheme = csrTemp.getString(1);
				tkmId = csrTemp.getString(2);
				loaiTra = csrTemp.getString(3);
				hinhthuc = csrTemp.getString(4);
				tongluong = csrTemp.getString(5);
				soxuat = csrTemp.getString(8);
				tongtien = csrTemp.getString(9);

				sanphamTra = "";
				// Product payout (LOAI "3"): its product text is rebuilt from the saved rows and
				// its amount forced to "0"; any other payout keeps the summed amount and gets
				// quantity "0".
				if (loaiTra.equals("3"))
				{
					query = " SELECT DISTINCT B.TEN AS SPTEN, A.SOLUONG AS SOLUONG "
							+ " FROM U_DONHANG_CTKM_TRAKM A "
							+ " INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP "
							+ " WHERE A.DONHANG_FK = " + DatabaseUtils.sqlEscapeString(String.valueOf(donhang.getId()))
							+ " AND A.CTKM_FK = " + DatabaseUtils.sqlEscapeString(String.valueOf(ctkmId))
							+ " AND A.TRAKM_FK = " + DatabaseUtils.sqlEscapeString(String.valueOf(tkmId))
							+ " AND A.DANGNHAP = " + DatabaseUtils.sqlEscapeString(String.valueOf(donhang.getDangNhap()));
					Log.d("KhuyenMai.getAllKhuyenMai_TheoDH_Offline", "U_DONHANG_CTKM_TRAKM[1 -> " + query);
					Cursor cTemp = db.getAllDataFromQuery(query);
					// On a fresh cursor moveToNext moves to the first row, so it acts like
					// moveToFirst here.
					if (cTemp.moveToNext())
					{
						do
						{
							// Parsing to int and back keeps the quantity as plain integer text; a
							// saved value such as "2.5" throws NumberFormatException out of the
							// method. Each product adds "TEN -- qty;", e.g. "TEN -- 4;", and the
							// trailing ";" is kept.
							int spSoluong = Integer.parseInt(cTemp.getString(1));
							sanphamTra += cTemp.getString(0) + " -- " + Integer.toString(spSoluong) + ";";
						} while (cTemp.moveToNext());
					}
					Log.d("Khuyen mai - SP: ", sanphamTra);
					tongtien = "0";
				}
				else
					tongluong = "0";

				Log.d("Init Khuyen mai: ", ctkmId + " -- Scheme: " + scheme + " -- Loai tra: " + loaiTra
						+ " -- Tong tien: " + tongtien);

				Ctkhuyenmai ck = new Ctkhuyenmai();

				ck.setScheme(scheme);
				ck.setSoxuat(soxuat);
				ck.setLoai(loaiTra);
				ck.setHinhthuc(hinhthuc);
				ck.setSanpham2(sanphamTra);
				ck.setTongluong(tongluong);
				ck.setTongtien(tongtien);
				// Both flags start at "0" here, whereas the online rows carry the service's
				// values.
				ck.setChonSanpham2("0");
				ck.setDungSanpham2("0");
				ck.setTkmId(tkmId);
				ck.setSanpham2Selected(sanphamTra);
				cklist.add(ck);

			} while (csrTemp.moveToNext());
		}
		db.DBClose();
		return cklist;
	}

	/**
	 * Offline calculation without adjustment: every program is scored against the full order
	 * quantities, so two programs may count the same units. It selects programs active on the
	 * order date whose conditions share a product code with the order, scores each condition with
	 * one SQL query, cancels programs missing an AND condition, merges conditions per program,
	 * reads payouts and finally sets the ChonSanpham2 and DungSanpham2 flags. Date, sodong and
	 * sanpham are parsed before the try, so malformed input throws to the caller, while query
	 * failures are logged and the partial list is returned.
	 */
	public static List<Ctkhuyenmai> KhuyenMai_Khong_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh,
			String sanpham, String dieuchinh, String sodong)
	{
		ODBH.info = info;
		ODBH db = new ODBH(context);

		// Reverses the three "-"-separated parts of ngaydh, e.g. "A-B-C" becomes "C-B-A", which is
		// then compared with TUNGAY and DENNGAY as quoted text; fewer than three parts throws
		// ArrayIndexOutOfBoundsException before the try.
		String[] dateArray = ngaydh.split("-");
		String ngayhientai = dateArray[2] + "-" + dateArray[1] + "-" + dateArray[0];

		String sqlSapXep = "";
		// A blank sodong skips sorting; otherwise each "scheme#stt" pair becomes a one-row SELECT
		// joined by UNION, e.g. "KM1#1;KM2#2" gives select 'KM1' as scheme, '1' as STT union
		// select 'KM2' as scheme, '2' as STT. A pair without "#" throws
		// ArrayIndexOutOfBoundsException.
		if (sodong.trim().length() > 0)
		{
			String temp[] = sodong.split(";");

			for (int k = 0; k < temp.length; k++)
			{
				String temp2[] = temp[k].split("#");
				sqlSapXep += " select " + DatabaseUtils.sqlEscapeString(temp2[0].trim()) + " as scheme, "
						+ DatabaseUtils.sqlEscapeString(temp2[1].trim()) + " as STT ";
				if (k < temp.length - 1)
					sqlSapXep += " union ";
			}
		}

		List<Sanpham2> donhangList = new ArrayList<Sanpham2>();
		String temp[] = sanpham.split(";");
		// Starts the IN list with '0' so it is never empty, e.g. codes A01 and B02 give '0',
		// 'A01', 'B02'; each code is quoted with sqlEscapeString.
		String maSchemeDonHang = "'0'";
		for (int i = 0; i < temp.length; i++)
		{
			// Each item must have three "#" fields; a shorter item throws
			// ArrayIndexOutOfBoundsException outside the try.
			String temp2[] = temp[i].split("#");
			Sanpham2 sp = new Sanpham2();
			sp.setMa(temp2[0]);
			sp.setSoluong(temp2[1]);
			sp.setDongia(temp2[2]);
			maSchemeDonHang = maSchemeDonHang + ", " + DatabaseUtils.sqlEscapeString(sp.getMa());
			donhangList.add(sp);
		}

		String donhang = "";

		// Declared at method level because the same counter is reused by the later loops over
		// ctkmList and over the condition list.
		int i;
		for (i = 0; i < donhangList.size(); i++)
		{
			Sanpham2 sp = donhangList.get(i);

			// both values must be numbers
			Double.parseDouble(sp.getSoluong());
			Double.parseDouble(sp.getDongia());

			// Builds the order as a derived table, one SELECT per line joined by UNION. SOLUONG
			// and DONGIA are written in raw, which is why both are parsed as numbers above;
			// SOLUONGTHUNG divides the quantity by SOLUONG1/SOLUONG2, e.g. 24 units with 12 and 1
			// give 2. UNION drops identical rows, so two lines with the same code, quantity and
			// price count once, and a code with no SANPHAM row for this login adds nothing.
			donhang += "SELECT PK_SEQ AS SANPHAM_FK, " + sp.getSoluong()
					+ " AS SOLUONG, "
					+ sp.getSoluong() + " / (SOLUONG1/SOLUONG2) AS SOLUONGTHUNG, " + sp.getDongia()
					+ " AS DONGIA FROM SANPHAM WHERE MA = " + DatabaseUtils.sqlEscapeString(sp.getMa()) + "  AND DANGNHAP = '"
					+ info.TenDangNhap + "' ";

			if (i < donhangList.size() - 1)
				donhang += " UNION ";
		}

		Log.d("KhuyenMai.KhuyenMai_KhongDieuChinh", "donhang = " + donhang);

		List<Ctkhuyenmai> cklist = new ArrayList<Ctkhuyenmai>();
		Cursor c = null;
		String query = "";

		try
		{
			// With a sort string the programs are ordered by its STT through a left join, so
			// programs not named in it still appear; without one the row order is whatever SQLite
			// returns.
			if (sqlSapXep.trim().length() > 0)
			{
				// A program not named in the sort string gets a NULL STT, which SQLite places
				// before all other values in ascending order.
				query = " SELECT CTKM.PK_SEQ, CTKM.SCHEME, CTKM.DIENGIAI, CTKM.TUNGAY, CTKM.DENNGAY, CTKM.LOAICT, CTKM.NGANSACH, CTKM.KHO_FK "
						+
						" FROM CTKM CTKM left join ( " + sqlSapXep + " ) SORT ON TRIM(CTKM.SCHEME) = TRIM(SORT.SCHEME) " +
						" WHERE CTKM.TUNGAY <= " + DatabaseUtils.sqlEscapeString(ngayhientai) + " AND CTKM.DENNGAY >= "
						+ DatabaseUtils.sqlEscapeString(ngayhientai) + " "
						+ "AND DANGNHAP = '" + info.TenDangNhap + "' " +
						"\tAND PK_SEQ IN (  " +
						"\t\tSELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN (  " +
						"\t\t\tSELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN (  " +
						"\t\t\t\tSELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + maSchemeDonHang + ")  " +
						"\t\t\t)  " +
						"\t\t) " +
						"\t) ORDER BY SORT.STT ASC ";
			}
			else
			{
				query = " SELECT PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, NGANSACH, KHO_FK "
						+
						" FROM CTKM " +
						" WHERE TUNGAY <= " + DatabaseUtils.sqlEscapeString(ngayhientai) + " AND DENNGAY >= "
						+ DatabaseUtils.sqlEscapeString(ngayhientai) + " AND DANGNHAP = '" + info.TenDangNhap
						+ "' " +
						"\tAND PK_SEQ IN (  " +
						"\t\tSELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN (  " +
						"\t\t\tSELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN (  " +
						"\t\t\t\tSELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + maSchemeDonHang + ")  " +
						"\t\t\t)  " +
						"\t\t) " +
						"\t)";
			}

			Log.d("KhuyenMai.KhongDieuChinh", "ctkm query " + query);
			c = db.getAllDataFromQuery(query);

			String ctkmList[] = null;
			String schemeList[] = null;
			String loaiCTList[] = null;

			// The three arrays come from comma-joined strings and stay index-aligned with the
			// query rows, so entry i of each describes the same program; with no rows they stay
			// null and all scoring below is skipped.
			if (c.moveToFirst())
			{
				String a = "";
				String b = "";
				String d = "";
				do
				{
					a += c.getString(0) + ",";
					b += c.getString(1) + ",";
					d += c.getString(5) + ",";
				} while (c.moveToNext());

				ctkmList = (a.trim().length() > 0) ? a.substring(0, a.length() - 1).split(",") : null;
				schemeList = (b.trim().length() > 0) ? b.substring(0, b.length() - 1).split(",") : null;
				loaiCTList = (d.trim().length() > 0) ? d.substring(0, d.length() - 1).split(",") : null;
			}

			// Maps a program id to the number of AND condition rows (pheptoan "1") the scoring
			// query returned for a LOAICT "1" program.
			Hashtable<String, Integer> hash = new Hashtable<String, Integer>();
			// Ids of the programs with LOAICT 1, comma separated
			String ctkmDungSp = "";

			if (ctkmList != null)
			{
				List<Dkkhuyenmai> ctkmkmlist = new ArrayList<Dkkhuyenmai>();

				// Get co che dieu kien
				for (i = 0; i < ctkmList.length; i++)
				{

					Log.d("Kiem tra khuyen mai", ctkmList[i]);
					// Scores every condition of program i against the order, one row per
					// condition: ctkmId, dkkmId, pheptoan and Soxuat. Requirements come from DKKM
					// and DKKM_SP with -1 read as 0; bought quantity and value are summed per
					// product, keeping only products bought at least their required quantity. A
					// LOAI 2 condition with a required total divides the bought total by it (in
					// cases when isthung is not '0'), or bought value by required value; others
					// take the smallest bought/required ratio over products. HAVING drops
					// conditions where fewer required products qualify than the condition lists.
					query = "select '" + ctkmList[i] + "' as ctkmId, ctkm.dkkmId as dkkmId, ctkm.pheptoan as pheptoan,    "
							+ "case  when (ctkm.LOAI = 2 and ctkm.tongluongPhaiMua > 0) then ctkm.tongluong / ctkm.tongluongPhaiMua     "
							+ "when (ctkm.LOAI = 2 and ctkm.tongtienPhaiMua > 0) then ctkm.tongtien / ctkm.tongtienPhaiMua   "
							+ "else ctkm.soxuatAnd end as Soxuat    from   (   "
							+ "select dieukienkhuyenmai.dkkmId as dkkmId, dieukienkhuyenmai.LOAI as loai, dieukienkhuyenmai.tongluongPhaiMua as tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua as tongtienPhaiMua,   "
							+ "dieukienkhuyenmai.sospbatbuoc as sospbatbuoc, dieukienkhuyenmai.pheptoan as pheptoan,   "
							+ "case when dieukienkhuyenmai.isthung='0' then (         "
							+ "case when SUM(muatheodk.tongluong) is null then 0 else SUM(muatheodk.tongluong) end )    "
							+ "else (       "
							+ "case when SUM(muatheodk.tongluongthung) is null then 0 else SUM(muatheodk.tongluongthung) end   "
							+ ") end as tongluong,   "
							+ "case when SUM(muatheodk.tongtien) is null then 0 else SUM(muatheodk.tongtien) end as tongtien,    "
							+ "COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) sospphaimua,   "
							+ "case when dieukienkhuyenmai.isthung='0' then (     "
							+ "case when MIN (muatheodk.tongluong / muatheodk.batbuoc) is null then 0         "
							+ "else MIN (muatheodk.tongluong / muatheodk.batbuoc) end   "
							+ ") else (    "
							+ "case when MIN (muatheodk.tongluongthung / muatheodk.batbuoc) is null then 0         "
							+ "else MIN (muatheodk.tongluongthung / muatheodk.batbuoc) end   "
							+ ") end as soxuatAnd,   "
							+ "dieukienkhuyenmai.isthung  from   (  "
							+ "select b.PK_SEQ as dkkmId, b.LOAI as loai, a.PHEPTOAN as pheptoan, b.ISTHUNG as isthung,   "
							+ "sum( distinct case tongluong when -1 then 0 else tongluong end ) as 'tongluongPhaiMua',    "
							+ "SUM( distinct case tongtien when -1 then 0 else tongtien end ) as 'tongtienPhaiMua',     "
							+ "count( case when c.soluong > 0 then 1 else null end ) as 'sospbatbuoc'  "
							+ "from CTKM_DKKM a  "
							+ "inner join DKKM b on a.DKKHUYENMAI_FK = b.PK_SEQ AND a.DANGNHAP = b.DANGNHAP   "
							+ "inner join DKKM_SP c on a.DKKHUYENMAI_FK = c.DIEUKIENKHUYENMAI_FK   "
							+ "AND a.DANGNHAP = c.DANGNHAP   "
							+ "where a.CTKHUYENMAI_FK = '" + ctkmList[i] + "' AND a.DANGNHAP = '" + info.TenDangNhap + "'  "
							+ "group by b.PK_SEQ, b.LOAI, a.PHEPTOAN, b.ISTHUNG   )    "
							+ "dieukienkhuyenmai  left join    "
							+ "( select muatrongnhom.dkkmId as dkkm_fk, muatrongnhom.spId as spId, muatrongnhom.tongtien as tongtien, muatrongnhom.tongluong as tongluong, batbuocmua.batbuoc as batbuoc, muatrongnhom.tongluongthung as tongluongthung  "
							+ "from  (  "
							+ "select dk.DIEUKIENKHUYENMAI_FK as dkkmId, donhang.SANPHAM_FK as spId, SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien, SUM(donhang.SOLUONG) as tongluong, SUM(donhang.SOLUONGTHUNG) as tongluongthung from ( "
							+ donhang + " ) donhang  "
							+ "inner join DKKM_SP dk on donhang.SANPHAM_FK = dk.SANPHAM_FK  AND dk.DANGNHAP = '" + info.TenDangNhap + "'   "
							+ "where dk.DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = '"
							+ ctkmList[i] + "' AND DANGNHAP = '" + info.TenDangNhap + "' )  "
							+ "group by dk.DIEUKIENKHUYENMAI_FK, donhang.SANPHAM_FK )  muatrongnhom left join   "
							+ "( select DIEUKIENKHUYENMAI_FK as dkkmId, SANPHAM_FK as spId, soluong as batbuoc  "
							+ "from DKKM_SP   where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = '"
							+ ctkmList[i] + "' AND DANGNHAP = '" + info.TenDangNhap + "' )  "
							+ "AND DANGNHAP = '" + info.TenDangNhap + "' )   "
							+ "batbuocmua on muatrongnhom.spId = batbuocmua.spId and muatrongnhom.dkkmId = batbuocmua.dkkmId  "
							+ "where cast( muatrongnhom.tongluong as INTEGER ) >= cast( batbuocmua.batbuoc as INTEGER )  )  "
							+ "muatheodk on muatheodk.dkkm_fk = dieukienkhuyenmai.dkkmId   "
							+ "group by  dieukienkhuyenmai.dkkmId, dieukienkhuyenmai.LOAI, dieukienkhuyenmai.tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua,   "
							+ "dieukienkhuyenmai.sospbatbuoc, dieukienkhuyenmai.pheptoan   "
							+ "having COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) >= dieukienkhuyenmai.sospbatbuoc   "
							+ ") ctkm ";

					Log.d("KhuyenMai", "query = " + query);
					Cursor cCTKM = db.getAllDataFromQuery(query);

					// A program with no condition row only logs, and then adds nothing to the
					// condition list.
					if (cCTKM != null && cCTKM.moveToFirst())
					{
						do
						{
							String ctkmId = cCTKM.getString(0);
							String dkkmId = cCTKM.getString(1);
							String pheptoan = cCTKM.getString(2);
							// Rounds down for non-negative values: 2.5 becomes round(2.0) = 2 and
							// 3 becomes round(2.5) = 3, since Math.round rounds halves up.
							long soxuat = Math.round(Double.parseDouble(cCTKM.getString(3)) - 0.5);
							Log.d("KhuyenMai.KhongDieuChinh", "ctkmId:" + ctkmId + ", dkkmId:" + dkkmId + ", soxuat = " + soxuat);

							// Count the AND conditions of each program
							if (pheptoan.equals("1") && loaiCTList[i].equals("1"))
							{
								Integer countDKTon;
								// Counting happens before the shipment filter below, so an AND
								// condition whose row scores zero shipments still raises the
								// expected count.
								if ((countDKTon = hash.get(ctkmId)) == null)
								{
									hash.put(ctkmId, 1);
								}
								else
								{
									countDKTon += 1;
									hash.put(ctkmId, countDKTon);
								}
							}

							// Conditions under one shipment are not stored; for a LOAICT "1"
							// program with AND conditions this makes the count check below cancel
							// the whole program.
							if (soxuat < 1)
								continue;

							Dkkhuyenmai ds = new Dkkhuyenmai();
							Log.d("Lay du lieu TEST", "Phep toan: " + ds.getPheptoan().equals("2") + " - Loai CT: "
									+ ds.getLoaict().equals("1"));
							ds.setCtkmId(ctkmId);
							// schemeList and loaiCTList are indexed by the program position i, not
							// by the cursor row, which is why the arrays must stay aligned.
							ds.setScheme(schemeList[i]);
							ds.setLoaict(loaiCTList[i]);
							ds.setDkkmId(cCTKM.getString(1));
							ds.setPheptoan(cCTKM.getString(2));
							ds.setSoxuat(Long.toString(soxuat));

							// Order value over the products of this condition, later the base for
							// percentage payouts; with no matching products the cursor is empty
							// and the value is left unset.
							query = " select SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien "
									+
									"  from ( " + donhang + " ) donhang" +
									"\t inner join DKKM_SP dk on donhang.sanpham_fk = dk.SANPHAM_FK and dangnhap = '"
									+ info.TenDangNhap
									+ "' " +
									"  where dk.DIEUKIENKHUYENMAI_FK  = '" + cCTKM.getString(1) + "'  " +
									"  group by dk.DIEUKIENKHUYENMAI_FK ";

							Cursor cGiaTriCK = db.getAllDataFromQuery(query);

							if (cGiaTriCK.moveToFirst())
							{
								do
								{
									// Grouping on a single condition id yields at most one row, so
									// the loop stores that one value.
									ds.setTonggiatriCK(cGiaTriCK.getString(0));
								} while (cGiaTriCK.moveToNext());
							}
							ctkmkmlist.add(ds);
						} while (cCTKM.moveToNext());
					}
					else
						Log.d("KhuyenMai.KhongDieuChinh", "cur is null");
				}

				// A program missing one of its AND conditions gets no shipment
				Enumeration<String> e = hash.keys();
				String key;
				if (e != null)
				{
					while (e.hasMoreElements())
					{
						key = e.nextElement();
						Log.d("Thong ke CTKM " + key, Integer.toString(hash.get(key)));
						// DemSoDieuKienAnd counts the stored AND conditions of the program; fewer
						// than the expected count means at least one scored under one shipment,
						// and every stored condition of the program is set to zero. Example: three
						// AND rows returned but two stored gives 2 < 3 and cancels the program.
						if (DemSoDieuKienAnd(ctkmkmlist, key) < hash.get(key))
						{
							for (int k = 0; k < ctkmkmlist.size(); k++)
							{
								if (ctkmkmlist.get(k).getCtkmId().equals(key))
									ctkmkmlist.get(k).setSoxuat("0");
							}
						}
					}
				}

				// Merge the conditions of the same program into the first one
				int ltt = 0;
				// Each pair (i, k) with i before k and the same program id is folded into i and k
				// is zeroed, so afterwards only the first stored condition of a program carries a
				// count.
				if (ctkmkmlist.size() > 0)
				{
					for (i = 0; i < ctkmkmlist.size() - 1; i++)
					{
						Dkkhuyenmai ctkmFirst = ctkmkmlist.get(i);

						for (int k = i + 1; k < ctkmkmlist.size(); k++)
						{
							Dkkhuyenmai ctkmKeo = ctkmkmlist.get(k);
							if (ctkmFirst.getCtkmId().equals(ctkmKeo.getCtkmId()))
							{
								// Zeroed entries are skipped, which keeps cancelled programs at
								// zero and stops an already merged entry from being counted twice.
								if (ctkmFirst.getSoxuat().equals("0") || ctkmKeo.getSoxuat().equals("0"))
									continue;

								// The operator of the later condition decides how the two combine,
								// e.g. counts 3 and 2 give 5 when it is "2" and 2 otherwise.
								if (ctkmKeo.getPheptoan().equals("2"))
								{
									// OR: the counts add up
									ltt = Integer.parseInt(ctkmKeo.getSoxuat()) + Integer.parseInt(ctkmFirst.getSoxuat());
									double giatriAnd = Double.parseDouble(ctkmKeo.getTonggiatriCK());
									double giatriTemp = Double.parseDouble(ctkmFirst.getTonggiatriCK());
									// The order values are added either way and rounded to a whole
									// number, e.g. 100000 and 50000.5 give 150001.
									long giatri = Math.round(giatriAnd + giatriTemp);
									ctkmFirst.setSoxuat(Integer.toString(ltt));
									ctkmFirst.setTonggiatriCK(Long.toString(giatri));
								}
								else
								{
									// AND: the smaller count applies
									ltt = Math.min(Integer.parseInt(ctkmKeo.getSoxuat()), Integer.parseInt(ctkmFirst.getSoxuat()));

									double giatriAnd = Double.parseDouble(ctkmKeo.getTonggiatriCK());
									double giatriTemp = Double.parseDouble(ctkmFirst.getTonggiatriCK());
									long giatri = Math.round(giatriAnd + giatriTemp);
									ctkmFirst.setSoxuat(Integer.toString(ltt));
									ctkmFirst.setTonggiatriCK(Long.toString(giatri));
								}
								ctkmKeo.setSoxuat("0");
							}
						}
					}
				}

				// Lay co cau tra khuyen mai
				if (ctkmkmlist.size() > 0)
				{
					// Builds one result per program still holding at least one shipment; zeroed
					// conditions are skipped here.
					for (i = 0; i < ctkmkmlist.size(); i++)
					{
						Dkkhuyenmai dkkm = ctkmkmlist.get(i);
						int soxuat = Integer.parseInt(dkkm.getSoxuat());
						if (soxuat < 1)
							continue;

						// Payout rows of the program from TKM, with -1 or NULL amounts read as 0,
						// together with the program's DIENGIAI.
						query = " select a.pk_seq, a.LOAI, case when (tongluong is null or tongluong = -1) then 0 else tongluong end as tongLuong,    "
								+ "case tongtien when -1 then 0 else tongtien end as tongTien,    "
								+ "case chietkhau when -1 then 0 else chietkhau end as chietKhau, a.hinhthuc, c.DIENGIAI as diengiai  "
								+ "from TKM a  "
								+ "inner join CTKM_TRAKM b on a.PK_SEQ = b.TRAKHUYENMAI_FK and a.DANGNHAP = b.DANGNHAP  "
								+ "inner join CTKM c on b.CTKHUYENMAI_FK = c.PK_SEQ and c.DANGNHAP = b.DANGNHAP  "
								+ "where b.CTKHUYENMAI_FK = '" + dkkm.getCtkmId() + "' AND a.DANGNHAP = '" + info.TenDangNhap + "' ";

						Log.d("KhuyenMai.KhongDieuChinh", "tkm query = " + query);
						Cursor cTKM = db.getAllDataFromQuery(query);

						String tkmId, loaiTra, tongluong, tongtien, chietkhau, hinhthuc, diengiai, sanphamTra;
						if (cTKM != null && cTKM.moveToFirst())
						{
							// Every payout row overwrites the same variables and a single result
							// is built after the loop, so a program with several payout rows
							// reports only the last one.
							do
							{
								Log.d("Lay tra khuyen mai: ", cTKM.getString(0) + " - " + cTKM.getString(1) + " - "
										+ cTKM.getString(2));
								tkmId = cTKM.getString(0);
								loaiTra = cTKM.getString(1);
								tongluong = cTKM.getString(2);
								tongtien = cTKM.getString(3);
								chietkhau = cTKM.getString(4);
								hinhthuc = cTKM.getString(5);
								diengiai = cTKM.getString(6);

								if (loaiTra.trim().equals("3"))
								{
									// Tra san pham: products in stock, most available first
									query = " SELECT B.TEN, CASE A.SOLUONG WHEN -1 THEN 0 ELSE A.SOLUONG END AS SOLUONG, C.AVAILABLE AS AVAILABLE  "
											+ "FROM TKM_SP A  "
											+ "INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ and a.DANGNHAP = b.DANGNHAP and b.dangnhap = '"
											+ info.TenDangNhap + "'   "
											+ "LEFT JOIN KHONPP C ON A.SANPHAM_FK = C.SANPHAM_FK AND A.dangnhap = C.dangnhap AND  "
											+ "KHO_FK = (SELECT KHO_FK FROM CTKM WHERE PK_SEQ = '" + dkkm.getCtkmId()
											+ "' and dangnhap = '" + info.TenDangNhap + "' LIMIT 1 ) "
											+ "WHERE TRAKHUYENMAI_FK = '" + tkmId + "' AND C.AVAILABLE > 0  "
											+ "AND A.DANGNHAP = '" + info.TenDangNhap + "'  "
											+ "ORDER BY C.AVAILABLE DESC ";

									sanphamTra = "";
									Cursor curSP = db.getAllDataFromQuery(query);
									if (curSP.moveToFirst())
									{
										do
										{
											// HINHTHUC "2" lists each product with its configured
											// quantity unchanged and keeps tongluong; any other
											// form multiplies by the shipments, e.g. 6 per
											// shipment and 2 shipments give "TEN -- 12".
											if (hinhthuc.equals("2"))
											{
												sanphamTra += curSP.getString(0) + " -- " + curSP.getString(1) + ";";
											}
											else
											{
												long soluongTra = Math.round(Double.parseDouble(curSP.getString(1)) * soxuat);
												sanphamTra += curSP.getString(0) + " -- " + soluongTra + ";";
											}
										} while (curSP.moveToNext());

										// The trailing ";" is cut only when products were found,
										// leaving items as "name -- qty;name -- qty".
										if (sanphamTra.trim().length() > 0)
											sanphamTra = sanphamTra.substring(0, sanphamTra.length() - 1);
									}

									if (!hinhthuc.equals("2"))
										tongluong = "0";
									Log.d("Lay SP tra khuyen mai: ", sanphamTra + " - " + tongluong + " - 0");
									tongtien = "0";
								}
								else
								{
									if (loaiTra.trim().equals("2"))
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra chiet khau");
										// Percentage payout on the merged order value, e.g. 150000
										// at 5 gives "7500.0" in Double.toString form.
										tongtien = Double.toString(Double.parseDouble(dkkm.getTonggiatriCK())
												* Double.parseDouble(chietkhau) / 100.0);
									}
									else
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra tien");
										// Fixed amount per shipment, e.g. 2 shipments of 20000
										// give "40000.0".
										tongtien = Double.toString(soxuat * Double.parseDouble(tongtien));
									}
									sanphamTra = "";
									tongluong = "0";
								}
							} while (cTKM.moveToNext());
						}
						else
						{
							// With no payout rows the program is still reported, with empty type,
							// form, id and texts and amount "0".
							Log.d("KhuyenMai.KhongDieuChinh", "curTkm is null");
							tongluong = "";
							hinhthuc = "";
							tkmId = "";
							loaiTra = "";
							sanphamTra = "";
							diengiai = "";
							tongtien = "0";
						}

						Log.d("Loai CT KM: ", dkkm.getLoaict());
						// LOAICT "1" programs that produced a result are collected for the
						// shared-product check after the loop.
						if (dkkm.getLoaict().trim().equals("1"))
						{
							ctkmDungSp += dkkm.getCtkmId() + ",";
						}

						Ctkhuyenmai ck = new Ctkhuyenmai();
						ck.setScheme(dkkm.getScheme());
						ck.setSoxuat(Long.toString(soxuat));
						ck.setLoai(loaiTra);
						ck.setHinhthuc(hinhthuc);
						ck.setDienGiai(diengiai);
						ck.setSanpham2(sanphamTra);
						ck.setTongluong(tongluong);
						ck.setTongtien(tongtien);
						ck.setChonSanpham2("0");// Khong chon sp tra
						ck.setDungSanpham2("0");// Khong dung sp muon
						ck.setTkmId(tkmId);

						ck.setLoaiCT(dkkm.getLoaict());

						cklist.add(ck);
					}
				}
			}

			// Check chuong trinh dung sp nguon
			for (int k = 0; k < cklist.size(); k++)
			{
				Ctkhuyenmai ck = cklist.get(k);
				// If any result pays products with HINHTHUC "2", ChonSanpham2 becomes "1" on every
				// result, not only on that one; the break stops after the first match.
				if (ck.getLoai().equals("3") && ck.getHinhthuc().equals("2"))
				{
					for (int l = 0; l < cklist.size(); l++)
					{
						cklist.get(l).setChonSanpham2("1");
					}
					break;
				}
			}

			Log.d("SCHEME dung SP", ctkmDungSp);
			if (ctkmDungSp.trim().length() > 0)
			{
				// Drops the trailing comma; the ids go into the IN list unquoted.
				String ctkmIds = ctkmDungSp.substring(0, ctkmDungSp.trim().length() - 1);
				String maDonHang = "";
				for (int j = 0; j < donhangList.size(); j++)
					maDonHang += DatabaseUtils.sqlEscapeString(donhangList.get(j).getMa()) + ",";

				maDonHang = (maDonHang.trim().length() > 0) ? maDonHang.substring(0, maDonHang.length() - 1) : maDonHang;

				if (ctkmIds.trim().length() > 0 && maDonHang.trim().length() > 0)
				{
					// Finds order product codes that occur in at least two DKKM_SP rows across the
					// conditions of the collected programs.
					query = "select b.MA, COUNT(b.ma) as soDong   "
							+ "from DKKM_SP a inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ and a.dangnhap = b.dangnhap   "
							+ "where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK in ( "
							+ ctkmIds + " ) and dangnhap = '" + info.TenDangNhap + "'  )           "
							+ "and b.MA in ( " + maDonHang + " ) and a.dangnhap = '" + info.TenDangNhap + "'    "
							+ "group by b.MA   "
							+ "having COUNT(b.ma) >= 2";

					int count = 0;
					Cursor cfix = db.getAllDataFromQuery(query);
					if (cfix.moveToFirst())
					{
						do
						{
							// Only the count from the last returned code is kept; any returned row
							// makes it at least 2, so the test below just means such a code
							// exists.
							count = Integer.parseInt(cfix.getString(1));
						} while (cfix.moveToNext());
					}

					// In that case every LOAICT "1" result gets DungSanpham2 "1".
					if (count > 0)
					{
						for (int k = 0; k < cklist.size(); k++)
						{
							Ctkhuyenmai ck = cklist.get(k);
							if (ck.getLoaiCT().equals("1"))
								ck.setDungSanpham2("1");
						}
					}
				}
			}

			for (int k = 0; k < cklist.size(); k++)
			{
				Ctkhuyenmai ck = cklist.get(k);
				Log.d("KhuyenMai", "Result: Scheme: " + ck.getScheme() + ", DienGiai: " + ck.getDienGiai() + " - So xuat: "
						+ ck.getSoxuat() + " - Chon SP: " + ck.getChonSanpham2() + " - Dung SP: "
						+ ck.getDungSanpham2());
			}

			Log.d("my data: ", "Chua biet...");
		}
		catch (Exception ex)
		{
			// A failure inside the try leaves cklist with whatever was added before it, and that
			// partial list is returned after the database is closed.
			ex.printStackTrace();
			Log.d("KhuyenMai.KhongDieuChinh", "Exception Message = " + ex.getMessage());
		}

		db.DBClose();
		return cklist;
	}

	/**
	 * Counts stored conditions of the given program whose operator is not "2" and whose LOAICT is
	 * "1", comparing trimmed ids; the result is checked against the expected counts kept in hash.
	 */
	private static int DemSoDieuKienAnd(List<Dkkhuyenmai> ds, String ctkmId)
	{
		int kq = 0;
		for (int i = 0; i < ds.size(); i++)
		{
			if (!ds.get(i).getPheptoan().equals("2") && ds.get(i).getLoaict().equals("1") && ds.get(i).getCtkmId().trim().equals(ctkmId.trim()))
				kq++;
		}

		Log.d("Ket qua dem", Integer.toString(kq));
		return kq;
	}

	/**
	 * Adjusting calculation in two passes: LOAICT "1" programs first, then LOAICT "2" programs
	 * appended to the same list. Each pass parses sanpham afresh, so units consumed in the first
	 * pass are available again in the second.
	 */
	public static List<Ctkhuyenmai> KhuyenMai_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh,
			String sanpham, String dieuchinh, String sodong)
	{
		List<Ctkhuyenmai> khfirst = KhuyenMai_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuchinh, sodong, true, null);
		List<Ctkhuyenmai> khlast = KhuyenMai_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuchinh, sodong, false,
				khfirst);

		return khlast;
	}

	/**
	 * One pass over programs of a single LOAICT. Unlike the non-adjusting version, after each
	 * qualifying condition it subtracts the units that condition used from spList, and the next
	 * program is scored against the reduced order, so program order, set by sodong when given,
	 * decides which program gets contested units. A non-null ctkmFirst is appended to and returned
	 * as the same list object.
	 */
	public static List<Ctkhuyenmai> KhuyenMai_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh,
			String sanpham, String dieuchinh, String sodong, boolean uutienCT, List<Ctkhuyenmai> ctkmFirst)
	{
		List<Ctkhuyenmai> cklist = null;

		if (ctkmFirst == null)
			cklist = new ArrayList<Ctkhuyenmai>();
		else
			cklist = ctkmFirst;

		// uutienCT true selects LOAICT "1", false selects "2".
		String loaict = uutienCT ? "1" : "2";

		ODBH.info = info;
		ODBH db = new ODBH(context);

		String[] dateArray = ngaydh.split("-");
		String ngayhientai = dateArray[2] + "-" + dateArray[1] + "-" + dateArray[0];

		String sqlSapXep = "";
		if (sodong.trim().length() > 0)
		{
			String temp[] = sodong.split(";");

			for (int k = 0; k < temp.length; k++)
			{
				String temp2[] = temp[k].split("#");
				sqlSapXep += " select " + DatabaseUtils.sqlEscapeString(temp2[0].trim()) + " as scheme, "
						+ DatabaseUtils.sqlEscapeString(temp2[1].trim()) + " as STT ";
				if (k < temp.length - 1)
					sqlSapXep += " union ";
			}
		}

		// This list is the working copy that the UpdateSPList methods reduce during the pass; it
		// is local to the call.
		List<Sanpham2> spList = new ArrayList<Sanpham2>();
		String temp[] = sanpham.split(";");
		String maSchemeDonHang = "'0'";
		for (int i = 0; i < temp.length; i++)
		{
			String temp2[] = temp[i].split("#");
			Sanpham2 sp = new Sanpham2();
			sp.setMa(temp2[0]);
			sp.setSoluong(temp2[1]);
			sp.setDongia(temp2[2]);
			maSchemeDonHang = maSchemeDonHang + ", " + DatabaseUtils.sqlEscapeString(sp.getMa());
			spList.add(sp);
		}

		Cursor c = null;
		String query = "";

		try
		{

			if (sqlSapXep.trim().length() > 0)
			{
				query = " SELECT CTKM.PK_SEQ, CTKM.SCHEME, CTKM.DIENGIAI, CTKM.TUNGAY, CTKM.DENNGAY, CTKM.LOAICT, CTKM.NGANSACH, CTKM.KHO_FK "
						+
						" FROM CTKM CTKM left join ( " + sqlSapXep + " ) SORT ON TRIM(CTKM.SCHEME) = TRIM(SORT.SCHEME) " +
						" WHERE CTKM.LOAICT = '" + loaict + "' AND CTKM.TUNGAY <= " + DatabaseUtils.sqlEscapeString(ngayhientai)
						+ " AND CTKM.DENNGAY >= " + DatabaseUtils.sqlEscapeString(ngayhientai) + " " +
						"AND DANGNHAP = '" + info.TenDangNhap + "' " +
						"\tAND PK_SEQ IN (  " +
						"\t\tSELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN (  " +
						"\t\t\tSELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN (  " +
						"\t\t\t\tSELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + maSchemeDonHang + ")  " +
						"\t\t\t)  " +
						"\t\t) " +
						"\t) ORDER BY SORT.STT ASC ";
			}
			else
			{
				query = " SELECT PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, NGANSACH, KHO_FK "
						+ " FROM CTKM "
						+ " WHERE LOAICT = '" + loaict + "' AND TUNGAY <= " + DatabaseUtils.sqlEscapeString(ngayhientai)
						+ " AND DENNGAY >= " + DatabaseUtils.sqlEscapeString(ngayhientai) + " AND DANGNHAP = '" + info.TenDangNhap + "' "
						+ "\tAND PK_SEQ IN (  "
						+ "\t\tSELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN (  "
						+ "\t\t\tSELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN (  "
						+ "\t\t\t\tSELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + maSchemeDonHang + ")  "
						+ "\t\t\t)  "
						+ "\t\t) "
						+ "\t)";
			}

			Log.d("KhuyenMai.KhongDieuChinh", "ctkm query " + query);
			c = db.getAllDataFromQuery(query);

			String ctkmList[] = null;
			String schemeList[] = null;
			String loaiCTList[] = null;

			if (c.moveToFirst())
			{
				String a = "";
				String b = "";
				String d = "";
				do
				{
					a += c.getString(0) + ",";
					b += c.getString(1) + ",";
					d += c.getString(5) + ",";
				} while (c.moveToNext());

				ctkmList = (a.trim().length() > 0) ? a.substring(0, a.length() - 1).split(",") : null;
				schemeList = (b.trim().length() > 0) ? b.substring(0, b.length() - 1).split(",") : null;
				loaiCTList = (d.trim().length() > 0) ? d.substring(0, d.length() - 1).split(",") : null;
			}

			Hashtable<String, Integer> hash = new Hashtable<String, Integer>();

			if (ctkmList != null)
			{
				List<Dkkhuyenmai> ctkmkmlist = new ArrayList<Dkkhuyenmai>();

				// get co che dieu dien
				for (int i = 0; i < ctkmList.length; i++)
				{
					// Order lines with the quantities left by the programs already applied
					String donhang = "";
					// Rebuilt for every program so the derived table reflects the quantities left
					// after earlier programs; a line reduced to zero or below still produces a
					// row.
					for (int j = 0; j < spList.size(); j++)
					{
						Sanpham2 sp = spList.get(j);

						// both values must be numbers
						Double.parseDouble(sp.getSoluong());
						Double.parseDouble(sp.getDongia());

						donhang += "SELECT PK_SEQ AS SANPHAM_FK, " + sp.getSoluong()
								+ " AS SOLUONG, "
								+ sp.getSoluong() + " / (SOLUONG1/SOLUONG2) AS SOLUONGTHUNG, " + sp.getDongia()
								+ " AS DONGIA FROM SANPHAM WHERE MA = " + DatabaseUtils.sqlEscapeString(sp.getMa()) + "  AND DANGNHAP = '"
								+ info.TenDangNhap + "' ";

						if (j < spList.size() - 1)
							donhang += " UNION ";
					}

					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "dhquery = " + donhang);
					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "Kiem tra khuyen mai: " + ctkmList[i]);

					// Same scoring query as in KhuyenMai_Khong_DieuChinh, run against the current
					// reduced donhang table.
					query = "select '" + ctkmList[i] + "' as ctkmId, ctkm.dkkmId as dkkmId, ctkm.pheptoan as pheptoan,     "
							+ "case  when (ctkm.LOAI = 2 and ctkm.tongluongPhaiMua > 0) then ctkm.tongluong / ctkm.tongluongPhaiMua      "
							+ "when (ctkm.LOAI = 2 and ctkm.tongtienPhaiMua > 0) then ctkm.tongtien / ctkm.tongtienPhaiMua    "
							+ "else ctkm.soxuatAnd end as Soxuat    from   (   "
							+ "select dieukienkhuyenmai.dkkmId as dkkmId, dieukienkhuyenmai.LOAI as loai, dieukienkhuyenmai.tongluongPhaiMua as tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua as tongtienPhaiMua,   "
							+ "dieukienkhuyenmai.sospbatbuoc as sospbatbuoc, dieukienkhuyenmai.pheptoan as pheptoan,   "
							+ "case when dieukienkhuyenmai.isthung='0' then (         "
							+ "case when SUM(muatheodk.tongluong) is null then 0 else SUM(muatheodk.tongluong) end )    "
							+ "else (       "
							+ "case when SUM(muatheodk.tongluongthung) is null then 0 else SUM(muatheodk.tongluongthung) end   "
							+ ") end as tongluong,   "
							+ "case when SUM(muatheodk.tongtien) is null then 0 else SUM(muatheodk.tongtien) end as tongtien,    "
							+ "COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) sospphaimua,   "
							+ "case when dieukienkhuyenmai.isthung='0' then (     "
							+ "case when MIN (muatheodk.tongluong / muatheodk.batbuoc) is null then 0         "
							+ "else MIN (muatheodk.tongluong / muatheodk.batbuoc) end   "
							+ ") else (    "
							+ "case when MIN (muatheodk.tongluongthung / muatheodk.batbuoc) is null then 0         "
							+ "else MIN (muatheodk.tongluongthung / muatheodk.batbuoc) end   "
							+ ") end as soxuatAnd,   "
							+ "dieukienkhuyenmai.isthung  from   (  "
							+ "select b.PK_SEQ as dkkmId, b.LOAI as loai, a.PHEPTOAN as pheptoan, b.ISTHUNG as isthung,   "
							+ "sum( distinct case tongluong when -1 then 0 else tongluong end ) as 'tongluongPhaiMua',    "
							+ "SUM( distinct case tongtien when -1 then 0 else tongtien end ) as 'tongtienPhaiMua',     "
							+ "count( case when c.soluong > 0 then 1 else null end ) as 'sospbatbuoc'  "
							+ "from CTKM_DKKM a  "
							+ "inner join DKKM b on a.DKKHUYENMAI_FK = b.PK_SEQ AND a.DANGNHAP = b.DANGNHAP   "
							+ "inner join DKKM_SP c on a.DKKHUYENMAI_FK = c.DIEUKIENKHUYENMAI_FK   "
							+ "AND a.DANGNHAP = c.DANGNHAP   "
							+ "where a.CTKHUYENMAI_FK = '" + ctkmList[i] + "' AND a.DANGNHAP = '" + info.TenDangNhap + "'  "
							+ "group by b.PK_SEQ, b.LOAI, a.PHEPTOAN, b.ISTHUNG   )    "
							+ "dieukienkhuyenmai  left join    "
							+ "( select muatrongnhom.dkkmId as dkkm_fk, muatrongnhom.spId as spId, muatrongnhom.tongtien as tongtien, muatrongnhom.tongluong as tongluong, batbuocmua.batbuoc as batbuoc, muatrongnhom.tongluongthung as tongluongthung  "
							+ "from  (  "
							+ "select dk.DIEUKIENKHUYENMAI_FK as dkkmId, donhang.SANPHAM_FK as spId, SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien, SUM(donhang.SOLUONG) as tongluong, SUM(donhang.SOLUONGTHUNG) as tongluongthung from ( "
							+ donhang + " ) donhang  "
							+ "inner join DKKM_SP dk on donhang.SANPHAM_FK = dk.SANPHAM_FK  AND dk.DANGNHAP = '" + info.TenDangNhap + "'   "
							+ "where dk.DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = '"
							+ ctkmList[i] + "' AND DANGNHAP = '" + info.TenDangNhap + "' )  "
							+ "group by dk.DIEUKIENKHUYENMAI_FK, donhang.SANPHAM_FK )  muatrongnhom left join   "
							+ "( select DIEUKIENKHUYENMAI_FK as dkkmId, SANPHAM_FK as spId, soluong as batbuoc  "
							+ "from DKKM_SP   where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = '"
							+ ctkmList[i] + "' AND DANGNHAP = '" + info.TenDangNhap + "' )  "
							+ "AND DANGNHAP = '" + info.TenDangNhap + "' )   "
							+ "batbuocmua on muatrongnhom.spId = batbuocmua.spId and muatrongnhom.dkkmId = batbuocmua.dkkmId  "
							+ "where cast( muatrongnhom.tongluong as INTEGER ) >= cast( batbuocmua.batbuoc as INTEGER )  )  "
							+ "muatheodk on muatheodk.dkkm_fk = dieukienkhuyenmai.dkkmId   "
							+ "group by  dieukienkhuyenmai.dkkmId, dieukienkhuyenmai.LOAI, dieukienkhuyenmai.tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua,   "
							+ "dieukienkhuyenmai.sospbatbuoc, dieukienkhuyenmai.pheptoan   "
							+ "having COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) >= dieukienkhuyenmai.sospbatbuoc   "
							+ ") ctkm ";

					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "query = " + query);
					Cursor cCTKM = db.getAllDataFromQuery(query);

					// A program with no scored condition is skipped without a log line.
					if (!cCTKM.moveToFirst())
						continue;

					do
					{
						Log.d("KhuyenMai.KhuyenMai_DieuChinh", "ctkm Id: " + cCTKM.getString(0) + " - DKKM ID "
								+ cCTKM.getString(1) + " - Phep Toan " + cCTKM.getString(2)
								+ " - So Xuat " + cCTKM.getString(3));
						String ctkmId = cCTKM.getString(0);
						String dkkmId = cCTKM.getString(1);
						String pheptoan = cCTKM.getString(2);
						long soxuat = Math.round(Double.parseDouble(cCTKM.getString(3)) - 0.5);

						// Count the AND conditions of each program
						if (pheptoan.equals("1") && loaiCTList[i].equals("1"))
						{
							Integer countDKTon = null;
							if ((countDKTon = hash.get(ctkmId)) == null)
							{
								hash.put(ctkmId, 1);
							}
							else
							{
								countDKTon += 1;
								hash.put(ctkmId, countDKTon);
							}
						}

						// Conditions under one shipment are not stored and also consume nothing,
						// since the subtraction below is skipped for them.
						if (soxuat < 1)
							continue;

						Dkkhuyenmai ds = new Dkkhuyenmai();
						Log.d("KhuyenMai.KhuyenMai_DieuChinh",
								"DKKM: Phep toan: " + ds.getPheptoan().equals("2") + " - Loai CT: "
										+ ds.getLoaict().equals("1"));

						ds.setCtkmId(ctkmId);
						ds.setScheme(schemeList[i]);
						ds.setLoaict(loaiCTList[i]);
						ds.setDkkmId(cCTKM.getString(1));
						ds.setPheptoan(cCTKM.getString(2));
						ds.setSoxuat(Long.toString(soxuat));

						// The order value is taken from the reduced quantities at this point,
						// before this condition's own consumption below.
						query = " select SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien "
								+
								"  from ( " + donhang + " ) donhang" +
								"\t inner join DKKM_SP dk on donhang.sanpham_fk = dk.SANPHAM_FK and dangnhap = '"
								+ info.TenDangNhap
								+ "' " +
								"  where dk.DIEUKIENKHUYENMAI_FK  = '" + dkkmId + "'  " +
								"  group by dk.DIEUKIENKHUYENMAI_FK ";

						Cursor cGiaTriCK = db.getAllDataFromQuery(query);

						if (cGiaTriCK.moveToFirst())
						{
							do
							{
								ds.setTonggiatriCK(cGiaTriCK.getString(0));
							} while (cGiaTriCK.moveToNext());
						}
						ctkmkmlist.add(ds);

						// Take the bought quantities used by this condition off the order
						query = " select a.pk_seq, LOAI, case tongluong when -1 then 0 else tongluong end as tongLuong,     "
								+ "case tongtien when -1 then 0 else tongtien end as tongTien  "
								+ "from DKKM a inner join CTKM_DKKM b on a.PK_SEQ = b.DKKHUYENMAI_FK "
								+ "where b.CTKHUYENMAI_FK = '" + ctkmId + "' and a.pk_seq = '" + dkkmId + "' ";

						Log.d("KhuyenMai.KhuyenMai_DieuChinh", "dkkm query = " + query);

						// Reads the condition's LOAI and its required total quantity and value,
						// with -1 read as 0; the branch below depends on them.
						Cursor cDK = db.getAllDataFromQuery(query);

						if (cDK.moveToFirst())
						{
							do
							{
								String loaiDk = cDK.getString(1);
								// Luong chi phai mua
								String tongluongDK = cDK.getString(2);
								// Gia tri chi phai mua
								String tongtienDK = cDK.getString(3);

								// LOAI "1": each listed product's fixed requirement times the
								// shipments is subtracted from the order.
								if (loaiDk.equals("1"))
								{
									// Requirement in units: DKKM_SP.SOLUONG when ISTHUNG is NULL
									// or 0, otherwise SOLUONG1/SOLUONG2 times it, e.g. 2 cases of
									// 12 give 24 units.
									query = " select b.MA, case when d.ISTHUNG is null or d.ISTHUNG = 0 then a.SOLUONG else b.SOLUONG1/b.SOLUONG2 * a.SOLUONG end as SOLUONG  "
											+ "from DKKM_SP a  "
											+ "inner join DKKM d on d.PK_SEQ = a.DIEUKIENKHUYENMAI_FK  "
											+ "inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ  "
											+ "where a.DIEUKIENKHUYENMAI_FK = '" + dkkmId + "' ";

									Log.d("KhuyenMai.KhuyenMai_DieuChinh", "sqlSpCodinh query = " + query);

									Cursor cSpCodDinh = db.getAllDataFromQuery(query);

									if (cSpCodDinh.moveToFirst())
									{
										do
										{
											// With 24 units and 3 shipments, 72 is subtracted from
											// every order line of that code; the unit text must
											// parse as an int.
											UpdateSPList(spList, cSpCodDinh.getString(0), cSpCodDinh.getString(1),
													Long.toString(soxuat));
										} while (cSpCodDinh.moveToNext());
									}
								}
								else if (Integer.parseInt(tongluongDK) > 0)
								{
									// Total quantity requirement, e.g. 10 per shipment and 2
									// shipments need 20, converted per product into units when the
									// condition counts cases.
									double dSoluongphaimua = Integer.parseInt(tongluongDK) * soxuat;
									query = " select b.MA, case when d.ISTHUNG is null or d.ISTHUNG = 0 then "
											+ dSoluongphaimua
											+ " else b.SOLUONG1/b.SOLUONG2 * " + dSoluongphaimua + " end as soluongle  "
											+ "from DKKM_SP a  "
											+ "inner join DKKM d on d.PK_SEQ = a.DIEUKIENKHUYENMAI_FK  "
											+ "inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ  "
											+ "where a.DIEUKIENKHUYENMAI_FK = '" + dkkmId + "'";

									Log.d("KhuyenMai.KhuyenMai_DieuChinh", "sqlSpBkt query = " + query);

									Cursor curSP = db.getAllDataFromQuery(query);

									if (curSP.moveToFirst())
									{
										String ma;
										double soluong;
										// Share of the required quantity that the products before have not covered;
										// soluong is the whole of it in this product's units
										double dConThieu = 1d;
										do
										{
											ma = curSP.getString(0);
											soluong = Double.parseDouble(curSP.getString(1));

											// Takes the still-needed share from each product in
											// query order: if the first asks 20 but its line holds
											// 12, 8 remain and dConThieu becomes 0.4, so a next
											// product with requirement 20 is asked for 8. Once the
											// need reaches 0 later products are left alone.
											if (dConThieu > 0d)
												dConThieu = UpdateSPList(spList, ma, soluong * dConThieu) / soluong;

										} while (curSP.moveToNext());
									}
								}
								else
								{
									// Khi cp mua dat theo gia tri
									double dGiatriphaimua = Double.parseDouble(tongtienDK) * soxuat;

									// Value requirement: tongtien per shipment times shipments,
									// e.g. 25000 and 2 give 50000, consumed across the condition's
									// products in query order.
									query = " SELECT B.MA  "
											+ "FROM DKKM_SP A  "
											+ "INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ   "
											+ "WHERE DIEUKIENKHUYENMAI_FK = '" + dkkmId + "'";

									Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tongtien query = " + query);

									Cursor curTongTien = db.getAllDataFromQuery(query);

									if (curTongTien.moveToFirst())
									{
										String maList_DK_Tien;
										do
										{
											maList_DK_Tien = curTongTien.getString(0);
											// Keeps calling while the remaining value is 0 or
											// more; once a product's line value exceeds it the
											// value goes negative and later products are left
											// alone.
											if (dGiatriphaimua >= 0d)
											{
												dGiatriphaimua = UpdateSPList_DK_Tien(spList, maList_DK_Tien, dGiatriphaimua);
											}

										} while (curTongTien.moveToNext());
									}
								}

							} while (cDK.moveToNext());
						}
					} while (cCTKM.moveToNext());
				}

				// A program missing one of its AND conditions gets no shipment
				Enumeration<String> e = hash.keys();
				String key;
				if (e != null)
				{
					while (e.hasMoreElements())
					{
						key = e.nextElement();
						Log.d("Thong ke CTKM " + key, Integer.toString(hash.get(key)));
						// Same cancellation as the non-adjusting version; units already subtracted
						// for conditions of a cancelled program stay subtracted.
						if (DemSoDieuKienAnd(ctkmkmlist, key) < hash.get(key))
						{
							for (int k = 0; k < ctkmkmlist.size(); k++)
							{
								if (ctkmkmlist.get(k).getCtkmId().equals(key))
									ctkmkmlist.get(k).setSoxuat("0");
							}
						}
					}
				}

				// Merge the conditions of the same program into the first one
				if (ctkmkmlist.size() > 0)
				{
					for (int i = 0; i < ctkmkmlist.size() - 1; i++)
					{
						Dkkhuyenmai ctkmDau = ctkmkmlist.get(i);

						for (int k = i + 1; k < ctkmkmlist.size(); k++)
						{
							Dkkhuyenmai ctkmKeo = ctkmkmlist.get(k);
							if (ctkmDau.getCtkmId().equals(ctkmKeo.getCtkmId()))
							{
								if (ctkmDau.getSoxuat().equals("0") || ctkmKeo.getSoxuat().equals("0"))
									continue;

								int ltt;
								// Same fold as the non-adjusting version: the later condition's
								// operator picks the sum for "2" and the minimum otherwise.
								if (ctkmKeo.getPheptoan().equals("2"))
									ltt = Integer.parseInt(ctkmKeo.getSoxuat()) + Integer.parseInt(ctkmDau.getSoxuat());
								else
									ltt = Math.min(Integer.parseInt(ctkmKeo.getSoxuat()), Integer.parseInt(ctkmDau.getSoxuat()));

								double giatriAnd = Double.parseDouble(ctkmKeo.getTonggiatriCK());
								double giatriTemp = Double.parseDouble(ctkmDau.getTonggiatriCK());
								ctkmDau.setSoxuat(Integer.toString(ltt));
								ctkmDau.setTonggiatriCK(Long.toString(Math.round(giatriAnd + giatriTemp)));
								ctkmKeo.setSoxuat("0");
							}
						}
					}
				}

				// Lay co cau tra khuyen mai
				if (ctkmkmlist.size() > 0)
				{
					for (int l = 0; l < ctkmkmlist.size(); l++)
					{
						Dkkhuyenmai dkkm = ctkmkmlist.get(l);
						int soxuat = Integer.parseInt(dkkm.getSoxuat());
						if (soxuat < 1)
							continue;

						query = " select a.pk_seq, a.LOAI, case when (tongluong is null or tongluong = -1) then 0 else tongluong end as tongLuong,    "
								+ "case tongtien when -1 then 0 else tongtien end as tongTien,    "
								+ "case chietkhau when -1 then 0 else chietkhau end as chietKhau, a.hinhthuc, c.DIENGIAI as diengiai  "
								+ "from TKM a  "
								+ "inner join CTKM_TRAKM b on a.PK_SEQ = b.TRAKHUYENMAI_FK and a.DANGNHAP = b.DANGNHAP  "
								+ "inner join CTKM c on b.CTKHUYENMAI_FK = c.PK_SEQ and c.DANGNHAP = b.DANGNHAP  "
								+ "where b.CTKHUYENMAI_FK = '" + dkkm.getCtkmId() + "' AND a.DANGNHAP = '" + info.TenDangNhap + "' ";

						Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tkm query = " + query);
						Cursor cTKM = db.getAllDataFromQuery(query);

						String tkmId, loaiTra, tongluong, tongtien, chietkhau, hinhthuc, diengiai, sanphamTra;
						// Payout reading matches the non-adjusting version, but no ChonSanpham2 or
						// DungSanpham2 pass follows, so both flags stay "0" in this calculation.
						if (cTKM.moveToFirst())
						{
							do
							{
								Log.d("Lay tra khuyen mai: ", cTKM.getString(0) + " - " + cTKM.getString(1) + " - "
										+ cTKM.getString(2));
								tkmId = cTKM.getString(0);
								loaiTra = cTKM.getString(1);
								tongluong = cTKM.getString(2);
								tongtien = cTKM.getString(3);
								chietkhau = cTKM.getString(4);
								hinhthuc = cTKM.getString(5);
								diengiai = cTKM.getString(6);

								if (loaiTra.trim().equals("3"))
								{
									// Tra san pham: products in stock, most available first
									query = " SELECT B.TEN, CASE A.SOLUONG WHEN -1 THEN 0 ELSE A.SOLUONG END AS SOLUONG, C.AVAILABLE AS AVAILABLE  "
											+ "FROM TKM_SP A  "
											+ "INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ and a.DANGNHAP = b.DANGNHAP and b.dangnhap = '"
											+ info.TenDangNhap + "'   "
											+ "LEFT JOIN KHONPP C ON A.SANPHAM_FK = C.SANPHAM_FK AND A.dangnhap = C.dangnhap AND  "
											+ "KHO_FK = (SELECT KHO_FK FROM CTKM WHERE PK_SEQ = '" + dkkm.getCtkmId()
											+ "' and dangnhap = '" + info.TenDangNhap + "' LIMIT 1 ) "
											+ "WHERE TRAKHUYENMAI_FK = '" + tkmId + "' AND C.AVAILABLE > 0  "
											+ "AND A.DANGNHAP = '" + info.TenDangNhap + "'  "
											+ "ORDER BY C.AVAILABLE DESC ";

									Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tkm sp query = " + query);

									sanphamTra = "";
									Cursor curSP = db.getAllDataFromQuery(query);
									if (curSP.moveToFirst())
									{
										do
										{
											if (hinhthuc.equals("2"))
											{
												sanphamTra += curSP.getString(0) + " -- " + curSP.getString(1) + ";";
											}
											else
											{
												long soluongTra = Math.round(Double.parseDouble(curSP.getString(1)) * soxuat);
												sanphamTra += curSP.getString(0) + " -- " + soluongTra + ";";
											}
										} while (curSP.moveToNext());

										if (sanphamTra.trim().length() > 0)
											sanphamTra = sanphamTra.substring(0, sanphamTra.length() - 1);
									}

									if (!hinhthuc.equals("2"))
										tongluong = "0";
									Log.d("Lay SP tra khuyen mai: ", sanphamTra + " - " + tongluong + " - 0");
									tongtien = "0";
								}
								else
								{
									if (loaiTra.trim().equals("2"))
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra chiet khau");
										tongtien = Double.toString(Double.parseDouble(dkkm.getTonggiatriCK())
												* Double.parseDouble(chietkhau) / 100.0);
									}
									else
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra tien");
										tongtien = Double.toString(soxuat * Double.parseDouble(tongtien));
									}
									sanphamTra = "";
									tongluong = "0";
								}
							} while (cTKM.moveToNext());
						}
						else
						{
							tongtien = "0";
							tongluong = "";
							sanphamTra = "";
							hinhthuc = "";
							tkmId = "";
							loaiTra = "";
							diengiai = "";
						}

						Ctkhuyenmai ck = new Ctkhuyenmai();
						ck.setScheme(dkkm.getScheme());
						ck.setSoxuat(Long.toString(soxuat));
						ck.setLoai(loaiTra);
						ck.setHinhthuc(hinhthuc);
						ck.setDienGiai(diengiai);
						ck.setSanpham2(sanphamTra);
						ck.setTongluong(tongluong);
						ck.setTongtien(tongtien);
						ck.setChonSanpham2("0");
						ck.setDungSanpham2("0");
						ck.setTkmId(tkmId);
						ck.setLoaiCT(dkkm.getLoaict());

						// Results are appended after any passed in through ctkmFirst, so in the
						// two-pass call LOAICT "1" results come first.
						cklist.add(ck);
					}
				}
			}

			for (int i = 0; i < cklist.size(); i++)
			{
				Ctkhuyenmai ck = cklist.get(i);
				Log.d("Ket qua Ap Khuyen Mai: ", "Scheme: " + ck.getScheme() + " - So xuat: " + ck.getSoxuat()
						+ " - Chon SP: " + ck.getChonSanpham2() + " - Dung SP: " + ck.getDungSanpham2());
			}
			Log.d("my data: ", "Chua biet...");
		}
		catch (Exception ex)
		{
			// On failure the list, including any results passed in, is returned as it stood.
			ex.printStackTrace();
			Log.d("KhuyenMai.KhuyenMai_DieuChinhBT", "Exception Message = " + ex.getMessage());
		}

		db.DBClose();
		return cklist;
	}

	// Tra luong ton duoi
	private static double UpdateSPList(List<Sanpham2> spList, String maSp, double soluong)
	{
		// Takes up to soluong units from every order line with code maSp (the line's code trimmed
		// first), lowering the request by what each line gave, and returns the part not covered.
		// Example: a line of 12 and a request of 20 leave the line at "0.0" and return 8.
		for (int i = 0; i < spList.size(); i++)
		{
			Sanpham2 sp = spList.get(i);
			if (sp.getMa().trim().equals(maSp))
			{
				double modifiedValue = Math.min(Double.parseDouble(spList.get(i).getSoluong()), soluong);
				spList.get(i).setSoluong(String.valueOf(Double.parseDouble(spList.get(i).getSoluong()) - modifiedValue));
				soluong -= modifiedValue;
			}

		}
		return soluong;
	}

	/**
	 * Subtracts soluong times soxuat from every order line with code maSp; both arguments are
	 * parsed with Integer.parseInt, so they must be whole-number text.
	 */
	private static void UpdateSPList(List<Sanpham2> spList, String maSp, String soluong, String soxuat)
	{
		for (int i = 0; i < spList.size(); i++)
		{
			Sanpham2 sp = spList.get(i);
			if (sp.getMa().trim().equals(maSp))
			{
				double spSoLuong = Double.parseDouble(spList.get(i).getSoluong());
				// e.g. "24" and "3" subtract 72 from a line of 100, leaving "28.0".
				double soluongTru = Integer.parseInt(soluong) * Integer.parseInt(soxuat);

				spList.get(i).setSoluong(String.valueOf(spSoLuong - soluongTru));
			}

		}
	}

	// Cac truong hop dk tien
	private static double UpdateSPList_DK_Tien(List<Sanpham2> spList, String masp, double dGiatriphaimua)
	{
		// For each order line with code masp, takes whole units worth up to the remaining value,
		// then subtracts the line's full value from it and returns the result. Example: 50000
		// needed and a line of 10 at 3000 (30000) take 10 units and leave 20000; a following call
		// for a line of 10 at 4000 takes floor(20000 / 4000) = 5 units and returns 20000 - 40000 =
		// -20000.
		int soTru = 0;
		for (int i = 0; i < spList.size(); i++)
		{
			Sanpham2 sp = spList.get(i);
			if (sp.getMa().trim().equals(masp))
			{
				double spGiaTon = Double.parseDouble(spList.get(i).getSoluong())
						* Double.parseDouble(spList.get(i).getDongia());
				// The int cast rounds the unit count down, so a value that is not a multiple of
				// the price leaves part of it untaken, e.g. 10000 at 3000 takes 3 units.
				soTru = (int) (Math.min(spGiaTon, dGiatriphaimua) / Double.parseDouble(spList.get(i).getDongia()));
				spList.get(i).setSoluong(String.valueOf(Double.parseDouble(spList.get(i).getSoluong()) - soTru));

				dGiatriphaimua -= spGiaTon;
			}
		}
		return dGiatriphaimua;
	}

	/**
	 * Returns a new list of new SanPham objects carrying masp, tensp, ton, dongia, soluong and
	 * ctkm from the originals; id is not among the copied fields, and setting fields on a copy
	 * leaves the original objects' fields as they were.
	 */
	public List<SanPham> copySanPhamList(List<SanPham> dsspOrg)
	{
		List<SanPham> dssp = new ArrayList<SanPham>();
		for (int i = 0; i < dsspOrg.size(); i++)
		{
			SanPham sp = dsspOrg.get(i);
			SanPham spnew = new SanPham();
			spnew.setMasp(sp.getMasp());
			spnew.setTensp(sp.getTensp());
			spnew.setTon(sp.getTon());
			spnew.setDongia(sp.getDongia());
			spnew.setSoluong(sp.getSoluong());
			spnew.setCtkm(sp.getCtkm());

			dssp.add(spnew);
		}
		return dssp;
	}

}
