/*
 * Represents a display-programme (CTTB) entry with an id, scheme and description, and offers
 * static loaders that build lists of them or return raw service results. getAllTB and getAll call
 * the getCTTBList SOAP method and convert each returned row. getAll_Offline reads the same kind of
 * rows from the local CTTB table for the logged-in user, and both it and getAll put a placeholder
 * row with id -1 first. LuuChtuongTRinhTB, getChuongTrinhTBTL and HienThiCTTBKH pass
 * parameter-name and value arrays to Model.getResultFromServiceTB and return its string. The
 * service methods catch exceptions and turn them into a log line, an empty or prefixed string, or
 * the rows built so far.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Cttrungbay
{
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Changed only through isSelected/setSelected; no loader here sets it.
	 */
	private boolean selected;
	public Cttrungbay()
	{
		
	}
	
	String id="";
	String scheme="";
	String diengiai="";
	/**
	 * sodk is filled only by getAllTB, from DANGKY; no method here sets ischeck.
	 */
	public String ischeck="";
	public String sodk ="";
	
	/**
	 * Used by getAll and getAll_Offline for the leading placeholder row with id -1.
	 */
	public Cttrungbay(String id ,String scheme )
	{
		this.id=id;
		this.scheme=scheme;
	}
	
	
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getId()
	{
		return this.id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
	
	public String getScheme()
	{
		return this.scheme;
	}

	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}
	/**
	 * Sends the customer and rep ids with cttb to ThemChuongTrinhTBm. On an exception it returns
	 * the message after a fixed error prefix instead of throwing, so callers must inspect the
	 * string.
	 */
	public static String LuuChtuongTRinhTB(MainInfo info, String cttb) {
		try {

			String[] param = new String[] { "khId", "ddkdId", "CTTB" };
			String[] values = new String[] { info.khId, info.ddkdId, cttb };
			return Model.getResultFromServiceTB("ThemChuongTrinhTBm", info.url,
					param, values, "Cttrungbay", "Cttrungbay", 0);
		} catch (Exception e) {
			Log.d("Cttrungbay", "ThemChuongTrinhTB: Exception Message = "
					+ e.getMessage());
			return "Lỗi:" + e.getMessage();
		}
	}
	/**
	 * Unlike the other string methods, an exception here yields an empty string with no log line.
	 */
	public static String getChuongTrinhTBTL(MainInfo info, String khId, String ddhId, String isreliv) {
		try
		{
			String[] param = new String[] { "nppId", "ddkdId", "khId", "donhangid", "isreliv" };
			String[] values = new String[] { info.nppId, info.ddkdId, khId, ddhId, isreliv };
			return Model.getResultFromServiceTB("Donhang_HienThiTBTL", info.url, param, values, "Donhang_HienThiTBTL", "Tien tra trung bay", 0);
		} catch (Exception e) {
			return "";
		}
	} 
	//LayCTtrungbay
	public static List<Cttrungbay> getAllTB(MainInfo info,String khId) 
	{
		// Same envelope setup as getAll, except that only khId is sent and no placeholder row is
		// added.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "getCTTBList", Cttrungbay.class);
		envelope.dotNet = true;
		
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		String METHOD_NAME = "getCTTBList";

		List<Cttrungbay> cttblist = new ArrayList<Cttrungbay>();

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("khId", khId);
			envelope.setOutputSoapObject(request);
			Log.d("getCTTBList khId", request.toString());
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			// The rows are the children of the first child of the result's second child.
			response = (SoapObject) response.getProperty(1);
			response = (SoapObject) response.getProperty(0);
			int count = response.getPropertyCount();
			Log.d("getCTTBList count", count + "");
			for (int i = 0; i < count; i++) {
				Cttrungbay cttb =new  Cttrungbay();
				SoapObject lst = (SoapObject) response.getProperty(i);
				// These reads are not guarded one by one: if one fails, the outer catch ends the
				// loop and the rows already added are returned.
				cttb.setId(lst.getProperty("CTTBID").toString());
				cttb.setScheme(lst.getProperty("SCHEME").toString());
				cttb.setDienGiai(lst.getProperty("DIENGIAI").toString());
				// Only this loader fills sodk.
				cttb.sodk=lst.getProperty("DANGKY").toString();
				cttblist.add(cttb);
			}
		} catch (Exception ex) {
			Log.d("getCTTBList kq", ex.toString());
		}
		return cttblist;
		
	}
	/**
	 * Looks up the list for info.khId rather than a passed-in customer id; an exception gives the
	 * prefixed message.
	 */
	public static String HienThiCTTBKH(MainInfo info) {
        try {
            String[] param = new String[]
                    {
                            "khId"
                    };
            String[] values = new String[]
                    {
                            info.khId
                    };
            return Model.getResultFromServiceTB(
                    "LayDanhSachTBKHDK", info.url, param, values,
                    "LayDanhSachTBKHDK", "LayDanhSachTBKHDK", 0);
        } catch (Exception e) {
            Log.d("LayDanhSachTBKHDK", "LayDanhSachTBKHDK: Exception Message = " + e.getMessage());
            return "Lỗi:" + e.getMessage();
        }
    }
	//LayCTtrungbay_Offline
	public static List<Cttrungbay> getAll_Offline(Context context, MainInfo info,
			String nppId,String khId ) 
	{
		List<Cttrungbay> cttblist = new ArrayList<Cttrungbay>();
		Cttrungbay row = new  Cttrungbay("-1", "Chọn CTTB");
		cttblist.add(row);
		
		// ODBH.info is a shared static field, assigned before the database helper is opened.
		ODBH.info = info;		
		ODBH db = new ODBH(context);		
		// escape single quotes so the login name cannot break out of the SQL literal
		Cursor cursor = db.getAllDataFromQuery(" " +
				" SELECT PK_SEQ, SCHEME, DIENGIAI  " +
				" FROM CTTB WHERE DANGNHAP = '" + String.valueOf(info.TenDangNhap).replace("'", "''") + "' ");
				
		// A null or empty cursor leaves only the placeholder row in the list.
		if (cursor != null && cursor.moveToFirst()) 
		{
			do 
			{
				row = new  Cttrungbay();
				row.setId(cursor.getString(0));
				row.setScheme(cursor.getString(1));
				row.setDienGiai(cursor.getString(2));
				cttblist.add(row);
			} 
			while (cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
							
		db.DBClose();		
		return cttblist;
	}
	
	/**
	 * Sends both nppId and khId; DANGKY is not read here, so sodk stays empty on these rows.
	 */
	public static List<Cttrungbay> getAll(MainInfo info,String nppId,String khId ) 
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "getCTTBList", Cttrungbay.class);
		envelope.dotNet = true;
		
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		String METHOD_NAME = "getCTTBList";

		List<Cttrungbay> cttblist = new ArrayList<Cttrungbay>();
		Cttrungbay row = new  Cttrungbay("-1", "Chọn CTTB");
		cttblist.add(row);

		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("nppId", nppId);
			request.addProperty("khId", khId);
			Log.d("getCTTBList nppId", nppId);
			Log.d("getCTTBList khId", khId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + METHOD_NAME, envelope);
			SoapObject response = (SoapObject) envelope.getResponse();
			response = (SoapObject) response.getProperty(1);
			response = (SoapObject) response.getProperty(0);
			int count = response.getPropertyCount();
			Log.d("getCTTBList count", count + "");
			for (int i = 0; i < count; i++) {
				Cttrungbay cttb =new  Cttrungbay();
				SoapObject lst = (SoapObject) response.getProperty(i);
				cttb.setId(lst.getProperty("CTTBID").toString());
				cttb.setScheme(lst.getProperty("SCHEME").toString());
				cttb.setDienGiai(lst.getProperty("DIENGIAI").toString());
				cttblist.add(cttb);
			}
		} catch (Exception ex) {
			Log.d("getCTTBList kq", ex.toString());
		}
		return cttblist;
		
	}
	public String getDienGiai()
	{
		return this.diengiai;
	}

	public void setDienGiai(String diengiai)
	{
		this.diengiai = diengiai;
	}
	
	
}
