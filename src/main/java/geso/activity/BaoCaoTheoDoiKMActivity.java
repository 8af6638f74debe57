/*
 * Shows a promotion-tracking report in a WebView and lets the user narrow it to one customer and
 * one product through two autocomplete boxes. onCreate starts two worker loads side by side. One
 * fills khList and spList and, through uiLocKhCallback, builds the box entries. The other fills
 * list and, through uiLsmhCallback, renders it. Picking an entry only sets khId or spId and
 * re-renders the loaded list, while the search button clears both filters and reloads.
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
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import geso.best.opv.R;
import geso.model.BaoCaoDoanhSo;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Sanpham2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaoCaoTheoDoiKMActivity extends RootActivity
{
	Button backBtn;
	Button btnSearch = null;
	List<BaoCaoDoanhSo> list;
	WebView webview = null;
	
	AutoCompleteTextView autoKH = null;
	ImageButton btnRemoveSanPham = null;
	
	AutoCompleteTextView autoSP = null;
	ImageButton btnXoaSP = null;
	
	public List<KhachHang> khList = new ArrayList<KhachHang>();
	public List<Sanpham2> spList = new ArrayList<Sanpham2>();
	public List<String> myListKH =  new ArrayList<String>();
	public List<String> myListSP =  new ArrayList<String>();
	
	/**
	 * Selected customer and product codes; an empty value means no filter on that column.
	 */
	String khId = "";
	String spId = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bctheodoikm);
		
		webview = (WebView) findViewById(R.id.webview);

		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) { finish(); }
		});
	
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		Date dt = new Date();


		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);
		// Called with an empty tbhId, which is passed on unchanged to the customer loader.
		this.TaiThongTinKhachHang_TheoTuyen("");
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selection = (String) parent.getItemAtPosition(position);

				// The chosen text is mapped back to its index in myListKH, which lines up with
				// khList; if the text is not found the first entry is used.
				position = myListKH.indexOf(selection);
				if(position < 0) {
					position = 0;
				}
				khId = khList.get(position).getMaKh();

			    Log.d("Mainactivity", "Position " + position);
			    Log.d("Mainactivity", "selection " + selection);
			    
			    // Re-renders from the list already in memory; no new load is made.
			    TaoGiaoDien();
			}
		});
		
		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The text is cleared and then set to a single space with the cursor at the end,
				// so the box holds one character, enough for the threshold of 1. khId is left as
				// it was, so the report stays filtered until a new pick or a search.
				autoKH.setText("");
				autoKH.requestFocus();
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());	
			}
		});
		
		autoSP = (AutoCompleteTextView) findViewById(R.id.autoSP);
		autoSP.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String selection = (String) parent.getItemAtPosition(position);

				position = myListSP.indexOf(selection);
				if(position < 0) {
					position = 0;
				}
				spId = spList.get(position).getId();

			    Log.d("Mainactivity", "Position " + position);
			    Log.d("Mainactivity", "selection " + selection);
			    
			    TaoGiaoDien();
			}
		});
		
		btnXoaSP = (ImageButton) findViewById(R.id.btnXoaSP);
		btnXoaSP.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Same reset as for the customer box; spId is left unchanged.
				autoSP.setText("");
				autoSP.requestFocus();
				autoSP.setText(" ");
				autoSP.setSelection(autoSP.getText().length());	
			}
		});
		
		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
								
				// The lists are empty until the customer and product load has come back; the
				// boxes are then left as they are.
				if (myListKH.size() > 0)
					autoKH.setText(myListKH.get(0));	
				if (myListSP.size() > 0)
					autoSP.setText(myListSP.get(0));	
				
				// Cleared after the boxes are set, so the reloaded report is unfiltered.
				khId = "";
				spId = "";
				TaiThongTin(); 
			}
		});

	
		this.TaiThongTin();
	}

	private Handler uiLsmhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			if(list.size() > 0) {
				TaoGiaoDien();
			}
			else{
				try {
					InputStream	inputStream = getAssets().open("BaoCaoRong.htm");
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
        if (info.runOnline) {
            // Both arguments are empty, so the whole report is loaded; narrowing by customer and
            // product happens in TaoGiaoDien.
            list = BaoCaoDoanhSo.getBCKM(info, "", "");
        } else {
            list = BaoCaoDoanhSo.get_Offline(this, info);
        }
	}

	/**
	 * A row is kept when each filter id is empty or equals the row's own id, e.g. khId K1 with
	 * spId empty keeps every product row of customer K1. Only when no customer is chosen is a
	 * highlighted header row added, each time khTen differs from the previous kept row's, giving
	 * one group per run of the same customer.
	 */
	public void TaoGiaoDien() {
		try {
            String maSanPham = "";
            String chuoiHienThi = "";

            for (int i = 0; i < list.size(); i++) {
				String x = list.get(i).khTen;

				if((khId.equals("") && spId.equals(""))
						|| (khId.equals(list.get(i).khId) && spId.equals(""))
						|| (khId.equals("") && spId.equals(list.get(i).spId))
						|| (khId.equals(list.get(i).khId) && spId.equals(list.get(i).spId)))
				{
					
					if(khId.equals("") && !maSanPham.equals(x)) {
              	  	chuoiHienThi += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> <td colspan=\"3\">" + htmlText(list.get(i).khTen) + "</td></tr>";
              	  	maSanPham = x;
                }
              
              	// Quantity is formatted through Model.df and the issued count through Model.dfInt;
              	// the product name is HTML-escaped.
              	chuoiHienThi += "<tr>" + " <td>" + htmlText(list.get(i).tensp) + "</td>" + " <td>" +Model.df.format(list.get(i).soluong) + "</td>" + " <td>" + Model.dfInt.format(list.get(i).soxuat) + "</td></tr>";
				}
			}

			InputStream inputStream = getAssets().open("BaoCaoTheoDoiKM.htm");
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

	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Runs on the main thread after the customer load; the box entries are built only when khList
	 * has at least one entry.
	 */
	private Handler uiLocKhCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			closeDialog();
			if(khList == null || khList.size() <= 0) {
				ThongBao("Thông Báo", "Không thể tải thông tin khách hàng");
			}
			else {
				TaiThongTinKhachHang_TheoTuyen_autocomplete();
			}
		}
	};
	
	/**
	 * Entry 0 keeps the plain name. Each later customer starts with a space, or " (*)" when davt
	 * is not "0", followed by name, phone (a space if empty) and code, joined by " -- ". For
	 * example, name An, empty phone and code K1 give " An --   -- K1".
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete()
	{		
		String[] arr = new String[khList.size()];

	    for (int i = 0; i < khList.size(); i++) {
	      KhachHang kh = khList.get(i);
	      
	      if(i > 0) {
	    	  if(kh.davt.equals("0")) 
	    	  {
	    		  arr[i] = " " + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
	    	  }
	    	  else {
	    		  arr[i] = " (*)" + kh.getTenKh() + " -- " + (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- " + kh.getMaKh();
	    	  }					    	  
	      }
	      else {
	    	  arr[i] = kh.getTenKh();
	      }
	    }
	    
	    // Rebuilt from arr so it matches khList position for position, which the pick handler
	    // depends on.
	    myListKH = new ArrayList<String>();
	    for(int i = 0; i < arr.length; i++) {
	      myListKH.add(arr[i]);
	    }	    
	    
	    FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, arr);
	    autoKH.setTextSize(16);
	    autoKH.setAdapter(adapter);
	    // The threshold is raised above any text length while the first entry is set, so setText
	    // does not open the dropdown; it is then lowered to 1 for typing.
	    autoKH.setThreshold(1000);
		autoKH.setText(myListKH.get(0));
	    autoKH.setThreshold(1);
		
	    // San pham
	    arr = new String[spList.size()];

	    for (int i = 0; i < spList.size(); i++) {
	      Sanpham2 sp = spList.get(i);
	      
	      if(i > 0) {
	    	  arr[i] = " " + sp.getTen() + " -- " + sp.getId();					    	  
	      }
	      else {
	    	  arr[i] = sp.getTen();
	      }
	    }
	    
	    myListSP = new ArrayList<String>();
	    for(int i = 0; i < arr.length; i++) {
	      myListSP.add(arr[i]);
	    }
	    
	    FilterWithSpaceAdapter<String> adapterSP = new FilterWithSpaceAdapter<String>(this, R.layout.option_dropdown, arr);
	    autoSP.setTextSize(16);
	    autoSP.setDropDownWidth(LayoutParams.FILL_PARENT);
	    autoSP.setAdapter(adapterSP);
	    autoSP.setThreshold(1000);
	    autoSP.setText(myListSP.get(0));
	    autoSP.setThreshold(1);
	  }	
	
	/**
	 * The progress dialog is closed by uiLocKhCallback when the worker's message arrives.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(final String tbhId)
	{
		showDialog("Xử lý...", "Đang tải thông tin Khách hàng, vui lòng đợi...");
		Thread thread = new Thread()
		{
			public void run()
			{
				// A Looper is prepared on the worker thread because the load may need one.
				// It is quit before Looper.loop(), so the thread ends after sending the
				// message.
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
	 * khList is handed to the loaders rather than reassigned, while spList is replaced by the
	 * returned list; products load the same way online and offline.
	 */
	private void load_kh_tbh(String tbhId){

        if (info.runOnline) {
            KhachHang.getKhList(info, tbhId, khList);
        } else {
            KhachHang.getKhList_Offline(this, info, tbhId, khList);
        }

		spList = Sanpham2.BaoCao_TheoDoiHangKM_getSP_Search(info);
	}
}
