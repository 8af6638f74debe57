/*
 * Holds a ward id and name, and fetches the wards of one district from the SOAP service at
 * info.url. The wards come back behind a placeholder entry for use as a selection list. The
 * envelope and reply walk match QuanHuyen, but the column names here are lower-case.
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

public class PhuongXa implements Serializable {
    static final String NAMESPACE = "http://tempuri.org/";
    private static final long serialVersionUID = 1L;
    public String PhuongXaId = "";
    public String TenPhuongXa = "";

    public PhuongXa(String phuongxaID, String tenphuongxa) {
        this.PhuongXaId = phuongxaID;
        this.TenPhuongXa = tenphuongxa;
    }


    /**
     * Index 0 is always a placeholder with an empty id, and records follow in reply order.
     * Failures are logged and swallowed, so the result is never null. It may hold only the
     * placeholder or a partial set of records. quanhuyenID goes out as property quanhuyenId to
     * operation getPhuongXaList.
     */
    public static List<PhuongXa> getPhuongXaList(MainInfo info, String quanhuyenID) {
        List<PhuongXa> list = new ArrayList<>();
        final String TAG = "getPhuongXaList";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "PhuongXa", QuanHuyen.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
        androidHttpTransport.debug = true;

        list.add(new PhuongXa("", "Chọn phường/xã"));

        try {
            SoapObject request = new SoapObject(NAMESPACE, "getPhuongXaList");
            request.addProperty("quanhuyenId", quanhuyenID);

            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            String SOAP_ACTION = NAMESPACE + "getPhuongXaList";
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            // Records are the children of the first child of the response's second child; any
            // other shape throws and ends in the catch.
            SoapObject obj1 = (SoapObject) response.getProperty(1);
            SoapObject recordObj = (SoapObject) obj1.getProperty(0);
            int count = recordObj.getPropertyCount();
            Log.d(TAG, "result count = " + count);

            for (int i = 0; i < count; i++) {
                // Both constructor values are overwritten just below from pk_seq and ten.
                PhuongXa khinfo = new PhuongXa("", "Chọn phường/ xã");
                SoapObject result = (SoapObject) recordObj.getProperty(i);
                khinfo.PhuongXaId = result.getProperty("pk_seq").toString();
                khinfo.TenPhuongXa = result.getProperty("ten").toString();

                list.add(khinfo);
            }
        } catch (Exception e) {
            Log.d("KhachHang.getKhList", "Error Message = " + e.getMessage());
        }

        return list;
    }
}
