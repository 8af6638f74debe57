/*
 * Serves both as a record of seven String fields and as a loader of such records over SOAP.
 * getList turns each row of KhaoSat_GetList into a new instance. getCauhoiDaungay returns the
 * first row of Cauhoi_getCauhoiDaungay, or null. The loaders never read or change the fields of
 * the instance they are called on. getList_Offline always returns an empty list.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KhaoSat
{
	final String NAMESPACE = "http://tempuri.org/";
	private String id,tieude,diengiai,bophan,socauhoi,loaict,doituong;
	
	/**
	 * Every field starts as "", so getters on a new instance return "" rather than null.
	 */
	public KhaoSat()
	{
		this.doituong = "";
		this.id = "";
		this.tieude = "";
		this.diengiai = "";
		this.bophan = "";
		this.socauhoi = "";
		this.loaict = "";
	}

	public String getDoituong() {
		return doituong;
	}

	public void setDoituong(String doituong) {
		this.doituong = doituong;
	}

	public String getLoaict() {
		return loaict;
	}

	public void setLoaict(String loaict) {
		this.loaict = loaict;
	}

	public void setId(String id){this.id = id;}
	
	public String getId(){return this.id;}
	
	public void setTieude(String tieude){this.tieude = tieude;}
	
	public String getTieude(){return this.tieude;}
	
	public void setDiengiai(String diengiai){this.diengiai = diengiai;}
	
	public String getDiengiai(){return this.diengiai;}
	
	public void setBophan(String bophan){this.bophan = bophan;}
	
	public String getBophan(){return this.bophan;}
	
	public void setSocauhoi(String socauhoi){this.socauhoi = socauhoi;}
	
	public String getSocauhoi(){return this.socauhoi;}
	
	/**
	 * Takes no request parameters. Exceptions are swallowed, so a failed call returns an empty or
	 * partial list, never null.
	 */
	public List<KhaoSat> getList(MainInfo mainInfo)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE,"KhaoSat", this.getClass());
    	envelope.dotNet = true;		    
    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
    	transport.debug = true;
    	List<KhaoSat> ds = new ArrayList<KhaoSat>();
    	
    	try 
    	{
	    	SoapObject request = new SoapObject(NAMESPACE, "KhaoSat_GetList");
	    	envelope.setOutputSoapObject(request);
	    	envelope.bodyOut = request;
	    	
	    	transport.call(NAMESPACE + "KhaoSat_GetList", envelope);
	        SoapObject result = (SoapObject) envelope.getResponse();
	        
	        SoapObject manyResult = (SoapObject) result.getProperty(1);
	        SoapObject results = (SoapObject) manyResult.getProperty(0);
	        
	        int count = results.getPropertyCount();
	        
	        for (int i = 0; i < count; i++)
	        {
				KhaoSat k = new KhaoSat();
				
				// Each row must carry all seven properties; a missing one throws, ends the loop
				// and keeps only the earlier rows.
				SoapObject temp = (SoapObject)results.getProperty(i);
				k.setId(temp.getProperty("PK_SEQ").toString());
				k.setTieude(temp.getProperty("TIEUDE").toString());	
				k.setDiengiai(temp.getProperty("DIENGIAI").toString());
				k.setBophan(temp.getProperty("BOPHAN").toString());
				k.setSocauhoi(temp.getProperty("SOCAUHOI").toString());
				k.setLoaict(temp.getProperty("loaict").toString());
				k.setDoituong(temp.getProperty("doituong").toString());
				ds.add(k);
			}
	        Log.d("KhaoSat kt","getKS"+ds.size());
		} 
    	catch (Exception e) 
    	{
		}
		return ds;
	}
	
	/**
	 * Takes a Context but returns a new empty list without reading any storage.
	 */
	public List<KhaoSat> getList_Offline(Context context)
	{
		List<KhaoSat> list = new ArrayList<KhaoSat>();
		
		return list;
	}
	
	@Override
	public String toString() {
		// loaict and doituong are left out of this text.
		return "KhaoSat {id:"+this.id+", tieude:"+this.tieude+", diengiai:"+this.diengiai+", bophan:"+this.bophan+", socauhoi:"+this.socauhoi+"}";
	}
	
	/**
	 * Returns null when the service sends zero rows or when any exception occurs. Otherwise it
	 * returns a new instance filled from the first row only. Extra rows are ignored, and loaict
	 * and doituong stay "".
	 */
	public KhaoSat getCauhoiDaungay(MainInfo mainInfo)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE,"CauhoiDaungay", this.getClass());
    	envelope.dotNet = true;		    
    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
    	transport.debug = true;
    	KhaoSat obj = new KhaoSat();
    	
    	try 
    	{
	    	SoapObject request = new SoapObject(NAMESPACE, "Cauhoi_getCauhoiDaungay");
	    	envelope.setOutputSoapObject(request);
	    	envelope.bodyOut = request;
	    	
	    	transport.call(NAMESPACE + "Cauhoi_getCauhoiDaungay", envelope);
	        SoapObject result = (SoapObject) envelope.getResponse();
	        
	        SoapObject manyResult = (SoapObject) result.getProperty(1);
	        SoapObject results = (SoapObject) manyResult.getProperty(0);
	        
	        int count = results.getPropertyCount();
	        
	        Log.d("KhaoSat", "Cauhoi_getCauhoiDaungay: count = " + count);
	        
	      // A count of 0 returns null straight away instead of an instance with empty fields.
	      if(count>0)
	        {
				SoapObject temp = (SoapObject)results.getProperty(0);
				
				obj.setId(temp.getProperty("PK_SEQ").toString());
				obj.setTieude(temp.getProperty("TIEUDE").toString());	
				obj.setDiengiai(temp.getProperty("DIENGIAI").toString());
				obj.setBophan(temp.getProperty("BOPHAN").toString());
				obj.setSocauhoi(temp.getProperty("SOCAUHOI").toString());
				
				Log.d("KhaoSat", "getKhaoSatList: " + obj.toString()); 
				
				
			}
	        else
			{
				
				return null;
			}
		} 
    	catch (Exception e) 
    	{
    		obj = null;
		}
		return obj;
	
	}	
		
}
