/*
 * Shows a detailed order report for a date range and an optional customer in a WebView. The range
 * comes from two day spinners, each with previous/next month buttons, and the customer comes from
 * an autocomplete list loaded on a background thread. A search, and one automatic run at startup,
 * fetches BaoCaoDoanhSo rows on a worker thread into the shared list field. A main-thread Handler
 * then groups those rows by date and customer into HTML table rows, inserts them into an asset
 * template, or loads an empty-report asset when nothing came back.
 */
package geso.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoChiTietDonHangActivity extends RootActivity {
    WebView webview;
    Button backBtn, btnSearch;
    AutoCompleteTextView autoKH;
    ImageButton btnRemoveSanPham;
    String khId;
    /**
     * Static, so these lists are shared by every instance of this activity; myListKH holds one
     * label per khList entry at the same index, which is how a picked label maps back to a
     * customer code.
     */
    public static List<KhachHang> khList = new ArrayList<KhachHang>();
    public static List<String> myListKH = new ArrayList<String>();

    Spinner spinnerNgay, spinnerNgay2;
    Button btnTruoc , btnSau, btnTruoc2 , btnSau2;
    Calendar cal = Calendar.getInstance();
    ArrayAdapter<String> ngayAa = null;
    List<String> ngayArr = null;
    ArrayAdapter<String> ngayAa2 = null;
    List<String> ngayArr2 = null;

    /**
     * From and to dates as yyyy-MM-dd strings built by toNgay; they are what the search sends, and
     * the day spinners' listeners keep them current.
     */
    String now = "";
    String now2 = "";

    /**
     * Day, 1-based month and year behind the first spinner (ngay, thang, nam) and the second
     * spinner (the fields ending in 2).
     */
    int ngay ;
    int ngay2 ;
    int thang ;
    int thang2 ;
    int nam ;
    int nam2 ;
	
	List<BaoCaoDoanhSo> list;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baocaochitietdonhang);

        webview = (WebView) findViewById(R.id.webview);  
        
        backBtn = (Button) findViewById(R.id.btnBack);
        backBtn.setOnClickListener( new View.OnClickListener()
	    {
	      public void onClick(View v) { 
        	  finish();
          }
        });
        
        Display display = getWindowManager().getDefaultDisplay();
        // These width and height fields are not declared here, so they belong to RootActivity.
        screenWidth = display.getWidth(); 
        screenHeight = display.getHeight();
        khId = "";
        
        
        // Both date setups must run before the report load at the end of onCreate, because they
        // fill now and now2, which that call passes as its range.
        setCurrentDateOnView();
        setSearchResource();
        
        btnSearch =(Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener( new View.OnClickListener()
        {
           public void onClick(View v)
           {      
        	   TaiThongTin(now,now2);
           }
		});
	    
	    autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
	    // The customer list loads on its own worker thread, while the report load started at the
	    // end of onCreate runs at the same time on another thread.
	    TaiThongTinKhachHang_TheoTuyen("");
	    autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        String selection = (String)parent.getItemAtPosition(position);
		        // Labels are matched back by position in myListKH; an unknown label gives -1 and
		        // falls back to entry 0, and if two labels are equal the first match wins.
		        int pos = myListKH.indexOf(selection);
		        if (pos < 0){
		          pos = 0;
		        }
		        khId = khList.get(pos).getMaKh();
		        Log.d("Mainactivity","Position " + pos);
		        Log.d("Mainactivity","selection " + selection);
		      }
		    });
	    btnRemoveSanPham =(ImageButton) findViewById(R.id.btnRemoveSanPham);
	    btnRemoveSanPham.setOnClickListener( new View.OnClickListener()
        {
           public void onClick(View v)
           {      
        	    // Clearing khId makes the next search run without a customer filter value.
        	    autoKH.setText("");
        	    khId = "";
                autoKH.requestFocus();
                // After clearing, a single space is put in the field; with the threshold of 1 set
                // during list setup, that one character is enough to start filtering.
                autoKH.setText(" ");
                autoKH.setSelection(autoKH.getText().length());
           }
		});
	    // The first report runs with khId still empty and the current day as both ends of the
	    // range.
	    TaiThongTin(now,now2);
    }
	
	/**
	 * Runs getThongTin on a new thread, then messages uiLsmhCallback, whose handleMessage runs on
	 * the main thread that built it; this keeps the network or database work off the UI thread.
	 */
	private void TaiThongTin(final String tungay,final String denngay ) 
	{
		showDialog("X\u1eed l\u00fd...", "\u0110ang t\u1ea3i th\u00f4ng tin l\u1ecbch s\u1eed mua h\u00e0ng, vui l\u00f2ng \u0111\u1ee3i...");
		Thread thread = new Thread() 
		{
			public void run() 
			{
				getThongTin(tungay, denngay);
				uiLsmhCallback.sendEmptyMessage(0);
			}
		};
		thread.start();
	}
	
	/**
	 * Online mode sends the range and khId; the offline call receives neither the dates nor khId.
	 */
	private void getThongTin(String tungay, String denngay) 
	{
		if(info.runOnline){		
			list = BaoCaoDoanhSo.BaoCao_ChiTietDonHang(info, tungay, denngay, "", khId);		
		}else{
			list = BaoCaoDoanhSo.get_Offline(this, info);
		}
	}
	/**
	 * Created during field setup on the main thread, so it posts to the main looper and may touch
	 * views; it reads list after the worker has written it.
	 */
	private Handler uiLsmhCallback = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			closeDialog();
			// list is whatever getThongTin assigned.
			if(list.size() > 0){
				TaoGiaoDien();	
			}else
			{
				try {
					InputStream iS;					
					iS = getAssets().open("BaoCaoRong.htm");
					byte[] b = null;
					b = new byte[iS.available()];
					iS.read(b);
					iS.close();
					String st = new String(b);
					
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, st, "text/html", "utf-8", null);
				} catch (Exception e) {
					Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
				}		
			}
			
		}
	};
	/**
	 * Assumes list is ordered by date, then by customer, because headers are only written when a
	 * value changes from the previous row. Example rows (d1,A),(d1,A),(d1,B),(d2,B) give: header
	 * d1, header A, item, item, header B, item, header d2, header B, item. The customer header
	 * repeats after a new date because ngayHienthi forces it even when the name matches.
	 */
	public void TaoGiaoDien()
	{
		try
		{
			Boolean ngayHienthi=false;
			String strTemp="";
			String strNgay ="";
			String strKhTen ="";
			for(int i=0; i<list.size(); i++)
			{
				String lsKhTen = list.get(i).khTen;
				String lsNgay = list.get(i).ngay;
				
				// strNgay starts empty, so the first row always opens a date header unless its
				// date is the empty string.
				if(!strNgay.equals(lsNgay))
				{
					strTemp+="<tr style=\"font-weight:bolder;background:#99CCFF;\"> <td colspan=\"3\">"+htmlText(lsNgay)+"" +
					"</td></tr>";
					strNgay = lsNgay;
					ngayHienthi = true;
				}
				if(ngayHienthi == true || !strKhTen.equals(lsKhTen))
				{
					// The customer header's third cell shows tongKH with the integer format.
					strTemp +="<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td colspan=\"2\">"+htmlText(list.get(i).khTen)+"</td>" +
					" <td  style=\"color:blue;\">"+Model.dfInt.format(list.get(i).tongKH)+"</td></tr>";
					strKhTen = lsKhTen;
					ngayHienthi = false;
				}
				// A zero quantity gives a red row with a blank quantity cell; a zero revenue with
				// a nonzero quantity gives a dark row with a blank revenue cell. When both are
				// zero the first branch wins.
				if(list.get(i).soluong == 0)
				{
					strTemp += "<tr> <td style=\"color:red;\"  >"+htmlText(list.get(i).tensp)+"</td>" +
					" <td style=\"color:red;\" ></td>" +
					" <td style=\"color:red;\" >"+Model.dfInt.format(list.get(i).doanhso)+"</td></tr>";
				}
				else if(list.get(i).doanhso == 0)
				{
					strTemp += "<tr> <td style=\"color:#330033;\"  >"+htmlText(list.get(i).tensp)+"</td>" +
					" <td style=\"color:#330033;\" >"+Model.df.format(list.get(i).soluong)+"</td>" +
					" <td style=\"color:#330033;\" ></td></tr>";
				}
				else
				{
					strTemp += "<tr> <td  >"+htmlText(list.get(i).tensp)+"</td>" +
					" <td  >"+Model.df.format(list.get(i).soluong)+"</td>" +
					" <td  >"+Model.dfInt.format(list.get(i).doanhso)+"</td></tr>";
				}
			}			

			InputStream iS;		
			String strKetqua ="";
			
				iS = getAssets().open("BaoCaoChiTietDH.htm");				
				byte[] b = null;
			
				b = new byte[iS.available()];
				iS.read(b);
				iS.close();
				// The template must contain the ____CONTENT____ marker. quoteReplacement keeps $
				// or \ in product or customer names from being read as regex group references.
				String st = new String(b);
				// the template's placeholder is replaced by the generated table rows
				strKetqua = st.replaceAll("____CONTENT____", Matcher.quoteReplacement(strTemp));
				
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.loadDataWithBaseURL(null, strKetqua, "text/html", "utf-8", null);
		}catch (IOException e) 
		{
			Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
		}
	}
	/**
	 * Null becomes the literal text "null"; other text has characters like < > & and quotes
	 * escaped so data cannot break the table markup.
	 */
	private static String htmlText(String s)
	{
		return s == null ? "null" : TextUtils.htmlEncode(s);
	}
	/**
	 * Builds one label per customer. Entry 0 is only the name; later entries are a leading space,
	 * "(*)" when davt is not "0", then name -- phone -- code, with a space when the phone is
	 * empty.
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	  {
		  int iSize = khList.size();
		  Log.d("vvvvvvv", "dddddddd");
		  String[] sItem = new String[iSize];
		  for (int i = 0; i < khList.size(); i++) {
				KhachHang p = khList.get(i);
				if (i > 0){
					if (p.davt.equals("0"))
						sItem[i] =" "+ p.getTenKh() + " -- " + (p.getSodienthoai().equals("") ? " " : p.getSodienthoai())
								+ " -- " + p.getMaKh(); 
					else
						sItem[i] =" (*)" + p.getTenKh() + " -- " + (p.getSodienthoai().equals("") ? " " : p.getSodienthoai())
								+ " -- " + p.getMaKh();
				}else{
					sItem[i] = p.getTenKh();
				}
			}
		  // A new list replaces the static one, keeping it parallel to khList by index for the
		  // item click lookup.
		  myListKH = new ArrayList<String>();
		  for (int i = 0; i < iSize; i++){
			  myListKH.add(sItem[i]); 
		  }
		  FilterWithSpaceAdapter<String> adapter;
		    adapter = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, sItem);
		    autoKH.setTextSize(16);
		    autoKH.setAdapter(adapter); 
		    // The threshold is raised while the first label is placed in the field, so that text
		    // under 100 characters does not open the suggestion list; it then drops to 1 for
		    // typing.
		    autoKH.setThreshold(100);
		    // Expects at least one customer; the handler only calls this when khList is non-empty.
		    autoKH.setText(myListKH.get(0));
		    autoKH.setSelection(autoKH.getText().length());
		    autoKH.setThreshold(1);
	  }
	 
	    /**
	     * The tbhId value is passed straight to the loader; onCreate passes an empty string.
	     */
	    private void TaiThongTinKhachHang_TheoTuyen(final String tbhId) {
		
	    		showDialog("X\u1eed l\u00fd...", "\u0110ang t\u1ea3i th\u00f4ng tin Kh\u00e1ch h\u00e0ng, vui l\u00f2ng \u0111\u1ee3i...");
			Thread thread = new Thread() {
				public void run() {
					// A Looper is prepared on this worker thread before the customer load runs,
					// and the looper is quit before loop(), so the thread ends afterwards.
					Looper.prepare();
					load_kh_tbh(tbhId);
					
					uiLocKhCallback.sendEmptyMessage(0);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
			thread.start();
		}

		/**
		 * Passes the shared static khList to the online or offline loader and keeps no other
		 * result; the handler then reads khList.
		 */
		private void load_kh_tbh(final String tbhId) {
			if (info.runOnline) {
				KhachHang.getKhList(info, tbhId, khList);
			} else {
				KhachHang.getKhList_Offline(this, info, tbhId, khList);
			}
		}

		private Handler uiLocKhCallback = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				closeDialog();
				// A null or empty list shows an error dialog instead of setting up the
				// autocomplete.
				if(khList != null && khList.size() > 0)
				{
					TaiThongTinKhachHang_TheoTuyen_autocomplete();
				}
				else 
				{
					ThongBao("Th\u00f4ng B\u00e1o", "Kh\u00f4ng th\u1ec3 t\u1ea3i th\u00f4ng tin kh\u00e1ch h\u00e0ng, vui l\u00f2ng li\u00ean h\u1ec7 v\u1edbi admin \u0111\u1ec3 kh\u1eafc ph\u1ee5c s\u1ef1 c\u1ed1 n\u00e0y");
				}
			}
		};

		private DatePicker dpResult;
	    private TextView tvDisplayDate;
	    private TextView tvDisplayDate2 ;

		/**
		 * Ids for the framework's managed dialogs; each showDialog id is routed to the matching
		 * case in onCreateDialog.
		 */
		static final int DATE_DIALOG_ID = 9999;
	    static final int DATE_DIALOG_ID2 = 9998;
	    
	    private int year;
	    private int month;
	    private int day;
	    /**
	     * Both date labels start at today. Months from Calendar are 0-based, so 1 is added for
	     * display.
	     */
	    public void setCurrentDateOnView() {
	        tvDisplayDate = (TextView) findViewById(R.id.tvDate);
	        tvDisplayDate2 = (TextView) findViewById(R.id.tvDate2);
	        tvDisplayDate.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	showDialog(DATE_DIALOG_ID);
	            }
	        });
	        tvDisplayDate2.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	showDialog(DATE_DIALOG_ID2);
	            }
	        });
	        dpResult = (DatePicker) findViewById(R.id.dpResult);
	        final Calendar c = Calendar.getInstance();
	        year = c.get(Calendar.YEAR);
	        month = c.get(Calendar.MONTH);
	        day = c.get(Calendar.DAY_OF_MONTH);
	        
	        tvDisplayDate.setText(toNgay(day, month+1, year));
	        tvDisplayDate2.setText(toNgay(day, month+1, year));
	        dpResult.init(year, month, day, null);
	 
	    }
	    /**
	     * Updates only the first date label and the hidden picker; the search range still comes
	     * from the spinners.
	     */
	    private DatePickerDialog.OnDateSetListener datePickerListener 
        = new DatePickerDialog.OnDateSetListener() {
	 
	        // when dialog box is closed, below method will be called.
	public void onDateSet(DatePicker view, int selectedYear,
			int selectedMonth, int selectedDay) {
		year = selectedYear;
		month = selectedMonth;
		day = selectedDay;// set selected date into textview
		tvDisplayDate.setText(toNgay(day, month+1, year));
		// set selected date into datepicker also
		dpResult.init(year, month, day, null);
		
	}
};
	    
	    /**
	     * Same as the first listener but for the second label. Both listeners write the same year,
	     * month and day fields.
	     */
	    private DatePickerDialog.OnDateSetListener datePickerListener2 
        = new DatePickerDialog.OnDateSetListener() {
	 
        // when dialog box is closed, below method will be called.
public void onDateSet(DatePicker view, int selectedYear,
		int selectedMonth, int selectedDay) {
	year = selectedYear;
	month = selectedMonth;
	day = selectedDay;// set selected date into textview
	tvDisplayDate2.setText(toNgay(day, month+1, year));
	// set selected date into datepicker also
	dpResult.init(year, month, day, null);
}
};
	    @Override
	    protected Dialog onCreateDialog(int id) {
	      switch (id) {
	      case DATE_DIALOG_ID:
	         // set date picker as current date
	         return new DatePickerDialog(this, datePickerListener, 
	                               year, month,day);
	      case DATE_DIALOG_ID2:
		         // set date picker as current date
		         return new DatePickerDialog(this, datePickerListener2, 
		                               year, month,day);
	      }
	      return null;
	   }
	 
	
	    /**
	     * Wires the month buttons, sets both day/month/year triples to today, and fills both
	     * spinners. The lists are created before khoitaoLich and khoitaoLich2, which clear and
	     * refill them.
	     */
	    public void setSearchResource() {
	    	
	    	Date dNow = new Date();

		    btnTruoc = (Button) findViewById(R.id.btnTruoc);
		    btnSau = (Button) findViewById(R.id.btnSau);
		    spinnerNgay = (Spinner) findViewById(R.id.spinnerNgay);


	      btnTruoc2 = (Button) findViewById(R.id.btnTruoc2);
	      btnSau2 = (Button) findViewById(R.id.btnSau2);
	      spinnerNgay2 = (Spinner) findViewById(R.id.spinnerNgay2);

		    // Moving to another month resets the day to 1 and wraps the year: from month 1,
		    // previous gives month 12 of nam - 1; from month 12, next gives month 1 of nam + 1.
		    btnTruoc.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
		    	ngay = 1;
		        if(thang <= 1) { thang = 12; nam -= 1;}
		        else thang -= 1;
		    	khoitaoLich();
		    }});

		    btnSau.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
		    	ngay = 1;
		        if(thang >= 12) { thang = 1; nam += 1;}
		        else thang += 1;
		    	khoitaoLich();
		    }});

            btnTruoc2.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
                ngay2 = 1;
                if(thang2<= 1) { thang2= 12; nam2 -= 1;}
                else thang2 -= 1;
                khoitaoLich2();
            }});

            btnSau2.setOnClickListener(new View.OnClickListener() {public void onClick(View v){

                ngay2 = 1;

                if(thang2>= 12) { thang2 = 1; nam2+=1;}
                else thang2+=1;
                khoitaoLich2();
            }});

		    thang = cal.get(Calendar.MONTH) +1;
		    nam = cal.get(Calendar.YEAR);
		    ngay = cal.get(Calendar.DAY_OF_MONTH);
		    now = toNgay(ngay, thang, nam);


            thang2= cal.get(Calendar.MONTH) +1;
            nam2= cal.get(Calendar.YEAR);
            ngay2 = cal.get(Calendar.DAY_OF_MONTH);
            now2= toNgay(ngay, thang, nam);
		    
		if(ngayArr == null)
			ngayArr = new ArrayList<String>();

        if(ngayArr2 == null)
            ngayArr2 = new ArrayList<String>();

		    khoitaoLich();

            khoitaoLich2();
	    } 
	    
	    
	    /**
	     * Lists every day of thang/nam as yyyy-MM-dd strings and selects day ngay, or the first
	     * day when ngay is out of range.
	     */
	    public void khoitaoLich() {
	    	
	    	  Calendar calendar = Calendar.getInstance();
	          calendar.set(Calendar.MONTH, thang-1);
	          calendar.set(Calendar.YEAR, nam);
	          // Day 1 is set before asking for the maximum so that today's day cannot roll the
	          // calendar into the next month; for example, a 31 in a 30-day target month would
	          // otherwise move it forward.
	          calendar.set(Calendar.DAY_OF_MONTH, 1);
	          calendar.set(Calendar.DAY_OF_MONTH,
	           calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	          int lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	          
	          Log.d("Map.khoitaoLich","lastDayOfMonth = " + lastDayOfMonth);
	    	
	    	ngayArr.clear();
			// One entry per day, so a 30-day month gives 30 items at positions 0 to 29.
			for ( int i =1; i < (lastDayOfMonth+1); i ++) {
				ngayArr.add(toNgay(i, thang, nam));
			}
			// The adapter wraps ngayArr itself, so the first call creates it and attaches the
			// listener; later calls only refresh it after the list is refilled.
			if(ngayAa == null) {
				ngayAa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,ngayArr);
				ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    		spinnerNgay.setAdapter(ngayAa);
	    		spinnerNgay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override public void onItemSelected(AdapterView<?> av, View view,
							int position, long arg3) {
						// Position p maps to day p + 1, and now takes the displayed string, so it
						// always matches the spinner's month and year.
						ngay = position + 1;
						now = spinnerNgay.getSelectedItem().toString();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) { }
		    	});
	    	} else {
                ngayAa.notifyDataSetChanged();
                spinnerNgay.setAdapter(ngayAa);
	    	}
			if (ngay >=1 && ngay<= lastDayOfMonth)
				spinnerNgay.setSelection(ngay - 1);
			else
				spinnerNgay.setSelection(0);
			
	   } 
        /**
         * Does the same for the second spinner, using thang2, nam2, ngay2 and ngayArr2, and keeps
         * now2 updated.
         */
        public void khoitaoLich2() {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, thang2-1);
            calendar.set(Calendar.YEAR, nam2);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            int lastDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            Log.d("Map.khoitaoLich","lastDayOfMonth = " + lastDayOfMonth);

            ngayArr2.clear();

            for ( int i =1; i < (lastDayOfMonth+1); i ++) {
                ngayArr2.add(toNgay(i, thang2, nam2));
            }
            if(ngayAa2 == null) {
                ngayAa2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item ,ngayArr2);
                ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerNgay2.setAdapter(ngayAa2);
                spinnerNgay2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override public void onItemSelected(AdapterView<?> av, View view,
                                                         int position, long arg3) {
                        ngay2 = position + 1;
                        now2 = spinnerNgay2.getSelectedItem().toString();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) { }
                });
            } else {
                ngayAa2.notifyDataSetChanged();
                spinnerNgay2.setAdapter(ngayAa2);
            }
            if (ngay2 >=1 && ngay2<= lastDayOfMonth)
                spinnerNgay2.setSelection(ngay2 - 1);
            else
                spinnerNgay2.setSelection(0);

        }

	    /**
	     * Returns year-month-day with the day and month padded to two digits; the year is not
	     * padded. For example, toNgay(5, 3, 7) gives "7-03-05".
	     */
	    public String toNgay(int ngay, int thang, int nam) {
	    	String strNgay = "";
	    	if(ngay > 9)
	    		strNgay = ngay + "";
	    	else
	    		strNgay = "0" + ngay;
	    	
	    	String strThang = "";
	    	if(thang > 9)
	    		strThang = thang + "";
	    	else
	    		strThang = "0" + thang;
	    	
	    	String strNam = "" + nam;
	    	return strNam + "-" + strThang + "-" + strNgay;
	    }
}
