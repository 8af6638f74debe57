package geso.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import geso.activity.ChupAnhKhachHangActivity;
import geso.activity.RootActivity;
import geso.activity.SanPhamHetTonActivity;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Sanpham2;
import geso.model.Save;
import geso.model.TichLuy;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Local SQLite helper that holds offline records and pushes them up to the server. Every sync step
 * works by marking a row as synced and then deleting it, and that only happens once the server has
 * answered "1".
 */
public class ODBH extends SQLiteOpenHelper{

	/**
	 * Shared login state. Its url is the SOAP endpoint, and its TenDangNhap is written into the
	 * log rows. Both DongBoLen_KhoKhachHang and DongBoLen_DonHang read it without checking, so it
	 * must be set before they run.
	 */
	public static MainInfo info;

	/**
	 * Turns a value into a quoted SQL literal and escapes any embedded quotes. A null value
	 * becomes the literal 'null', not SQL NULL, so a null argument will match no ordinary row.
	 */
	private static String sqlLiteral(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Called after the profile photo upload succeeds. It deletes the local image file, then resets
	 * the photo flags on the KHACHHANG row. Returns the result of the UPDATE, and false if
	 * anything throws.
	 */
	public static boolean KhachHang_DongBoAnhDaiDienThanhCong_Offline(Context con, String dangnhap, String KhId, String FileName)
	{
		boolean kq = false;	
		
		ODBH db = new ODBH(con);

		try 
		{
			// A null id becomes an empty string, so the WHERE clause matches nothing instead of
			// throwing.
			if(KhId == null) KhId = "";
			KhId = KhId.trim();
			
			/** Xóa file ảnh */
			if(FileName != null && FileName.length() > 0)
			{
				// Xoa File tren The Nho	
				try {
					// FileName is taken as relative to the external storage root, which is the
					// same base that DongBoLen_KhachHang_AnhDaiDien reads the picture from.
					File root = Environment.getExternalStorageDirectory();	
					File file = new File(root + "");
					File directory = new File(file, FileName);
					if (directory.exists()) {
						directory.delete();
					}
				} catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "File Exception Message = " + e.getMessage()); }
			}
			
			// ANHCHUP is cleared because the file it names was deleted just above.
			String SQL = " UPDATE KHACHHANG SET DACHUPANH = 1, EDIT_ANH = 0, ANHCHUP = '' " +
					   	 " WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND PK_SEQ = " + sqlLiteral(KhId) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", ((kq == true) ? "-> TRUE" : "-> FALSE") );
		} 
		catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhDaiDienThanhCong_Offline", "Exception Message = " + e.getMessage()); }
		
		db.DBClose();
		return kq;
	}
	
	/**
	 * Called after a display photo upload succeeds. It deletes the file, marks the row synced,
	 * then deletes the row. The returned value reflects only the DELETE.
	 */
	public static boolean KhachHang_DongBoAnhTrungBayThanhCong_Offline(Context con, String dangnhap, String KhId, String Ngay,
			String FileName)
	{
		boolean kq = false;	
		
		ODBH db = new ODBH(con);

		try 
		{
			if(KhId == null) KhId = "";
			KhId = KhId.trim();
			
			/** Xóa file ảnh */
			if(FileName != null && FileName.length() > 0)
			{
				// Xoa File tren The Nho	
				try {
					File root = Environment.getExternalStorageDirectory();	
					File file = new File(root + "");
					File directory = new File(file, FileName);
					if (directory.exists()) {
						directory.delete();
					}
				} catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "File Exception Message = " + e.getMessage()); }
			}
			
			String SQL = " UPDATE U_KHACHHANG_ANH SET DADONGBO = 1 " +
								" WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND KH_FK = " + sqlLiteral(KhId) + " AND NGAY = " + sqlLiteral(Ngay) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", ((kq == true) ? "-> TRUE" : "-> FALSE") );
			
			// The row is marked DADONGBO = 1 before it is deleted. If the delete fails, the row
			// stays marked and the "0" query in DongBoLen_KhachHang_AnhTrungBay no longer selects
			// it.
			SQL = " DELETE FROM U_KHACHHANG_ANH " +
						" WHERE DANGNHAP = " + sqlLiteral(dangnhap) + " AND KH_FK = " + sqlLiteral(KhId) + " AND NGAY = " + sqlLiteral(Ngay) + " ";
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "query = " + SQL );			
			kq = db.UpdateData(SQL);
			Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", (kq == false) ? "-> FALSE" : "-> TRUE" );
		} 
		catch (Exception e) { Log.d("ODBH.KhachHang_DongBoAnhTrungBayThanhCong_Offline", "Exception Message = " + e.getMessage()); }
		
		db.DBClose();
		return kq;
	}
	
	/**
	 * Uploads every pending profile photo and returns one server result per photo that loaded.
	 * Photos whose bitmap cannot be read are skipped with no result and no log entry.
	 */
	public static List<String[]> DongBoLen_KhachHang_AnhDaiDien(Activity context, MainInfo fullInfo)
	{
		List<String[]> list = new ArrayList<String[]>();
		
		File root = Environment.getExternalStorageDirectory();	
		File file = new File(root + "");

		// Each item has the layout { DANGNHAP, KhId, file name }. The index 2 read below relies on
		// this layout.
		List<String[]> list2 = KhachHang_GetAnhDaiDien_Offline(context, "");
		if(list2 != null && list2.size() > 0)
		{
			for(int i = 0; i < list2.size(); i++)
			{
				String[] item = list2.get(i);
				String DangNhap = item[0];
				String KhId = item[1];
				Bitmap bitmapOrg = RootActivity.getPicture(file, item[2]);
				if(bitmapOrg != null)
				{
					String[] kq = ChupAnhKhachHangActivity.Luu(fullInfo, true, false, bitmapOrg, null, KhId, "", "", 0);

					list.add(kq);
					Log(context, "KHACHHANG", DangNhap, KhId, kq[0], "Lưu ảnh đại diện khách hàng " + KhId, kq[1]);
					
					// Local cleanup runs only on the "1" success code. On any other code the row
					// and file are kept, so the next sync run tries again.
					if(kq[0].equals("1"))
					{						
						KhachHang_DongBoAnhDaiDienThanhCong_Offline(context, DangNhap, KhId, item[2]);
					}
				}	
			}
		}
		
		return list;
	}

	/**
	 * Same flow as the profile photo upload, but items have the layout { DANGNHAP, KhId, Ngay,
	 * file name }, and the (KhId, Ngay) pair identifies the row.
	 */
	public static List<String[]> DongBoLen_KhachHang_AnhTrungBay(Activity context, MainInfo fullInfo)
	{
		List<String[]> list = new ArrayList<String[]>();
		
		File root = Environment.getExternalStorageDirectory();	
		File file = new File(root + "");

		List<String[]> list2 = KhachHang_GetAnhTrungBay_Offline(context, "0");
		if(list2 != null && list2.size() > 0)
		{
			for(int i = 0; i < list2.size(); i++)
			{
				String[] item = list2.get(i);
				String DangNhap = item[0];
				String KhId = item[1];
				String Ngay = item[2];
				Bitmap bitmapOrg = RootActivity.getPicture(file, item[3]);
				if(bitmapOrg != null)
				{
					String[] kq = ChupAnhKhachHangActivity.Luu(fullInfo, false, true, null, bitmapOrg, KhId, Ngay, "", 0);

					list.add(kq);
					Log(context, "U_KHACHHANG_ANH", DangNhap, KhId, kq[0], "Lưu ảnh trưng bày khách hàng " + KhId + " ngày " + Ngay, kq[1]);
					
					if(kq[0].equals("1"))
					{						
						KhachHang_DongBoAnhTrungBayThanhCong_Offline(context, DangNhap, KhId, Ngay, item[3]);
					}
				}
			}
		}
		
		return list;
	}
	
	/**
	 * Pushes each unsynced U_KHACHHANG_KHO row and removes it locally when the server answers "1".
	 * The returned list is never filled, so callers always get an empty list.
	 */
	public static List<String[]> DongBoLen_KhoKhachHang(Context con)
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		ODBH db = new ODBH(con);
		try {
			String SQL = " SELECT DANGNHAP, NGAY, KH_FK, SPIDS, PK_SEQ" +
						 " FROM U_KHACHHANG_KHO " +
						 " WHERE DADONGBO = 0 ";
			Cursor c = db.getAllDataFromQuery(SQL);
			if(c!= null)
			{
				if(c.moveToFirst())
				{
					do 
					{
						String kq = SanPhamHetTonActivity.DongBoLen(info, c.getString(0), c.getString(1), c.getString(2), 
								c.getString(3));
						// kq is compared with a literal only after this call, so a null return
						// from DongBoLen would throw. The catch below then logs the error and the
						// remaining rows are skipped.
						if(kq.equals("1"))
						{
							db.log("U_KHACHHANG_KHO", info.TenDangNhap, c.getString(4), "1", "Đồng bộ kho khách hàng " + c.getString(2) + " ngày " + c.getString(1), "Lưu thành công (sp: " + c.getString(3));
							
							/** Cập nhật trạng thái đã đồng bộ */
							SQL = " UPDATE U_KHACHHANG_KHO SET DADONGBO = 1 WHERE DANGNHAP = " + sqlLiteral(c.getString(0)) + " AND PK_SEQ = " + sqlLiteral(c.getString(4)) + " ";
							db.UpdateData(SQL);
							// The DELETE keys on the same DANGNHAP and PK_SEQ as the UPDATE just
							// above, so the row goes through the synced state first and is then
							// removed.
							SQL = " DELETE FROM U_KHACHHANG_KHO WHERE DANGNHAP = " + sqlLiteral(c.getString(0)) + " AND PK_SEQ = " + sqlLiteral(c.getString(4)) + " ";
							db.UpdateData(SQL);
						}
						else
						{
							db.log("U_KHACHHANG_KHO", info.TenDangNhap, c.getString(4), "0", "Đồng bộ kho khách hàng " + c.getString(2) + " ngày " + c.getString(1), 
										"Lưu thất bại (sp: " + c.getString(3));
						}
					} while(c.moveToNext());
				}
			}
			// The cursor stays open if an exception is thrown, because the close is skipped on
			// that path.
			if(c!= null)
				c.close();
		} 
		catch (Exception e) {
			db.log("U_KHACHHANG_KHO", info.TenDangNhap, "-1", "0", "Đồng bộ kho khách hàng", "Xảy ra lỗi khi đồng bộ (" + e.getMessage() + ")");
		}
		
		db.DBClose();
		return list;
	}
	
	/**
	 * Loads orders joined to their customer. An empty or null TrangThai or DaDongBo leaves that
	 * filter out, and "1=1" keeps the optional AND clauses valid. Rows come oldest first.
	 */
	public static List<DonhangList> DonhangList_GetAllOffline(Context con, String TrangThai, String DaDongBo)
	{
		ODBH db = new ODBH(con);
	
		List<DonhangList> list = new ArrayList<DonhangList>();
		
		try 
		{
			if(TrangThai == null) TrangThai = "";
			TrangThai = TrangThai.trim();
			
			if(DaDongBo == null) DaDongBo = "";
			DaDongBo = DaDongBo.trim();
			
			String query = 
				" SELECT A.PK_SEQ AS DHID, " + 
				"		A.KHACHHANG_FK AS KHID, " +
				"		A.TONGGIATRI , " +
				"		A.CHIETKHAU AS CHIETKHAU, " +
				"		A.NGAYNHAP AS NGAYDH, " + 
				"		A.DANGNHAP AS DANGNHAP, " +
				"		B.XUATKHAU AS XUATKHAU, " +
				"		B.THANHTOAN AS THANHTOAN, " + 
				"		B.loaiNPP AS loaiNPP " +
				" FROM U_DONHANG A " +
				" INNER JOIN KHACHHANG B ON A.KHACHHANG_FK= B.PK_SEQ AND A.DANGNHAP=B.DANGNHAP " +
				" WHERE 1=1 " +
					((TrangThai.length() > 0) ? (" AND A.TRANGTHAI = " + sqlLiteral(TrangThai) + " ") : "") +  
					((DaDongBo.length() > 0) ? (" AND A.DADONGBO = " + sqlLiteral(DaDongBo) + " ") : "") +
				" ORDER BY A.NGAYNHAP ASC, A.PK_SEQ ASC ";
			Cursor c = db.getAllDataFromQuery(query);
			if(c != null)
			{
				if(c.moveToFirst())
				{
					do 
					{	
						// A null or non-numeric CHIETKHAU or TONGGIATRI throws here. That ends the
						// whole load, and only the orders read so far are returned.
						double ChietKhau = Double.parseDouble(c.getString(3)); 
						double tonggiatri = Double.parseDouble(c.getString(2));
						// The total is rounded to a whole number. For example, 12345.6 is stored
						// as "12346".
						long data = Math.round(tonggiatri);
					
						DonhangList dh = new DonhangList();
						dh.setChietKhau(ChietKhau);
						dh.setid(c.getString(0));
						dh.setKhId(c.getString(1));
						dh.setTonggiatri(Long.toString(data));
						dh.setNgayDonHang(c.getString(4));
						dh.setDangNhap(c.getString(5));
						dh.xuatkhau = c.getString(6);
						dh.loaiThanhToan = c.getString(7);
						dh.loaiNPP = c.getString(8);
						list.add(dh);
					} while (c.moveToNext());
				}
			}
			if(c != null)
				c.close();
		}
		catch (Exception e) {
			Log.d("ODBH.DonhangList_GetAllOffline", "Exception Message = " + e.getMessage());
		}
		
		db.DBClose();
		return list;
	}
	
	/**
	 * Two passes run in order. First, orders with status "2" are deleted locally. Then orders with
	 * status "0" and DADONGBO "0" are uploaded. The returned list is always empty.
	 */
	public static List<String[]> DongBoLen_DonHang(Activity context)
	{
		ArrayList<String[]> list = new ArrayList<String[]>(); 
		try 
		{
			// Delete Don Hang Offline
			List<DonhangList> list2 = DonhangList_GetAllOffline(context, "2", "");		

			if(list2 != null && list2.size() > 0)
			{
				for(int i = 0; i < list2.size(); i++)
				{
					DonhangList dh = list2.get(i);
					
					String[] kq = dh.DeleteDonHang_Offline(context, ODBH.info);
					Log(context, "U_DONHANG", dh.getDangNhap(), dh.getId(), kq[0], "Xóa Đơn Hàng Offline đã hủy", kq[1]);
				}
			}
			
			// Dong bo ve may chu
			list2 = DonhangList_GetAllOffline(context, "0", "0");
			if(list2 != null && list2.size() > 0)
			{
				for(int i = 0; i < list2.size(); i++)
				{
					DonhangList item = list2.get(i);
					
					List<Sanpham2> listSP = Sanpham2.initSanpham2_Offline(context, ODBH.info, item);
					List<Ctkhuyenmai> listKM = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(context, ODBH.info, item);
		        	// The last argument passed to getAllTichLuy_TheoDH_Offline is false.
		        	List<Ctkhuyenmai> listTL = TichLuy.getAllTichLuy_TheoDH_Offline(context, ODBH.info, item, false);

					Save save = new Save();
					save.setKhId(item.getKhId());
					save.setTonggiatri(item.getTonggiatri());
					save.setChietkhau(item.getChietKhau_F()); 
					save.loaiNPP = item.loaiNPP;
					save.thanhtoan = item.loaiThanhToan;
					save.xuatkhau = item.xuatkhau;
					
					String[] kq = save.DongBoDonHang(ODBH.info, listSP, listKM, item, listTL);
					Log(context, "U_DONHANG", item.getDangNhap(), item.getId(), kq[0], "Lưu ĐH Lên Server", kq[1]);
					
					// An order is marked synced and deleted only after the server returns "1".
					// Failed orders stay at DADONGBO 0 and are retried on the next run.
					if(kq[0].equals("1"))
					{
						item.CapNhatDaDongBoDonHang_Offline(context, ODBH.info);
						
						kq = item.DeleteDonHang_Offline(context, ODBH.info);
						Log(context, "U_DONHANG", item.getDangNhap(), item.getId(), kq[0], "Xóa ĐH Đã Đồng Bộ Thành Công", kq[1]);
					}
				}
			}
		} catch (Exception e) {
			Log.d("ODBH.DongBoLen_DonHang", "Exception Message = " + e.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Returns rows in the layout { DANGNHAP, PK_SEQ, NGAY, KHACHHANG_FK, SPIDS }. An empty or null
	 * DaDongBo returns every row.
	 */
	public static List<String[]> AuditDoPhu_GetList_Offline(Context con, String DaDongBo)
	{
		ODBH db = new ODBH(con);
		
		List<String[]> list = new ArrayList<String[]>();
		
		try 
		{
			if(DaDongBo == null) DaDongBo = "";
			DaDongBo = DaDongBo.trim();
			
			String query = 
				" SELECT DANGNHAP, " +
				"		PK_SEQ, " +
				"		NGAY, " +
				"		KHACHHANG_FK, " +
				"		SPIDS " +
				" FROM U_AUDITDOPHU " +
				" WHERE 1=1 " +
				((DaDongBo.length() > 0) ? (" AND DADONGBO = " + sqlLiteral(DaDongBo) + " ") : "");
			Cursor c = db.getAllDataFromQuery(query);
			if(c != null)
			{
				if(c.moveToFirst())
				{
					do 
					{	
						list.add(new String[] { 
								c.getString(0), c.getString(1), c.getString(2), c.getString(3),
								c.getString(4) });
					} while (c.moveToNext());
				}
			}
			if(c != null) 
				c.close();
		}
		catch (Exception e) {
			Log.d("ODBH.AuditDoPhu_GetList_Offline", "Exception Message = " + e.getMessage());
		}		
		
		db.DBClose();
		return list;
	}
	
	/**
	 * Sends one coverage audit through SOAP and returns the server's reply text. Any failure is
	 * turned into an error message string, so this method never throws. PKSeq is not sent.
	 */
	private static String AuditDoPhu_DongBoLen(String dangNhap, String PKSeq, String KhId, String spIds)
	{
		String msg = "";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// envelope.dotNet is set because the service is an ASMX/.NET endpoint that expects
		// document/literal parameters.
		envelope.addMapping("http://tempuri.org/", "DongBoLen_AuditDoPhu", ODBH.class);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);           
		androidHttpTransport.debug = true;
		String soapAction = "http://tempuri.org/" + "DongBoLen_AuditDoPhu";

		try 
		{		
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoLen_AuditDoPhu");
			
			request.addProperty("dangnhap", dangNhap);
			request.addProperty("khId", KhId);
			request.addProperty("spIds", spIds);

			Log.d("ODBH.AuditDoPhu_DongBoLen", "dangnhap = " + dangNhap );
			Log.d("ODBH.AuditDoPhu_DongBoLen", "khId = " + KhId );
			Log.d("ODBH.AuditDoPhu_DongBoLen", "spIds = " + spIds );
	
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(soapAction, envelope);
			msg = ((SoapPrimitive)envelope.getResponse()).toString();
		} 
		catch (Exception e) {
			msg = "Xảy ra lỗi khi gửi dữ liệu lên (" + e.getMessage() + ")";
		}
		Log.d("ODBH.AuditDoPhu_DongBoLen", "msg = " + msg );
		
		return msg;
	}
	
	/**
	 * Marks the audit row synced, then deletes it, and logs the outcome of the delete. The
	 * returned value reflects only the DELETE.
	 */
	public static boolean AuditDoPhu_DongBoThanhCong_Offline(Context con, String dangNhap, String PKSeq)
	{
		boolean kq = false;
		
		ODBH db = new ODBH(con);
		
		try 
		{
			String SQL = " UPDATE U_AUDITDOPHU SET DADONGBO = 1 " +
						" WHERE DANGNHAP = " + sqlLiteral(dangNhap) + " AND PK_SEQ = " + sqlLiteral(PKSeq) + " ";
			kq = db.UpdateData(SQL);
			Log.d("ODBH.AuditDoPhu_DongBoThanhCong_Offline", "query = " + SQL + ((kq == true) ? " -> TRUE" : "-> FALSE") );
			
			SQL = " DELETE FROM U_AUDITDOPHU WHERE DANGNHAP = " + sqlLiteral(dangNhap) + " AND PK_SEQ = " + sqlLiteral(PKSeq) + " ";
			kq = db.UpdateData(SQL);
			Log.d("ODBH.AuditDoPhu_DongBoThanhCong_Offline", "query = " + SQL + ((kq == false) ? "-> FALSE" : " -> TRUE") );
			
			// Ghi Log
			db.log("U_AUDITDOPHU", dangNhap, PKSeq, ((kq == true) ? "1" : "0"), "Xóa dữ liệu audit độ phủ đã đồng bộ (" + PKSeq + ")", ( (kq == true) ? "Xóa thành công!" : "Xóa thất bại!") );
		} 
		catch (Exception e) {
			Log.d("ODBH.AuditDoPhu_GetList_Offline", "Exception Message = " + e.getMessage());
			kq = false;
		}	
		
		db.DBClose();
		return kq;
	}
	
	
}
