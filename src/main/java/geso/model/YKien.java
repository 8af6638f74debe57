package geso.model;

import android.content.Context;
import android.util.Log;

import geso.activity.YKienKhachHangActivity;
import geso.info.MainInfo;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Customer feedback item and the SOAP calls that list and save it against the service in
 * MainInfo.url.
 */
public class YKien implements Serializable
{
    static final String NAMESPACE = "http://tempuri.org/";
    private static final long serialVersionUID = 1L;
    public String Id;
    public String tieude;
    public String noidung;
    private String sodienthoai;
    private String trangthai;
    private String type;
    public boolean daChupAnh;
    public double lat;
    public double lon;

    public YKien()
    {
        super();
        this.Id = "";
        this.tieude = "";
        this.noidung = "";
        this.daChupAnh = false;
        this.sodienthoai = "";
        this.trangthai = "";
        this.type = "0";
        this.lat = 0.0;
        this.lon = 0.0;
    }

    /**
     * This constructor leaves trangthai null and type null, unlike the no-argument one which sets
     * them to "" and "0".
     */
    public YKien(final String id, final String tieude, final String noidung) {
        super();
        this.Id = "";
        this.tieude = "";
        this.noidung = "";
        this.daChupAnh = false;
        this.sodienthoai = "";
        this.lat = 0.0;
        this.lon = 0.0;
        this.Id = id;
        this.tieude = tieude;
        this.noidung = noidung;
    }

    /**
     * Clears and refills the caller's list. A null list passes the first check but then fails at
     * the add of the placeholder entry, so callers must pass a list.
     */
    public static List<YKien> getYKienList(final MainInfo mainInfo, final String s, final List<YKien> list) {
        if (list != null) {
            list.clear();
        }
        // VER11 selects SOAP 1.1 in ksoap2; dotNet makes parameters namespaced the way a .NET
        // service expects.
        final SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.addMapping("http://tempuri.org/", "getYKienKhacHang", (Class)YKien.class);
        soapSerializationEnvelope.dotNet = true;
        final HttpTransportSE httpTransportSE = new HttpTransportSE(mainInfo.url);
        httpTransportSE.debug = true;
        // The first entry is always a blank "Tạo mới" item, added before the call, so the list is
        // never empty even when the request fails.
        list.add(new YKien("", "Tạo mới", ""));
        try {
            final SoapObject soapObject = new SoapObject("http://tempuri.org/", "getYKienKhacHang");
            Log.d("YKien", "getYKien: khId = " + s);
            Log.d("YKien", "getYKien: ddkdId = " + mainInfo.ddkdId);
            soapObject.addProperty("ddkdId", mainInfo.ddkdId);
            soapObject.addProperty("khId", s);
            soapSerializationEnvelope.setOutputSoapObject((Object)soapObject);
            soapSerializationEnvelope.bodyOut = soapObject;
            // The SOAP action must be namespace plus method name, matching the SoapObject built
            // above.
            httpTransportSE.call("http://tempuri.org/getYKienKhacHang", soapSerializationEnvelope);
            // The response is read as a DataSet: property 1 holds the data, its first child is the
            // table, and each child of that is one row with PK_SEQ, TIEUDE and NOIDUNG.
            final SoapObject soapObject2 = (SoapObject)((SoapObject)soapSerializationEnvelope.getResponse()).getProperty(1);
            final SoapObject soapObject3 = (SoapObject)soapObject2.getProperty(0);
            final int propertyCount = soapObject3.getPropertyCount();
            Log.d("getYKienList", "result count = " + propertyCount);
            for (int i = 0; i < propertyCount; ++i) {
                final YKien yKien = new YKien();
                final SoapObject soapObject4 = (SoapObject)soapObject3.getProperty(i);
                yKien.Id = soapObject4.getProperty("PK_SEQ").toString();
                yKien.tieude = soapObject4.getProperty("TIEUDE").toString();
                yKien.noidung = soapObject4.getProperty("NOIDUNG").toString();
                list.add(yKien);
            }
            return list;
        }
        catch (Exception ex) {
            Log.d("YKien.getYKienList", "Error Message = " + ex.getMessage());
            return list;
        }
    }

    /**
     * s is the title, s2 the content, s3 the customer id and s4 the item Id. Returns {RESULT,
     * MSG}; array[0] stays "0" unless the service answers with a row.
     */
    public static String[] Luu(final MainInfo mainInfo, final String s, final String s2, final String s3, final String s4) {
        final String[] array = { "0", "" };
        final SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapSerializationEnvelope.addMapping("http://tempuri.org/", "KhachHang_YKien", (Class)YKienKhachHangActivity.class);
        soapSerializationEnvelope.dotNet = true;
        final HttpTransportSE httpTransportSE = new HttpTransportSE(mainInfo.url);
        httpTransportSE.debug = true;
        try {
            final SoapObject soapObject = new SoapObject("http://tempuri.org/", "KhachHang_YKien");
            soapObject.addProperty("khId", s3);
            soapObject.addProperty("tieude", s);
            soapObject.addProperty("noidung", s2);
            soapObject.addProperty("ddkdId", mainInfo.ddkdId);
            soapObject.addProperty("Id", s4);
            Log.d("YKienKhachHang.Luu", "khId = " + s3);
            Log.d("YKienKhachHang.Luu", "tieude = " + s);
            Log.d("YKienKhachHang.Luu", "noidung = " + s2);
            Log.d("YKienKhachHang.Luu", "ddkdId = " + mainInfo.ddkdId);
            Log.d("YKienKhachHang.Luu", "Id = " + s4);
            soapSerializationEnvelope.setOutputSoapObject((Object)soapObject);
            soapSerializationEnvelope.bodyOut = soapObject;
            httpTransportSE.call("http://tempuri.org/" + "KhachHang_YKien", soapSerializationEnvelope);
            // Same DataSet layout as getYKienList; only the first row's RESULT and MSG are read.
            final SoapObject soapObject2 = (SoapObject)((SoapObject)soapSerializationEnvelope.getResponse()).getProperty(1);
            final SoapObject soapObject3 = (SoapObject)soapObject2.getProperty(0);
            final int propertyCount = soapObject3.getPropertyCount();
            Log.d("YKienKhachHang.Luu", "result count = " + propertyCount);
            if (propertyCount > 0) {
                final SoapObject soapObject4 = (SoapObject)soapObject3.getProperty(0);
                array[0] = soapObject4.getProperty("RESULT").toString();
                array[1] = soapObject4.getProperty("MSG").toString();
            }
            else {
                array[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            array[1] = "Xảy ra lỗi khi lưu (" + ex.getMessage() + ")";
        }
        return array;
    }

    @Override
    public String toString() {
        return "YKien {Id: " + this.Id + ", tieude: " + this.tieude + ", noidung: " + this.noidung + "}";
    }

    /**
     * Always returns null, so callers must check for null before using the result.
     */
    public static List<YKien> getYKienList_Offline(final Context context, final MainInfo mainInfo, final String s, final List<YKien> list) {
        return null;
    }
}
