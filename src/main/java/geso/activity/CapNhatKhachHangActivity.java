/*
 * Shows a form for editing one customer, chosen from a list fetched for the id in tbhId, and sends
 * the edited fields and up to four photos back through KhachHang.updateKhachHang. Each network
 * call runs on a worker thread, which stores its result in a field and signals a Handler on the
 * main thread that updates the screen. Loading runs as a chain: onCreate starts LoadKhachHang,
 * uiCapNhatKhachHangCallback calls TaoGiaoDien, TaoGiaoDien starts LoadInfo, and message 0 of
 * uiCallbackInfo fills the lookup spinners and then calls loadinfoCus. Choosing a province loads
 * its districts (message 1), and choosing a district loads its wards. Most views, khList and
 * progDialog are static, so they are shared with any other instance of this screen, and each load
 * replaces the single progress dialog.
 */
package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NVGN;
import geso.model.PhuongXa;
import geso.model.QuanHuyen;
import geso.model.TinhThanh;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CapNhatKhachHangActivity extends Activity 
{
	final String SOAP_ACTION				= "http://tempuri.org/getKhachHangListAll";
	final String METHOD_NAME				= "getKhachHangListAll";
	final String NAMESPACE					= "http://tempuri.org/";

	public static Spinner spinerkh;

	/**
	 * Position of the selected customer in khList, and so also in khArray and spinerkh. The save
	 * button rejects a negative value, and onNothingSelected resets it to 0.
	 */
	public static int posKh;
	public static Button btnCapNhatKh;
	public static Button btnThoat;

	/**
	 * Holds the customer names in the same order as khList, so a spinner position indexes both
	 * arrays.
	 */
	public static String[] khArray;
	public static ArrayAdapter<String> khAA;
	/**
	 * Written by the worker thread in loadKhachHangAll and read on the main thread once
	 * uiCapNhatKhachHangCallback runs.
	 */
	public static List<KhachHang> khList;
	public static CheckBox chkHoatDong;
	/**
	 * Result string from updateKhachHang. uiCallback treats "1" as success and appends any other
	 * value to the error message. The save click resets it to "" first.
	 */
	public static String thongbao;	
	public static boolean runOnline;

	/**
	 * Read from the "tbhId" extra and passed to KhachHang.getKhUpdateListAll to choose which
	 * customers are loaded.
	 */
	public String tbhId = "";
	MainInfo info;
	ImageView imgChupAnhGiayphep = null;	
	ImageView imgChupAnhGxPs  = null;	
	ImageView imgChupAnhDKKD  = null;
	ImageView imgChupAnhdaidien  = null;	

	LinearLayout rowChupAnhGiayPhep = null;
	/**
	 * Each photo slot has its own bitmap field, and the slots are numbered 1 to 4 in this order. A
	 * null field means no photo for that slot, and all four are passed to updateKhachHang as they
	 * stand.
	 */
	Bitmap bitmapChupGiayphep = null;
	Bitmap bitmapChupimgChupAnhGxPs = null;
	Bitmap bitmapChupimgChupAnhDKKD = null;
	Bitmap bitmapChupimgChupAnhDaidien = null;

	EditText txtTen = null;
	EditText txtDiachi = null;
	EditText txtDienthoai = null;
	EditText txtDienthoaiDD = null;
	EditText txtMasoThue;
	EditText txtTenNguoimuahang;
	EditText txtMSTCanhan = null;
	KhachHang HangCuahangCurrent;
	KhachHang KhoCurrent;

	private Spinner spinnerKbh;
	/**
	 * Code string for the spinnerKbh position, set only by that spinner's listener and copied into
	 * kh.KbhId on save.
	 */
	private String KbhCurrent;

	EditText txtHopdong;
	EditText txtTenHopdong;
	EditText txtPhantramCK;
	EditText txtNgaysinh = null;
	EditText txtSoNgayNo = null;
	EditText txtSoTienNo = null;

	//xu ly dia chi
	List<TinhThanh> tinhthanhLst = new ArrayList<TinhThanh>();
	List<QuanHuyen> quanhuyenList = new ArrayList<QuanHuyen>();

	/**
	 * Filled by getPhuongxaByQuanhuyen for the chosen district. The ward itself is typed into
	 * txtPhuongxa.
	 */
	protected List<PhuongXa> phuongxaList;
	EditText txtPhuongxa = null;
	/**
	 * Null while the spinner's first position is selected, and the save button requires both of
	 * these to be set.
	 */
	TinhThanh TinhthanhCurrent;
	QuanHuyen QuanhuyenCurrent;

	Spinner spinnerTinhthanh;
	Spinner spinnerQuanhuyen;
	List<KhachHang> loaiCuahangLst = new ArrayList<KhachHang>();
	KhachHang LoaicuahangCurrent;
	Spinner spinnerLoaiCuahang;


	List<KhachHang> hangCuahangLst = new ArrayList<KhachHang>();
	Spinner spinnerHangCuahang;

	/**
	 * Code string for the spinnerTTNT position, copied into kh.TTNTId on save.
	 */
	private String TTNTCurrent;
	private Spinner spinnerTTNT;

	List<KhachHang> khoLst = new ArrayList<KhachHang>();    
	Spinner spinnerKho;

	/**
	 * Only one progress dialog is tracked. Each loader replaces it, and the handlers dismiss
	 * whichever one is current.
	 */
	public static ProgressDialog progDialog;

	protected List<NVGN> nvgnLst;
	Spinner spinnerNVGN;
	protected NVGN nvgnCurrent;

	/**
	 * The customer being edited. The customer spinner listener or loadinfoCus assigns it, and the
	 * save button writes the form fields into this same object before sending it.
	 */
	protected KhachHang kh;

	 /**
	  * Built while the activity is constructed on the main thread, so handleMessage runs there. A
	  * null or empty customer list sets an error for MainActivity and closes the screen instead of
	  * building the form.
	  */
	 private	Handler uiCapNhatKhachHangCallback = new Handler()
	 { 
		 @Override 
		 public void handleMessage(Message msg) 
		 {
			 if (CapNhatKhachHangActivity.progDialog != null)
				 CapNhatKhachHangActivity.progDialog.dismiss();

			 if (khList != null && khList.size() > 0)
			 {
				 TaoGiaoDien();
			 } else
			 {
				 MainActivity.message = "Không tải được danh sách khách hàng!";
				 finish();
			 } 
		 } 
	 }; 

	 /**
	  * Message 0 comes from LoadInfo and fills every lookup spinner. Message 1 comes from
	  * getQuanhuyenByTinhthanh and fills the district spinner. Both assume progDialog was set by
	  * the loader that sent the message.
	  */
	 private Handler uiCallbackInfo = new Handler() 
	 { 
		 @Override 
		 public void handleMessage(Message msg) 
		 {
			 CapNhatKhachHangActivity.progDialog.dismiss();
			 if (msg.what == 0)
			 {
				 // set spinner tinh thanh			
				 String tinhthanh[] = new String[tinhthanhLst.size()];
				 for (int i = 0; i < tinhthanhLst.size(); i++)
					 tinhthanh[i] = tinhthanhLst.get(i).TenTinhthanh;
				 ArrayAdapter<String> tinhthanhAA = new ArrayAdapter<String>(
						 CapNhatKhachHangActivity.this,
						 android.R.layout.simple_spinner_item, tinhthanh);
				 tinhthanhAA
				 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerTinhthanh.setAdapter(tinhthanhAA);
				 spinnerTinhthanh
				 .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> arg0,
							 View arg1, int arg2, long arg3) {
						 // Position 0 counts as no province, so TinhthanhCurrent is cleared and no
						 // districts are fetched. Any other position starts a district load, which
						 // then shows its own progress dialog.
						 if (arg2 == 0) {
							 TinhthanhCurrent = null;
							 return;
						 }
						 TinhthanhCurrent = tinhthanhLst.get(arg2);
						 getQuanhuyenByTinhthanh();
					 } // end onItemselected
					 @Override
					 public void onNothingSelected(AdapterView<?> arg0) {
						 TinhthanhCurrent = null;
					 }

				 });
				 String loaicuahang[] = new String[loaiCuahangLst.size()];
				 for(int i= 0; i < loaiCuahangLst.size(); i++)
					 loaicuahang[i] = loaiCuahangLst.get(i).TenloaiCuahang;
				 ArrayAdapter<String> loaiCuahangAA = new ArrayAdapter<String>(
						 CapNhatKhachHangActivity.this, 
						 android.R.layout.simple_spinner_item, loaicuahang);
				 loaiCuahangAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerLoaiCuahang.setAdapter(loaiCuahangAA);
				 spinnerLoaiCuahang.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					 @Override
					 public void onItemSelected(AdapterView<?> arg0,
							 View arg1, int arg2, long arg3)
					 {
						 // There is no placeholder check here, so position 0 also becomes current.
						 // The save button then rejects an entry whose LoaiCuahangId is empty.
						 LoaicuahangCurrent = loaiCuahangLst.get(arg2);
					 } // end onItemselected
					 @Override
					 public void onNothingSelected(AdapterView<?> arg0)
					 {
						 LoaicuahangCurrent = null;
					 }
				 });

				 String hangcuahang[] = new String[hangCuahangLst.size()];
				 for(int i= 0; i < hangCuahangLst.size(); i++)
					 hangcuahang[i] = hangCuahangLst.get(i).TenHangCuahang;
				 ArrayAdapter<String> hangCuahangAA = new ArrayAdapter<String>(
						 CapNhatKhachHangActivity.this, 
						 android.R.layout.simple_spinner_item, hangcuahang);
				 hangCuahangAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerHangCuahang.setAdapter(hangCuahangAA);
				 spinnerHangCuahang.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					 @Override
					 public void onItemSelected(AdapterView<?> arg0,
							 View arg1, int arg2, long arg3)
					 {         
						 // Position 0 clears the grade, and on save a null grade is sent as the
						 // string "NULL".
						 if (arg2 == 0) 
						 {
							 HangCuahangCurrent = null;
							 return;
						 }
						 HangCuahangCurrent = hangCuahangLst.get(arg2);

					 }
					 @Override
					 public void onNothingSelected(AdapterView<?> arg0)
					 {
						 HangCuahangCurrent = null;
					 }
				 });


				 String kho[] = new String[khoLst.size()];
				 for(int i= 0; i < khoLst.size(); i++)
					 kho[i] = khoLst.get(i).Tenkho;
				 ArrayAdapter<String> khoAA = new ArrayAdapter<String>(CapNhatKhachHangActivity.this, 
						 android.R.layout.simple_spinner_item, kho);
				 khoAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerKho.setAdapter(khoAA);
				 spinnerKho.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					 @Override
					 public void onItemSelected(AdapterView<?> arg0,
							 View arg1, int arg2, long arg3)
					 {
						 // Every position, including 0, is taken as a real warehouse.
						 KhoCurrent = khoLst.get(arg2);
					 } // end onItemselected
					 @Override
					 public void onNothingSelected(AdapterView<?> arg0)
					 {
						 KhoCurrent = null;
					 }
				 });

				 // The first entry becomes the default delivery person before any selection event.
				 // With an empty list the loop does not run and nvgnCurrent keeps its previous
				 // value.
				 String nvgn[] = new String[nvgnLst.size()];
				 for(int i= 0; i < nvgnLst.size(); i++)
				 {
					 nvgn[i] = nvgnLst.get(i).TEN;
					 if(nvgnCurrent==null)
					 {
						 nvgnCurrent = nvgnLst.get(0);
					 }
				 }

				 ArrayAdapter<String> nvgnAA = new ArrayAdapter<String>(CapNhatKhachHangActivity.this, 
						 android.R.layout.simple_spinner_item, nvgn);
				 nvgnAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerNVGN.setAdapter(nvgnAA);
				 spinnerNVGN.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
				 {
					 @Override
					 public void onItemSelected(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3)
					 {
						 nvgnCurrent = nvgnLst.get(arg2);
					 }

					 @Override
					 public void onNothingSelected(AdapterView<?> arg0)
					 {
						 nvgnCurrent = null;
					 } 
				 });

				 // The three labels map to fixed code strings by position, and TaoGiaoDien and
				 // loadinfoCus map the codes back to positions. All three places must change
				 // together. For example, picking "ETC" at position 1 sets KbhCurrent to "100052".
				 String[] kbh = new String[] { "OTC", "ETC", "Third party" };
				 ArrayAdapter<String> whListAdapter = new ArrayAdapter<String>(
						 CapNhatKhachHangActivity.this,
						 android.R.layout.simple_spinner_item, kbh);
				 whListAdapter
				 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerKbh.setAdapter(whListAdapter);
				 spinnerKbh.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
						 // Any position other than 0 or 1 falls through to the third code.
						 if (arg2 == 0) {
							 KbhCurrent = "100025";
						 } else if (arg2 == 1) {
							 KbhCurrent = "100052";
						 } else
							 KbhCurrent = "100054";

					 }

					 @Override
					 public void onNothingSelected(AdapterView<?> arg0) {
					 }
				 });

				 // The two labels map to two code strings by position. When reading a customer
				 // back, any TTNTId other than "100000" selects position 1.
				 String[] TTNT = new String[] { "Thành thị", "Nông thôn" };
				 ArrayAdapter<String> ttntAdapter = new ArrayAdapter<String>(
						 CapNhatKhachHangActivity.this,
						 android.R.layout.simple_spinner_item, TTNT);
				 ttntAdapter
				 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 spinnerTTNT.setAdapter(ttntAdapter);
				 spinnerTTNT.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
					 @Override
					 public void onItemSelected(AdapterView<?> arg0, View arg1,
							 int arg2, long arg3) {
						 if (arg2 == 0) {
							 TTNTCurrent = "100000";
						 }
						 if (arg2 == 1) {
							 TTNTCurrent = "100001";
						 } 						

					 }

					 @Override
					 public void onNothingSelected(AdapterView<?> arg0) {
					 }
				 });
				 // Runs only after every lookup adapter is set, so that its setSelection calls
				 // land on populated spinners.
				 loadinfoCus();

			 }
			 else if(msg.what ==1){

				 // The district list for the province that has just been selected.
				 String quanhuyen[] = new String[quanhuyenList.size()];
				 for(int i= 0; i < quanhuyenList.size(); i++)
					 quanhuyen[i] = quanhuyenList.get(i).TenQuanhuyen;
				 ArrayAdapter<String> quanhuyenAA = new ArrayAdapter<String>(CapNhatKhachHangActivity.this, 
						 android.R.layout.simple_spinner_item, quanhuyen);
				 quanhuyenAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				 spinnerQuanhuyen.setAdapter(quanhuyenAA);
				 spinnerQuanhuyen.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
					 @Override
					 public void onItemSelected(AdapterView<?> arg0,
							 View arg1, int arg2, long arg3)
					 {
						 // Position 0 counts as no district and skips the ward fetch. Any other
						 // position loads that district's wards.
						 if (arg2 == 0) 
						 {
							 QuanhuyenCurrent = null;
							 return;
						 }
						 QuanhuyenCurrent = quanhuyenList.get(arg2);
						 getPhuongxaByQuanhuyen();
					 }
					 @Override
					 public void onNothingSelected(AdapterView<?> arg0)
					 {
						 QuanhuyenCurrent = null;
					 }
				 });

				 // Preselects the customer's saved district once the district list for the chosen
				 // province has arrived. The last match wins, and nothing is preselected while kh
				 // is null.
				 for(int i= 0; i < quanhuyenList.size(); i++)
				 {
					 if(kh != null && quanhuyenList.get(i).QuanhuyenId.equals(kh.QuanhuyenId))
					 {
						 spinnerQuanhuyen.setSelection(i);
					 }
				 }


			 }


		 }
	 };

	 /**
	  * Runs on the main thread after CapNhatKhachHang finishes. On success it sets
	  * MainActivity.needToReloadKhachHang so the main screen refreshes its customer data, and the
	  * screen stays open either way.
	  */
	 private	Handler uiCallback = new Handler()
	 { 
		 @Override 
		 public void handleMessage(Message msg) 
		 {
			 CapNhatKhachHangActivity.progDialog.dismiss();
			 if (thongbao.equals("1"))
			 {
				 new AlertDialog.Builder(CapNhatKhachHangActivity.this)
				 .setIcon(0)
				 .setTitle("Thông báo.")
				 .setPositiveButton("Ok", null)
				 .setMessage("Cập nhật thông tin khách hàng thành công!")
				 .create().show();
				 MainActivity.needToReloadKhachHang = true;
			 }
			 else
			 {
				 new AlertDialog.Builder(CapNhatKhachHangActivity.this)
				 .setIcon(0)
				 .setTitle("Thông báo")
				 .setPositiveButton("Ok", null)
				 .setMessage("Không thể cập nhật thông tin khách hàng, vui lòng thử lại sau! " + thongbao)
				 .create().show();

			 }
		 } 
	 };

	 /**
	  * Reads the MainInfo and tbhId extras, binds every view, wires the save, exit and photo
	  * handlers, and then starts the customer load.
	  */
	 public void onCreate(Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.capnhatkhachhang);

		 // A missing bundle or a failed cast is only logged here and leaves info null, which the
		 // next check handles.
		 try 
		 {
			 Bundle bundle = this.getIntent().getExtras();
			 info = (MainInfo) bundle.getSerializable("info");

			 runOnline = info.runOnline;
			 tbhId = bundle.getString("tbhId");
		 } catch (Exception ex) 
		 {
			 Log.d("CapNhatKhachHangActivityActivity.onCreate", "Exception Message = " + ex.getMessage());
		 }

		 // A missing info extra closes the screen. finish() does not return, so onCreate returns
		 // itself.
		 if (info == null) 
		 {
			 MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
			 finish();
			 return;
		 }

		 // Views must be bound before LoadKhachHang runs, because its callbacks fill these fields.
		 spinerkh = (Spinner) findViewById(R.id.spinnerKH);
		 chkHoatDong = (CheckBox) findViewById(R.id.chkHoatdong);
		 txtTen = (EditText) findViewById(R.id.txtTenkhachhang);
		 txtDienthoai = (EditText) findViewById(R.id.txtDtkhachhang);
		 txtDiachi = (EditText) findViewById(R.id.txtDckhachhang);
		 txtTenNguoimuahang=(EditText) findViewById(R.id.txtTenNguoimuahang);
		 txtMasoThue=(EditText) findViewById(R.id.txtMasoThue);
		 txtHopdong = (EditText) findViewById(R.id.txtHopdong);
		 txtTenHopdong = (EditText) findViewById(R.id.txtTenHopdong);
		 txtPhantramCK = (EditText) findViewById(R.id.txtPhantramCk);
		 
		 spinnerTinhthanh= (Spinner) findViewById(R.id.spinnerTinhthanh);      
		 spinnerQuanhuyen = (Spinner) findViewById(R.id.spinnerQuanhuyen);
		 spinnerKho = (Spinner) findViewById(R.id.spinnerkho);
		 spinnerLoaiCuahang = (Spinner) findViewById(R.id.spinnerLoaiKH);
		 spinnerHangCuahang = (Spinner) findViewById(R.id.spinnerHangKH);

		 spinnerNVGN = (Spinner) findViewById(R.id.spinnerNVGN);
		 txtPhuongxa = (EditText) findViewById(R.id.txtphuongxa);
		 spinnerKbh = (Spinner) findViewById(R.id.spinnerKbh);
		 spinnerTTNT = (Spinner) findViewById(R.id.spinnerTTNT);
		 txtDienthoaiDD = (EditText) findViewById(R.id.txtDtDD);

		 txtMSTCanhan = (EditText) findViewById(R.id.txtMasoThueCanhan);
		 txtNgaysinh = (EditText) findViewById(R.id.txtNgaysinh);
		 txtSoNgayNo = (EditText) findViewById(R.id.txtSoNgayNo);
		 txtSoTienNo = (EditText) findViewById(R.id.txtSoTienNo);

		 btnCapNhatKh = (Button) findViewById(R.id.btnLuukh);		
		 // The checks run in order, and the first failure shows a dialog and returns before kh is
		 // touched. The form is copied into kh only after every check passes.
		 btnCapNhatKh.setOnClickListener(new Button.OnClickListener() {
			 @Override
			 public void onClick(View v)
			 {
				 if (posKh < 0)
				 {
					 Thongbao("Bạn chưa chọn khách hàng");
					 return;
				 }
				 if (txtTen.getText().toString().trim().length() <= 0) 
				 {
					 Thongbao("Vui lòng nhập tên khách hàng");
					 return;
				 }
				 // The store type is required both to be selected and to have a non-empty id,
				 // because position 0 of its spinner can still be selected.
				 if (LoaicuahangCurrent == null||LoaicuahangCurrent.LoaiCuahangId.length() == 0)
				 {
					 Thongbao("Vui lòng chọn loại cửa hàng");
					 return;
				 }
				 if (txtDiachi.getText().length() == 0) {
					 Thongbao("Vui lòng nhập địa chỉ");
					 return;
				 }
				 if (TinhthanhCurrent == null||TinhthanhCurrent.TinhthanhId.length() == 0)
				 {
					 Thongbao("Vui lòng chọn tỉnh/thành");
					 return;
				 }
				 if (QuanhuyenCurrent == null||QuanhuyenCurrent.QuanhuyenId.length() == 0)
				 {
					 Thongbao("Vui lòng chọn quận/huyện");
					 return;
				 }
				 if (TTNTCurrent.length() == 0)
				 {
					 Thongbao("Vui lòng chọn loại thành thị/nông thôn");
					 return;
				 }
				 
				 String hoatdong;
				 if (chkHoatDong.isChecked())
					 hoatdong = "1";
				 else
					 hoatdong = "0";
				 // Cleared so that the value left from a previous save cannot leak into this
				 // result.
				 thongbao = "";
				 kh.setTenKh(txtTen.getText().toString());
				 kh.setSodienthoai(txtDienthoai.getText().toString());
				 kh.setDiachi(txtDiachi.getText().toString());
				 kh.setTrangThai(hoatdong);
				 kh.TenNguoimuahang=txtTenNguoimuahang.getText().toString();
				 // Optional lookups that were not chosen are sent as the literal string "NULL".
				 // For example, leaving the grade on position 0 gives HangCuahangId = "NULL".
				 kh.TinhthanhId=(TinhthanhCurrent!=null?TinhthanhCurrent.TinhthanhId:"NULL");
				 kh.QuanhuyenId=(QuanhuyenCurrent!=null?QuanhuyenCurrent.QuanhuyenId:"NULL");
				 kh.Phuongxa= txtPhuongxa.getText().toString();
				 kh.MaSoThue=txtMasoThue.getText().toString();
				 kh.LoaiCuahangId=LoaicuahangCurrent.LoaiCuahangId;
				 kh.HangCuahangId=(HangCuahangCurrent!=null?HangCuahangCurrent.HangCuahangId:"NULL");
				 kh.SoHopdong = txtHopdong.getText().toString();
				 kh.TenHopdong = txtTenHopdong.getText().toString();
				 kh.PhantramCK = txtPhantramCK.getText().toString();
				 kh.khoId =(KhoCurrent!=null? KhoCurrent.khoId:"NULL"); 
				 kh.SDTDD = txtDienthoaiDD.getText().toString();
				 kh.MaSoThueCanhan = txtMSTCanhan.getText().toString();
				 kh.Ngaysinh = txtNgaysinh.getText().toString();
				 // Blank debt fields are sent as "0". For example, an empty txtSoNgayNo gives
				 // SoNgayno = "0".
				 kh.SoNgayno=txtSoNgayNo.getText().toString().length()>0?txtSoNgayNo.getText().toString():"0";
				 kh.SoTienno=txtSoTienNo.getText().toString().length()>0?txtSoTienNo.getText().toString():"0";
				 kh.NvgnId=(nvgnCurrent!=null?nvgnCurrent.PK_SEQ:"NULL");
				 kh.KbhId=KbhCurrent;
				 kh.TTNTId=TTNTCurrent;
				 // The dialog is shown before the worker starts, and uiCallback dismisses it when
				 // the result arrives.
				 progDialog = ProgressDialog.show(CapNhatKhachHangActivity.this, "Xử lý...", "Đang cập nhật thông tin khách hàng, vui lòng đợi...", true, true);
				 CapNhatKhachHang();
			 } 
		 });

		 btnThoat = (Button) findViewById(R.id.btnTaomoikhExit);
		 btnThoat.setOnClickListener(new Button.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 finish();
			 }
		 });

		 //chụp ảnh
		 imgChupAnhGiayphep = (ImageView) findViewById(R.id.imgChupAnhGiayphep);
		 // Each photo target opens the picker with its own slot number, 1 to 4. Slot 1 listens on
		 // its whole row, while slots 2 to 4 listen on the image itself.
		 rowChupAnhGiayPhep = (LinearLayout) findViewById(R.id.rowChupAnhGiayPhep);
		 rowChupAnhGiayPhep.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) {
				 OpenDialogChupHinh(1);

			 }
		 });

		 imgChupAnhGxPs = (ImageView) findViewById(R.id.imgChupAnhGxPs);
		 imgChupAnhGxPs.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) {
				 OpenDialogChupHinh(2);
			 }
		 });

		 imgChupAnhDKKD = (ImageView) findViewById(R.id.AnhDKKD);
		 imgChupAnhDKKD.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) {
				 OpenDialogChupHinh(3);
			 }
		 });

		 imgChupAnhdaidien = (ImageView) findViewById(R.id.imgChupAnhcuahang);
		 imgChupAnhdaidien.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
			 public void onClick(View v) {
				 OpenDialogChupHinh(4);
			 }
		 });  

		 // Starts the loading chain described above, once every listener is in place.
		 LoadKhachHang();

	 }

	 /**
	  * ID is the photo slot, 1 to 4. A new photo uses request code ID, and a picked image uses ID
	  * + 4, that is 5 to 8. For example, picking from the device for slot 3 sends code 7, and
	  * onActivityResult maps it back to slot 3 by subtracting 4.
	  */
	 private void OpenDialogChupHinh(final int ID) 
	 {
		 CharSequence[] items = new CharSequence[] { "Chụp hình mới", "Chọn hình từ máy" };
		 AlertDialog.Builder builder = new AlertDialog.Builder(CapNhatKhachHangActivity.this);
		 builder.setTitle("Tùy chọn ảnh");
		 // The negative button only closes the dialog.
		 builder.setNegativeButton("Về màn hình chính",new DialogInterface.OnClickListener() 
		 {
			 @Override 
			 public void onClick(DialogInterface dialog, int which) 
			 {
			 }
		 });
		 builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() 
		 {
			 @Override
			 public void onClick(DialogInterface dialog, int item) 
			 {
				 switch (item)
				 {
				 case 0:
					 chupHinh(ID);
					 dialog.cancel();
					 break;
				 case 1:
					 Intent photoPickerIntent = new Intent();
					 photoPickerIntent.setType("image/*");
					 photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
					 startActivityForResult(photoPickerIntent, ID + 4);
					 dialog.cancel();
					 break;

				 default:
					 break; 
				 }
			 }
		 });
		 builder.show();
	 }

	 /**
	  * The camera writes to one fixed file, myImage.jpg, in the app's external files directory.
	  * onActivityResult reads that same path, so the name must match in both places. From API
	  * level M a FileProvider content Uri with this authority is passed, and older levels pass a
	  * plain file Uri.
	  */
	 private void chupHinh(int ID) 
	 {
		 // Thiet lap, tao file hinh duoc chup de luu tru
		 Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		 String fileName = "myImage.jpg";
		 File photo = new File(getExternalFilesDir(null).getAbsolutePath(), fileName);

		 Uri outputFileUri;
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		 {
			 outputFileUri = FileProvider.getUriForFile(getApplicationContext(), "geso.best.opv.provider", photo);
		 } else
		 {
			 outputFileUri = Uri.fromFile(photo);
		 }
		 takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		 startActivityForResult(takePictureIntent, ID);
	 }

	 /**
	  * Scales the bitmap so that its longer side equals maxImageSize, keeping the aspect ratio.
	  * For example, 2000x1000 with a maximum of 500 gives a ratio of min(0.25, 0.5) = 0.25 and a
	  * result of 500x250. Smaller images are enlarged: 250x100 gives a ratio of 2 and a result of
	  * 500x200.
	  */
	 public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) 
	 {
		 float ratio = Math.min((float) maxImageSize / realImage.getWidth(), (float) maxImageSize / realImage.getHeight());
		 int width = Math.round((float) ratio * realImage.getWidth());
		 int height = Math.round((float) ratio * realImage.getHeight());

		 Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width, height, filter);
		 return newBitmap;
	 }

	 /**
	  * Redraws a preview of up to 500 px for every slot that holds a bitmap, so slots that did not
	  * change are redrawn as well.
	  */
	 private void RefeshImage() 
	 {
		 if (bitmapChupGiayphep != null)
		 {
			 Bitmap bmap = scaleDown(bitmapChupGiayphep, 500, true);
			 this.imgChupAnhGiayphep.setImageBitmap(bmap);
			 this.imgChupAnhGiayphep.requestLayout();
		 }


		 if (bitmapChupimgChupAnhGxPs != null)
		 {
			 this.imgChupAnhGxPs.setImageBitmap(scaleDown(bitmapChupimgChupAnhGxPs, 500, true));
			 this.imgChupAnhGxPs.requestLayout();
		 }

		 if (bitmapChupimgChupAnhDKKD != null) {
			 this.imgChupAnhDKKD.setImageBitmap(scaleDown(bitmapChupimgChupAnhDKKD, 500, true));
			 this.imgChupAnhDKKD.requestLayout();
		 }

		 if (bitmapChupimgChupAnhDaidien != null)
		 {
			 this.imgChupAnhdaidien.setImageBitmap(scaleDown(bitmapChupimgChupAnhDaidien, 500, true));
			 this.imgChupAnhdaidien.requestLayout();
		 }

	 }

	 /**
	  * Dismisses any dialog left open before showing the loading dialog. The worker fills khList
	  * and then posts message 0 to uiCapNhatKhachHangCallback.
	  */
	 public void LoadKhachHang() 
	 {
		 if (CapNhatKhachHangActivity.progDialog != null) 
			 CapNhatKhachHangActivity.progDialog.dismiss();

		 CapNhatKhachHangActivity.progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin khách hàng, vui lòng đợi...", true, true);
		 // The worker prepares its own Looper and quits it after posting its result, so this
		 // thread ends. The list itself is handed back through the static khList.
		 Thread thread = new Thread() 
		 {
			 public void run() 
			 {
				 Looper.prepare();
				 loadKhachHangAll(tbhId);
				 uiCapNhatKhachHangCallback.sendEmptyMessage(0);
				 Looper.myLooper().quit();
				 Looper.loop();
			 }
		 };
		 thread.start();
	 }

	 /**
	  * Runs on the worker thread and stores the fetched list in the static khList, which the
	  * main-thread callback then reads.
	  */
	 private void loadKhachHangAll(String tbh){
		 khList = KhachHang.getKhUpdateListAll(info, tbh);
	 }

	 /**
	  * Handles both photo sources. Codes 5 to 8 copy the picked image to a local path, decode it
	  * within 1920x1080, pass it through Model.xuly, delete the copy and store it in slot
	  * requestCode - 4. After that, for any request code, an existing myImage.jpg is decoded and
	  * stored in slot requestCode when that code is 1 to 4.
	  */
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		 super.onActivityResult(requestCode, resultCode, data);
		 Log.d("ChupAnhKhachHangActivity.onActivityResult", "requestCode = " + requestCode);
		 try
		 {
			 // Ma 5..8: anh chon tu may
			 if (requestCode == 4 + 1 || requestCode == 4 + 2 || requestCode == 4 + 3 || requestCode == 4 + 4) 
			 {
				 // A cancelled or failed pick shows a toast and returns, which also skips the
				 // camera-file check below.
				 if (resultCode != RESULT_OK)
				 {
					 Toast.makeText(this, "Lỗi không lấy được hình", Toast.LENGTH_SHORT).show();
					 return;
				 }

				 Uri imageUri = data.getData();
				 String destinationPath = "";
				 destinationPath = Model.createCopyAndReturnRealPath(this, imageUri);
				 File originalFile = new File(destinationPath);

				 if (originalFile.exists()) 
				 {
					 Bitmap bitmap = Model.decodeSampledBitmapFromFile(destinationPath, 1920, 1080);
					 bitmap = Model.xuly(bitmap, destinationPath);

					 // The copy is deleted once decoded, so the next pick starts from a fresh
					 // copy.
					 if (originalFile.exists())
						 originalFile.delete();

					 switch (requestCode - 4) 
					 {
					 case 1:
						 bitmapChupGiayphep = bitmap;
						 RefeshImage();
						 break;
					 case 2:
						 bitmapChupimgChupAnhGxPs = bitmap;
						 RefeshImage();
						 break;
					 case 3:
						 bitmapChupimgChupAnhDKKD = bitmap;
						 RefeshImage();
						 break;
					 case 4:
						 bitmapChupimgChupAnhDaidien = bitmap;
						 RefeshImage();
						 break;
					 default:
						 break;
					 }
				 }
			 }

			 // The camera path depends on whether the fixed output file exists, not on resultCode.
			 // The file is deleted after decoding so that it cannot be read again by a later
			 // result.
			 String fileName = "myImage.jpg";
			 String destinationPath = getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
			 File originalFile = new File(destinationPath);
			 if (originalFile.exists()) 
			 {
				 Bitmap photo = Model.decodeSampledBitmapFromFile(destinationPath, 1920, 1080);
				 photo = Model.xuly(photo, destinationPath);

				 if (originalFile.exists())
					 originalFile.delete();

				 // Codes 5 to 8 reach default here, so a leftover camera file is deleted without
				 // being stored in any slot.
				 switch (requestCode) 
				 {
				 case 1:
					 bitmapChupGiayphep = photo;
					 RefeshImage();
					 break;
				 case 2:
					 bitmapChupimgChupAnhGxPs = photo;
					 RefeshImage();
					 break;
				 case 3:
					 bitmapChupimgChupAnhDKKD = photo;
					 RefeshImage();
					 break;
				 case 4:
					 bitmapChupimgChupAnhDaidien = photo;
					 RefeshImage();
					 break;
				 default:
					 break;
				 }
			 }
		 } catch (Exception ex) 
		 {
			 ex.printStackTrace();
			 Log.d("ChupAnhKhachHangActivity.onActivityResult", "Error Message = " + ex.getMessage());
		 }
	 }



	 /**
	  * Builds the customer spinner from khList with positions matching the list indexes, and only
	  * then starts LoadInfo. Because of this order, the lookup lists always arrive after the
	  * customer list.
	  */
	 public void TaoGiaoDien()
	 {
		 khArray = new String[khList.size()];
		 for (int i = 0; i < khList.size(); i++)
		 {
			 khArray[i] = khList.get(i).getTenKh();
			 Log.d("CapNhatKhachHangActivity", "onCreate: " + khList.get(i));
		 }
		 Log.d("CapNhatKhachHangActivity", "onCreate: begin3 khArray.length = " + khArray.length);

		 khAA = new ArrayAdapter<String>(CapNhatKhachHangActivity.this, android.R.layout.simple_spinner_item, khArray);  
		 khAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spinerkh.setAdapter(khAA);
		 spinerkh.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> arg0, View arg1,
					 int arg2, long arg3) {
				 posKh = arg2;

				 // Position 0 leaves the form unchanged, and only positions 1 and up load a
				 // customer into it.
				 if (posKh >= 1)
				 {
					 kh = khList.get(posKh);

					 if (kh != null)
					 {
						 if (kh.getTenKh() != null)
							 txtTen.setText(kh.getTenKh().trim());
						 else
							 txtTen.setText("");

						 if (kh.getDiachi() != null)
							 txtDiachi.setText(kh.getDiachi().trim());
						 else
							 txtDiachi.setText("");

						 if (kh.getSodienthoai() != null)
							 txtDienthoai.setText(kh.getSodienthoai().trim());
						 else
							 txtDienthoai.setText("");      
						 txtDienthoaiDD.setText(kh.SDTDD);

						 txtTenNguoimuahang.setText(kh.TenNguoimuahang);
						 txtMasoThue.setText(kh.MaSoThue);
						 txtHopdong.setText(kh.SoHopdong); 
						 txtTenHopdong.setText(kh.TenHopdong);
						 txtPhantramCK.setText(kh.PhantramCK);   
						 txtNgaysinh.setText(kh.Ngaysinh);
						 txtMSTCanhan.setText(kh.MaSoThueCanhan);  
						 txtSoNgayNo.setText(kh.SoNgayno);
						 txtSoTienNo.setText(kh.SoTienno);   
						 
						 // Selecting the province fires its listener, which fetches districts. The
						 // message 1 handler then preselects kh.QuanhuyenId, so the district is
						 // set without any code here. If several entries match, the last one wins,
						 // here and in the loops below.
						 for(int i=0; i<tinhthanhLst.size(); i++)
						 {  
							 if(tinhthanhLst.get(i).TinhthanhId.equals(kh.TinhthanhId))
							 {
								 spinnerTinhthanh.setSelection(i);
							 }
						 }

						 for(int i=0; i<loaiCuahangLst.size(); i++)
						 {
							 if(loaiCuahangLst.get(i).LoaiCuahangId.equals(kh.LoaiCuahangId))
							 {  
								 spinnerLoaiCuahang.setSelection(i);
							 }
						 }   

						 for(int i=0; i<hangCuahangLst.size(); i++)
						 {
							 if(hangCuahangLst.get(i).HangCuahangId.equals(kh.HangCuahangId))
							 {  
								 spinnerHangCuahang.setSelection(i);
							 }
						 }   

						 for(int i=0; i<khoLst.size(); i++)
						 {    
							 if(khoLst.get(i).khoId.equals(kh.khoId))
							 {
								 spinnerKho.setSelection(i);
							 }
						 }


						 for(int i=0; i<nvgnLst.size(); i++)
						 { 
							 if(nvgnLst.get(i).PK_SEQ.equals(kh.NvgnId))
							 {
								 spinnerNVGN.setSelection(i);
							 }
						 }

						 // This mapping must stay the reverse of the spinnerKbh listener. An
						 // unknown code selects the third entry.
						 if (kh.KbhId.equals("100025"))
							 spinnerKbh.setSelection(0);
						 else if (kh.KbhId.equals("100052"))
							 spinnerKbh.setSelection(1);
						 else
							 spinnerKbh.setSelection(2);

						 // set spinner TTNT
						 if (kh.TTNTId.equals("100000"))
							 spinnerTTNT.setSelection(0);
						 else
							 spinnerTTNT.setSelection(1);

						 try
						 {
							 // A status that parses to 1 checks the box. Any other number, and
							 // also a null or non-numeric status through the catch, leaves it
							 // unchecked.
							 int status = Integer.parseInt(khList.get(posKh).getTrangThai().trim());
							 chkHoatDong.setChecked(status == 1 ? true : false);
						 } catch (Exception ex)
						 {
							 chkHoatDong.setChecked(false);
						 }
						 // The save button is shown only while a customer is loaded, and a null
						 // entry hides it.
						 btnCapNhatKh.setVisibility(View.VISIBLE);
					 } 
					 else
					 {
						 Toast.makeText(CapNhatKhachHangActivity.this,"Không thể lấy thông tin khách hàng đã chọn." ,Toast.LENGTH_LONG).show();
						 Log.d("CapNhatKhachHangActivity","kh.onItemSelected: khachhang[" + posKh + "] is null");
						 btnCapNhatKh.setVisibility(View.GONE);
					 }
				 }
			 }

			 @Override
			 public void onNothingSelected(AdapterView<?> arg0) 
			 {
				 posKh = 0;
			 }
		 });	



		 // Starts loading the lookup lists, which needs khList to be present already.
		 LoadInfo();
	 }

	 /**
	  * Runs only when info carries a current customer. It finds that customer in khList by MaKh,
	  * selects it in spinerkh and fills the form directly. If no entry matches and kh was not set
	  * earlier, a toast is shown and the save button is hidden.
	  */
	 private void loadinfoCus() {

		 if (info.currentKh != null){
		 	for(int i=0;i<khList.size();i++){
		 		if(khList.get(i).getMaKh().equals(info.currentKh.getMaKh())){
		 			kh = khList.get(i);
		 			// The selection event fires later and fills the form again from the same kh.
		 			spinerkh.setSelection(i);
		 		}
			}
			if(kh != null) {
				Log.d("updatekhachhangacti", "loadinfoCus: " + kh);
				if (kh.getTenKh() != null)
					txtTen.setText(kh.getTenKh().trim());
				else
					txtTen.setText("");

				if (kh.getDiachi() != null)
					txtDiachi.setText(kh.getDiachi().trim());
				else
					txtDiachi.setText("");

				if (kh.getSodienthoai() != null)
					txtDienthoai.setText(kh.getSodienthoai().trim());
				else
					txtDienthoai.setText("");
				txtDienthoaiDD.setText(kh.SDTDD);

				txtTenNguoimuahang.setText(kh.TenNguoimuahang);
				txtMasoThue.setText(kh.MaSoThue);
				txtHopdong.setText(kh.SoHopdong);
				txtTenHopdong.setText(kh.TenHopdong);
				txtPhantramCK.setText(kh.PhantramCK);
				txtNgaysinh.setText(kh.Ngaysinh);
				txtMSTCanhan.setText(kh.MaSoThueCanhan);
				txtSoNgayNo.setText(kh.SoNgayno);
				txtSoTienNo.setText(kh.SoTienno);

				for (int i = 0; i < tinhthanhLst.size(); i++) {
					if (tinhthanhLst.get(i).TinhthanhId.equals(kh.TinhthanhId)) {
						spinnerTinhthanh.setSelection(i);
					}
				}

				for (int i = 0; i < loaiCuahangLst.size(); i++) {
					if (loaiCuahangLst.get(i).LoaiCuahangId.equals(kh.LoaiCuahangId)) {
						spinnerLoaiCuahang.setSelection(i);
					}
				}

				for (int i = 0; i < hangCuahangLst.size(); i++) {
					if (hangCuahangLst.get(i).HangCuahangId.equals(kh.HangCuahangId)) {
						spinnerHangCuahang.setSelection(i);
					}
				}

				for (int i = 0; i < khoLst.size(); i++) {
					if (khoLst.get(i).khoId.equals(kh.khoId)) {
						spinnerKho.setSelection(i);
					}
				}

				// The size check only skips the loop when no delivery persons were loaded.
				if(nvgnLst.size()>0)
				{
					for(int i=0; i<nvgnLst.size(); i++)
					{
						if(nvgnLst.get(i).PK_SEQ.equals(kh.NvgnId))
						{
							spinnerNVGN.setSelection(i);
						}
					}
				}

				if (kh.KbhId.equals("100025"))
					spinnerKbh.setSelection(0);
				else if (kh.KbhId.equals("100052"))
					spinnerKbh.setSelection(1);
				else
					spinnerKbh.setSelection(2);

				// set spinner TTNT
				if (kh.TTNTId.equals("100000"))
					spinnerTTNT.setSelection(0);
				else
					spinnerTTNT.setSelection(1);
			}else {
				Toast.makeText(CapNhatKhachHangActivity.this, "Không thể lấy thông tin khách hàng đã chọn.", Toast.LENGTH_LONG).show();
				Log.d("CapNhatKhachHangActivity", "kh.onItemSelected: khachhang[" + posKh + "] is null");
				btnCapNhatKh.setVisibility(View.GONE);
			}
		 }
	 }

	 /**
	  * One KhachHang loads all lookup data through getNewInfo, and its getters return the separate
	  * lists. The lists are reassigned on the worker thread before message 0 is posted, so
	  * uiCallbackInfo reads the new lists.
	  */
	 private void LoadInfo()
	 {
		 CapNhatKhachHangActivity.progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true, true);
		 Thread thread = new Thread()
		 {
			 public void run()
			 {
				 Looper.prepare();
				 KhachHang khachhang = new KhachHang();
				 khachhang.getNewInfo(info);

				 tinhthanhLst =  khachhang.getTinhthanhList();
				 loaiCuahangLst = khachhang.getLoaiCuahang();
				 hangCuahangLst =khachhang.getHangCuahang();
				 khoLst = khachhang.getKhoKhachhang();
				 nvgnLst =khachhang.getNVGN();
				 uiCallbackInfo.sendEmptyMessage(0);
				 Looper.myLooper().quit();
				 Looper.loop();
			 }
		 };
		 thread.start();

	 }

	 /**
	  * Sends kh with the four slot bitmaps on a worker thread, where null slots go as null. The
	  * caller has already filled kh and shown progDialog, and uiCallback reports the returned
	  * string.
	  */
	 public void CapNhatKhachHang() 
	 {
		 Thread thread = new Thread() {
			 public void run() {
				 Looper.prepare();
				 thongbao = kh.updateKhachHang(info,
						 bitmapChupGiayphep,
						 bitmapChupimgChupAnhGxPs,
						 bitmapChupimgChupAnhDKKD,
						 bitmapChupimgChupAnhDaidien);
				 uiCallback.sendEmptyMessage(0);
				 Looper.myLooper().quit();
				 Looper.loop();
			 }
		 };
		 thread.start();
	 }

	 /**
	  * Reads TinhthanhCurrent on the worker thread, so it must stay set until the fetch starts.
	  * The result goes to quanhuyenList with message 1.
	  */
	 private void getQuanhuyenByTinhthanh() {
		 CapNhatKhachHangActivity.progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin, vui lòng đợi...",
				 true, true);
		 Thread thread = new Thread() {
			 public void run() {
				 Looper.prepare();
				 quanhuyenList =QuanHuyen.getQuanHuyenList(info,TinhthanhCurrent.TinhthanhId);
				 uiCallbackInfo.sendEmptyMessage(1);
				 Looper.myLooper().quit();
				 Looper.loop();
			 }
		 };
		 thread.start();
	 }

	 /**
	  * Posts message 3, which matches neither branch of uiCallbackInfo, so the handler only
	  * dismisses the dialog and the ward list stays in phuongxaList.
	  */
	 private void getPhuongxaByQuanhuyen() {
		 CapNhatKhachHangActivity.progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin, vui lòng đợi...",
				 true, true);
		 Thread thread = new Thread() {
			 public void run() {
				 Looper.prepare();
				 phuongxaList = PhuongXa.getPhuongXaList(info,QuanhuyenCurrent.QuanhuyenId);
				 uiCallbackInfo.sendEmptyMessage(3);
				 Looper.myLooper().quit();
				 Looper.loop();
			 }
		 };
		 thread.start();
	 }

	 /**
	  * Shows a single-button dialog, used for each validation message on save.
	  */
	 private void Thongbao(String str)
	 {
		 new AlertDialog.Builder(CapNhatKhachHangActivity.this)
		 .setIcon(0)
		 .setTitle("Thông báo.")
		 .setPositiveButton("Ok", null)
		 .setMessage(str)
		 .create().show();
	 }
}
