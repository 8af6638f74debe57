/*
 * Lets the user build a product-return order as a table of rows and save it. Product data loads on
 * a background thread, and then Khoitao builds the table from any prefilled lines plus five blank
 * rows. Each row is a set of views held at the same index in parallel lists. The name cell opens
 * an autocomplete picker that fills the row, and each quantity edit recalculates totals. Saving
 * collects rows with a quantity, optionally merges duplicate ids, and sends them on a worker
 * thread; a main-thread Handler then closes the screen or shows the error.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.CustomKeyboard;
import geso.model.FilterWithSpaceAdapter;
import geso.model.Model;
import geso.model.SanPhamTra;
import geso.model.Sanpham2;
import geso.model.Save;

import java.util.ArrayList;
import java.util.List;

/**
 * Row state lives only in the views. Index i in editMa, editTen2, editDongia, editTon,
 * editSoluong, editXoa and editThanhtien always refers to the same row, because every builder
 * appends to all seven lists together.
 */
public class TraHangTheoSanPhamActivity extends RootActivity {
	MainInfo info;
	/**
	 * Entry date shown in the header; when the caller passes an empty string it is replaced with
	 * getDateTime().
	 */
	public String ngaynhap = "";

	String khId = "";

	RelativeLayout topLayout;
	/**
	 * Save outcome fields, written by LuuThongTinDonHang on the worker thread and read by
	 * uiSaveCallback on the main thread.
	 */
	public String dhId = "";
	public String message = "";
	public String result = "";
	/**
	 * Checked in onStart; when true, the table is rebuilt from dh_spList instead of just clearing
	 * the busy state.
	 */
	public static boolean needToReload;

	/**
	 * Busy flag guarding the save button against re-entry while a save is in progress.
	 */
	boolean dangXuLy = false;

	public LinearLayout wrapLayout;
	public LinearLayout loadingLayout;

	Button btnThemSP = null;
	Button btnLuu = null;
	Button btnClear = null;
	Button backBtn;
	TextView ngayNhap = null;
	TextView soDonHang = null;
	TextView thanhTien = null;
	EditText chietKhau = null;

	public static int screenWidth;
	public static int screenHeight;
	TableLayout tbContent = null;
	/**
	 * Parallel per-row view lists. The id, price and line-total fields for editMa and editDongia
	 * are kept here but are never added to a row.
	 */
	List<EditText> editMa = null;
	List<TextView> editTen2 = null;
	List<EditText> editDongia = null;
	List<EditText> editTon = null;
	List<EditText> editSoluong = null;
	List<ImageButton> editXoa = null;
	List<EditText> editThanhtien = null;
	LinearLayout line1 = null;
	LinearLayout line2 = null;
	LinearLayout line3 = null;
	LinearLayout line4 = null;
	LinearLayout line5 = null;
	boolean minimized = false;
	boolean saveF = false;

	List<Sanpham2> spAutocompleteList = new ArrayList<Sanpham2>();

	ProgressDialog checkTkDialog = null;
	ProgressDialog apKmDialog = null;
	ProgressDialog saveDialog = null;
	ProgressDialog updateDialog = null;

	boolean _flag = false;

	TableRow.LayoutParams paramRow = null;
	TableRow.LayoutParams paramTenSP = null;
	TableRow.LayoutParams paramSoLuong = null;
	TableRow.LayoutParams paramClear = null;
	TableRow.LayoutParams paramSoLuongThung = null;
	TableRow.LayoutParams paramSoLuongDenghi = null;
	TableRow.LayoutParams paramDonGia = null;
	TableRow.LayoutParams paramTon = null;

	TableRow.LayoutParams paramThanhTien = null;

	LinearLayout.LayoutParams paramSPList = null;

	RelativeLayout layoutNhapSanPham = null;
	AutoCompleteTextView textNhapSanPham = null;
	Button btnChonSanPham = null;
	ImageButton btnXoaSanPham = null;
	TextView txtHeaderSanPham = null;
	TextView txtHeaderSlThung = null;
	TextView txtHeaderTonKho = null;
	TextView txtHeaderSlLe = null;
	TextView txtHeaderXoaHet = null;
	TextView txtHeaderTT = null;
	/**
	 * Row index being edited in the product picker; -2 until NhapSanPham sets it, so picker
	 * buttons do nothing before a row is chosen.
	 */
	int currentPos = -2;

	// list sanpham
	public static List<SanPhamTra> dh_spList = null;
	/**
	 * Return lines shared across instances. Khoitao prefills rows from them, and createSpList
	 * replaces them with the lines being saved.
	 */
	CustomKeyboard mCustomKeyboard;
	/**
	 * "1" hides the add-row and save buttons; "2" saves as an update of sodontrahang; any other
	 * value saves as a new return.
	 */
	public static String action = "0";
	public static boolean runOnline = false;
	public static String sodontrahang = "";
	int NORMAL_ROW_BG_COLOR = Color.parseColor("#EEEEEE");
	int KM_ROW_BG_COLOR = Color.parseColor("#F7F7F7");
	int NORMAL_ROW_TEXT_COLOR = Color.parseColor("#000000");
	int KM_ROW_TEXT_COLOR = Color.parseColor("#FF0000");
	int ROW_TEXT_SIZE = 16;

	CountDownTimer timer = null;
	HorizontalScrollView layoutSPList = null;

	/**
	 * Hides the whole content area while busy so no row can be edited mid-load or mid-save, and
	 * shows it again when cleared.
	 */
	public void setDangXuLy(boolean flag) {
		dangXuLy = flag;
		if (flag) {
			wrapLayout.setVisibility(View.GONE);
		} else {
			wrapLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.trahangtheosanpham);
		try {
			Bundle bundle = getIntent().getExtras();
			// The bundle parsing is wrapped in one try, so a missing extra leaves the later fields
			// at their defaults instead of crashing here.
			info = (MainInfo) bundle.getSerializable("info");
			runOnline = info.runOnline;
			khId = bundle.getString("khId");
			action = bundle.getString("action");
			sodontrahang = bundle.getString("SoDonHang");
			ngaynhap = bundle.getString("ngaynhap");
			if (ngaynhap.equals("")) {
				ngaynhap = getDateTime();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("TraHangTheoSanPhamActivity.onCreate", "Exception Message = " + e.getMessage());
		}
		// Without info there is no distributor, staff or online flag to work with, so the screen
		// reports the error to the list screen and closes.
		if (info == null) {
			DonHangListActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			this.finish();
			return;
		}

		ngayNhap = (TextView) this.findViewById(R.id.cndh_NgayNhap);
		ngayNhap.setText(ngaynhap);

		thanhTien = (TextView) this.findViewById(R.id.cndh_ThanhTien);

		topLayout = (RelativeLayout) this.findViewById(R.id.topLayout);

		tbContent = (TableLayout) this.findViewById(R.id.cndh_tbSpContent);
		wrapLayout = (LinearLayout) this.findViewById(R.id.wrapLayout);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);

		needToReload = false;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.d("TraHangTheoSanPhamActivity.onCreate", "screenSize = " + screenWidth + "x" + screenHeight);
		// Column widths are percentages of the screen and sum to 100%. For example, a 720x1280
		// screen gives rows 106 px tall, name 288, stock 108, quantity 108, total 144 and delete
		// 72.
		int ROW_HEIGHT = screenHeight / 12;
		int TEN_SP_COL_WIDTH = screenWidth * 40 / 100;
		int TON_KHO_COL_WIDTH = screenWidth * 15 / 100;
		int SO_THUNG_COL_WIDTH = screenWidth * 15 / 100;
		int SO_LUONG_COL_WIDTH = screenWidth * 20 / 100;
		int XOA_HET_COL_WIDTH = screenWidth * 10 / 100;

		paramRow = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramRow.setMargins(1, 2, 1, 0);

		paramTenSP = new TableRow.LayoutParams(TEN_SP_COL_WIDTH, ROW_HEIGHT);
		paramTenSP.setMargins(0, 1, 1, 0);

		// The quantity column reuses the 15% box-quantity width, matching the txtHeaderSlLe header
		// set below.
		paramSoLuong = new TableRow.LayoutParams(SO_THUNG_COL_WIDTH, ROW_HEIGHT);
		paramSoLuong.setMargins(0, 1, 1, 0);

		paramClear = new TableRow.LayoutParams(XOA_HET_COL_WIDTH, ROW_HEIGHT);
		paramClear.setMargins(0, 1, 1, 0);

		paramSoLuongDenghi = new TableRow.LayoutParams(TEN_SP_COL_WIDTH, ROW_HEIGHT);
		paramSoLuongDenghi.setMargins(0, 1, 1, 0);

		paramDonGia = new TableRow.LayoutParams(TEN_SP_COL_WIDTH, ROW_HEIGHT);
		paramDonGia.setMargins(0, 1, 1, 0);

		paramThanhTien = new TableRow.LayoutParams(SO_LUONG_COL_WIDTH, ROW_HEIGHT);
		paramThanhTien.setMargins(0, 1, 1, 0);

		paramTon = new TableRow.LayoutParams(TON_KHO_COL_WIDTH, ROW_HEIGHT);
		paramTon.setMargins(0, 1, 1, 0);

		// init keyboard
		mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

		editMa = new ArrayList<EditText>();
		editTen2 = new ArrayList<TextView>();
		editDongia = new ArrayList<EditText>();
		editTon = new ArrayList<EditText>();
		editSoluong = new ArrayList<EditText>();
		editXoa = new ArrayList<ImageButton>();
		editThanhtien = new ArrayList<EditText>();

		// Headers are sized with the same widths as the row cells so the columns line up with the
		// table body.
		txtHeaderSanPham = (TextView) this.findViewById(R.id.txtHeaderSanPham);
		txtHeaderSanPham.setWidth(TEN_SP_COL_WIDTH);
		txtHeaderTonKho = (TextView) this.findViewById(R.id.txtHeaderSlThung);
		txtHeaderTonKho.setWidth(TON_KHO_COL_WIDTH);

		txtHeaderSlLe = (TextView) this.findViewById(R.id.txtHeaderSlLe);
		txtHeaderSlLe.setWidth(SO_THUNG_COL_WIDTH);

		txtHeaderTT = (TextView) this.findViewById(R.id.txtHeaderThanhTien);
		txtHeaderTT.setWidth(SO_LUONG_COL_WIDTH);

		txtHeaderXoaHet = (TextView) this.findViewById(R.id.txtHeaderXoaHet);
		txtHeaderXoaHet.setWidth(XOA_HET_COL_WIDTH);
		txtHeaderXoaHet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets every row rather than removing rows, so the parallel lists keep their
				// size and alignment.
				for (int i = 0; i < editMa.size(); i++) {
					XoaTenSanPham(i);
				}
			}
		});

		layoutNhapSanPham = (RelativeLayout) findViewById(R.id.layoutNhapTenSanPham);
		textNhapSanPham = (AutoCompleteTextView) findViewById(R.id.textNhapSanPham);
		btnChonSanPham = (Button) findViewById(R.id.btnChonSanPham);
		btnChonSanPham.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Runs only when a row was opened through NhapSanPham. An empty entry leaves the
				// row unchanged, and a picked dropdown string fills all four cells at once.
				if (currentPos >= 0) {
					String str = textNhapSanPham.getText().toString().trim();
					if (str.length() > 0) {
						// indexOf must be greater than 0, so text that starts with the separator
						// counts as no selection. Anything typed that is not a dropdown entry,
						// other than the row's current product name, clears the row.
						if (str.indexOf(" -- ") > 0) {
							String[] splitstr = str.split(" -- ");
							// expects name -- price -- stock -- id
							if (splitstr.length > 3) {
								editTen2.get(currentPos).setText(splitstr[0]);
								editDongia.get(currentPos).setText(splitstr[1]);
								editTon.get(currentPos).setText(splitstr[2]);
								editMa.get(currentPos).setText(splitstr[3]);
							} else {
								// no item is selected
								XoaTenSanPham(currentPos);
							}
						} else if (editMa.get(currentPos).getText().toString().trim().length() == 0
								|| !str.equals(editTen2.get(currentPos).getText().toString().trim())) {
							// no item is selected
							XoaTenSanPham(currentPos);
						}
					}
				}
				// The keyboard is hidden and the picker is closed on every path, including when
				// the row was cleared.
				tatBanPhimTai(textNhapSanPham);
				layoutNhapSanPham.setVisibility(View.GONE);
				topLayout.setVisibility(View.VISIBLE);
			}
		});

		btnXoaSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnXoaSanPham.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing and then writing a single space puts the field back in the same state
				// NhapSanPham starts with.
				if (currentPos >= 0) {
					textNhapSanPham.setText("");
					textNhapSanPham.requestFocus();
					textNhapSanPham.setText(" ");
				}
			}
		});

		backBtn = (Button) this.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// add timer to update text on autocomplete dropdown item
		timer = new CountDownTimer(500000, 500) {
			// Every 500 ms, for up to 500 s, scans the name cells. A cell holding a " -- " joined
			// string is split into id, name, price and stock. A string with fewer than four parts
			// throws, which is caught here; the error is shown and the timer is cancelled.
			public void onTick(long millisUntilFinished) {
				if (editTen2.size() > 0) {
					try {
						for (int i = 0; i < editTen2.size(); i++) {
							String str = editTen2.get(i).getText().toString().trim();
							if (str.length() > 0) {
								if (str.indexOf(" -- ") > 0) {
									String[] splitstr = str.split(" -- ");
									if (splitstr.length > 0) {
										editMa.get(i).setText(splitstr[0]);
										editTen2.get(i).setText(splitstr[1]);
										editDongia.get(i).setText(splitstr[2]);
										editTon.get(i).setText(splitstr[3]);
									}
								}
							}
						}
					} catch (Exception e) {
						AlertDialog.Builder builder = new AlertDialog.Builder(TraHangTheoSanPhamActivity.this);
						builder.setTitle("Lỗi..");
						builder.setMessage(e.getMessage());
						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int i) {
							}
						});
						AlertDialog alert11 = builder.create();
						alert11.show();
						timer.cancel();
					}
				}
			}

			public void onFinish() {
			}
		};
		timer.start();
		btnThemSP = (Button) findViewById(R.id.cndh_btnThemSp);
		// Action "1" hides both the add and the save buttons, so rows can be viewed but not
		// extended or saved from this screen.
		if (action.equals("1")) {
			btnThemSP.setVisibility(View.GONE);
		}
		btnThemSP.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThemSanPhamTra(1);
			}
		});

		btnLuu = (Button) this.findViewById(R.id.cndh_btnLuu);
		if (action.equals("1")) {
			btnLuu.setVisibility(View.GONE);
		}
		btnLuu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dangXuLy is set before clickLuu, so a second tap during validation or saving is
				// ignored until setDangXuLy(false) runs.
				if (!dangXuLy) {
					setDangXuLy(true);
					clickLuu();
				}
			}
		});

		LoadSanPhamList();

	}

	/**
	 * Shows a cancelable progress dialog and loads products off the main thread. uiLoadCallback,
	 * bound to the main looper because it is created there, then dismisses the dialog and builds
	 * the table.
	 */
	private void LoadSanPhamList() {
		if (saveDialog != null) {
			saveDialog.dismiss();
		}
		saveDialog = ProgressDialog.show(this, "Xử lý...",
				"Đang load thông tin sản phẩm, vui lòng chờ...", true,
				true);
		new Thread() {
			public void run() {
				// quit() is called before loop(), so loop() returns at once and the worker thread
				// ends after posting its message.
				Looper.prepare();
				loadSanPhamList();
				uiLoadCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Online mode fetches the returnable products for the current customer; offline mode reads the
	 * local product list.
	 */
	private void loadSanPhamList() {
		spAutocompleteList.clear();
		if (runOnline) {
			spAutocompleteList = Sanpham2.getAllTraSanpham2(info, khId);
		} else {
			spAutocompleteList = Sanpham2
					.getAllSanpham2_Offline(this, info);
		}
		Log.d("TraHangTheoSanPhamActivity", "loadSanPhamList: So luong san pham = " +
				spAutocompleteList.size());
	}

	/**
	 * Khoitao must wait for this callback because it builds the autocomplete entries from
	 * spAutocompleteList.
	 */
	private Handler uiLoadCallback = new Handler() {
		@Override
		public void handleMessage(Message result) {
			if (saveDialog != null) {
				saveDialog.dismiss();
			}
			Khoitao();
		}
	};

	private Handler apKmCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses the promotion dialog, then re-runs the same save validation as the save
			// button.
			apKmDialog.dismiss();
			clickLuu();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// start() restarts the countdown from the beginning, so the name-cell scan resumes after
		// onStop cancelled it.
		timer.start();
		if (needToReload) {
			needToReload = false;
			Khoitao();
		} else {
			setDangXuLy(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		timer.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Totals are refreshed first, then the rows with a quantity are collected. When duplicate ids
	 * are found the user chooses between merging them and going back; every exit other than luu2
	 * clears the busy flag.
	 */
	private void clickLuu() {
		TinhTien();

		// check neu trong list ko co mat hang nao co gia tri (rong) thi thong
		// bao
		final List<SanPhamTra> spList = createSpList();
		if (spList.size() == 0) {
			Log.d("TraHangTheoSanPhamActivity", "btnLuu: onClick: Khong san pham nao duoc nhap so luong.");
			ThongBao("Lỗi...", "Không có sản phẩm nào được nhập số lượng");
			setDangXuLy(false);
			return;
		}

		Log.d("TraHangTheoSanPhamActivity", "btnLuu: onClick: sp size = " + spList.size());

		// check trung ma
		Log.d("TraHangTheoSanPhamActivity", "btnLuu: onClick: Check san pham trung ma.");
		boolean ok = true;
		// The break only leaves the inner loop, but one match is enough to flag the list. Note
		// that rows with a quantity and no chosen product all have an empty id and so count as
		// duplicates of each other.
		for (int i = 0; i < spList.size() - 1; i++) {
			SanPhamTra sp1 = spList.get(i);
			for (int j = i + 1; j < spList.size(); j++) {
				SanPhamTra sp2 = spList.get(j);
				if (sp2.getId().equals(sp1.getId())) {
					ok = false;
					break;
				}
			}
		}
		if (ok == false) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle("Lỗi..");
			builder1.setMessage("Có sản phẩm trùng mã trong đơn trả hàng, bạn muốn?");
			builder1.setPositiveButton("Cộng dồn số lượng",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							luu2(spList);
						}
					});
			builder1.setNegativeButton("Kiểm tra lại",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							setDangXuLy(false);
						}
					});
			builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setDangXuLy(false);
				}
			});
			AlertDialog alert11 = builder1.create();
			alert11.show();
		} else { // not trung ma
			luu2(spList);
		}
	}

	/**
	 * Merges rows that share an id into the first one and removes the later copies in place. For
	 * example, ids A, B, A with quantities 2, 3, 4 become A=6, B=3. Quantities must be plain
	 * integers because Integer.parseInt is used.
	 */
	private void congDonSoLuong(List<SanPhamTra> spList) {
		for (int i = 0; i < spList.size() - 1; i++) {
			SanPhamTra sp1 = spList.get(i);
			for (int j = i + 1; j < spList.size(); j++) {
				SanPhamTra sp2 = spList.get(j);
				if (sp2.getId().equals(sp1.getId())) {
					// cong don so luong
					int sl1 = Integer.parseInt(sp1.getSoluong());
					int sl2 = Integer.parseInt(sp2.getSoluong());
					int sl = sl1 + sl2;
					sp1.setSoluong(String.valueOf(sl));
					// loai bo sp2
					spList.remove(j);
					// After remove(j) the next element shifts into index j, so j is stepped back
					// to check it as well.
					j--; // backup 1 index
				}
			}
		}
	}

	/**
	 * Recomputes each row total as quantity times price, after stripping thousands commas, and
	 * sums them into the header total. Unparsable or non-positive quantities count as 0 and leave
	 * the row total blank. For example, quantity "3" and price "12,500" give 37,500.
	 */
	public void TinhTien() {
		double tt = 0;
		if (editSoluong.size() > 0) {
			for (int i = 0; i < editSoluong.size(); i++) {
				String slStr = editSoluong.get(i).getText().toString().trim();
				slStr = slStr.replaceAll(",", "");
				double slg = 0, thanhtien = 0;
				try {
					slg = Double.parseDouble(slStr);
				} catch (Exception e) {
					slg = 0;
				}
				if (slg > 0) {
					String dgStr = editDongia.get(i).getText().toString().trim();
					dgStr = dgStr.replace(",", "");
					double dg = 0;
					try {
						dg = Double.parseDouble(dgStr);
					} catch (Exception e) {
						dg = 0;
					}
					Log.d("TraHangTheoSanPhamActivity.TinhTien", "row[" + i + "] slg = " + slg);
					Log.d("TraHangTheoSanPhamActivity.TinhTien", "row[" + i + "] dg = " + dg);
					thanhtien = slg * dg;
					Log.d("TraHangTheoSanPhamActivity.TinhTien", "row[" + i + "] tt = " + thanhtien);
					tt = tt + thanhtien;
				}
				EditText lastEditText = editThanhtien.get(i);
				String str = thanhtien > 0 ? Model.dfInt.format(thanhtien) : "";
				lastEditText.setText(str);
			}
		}

		String str = Model.dfInt.format(tt) + "  vnđ";
		thanhTien.setText(str);
	}

	/**
	 * Rebuilds the table from scratch. All lists are cleared together with the views to keep
	 * indices aligned. Rows from dh_spList come first and five blank rows follow.
	 */
	private void Khoitao() {
		setDangXuLy(true);

		Log.d("khoitaocapnhap", "capnhatkhoitao");
		tbContent.removeAllViews();
		editMa.clear();
		editTen2.clear();
		editDongia.clear();
		editSoluong.clear();
		editTon.clear();
		editXoa.clear();
		editThanhtien.clear();

		// init autocomplete textbox
		String[] splist = new String[spAutocompleteList.size()];
		for (int i = 0; i < spAutocompleteList.size(); i++) {
			Sanpham2 sp = spAutocompleteList.get(i);
			splist[i] = sp.getTen() + " -- " + sp.getDongia() + " -- "
					+ sp.getSoluong() + " -- " + sp.getId();
		}
		FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
				this, R.layout.option_dropdown, splist);

		textNhapSanPham.setTextSize(14);
		textNhapSanPham.setThreshold(1);
		textNhapSanPham.setDropDownWidth(LayoutParams.MATCH_PARENT);
		textNhapSanPham.setAdapter(adapter);
		if (dh_spList != null) {

			if (dh_spList.size() > 0) {
				for (int i = 0; i < dh_spList.size(); i++) {
					SanPhamTra sp = dh_spList.get(i);
					// create row for each item
					TableRow row = new TableRow(this);
					row.setBaselineAligned(false);
					row.setLayoutParams(paramRow);
					// add columns
					// create ma sp
					EditText ma = createEditMaSP(sp.getId());
					editMa.add(ma);
					// create ten sp
					TextView ten = createEditBtnTenSP(sp.getTensp(), true);
					editTen2.add(ten);
					// create button X
					ImageButton btnX = createBtnClear(View.VISIBLE);
					editXoa.add(btnX);

					// create don gia
					EditText dongia = createEditDongiaSP(sp.getDongia());
					editDongia.add(dongia);
					// create ton kho
					EditText tonkho = createEditTon(sp.getTon(), false);
					editTon.add(tonkho);

					// create edittext for sl
					EditText edt = createEditSoluongSP(sp.getSoluong(), true);
					editSoluong.add(edt);
					// create edittext for thanhtien
					EditText tt = createEditThanhTien("");
					editThanhtien.add(tt);

					//add views to row
					row.addView(ten);
					row.addView(tonkho);
					row.addView(edt);
					row.addView(tt);
					row.addView(btnX);
					// add row to gridview
					tbContent.addView(row);
				}
			}
		}
		ThemSanPhamTra(5);
		setDangXuLy(false);
		TinhTien();
	}

	/**
	 * Blanks the row and restores the placeholder name. With no quantity the row drops out of
	 * createSpList, and clearing the quantity fires its watcher, which updates the totals.
	 */
	public void XoaTenSanPham(int position) {
		editMa.get(position).setText("");
		editTen2.get(position).setText("Chọn Sản Phẩm");
		editSoluong.get(position).setText("");
		editDongia.get(position).setText("");
		editTon.get(position).setText("");
		editThanhtien.get(position).setText("");
	}

	/**
	 * Finds the row by the identity of the clicked name view, then swaps the header for the
	 * picker. When the row already has an id, its current name is prefilled, so confirming it
	 * unchanged keeps the row.
	 */
	public void NhapSanPham(View v) {
		int pos = editTen2.indexOf(v);
		currentPos = pos;
		layoutNhapSanPham.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.GONE);
		textNhapSanPham.requestFocus();
		textNhapSanPham.setText(" ");
		if (editMa.get(pos).getText().toString().trim().length() > 0) {
			textNhapSanPham.setText(editTen2.get(pos).getText().toString().trim());
		}
	}

	/**
	 * Appends rowNums blank rows, adding each row's views to all parallel lists in the same order
	 * used by Khoitao.
	 */
	public void ThemSanPhamTra(int rowNums) {

		String[] splist = new String[spAutocompleteList.size()];
		for (int i = 0; i < spAutocompleteList.size(); i++) {
			Sanpham2 sp = spAutocompleteList.get(i);
			splist[i] = sp.getMa() + " -- " + sp.getTen() + " -- " +
					sp.getDongia() + " -- " + sp.getAvailable();
		}

		List<String> menlist2 = new ArrayList<String>();
		for (int i = 0; i < splist.length; i++) {
			menlist2.add(splist[i]);
		}
		FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
				this, R.layout.option_dropdown, splist);

		for (int i = 0; i < rowNums; i++) {
			TableRow row = new TableRow(this);
			row.setBaselineAligned(false);
			row.setLayoutParams(paramRow);

			// create ma sp
			EditText ma = createEditMaSP("");
			editMa.add(ma);
			// ten sp
			TextView ten = createEditBtnTenSP("Chọn Sản Phẩm", true);
			editTen2.add(ten);

			// create button X
			ImageButton btnX = createBtnClear(View.VISIBLE);
			editXoa.add(btnX);

			EditText dongia = createEditDongiaSP("");
			editDongia.add(dongia);
			EditText tonkho = createEditTon("", false);
			editTon.add(tonkho);
			EditText edt = createEditSoluongSP("", true);
			editSoluong.add(edt);
			EditText tt = createEditThanhTien("");
			editThanhtien.add(tt);

			row.addView(ten);
			row.addView(tonkho);
			row.addView(edt);
			row.addView(tt);
			row.addView(btnX);

			tbContent.addView(row);
		}
		tbContent.refreshDrawableState();
	}

	/**
	 * Disabled holder for the product id. It is never placed in a row, so the id is only visible
	 * through the lists.
	 */
	protected EditText createEditMaSP(String value) {
		EditText b = new EditText(this);
		b.setEnabled(false);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setText(value);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		return b;
	}

	protected TextView createEditBtnTenSP(String value, boolean enable) {
		TextView b = new TextView(this);
		b.setLayoutParams(paramTenSP);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setEnabled(enable);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setText(value);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NhapSanPham(v);
			}
		});
		return b;
	}

	/**
	 * The delete button finds its row by looking up itself in editXoa, so it stays correct however
	 * many rows are added.
	 */
	protected ImageButton createBtnClear(int visibility) {
		ImageButton b = new ImageButton(this);
		b.setLayoutParams(paramClear);
		b.setBackgroundColor(Color.TRANSPARENT);
		b.setImageResource(R.drawable.remove);
		b.setVisibility(visibility);
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				int pos = editXoa.indexOf(arg0);
				XoaTenSanPham(pos);
			}
		});
		return b;
	}

	/**
	 * Disabled price holder. Like the id field it is not placed in a row; TinhTien and
	 * createSpList read it.
	 */
	protected EditText createEditDongiaSP(String value) {
		EditText b = new EditText(this);
		b.setLayoutParams(paramDonGia);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setInputType(InputType.TYPE_CLASS_NUMBER);
		b.setEnabled(false);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setText(value);
		return b;
	}

	protected EditText createEditSlDeNghi(String value) {
		EditText b = new EditText(this);
		b.setLayoutParams(paramSoLuongDenghi);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setInputType(InputType.TYPE_CLASS_NUMBER);
		b.setEnabled(false);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setText(value);
		return b;
	}

	/**
	 * Read-only cell filled only by TinhTien.
	 */
	protected EditText createEditThanhTien(String value) {
		EditText b = new EditText(this);
		b.setLayoutParams(paramThanhTien);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setInputType(InputType.TYPE_CLASS_NUMBER);
		b.setEnabled(false);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setText(value);
		return b;
	}

	/**
	 * A stock value of "0" is shown as blank.
	 */
	protected EditText createEditTon(String value, boolean enable) {
		EditText b = new EditText(this);
		b.setLayoutParams(paramTon);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setGravity(Gravity.CENTER);
		b.setEnabled(enable);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setInputType(InputType.TYPE_CLASS_NUMBER);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setText(value.equals("0") ? "" : value);
		return b;
	}

	/**
	 * The only editable cell in a row. Every change recalculates all totals through TinhTien.
	 */
	protected EditText createEditSoluongSP(String value, boolean enable) {
		final EditText b = new EditText(this);
		b.setLayoutParams(paramSoLuong);
		b.setTextSize(ROW_TEXT_SIZE);
		b.setGravity(Gravity.CENTER);
		b.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		b.setInputType(InputType.TYPE_CLASS_NUMBER);
		b.setEnabled(enable);
		b.setTextColor(NORMAL_ROW_TEXT_COLOR);
		b.setText(value);
		b.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				TinhTien();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// using one common keyboard for all edit boxes
		mCustomKeyboard.registerEditText(b);
		return b;
	}

	/**
	 * Collects every row whose quantity text is non-empty, whether or not a product was chosen,
	 * with commas removed from quantity and price. The result also replaces dh_spList, so later
	 * merging in congDonSoLuong changes the shared list.
	 */
	private List<SanPhamTra> createSpList() {
		List<SanPhamTra> lists = new ArrayList<SanPhamTra>();
		for (int i = 0; i < editSoluong.size(); i++) {
			String slStr = editSoluong.get(i).getText().toString().trim();
			slStr = slStr.replaceAll(",", "");
			if (slStr.length() > 0) {
				SanPhamTra sp2 = new SanPhamTra();
				String id = editMa.get(i).getText().toString().trim();
				String tensp = editTen2.get(i).getText().toString().trim();
				String dongiastr = editDongia.get(i).getText().toString().trim().replaceAll(",", "");
				sp2.setId(id);
				sp2.setSoluong(slStr);
				sp2.setDongia(dongiastr);
				lists.add(sp2);
			}
		}
		if (dh_spList != null) dh_spList.clear();
		dh_spList = lists;
		return lists;
	}

	/**
	 * The progress dialog is shown before merging and saving, and uiSaveCallback dismisses it.
	 */
	private void luu2(List<SanPhamTra> spList) {
		saveDialog = ProgressDialog.show(this, "Xử lý...",
				"Đang lưu đơn hàng, vui lòng đợi...", true, true);
		congDonSoLuong(spList);
		Save(spList);
	}

	/**
	 * Same worker-thread pattern as LoadSanPhamList: the save runs off the main thread, then
	 * uiSaveCallback reports the outcome on the main thread.
	 */
	public void Save(final List<SanPhamTra> spListCopy) {
		new Thread() {
			public void run() {
				Looper.prepare();
				LuuThongTinDonHang(spListCopy, getDateTime());
				uiSaveCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Saves through the Save model and stores the returned triple: status, message and order id.
	 * In offline mode nothing is sent and the default triple is kept, so the save reports its
	 * not-supported message.
	 */
	private void LuuThongTinDonHang(List<SanPhamTra> spListCopy, String thoigianDH) {
		Save save = new Save();
		save.setKhId(khId);
		save.setDdkdId(info.ddkdId);
		save.setnppId(info.nppId);
		save.setTonggiatri((thanhTien.getText().toString().trim().length() <= 0) ? "0" : "0");

		String[] pvkpsList;
		pvkpsList = new String[] { "0", "Chưa hỗ trợ offline", "" };
		if (runOnline) {
			// Action "2" updates the existing return identified by sodontrahang; any other action
			// creates a new one. Both use the date shown in the header.
			if (action.equals("2")) {
				pvkpsList = save.CapNhatDonTraHang(info, spListCopy, ngayNhap.getText().toString(),
						sodontrahang);
			} else {
				pvkpsList = save.LuuDonTraHang(info, spListCopy, ngayNhap.getText().toString());
			}
		}
		result = pvkpsList[0];
		message = pvkpsList[1];
		dhId = pvkpsList[2].trim();
	}

	private Handler uiSaveCallback = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (saveDialog != null) {
				saveDialog.dismiss();
			}
			// Success needs status "1" and a non-blank order id. The message is passed to the main
			// screen, the return list is flagged for reload, and the timer is stopped before
			// closing; otherwise the error is shown and the form is unlocked.
			if (result.equals("1") && !dhId.equals("")) {
				MainActivity.message = message;
				DonTraHangListActivity.needToReloadDonHangList = true;
				timer.cancel();
				finish();
			} else {
				ThongBao("Lỗi...", message);
				setDangXuLy(false);
			}
		}
	};

	@Override
	public void ThongBao(String title, String ms) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = builder.setIcon(0).setTitle(title)
				.setPositiveButton("OK", null)
				.setMessage(ms).create();
		alert.show();
	}

	/**
	 * Hides the soft keyboard for the window that owns the given field.
	 */
	public void tatBanPhimTai(EditText edt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}
}
