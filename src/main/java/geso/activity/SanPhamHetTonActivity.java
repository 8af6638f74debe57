/*
 * Lists products so the user can enter a quantity for each, then saves the entered pairs for
 * customer khId. onStart runs KhoiTao, which loads codes and names on a worker thread (online or
 * offline); handler then builds the ListView with one quantity EditText per product. The save
 * button joins the non-empty quantities into spIds. CapNhatThongTin runs either a local insert or
 * the nhapTonKho SOAP call on a worker and stores the outcome in ketqua, which uiCallback shows,
 * with "1" meaning success. DongBoLen is a separate static SOAP upload of one saved record.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.GetSanPham;
import geso.model.States;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SanPhamHetTonActivity extends Activity {
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Static, so the last measured size is visible from any instance.
	 */
	public static int 
		screenWidth = 0,
		screenHeight = 0;
	Button backBtn;
	MainInfo info;
	String ketqua;
	ListView listView = null;
	boolean runOnline = false;
	ProgressDialog progDialog = null;
	Button btnLuu = null;
	
	TableLayout tbContent = null;
	
	String khId = "";
	EditText[] maspList = null;
	TextView[] tenspList = null;
	EditText[] soluongList = null;
	/**
	 * Parallel arrays filled by LoadData: masp[i] is the code and tensp[i] the name of product i.
	 */
	String[] masp = null;
	String[] tensp = null;
	String[] soluong = null;
	
	/**
	 * editMa and editSoluong are built in displayListView with one entry per product, at the same
	 * index as masp.
	 */
	List<EditText> editMa = null;
	List<TextView> editTen = null;
	List<EditText> editSoluong = null;
	
	ProgressDialog updateDialog = null;
	Menu myMenu = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanphamhetton);
		
		try{
			// Any exception here is only logged; a null info is handled just below.
			info = (MainInfo)this.getIntent().getExtras().getSerializable("info");
			runOnline = info.runOnline;
			khId = info.khId;
		}
		catch(Exception ex){
			Log.d("DonHangListActivity.onCreate", "Exception Message = " + ex.getMessage());
		}
		
		// finish() does not return, so onCreate returns itself when info is null.
		if(info == null){
			// Leaves an error text in MainActivity.message before closing.
			MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			finish();
			return;
		}
		
		btnLuu = (Button) this.findViewById(R.id.btnNtkLuu);
		btnLuu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: codes A, B, C with quantities 3, empty, 5 build "A#3;C#5;", and the
				// trailing semicolon is cut to give "A#3;C#5".
				String spIds = "";
				for(int i = 0; i < editSoluong.size(); i++) {
					String sl = editSoluong.get(i).getText().toString().trim();
					if(sl.length() > 0) spIds += editMa.get(i).getText().toString() + "#" + sl + ";";
				}
				// With no quantity entered, an alert is shown and nothing is saved.
				if(spIds.trim().length() > 0){
					spIds = spIds.substring(0, spIds.length() - 1);
					Log.d("NhapTonKhoActivity", "onCreate: spIds = " + spIds);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SanPhamHetTonActivity.this );
					builder.setTitle("Thông báo");
					builder.setMessage("Vui lòng nhập số lượng cho ít nhất một sản phẩm");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog,int which){}
					});
					builder.show();
					return;	
				}
				
				CapNhatThongTin(spIds);
			}
		});
		
		backBtn = (Button) this.findViewById(R.id.btnBack);
		
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs again after every stop, so KhoiTao reloads the products and displayListView
		// builds new EditTexts, which drops any quantities already typed.
		Display display = getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		Log.d("NhapTonKhoActivity", "onStart: screenSize = " + screenWidth + "x" + screenHeight);
		KhoiTao();
	} 	
	
	private void KhoiTao() {
		// The dialog is dismissed by handler once loading ends.
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin sản phẩm, vui lòng đợi...", true, true);
		
		// The worker's looper is quit before Looper.loop, so each load's thread ends.
		new Thread(){
			public void run() {
				Looper.prepare();
				
				// Assigns masp and tensp on this worker; handler reads them only after the message
				// below.
				LoadData();
				
				handler.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	private void displayListView() {
		
		//List of products
		ArrayList<States> countryList = new ArrayList<States>();
		editMa = new ArrayList<EditText>();
		editSoluong = new ArrayList<EditText>();
		// The loop runs by tensp.length and indexes masp with the same i, so both arrays must have
		// equal length.
		for(int i = 0; i < tensp.length; i++){
			States country = new States(masp[i], tensp[i], false);
			countryList.add(country);
			
			// One code and one quantity box per product, in list order; getView shows the quantity
			// box in the product's row.
			EditText txtMa = new EditText(this);
			txtMa.setText(masp[i]);
			editMa.add(txtMa);
			EditText txtSoluong = new EditText(this);
			// About four characters wide, with a numeric keyboard, so only digits can be typed.
			txtSoluong.setEms(4);
			txtSoluong.setInputType(InputType.TYPE_CLASS_NUMBER);
			editSoluong.add(txtSoluong);
		}
		
		// The adapter keeps its own copy of countryList for getView.
		MyCustomAdapter dataAdapter = new MyCustomAdapter(this, R.layout.state_info, countryList);
		listView = (ListView) findViewById(R.id.listViewTonKho);	
		
		//Assign adapter to ListView
		listView.setCacheColorHint(0);
		listView.setAdapter(dataAdapter);
	}
	
	private class ViewHolder {
		TextView code;
		CheckBox name;
		EditText soluong;
	}
	
	/**
	 * getCount comes from the list given to super, so setData alone replaces what getView reads
	 * but not the number of rows.
	 */
	public class MyCustomAdapter extends ArrayAdapter<States> {	
		private ArrayList<States> stateList = new ArrayList<States>();
		
		public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<States> countryList) 
		{
			super(context, textViewResourceId, countryList);
			this.stateList.addAll(countryList);
		}
		
		public void setData(ArrayList<States> data) {
			stateList.clear();
			stateList.addAll(data);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// A new row is inflated only when none is recycled; its holder is kept in the tag for
			// reuse.
			if (convertView == null) {	
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.state_info, null);
				
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
				
				holder.name.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			}
			else {				
				holder = (ViewHolder) convertView.getTag();
			}

			States country = stateList.get(position);
			
			// A reused row gives up the quantity box of its former product for this one's.
			EditText txtSoluong = editSoluong.get(position);
			if(holder.soluong != txtSoluong) {
				((ViewGroup) convertView).removeView(holder.soluong);
				// A View may have only one parent and addView throws if it still has one, so the
				// box is detached from any other row first.
				if(txtSoluong.getParent() != null) ((ViewGroup) txtSoluong.getParent()).removeView(txtSoluong);
				((ViewGroup) convertView).addView(txtSoluong, 0);
				holder.soluong = txtSoluong;
			}
			
			// Shown as "name (code)".
			holder.code.setText(country.getName() + " (" + country.getCode() + ")");
			holder.code.setTextColor(Color.parseColor("#B40404"));
			
			holder.name.setText(country.getName());
			// The check box is hidden but still carries the product in its tag and its selected
			// state.
			holder.name.setVisibility(CheckBox.GONE);
			holder.name.setChecked(country.isSelected());
			holder.name.setTag(country);
			
			return convertView;
		}
	}
	
	private void LoadData() {
		
		GetSanPham sp = new GetSanPham();
		if(runOnline)
			sp.getListAll(info, "");
		else
			sp.getAll_Offline(this, info, "");
		
		// These arrays replace the previous load's.
		masp = sp.getMasp();
		tensp = sp.getTensp();		
	}
	
	private void CapNhatThongTin(final String spIds) {
		// Any earlier update dialog is dismissed so only one is shown.
		if(updateDialog != null) updateDialog.dismiss();
		updateDialog = ProgressDialog.show(this, "Xử lý...", "Đang cập nhật thông tin, vui lòng chờ...", true, true);
		
		new Thread(){
			public void run() {
				Looper.prepare();				
				CapNhatTonKho(spIds);				
				uiCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			displayListView();
			progDialog.dismiss();
		}
	};
	
	private void CapNhatTonKho(String spIds) {  
		  // Runs on the worker; ketqua is read by uiCallback only after its message is sent.
		  ketqua = !runOnline ? Update_Offline(spIds) : Update(spIds);
	}
	
	// Escapes single quotes for use inside a SQL string literal
	private static String sqlEscape(String value) {
		// Example: a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	private String Update_Offline(String spIds) {
		// This text is not "1", so uiCallback shows it as an error.
		if(spIds.trim().length() == 0) return "Không có sản phẩm nào!";
		
		// ODBH.info is static and is set before constructing the helper.
		ODBH.info = info;
		ODBH db = new ODBH(this);
		
		// INSERT … SELECT with literal values adds exactly one row: login name, today's date as
		// yyyy-MM-dd, khId and spIds.
		String query = " INSERT INTO U_KHACHHANG_KHO " +
			" (DANGNHAP, NGAY, KH_FK, SPIDS) " + 
			" SELECT '" + sqlEscape(info.TenDangNhap) + "', '" + getDateTime() + "', '" + sqlEscape(khId) + "', '" + sqlEscape(spIds) + "' ";
		
		Log.d("NhapTonKhoActivity.Update_Offline", "query = " + query);
		boolean result = db.UpdateData(query);
		
		db.DBClose();
		// Returns "1" on success because uiCallback treats only "1" as success; otherwise the text
		// includes db.errorMessage.
		return result ? "1" : "Xảy ra lỗi database khi lưu kho khách hàng!\n" + db.errorMessage;
	}
	
	private String Update(String spIds) {
		// SOAP 1.1 envelope with dotNet set so parameters are encoded the way a .NET service
		// expects.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NhapTonKhoActivity", this.getClass());
		envelope.dotNet = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String ketqua = "";
		
		try {
			SoapObject request = new SoapObject(NAMESPACE, "nhapTonKho");
			request.addProperty("nppId", info.nppId);
			request.addProperty("khId", khId);
			request.addProperty("spIds", spIds);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			// The SOAP action is the namespace followed by the method name.
			androidHttpTransport.call(NAMESPACE + "nhapTonKho", envelope);
			SoapPrimitive result = (SoapPrimitive)envelope.getResponse();
			
			ketqua = result.toString();
		}
		catch(Exception e) {
			// Any failure, including a response that isn't a SoapPrimitive, returns the exception
			// message, which may be null and is then shown as an error.
			ketqua = e.getMessage();
		} 
		
		return ketqua;
	}
	
	/**
	 * Sends one saved record (login, date, khId, spIds) to DongBoLen_KhachHangKho and returns the
	 * response text, or the exception message on failure.
	 */
	public static String DongBoLen(MainInfo info, String dangnhap, String _ngay, String khId, String spIds) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "DongBoLen_KhachHangKho", SanPhamHetTonActivity.class);
		envelope.dotNet = true;
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String ketqua = "";
		
		try {
			String _url = "DongBoLen_KhachHangKho";
			SoapObject request = new SoapObject(NAMESPACE, _url);
			request.addProperty("dangnhap", dangnhap);
			request.addProperty("ngay", _ngay);
			request.addProperty("khId", khId);
			request.addProperty("spIds", spIds);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			
			androidHttpTransport.call(NAMESPACE + _url, envelope);
			SoapPrimitive result = (SoapPrimitive)envelope.getResponse();  
			
			ketqua = result.toString();
		}
		catch(Exception e) {
			ketqua = e.getMessage();
		}
		
		return ketqua;
	}

	/**
	 * Treats the argument as dp and returns pixels: at density 2.0, 10 becomes 20.
	 */
	public float px2dip(float pixels) {
		return TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, pixels, 
				this.getResources().getDisplayMetrics());
	}
	
	/**
	 * Runs on the main thread after CapNhatTonKho; "1" shows a success alert, and any other ketqua
	 * is shown as the error text.
	 */
	private Handler uiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			updateDialog.dismiss();
			
			if("1".equals(ketqua)){
				new AlertDialog.Builder(SanPhamHetTonActivity.this).setIcon(0).setTitle("Thông báo").setMessage("Cập nhật thông tin thành công").setPositiveButton("Ok",null).create().show();
			}
			else{				
				new AlertDialog.Builder(SanPhamHetTonActivity.this).setIcon(0).setTitle("Lỗi...").setPositiveButton("Ok",null).setMessage(ketqua).create().show();
			}
		}
	};
	
	/**
	 * Today's date as yyyy-MM-dd in the default time zone, used for the NGAY column.
	 */
	public static String getDateTime() {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		Date currentTime = new Date();
		return dateformat.format(currentTime);
	} 
}
