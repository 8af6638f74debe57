/*
 * Loads a customer's product list on a worker thread and builds two tables of quantity rows, one
 * for products whose loai is "0" and one for loai "1". On save it turns the entered quantities
 * into "key#qty;key#qty" strings and sends them to a SOAP service on another thread. onCreate
 * reads MainInfo from the intent and sets up the tabs. The first onStart runs KhoiTao, whose
 * worker calls LoadData and then messages handler, which builds both tabs on the UI thread.
 * ClickLuu validates the input and starts a worker that calls luuTonKho, which sets ketqua before
 * uiCallback reports it; static helpers can also store the same strings in a local table or send
 * them with another SOAP method.
 */
package geso.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.GetSanPham;
import geso.model.SanPham;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NhapTonKhoActivity extends RootActivity 
{
	/**
	 * Row height is a percentage of screenHeight, so a screenHeight of 800 gives 800 * 7 / 100 =
	 * 56 pixels for every cell.
	 */
	public static final int ROW_HEIGHT_IN_PERCENT = 7;
	public static final int ROW_TEXT_SIZE = 20;
	public static final int ROW_BG_COLOR = Color.parseColor("#F7F7F7");
	public static final int ROW_TEXT_COLOR = Color.parseColor("#000000");
	
	public static final int TAB_SELECTED_COLOR = Color.parseColor("#F7F7F7");
	public static final int TAB_UNSELECTED_COLOR = Color.parseColor("#FFFFFF");
	public Button btnLuu, backBtn;
	
	int selection = 0;
	/**
	 * Set on the first onStart so that later onStart calls, such as when returning from another
	 * activity, do not reload data and rebuild the tables.
	 */
	boolean daKhoiTao = false;
	/**
	 * Written by the loading worker thread and read on the UI thread only after handler receives
	 * its message.
	 */
	List<SanPham> spList = new ArrayList<SanPham>();
	String khId = "";
	/**
	 * Written by the save worker and read by uiCallback. "1" means success, and any other text is
	 * shown to the user as the message.
	 */
	String ketqua = "";
	TabHost tabHost = null;
	public TableLayout tbContent_KH = null;
	public TableLayout tbContent_DT = null;
	
	/**
	 * These four lists run in parallel: index i in each belongs to the same tab1 row, and ClickLuu
	 * reads editMa and editSoluong by that shared index.
	 */
	public List<EditText> editMa = null;
	public List<EditText> editTen = null;
	public List<EditText> editDvdl = null;
	public List<EditText> editSoluong = null;
	
	/**
	 * Parallel lists for tab2 rows, where the product name, not an id, becomes the key that
	 * ClickLuu saves.
	 */
	public List<EditText> editTen2 = null;
	public List<EditText> editSoluong2 = null;
	public List<EditText> editDonvi2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nhaptonkho);
		this.finishIfInfoIsNull();
		
		// Any failure here, such as missing extras, is swallowed, and info, runOnline and khId
		// keep their earlier values.
		try 
		{
			Bundle bundle = this.getIntent().getExtras();
			this.info = (MainInfo) bundle.getSerializable("info");
			this.runOnline = this.info.runOnline;
			this.khId = this.info.khId;
		} 
		catch (Exception ex) 
		{
		}
		
		this.tbContent_KH = (TableLayout) findViewById(R.id.adNtk_tbSpContent1);
		this.tbContent_DT = (TableLayout) findViewById(R.id.adNtk_tbSpContent2);
		
		// The lists are created before KhoiTao can run, so the table builders and ClickLuu never
		// see null lists.
		this.editMa = new ArrayList<EditText>();
		this.editTen = new ArrayList<EditText>();
		this.editDvdl = new ArrayList<EditText>();
		this.editSoluong = new ArrayList<EditText>();
		
		this.editTen2 = new ArrayList<EditText>();
		this.editSoluong2 = new ArrayList<EditText>();
		this.editDonvi2 = new ArrayList<EditText>();
				
		this.btnLuu = (Button) findViewById(R.id.btnNtkLuu);
		this.btnLuu.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ClickLuu();
			}
		});
		
		this.backBtn = (Button) this.findViewById(R.id.btnBack);
		this.backBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sets the reload flag so MainActivity refreshes its customer data, the same as
				// onBackPressed does.
				MainActivity.needToReloadKhachHang = true;
				NhapTonKhoActivity.this.finish();
			}
		});
		
		this.tabHost = (TabHost) findViewById(R.id.tabHost);
		// setup() must be called before addTab when a TabHost is looked up by id instead of being
		// hosted by a TabActivity.
		this.tabHost.setup();
		TabHost.TabSpec spec1 = tabHost.newTabSpec("Tồn kho khách hàng");		
		spec1.setContent(R.id.tab1);
		spec1.setIndicator("Tồn kho khách hàng", getResources().getDrawable(R.drawable.info));
		TabHost.TabSpec spec2 = tabHost.newTabSpec("Tồn kho đối thủ");
		spec2.setContent(R.id.tab2);
		spec2.setIndicator("Tồn kho đối thủ", getResources().getDrawable(R.drawable.friend));
		this.tabHost.addTab(spec1);
		this.tabHost.addTab(spec2);
		this.tabHost.setCurrentTab(0);
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		if (!this.daKhoiTao)
		{
			this.daKhoiTao = true;
			this.KhoiTao();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		MainActivity.needToReloadKhachHang = true;
		finish();
	}
	
	/**
	 * Shows a progress dialog and loads the product list on a background thread so the network
	 * call does not block the UI. View building is passed back to the main thread through handler.
	 */
	private void KhoiTao()
	{
		this.showDialog("Xử lý...", "Đang tải thông tin sản phẩm, vui lòng đợi...");		
		Thread thread = new Thread()
		{
			public void run()
			{
				Looper.prepare();
				//Load du lieu
				LoadData();	
				// The message is posted only after LoadData returns, so handleMessage sees the
				// finished spList.
				handler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		thread.start();
	}	
	
	//Handle khoi tao giao dien
	private Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			TaoGiaoDienTab1();
			TaoGiaoDienTab2();
			closeDialog();
		}
	};
	
	//Load du lieu
	private void LoadData()
	{
		// When runOnline is false nothing is loaded, and both tabs show only their header row.
		if (this.runOnline)
			spList = GetSanPham.getListNhapTonkhoKhachhang(this.info, this.khId);
	}
			
	//Tao giao dien cho tab1 (ton kho khach hang)
	private void TaoGiaoDienTab1()
	{
		// Clears the old views and the matching lists before adding rows, so the index pairing
		// with the rows starts again from zero.
		this.tbContent_KH.removeAllViews();
		this.editMa.clear();
		this.editTen.clear();
		this.editSoluong.clear();
		
		// Column widths for a screenWidth of 480: w3 = 72, w2 = 120 and w1 = 480 - 72 - 120 - 2 =
		// 286 for the name column.
		int h = this.screenHeight * ROW_HEIGHT_IN_PERCENT / 100;
		int w3 = this.screenWidth * 15 / 100;
		int w2 = this.screenWidth * 25 / 100;
		int w1 = this.screenWidth - w3 - w2 - 2;
		
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(1, 2, 1, 0);
		
		LayoutParams param1 = new LayoutParams(w1, h);
		param1.setMargins(0, 1, 1, 0);
		LayoutParams param2 = new LayoutParams(w2, h);
		param2.setMargins(0, 1, 1, 0);
		LayoutParams param3 = new LayoutParams(w3, h);
		param3.setMargins(0, 1, 1, 0);
		
		TextView textView;
		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(param);
		tableRow.setBackgroundColor(TAB_UNSELECTED_COLOR);
		
		textView = new TextView(this);
		textView.setText("Tên Sản Phẩm");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		textView = new TextView(this);
		textView.setText("Đơn Vị");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		textView = new TextView(this);
		textView.setText("Số Lượng");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		this.tbContent_KH.addView(tableRow);
		
		// Records whether any data row was added. Only then is the table background turned black,
		// so the 1-pixel cell margins show as grid lines.
		boolean flag = false;
		// spList is only filled by LoadData when runOnline is true; offline it stays empty. Tab2 has
		// the same dependency.
		for(int i = 0; i < spList.size(); i++)
		{
			SanPham sp = spList.get(i);
			// A row is made only for products with a non-blank name and loai "0". Blank-named
			// products are skipped and get no index in the lists.
			if(sp.getTensp().trim().length() > 0 && sp.getLoai().equals("0"))
			{
				if(!flag)
					flag = true;
				
				TableRow tableRow1 = new TableRow(this);
				tableRow1.setLayoutParams(param);
	
				// Holds the product id for ClickLuu. It is kept only in editMa and is never added
				// to the row.
				EditText txtMa = new EditText(this);
				txtMa.setText(sp.getId());
				this.editMa.add(txtMa);
				
				EditText txtTen = createEditTextSanPham(param1, sp.getTensp());
				txtTen.setEnabled(false);
				editTen.add(txtTen);
				
				EditText txtDvdl = createEditTextSanPham(param2, sp.getDvdlId());
				txtDvdl.setEnabled(false);
				editDvdl.add(txtDvdl);
				
				// The quantity starts blank. ClickLuu treats a blank field as an error, so every
				// tab1 row must be filled in before saving.
				EditText txtSoluong = createEditTextSoLuong(param3, "");
				editSoluong.add(txtSoluong);
				
				tableRow1.addView(txtTen);
				tableRow1.addView(txtDvdl);
				tableRow1.addView(txtSoluong);
				
				this.tbContent_KH.addView(tableRow1);
			}
		}
		
		if(flag)
			this.tbContent_KH.setBackgroundColor(Color.BLACK);
		
		this.tbContent_KH.refreshDrawableState();
	}
	
	//Tao giao dien cho tab2 (ton kho doi thu)
	private void TaoGiaoDienTab2()
	{
		this.tbContent_DT.removeAllViews();
		this.editTen2.clear();
		this.editSoluong2.clear();
		this.editDonvi2.clear();
				
		int h = this.screenHeight * ROW_HEIGHT_IN_PERCENT / 100;
		int w3 = this.screenWidth * 15 / 100;
		int w2 = this.screenWidth * 25 / 100;
		int w1 = this.screenWidth - w3 - w2 -2;
		
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(1, 2, 1, 0);
		
		LayoutParams param1 = new LayoutParams(w1, h);
		param1.setMargins(0, 1, 1, 0);
		LayoutParams param2 = new LayoutParams(w2, h);
		param2.setMargins(0, 1, 1, 0);
		LayoutParams param3 = new LayoutParams(w3, h);
		param3.setMargins(0, 1, 1, 0);
		
		TextView textView;
		TableRow tableRow = new TableRow(this);
		tableRow.setLayoutParams(param);		
		tableRow.setBackgroundColor(TAB_UNSELECTED_COLOR);
		
		textView = new TextView(this);
		textView.setText("Tên Sản Phẩm");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		textView = new TextView(this);
		textView.setText("Đơn Vị");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		textView = new TextView(this);
		textView.setText("Số Lượng");
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		tableRow.addView(textView);
		
		this.tbContent_DT.addView(tableRow);
		// Stays white when no loai "1" product exists. It is turned black below only when rows
		// were added.
		this.tbContent_DT.setBackgroundColor(Color.WHITE);
		
		boolean flag = false;
		for(int i = 0; i < spList.size(); i++)
		{
			SanPham sp = spList.get(i);
			// Tab2 takes the loai "1" products. Every name here is non-blank, so ClickLuu checks
			// each of these rows.
			if(sp.getTensp().trim().length() > 0 && sp.getLoai().equals("1"))
			{
				if(!flag)
					flag = true;
				
				TableRow tableRow1 = new TableRow(this);
				tableRow1.setLayoutParams(param);	
				
				EditText txtTen = createEditTextSanPham(param1, sp.getTensp());
				this.editTen2.add(txtTen);
				
				EditText txtSoluong = createEditTextSoLuong(param3, "");
				this.editSoluong2.add(txtSoluong);
				
				EditText txtDonvi = createEditDonVi(param2, sp.getDvdlId());
				this.editDonvi2.add(txtDonvi);
				
				tableRow1.addView(txtTen);
				tableRow1.addView(txtDonvi);
				tableRow1.addView(txtSoluong);
				
				this.tbContent_DT.addView(tableRow1);
			}
		}
		
		if(flag)
			this.tbContent_DT.setBackgroundColor(Color.BLACK);
		
		this.tbContent_DT.refreshDrawableState();
	}
	
	/**
	 * Builds a disabled, single-line grey cell that shows the given text.
	 */
	protected EditText createEditTextSanPham(LayoutParams params, String text) 
	{
		EditText editText = new EditText(this);
		editText.setLayoutParams(params);
		editText.setBackgroundColor(ROW_BG_COLOR);
		editText.setTextColor(ROW_TEXT_COLOR);
		editText.setEnabled(false);
		editText.setTextSize(ROW_TEXT_SIZE);
		editText.setText(text);
		editText.setLines(1);
		return editText;
	}

	/**
	 * Builds an editable centred numeric cell. A null or "0" start value becomes blank, for
	 * example "0" becomes "" and "5" stays "5".
	 */
	protected EditText createEditTextSoLuong(LayoutParams params, String text) 
	{
		EditText editText = new EditText(this);
		editText.setLayoutParams(params);
		editText.setEnabled(true);
		editText.setTextSize(ROW_TEXT_SIZE);
		editText.setGravity(Gravity.CENTER);
		editText.setBackgroundColor(ROW_BG_COLOR);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setTextColor(ROW_TEXT_COLOR);
		text = (text == null || text.equals("0")) ? "" : text;
		editText.setText(text);
		return editText;
	}
	
	/**
	 * Builds an editable numeric cell styled like the quantity cell. A null or "0" unit becomes
	 * blank.
	 */
	protected EditText createEditDonVi(LayoutParams params, String dvt) 
	{
		EditText editText = new EditText(this);
		editText.setLayoutParams(params);
		editText.setEnabled(true);
		editText.setTextSize(ROW_TEXT_SIZE);
		editText.setGravity(Gravity.CENTER);
		editText.setBackgroundColor(ROW_BG_COLOR);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setTextColor(ROW_TEXT_COLOR);
		dvt = (dvt == null || dvt.equals("0")) ? "" : dvt;
		editText.setText(dvt);
		return editText;
	}
	
	
	//dong click Nut luu
	private void ClickLuu()
	{
		// Builds "id#qty" pairs joined by ';'. For ids SP1 and SP2 with quantities "3" and "2.6",
		// Math.round gives 3 and 3, so the result is "SP1#3;SP2#3;", which becomes "SP1#3;SP2#3"
		// once the trailing ';' is cut.
		String spIds = "";
		boolean sl_Err = false;
		
		if(this.editMa != null && this.editSoluong != null)
		{
			for(int i = 0; i < this.editSoluong.size(); i++)
			{
				String soluong = this.editSoluong.get(i).getText().toString().trim();
				long sl = -1;
				// A blank or non-numeric entry throws NumberFormatException and leaves sl at -1,
				// which counts as an input error.
				try { sl = Math.round(Double.parseDouble(soluong)); } 
				catch (Exception ex) 
				{
					sl = -1;
				}
				
				// Zero is accepted as a valid quantity. Only negative or unparsable values set
				// sl_Err.
				if(sl > -1)
				{
					spIds += this.editMa.get(i).getText().toString() +
							"#" + sl + ";";
				}
				else
				{
					sl_Err = true;
				}
					
			}
			
			if(spIds.trim().length() > 0)
			{
				// This runs only when at least one pair was added, so the last character is always
				// the trailing ';'.
				spIds = spIds.substring(0, spIds.length() - 1);
			}
			
		}
		
		String spIds2 = "";
		if(this.editTen2 != null && this.editSoluong2 != null)
		{
			for(int i = 0; i < this.editSoluong2.size(); i++)
			{
				// Rows with a blank name are skipped without error. Tab2 otherwise uses the same
				// parsing and error rules as tab1.
				if(editTen2.size() > i && editTen2.get(i) != null 
						&& editTen2.get(i).getText().toString().trim().length() > 0)
				{
					String soluong = this.editSoluong2.get(i).getText().toString().trim();
					long sl = -1;
					try { sl = Math.round(Double.parseDouble(soluong)); } 
					catch (Exception ex) 
					{
						sl = -1;
					}
					
					if(sl > -1)
						spIds2 += this.editTen2.get(i).getText().toString() +
								"#" + sl + ";";
					else
						sl_Err = true;
				}
			}
			
			//remove ; cuoi cung
			if(spIds2 != null && spIds2.trim().length() > 0)
			{
				spIds2 = spIds2.substring(0, spIds2.length() - 1);
			}
			
		}

		//validate, chi xay ra khi sai so lieu 
		if(sl_Err)
		{
			ThongBao("Vui lòng nhập số lượng tồn cho các sản phẩm");
			return;
		}
		
		
		// Sending requires at least one tab1 pair. Tab2 entries alone lead to the "nothing
		// entered" message.
		if(spIds != null && spIds.trim().length() > 0)
		{
			// The strings are copied into final locals so the anonymous thread can capture them.
			final String spIdsCopy = spIds;
			final String spIds2Copy = spIds2;
			
			showDialog("Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...");
			
			Thread thread = new Thread()
			{
				public void run()
				{
					// The worker thread gets its own Looper, which is quit once the work is done.
					Looper.prepare();
					
					luuTonKho(spIdsCopy, spIds2Copy);
					
					// Sent only after luuTonKho returns, so uiCallback reads the completed ketqua.
					uiCallback.sendEmptyMessage(0);
					Looper.myLooper().quit();
					Looper.loop();
				}
			};
			thread.start();
		}
		else
		{
			ThongBao("Bạn chưa nhập thông tin!");
		}
	}
	
	
	/**
	 * Always uses the online Update call and stores the returned status or error text in ketqua
	 * for uiCallback.
	 */
	private void luuTonKho(String spIds,String spIds2){
		this.ketqua = this.Update(info,this.khId, spIds,spIds2);	
	}
	
	private Handler uiCallback = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
			// The dialog is closed first on both paths. On success, the current customer in
			// MainActivity.info is marked with daKiemkho "1", and the customer list is flagged for
			// reload.
			closeDialog();
			
			if(ketqua.equals("1"))
			{
				ThongBao("Thông báo", "Cập nhật thông tin thành công");
				MainActivity.info.currentKh.daKiemkho = "1";
				MainActivity.needToReloadKhachHang = true;
			}
			else
				ThongBao("Thông báo", ketqua);
        }
	};
	
	//escape dau nhay don trong chuoi SQL
	private static String sqlEscape(String value)
	{
		// Doubles single quotes so a value can sit inside a '...' SQL literal, for example a'b
		// becomes a''b. Null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	///luu xuong database
	public static String Update_Offline(Context context, MainInfo info_, String khId_, String spIds_, String spIds2_)
	{
		// The method returns early only when both strings are null or blank. One non-empty string
		// is enough to store a row.
		if((spIds_ == null || spIds_.trim().length() == 0) && (spIds2_ == null || spIds2_.trim().length() == 0))
			return "Không có sản phẩm nào!";
		
		ODBH.info = info_;
		ODBH odbh = new ODBH(context);
		
		// Deleting first keeps a single row per login, date and customer. Saving again for the
		// same key replaces the stored strings.
		odbh.UpdateData(" DELETE FROM U_KHACHHANG_KHO " 
				+ " WHERE DANGNHAP = '" + sqlEscape(info_.TenDangNhap) + "' AND" 
				+ " NGAY = '" + getDateTime() + "' AND KH_FK = '" + sqlEscape(khId_) + "' ");
		
		String query = " INSERT INTO U_KHACHHANG_KHO  (DANGNHAP, NGAY, KH_FK, SPIDS, SPIDS2) "
				+ " SELECT '" + sqlEscape(info_.TenDangNhap) + "', '" + getDateTime() + "', '" + sqlEscape(khId_) + "', '" + sqlEscape(spIds_) + "', '" + sqlEscape(spIds2_) + "' ";
				
		Log.d("NhapTonKhoActivity.Update_Offline", "query = " + query);
		
		boolean res = odbh.UpdateData(query);
		// The connection is closed before the result is checked, and errorMessage is read
		// afterwards for the failure text.
		odbh.DBClose();
		
		if(res)
			return "1";
		else
			return "Xảy ra lỗi database khi lưu kho khách hàng!\n" + odbh.errorMessage;
	}
	
	/**
	 * Sends one SOAP 1.1 request with .NET-style encoding and returns the service's text reply.
	 * Any exception, including a null spIds_ or spIds2_ reaching trim(), is caught and returned as
	 * an error message, so callers test for "1" to detect success.
	 */
	public static String Update(MainInfo info_, String khId_, String spIds_, String spIds2_)
	{
		String ketQua = "";
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "nhapTonKho";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NhapTonKhoActivity", NhapTonKhoActivity.class);
		envelope.dotNet = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info_.url);
		androidHttpTransport.debug = true;
		
		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info_.ddkdId);
			request.addProperty("nppId", info_.nppId);
			request.addProperty("khId", khId_);
			request.addProperty("spIds", spIds_.trim());
			request.addProperty("spIds2", spIds2_.trim());
			request.addProperty("tester", "");

			Log.d("NhapTonKhoActivity.Update", request.toString());
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The reply must be a single primitive. Any other response shape throws a
			// ClassCastException, which the catch turns into the error text.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			ketQua = response.toString();
		}
		catch (Exception ex)
		{
			ketQua = "Xảy ra lỗi khi lưu: " + ex.getMessage();
		}

		return ketQua;
	}
	
	
	
	//dong bo du lieu 
	public static String DongBoLen(MainInfo info_, String dangnhap_, String ngay_, String khId_, String spIds_, String spIds2_)
	{
		String ketQua = "";
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "DongBoLen_KhachHangKho";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DongBoLen_KhachHangKho", NhapTonKhoActivity.class);
		envelope.dotNet = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info_.url);
		androidHttpTransport.debug = true;

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("dangnhap", dangnhap_);
			request.addProperty("ngay", ngay_);
			request.addProperty("khId", khId_);
			request.addProperty("spIds", spIds_);
			request.addProperty("spIds2", spIds2_);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			ketQua = response.toString();
		}
		catch (Exception ex)
		{
			ketQua = "Xảy ra lỗi khi lưu: " + ex.getMessage();
		}

		return ketQua;
	}

}
