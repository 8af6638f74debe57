/*
 * Loads a list of schemes (scheme, description, start, end, budget, used) into six parallel
 * arrays, either from the SOAP service getCTKMList for the distributor and today's date or from
 * the local CTKM table for the logged-in user. Index i across all arrays describes one scheme, and
 * count holds how many were loaded. A new instance has count 0 and empty arrays, and a successful
 * load replaces them.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetCtkm
{
	final String SOAP_ACTION = "http://tempuri.org/getCTKMList";
	final String METHOD_NAME = "getCTKMList";
	final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Row count of the last load; after a successful load each array below has this length, and
	 * getSize returns it.
	 */
	private int count = 0;
	private String[] scheme = new String[]{};
	private String[] diengiai = new String[]{};
	private String[] tungay = new String[]{};
	private String[] denngay = new String[]{};
	private String[] ngansach = new String[]{};
	private String[] dadung = new String[]{};
	
	public GetCtkm()
	{}
	
	@Override
	public String toString()
	{
		return 
				"CTKM {scheme:'"+this.scheme+"', " +
				"diengiai:'"+this.diengiai+"', " +
				"tungay:'"+this.tungay+"', " +
				"denngay:'"+this.denngay+"', " +
				"ngansach:'"+this.ngansach+"', " +
				"dadung:'"+this.dadung+"'}";
	}
	
	/**
	 * Failures are only logged. If one happens before the response is read, the earlier arrays
	 * stay. If it happens inside the loop, the new arrays keep null in the unfilled slots while
	 * count already reports the full size.
	 */
	public void getAll(MainInfo global)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(this.NAMESPACE, "GetCtkm", this.getClass());

		envelope.dotNet = true;
		HttpTransportSE transport = new HttpTransportSE(global.url);
		transport.debug = true;

		try
		{
			SoapObject request = new SoapObject(this.NAMESPACE, this.METHOD_NAME);

			//them tham so de goi webservice
			request.addProperty("nppId", global.nppId);
			// The date sent is today's, from getDateTime.
			request.addProperty("ngay", this.getDateTime());
			
			Log.d("GetCtkm", request.toString());
			
			envelope.setOutputSoapObject(request);

			envelope.bodyOut = request;
			transport.call(this.SOAP_ACTION, envelope);
			
			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject mang = (SoapObject) result.getProperty(1);
			SoapObject listCTKM = (SoapObject) mang.getProperty(0);

			this.count = listCTKM.getPropertyCount();
			
			Log.d("count ctkm", "count = " + this.count);
			
			this.scheme = new String[this.count];
			this.diengiai = new String[this.count];
			this.tungay = new String[this.count];
			this.denngay = new String[this.count];
			this.ngansach = new String[this.count];
			this.dadung = new String[this.count];
			
			SoapObject ctkm;

			for(int i = 0; i < this.count; i++)
			{
				ctkm = (SoapObject) listCTKM.getProperty(i);
				Log.d("count ctkm", "count = " + ctkm.toString());
				
				this.scheme[i] = ctkm.getProperty("SCHEME").toString();
				this.diengiai[i] = ctkm.getProperty("DIENGIAI").toString();
				this.tungay[i] = ctkm.getProperty("TUNGAY").toString();
				this.denngay[i] = ctkm.getProperty("DENNGAY").toString();
				this.ngansach[i] = ctkm.getProperty("NGANSACH").toString();
				this.dadung[i] = ctkm.getProperty("DADUNG").toString();
			}
		}
		catch(Exception ex)
		{
			Log.d("GetCtkm", "getAll: " + ex.getMessage());
		}
	}
	
	public void getAll_Offline(Context context, MainInfo mainInfo)
	{
		// Counts the rows in a first pass to size the arrays, then rewinds and copies them.
		// ngansach and dadung are set to "-" because the local query has no such columns. With no
		// rows, count and the arrays keep their earlier values.
		ODBH.info = mainInfo;
		ODBH odbh = new ODBH(context);
		
		String query = 
			" SELECT SCHEME, DIENGIAI, TUNGAY, DENNGAY " +
			" FROM CTKM " +
			" WHERE DANGNHAP = " + DatabaseUtils.sqlEscapeString(String.valueOf(mainInfo.TenDangNhap)) + " ";
		
		Log.d("GetCtkm.getAll_Offline", "query = " + query);
		
		Cursor cursor = odbh.getAllDataFromQuery(query);
		
		if(cursor != null && cursor.moveToFirst())
		{
			int count = 0;
			
			do
			{
				count++;
			}
			while(cursor.moveToNext());
			
			this.count = count;
			
			this.scheme = new String[count];
			this.diengiai = new String[count];
			this.tungay = new String[count];
			this.denngay = new String[count];
			this.ngansach = new String[count];
			this.dadung = new String[count];
			
			cursor.moveToFirst();
			count = 0;
			
			do
			{
				this.scheme[count] = cursor.getString(0);
				this.diengiai[count] = cursor.getString(1);
				this.tungay[count] = cursor.getString(2);
				this.denngay[count] = cursor.getString(3);
				this.ngansach[count] = "-";
				this.dadung[count] = "-";
				
				count++;
			}
			while(cursor.moveToNext());
		}
		
		odbh.DBClose();
	}
	
	public int getSize()
	{
		return this.count;
	}
	
	/**
	 * Getters return the internal arrays themselves, so a change made through them alters this
	 * object.
	 */
	public String[] getScheme()
	{
		return this.scheme;
	}
	
	public String[] getDiengiai()
	{
		return this.diengiai;
	}
	
	public String[] getTungay()
	{
		return this.tungay;
	}
	
	public String[] getDenngay()
	{
		return this.denngay;
	}
	
	public String[] getNgansach()
	{
		return this.ngansach;
	}
	
	public String[] getDadung()
	{
		return this.dadung;
	}
	
	private String getDateTime() 
	{
		// Formats as yyyy-MM-dd in the device's default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
