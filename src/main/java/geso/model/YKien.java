/*
 * Holds one feedback item (Id, tieude, noidung, plus position and photo fields) and talks to a
 * SOAP web service at mainInfo.url to list or save such items for a customer. getYKienList fills
 * the caller's list, always starting with a "Tạo mới" placeholder, and then adds one item per
 * returned row. Luu sends one item and returns the service's RESULT and MSG pair. Both methods
 * read the reply the same way: property 1 of the response, then its first child as the table, then
 * each child of that as a row. Both methods log exceptions and return a usable value instead of
 * throwing.
 */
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

    /**
     * All strings start as "" rather than null, type starts as "0", and the coordinates start at
     * 0.0.
     */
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
     * The fields are first reset to the defaults and then overwritten with the arguments, so the
     * arguments always win.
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
     * Clears and refills the list it is given and returns that same instance. If the call fails,
     * the list keeps the placeholder and any rows parsed before the failure.
     */
    public static List<YKien> getYKienList(final MainInfo mainInfo, final String khId, final List<YKien> list) {
        if (list != null) {
            list.clear();
        }
        // VER11 selects SOAP 1.1 in ksoap2; dotNet makes parameters namespaced the way a .NET
        // service expects.
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping("http://tempuri.org/", "getYKienKhacHang", YKien.class);
        envelope.dotNet = true;
        final HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
        // With debug on, ksoap2 keeps the raw request and response dumps on the transport.
        transport.debug = true;
        // The placeholder is added before the network call, so index 0 is always the empty-Id
        // entry and server rows begin at index 1. For example, 3 rows give a list of size 4.
        list.add(new YKien("", "Tạo mới", ""));
        try {
            final SoapObject request = new SoapObject("http://tempuri.org/", "getYKienKhacHang");
            Log.d("YKien", "getYKien: khId = " + khId);
            Log.d("YKien", "getYKien: ddkdId = " + mainInfo.ddkdId);
            request.addProperty("ddkdId", mainInfo.ddkdId);
            request.addProperty("khId", khId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            transport.call("http://tempuri.org/getYKienKhacHang", envelope);
            // The cast chain assumes a nested reply: response, then property 1, then a table, then
            // rows. A reply of any other shape throws here and ends in the catch block.
            final SoapObject data = (SoapObject)((SoapObject)envelope.getResponse()).getProperty(1);
            final SoapObject table = (SoapObject)data.getProperty(0);
            final int propertyCount = table.getPropertyCount();
            Log.d("getYKienList", "result count = " + propertyCount);
            for (int i = 0; i < propertyCount; ++i) {
                final YKien yKien = new YKien();
                final SoapObject row = (SoapObject)table.getProperty(i);
                // Each column is read by name and converted with toString. A row missing any of
                // these columns throws and stops the loop, so earlier rows stay in the list.
                yKien.Id = row.getProperty("PK_SEQ").toString();
                yKien.tieude = row.getProperty("TIEUDE").toString();
                yKien.noidung = row.getProperty("NOIDUNG").toString();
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
     * id is the item Id. Returns {RESULT, MSG}; result[0] stays "0" unless the service answers
     * with a row.
     */
    public static String[] Luu(final MainInfo mainInfo, final String tieude, final String noidung, final String khId, final String id) {
        // result[0] is the status code and result[1] the message shown to the user.
        final String[] result = { "0", "" };
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping("http://tempuri.org/", "KhachHang_YKien", YKienKhachHangActivity.class);
        envelope.dotNet = true;
        final HttpTransportSE transport = new HttpTransportSE(mainInfo.url);
        transport.debug = true;
        try {
            final SoapObject request = new SoapObject("http://tempuri.org/", "KhachHang_YKien");
            request.addProperty("khId", khId);
            request.addProperty("tieude", tieude);
            request.addProperty("noidung", noidung);
            request.addProperty("ddkdId", mainInfo.ddkdId);
            request.addProperty("Id", id);
            Log.d("YKienKhachHang.Luu", "khId = " + khId);
            Log.d("YKienKhachHang.Luu", "tieude = " + tieude);
            Log.d("YKienKhachHang.Luu", "noidung = " + noidung);
            Log.d("YKienKhachHang.Luu", "ddkdId = " + mainInfo.ddkdId);
            Log.d("YKienKhachHang.Luu", "Id = " + id);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            transport.call("http://tempuri.org/" + "KhachHang_YKien", envelope);
            final SoapObject data = (SoapObject)((SoapObject)envelope.getResponse()).getProperty(1);
            final SoapObject table = (SoapObject)data.getProperty(0);
            final int propertyCount = table.getPropertyCount();
            Log.d("YKienKhachHang.Luu", "result count = " + propertyCount);
            // Only the first row of the table is read. Any further rows are ignored.
            if (propertyCount > 0) {
                final SoapObject row = (SoapObject)table.getProperty(0);
                result[0] = row.getProperty("RESULT").toString();
                result[1] = row.getProperty("MSG").toString();
            }
            else {
                // An empty table leaves result[0] at "0" and supplies a retry message.
                result[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // The exception text is embedded in the returned message, and result[0] stays "0".
            result[1] = "Xảy ra lỗi khi lưu (" + ex.getMessage() + ")";
        }
        return result;
    }

    @Override
    public String toString() {
        return "YKien {Id: " + this.Id + ", tieude: " + this.tieude + ", noidung: " + this.noidung + "}";
    }

    public static List<YKien> getYKienList_Offline(final Context context, final MainInfo mainInfo, final String khId, final List<YKien> list) {
        return null;
    }
}
