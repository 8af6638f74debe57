/*
 * Loads the comment entries for one customer, shows their titles in a spinner and lets the user
 * edit and save an entry. onCreate wires the buttons, reads info and khId from the intent extras
 * (or from saved state on recreation), then calls TaiCacGhiChu. That shows a progress dialog and
 * runs load on a worker thread, which posts the list to uiCallback so that the shared static
 * ykList and the spinner are refilled on the main thread. LuuYKien saves on another thread and
 * signals handler, which reports the result and reloads after a successful save. LongOperation
 * repeats the load-and-display path as an AsyncTask.
 */
package geso.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.YKien;

import java.util.ArrayList;
import java.util.List;

public class YKienKhachHangActivity extends RootActivity
{

	public MainInfo info;
	LinearLayout layoutNoiDung = null;
	Button btnBack = null;
	Button btnLuu = null;
	Button btnXoa = null;

	Spinner spinnerId = null;
	EditText editNoiDung = null;
	EditText editTieuDe = null;

	ProgressDialog progDialog = null;

	String khId = "";

	/**
	 * Static and shared by every instance of the screen, and refilled on each load. A spinner
	 * position indexes straight into it.
	 */
	public static final List<YKien> ykList = new ArrayList<YKien>();
	/**
	 * Id of the entry picked in the spinner, passed to YKien.Luu. It is reset to "" when position
	 * 0 is chosen.
	 */
	public static String currentId = "";

	/**
	 * Set only after a successful save so the next spinner rebuild selects position 1. Every
	 * rebuild that finds entries clears it.
	 */
	boolean isSaved = false;
	TableRow.LayoutParams paramNoiDung = null;
	
	public LongOperation opera=new LongOperation();
	
	private Handler uiCallback = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			progDialog.dismiss();
			
			// Clearing and then refilling on the main thread keeps the list seen by the spinner
			// listener in step with the adapter.
			ykList.clear();
			ykList.addAll((List<YKien>) msg.obj);
			
			String[] spinnerId = null;
			// When load returns nothing, the spinner keeps its previous adapter and listener.
			if (ykList != null && ykList.size() > 0)
			{
				spinnerId = new String[ykList.size()];
				for (int j = 0; j < ykList.size(); j++)
				{
					// Example: titles [A, B, C] become "A", "Tiêu đề: B", "Tiêu đề: C", so only
					// the first title is shown without the prefix.
					if (j == 0)
						spinnerId[j] = ykList.get(j).tieude;
					else
						spinnerId[j] = "Tiêu đề: " + ykList.get(j).tieude;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(YKienKhachHangActivity.this, android.R.layout.simple_spinner_item, spinnerId);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				YKienKhachHangActivity.this.spinnerId.setAdapter(adapter);
				// After a save with three entries, position 1 is selected. With a single entry it
				// falls back to 0.
				if (isSaved == true && ykList.size() > 1)
				{
					YKienKhachHangActivity.this.spinnerId.setSelection(1); // set
																			// default
																			// values
																			// when
																			// saved
					isSaved = false;
				}
				else
				{
					YKienKhachHangActivity.this.spinnerId.setSelection(0); // set
																			// default
																			// values
																			// when
																			// null
					isSaved = false;
				}

				// The listener is attached again on each rebuild. It reads ykList when an item is
				// picked, so positions match the current list.
				YKienKhachHangActivity.this.spinnerId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// Position 0 clears both editors and currentId, so a following save passes
						// an empty currentId to YKien.Luu.
						if (position == 0)
						{
							editTieuDe.setText("");
							editNoiDung.setText("");
							currentId = "";
						}
						else
						{
							editTieuDe.setText(ykList.get(position).tieude);
							editNoiDung.setText(ykList.get(position).noidung);
							currentId = ykList.get(position).Id;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ghichukhachang);

		@SuppressWarnings("deprecation")
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		editTieuDe = (EditText) this.findViewById(R.id.txtTieuDe);
		editNoiDung = (EditText) this.findViewById(R.id.txtNoiDung);

		// The content editor spans the full width and two fifths of the height, e.g. 1280 px high
		// gives 512 px.
		paramNoiDung = new TableRow.LayoutParams(screenWidth, screenHeight * 2 / 5);
		paramNoiDung.setMargins(0, 1, 1, 0);
		editNoiDung.setLayoutParams(paramNoiDung);

		spinnerId = (Spinner) this.findViewById(R.id.spinnerTbh);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		btnLuu = (Button) findViewById(R.id.btnLuu);
		btnLuu.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Content that is empty or only whitespace is rejected before any save thread
				// starts.
				if (editNoiDung.getText().toString().trim().length() <= 0)
				{
					ThongBao("Thông báo", "Bạn chưa nhập ý kiến khách hàng");
					return;
				}
				LuuYKien();
			}
		});

		btnXoa = (Button) findViewById(R.id.btnXoa);
		btnXoa.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				editNoiDung.setText("");
			}
		});
		
		// A failure reading the extras is swallowed, so info, runOnline and khId keep whatever
		// values they had.
		try
		{
			Bundle bunder = this.getIntent().getExtras();
			info = (MainInfo) bunder.getSerializable("info");
			runOnline = bunder.getBoolean("runOnline");
			khId = bunder.getCharSequence("khId").toString();
			Log.d("YKienKhachHang", " khId =" + khId);
		}
		catch (Exception er)
		{
		}

		// On recreation the saved values override the extras. A missing info is replaced by a new
		// MainInfo.
		if (savedInstanceState != null)
		{
			this.info = (MainInfo) savedInstanceState.getSerializable("info");
			if(this.info == null) 
				this.info = new MainInfo();
			this.khId = savedInstanceState.getString("khId");
		}

		// Runs on every creation, including after a configuration change, so the list is reloaded
		// each time.
		TaiCacGhiChu();
	}

	// load noi dung cac ghi chu neu co phat sinh
	private void TaiCacGhiChu()
	{
		try
		{
			progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải các ý kiến trong ngày, vui lòng đợi...", true, true);
		}
		catch (Exception ex)
		{
		}

		// The worker's looper is quit after the load, so Looper.loop returns and the thread exits.
		// uiCallback was created on the main thread, so handleMessage runs there.
		Thread thread = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				load();
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	private void load()
	{
		// Entries are loaded into a new list off the main thread; uiCallback copies them into the
		// shared static list on the main thread.
		List<YKien> yklist = new ArrayList<YKien>();
		// The flag inside info, not the runOnline extra, picks the online or offline source.
		if (info.runOnline)
		{
			YKien.getYKienList(info, khId, yklist);
		}
		else
		{
			YKien.getYKienList_Offline(this, info, khId, yklist);
		}
		// what 0 carries the new list as obj to uiCallback on the main thread.
		uiCallback.obtainMessage(0, yklist).sendToTarget();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d("YKIenKhachHang", "running!");
		outState.putSerializable("info", this.info);
		outState.putString("khId", this.khId);
	}

	/**
	 * Reads both editors from the worker thread and stores the outcome in saveOK and message
	 * before signalling handler.
	 */
	public void LuuYKien()
	{
		showDialog("Thông Báo", "Đang xử lý, vui lòng đợi...");

		new Thread()
		{
			public void run()
			{
				String tieude = editTieuDe.getText().toString();
				String ndung = editNoiDung.getText().toString();

				String[] rs = YKien.Luu(info, tieude, ndung, khId, currentId);
				// saveOK is true only when rs and rs[0] are non-null and rs[0] equals "1". rs[1]
				// is taken as the message text.
				saveOK = rs != null && rs[0] != null && rs[0].equals("1") ? true : false;
				message = rs[1].trim();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Only what 0 runs the result callback. The wait dialog is closed for any message.
			if (msg.what == 0)
			{
				LuuHinhAnh_CallBack();
			}
			YKienKhachHangActivity.this.closeDialog();
		}
	};

	private void LuuHinhAnh_CallBack()
	{
		// isSaved is set before the reload so the rebuilt spinner selects position 1. The message
		// is kept on success and cleared only on failure.
		if (saveOK)
		{
			isSaved = true;
			saveOK = false;
			ThongBao(message);
			TaiCacGhiChu();
		}
		else
		{
			ThongBao(message);
			message = "";
			saveOK = false;
		}
	}

	/**
	 * Loads into ykList in the background and rebuilds the spinner in onPostExecute, with the same
	 * selection and listener logic as uiCallback. exit set to true skips the progress dialog.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void>
	{
		public boolean exit=false;
		@Override
		protected void onPreExecute()
		{
			if(exit)
			{
				return;
			}
			else
			{
				progDialog = ProgressDialog.show(YKienKhachHangActivity.this, "Xử lý...", "Đang tải các ý kiến trong ngày, vui lòng đợi...", true, true);
			}
		}
		@Override
		protected Void doInBackground(String... params)
		{
			if (isCancelled()) 
				return null;

			// This is the shared static list itself, not a copy, so it is cleared and filled on
			// the background thread.
			List<YKien> yklist = ykList;
			yklist.clear();
			if (info.runOnline)
			{
				YKien.getYKienList(info, khId, yklist);
			}
			else
			{
				YKien.getYKienList_Offline(YKienKhachHangActivity.this, info, khId, yklist);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			progDialog.dismiss();
			
			String[] spinnerId = null;
			if (ykList != null && ykList.size() > 0)
			{
				spinnerId = new String[ykList.size()];
				for (int j = 0; j < ykList.size(); j++)
				{
					if (j == 0)
						spinnerId[j] = ykList.get(j).tieude;
					else
						spinnerId[j] = "Tiêu đề: " + ykList.get(j).tieude;
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(YKienKhachHangActivity.this, android.R.layout.simple_spinner_item, spinnerId);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				YKienKhachHangActivity.this.spinnerId.setAdapter(adapter);
				if (isSaved == true && ykList.size() > 1)
				{
					YKienKhachHangActivity.this.spinnerId.setSelection(1); // set
																			// default
																			// values
																			// when
																			// saved
					isSaved = false;
				}
				else
				{
					YKienKhachHangActivity.this.spinnerId.setSelection(0); // set
																			// default
																			// values
																			// when
																			// null
					isSaved = false;
				}

				YKienKhachHangActivity.this.spinnerId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						if (position == 0)
						{
							editTieuDe.setText("");
							editNoiDung.setText("");
							currentId = "";
						}
						else
						{
							editTieuDe.setText(ykList.get(position).tieude);
							editNoiDung.setText(ykList.get(position).noidung);
							currentId = ykList.get(position).Id;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		}
	}
}
