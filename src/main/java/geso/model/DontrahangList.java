/*
 * Holds one order record (id, customer, address, total, status, date, discount, login) and moves
 * such records between a SOAP web service and the device's local ODBH database. The static methods
 * build lists: getDonTrahangList reads rows from the service getDontrahangList, and
 * getDonhangList_Offline reads unsynced orders from local tables and computes discounted totals.
 * The instance methods act on the order held in the fields, so callers set id, khId, ngaydh and
 * dangnhap before calling HuyDonTraHang, CapNhatDaDongBoDonHang_Offline or DeleteDonHang_Offline.
 * Each offline method sets the shared static ODBH.info before opening its own ODBH, and closes it
 * when done.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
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

public class DontrahangList
{
	/**
	 * All string fields start as empty text except trangthai, which starts at "0", so a fresh
	 * object's getters return no null unless a setter stores one.
	 */
	String id = "";
	String khachhang = "";
	String dangnhap = "";
	String khId = "";
	String diachi = "";
	String tonggiatri = "";
	String trangthai = "0";
	String ngaydh = "";
	/**
	 * Discount as a percentage: getDonhangList_Offline subtracts total * chietkhau / 100 from the
	 * order total.
	 */
	double chietkhau = 0 ;

	@Override
	public String toString()
	{
		return "DonhangList{" + "id:" + this.id + ",khId:" + this.khId + ",ngaydh:" + this.ngaydh + "}";
	}

	public String getId()
	{
		return id;
	}

	public void setid(String sodonhang)
	{
		this.id = sodonhang;
	}

	public String getDangNhap()
	{
		return dangnhap;
	}

	public void setDangNhap(String dangNhap)
	{
		this.dangnhap = dangNhap;
	}

	public String getKhachhang()
	{
		return khachhang;
	}

	public void setKhachhang(String kh)
	{
		this.khachhang = kh;
	}

	public String getKhId()
	{
		return khId;
	}

	public void setKhId(String khId)
	{
		this.khId = khId;
	}

	public String getDiaChi()
	{
		return diachi;
	}

	public void setDiaChi(String diachi)
	{
		this.diachi = diachi;
	}

	public String getTonggiatri()
	{
		return tonggiatri;
	}

	public void setTonggiatri(String tonggiatri)
	{
		this.tonggiatri = tonggiatri;
	}
	
	/**
	 * df prints the discount with no grouping and up to three decimals, so 12.5 gives "12.5" and
	 * 3.0 gives "3".
	 */
	final static DecimalFormat df = new DecimalFormat("########0.###");
	final static DecimalFormat df2 = new DecimalFormat("###,###,##0.###");
		
	/**
	 * Serves as the SOAP namespace and as the prefix of every SOAP action, which is this value
	 * followed by the method name.
	 */
	static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Sends the rep id from mainInfo, the customer and the date, and maps each returned row to an
	 * object; path is not used. Any failure is swallowed, so the caller gets an empty list, or the
	 * rows parsed before the failure, and an empty list cannot be told apart from "no orders".
	 */
	public static List<DontrahangList> getDonTrahangList(MainInfo mainInfo, String path, String khId, String ngaydh)
	{
		final String METHOD_NAME = "getDontrahangList";
		final String SOAP_ACTION_VALUEOFWAITINGNUTIFY = "http://tempuri.org/" + METHOD_NAME;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, METHOD_NAME, DontrahangList.class);

		// dotNet switches ksoap2 to the encoding .NET web services expect.
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;

		List<DontrahangList> listDontrahangList = new ArrayList<DontrahangList>();

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			//them tham so de goi webservice	        

			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", ngaydh);

			Log.d("DonhangList.getDonTrahangList", "ddkdId " + mainInfo.ddkdId);
			Log.d("DonhangList.getDonTrahangList", "khId " + khId);
			Log.d("DonhangList.getDonTrahangList", "ngaydh " + ngaydh);

			envelope.setOutputSoapObject(request);

			envelope.bodyOut = request;
			transport.call(SOAP_ACTION_VALUEOFWAITINGNUTIFY, envelope);
			SoapObject response = null;
			
			SoapObject result = (SoapObject) envelope.getResponse();

			// The rows sit two levels down: the second property of the result, then its first
			// child, whose children are one SoapObject per order.
			SoapObject mang = (SoapObject) result.getProperty(1);

			SoapObject listSoNo = (SoapObject) mang.getProperty(0);

			int size = listSoNo.getPropertyCount();
			DontrahangList dontrahangList;
			for (int i = 0; i < size; i++)
			{
				dontrahangList = new DontrahangList();

				response = (SoapObject) listSoNo.getProperty(i);

				// getProperty(name) throws when a field is missing, which ends the whole loop
				// through the outer catch; only ngaynhap is guarded separately.
				dontrahangList.setid(response.getProperty("sodonhang").toString());
				dontrahangList.setKhachhang(response.getProperty("khTen").toString());
				dontrahangList.setKhId(response.getProperty("khId").toString());
				dontrahangList.setTonggiatri(response.getProperty("tonggiatri").toString());
				dontrahangList.setTrangthai(response.getProperty("trangthai").toString());
				
				try
				{
					// Reorders a year-month-day string into day-month-year, so "yyyy-MM-dd"
					// becomes "dd-MM-yyyy"; with fewer than three parts or a missing field, ngaydh
					// stays empty.
					String ngaynhap = response.getProperty("ngaynhap").toString();
					String[] arr_ngaynhap = ngaynhap.split("-");
					if(arr_ngaynhap.length >= 3){
						dontrahangList.setNgayDonHang(arr_ngaynhap[2] + "-" + arr_ngaynhap[1] + "-" + arr_ngaynhap[0]);
					}
				}
				catch (Exception e) {
				}

				Log.d("DonhangList.getDonTrahangList", "sodonhang" + dontrahangList.getId());
				Log.d("DonhangList.getDonTrahangList", "tonggiatri" + dontrahangList.getTonggiatri());

				listDontrahangList.add(dontrahangList);
			}
		}
		catch (Exception e)
		{
		}

		return listDontrahangList;
	}

	// Lay DonHang Tu DB Offline
	public static List<DontrahangList> getDonhangList_Offline(Context context, MainInfo mainInfo, String trangthai)
	{
		// Reads orders of the logged-in user that are not yet synced (DADONGBO = 0), filtered by
		// status only when trangthai is non-blank; null counts as blank.
		ODBH.info = mainInfo;
		ODBH odbh = new ODBH(context);
		trangthai = (trangthai == null) ? "" : trangthai.trim();

		// Inner joins mean an order appears only with a matching customer and at least one product
		// line under the same login; TIENBVAT is the sum of quantity times unit price over its
		// lines. Results come newest first, by entry date and then by id. The cursor reads below
		// use column positions, so the select list order must stay in step with them.
		String query = " SELECT A.PK_SEQ AS DHID, B.TEN AS KHTEN, B.PK_SEQ AS KHID, SUM(C.SOLUONG * C.DONGIA) AS TIENBVAT, A.CHIETKHAU AS CHIETKHAU, A.NGAYNHAP AS NGAYDH, A.TRANGTHAI AS TRANGTHAI, B.DIACHI AS DIACHI, A.DANGNHAP AS DANGNHAP " +
				 " FROM U_DONHANG A " +
				 " INNER JOIN KHACHHANG B ON A.KHACHHANG_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP " +
				 " INNER JOIN U_DONHANG_SP C ON A.PK_SEQ = C.DONHANG_FK AND A.DANGNHAP = C.DANGNHAP " +
				 " WHERE A.DANGNHAP = " + sqlText(mainInfo.TenDangNhap) +
				 " AND A.DADONGBO = 0 " + (trangthai.length() > 0 ? " AND A.TRANGTHAI = " + sqlText(trangthai) + " " : "") +
				 " GROUP BY A.PK_SEQ, B.TEN, B.PK_SEQ, A.CHIETKHAU, A.NGAYNHAP, B.DIACHI " +
				 " ORDER BY A.NGAYNHAP DESC, A.PK_SEQ DESC ";
		
		Log.d("Lay Don hang List", query);
		Cursor cursor = odbh.getAllDataFromQuery(query);

		List<DontrahangList> dhList = new ArrayList<DontrahangList>();

		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				DontrahangList donhang;
				do
				{
					// Total after discount, rounded to whole units: lines summing to 200000 with
					// chietkhau 10 give 200000 - 20000 = 180000.
					double str = Double.parseDouble(cursor.getString(3)) ;
					
					double chietkhau = Double.parseDouble(cursor.getString(4));
					long tongtien = Math.round(  str - (  (str * chietkhau) / 100 ));
					
					
					donhang = new DontrahangList();
					donhang.setid(cursor.getString(0));
					donhang.setKhachhang(cursor.getString(1));
					donhang.setKhId(cursor.getString(2));
					donhang.setTonggiatri(Long.toString(tongtien));
					
					donhang.setChietKhau(chietkhau);
					donhang.setNgayDonHang(cursor.getString(5));
					donhang.setTrangthai(cursor.getString(6));
					donhang.setDiaChi(cursor.getString(7));
					donhang.setDangNhap(cursor.getString(8));
					
					dhList.add(donhang);
				}
				while (cursor.moveToNext());
			}
		}
		
		odbh.DBClose();
		return dhList;
	}

	public String getTrangthai()
	{
		return trangthai;
	}

	public void setTrangthai(String trangthai)
	{
		this.trangthai = trangthai;
	}

	/**
	 * Calls the service getDonhangList with the same parameters as getDonTrahangList and parses
	 * rows the same way, but reports only the outcome: empty text on success, or "115.Exception: "
	 * plus the message on any failure. path is not used.
	 */
	public String getMsg(MainInfo mainInfo, String path, String khId, String ngaydh)
	{
		final String SOAP_ACTION_VALUEOFWAITINGNUTIFY = NAMESPACE + "getDonhangList";

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DonhangList", this.getClass());

		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;

		List<DontrahangList> listDonhangList = new ArrayList<DontrahangList>();
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "getDonhangList");
			//them tham so de goi webservice	        
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", ngaydh);

			envelope.setOutputSoapObject(request);

			envelope.bodyOut = request;
			transport.call(SOAP_ACTION_VALUEOFWAITINGNUTIFY, envelope);
			SoapObject response = null;

			SoapObject result = (SoapObject) envelope.getResponse();

			SoapObject mang = (SoapObject) result.getProperty(1);

			SoapObject listSoNo = (SoapObject) mang.getProperty(0);

			int size = listSoNo.getPropertyCount();
			DontrahangList donhangList;
			for (int i = 0; i < size; i++)
			{
				donhangList = new DontrahangList();

				response = (SoapObject) listSoNo.getProperty(i);

				donhangList.setid(response.getProperty("sodonhang").toString());
				donhangList.setKhachhang(response.getProperty("khTen").toString());
				donhangList.setKhId(response.getProperty("khId").toString());
				donhangList.setTonggiatri(response.getProperty("tonggiatri").toString());
				donhangList.setTrangthai(response.getProperty("trangthai").toString());
				listDonhangList.add(donhangList);
			}
		}
		catch (Exception e)
		{
			return "115.Exception: " + e.getMessage();
		}

		return "";
	}

	// Huy don hang
	public String[] HuyDonTraHang(MainInfo mainInfo)
	{
		// Asks the service deleteDontrahang to cancel the order held in this object's fields, so
		// id, khId and ngaydh must be set first. Returns {RESULT, MSG} from the first returned
		// row, {"0", ""} when no row comes back, and {"0", exception message} on failure.
		final String SOAP_ACTION_VALUEOFWAITINGNUTIFY = NAMESPACE + "deleteDontrahang";

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DontrahangList", this.getClass());

		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
		transport.debug = true;

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, "deleteDontrahang");
			//them tham so de goi webservice	        
			request.addProperty("ddkdId", mainInfo.ddkdId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("dhId", id);

			envelope.setOutputSoapObject(request);

			envelope.bodyOut = request;
			transport.call(SOAP_ACTION_VALUEOFWAITINGNUTIFY, envelope);
			SoapObject response = null;

			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject mang = (SoapObject) result.getProperty(1);
			SoapObject listSoNo = (SoapObject) mang.getProperty(0);

			int size = listSoNo.getPropertyCount();

			if (size > 0)
			{
				String[] arr_result = new String[2];
				response = (SoapObject) listSoNo.getProperty(0);
				arr_result[0] = response.getProperty("RESULT").toString();
				arr_result[1] = response.getProperty("MSG").toString();
				return arr_result;
			}
			else
			{
				return new String[] { "0", "" };
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new String[] { "0", e.getMessage() };
		}
	}

	// Huy don tra hang Offline
	public String[] HuyDonTraHang_Offline(Context context, MainInfo mainInfo)
	{
		ODBH.info = mainInfo;
		ODBH odbh = new ODBH(context);
		odbh.beginTransaction();
		odbh.endTransaction();
		odbh.DBClose();

		return new String[] { "0", "Hủy đơn hàng thất bại!" };
	}
	
	// Cap nhat don hang la da dong bo voi he thong
	public String[] CapNhatDaDongBoDonHang_Offline(Context context, MainInfo mainInfo)
	{
		// Marks this order as synced (DADONGBO = '1') by id and login. The commit is reached only
		// when UpdateData returns without throwing; endTransaction and DBClose run in finally on
		// either path. Returns {"1", msg} after a commit, otherwise {"0", msg} with the error
		// text.
		String msg = "";
		boolean flag = false;
		
		String query = "";
		
		ODBH.info = mainInfo;
		ODBH odbh = new ODBH(context);
		odbh.beginTransaction();

		try
		{
			query = "UPDATE U_DONHANG SET DADONGBO = '1' where PK_SEQ = " + sqlText(id) + " AND DANGNHAP = "+ sqlText(dangnhap) +" ";
			odbh.UpdateData(query);

			odbh.commit();
			flag = true;

			msg = "Cập nhật đơn hàng "+id+" thành trạng thái đã đồng bộ thành công!";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("DonhangList.CapNhatDaDongBoDonHang_Offline", "Exception Message = " + e.getMessage());
			msg = "Xảy ra lỗi khi cập nhật trạng thái đã đồng bộ cho đơn hàng "+id+" ("+e.getMessage()+")";
		}
		finally
		{
			odbh.endTransaction();
			odbh.DBClose();
		}

		return new String[] { ((flag) ? "1" : "0"), msg };
	}
	/**
	 * Deletes this order's product lines, then its rows in U_DONHANG_CTKM_TRAKM, then the order
	 * header, in one transaction keyed by id and dangnhap. When any Delete returns false, it
	 * returns an empty array instead of a code pair, with no commit, so callers must check the
	 * length; finally still ends the transaction and closes the database on those early returns.
	 * Exceptions give {"0", msg}; full success commits and gives {"1", msg}.
	 */
	public String[] DeleteDonHang_Offline(Context context, MainInfo mainInfo) {
		String msg = "";
		boolean flag = false;
		
		String query = "";
		String[] data;
		ODBH.info = mainInfo;
		ODBH odbh = new ODBH(context);
		odbh.beginTransaction();

		try
		{
			query = "DELETE FROM U_DONHANG_SP WHERE DONHANG_FK = " + sqlText(id) + " AND DANGNHAP = "+ sqlText(dangnhap) +" ";
			Log.d("DonhangList", "deletesp query = " + query);
			flag = odbh.Delete(query);
			if(!flag)
			{
				data = new String[]{};
				Log.d("4.Loi khi cap nhat DonHang_SanPham", query);
				return data;
			}
			
			query = "DELETE FROM U_DONHANG_CTKM_TRAKM WHERE DONHANG_FK = " + sqlText(id) + " AND DANGNHAP = "+ sqlText(dangnhap);
			Log.d("DonhangList", "deletekm query = " + query);
			flag = odbh.Delete(query);
			
			if(!flag)
			{
				data = new String[]{};
				Log.d("4.Loi khi cap nhat DONHANG_CTKM_TRAKM", query);
				return data;
			}
			
			query = "DELETE FROM U_DONHANG WHERE PK_SEQ = " + sqlText(id) + " AND DANGNHAP = "+ sqlText(dangnhap);
			Log.d("DonhangList", "delete donhang query = " + query);
			flag = odbh.Delete(query);
			if(!flag)
			{
				data = new String[]{};
				Log.d("4.Loi khi cap nhat DONHANG", query);
				return data;
			}
			
			odbh.commit();
			flag = true;

			msg = "Xóa đơn hàng thành công!";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + e.getMessage());
			msg = "Xảy ra lỗi khi xóa đơn hàng ("+e.getMessage()+")";
		}
		finally
		{
			odbh.endTransaction();
			odbh.DBClose();
		}
		return new String[] { ((flag) ? "1" : "0"), msg };
	}

	public String getNgayDonHang()
	{
		return ngaydh;
	}

	public void setNgayDonHang(String ngayDonHang)
	{
		this.ngaydh = ngayDonHang;
	}

	public double getChietKhau()
	{
		return chietkhau;
	}
	
	public String getChietKhau_F()
	{
		return (df.format(chietkhau));
	}

	/**
	 * Strips thousands commas before parsing, so "1,250.5" becomes 1250.5; text that does not
	 * parse, or null, leaves the earlier discount unchanged.
	 */
	public void setChietKhau(String Chietkhau)
	{
		try
		{
			this.chietkhau = Double.parseDouble(Chietkhau.replaceAll(",", ""));
		}
		catch (Exception e)
		{}
	}

	public void setChietKhau(double chietkhau)
	{
		this.chietkhau = chietkhau;
	}

	/**
	 * Quotes a value as an SQL string literal, doubling embedded single quotes, so O'Hara becomes
	 * 'O''Hara'; null becomes the literal 'null' through String.valueOf.
	 */
	private static String sqlText(String value)
	{
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

}
