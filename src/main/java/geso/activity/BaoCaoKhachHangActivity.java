/*
 * Shows a customer report in a WebView as an HTML table, filled into an asset template. onCreate
 * wires the views and starts a load at once. TaiThongTin runs getThongTin on a worker thread,
 * which sets list and then signals uiLsmhCallback. On the UI thread, that handler either builds
 * the table through TaoGiaoDien or shows an empty-report page. The spinner only records ngayId; a
 * new load starts when the search button is pressed.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BaoCaoKhachHangActivity extends RootActivity
{
	ImageView up = null;
	LinearLayout searchLL = null;
	TextView textTitle = null;

	Button backBtn;
	Button btnSearch = null;
	List<BaoCaoDoanhSo> list;
	/**
	 * Spinner labels; position p maps to ngayId p + 1, so the first entry gives 1 and the last
	 * gives 7.
	 */
	public String[] ngayIdList = new String[] { "Tất cả khách hàng", "Thứ 2", "Thứ 3","Thứ 4", "Thứ 5", "Thứ 6", "Thứ 7" };

	Spinner spinnerTbh = null;
	/**
	 * Day value passed to the online report load; starts at 1 to match the default spinner
	 * position 0.
	 */
	int ngayId = 1;
	WebView webview = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baocaokhachhang);

		up = (ImageView) findViewById(R.id.up);
		up.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { webview.scrollTo(0, 0); } });

		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
				}
				else {
					searchLL.setVisibility(View.GONE);
				}
			}
		});

		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) { finish(); }
		});
	
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) { TaiThongTin(); }
		});

		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, ngayIdList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTbh.setAdapter(dataAdapter);
		spinnerTbh.setSelection(Integer.parseInt("0"));
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only stores the choice; the list is not reloaded until the search button calls
				// TaiThongTin.
				ngayId = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}

		});

		this.TaiThongTin();
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so it is bound to the main
	 * thread and handleMessage may touch views after the worker thread posts to it.
	 */
	private Handler uiLsmhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			// getThongTin assigns list before the message is sent, so this sees the result of the
			// latest load.
			if(list.size() > 0) {
				TaoGiaoDien();
			}
			else{
				try {
					InputStream	inputStream = getAssets().open("BaoCaoRong.htm");
					// The buffer is sized from available() and filled by one read, then decoded
					// with the platform default charset.
					byte[] b = new byte[inputStream.available()];

					inputStream.read(b);
					inputStream.close();

					String strHtml = new String(b);

					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
				} catch (Exception e) {
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Shows the progress dialog first; uiLsmhCallback closes it when the worker's message arrives.
	 */
	private void TaiThongTin()
	{
		showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
		Thread thread = new Thread()
		{
			public void run()
			{
				getThongTin();
				uiLsmhCallback.sendEmptyMessage(0);
			}
		};
		thread.start();
	}

	private void getThongTin()
	{
        // Only the online call uses ngayId; the offline load is given info alone.
        if (info.runOnline) {
            list = BaoCaoDoanhSo.getKhachHangTuyen(info, ngayId + "");
        } else {
            list = BaoCaoDoanhSo.get_Offline(this, info);
        }
	}

	/**
	 * Builds one HTML row per entry, with a highlighted header row before each entry whose ngay
	 * differs from the previous entry's, so ngay values A, A, B, A put headers before entries 1, 3
	 * and 4. The rows then replace the ____CONTENT____ marker of the asset template.
	 */
	public void TaoGiaoDien() {
		try {
            String maKhachHang = "";
            String chuoiHienThi = "";

            for (int i = 0; i < list.size(); i++) {
				if(!maKhachHang.equals(list.get(i).ngay)) {
                    chuoiHienThi += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td colspan=\"4\">" + htmlText(list.get(i).ngay) + "</td></tr>";
					maKhachHang = list.get(i).ngay;
				}
                chuoiHienThi += "<tr style=\"font-weight:bolder;\"> <td>" + htmlText(list.get(i).khTen) + "</td> <td>"+htmlText(list.get(i).khDiaChi)+"</td> <td>"
                		+htmlText(list.get(i).maHD)+"</td> <td>" + htmlText(list.get(i).tanso) + "</td></tr>";
			}

			InputStream inputStream = getAssets().open("BaoCaoKhachHang.htm");
			byte[] b = new byte[inputStream.available()];

			inputStream.read(b);
			inputStream.close();

			String strHtml = new String(b);
			strHtml = strHtml.replace("____CONTENT____", chuoiHienThi);
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, strHtml, "text/html", "utf-8", null);
		}
		catch (IOException e) {
			Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}

	/**
	 * String.valueOf turns null into the text null before escaping, so every cell value is
	 * inserted as HTML-escaped text.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
}
