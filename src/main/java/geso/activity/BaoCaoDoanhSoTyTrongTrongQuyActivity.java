/*
 * Shows a per-quarter sales-share report in a WebView, with the quarter and year chosen from
 * spinners and an optional customer chosen through an autocomplete field. The spinner and
 * autocomplete listeners store their choices in quy, tunam, nppId and khId. TaiThongTin reads
 * those values and starts a worker thread that fills list, online or offline. The worker then
 * signals uiLsmhCallback, which renders the rows into an HTML asset template or loads an
 * empty-report asset. A second worker fills the static khList, and its callback builds myListKH
 * with the same indices, so a picked suggestion maps back to a customer code.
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
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

public class BaoCaoDoanhSoTyTrongTrongQuyActivity extends RootActivity {

	/**
	 * Static and filled in place by the KhachHang loaders, which receive it as an argument; index
	 * i here matches index i of myListKH.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static List<String> myListKH = new ArrayList<String>();
	/**
	 * Assigned on a worker thread in getThongTin and read only after that thread posts to
	 * uiLsmhCallback.
	 */
	List<BaoCaoDoanhSo> list;
	Button backBtn;
	CheckBox hoadonCheckBox = null;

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
	 * Quarter 1..4 (spinner position + 1); tunam holds a full four-digit year.
	 */
	int quy = 1;
	int tunam = 1;

	WebView webview = null;

	AutoCompleteTextView autoKH = null;

	ImageButton btnRemoveSanPham = null;

	String khId = "";
	String nppId = "";

	public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>(); // ds nha phan phoi
	Spinner spinnerTbh = null;

	ImageButton btnUpDown = null;

	/**
	 * Created with no Looper argument, so it binds to the thread that builds the activity, which
	 * is the UI thread. A non-empty list is rendered by TaoGiaoDien, which closes the dialog
	 * itself; an empty list closes the dialog here and shows the BaoCaoRong.htm asset instead.
	 */
	private Handler uiLsmhCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (list.size() > 0)
				TaoGiaoDien();
			else {
				closeDialog();
				try {
					InputStream in = getAssets().open("BaoCaoRong.htm");
					byte[] b = new byte[in.available()];
					in.read(b);
					in.close();
					String ChiTiet_DSMuaHang = new String(b);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.getSettings().setSupportZoom(true);
					webview.loadDataWithBaseURL(null, ChiTiet_DSMuaHang,
							"text/html", "utf-8", null);
				} catch (Exception e) {
					Log.d("Chitietdonhang",
							"BaoCaoRong.htm: Exception Message = "
									+ e.getMessage());
				}
			}

		}

	};
	/**
	 * Runs after the customer-loading thread finishes; it fills the autocomplete only when at
	 * least one customer was loaded, and otherwise shows an error notice.
	 */
	private Handler uiLocKhCallback = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			closeDialog();
			if (khList == null || khList.size() <= 0)
				ThongBao("Thông Báo",
						"Không thể tải thông tin khách hàng, vui lòng liên hệ với admin để khắc phục sự cố này");
			else
				TaiThongTinKhachHang_TheoTuyen_autocomplete();
		}
	};

	/**
	 * Zero-pads single-digit months: month 3 with year y gives "y-03", month 11 gives "y-11".
	 */
	public String toThang(int thang, int nam) {
		String thanng = "";
		if (thang > 9)
			thanng = (thang) + "";
		else
			thanng = "0" + thang;
		String s = nam + "";
		return s + "-" + thanng;
	}

	@SuppressWarnings({ "deprecation", "deprecation" })
	public int getQuyHientai() {
		Date date1 = new Date();
		int thang = date1.getMonth() + 1;
		if (thang >= 1 && thang <= 3)
			return 1;
		else if (thang >= 4 && thang <= 6)
			return 2;
		else if (thang >= 7 && thang <= 9)
			return 3;
		else
			return 4;

	}

	@SuppressWarnings({ "deprecation", "deprecation", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.doanhsotrongquy);
		this.hoadonCheckBox = (CheckBox) this.findViewById(R.id.hoadon);
		// Hidden, so the user cannot toggle it; the hoadon argument ("1" or "") therefore follows
		// the checkbox's state from the layout.
		hoadonCheckBox.setVisibility(View.GONE);

		this.up = (ImageView) findViewById(R.id.up);
		this.up.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {

				webview.scrollTo(0, 0);
			}
		});

		searchLL = (LinearLayout) findViewById(R.id.searchLL);
		this.textTitle = (TextView) findViewById(R.id.textTitle);
		// Tapping the title does the same toggle as btnUpDown; a Y scale of -1 flips the arrow
		// icon while the search panel is collapsed.
		this.textTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
					btnUpDown.setScaleY((float) 1.0);
				} else {
					searchLL.setVisibility(View.GONE);
					btnUpDown.setScaleY((float) -1.0);
				}
			}
		});

		btnUpDown = (ImageButton) findViewById(R.id.btnUpDown);
		btnUpDown.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				if (searchLL.getVisibility() == View.GONE) {
					searchLL.setVisibility(View.VISIBLE);
					btnUpDown.setScaleY((float) 1.0);
				} else {
					searchLL.setVisibility(View.GONE);
					btnUpDown.setScaleY((float) -1.0);
				}
			}
		});

		webview = (WebView) findViewById(R.id.webview);
		this.backBtn = (Button) this.findViewById(R.id.btnBack);
		this.backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/** get width screen **/

		Display display = getWindowManager().getDefaultDisplay();
		// screenWidth and screenHeight are fields inherited from RootActivity.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		/** fill quy **/

		final Date date = new Date();
		this.quy = getQuyHientai();
		// Date.getYear counts from 1900, so 1900 is added to get the calendar year.
		this.tunam = 1900 + date.getYear();
		Log.d("Select tuthang", "" + quy);
		Log.d("Select tunam", "" + tunam);

		String[] quyArr = new String[4];
		for (int i = 0; i < 4; i++)
			quyArr[i] = "Quý " + (i + 1);

		spinnerTT = (Spinner) findViewById(R.id.spinnerThang1);
		ArrayAdapter<String> adapter1Nam = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, quyArr);
		adapter1Nam
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTT.setAdapter(adapter1Nam);
		// The spinner is zero-based while quy is 1..4, so quarter 2 selects position 1.
		spinnerTT.setSelection(quy - 1);
		spinnerTT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				quy = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Offers exactly two years, the previous one at position 0 and the current one at position
		// 1, which is selected by default below.
		String namArr[] = new String[2];
		for (int i = 0; i < 2; i++) {
			namArr[i] = "Năm " + ((1900 + date.getYear() - 1) + i);
		}

		spinnerTNam = (Spinner) findViewById(R.id.spinnerNam1);
		ArrayAdapter<String> adapter2Nam = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, namArr);
		adapter2Nam
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTNam.setAdapter(adapter2Nam);
		spinnerTNam.setSelection(1);
		spinnerTNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Date date = new Date();
				// Recomputes the year from today's date at selection time: position 0 gives the
				// previous year and position 1 gives the current year.
				tunam = 1900 + position + date.getYear() - 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		btnSearch = (Button) findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quarter is passed as the first argument and the year as the second, even
				// though the parameter names speak of months.
				TaiThongTin("" + quy,
						"" + tunam,
						hoadonCheckBox.isChecked() ? "1" : "");
			}
		});

		/* Tao the spinner ve ds NPP */
		nppList = new ArrayList<NhaPhanPhoi>();
		// A synthetic "all" entry is placed at index 0, so spinner positions line up one-to-one
		// with nppList indices in the selection listener.
		NhaPhanPhoi npp = new NhaPhanPhoi();
		npp.setTen("Tất cả đối tác/chi nhánh");
		nppList.add(npp);
		// info comes from RootActivity and supplies the distributor list and the online/offline
		// flag.
		nppList.addAll(info.nppList);
		String[] nppStr = new String[nppList.size()];
		for (int i = 0; i < nppList.size(); i++)
			nppStr[i] = nppList.get(i).getTen();

		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		spinnerTbh.setVisibility(View.GONE);
		ArrayAdapter<String> adapterNpp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, nppStr);
		adapterNpp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTbh.setAdapter(adapterNpp);
		spinnerTbh.setSelection(0);
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				nppId = nppList.get(position).getId();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The customer list is then loaded with an empty distributor id, so the autocomplete is
		// filled asynchronously once uiLocKhCallback runs.
		autoKH = (AutoCompleteTextView) findViewById(R.id.autoKH);

		// tai danh sach khach hang
		TaiThongTinKhachHang_TheoTuyen("");

		// add listener.
		autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				String selection = (String) adapter.getItemAtPosition(position);
				// The chosen text is found in myListKH, and the same index is used in khList
				// because both lists are built in the same order. If the text is not found, index
				// 0 is used; if two entries have identical text, the first one wins.
				int pos = myListKH.indexOf(selection);

				if (pos < 0) {
					pos = 0;
				}
				khId = khList.get(pos).getMaKh();
				Log.d("Mainactivity", "Position " + pos);
				Log.d("Mainactivity", "selection " + selection);

			}
		});

		/* Button remove khach hang */
		btnRemoveSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);
		btnRemoveSanPham.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the chosen customer id, then leaves a single space with the cursor after
				// it, so with threshold 1 the field already holds one character of input.
				autoKH.setText("");
				khId = "";
				autoKH.requestFocus();
				autoKH.setText(" ");
				autoKH.setSelection(autoKH.getText().length());

			}
		});

		Log.d("BaoCaoDoanhSOThang", " quy =" + quy);
		// First load on startup, using the current quarter and year.
		TaiThongTin("" + quy, "" + tunam,
				hoadonCheckBox.isChecked() ? "1" : "");

	}

	/**
	 * Shows a progress dialog that is closed later on the UI thread by uiLsmhCallback or
	 * TaoGiaoDien, never by this thread.
	 */
	private void TaiThongTin(final String tuthang, final String denthang,
			final String hoadon) {
		this.showDialog("Xử lý...",
				"Đang tải thông tin lịch sử mua hàng, vui lòng đợi...");
		Thread thread = new Thread() {
			public void run() {

				getThongTin(tuthang, denthang, hoadon);

				uiLsmhCallback.sendEmptyMessage(0);
			}
		};

		thread.start();
	}

	/**
	 * Online mode filters by quarter, year, distributor, customer and invoice flag; offline mode
	 * passes none of these to get_Offline.
	 */
	private void getThongTin(String tuthang, String denthang, String hoadon) {
		/* Lay thong tin bao cao tu server hoac offline */
		list = info.runOnline ? BaoCaoDoanhSo.getDSTyTrongQuy(info, tuthang,
				denthang,nppId, khId, hoadon) : BaoCaoDoanhSo.get_Offline(this,
				info);

	}

	/**
	 * Builds rows grouped by consecutive khTen: a bold header row is added whenever a row's
	 * customer differs from the previous one, starting from an empty name. The header carries that
	 * row's tongKH and tvKH. Each row then adds a detail line with product group, percentage and
	 * sales. For rows A, A, B the output is header A, two details, header B, one detail. The grand
	 * totals come only from the last row's tongcong and thuve.
	 */
	public void TaoGiaoDien() {
		String chuoi = "";
		String kh = "";
		try {
			chuoi = "";
			kh = "";
			for (int i = 0; i < list.size(); i++) {

				String khienTai = list.get(i).khTen;
				String ngay = list.get(i).ngay;
				String nhomsp = list.get(i).nhomsp;

				if (!kh.equals(khienTai)) {
					chuoi += "<tr style=\"font-weight:bolder;background:#FFFFCC;\"> "
							+ "<td colspan=\"2\">"
							+ TextUtils.htmlEncode(String.valueOf(list.get(i).khTen))
							+ "</td> "
							+ "<td  style=\"color:blue;\">"
							+ Model.dfInt.format(list.get(i).tongKH)
							+ "</td> "
							+ "<td  style=\"color:blue;\">"
							+ Model.dfInt.format(list.get(i).tvKH)
							+ "</td>" + "</tr>";
					kh = khienTai;
				}
				chuoi += "<tr> " + "<td>" + TextUtils.htmlEncode(String.valueOf(nhomsp))
						+ "</td> " + "<td>"+Model.df.format(list.get(i).phantram)+"</td> " 
						+ "<td>" + Model.dfInt.format(list.get(i).doanhso)
						+ "</td> " + "<td></td>" + "</tr>";

			}

			String tong = "<tr> " + "<td colspan=\"2\"></td> "
					+ "<td style=\"font-weight:bold;\">"
					+ Model.dfInt.format(list.get(list.size() - 1).tongcong)
					+ "&nbsp</td> "
					+ "<td style=\"font-weight:bold;\">"
					+ Model.dfInt.format(list.get(list.size() - 1).thuve)
					+ "&nbsp</td>" + "</tr>";

			InputStream in = this.getAssets().open("BaoCaoDoanhSoTrongThang.htm");
			byte[] b = new byte[in.available()];
			in.read(b);
			in.close();
			String head = new String(b);
			// quoteReplacement keeps any $ or \ in the generated rows literal instead of treating
			// them as group references.
			head = head.replaceAll("____CONTENT____", Matcher.quoteReplacement(chuoi));
			head = head.replaceAll("____TONGTIEN____", tong);

			webview.getSettings().setJavaScriptEnabled(true);
			webview.getSettings().setSupportZoom(true);
			webview.loadDataWithBaseURL(null, head, "text/html", "utf-8", null);

		} catch (IOException e) {
			Log.d("DoanhSoTrongNgayActivity",
					"TaoGiaoDien: Exception Message = " + e.getMessage());
		}
		
		// Placed outside the try, so the dialog closes even when reading the template fails.
		closeDialog();

	}

	/**
	 * Entry 0 shows only the name. Every other entry reads " name -- phone -- code", gets a " (*)"
	 * prefix when davt is not "0", and shows a blank space when the phone is empty. For example, a
	 * customer with davt "1" and no phone becomes " (*)name --   -- code".
	 */
	public void TaiThongTinKhachHang_TheoTuyen_autocomplete() {

		String[] arr = new String[khList.size()];
		for (int i = 0; i < khList.size(); i++) {
			KhachHang kh = khList.get(i);
			if (i > 0)
				if (kh.davt.equals("0"))
					arr[i] = " " + kh.getTenKh() + " -- "
							+ (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- "
							+ kh.getMaKh();
				else
					arr[i] = " (*)" + kh.getTenKh() + " -- "
							+ (kh.getSodienthoai().equals("") ? " " : kh.getSodienthoai()) + " -- "
							+ kh.getMaKh();
			else
				arr[i] = kh.getTenKh();
		}

		// Replaced wholesale so that its indices match khList exactly; the click listener depends
		// on that alignment.
		myListKH = new ArrayList<String>();
		for (int it = 0; it < arr.length; it++) {
			myListKH.add(arr[it]);
		}

		FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(
				this, R.layout.option_dropdown, arr);

		autoKH.setTextSize(16);
		autoKH.setAdapter(adapter);
		// Suggestions appear after a single typed character.
		autoKH.setThreshold(1);
		autoKH.setListSelection(0);

	}

	/**
	 * The dialog shown here is closed by uiLocKhCallback once the worker thread posts to it.
	 */
	private void TaiThongTinKhachHang_TheoTuyen(final String nppId) {
		this.showDialog("Xử lý...",
				"Đang tải thông tin Khách hàng, vui lòng đợi...");
		Thread thread = new Thread() {

			public void run() {

				// The worker thread gets its own Looper before loading. It is quit before
				// Looper.loop, so this thread ends after the callback is sent.
				Looper.prepare();
				load_kh_tbh(nppId);
				uiLocKhCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();

			}
		};
		thread.start();

	}

	/**
	 * Writes into the shared static khList through the passed reference instead of returning a new
	 * list.
	 */
	private void load_kh_tbh(String nppId) {

		if (info.runOnline) {
			KhachHang.getKhList(info, nppId, khList);
		} else {

			KhachHang.getKhList_Offline(this, info, nppId, khList);
		}

	}

}
