package geso.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import geso.activity.RootActivity;
import geso.info.MainInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ODBH extends SQLiteOpenHelper
{
	public static void DongBoLen_AuditDoPhu(Activity activity)
	{
		// Only rows with DADONGBO = 0 are fetched, so rows already marked as synced are never sent
		// again.
		List<String[]> list = AuditDoPhu_GetList_Offline(activity, "0");

		try
		{
			for(int i = 0; i < list.size(); i++)
			{
				String[] item = (String[])list.get(i);

				// Columns are passed by position from the row array; the call depends on the order
				// the list query returns them in.
				String result = AuditDoPhu_DongBoLen(item[0],item[2],item[3],item[4]);
				if (result.equals("OK") )
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "1", "Đồng bộ audit độ phủ khách hàng" + item[3], 
							"Lưu thành công (spIds:"+item[4]+")");

					// The local row is only marked or removed after the server answered exactly
					// "OK"; any other text, including a transport error message, leaves it pending
					// so the next run retries it.
					AuditDoPhu_DongBoThanhCong_Offline(activity, item[0], item[1]);	
				}
				else
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "0", "Đồng bộ audit độ phủ khách hàng" + item[3], 
							result);
				}

			}
		}
		catch (Exception ex)
		{
			// One exception ends the whole loop, so items after the failing one wait for the next
			// sync run.
			Log.d("ODBH."+"AuditDoPhu_GetList_Offline", "Exception Message = " + ex.getMessage());
		}
	}

	/**
	 * Returns each audit row as a 13-element String array in SELECT column order; index 0 is
	 * DANGNHAP and index 1 is PK_SEQ, which callers use as the row key.
	 */
	public static List<String[]> AuditKhachHang_GetList_Offline(Context context, String dadongbo)
	{
		ODBH odbh = new ODBH(context);
		String query = "";
		List<String[]> list = new ArrayList<String[]>();
		// A null filter is treated like an empty one, and an empty filter returns every row.
		dadongbo = dadongbo==null?"":dadongbo.trim();
		
		try
		{
			query = 
				 " SELECT DANGNHAP, PK_SEQ, CTTB_FK, THANG, NAM, KHACHHANG_FK, SPIDS, GHICHU, VITRI, DANHANTHUONG, F1, F2, F3  " +
				 " FROM "+"U_AUDITKHACHHANG"+
				 " WHERE 1=1 ";
			
			// The filter is bound as a parameter rather than concatenated, so the value is never
			// parsed as SQL.
			query += dadongbo.length()>0 ? " AND DADONGBO = ? " : "" ;
			
			Cursor cursor = dadongbo.length()>0
					? odbh.getReadableDatabase().rawQuery(query, new String[]{ dadongbo })
					: odbh.getAllDataFromQuery(query);

			if (cursor!=null && cursor.moveToFirst())
			{
				do 
				{
					String[] item = new String[]{ 
									cursor.getString(0), //dangnhap 
									cursor.getString(1), //pk_seq 
									cursor.getString(2), 
									cursor.getString(3), 
									cursor.getString(4),
									cursor.getString(5),
									cursor.getString(6),
									cursor.getString(7),
									cursor.getString(8),
									cursor.getString(9),
									cursor.getString(10),
									cursor.getString(11),
									cursor.getString(12)
								};
					list.add(item);
				}
				while(cursor.moveToNext());
			}
			if (cursor!= null)
			{
				cursor.close();
			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditKhachHang_GetList_Offline", "Exception Message = " + ex.getMessage());
		}

		// The helper is closed even when the query threw, and the list gathered so far is still
		// returned.
		odbh.DBClose();		

		return list;
	}
	
	/**
	 * Returns "OK" or another server string on a completed call, and a local error message
	 * otherwise; the caller compares the result against "OK" exactly.
	 */
	private static String AuditKhachHang_DongBoLen(String dangnhap, String cttbId, String thang, String nam, String khId, String spIds, String ghichu
			, String vitri, String danhanthuong, String fileName_bentrai, String fileName_chinhdien, String fileName_benphai )
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0]= ODBH.class;
		envelope.addMapping("http://tempuri.org/", "AuditKhachHangActivity", arr[0]);
		envelope.dotNet = true;
		
		// The picture file names are resolved relative to the external storage root.
		String path = Environment.getExternalStorageDirectory()+"";

		// all three pictures are loaded before any of them is checked
		Bitmap bitmap_bentrai = RootActivity.getPicture(new File(path), fileName_bentrai);
		Bitmap bitmap_chinhdien = RootActivity.getPicture(new File(path), fileName_chinhdien);								
		Bitmap bitmap_benphai = RootActivity.getPicture(new File(path), fileName_benphai);								

		//UPDATE_BEN_TRAI
		if (bitmap_bentrai==null)			
		{			
			return "Không lấy được hình ảnh bên trái! ("+path+"/"+fileName_bentrai+")";
		}		
		
		byte[] imagedata1 = null;
		try 
		{
			// JPEG quality 60 on a 0 to 100 scale; the same value is used for all three pictures.
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_bentrai.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata1 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			// The three images are encoded one after another and the first failure returns at
			// once, so a bad image short-circuits the later ones and no SOAP call is made.
			return "Xảy ra lỗi khi xử lý ảnh bên trái ("+ex.getMessage()+")";
		}
		
		//UPDATE_CHINH_DIEN
		if (bitmap_chinhdien==null)
		{			
			return "Không lấy được hình ảnh chính diện! ("+path+"/"+fileName_chinhdien+")";
		}		
		
		byte[] imagedata2 = null;
		try 
		{
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_chinhdien.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata2 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return "Xảy ra lỗi khi xử lý ảnh chính diện ("+ex.getMessage()+")";
		}
		
		//UPDATE_BEN_PHAI
		if (bitmap_benphai==null)
		{			
			return "Không lấy được hình ảnh bên phải! ("+path+"/"+fileName_benphai+")";
		}		
		
		byte[] imagedata3 = null;
		try 
		{
			final int COMPRESSION_QUALITY = 60;
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap_benphai.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, stream);
			imagedata3 = stream.toByteArray();
			stream.close();
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			return "Xảy ra lỗi khi xử lý ảnh bên phải ("+ex.getMessage()+")";
		}
		
		// Uses the static info set by the DongBoXuong methods, so one of them must have run before
		// an upload or this dereferences null.
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String resultData = null;
		try
		{
			// Base64 grows the data by about a third, e.g. a 30,000 byte JPEG becomes a 40,000
			// character string, which the length logs below show.
			String f1 = Base64.encode(imagedata1);
			String f2 = Base64.encode(imagedata2);
			String f3 = Base64.encode(imagedata3);
			
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoLen_AuditKhachHang");
			request.addProperty("dangnhap", dangnhap);
			
			request.addProperty("f_bentrai", f1);		
			request.addProperty("fileName_bentrai", fileName_bentrai);
			
			request.addProperty("f_chinhdien", f2);		
			request.addProperty("fileName_chinhdien", fileName_chinhdien);

			request.addProperty("f_benphai", f3);		
			request.addProperty("fileName_benphai", fileName_benphai);
			
			request.addProperty("cttbId", cttbId);
			request.addProperty("thang", thang);
			request.addProperty("nam", nam);
			request.addProperty("khId", khId);
			request.addProperty("ghichu", ghichu);
			request.addProperty("vitri", vitri);
			request.addProperty("danhanthuong", danhanthuong);
			request.addProperty("spIds", spIds);
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "dangnhap = "+ dangnhap);

			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_bentrai = "+ fileName_bentrai);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_chinhdien = "+ fileName_chinhdien);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "fileName_benphai = "+ fileName_benphai);
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f1.length = "+ f1.length() );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f2.length = "+ f2.length() );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "f3.length = "+ f3.length() );
			
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "cttbId = "+ cttbId );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "thang = "+ thang);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "nam = "+ nam);
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "khId = "+ khId );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "ghichu = "+ ghichu );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "vitri = "+ vitri );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "danhanthuong = "+ danhanthuong );
			Log.d("ODBH."+"AuditKhachHang_DongBoLen", "spIds = "+ spIds );
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoLen_AuditKhachHang", envelope);
			// Any non-primitive response makes this cast throw, and the catch turns it into an
			// error message instead of "OK".
			resultData = ((SoapPrimitive) envelope.getResponse()).toString();
		}
		catch (Exception ex) 
		{
			resultData = "Xảy ra lỗi khi gửi dữ liệu ("+ex.getMessage()+")";
		}
		return resultData;
	}
	
	
	/**
	 * Marks the row as synced and then deletes it; the returned flag reflects only the delete.
	 */
	public static boolean AuditKhachHang_DongBoThanhCong_Offline(Context context, String dangnhap, String id)
	{
		ODBH odbh = new ODBH(context);
		boolean success = false;
		String query = "";

		try
		{
			query = " UPDATE "+"U_AUDITKHACHHANG"+" SET DADONGBO = 1 " +
				 	" WHERE DANGNHAP = ? " +
				 	" AND PK_SEQ = ? " ;

			success = odbh.execUpdate(query, new Object[]{ dangnhap, id });

			// The marking result is logged but then overwritten, so a failed update with a
			// successful delete still returns true.
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "query = "+query + (success?" -> TRUE" : "-> FALSE") );
			
			query = " DELETE FROM "+"U_AUDITKHACHHANG"+" WHERE DANGNHAP = ? AND PK_SEQ = ? ";

			success = odbh.execUpdate(query, new Object[]{ dangnhap, id });
				
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "query = "+query + (!success ? "-> FALSE" : " -> TRUE") );
			
			odbh.log("U_AUDITKHACHHANG", dangnhap, id, success? "1":"0", "Xóa dữ liệu audit khách hàng đã đồng bộ (" + id + ")", 
					 success?"Xóa thành công!":"Xóa thất bại!");
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "Exception Message = " + ex.getMessage());
			success = false;
		}

		odbh.DBClose();		

		return success;
	}

	/**
	 * Rows that fail stay unsynced and are retried on the next call; successful ones are removed
	 * locally.
	 */
	public static void DongBoLen_AuditKhachHang(Activity activity)
	{
		List<String[]> list = AuditKhachHang_GetList_Offline(activity, "0");

		try
		{
			for(int i = 0; i < list.size(); i++)
			{
				String[] item = (String[])list.get(i);
				
				String result = AuditKhachHang_DongBoLen(item[0], item[2], item[3], item[4], item[5], item[6], item[7]
						, item[8], item[9], item[10], item[11], item[12]);
				
				if (result.equals("OK") )
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "1", "Đồng bộ audit khách hàng (id = " + item[1] + ")", "Lưu thành công (spIds:"+item[6]+")");

					AuditKhachHang_DongBoThanhCong_Offline(activity, item[0], item[1]);	
				}
				else
				{
					Log(activity, "U_AUDITDOPHU", item[0], item[1], "0", "Đồng bộ audit khách hàng (id = " + item[1] + ")",result);
				}

			}
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"AuditDoPhu_DongBoThanhCong_Offline", "Exception Message = " + ex.getMessage());
		}
	}

	//=============== DONG BO XUONG ==========================
	public static MainInfo info = null;

	
	/**
	 * Replaces this user's TICHLUYTHANG_DAUKY rows with the server copy for info.ddkdId and also
	 * stores info_ in the static field used by the uploads.
	 */
	public static void DongBoXuong_TICHLUYTHANG_DAUKY(Context context, MainInfo info_)
	{
		info = info_;
		String methodName = "TICHLUYTHANG_DAUKY";

		ODBH odbh = new ODBH(context);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0] = ODBH.class;

		envelope.addMapping("http://tempuri.org/", methodName, arr[0]);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoXuong_"+methodName);
			request.addProperty("ddkdId", info.ddkdId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoXuong_"+methodName, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();

			// The response layout is fixed: property 1 holds the data set and its property 0 the
			// table rows; another layout throws a ClassCastException or an index error, caught
			// below.
			SoapObject response_DanhSachBaoCao = (SoapObject)response.getProperty(1);

			SoapObject table = (SoapObject)response_DanhSachBaoCao.getProperty(0);
			int obj_Num = table.getPropertyCount();

			Log.d("ODBH."+"DongBoXuong_"+methodName, "result count = "+obj_Num);			

			// The old rows are deleted only after a successful call and parse, so a network
			// failure keeps the previous data.
			String deleteQuery = " DELETE FROM "+"TICHLUYTHANG_DAUKY"+" WHERE DANGNHAP = ? ";

			odbh.execUpdate(deleteQuery, new Object[]{ info.TenDangNhap });			

			odbh.recreateTableIfEmpty("TICHLUYTHANG_DAUKY");

			// Rows that fail to insert are logged and skipped; the loop carries on, so the table
			// may end up partial.
			for(int i = 0; i < obj_Num; i++)
			{
				SoapObject child = (SoapObject)table.getProperty(i);
				// A row missing any of these fields makes getProperty throw and stops the loop,
				// leaving only the rows inserted before it.
				String value_KhId = child.getProperty("khachhang_fk").toString();
				String value_Thang = child.getProperty("thang").toString();
				String value_Nam = child.getProperty("nam").toString();
				String value_TongDoanhSo = child.getProperty("tongdoanhso").toString();
				String value_TongThucThu = child.getProperty("tongthucthu").toString();

				boolean flag = odbh.InsertData("TICHLUYTHANG_DAUKY", 
											   new String[] {
													 			"DANGNHAP",
													 			"KHACHHANG_FK",
													 			"THANG",
													 			"NAM",
													 			"TONGDOANHSO",
													 			"TONGTHUCTHU" 
										   				}, 
										   				new String[]{
																 info.TenDangNhap,
																 value_KhId, 
																 value_Thang, 
																 value_Nam, 
																 value_TongDoanhSo, 
																 value_TongThucThu, 
										   				});
				if (!flag)
				{
					Log.d("ODBH."+"DongBoXuong_"+methodName, "INSERT TICHLUYTHANG_DAUKY UNSUCCESSED: "+info.TenDangNhap+","+value_KhId+","+value_Thang+","+value_Nam+","+value_TongDoanhSo+","+value_TongThucThu);
				}
			}
		}
		catch(Exception ex)
		{		
			Log.d("ODBH."+"DongBoXuong_"+methodName, "Exception Message = " + ex.getMessage());
		}

		odbh.close();
	}

	/**
	 * Same flow as the monthly variant, for quarter data with two extra group sales columns.
	 */
	public static void DongBoXuong_TICHLUYQUY_DAUKY(Context context, MainInfo info_)
	{
		info = info_;
		String methodName = "TICHLUYQUY_DAUKY";

		ODBH odbh = new ODBH(context);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		Class<?>[] arr = new Class[1];
		arr[0] = ODBH.class;

		envelope.addMapping("http://tempuri.org/", methodName, arr[0]);
		envelope.dotNet = true;

		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		try
		{
			SoapObject request = new SoapObject("http://tempuri.org/", "DongBoXuong_"+methodName);
			request.addProperty("ddkdId", info.ddkdId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call("http://tempuri.org/"+"DongBoXuong_"+methodName, envelope);

			SoapObject response = (SoapObject)envelope.getResponse();

			// Expects the same response layout as the monthly download.
			SoapObject response_DanhSachBaoCao = (SoapObject)response.getProperty(1);

			SoapObject table = (SoapObject)response_DanhSachBaoCao.getProperty(0);
			int obj_Num = table.getPropertyCount();

			Log.d("ODBH."+"DongBoXuong_"+methodName, "result count = "+obj_Num);			

			String deleteQuery = " DELETE FROM "+"TICHLUYQUY_DAUKY"+" WHERE DANGNHAP = ? ";

			odbh.execUpdate(deleteQuery, new Object[]{ info.TenDangNhap });			

			odbh.recreateTableIfEmpty("TICHLUYQUY_DAUKY");

			for(int i = 0; i < obj_Num; i++)
			{
				SoapObject child = (SoapObject)table.getProperty(i);
				String value_KhId = child.getProperty("khachhang_fk").toString();
				String value_Quy = child.getProperty("quy").toString();
				String value_Nam = child.getProperty("nam").toString();
				String value_TongDoanhSo = child.getProperty("tongdoanhso").toString();
				String value_TongThucThu = child.getProperty("tongthucthu").toString();
				String value_DSNhomXanh = child.getProperty("dsnhomXANH").toString();
				String value_DSNhomHHBG = child.getProperty("dsnhomHHBG").toString();

				boolean flag = odbh.InsertData("TICHLUYQUY_DAUKY", 
											   new String[] {
																"DANGNHAP",
																"KHACHHANG_FK",
																"QUY",
																"NAM",
																"TONGDOANHSO",
																"TONGTHUCTHU",
																"dsnhomXANH",
																"dsnhomHHBG"
										   				}, 
										   new String[]{
																info.TenDangNhap,
																value_KhId, 
																value_Quy, 
																value_Nam, 
																value_TongDoanhSo, 
																value_TongThucThu, 
																value_DSNhomXanh,
																value_DSNhomHHBG
										   				});
				if (!flag)
				{
					// The log omits the two group sales values that were also inserted.
					Log.d("ODBH."+"DongBoXuong_"+methodName, "INSERT TICHLUYQUY_DAUKY UNSUCCESSED: "+info.TenDangNhap+","+value_KhId+","+value_Quy+","+value_Nam+","+value_TongDoanhSo+","+value_TongThucThu);
				}
			}
		}
		catch(Exception ex)
		{		
			Log.d("ODBH."+"DongBoXuong_"+methodName, "Exception Message = " + ex.getMessage());
		}

		odbh.close();
	}

	/**
	 * Returns false instead of throwing, so callers must check the flag; execSQL reports no
	 * affected row count, so true means only that the statement ran.
	 */
	private boolean execUpdate(String query, Object[] bindArgs)
	{
		try
		{
			getWritableDatabase().execSQL(query, bindArgs);
			return true;
		}
		catch (Exception ex)
		{
			Log.d("ODBH."+"execUpdate", "Exception Message = " + ex.getMessage());
			return false;
		}
	}

}
