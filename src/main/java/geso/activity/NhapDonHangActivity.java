/*
 * Lets a user enter or edit one customer's sales order, apply promotions and save it online or
 * offline. Each table row is mirrored by the same index in a set of parallel lists (editMa,
 * editTen2, editSoluong, temp_spList, vatList, isTlList and others), and every add, insert or
 * remove must touch all of them together. Data loads on a worker thread, and uiLoadCallback hands
 * it to Khoitao, which rebuilds the rows. Applying promotions runs click_apkhuyenmai, then a stock
 * check, apkm2, ApKhuyenMai and apKmCallback. Saving runs clickLuu, luu2, Save and uiSaveCallback.
 * Static flags and lists such as apKmF, dh_spList and ctkmList carry state to and from other
 * screens.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.json.JSONArray;
import geso.model.CallService;
import geso.model.Ctkhuyenmai;
import geso.model.Cttrungbay;
import geso.model.CustomKeyboard;
import geso.model.DonHang;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.Sanpham2;
import geso.model.Save;
import geso.model.States;
import geso.model.TichLuy;
import geso.model.Update;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;
import geso.view.ApKhuyenMaiDialog;
import geso.view.AutoButtonBackground;
import geso.view.DonHangPopupDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing TextWatcher only requires the three empty callbacks at the end of the class; each
 * row field gets its own anonymous watcher instead.
 */
public class NhapDonHangActivity extends Activity implements TextWatcher
{
	/**
	 * Taken from the launching Intent in onCreate and copied onto the Save and Update objects in
	 * LuuThongTinDonHang. Because they are static, the last opened order's values stay visible to
	 * any code that reads them.
	 */
	public static String loaiNPP = "0";
	public static String loaiThanhToan = "0";
	public static String xuatkhau ="0";
	MainInfo info;
	TextView nppTen;
	CustomKeyboard mCustomKeyboard;
	Button backBtn, popup, btnapGame, btthuonggame;
	ImageView imbtntl;
	ImageButton imagebtnchon;
	public LinearLayout loadingLayout;
	public LinearLayout wrapLayout;

	String matrungbay = "";
	String matichluy = "";
	/**
	 * LocSanPham returns early when it is asked for the same group as this value. "zzz" is never a
	 * real group, so the first LocSanPham("") still runs, and the search screen resets it to
	 * "zzzzzz" on close so the next opening is not skipped.
	 */
	String temp_Nhom = "zzz";
	/**
	 * stateList holds every search entry, and stateListS holds the filtered subset that the
	 * adapter shows; the search watcher rebuilds stateListS from stateList on each keystroke.
	 */
	ArrayList<States> stateList = new ArrayList<States>();
	ArrayList<States> stateListS = new ArrayList<States>();
	MyCustomAdapter dataAdapter = null;
	ListView listView = null;
	ImageButton btnXoaSearch = null;
	EditText inputSearch = null;
	Button btnBackSearch = null;
	/**
	 * Set by setDangXuLy; click_apkhuyenmai returns at once while it is true, so a second tap
	 * cannot start a parallel promotion or stock run.
	 */
	boolean dangXuLy = false;
	/**
	 * True means the rows changed since the last successful save: every quantity edit, add or
	 * delete sets it. It selects the save path in LuuThongTinDonHang and uiSaveCallback, decides
	 * whether createTLThem is used, and makes add or delete actions ask for confirmation while it
	 * is false.
	 */
	public boolean isApLaiTL = true;
	ArrayList<Cttrungbay> cttrungbay = new ArrayList<Cttrungbay>();
	Button btnThemSP = null;
	Button btnApKhuyenMai = null;
	Button btnLuu = null;
	/**
	 * Set to true only by CapnhatTonCallback when the server accepts a stock shortfall; apkm2 then
	 * skips its local stock rejection, and click_apkhuyenmai resets the flag to false after that
	 * one pass.
	 */
	boolean tonOK = false;
	public TextView ngayNhap = null;
	TextView soDonHang = null;
	TextView thanhTien = null;
	TextView chietKhau = null;
	TextView khInfo = null;
	TextView vat = null;
	String ketquatrungbay="";
	CheckBox cbTraThuong, cbIsReliv;
	EditText editTextGhichu;
	private String[] Thieuton;
	/**
	 * Dash-separated money string from DonHang.getTienTraKM_TB_TL; Khoitao splits it into six
	 * values (see there).
	 */
	String tienKM_TB_TL = "0";
	/**
	 * -1 means the search screen adds ticked products as new rows; a value of 0 or more is the
	 * index of the row whose product is being replaced.
	 */
	int currentPos = -1;

	ProgressDialog checkTkDialog = null;
	ProgressDialog apKmDialog = null;
	ProgressDialog saveDialog = null;
	ProgressDialog updateDialog = null;
	/**
	 * String form of the order total that TinhTien computes, for example "33000.0";
	 * LuuThongTinDonHang sends it with every save or update.
	 */
	public String tongcong = "0";
	public String khId = "", dhId = "", trangthai = "";
	public String message = "";
	public String result = "";
	/**
	 * Two-element result of a tichluy deletion: [0] is "1" on success and [1] is the message shown
	 * by uiXoaTichLuyCallback.
	 */
	public String[] ketqua = new String[]
	{ "", "" };
	public String msgCheckGiayPhep = "";
	public String tinhck = "0";

	RelativeLayout layoutSearch = null;
	Button btnChonSanPham = null;
	ImageButton btnXoaSanPham = null;
	TextView txtHeaderSanPham = null;
	TextView txtHeaderSlThung = null;
	TextView txtHeaderTonKho = null;
	TextView txtHeaderSlLe = null;
	TextView txtHeaderXoaHet = null;
	TextView txtHeaderTT = null;
	LinearLayout layoutSPList = null;
	RelativeLayout topLayout = null;
	TableLayout tbContent = null;
	TextView tientrungbay, tientichluy;

	/**
	 * isTlList stores a kind code per row. Rows built in this file store 0, and createTLThem only
	 * picks up rows that hold 2.
	 */
	List<Integer> isTlList = new ArrayList<Integer>();
	/**
	 * Parallel row lists: for a given index, each list describes the same row, and that index is
	 * also the row's child position in tbContent. Only the name, stock, quantity, amount and
	 * delete views are added to the row; the others stay off-screen but still carry values that
	 * the calculations read.
	 */
	List<Double> vatList = null;
	List<EditText> editMa = null;
	List<TextView> editTen2 = null;
	List<EditText> editDongia = null;
	List<EditText> editTon = null;
	List<EditText> editSoluong = null;
	List<EditText> editSoluongThung = null;
	List<EditText> editCtkm = null;
	List<Button> editXoa = null;
	List<EditText> editThanhtien = null;
	LinearLayout line1 = null;
	LinearLayout line2 = null;
	LinearLayout line3 = null;
	LinearLayout line4 = null;
	LinearLayout line5 = null;
	boolean minimized = false;
	boolean saveF = false;
	public int isNew = 0;

	/**
	 * LayoutParams built once in onCreate from screen percentages and shared by every row view.
	 */
	TableRow.LayoutParams paramRow;
	TableRow.LayoutParams paramTenSP;
	TableRow.LayoutParams paramSoLuongThung;
	TableRow.LayoutParams paramSoLuong;
	TableRow.LayoutParams paramClear;
	TableRow.LayoutParams paramSoLuongDenghi;
	TableRow.LayoutParams paramDonGia;
	TableRow.LayoutParams paramThanhTien;
	TableRow.LayoutParams paramTon;
	LinearLayout.LayoutParams paramSPList;

	public static int screenWidth;
	public static int screenHeight;

	boolean apKmUpdate = false;
	String msgUpdate = "";
	List<Sanpham2> spAutocompleteList = new ArrayList<Sanpham2>();
	List<Sanpham2> spSearchList = new ArrayList<Sanpham2>();
	List<String> spMaSearchList = new ArrayList<String>();
	List<Sanpham2> spDaChonList = new ArrayList<Sanpham2>();
	/**
	 * Static so that other screens can read or fill them. temp_spList is the per-row product data,
	 * dh_spList is the order's product lines (replaced by createSpList), and ctkmList is the
	 * promotion list filled by getKhuyenMai or reloaded after a save.
	 */
	public static List<Sanpham2> temp_spList;
	public static List<Sanpham2> dh_spList;
	public static List<Ctkhuyenmai> ctkmList;
	boolean _flag = false;

	/**
	 * Row colours: promotion rows use a lighter background and red text so the user can tell them
	 * from ordered products.
	 */
	int NORMAL_ROW_BG_COLOR = Color.parseColor("#EEEEEE");
	int KM_ROW_BG_COLOR = Color.parseColor("#F7F7F7");
	int NORMAL_ROW_TEXT_COLOR = Color.parseColor("#000000");
	int KM_ROW_TEXT_COLOR = Color.parseColor("#FF0000");
	int RS_COLOR = R.drawable.btn_color;
	int RS_COLOR_SL = R.dimen._104sdp;
	String ddkdId = "", nppId = "";
	boolean isOrderCreated = false;
	int ROW_TEXT_SIZE = 18;
	/**
	 * Parsed from tienKM_TB_TL in Khoitao or from the save result; of these, only TienKMAvat feeds
	 * the total, where TinhTien subtracts it.
	 */
	private float tienKMCK = 0;
	private float tienKMTT = 0;
	private float tienKMDSKH = 0;
	private float TienKMAvat = 0;

	/**
	 * onStart reads needToReload with apKmF and reads apLaiKm to decide whether to resume a save
	 * or rerun promotions; luu2 and apKmCallback write apKmF.
	 */
	public static boolean needToReload = false;
	public static boolean daLuu = false;
	public static boolean apKmF = false;
	public static boolean apLaiKm = false;
	public static boolean checkTk = false;

	/**
	 * In view-only mode (isNew == 2) the call does nothing. Otherwise the busy flag also disables
	 * the promotion button and hides wrapLayout until processing ends.
	 */
	public void setDangXuLy(boolean dangxuly)
	{
		if (isNew != 2)
		{
			this.dangXuLy = dangxuly;
			btnApKhuyenMai.setEnabled(!dangxuly);
			wrapLayout.setVisibility(dangxuly ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Reads the order context from the Intent, sets up row sizes and listeners, then starts the
	 * asynchronous product load. Editing listeners are only attached when isNew is not 2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nhapdonhang);

		needToReload = false;
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Column widths are percentages of the screen width and each row is a twelfth of its
		// height. For example, 1080x1920 gives a name width of 378, a quantity width of 270, an
		// amount width of 270, a delete width of 162 and a row height of 160.
		int screen_height = screenHeight / 12;

		int w_tensp = screenWidth * 35 / 100;
		int w_thung = screenWidth * 15 / 100;
		int w_slban = screenWidth * 25 / 100;
		int w_thanhtien = screenWidth * 25 / 100;
		int w_xoa = screenWidth * 15 / 100;

		paramRow = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramRow.setMargins(1, 2, 1, 0);

		paramTenSP = new TableRow.LayoutParams(w_tensp, screen_height);
		paramTenSP.setMargins(0, 1, 1, 0);

		paramSoLuongThung = new TableRow.LayoutParams(w_thung, screen_height);
		paramSoLuongThung.setMargins(0, 1, 1, 0);

		paramSoLuong = new TableRow.LayoutParams(w_slban, screen_height);
		paramSoLuong.setMargins(0, 1, 1, 0);

		paramClear = new TableRow.LayoutParams(w_xoa, screen_height);
		paramClear.setMargins(0, 1, 1, 0);

		paramSoLuongDenghi = new TableRow.LayoutParams(w_tensp, screen_height);
		paramSoLuongDenghi.setMargins(0, 1, 1, 0);

		paramDonGia = new TableRow.LayoutParams(w_tensp, screen_height);
		paramDonGia.setMargins(0, 1, 1, 0);

		paramThanhTien = new TableRow.LayoutParams(w_thanhtien, screen_height);
		paramThanhTien.setMargins(0, 1, 1, 0);

		paramTon = new TableRow.LayoutParams(0, screen_height);
		paramTon.setMargins(0, 1, 1, 0);

		paramSPList = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mCustomKeyboard = new CustomKeyboard(this, R.id.keyboardview, R.xml.hexkbd);

		editMa = new ArrayList<EditText>();
		editTen2 = new ArrayList<TextView>();
		editDongia = new ArrayList<EditText>();
		editTon = new ArrayList<EditText>();
		editSoluong = new ArrayList<EditText>();
		editSoluongThung = new ArrayList<EditText>();
		editCtkm = new ArrayList<EditText>();
		editXoa = new ArrayList<Button>();
		editThanhtien = new ArrayList<EditText>();
		vatList = new ArrayList<Double>();
		isTlList = new ArrayList<Integer>();
		temp_spList = new ArrayList<Sanpham2>();

		// The adapter is created over the still-empty stateListS; displayListView fills it later.
		dataAdapter = new MyCustomAdapter(this, R.layout.state_info, stateListS);
		this.listView = (ListView) findViewById(R.id.listView1);
		this.btnXoaSearch = (ImageButton) findViewById(R.id.btnXoaSearch);
		this.inputSearch = (EditText) findViewById(R.id.inputSearch);
		this.btnBackSearch = (Button) findViewById(R.id.btnBackSearch);
		this.btnapGame = (Button) findViewById(R.id.btnapGame);
		this.btthuonggame = (Button) findViewById(R.id.btthuonggame);
		this.imbtntl = (ImageView) findViewById(R.id.imbtntl);
		// The game reward calculation is only allowed while the order status is empty or "0"; any
		// other status gets an error notice.
		btthuonggame.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (trangthai.equals("") || trangthai.equals("0"))
				{
					TinhThuongGame();
				} else
				{
					Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Trạng thái đơn hàng không họp lệ!");
				}

			}
		});
		// BlockEditDonHang runs straight after ChotGame starts, so editing is locked before the
		// server answers; CheckDongBoGame in the reply then sets the buttons from the server
		// state.
		btnapGame.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (trangthai.equals("") || trangthai.equals("0"))
				{
					ChotGame();
					BlockEditDonHang();
				} else
				{
					Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Trạng thái đơn hàng không họp lệ!");
				}

			}
		});
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		tbContent = (TableLayout) findViewById(R.id.tbSpContent);
		wrapLayout = (LinearLayout) findViewById(R.id.wrapLayout);
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);

		txtHeaderSanPham = (TextView) findViewById(R.id.txtHeaderSanPham);
		txtHeaderSanPham.setWidth(w_tensp);
		txtHeaderTonKho = (TextView) findViewById(R.id.txtHeaderSlThung);
		txtHeaderTonKho.setWidth(0);
		txtHeaderSlLe = (TextView) findViewById(R.id.txtHeaderSlLe);
		txtHeaderSlLe.setWidth(w_slban);
		txtHeaderTT = (TextView) findViewById(R.id.txtHeaderThanhTien);
		txtHeaderTT.setWidth(w_thanhtien);

		layoutSPList = (LinearLayout) findViewById(R.id.layoutSPList);
		layoutSPList.setLayoutParams(paramSPList);

		txtHeaderXoaHet = (TextView) findViewById(R.id.txtHeaderXoaHet);
		txtHeaderXoaHet.setWidth(w_xoa - 5);
		layoutSearch = (RelativeLayout) findViewById(R.id.layoutSearch);
		btnChonSanPham = (Button) findViewById(R.id.btnChonSanPham);
		btnXoaSanPham = (ImageButton) findViewById(R.id.btnRemoveSanPham);

		imagebtnchon = (ImageButton) findViewById(R.id.imagebtnchon);

		line1 = (LinearLayout) findViewById(R.id.line1);
		line2 = (LinearLayout) findViewById(R.id.line2);
		line3 = (LinearLayout) findViewById(R.id.line3);
		line4 = (LinearLayout) findViewById(R.id.line4);
		line5 = (LinearLayout) findViewById(R.id.line5);

		ngayNhap = (TextView) findViewById(R.id.NgayNhap);
		soDonHang = (TextView) findViewById(R.id.SoDonHang);
		thanhTien = (TextView) findViewById(R.id.ThanhTien);
		khInfo = (TextView) findViewById(R.id.khInfo);
		nppTen = (TextView) findViewById(R.id.nppTen);
		tientrungbay = (TextView) findViewById(R.id.Trungbay);
		tientichluy = (TextView) findViewById(R.id.Tichluy);

		cbTraThuong = (CheckBox) findViewById(R.id.cbTraThuong);
		cbIsReliv = (CheckBox) findViewById(R.id.cbIsReliv);
		editTextGhichu = (EditText) findViewById(R.id.editTextGhichu);
		btnThemSP = (Button) findViewById(R.id.btnKtTonKho);
		btnApKhuyenMai = (Button) findViewById(R.id.btnApKhuyenMai);

		popup = Model.newButtonWithImage(NhapDonHangActivity.this, popup, R.id.popup, R.drawable.popup);

		btnLuu = (Button) findViewById(R.id.btnLuu);
		backBtn = (Button) findViewById(R.id.btnBack);

		vat = (TextView) findViewById(R.id.vat);
		chietKhau = (TextView) findViewById(R.id.ChietKhau);

		dhId = "";
		khId = "";

		String khTen = "";
		String nppTen = "";
		boolean tract = false;
		// Any missing extra makes a getString(...).trim() call throw, and the remaining extras are
		// then skipped and only logged. If info was not read, the null check below closes the
		// screen.
		try
		{
			Bundle bundle = getIntent().getExtras();
			this.info = (MainInfo) bundle.getSerializable("info");
			this.isNew = bundle.getInt("isNew");
			this.isApLaiTL = bundle.getBoolean("isApLaiTL");

			tract = bundle.getBoolean("tract");

			this.dhId = bundle.getString("dhId");

			this.trangthai = bundle.getString("trangthai");
			if (this.trangthai == null)
			{
				this.trangthai = "";
			}

			this.ngayNhap.setText(bundle.getString("ngaynhap"));
			// The customer id is written to both this activity and the shared info object, which
			// later service calls read.
			this.khId = info.khId = bundle.getString("khId");
			khTen = bundle.getString("khTen");
			nppTen = bundle.getString("nppTen");
			tinhck = bundle.getString("ChietKhau").trim();
			loaiNPP = bundle.getString("loaiNPP").trim();
			loaiThanhToan = bundle.getString("loaiThanhToan").trim();
			xuatkhau = bundle.getString("xuatkhau").trim();

			// A non-empty discount extra replaces the discount field's text; the field is read
			// again when the order is saved.
			if (tinhck.trim().length() > 0)
				chietKhau.setText(tinhck);

			this.editTextGhichu.setText(bundle.getString("ghichu"));

			String isReliv = bundle.getString("isReliv");
			if (isReliv == null)
			{
				isReliv = "";
			}
			this.cbIsReliv.setChecked(isReliv.equals("1"));

			// Orders already created on the server set isOrderCreated, which at the end of
			// onCreate makes the reliv checkbox unclickable.
			if (bundle.getString("iscreated").equals("1"))
			{
				this.isOrderCreated = true;
			}

			Log.d("NhapDonHang", "khId = " + khId);
			Log.d("NhapDonHang", "ddkdId = " + info.ddkdId);
			Log.d("NhapDonHang", "nppId = " + info.ddkdId);
			Log.d("NhapDonHang", "dhId = " + dhId);

		} catch (Exception er)
		{
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + er.getMessage());
		}

		// Without info no service call can run, so the error text is left on MainActivity.message
		// and the screen closes before any view setup that needs info.
		if (info == null)
		{
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}

		// A loainpp of 0 hides the reliv option and forces it off, so later loads send "0" for it.
		if (info.npp.loainpp == 0)
		{
			cbIsReliv.setChecked(false);
			cbIsReliv.setVisibility(CheckBox.INVISIBLE);
		}

		// When the distributor's reliv flag is "1", the shown discount is overwritten with "0".
		if (info.npp.getIsReliv().equals("1"))
		{
			chietKhau.setText("0");
		}

		// An empty name extra falls back to the customer and distributor held in info.
		if (khTen.equals(""))
			khInfo.setText(info.currentKh.getTenKh());
		else
			khInfo.setText(khTen);

		if (nppTen.equals(""))
			this.nppTen.setText(info.npp.getTen());
		else
			this.nppTen.setText(nppTen);

		this.cbTraThuong.setChecked(tract);

		if (isNew != 2)
		{
			// "Clear all" empties the table and every parallel list together, then TinhTien brings
			// the total to zero minus TienKMAvat. When the order is in its saved state (isApLaiTL
			// false) it asks first and marks the order changed.
			txtHeaderXoaHet.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (!isApLaiTL)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
						builder.setTitle("Thông báo");
						builder.setMessage("Xóa sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có xóa thêm sản phẩm?");
						builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								isApLaiTL = true;
								tbContent.removeAllViews();
								editMa.clear();
								editTen2.clear();
								editDongia.clear();
								editSoluong.clear();
								editSoluongThung.clear();
								editTon.clear();
								editCtkm.clear();
								editXoa.clear();
								editThanhtien.clear();
								vatList.clear();
								isTlList.clear();
								temp_spList.clear();
								TinhTien();

							}
						});
						builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						builder.show();
					} else
					{
						tbContent.removeAllViews();
						editMa.clear();
						editTen2.clear();
						editDongia.clear();
						editSoluong.clear();
						editSoluongThung.clear();
						editTon.clear();
						editCtkm.clear();
						editXoa.clear();
						editThanhtien.clear();
						vatList.clear();
						isTlList.clear();
						temp_spList.clear();
						TinhTien();
					}

				}
			});

			// Opens the product search with every product (group ""). In the saved state it asks
			// first, because choosing products restarts the discount calculation.
			this.btnThemSP.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!isApLaiTL)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
						builder.setTitle("Thông báo");
						builder.setMessage("Chọn sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có chọn  sản phẩm?");
						builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								isApLaiTL = true;
								LocSanPham("");

							}
						});
						builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});
						builder.show();
					} else
					{
						LocSanPham("");
					}

				}
			});

			this.btnApKhuyenMai.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					click_apkhuyenmai();

				}
			});
			this.btnLuu.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickLuu();
				}
			});
			this.popup.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					DonHangPopupDialog dialog = new DonHangPopupDialog(NhapDonHangActivity.this, NhapDonHangActivity.this.info, "Thưởng đề xuất", khId, dhId);
					dialog.dialog.show();

				}
			});

		}

		// Leaving always asks for confirmation; unsaved rows are discarded on finish.
		this.backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
				builder.setTitle("Thông Báo");
				builder.setMessage("Bạn có chắc chắn muốn thoát đơn hàng không?");
				builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						NhapDonHangActivity.this.finish();
					}
				}).setNegativeButton("Không", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});
				builder.show();
			}
		});
		ImageButton imagebtnchon = this.imagebtnchon;

		// The array is created once per onCreate and is shared by every opening of the dialog, so
		// ticks persist between openings. Its index matches the order of cttrungbay.
		boolean[] checkedItems = new boolean[46];
		imagebtnchon.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// ketquatrungbay splits into entries on "-,-" and into fields on "-&-": id,
				// scheme, description and check flag. For example,
				// "1-&-A-&-d1-&-1-,-2-&-B-&-d2-&-0" gives two entries, and the first is
				// pre-ticked.
				if (ketquatrungbay.trim().length() > 0)
				{
					String[] arr = ketquatrungbay.split("-,-");
					Log.d("ketquatrungbay", ketquatrungbay);
					cttrungbay = new ArrayList<Cttrungbay>();
					for (int i = 0; i < arr.length; i++)
					{
						String[] z = arr[i].split("-&-");
						Cttrungbay ctr = new Cttrungbay();
						ctr.setId(z[0]);
						ctr.setScheme(z[1]);
						ctr.setDienGiai(z[2]);
						ctr.ischeck = z[3];
						// A check flag of "1" only turns a tick on; a tick the user set earlier
						// stays on even if the flag is "0".
						if (ctr.ischeck.equals("1"))
							checkedItems[i] = true;

						ctr.setSelected(checkedItems[i]);
						cttrungbay.add(ctr);

					}

					final String[] ketquatrungbay_array = new String[cttrungbay.size()];
					for (int i = 0; i < cttrungbay.size(); i++)
						ketquatrungbay_array[i] = cttrungbay.get(i).getDienGiai();

					AlertDialog.Builder builderMulti = new AlertDialog.Builder(NhapDonHangActivity.this);

					builderMulti.setMultiChoiceItems(ketquatrungbay_array, checkedItems,
							new DialogInterface.OnMultiChoiceClickListener()
							{
								// indexSelected contains the index of item (of
								// which
								// checkbox checked)
								@Override
								public void onClick(DialogInterface dialog, int indexSelected,
										boolean isChecked)
								{
									cttrungbay.get(indexSelected).setSelected(isChecked);
									checkedItems[indexSelected] = isChecked;
								}
							});
					builderMulti.setCancelable(false);
					builderMulti.setTitle("Vui lòng chọn chương trình trưng bày, tích lũy bạn muốn trả trong đơn hàng này");
					// Entries with id "1" go into matrungbay and entries with id "2" go into
					// matichluy, each as a comma list without a trailing comma. For example,
					// ticked A(1), B(2), C(1) give "A,C" and "B"; both strings are sent on the
					// next save.
					builderMulti.setPositiveButton("Đồng Ý", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							matrungbay = "";
							matichluy = "";
							List<Cttrungbay> temp = new ArrayList<Cttrungbay>();
							for (int i = 0; i < cttrungbay.size(); i++)
							{
								if (checkedItems[i])
								{
									Cttrungbay ctr = cttrungbay.get(i);
									ketquatrungbay_array[i] = ctr.getDienGiai();
									checkedItems[i] = ctr.isSelected();
									temp.add(ctr);
								}
							}
							for (int i = 0; i < temp.size(); i++)
							{
								if (temp.get(i).getId().equals("1"))
								{
									matrungbay += temp.get(i).getScheme() + ",";
								}
								if (temp.get(i).getId().equals("2"))
								{

									matichluy += temp.get(i).getScheme() + ",";

								}
							}

							if (matrungbay.trim().length() > 0)
								matrungbay = matrungbay.substring(0, matrungbay.length() - 1);

							if (matichluy.trim().length() > 0)
								matichluy = matichluy.substring(0, matichluy.length() - 1);
							// cttrungbay is cleared on both buttons because each click rebuilds it
							// from ketquatrungbay.
							cttrungbay.clear();

						}
					});
					builderMulti.setNegativeButton("Hủy", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							cttrungbay.clear();
						}
					});

					AlertDialog alertDialog = builderMulti.create();
					alertDialog.show();

				} else
				{
					Toast.makeText(NhapDonHangActivity.this, "Không có CT Trưng Bày/ Tích Lũy",
							Toast.LENGTH_SHORT).show();
					return;
				}

			}

		});

		// The table is built later, in uiLoadCallback, once the worker thread has fetched the
		// products.
		this.LoadSanPhamList();

		CheckDongBoGame();

		imbtntl.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(NhapDonHangActivity.this, ViewTichLuyActivity.class);
				intent.putExtra("NhapDonHangActivity.INFO", info);
				startActivity(intent);
			}
		});
		// The product list and programmes depend on the reliv flag, so toggling it drops the
		// current lines and promotions. With dh_spList empty, Khoitao then rebuilds rows from
		// suggested quantities.
		cbIsReliv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (dh_spList != null)
					dh_spList.clear();
				if (ctkmList != null)
					ctkmList.clear();
				LoadSanPhamList();
			}
		});

		if (isOrderCreated)
		{
			cbIsReliv.setClickable(false);
		}

		Log.d("XXXHIEUCK", "CKK: " + chietKhau.getText());

	}

	/**
	 * Sums each item's measured height plus 22 px, then adds the dividers. For example, 3 items of
	 * 100 px with a 2 px divider give 3*122 + 2*2 = 370.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null)
		{
			// pre-condition
			return;
		}

		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		View listItem = null;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			listItem = listAdapter.getView(i, listItem, listView);
			if (i == 0)
				listItem.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.MATCH_PARENT));
			listItem.measure(desiredWidth, 0);
			totalHeight += listItem.getMeasuredHeight() + 22;
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Rechecks the game state on every return to the screen, since another screen may have changed
	 * it.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		CheckDongBoGame();
	}

	/**
	 * The close-game button shows only for a saved order whose status is not "1". A server reply
	 * other than "0" hides it and locks editing, and a reply of "2" also shows the reward button.
	 * No request is sent before the order has an id.
	 */
	private void CheckDongBoGame()
	{
		Log.d("CheckDongBoGame", dhId);
		if (dhId.length() > 0 && !trangthai.equals("1"))
		{
			this.btnapGame.setVisibility(View.VISIBLE);

		} else
		{
			this.btnapGame.setVisibility(View.GONE);
		}

		if (dhId.length() > 0)
		{
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("dhid", dhId);
			MyAsyncTask task = new MyAsyncTask(this.info, params, "CheckDongBoGame", false, NhapDonHangActivity.this);
			task.setOnResultsListener(new GetResponse()
			{
				@Override
				public void getData(String s, boolean flag)
				{
					if (flag)
					{
						Log.d("CheckDongBoGame", s);
						if (s != null && !s.equals("0"))
						{
							btnapGame.setVisibility(View.GONE);
							BlockEditDonHang();
						}
						if (s != null && s.equals("2") && !trangthai.equals("1"))
						{
							btnapGame.setVisibility(View.GONE);
							btthuonggame.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			task.execute();
		}
	}

	/**
	 * Sends the salesperson, distributor, customer and order ids. The reply is a JSON array whose
	 * first object has "status" and "message"; every result ends with a fresh CheckDongBoGame, and
	 * the numbered failure texts tell the three failure paths apart.
	 */
	private void ChotGame()
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("ddkdId", info.ddkdId);
		params.put("nppId", info.nppId);
		params.put("khId", info.khId);
		params.put("dhId", this.dhId);
		MyAsyncTask task = new MyAsyncTask(this.info, params, "ChotGame", false, NhapDonHangActivity.this);
		task.setOnResultsListener(new GetResponse()
		{
			@Override
			public void getData(String s, boolean flag)
			{
				if (flag)
				{
					try
					{
						Log.d("apgameresult", s);
						JSONArray jsonArray = new JSONArray(s);
						if (jsonArray.length() > 0)
						{
							if (jsonArray.getJSONObject(0).getBoolean("status"))
							{
								Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác thành công! ");
							} else
							{
								Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", jsonArray.getJSONObject(0).getString("message"));
							}
						} else
						{
							Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (2)");
						}

						CheckDongBoGame();
					} catch (Exception e)
					{
						Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (3)");
						e.printStackTrace();
					}
				} else
				{
					Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (4)");
				}
			}
		});
		task.execute();
	}

	/**
	 * A reply whose first object has RESULT "0" shows its MSG; any other RESULT counts as success.
	 */
	private void TinhThuongGame()
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("dhId", this.dhId);
		MyAsyncTask task = new MyAsyncTask(this.info, params, "TinhThuongGame", false, NhapDonHangActivity.this);
		task.setOnResultsListener(new GetResponse()
		{
			@Override
			public void getData(String s, boolean flag)
			{
				if (flag)
				{
					try
					{
						Log.d("thuonggameresult", s);
						JSONArray jsonArray = new JSONArray(s);
						if (jsonArray.length() > 0)
						{
							if (jsonArray.getJSONObject(0).getString("RESULT").equals("0"))
							{
								Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", jsonArray.getJSONObject(0).getString("MSG"));
							} else
								Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác thành công! ");
						} else
						{
							Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (2)");
						}

						CheckDongBoGame();
					} catch (Exception e)
					{
						Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (3)");
						e.printStackTrace();
					}
				} else
				{
					Model.ThongBao(NhapDonHangActivity.this, "Thông Báo", "Thao tác không thành công! (4)");
				}
			}
		});
		task.execute();
	}

	/**
	 * Only disables views that exist now; rows rebuilt later by Khoitao start enabled, until the
	 * CheckDongBoGame call at its end locks them again if the server says so.
	 */
	private void BlockEditDonHang()
	{

		if (editSoluong != null && editSoluong.size() > 0)
		{
			for (EditText edit : editSoluong)
			{
				edit.setEnabled(false);
			}
		}

		if (editXoa != null && editXoa.size() > 0)
		{
			for (Button edit : editXoa)
			{
				edit.setEnabled(false);
			}
		}
		btnApKhuyenMai.setEnabled(false);
		cbTraThuong.setEnabled(false);
		txtHeaderXoaHet.setEnabled(false);
		btnThemSP.setEnabled(false);

	}

	/**
	 * Replaces any open progress dialog, then fetches the products, the payout string (only for a
	 * saved order) and the programme list off the main thread. uiLoadCallback then runs Khoitao on
	 * the main thread.
	 */
	private void LoadSanPhamList()
	{
		if (saveDialog != null)
			saveDialog.dismiss();

		this.saveDialog = ProgressDialog.show(this, "Xử lý...", "Đang load thông tin sản phẩm, vui lòng chờ...", true,
				true);

		Thread thread = new Thread()
		{
			public void run()
			{
				// A Looper is prepared for code run on this thread that may need one.
				// It is quit before Looper.loop(), so the thread ends after posting its message.
				Looper.prepare();

				loadSanPhamList();

				if (dhId.trim().length() > 0)
				{

					tienKM_TB_TL = DonHang.getTienTraKM_TB_TL(info, dhId);
				}

				ketquatrungbay = Cttrungbay.getChuongTrinhTBTL(info, khId, dhId, cbIsReliv.isChecked() ? "1" : "0");

				uiLoadCallback.sendEmptyMessage(0);

				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * Online loads use the customer, the reliv flag and the order date; offline loads read local
	 * data. The result replaces spAutocompleteList, which search and carton conversion use.
	 */
	private void loadSanPhamList()
	{
		spAutocompleteList.clear();
		spAutocompleteList = info.runOnline ? Sanpham2.getAllSanpham2(this.info, "", khId, cbIsReliv.isChecked() ? "1" : "0", this.ngayNhap.getText().toString())
				: Sanpham2.getAllSanpham2_Offline(this, this.info);

		if (info.runOnline)
		{
			if (LoginActivity.dangDongBoXuong)
			{

			}
		}
	}

	/**
	 * Field-initialised Handlers are created when the activity is built on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler uiLoadCallbackTB = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
		}
	};
	private Handler uiLoadCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
			Khoitao();
		}
	};

	/**
	 * TinhTien runs first so that tongcong matches the fields before saving. Extra tichluy lines
	 * are only collected when the order is in its saved state, and an order with no filled
	 * quantity is rejected.
	 */
	public void clickLuu()
	{

		Log.d("NhapDonHangActivity", "btnLuu: onClick...");

		TinhTien();

		List<Sanpham2> spList = createSpList();
		List<Ctkhuyenmai> tlList = new ArrayList<Ctkhuyenmai>();

		if (isApLaiTL)
		{
			tlList = new ArrayList<Ctkhuyenmai>();
		} else
		{
			tlList = createTLThem();

		}
		if (spList.size() == 0)
		{
			Log.d("NhapDonHangActivity", "btnLuu: onClick: Khong san pham nao duoc nhap so luong.");
			ThongBao("Lỗi...", "Không có sản phẩm nào được nhập số lượng");
		} else
		{
			luu2(spList, tlList);
		}
	}

	/**
	 * When promotions were not applied, the user chooses: yes runs apkm2, whose callback sets
	 * apKmF and calls clickLuu again, which then lands in the else branch; no saves with whatever
	 * ctkmList holds. The reset at 1106 makes the next save ask again.
	 */
	private void luu2(final List<Sanpham2> spList, final List<Ctkhuyenmai> tlList)
	{

		if (apKmF == false)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
			builder.setTitle("Thông báo");
			builder.setMessage("Đơn hàng chưa áp khuyến mại, bạn có muốn áp khuyến mại cho đơn hàng?");

			builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					apkm2(spList);
				}
			});

			builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					saveDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang lưu đơn hàng, vui lòng đợi...", true, true);

					congDonSoLuong(spList);
					Save(spList, ctkmList, tlList);
				}
			});

			builder.show();
		} else
		{
			apKmF = false;
			saveDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang lưu đơn hàng, vui lòng đợi...", true, true);

			congDonSoLuong(spList);
			Save(spList, ctkmList, tlList);
		}
	}

	/**
	 * Merges duplicate codes, then rejects the run if any ordinary line exceeds its stock, unless
	 * the server has already confirmed stock (tonOK).
	 * Promotion lines (non-empty scheme) are not checked. On success it queries promotions in the
	 * background.
	 */
	private void apkm2(final List<Sanpham2> spList)
	{
		Log.d("NhapDonHangActivity", "apkm2: ap khuyen mai....");
		this.congDonSoLuong(spList);

        boolean isTonkhoOK = true;
        List<String> spThieuList = new ArrayList<String>();

        for (int i = 0; i < spList.size(); i++)
        {

            Sanpham2 sp = spList.get(i);

            Log.d("NhapDonHangActivity", "apkm2: km = " + sp.getScheme());

            String scheme = sp.getScheme();
            if (scheme.trim().length() <= 0)
            {
                Log.d("NhapDonHangActivity", "apkm2: o sp binh thuong. sl = " + sp.getSoluong() + ", ton = " + sp.getAvailable());
                // Quantity and stock are text; both must parse as numbers here, or apkm2 throws.
                double sl = Double.parseDouble(sp.getSoluong());
                double ton = Double.parseDouble(sp.getAvailable());

                if (sl > ton)
                {
                    Log.d("NhapDonHangActivity", "apkm2: sl > ton");
                    spThieuList.add(sp.getTen());
                    isTonkhoOK = false;
                }
            }
        }

        if (isTonkhoOK == false && !tonOK)
        {
            String tenSanPham = "Các sản phẩm sau không đủ tồn kho:";
            for (int i = 0; i < spThieuList.size(); i++)
                tenSanPham += "\n\t'" + spThieuList.get(i) + "'";
            ThongBao("Lỗi...", tenSanPham);
            // Clears the busy state that click_apkhuyenmai set, so the user can edit quantities
            // and try again.
            this.setDangXuLy(false);
        }
        else
        {
            apKmDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang kiểm tra khuyến mại, vui lòng chờ...",
                    true, true);
            ApKhuyenMai(spList);
        }
	}

	/**
	 * Merges lines with the same code into the first one and removes the later ones in place; j--
	 * stops the element that slides into slot j from being skipped. For example, [A:2, B:1, A:3]
	 * becomes [A:"5.0", B:1], because the sum is written with String.valueOf(double).
	 */
	private void congDonSoLuong(List<Sanpham2> spList)
	{
		for (int i = 0; i < spList.size() - 1; i++)
		{

			Sanpham2 spHienTai = spList.get(i);

			for (int j = i + 1; j < spList.size(); j++)
			{
				Sanpham2 spTiepTheo = spList.get(j);

				if (spTiepTheo.getMa().equals(spHienTai.getMa()))
				{
					double tong = Double.parseDouble(spHienTai.getSoluong()) + Double.parseDouble(spTiepTheo.getSoluong());
					spHienTai.setSoluong(String.valueOf(tong));
					spList.remove(j);
					j--;
				}
			}
		}
	}

	/**
	 * A single entry flagged error means the server call failed. Otherwise, any promotion where
	 * the user must use or pick gift products opens ApKhuyenMaiDialog. Without such a promotion,
	 * gift rows are added and the save resumes through clickLuu with apKmF set; an empty list goes
	 * straight to saving.
	 */
	private Handler apKmCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			apKmDialog.dismiss();

			if (ctkmList == null)
				ctkmList = new ArrayList<Ctkhuyenmai>();

			if (ctkmList.size() == 1 && ctkmList.get(0).error)
			{
				setDangXuLy(false);
				try
				{
					ThongBao("Thông Báo", "Không thể kết nối server!\nVui lòng kiểm tra mạng hoặc đăng xuất để dùng offline");
				} catch (Exception ex)
				{
				}
			} else
			{
				if (ctkmList.size() > 0)
				{
					boolean hasKhuyenMai = false;

					for (int i = 0; i < ctkmList.size(); i++)
					{
						Ctkhuyenmai ctkm = ctkmList.get(i);
						if (ctkm.getDungSanpham2().equals("1") || ctkm.getChonSanpham2().equals("1"))
						{
							hasKhuyenMai = true;
						}
					}

					if (hasKhuyenMai)
					{
						ApKhuyenMaiDialog dialog = new ApKhuyenMaiDialog(NhapDonHangActivity.this, info);
						dialog.dialog.show();
						// The licence check result is shown next to the promotion dialog; on the
						// other paths it reaches the user only through the save messages.
						if (msgCheckGiayPhep.trim().length() > 0)
						{
							Model.ThongBao(NhapDonHangActivity.this, "Giấy phép", msgCheckGiayPhep);
						}
					} else
					{
						ThemSanPham_KhuyenMai();
						apKmF = true;
						clickLuu();
					}
				} else
				{
					apKmF = true;
					clickLuu();
				}
			}
		}
	};

	/**
	 * On success, the first save of changed rows (isApLaiTL true) keeps the screen open. It
	 * switches to the saved state and rebuilds rows from the saved lines and reloaded promotions.
	 * A second save with no edits takes the else branch, passes the message to the calling screen
	 * and finishes. Failures reset the state and re-enable the screen.
	 */
	private Handler uiSaveCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();

			if (result.equals("1"))
			{
				btnapGame.setVisibility(View.VISIBLE);

			}
			CheckDongBoGame();
			Log.d("ChecksauLuu", "Chuavao dau");

			if (isApLaiTL)
			{
				if (result.equals("1"))
				{
                    isApLaiTL = false;
                    ThongBao("Thông báo", message + "\n" + msgCheckGiayPhep);
					Khoitao();


					if (isNew == 1)
						DonHangListActivity.needToReloadDonHangList = true;

                    result = "";
                    message = "";

				} else if (!message.equals(""))
				{
					ThongBao("Lỗi...", message);
                    result = "";
                    message = "";
                    setDangXuLy(false);
                }
				else
				{
                    result = "";
                    message = "";
                    setDangXuLy(false);
                }
			} else
			{
                isApLaiTL = true;
                if (result.equals("1"))
				{
                    if (isNew == 1)
					{
						DonHangListActivity.needToReloadDonHangList = true;
						DonHangListActivity.message = message;
					}
					else
						MainActivity.message = message;

					message = "";
					result = "";
					// The licence text is appended to the order list's message whether or not this
					// order was opened from that list.
					DonHangListActivity.message = DonHangListActivity.message + "\n" + msgCheckGiayPhep;
					finish();
				} else
				{
					ThongBao("Lỗi...", message);
                    result = "";
                    message = "";
                    setDangXuLy(false);
				}
			}
		}
	};
	/**
	 * Runs after Xoatichluy's worker thread has stored its result in ketqua.
	 */
	private Handler uiXoaTichLuyCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (saveDialog != null)
				saveDialog.dismiss();
			setDangXuLy(false);
			if (ketqua[0].equals("1"))
			{
				Log.d("ChecksauLuu", "voluu");
				ThongBao("Thông báo", ketqua[1]);
				DonHangListActivity.needToReloadDonHangList = true;
			} else
			{
				ThongBao("Lỗi...", ketqua[1]);
			}
		}
	};

	/**
	 * The licence check and the promotion lookup run in that order on one worker thread; both
	 * results are stored in fields before apKmCallback reads them on the main thread.
	 */
	public void ApKhuyenMai(final List<Sanpham2> spList)
	{
		Thread httpt = new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				msgCheckGiayPhep = CheckGiayPhep(khId, spList);
				getKhuyenMai(spList);
				apKmCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		httpt.start();
	}

	/**
	 * Codes are sent as a quoted comma list: A and B give "'A','B'", and an empty list sends "".
	 */
	private String CheckGiayPhep(String khId, List<Sanpham2> spList)
	{
		String maSp = "";
		for (int i = 0; i < spList.size(); i++)
		{
			Sanpham2 sp = spList.get(i);
			maSp += "'" + sp.getMa() + "',";
		}

		if (maSp.length() > 0)
			maSp = maSp.substring(0, maSp.length() - 1);

		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("khId", khId);
		params.put("sanpham", maSp);
		params.put("ngaydh", this.ngayNhap.getText().toString());

		return new CallService().Call("Service_CheckGiayPhep", params, info);
	}

	/**
	 * Only the online lookup passes dhId, so promotions already tied to a saved order are only
	 * taken into account online.
	 */
	private void getKhuyenMai(List<Sanpham2> spList)
	{
		ctkmList = info.runOnline ? KhuyenMai.getAllKhuyenMai(info, this.khId, this.ngayNhap.getText().toString(), spList, "0", "", dhId) :
				KhuyenMai.getAllKhuyenMai_Offline(this, this.info, this.khId, this.ngayNhap.getText().toString(), spList, "0", "");
	}

	public void Save(final List<Sanpham2> spList, final List<Ctkhuyenmai> ctkmList, final List<Ctkhuyenmai> tlList)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				LuuThongTinDonHang(spList, ctkmList, getDateTime(), tlList);
				uiSaveCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * Runs on Save's worker thread. A new order goes through Save and an existing one through
	 * Update, and each reads the current field values. Commas are stripped from the discount text,
	 * so "1,000" becomes "1000".
	 */
	private void LuuThongTinDonHang(List<Sanpham2> spList, List<Ctkhuyenmai> ctkmList, String ngaySave, List<Ctkhuyenmai> tlList)
	{
		Save save = new Save();
		save.setKhId(this.khId);
		save.setDdkdId(this.info.ddkdId);
		save.setnppId(this.info.nppId);

		save.loaiNPP = loaiNPP;
		save.thanhtoan = loaiThanhToan;
		save.xuatkhau = xuatkhau;

		Update update = new Update();
		update.setKhId(this.khId);
		update.setDdkdId(this.info.ddkdId);
		update.setnppId(this.info.nppId);
		
		update.loaiNPP = loaiNPP;
		update.thanhtoan = loaiThanhToan;
		update.xuatkhau = xuatkhau;
		
		String thanhtien = thanhTien.getText().toString().trim();
		thanhtien = (thanhtien.length() > 0) ? thanhtien.replaceAll(",", "") : "0";
		save.setTonggiatri("0");

		String ck = chietKhau.getText().toString().trim();
		ck = ck.length() > 0 ? ck.replaceAll(",", "") : "0";
		save.setChietkhau(ck);
		update.setChietkhau(ck);

		// In the changed state, a save without an order id creates the order. The result array
		// holds [result, message, new id, tichluy amount]; on success the promotions and payout
		// string are reloaded for the saved order so that Khoitao can redraw them.
		if (isApLaiTL)
		{
			if (dhId.trim().length() <= 0)
			{

				String[] arrKQ;
				if (info.runOnline)
					arrKQ = save
							.LuuDonHang(this.info, spList, ctkmList, this.ngayNhap.getText().toString(), this.cbTraThuong
									.isChecked(), tongcong, this.editTextGhichu.getText().toString(), matichluy,
									matrungbay, cbIsReliv.isChecked() ? "1" : "0");
				else
					arrKQ = save.LuuDonHang_Offline(this, info, spList, ctkmList, ngayNhap.getText().toString(), tlList,
							isApLaiTL, tongcong);

				result = arrKQ[0];
				message = arrKQ[1];
				dhId = arrKQ[2].trim();

				if (result.equals("1") && isApLaiTL)
				{
					String tratl = arrKQ[3];
					// "LOI" in the fourth slot means the amount could not be read, and tienKMTT
					// keeps its old value.
					if (!tratl.equals("LOI"))
					{
						this.tienKMTT = Float.parseFloat(tratl);
					}

					Log.d("CheckLuu", "gettichluy");
					DonhangList donhang = new DonhangList();
					donhang.setid(dhId);
					donhang.setDangNhap(info.TenDangNhap);
					NhapDonHangActivity.ctkmList = info.runOnline ? KhuyenMai.getAllKhuyenMai_TheoDH(info, donhang) : KhuyenMai
							.getAllKhuyenMai_TheoDH_Offline(this, info, donhang);
					if (dhId.trim().length() > 0)
					{

						tienKM_TB_TL = DonHang.getTienTraKM_TB_TL(info, dhId);
					}
				}
			} else
			{
				String[] arrKQ;
				if (info.runOnline)
					arrKQ = update
							.CapNhatDonHang(this.info, dhId, spList, ctkmList, this.ngayNhap.getText().toString(),
									this.cbTraThuong.isChecked(), tongcong, this.editTextGhichu.getText().toString(), matichluy,
									matrungbay, cbIsReliv.isChecked() ? "1" : "0");
				else
					arrKQ = update.CapNhatDonHang_Offline(this, info, dhId, spList, ctkmList, ngayNhap.getText().toString(), tlList,
							isApLaiTL, tongcong);

				result = arrKQ[0];
				message = arrKQ[1];

				Log.d("CheckLuu", "Vocapnhat:" + message);
				if (result.equals("1"))
				{
					String tratl = arrKQ[3];
					if (!tratl.equals("LOI"))
					{
						this.tienKMTT = Float.parseFloat(tratl);
					}

					DonhangList donhang = new DonhangList();
					donhang.setid(dhId);

					NhapDonHangActivity.ctkmList = info.runOnline ? KhuyenMai.getAllKhuyenMai_TheoDH(info, donhang) : KhuyenMai
							.getAllKhuyenMai_TheoDH_Offline(this, info, donhang);

					if (dhId.trim().length() > 0)
					{

						tienKM_TB_TL = DonHang.getTienTraKM_TB_TL(info, dhId);

					}
				}
			}
		} else
		{
			Log.d("CheckLuu", "Vocapnhat");
			String[] arrKQ;
			if (info.runOnline)
				arrKQ = update.CapNhatDonHang(this.info, dhId, spList, ctkmList, this.ngayNhap.getText().toString(),
						this.cbTraThuong.isChecked(), tongcong, this.editTextGhichu.getText().toString(), matichluy,
						matrungbay, cbIsReliv.isChecked() ? "1" : "0");
			else
				arrKQ = update.CapNhatDonHang_Offline(this, info, dhId, spList, ctkmList, ngayNhap.getText().toString(), tlList, isApLaiTL, tongcong);

			result = arrKQ[0];
			message = arrKQ[1];
		}

	}

	/**
	 * Keeps rows with no scheme (so promotion rows are skipped), a code, a quantity and a name,
	 * and copies the row's data with commas removed. For example, rows [A qty "3", gift row, B qty
	 * ""] give [A]. The old dh_spList is cleared before being replaced, so any holder of that
	 * object sees it empty.
	 */
	public List<Sanpham2> createSpList()
	{
		List<Sanpham2> spList = new ArrayList<Sanpham2>();
		for (int i = 0; i < temp_spList.size(); i++)
		{
			String sup = this.editCtkm.get(i).getText().toString().trim();
			if ((sup.length() <= 0) && !temp_spList.get(i).getMa().equals(""))
			{
				String sl = this.editSoluong.get(i).getText().toString().trim().replaceAll(",", "");
				if (sl.length() > 0)
				{
					if (this.editTen2.get(i).getText().toString().trim().length() > 0)
					{
						Sanpham2 sp = new Sanpham2();

						String ma = temp_spList.get(i).getMa();
						String ten = temp_spList.get(i).getTen();
						String available = temp_spList.get(i).getAvailable().replaceAll(",", "");
						String dongia = temp_spList.get(i).getDongia().replaceAll(",", "");
						String scheme = temp_spList.get(i).getScheme().trim();

						// The price shown in the row is stored as the after-VAT price of the line
						// sent to the server.
						sp.tiensauvat = this.editDongia.get(i).getText().toString().trim().replaceAll(",", "");
						sp.setMa(ma);
						sp.setTen(ten);
						sp.setAvailable(available);
						sp.setDongia(dongia);
						sp.setSoluong(sl);
						sp.setSoluongThung(this.editSoluongThung.get(i).getText().toString().trim().replace(",", ""));
						sp.setScheme(scheme);
						sp.vat = vatList.get(i);
						spList.add(sp);
					}
				}
			}
		}
		dh_spList.clear();
		dh_spList = spList;
		return spList;
	}

	/**
	 * For each row with a quantity above 0, no scheme and a code, the pre-VAT amount
	 * round(price*qty) is shown in the row. The total adds that amount plus round(amount*vat/100).
	 * For example, price 10000, qty 3 and VAT 10 show 30000 and add 33000. Any exception abandons
	 * the update and only logs.
	 */
	public void TinhTien()
	{
		try
		{
			String ckStr = this.chietKhau.getText().toString().trim();
			Model.parseDouble(this.tientrungbay.getText().toString().replace(",", ""));
			Model.parseDouble(this.tientichluy.getText().toString().replace(",", ""));
			if (ckStr.length() == 0)
				ckStr = "0";
			try
			{
				Double.parseDouble(ckStr);
			} catch (Exception ex)
			{
			}

			double tongtien = 0;
			Log.d("TinhTIen", "count temp_spList  " + temp_spList.size());
			for (int i = 0; i < temp_spList.size(); i++)
			{
				// The tag is only read for logging; a row whose tag is a Ctkhuyenmai falls to the
				// inner catch.
				try
				{
					Sanpham2 tenSP = new Sanpham2();
					tenSP = (Sanpham2) editTen2.get(i).getTag();
					Log.d("sp", "tenSP==" + tenSP.getTen());
				} catch (Exception ex)
				{
					try
					{
						Ctkhuyenmai tl = (Ctkhuyenmai) editTen2.get(i).getTag();
						Log.d("sp", "TL==" + tl.schemeTL);
					} catch (Exception ex1)
					{

					}

				}

				double sl = Model.parseDouble(editSoluong.get(i).getText().toString().trim().replaceAll(",", ""));
				double thanhtien = 0;
				double tongtienForLoaiThanhtoan = 0;

				if (sl > 0)
				{
					if (editCtkm.get(i).getText().toString().trim().length() <= 0 && editMa.get(i).getText().toString().trim().length() > 0)
					{
						double dgBeforeVat = Model.parseDouble(temp_spList.get(i).getDongia().trim().replace(",", ""));
						double thanhtienBeforevat = dgBeforeVat * sl;
						thanhtien = Math.round(thanhtienBeforevat);

						tongtienForLoaiThanhtoan = Math.round(thanhtienBeforevat) + Math.round(thanhtienBeforevat * vatList.get(i) / 100);
						tongtien += tongtienForLoaiThanhtoan;
					}
				}

				// Rows with a code but no valid amount get a blank cell; gift rows have no code,
				// so their cell is left alone.
				if (editMa.get(i).getText().toString().trim().length() > 0)
				{
					editThanhtien.get(i).setText(tongtienForLoaiThanhtoan > 0 ? Model.dfInt.format(thanhtien) : "");
				}

			}
			Log.d("XXXHIEU", "tienKMTT: " + tienKMTT);
			double tongcong = Math.round(tongtien);
			// chiet khau chi duoc kiem tra, khong tru vao tong cong
			try
			{
				Math.round(Float.parseFloat(ckStr) * tongcong / 100);
			} catch (Exception ex)
			{
			}
			// The payout value from field 5 of tienKM_TB_TL is subtracted from the whole order
			// total.
			tongcong = tongcong - TienKMAvat;

			this.tongcong = Double.toString(tongcong);

			String sTTT = Model.dfInt.format(tongcong) + "  vnđ";
			this.thanhTien.setText(sTTT);
		} catch (Exception ex)
		{
			Log.d("TinhTIen", "count temp_spList  " + temp_spList.size());
		}
	}

	/**
	 * The save date uses the day-month-year format, for example 05-03-2024.
	 */
	private String getDateTime()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Treats the argument as dp and returns pixels for this screen: at density 2.0, 150 gives 300.
	 */
	public float px2dip(float f)
	{
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Rebuilds the whole table. The saved payout string is split on "-": [0] is shown as the
	 * display amount, [1], [2] and [4] are stored, [3] is shown as tichluy and [5] becomes
	 * TienKMAvat. For example, "1000-0-0-500-0-200" shows 1000 and 500 and subtracts 200. A "!"
	 * after the first character shows an error instead.
	 */
	private void Khoitao()
	{
		setDangXuLy(true);

		if (dhId.trim().length() > 0)
		{
			if (tienKM_TB_TL.indexOf("-") >= 0)
			{
				Log.d("Tratrungbay", "" + tienKM_TB_TL);
				if (tienKM_TB_TL.indexOf("!") > 0)
				{
					Model.showToast(this, "Lỗi lấy trả trưng bày");
				} else
				{
					tientrungbay.setText(Model.dfInt.format(Float.parseFloat(tienKM_TB_TL.split("-")[0])));
					tienKMTT = Float.parseFloat(tienKM_TB_TL.split("-")[1]);
					tienKMCK = Float.parseFloat(tienKM_TB_TL.split("-")[2]);
					tientichluy.setText(Model.dfInt.format(Float.parseFloat(tienKM_TB_TL.split("-")[3])));
					tienKMDSKH = Float.parseFloat(tienKM_TB_TL.split("-")[4]);
					TienKMAvat = Float.parseFloat(tienKM_TB_TL.split("-")[5]);
				}

			}
		}

		tbContent.removeAllViews();

		editMa.clear();
		editTen2.clear();
		editDongia.clear();
		editSoluong.clear();
		editSoluongThung.clear();
		editTon.clear();
		editCtkm.clear();
		editXoa.clear();
		editThanhtien.clear();
		vatList.clear();
		isTlList.clear();

		temp_spList.clear();

        // Existing order lines take priority, with their saved quantities. Without them, only
        // products with a suggested quantity above zero get a row, pre-filled with that
        // suggestion.
        if (dh_spList.size() > 0)
        {

            for (int i = 0; i < dh_spList.size(); i++)
            {
                TableRow row = new TableRow(this);
                row.setBaselineAligned(false);
                row.setLayoutParams(paramRow);

                Sanpham2 sp = dh_spList.get(i);
                vatList.add(sp.vat);
                isTlList.add(0);
                // This path stores the line object itself in temp_spList, while the other path
                // stores a fresh copy.
                temp_spList.add(sp);

                EditText editSanPham = createEditMaSP(sp.getMa());
                editMa.add(editSanPham);

                TextView editTenSP = createEditBtnTenSP(sp.getTen(), true, sp);
                editTen2.add(editTenSP);

                Button btnXoa = createBtnClear(View.VISIBLE);
                editXoa.add(btnXoa);

                EditText editDongia = createEditDongiaSP(sp.tiensauvat);
                this.editDongia.add(editDongia);

                EditText editTon = createEditTon(sp.getAvailable(), false);
                this.editTon.add(editTon);

                EditText editSoluong = createEditSoluongSP(sp.getSoluong(), true);
                this.editSoluong.add(editSoluong);

                EditText editSoluongThung = createEditSoluongThungSP(sp.getSoluongThung(), true);
                this.editSoluongThung.add(editSoluongThung);

                EditText editThanhTien = createEditThanhTien("");
                editThanhtien.add(editThanhTien);

                EditText editCtkm = new EditText(this);
                editCtkm.setWidth((int) px2dip(150));
                editCtkm.setEnabled(false);
                editCtkm.setTextSize(12);
                editCtkm.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
                this.editCtkm.add(editCtkm);

                row.addView(editTenSP);
                row.addView(editTon);
                row.addView(editSoluong);
                row.addView(editThanhTien);
                row.addView(btnXoa);
                tbContent.addView(row);
            }

        } else
        {
            for (int i = 0; i < this.spAutocompleteList.size(); i++)
            {

                Sanpham2 sp = this.spAutocompleteList.get(i);

                double denghi = Double.parseDouble(sp.getDenghi());

                if (denghi > 0)
                {

                    TableRow row = new TableRow(this);
                    row.setBaselineAligned(false);
                    row.setLayoutParams(paramRow);
                    temp_spList.add(new Sanpham2("", sp.getMa(), sp.getTenCoDau(), sp.getDongia(), sp.getSoluong(), sp.getScheme(), sp.getAvailable()));
                    vatList.add(sp.vat);
                    isTlList.add(0);
                    EditText editSanPham = createEditMaSP(sp.getMa());
                    editMa.add(editSanPham);

                    TextView editTenSP = createEditBtnTenSP(sp.getTen(), true, sp);
                    editTen2.add(editTenSP);

                    Button btnXoa = createBtnClear(View.VISIBLE);
                    editXoa.add(btnXoa);

                    EditText editDongia = createEditDongiaSP(sp.tiensauvat);
                    this.editDongia.add(editDongia);

                    EditText editTon = createEditTon(sp.getAvailable(), false);
                    this.editTon.add(editTon);

                    EditText editSoluong = createEditSoluongSP(sp.getDenghi(), true);
                    this.editSoluong.add(editSoluong);

                    EditText editSoluongThung = createEditSoluongThungSP(sp.getSoluongThung(), true);
                    this.editSoluongThung.add(editSoluongThung);

                    EditText editThanhTien = createEditThanhTien("");
                    editThanhtien.add(editThanhTien);

                    EditText editCtkm = new EditText(this);
                    editCtkm.setWidth((int) px2dip(150));
                    editCtkm.setEnabled(false);
                    editCtkm.setTextSize(12);
                    editCtkm.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
                    this.editCtkm.add(editCtkm);

                    row.addView(editTenSP);
                    row.addView(editTon);
                    row.addView(editSoluong);
                    row.addView(editThanhTien);
                    row.addView(btnXoa);
                    tbContent.addView(row);
                }
            }
        }

        // dieu chinh khuyen mai
		ThemSanPham_KhuyenMai();

		TinhTien();
		setDangXuLy(false);
		tbContent.refreshDrawableState();
		CheckDongBoGame();
	}

	/**
	 * Adds one read-only promotion row at the end. Its scheme goes into both temp_spList and
	 * editCtkm, so createSpList and TinhTien ignore it, and its code is empty. Its delete button
	 * is hidden and disabled, and a carton change converts through the quantity field's index.
	 */
	public void ThemSanPhamKMRow(String rowName, String rowCount, String scheme)
	{
		TableRow row = new TableRow(this);
		row.setBaselineAligned(false);
		row.setLayoutParams(paramRow);
		vatList.add((double) 0);
		temp_spList.add(new Sanpham2("", "", rowName, "", rowCount, scheme, ""));
		isTlList.add(0);
		EditText editSanPham = new EditText(this);
		editSanPham.setWidth((int) px2dip(100));
		editSanPham.setEnabled(false);
		editSanPham.setTextSize(12);
		editSanPham.setTextColor(this.KM_ROW_TEXT_COLOR);
		editMa.add(editSanPham);

		TextView editTenSP = new TextView(this);
		editTenSP.setLayoutParams(paramTenSP);
		editTenSP.setGravity(Gravity.CENTER);
		editTenSP.setEnabled(false);
		editTenSP.setBackgroundColor(KM_ROW_BG_COLOR);
		editTenSP.setTextSize(14);
		editTenSP.setText(rowName);
		editTenSP.setTextColor(this.KM_ROW_TEXT_COLOR);
		editTenSP.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				NhapSanPham(v);
			}
		});
		editTen2.add(editTenSP);

		Button btnXoa = new Button(this);
		btnXoa.setLayoutParams(paramClear);
		btnXoa.setBackgroundDrawable(new AutoButtonBackground(btnXoa.getContext().getResources().getDrawable(R.drawable.remove)));
		btnXoa.setVisibility(View.GONE);
		btnXoa.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				XoaTenSanPham(editXoa.indexOf(v));
			}
		});
		btnXoa.setEnabled(false);
		editXoa.add(btnXoa);

		EditText editDongia = new EditText(this);
		editDongia.setWidth((int) px2dip(100));
		editDongia.setEnabled(false);
		editDongia.setTextSize(12);
		editDongia.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		this.editDongia.add(editDongia);

		EditText editTon = new EditText(this);
		editTon.setLayoutParams(paramTon);
		editTon.setEnabled(false);
		editTon.setTextSize(12);
		editTon.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		this.editTon.add(editTon);

		final EditText editSoluongSP = new EditText(this);
		editSoluongSP.setLayoutParams(paramSoLuong);
		editSoluongSP.setEnabled(false);
		editSoluongSP.setGravity(Gravity.CENTER);
		editSoluongSP.setBackgroundColor(KM_ROW_BG_COLOR);
		editSoluongSP.setTextColor(this.KM_ROW_TEXT_COLOR);
		editSoluongSP.setText(rowCount);
		editSoluongSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editSoluongSP.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				TinhTien();
			}
		});
		this.editSoluong.add(editSoluongSP);

		EditText editSoluongThung = new EditText(this);
		editSoluongThung.setLayoutParams(paramSoLuongThung);
		editSoluongThung.setTextSize(14);
		editSoluongThung.setGravity(Gravity.CENTER);
		editSoluongThung.setBackgroundColor(KM_ROW_BG_COLOR);
		editSoluongThung.setInputType(InputType.TYPE_CLASS_NUMBER);
		editSoluongThung.setEnabled(false);
		editSoluongThung.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editSoluongThung.setText("");

		editSoluongThung.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int pos = NhapDonHangActivity.this.editSoluong.indexOf(editSoluongSP);
				QuyDoiThungRaLe(pos);
			}
		});
		this.editSoluongThung.add(editSoluongThung);

		EditText editCtkm = new EditText(this);
		editCtkm.setWidth((int) px2dip(150));
		editCtkm.setEnabled(false);
		editCtkm.setTextSize(12);
		editCtkm.setText(scheme);
		editCtkm.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		this.editCtkm.add(editCtkm);

		EditText editThanhTien = createEditThanhTien("");
		editThanhtien.add(editThanhTien);

		row.addView(editTenSP);
		row.addView(editTon);
		row.addView(editSoluongSP);
		row.addView(editThanhTien);
		row.addView(btnXoa);
		tbContent.addView(row);
		// Refresh UI
		tbContent.refreshDrawableState();
	}

	/**
	 * Type "3" promotions give products: the list splits on ";" and each item on " -- " into name
	 * and count. For example, "X -- 2;Y -- 1" adds rows X with 2 and Y with 1. Form "1" uses the
	 * full list, any other form uses the user's selection, and other types add one row named by
	 * the scheme showing its total.
	 */
	public void ThemSanPham_KhuyenMai()
	{
		for (int i = 0; i < ctkmList.size(); i++)
		{
			Ctkhuyenmai ctkm = ctkmList.get(i);
			Log.d("NhapDonHangActivity.ThemSanPham_KhuyenMai", ctkm.getSanpham2() + ". Loai: " + ctkm.getLoai() + " -  Hinh thuc: " + ctkm.getHinhthuc() + " -- Loai CT: "
					+ ctkm.getLoaiCT());
			if (ctkm.getLoai().equals("3"))
			{
				String sanpham_kuyenmai[] = new String[ctkm.getSanpham2().split(";").length];
				if (ctkm.getHinhthuc().equals("1"))
					sanpham_kuyenmai = ctkm.getSanpham2().split(";");
				else
					sanpham_kuyenmai = ctkm.getSanpham2Selected().split(";");
				for (int j = 0; j < sanpham_kuyenmai.length; j++)
				{

					String temp = sanpham_kuyenmai[j];
					String rowName = temp.split(" -- ")[0];
					String rowCount = temp.split(" -- ")[1];
					ThemSanPhamKMRow(rowName, rowCount, ctkm.getScheme());

				}
			} else
			{
				String rowName = ctkm.getScheme();
				String rowCount = ctkm.getTongtien();

				ThemSanPhamKMRow(rowName, rowCount, ctkm.getScheme());

			}
		}
		tbContent.refreshDrawableState();
	}

	/**
	 * Records which row was tapped, so that picking in the search list replaces that row instead
	 * of adding new ones, then opens the full unfiltered list.
	 */
	public void NhapSanPham(View view)
	{
		currentPos = this.editTen2.indexOf(view);
		spSearchList = new ArrayList<Sanpham2>();
		spMaSearchList = new ArrayList<String>();

		String[] arraysp = new String[spAutocompleteList.size()];
		ArrayList<String> leadsList = new ArrayList<String>();

		for (int i = 0; i < spAutocompleteList.size(); i++)
		{
			Sanpham2 sp = spAutocompleteList.get(i);
			spSearchList.add(sp);
			spMaSearchList.add(sp.getMa());
		}

		this.setDangXuLy(true);
		this.layoutSearch.setVisibility(RelativeLayout.VISIBLE);
		this.topLayout.setVisibility(RelativeLayout.GONE);
		Search("");
	}

	/**
	 * The position comes from indexOf on the clicked view at click time. Every parallel list and
	 * the table child at that index are removed together so that indexes stay aligned.
	 */
	public void XoaTenSanPham(int position)
	{
		editMa.remove(position);
		editTen2.remove(position);
		editDongia.remove(position);
		editSoluong.remove(position);
		editSoluongThung.remove(position);
		editTon.remove(position);
		editCtkm.remove(position);
		editXoa.remove(position);
		editThanhtien.remove(position);
		vatList.remove(position);
		isTlList.remove(position);
		temp_spList.remove(position);
		tbContent.removeViewAt(position);
		tbContent.refreshDrawableState();
		// Refresh UI

		TinhTien();
	}

	/**
	 * The name is read before removal because it identifies the tichluy to delete. In the changed
	 * state only the local row goes, and the user is told to save first; otherwise the server
	 * deletion runs.
	 */
	public void XoaTenTichLuy(int position)
	{
		setDangXuLy(true);
		String tichluy = editTen2.get(position).getText().toString().trim();

		editMa.remove(position);
		editTen2.remove(position);
		editDongia.remove(position);
		editSoluong.remove(position);
		editSoluongThung.remove(position);
		editTon.remove(position);
		editCtkm.remove(position);
		editXoa.remove(position);
		editThanhtien.remove(position);
		vatList.remove(position);
		isTlList.remove(position);
		temp_spList.remove(position);
		tbContent.removeViewAt(position);
		tbContent.refreshDrawableState();
		// Refresh UI

		TinhTien();
		if (isApLaiTL)
		{
			setDangXuLy(false);
			ThongBao("Thông báo", "Bạn đã thay đổi thông tin đơn hàng, vui lòng lưu lại đơn hàng trước!");

		} else
		{
			Xoatichluy(tichluy);
		}
	}

	/**
	 * The deletion runs on a worker thread online or against local data offline; the result goes
	 * to ketqua and then to uiXoaTichLuyCallback.
	 */
	public void Xoatichluy(final String tichluy)
	{
		if (saveDialog != null)
			saveDialog.dismiss();

		saveDialog = ProgressDialog.show(this, "Xử lý...", "Đang xóa tích lũy , vui lòng chờ...", true, true);
		Thread thread = new Thread()
		{

			@Override
			public void run()
			{
				Looper.prepare();
				String[] arrKQ;

				if (info.runOnline)
					arrKQ = TichLuy.XoaTichLuy(info, dhId, tichluy);
				else
				{
					arrKQ = TichLuy.XoaTichLuy_Offline(NhapDonHangActivity.this, info, dhId, tichluy);
				}
				ketqua = arrKQ;
				uiXoaTichLuyCallback.sendEmptyMessage(0);

				Looper.myLooper().quit();
				Looper.loop();

			}
		};

		thread.start();

	}

	/**
	 * An empty or non-numeric carton value leaves slThung at -1 and does nothing. Otherwise the
	 * matching product gives qty = round(slThung * soluong1 / soluong2); for example 2, 24 and 1
	 * give 48, written without decimals. Writing it fires the quantity watcher, which marks the
	 * order changed and updates totals.
	 */
	public void QuyDoiThungRaLe(int pos)
	{
		if (pos >= 0)
		{
			double slThung = -1;
			try
			{
				slThung = Double.parseDouble(editSoluongThung.get(pos).getText().toString());
			} catch (Exception e)
			{

			}

			if (slThung >= 0)
			{
				String ma = editMa.get(pos).getText().toString();
				for (int i = 0; i < spAutocompleteList.size(); i++)
				{
					Sanpham2 sp = spAutocompleteList.get(i);
					if (sp.getMa().trim().equals(ma.trim()))
					{
						double tong = Math.round(slThung * sp.getSoluong1() / sp.getSoluong2());
						DecimalFormat formatter = new DecimalFormat("#######");
						editSoluong.get(pos).setText(formatter.format(tong));
						break;
					}
				}
			}
		}
	}

	/**
	 * Errors while showing the dialog, such as when the activity is finishing, are only logged.
	 */
	public void ThongBao(String tieude, String noidung)
	{
		try
		{
			new AlertDialog.Builder(this).setIcon(0).setTitle(tieude).setPositiveButton("OK", null).setMessage(noidung).create().show();
		} catch (Exception er)
		{
			Log.d("NhapDonHang", er.getMessage());
		}
	}

	Menu myMenu = null;

	/**
	 * The order promotion entry is only offered when the order is editable (isNew not 2).
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		myMenu = menu;
		myMenu.add(1, 2, 2, "Chương trình khuyến mãi").setIcon(R.drawable.ctkm);
		if (isNew != 2)
			myMenu.add(1, 3, 3, "Khuyến mãi đơn hàng");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 2:
				Intent intent = new Intent(this, CtkmActivity.class);
				intent.putExtra("info", this.info);
				startActivity(intent);
				return true;
			case 3:
				Intent intentKm = new Intent(this, KhuyenMaiActivity.class);
				intentKm.putExtra("info", this.info);
				intentKm.putExtra("SoDonHang", dhId);
				intentKm.putExtra("khId", khId);
				intentKm.putExtra("ChietKhau", chietKhau.getText().toString());
				intentKm.putExtra("ngaynhap", ngayNhap.getText().toString());
				startActivity(intentKm);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Never added to a row; it only holds the code that TinhTien, createSpList and QuyDoiThungRaLe
	 * read by row index.
	 */
	protected EditText createEditMaSP(String s)
	{
		EditText edit = new EditText(this);
		edit.setWidth((int) px2dip(100));
		edit.setEnabled(false);
		edit.setTextSize(ROW_TEXT_SIZE);
		edit.setText(s);
		edit.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		return edit;
	}

	/**
	 * The tag carries the product for TinhTien's logging; tapping opens the search to replace this
	 * row, with a confirmation when the order is in its saved state.
	 */
	protected TextView createEditBtnTenSP(String s, boolean flag, Sanpham2 sp)
	{
		TextView tv = new TextView(this);
		tv.setLayoutParams(paramTenSP);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(RS_COLOR);
		tv.setEnabled(flag);
		tv.setTextSize(ROW_TEXT_SIZE);
		tv.setText(s);
		tv.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				if (!isApLaiTL)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
					builder.setTitle("Thông báo");
					builder.setMessage("Thêm sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có muốn thêm sản phẩm?");
					builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							isApLaiTL = true;

							NhapSanPham(v);
						}
					});
					builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					builder.show();
				} else
					NhapSanPham(v);
			}
		});
		tv.setTag(sp);
		return tv;
	}

	protected TextView createEditBtnTenTL(String s, boolean flag, Ctkhuyenmai tl)
	{
		TextView tv = new TextView(this);
		tv.setLayoutParams(paramTenSP);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(RS_COLOR);
		tv.setEnabled(flag);
		tv.setTextSize(ROW_TEXT_SIZE);
		tv.setText(s);
		tv.setTextColor(this.KM_ROW_TEXT_COLOR);
		tv.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
			}
		});
		tv.setTag(tl);
		return tv;
	}

	/**
	 * The row index is found at click time with indexOf, since inserts at the top and deletes
	 * shift positions after the button is created.
	 */
	protected Button createBtnClear(int visibility)
	{
		final Button btnClear = new Button(this);
		btnClear.setLayoutParams(paramClear);
		btnClear.setBackgroundColor(Color.TRANSPARENT);
		btnClear.setBackgroundDrawable(new AutoButtonBackground(btnClear.getContext().getResources().getDrawable(R.drawable.remove)));
		btnClear.setVisibility(visibility);
		btnClear.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{
				if (!isApLaiTL)
				{

					AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
					builder.setTitle("Thông báo");
					builder.setMessage("Xóa sản phẩm sẽ tính chiết khấu lại từ đầu, bạn có xóa thêm sản phẩm?");
					builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							isApLaiTL = true;
							XoaTenSanPham(editXoa.indexOf(v));
						}
					});
					builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					builder.show();

				} else
					XoaTenSanPham(editXoa.indexOf(v));
			}
		});
		return btnClear;
	}

	/**
	 * Deleting a tichluy row is only allowed in the saved state, since XoaTenTichLuy calls the
	 * server for the saved order.
	 */
	protected Button createBtnClearTL(int visibility)
	{
		final Button btnClear = new Button(this);
		btnClear.setLayoutParams(paramClear);
		btnClear.setBackgroundColor(Color.TRANSPARENT);
		btnClear.setBackgroundDrawable(new AutoButtonBackground(btnClear.getContext().getResources().getDrawable(R.drawable.remove)));
		btnClear.setVisibility(visibility);
		btnClear.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(final View v)
			{

				if (!isApLaiTL)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
					builder.setTitle("Thông báo");
					builder.setMessage("Bạn có muốn xóa chiết khấu này ?");
					builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							XoaTenTichLuy(editXoa.indexOf(v));
						}
					});
					builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					});
					builder.show();
				} else
				{
					ThongBao("Thông báo", "Bạn đã thay đổi đơn hàng, vui lòng lưu lại đơn hàng trước!");
				}

			}
		});
		return btnClear;
	}

	/**
	 * Disabled, off-screen holder of the after-VAT price, which createSpList copies into the order
	 * line.
	 */
	protected EditText createEditDongiaSP(String value)
	{
		EditText editDongiaSP = new EditText(this);
		editDongiaSP.setLayoutParams(paramSoLuong);
		editDongiaSP.setTextSize(ROW_TEXT_SIZE);
		editDongiaSP.setGravity(Gravity.CENTER);
		editDongiaSP.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		editDongiaSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editDongiaSP.setEnabled(false);
		editDongiaSP.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editDongiaSP.setText(value);
		return editDongiaSP;
	}

	protected EditText createEditSlDeNghi(String value)
	{
		EditText editDongiaSP = new EditText(this);
		editDongiaSP.setLayoutParams(paramSoLuongDenghi);
		editDongiaSP.setTextSize(ROW_TEXT_SIZE);
		editDongiaSP.setGravity(Gravity.CENTER);
		editDongiaSP.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		editDongiaSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editDongiaSP.setEnabled(false);
		editDongiaSP.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editDongiaSP.setText(value);
		return editDongiaSP;
	}

	protected EditText createEditThanhTien(String value)
	{
		EditText editThanhTien = new EditText(this);
		editThanhTien.setLayoutParams(paramThanhTien);
		editThanhTien.setTextSize(ROW_TEXT_SIZE);
		editThanhTien.setGravity(Gravity.CENTER);
		editThanhTien.setBackgroundResource(RS_COLOR);
		editThanhTien.setInputType(InputType.TYPE_CLASS_NUMBER);
		editThanhTien.setEnabled(false);
		editThanhTien.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editThanhTien.setText(value);
		return editThanhTien;
	}

	protected EditText createEditThanhTienTl(String value)
	{
		EditText editThanhTien = new EditText(this);
		editThanhTien.setLayoutParams(paramThanhTien);
		editThanhTien.setTextSize(ROW_TEXT_SIZE);
		editThanhTien.setGravity(Gravity.CENTER);
		editThanhTien.setBackgroundResource(RS_COLOR);
		editThanhTien.setInputType(InputType.TYPE_CLASS_NUMBER);
		editThanhTien.setEnabled(false);
		editThanhTien.setTextColor(this.KM_ROW_TEXT_COLOR);
		editThanhTien.setText(value);
		return editThanhTien;
	}

	/**
	 * The initial text is set before the watcher is added, so creating a row does not mark the
	 * order changed; later edits do and recompute totals.
	 */
	protected EditText createEditSoluongSP(String value, boolean isEnabled)
	{
		EditText editSoluongSP = new EditText(this);
		editSoluongSP.setLayoutParams(paramSoLuong);
		editSoluongSP.setTextSize(ROW_TEXT_SIZE);
		editSoluongSP.setGravity(Gravity.CENTER);
		editSoluongSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editSoluongSP.setEnabled(isEnabled);
		editSoluongSP.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editSoluongSP.setText(value);
		editSoluongSP.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				isApLaiTL = true;
				Log.d("Nhap don hangText change", "aplai >" + isApLaiTL);
				TinhTien();
			}
		});
		return editSoluongSP;
	}

	protected EditText createEditChietKhauTL(String value, boolean isEnabled)
	{
		EditText editChietKhauSP = new EditText(this);
		editChietKhauSP.setLayoutParams(paramSoLuong);
		editChietKhauSP.setTextSize(ROW_TEXT_SIZE);
		editChietKhauSP.setGravity(Gravity.CENTER);
		editChietKhauSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editChietKhauSP.setEnabled(isEnabled);
		editChietKhauSP.setTextColor(this.KM_ROW_TEXT_COLOR);
		editChietKhauSP.setText(value);
		editChietKhauSP.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

				TinhTien();

			}
		});
		return editChietKhauSP;
	}

	/**
	 * Converts cartons to units for the row that owns this field, looked up at change time.
	 */
	protected EditText createEditSoluongThungSP(String value, boolean isEnabled)
	{
		final EditText editSoluongThungSP = new EditText(this);
		editSoluongThungSP.setLayoutParams(paramSoLuongThung);
		editSoluongThungSP.setTextSize(ROW_TEXT_SIZE);
		editSoluongThungSP.setGravity(Gravity.CENTER);
		editSoluongThungSP.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		editSoluongThungSP.setInputType(InputType.TYPE_CLASS_NUMBER);
		editSoluongThungSP.setEnabled(isEnabled);
		editSoluongThungSP.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editSoluongThungSP.setText(value);
		editSoluongThungSP.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				int pos = editSoluongThung.indexOf(editSoluongThungSP);
				QuyDoiThungRaLe(pos);
			}
		});
		return editSoluongThungSP;
	}

	/**
	 * Zero stock is shown as blank.
	 */
	protected EditText createEditTon(String value, boolean visibility)
	{
		EditText editTon = new EditText(this);
		editTon.setLayoutParams(paramTon);
		editTon.setTextSize(ROW_TEXT_SIZE);
		editTon.setGravity(Gravity.CENTER);
		editTon.setEnabled(visibility);
		editTon.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		editTon.setInputType(InputType.TYPE_CLASS_NUMBER);
		editTon.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		editTon.setText(value.equals("0") ? "" : value);
		return editTon;
	}

	protected EditText createEditTienThue(String value, boolean visibility)
	{
		EditText editTon = new EditText(this);
		editTon.setLayoutParams(paramTon);
		editTon.setTextSize(ROW_TEXT_SIZE);
		editTon.setGravity(Gravity.CENTER);
		editTon.setEnabled(visibility);
		editTon.setBackgroundColor(NORMAL_ROW_BG_COLOR);
		editTon.setInputType(InputType.TYPE_CLASS_NUMBER);
		editTon.setTextColor(this.KM_ROW_TEXT_COLOR);
		editTon.setText(value);
		return editTon;
	}

	/**
	 * A group of "" lists all products; any other group keeps products whose group matches
	 * exactly. Asking for the same group as last time returns without reopening.
	 */
	public void LocSanPham(String nhom)
	{
		if (temp_Nhom.equals(nhom))
			return;
		else
			temp_Nhom = nhom;

		spSearchList = new ArrayList<Sanpham2>();
		spMaSearchList = new ArrayList<String>();
		if (nhom.length() == 0)
		{
			for (int i = 0; i < spAutocompleteList.size(); i++)
			{
				Sanpham2 sp = spAutocompleteList.get(i);
				spSearchList.add(sp);
				spMaSearchList.add(sp.getMa());
			}
		} else
		{
			for (int i = 0; i < spAutocompleteList.size(); i++)
			{
				Sanpham2 sp = spAutocompleteList.get(i);
				if (sp.getNhomsp().equals(nhom))
				{
					spSearchList.add(sp);
					spMaSearchList.add(sp.getMa());
				}
			}
		}

		this.setDangXuLy(true);
		this.layoutSearch.setVisibility(RelativeLayout.VISIBLE);
		this.topLayout.setVisibility(RelativeLayout.GONE);
		Search(nhom);
	}

	/**
	 * The list is hidden while rebuilt and listeners rebound, then busy state is cleared and it is
	 * shown again.
	 */
	public void Search(String nhom)
	{
		this.listView.setVisibility(ListView.GONE);

		displayListView(nhom);
		checkButtonClick();
		this.setDangXuLy(false);
		this.listView.setVisibility(ListView.VISIBLE);
	}

	/**
	 * Each entry's label holds the name, price and stock, and the price part is coloured blue by
	 * span offsets. Products already ticked stay ticked. The list height is the screen height
	 * minus 209 dp in pixels; at density 3.0 that is 627 px, and 70% of the screen is the
	 * fallback.
	 */
	private void displayListView(String nhom)
	{
		stateList.clear();
		stateListS.clear();
		this.dataAdapter.clear();
		Log.d("NhapDonHangSearch", "count sp search list= " + spSearchList.size());
		for (int i = 0; i < spSearchList.size(); i++)
		{
			Double temp = (double) 0;
			Double tien = Model.parseDouble(spSearchList.get(i).tiensauvat);
			String gia = Model.dfInt.format(tien);
			String search = spSearchList.get(i).getMa();
			String ten = " " + spSearchList.get(i).getTenCoDau() + "\n Giá Bán: " + gia + " VNĐ" + "\n Tồn kho: " + spSearchList.get(i).getAvailable();

			States stateNormal = new States(search, ten, false);

			int pos = ten.indexOf("\n Giá Bán: " + gia + " VNĐ");
			int length = ("\n Giá Bán: " + gia + " VNĐ").length();
			stateNormal.resName = Model.setSpanString(Color.BLUE, ten, pos, pos + length);
			if (this.spDaChonList.indexOf(spSearchList.get(i)) >= 0)
			{
				stateNormal.setSelected(true);
				Log.d("NhapDonHangSearch", "duoc chon: " + spSearchList.get(i).getTenCoDau());

			}
			stateList.add(stateNormal);
		}
		stateListS.addAll(stateList);
		this.dataAdapter.setData(stateListS);

		listView.setCacheColorHint(0);
		LayoutParams params = listView.getLayoutParams();

		int pixel = 209;
		try
		{
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float density = metrics.density;
			pixel = (int) (pixel * metrics.density + 0.5f);

			params.height = screenHeight - pixel;
		} catch (Exception ex)
		{
			params.height = screenHeight * 7 / 10;
		}

		listView.setLayoutParams(params);

		listView.setAdapter(dataAdapter);
		inputSearch.setText("");
		// Filters by name or code after lowercasing with replaceAEIOU on both the list side and the
		// typed text. Names shorter than the typed text are skipped.
		inputSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String text = Model.replaceAEIOU(s.toString().toLowerCase());

				int textlength = text.length();
				stateListS.clear();
				for (int i = 0; i < stateList.size(); i++)
				{
					String name = Model.replaceAEIOU(stateList.get(i).getName().toLowerCase());
					String code = Model.replaceAEIOU(stateList.get(i).getCode().toLowerCase());
					if (textlength <= name.length())
					{
						if (name.trim().indexOf(text) >= 0 || code.trim().indexOf(text) >= 0)
						{
							stateListS.add(stateList.get(i));
						}

					}
				}
				dataAdapter.setData(stateListS);
				dataAdapter.notifyDataSetChanged();
			}
		});

		btnXoaSearch.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				inputSearch.setText("");
			}
		});

		// Closing without confirming discards the ticks and returns to the order table.
		btnBackSearch.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				stateList.clear();
				stateListS.clear();
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				currentPos = -1;
				layoutSearch.setVisibility(RelativeLayout.GONE);
				topLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
			}
		});
	}

	/**
	 * In add mode, ticked products are inserted from last to first, because each insert goes to
	 * the top; selection [A, B] thus ends up as A then B above the old rows. Both modes then reset
	 * the search state.
	 */
	public void checkButtonClick()
	{

		Button myButton = (Button) findViewById(R.id.findSelected);
		myButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (currentPos == -1)
				{
					Sanpham2 sp;
					for (int i = spDaChonList.size() - 1; i >= 0; i--)
					{
						sp = spDaChonList.get(i);
						Them_SanPham_Search(sp);
					}
				}

				temp_Nhom = "zzzzzz";
				spDaChonList.clear();
				spSearchList.clear();
				stateList.clear();
				stateListS.clear();
				listView.removeAllViewsInLayout();
				dataAdapter.clear();
				currentPos = -1;
				layoutSearch.setVisibility(RelativeLayout.GONE);
				topLayout.setVisibility(RelativeLayout.VISIBLE);
			}
		});
	}

	/**
	 * Inserts the new row at index 0 in every parallel list and as the first table child, with a
	 * blank quantity so that it is not saved until one is typed.
	 */
	protected void Them_SanPham_Search(Sanpham2 sp)
	{
		Log.d("Nhap don hang ", "Them_SanPham_Search: " + sp.toString());

		TableRow row = new TableRow(this);
		row.setBaselineAligned(false);
		row.setLayoutParams(paramRow);

		temp_spList.add(0, new Sanpham2("", sp.getMa(), sp.getTenCoDau(), sp.getDongia(), sp.getSoluong(), sp.getScheme(), sp.getAvailable()));
		vatList.add(0, sp.vat);
		isTlList.add(0, 0);
		EditText editSanPham = createEditMaSP(sp.getMa());
		editMa.add(0, editSanPham);

		TextView editTenSP = createEditBtnTenSP(sp.getTen(), true, sp);
		editTen2.add(0, editTenSP);

		Button btnXoa = createBtnClear(View.VISIBLE);
		editXoa.add(0, btnXoa);

		EditText editDongia = createEditDongiaSP(sp.tiensauvat);
		this.editDongia.add(0, editDongia);

		EditText editTon = createEditTon(sp.getAvailable(), false);
		this.editTon.add(0, editTon);

		EditText editSoluong = createEditSoluongSP("", true);
		this.editSoluong.add(0, editSoluong);

		EditText editSoluongThung = createEditSoluongThungSP(sp.getSoluongThung(), true);
		this.editSoluongThung.add(0, editSoluongThung);

		EditText editThanhTien = createEditThanhTien("");
		editThanhtien.add(0, editThanhTien);

		EditText editCtkm = new EditText(this);
		editCtkm.setWidth((int) px2dip(150));
		editCtkm.setEnabled(false);
		editCtkm.setTextSize(12);
		editCtkm.setTextColor(this.NORMAL_ROW_TEXT_COLOR);
		this.editCtkm.add(0, editCtkm);

		row.addView(editTenSP);
		row.addView(editTon);
		row.addView(editSoluong);
		row.addView(editThanhTien);
		row.addView(btnXoa);

		tbContent.addView(row, 0);
	}

	/**
	 * Collects rows of kind 2 whose quantity is not blank or "0"; the quantity becomes the
	 * discount value. Four listed schemes use VAT "5", and every other scheme uses "10".
	 */
	private List<Ctkhuyenmai> createTLThem()
	{
		List<Ctkhuyenmai> tlList = new ArrayList<Ctkhuyenmai>();
		for (int i = 0; i < isTlList.size(); i++)
		{

			if (isTlList.get(i) == 2)
			{
				String sl = editSoluong.get(i).getText().toString().trim().replaceAll(",", "");
				if (sl.equals("") || sl.equals("0"))
				{
				} else
				{
					Log.d("ApltichLUy", "VO deycmnr");
					Ctkhuyenmai tl = new Ctkhuyenmai();
					String schemetl = editTen2.get(i).getText().toString().trim();
					String vat = "10";
					if (schemetl.equals("CN5") || schemetl.equals("CT5") || schemetl.equals("CQB5")
							|| schemetl.equals("CQX5"))
						vat = "5";

					tl.schemeTL = schemetl;
					tl.vatTL = vat;
					tl.chietkhauTL = sl;
					tlList.add(tl);
				}
			}
		}
		return tlList;
	}

	/**
	 * Returns the index of the product whose trimmed code matches, or -1 when there is none.
	 */
	public int getSanP(String ma)
	{
		Log.d("ma", ma);
		for (int j = 0; j < spAutocompleteList.size(); j++)
		{
			Log.d("test", spAutocompleteList.get(j).getMa());
			if (spAutocompleteList.get(j).getMa().trim().equals(ma.trim()))
			{
				return j;
			}
		}
		return -1;
	}

	/**
	 * ArrayAdapter counts over the list given to its constructor (stateListS), while getView reads
	 * this private copy, so setData must follow each change to stateListS.
	 */
	public class MyCustomAdapter extends ArrayAdapter<States>
	{

		private ArrayList<States> stateList = new ArrayList<States>();

		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<States> stateList)
		{
			super(context, textViewResourceId, stateList);
			this.stateList.addAll(stateList);
		}

		public void setData(ArrayList<States> stateList)
		{
			this.stateList.clear();
			this.stateList.addAll(stateList);
		}

		private class ViewHolder
		{
			TextView code;
			CheckBox name;
		}

		@Override
		public Filter getFilter()
		{
			return super.getFilter();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;

			if (convertView == null)
			{
				LayoutInflater vi = (LayoutInflater) NhapDonHangActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.state_info, null);

				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);

				// Bound once per inflated view, the listener finds the entry through the
				// checkbox's tag. In add mode it adds or removes the product in spDaChonList. In
				// replace mode it overwrites row currentPos with the product, converts cartons,
				// clears the quantity and closes the search.
				holder.name.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckBox cb = (CheckBox) v;
						States state = (States) cb.getTag();
						if (currentPos == -1)
						{
							state.setSelected(cb.isChecked());

							int pos = spMaSearchList.indexOf(state.getCode());

							if (state.isSelected())
							{
								Log.d("NhapDonHangSearch", "duoc chon: " + spSearchList.get(pos).getTenCoDau());
								Log.d("NhapDonHangSearch", "vitri: " + pos);
								spDaChonList.add(spSearchList.get(pos));
							} else
							{
								Log.d("NhapDonHangSearch", "duoc chon: " + spSearchList.get(pos).getTenCoDau());
								Log.d("NhapDonHangSearch", "vitri: " + pos);
								spDaChonList.remove(spSearchList.get(pos));
							}
						} else if (currentPos >= 0)
						{
							int posSP = spMaSearchList.indexOf(state.getCode());

							Sanpham2 sp = spSearchList.get(posSP);

							editTen2.get(currentPos).setTag(sp);
							editTen2.get(currentPos).setText(sp.getTen());
							editDongia.get(currentPos).setText(sp.tiensauvat);
							editTon.get(currentPos).setText(sp.getAvailable());
							editMa.get(currentPos).setText(sp.getMa());
							vatList.set(currentPos, sp.vat);
							isTlList.set(currentPos, 0);
							temp_spList.set(currentPos, new Sanpham2("", sp.getMa(), sp.getTenCoDau(), sp.getDongia(), sp.getSoluong(), sp.getScheme(), sp.getAvailable()));

							QuyDoiThungRaLe(currentPos);
							// The quantity is cleared after conversion so that the replaced row
							// needs a new amount; the change also marks the order changed.
							editSoluong.get(currentPos).setText("");
							temp_Nhom = "zzzzzz";
							spDaChonList.clear();
							spSearchList.clear();
							stateList.clear();
							stateListS.clear();
							listView.removeAllViewsInLayout();
							dataAdapter.clear();
							currentPos = -1;
							layoutSearch.setVisibility(RelativeLayout.GONE);
							topLayout.setVisibility(RelativeLayout.VISIBLE);

						} else
						{
							ThongBao("Lỗi...", "Không lấy được vi trí :" + currentPos);
						}
					}
				});
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			States state = stateList.get(position);
			holder.code.setText(" (" + state.getCode() + ")");
			holder.name.setText(state.resName);

			// Tick state and tag are reset on every bind because views are recycled between
			// entries.
			holder.name.setChecked(state.isSelected());
			holder.name.setTag(state);
			return convertView;
		}
	}

	/**
	 * The hardware back key asks the same question as the back button.
	 */
	@Override
	public void onBackPressed()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Thông báo");
		builder.setMessage("Bạn có chắc chắn muốn thoát đơn hàng ?");
		builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.setNegativeButton("Không", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	/**
	 * Hides the soft keyboard shown for the given field.
	 */
	public void tatBanPhimTai(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Needs at least one line, and every quantity must be above zero. Duplicate codes make the
	 * user choose to merge or recheck. A local stock shortfall asks the server through
	 * CapNhatThieuton; if it accepts, its callback sets tonOK and calls this method again, and
	 * apkm2 then runs once without the stock rejection.
	 */
	public void click_apkhuyenmai()
	{
		if (dangXuLy)
			return;

		setDangXuLy(true);

		Log.d("NhapDonHangActivity", "btnApKhuyenMai: onClick...");

		TinhTien();

		final List<Sanpham2> spList = createSpList();

		if (spList.size() == 0)
		{
			ThongBao("Lỗi...", "Không có sản phẩm nào được nhập số lượng");
			setDangXuLy(false);
		} else
		{

			for (int i = 0; i < spList.size(); i++)
			{
				Sanpham2 sub = spList.get(i);
				if (Double.parseDouble(sub.getSoluong()) <= 0)
				{
					ThongBao("Lỗi...", "Số lượng sản phẩm phải lớn hơn 0");
					setDangXuLy(false);
					return;
				}
			}

			Log.d("NhapDonHangActivity", "btnApKhuyenMai: check trung ma...");

			// Kiem tra spList co line nao trung ma ko
			boolean isFineMa = true;
			// The break only leaves the inner loop; one duplicate pair is enough to set isFineMa.
			for (int i = 0; i < spList.size() - 1; i++)
			{
				Sanpham2 spHienTai = spList.get(i);

				for (int j = i + 1; j < spList.size(); j++)
				{
					Sanpham2 spTiepTheo = spList.get(j);

					if (spTiepTheo.getMa().equals(spHienTai.getMa()))
					{
						isFineMa = false;
						break;
					}
				}
			}

			if (isFineMa == false)
			{
				Log.d("NhapDonHangActivity", "btnApKhuyenMai: co san pham trung ma...");

				AlertDialog.Builder builder = new AlertDialog.Builder(NhapDonHangActivity.this);
				builder.setTitle("Lỗi..");
				builder.setMessage("Có sản phẩm trùng mã trong đơn hàng, bạn muốn?");
				builder.setPositiveButton("Cộng dồn số lượng", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (tonOK)
						{
							apkm2(spList);
							tonOK = false;
						} else
						{
							congDonSoLuong(spList);
							if (checkTon(spList))
							{
								apkm2(spList);
							} else
							{
								apKmDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang kiểm tra tồn kho, vui lòng chờ...", true, true);
								CapNhatThieuton(spList);
							}

						}
					}
				});
				builder.setNegativeButton("Kiểm tra lại", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setDangXuLy(false);
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						setDangXuLy(false);
					}
				});
				builder.show();
			} else
			{
				Log.d("NhapDonHangActivity", "btnApKhuyenMai: ko co san pham trung ma...");

				if (tonOK)
				{
					apkm2(spList);
					tonOK = false;
				} else
				{
					congDonSoLuong(spList);
					if (checkTon(spList))
					{
						apkm2(spList);
					} else
					{
						apKmDialog = ProgressDialog.show(NhapDonHangActivity.this, "Xử lý...", "Đang kiểm tra tồn kho, vui lòng chờ...", true, true);
						CapNhatThieuton(spList);
					}
				}
			}
		}
	}

	/**
	 * Merges again, which changes nothing on an already merged list, then compares quantity with
	 * stock for lines without a scheme; promotion lines are never counted short.
	 */
	boolean checkTon(List<Sanpham2> spList)
	{
		this.congDonSoLuong(spList);
		boolean isTonkhoOK = true;

		for (int i = 0; i < spList.size(); i++)
		{
			Sanpham2 sp = spList.get(i);
			String scheme = sp.getScheme();
			if (scheme.trim().length() <= 0)
			{
				Log.d("CHECKSP", "SP " + sp.getTen() + " SL AVAI: " + sp.getAvailable() + " SL: " + sp.getSoluong());
				if (Double.parseDouble(sp.getSoluong()) > Double.parseDouble(sp.getAvailable()))
				{
					Log.d("NhapDonHangActivity", "apkm2: sl > ton");
					isTonkhoOK = false;
				}
			}
		}

		return isTonkhoOK;

	}

	/**
	 * Checked in order: a pending save after promotions, then a requested promotion rerun, and
	 * otherwise the screen is simply re-enabled.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (needToReload && apKmF)
		{
			needToReload = false;
			Log.d("Nhapdonhang", "load");
			clickLuu();
		} else if (apLaiKm)
		{
			apLaiKm = false;
			click_apkhuyenmai();
		} else
		{
			Log.d("Nhapdonhang", "not load");

			setDangXuLy(false);

		}
	}

	/**
	 * Sends the merged lines to the server for a stock decision; the reply array is stored in
	 * Thieuton for CapnhatTonCallback.
	 */
	public void CapNhatThieuton(final List<Sanpham2> spList)
	{

		Thread httpt = new Thread()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				Thieuton = Sanpham2.CapnhatThieuton(info, khId, dhId, spList);
				CapnhatTonCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		httpt.start();
	}

	/**
	 * A reply with fewer than two entries is a format error. [0] of "1" sets tonOK and reruns
	 * click_apkhuyenmai, which passes its guard because busy state was cleared first. Any other
	 * value shows message [1], and Thieuton is cleared each time.
	 */
	private Handler CapnhatTonCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			apKmDialog.dismiss();
			setDangXuLy(false);
			if (Thieuton == null || Thieuton.length < 2)
			{
				Log.d("NhapDOnHang.TOnKho", "TOnKho= null");
				Thieuton = null;
				ThongBao("Thông Báo", "Lỗi sai định dạng kết quả");
			} else
			{
				Log.d("NhapDOnHang.TOnKho", "TOnKho= " + Thieuton[0] + " _ " + Thieuton[1]);
				if (Thieuton[0].equals("1"))
				{
					tonOK = true;
					Thieuton = null;
					click_apkhuyenmai();
				} else
				{
					tonOK = false;
					ThongBao("Thông Báo", "" + Thieuton[1]);
					Thieuton = null;
				}
			}
		}
	};

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Required by the TextWatcher interface that the class implements; it has no effect here.
	 */
	@Override
	public void afterTextChanged(Editable arg0)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
