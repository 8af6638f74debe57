package geso.db;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import geso.info.MainInfo;
import geso.model.Model;
import geso.model.Sanpham2;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ODBH extends SQLiteOpenHelper
{
	/**
	 * This is shared static state. Each sync method overwrites it with the MainInfo it is given,
	 * so concurrent syncs with different users see whichever was set last.
	 */
	public static MainInfo info;
	
	/**
	 * Downloads the route customers for info.ddkdId and stores them under info.TenDangNhap. Errors
	 * are only logged and are never rethrown to the caller.
	 */
	public static void DongBoXuong_KhachHang_TuyenBanHang(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "KHACHHANG_TUYENBANHANG",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_KH_TBH";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// The response's second property holds the data graph, and that graph's first child
			// holds one SoapObject per row. A response of any other shape throws a
			// ClassCastException or an index error, which the catch below only logs.
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			// Only rows with EDITED = 0 are cleared, so customer-route rows changed on the device
			// survive a resync. This runs only after the service call and parsing succeed, so a
			// failed call leaves the old rows in place.
			String sql = " DELETE FROM KHACHHANG_TUYENBANHANG WHERE DANGNHAP = ? AND EDITED = 0 ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("KHACHHANG_TUYENBANHANG");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);

				String KHACHHANG_FK = subSoap.getProperty("KHACHHANG_FK").toString();
				String TBH_FK = subSoap.getProperty("TBH_FK").toString();
				String TanSo = subSoap.getProperty("TANSO").toString();
				String STT = subSoap.getProperty("SOTT").toString();
				
				int kq3 = 0;
				// Rows kept by the delete above (EDITED <> 0) still match here, so a server row
				// with the same user, customer and route is skipped and the local edit is not
				// overwritten or duplicated.
				Cursor cs = db.getReadableDatabase().rawQuery("SELECT COUNT(*) AS NUM FROM KHACHHANG_TUYENBANHANG WHERE DANGNHAP = ? AND KHACHHANG_FK = ? AND TBH_FK = ? ",
						new String[] { info.TenDangNhap, KHACHHANG_FK, TBH_FK });
				if (cs != null && cs.moveToFirst())
				{
					try
					{
						kq3 = cs.getInt(0);
					}
					catch (Exception e) { }
				}
				if (cs != null)
					cs.close();
				
				if (kq3 == 0) {
					String[] cols = { "DANGNHAP", "KHACHHANG_FK", "TBH_FK", "TANSO", "STT", "SERVERKHID", "UKHID" };
					// SERVERKHID and UKHID both receive the server customer key, so every
					// downloaded row starts with all three ids equal.
					String[] vals = { info.TenDangNhap, KHACHHANG_FK, TBH_FK, TanSo, STT, KHACHHANG_FK, KHACHHANG_FK };
					if ( !db.InsertData("KHACHHANG_TUYENBANHANG", cols, vals) ) {
						Log.d("ODBH." + methodName, "INSERT KHACHHANG_TUYENBANHANG UNSUCCESSED: " + info.TenDangNhap + "," + KHACHHANG_FK + "," + TBH_FK);
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_KH_TBH", "Exception Message = " + ex.getMessage());
		}
		
		// Runs after the catch, so the helper is closed whether the sync succeeded or failed.
		db.close();
	}
		
	/**
	 * Replaces this user's SANPHAM rows with items, or with a server fetch when items is null.
	 */
	public static void DongBoXuong_SanPham(Context context, MainInfo info, List<Sanpham2> items)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		try
		{
			String sql = " DELETE FROM SANPHAM WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("SANPHAM");
			
			// Only a null list triggers a fetch from the server. An empty list leaves SANPHAM
			// cleared for this user. The delete runs before the fetch, so if the fetch returns
			// nothing the user's product table stays empty.
			if (items == null) {
				items = DongBoXuong_getSP(info, "", "");
			}
			if (items != null && items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					Sanpham2 sp = items.get(i);
					String[] cols = { "AVAIKM", "npp_fk", "VAT", "NHOMSP", "TIENSAUVAT", "DANGNHAP", "PK_SEQ", "MA", "TEN", "DVDL_FK", "DONVI", "DONGIA", "HIENHUU", "SOLUONG1", "SOLUONG2" };
					String[] vals = { sp.avaiKM, sp.npp_fk, sp.vat + "", sp.getNhomsp(), sp.tiensauvat, info.TenDangNhap, sp.getId(), sp.getMa(), sp.getTenCoDau(), sp.getDvdlId(), sp.getDonvitinh(), sp.getDongia(), sp.getAvailable(), Double.toString(sp.getSoluong1()), Double.toString(sp.getSoluong2()) };
					if ( !db.InsertData("SANPHAM", cols, vals) ) {
						Log.d("ODBH." + "DongBoXuong_SanPham", "INSERT SANPHAM UNSUCCESSED: " + info.TenDangNhap + "," + sp.getId() + "," + sp.getTen());
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_SanPham", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	/**
	 * The sql and type parameters are not read here. Only info.ddkdId is sent to the service.
	 */
	public static List<Sanpham2> DongBoXuong_getSP(MainInfo info, String sql, String type)
	{
		List<Sanpham2> items = new ArrayList<Sanpham2>();
		
		try
		{
			String methodName = "DongBoXuong_SanPham";
			String service = "ODBH.DongBoXuong_getSP";
			String module = "Đồng bộ xuống SP";
			
			String[] param = {"ddkdId"};
			String[] value = {info.ddkdId};
			SoapObject results = Model.getDataTableFromService(methodName, info.url, param, value, service, module, 0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("SanPham", "DongBoXuong_SanPham: result count = " + resultCount);
			
			for (int i = 0; i < resultCount; i++)
			{
				// Each row is parsed in its own try, so one malformed row is logged and dropped
				// while the other rows are still returned.
				try
				{
					Sanpham2 sp = new Sanpham2();
					
					SoapObject subSoap = (SoapObject) results.getProperty(i);
					
					sp.npp_fk = subSoap.getProperty("npp_fk").toString();
					// If vat is missing or not a number, sp.vat keeps whatever value Sanpham2
					// gives it by default, and the row is still processed.
					try {
						sp.vat = Double.parseDouble(subSoap.getProperty("vat").toString());
					} catch (Exception e) { }
					
					sp.setId(subSoap.getProperty("pk_seq").toString());
					sp.setMa(subSoap.getProperty("spMa").toString());
					// The name is stored twice: once passed through replaceAEIOU for setTen, and
					// once as received for setTenCoDau. Only the second is written to SANPHAM.
					sp.setTen(Sanpham2.replaceAEIOU(subSoap.getProperty("ten").toString()));
					sp.setTenCoDau(subSoap.getProperty("ten").toString());
					sp.setDvdlId(subSoap.getProperty("dvdl_fk").toString());
					sp.setDonvitinh(subSoap.getProperty("donvi").toString());
					
					sp.setDongia(subSoap.getProperty("dongia").toString());
					sp.setAvailable(subSoap.getProperty("hienhuu").toString());
					sp.setNhomsp(subSoap.getProperty("nhomsp").toString());
					sp.setDenghi(subSoap.getProperty("denghimua").toString());
					
					try {
						sp.setSoluong1(subSoap.getProperty("SOLUONG1").toString());
						sp.setSoluong2(subSoap.getProperty("SOLUONG2").toString());
						if (sp.getDenghi().trim().length() > 0) {
							try {
								// The suggested quantity is converted using SOLUONG2 / SOLUONG1.
								// For example, denghi 24, SOLUONG2 1 and SOLUONG1 12 give 2. Any
								// parse failure here leaves the carton quantity unset.
								double soluongThung = Double.parseDouble(sp.getDenghi()) * sp.getSoluong2() / sp.getSoluong1();
								// At most three decimals are kept and trailing zeros are dropped,
								// so 2.5 formats as "2.5" and 2.0 as "2".
								DecimalFormat formater = new DecimalFormat("#######.###");
								sp.setSoluongThung(formater.format(soluongThung));
							} catch (Exception e) { }
						}
					} catch (Exception e2) {
						Log.d("SanPham", "getAllSanPham: [" + i + "] sl1, sl2 exception Message " + e2.getMessage());
					}
					// A quantity of "0" is stored as an empty string.
					sp.setSoluong(subSoap.getProperty("soluong").toString().equals("0") ? "" : subSoap.getProperty("soluong").toString());
					sp.setChietkhau(subSoap.getProperty("chietkhau").toString());
					// A ctkmId of "NA" means no scheme and is stored as an empty string.
					sp.setScheme(subSoap.getProperty("ctkmId").toString().equals("NA") ? "" : subSoap.getProperty("ctkmId").toString());
					
					// This is the price including VAT, rounded to a whole unit and stored as a
					// double string. For example, dongia 10000 with vat 10 gives "11000.0". A
					// non-numeric dongia throws here, so the whole row is skipped.
					sp.tiensauvat = ((double) Math.round( Double.parseDouble(sp.getDongia()) + (Double.parseDouble(sp.getDongia()) * sp.vat) / 100 ) + "");
					
					items.add(sp);
				}
				catch (Exception ex)
				{
					Log.d("SanPham.getAllSanPham", "[" + i + "] Exception Message " + ex.getMessage());
				}
			}
		}
		catch (Exception e)
		{
			Log.d("Sanpham2.getAllSanPham", "Exception Message = " + e.getMessage());
		}
		
		// This never returns null. On a service or parse failure it returns the rows parsed so
		// far, possibly none.
		return items;
	}
	
	/**
	 * Replaces this user's KHONPP rows with the server's list. Unlike the customer-route sync,
	 * every row for the user is deleted, including any edited locally.
	 */
	public static void DongBoXuong_KHONPP(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "KHONPP",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_KHONPP";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			// Rows are inserted with no duplicate check, so duplicates sent by the server are
			// stored as given.
			String sql = " DELETE FROM KHONPP WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("KHONPP");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String KHO_FK = subSoap.getProperty("KHO_FK").toString();
				String SANPHAM_FK = subSoap.getProperty("SANPHAM_FK").toString();
				String KBH_FK = subSoap.getProperty("KBH_FK").toString();
				String SOLUONG = subSoap.getProperty("SOLUONG").toString();
				String BOOK = subSoap.getProperty("BOOKED").toString();
				String AVAILABLE = subSoap.getProperty("AVAILABLE").toString();
				
				String[] cols = { "DANGNHAP", "KHO_FK", "SANPHAM_FK", "KBH_FK", "SOLUONG", "BOOKED", "AVAILABLE" };
				String[] vals = { info.TenDangNhap, KHO_FK, SANPHAM_FK, KBH_FK, SOLUONG, BOOK, AVAILABLE };
				if ( !db.InsertData("KHONPP", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT KHONPP UNSUCCESSED: " + info.TenDangNhap + "," + KHO_FK + "," + SANPHAM_FK + "," + KBH_FK + "," + SOLUONG + "," + BOOK + "," + AVAILABLE);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_KHONPP", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	
	/**
	 * Replaces this user's CTKM rows with the server's list. All field values are stored as their
	 * string form.
	 */
	public static void DongBoXuong_CTKM(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "CTKM",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_CTKM";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			String sql = " DELETE FROM CTKM WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("CTKM");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String PK_SEQ = subSoap.getProperty("PK_SEQ").toString();
				String SCHEME = subSoap.getProperty("SCHEME").toString();
				String DIENGIAI = subSoap.getProperty("DIENGIAI").toString();
				String TUNGAY = subSoap.getProperty("TUNGAY").toString();
				String DENNGAY = subSoap.getProperty("DENNGAY").toString();
				String LOAICT = subSoap.getProperty("LOAICT").toString();
				String KHO_FK = subSoap.getProperty("KHO_FK").toString();
				String NGANSACH = subSoap.getProperty("NGANSACH").toString();
				
				String[] cols = { "DANGNHAP", "PK_SEQ", "SCHEME", "DIENGIAI", "TUNGAY", "DENNGAY", "LOAICT", "KHO_FK", "NGANSACH" };
				String[] vals = { info.TenDangNhap, PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, KHO_FK, NGANSACH };
				if ( !db.InsertData("CTKM", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT CTKM UNSUCCESSED: " + info.TenDangNhap + "," + PK_SEQ + "," + SCHEME + "," + DIENGIAI + "," + TUNGAY + "," + DENNGAY + "," + LOAICT + "," + KHO_FK + "," + NGANSACH);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_CTKM", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
	
	/**
	 * Replaces this user's CTKM_DKKM rows with the server's list.
	 */
	public static void DongBoXuong_CTKM_DKKM(Context context, MainInfo info)
	{
		ODBH.info = info;
		
		ODBH db = new ODBH(context);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "CTKM_DKKM",
				ODBH.class);
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try
		{
			String methodName = "DongBoXuong_CTKM_DKKM";
			SoapObject request = new SoapObject("http://tempuri.org/", methodName);
			request.addProperty("ddkdId", info.ddkdId);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			String url = "http://tempuri.org/" + methodName;
			androidHttpTransport.call(url, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject graph = (SoapObject) response.getProperty(1);
			SoapObject results = (SoapObject) graph.getProperty(0);
			
			int resultCount = results.getPropertyCount(); 
			
			Log.d("ODBH." + methodName, "result count = " + resultCount);
			
			String sql = " DELETE FROM CTKM_DKKM WHERE DANGNHAP = ? ";
			db.getWritableDatabase().execSQL(sql, new Object[] { info.TenDangNhap });
			db.recreateTableIfEmpty("CTKM_DKKM");
			
			for (int i = 0; i < resultCount; i++)
			{
				SoapObject subSoap = (SoapObject) results.getProperty(i);
				
				String CTKHUYENMAI_FK = subSoap.getProperty("CTKHUYENMAI_FK").toString();
				String DKKHUYENMAI_FK = subSoap.getProperty("DKKHUYENMAI_FK").toString();
				String PHEPTOAN = subSoap.getProperty("PHEPTOAN").toString();
				String THUTUDIEUKIEN = subSoap.getProperty("THUTUDIEUKIEN").toString();
				
				// The server field THUTUDIEUKIEN is stored in the THUTU column.
				String[] cols = { "DANGNHAP", "CTKHUYENMAI_FK", "DKKHUYENMAI_FK", "PHEPTOAN", "THUTU" };
				String[] vals = { info.TenDangNhap, CTKHUYENMAI_FK, DKKHUYENMAI_FK, PHEPTOAN, THUTUDIEUKIEN };
				if ( !db.InsertData("CTKM_DKKM", cols, vals) ) {
					Log.d("ODBH." + methodName, "INSERT CTKM_DKKM UNSUCCESSED: " + info.TenDangNhap + "," + CTKHUYENMAI_FK + "," + DKKHUYENMAI_FK + "," + PHEPTOAN + "," + THUTUDIEUKIEN);
				}
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH." + "DongBoXuong_CTKM_DKKM", "Exception Message = " + ex.getMessage());
		}
		
		db.close();
	}
}
