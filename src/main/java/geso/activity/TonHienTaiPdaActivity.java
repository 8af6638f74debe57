package geso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.SanPham;
import geso.model.TonKho;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TonHienTaiPdaActivity extends Activity 
{

	WebView webview;
	public Button backBtn;
	private MainInfo info;
	private boolean runOnline;
	/**
	 * Created in LoadData and dismissed in uiCallback, so it must exist before the worker's
	 * message arrives.
	 */
	ProgressDialog progDialog = null;
	
	/**
	 * Replaced by the worker's result before the message is sent, so the UI thread reads the new
	 * list.
	 */
	List<SanPham> spList = new ArrayList<SanPham>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ton_hien_tai_pda);
		//Get info from intent
		try 
		{
			Bundle bundle = this.getIntent().getExtras();
	 		info = (MainInfo) bundle.getSerializable("info");
	        runOnline = info.runOnline;
	 	} catch(Exception ex) 
	 	{ 
	 		Log.d("DonHangListActivity.onCreate", "Exception Message = " + ex.getMessage()); 
	 	}
		//Close Activity if intent data is null
	    if(info == null)
	    {
	    	MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
	    	// finish() does not stop onCreate, so it returns itself before LoadData starts.
	    	this.finish();
	    	return;
	    }
	    
		webview = (WebView)findViewById(R.id.webView1);
		
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				TonHienTaiPdaActivity.this.finish();
			}
		});
	
		LoadData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ton_hien_tai_pda, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed but triggers no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void LoadData() 
	{
		// The last argument makes the dialog cancelable with the back key.
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true, true);
		new Thread()
		{
			@Override
			public void run() 
			{
				// The worker prepares a Looper and quits it before looping, so this thread ends.
				Looper.prepare();
				spList = TonKho.checkTonKhoPDA(info);
				uiCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop(); 
			}
		}.start();
	}
	
	/**
	 * Created with the activity on the main thread, so the dialog and WebView are handled on that
	 * thread.
	 */
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			progDialog.dismiss();
			TaoGiaodienTonkho();
		}
	};
	
	protected void TaoGiaodienTonkho()
	{	 
		try 
		{
			// Header row with four columns at 25/35/20/20 percent width.
			String line = "<tr> <th  width=\"25%\">Mã</th> <th width=\"35%\">Sản phẩm</th> <th width=\"20%\">Số lượng tồn</th> <th width=\"20%\">Hàng đi đường</th></tr>";
			
			for(int i = 0; i < spList.size(); i++)
			{
				SanPham sp = spList.get(i);
				line +="<tr>";				
				// htmlEncode escapes markup characters, e.g. "A&B" becomes "A&amp;B", and
				// String.valueOf turns a null field into the text "null".
				line += "<td>"+TextUtils.htmlEncode(String.valueOf(sp.getMasp()))+"</td>";
				line += "<td style = \"text-align:left; padding-left: 5px;\">"+TextUtils.htmlEncode(String.valueOf(sp.getTensp()))+"</td>";
				line += "<td>"+TextUtils.htmlEncode(String.valueOf(sp.getSoluong()))+"</td>";
				line += "<td>"+TextUtils.htmlEncode(String.valueOf(sp.getHangdiduong()))+"</td>";
				line +="</tr>";
				
			}
			
			String report = getFileContent("TonHienTaiPda.htm");
			// Replaces every occurrence of the marker in the template with the built rows.
			report = report.replace("____CONTENT____", line);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);					//Enable Zooming in web view
			webview.loadDataWithBaseURL(null,report, "text/html", "utf-8",null);

		} catch(Exception ex) 
		{
			ex.printStackTrace();
			Log.d("BaoCaoLoTrinhActivity.TaoGiaoDien", "Exception Message = " + ex.getMessage()); 
		}
	}
	
    public String getFileContent(String FILENAME) throws IOException 
	{
		InputStream is = getAssets().open(FILENAME);
	    // The count from available() is taken as the asset's full length to size the buffer.
	    int size = is.available();
	    // Read the entire asset into a local byte buffer.
	    byte[] buffer = new byte[size];
	    is.read(buffer);
	    is.close();
	    // Convert the buffer into a string.
	    return new String(buffer);
	}
}
