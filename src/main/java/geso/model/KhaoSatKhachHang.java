/*
 * Holds a surveyed customer's profile and the list of that customer's per-question survey results,
 * and sends survey answers to a SOAP web service. SaveToServer flattens thuchienList through
 * getThucHienListData, which joins each item's toData output with ";". It posts that text together
 * with the sales rep, customer and document-type ids taken from MainInfo. The static
 * SaveCauhoiDaungay posts a caller-built answer string to a different operation. Both calls return
 * the server's reply text, or "-1" after any exception.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KhaoSatKhachHang extends Model{
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String ten ;
	private String sodienthoai;
	
	private String diachi;
	private String tuoi;
	private String doituong;
	private String muctieu;
	private String thunhap;
	private String gioitinh;
	
	/**
	 * Public and mutable, so code outside the class may replace or null it; getThucHienListData
	 * checks for null before walking it.
	 */
	public List<KhaoSatThucHien> thuchienList;
	
	public KhaoSatKhachHang(){
		this.id = "";
		this.ten = "";
		this.sodienthoai = "";
		this.diachi = "";
		this.tuoi = "";
		this.doituong = "";
		this.muctieu = "";
		this.thunhap = "";
		this.gioitinh = "";
		
		this.thuchienList = new ArrayList<KhaoSatThucHien>();
	}
	
	/**
	 * Calls the KhaoSat_Luu operation at mInfo.url and returns the primitive reply as text. The
	 * profile fields of this object are not sent, only ids from mInfo and the encoded answers.
	 */
	public String SaveToServer(MainInfo mInfo){
		SoapSerializationEnvelope serializer = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		serializer.addMapping("http://tempuri.org/", "KhaoSat_Luu", this.getClass());
		// With dotNet set, ksoap2 encodes the request in the form a .NET service expects.
		serializer.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(mInfo.url);
		httpTranport.debug = true;
		
		
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "KhaoSat_Luu");
			request.addProperty("ddkdId", mInfo.ddkdId);  // tham so truyen vao web service
			request.addProperty("khId", mInfo.khId);	
			request.addProperty("loaict", mInfo.loai_ct);	
			// getThucHienListData is evaluated again for the log line below, so the list is
			// encoded twice per save.
			request.addProperty("traloi", this.getThucHienListData());	
			
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "ddkdId = " + mInfo.ddkdId);
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "thongtinkhachhang = " + mInfo.khId);
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "loaict = " + mInfo.loai_ct);
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "traloi = " + this.getThucHienListData());
			
			serializer.setOutputSoapObject(request);
			
			String SOAP_ACTION = "http://tempuri.org/" + "KhaoSat_Luu";
			serializer.bodyOut = request;
			
			httpTranport.call(SOAP_ACTION, serializer);
			// The cast assumes a single primitive result. A complex reply throws
			// ClassCastException and a null reply throws NullPointerException on toString, and
			// both end in the catch block.
			SoapPrimitive response = (SoapPrimitive) serializer.getResponse();
			String msg = response.toString();
			return msg;
		} catch (Exception e) {
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "Exception Message = " + e.getMessage());
			// Network errors, SOAP faults and cast failures all collapse into this one value, so
			// callers cannot tell them apart.
			return "-1";
		}
	}
	
	public void setTen(String ten) {
		this.ten = ten;
	}
	public String getTen() {
		return this.ten;
	}
	public void setSodienthoai(String sodienthoai) {
		this.sodienthoai = sodienthoai;
	}
	public String getSodienthoai() {
		return this.sodienthoai;
	}
	public void setGioitinh(String gioitinh) {
		this.gioitinh = gioitinh;
	}
	public String getGioitinh() {
		return this.gioitinh;
	}
	public void setDiachi(String diachi) {
		this.diachi = diachi;
	}
	public String getDiachi() {
		return this.diachi;
	}
	
	public void setTuoi(String tuoi) {
		this.tuoi = tuoi;
	}
	public String getTuoi() {
		return this.tuoi;
	}
	
	public void setDoituong(String doituong) {
		this.doituong = doituong;
	}
	public String getDoituong() {
		return this.doituong;
	}
	
	public void setMuctieu(String muctieu) {
		this.muctieu = muctieu;
	}
	public String getMuctieu() {
		return this.muctieu;
	}
	
	public void setThunhap(String thunhap) {
		this.thunhap = thunhap;
	}
	public String getThunhap() {
		return this.thunhap;
	}
	
	
	
	public String toString() {
		return "KhaoSatKhachHang " +
				"{" +
					"id: '" + this.id + 
					"', ten: " + this.ten +
					", sodienthoai: " + this.sodienthoai +
					", gioitinh: " + this.gioitinh +
					", diachi: " + this.diachi +
					", tuoi: " + this.tuoi +
					", doituong: " + this.doituong +
					", muctieu: " + this.muctieu +
					", thunhap: " + this.thunhap +
					", " +
					"}";
	}

	/**
	 * Joins the eight profile fields with "#" in a fixed order and leaves out id. A value that
	 * itself contains "#" would shift every later field by one position.
	 */
	public String toData(){
		return 
			this.ten + "#" +
			this.sodienthoai + "#" +
			this.gioitinh + "#" +
			this.diachi + "#" +
			this.tuoi + "#" +
			this.doituong + "#" +
			this.muctieu + "#" +
			this.thunhap;
	}
	
	/**
	 * Example: two results that encode as "5##1#0#0#0#0" and "6#abc#0#0#0#0#0" give
	 * "5##1#0#0#0#0;6#abc#0#0#0#0#0". The separator goes only between items, and an empty or null
	 * list gives "".
	 */
	public String getThucHienListData(){
		String str = "";
		
		if(this.thuchienList != null){
			for(int i = 0; i < this.thuchienList.size(); i++){
				str += this.thuchienList.get(i).toData();
				
				if(i < this.thuchienList.size() - 1)
					str += ";";	
			}
		}
		
		return str;
	}

	/**
	 * Static variant that sends only the sales rep id and a caller-built answer string to
	 * Cauhoi_LuuCauhoidaungay. It returns "-1" on failure in the same way and also prints the
	 * stack trace.
	 */
	public static String SaveCauhoiDaungay(MainInfo mInfo, String traloi) {
		SoapSerializationEnvelope serializer = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		serializer.addMapping("http://tempuri.org/", "Cauhoi_LuuCauhoidaungay", KhaoSatKhachHang.class);
		serializer.dotNet = true;
		HttpTransportSE httpTranport = new HttpTransportSE(mInfo.url);
		httpTranport.debug = true;
		try {
			SoapObject request = new SoapObject("http://tempuri.org/", "Cauhoi_LuuCauhoidaungay");
			request.addProperty("ddkdId", mInfo.ddkdId);  // tham so truyen vao web service
			request.addProperty("traloi", traloi);	
			Log.d("Cauhoi_LuuCauhoidaungay", mInfo.ddkdId); 
			Log.d("Cauhoi_LuuCauhoidaungay", traloi);
			
			request.toString();
			
			serializer.setOutputSoapObject(request);
			
			String SOAP_ACTION = "http://tempuri.org/" + "Cauhoi_LuuCauhoidaungay";
			serializer.bodyOut = request;
			httpTranport.call(SOAP_ACTION, serializer);
			SoapPrimitive response = (SoapPrimitive) serializer.getResponse();
			String msg = response.toString();
			return msg;
		} catch (Exception e) {
			Log.d("KhaoSatKhachHang", "SaveToServer: " + "Exception Message = " + e.getMessage());
			e.printStackTrace();
			return "-1";
		}
	}
}
