/*
 * Shows a table of log entries fetched by NhatKyDongBo.getList. onCreate wires the back button and
 * calls TaiNhatKy, which opens a progress dialog and loads the list on a worker thread into
 * nkList. The worker then sends message 1 to handler, which runs on the main thread, rebuilds the
 * table in TaoGiaoDien and closes the dialog. nkList is the only state the two threads share, and
 * it is read only after that message arrives.
 */
package geso.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.NhatKyDongBo;

import java.util.List;

public class NhatKyDongBoActivity extends RootActivity {
	
	TableLayout mainLayout;
	Button btnBack;
	int
		ROW_BG_COLOR1 = Color.parseColor("#F7F7F7"),
		ROW_BG_COLOR2 = Color.parseColor("#F0F0F0"),
		ROW_BG_COLOR3 = Color.parseColor("#EEEEEE"),
		ROW_BG_COLOR4 = Color.parseColor("#CCCCCC"),
		ROW_TEXT_COLOR = Color.parseColor("#000000"),
		ROW_TEXT_COLOR2 = Color.parseColor("#0000FF"),
		ROW_TEXT_COLOR4 = Color.parseColor("#FFFFFF"),
		FONT_SIZE = 16,
		TAB_SELECTED_COLOR = Color.parseColor("#FAFAFA"),
		TAB_UNSELECTED_COLOR = Color.parseColor("#EEEEEE");
	int selection = 0;
	
	/**
	 * Written by the worker thread in TaiNhatKy and read by TaoGiaoDien only after the handler
	 * message, so the table never sees a half-loaded value.
	 */
	List<NhatKyDongBo> nkList;
	public LinearLayout tab1Layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// RootActivity.onCreate fills info from the Intent, and TaiNhatKy passes info to getList,
		// so this call must come first.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nhatkydongbo);
		
		mainLayout = (TableLayout) this.findViewById(R.id.mainLayout);
		tab1Layout = (LinearLayout) this.findViewById(R.id.tab1Layout);
		btnBack = (Button) this.findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TaiNhatKy();
	}
	
	private void TaiNhatKy() {
		showDialog("Xử lý", "Đang tải thông tin, vui lòng đợi...");
		final NhatKyDongBoActivity activity = this;
		
		new Thread(){
			public void run() {
				// Looper.prepare lets code called on this worker create Handlers or dialogs;
				// the looper is quit before Looper.loop, so the thread ends on its own.
				Looper.prepare();
				
				nkList = NhatKyDongBo.getList(activity, info);				
				
				// handler was built on the main thread, so TaoGiaoDien runs there after nkList is
				// assigned, even when getList returned null.
				handler.sendEmptyMessage(1);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	@SuppressWarnings("deprecation")
	private void TaoGiaoDien() {
		// Clearing first means a repeated call replaces the rows instead of appending a second
		// copy.
		mainLayout.removeAllViews();
		Log.d("SCREEN WIDTH = ", screenWidth + "");
		
		// A null or empty list leaves the table empty; handler still closes the dialog afterwards.
		if(nkList == null || nkList.size() <= 0) {
			Log.d("FALSE", "FALSE");
		}
		else {
			LayoutParams rowParams1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rowParams1.setMargins(1, 2, 1, 0);
			
			// Widths are raw pixels (50, 100, 150), not scaled by screen density; the id column
			// and the check box share cellParams0.
			LayoutParams 
				cellParams0 = new LayoutParams((int) 50, LayoutParams.FILL_PARENT),
				cellParams1 = new LayoutParams((int) 100, LayoutParams.FILL_PARENT),
				cellParams2 = new LayoutParams((int) 150, LayoutParams.FILL_PARENT);
			
			
			cellParams0.setMargins(1, 1, 0, 0);
			cellParams1.setMargins(1, 1, 0, 0);
			cellParams2.setMargins(1, 1, 0, 0);
			
			Log.d("MTLIST.SIZE", nkList.size() + "");
			for (int i = 0; i < nkList.size(); i++) {				
				NhatKyDongBo obj = nkList.get(i);
				Log.d("NhatKyDongBo.getList", obj.toString());
				
				TableRow row = new TableRow(this);
				row.setBaselineAligned(false);
				// Rows alternate shades: index 0 gets ROW_BG_COLOR1, index 1 gets ROW_BG_COLOR2,
				// index 2 gets ROW_BG_COLOR1 again.
				if(i % 2 == 0) row.setBackgroundColor(ROW_BG_COLOR1);
				else row.setBackgroundColor(ROW_BG_COLOR2);
				row.setLayoutParams(rowParams1);
				
				// Column order is pk_seq, ngaygio, title, success check box, message; the same
				// LayoutParams objects are shared by every row.
				row.addView(createTextView(obj.pk_seq, cellParams0, Gravity.LEFT));
				row.addView(createTextView(obj.ngaygio, cellParams1, Gravity.LEFT));
				row.addView(createTextView(obj.title, cellParams2, Gravity.LEFT));				
				row.addView(createCheckBox(obj.success, cellParams0, Gravity.CENTER));				
				row.addView(createTextView(obj.message, cellParams2, Gravity.LEFT));
				
				mainLayout.addView(row);
			}
			
		}
		
		mainLayout.refreshDrawableState();
	}
	
	/**
	 * Uses black ROW_TEXT_COLOR.
	 */
	private TextView createTextView(String text, LayoutParams cellParams, int gravity) { return createTextView(text, cellParams, gravity, ROW_TEXT_COLOR); }
	
	private TextView createTextView(String text, LayoutParams cellParams, int gravity, int textColor) {
		TextView view = new TextView(this);
		view.setLayoutParams(cellParams);
		view.setPadding(8, 5, 8, 5);
		view.setGravity(gravity);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setEnabled(true);
		view.setTextSize(FONT_SIZE);
		view.setText(text);
		view.setTextColor(textColor);
		return view;
	}
	
	/**
	 * CheckBox is a subclass of TextView, so it can be returned as one; it is disabled so the
	 * success flag is shown but can't be toggled.
	 */
	private TextView createCheckBox(boolean text, LayoutParams cellParams, int gravity) { 
		CheckBox view = new CheckBox(this);
		view.setLayoutParams(cellParams);
		view.setPadding(8, 5, 8, 5);
		view.setGravity(gravity);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setEnabled(false);
		view.setChecked(text);
		return view;
	}
	/**
	 * Built while the activity is constructed on the main thread, so messages are handled there;
	 * what 0 and 1 both rebuild the table, and the dialog is closed for any message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 0:
				case 1: {
					TaoGiaoDien();
					break;
				}
			}
			closeDialog();
		};
	};
}
