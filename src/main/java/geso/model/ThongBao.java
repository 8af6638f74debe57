/*
 * Holds one notice and talks to the SOAP service at info.url to list notices, list and post
 * replies, mark a notice read, and download its attached file in Base64 chunks. getTraLoiList,
 * traLoi and daDoc all send this object's id, so they need an instance whose id is set, such as
 * one returned by getList. Each network method builds its own envelope and transport, so calls
 * share no connection state. The only state a call leaves behind is the traLoiThanhCong flag,
 * which traLoi sets.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ThongBao {
  public static final String NAMESPACE = "http://tempuri.org/";
    
  private String id;
  private String tieude;
  private String noidung;
  private String loai;
  private String hethieuluc;
  private String tinhtrang;
  private String trangthai;
  
  /**
   * Starts as "0" and is overwritten by getList from the row's "filename" column; it has no
   * setter.
   */
  public String filename;

  /**
   * traLoi resets this to false on entry and sets it true only when the service answers with a
   * positive integer.
   */
  public boolean traLoiThanhCong;

  /**
   * Every string field starts as an empty string, so getters return null only if a setter was
   * given null.
   */
  public ThongBao()
  {
    filename = "0";
    this.id = "";
    this.tieude = "";
    this.noidung = "";
    this.loai = "";
    this.hethieuluc = "";
    this.tinhtrang = "";
    this.trangthai = "";
  }
  
  public void setId(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return this.id;
  }
  
  public void setTieude(String tieude)
  {
    this.tieude = tieude;
  }

  public String getTieude()
  {
    return this.tieude;
  }
  
  public void setNoiDung(String noidung)
  {
    this.noidung = noidung;
  }

  public String getNoiDung()
  {
    return this.noidung;
  }
  
  public void setLoai(String loai)
  {
    this.loai = loai;
  }

  public String getLoai()
  {
    return this.loai;
  }
  
  public void setHetHieuLuc(String hethieuluc)
  {
    this.hethieuluc = hethieuluc;
  }

  public String getHetHieuLuc()
  {
    return this.hethieuluc;
  }
  
  
  public void setTinhTrang(String tinhtrang)
  {
    this.tinhtrang = tinhtrang;
  }

  public String getTinhTrang()
  {
    return this.tinhtrang;
  }
  
  public void setTrangThai(String trangthai)
  {
    this.trangthai = trangthai;
  }

  public String getTrangThai()
  {
    return this.trangthai;
  }
  
  public void setTraLoiThanhCong(boolean traLoiThanhCong)
  {
    this.traLoiThanhCong = traLoiThanhCong;
  }

  public boolean getTraLoiThanhCong()
  {
    return this.traLoiThanhCong;
  }
  /**
   * Sends info.ddkdId as "manhanvien" to ThongBao_GetList and builds one new ThongBao per returned
   * row. An exception while reading a row drops only that row. A failure of the call or of the
   * response shape returns whatever was collected so far, which is an empty list if it happens
   * before the loop.
   */
  public List<ThongBao> getList(MainInfo info)
  {
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.addMapping(NAMESPACE, "ThongBao", getClass());
    // With dotNet true, ksoap2 encodes the parameters in the form ASP.NET web services expect.
    envelope.dotNet = true;
    
    HttpTransportSE httpTrans = new HttpTransportSE(info.url);
    httpTrans.debug = true;
    
    List<ThongBao> list = new ArrayList<ThongBao>();
    String method = "ThongBao_GetList";
    
    try
    {
      SoapObject request = new SoapObject(NAMESPACE, method);
      request.addProperty("manhanvien", info.ddkdId);
      Log.d("ThongBao.getList", "manhanvien = " + info.ddkdId);

      envelope.setOutputSoapObject(request);
      envelope.bodyOut = request;

      httpTrans.call(NAMESPACE + method, envelope);
      
      // rows of the returned DataSet: second property, first child
      SoapObject soapresult = (SoapObject) envelope.getResponse();
      soapresult = (SoapObject) soapresult.getProperty(1);
      soapresult = (SoapObject) soapresult.getProperty(0);
      // The number of row elements under the table node; for example, 3 rows make the loop run for
      // i = 0, 1 and 2.
      int count = soapresult.getPropertyCount();
      Log.d("ThongBao.getList", "result count = " + count);

      for (int i = 0; i < count; i++)
      {
        try 
        {
        	// A fresh object per row, so the instance that getList is called on is never changed.
        	ThongBao tb = new ThongBao();
        	SoapObject soapResult = (SoapObject) soapresult.getProperty(i);
        	tb.setId(soapResult.getProperty("PK_SEQ").toString());
        	tb.setTieude(soapResult.getProperty("TIEUDE").toString());
        	tb.setNoiDung(soapResult.getProperty("NOIDUNG").toString());
        	tb.setLoai(soapResult.getProperty("LOAITHONGBAO").toString());
        	tb.setHetHieuLuc(soapResult.getProperty("HETHIEULUC").toString());
        	tb.setTinhTrang(soapResult.getProperty("TINHTRANG").toString());
        	tb.setTrangThai(soapResult.getProperty("TRANGTHAI").toString());
            tb.filename = soapResult.getProperty("filename").toString();
          
            list.add(tb);
            Log.d("ThongBao", "getList: " + tb.toString());
        }
       	catch (Exception ex) 
        {
       		// After logging, the loop carries on with the next row, so one malformed row costs
       		// just that notice.
       		Log.d("ThongBao", "getList: Exception Message for tb[" + i + "] = " + ex.getMessage());
        }
      }
    } 
    catch (Exception e) 
    {
       Log.d("ThongBao", "getList: Exception Message = " + e.getMessage());
    }
    return list;
  }
  
  /**
   * Returns a new empty list and never reads the context.
   */
  public List<ThongBao> getList_Offline(Context context)
  {
    return new ArrayList<ThongBao>();
  }
  
  /**
   * Reports this notice as read for info.ddkdId through Model.getResultFromService, with an empty
   * "tester" value. The reply is only logged and nothing is returned to the caller.
   */
  public void daDoc(MainInfo info)
  {
	  int i = -1;
	  String[] param = new String[]
      { "manhanvien" ,"thongbao_fk", "tester"};
      String[] value = new String[]
      { info.ddkdId,getId(),""};
      String result = Model.getResultFromService("ThongBao_DaDoc", info.url,
            param, value, "ThongBao_DaDoc", "ThongBao_DaDoc", 0);
      
      // A reply containing this fixed phrase is logged whole; processing still goes on to the
      // parse below.
      if(result.indexOf("Xảy ra lỗi khi") >= 0)
      {
    	  Log.d("DaiDienKinhDoanh.daDoc", "daDoc" +
        		  result);
      }
      
      try
      {
        // i stays -1 when the reply is not a whole number, and that value is what gets logged.
        i = Integer.parseInt(result);
      }
      catch (NumberFormatException er)
      {
        Log.d("DaiDienKinhDoanh.daDoc", "Rớt cmn mạng" );
      }
      
      Log.d("DaiDienKinhDoanh.daDoc", "daDoc" +
    		  i);
  }
  
  /**
   * Sends info.ddkdId and this notice's id to ThongBao_GetTraLoiList and maps each row's TEN,
   * THOIDIEM and TRALOI columns into a reply. Row errors are logged and skipped. Any other failure
   * is dropped silently and returns the rows read so far.
   */
  public List<ThongBaoTraLoi> getTraLoiList(MainInfo info)
  {
    List<ThongBaoTraLoi> list;
    list = new ArrayList<ThongBaoTraLoi>();

    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.addMapping(NAMESPACE, "ThongBao_TraLoi", getClass());
    envelope.dotNet = true;
    HttpTransportSE httpTrans = new HttpTransportSE(info.url);
    httpTrans.debug = true;
    String method = "ThongBao_GetTraLoiList";
    try
    {
      SoapObject request = new SoapObject(NAMESPACE, method);
      request.addProperty("ddkdId", info.ddkdId);
      request.addProperty("thongbao_fk",getId());

      Log.d("ThongBao", "getTraLoiList: ddkdId = " + info.ddkdId);
      Log.d("ThongBao", "getTraLoiList: thongbao_fk = " + getId());

      envelope.setOutputSoapObject(request);
      envelope.bodyOut = request;

      httpTrans.call(NAMESPACE + method, envelope);
      SoapObject soapresult = (SoapObject) envelope.getResponse();
      soapresult = (SoapObject) soapresult.getProperty(1);
      soapresult = (SoapObject) soapresult.getProperty(0);
      int count = soapresult.getPropertyCount();
      Log.d("ThongBao", "getTraLoiList: count = " + count);
      for (int i = 0; i < count; i++)
      {
        try 
        {
        	// Passing this links each reply back to the notice it answers.
        	ThongBaoTraLoi trl = new ThongBaoTraLoi(this);
        	SoapObject soapResult = (SoapObject) soapresult.getProperty(i);
        	trl.setTen(soapResult.getProperty("TEN").toString());
        	trl.setThoiGian(soapResult.getProperty("THOIDIEM").toString());
        	trl.setNoiDung(soapResult.getProperty("TRALOI").toString());
        	 
        	list.add(trl);
        	
        	Log.d("ThongBao", "getTraLoiList: " + trl.toString());
        }
        catch (Exception ex) 
        {
        	Log.d("ThongBao", "getTraLoiList: Exception Message for tb[" + i + "] = " + ex.getMessage());
        }
        
      }
    } 
    catch (Exception e) {}
    return (list);
  }
      
  /**
   * Posts a reply text for this notice and returns a message string meant for display. A positive
   * integer answer gives the success text, zero or a negative number gives the "cannot update"
   * text, and a non-numeric answer or transport error gives the error text with the exception
   * message.
   */
  public String traLoi(MainInfo info, String noidung)
  {
	  // Reset first so that a true left over from an earlier call cannot be read after this call
	  // fails.
	  traLoiThanhCong = false;
	  
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.addMapping(NAMESPACE, "ThongBao_TraLoi", getClass());
    envelope.dotNet = true;
    HttpTransportSE httpTrans = new HttpTransportSE(info.url);
    httpTrans.debug = true;
    String method = "ThongBao_TraLoi";
    try
    {
      SoapObject request = new SoapObject(NAMESPACE, method);
      request.addProperty("ddkdId", info.ddkdId);
      request.addProperty("thongbao_fk", getId());
      request.addProperty("noidung",noidung);
      
      Log.d("ThongBao_TraLoi", "manhanvien= " + info.ddkdId);
      Log.d("ThongBao_TraLoi", "thongbao_fk= " + getId());
      Log.d("ThongBao_TraLoi", "noidung= " + noidung);

      envelope.setOutputSoapObject(request);
      envelope.bodyOut = request;
      httpTrans.call(NAMESPACE + method, envelope);
      // If the service returns an object rather than a primitive, the cast throws, and the outer
      // catch turns that into the error text.
      SoapPrimitive result = (SoapPrimitive) envelope.getResponse();

      int resultPK;
      try
      {
        resultPK = Integer.parseInt(result.toString());
        Log.d("ThongBao", "traLoi: Exception Message = " + result.toString() + "   " + resultPK);
      }
      catch (Exception e)
      {
    	  Log.d("ThongBao", "traLoi: Exception Message = " + e.getMessage());
    	  return "Xảy ra lỗi trong quá trình lưu (" + e.getMessage() + ")";
      }
      // For example, "57" parses to 57 and counts as success, while "0" or "-1" falls through to
      // the fallback message.
      if (resultPK > 0)
      {
        traLoiThanhCong = true;
        return "Gửi câu trả lời thành công!";
      }
      return "Không thể cập nhật thông tin!";
    } 
    catch (Exception e) 
    {
      return "Xảy ra lỗi trong quá trình lưu (" + e.getMessage() + ")";
    }
  }
  
  /**
   * Lists the seven string fields only; filename and traLoiThanhCong are left out.
   */
  public String toString()
  {
    String output = "";
    output += "ThongBao {";
    output += "id: " + this.id;
    output += ", tieude: " + this.tieude;
    output += ", noidung: " + this.noidung;
    output += ", loai: " + this.loai;
    output += ", hethieuluc: " + this.hethieuluc;
    output += ", tinhtrang: " + this.tinhtrang;
    output += ", trangthai: " + this.trangthai;
    output += "}";
    return output;
  }

    /**
     * Asks Model.File_GetTimes how many chunks the file has under kind "thongbao", then fetches
     * each chunk in order, Base64-decodes it and appends it. A count of zero or less returns an
     * empty array. It uses the filename argument, not the field.
     */
    public byte[] getFileContentFromServer(MainInfo info, String filename)
    {
      byte[] filecontent = new byte[0];

      String loaiLich = "thongbao";
      int totalTime = Model.File_GetTimes(info, filename, loaiLich);

      Log.d("Video.getVideoContent" , "số lần tải = " + totalTime);
      // download the file in Base64 chunks and append them
      for(int i = 0 ; i < totalTime ; i++)
      {
          String ms = Model.getFileContentFromServerString(info, filename, i, loaiLich);
          Log.d("Video.getVideoContent" , "code[" + i + "] = " + ms);
          byte[] mpeg = Base64.decode(ms);

          // Each pass grows a new array and copies everything gathered so far; for example, 3000
          // existing bytes plus a 1500-byte chunk give a 4500-byte array, with the chunk placed at
          // indexes 3000 to 4499.
          byte[] file = new byte[filecontent.length + mpeg.length];
          for(int js = 0 ; js < filecontent.length ; js++)
              file[js]= filecontent[js];
          for(int js = 0 ; js < mpeg.length ; js++)
              file[js + filecontent.length]= mpeg[js];
          filecontent = file;
      }

      return filecontent;
    }
}
