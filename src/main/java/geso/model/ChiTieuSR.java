/*
 * Fetches per-product figures from the BaoCao_GetThucDatChitieuSR SOAP service for info.ddkdId up
 * to toDate. Each result row becomes one ChiTieuSR whose public fields hold the product code and
 * name plus sl and ds values for today, MTD, month target and percent. toString formats an
 * instance for the debug log.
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

public class ChiTieuSR extends Model{
	/**
	 * Static: it builds its own envelope and transport on each call and returns a new list.
	 */
	public static List<ChiTieuSR> getChitieuSR(MainInfo info, String toDate) {
    	final String NAMESPACE = "http://tempuri.org/";
		final String METHOD_NAME = "BaoCao_GetThucDatChitieuSR";
		final String SOAP_ACTION = NAMESPACE + "BaoCao_GetThucDatChitieuSR";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "BaoCao_GetThucDatChitieuSR",	ChiTieuSR.class);
		envelope.dotNet = true;		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);		
		androidHttpTransport.debug = true; 
		List<ChiTieuSR> arrays= new ArrayList<ChiTieuSR>();
		
		try{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("dengay", toDate);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapObject response = (SoapObject)envelope.getResponse();
			
			// Rows sit in the first child of the response's second property, the same layout the
			// getKpi calls in ChiTieu read.
			SoapObject result =(SoapObject)response.getProperty(1);
			SoapObject c = (SoapObject)result.getProperty(0);		
			
			Log.d("ChiTieuSR.get", "result count = " + c.getPropertyCount());
			
			for(int i = 0; i < c.getPropertyCount(); i++){					
					SoapObject itm = (SoapObject)c.getProperty(i);
					ChiTieuSR cts = new ChiTieuSR();
					// Fields are read by name; a missing name or a value parseDouble rejects
					// throws, and the catch below then returns only the rows already added.
					cts.spMa = itm.getProperty("SPMA").toString();
					cts.spTen = itm.getProperty("SPTEN").toString();
					cts.slToDay = Double.parseDouble(itm.getProperty("slToDay").toString());
					cts.slMTD = Double.parseDouble(itm.getProperty("slMTD").toString());
					cts.slMonthTarget = Double.parseDouble(itm.getProperty("slMonthTarget").toString());
					cts.slPercent = Double.parseDouble(itm.getProperty("slPercent").toString());
					cts.dsToDay = Double.parseDouble(itm.getProperty("dsToDay").toString());
					cts.dsMTD = Double.parseDouble(itm.getProperty("dsMTD").toString());
					cts.dsMonthTarget = Double.parseDouble(itm.getProperty("dsMonthTarget").toString());
					cts.dsPercent = Double.parseDouble(itm.getProperty("dsPercent").toString());
					arrays.add(cts);
					Log.d("ChiTieuSR.get", " " + cts == null?"null" : cts.toString());
			}
		}catch(Exception ex)
		{
			// Failures are logged, not rethrown, so callers cannot tell an empty result from an
			// error.
			Log.d("ChiTieuSR.get", "Exception Message = " + ex.getMessage());
		}
    	return arrays;
    	
    }
    
    
	public String spMa;
	public String spTen;
	
	public double slToDay;
	public double slMTD;
	public double slMonthTarget;
	public double slPercent;
	
	public double dsToDay;
	public double dsMTD;
	public double dsMonthTarget;
	public double dsPercent;
    
    
    @Override
	public String toString() {
		return "ChiTieuSR {" + "spMa:" + spMa + ", " + " slToday:" + slToDay + ", " + " slMTD:" + slMTD + ", " + " slMonthTarget:" + slMonthTarget+ ", "
				 +" dsToDay:" + dsToDay + ", " + " dsMTD:" + dsMTD + ", " + " dsMonthTarget:" + dsMonthTarget + "}";
	}
}
