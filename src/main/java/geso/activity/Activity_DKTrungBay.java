/*
 * Shows the programs that Cttrungbay.getAllTB returns for info.khId, lets the user tick programs
 * and enter quantities, and saves them. onCreate reads the serialized MainInfo from the intent,
 * wires the two buttons and starts loading. Loading and saving each run on a worker thread, which
 * then posts message 0 or 1 to a main-thread Handler. That Handler dismisses the progress dialog
 * and either fills the list or shows the save result. Saving runs in a fixed order: LuuTB collects
 * the ticked programs, the click handler validates them and builds chuoiTB, then LuuCTTB sends it.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.Cttrungbay;

import java.util.ArrayList;
import java.util.List;

public class Activity_DKTrungBay extends Activity {
	Button backBtn;
	MainInfo info;
	/**
	 * Static, so it is shared by every instance of this screen; each load or save dismisses any
	 * dialog still showing before it opens a new one.
	 */
	public static ProgressDialog progDialog = null;
	public boolean runOnline = false;
	ListView listviewTB;
	List<Cttrungbay> listketqua = new ArrayList<Cttrungbay>();
	List<Cttrungbay> listketqualuu = null;
	Button btnLuu = null;
	String chuoiTB;
	String ketqua = "";
	CTTBAdapter adapter;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("MainActivity.onCreate", "running!");

		setContentView(R.layout.activity_dktb);
 
		backBtn = (Button) findViewById(R.id.btnBack);
		btnLuu = (Button) findViewById(R.id.btnLuu);
 
		
		try {
			Bundle extras = getIntent().getExtras();
			// Missing extras throw inside this try, so info stays null and the check below closes
			// the screen.
			info = (MainInfo) extras.getSerializable("info");
			runOnline = info.runOnline;
		} catch (Exception er) {
			Log.d("Activity_DKTrungBay.onCreate", "Exception Message = " + er.getMessage());
		}

		// finish() does not return, so onCreate returns itself when info is null.
		if (info == null) {
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}

		

		listviewTB = (ListView) findViewById(R.id.listviewTB);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 
				Activity_DKTrungBay.this.finish();
			}
		});
		btnLuu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// An empty list means no programs were loaded, so there is nothing to tick.
				if (listketqua.size() > 0) {
					LuuTB();
					if (listketqualuu.size() > 0) {
						chuoiTB = "";
						for (int i = 0; i < listketqualuu.size(); i++) {
							if(listketqualuu.get(i).sodk.trim().length()>0){
								// Blank, non-numeric and non-positive values are rejected here.
								int soLuong;
								try {
									soLuong = Integer.parseInt(listketqualuu.get(i).sodk);
								} catch (NumberFormatException e) {
									ThongBao("Lỗi", "Vui lòng nhập số lượng là số nguyên !");
									return;
								}
								if(soLuong>0){
									// The raw text is appended, not the parsed number; for ids 5
									// and 7 with quantities 2 and 10 this builds "5&2#7&10#".
									chuoiTB += listketqualuu.get(i).getId() + "&" + listketqualuu.get(i).sodk + "#";
								}else{
									ThongBao("Lỗi", "Vui lòng nhập số lượng lớn hơn 0 !");
									return;
								}
								
							}else{
								ThongBao("Lỗi", "Vui lòng nhập số lượng !");
								return;
							}
						}
						// Drops the trailing '#'.
						chuoiTB = chuoiTB.substring(0, chuoiTB.length() - 1);
						LuuCTTB();

					} else {
						ThongBao("Lỗi", "Chưa chọn chương trình đăng ký trưng bày !");
					}

				} else {
					ThongBao("Lỗi", "Không có chương trình đăng ký trưng bày !");
				}

			}
		});
		LoadCTTB();

	}

	
	public void LuuCTTB() {

		if (progDialog != null)
			progDialog.dismiss();
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang lưu thông tin, vui lòng đợi...", true, true);

		Thread d = new Thread() {
			public void run() {
				// The worker thread gets its own Looper, which is quit once the work is done so
				// the thread ends.
				Looper.prepare();
				luuChuongTrinhTB();
				// Message 1 tells the Handler that ketqua now holds the save result.
				uiCapNhatKhachHangCallback.sendEmptyMessage(1);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		d.start();

	}

	public void LoadCTTB() {

		if (progDialog != null)
			progDialog.dismiss();
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true, true);

		Thread d = new Thread() {
			public void run() {
				Looper.prepare();
				loadChuongTrinhTB();
				uiCapNhatKhachHangCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		d.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; what 0 means loading finished and 1 means saving finished.
	 */
	private Handler uiCapNhatKhachHangCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				if (progDialog != null)
					progDialog.dismiss();

				// Checked for null because loadChuongTrinhTB replaces the list with whatever
				// getAllTB returned.
				if (listketqua != null && listketqua.size() > 0) {
					adapter = new CTTBAdapter(Activity_DKTrungBay.this, R.layout.row_list, listketqua);
					listviewTB.setAdapter(adapter);

				} else {
					ThongBao("Thông báo", "Không có chương trình trưng bày");

				}

				break;
			case 1:
				if (progDialog != null)
					progDialog.dismiss();
				if (ketqua.equals("Đăng ký thành công!")) {
					ThongBao("Thông Báo", ketqua);
					
				}else {
					ThongBao("Thông Báo", ketqua);
				}
				break;

			}
		}
	};

	private void luuChuongTrinhTB() {

		// Runs on the worker thread; the Handler reads ketqua only after message 1 is posted.
		ketqua = Cttrungbay.LuuChtuongTRinhTB(info, chuoiTB);

	}

	private void loadChuongTrinhTB() {

		// Runs on the worker thread and swaps the list reference that the Handler reads after
		// message 0.
		listketqua = Cttrungbay.getAllTB(info, info.khId);

	}

	public void ThongBao(String title, String Message) {
		try {
			// Any failure to build or show the dialog is only logged, so a failed notice never
			// crashes the screen.
			new AlertDialog.Builder(this).setIcon(0).setTitle(title).setPositiveButton("OK", null)
					.setMessage(Message).create().show();
		} catch (Exception e) {
			Log.d("NhapDonHang", e.getMessage());
		}
	}

	// luu tam tb
	public void LuuTB() {
		// Rebuilt on every save so that ticks from an earlier attempt are not kept.
		listketqualuu = new ArrayList<Cttrungbay>();
		Cttrungbay objectTB = null;
		
		// CTTBAdapter keeps each row's tick and quantity on its program, so programs whose rows
		// are scrolled off screen are read too.
		for (int i = listketqua.size() - 1; i >= 0; i--) {
			objectTB = listketqua.get(i);
			if (objectTB.isSelected()) {
				Log.d("listketqualuu ", objectTB.getDienGiai());
				listketqualuu.add(objectTB);
			}

		}
	}
	 

}
