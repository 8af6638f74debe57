/*
 * Shows a customer debt report. The user picks a from-date and a to-date with day, month and year
 * spinners, and can also pick a distributor and a customer. The report is then loaded on a worker
 * thread and drawn as HTML in a WebView. Day spinners are rebuilt whenever their month or year
 * changes, and every choice is kept in int and String fields that the search button checks and
 * turns into yyyy-MM-dd strings. Two Handlers made with the activity take the worker threads'
 * messages: one draws the report from list, the other fills the customer autocomplete from khList.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
import geso.model.Tuyenbanhang;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaoCaoCongNoKhachHangActivity extends RootActivity
{
		
	
	
	Button backBtn;

	/**
	 * Report rows filled by getThongTin on a worker thread and read on the UI thread by
	 * uiLsmhCallback and TaoGiaoDien.
	 */
	List<BaoCaoDoanhSo> list;

	
	ImageView up = null; 
	LinearLayout searchLL = null;
	TextView textTitle = null;

	Spinner spinnerTN = null;
	Spinner spinnerTT = null;	
	Spinner spinnerTNam = null;
	Spinner spinnerDN = null;
	Spinner spinnerDT = null;	
	Spinner spinnerDNam = null;
	Button btnSearch = null;
	int thang = 0;
	
	 /**
	  * Selected day, month and year for both ends of the range, all 1-based. onCreate sets them to
	  * today and the spinner listeners update them.
	  */
	 int tungay = 1;
	 int denngay = 1;
	 int tuthang = 1;
	 int denthang = 1;
	 int tunam = 1;
	 int dennam = 1;
	
	WebView webview = null;	

	 AutoCompleteTextView autoKH = null;
     ImageButton btnRemoveSanPham = null;
	 public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	 /**
	  * Customers shown in autoKH. myListKH holds their display strings in the same order, so an
	  * index in one is the same customer in the other.
	  */
	 public List<KhachHang> khList = new ArrayList<KhachHang>();
	 public List<String> myListKH = new ArrayList<String>();
	 
	 
	 /**
	  * Empty means no customer filter. It is set from a picked autocomplete item and cleared by
	  * btnRemoveSanPham.
	  */
	 String khId  = "";
	 String nppId = "";
	 public  List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
	 Spinner spinnerTbh = null;
	 
	 
	 ImageButton btnUpDown = null;
		/**
		 * Rebuilds the from-day spinner with one item per day, using the count from
		 * Model.Songaytrongthang, which takes the year before the month. Each call also sets a new
		 * selection listener in place of the last one.
		 */
		public void SetTuNgayData(int thang, int nam ){
	    	String[] arr = new String[Model.Songaytrongthang(nam, thang)];
	    	for(int i =0; i < arr.length; i++ ){
	    		arr[i] = "Từ Ngày " + ( i + 1 );
	    	}

	    	ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
 			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinnerTN.setAdapter(ad);
	    	// Keeps the current day when it still fits the new month. For example, with tungay 31
	    	// and a 30-item list, 31 > 30, so the first item is selected.
	    	if(tungay <= arr.length ) spinnerTN.setSelection(tungay - 1);
	    	else spinnerTN.setSelection(0);
	    		spinnerTN.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions are 0-based and days are 1-based, so position 0 is day 1.
						tungay =  (position + 1) ;	
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) { }		
				});				
	    }
	    
		
		/**
		 * Same as SetTuNgayData, but for the to-day spinner and denngay.
		 */
		public void SetDenNgayData(int thang, int nam ){
	    	String[] arr = new String[Model.Songaytrongthang(nam, thang)];
	    	for(int i =0; i < arr.length; i++ ){
	    		arr[i] = "Đến Ngày " + ( i + 1 );
	    	}
	    	ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
 			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	spinnerDN.setAdapter(ad);	    		
	    	if(denngay <= arr.length ) spinnerDN.setSelection(denngay -1);
	    	else spinnerDN.setSelection(0);
	    		spinnerDN.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,int position, long id) 
					{	denngay = position + 1 ;   }
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}		
				});	
	    	
	    }
	    
	
		/**
		 * Builds a yyyy-MM-dd style string, padding day and month to two digits. For example, ngay
		 * 5 and thang 11 give "05" and "11", joined as year-11-05. The year is not padded.
		 */
		public String toNgay(int ngay, int thang, int nam)
		{
			String giaingay = "";
			String giaithang = "";
			String gianam = "";
			giaingay =   ngay > 9   ? ngay  + "" : "0" + ngay ;
			giaithang = thang > 9 ? thang + "" : "0" + thang;
			gianam =  nam + "";
			
			return gianam + "-" + giaithang + "-" + giaingay; 
		}

		
		
		
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.congnokhachhang);
			
			up = (ImageView) findViewById(R.id.up);
			
			// The arrow scrolls the report WebView back to the top.
			up.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webview.scrollTo(0,0);
					
				}
			});
			
			searchLL = (LinearLayout) findViewById(R.id.searchLL);
			textTitle = (TextView) findViewById(R.id.textTitle);
			// Tapping the title shows or hides the search panel, the same as btnUpDown. btnUpDown
			// is assigned only below, but it is read only when a click happens, so by then it is
			// set.
			textTitle.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					if(searchLL.getVisibility() == View.GONE)
					{
						searchLL.setVisibility(View.VISIBLE);
						// A scaleY of -1 flips the arrow icon upside down to show that the panel
						// is collapsed.
						btnUpDown.setScaleY(1.0f);
					}
					else
					{
						searchLL.setVisibility(View.GONE);	
						btnUpDown.setScaleY(-1f);						
					}
				}
			});
			
			btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
			
			btnUpDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					if(searchLL.getVisibility() == View.GONE)
					{
						searchLL.setVisibility(View.VISIBLE);
						btnUpDown.setScaleY(1.0f);
					}
					else
					{
						searchLL.setVisibility(View.GONE);	
						btnUpDown.setScaleY(-1f);						
					}	
				}
			});
			webview = (WebView) findViewById(R.id.webview);
		
			backBtn = (Button)findViewById(R.id.btnBack);
			backBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			Display display = getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			
			khId  = "";
			nppId = "";
	
		
			// Date.getDate is the day of the month, getMonth is 0-based (hence +1), and getYear
			// counts years from 1900 (hence +1900).
			Date date = new Date();
			 tungay = date.getDate() ;
			 denngay = date.getDate();
			 tuthang = date.getMonth() + 1;
			 denthang = date.getMonth() + 1;
			 tunam = date.getYear() + 1900;
			 dennam = date.getYear() + 1900;
		
			
			Log.d("Select tungay", "" + tungay);
			Log.d("Select tuthang", "" + tuthang);
			Log.d("Select tunam", "" + tunam);
			
			spinnerTN = (Spinner)findViewById(R.id.spinnerTN);
			spinnerDN = (Spinner)findViewById(R.id.spinnerDN);
			
				// The day spinners must exist before this, since these calls set adapters on
				// spinnerTN and spinnerDN.
				SetTuNgayData(tuthang, tunam);
		    	SetDenNgayData(denthang, dennam);
		    
			String[] arr = new String[12];
			for(int i =0; i < arr.length; i++ ){
				arr[i] = "Tháng " + ( i + 1 );
			}
			spinnerTT = (Spinner)findViewById(R.id.spinnerTT);	 	 
			ArrayAdapter<String> ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
 			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTT.setAdapter(ad);		
		
			// Month positions are 0-based, so month m sits at position m - 1.
			spinnerTT.setSelection(tuthang - 1);
					
				spinnerTT.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {	
					  tuthang = position + 1;        
					  // Changing the month changes how many days the month has, so the from-day
					  // list is rebuilt for the new month.
					  SetTuNgayData(tuthang, tunam);			  
				}
			
				public void onNothingSelected(AdapterView<?> parent) { }
			});
			
		
			
			spinnerDT = (Spinner)findViewById(R.id.spinnerDT);
		
			ArrayAdapter<String> ad1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
 			ad1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerDT.setAdapter(ad1);
			spinnerDT.setSelection(denthang - 1);
					
				spinnerDT.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					
					 denthang = position + 1;
					 SetDenNgayData(denthang, dennam);
					
				}
				
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
	
			
			// Two year options, last year and this year. The loop runs from the current year - 1
			// to just below the current year + 1.
			String[] arrNam = new String[2];
			   int k = 0;
			   for(int i = date.getYear() + 1900 - 1; i < date.getYear() + 1900 + 1; i++ ){
				   arrNam[k] = "Năm " + ( i );
				   k++;
			   }
			  spinnerTNam = (Spinner)findViewById(R.id.spinnerTNam);
			  ArrayAdapter<String> adNam = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrNam);
		 	  adNam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 	  spinnerTNam.setAdapter(adNam);	
		 	 // Position 1 is the current year, matching tunam as set from today.
		 	 spinnerTNam.setSelection(1);
		 	 spinnerTNam.setOnItemSelectedListener(new OnItemSelectedListener()
		 	 {	
		 		 public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
		 		 {
		 			 Date date = new Date();
		 			 // Maps position back to a year: position 0 gives the current year - 1, and
		 			 // position 1 gives the current year.
		 			 tunam  = ( position + 1900 + date.getYear() - 1) ;
		 			 Log.d("Select Nam", "" +tunam);
		 			 SetTuNgayData(tuthang, tunam);
					 
				 }

				public void onNothingSelected(AdapterView<?> parent) { }}
		 	 );
			  
			  spinnerDNam = (Spinner)findViewById(R.id.spinnerDNam);
			  ArrayAdapter<String> adNam1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arrNam);
		 	  adNam1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 	  spinnerDNam.setAdapter(adNam1);	
		 	  spinnerDNam.setSelection(1);
		 	 spinnerDNam.setOnItemSelectedListener(new OnItemSelectedListener()
		 	 {	
		 		 public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
		 		 {
		 			 Date date = new Date();
		 			 dennam  = ( position + 1900 + date.getYear() - 1) ;
		 			 Log.d("Select Nam", "" +dennam);
		 			SetDenNgayData(denthang, dennam);
				 }
				public void onNothingSelected(AdapterView<?> parent) { }}
		 	 );
			
	
			btnSearch = (Button) findViewById(R.id.btnSearch);
			
			btnSearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks the range by year, then month, then day, and compares a later part
					// only when the earlier parts are equal. For example, from 10/5 to 3/6 in the
					// same year passes, because month 5 < 6.
					if(tunam > dennam)
				    {
				    	ThongBao("Thông báo","Từ năm phải nhỏ hơn hoặc bằng đến năm");
				    }
				    else if(tunam == dennam && tuthang > denthang )
				    {
				     	ThongBao("Thông báo","Từ tháng phải nhỏ hơn hoặc bằng đến tháng") ;  
				    }
				    else if(tunam == dennam && tuthang == denthang && tungay > denngay )
				    {
				     	ThongBao("Thông báo","Từ ngày phải nhỏ hơn hoặc bằng đến ngày");   
				    }
				    else
				    {
				    	// These locals hide the int fields, so the fields are reached through
				    	// BaoCaoCongNoKhachHangActivity.this.
				    	String tungay = toNgay(BaoCaoCongNoKhachHangActivity.this.tungay, tuthang, tunam);
						String denngay = toNgay(BaoCaoCongNoKhachHangActivity.this.denngay, denthang, dennam);
						
						Log.d("TaiThongTIn ", "tungay" + tungay);
						Log.d("TaiThongTIn ", "denngay" + denngay);
						TaiThongTin(tungay, denngay);
		
				    }		
				}
			});
			
			
			// Position 0 is an "all" entry whose id is never set. The real distributors from
			// info.nppList follow it, so a spinner position indexes nppList directly.
			nppList =  new ArrayList<NhaPhanPhoi>();
			NhaPhanPhoi npp = new NhaPhanPhoi();
			npp.setTen("Tất cả đối tác/chi nhánh");
			nppList.add(npp);
			nppList.addAll(info.nppList);		
			 arr = new String[nppList.size()];
			for(int i =0; i < nppList.size(); i++ ){
				arr[i] = nppList.get(i).getTen();
			}
			spinnerTbh = (Spinner)findViewById(R.id.spinnerTbh);	 	 
			 ad = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, arr);
 			 ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerTbh.setAdapter(ad);		
		
			spinnerTbh.setSelection(0);
					
			spinnerTbh.setOnItemSelectedListener(new OnItemSelectedListener() {
				
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {	
					// Choosing the first entry sets nppId to the id of that unset placeholder, not
					// to a real distributor's id.
					nppId =  nppList.get(position).getId();
				}
			
				public void onNothingSelected(AdapterView<?> parent) { }
			});
	
		
			autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
		
			// Loads customers in the background. uiLocKhCallback fills autoKH when the load
			// finishes.
			TaiThongTinKhachHang_TheoTuyen("");
			
		  	autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  		@Override
		  		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		  		{
		  			String seletion = (String)parent.getItemAtPosition(position);
	    	    	// Maps the chosen text back to khList through myListKH, which is built in the
	    	    	// same order. If the text is not found, the code falls back to index 0. With
	    	    	// duplicate strings, indexOf returns the first match.
	    	    	int namePos = myListKH.indexOf(seletion);
	    	    	if(namePos < 0) namePos = 0;
	    			
				    khId =  khList.get(namePos) .getMaKh();	
				    Log.d("Mainactivity", "Position " + namePos);	
				    Log.d("Mainactivity", "selection " + seletion);	
		  		}
		  	});

		  	btnRemoveSanPham = (ImageButton)findViewById(R.id.btnRemoveSanPham);
		  	
		  
		  	
		  	btnRemoveSanPham.setOnClickListener(new OnClickListener() 
			{	
				@Override
				public void onClick(View v) 
				{
				
					// Clears the customer filter. The field is left holding one space with the
					// cursor at the end, and one character is enough for the threshold of 1 set in
					// TaiThongTinKhachHang_TheoTuyen_autocomplete.
					autoKH.setText("") ;
					khId = "";
					autoKH.requestFocus();
					autoKH.setText(" ") ;
					  autoKH.setSelection(autoKH.getText().length());
				}
			});

		  	
		  	
		  	
		  	
		  	
		        	
		  	        	
		    // The first report runs at once for today to today, with no distributor or customer
		    // filter, at the same time as the customer load above.
		    String tungay1 = toNgay(tungay, tuthang, tunam);
			String denngay1 = toNgay(denngay, denthang, dennam);
			
			Log.d("TaiThongTIn ", "tungay" + tungay1);
			Log.d("TaiThongTIn ", "denngay" + denngay1);
			TaiThongTin(tungay1, denngay1);
	    }

	
		/**
		 * Shows a progress dialog, then fills list on a new thread and signals uiLsmhCallback,
		 * whose handleMessage closes the dialog on the UI thread.
		 */
		private void TaiThongTin(final String tungay, final String denngay ) 
		{
	    	  this.showDialog("Xử lý...","Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
	    	  Thread thread = new Thread(){
		  		public void run(){	
		  		getThongTin(tungay, denngay);

		  			uiLsmhCallback.sendEmptyMessage(0);
		  		};			
		  	};
		  	thread.start();  
	}	
		private void getThongTin( String tungay, String denngay  ) 
	    {
	    	// The offline branch passes neither the dates nor nppId and khId.
	    	if(info.runOnline)
	 	    	list= BaoCaoDoanhSo.getCongNo(info,tungay, denngay, nppId, khId);
	 	    else
	 	    	list= BaoCaoDoanhSo.get_Offline(this, info);
	    	 
	    	
	    }
	    
	    
	    
	    /**
	     * A Handler made with no arguments binds to the looper of the thread that makes it. This
	     * field is set while the activity is built, so handleMessage runs on the UI thread and may
	     * touch the WebView.
	     */
	    private Handler uiLsmhCallback = new Handler() 
	  	{
	  		@Override
	  		public void handleMessage(Message msg) 
	  		{
	  			closeDialog();
	  			// An empty result loads the BaoCaoRong.htm asset instead. The return skips
	  			// TaoGiaoDien, which reads totals from list.get(0).
	  			if (list.size()<=0)
	  			{
	  				try 
	  				{
			    		InputStream is = getAssets().open("BaoCaoRong.htm");
			    		byte[] buffer = new byte[is.available()];
			    		is.read(buffer);
			    		is.close();
			    		
			    		String htmltext = new String(buffer);	    		
				    	webview.getSettings().setJavaScriptEnabled(true);  
						webview.getSettings().setSupportZoom(true);
						webview.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);	
			    	}
	  				catch (Exception e) 
	  				{
						Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
					}
	  				
	  				return;
	  			}
	  			TaoGiaoDien();
	  		}
	  	};
	    
	    /**
	     * Builds one HTML table row per report item and a totals row. It then loads the
	     * BaoCaoCongNoKhachHang.htm asset and puts the rows in place of its ____CONTENT____ and
	     * ____TONGTIEN____ markers, and loads the result into the WebView.
	     */
	    public void TaoGiaoDien() 
		{	
	        try
	    	{    		
	        	
	        	String content = "";
	        	for(int i=0;i<list.size();i++){
	        		// Only the customer name is HTML-encoded. The numbers are formatted with
	        		// Model.dfInt.
	        		String khTen = list.get(i).khTen == null ? null : TextUtils.htmlEncode(list.get(i).khTen);
	    			content+=	"<tr style=\"font-weight:bold;\"> <td >"+khTen +"</td> <td >"+ 
							Model.dfInt.format(list.get(i).doanhso )+"</td> <td >"+ Model.dfInt.format(list.get(i).thutien) +"</td> <td >"+
							Model.dfInt.format(list.get(i).ckthang )+"</td> <td >"+ Model.dfInt.format(list.get(i).congno)+"</td></tr>"; 

								}
	        // Totals are read from the first item's tong fields, so the caller must make sure list
	        // is not empty.
	        String tongtien ="<tr style=\"font-weight:bold;\"> <td ></td> <td style=\"font-weight:bold;background: #FFFFFF;\" >"+ Model.dfInt.format(list.get(0).tongcong ) +"</td>" +
	        		" <td style=\"font-weight:bold;background: #FFFFFF;\">"+Model.dfInt.format(list.get(0).tongthutien) +"</td>" +
	        		" <td style=\"font-weight:bold;background: #FFFFFF;\">"+ Model.dfInt.format(list.get(0).tongckthang)+"</td>" +
	        		" <td style=\"font-weight:bold;background: #FFFFFF;\">"+Model.dfInt.format(list.get(0).tongcongno)+"</td></tr>";
	    	String	htmltext ="";
	    		InputStream is;
	    			is = getAssets().open("BaoCaoCongNoKhachHang.htm");
	    		
		    		byte[] buffer = new byte[is.available()];
		    		is.read(buffer);
		    		is.close();		    	
		    		htmltext = new String(buffer);
		    		htmltext=	htmltext.replace("____CONTENT____", content);
	        		htmltext=	htmltext.replace("____TONGTIEN____", tongtien);	








	    		
	         
				webview.getSettings().setJavaScriptEnabled(true);  
				webview.getSettings().setSupportZoom(true);
					
				// With a null base URL, the page is loaded from the string alone.
				webview.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);
			} 
	        catch (IOException e) 
	        {
				Log.d("DoanhSoTrongNgayActivity", "TaoGiaoDien: Exception Message = " + e.getMessage());
			}
		}	    

	    private Handler uiLocKhCallback = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) { 
	    		closeDialog(); 
	    		// The customer list is filled by load_kh_tbh on the worker thread. An empty or
	    		// null list brings up an error dialog instead of the autocomplete.
	    		if(khList != null && khList.size() > 0 )
	    		{
	    			TaiThongTinKhachHang_TheoTuyen_autocomplete();
	    		}
	    		else ThongBao("Thông Báo", "Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
		    }
	     };
	     
	    
	     /**
	      * Builds the display strings for autoKH in khList order and keeps a copy in myListKH for
	      * lookups.
	      */
	     public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {
	    
	    		int count = khList.size();
			String [] arrList = new String[count];
			Log.d("vvvvvvv","dddddddd" );
			for(int i = 0; i < khList.size(); i++)
			{	
				KhachHang kh = khList.get(i);
				// Item 0 shows only the name. Other items start with a space, or with " (*)" when
				// davt is not "0", followed by name -- phone -- code. An empty phone is shown as a
				// space.
				if(i>0){
				if( kh.davt.equals("0")){
				arrList[i] =  " "+ kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("")?" ": kh.getSodienthoai()) + " -- " + kh.getMaKh();
				
				}else{
					arrList[i] =  " (*)"+ kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("")?" ": kh.getSodienthoai()) + " -- " + kh.getMaKh();
				
				}
				}else{
					arrList[i] = kh.getTenKh() ;
					
				}
				
			}
			
			myListKH = new ArrayList<String>();
			for(int i =0; i < count; i++) 
			{
				myListKH.add(arrList[i]);
			}
			
			FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter(this, R.layout.option_dropdown, arrList);
			autoKH.setTextSize(16);
			autoKH.setDropDownWidth(LayoutParams.WRAP_CONTENT);
			autoKH.setAdapter(adapter);
			// Raising the threshold before setText keeps the initial text from starting a filter
			// and opening the dropdown. The threshold is then set back to 1 so typing filters
			// again.
			autoKH.setThreshold(1000);
			autoKH.setText(myListKH.get(0));
			autoKH.setThreshold(1);
			
			
		}
	     
	    
	    /**
	     * The worker thread calls Looper.prepare and Looper.loop, and quits its looper so it ends
	     * after it posts its message. The Handler it posts to was created on the UI thread, so the
	     * callback runs there.
	     */
	    private void TaiThongTinKhachHang_TheoTuyen(final String tbhId) {
	    	// This dialog is closed by uiLocKhCallback once the worker posts its message.
	    	this.showDialog("Xử lý...","Đang tải thông tin Khách hàng, vui lòng đợi...");
		    Thread thread = new Thread(){
				public void run(){	
				Looper.prepare();
					 load_kh_tbh(tbhId);
					 uiLocKhCallback.sendEmptyMessage(0);
					Looper.myLooper().quit();
					Looper.loop();
				};			
		    };
		    thread.start(); 
		}

	    /**
	     * Fills khList in place with the customers for tbhId. It runs on the worker thread, online
	     * through KhachHang.KhachHangList_XemBCCongNo and offline through
	     * KhachHang.getKhList_Offline.
	     */
	    private void load_kh_tbh(String tbhId) 
		   {
		   	if(info.runOnline)
		   	{
		   		KhachHang.KhachHangList_XemBCCongNo(info,tbhId, khList);
		   	}
		   	else
		   	{
		   		KhachHang.getKhList_Offline(this, info, tbhId, khList);
		   	}
		   }
}
