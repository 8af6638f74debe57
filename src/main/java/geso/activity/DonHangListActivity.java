/*
 * Lists sales orders for a date range and lets the user narrow them to one customer. onCreate
 * reads MainInfo from the intent, builds two date pickers (month-step buttons plus a day spinner
 * each) whose selections are held in now and now2, then loads customers on a worker thread. The
 * customer handler fills the autocomplete and starts the order load, whose handler renders one
 * DonHangRow per order. Picking a customer re-renders the already loaded orders without fetching
 * again. Setting the static needToReloadDonHangList to true makes the next onResume fetch the
 * orders again.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.DonhangList;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.view.DonHangRow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DonHangListActivity extends RootActivity{
	public static LinearLayout ghichuXoa;
	public static EditText txtNoiDung;
	public static Button btnGhichu;
	public static Button btnReturn;
	
	ViewGroup.LayoutParams param;
	ViewGroup.LayoutParams dhParam;
	
	MainInfo info;
	DonhangList dhList = null;
	List<DonhangList> dsdhList = null;
	List<KhachHang> khList = null;
	Spinner khachhangSpinner = null;
	
	/**
	 * Starting id for order rows; createANewRow increments it for every row and nothing resets it,
	 * so ids keep growing across re-renders.
	 */
	int donhangRid = 10000;	
	
	List<DonHangRow> rows = null;
	Button btnSearch = null;
	AutoCompleteTextView autoKH = null;
	public static List<String> myListKH = new ArrayList<String>();
	public static ScrollView middleLayout;
	LinearLayout mainLayout;
	public static boolean needToReloadDonHangList;
	Button backBtn;
    
	ImageButton btnRemoveSanPham = null;
	String khId = "";

	String batdau = "";
	String ketthuc = "";
	
	Spinner spinnerNgay = null;
	int ngay, thang, nam;
	Button btnTruoc = null;
	Button btnSau = null;

	Spinner spinnerNgay2 = null;
	int ngay2, thang2, nam2;
	Button btnTruoc2 = null;
	Button btnSau2 = null;

	Calendar cal = Calendar.getInstance();

	ArrayAdapter<String> ngayAa = null;
	List<String> ngayArr = null;

	ArrayAdapter<String> ngayAa2 = null;
	List<String> ngayArr2 = null;

	String now = "";
	String now2 = "";
	
    public String toNgay(int d, int m, int y){   	   	

    	// Pads day and month to two digits, so day 5 of month 3 gives "05" and "03". This yields
    	// yyyy-MM-dd strings, which the spinners show and the order query receives.
    	String ngayy = d > 9 ? ("" + d) : ("0" + d);
    	String thang = m > 9 ? ("" + m) : ("0" + m);
		String nam = "" + y;

		return (nam + "-" + thang + "-" + ngayy);
    }

	public void setSearchResource(){
		@SuppressWarnings("unused")
		Date newDate;
		
		btnTruoc = (Button) this.findViewById(R.id.btnTruoc);
		btnSau = (Button) this.findViewById(R.id.btnSau);
		spinnerNgay = (Spinner) this.findViewById(R.id.spinnerNgay);

		btnTruoc2 = (Button) this.findViewById(R.id.btnTruoc2);
		btnSau2 = (Button) this.findViewById(R.id.btnSau2);
		spinnerNgay2 = (Spinner) this.findViewById(R.id.spinnerNgay2);
		
		btnTruoc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				// Moving to another month selects day 1. January steps back to December of the
				// previous year.
				ngay = 1;
				if(thang <= 1){
					thang = 12;
					nam--;
				}
				else
					thang--;
				
				khoitaoLich();			
			}
		});

		btnSau.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				ngay = 1;

				if(thang >= 12){
					thang = 1;
					nam++;
				}
				else
					thang++;
				khoitaoLich();
			}
		});

		btnTruoc2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				ngay2 = 1;
				if(thang2 <= 1){
					thang2 = 12;
					nam2--;
				}
				else
					thang2--;
				
				khoitaoLich2();			
			}
		});

		btnSau2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				ngay2 = 1;
				
				if(thang2 >= 12){
					thang2 = 1;
					nam2++;
				}
				else
					thang2++;
				
				khoitaoLich2();
			}
		});
		
		// Both pickers start on today's date; now and now2 are set here so a search works before
		// any spinner event.
		thang = cal.get(Calendar.MONTH) + 1;
		nam = cal.get(Calendar.YEAR);
		ngay = cal.get(Calendar.DATE);
		now = toNgay(ngay, thang, nam);		
				
		thang2 = cal.get(Calendar.MONTH) + 1;		
		nam2 = cal.get(Calendar.YEAR);
		ngay2 = cal.get(Calendar.DATE);
		now2 = toNgay(ngay, thang, nam);
		
		if(this.ngayArr == null)
			this.ngayArr = new ArrayList<String>();		

		if(this.ngayArr2 == null)
			this.ngayArr2 = new ArrayList<String>();
		
		// ngayArr and ngayArr2 must exist before these calls, because khoitaoLich and khoitaoLich2
		// clear and refill them.
		khoitaoLich();		
		khoitaoLich2();		

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				LoadDonHangList();
			}
		});
	}
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);       
         setContentView(R.layout.donhanglist);
         
         try{
     		Bundle bundle = getIntent().getExtras();
     		info = (MainInfo) bundle.getSerializable("info");

     		// If extras are missing or lack "info", the exception is only logged, info stays null,
     		// and the check below closes the activity.
     		runOnline = info.runOnline;
     	}catch(Exception e){
     		Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
     	}            
         
         if (info == null){
        	 MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
        	 DonHangListActivity.this.finish();       	 
        	 return;
         }
         
         khId = "";          
         
         // Runs before the customer load that ends in LoadDonHangList, so now and now2 already
         // hold dates when the first query runs.
         setSearchResource();          
 		 
         middleLayout = (ScrollView) findViewById(R.id.middleLayout);
         mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
         
         khachhangSpinner = (Spinner) findViewById(R.id.dsKhachhang);
         
         khachhangSpinner.setVisibility(View.GONE);
         
         ghichuXoa = (LinearLayout) findViewById(R.id.ghichuXoa);
         btnReturn = (Button) findViewById(R.id.btnReturn);
         btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button of the ghichuXoa panel hides that panel and shows the order list
				// again.
				ghichuXoa.setVisibility(View.GONE);
				middleLayout.setVisibility(View.VISIBLE);
			}
		});
         btnGhichu = (Button) findViewById(R.id.btnGhichu);
         txtNoiDung = (EditText) findViewById(R.id.txtNoiDung);
         
         needToReloadDonHangList = false;
         
         khList = new ArrayList<KhachHang>();
         // Starts the load chain: customer load, then its handler fills the autocomplete, which
         // calls LoadDonHangList.
         TaiThongTinKhachHang_TheoTuyen("");
         
         // Trở lại màn hình Main.
         backBtn = (Button) findViewById(R.id.btnBack);
         backBtn.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View view) {
 				finish();
 			}
 		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared right after the load thread starts, so one request gives one reload.
		if(needToReloadDonHangList){
			LoadDonHangList();
			needToReloadDonHangList  =false;
		}
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	// Get all don hang list for the date
	public void LoadDonHangList(){		
		this.showDialog("Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// prepare() lets code on this worker thread create Handlers. The looper is quit before
				// loop() so the thread ends once the result message has been posted to the UI handler.
				Looper.prepare();
				LoadDonHang();								
				uiCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}
	
	private void LoadDonHang(){
		if(runOnline){
			// Passes the dates picked in the two spinners. Each order then gets the address of the
			// first customer whose code equals its khId; orders with no match keep their own
			// address.
			dsdhList = DonhangList.getDonhangList(this.info, this.info.ddkdId, "", "", this.now, this.now2);
			
			if(dsdhList != null && khList != null){
				for(int i = 0; i < dsdhList.size(); i++){
					DonhangList dh = dsdhList.get(i);
					
					for(int j = 0; j < khList.size(); j++){
						KhachHang kh = khList.get(j);
						if(dh.getKhId().equals(kh.getMaKh())){
							dh.setDiaChi(kh.getDiachi());
							break;
						}
					}
				}
							
				for(int i = 0; i < dsdhList.size(); i++){
					Log.d("DonHangListActivity.LoadDonHang", dsdhList.get(i).toString());
				}
			}
		}
		else{
			// The offline query receives no dates, so the spinners do not affect offline results.
			dsdhList = DonhangList.getDonhangList_Offline(this, this.info, "");
		}
	}
	
	/**
	 * Treats the argument as dp and returns pixels: at display density 2.0, 10 becomes 20.
	 */
	public float px2dip(float pixels){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, getResources().getDisplayMetrics());
	}
	
	public void TaoGiaoDien(List<DonhangList> list, String s) {
		
		DonhangList dh;
		
		// Clears old rows first so each re-render replaces the list instead of appending to it.
		mainLayout.removeAllViews();
		
		for (int i = 0; i < list.size(); i++) {
			dh = (DonhangList) list.get(i);
			// An empty s shows every order; otherwise only orders whose khId equals s are shown.
			if (s.length() > 0) {
				if (dh.getKhId().equals(s)) {
					this.createANewRow(dh);
				}
			// chon  tat ca khach hang 
			} else {
					this.createANewRow(dh);	
			}
		}
	}
	
	public void createANewRow(DonhangList dh) {
		DonHangRow row = new DonHangRow(this, this.info, donhangRid++, dh);				
		row.attachTo(mainLayout);
	}
	
	private void TaiThongTinKhachHang_TheoTuyen(final String tbhId) {
		
		this.showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
				
		Thread thread = new Thread() {
			@Override
			public void run() {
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
	 * Created as a field, so it is bound to the main looper and handleMessage runs on the UI
	 * thread after the worker posts.
	 */
	private Handler uiLocKhCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	DonHangListActivity.this.closeDialog(); 
        	
        	if(khList != null && khList.size() > 0){
        		TaiThongTinKhachHang_TheoTuyen_autocomplete();
        	}
        	else{
        		ThongBao("Thông Báo","Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
        	}
        }
    };
    
    
	private void load_kh_tbh(String tbhId) {
		if (info.runOnline){			
			// Passes the shared khList that the handler then checks for content.
			KhachHang.getKhList(this.info, tbhId, khList);
		}
		else
			KhachHang.getKhList_Offline(this, this.info, tbhId, khList); 		
	} 
	
	
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete() { 
		
		
		// chon khach hang
		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the field and leaves a single space with the cursor after it. The entries
				// built below for every customer except the first begin with a space.
				autoKH.setText("");
				autoKH.requestFocus();
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());
			}
		});
		
		
		autoKH = (AutoCompleteTextView) this.findViewById(R.id.autoKH);
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {	
				String item = (String) arg0.getItemAtPosition(arg2);
				// myListKH, khNoteArr and khList share one order, so the index of the picked text
				// is that customer's index in khList. Text not found falls back to index 0.
				int x = DonHangListActivity.myListKH.indexOf(item);
				if(x<0) x=0;
				khId = khList.get(x).getMaKh();							
				// Filters the orders already in dsdhList; nothing is fetched again.
				TaoGiaoDien(dsdhList, khId);	
			}
		});
		
				
		int sizeKH = khList.size();		
		String[] khNoteArr = new String[sizeKH];		
		
		String s = "";
		KhachHang item;		
		Log.d("vvvvvvv", "dddddddd");
		for(int i=0; i< this.khList.size(); i++){
			item = this.khList.get(i);	
			// The outer else pairs with if(i > 0), so entry 0 shows the name only. Later entries
			// read " name -- phone -- code", with "(*)" added when davt is not "0" and a blank
			// phone shown as a space.
			if(i > 0)
			if(item.davt.equals("0")){
				s = " " + item.getTenKh() + " -- " +(item.getSodienthoai().equals("")?" ":item.getSodienthoai())+ " -- " + item.getMaKh();
			}else{
				s = " (*)" + item.getTenKh() + " -- " +(item.getSodienthoai().equals("")?" ":item.getSodienthoai())+ " -- " + item.getMaKh();
			}
			else
				s = item.getTenKh();
			
			khNoteArr[i] = s;
		}
		
		// Replaced with a new list rather than cleared, in the same order as khList.
		myListKH = new ArrayList<String>();
		for (int j=0; j<sizeKH; j++) {
			myListKH.add(khNoteArr[j]);
		}
		
		ArrayAdapter<String> autoKH_Adapter = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, khNoteArr);		
		
		autoKH.setTextSize(16);
		autoKH.setAdapter(autoKH_Adapter);
		// With a huge threshold, setting the text cannot open the dropdown. Resetting to 1
		// afterwards lets typing filter from the first character.
		autoKH.setThreshold(100000);
		autoKH.setText(myListKH.get(0));
		autoKH.setSelection(autoKH.getText().length());
		autoKH.setThreshold(1);
		
		
		// Load don hang & show 
		LoadDonHangList();
		
	} 


	
	public void khoitaoLich() {
		Calendar calendar = Calendar.getInstance();

		// Day 1 is set before the maximum is read. Otherwise today's day, say 31, could carry a
		// short month like February over into the next month.
		calendar.set(Calendar.MONTH, thang - 1);
		calendar.set(Calendar.YEAR, nam);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.DATE,
				calendar.getActualMaximum(Calendar.DATE));// last date of
															// month
		int lastDayOfMonth = calendar.get(Calendar.DATE);

		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
		ngayArr.clear();
		// One entry per day of the month, e.g. 30 strings for a 30-day month.
		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr.add(toNgay(i, thang, nam));
		}

		// The adapter is created once around ngayArr itself. Later calls refill that same list and
		// only notify the adapter.
		if (ngayAa == null) {
			ngayAa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ngayArr);
			ngayAa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay.setAdapter(ngayAa);
			spinnerNgay
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							// Keeps ngay and now in step with the spinner. The setSelection calls
							// below lead here, so now follows month changes.
							ngay = arg2 + 1;
							now = spinnerNgay.getSelectedItem().toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});
		} else {
			ngayAa.notifyDataSetChanged();
			spinnerNgay.setAdapter(ngayAa);
		}

		// A remembered day beyond the new month's length falls back to the first day.
		if (ngay >= 1 && ngay <= lastDayOfMonth)
			spinnerNgay.setSelection(ngay - 1);
		else
			spinnerNgay.setSelection(0);
	}
	
	public void khoitaoLich2() {
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.MONTH, thang2 - 1);
		calendar.set(Calendar.YEAR, nam2);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.DATE,
				calendar.getActualMaximum(Calendar.DATE));// last date of
															// month
		int lastDayOfMonth = calendar.get(Calendar.DATE);

		Log.d("Map.khoitaoLich", "lastDayOfMonth = " + lastDayOfMonth);
		ngayArr2.clear();
		for (int i = 1; i < lastDayOfMonth + 1; i++) {
			ngayArr2.add(toNgay(i, thang2, nam2));
		}

		if (ngayAa2 == null) {
			ngayAa2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, ngayArr2);
			ngayAa2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNgay2.setAdapter(ngayAa2);
			spinnerNgay2
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {

							// Same as the first picker; now2 is the second date passed to the
							// online order query.
							ngay2 = arg2 + 1;
							now2 = spinnerNgay2.getSelectedItem().toString();
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}

					});
		} else {
			ngayAa2.notifyDataSetChanged();
			spinnerNgay2.setAdapter(ngayAa2);
		}

		if (ngay2 >= 1 && ngay2 <= lastDayOfMonth)
			spinnerNgay2.setSelection(ngay2 - 1);
		else
			spinnerNgay2.setSelection(0);
	}
	
	private Handler uiCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {        	
        	
        	// Resets the customer field to the first entry and renders every order, so a reload
        	// drops any earlier customer filter.
        	autoKH.setText(myListKH.get(0));
        	TaoGiaoDien(dsdhList, "");
        	
        	if(dsdhList.size() <= 0){
        		ThongBao("Không có đơn hàng nào trong ngày.");        		
        	}
			closeDialog();
        }
    };
}
