/*
 * Represents one distributor record and calls a SOAP web service at mainInfo.url to list the
 * distributors for mainInfo.ddkdId, record this distributor's coordinates, check in a visit and
 * check out. Every remote call follows the same path. It builds a SOAP 1.1 envelope with dotNet
 * set and wraps a request named after the operation. It sends that request with SOAPAction
 * NAMESPACE plus the same name, then reads the reply. The three action calls read this instance's
 * id, so the instance must have id set first.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NhaPhanPhoi implements Serializable {
    public int loainpp = -1;
    /**
     * Namespace shared by every request object and SOAPAction header built in this class.
     */
    final String NAMESPACE = "http://tempuri.org/";
    /**
     * Kept as a string; both constructors set it to "0", and only its accessors change it
     * afterwards.
     */
    private String isReliv;
    private String id;
    private String ten;
    private String diachi;
    private String dienthoai;
    private String lat;
    private String lon;

    private static final long serialVersionUID = 1L;

    /**
     * Gives every field a non-null value: isReliv "0", all others empty strings. getNppOfDdkdList
     * starts each record from this and then fills the fields from the reply.
     */
    public NhaPhanPhoi() {
        isReliv = "0";
        id = "";
        ten = "";
        diachi = "";
        dienthoai = "";
        lat = "";
        lon = "";
    }

    /**
     * Sets every field from the arguments except isReliv, which is fixed at "0". getNppOfDdkdList
     * uses this constructor for its placeholder entry with an empty id.
     */
    public NhaPhanPhoi(String id, String ten, String diachi, String dienthoai, String lat, String lon) {
        isReliv = "0";
        this.id = id;
        this.ten = ten;
        this.diachi = diachi;
        this.dienthoai = dienthoai;
        this.lat = lat;
        this.lon = lon;
    }

    public String getIsReliv() {
        return isReliv;
    }

    public void setIsReliv(String isReliv) {
        this.isReliv = isReliv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTen() {
        return ten;
    }

    public void setTen(String ten) {
        this.ten = ten;
    }

    public String getDiachi() {
        return diachi;
    }

    public void setDiachi(String diachi) {
        this.diachi = diachi;
    }

    public String getDienthoai() {
        return dienthoai;
    }

    public void setDienthoai(String dienthoai) {
        this.dienthoai = dienthoai;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * Returns a placeholder with an empty id at index 0, then one entry per reply record, so a
     * size of 1 means no records were read. Any exception is logged and swallowed, covering
     * network, cast or property-read failures. Records parsed before the failure stay in the list,
     * and the result is never null. This instance's own fields are neither read nor changed.
     */
    public List<NhaPhanPhoi> getNppOfDdkdList(MainInfo mainInfo) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Maps the type name NPP in the namespace to this class for the envelope's serializer.
        envelope.addMapping(NAMESPACE, "NPP", getClass());
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
        // With debug on, ksoap2 keeps the raw request and response dumps on the transport.
        androidHttpTransport.debug = true;

        List<NhaPhanPhoi> list = new ArrayList<>();
        list.add(new NhaPhanPhoi("", "Chọn nhà phân phối", "", "", "", ""));

        try {
            SoapObject request = new SoapObject(NAMESPACE, "getNhaPhanPhoiList");
            request.addProperty("ddkdId", mainInfo.ddkdId);
            final String TAG = "NhaPhanPhoi";
            Log.d(TAG, "getNppOfDdkdList: ddkdId = " + mainInfo.ddkdId);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "getNhaPhanPhoiList";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The reply is walked by position: the response's second child, then that child's
            // first child, whose children are the records. Any other shape makes a cast or index
            // fail and lands in the catch block.
            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject r1 = (SoapObject) response.getProperty(1);
            SoapObject recordsObj = (SoapObject) r1.getProperty(0);
            int count = recordsObj.getPropertyCount();
            Log.d(TAG, "getNppOfDdkdList: count = " + count);

            for (int i = 0; i < count; i++) {
                NhaPhanPhoi npp = new NhaPhanPhoi();
                SoapObject result = (SoapObject) recordsObj.getProperty(i);

                // Each field is read by column name from the record, and the LONG column fills
                // lon.
                npp.id = result.getProperty("PK_SEQ").toString();
                npp.ten = result.getProperty("TEN").toString();
                npp.diachi = result.getProperty("DIACHI").toString();
                npp.dienthoai = result.getProperty("DIENTHOAI").toString();
                npp.lat = result.getProperty("LAT").toString();
                npp.lon = result.getProperty("LONG").toString();

                // The placeholder stays first, and records follow in reply order.
                list.add(npp);
                Log.d(TAG, "getNppOfDdkdList: " + npp.toString());
            }
        } catch (Exception e) {
            Log.d("NhaPhanPhoi", "getNppOfDdkdList: Exception Message = " + e.getMessage());
        }

        return list;
    }

    /**
     * Returns a new, empty list on every call; neither context nor ddkdId is read.
     */
    public List<NhaPhanPhoi> getNppList_Offline(Context context, String ddkdId) {
        List<NhaPhanPhoi> list = new ArrayList<>();

        return list;
    }

    /**
     * Sends lat, lon and this.id, then turns the reply into a message. Any positive integer gives
     * the success text, and "-2" and "-5" each have their own text. Anything else, including
     * non-numeric text, gives the failure text. Example: "7" parses to 7 and succeeds, while "-5"
     * parses to -5, fails the positive test, then matches "-5". Transport or cast errors return a
     * separate error text instead of throwing.
     */
    public String XacDinhToaDo(MainInfo mainInfo, String lat, String lon) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "NhaPhanPhoi_XacDinhToaDo", getClass());
        envelope.dotNet = true;

        final String TAG = "NhaPhanPhoi";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
        androidHttpTransport.debug = true;

        String result = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_XacDinhToaDo");
            request.addProperty("lat", lat);
            request.addProperty("lon", lon);
            request.addProperty("nppId", this.id);
            Log.d(TAG, "XacDinhToaDo: lat = " + lat);
            Log.d(TAG, "XacDinhToaDo: lon = " + lon);
            Log.d(TAG, "XacDinhToaDo: nppId = " + this.id);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "NhaPhanPhoi_XacDinhToaDo";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            result = response.toString();
            Log.d(TAG, "XacDinhToaDo: result = " + result);

            // Stays 0 when the reply is not an integer, so a non-numeric reply never counts as
            // success.
            int isOK = 0;
            try {
                isOK = Integer.parseInt(result);
            } catch (Exception ignored) {
            }

            if (isOK > 0) {
                return "Cập nhật vị trí thành công!";
            } else if (result.equals("-2")) {
                return "Nhà phân phối này đã được xác định tọa độ trước đây!\nBạn cần liên hệ admin nếu muốn xác định lại tọa độ!";
            } else if (result.equals("-5")) {
                return "Tọa độ không hợp lệ!";
            }

            return "Cập nhật vị trí thất bại!";
        } catch (Exception e) {
            Log.d(TAG, "XacDinhToaDo: Exception Message = " + e.getMessage());
            return "Xảy ra lỗi khi xác định tọa độ!";
        }
    }

    /**
     * Checks in at this distributor, sending lat, lng, this.id and mainInfo.ddkdId. Replies are
     * decoded as in XacDinhToaDo, but the special codes here are "-5" and "-6". The "-6" text
     * includes this.ten, so ten should be set as well as id.
     */
    public String ViengTham(MainInfo mainInfo, String lat, String lng) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "NhaPhanPhoi_ViengTham", getClass());
        envelope.dotNet = true;

        final String TAG = "NhaPhanPhoi";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
        androidHttpTransport.debug = true;

        String result = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_ViengTham");
            request.addProperty("lat", lat);
            // The lng argument is sent under the property name lon.
            request.addProperty("lon", lng);

            request.addProperty("nppId", this.id);
            request.addProperty("ddkdId", mainInfo.ddkdId);
            Log.d(TAG, "ViengTham: lat = " + lat);
            Log.d(TAG, "ViengTham: lon = " + lng);
            Log.d(TAG, "ViengTham: nppId = " + this.id);
            Log.d(TAG, "ViengTham: ddkdId = " + mainInfo.ddkdId);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "NhaPhanPhoi_ViengTham";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            result = response.toString();
            Log.d(TAG, "ViengTham: result = " + result);

            int isOK = 0;
            try {
                isOK = Integer.parseInt(result);
            } catch (Exception ignored) {
            }

            if (isOK > 0) {
                return "Viếng thăm thành công!";
            } else if (result.equals("-5")) {
                return "Tọa độ không hợp lệ!";
            } else if (result.equals("-6")) {
                return "Nhà phân phối '" + this.ten + "' chưa được xác định tọa độ!";
            }

            return "Cập nhật vị trí thất bại!";
        } catch (Exception e) {
            Log.d(TAG, "ViengTham: Exception Message = " + e.getMessage());
            return "Xảy ra lỗi khi check viếng thăm nhà phân phối!";
        }
    }

    /**
     * Checks out by sending this.id and mainInfo.ddkdId. Only a reply of exactly "1" gives the
     * success text. Every other reply gives the second text, including other positive numbers such
     * as "2", unlike the positive test in the other two calls. Exceptions return a third text.
     */
    public String RoiKhoi(MainInfo mainInfo) {
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "NhaPhanPhoi_RoiKhoi", getClass());
        envelope.dotNet = true;

        final String TAG = "NhaPhanPhoi";
        HttpTransportSE androidHttpTransport = new HttpTransportSE(mainInfo.url);
        androidHttpTransport.debug = true;

        String result = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_RoiKhoi");
            request.addProperty("nppId", this.id);
            request.addProperty("ddkdId", mainInfo.ddkdId);
            Log.d(TAG, "RoiKhoi: nppId = " + mainInfo.nppId);
            Log.d(TAG, "RoiKhoi: ddkdId = " + mainInfo.ddkdId);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "NhaPhanPhoi_RoiKhoi";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            result = response.toString();
            Log.d(TAG, "RoiKhoi: result = " + result);

            if (result.equals("1")) {
                return "Cập nhật thành công!";
            }
            return "Bạn phải viếng thăm trước khi bấm rời khỏi!";
        } catch (Exception e) {
            Log.d(TAG, "RoiKhoi: Exception Message = " + e.getMessage());
            return "Xảy ra lỗi khi check rời khỏi nhà phân phối!";
        }
    }

    /**
     * Used by the per-record logging in getNppOfDdkdList; isReliv and loainpp are left out.
     */
    @Override
    public String toString() {
        return "NhaPhanPhoi {id: " + id + ", ten: " + ten + ", diachi: " + diachi + ", dienthoai: " + dienthoai + ", lat: " + lat + ", lon: " + lon + "}";
    }
}
