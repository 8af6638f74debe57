/*
 * Wraps a sales representative's position and customer-visit calls to a SOAP web service:
 * check-in, visit notes, failed-visit notes, pinning a customer's coordinates, leaving a store,
 * changing a password, starting and ending a lunch break, counting unread notices and sending the
 * representative's position. Instance state (ids, coordinates and provider) is filled by a
 * constructor or setters and then read by the instance calls. Several calls go through Model
 * helpers and the others build ksoap2 envelopes themselves. Each public method turns any failure
 * into a returned message or code instead of throwing.
 */
package geso.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import geso.info.MainInfo;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DaiDienKinhDoanh implements Serializable
{
	/**
	 * Sent as ddkdId by the coordinate, leave-store and lunch-break calls; the visit calls send
	 * info.ddkdId instead.
	 */
	private String ddkdId;
	/**
	 * Kept as text; ViengThamKhachHang parses it to a double and falls back to 0 when it is not
	 * numeric.
	 */
	public String lat;
	public String lon;
	private String khId;
	private String provider;
	private static final long serialVersionUID = 1L;
	/**
	 * The SOAP namespace, also used as the prefix of each SOAPAction, so "KhachHang_RoiKhoi" is
	 * called as that namespace followed by the method name.
	 */
	static final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Starts every field as an empty string, so the service calls never send null for them.
	 */
	public DaiDienKinhDoanh()
	{
		this.ddkdId = "";
		this.khId = "";
		this.lat = "";
		this.lon = "";
		this.provider = "";
	}
	
	public DaiDienKinhDoanh(String ddkdId,String khId, String lat,
			String lon,String provider) 
	{
		this.ddkdId = ddkdId;
		this.khId = khId;
		this.lat = lat;
		this.lon = lon;
		this.provider = provider;
	}
	
	/**
	 * Checks in at a customer. It measures the distance from this object's parsed lat/lon to
	 * info.currentKh, optionally attaches a photo and posts everything to KhachHang_ViengThamNew,
	 * returning the service reply unchanged.
	 */
	public String ViengThamKhachHang(MainInfo info,boolean chupAnh,Bitmap anh,int viengthamIdentitycode)
	{
		double latKH = 0;
		double lonKH = 0;
		
		try
		{
			// A blank or non-numeric lat leaves latKH at 0 rather than failing the check-in; lon
			// below works the same way.
			latKH = Double.parseDouble(this.lat);   
		}
		catch (Exception e) { }
		
		try
		{
			lonKH = Double.parseDouble(this.lon);   
		}
		catch (Exception e) { }
		
		try 
		{
			// The distance is sent as its double text, for example "152.3", under
			// distanceCustomer.
			double distance = Model.getDistance(latKH, lonKH,info.currentKh.lat, info.currentKh.lon);
			
			String hinhAnhBytes = null;
			
			if(chupAnh)
			{
				try 
				{
					
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// JPEG at quality 80, then Base64 text so the image can travel as a plain
					// string property.
					anh.compress(Bitmap.CompressFormat.JPEG, 80, stream);
					byte[] byteArray = stream.toByteArray();
					stream.close();
					hinhAnhBytes = Base64.encode(byteArray);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// The "1." prefix sets this compression failure apart from the "Lỗi:" prefix
					// the outer catch returns; a null bitmap with chupAnh set ends here too.
					return "1." + "Lưu thông tin thất bại, Vui lòng thử lại !";
				}
			}

			// Names and values are paired by position, so the two arrays must keep the same order
			// and length (11 entries each).
			String[] param = new String[] {"lat", "lon","khId","ddkdId","provider","distanceCustomer","npp_fk","tester", "loaiviengtham","chupAnh1",
					"hinhAnhBytes1"};
			
			// When no photo is taken, hinhAnhBytes stays null and chupAnh1 is "0".
			String[] value = new String[] {this.lat, this.lon, this.khId,info.ddkdId,this.provider,distance+"", info.nppId,"",
					viengthamIdentitycode+"",(chupAnh)?"1":"0", hinhAnhBytes};
			
			String result = Model.getResultFromService("KhachHang_ViengThamNew", info.url, param, value, 
					"DaiDienKinhDoanh", "Viếng thăm khách hàng", 0);
			
			return result;
		} 
		catch (Exception e)
		{
			Log.d("DaiDienKinhDoanh", "ViengThamKhachHang: Exception Message = " + e.getMessage());
			return "Lỗi:" + e.getMessage();
		}
	}
	
	/**
	 * Posts a free-text visit note for this customer and returns the service reply, or "Lỗi:" plus
	 * the message on an exception.
	 */
	public String GhichuViengThamKhachHang(MainInfo info, String ghichu)
	{
		try
		{
			String[] param = new String[] {"khId", "ddkdId","npp_fk", "ghichu","tester"};
			
			String[] value = new String[] {this.khId,info.ddkdId,info.nppId,ghichu,""};
			
			String result = Model.getResultFromService("KhachHang_GhiChuViengTham", info.url, param, value, "DaiDienKinhDoanh", 
					"Ghi chú viếng thăm khách hàng", 0);
			return result;
		}
		catch (Exception e)
		{
			Log.d("DaiDienKinhDoanh", "ViengThamKhachHang: Exception Message = " + e.getMessage());
			return "Lỗi:" + e.getMessage();
		}
	}
	
	/**
	 * Records a failed visit. Besides the note, it sends this object's lat/lon and the current
	 * customer's coordinates so both positions reach the service.
	 */
	public String GhichuViengThamKhachHangThatBai(MainInfo info, String ghichu)
	{
		try
		{
			String[] param = new String[] {"khId", "ddkdId","npp_fk", "Diaban_fk", "ghichu", "lat", "lon", "Khlat", "KHlon" };
			
			String[] value = new String[] {this.khId, info.ddkdId, info.nppId, info.Diaban_fk, ghichu, 
					this.lat, this.lon, info.currentKh.lat + "", info.currentKh.lon + ""};
			
			String result = Model.getResultFromService("KhachHang_GhiChuViengThamThatBai", info.url, param, value, "DaiDienKinhDoanh", 
					"Ghi chú viếng thăm khách hàng", 0);
			return result;
		}
		catch (Exception e)
		{
			Log.d("DaiDienKinhDoanh", "KhachHang_GhiChuViengThamThatBai: Exception Message = " + e.getMessage());
			return "Lỗi:" + e.getMessage();
		}
	}
	
	/**
	 * Asks the service to store this object's coordinates as the customer's location and maps the
	 * numeric reply to a user message.
	 */
	public String XacDinhToaDoKhachHang(MainInfo info)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_XacDinhToaDo",DaiDienKinhDoanh.class);
		// Sets the envelope to ksoap2's .NET-style encoding, as the other hand-built calls here
		// do.
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		String result = "";
		String METHOD_NAME = "KhachHang_XacDinhToaDo";
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			//Them thuoc tinh
			request.addProperty("lat", this.lat);
			request.addProperty("lon", this.lon);
			request.addProperty("khId", this.khId);
			request.addProperty("ddkdId", this.ddkdId);
			request.addProperty("provider", this.provider);
			request.addProperty("tester", "");
			
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: lat = " + this.lat);
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: lon = " + this.lon);
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: khId = " + this.khId);
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: ddkdId = " + this.ddkdId);
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: provider = " + this.provider);
			
			//Tao envelope
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			//goi ham
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			int re = 0;
			try
			{
				// A non-numeric reply leaves re at 0, so it falls through to the string checks and
				// then to the generic failure text.
				re = Integer.parseInt(result);
			}
			catch (Exception e) { }
			
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: result = " + result);
			
			// Any positive reply counts as success, for example "12"; only -1, -2 and -5 get their
			// own messages, and "0" or "-3" gives the generic failure.
			if(re > 0)
				result = "Cập nhật vị trí thành công!";
			else if (result.equals("-1"))
				result = "Lỗi dữ liệu truyền không đúng định dạng!";
			else if (result.equals("-2"))
				result = "Khách hàng này đã được xác định tọa độ trước đây!" +
						"\nBạn cần liên hệ admin nếu muốn xác định lại tọa độ!";
			else if (result.equals("-5"))
				result = "Tọa độ không hợp lệ!";
			else
				result = "Cập nhật vị trí thất bại!";
		}
		catch (Exception ex)
		{
			Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: Exception Message = " + ex.getMessage());
			result = "Xảy ra lỗi khi cập nhật vị trí! :" + ex.getMessage();
		}
		
		return result;
	}
	
	
	/**
	 * Reports leaving the store and maps the reply code to a message.
	 */
	public String RoiKhoiCuaHang(MainInfo info)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_RoiKhoi",DaiDienKinhDoanh.class);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;
		
		
		String result = null;
		String METHOD_NAME = "KhachHang_RoiKhoi";
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			
			//Them thuoc tinh
			request.addProperty("khId", this.khId);
			request.addProperty("ddkdId", this.ddkdId);
			request.addProperty("npp_fk",info.nppId);
			request.addProperty("tester","");

			request.addProperty("lat", this.lat);
			request.addProperty("lon", this.lon);
			
			Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: khId = " + this.khId);
			Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: ddkdId = " + this.ddkdId);
			
			//Tao envelope
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			//goi ham
			transport.call(NAMESPACE+METHOD_NAME, envelope);
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			
			// "1" is success, and -133, -222 and -333 each have their own text. Every other reply,
			// "0" included, is shown as "you must visit before leaving".
			if (result.equals("1")){
				result = "Rời khỏi thành công!";
			}else if (result.equals("-133")){
				result = "Chưa viếng thăm đủ 5 phút";
			}else if (result.equals("-222")){
				result = "Tọa độ không chính xác";
			}else if(result.equals("-333")){
				result = "Chưa xác định tọa độ KH";
			}else
				result = "Bạn phải viếng thăm trước khi bấm rời khỏi!";
		}
		catch (Exception ex)
		{
			Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: Exception Message = " + ex.getMessage());
			result = "Xảy ra lỗi khi cập nhật vị trí!" + "\n(" +ex.getMessage() + ")";
		}
		
		return result;
	}
	
	
	/**
	 * Ignores its arguments and always returns the same fixed "offline not working" message.
	 */
	public String RoiKhoiCuaHang_Offline(Context context, MainInfo info)
	{
		String result = null;
		result = "Cập nhật vị trí offline không hoạt động!";
		
		return result;
	}
	
	
	/**
	 * @return the ddkdId
	 */
	public String getDdkdId() {
		return ddkdId;
	}

	/**
	 * @param ddkdId the ddkdId to set
	 */
	public void setDdkdId(String ddkdId) {
		this.ddkdId = ddkdId;
	}

	/**
	 * @return the khId
	 */
	public String getKhId() {
		return khId;
	}

	/**
	 * @param khId the khId to set
	 */
	public void setKhId(String khId) {
		this.khId = khId;
	}

	/**
	 * @return the lat
	 */
	public String getLat() {
		return lat;
	}

	/**
	 * @param lat the lat to set
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * @return the lon
	 */
	public String getLong() {
		return lon;
	}

	/**
	 * @param lon the lon to set
	 */
	public void setLon(String lon) {
		this.lon = lon;
	}

	/**
	 * @return the provider
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * @param provider the provider to set
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}
	
	/**
	 * Formats the current local time as, for example, "2000-01-31 08:05:09".
	 */
	private String getDateTime() 
	{
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(c.getTime());
	}
	
	/**
	 * Static password change that takes the representative id as an argument instead of from an
	 * instance. It returns the MSG column of the first returned row.
	 */
	public static String ThayDoiMatKhau(MainInfo info, String ddkdId, String oldPass, String newPass)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "ThayDoiMatKhau",DaiDienKinhDoanh.class);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;
		
		
		String result = "";
		String methodName = "DDKD_ThayDoiMatKhau";
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, methodName);
			
			//Them thuoc tinh
			request.addProperty("ddkdId", ddkdId);
			request.addProperty("matkhaucu", oldPass);
			request.addProperty("matkhaumoi",newPass);
			request.addProperty("buildVersion", "FiRe-2021-10-26");
			request.addProperty("tester", "");

			
			Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "ddkdId = " + ddkdId);
			
			//Tao envelope
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			//goi ham
			transport.call(NAMESPACE + methodName, envelope);
			
			SoapObject response = (SoapObject) envelope.getResponse();
			// Walks down to the row set: the response's second property, then that property's
			// first child, whose children are the rows.
			SoapObject response2 = (SoapObject) response.getProperty(1);
			SoapObject response3 = (SoapObject) response2.getProperty(0);

			int num = response3.getPropertyCount();

			// A reply with no rows gives an error text ending in "(0 dòng)" instead of failing on
			// the first row.
			if (num > 0)
			{
				SoapObject item = (SoapObject) response3.getProperty(0);
				result = item.getProperty("MSG").toString();
				Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "Msg = " + result);
			}
			else
				result = "Xảy ra lỗi khi cập nhật!" + "\n(0 dòng)";

		}
		catch (Exception ex)
		{
			Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "Exception Message = " + ex.getMessage());
			result = "Xảy ra lỗi khi cập nhật!" + "\n(" +ex.getMessage() + ")";
		}
		
		return result;
	}
	
	/**
	 * Starts a lunch break. It returns a pair: [0] is the RESULT column and [1] the MSG column of
	 * the first row.
	 */
	public String[] NghiTrua_BatDau(MainInfo info)
	{
		String[] result = new String[2];
		
		String methodName = "DDKD_NghiTrua_BatDau";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, methodName,DaiDienKinhDoanh.class);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, methodName);
			
			//Them thuoc tinh
			request.addProperty("ddkdId", this.ddkdId);
			request.addProperty("buildVersion", "FiRe-2021-10-26");

			Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "url = " + info.url);
			Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "ddkdId = " + this.ddkdId);
			
			//Tao envelope
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			//goi ham
			transport.call(NAMESPACE + methodName, envelope);
			
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject response2 = (SoapObject) response.getProperty(1);
			SoapObject response3 = (SoapObject) response2.getProperty(0);

			int num = response3.getPropertyCount();
			
			Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "result count = " + num);

			if (num > 0)
			{
				SoapObject item = (SoapObject) response3.getProperty(0);
				result[0] = item.getProperty("RESULT").toString();
				result[1] = item.getProperty("MSG").toString();
			}
			else
			{
				// "0" with an empty message means the service returned no rows; the catch also
				// uses "0" but puts the exception message in [1].
				result[0] = "0";
				result[1] = "";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			result[0] = "0";
			result[1] = ex.getMessage();
		}

		return result;
	}	
	
	/**
	 * Ends a lunch break. Its request, reply walk and pair result are the same as in
	 * NghiTrua_BatDau.
	 */
	public String[] NghiTrua_KetThuc(MainInfo info)
	{
		String[] result = new String[2];
		
		String methodName = "DDKD_NghiTrua_KetThuc";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, methodName,DaiDienKinhDoanh.class);
		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;
		
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, methodName);
			
			//Them thuoc tinh
			request.addProperty("ddkdId", this.ddkdId);
			request.addProperty("buildVersion", "FiRe-2021-10-26");

			
			Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "url = " + info.url);
			Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "ddkdId = " + this.ddkdId);
			
			//Tao envelope
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			//goi ham
			transport.call(NAMESPACE + methodName, envelope);
			
			SoapObject response = (SoapObject) envelope.getResponse();
			SoapObject response2 = (SoapObject) response.getProperty(1);
			SoapObject response3 = (SoapObject) response2.getProperty(0);

			int num = response3.getPropertyCount();
			
			Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "result count = " + num);
			
			if (num > 0)
			{
				SoapObject item = (SoapObject) response3.getProperty(0);
				result[0] = item.getProperty("RESULT").toString();
				result[1] = item.getProperty("MSG").toString();
			}
			else
			{
				result[0] = "0";
				result[1] = "";
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			result[0] = "0";
			result[1] = ex.getMessage();
		}

		return result;
	}
	
	/**
	 * Returns the unread notice count for info.ddkdId, or -1 when the call fails or the reply is
	 * not an integer.
	 */
	public static int ddkd_getThongBaoChuaDoc(MainInfo info)
	{
		int result = -1;
		
		String methodName = "ThongBao_GetThongBaoChuaDoc";
		String[] param = new String[] { "ddkdId" };
		String[] value = new String[] { info.ddkdId };
		
		String res = Model.getResultFromService(methodName, info.url, param, value, "DaiDienKinhDoanh." + "ddkd_getThongBaoChuaDoc", 
				"Lấy thông báo chưa đọc", 0);
		
		// This matches the "Xảy ra lỗi khi" error text, so such a reply maps to -1 before any
		// parse is tried.
		if (res.indexOf("Xảy ra lỗi khi") >= 0)
			result = -1;
		else
		{
			try 
			{
				result = Integer.parseInt(res);
			}
			catch (NumberFormatException e)
			{
				Log.d("DaiDienKinhDoanh." + "ddkd_getThongBaoChuaDoc", "Rớt cmn mạng");
			}
		}
		
		return result;
	}
	
	/**
	 * Sends the representative's current position and data usage; type is always "0" and imei
	 * empty. It returns the service reply, or "0" on an exception.
	 */
	public static String guiToaDoDDKD(MainInfo info)
	{
		try
		{
			String methodName = "guiToaDoDDKD";
			String[] param = new String[] {"ddkdId", "lat", "lon", "imei", "type" , "dataused"};
			String[] value = new String[] {info.ddkdId, info.ddkdLat, info.ddkdLon, "", "0" , (info.datausage + "") };
			// The last argument here is 60000, where every other Model call in this class passes
			// 0.
			String result = Model.getResultFromService( methodName, info.url, param, value,"DaiDienKinhDoanh.guiToaDoDDKD", "Gui toa do server", 60000);
			return result;
		}
		catch(Exception ex)
		{
			Log.d("DangNhapActivity", "guiToaDoDDKD: Exception Message = "  + ex.getMessage());
			return "0";
		}			
	}	
}
