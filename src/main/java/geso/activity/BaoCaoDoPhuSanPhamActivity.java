/*
 * Shows a product coverage report in a WebView for a chosen start and end day and an optional
 * product. onCreate wires the views and builds two month-by-day pickers, then starts two
 * background loads: the product list for the autocomplete box and the report itself. Each worker
 * thread fills a shared field (khList or list) and then messages a Handler, which closes the
 * progress dialog and updates the screen. The report page is made by turning the rows into HTML
 * table rows and inserting them into an asset template.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.Model;
import geso.model.Sanpham2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BaoCaoDoPhuSanPhamActivity extends RootActivity {
	ImageView up = null;
	LinearLayout searchLL = null;
	
	TextView textTitle = null;
	Button btnSearch = null;
	
	WebView webview = null;
	
	AutoCompleteTextView autoKH = null;
	ImageButton btnRemoveSanPham = null; 
	
	/**
	 * khList and myListKH run in parallel: entry i of myListKH is the display text for khList
	 * entry i, so a picked string is mapped back to its product by indexOf.
	 */
	public List<Sanpham2> khList = new ArrayList<Sanpham2>();
	public List<String> myListKH = new ArrayList<String>();
	
	/**
	 * An empty id is what the clear button sets, and this value is passed with the date range to
	 * the online report call.
	 */
	String sanphamId = "";
	
	
	//ngayct
	Spinner spinnerNgay = null;
	Button btnTruoc = null;
	Button btnSau = null;

	Spinner spinnerNgay2 = null;
	Button btnTruoc2 = null;
	Button btnSau2 = null;
	
	Calendar cal = Calendar.getInstance();
	
	/**
	 * The day, month (1 to 12) and year of the start date; the matching fields ending in 2 hold
	 * the end date. All are filled from the current calendar in setSearchResource.
	 */
	int ngay, thang, nam = 0;
	int ngay2, thang2, nam2 = 0;
	
	ArrayAdapter<String> ngayAa = null;
	List<String> ngayArr = null;
	
	ArrayAdapter<String> ngayAa2 = null;
	List<String> ngayArr2 = null;
	
	/**
	 * The start and end days as year-month-day text, taken from the spinners and sent to the
	 * online report.
	 */
	String now = "";
	String now2 = "";
	
	/**
	 * Zero-pads day and month to two digits but leaves the year as given, so day 5 and month 3
	 * give the year followed by -03-05.
	 */
	public String toNgay(int ngay, int thang, int nam) {
		String ng = "";
		String th = "";
		if (ngay > 9)
			ng +=  ngay + "";
		else
			ng += "0" + ngay;

		if (thang > 9)
			th += thang + "";
		else
			th += "0" + thang;

		return nam + "-" + th + "-" + ng;
	}
	
	List<BaoCaoDoanhSo> list;
	Button backBtn;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		this.setContentView(R.layout.dophusanpham);
		
		up = (ImageView) findViewById(R.id.up);
		up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				webview.scrollTo(0, 0);
			}
		});
				
		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		
		textTitle = (TextView) findViewById(R.id.textTitle);
		textTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(searchLL.getVisibility() == View.GONE)
				{
					searchLL.setVisibility(View.VISIBLE);
				} else {
					searchLL.setVisibility(View.GONE);
				}
				
			}
		});
		
		// anh xa doi tuong
		webview = (WebView) findViewById(R.id.webview);
		// add Event
		backBtn = (Button) findViewById(R.id.btnBack);
		
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
				
		
		Display display = getWindowManager().getDefaultDisplay();
		// Saved in fields inherited from RootActivity.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		
		// goi ham set search
		setSearchResource();
		
		// goi ham timkiemClick
		btnSearch = (Button) findViewById(R.id.btnSearch);
		// The report is loaded once at startup and again on each press of the search button, each
		// time with the current now, now2 and sanphamId.
		btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				TaiThongTin();
			}
		});
		
		// bat su kien chon ma san pham
		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String selection = (String) arg0.getItemAtPosition(arg2);
				// A string not found in the display list falls back to position 0, so sanphamId
				// then takes the id of the first product in the list.
				int pos = myListKH.indexOf(selection);
				if (pos < 0)
					pos = 0;
				sanphamId = khList.get(pos).getId();

					Log.d("Mainactivity", "Position " + pos);
					Log.d("Mainactivity", "selection " + selection);
			}
		});
		
		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) {
				// After clearing, a single space is put back and the cursor moved after it; that
				// one character meets the threshold of 1 set in the autocomplete setup, so the box
				// has input to filter on.
				autoKH.setText("");
				sanphamId = "";
				autoKH.requestFocus();
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());
			}
		});
		
		
		// goi ham tai TaiThongTinKhachHang_TheoTuyen
		TaiThongTinKhachHang_TheoTuyen("");
		
		// goi ham tai thong tin
		TaiThongTin();
				
	}
	
	/**
	 * list is written on the worker thread and read only after the message reaches uiLsmhCallback,
	 * so the page is never built before the load has returned.
	 */
	private void TaiThongTin() {
		this.showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
		Thread th = new Thread() {
			public void run() {
				getThongTin();
				uiLsmhCallback.sendEmptyMessage(0);
			}
		};
		th.start();
	}
	
	private void getThongTin() {
		// Online mode queries by date range and product; offline mode reads stored data and does
		// not use the dates or the product.
		if(info.runOnline == true)
		{
			list = BaoCaoDoanhSo.BaoCao_DoPhuSanPham(info, now, now2 , sanphamId);
		}
		else
		{
			list = BaoCaoDoanhSo.get_Offline(this, info);
		}
	}
	
	/**
	 * Created while the activity is being built, so handleMessage runs on the main thread where
	 * the dialog and WebView may be touched. An empty list shows the empty-report asset in place
	 * of the table.
	 */
	private Handler uiLsmhCallback = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			closeDialog();	
			String html ="";
			if( list.size() > 0 ){
				// tao giao dien
				TaoGiaoDien();
			}
			else
			{
				try {
        			InputStream assets = getAssets().open("BaoCaoRong.htm");
        			// available() is used as the full length of the asset, which is then read in
        			// one call into a buffer of that size.
        			int size = assets.available();
					byte[] buffer = new byte[size];
					assets.read(buffer);
					assets.close();
					html = new String(buffer);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				} catch ( Exception e )
				{
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " +  e.getMessage() );
				}
			}
		}
	};
	
	/**
	 * Rows flagged spRow 1 first add a highlighted header with the product name, customer count,
	 * total quantity and grand total; every row then adds a line with the customer name, quantity
	 * and revenue. For example, three rows where only the first has spRow 1 give one header and
	 * three customer lines. Names are HTML-encoded before being inserted.
	 */
	public void TaoGiaoDien()
	{
		try {
				String text = "" ;
				for ( int i = 0 ; i < list.size() ; i++ ){
					
					if ( list.get(i).spRow == 1){
						text+= "<tr style=\"font-weight:bolder;background:#99CCFF;\">"+
						" <td>" + TextUtils.htmlEncode(String.valueOf(list.get(i).tensp)) + "</td>"+
						" <td  style=\"font-weight:bolder; color:red;\">" + Model.dfInt.format(list.get(i).sokh) + "</td>"+
						" <td  style=\"font-weight:bolder; color:red;\">" + Model.dfInt.format(list.get(i).slTong) + "</td>"+
						" <td  style=\"font-weight:bolder; color:red;\">" + Model.dfInt.format(list.get(i).tongcong) + "</td>"+
						"</tr>";					
					}
					
					 text+= "<tr style=\"font-weight:bold;\">"+
								" <td  colspan=\"2\" >" + TextUtils.htmlEncode(String.valueOf(list.get(i).khTen)) + "</td>"+
								" <td >" + Model.df.format(list.get(i).soluong) + "</td>"+
								" <td >" + Model.dfInt.format(list.get(i).doanhso) + "</td>"+
								" <td ></td>"+
							"</tr>";
				}
				InputStream stream = this.getAssets().open("BaoCaoDoPhuSanPham.htm");	
				int size = stream.available();
				byte[] buffer = new byte[size];
				stream.read(buffer);
				stream.close();
				
				String data = new String(buffer);
				// The template holds the marker ____CONTENT____ where the table rows go; if the
				// marker is missing, the page shows without rows.
				data = data.replace("____CONTENT____", text);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setSupportZoom(true);
				webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
			} catch (IOException e) {
				Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage() );
			}
	}
	
	// ///////// tim kiem info ////////////////
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
		// Entry 0 shows only its name. Every later entry shows a leading space, then code, name
		// and id joined by " -- ".
		int size = khList.size();
		String[] ml = new String[size];
		for (int i = 0; i < khList.size(); i++) {
			Sanpham2 uc = khList.get(i);
			if (i > 0)
				ml[i] = " "+ uc.getMa()+" -- "+uc.getTen() + " -- " +uc.getId();
			else
				ml[i] = uc.getTen();
		}

		// A new list replaces the old one so that its indexes match the new khList.
		myListKH = new ArrayList<String>();

		for (int i = 0; i < size; i++) {
			myListKH.add(ml[i]);
		}
		 FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter<String>(
				this, R.layout.option_dropdown, ml);
		 autoKH.setTextSize(16);
		 autoKH.setDropDownWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
		 autoKH.setAdapter(adapter);
		 autoKH.setThreshold(1000); // keep the dropdown closed while setting the initial text
		 autoKH.setText(myListKH.get(0));
		 // Once the first entry is set as the text, typing a single character starts filtering.
		 autoKH.setThreshold(1);
	}

	/**
	 * Loads the products on a worker thread that prepares a Looper, then messages uiLocKhCallback
	 * on the main thread.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(String dvkd_id) {

		this.showDialog("Xử lý...",
				"Đang tải thông tin Khách hàng, vui lòng đợi...");
		final String dk = dvkd_id;
		Thread th = new Thread() {
			public void run() {
				Looper.prepare();
				load_kh_tbh(dk);
				uiLocKhCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		th.start();
	}

	private void load_kh_tbh(String dk) {
		this.khList = Sanpham2.DoPhu_GetSanPhamSearch(info);
	}

	private Handler uiLocKhCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			closeDialog();
			// A null or empty list shows a notice, and the autocomplete is not filled.
			if (khList != null && khList.size() > 0) {
				TaiThongTinKhachHang_TheoTuyen_autocomplete();
			} else {
				ThongBao("Thông Báo",
						"Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
			}
		}
	};
	
	
	// khoi tao tim kiem theo ngay
	public void setSearchResource()
	{
		new Date();
		
		btnTruoc = (Button) findViewById(R.id.btnTruoc);
		btnSau = (Button) findViewById(R.id.btnSau);
		spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);

		btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
		btnSau2 = (Button) findViewById(R.id.btnSau2);
		spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

		// Going back a month resets the day to 1 and wraps from month 1 to month 12 of the year
		// before; the next button wraps from 12 to 1 of the following year.
		btnTruoc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ngay = 1;
				if (thang <= 1) {
					thang = 12;
					nam = nam - 1;
				} else
					thang = thang - 1;
				
				
				khoitaoLich();
			}
		});

		btnSau.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ngay = 1;
				if (thang >= 12) {
					thang = 1;
					nam = nam + 1;
				} else
					thang = thang + 1;

				
				khoitaoLich();
			}
		});

		btnTruoc2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ngay2 = 1;
				if (thang2 <= 1) {
					thang2 = 12;
					nam2 = nam2 - 1;
				} else
					thang2 = thang2 - 1;
				
				
				khoitaoLich2();
			}
		});

		btnSau2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ngay2 = 1;
				if (thang2 >= 12) {
					thang2 = 1;
					nam2 = nam2 + 1;
				} else
					thang2 = thang2 + 1;
				
				
				khoitaoLich2();
			}
		});

		// khoi tao gia tri
		thang = cal.get(Calendar.MONTH) + 1;
		nam = cal.get(Calendar.YEAR);
		ngay = cal.get(Calendar.DAY_OF_MONTH);
		// now starts as today's day; now2 is set to the same day just below.
		now = toNgay(ngay, thang, nam);

		thang2 = cal.get(Calendar.MONTH) + 1;
		nam2 = cal.get(Calendar.YEAR);
		ngay2 = cal.get(Calendar.DAY_OF_MONTH);
		now2 = toNgay(ngay, thang, nam);

		
		// The lists are made once and then cleared and refilled in place by khoitaoLich and
		// khoitaoLich2, so the adapters built on them keep seeing the current days.
		if (ngayArr == null)
			ngayArr = new ArrayList<String>();
		if (ngayArr2 == null)
			ngayArr2 = new ArrayList<String>();

		
		khoitaoLich();
		khoitaoLich2();
	}
	
	// ngay des
	public void khoitaoLich() {
		// The day is set to 1 before the month length is asked for, so a current day such as 31
		// cannot roll a shorter target month into the next one.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, thang - 1);
		c.set(Calendar.YEAR, nam);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));

		// After the date is set to the month maximum, reading the day back gives the month length,
		// for example 30 for month 4.
		int lastDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr.clear();
		// One entry per day of the month, so spinner position p is day p + 1.
		for (int i = 1; i < lastDayOfMonth + 1; i++)
			ngayArr.add(toNgay(i, thang, nam));

		// The adapter and its listener are made on the first call only; later calls reuse the
		// adapter after the list has been refilled.
		if (ngayAa == null)
		{
			ngayAa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ngayArr);
			ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay.setAdapter(ngayAa);
			spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 gives day 1, and now takes the chosen text directly.
					ngay = position + 1;
					now = spinnerNgay.getSelectedItem().toString();
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		else
		{
			ngayAa.notifyDataSetChanged();
			spinnerNgay.setAdapter(ngayAa);
		}
		
		
		// Keeps the chosen day when the new month has it; otherwise the first day is chosen. After
		// a month button the day is already 1.
		if (ngay >= 1 && ngay <= lastDayOfMonth)
		spinnerNgay.setSelection(ngay - 1);
		else
			spinnerNgay.setSelection(0);
	}
		
	// ngay toi
	public void khoitaoLich2() {
		// Works like khoitaoLich, but uses the end-date fields, list, adapter and spinner.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, thang2 - 1);
		c.set(Calendar.YEAR, nam2);
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));

		int lastDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);

		ngayArr2.clear();
		for (int i = 1; i < lastDayOfMonth + 1; i++)
			ngayArr2.add(toNgay(i, thang2, nam2));

		if (ngayAa2 == null)
		{
			ngayAa2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ngayArr2);
			ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay2.setAdapter(ngayAa2);
			spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ngay2 = position + 1;
					now2 = spinnerNgay2.getSelectedItem().toString();
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
		else
		{
			ngayAa2.notifyDataSetChanged();
			spinnerNgay2.setAdapter(ngayAa2);
		}
		
		// Same day choice as the start picker, using ngay2.
		if (ngay2 >= 1 && ngay2 <= lastDayOfMonth)
		spinnerNgay2.setSelection(ngay2 - 1);
		else
			spinnerNgay2.setSelection(0);
	}

}
