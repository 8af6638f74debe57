/*
 * Holds one order row and moves order data between the in-memory object, a remote SOAP service and
 * the local database. The static loaders build DonhangList objects, either from a SOAP response at
 * info.url or from an SQL query through ODBH. The instance methods then act on that object's id,
 * khId, ngaydh, ghichu and dangnhap to cancel, mark as synced or delete the order, remotely or
 * locally. Each offline method assigns the static ODBH.info before opening ODBH, runs inside a
 * transaction, and ends the transaction and closes the database in finally.
 * CapNhatDaDongBoDonHang_Offline and DeleteDonHang_Offline match on the dangnhap field, which only
 * the offline loader fills.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One instance is one order; most values are kept as the strings returned by the service or the
 * cursor, and only chietkhau is parsed into a number.
 */
public class DonhangList {
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * df has no grouping and up to three decimals, so 1234.56789 gives "1234.568" and 0 gives "0";
	 * df2 adds grouping, so 1234567.5 gives "1,234,567.5".
	 */
	static final DecimalFormat df = new DecimalFormat("########0.###");
	static final DecimalFormat df2 = new DecimalFormat("###,###,##0.###");

	String id = "";
	String khachhang = "";
	String dangnhap = "";
	String khId = "";
	String diachi = "";
	String tonggiatri = "";
	/**
	 * Status and flag fields default to "0" for any row where the loader does not set them.
	 */
	String trangthai = "0";
	public String ngaydh = "";
	double chietkhau = 0;
	public String ghichu = "";
	public String xuatkhau = "0";
	public String loaiNPP = "0";
	public String loaiThanhToan = "0";
	public String daxuathoadon = "0";//Da xuat hoa don hay chua
	public String nppTen = "";
	public String isReliv = "0";
	
	public String donbogame="";
	/**
	 * Stays false unless getDonhangList reads a "tract" value of exactly "1".
	 */
	public boolean tract = false;
	
	public String getDonbogame() {
		return donbogame;
	}

	public void setDonbogame(String donbogame) {
		this.donbogame = donbogame;
	}

	@Override
	public String toString() 
	{
		return "DonhangList{id:"+id+",khId:"+khId+",ngaydh:"+ngaydh+"}";
	}
	
	public String getId() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}
	
	public String getDangNhap() {
		return dangnhap;
	}

	public void setDangNhap(String dangnhap) {
		this.dangnhap = dangnhap;
	}
	
	public String getKhachhang() {
		return khachhang;
	}

	public void setKhachhang(String khachhang) {
		this.khachhang = khachhang;
	}

	public String getKhId() {
		return khId;
	}

	public void setKhId(String khId) {
		this.khId = khId;
	}
	
	public String getDiaChi() {
		return diachi;
	}

	public void setDiaChi(String diachi) {
		this.diachi = diachi;
	}

	public String getTonggiatri() {
		return tonggiatri;
	}

	public void setTonggiatri(String tonggiatri) {
		this.tonggiatri = tonggiatri;
	}

	
	
	/**
	 * Calls the remote getDontrahangList method and returns one object per returned row. The
	 * request carries only ddkdId from info, khId and the date; nppId is not sent. Any failure
	 * returns the rows parsed before it, so the result is empty when the call itself fails.
	 */
	public static List<DonhangList> getDonTrahangList(MainInfo info, String nppId, String khId, String Ngay) {
		final String METHOD_NAME = "getDontrahangList";

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Maps the method name to this class, but the response below is still read as plain
		// SoapObject trees.
		envelope.addMapping(NAMESPACE, METHOD_NAME, DonhangList.class);
		// Makes ksoap2 encode the request in the form .NET web services expect.
		envelope.dotNet = true;
		final HttpTransportSE transport = new HttpTransportSE(info.url);
		// Keeps the raw request and response dumps on the transport.
		transport.debug = true;

		List<DonhangList> lstDh = new ArrayList<DonhangList>();

		SoapObject result;
		try {
			final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", Ngay);

			Log.d("DonhangList.getDonTrahangList", "ddkdId " + info.ddkdId);
			Log.d("DonhangList.getDonTrahangList", "khId " + khId);
			Log.d("DonhangList.getDonTrahangList", "ngaydh " + Ngay);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			transport.call(SOAP_ACTION, envelope);

			// The rows sit under the second child of the response and then under that child's
			// first child; each property at that level is one row whose fields are read by name.
			result = (SoapObject) envelope.getResponse();
			SoapObject z = (SoapObject) result.getProperty(1);
			z = (SoapObject) z.getProperty(0);

			int count = z.getPropertyCount();
			for (int i = 0; i < count; i++) {

				DonhangList dh = new DonhangList();

				SoapObject x = (SoapObject) z.getProperty(i);

				// A missing field name throws and ends the loop, and rows added so far are kept.
				dh.setid(x.getProperty("sodonhang").toString());
				dh.setKhachhang(x.getProperty("khTen").toString());
				dh.setKhId(x.getProperty("khId").toString());
				dh.setTonggiatri(x.getProperty("tonggiatri").toString());
				dh.setTrangthai(x.getProperty("trangthai").toString());
				try {					
					// Reverses the dash-separated parts, so "a-b-c" becomes "c-b-a"; with fewer
					// than three parts, or when the field is missing, ngaydh keeps its previous
					// value.
					String ngay= x.getProperty("ngaynhap").toString();
					String[] arr = ngay.split("-");
					if (arr.length >= 3)
						dh.setNgayDonHang(arr[2] + "-" + arr[1] + "-" + arr[0]);
				} catch (Exception e) {
				}
				
				Log.d("DonhangList.getDonTrahangList", "sodonhang"+ dh.getId() );
				Log.d("DonhangList.getDonTrahangList", "tonggiatri"+ dh.getTonggiatri() );
				
				lstDh.add(dh);
			}

		} catch (Exception ex) 
		{
		}

		// Also reached after a swallowed exception, so callers cannot tell a failed call from a
		// day with no orders.
		return lstDh;

	}
	/**
	 * Calls the remote getDonhangList with ddkdId and nppId taken from info, not from the nppId
	 * argument, plus khId, ngaydh and the batdau/ketthuc range. Compared with getDonTrahangList it
	 * also reads the export, payment, note, invoice, sync and discount fields for each row.
	 */
	public static List<DonhangList> getDonhangList(MainInfo info, String nppId, String khId, String ngaydh,String batdau, String ketthuc) 
	{
		final String METHOD_NAME = "getDonhangList";

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		
		envelope.addMapping(NAMESPACE, METHOD_NAME, DonhangList.class);
		envelope.dotNet = true;
		final HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		List<DonhangList> lstDh = new ArrayList<DonhangList>();

		SoapObject result;
		try 
		{
			final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("batdau", batdau);
			request.addProperty("ketthuc", ketthuc);
			
			Log.d("donhangList", "nppId = " + info.nppId);
			Log.d("donhangList", "ddkdId = " + info.ddkdId);
			Log.d("donhangList", "khId = " + khId);
			Log.d("donhangList", "batdau = " + batdau);
			Log.d("donhangList", "ketthuc = " + ketthuc);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			transport.call(SOAP_ACTION, envelope);

			result = (SoapObject) envelope.getResponse();
			SoapObject z = (SoapObject) result.getProperty(1);
			z = (SoapObject) z.getProperty(0);

			int count = z.getPropertyCount();
			
			Log.d("donhangList", "count = " + count);
			for (int i = 0; i < count; i++) 
			{

				DonhangList dh = new DonhangList();

				SoapObject x = (SoapObject) z.getProperty(i);

				dh.setid(x.getProperty("sodonhang").toString());
				dh.setKhachhang(x.getProperty("khTen").toString());
				dh.setKhId(x.getProperty("khId").toString());
				dh.setTonggiatri(x.getProperty("tonggiatri").toString());
				dh.setTrangthai(x.getProperty("trangthai").toString());
				
				// These fields are read without their own try, so a row missing any of them ends
				// the loop and the method returns the rows parsed before it.
				dh.xuatkhau = x.getProperty("XUATKHAU").toString();
				dh.loaiNPP = x.getProperty("loaiNPP").toString();
				dh.loaiThanhToan = x.getProperty("THANHTOAN").toString();				
				dh.ghichu = x.getProperty("ghichu").toString();
				// The raw date is stored first and then replaced by the reordered form below when
				// it has at least three dash-separated parts.
				dh.ngaydh = x.getProperty("ngaynhap").toString();
				
				
				try
				{
					// In its own try so a service without the "tract" field still yields rows,
					// with tract left false.
					dh.tract =  x.getProperty("tract").toString().equals("1");
				}catch(Exception er)
				{
					Log.d("donhangList", "dh.tract  fail ");
				}
				
				dh.daxuathoadon = x.getProperty("daxuathoadon").toString();
				dh.nppTen = x.getProperty("NPPTEN").toString();
				
				dh.donbogame = x.getProperty("dongbogame").toString();
				dh.isReliv = x.getProperty("isreliv").toString();
				
				
				
				try {					
					String ngay= x.getProperty("ngaynhap").toString();
					String[] arr = ngay.split("-");
					if (arr.length >= 3)
						dh.setNgayDonHang(arr[2] + "-" + arr[1] + "-" + arr[0]);
				} catch (Exception e) {
				}
				
				try 
				{
					// An unparsable or missing discount leaves chietkhau at 0.
					dh.setChietKhau(Double.parseDouble(x.getProperty("chietkhau").toString()));
					Log.d("HIEUXXX222", dh.getChietKhau() + "");
				} catch (Exception e) 
				{
				}
				
				lstDh.add(dh);
			}

			return lstDh;

		} catch (Exception ex) 
		{
			Log.d("donhangList", "dh.xuatkhau = " + ex.getMessage());
		}
		// Same list as the normal return; after an exception it holds only the rows read before
		// the failure.
		return lstDh;
	}

	/**
	 * Reads unsynced orders of the logged-in user from the local tables, newest first. A non-empty
	 * dhTungay is matched against A.TRANGTHAI, and null or blank means no status filter. The inner
	 * join with U_DONHANG_SP drops orders that have no line items, and GROUP BY folds the
	 * one-row-per-line join back to one row per order.
	 */
	public static List<DonhangList> getDonhangList_Offline(Context context, MainInfo info, String dhTungay)
	{
		ODBH.info = info;
		ODBH db = new ODBH(context);
		
		// Trimming makes a whitespace-only argument count as empty, so no status condition is
		// added.
		dhTungay = (dhTungay == null) ? "" : dhTungay.trim();
		
		// tonggiatri is the sum over line items of (soluong*DONGIA - chietkhau)*(1+thuevat/100),
		// minus promotion values with no SPMA, minus approved promotion payouts unless the
		// customer's THANHTOAN is 0, minus supplementary discounts; each CASE turns a missing sum
		// into 0. Example: one line of 10 at 1000 with thuevat 10 and no discount gives 11000, and
		// a 1000 promotion brings it to 10000. The column order is fixed because the loop reads
		// columns 0 to 12 by position.
		String query =

		        " SELECT   A.PK_SEQ AS DHID, B.TEN AS KHTEN, B.PK_SEQ AS KHID, " +
				" 		( " +
				" 			(select sum(soluong * DONGIA*(1+thuevat/100) - chietkhau*(1+thuevat/100)) from U_donhang_sp where donhang_fk = a.pk_seq ) " +
				"          	-  case when (select sum(tonggiatri) as giatriKM from U_donhang_ctkm_trakm where donhang_fk = a.pk_seq and SPMA is null ) is null " +
				"						then 0 else (select sum(tonggiatri) as giatriKM from U_donhang_ctkm_trakm where donhang_fk = a.pk_seq and SPMA is null ) end " + 
				"		    - case when  b.THANHTOAN = 0 or " + 
				"		           ( select sum(thanhtoan) as giatriKMTL from U_DUYETTRAKHUYENMAI_DONHANG where donhang_fk = a.pk_seq ) is null " +
				"					then 0 else ( select sum(thanhtoan) as giatriKMTL from U_DUYETTRAKHUYENMAI_DONHANG where donhang_fk = a.pk_seq )   end " +
				"		    -  case when ( select sum(thanhtien) as giatriTLBS from U_DONHANG_CHIETKHAUBOSUNG where donhang_fk = a.pk_seq ) is null then 0 else  ( select sum(thanhtien) as giatriTLBS from U_DONHANG_CHIETKHAUBOSUNG where donhang_fk = a.pk_seq ) end " +
				"		   ) as tonggiatri, " + 
				" A.CHIETKHAU AS CHIETKHAU, A.NGAYNHAP AS NGAYDH, A.TRANGTHAI AS TRANGTHAI, " +
				" B.DIACHI AS DIACHI, A.DANGNHAP AS DANGNHAP , " + 
				" CASE when A.GHICHU IS NULL THEN '' ELSE A.GHICHU end  AS GHICHU, " + 
				" B.XUATKHAU,B.THANHTOAN,B.LOAINPP  " + 
				" FROM U_DONHANG A " + 
				" INNER JOIN KHACHHANG B ON A.KHACHHANG_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP " + 
				" INNER JOIN U_DONHANG_SP C ON A.PK_SEQ = C.DONHANG_FK AND A.DANGNHAP = C.DANGNHAP " + 
				" WHERE A.DANGNHAP = '" + sqlText(info.TenDangNhap) + "' AND A.DADONGBO = 0 " + (dhTungay.length() > 0 ? " AND A.TRANGTHAI = '" + sqlText(dhTungay) + "' " : "") +
				" GROUP BY A.PK_SEQ, B.TEN, B.PK_SEQ, A.CHIETKHAU, A.NGAYNHAP, B.DIACHI " + 
				" ORDER BY A.NGAYNHAP DESC, A.PK_SEQ DESC ";
		
		Log.d("Lay Don hang List", query);
		Cursor cursor = db.getAllDataFromQuery(query);
		List<DonhangList> lstReturn = new ArrayList<DonhangList>();

		// A null or empty cursor gives an empty list.
		if ( cursor != null && cursor.moveToFirst() ) {
			do {
				DonhangList donhang = new DonhangList();
				
				// Columns 3 and 4 are parsed as numbers; a null or non-numeric total throws out of
				// this method.
				double giatri = Double.parseDouble(cursor.getString(3));//tongtien
				double chietkhau = Double.parseDouble(cursor.getString(4));
				// Rounds half up to a whole amount, so 10499.5 becomes 10500 and is stored as
				// "10500".
				giatri = (long)Math.round(giatri);
				
				donhang.setid(cursor.getString(0));
				donhang.setKhachhang(cursor.getString(1));
				donhang.setKhId(cursor.getString(2));
				donhang.setTonggiatri(Long.toString((long)giatri));
				donhang.setChietKhau(chietkhau);
				donhang.setNgayDonHang(cursor.getString(5));
				donhang.setTrangthai(cursor.getString(6));
				donhang.setDiaChi(cursor.getString(7));
				donhang.setDangNhap(cursor.getString(8));
				donhang.ghichu = cursor.getString(9);
				donhang.xuatkhau = cursor.getString(10);
				donhang.loaiThanhToan = cursor.getString(11);
				donhang.loaiNPP = cursor.getString(12);
				
				lstReturn.add(donhang);
			} while( cursor.moveToNext() );
		}
		
		db.DBClose();
		Log.d("Lay Don hang List", "count=" + lstReturn.size());
		return lstReturn;
	}
	
	public String getTrangthai() {
		return trangthai;
	}

	public void setTrangthai(String trangthai) {
		this.trangthai = trangthai;
	}

	/**
	 * Runs the same remote list call as getDonTrahangList and returns "" when the call and row
	 * parsing succeed, or "115.Exception: " followed by the error message when anything throws.
	 */
	public String getMsg(MainInfo info, String nppId, String khId, String Ngay) {
		final String METHOD_NAME = "getDonhangList";

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DonhangList", this.getClass());
		envelope.dotNet = true;
		final HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		List<DonhangList> lstDh = new ArrayList<DonhangList>();

		SoapObject result;
		try {
			final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", Ngay);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			transport.call(SOAP_ACTION, envelope);

			result = (SoapObject) envelope.getResponse();
			SoapObject z = (SoapObject) result.getProperty(1);
			z = (SoapObject) z.getProperty(0);

			int count = z.getPropertyCount();
			for (int i = 0; i < count; i++) {

				DonhangList dh = new DonhangList();

				SoapObject x = (SoapObject) z.getProperty(i);

				dh.setid(x.getProperty("sodonhang").toString());
				dh.setKhachhang(x.getProperty("khTen").toString());
				dh.setKhId(x.getProperty("khId").toString());
				dh.setTonggiatri(x.getProperty("tonggiatri").toString());
				dh.setTrangthai(x.getProperty("trangthai").toString());
				
				lstDh.add(dh);
			}

		} 
		catch (Exception ex) 
		{
			return "115.Exception: " + ex.getMessage();
		}

		return "";

	}
	
	/**
	 * Asks the remote deleteDonhang method to cancel this order, sending this object's khId,
	 * ngaydh, id as dhId and ghichu, so those must be set first. Returns {RESULT, MSG} from the
	 * first result row, {"0", ""} when there is no row, or {"0", message} when anything throws.
	 */
	public String[] HuyDonHang(MainInfo info) 
	{
		final String METHOD_NAME = "deleteDonhang";
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DonhangList", this.getClass());
		envelope.dotNet = true;
		final HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		try 
		{
			final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", this.khId);
			request.addProperty("ngaydh", this.ngaydh);
			request.addProperty("dhId", this.id);
			request.addProperty("ghichu", this.ghichu);
			request.addProperty("tester", "");
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			transport.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject z = (SoapObject) result.getProperty(1);
			z = (SoapObject) z.getProperty(0);
			// Only the first row is read; any further rows are ignored.
			if(z.getPropertyCount()  > 0 )
			{
				z = (SoapObject) z.getProperty(0);
				return new String[]{z.getProperty("RESULT").toString(), z.getProperty("MSG").toString()};
			}

		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return new String[]{"0", ex.getMessage()};
		} 
		
		return new String[]{"0", ""};
	}
	
	/**
	 * Cancels this order locally by setting TRANGTHAI to '2' and storing ghichu, putting the
	 * quantities of its line items and qualifying promotion items back into SANPHAM.HIENHUU, and
	 * removing its promotion payout and supplementary discount rows. Rows are matched on
	 * info.TenDangNhap, not on the dangnhap field. Returns {"1", success message} or {"0", message
	 * with the error}.
	 */
	public String[] HuyDonHang_Offline(Context context, MainInfo info) 
	{
		// Starts true and turns false only in the catch, so any run that does not throw reports
		// success.
		boolean result = true;
		String msgHuy = "";
		
		ODBH.info = info;
		ODBH db = new ODBH(context);
		db.beginTransaction();
		
		try
		{
			// the note is free text, so single quotes are doubled for the SQL literal
			String safeGhichu = (this.ghichu == null) ? null : this.ghichu.replace("'", "''");
			// A null ghichu is concatenated as the text null.
			String updateQuery = "UPDATE U_DONHANG SET  TRANGTHAI = '2' , ghichu='" + safeGhichu + "'  where PK_SEQ = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(info.TenDangNhap) + "' ";
			db.UpdateData(updateQuery);
			
			updateQuery = " SELECT SANPHAM_FK, SOLUONG  FROM U_DONHANG_SP  WHERE DONHANG_FK = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(info.TenDangNhap) + "' ";
			Log.d("DonhangList.DeleteDonHang_Offline", "spQuery = " + updateQuery);
			Cursor sp = db.getAllDataFromQuery(updateQuery);
			if ( sp.moveToFirst() ) {
				do {
					// The quantity is added as an unquoted number, so a stock of 5 and a line
					// quantity of 3 give 8.
					updateQuery = 	" UPDATE SANPHAM " +
									" SET HIENHUU = HIENHUU + " + sp.getString(1) + " " +
									" WHERE PK_SEQ = '" + sqlText(sp.getString(0)) + "' AND DANGNHAP = '" + sqlText(info.TenDangNhap) + "' ";
					Log.d("Cap nhat so luong khi xoa", updateQuery);
					db.UpdateData(updateQuery);
				} while ( sp.moveToNext() );
			}
			
			// Only promotion rows with a real product (SANPHAM_FK <> -1), a positive quantity and
			// CTKM.KHO_FK equal to 100000 return stock.
			updateQuery =	" SELECT DHTKM.SANPHAM_FK AS SANPHAM_FK, DHTKM.SOLUONG AS SOLUONG " +
							" FROM U_DONHANG_CTKM_TRAKM DHTKM " +
							" INNER JOIN CTKM CTKM ON CTKM.PK_SEQ = DHTKM.CTKM_FK AND DHTKM.DANGNHAP = CTKM.DANGNHAP " +
							" WHERE DHTKM.DONHANG_FK = '" + sqlText(id) + "' AND DHTKM.DANGNHAP = '" + sqlText(info.TenDangNhap) + "' " +
							"		AND DHTKM.SANPHAM_FK <> -1 AND DHTKM.SOLUONG > 0 AND CTKM.KHO_FK = 100000";
			
			Log.d("DonhangList.DeleteDonHang_Offline", "kmQuery = " + updateQuery);
			Cursor km = db.getAllDataFromQuery(updateQuery);
			if ( km.moveToFirst() ) {
				do {
					updateQuery = 	" UPDATE SANPHAM " +
									" SET HIENHUU = HIENHUU + " + km.getString(1) + " " +
									" WHERE PK_SEQ = '" + sqlText(km.getString(0)) + "' AND DANGNHAP = '" + sqlText(info.TenDangNhap) + "' ";
					Log.d("Cap nhat so luong khi xoa", updateQuery);
					db.UpdateData(updateQuery);
				} while ( km.moveToNext() );
			}
			
			// These two deletes match on DONHANG_FK only, without DANGNHAP.
			updateQuery = "delete FROM U_DUYETTRAKHUYENMAI_DONHANG where DONHANG_FK = '" + sqlText(this.id) + "'  ";
			Log.d("DonhangList.XoaDonHang.", "Xoachietkhau :" + updateQuery);
			db.Delete(updateQuery);
			
			updateQuery = "delete FROM U_DONHANG_CHIETKHAUBOSUNG where DONHANG_FK = '" + sqlText(this.id) + "'" ;
			Log.d("DonhangList.XoaDonHang.", "Xoachietkhaubosung :" + updateQuery);
			db.Delete(updateQuery);
			// Reached only when every statement above ran without throwing; the finally block ends
			// the transaction either way.
			db.commit();
			msgHuy = "Hủy đơn hàng thành công!";
			
		} catch (Exception ex) 
		{
			result = false;
			ex.printStackTrace();
			Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + ex.getMessage());
			msgHuy = "Xảy ra lỗi khi hủy đơn hàng (" + ex.getMessage() + ")";
		} finally {
			db.endTransaction();
			db.DBClose();
		}

		return new String[]{result ? "1" : "0", msgHuy};
	}
	
	/**
	 * Marks this order as synced by setting DADONGBO to '1', which removes it from later
	 * getDonhangList_Offline results because that query keeps only DADONGBO = 0. It matches on the
	 * dangnhap field, so the object needs to come from the offline loader or have dangnhap set.
	 */
	public String[] CapNhatDaDongBoDonHang_Offline(Context context, MainInfo info) 
	{
		// Becomes true only after commit returns, so any exception yields "0".
		boolean result = false;
		String msgDaDongBo = "";
		
		ODBH.info = info;
		ODBH db = new ODBH(context);
		db.beginTransaction();
		
		try
		{
			String updateQuery = "UPDATE U_DONHANG SET DADONGBO = '1' where PK_SEQ = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(dangnhap) + "' ";
			db.UpdateData(updateQuery);
			
			db.commit();
			result = true;
			msgDaDongBo = "Cập nhật đơn hàng " + id + " thành trạng thái đã đồng bộ thành công!";
			
		} catch (Exception ex) 
		{
			ex.printStackTrace();
			Log.d("DonhangList.CapNhatDaDongBoDonHang_Offline", "Exception Message = " + ex.getMessage());
			msgDaDongBo = "Xảy ra lỗi khi cập nhật trạng thái đã đồng bộ cho đơn hàng " + id + " (" + ex.getMessage() + ")";
		} finally {
			db.endTransaction();
			db.DBClose();
		}

		return new String[]{result ? "1" : "0", msgDaDongBo};
	}
	
	/**
	 * Deletes this order locally, child rows first: line items, promotion items, promotion
	 * payouts, supplementary discounts, then the order header. It matches on the id and dangnhap
	 * fields.
	 */
	public String[] DeleteDonHang_Offline(Context context, MainInfo info) 
	{
		boolean result = false;
		String msgXoahang = "";
		
		ODBH.info = info;
		ODBH db = new ODBH(context);
		db.beginTransaction();
		
		try
		{
			String deleteQuery = "DELETE FROM U_DONHANG_SP WHERE DONHANG_FK = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(dangnhap) + "' ";
			Log.d("DonhangList", "deletesp query = " + deleteQuery);
			result = db.Delete(deleteQuery);
			
			// A false result from the line-item delete returns an empty array, not the two-element
			// {flag, message}; commit is skipped and finally still ends the transaction and closes
			// the database.
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DonHang_SanPham", deleteQuery);
				return new String[]{};
			}
			
			deleteQuery = "DELETE FROM U_DONHANG_CTKM_TRAKM WHERE DONHANG_FK = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(dangnhap) + "'";
			Log.d("DonhangList", "deletekm query = " + deleteQuery);
			result = db.Delete(deleteQuery);
			
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DONHANG_CTKM_TRAKM", deleteQuery);
				return new String[]{};
			}

			
			deleteQuery = "delete FROM U_DUYETTRAKHUYENMAI_DONHANG where DONHANG_FK = '" + sqlText(this.id) + "'  ";
			Log.d("DonhangList.DeleteDonHang_Offline", "Xoachietkhau :" + deleteQuery);
			// The results of these two deletes are not checked, so an order without payout or
			// discount rows still goes on to the header delete.
			db.Delete(deleteQuery);
			
			deleteQuery = "delete FROM U_DONHANG_CHIETKHAUBOSUNG where DONHANG_FK = '" + sqlText(this.id) + "'" ;
			Log.d("DonhangList.DeleteDonHang_Offline", "Xoachietkhaubosung :" + deleteQuery);
			db.Delete(deleteQuery);
			
			deleteQuery = "DELETE FROM U_DONHANG WHERE PK_SEQ = '" + sqlText(id) + "' AND DANGNHAP = '" + sqlText(dangnhap) + "'";
			Log.d("DonhangList", "delete donhang query = " + deleteQuery);
			result = db.Delete(deleteQuery);
			
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DONHANG", deleteQuery);
				return new String[]{};
			}
			
			db.commit();
			// Set again because the last Delete result was already true here; from this point the
			// method reports success.
			result = true;
			msgXoahang = "Xóa đơn hàng thành công!";
			
		} catch (Exception ex) 
		{
			ex.printStackTrace();
			Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + ex.getMessage());
			msgXoahang = "Xảy ra lỗi khi xóa đơn hàng (" + ex.getMessage() + ")";
		} finally {
			db.endTransaction();
			db.DBClose();
		}

		return new String[]{result ? "1" : "0", msgXoahang};
	}

	public String getNgayDonHang() {
		return ngaydh;
	}

	public void setNgayDonHang(String ngaydh) {
		this.ngaydh = ngaydh;
	}

	public double getChietKhau() {
		return chietkhau;
	}
	
	/**
	 * Formats with df, so 12.5 gives "12.5" and 3 gives "3".
	 */
	public String getChietKhau_F() {
		return df.format(chietkhau);
	}

	/**
	 * Strips grouping commas before parsing, so "1,234.5" becomes 1234.5; a null or unparsable
	 * string leaves the current discount unchanged.
	 */
	public void setChietKhau(String chietkhau) {
		try 
		{
			this.chietkhau = Double.parseDouble(chietkhau.replaceAll(",", ""));
		} catch (Exception e) 
		{
		}
	}

	public void setChietKhau(double chietkhau) {
		this.chietkhau = chietkhau;
	}

	// doubles single quotes so the value can stand inside an SQL string literal
	private static String sqlText(String value) {
		// A null value stays null and becomes the text null once concatenated into a query.
		return (value == null) ? null : value.replace("'", "''");
	}
	
}
