/*
 * Shows a monthly sales report in a WebView, with filters for month, year, partner, customer and
 * two flags. onCreate builds the filter widgets and starts two background loads: the customer list
 * for the autocomplete box, and the report itself for the current month. Each load runs on a
 * worker thread that fills a shared list field (khList or list) and then sends an empty message to
 * a Handler. That Handler reads the list and updates the UI. The search button repeats the report
 * load with the current filter state.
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
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NhaPhanPhoi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoDoanhSoTrongThangActivity extends RootActivity
{
	Button backBtn;
	/**
	 * Report rows are written by the worker thread in getThongTin and read by uiLsmhCallback only
	 * after that thread sends its message.
	 */
	List<BaoCaoDoanhSo> list;
	ImageView up = null;
	LinearLayout searchLL = null;
	TextView textTitle = null;
	CheckBox hoadonCheckBox = null;
	Spinner spinnerTN = null;
	Spinner spinnerTT = null;
	Spinner spinnerTNam = null;
	Spinner spinnerDN = null;
	Spinner spinnerDT = null;
	Spinner spinnerDNam = null;
	Button btnSearch = null;
	AutoCompleteTextView autoKH = null;
	ImageButton btnRemoveSanPham = null;
	/**
	 * khList and myListKH are parallel: index i of myListKH is the display string for
	 * khList.get(i), which lets a picked string be mapped back to a customer.
	 */
	public List<KhachHang> khList = new ArrayList<KhachHang>();
	public List<String> myListKH = new ArrayList<String>();
	String khId = "";
	String nppId = "";
	
	public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
	Spinner spinnerTbh = null;
	ImageButton btnUpDown = null;
	/**
	 * tuthang holds the selected month as 1 to 12 and tunam holds the full four-digit year;
	 * together they are formatted by toThang.
	 */
	int thang = 0;
	int tuthang = 1;
	int tunam = 1;

	
	WebView webview = null;
	CheckedTextView cbLayTheoTDV=null;

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity, so
	 * handleMessage runs there rather than on the worker thread. With rows, it renders them; with
	 * none, it loads the BaoCaoRong.htm asset as-is.
	 */
	private Handler uiLsmhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			closeDialog();
			if (list.size() > 0)
			{
				TaoGiaoDien();
			}
			else
			{
				try
				{
					InputStream is = getAssets()
							.open("BaoCaoRong.htm");
					int size = is.available();
					byte[] buffer = new byte[size];
					is.read(buffer);
					is.close();
					String str = new String(buffer);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, str, "text/html", "utf-8",
							null);
				}
				catch (Exception e)
				{
					Log.d("Chitietdonhang",
							"BaoCaoRong.htm: Exception Message = " + e.getMessage());
				}
			}
		}
	};

	/**
	 * Pads the month to two digits and joins it to the year with a dash, so month 3 of year Y
	 * gives "Y-03" and month 11 gives "Y-11".
	 */
	public String toThang(int tangThang, int tangNam){
		String month = tangThang > 9 ? tangThang + "" : "0" + tangThang;
		String year = tangNam + "";
		
		return year + "-" + month;
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doanhsotrongthang);
		cbLayTheoTDV = (CheckedTextView) findViewById(R.id.cbLaytheotdv);
		// A CheckedTextView does not toggle itself on click, so the listener flips the state by
		// hand; getThongTin later sends it as "1" or "0".
		cbLayTheoTDV.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (((CheckedTextView) v).isChecked())
					((CheckedTextView) v).setChecked(false);
				else 
					((CheckedTextView) v).setChecked(true);
			}
		});
		hoadonCheckBox = (CheckBox) findViewById(R.id.hoadon);
		up = (ImageView) findViewById(R.id.up);

		up.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				webview.scrollTo(0, 0);

			}
		});

		btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		// Shows or hides the filter panel; a scaleY of -1 mirrors the arrow icon so it points the
		// other way while the panel is hidden.
		btnUpDown.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (searchLL.getVisibility() == View.GONE)
				{
					searchLL.setVisibility(View.VISIBLE);
					btnUpDown.setScaleY(1);
				}
				else
				{
					searchLL.setVisibility(View.GONE);
					btnUpDown.setScaleY(-1);
				}

			}
		});

		textTitle = (TextView) findViewById(R.id.textTitle);
		// Tapping the title has the same effect as the arrow button.
		textTitle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (searchLL.getVisibility() == View.GONE)
				{
					searchLL.setVisibility(View.VISIBLE);
					btnUpDown.setScaleY(1);
				}
				else
				{
					searchLL.setVisibility(View.GONE);
					btnUpDown.setScaleY(-1);
				}

			}
		});

		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		
		
		Date now = new Date();
        // Date.getMonth is zero-based and getYear counts from 1900, hence the +1 and +1900.
        tuthang = now.getMonth() + 1;
        tunam = now.getYear() + 1900;
        
        Log.d("Select tuthang", tuthang + "");
        Log.d("Select tunam", tunam + "");
        String them = "";
        
        // Tạo dữ liệu cho thời gian bắt đầu
        String[] arrThang = new String[12];
        
        
        for(int i = 0 ; i < 12 ; i++) {
        	arrThang[i] = "Tháng " + (i+1);

        }
        
        spinnerTT = (Spinner) findViewById(R.id.spinnerThang1);
        ArrayAdapter<String> adapterTT = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrThang);
        adapterTT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTT.setAdapter(adapterTT);
        // Spinner positions 0 to 11 map to months 1 to 12, so the initial selection is tuthang - 1
        // and a pick at position p stores p + 1.
        spinnerTT.setSelection(tuthang-1);
        spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                tuthang = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Only two years are offered: position 0 is last year and position 1 is this year.
        String[] arrNam = new String[2];
        
	       for(int i = 0 ; i < 2 ; i++) {
	        	arrNam[i] = "Năm " + (now.getYear()+1900-1+i);

	        }
	       spinnerTNam = (Spinner) findViewById(R.id.spinnerNam1);
	       ArrayAdapter<String> adapterTNam = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrNam);
	       adapterTNam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	       spinnerTNam.setAdapter(adapterTNam);
	       spinnerTNam.setSelection(1);
	       spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	            	Date now = new Date();
	                // Inverts the labels above: position 0 gives this year - 1 and position 1
	                // gives this year.
	                tunam = position + 1900 + now.getYear()-1;
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parentView) {
	            }
	        });
	        
	        
	       
	       
        btnSearch = (Button) findViewById(R.id.btnSearch);

		btnSearch.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
		
				String thang = toThang(tuthang,tunam);
				// The invoice flag is passed as "1" when checked and as an empty string otherwise.
				TaiThongTin(thang ,hoadonCheckBox.isChecked() ? "1" : "");

			}
		});
		//Spinner npp

		nppList = new ArrayList<NhaPhanPhoi>();
		
		// A placeholder with only a name sits at index 0, ahead of the partners from info.nppList,
		// so spinner positions match nppList indexes one to one.
		NhaPhanPhoi npp = new NhaPhanPhoi();
		npp.setTen("Tất cả đối tác/chi nhánh");
		nppList.add(npp);
		nppList.addAll(info.nppList);
		String[] array_tbh = new String[nppList.size()];
		for(int i = 0 ; i < nppList.size() ; i++) {
			array_tbh[i] = nppList.get(i).getTen();
			
		}
		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		ArrayAdapter<String> adapterTbh = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array_tbh);
		adapterTbh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTbh.setAdapter(adapterTbh);
		spinnerTbh.setSelection(0);
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        // Choosing the placeholder sets nppId to whatever id a fresh NhaPhanPhoi has,
		        // since none is set on it above.
		        nppId = nppList.get(position).getId();
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {
		    }
		});
		
		//Autocomplete KH
		autoKH= (AutoCompleteTextView) findViewById(R.id.autoKH);
		// Starts the customer load before the first report load; both show the progress dialog and
		// run on separate threads.
		TaiThongTinKhachHang_TheoTuyen("");
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
            {
                // Maps the chosen string back to its customer through myListKH; if no match is
                // found, index 0 is used. With duplicate strings, indexOf returns the first match.
                String selection = (String) parent.getItemAtPosition(pos);
                int pos_1 = myListKH.indexOf(selection);
                if (pos_1<0) pos_1=0;
                khId = khList.get(pos_1).getMaKh();
                Log.d("Mainactivity", "Position " + pos_1);
                Log.d("Mainactivity", "selection " + selection);
                
            }
        });
		
		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Clears the customer filter, then leaves one space in the box with the cursor
                // after it, so one character is already typed against the threshold of 1 set
                // during the autocomplete setup.
                autoKH.setText("");
                khId = "";
                autoKH.requestFocus();
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
            }
        });

		String thang = toThang(tuthang,tunam);
		Log.d("BaoCaoDoanhSOThang", " thang ="+thang);
		// Initial report load for the current month; them is still empty here, so the flag is "1"
		// or "".
		TaiThongTin(thang,hoadonCheckBox.isChecked() ? "1" : them);

	}
	private void TaiThongTin(final String thang, final String hoadon)
	{
		// The dialog is closed by uiLsmhCallback, which runs only after getThongTin returns.
		showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
		new Thread()
		{
			public void run()
			{
				getThongTin(thang, hoadon);

				uiLsmhCallback.sendEmptyMessage(0);
			}
		}.start();
	}
	private void getThongTin(String thang, String hoadon)
	{
		// Online mode queries by month, partner, customer and both flags. Offline mode calls
		// get_Offline with only the context and info, so none of the selected filters reach it.
		if (info.runOnline)
		{
			list = BaoCaoDoanhSo.getDSThang(info, thang, nppId, khId, hoadon, cbLayTheoTDV.isChecked()?"1":"0");
		}
		else
		{
			list = BaoCaoDoanhSo.get_Offline(this, info);
		}
	}
	/**
	 * Expects a non-empty list, which uiLsmhCallback checks before calling. Emits one row per run
	 * of consecutive items with the same khTen, using the first item's tongKH. For names A, A, B
	 * it writes two rows, A then B.
	 */
	public void TaoGiaoDien()
	{
		String tt = "";
		String kh_ten = "";
		String kh_ten_old = "";
		String ngay = "";
		try
		{
			for(int i = 0; i < list.size(); i++){
				kh_ten = list.get(i).khTen;
				ngay = list.get(i).ngay;
				
			if (!kh_ten_old.equals(kh_ten))
			{
				
				kh_ten_old = kh_ten;
				// Customer names go through htmlEncode so markup characters in a name cannot
				// change the table.
				tt = tt + "<tr style=\"font-weight:bolder;background:#FFFFCC;\">"
						+ " <td style = \"text-align:left; padding-left: 5px;\">" + TextUtils.htmlEncode(String.valueOf(list.get(i).khTen)) + "</td>"
								+ " <td  style=\"color:blue;\">"
								+ Model.dfInt.format(list.get(i).tongKH)
								+ "</td>"
								+ "</tr>";
				
			}

			}
			// The grand total is taken from the last item's tongcong, not summed from the rows
			// above.
			String tongTien = "<tr> <td></td> <td style=\"font-weight:bold;\">" + Model.dfInt.format(list.get(list.size()-1).tongcong) + "&nbsp"
					  + "</td>" + "</tr>";
			
			InputStream is = getAssets().open("BaoCaoDoanhSoTrongThang.htm");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String str = new String(buffer);
			// replaceAll treats $ and backslash in the replacement as group syntax, so the row
			// HTML is passed through quoteReplacement to keep those characters literal.
			String strNew = str.replaceAll("____CONTENT____", Matcher.quoteReplacement(tt))
					.replaceAll("____TONGTIEN____", tongTien);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, strNew, "text/html", "utf-8", null);
		}
		catch (IOException e)
		{
			Log.d("DoanhSoTrongNgayActivity",
					"TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}
	
	/**
	 * Runs on the UI thread from uiLocKhCallback with a non-empty khList, so index 0 always exists
	 * for the setText call below.
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{
        int n_kh = khList.size();
        String[] kh_dd = new String[n_kh];
        for (int i = 0; i < khList.size(); i++) {
        	KhachHang kh = khList.get(i);
        	
			// Entry 0 shows only its name. Later entries show name -- phone -- code, with a single
			// space when the phone is empty, and a "(*)" prefix whenever davt is not "0".
			if (i>0)
			{
				if (kh.davt.equals("0")) kh_dd[i] = " "+kh.getTenKh()+" -- "+(kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai())+" -- "+kh.getMaKh();
				else kh_dd[i] = " (*)"+kh.getTenKh()+" -- "+(kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai())+" -- "
						+kh.getMaKh();
			}else
				kh_dd[i] = kh.getTenKh();
		}
        myListKH = new ArrayList<String>();

        for (int i = 0; i < n_kh; i++)
            myListKH.add(kh_dd[i]);
        
        // Adapter for Autocomplete
        FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(this,
                R.layout.option_dropdown, kh_dd);

        autoKH.setTextSize(16);
        autoKH.setAdapter(adapter);
        // A threshold of 1000 keeps the setText call from opening the dropdown; the threshold is
        // then set back to 1 for typing.
        autoKH.setThreshold(1000);
        autoKH.setText(myListKH.get(0));
        autoKH.setThreshold(1);
       

	}
	/**
	 * maTBH is handed to load_kh_tbh unchanged; onCreate passes an empty string.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(final String maTBH)
    {
        
        showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
        new Thread()
        {
            public void run()
            {
                // The worker thread gets its own Looper so that code inside load_kh_tbh can create
                // Handlers or Toasts. It is quit before Looper.loop(), so this thread ends after the
                // result has been posted.
                Looper.prepare();
                load_kh_tbh(maTBH);
                uiLocKhCallback.sendEmptyMessage(0);
                Looper.myLooper().quit();
                Looper.loop();
            }            
        }.start();
    }
	private Handler uiLocKhCallback = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            closeDialog();
            // Checks for null and for empty; an empty customer list shows a message instead of
            // building the autocomplete.
            if (khList != null && khList.size() > 0)
            {
                TaiThongTinKhachHang_TheoTuyen_autocomplete();
            }
            else
            {
                ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
            }
        }
    };
	/**
	 * khList is passed in to be filled rather than returned; uiLocKhCallback reads its size
	 * afterward.
	 */
	private void load_kh_tbh(String maTBH)
	{
		if (info.runOnline)
			KhachHang.getKhList(info, maTBH, khList); 
		else 
			KhachHang.getKhList_Offline(this, info, maTBH, khList);
	}
}
