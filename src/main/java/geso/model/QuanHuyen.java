/*
 * Holds a district id and name, and fetches the districts of one province from the SOAP service at
 * info.url through operation getQuanhuyenList. The result serves as a selection list topped by a
 * placeholder. The envelope and reply walk match PhuongXa, but the columns PK_SEQ and TEN are
 * upper-case.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QuanHuyen implements Serializable {
    static final String NAMESPACE = "http://tempuri.org/";
    private static final long serialVersionUID = 1L;
    public String QuanhuyenId = "";
    public String TenQuanhuyen = "";

    public QuanHuyen(String quanhuyenID, String tenquanhuyen) {
        this.QuanhuyenId = quanhuyenID;
        this.TenQuanhuyen = tenquanhuyen;
    }

    /**
     * The first entry has an empty id and the placeholder name, followed by one entry per reply
     * record. Exceptions are logged under the tag KhachHang.getKhList and swallowed. A failed call
     * therefore yields just the placeholder, or the placeholder plus the records read before the
     * failure.
     */
    public static List<QuanHuyen> getQuanHuyenList(MainInfo info, String tinhthanhID) {
        List<QuanHuyen> list = new ArrayList<>();
        final String TAG = "getQuanhuyenList";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        // Maps the reply type name QuanHuyen to this class.
        envelope.addMapping(NAMESPACE, "QuanHuyen", QuanHuyen.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
        androidHttpTransport.debug = true;

        list.add(new QuanHuyen("", "Chọn quận/huyện"));

        try {
            SoapObject request = new SoapObject(NAMESPACE, "getQuanhuyenList");
            request.addProperty("tinhthanhId", tinhthanhID);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "getQuanhuyenList";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // Position 1 of the response, then position 0 of that child, holds one child per
            // district; casts fail on any other shape.
            SoapObject obj1 = (SoapObject) response.getProperty(1);
            SoapObject recordObj = (SoapObject) obj1.getProperty(0);
            int count = recordObj.getPropertyCount();
            Log.d(TAG, "result count = " + count);

            for (int i = 0; i < count; i++) {
                // Both empty values are replaced by the two property reads below.
                QuanHuyen khinfo = new QuanHuyen("", "");
                SoapObject result = (SoapObject) recordObj.getProperty(i);
                khinfo.QuanhuyenId = result.getProperty("PK_SEQ").toString();
                khinfo.TenQuanhuyen = result.getProperty("TEN").toString();

                list.add(khinfo);
            }
        } catch (Exception e) {
            Log.d("KhachHang.getKhList", "Error Message = " + e.getMessage());
        }

        return list;
    }


}
