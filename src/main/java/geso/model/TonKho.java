/*
 * Queries stock levels from the SOAP service at info.url and returns them as SanPham lists.
 * checkTonKho sends a packed list of product codes and quantities and reads back what remains per
 * code. checkTonKhoPDA fetches the stock list for info.nppId. Both read rows from response
 * property 1, then property 0. Any exception is swallowed without logging and returns the rows
 * read so far.
 */
package geso.model;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TonKho
{
  public TonKho()
  {
	  
  }
  
  final String SOAP_ACTION = "http://tempuri.org/checkTonKho";
  final String METHOD_NAME = "checkTonKho";
  final String NAMESPACE = "http://tempuri.org/";
  
  /**
   * Because there is no per-row catch, a single bad row ends the loop and returns only the rows
   * read before it.
   */
  public List<SanPham> checkTonKho(MainInfo info, List<SanPham> listsp, String nppId)
  {
	  List<SanPham> list = new ArrayList<SanPham>();
	  String query = "";
	  for (int i = 0; i < listsp.size(); i++)
	  {
		  SanPham sp = listsp.get(i);
		  // Builds "code-quantity," per product; for example, A with 2 and B with 5 give
		  // "A-2,B-5," before trimming.
		  query += sp.getMasp() + "-" + sp.getSoluong() + ",";
	  }
	  
	  // Removes the trailing comma; the guard keeps an empty product list sending "" instead of
	  // cutting at -1.
	  if (query.length() > 0)
	  {
		  query = query.substring(0, query.length() - 1);
	  }
	  
	  // fetch tồn kho
	  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	  envelope.addMapping(NAMESPACE, "TonKho", getClass());
	  envelope.dotNet = true;
	  HttpTransportSE httpTrans = new HttpTransportSE(info.url);
	  httpTrans.debug = true;
	  
	  try 
	  {
		  SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		  
		  request.addProperty("query", query);
		  request.addProperty("nppId", nppId);
		  request.addProperty("ddkdId", info.ddkdId);
		  // info.Sudungkho is passed as the "type" parameter.
		  request.addProperty("type", info.Sudungkho);
		  
		  envelope.setOutputSoapObject(request);
		  envelope.bodyOut = request;
		  
		  httpTrans.call(SOAP_ACTION, envelope);
		  SoapObject soapresult = (SoapObject) envelope.getResponse();
		  soapresult = (SoapObject) soapresult.getProperty(1);
		  soapresult = (SoapObject) soapresult.getProperty(0);

		  int count = soapresult.getPropertyCount();
		  
		  for (int i = 0; i < count; i++)
		  {
			  SanPham sp = new SanPham();
			  SoapObject soapResult = (SoapObject) soapresult.getProperty(i);
			  sp.setMasp(soapResult.getProperty("masp").toString());
			  // The returned products carry the service's "conlai" value in soluong, not the
			  // quantity that was sent.
			  sp.setSoluong(soapResult.getProperty("conlai").toString());
			  
			  list.add(sp);
		  }
	  } 
	  catch (Exception ex) { }
	  
	  return list;
  }

  /**
   * Static variant with no query string: it sends only info.nppId and maps MASP, TEN, DIDUONG and
   * TON into code, name, hangdiduong and quantity.
   */
  public static List<SanPham> checkTonKhoPDA(MainInfo info)
  {
	  List<SanPham> list = new ArrayList<SanPham>();
	  
	  // fetch tồn kho
	  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	  envelope.addMapping("http://tempuri.org/", "TonKho", TonKho.class);
	  envelope.dotNet = true;
	  HttpTransportSE httpTrans = new HttpTransportSE(info.url);
	  httpTrans.debug = true;
	  
	  try 
	  {
		  SoapObject request = new SoapObject("http://tempuri.org/", "getTonkhoPDA");
		  
		  request.addProperty("nppId", info.nppId);
		  
		  envelope.setOutputSoapObject(request);
		  envelope.bodyOut = request;
		  httpTrans.call("http://tempuri.org/getTonkhoPDA", envelope);
		  SoapObject soapresult = (SoapObject) envelope.getResponse();
		  soapresult = (SoapObject) soapresult.getProperty(1);
		  soapresult = (SoapObject) soapresult.getProperty(0);
		  int count = soapresult.getPropertyCount();
		  
		  for (int i = 0; i < count; i++)
		  {
			  SanPham stk = new SanPham();
			  SoapObject soapResult = (SoapObject) soapresult.getProperty(i);
			  
			  stk.setMasp(soapResult.getProperty("MASP").toString());
			  stk.setTensp(soapResult.getProperty("TEN").toString());
			  stk.setHangdiduong(soapResult.getProperty("DIDUONG").toString());
			  stk.setSoluong(soapResult.getProperty("TON").toString());
			  
			  list.add(stk);
		  }
	  } 
	  catch (Exception ex) { }
  
	  return list;
  }
  

}
