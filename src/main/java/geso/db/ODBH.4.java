package geso.db;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

//OFFLINE DATABASE HELPER
public class ODBH extends SQLiteOpenHelper 
{
	/**
	 * Shared by every sync method and overwritten at the start of each one, so reads of url,
	 * ddkdId and TenDangNhap use whichever MainInfo was passed last.
	 */
	public static MainInfo info;
	
	/*
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 * SERVER TO LOCAL DB DOWNLOAD ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝
	 * ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝ ＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
	 */
	
	//CTKM_TRAKM
	public static void DongBoXuong_CTKM_TRAKM(Context context, MainInfo mi)
	{
		// Must be set before the transport is built, because info.url and info.ddkdId are read
		// through this static field.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTKM_TRAKM";
		ODBH sqlite = new ODBH(context);
		// 110 is the ksoap2 SOAP 1.1 version constant.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTKM_TRAKM", ca);
		// Sends the request in the .NET style of ksoap2, which this server expects for the ddkdId
		// parameter to be read.
		envelope.dotNet = true;
		String method = "DongBoXuong_CTKM_TRAKM";
		// A new transport per call; the endpoint comes from info.url.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			// The namespace and method name must match the service exactly; the SOAPAction is
			// built from the same two parts.
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			// ddkdId is the only request parameter, so the server picks the rows; the local rows
			// are tagged with the login name instead.
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			// This runs before the local DELETE, so a network or server failure throws to the
			// catch and leaves the old local rows in place.
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			// Reads the second child of the response, then the first child of that, as the list of
			// rows. If the response has fewer children, an exception goes to the catch before
			// anything local is touched.
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			// Zero rows still leads to the DELETE, so an empty server answer clears this login's
			// local rows.
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE CTKM_TRAKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTKM_TRAKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// Only this login's rows are removed; rows stored under other login names stay. Quotes
			// in the name are doubled so the SQL literal stays valid, and a null name becomes the
			// text "null".
			sqlite.UpdateData(sql);
			//IF THE TABLE CTKM_TRAKM NOT EXIST
			sqlite.recreateTableIfEmpty("CTKM_TRAKM");
			//UPDATE TABLE CTKM_TRAKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				// A row without one of these properties, or with a null value, throws here. The
				// catch then ends the whole sync, and rows inserted so far stay while the rest are
				// skipped.
				SoapObject row = (SoapObject) results.getProperty(i);
				String CTKHUYENMAI_FK = row.getProperty("CTKHUYENMAI_FK").toString();
				String TRAKHUYENMAI_FK = row.getProperty("TRAKHUYENMAI_FK").toString();
				String PHEPTOAN = row.getProperty("PHEPTOAN").toString();
				String THUTU = row.getProperty("THUTU").toString();
				
				// Every row gets the current login name in DANGNHAP, the same key the DELETE above
				// uses, so the next sync replaces exactly these rows.
				boolean success = sqlite.InsertData(
						"CTKM_TRAKM",
						new String[] { 
								"DANGNHAP", 
								"CTKHUYENMAI_FK",
								"TRAKHUYENMAI_FK",
								"PHEPTOAN",
								"THUTU"
								},
						new String[] { 
								info.TenDangNhap, 
								CTKHUYENMAI_FK,
								TRAKHUYENMAI_FK,
								PHEPTOAN,
								THUTU
								});
				// A failed insert is only logged and the loop goes on, so the table can end up
				// with fewer rows than resultCount.
				if(!success)
				{
					
					String check = "INSERT CTKM_TRAKM UNSUCCESSED: " + info.TenDangNhap + "," +
							CTKHUYENMAI_FK + "," +
							TRAKHUYENMAI_FK + "," +
							PHEPTOAN + "," +
							THUTU + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			// Only this method also prints the stack trace; the others log the message alone.
			e.printStackTrace();
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}// end catch EXCEPTION
		// This runs after the catch, so the helper is closed whether the sync worked or threw an
		// Exception.
		sqlite.close();
	}// end DOWNLOAD CTKM_TRAKM
	
	//END CTKM_TRAKM
	
	//DKKM
	public static void DongBoXuong_DKKM(Context context, MainInfo mi)
	{
		// Same flow as the CTKM_TRAKM sync: download first, then delete this login's rows, then
		// insert row by row.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_DKKM";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "DKKM", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_DKKM";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE DKKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM DKKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// The delete is keyed by DANGNHAP alone. PK_SEQ values for one login are replaced as a
			// whole set and are never merged.
			sqlite.UpdateData(sql);
			//IF THE TABLE DKKM NOT EXIST
			sqlite.recreateTableIfEmpty("DKKM");
			//UPDATE TABLE DKKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String PK_SEQ = row.getProperty("PK_SEQ").toString();
				String DIENGIAI = row.getProperty("DIENGIAI").toString();
				String TONGLUONG = row.getProperty("TONGLUONG").toString();
				String TONGTIEN = row.getProperty("TONGTIEN").toString();
				String LOAI = row.getProperty("LOAI").toString();
				String ISTHUNG = row.getProperty("ISTHUNG").toString();
				
				boolean success = sqlite.InsertData(
						"DKKM",
						new String[] { 
								"DANGNHAP", 
								"PK_SEQ",
								"DIENGIAI",
								"TONGLUONG",
								"TONGTIEN",
								"LOAI",
								"ISTHUNG"
								},
						new String[] { 
								info.TenDangNhap, 
								PK_SEQ,
								DIENGIAI,
								TONGLUONG,
								TONGTIEN,
								LOAI,
								ISTHUNG
								});
				if(!success)
				{
					
					String check = "INSERT DKKM UNSUCCESSED: " + info.TenDangNhap + "," +
							PK_SEQ + "," +
							DIENGIAI + "," +
							TONGLUONG + "," +
							TONGTIEN + "," +
							LOAI + "," +
							ISTHUNG + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			// Any failure after the download, including in the insert loop, leaves the rows
			// inserted so far in the table.
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD DKKM
	//END DKKM
	
	//DKKM_SP
	public static void DongBoXuong_DKKM_SP(Context context, MainInfo mi)
	{
		// Same flow as the CTKM_TRAKM sync, for DKKM_SP.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_DKKM_SP";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "DKKM_SP", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_DKKM_SP";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE DKKM_SP IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM DKKM_SP " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// Clears only this login's DKKM_SP rows, after the download has already succeeded.
			sqlite.UpdateData(sql);
			//IF THE TABLE DKKM_SP NOT EXIST
			sqlite.recreateTableIfEmpty("DKKM_SP");
			//UPDATE TABLE DKKM_SP FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String DIEUKIENKHUYENMAI_FK = row.getProperty("DIEUKIENKHUYENMAI_FK").toString();
				String SANPHAM_FK = row.getProperty("SANPHAM_FK").toString();
				String SOLUONG = row.getProperty("SOLUONG").toString();
				String SOTIEN = row.getProperty("SOTIEN").toString();
				
				boolean success = sqlite.InsertData(
						"DKKM_SP",
						new String[] { 
								"DANGNHAP", 
								"DIEUKIENKHUYENMAI_FK",
								"SANPHAM_FK",
								"SOLUONG",
								"SOTIEN"
								},
						new String[] { 
								info.TenDangNhap, 
								DIEUKIENKHUYENMAI_FK,
								SANPHAM_FK,
								SOLUONG,
								SOTIEN
								});
				if(!success)
				{
					
					String check = "INSERT DKKM_SP UNSUCCESSED: " + info.TenDangNhap + "," +
							DIEUKIENKHUYENMAI_FK + "," +
							SANPHAM_FK + "," +
							SOLUONG + "," +
							SOTIEN + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD DKKM_SP
	//END DKKM_SP
	
	////////////////////////////////////////////////////////
	//FOR KHUYEN MAI TU DONG://FOR KHUYEN MAI TU DONG://FOR KHUYEN MAI TU DONG
	
	//TKM
	public static void DongBoXuong_TKM(Context context, MainInfo mi)
	{
		// Same flow as the CTKM_TRAKM sync, for TKM; CHIETKHAU and HINHTHUC are extra columns kept
		// as text.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_TKM";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "TKM", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_TKM";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE TKM IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM TKM " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// Clears only this login's TKM rows, after the download has already succeeded.
			sqlite.UpdateData(sql);
			//IF THE TABLE TKM NOT EXIST
			sqlite.recreateTableIfEmpty("TKM");
			//UPDATE TABLE TKM FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				// Every value is stored as the text from toString, whatever type the server sent.
				String PK_SEQ = row.getProperty("PK_SEQ").toString();
				String DIENGIAI = row.getProperty("DIENGIAI").toString();
				String TONGLUONG = row.getProperty("TONGLUONG").toString();
				String TONGTIEN = row.getProperty("TONGTIEN").toString();
				String CHIETKHAU = row.getProperty("CHIETKHAU").toString();
				String LOAI = row.getProperty("LOAI").toString();
				String HINHTHUC = row.getProperty("HINHTHUC").toString();
				
				boolean success = sqlite.InsertData(
						"TKM",
						new String[] { 
								"DANGNHAP", 
								"PK_SEQ",
								"DIENGIAI",
								"TONGLUONG",
								"TONGTIEN",
								"CHIETKHAU",
								"LOAI",
								"HINHTHUC"
								},
						new String[] { 
								info.TenDangNhap, 
								PK_SEQ,
								DIENGIAI,
								TONGLUONG,
								TONGTIEN,
								CHIETKHAU,
								LOAI,
								HINHTHUC
								});
				if(!success)
				{
					
					String check = "INSERT TKM UNSUCCESSED: " + info.TenDangNhap + "," +
							PK_SEQ + "," +
							DIENGIAI + "," +
							TONGLUONG + "," +
							TONGTIEN + "," +
							CHIETKHAU + "," +
							LOAI + "," +
							HINHTHUC + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD TKM
	//END TKM
	
	//TKM_SP
	public static void DongBoXuong_TKM_SP(Context context, MainInfo mi)
	{
		// Same flow as the CTKM_TRAKM sync, for TKM_SP.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_TKM_SP";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "TKM_SP", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_TKM_SP";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method,envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			//UPDATE LOCAL
			//WIPE THE TABLE TKM_SP IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM TKM_SP " +
						" WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// Clears only this login's TKM_SP rows, after the download has already succeeded.
			sqlite.UpdateData(sql);
			//IF THE TABLE TKM_SP NOT EXIST
			sqlite.recreateTableIfEmpty("TKM_SP");
			//UPDATE TABLE TKM_SP FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String TRAKHUYENMAI_FK = row.getProperty("TRAKHUYENMAI_FK").toString();
				String SANPHAM_FK = row.getProperty("SANPHAM_FK").toString();
				String SOLUONG = row.getProperty("SOLUONG").toString();
				
				boolean success = sqlite.InsertData(
						"TKM_SP",
						new String[] { 
								"DANGNHAP", 
								"TRAKHUYENMAI_FK",
								"SANPHAM_FK",
								"SOLUONG"
								},
						new String[] { 
								info.TenDangNhap, 
								TRAKHUYENMAI_FK,
								SANPHAM_FK,
								SOLUONG
								});
				if(!success)
				{
					
					String check = "INSERT TKM_SP UNSUCCESSED: " + info.TenDangNhap + "," +
							TRAKHUYENMAI_FK + "," +
							SANPHAM_FK + "," +
							SOLUONG + "";
					Log.d(log, check);
				}
			}
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// end DOWNLOAD TKM_SP
	//END TKM_SP
	////////////////////////////////////////////////////////

	//CTTB
	public static void DongBoXuong_CTTB(Context context, MainInfo mi)
	{
		// Same flow as the other syncs, for CTTB.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTTB";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTTB", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_CTTB";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method, envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			
			//UPDATE LOCAL
			//WIPE THE TABLE CTTB IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTTB " + " WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			sqlite.UpdateData(sql);
			//IF THE TABLE CTTB NOT EXIST
			sqlite.recreateTableIfEmpty("CTTB");
			//UPDATE TABLE CTTB FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row 		= (SoapObject) results.getProperty(i);
				// The server field is CTTBID, but it is stored in the local column PK_SEQ; the two
				// names must stay paired in the insert below.
				String CTTBID 		= row.getProperty("CTTBID").toString();
				String SCHEME 		= row.getProperty("SCHEME").toString();
				String DIENGIAI 	= row.getProperty("DIENGIAI").toString();
				// Dates are stored as the text from toString, in whatever format the server
				// returns.
				String NGAYTRUNGBAY = row.getProperty("NGAYTRUNGBAY").toString();
				String NGAYKETTHUCTB= row.getProperty("NGAYKETTHUCTB").toString();

				boolean success = sqlite.InsertData(
						"CTTB", 
						new String[] { 
								"DANGNHAP",
								"PK_SEQ", 
								"SCHEME", 
								"DIENGIAI", 
								"NGAYTRUNGBAY",
								"NGAYKETTHUCTB"
								}, 
						new String[] {
								info.TenDangNhap,
								CTTBID, 
								SCHEME, 
								DIENGIAI, 
								NGAYTRUNGBAY,
								NGAYKETTHUCTB
								}
						);
				if (!success)
				{
					String check = "INSERT CTTB UNSUCCESSED: " 
							+ info.TenDangNhap + "," 
							+ CTTBID + "," 
							+ SCHEME + ","
							+ DIENGIAI + ","
							+ NGAYTRUNGBAY + "," 
							+ NGAYKETTHUCTB + "";
					Log.d(log, check);
				}
				
			}// END FOR
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		sqlite.close();
	}// END CTTB

	
	//CTTB_KH
	public static void DongBoXuong_CTTB_KH(Context context, MainInfo mi)
	{
		// The method name ends in _KH, while the mapping and the local table are named
		// CTTB_KHACHHANG.
		info = mi;
		final String log = "ODBH." + "DongBoXuong_CTTB_KH";
		ODBH sqlite = new ODBH(context);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		Class<ODBH> ca = ODBH.class;
		envelope.addMapping("http://tempuri.org/", "CTTB_KHACHHANG", ca);
		envelope.dotNet = true;
		String method = "DongBoXuong_CTTB_KH";
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", method);
			request.addProperty("ddkdId", info.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/" + method, envelope);
			SoapObject allData = (SoapObject) envelope.getResponse();
			SoapObject tables = (SoapObject) allData.getProperty(1);
			SoapObject results = (SoapObject) tables.getProperty(0);
			int resultCount = results.getPropertyCount();
			Log.d(log, "result count = " + resultCount + "");
			
			//UPDATE LOCAL
			//WIPE THE TABLE CTTB_KHACHHANG IN LOCAL DB BY DANGNHAP
			String sql = " DELETE FROM CTTB_KHACHHANG " + " WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ";
			// Clears only this login's CTTB_KHACHHANG rows, after the download has already
			// succeeded.
			sqlite.UpdateData(sql);
			
			//IF THE TABLE CTTB_KHACHHANG NOT EXIST
			sqlite.recreateTableIfEmpty("CTTB_KHACHHANG");
			
			//UPDATE TABLE CTTB_KHACHHANG FROM SERVER TO LOCAL DB
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject row = (SoapObject) results.getProperty(i);
				String CTTB_FK 		 = row.getProperty("CTTB_FK").toString();
				String KHACHHANG_FK  = row.getProperty("KHACHHANG_FK").toString();
				String TEN 		 	 = row.getProperty("TEN").toString();
				String DIACHI 		 = row.getProperty("DIACHI").toString();

				boolean success = sqlite.InsertData(
						"CTTB_KHACHHANG", 
						new String[] { 
								"DANGNHAP",
								"CTTB_FK", 
								"KHACHHANG_FK", 
								"TEN", 
								"DIACHI"
								}, 
						new String[] {
								info.TenDangNhap,
								CTTB_FK, 
								KHACHHANG_FK, 
								TEN, 
								DIACHI
								}
						);
				if (!success)
				{
					// This log line holds only the login and the two keys; TEN and DIACHI are left
					// out.
					String check = "INSERT CTTB_KHACHHANG UNSUCCESSED: " 
							+ info.TenDangNhap + "," 
							+ CTTB_FK + "," 
							+ KHACHHANG_FK + "";
					Log.d(log, check);
				}
				
			}// END FOR
		} catch (Exception e)
		{
			Log.d(log, "Exception Message = " + e.getMessage() + "");
		}
		// Closed on both the normal and the Exception path, like the other syncs.
		sqlite.close();
	}// END CTTB_KHACHHANG
	
}
