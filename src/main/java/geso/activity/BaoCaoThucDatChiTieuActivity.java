/*
 * Shows a target-achievement report for a chosen start date. Three spinners pick the day, month
 * and year, and the search button or the first launch starts a load. The load runs on a background
 * thread that fills the shared list field through ChiTieuSR.getChitieuSR. A Handler back on the UI
 * thread closes the dialog and either builds an HTML table into an asset template or loads an
 * empty-report asset, then shows the page in the WebView. The date fields are shared state: the
 * spinner listeners write them and the search reads them.
 */
package geso.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.ChiTieuSR;
import geso.model.Model;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoThucDatChiTieuActivity extends RootActivity {
	ImageView up=null;
	LinearLayout searchLL=null;
	TextView textTitle=null;
	Spinner spinnerTN=null;
	Spinner spinnerTT=null;
	Spinner spinnerTNam=null;
	
	Button btnSearch=null;
	/**
	 * Selected start date, initialised from the current date in onCreate and then kept in step
	 * with the spinners; the month is 1-based (1..12).
	 */
	int thang=0,tungay=1,tuthang=1, tunam=1;
	WebView webview=null;	
	AutoCompleteTextView autoKH=null;
	
	ImageButton btnRemoveSanPham=null;
	ImageButton btnUpDown=null;
	
	/**
	 * Written by the worker thread in getThongTin and read by the Handler only after that thread
	 * posts its message, so the list is complete before it is read.
	 */
	List<ChiTieuSR> list;
	 Button backBtn;
	    	 
	    	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        /* Goi layout */
	    	setContentView(R.layout.thucdatchitieu);
	    	 	    	  
	    	/* Map voi cac control */
	    	up= (ImageView) findViewById(R.id.up);
			up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					webview.scrollTo(0, 0);
					
				}
			});
	    	searchLL = (LinearLayout) findViewById(R.id.searchLL);   	 
	    	textTitle= (TextView) findViewById(R.id.textTitle);
	    	textTitle.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Toggles the filter panel; the arrow button's vertical scale is flipped to -1
					// while the panel is hidden so it points the other way.
					if(searchLL.getVisibility() == View.GONE)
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
	    	
	    	btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
	    	btnUpDown.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Same toggle as the title, so either control opens or closes the panel.
					if(searchLL.getVisibility() == View.GONE)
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
	    	webview=(WebView) findViewById(R.id.webview);
	    			
	 			    	
	    	// Set listener cho cac button
	    	
	    	backBtn = (Button) findViewById(R.id.btnBack);
	        backBtn.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					finish();					
				}
			});
	       
	    	
	    	/* Lay kich co man hinh dien thoai */
	    	Display diplay = getWindowManager().getDefaultDisplay(); 
	    	screenWidth = diplay.getWidth(); 
	    	screenHeight = diplay.getHeight();
	    	
	    	
	    	/* set time now */
	    	Date d = new Date();
	    	// java.util.Date gives a 0-based month and years since 1900, so these are shifted to a
	    	// month of 1..12 and a four-digit year.
	    	tungay=d.getDate();
	    	tuthang=(d.getMonth()+1);
	    	tunam =(d.getYear()+1900);
	    	
	    	spinnerTN=(Spinner)findViewById(R.id.spinnerTN);
	    	// Must run after spinnerTN is bound, because SetTuNgayData sets that spinner's adapter
	    	// and selection.
	    	SetTuNgayData(tuthang,tunam);
	    	
	    	// spinner thang
	    	String []arrayTT=new String[12];
	    	for(int i=0;i<12;i++){
	    		arrayTT[i]="Tháng "+(i+1);
	    	}
	    	
	    	spinnerTT=(Spinner)findViewById(R.id.spinnerTT);	    	
	        ArrayAdapter adapter =new ArrayAdapter(BaoCaoThucDatChiTieuActivity.this,android.R.layout.simple_spinner_item,arrayTT);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTT.setAdapter(adapter);            
            // Spinner positions are 0-based, so month 3 selects index 2.
            spinnerTT.setSelection(tuthang-1);           
            spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The day list is rebuilt so its length matches the newly chosen month.
					tuthang=arg2+1;
					SetTuNgayData(tuthang,tunam);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
            new ArrayAdapter(BaoCaoThucDatChiTieuActivity.this,android.R.layout.simple_spinner_item,arrayTT)
            	.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    	
	        // spinner nam
        	String []arrayTNam=new String[2];
	    	for(int i=0;i<2;i++){
	    		// Two entries: for a current year Y, index 0 is Y-1 and index 1 is Y.
	    		arrayTNam[i]="Năm "+(d.getYear()+1900-1+i);
	    	}
	    	spinnerTNam=(Spinner)findViewById(R.id.spinnerTNam);
	        ArrayAdapter adapterTNam =new ArrayAdapter(BaoCaoThucDatChiTieuActivity.this,android.R.layout.simple_spinner_item,arrayTNam);
	        adapterTNam.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinnerTNam.setAdapter(adapterTNam);          
	        spinnerTNam.setSelection(1);
	        spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Date d = new Date();
					// Maps the position back to a year, with index 0 giving the current year minus
					// 1 and index 1 the current year. The day list is rebuilt because February's
					// length depends on the year.
					tunam =1900+arg2+d.getYear()-1;
					Log.d("Select Nam", ""+tunam);
					SetTuNgayData(tuthang,tunam);					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
	        
	        btnSearch=(Button)findViewById(R.id.btnSearch);
	        btnSearch.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Uses whatever day, month and year the spinner listeners last stored.
					String tutg=toNgay(tungay,tuthang,tunam);
					Log.d("TaiThongTIn ", "tungay"+tutg);
					TaiThongTin(tutg);
				}
			});
	        
			// Loads the report once at startup for the current date.
			String tutg=toNgay(tungay,tuthang,tunam);
			Log.d("TaiThongTIn ", "tungay"+tutg);
	        TaiThongTin(tutg);
	 }
	
	             
	/**
	 * Rebuilds the day spinner with one entry per day of the month, counted by
	 * Model.Songaytrongthang(nam, thang). The current day is kept if the month still has it;
	 * otherwise index 0 (day 1) is selected. For example, day 31 in a 30-day month shows day 1. A
	 * new listener is attached on every call so that later picks update tungay.
	 */
	public void SetTuNgayData(int thang, int nam){
		int dayofThang=Model.Songaytrongthang(nam,thang);
		String []arrayTN=new String[dayofThang];
		for(int i=0;i<dayofThang;i++){
    		arrayTN[i]="Từ Ngày "+(i+1);
    	}	    	
        ArrayAdapter adapterTN =new ArrayAdapter(BaoCaoThucDatChiTieuActivity.this,android.R.layout.simple_spinner_item,arrayTN);
        adapterTN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTN.setAdapter(adapterTN);
        if(tungay<=dayofThang){
        	spinnerTN.setSelection(tungay-1);
        	}else spinnerTN.setSelection(0);
        spinnerTN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				tungay=arg2+1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	 /**
	  * Builds a year-month-day string joined by dashes, zero-padding a day or month below 10; day
	  * 5, month 3 gives "...-03-05".
	  */
	 public String toNgay(int ng,int th, int nam){
			String ngay;			
			ngay=ng>9 ?""+ng:"0"+ng;
			String thang=th>9 ?""+th:"0"+th;
			ngay=nam+"-"+thang+"-"+ngay;
			return ngay;
		}
	 
	 
	 /**
	  * Created on the UI thread, so handleMessage runs there and may touch the dialog and WebView.
	  * The message content is ignored; it only signals that list is ready.
	  */
	 private Handler uiLsmhCallback = new Handler()
	    {
	        @Override
	        public void handleMessage(Message msg)
	        {	        	
	        	closeDialog();
		        // A result with no rows shows a static empty-report page instead of a table.
		        if(list.size() > 0)	
		        {
		        	TaoGiaoDien();
		        }
		        else	
		        {
		        	try{
		        			
			        	InputStream is = getAssets().open("BaoCaoRong.htm");
			        	 // The buffer is sized by available() and the asset is read with a single
			        	 // read call.
			        	 int size = is.available();
	
				         byte[] buffer = new byte[size];
	
				         is.read(buffer);
				         is.close();
				         String snippet = new String(buffer);
				         webview.getSettings().setJavaScriptEnabled(true);
				     	 webview.getSettings().setSupportZoom(true);
				         webview.loadDataWithBaseURL(null, snippet, "text/html", "utf-8", null);
	
					}
					catch (Exception e) 
					{
						Log.d("Chitietdonhang", "BaoCaoRong.htm: Exception Message = " + e.getMessage());
						
					}
		        }
	        }
	    };
	    
	    
	    /**
	     * Shows a progress dialog and fetches on a new thread so the data call does not block the
	     * UI. It then posts message 0 so the Handler closes the dialog and renders. The parameter
	     * is the formatted date string and hides the int field of the same name.
	     */
	    private void TaiThongTin(final String tungay)
		{		    	
		    	showDialog("Xử lý...", "Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
				
				Thread trd = new Thread()
				{
					public void run()
					{
						getThongTin(tungay);
						uiLsmhCallback.sendEmptyMessage(0);						
					}
				};
				trd.start();	    			        			
		}   
		    
	private void getThongTin(String tungay){	
		// Passes the inherited info object and the dashed start date to the data call; the result
		// replaces the previous list.
		list=ChiTieuSR.getChitieuSR(info,tungay);		
	}
		    
	
	    /**
	     * Builds the table HTML: a two-row header that groups volume and value columns, one row
	     * per ChiTieuSR, and a totals row. It then puts that HTML in place of the ____CONTENT____
	     * marker in the template asset and loads the page.
	     */
	    public void TaoGiaoDien()
	    {	    	    	
	    	try
			{		
	    		String contentDiv = "<tr style=\"font-weight: bold;\"><th width=\"7%\" rowspan=\"2\">Id</th>"
	    				+ "<th width=\"20%\" rowspan=\"2\">Product</th>"
	    				+ "<th colspan=\"4\">This Month (Volume)</td>"
	    				+ "<th colspan=\"4\">This Month (Value: '000 VND)</td></tr>"
	    				+ "<tr> "
	    				+ "	<th width=\"8%\">Today</th> "
	    				+ "	<th width=\"8%\">MTD</th> "
	    				+ "	<th width=\"8%\">Target</th> "
	    				+ "	<th width=\"6%\">Vs Target</th> "
	    				+ "	<th width=\"10%\">Today</th> "
	    				+ "	<th width=\"10%\">MTD</th> "
	    				+ "	<th width=\"10%\">Target</th> "
	    				+ "	<th width=\"7%\">Vs Target</th></tr>";
	    		
	    		// Running sums over every row, used only by the footer.
	    		double tongSlToDay = 0;
	    		double tongSlMTD = 0;
	    		double tongSlTarget = 0;

	    		double tongDsToDay = 0;
	    		double tongDsMTD = 0;
	    		double tongDsTarget = 0;

	    		for(int i = 0; i < list.size(); i++)
	    		{
	    			ChiTieuSR c = list.get(i);
		    		// Math.floor returns a double, so a percent of 99.9 prints as "99.0%". Value
		    		// columns go through FormatNumber with no decimals.
		    		contentDiv += "<tr>"
		    				+"   <td style=\"text-align:center;padding-right: 5px;\" width=\"7%\">" + c.spMa + "</td>"
		    				+ "   <td style=\"text-align:left;padding-left: 5px;\" width=\"20%\">" + c.spTen + "</td>"
		    				//volume
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + c.slToDay + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + c.slMTD + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + c.slMonthTarget + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"7%\">" + Math.floor(c.slPercent) + "%</td>"
		    				
		    				//value
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(c.dsToDay, 0) + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(c.dsMTD, 0) + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(c.dsMonthTarget, 0) + "</td>"
		    				+ "   <td style=\"text-align:right;padding-right: 5px;\" width=\"7%\">" + Math.floor(c.dsPercent) + "%</td>"
		    				+ "</tr>";
		    		
		    		// Each row's figures are added after the row is written, so the footer covers
		    		// every listed product.
		    		tongSlToDay += c.slToDay;
		    		tongSlMTD += c.slMTD;
		    		tongSlTarget += c.slMonthTarget;

		    		tongDsToDay += c.dsToDay;
		    		tongDsMTD += c.dsMTD;
		    		tongDsTarget += c.dsMonthTarget;
	    		}
	    		/*Tong hop*/
	    		contentDiv += "<tr>"
	    				+"   <th colspan = \"2\" style=\"text-align:center;padding-right: 5px;\" width=\"7%\">Tổng</th>"
	    				//volume
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + tongSlToDay + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + tongSlMTD + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"8%\">" + tongSlTarget + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"7%\">" + Math.floor((tongSlMTD/tongSlTarget)*100) + "%</th>"
	    				
	    				//value
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(tongDsToDay, 0) + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(tongDsMTD, 0) + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"10%\">" + FormatNumber(tongDsTarget, 0) + "</th>"
	    				+ "   <th style=\"text-align:right;padding-right: 5px;\" width=\"7%\">" + Math.floor((tongDsMTD/tongDsTarget)*100) + "%</th>"
	    				+ "</tr>";

	    		
	    		InputStream is = this.getAssets().open("BaoCaoThucDatChiTieuSR.htm");
				         
				 int size = is.available();

		         byte[] buffer = new byte[size];

		         is.read(buffer);
		         is.close();
		         String snippet = new String(buffer);
		         // quoteReplacement stops any $ or \ in the generated HTML from being read as
		         // group references by replaceAll.
		         snippet = snippet.replaceAll("____CONTENT____", Matcher.quoteReplacement(contentDiv));
		         webview.getSettings().setJavaScriptEnabled(true);
		     	 webview.getSettings().setSupportZoom(true);
		    	 // A null base URL makes the WebView render the string directly as UTF-8 HTML.
		    	 webview.loadDataWithBaseURL(null, snippet, "text/html", "utf-8", null);
	    		
			}
			catch (IOException e) 
			{
				Log.d("ThucDatChiTieuSR", "TaoGiaoDien: Exception Message = " + e.getMessage());
			}   	
	    }
	    
	    /**
	     * Formats with a grouping pattern, then swaps the separators: commas become dots, and
	     * above 999 with decimals requested the last dot becomes a comma. Where DecimalFormat
	     * groups with commas, 1234567 at 0 decimals becomes 1.234.567, and 1234.5 at 2 decimals
	     * goes from 1,234.50 to 1.234,50. DecimalFormat rounds half-even by default.
	     */
	    public static String FormatNumber(double d, int numberAfterComma)
		{
			String s = "#,###,###";
			
			if (numberAfterComma >= 1)
			{
				s = s + ".";
			}
			for (int i = 0; i < numberAfterComma; i++)
			{
				s = s + "0";
			}
			DecimalFormat df =  new DecimalFormat(s);
			String ds = df.format(d);
			if (d > 999)
			{				
				ds = ds.replaceAll(",", ".");
				if (numberAfterComma > 0)
				{
					ds = ds.substring(0, ds.length() - (numberAfterComma + 1)) + "," + ds.substring(ds.length() - numberAfterComma);
				}
			}
			else
			{
				ds = ds.replaceAll(",", ".");
			}
			// The pattern has no required integer digit, so 0.5 at 2 decimals formats as ".50";
			// this adds the leading zero to give "0.50".
			if (ds.length() <= numberAfterComma + 1)
			{
				ds = "0" + ds;
			}
			return ds;
		}
}
