/*
 * Runs one SOAP call on a background thread and reports its result to a GetResponse listener. The
 * constructor takes the method name and an input map. doInBackground sends each map entry as a
 * request parameter to NAMESPACE + methodName and stores the primitive reply in resultString.
 * onPostExecute closes the progress dialog and passes resultString and success to the listener.
 * setOnResultsListener has to be called before execute, because onPostExecute calls the listener
 * without checking it for null.
 */
package geso.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import geso.info.MainInfo;
import geso.model.Model;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyAsyncTask extends AsyncTask<Void, Void, Void>
{
    String NAMESPACE;
    boolean dialogE;
    Context context;
    public GetResponse getResponse;
    public String resultString;
    public boolean success;
    String methodName;
    /**
     * tag and inputMess are used only as prefixes in the log lines.
     */
    String tag;
    String inputMess;
    /**
     * A value of 0 means the 180000 ms (three-minute) default is used. The constructor never sets
     * this field, so only code in the same package can change it.
     */
    int timeout;
    MainInfo info;
    Map<String, Object> inputData;

    public MyAsyncTask(final MainInfo info, final Map<String, Object> inputData, final String methodName, final boolean dialogE, final Context context) {
        super();
        this.NAMESPACE = "http://tempuri.org/";
        // This default is overwritten a few lines below by the dialogE argument.
        this.dialogE = true;
        this.getResponse = null;
        this.resultString = "";
        this.success = false;
        this.methodName = "";
        this.tag = "";
        this.inputMess = "";
        this.timeout = 0;
        this.info = info;
        this.dialogE = dialogE;
        this.context = context;
        this.methodName = methodName;
        this.inputData = inputData;
    }

    public void setOnResultsListener(final GetResponse getResponse) {
        this.getResponse = getResponse;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (this.dialogE) {
            Model.showDialog(this.context, "Đang xử lý", "Vui lòng đợi...", false);
        }
    }

    protected Void doInBackground(final Void... params) {
        try {
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.addMapping(this.NAMESPACE, this.methodName, MyAsyncTask.class);
            envelope.dotNet = true;
            HttpTransportSE transport = null;
            // Any non-zero timeout is passed to HttpTransportSE as milliseconds.
            if (this.timeout == 0) {
                transport = new HttpTransportSE(this.info.url, 180000);
            }
            else {
                transport = new HttpTransportSE(this.info.url, this.timeout);
            }
            transport.debug = true;
            final SoapObject request = new SoapObject(this.NAMESPACE, this.methodName);
            // A null map sends a request with no parameters. Parameters are added in the map's
            // iteration order.
            if (this.inputData != null) {
                for (final Map.Entry<String, Object> entry : this.inputData.entrySet()) {
                    request.addProperty(entry.getKey(), entry.getValue());
                }
            }
            Log.d(this.tag, this.inputMess + ": client = " + request.toString());
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            transport.call(this.NAMESPACE + this.methodName, envelope);
            // Expects a primitive (string-like) reply. A complex reply throws ClassCastException,
            // which the catch block turns into a failure.
            final SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            this.resultString = response.toString();
            Log.d(this.tag, this.inputMess + ": jsonString = " + this.resultString);
            this.success = true;
        }
        catch (Exception ex) {
            this.success = false;
            ex.printStackTrace();
            // On failure, resultString carries the exception message instead of service data, so
            // listeners must check success before parsing it.
            this.resultString = "Exception Message = " + ex.getMessage();
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);
        // The dialog is closed whether or not dialogE opened one.
        Model.closeDialog();
        this.getResponse.getData(this.resultString, this.success);
    }
}
