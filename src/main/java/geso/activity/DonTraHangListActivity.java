/*
 * Lists records fetched through DontrahangList.getDonTrahangList and lets the user narrow them to
 * one customer with a spinner. onCreate reads MainInfo from the intent extras and fills the
 * spinner from the shared MainActivity.khList. It then calls LoadDonHangList, which runs
 * LoadDonHang on a worker thread and signals mHandler so the rows are rebuilt on the UI thread by
 * TaoGiaoDien. The static needToReloadDonHangList flag lets other screens ask for a fresh load on
 * the next onResume.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.DontrahangList;
import geso.model.KhachHang;
import geso.view.DonHangRow;
import geso.view.DonTraHangRow;

import java.util.ArrayList;
import java.util.List;

public class DonTraHangListActivity extends RootActivity
{
	Button backBtn;
	MainInfo info;
	/**
	 * Static, so any screen can set it. onCreate clears it, and onResume reloads when it is true
	 * and then clears it.
	 */
	public static boolean needToReloadDonHangList;
	
	/**
	 * Customer code used as the filter. An empty string means every record is shown.
	 */
	String khSelected;
	LinearLayout mainLayout;

	ViewGroup.LayoutParams param;
	ViewGroup.LayoutParams dhParam;
	

	DontrahangList dhList = null;
	List<DontrahangList> dsdhList = null;
	List<KhachHang> khList = null;
	Spinner khachhangSpinner = null;
	
	/**
	 * Id for the next row. Each created row takes the current value and increments it, and it is
	 * never reset, so ids keep growing across rebuilds.
	 */
	int donhangRid = 10000;
	List<DonHangRow> rows = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dontrahanglist);
		
		try
		{
			// A missing extras bundle or info entry throws here. The exception is only logged, so
			// info stays null and the check below closes the screen.
			info = (MainInfo) getIntent().getExtras().getSerializable("info");
			runOnline = info.runOnline;
		}
		catch (Exception e)
		{
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		
		if (info == null)
		{
			// The error text is left in a static field on MainActivity before this screen
			// finishes.
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		khachhangSpinner = (Spinner) findViewById(R.id.dsKhachhang);

		needToReloadDonHangList = false;
		khSelected = "";

		dsdhList = new ArrayList<DontrahangList>();
		khList = MainActivity.khList;
		if (khList != null && khList.size() > 0) 
		{
			String items = "";
			for (int i = 0; i < khList.size(); i++) 
			{
				String kh = khList.get(i).getTenKh();
				items = items + kh + ",";
			}
			if (items != "") 
			{
				// Drops the trailing comma left by the loop, e.g. names "A" and "B" give "A,B,"
				// and then "A,B".
				items = items.substring(0, items.length() - 1);
				String[] khArray = items.split(",");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, khArray);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				khachhangSpinner.setAdapter(adapter);

				khachhangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3)
					{
						// The spinner position arg2 is used directly as an index into khList, so
						// the adapter's order must match khList's order.
						khSelected = khList.get(arg2).getMaKh();
						TaoGiaoDien(dsdhList, khSelected);
					}

					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});
			}
		}
		
		// Runs after the spinner is set up, so the filter listener exists before any data arrives.
		LoadDonHangList();
		backBtn = (Button) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
	}

	protected void onStart()
	{
		super.onStart();
	}

	protected void onResume()
	{
		super.onResume();

		// Only reloads when another screen has asked for it; otherwise the existing rows are kept.
		if (needToReloadDonHangList)
		{
			LoadDonHangList();
			needToReloadDonHangList = false;
		}
	}

	protected void onPause()
	{
		super.onPause();
	}

	protected void onStop()
	{
		super.onStop();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void LoadDonHangList()
	{
		// The progress dialog opened here is closed by mHandler once loading finishes.
		this.showDialog("Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...");
		Thread workder = new Thread()
		{
			public void run()
			{
				// Luồng phụ cần Looper riêng trước khi các lệnh bên dưới tạo Handler hoặc Toast;
				// Looper.loop() ở cuối thoát ngay vì đã gọi quit(), nên luồng tự kết thúc.
				Looper.prepare();

				LoadDonHang();

				// mHandler is bound to the UI thread, so this message moves the view rebuild off
				// the worker thread.
				mHandler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		
		workder.start();
	}
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * the main thread's looper. It always rebuilds with an empty filter, showing every record
	 * whatever the spinner holds, and closes the dialog last.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			TaoGiaoDien(dsdhList, "");
			if (dsdhList.size() <= 0)
				ThongBao("Không có đơn hàng nào trong ngày.");

			closeDialog();
		}
	};
	
	/**
	 * Runs on the worker thread and replaces the whole dsdhList reference. In offline mode nothing
	 * is fetched, and the previous list (empty on first load) stays.
	 */
	private void LoadDonHang()
	{
		if(runOnline)
		{
			dsdhList = DontrahangList.getDonTrahangList(info, info.ddkdId, "", "");
			
			if (dsdhList != null)
			{
				// lay dia chi cho tung don hang tu danh sach khach hang
				if (khList != null)
				{
					// For each record, does a linear search of khList and copies the address of
					// the first customer whose code matches. Records with no match keep their own
					// address.
					for (int i = 0; i < dsdhList.size(); i++)
					{
						DontrahangList dh = dsdhList.get(i);
						for (int j = 0; j < khList.size(); j++)
						{
							KhachHang kh = khList.get(j);
							if (dh.getKhId().equals(kh.getMaKh()))
							{
								dh.setDiaChi(kh.getDiachi());
								break;
							}
						}
					}
				}
				
				for (int i = 0; i < dsdhList.size(); i++)
				{
					Log.d("DonTraHangListActivity.LoadDonHang", dsdhList.get(i).toString());
				}
			}
		}
	}
		
	@SuppressWarnings("deprecation")
	public float px2dip(float px)
	{
		// Treats the argument as dp and returns pixels, because applyDimension multiplies by
		// display density. For example, 10 at density 2.0 gives 20.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources().getDisplayMetrics());
	}

	public void TaoGiaoDien(List<DontrahangList> dsdh, String maKh)
	{
		// Clears old rows first, so repeated calls replace the list instead of appending to it.
		mainLayout.removeAllViews();
		DontrahangList dh;
		
		for (int i = 0; i < dsdh.size(); i++)
		{
			dh = dsdh.get(i);
			// With a non-empty maKh, only records whose getKhId equals it are added; with an empty
			// one, all records are added.
			if (maKh.length() > 0)
			{
				if (dh.getKhId().equals(maKh))
				{
					createANewRow(dh);
				}
			} 
			else 
			{
				createANewRow(dh); 
			}
		}
	}
	
	/**
	 * Tao ra 1 ban ghi moi
	 */
	public void createANewRow(DontrahangList dh)
	{
		// Each row takes the next id and attaches itself to mainLayout.
		DonTraHangRow row = new DonTraHangRow(this, info, donhangRid++, dh);
		row.attachTo(mainLayout);
	}
}
