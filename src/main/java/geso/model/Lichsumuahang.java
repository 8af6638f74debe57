/*
 * Represents one product row of a customer's purchase history: product name, previous-month sales,
 * current-month sales and a type, all stored as strings. getLichsumuahang fills a list from the
 * LichSuBanHang SOAP operation. getLichsumuahang_Offline fills one from the local LichSuBanHang
 * table, ordered by type. getMsg makes the same SOAP call but returns a status text instead of
 * rows. Instances serve both as row values and as the loaders whose methods create further
 * instances.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Lichsumuahang
{
	final String NAMESPACE = "http://tempuri.org/";
	String tensp;
	String dsthangtruoc;
	String dstrongthang;
	String type;
	
	public Lichsumuahang(){
		this.tensp="";
		this.dsthangtruoc="";
		this.dstrongthang="";
		this.type = "";
	}

	/**
	 * The no-argument constructor leaves type empty, but this one sets it to "0".
	 */
	public Lichsumuahang(String tensp, String dsthangtruoc, String dstrongthang) {
		this.tensp = tensp;
		this.dsthangtruoc = dsthangtruoc;
		this.dstrongthang = dstrongthang;
		this.type = "0";
	}

	public String getTenSP() {
		return tensp;
	}
	
	public void setTenSP(String tensp) {
		this.tensp = tensp;
	}
	
	public String getDoanhsoThangTruoc() {
		return dsthangtruoc;
	}
	
	public void setDoanhsoThangTruoc(String dsthangtruoc) {
		this.dsthangtruoc = dsthangtruoc;
	}
	
	public String getDoanhsoTrongThang() {
		return dstrongthang;
	}
	
	public void setDoanhsoTrongThang(String dstrongthang) {
		this.dstrongthang = dstrongthang;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Reuses the caller's list when one is given, clearing it first, and returns that same
	 * reference. A null argument gets a new list.
	 */
	public List<Lichsumuahang> getLichsumuahang(MainInfo mInfo, String khId, int soThang, List<Lichsumuahang> lsmhList){
		if(lsmhList == null)
			lsmhList = new ArrayList<Lichsumuahang>();
		else
			lsmhList.clear();
		
		SoapSerializationEnvelope serializer = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		serializer.addMapping(NAMESPACE, "Lichsumuahang", this.getClass());
		serializer.dotNet = true;
		HttpTransportSE httpTranport = new HttpTransportSE(mInfo.url);
		httpTranport.debug = true;
		
		// Exceptions are caught and ignored. If one row lacks a field, parsing stops there, and
		// the returned list keeps the rows added before the error.
		try {
			SoapObject request = new SoapObject(NAMESPACE, "LichSuBanHang");
			
			request.addProperty("khId", khId);
			request.addProperty("sothang", soThang);
			
			serializer.setOutputSoapObject(request);
			
			serializer.bodyOut = request;
			httpTranport.call(NAMESPACE + "LichSuBanHang", serializer);
			
			// The rows are found at property 1 of the response and then property 0 of that. Each
			// child holds the named fields spTen, doanhsoThangtruoc, doanhsoTrongthang and type.
			SoapObject list = (SoapObject)serializer.getResponse();
			SoapObject listLSMH = (SoapObject)list.getProperty(1);
			SoapObject lichsumh = (SoapObject)listLSMH.getProperty(0);
			
			for(int i = 0; i < lichsumh.getPropertyCount(); i++){
				Lichsumuahang lshistore = new Lichsumuahang();
				SoapObject item =(SoapObject) lichsumh.getProperty(i);
				lshistore.setTenSP(item.getProperty("spTen").toString());
				lshistore.setDoanhsoThangTruoc(item.getProperty("doanhsoThangtruoc").toString());
				lshistore.setDoanhsoTrongThang(item.getProperty("doanhsoTrongthang").toString());
				lshistore.setType(item.getProperty("type").toString());
				lsmhList.add(lshistore);
			}
		} catch (Exception e){
		}
		
		return lsmhList;
	}
	
	/**
	 * The list must be non-null here, because it is cleared without a check. Each sales value is
	 * parsed with Double.parseDouble and turned back into text, so "1500" comes back as "1500.0".
	 * A non-numeric value throws NumberFormatException out of the method, and a null value throws
	 * NullPointerException.
	 */
	public List<Lichsumuahang> getLichsumuahang_Offline(Context _context, MainInfo mInfo, String khId, int soThang, List<Lichsumuahang> lsmhList){
		lsmhList.clear();
		
		// ODBH.info is a static field set before the helper is built, so the value is shared
		// across every ODBH instance.
		ODBH.info = mInfo;
		ODBH odbh =new ODBH(_context);
	
		String query = "select spTen, doanhsoThangtruoc, doanhsoTrongthang, type from LichSuBanHang order by type asc ";
		Cursor c = odbh.getAllDataFromQuery(query);
	
		// A null cursor, or one with no rows, leaves the list empty.
		if (c != null && c.moveToFirst()) {

			do {
				Lichsumuahang ob = new Lichsumuahang();
				double dstt =  Double.parseDouble(c.getString(1));
				double dstrt =  Double.parseDouble(c.getString(2));
				ob.setTenSP(c.getString(0));
				ob.setDoanhsoThangTruoc(Double.toString(dstt));
				ob.setDoanhsoTrongThang(Double.toString(dstrt));
				ob.setType(c.getString(3));
				lsmhList.add(ob);
			} while (c.moveToNext());
		}
		odbh.DBClose();
		return lsmhList;
	}

	/**
	 * Sends the same request as getLichsumuahang but reports through a returned string. Any
	 * exception returns a fixed prefix followed by the exception message.
	 */
	public String getMsg(MainInfo mInfo, String khId, int soThang){
		SoapSerializationEnvelope serializer = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		serializer.addMapping(NAMESPACE, "Lichsumuahang", this.getClass());
		serializer.dotNet = true;
		HttpTransportSE httpTranport = new HttpTransportSE(mInfo.url);
		httpTranport.debug = true;
		List<Lichsumuahang> lsmhList = new ArrayList<Lichsumuahang>();
	
		try {
			SoapObject request = new SoapObject(NAMESPACE, "LichSuBanHang");
			
			request.addProperty("khId", khId);
			request.addProperty("sothang", soThang);
			
			serializer.setOutputSoapObject(request);
			
			serializer.bodyOut = request;
			httpTranport.call(NAMESPACE + "LichSuBanHang", serializer);
			
			if(lsmhList.size() <= 0)
				return "1.Toi day, " + serializer.getResponse().toString();
			
			SoapObject list = (SoapObject)serializer.getResponse();
			SoapObject listLSMH = (SoapObject)list.getProperty(1);
			SoapObject lichsumh = (SoapObject)listLSMH.getProperty(0);
		
			for(int i = 0; i < lichsumh.getPropertyCount(); i++){
				Lichsumuahang lshistore = new Lichsumuahang();
				SoapObject item =(SoapObject) lichsumh.getProperty(i);
				lshistore.setTenSP(item.getProperty("spTen").toString());
				lshistore.setDoanhsoThangTruoc(item.getProperty("doanhsoThangtruoc").toString());
				lshistore.setDoanhsoTrongThang(item.getProperty("doanhsoTrongthang").toString());
				lshistore.setType(item.getProperty("type").toString());
				lsmhList.add(lshistore);
			}
			
			if(lsmhList.size() <= 0)
				return "Kh\u00f4ng t\u1ea3i \u0111\u01b0\u1ee3c...";
		} catch (Exception e){
			return "L\u1ed7i n\u00e8: " + e.getMessage();
		}
		return "";
	}
}
