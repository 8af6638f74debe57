/*
 * Shows the promotion programmes in a web view. onCreate reads MainInfo from the intent, then
 * getCtkmActivity opens a progress dialog and loads the list on a worker thread, from the online
 * or the offline source according to runOnline. The worker posts to uiCtkmList, which closes the
 * dialog on the main thread. It then calls TaoGiaoDien, which fills an HTML template from assets
 * with one table row per programme.
 */
package geso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.GetCtkm;

import java.io.IOException;
import java.io.InputStream;

public class CtkmActivity extends Activity {
    GetCtkm ctkmList;
    ProgressDialog progDialog = null;
    WebView webview = null;
    Button backBtn;

    MainInfo info;
    /**
     * Static, so it is shared by every instance and set again from info on each onCreate.
     */
    public static boolean runOnline;

    /**
     * Created on the main thread, so the dialog and web view work after loading runs there.
     */
    private Handler uiCtkmList = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progDialog.dismiss();
            if (ctkmList != null || ctkmList.getSize() > 0) {
                TaoGiaoDien();
            }
        }
    };

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.chuongtrinhkhuyenmai);

        Bundle extras;
        try {
            extras = getIntent().getExtras();
            info = (MainInfo) extras.getSerializable("info");
            runOnline = info.runOnline;
        } catch (Exception ex) {
            Log.d("CtkmActivity.onCreate", "Exception Message = " + ex.getMessage());
        }
        // finish() does not stop onCreate, so it returns itself before the view setup and loading
        // below.
        if (info == null) {
            MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
            finish();
            return;
        }

        webview = (WebView) findViewById(R.id.webview);
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        getCtkmActivity();
    }

    /**
     * Treats the argument as a dp value and returns pixels for the current display density; e.g.
     * 10 on a density 2.0 screen gives 20.
     */
    public float px2dip(float pixelValue) {
        float dipValue = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, pixelValue, getResources().getDisplayMetrics());
        return dipValue;
    }

    public void TaoGiaoDien() {
        try {

            String scheme[] = ctkmList.getScheme();
            String diengiai[] = ctkmList.getDiengiai();
            String tungay[] = ctkmList.getTungay();
            String denngay[] = ctkmList.getDenngay();
            String ngansach[] = ctkmList.getNgansach();
            String dadung[] = ctkmList.getDadung();
            String output = "";
            // The six arrays are read in parallel by index up to getSize, so each must hold at
            // least that many entries.
            for (int i = 0; i < ctkmList.getSize(); i++) {
                output = output + "<tr> <td>" + htmlText(scheme[i]) + "</td> <td>" + htmlText(diengiai[i]) + "</td> <td>"
                        + htmlText(tungay[i]) + "</td> <td>" + htmlText(denngay[i]) + "</td> <td>"
                        + htmlText(ngansach[i]) + "</td> <td>" + htmlText(dadung[i]) + "</td></tr>";
            }
            InputStream is = getAssets().open("ChuongTrinhKhuyenMai.htm");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String data = new String(buffer);
            // The rows are inserted in place of this placeholder; if the template lacks it, the
            // page shows no rows.
            data = data.replace("___KHUYENMAI____", output);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setSupportZoom(true);
            webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        } catch (IOException e) {
            Log.d("CtkmActivity", "TaoGiaoDien: FALSE");
        }
    }

    /**
     * String.valueOf shows a null field as the text null, and htmlEncode escapes markup characters
     * so field values appear as plain text in the page.
     */
    private static String htmlText(String value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private void getCtkmActivity() {

        // The dialog is indeterminate and cancelable, and uiCtkmList dismisses it once loading
        // ends.
        progDialog = ProgressDialog
                .show(CtkmActivity.this,
                        "Xử lý...",
                        "Đang tải thông tin chương trình khuyến mãi, vui lòng đợi...",
                        true, true);
        Thread checkupdate = new Thread() {
            public void run() {
                Looper.prepare();
                getCtkm();
                uiCtkmList.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }
        };
        checkupdate.start();
    }

    /**
     * Runs on the worker thread; the choice between the online and offline source follows
     * runOnline.
     */
    private void getCtkm() {
        this.ctkmList = new GetCtkm();
        if (runOnline) {
            Log.d("CtkmActivity", "Online mode");
            this.ctkmList.getAll(this.info);
        } else {
            Log.d("CtkmActivity", "Offline mode");
            this.ctkmList.getAll_Offline(this, this.info);
        }
        Log.d("CtkmActivity", "onCreate: ctkmList.size = " + ctkmList.getSize());
    }

}
