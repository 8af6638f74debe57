/*
 * Sends one SOAP 1.1 request to the URL held in the given MainInfo and returns the reply as text.
 * Each map entry becomes a request property under a fixed namespace.
 */
package geso.model;

import geso.info.MainInfo;
import geso.util.MyAsyncTask;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallService {   
	private int timeout = 0;
	
	String NAMESPACE = "http://tempuri.org/"; 
    
	public String Call (String methodName, Map<String, Object> params, MainInfo info){
		try{
			SoapSerializationEnvelope envelope;		
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.addMapping(NAMESPACE, methodName, MyAsyncTask.class);
		
			// Makes ksoap2 encode the request the way .NET services expect.
			envelope.dotNet = true;
			
			HttpTransportSE aht;
			
			// timeout is never assigned in this class, so the three-minute (180*1000 ms) branch is
			// the one used.
			if (timeout == 0)
				aht = new HttpTransportSE(info.url, 180*1000);
			else 
				aht = new HttpTransportSE(info.url, timeout);
			
			// Set the debug 
        
			aht.debug = true;
				        
        	SoapObject request = new SoapObject(NAMESPACE, methodName); 
        	if(params != null)
        	{
        		for (Map.Entry<String,Object> entry : params.entrySet())
        			request.addProperty(entry.getKey(), entry.getValue());
        	}
     
        	envelope.setOutputSoapObject(request);			
			envelope.bodyOut = request;
			
			aht.call( NAMESPACE + methodName, envelope);

			// The cast throws when the reply is a complex object instead of a primitive, and that
			// exception is handled by the catch below.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			
			response.toString();
			
			return response.toString();
		}catch (Exception ex){
			ex.printStackTrace();
			// Failures are returned as text instead of being thrown, so callers must check the
			// returned string for this prefix.
			return "Exception Message = "+ ex.getMessage();
		}
	}
}
