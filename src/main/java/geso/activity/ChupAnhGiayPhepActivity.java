/*
 * Lets a user photograph a document for the customer whose id arrives in the launching intent,
 * preview it, and upload it to a SOAP service. Tapping the photo row starts the camera with an
 * output file in the app's external files directory. onActivityResult decodes that file into
 * bitmap2, and RefeshImage shows a scaled copy of it. The save button checks bitmap2, shows a
 * dialog and runs Luu on a worker thread, which stores result and message and posts message 0 to
 * handler. On the main thread the handler then runs LuuHinhAnh_CallBack and closes the dialog.
 */
package geso.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Model;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChupAnhGiayPhepActivity extends RootActivity {

    private static final String TAG = "ChupAnhKhachHangActivity";
    /**
     * Customer id sent to the service; stays empty until it is read from the intent extras or the
     * saved state.
     */
    String khId = "";
    /**
     * Read from a "1"/"0" char sequence and saved back in the same form.
     */
    boolean daChupAnh = false;
    LinearLayout rowHinhChup2;
    /**
     * Full-size photo from the last capture; it is null until a photo is decoded, and LuuHinhAnh
     * refuses to save while it is null.
     */
    Bitmap bitmap2 = null;
    Spinner spCt;
    public LongOperation excuteCTTB = null;
    Button btnBack = null;
    Button btnLuu = null;
    ImageView imgView2 = null;
    int pos = 0;
    /**
     * Written by the save worker thread, then read and reset to false by LuuHinhAnh_CallBack on
     * the main thread.
     */
    boolean result = false;
    /**
     * Created on the main thread, so handleMessage runs there and may touch views even though the
     * message is sent by the worker in LuuHinhAnh.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LuuHinhAnh_CallBack();
                    break;

            }
            // Runs after any message, so the progress dialog opened by LuuHinhAnh closes whatever
            // the outcome.
            closeDialog();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chupanh_giayphep);

        finishIfInfoIsNull();
        this.imgView2 = (ImageView) findViewById(R.id.imgHinhChup2);

        this.btnBack = (Button) findViewById(R.id.btnBack);
        this.btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.btnLuu = (Button) findViewById(R.id.btnLuu);
        this.btnLuu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LuuHinhAnh();
            }
        });

        Bundle extras;
        // A missing extra throws here and is swallowed, leaving that field and the ones after it
        // at their defaults; e.g. a missing khId keeps khId empty and daChupAnh false.
        try {
            extras = getIntent().getExtras();
            this.info = (MainInfo) extras.getSerializable("info");
            this.runOnline = extras.getBoolean("runOnline");
            this.khId = extras.getCharSequence("khId").toString();
            this.daChupAnh = extras.getCharSequence("daChupAnh").equals("1");
        } catch (Exception e) {

        }

        // A recreated activity takes its values from the saved state instead, overwriting what the
        // extras gave.
        if (savedInstanceState != null) {
            this.info = (MainInfo) savedInstanceState.getSerializable("info");
            if (this.info == null) {
                this.info = new MainInfo();
            }
            this.khId = savedInstanceState.getString("khId");
            this.daChupAnh = savedInstanceState.getString("daChupAnh").equals("1");
            this.pos = savedInstanceState.getInt("pos");
        }

        OnClickListener myhandler2 = new OnClickListener() {
            @Override
            public void onClick(View v) {
                chupHinh(2);
            }
        };

        rowHinhChup2 = (LinearLayout) findViewById(R.id.rowHinhChup2);
        rowHinhChup2.setOnClickListener(myhandler2);

        // Shows nothing on a fresh start, since bitmap2 is still null.
        this.RefeshImage();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("khId", this.khId);
        outState.putString("daChupAnh", this.daChupAnh ? "1" : "0");

        try {
            if (bitmap2 != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            Log.d(TAG + ".onSaveInstanceState", "Exception Message = " + e.getMessage());
        }

        outState.putInt("pos", this.pos);
    }

    public void LuuHinhAnh() {
        // The check comes before showDialog, so no dialog is left open when there is no photo.
        if (this.bitmap2 == null) {
            this.ThongBao("Bạn phải chụp ít nhất một hình ảnh trước khi lưu!");
            return;
        }
        showDialog("Thông Báo", "Đang xử lý, vui lòng đợi...");

        Thread checkupdate = new Thread() {
            public void run() {
                // Looper.prepare gives this worker a looper; it is quit before loop, so loop returns
                // and the thread ends after the message is sent.
                Looper.prepare();

                // When runOnline is false no request is made, so Luu stays null, result becomes
                // false and the callback shows an empty message.
                String[] Luu = null;
                if (runOnline)
                    Luu = Luu(info, bitmap2, khId);

                // Only a first element exactly equal to "1" counts as success; e.g. {"0", "..."}
                // or any error path from Luu leaves result false.
                result = Luu != null && Luu[0] != null && Luu[0].equals("1");
                message = Luu != null ? Luu[1].trim() : "";

                // Hands control back to handler, which reads result and message on the main
                // thread.
                handler.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        checkupdate.start();
    }

    /**
     * Sends the photo to the ChupAnhGiayPhep service.
     *
     * @return {RESULT, MSG} from the service, or {"0", error message}
     */
    public static String[] Luu(MainInfo info, Bitmap bitmap, String khId) {
        // Default reply is failure code "0" with an empty message; every failure path returns with
        // slot 0 still "0".
        String[] Luu = new String[]{"0", ""};

        byte[] data1 = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes at quality 80, so the uploaded JPEG is smaller than a full-quality encode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

            Log.d(TAG + ".Luu", "cao = " + bitmap.getHeight());
            Log.d(TAG + ".Luu", "rong = " + bitmap.getWidth());

            data1 = stream.toByteArray();
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
            // An encoding problem ends here, before any network call is made.
            Luu[1] = "Xảy ra lỗi khi xử lý hình ảnh (" + e.getMessage() + ")";
            return Luu;
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping("http://tempuri.org/", "ChupAnhGiayPhep", ChupAnhGiayPhepActivity.class);
        // dotNet makes ksoap2 build the request in the form .NET web services expect.
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
        androidHttpTransport.debug = true;

        try {
            // The JPEG bytes travel to the service as a Base64 string property.
            String encoded1 = Base64.encode(data1);

            SoapObject soapreq = new SoapObject("http://tempuri.org/", "ChupAnhGiayPhep");

            soapreq.addProperty("khId", khId);
            soapreq.addProperty("hinhAnhBytes1", encoded1);
            soapreq.addProperty("ddkdId", info.ddkdId);
            soapreq.addProperty("nppId", info.nppId);

            Log.d("ChupAnhGiayPhep.Luu", "nppId = " + info.nppId);
            Log.d("ChupAnhGiayPhep.Luu", "ddkdId = " + info.ddkdId);
            Log.d("ChupAnhGiayPhep.Luu", "khId = " + khId);
            Log.d("ChupAnhGiayPhep.Luu", "hinhAnhBytes1 = " + encoded1);

            envelope.setOutputSoapObject(soapreq);
            envelope.bodyOut = soapreq;

            // The SOAP action is the namespace followed by the method name, matching the request
            // element built above.
            androidHttpTransport.call("http://tempuri.org/" + "ChupAnhGiayPhep", envelope);
            SoapObject result = (SoapObject) envelope.getResponse();
            // The reply is read by position: the response's second property, its first child, and
            // then that child's first child, whose RESULT and MSG fields fill the array.
            SoapObject data2 = (SoapObject) result.getProperty(1);

            SoapObject item2 = (SoapObject) data2.getProperty(0);
            // An empty container means the service answered without a row, which is reported as a
            // failure with a retry message.
            if (item2.getPropertyCount() > 0) {
                SoapObject item = (SoapObject) item2.getProperty(0);
                Luu[0] = item.getProperty("RESULT").toString();
                Luu[1] = item.getProperty("MSG").toString();
            } else {
                Luu[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
            }
        } catch (Exception e) {
            Log.d("ChupAnhKhachHangActivity", "Luu: loi " + e.toString());
            // Network errors and any cast or missing-property error while reading the reply end
            // here, keeping slot 0 at "0".
            Luu[1] = "Xảy ra lỗi khi lưu (" + e.getMessage() + ")";
        }
        return Luu;
    }

    private void LuuHinhAnh_CallBack() {
        if (result) {
            result = false;
            // When a current customer is set, the service message goes to MainActivity and the
            // screen finishes; finish does not return, so the lines below still run.
            if (MainActivity.info.currentKh != null) {
                MainActivity.message = message;
                message = "";
                finish();
            }

            this.ThongBao("Chụp ảnh thành công!");
            MainActivity.needToReloadKhachHang = false;
        } else {
            this.ThongBao(message);
            message = "";
            result = false;
        }
    }

    @SuppressWarnings("deprecation")
    private void chupHinh(int i) {
        // The camera app writes the full-size photo to the given output URI instead of returning a
        // thumbnail, and the request code i comes back as requestCode.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String temp = "myImage.jpg";
        // onActivityResult reads the same fixed path back, so each capture overwrites the previous
        // temporary file.
        File file = new File(this.getExternalFilesDir(null).getAbsolutePath() + "/" + temp);

        Uri tempImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, a content URI from FileProvider is passed instead; the authority
            // string must match a provider declared for the app, or getUriForFile throws.
            tempImage = FileProvider.getUriForFile(context,
                    "geso.best.opv.provider",
                    file);
        } else {
            tempImage = Uri.fromFile(file);
        }
        it.putExtra(MediaStore.EXTRA_OUTPUT, tempImage);
        startActivityForResult(it, i);
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Takes the smaller of the two ratios so that both sides fit within maxImageSize with the
        // aspect ratio kept; e.g. 1920x1080 with 500 gives ratio 0.2604, width 500 and height
        // round(281.25) = 281. Images smaller than the bound are enlarged.
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
        return newBitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bm = null;
        Log.d("ChupAnhGiayPhep.onActivityResult", "requestCode = " + requestCode);

        try {
            // requestCode and resultCode are not checked; the photo is taken whenever the output
            // file exists.
            String temp = "myImage.jpg";
            String location = this.getExternalFilesDir(null).getAbsolutePath();
            String Path = location + "/" + temp;
            Log.d("ChupAnhGiayPhep.onActivityResult", "FileDaDuocTao" + Path);
            File f = new File(Path);
            if (f.exists()) {
                Log.d("ChupAnhGiayPheponActivityResult", "FileDaDuocTao");
                Bitmap b = Model.decodeSampledBitmapFromFile(Path, 1920, 1080);
                bm = Model.xuly(b, Path);
                // Deleting the file after decoding means a later result with no new photo finds no
                // file and leaves bitmap2 as it was.
                if (f.exists())
                    f.delete();
                this.bitmap2 = bm;
                this.RefeshImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChupAnhGiayPhep.onActivityResult", "Error Message = " + e.getMessage());
        }
    }

    private void RefeshImage() {
        if (bitmap2 != null) {
            // bitmap2 stays full size for the upload; only the preview copy is scaled to fit
            // within 500 pixels.
            imgView2.setImageBitmap(scaleDown(bitmap2, 500, true));
        }
    }

    private class LongOperation extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            Model.showDialog(ChupAnhGiayPhepActivity.this, "Xử lý...", "Tải thông tin trưng bày", false);
        }

        @Override
        protected void onPostExecute(Void result) {
            Model.closeDialog();
        }
    }


}
