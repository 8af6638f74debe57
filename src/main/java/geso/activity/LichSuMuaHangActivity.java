/*
 * Shows a customer's purchase history for a chosen span of two to six months. A background thread
 * loads the rows online or offline into the shared list field, and a handler on the main thread
 * then renders them. The rows become an HTML table in a bundled page template, which is shown in a
 * WebView.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Lichsumuahang;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LichSuMuaHangActivity extends Activity 
{
	WebView webview = null;
	ProgressDialog dialog = null;
	public boolean runOnline = true;
	MainInfo info;
	
	Spinner spThang;
	int thang;
	
	List<Lichsumuahang> list = new ArrayList<Lichsumuahang>();
	Button backBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lichsumuahangweb);
		
		try 
		{
			Bundle bundle = this.getIntent().getExtras();
			this.info = (MainInfo) bundle.getSerializable("info");
			// Chooses whether getThongTinLS fetches through the online or the offline model call.
			runOnline = info.runOnline;
		} 
		catch (Exception e) 
		{	
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		
		// Without the serialized info from the launching intent, there is no customer id to query,
		// so the screen closes with a message for MainActivity.
		if (this.info == null) 
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}	
		
		spThang = (Spinner) findViewById(R.id.spThang);
		webview = (WebView) findViewById(R.id.webview);
		// Starts at 3 so that setSelection(1) below matches position 1 plus 2 and the listener
		// does not start a second load next to the explicit one at the end of onCreate.
		thang = 3;
		
		CharSequence[] cs = {"2 tháng", "3 tháng", "4 tháng", "5 tháng", "6 tháng" };
		ArrayAdapter<CharSequence> ad = new ArrayAdapter<CharSequence>(LichSuMuaHangActivity.this, android.R.layout.simple_spinner_item, cs);
		ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spThang.setAdapter(ad);
		spThang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// position 0 corresponds to 2 months
				if (thang != position+2)
				{
					thang = position + 2;
					TaiThongTin(thang);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		spThang.setSelection(1);
		
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});
	
		TaiThongTin(thang);
	}
	
	private void TaiThongTin(final int sothang)
	{
		// The dialog is indeterminate and cancelable; it is dismissed by uiLsmhCallback once the
		// worker thread finishes.
		dialog = ProgressDialog.show(LichSuMuaHangActivity.this,"Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...", true, true);
			
		new Thread() 
		{
			public void run()
			{
				getThongTinLS(sothang);
				// Posts to the handler so the dialog and WebView are only touched on the main
				// thread, after list has been replaced.
				uiLsmhCallback.sendEmptyMessage(0);
			}
	    }.start();
	}
	//Cap nhat lich su mua hang
  	private void getThongTinLS(int thang) 
  	{  		
  		Lichsumuahang lsmh = new Lichsumuahang();
  		// The current list is passed in and the returned list replaces the field that the handler
  		// reads.
  		if(runOnline)
  			list = lsmh.getLichsumuahang(info, info.khId, thang, list);
  		else
  			list = lsmh.getLichsumuahang_Offline(this, info, info.khId, thang, list);
  	}
  	
  	//Hien thi ket qua sau khi tai lich su mua hang
  	private Handler uiLsmhCallback = new Handler() 
  	{
  		public void handleMessage(Message msg)
  		{  			
  			dialog.dismiss();
  			
  			// An empty result shows a notice instead of the table, leaving the WebView unchanged.
  			if(list.size() > 0) 
  			{
  				TaoGiaoDien();
  			}
  		
  			else
  			{	
  				new AlertDialog.Builder(LichSuMuaHangActivity.this)
  						.setIcon(0)
  						.setTitle("Thông báo")
  						.setPositiveButton("Ok", null)
  						.setMessage("Khách hàng bạn chọn không có lịch sử mua hàng nào.")
  						.create()
  						.show();
  			}
  		}
  	};
  	
  	public void TaoGiaoDien() 
	{
		String table = "";
		try 
		{ 
			for (int i = 0; i < list.size(); i++) 
			{
				// Rows whose type is "1" are blue; otherwise rows with "0" sales this month are
				// red and the rest black. The product name is HTML-encoded because it is inserted
				// into markup.
				table += "<tr class=\""
						+ (list.get(i).getType().equals("1") ? "blue" : (list.get(i).getDoanhsoTrongThang().equals("0") ? "red" : "black"))
						+ "\"> <td>" + TextUtils.htmlEncode(String.valueOf(list.get(i).getTenSP()))
						+ "</td> <td>"
						+ FormatNumber(Double.parseDouble(list.get(i).getDoanhsoThangTruoc()), 0)
						+ "</td> <td>"
						+ FormatNumber(Double.parseDouble(list.get(i).getDoanhsoTrongThang()), 0)
						+ "</td></tr>";
			}
			
			
			String CONTENT = "";
			InputStream is = getAssets().open("BaoCaoLichSuMuaHang.htm");
			// The whole asset is read in one call into a buffer sized by available().
			int size = is.available();
	
			byte[] buffer = new byte[size];
	
			is.read(buffer);
			is.close();
	
			CONTENT = new String(buffer);
			
			// The customer name and phone placeholders are blanked, and only the table is filled
			// in.
			CONTENT = CONTENT.replace("____TENKHACHHANG____", "");
			CONTENT = CONTENT.replace("____SODIENTHOAI____", "");
			CONTENT = CONTENT.replace("____CONTENT____", table);
	
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, CONTENT, "text/html", "utf-8", null);
		} 
		catch (IOException e) 
		{
			Log.d("CtkmActivity", "TaoGiaoDien: FALSE");
		}
	}
	
	private String FormatNumber(double amount, int point) 
	{
		// Adds point fraction digits after a grouped integer part, e.g. point 2 gives
		// "#,###,###.00".
		String pattern = "#,###,###";
		if (point >= 1)
			pattern += ".";
		for (int i = 0; i < point; i++)
			pattern += "0";
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		String buf = decimalFormat.format(amount);
		// Above 999, grouping commas become dots and the last point+1 characters get a comma
		// separator: 1234.5 with point 2 formats as "1,234.50", then "1.234.50", then "1.234,50".
		if (amount > 999)
		{
			buf = buf.replaceAll(",", ".");
			String buf1 = "";
			if (point > 0)
			{
				buf1 = buf.substring(0, buf.length() - (point + 1)) + ","
						+ buf.substring(buf.length() - point);
				return buf1;
			}

			return buf;
		}
		else
		{
			buf = buf.replaceAll(",", ".");
			// A value with no integer digit gets a leading zero: 0.5 with point 2 formats as ".50"
			// and becomes "0.50".
			if (buf.length() <= (point + 1))
			{
				buf = "0" + buf;
			}

			return buf;
		}
	}
}
