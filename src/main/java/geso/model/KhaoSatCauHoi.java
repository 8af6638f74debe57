/*
 * Holds one question of a KhaoSat, linked to a KhaoSatDapAn and a KhaoSatThucHien, and loads
 * question lists over SOAP. getList sends the survey's id to KhaoSat_GetCauHoiList and builds one
 * instance per row, parsing the semicolon-separated DAPAN text into a KhaoSatDapAn.
 * KiemtraDatraloiCauhoi sends ddkdId to Cauhoi_KiemtraDathuchien and returns the integer num of
 * the first row, or -1.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KhaoSatCauHoi {
	final String NAMESPACE = "http://tempuri.org/";
	/**
	 * getList does not call setKs on the questions it builds, so their ks stays null unless set
	 * later.
	 */
	private KhaoSat ks = null;
	private String id,stt,loai,cauhoi,huongdantraloi;
	private KhaoSatDapAn dapan;
	private KhaoSatThucHien thuchien;
	
	/**
	 * id is cleared only here. reset() leaves id untouched.
	 */
	public KhaoSatCauHoi()
	{
		this.id = "";
		
		reset();
	}
	
	/**
	 * Clears only the four text fields. id, dapan, thuchien and ks keep their values.
	 */
	public void reset()
	{
		this.stt = "";
		this.loai = "";
		this.cauhoi = "";
		this.huongdantraloi = "";
	}
	
	public void setId(String id){this.id = id;}
	
	public String getId(){return this.id;}
	
	public void setStt(String stt){this.stt = stt;}
	
	public String getStt(){return this.stt;}
	
	public void setLoai(String loai){this.loai = loai;}
	
	public String getLoai(){return this.loai;}
	
	public void setCauhoi(String cauhoi){this.cauhoi = cauhoi;}
	
	public String getCauhoi(){return this.cauhoi;}
	
	public void setHuongdantraloi(String huongdantraloi){this.huongdantraloi = huongdantraloi;}
	
	public String getHuongdantraloi(){return this.huongdantraloi;}
	
	public void setDapan(KhaoSatDapAn dapan){this.dapan = dapan;}
	
	public KhaoSatDapAn getDapan(){return this.dapan;}
	
	public void setThuchien(KhaoSatThucHien thuchien){this.thuchien = thuchien;}
	
	public KhaoSatThucHien getThuchien(){return this.thuchien;}
	
	public void setKs(KhaoSat ks){this.ks = ks;}
	
	public KhaoSat getKs(){return this.ks;}
	
	/**
	 * ks.getId() is read inside the try, so a null ks ends in the catch, prints the stack trace
	 * and returns an empty list. Likewise, any row error returns the rows built so far.
	 */
	public List<KhaoSatCauHoi> getList(MainInfo mainInfo,KhaoSat ks)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE,"CauHoi", this.getClass());
    	envelope.dotNet = true;		    
    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
    	transport.debug = true;
    	List<KhaoSatCauHoi> ds = new ArrayList<KhaoSatCauHoi>();
    	
    	try 
    	{
	    	SoapObject request = new SoapObject(NAMESPACE, "KhaoSat_GetCauHoiList");
	    	request.addProperty("ksId", ks.getId());
	    	Log.d("KhaoSat","getList: ksId = "+ks.getId());
	    	
	    	envelope.setOutputSoapObject(request);
	    	envelope.bodyOut = request;
	    	
	    	transport.call(NAMESPACE + "KhaoSat_GetCauHoiList", envelope);
	        SoapObject result = (SoapObject) envelope.getResponse();
	        
	        SoapObject manyResult = (SoapObject) result.getProperty(1);
	        SoapObject results = (SoapObject) manyResult.getProperty(0);
	        
	        int count = results.getPropertyCount();
	        Log.d("KhaoSat","getList: count = "+count);
	        
	        for (int i = 0; i < count; i++)
	        {
				KhaoSatCauHoi h = new KhaoSatCauHoi();
				
				SoapObject temp = (SoapObject)results.getProperty(i);
				h.setId(temp.getProperty("PK_SEQ").toString());
				h.setStt(temp.getProperty("STT").toString());	
				h.setLoai(temp.getProperty("LOAICAUHOI").toString());
				
				h.setCauhoi(temp.getProperty("CAUHOI").toString());	
				h.setHuongdantraloi(temp.getProperty("HUONGDANTRALOI").toString());
				
				//Parse Dap An
				KhaoSatDapAn dapan = new KhaoSatDapAn();
				h.dapan = dapan;
				h.dapan.setKsch(this);
				String dapanStr = "";
				// DAPAN is read in its own try, so a row without it is still added, with dapanStr
				// left as "".
				try{
					dapanStr = temp.getProperty("DAPAN").toString();
				}catch(Exception er){}
				
				Log.d("KhaoSatCauHoi","getList: dapanStr = "+dapanStr);
				
				// Blank or whitespace-only answers skip the parsing, leaving the KhaoSatDapAn in
				// its default state.
				String replacespace = dapanStr.trim();
				if(replacespace.length()>0)
				{
					// At least six parts are needed: the first is the answer id and the next five
					// are the choices, e.g. "7;a;b;c;d;e" gives id 7 and choices a to e.
					// String.split drops trailing empty parts, so "7;a;b;;;" yields three parts
					// and sets nothing. Parts after the sixth are ignored.
					String split[] = replacespace.split(";");
					if(split.length>=6)
					{
						dapan.setId(split[0]);
						dapan.setLuaChon1(split[1]);
						dapan.setLuaChon2(split[2]);
						dapan.setLuaChon3(split[3]);
						dapan.setLuaChon4(split[4]);
						dapan.setLuaChon5(split[5]);
					}
				}
				//End of Dap An
				
				ds.add(h);
				
				Log.d("KhaoSatCauHoi","getList: Dap An = "+dapan.toString());
				Log.d("KhaoSatCauHoi","getList: " + h.toString());
			}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
		return ds;
	}
	@Override
	public String toString() {
		return "KhaoSatCauHoi {id: "+id+", stt: "+stt+", loai: "+loai+", cauhoi: "+cauhoi+", huongdantraloi: "+huongdantraloi+", dapan: "+dapan+", ks: "+ks+"}";
	}
	
	/**
	 * Returns -1 when the service sends zero rows, when the call fails, or when num does not parse
	 * as an int. The NumberFormatException is caught and falls through to the final return.
	 */
	public int KiemtraDatraloiCauhoi(MainInfo mainInfo)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE,"CauHoi", this.getClass());
    	envelope.dotNet = true;		    
    	HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
    	transport.debug = true;
    	List<KhaoSatCauHoi> ds = new ArrayList<KhaoSatCauHoi>();
    	
    	try 
    	{
	    	SoapObject request = new SoapObject(NAMESPACE, "Cauhoi_KiemtraDathuchien");
	    	request.addProperty("ddkdId", mainInfo.ddkdId);
	    	
	    	envelope.setOutputSoapObject(request);
	    	envelope.bodyOut = request;
	    	
	    	transport.call(NAMESPACE + "Cauhoi_KiemtraDathuchien", envelope);
	        SoapObject result = (SoapObject) envelope.getResponse();
	        
	        SoapObject manyResult = (SoapObject) result.getProperty(1);
	        SoapObject results = (SoapObject) manyResult.getProperty(0);
	        
	        int count = results.getPropertyCount();
	       
	        
	        if(count>0)
			{
				SoapObject temp = (SoapObject)results.getProperty(0);
				Log.d("Cauhoi_KiemtraDathuchien",temp.getProperty("num").toString());
				// Only the first row's num is used; any further rows are ignored.
				return Integer.parseInt(temp.getProperty("num").toString() );
			}
	       else
			{
				return -1;
			}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
		return -1;
	}


	
}
