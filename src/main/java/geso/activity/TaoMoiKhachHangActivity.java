/*
 * Builds and runs a modal form for entering a new customer: the constructor inflates the dialog,
 * wires the widgets and starts a background load, and a Handler then turns each finished load into
 * spinner adapters. Background threads fill shared list fields and post a numbered message. These
 * lists hold provinces, store types, ranks, warehouse entries, NVGN entries and routes, then
 * districts for the chosen province. Saving runs field checks in the save button's listener, then
 * taokhachhang copies the form into a KhachHang and TaoMoiKhachHang sends it, with the four
 * bitmaps, off the UI thread; message 0 carries the result back in rs. Photos are requested
 * through the host activity with per-slot request codes, and the IChupGiayPhep fields take bitmaps
 * back for preview.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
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

import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.IChupGiayPhep;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NVGN;
import geso.model.PhuongXa;
import geso.model.QuanHuyen;
import geso.model.TinhThanh;
import geso.model.Tuyenbanhang;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaoMoiKhachHangActivity implements DialogInterface.OnClickListener
{
	/**
	 * The adapter for the route spinner tbh is built from tuyenbhList once ListTBH has loaded.
	 */
	ArrayAdapter<String> 	tbhList=null;
	Spinner 				tbh=null;
	/**
	 * tsvtList backs tsvt with the fixed codes in tansovtList; tsvtListnpp backs spinnerNpp and
	 * stays null when info.nppList has a single entry.
	 */
	ArrayAdapter<String> 	tsvtList=null;
    ArrayAdapter<String>    tsvtListnpp=null;
	Spinner 				tsvt=null;

	EditText 				txtTen=null;
	EditText 				txtDiachi=null;
	EditText 				txtDienthoai=null;
	
	ImageView 				imgChupAnhGiayphep		= null;
	ImageView 				imgChupAnhGxPs			= null;
	ImageView 				imgChupAnhDKKD			= null;
	ImageView				imgChupAnhdaidien		= null;
	
	LinearLayout 			rowChupAnhGiayPhep		= null;
	
	/**
	 * Latest bitmaps for the four photo slots, null until set through the matching IChupGiayPhep
	 * field; all four go to KhachHang.TaoMoi as they are, null included.
	 */
	Bitmap 					bitmapChupGiayphep		= null;
	Bitmap 					bitmapChupimgChupAnhGxPs= null;
	Bitmap 					bitmapChupimgChupAnhDKKD= null;
	Bitmap 					bitmapChupimgChupAnhDaidien= null;
	
	/**
	 * Each callback stores its bitmap in its own field and then redraws the previews through
	 * RefeshImage, which checks every slot, not just the one that changed.
	 */
	public IChupGiayPhep	chupGiayPhep   = new IChupGiayPhep(){
		public void setBitmap(Bitmap bitmap) {
			bitmapChupGiayphep=bitmap;
			RefeshImage();
		}  
	};
	
	public IChupGiayPhep	ChupAnhGxPs   = new IChupGiayPhep(){
		public void setBitmap(Bitmap bitmap) {
			bitmapChupimgChupAnhGxPs=bitmap;
			RefeshImage();
		}  
	};
	
	public IChupGiayPhep	ChupAnhDKKD   = new IChupGiayPhep(){
		public void setBitmap(Bitmap bitmap) {
			bitmapChupimgChupAnhDKKD=bitmap;
			RefeshImage();
		}  
	};
	
	public IChupGiayPhep	ChupAnhDaidien   = new IChupGiayPhep(){
		public void setBitmap(Bitmap bitmap) {
			bitmapChupimgChupAnhDaidien=bitmap;
			RefeshImage();
		}  
	};
	
	Button 					btnThoat		= null;
	Button 					btnCapNhatKh	= null;
	
	EditText 				txtMasoThue=null;
	EditText 				txtTenNguoimuahang=null;
	EditText 				txtHopdong=null;
	EditText 				txtTenHopdong=null;
	EditText 				txtPhantramCK=null;
	EditText 				txtPhuongxa	= null;
	EditText GPKD = null;
	EditText 				txtDienthoaiDD = null;
	EditText 				txtMSTCanhan = null;
	EditText 				txtNgaysinh = null;
	EditText 				txtSoNgayNo = null;
	EditText 				txtSoTienNo = null;
	/**
	 * Index into ListTBH of the chosen route; it is reset to 0 when routes load and checked
	 * against ListTBH bounds before saving.
	 */
	int 					posTbh;
	/**
	 * Index into info.nppList used when sending; with a single NPP the spinner is never filled, so
	 * it stays 0.
	 */
	int 					posnpp = 0;
	/**
	 * Route names shown in tbh, parallel to ListTBH by index.
	 */
	String[] 				tuyenbhList;
	/**
	 * posTs indexes this array, and the picked string is stored in kh.tanso.
	 */
	String[] 				tansovtList;
	int 					posTs;
	
	String thongbao;
	
	// Tỉnh/Thành phố
	Spinner 				spinnerTinhthanh								= null;
	/**
	 * The background load replaces this list; the spinner listener treats entry 0 as nothing
	 * chosen.
	 */
	List<TinhThanh> 		tinhthanhLst									= new ArrayList<TinhThanh>();
	TinhThanh 				TinhthanhCurrent								= null;
	// Quận/Huyện
	Spinner 				spinnerQuanhuyen								= null;
	/**
	 * Reloaded for each chosen province; entry 0 again means nothing chosen.
	 */
	List<QuanHuyen> 		quanhuyenList									= new ArrayList<QuanHuyen>();
	QuanHuyen 				QuanhuyenCurrent								= null;
	protected Spinner          spinnerNpp = null;
	// Phường/Xã
	protected List<PhuongXa> phuongxaList;
	private PhuongXa PhuongxaCurrent;
	
	Spinner spinnerKho = null;
	KhachHang KhoCurrent;

	Spinner 			spinnerLoaiCuahang									= null;
	/**
	 * Store types. Any index, including 0, is kept as the current choice, and the save check
	 * rejects an entry whose LoaiCuahangId is empty.
	 */
	List<KhachHang> loaiCuahangLst=new ArrayList<KhachHang>();
	KhachHang  LoaicuahangCurrent=null;
	
	Spinner 			spinnerHangCuahang									= null;
	/**
	 * Store ranks; entry 0 maps to null, which is sent as "NULL".
	 */
	List<KhachHang> hangCuahangLst=new ArrayList<KhachHang>();
	KhachHang  HangCuahangCurrent=null;
	
	CheckBox chkHoatdong; 
	CheckBox checkThuocdb;// Thuoc diem ban
	
	Spinner spinnerNVGN												= null;
	/**
	 * Entries for spinnerNVGN; index 0 leaves nvgnCurrent null, which is sent as the string
	 * "NULL".
	 */
	List<NVGN> 	nvgnLst                       = new ArrayList<NVGN>();
	NVGN nvgnCurrent;
	Button btnNppKhac = null;
	/**
	 * Extra NPP entries loaded with the form; when this list is empty, pressing btnNppKhac only
	 * shows a notice.
	 */
	List<KhachHang> nppBanChungRs = new ArrayList<KhachHang>();
	

	/**
	 * items and checkList are rebuilt on each ChonNppKhac call. itemsSelected holds indexes into
	 * nppBanChungRs and lasts between calls, so earlier ticks reappear.
	 */
	public String[] items;
	public boolean[] checkList;
	public ArrayList<Integer> itemsSelected = new ArrayList<Integer>();
	MainInfo info;
	protected Spinner spinnerKbh = null;
	protected Spinner spinnerTTNT = null;
	public Dialog dialog;
	MainActivity activity;
	/**
	 * Codes sent as KbhId and TTNTId; only their spinner listeners set them.
	 */
	private String KbhCurrent;
	private String TTNTCurrent;
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * this object, so handleMessage runs there. Message numbers: 0 is the create result, 1 the
	 * first data load, 2 districts, 3 wards. It first closes the progress dialog opened before
	 * each thread started.
	 */
	private Handler uiCallback = new Handler() {
		public void handleMessage(Message msg) {
			Model.closeDialog();
		
			if (msg.what == 0)
			{
				// rs is expected to hold three strings: a status where "1" means success, a
				// message, and the new customer id, which goes to activity.khId.
				if(rs !=null && rs.length == 3 && rs[0].equals("1"))
				{
					//thong bao
					Model.showToast(dialog.getContext(), rs[1]);
					
					// On success, flag the host to reload customers and record the route id at
					// posTbh before closing the form.
					MainActivity.needToReloadKhachHang=true;
					activity.khId = rs [ 2 ];
                    MainActivity.tbhId = ListTBH.get(posTbh).getId();
					
					dialog.dismiss();
				}
				else if( rs != null && rs.length == 3)//neu bi bao loi tu server thi hien thi
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", 
							rs[1]);
				}
				else
				{
					// Reached when rs is null or has the wrong length, which includes offline
					// mode, where createKhachHang never sets rs.
					Model.ThongBao(dialog.getContext(), "Thông báo", "Null!!");
				}
				
				// Clearing rs keeps an old result from being read after a later create.
				rs=null;
			}
			else if (msg.what == 1) {
				LoadDataCallback("1");
			}else if (msg.what == 2) {
				LoadDataCallback("2");
			}else if (msg.what == 3) {
				LoadDataCallback("3");
			}
		}
		// Case "1" builds every spinner from the lists LoadInfo filled; case "2" rebuilds only the
		// district spinner.
		private void LoadDataCallback(String id){
			if(id.equals("1")){
				tuyenbhList = new String[ListTBH.size()];
				// posTbh resets to 0, then setSelection moves the spinner to MainActivity.tbhPos;
				// the listener updates posTbh once the spinner reports a selection.
				posTbh = 0; 
				for(int i=0; i<ListTBH.size(); i++)
				{
					Tuyenbanhang tbh= ListTBH.get(i);
					tuyenbhList[i] = tbh.getTen();		
				}
				
				tbhList = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item, tuyenbhList);
				tbhList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				tbh.setAdapter(tbhList);
				tbh.setSelection(MainActivity.tbhPos);
				tbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
					{
						posTbh = index;
					}
                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                        // Falls back to the host's remembered route index.
                        posTbh = MainActivity.tbhPos;
                    }
                });
				
				int size = tinhthanhLst.size();
				String[] tinhthanhName = new String[size];
				for (int i=0; i< tinhthanhLst.size(); i++)
				{
					tinhthanhName[i] = tinhthanhLst.get(i).TenTinhthanh;
				}
				Log.d("getTinhthanhList","count = "+size);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, tinhthanhName);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTinhthanh.setAdapter(adapter);
				spinnerTinhthanh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
							long arg3)
					{
						// Index 0 clears the province; any other pick starts a district reload for
						// it, so the district list follows the latest province chosen.
						if(index == 0)
						{
							TinhthanhCurrent=null;
						}
						else
						{
						TinhthanhCurrent = tinhthanhLst.get(index);
						getQuanhuyenByTinhthanh();
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						TinhthanhCurrent = null;
					}
				});
				
				String[] loaicuahang_arr = new String[loaiCuahangLst.size()];
				for (int i=0; i< loaiCuahangLst.size(); i++)
				{
					loaicuahang_arr[i] = loaiCuahangLst.get(i).TenloaiCuahang;
				}
				ArrayAdapter<String> adapter_loaicuahang = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, loaicuahang_arr);
				adapter_loaicuahang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerLoaiCuahang.setAdapter(adapter_loaicuahang);
				spinnerLoaiCuahang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
							long arg3)
					{
						LoaicuahangCurrent = loaiCuahangLst.get(index);
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						LoaicuahangCurrent = null;
					}
				});
				
				String[] hangcuahang_arr = new String[hangCuahangLst.size()];
				for (int i=0; i< hangCuahangLst.size(); i++)
				{
					hangcuahang_arr[i] = hangCuahangLst.get(i).TenHangCuahang;
				}
				ArrayAdapter<String> adapter_hangcuahang = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, hangcuahang_arr);
				adapter_hangcuahang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerHangCuahang.setAdapter(adapter_hangcuahang);
				spinnerHangCuahang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
							long arg3)
					{
						if(index == 0)
						{
							HangCuahangCurrent=null;
						}
						else
						{
							HangCuahangCurrent = hangCuahangLst.get(index);
						}
					}
	
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						HangCuahangCurrent = null;
					}
				});
				
				
				// Every index, including 0, maps straight to khoLst; a null KhoCurrent is sent as
				// "NULL".
				String[] kho = new String[khoLst.size()];
				for (int i=0; i< khoLst.size(); i++)
				{
					kho[i] = khoLst.get(i).Tenkho;
				}
				ArrayAdapter<String> adapter_Kho = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, kho);
				adapter_Kho.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerKho.setAdapter(adapter_Kho);
				spinnerKho.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3)
					{
						KhoCurrent  = khoLst.get(position);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						KhoCurrent = null;
					}
				});
				
				String[] nvgn = new String[nvgnLst.size()];
				for (int i = 0; i < nvgnLst.size(); i++)
				{
					nvgn[i] = nvgnLst.get(i).TEN;
				}
				ArrayAdapter<String> adapter_NVGN = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, nvgn);
				adapter_NVGN.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerNVGN.setAdapter(adapter_NVGN);
				spinnerNVGN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3)
					{
						if (position == 0) {
							nvgnCurrent = null;
						} else {
							nvgnCurrent = nvgnLst.get(position);
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						nvgnCurrent = null;
					}
				});

				// The three labels map by position to fixed codes in the listener below.
				String[] kenh_arr = new String[3];
				kenh_arr[0] = "OTC";
				kenh_arr[1] = "ETC";
				kenh_arr[2] = "Third party";
				ArrayAdapter<String> adapter_kenh = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, kenh_arr);
				adapter_kenh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerKbh.setAdapter(adapter_kenh);
				spinnerKbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3)
					{
						// Position 0 sets "100025" and then also passes through the following
						// if/else-if/else to its else, which sets the same value. Positions 1 and
						// 2 give "100052" and "100054".
						if (pos == 0) {
							KbhCurrent = "100025";
						} if (pos == 1) {
							KbhCurrent = "100052";
						} else if (pos == 2) {
							KbhCurrent = "100054";
						} else {
							KbhCurrent = "100025";
						}
						Log.d("KBH", "KBH_FK ===" +KbhCurrent+ ", pos ="+pos);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});

				String[] ttnt_arr = new String[2];
				ttnt_arr[0] = "Thành thị";
				ttnt_arr[1] = "Nông thôn";
				ArrayAdapter<String> adapter_ttnt = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, ttnt_arr);
				adapter_ttnt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTTNT.setAdapter(adapter_ttnt);
				spinnerTTNT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int pos, long arg3) {
						// Two positions, giving "100000" and "100001".
						if (pos == 0) {
							TTNTCurrent = "100000";
						}
						if (pos == 1) {
							TTNTCurrent = "100001";
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
			}else if(id.equals("2")){
				// District names indexed like quanhuyenList, replacing the adapter from any
				// earlier province.
				String[] quanhuyen_arr = new String[quanhuyenList.size()];
				for (int i=0; i< quanhuyenList.size(); i++)
				{
					quanhuyen_arr[i] = quanhuyenList.get(i).TenQuanhuyen;
				}
				ArrayAdapter<String> adapter_quanhuyen = new ArrayAdapter<String>(dialog.getContext(),
						android.R.layout.simple_spinner_item, quanhuyen_arr);
				adapter_quanhuyen.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerQuanhuyen.setAdapter(adapter_quanhuyen);
				spinnerQuanhuyen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int index,
							long arg3)
					{
						// Index 0 clears the district; another pick loads wards for it.
						if(index == 0)
						{
							QuanhuyenCurrent=null;
						}
						else
						{
							QuanhuyenCurrent = quanhuyenList.get(index);
							getPhuongxaByQuanhuyen();
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						QuanhuyenCurrent = null;
					}
				});
			}else if(id.equals("3")){

			}
		}
	}; 
	
	/**
	 * The host activity starts the camera and gallery intents and receives their results; info
	 * supplies ids, online mode and the NPP list. The constructor builds the whole form and calls
	 * LoadInfo last, so the data-fed spinners stay empty until message 1 arrives.
	 */
	public TaoMoiKhachHangActivity(final MainActivity activity, MainInfo info)
	{
		
		this.info = info;
		this.activity = activity;
		
		// All views below are looked up in this dialog, so setContentView must run before any
		// findViewById.
		this.dialog = new Dialog(this.activity, R.xml.style);
		
		this.dialog.setContentView(R.layout.taomoikhachhang_dialog);
		btnThoat = ( Button )dialog.findViewById(R.id.btnTaomoikhExit);
		btnThoat.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		GPKD = (EditText)dialog.findViewById(R.id.GPKD);
		chkHoatdong= (CheckBox) dialog.findViewById(R.id.chkXoa);
		checkThuocdb = (CheckBox) dialog.findViewById(R.id.checkThuocdb);
		txtTen = (EditText) dialog.findViewById(R.id.txtTenkhachhang);
		txtDienthoai=(EditText) dialog.findViewById(R.id.txtDtkhachhang);
		txtDiachi=(EditText)dialog.findViewById(R.id.txtDckhachhang);
		txtTenNguoimuahang=(EditText)dialog.findViewById(R.id.txtTenNguoimuahang);
		txtMasoThue=(EditText)dialog.findViewById(R.id.txtMasoThue);
		txtHopdong=(EditText)dialog.findViewById(R.id.txtHopdong);
		txtTenHopdong=(EditText)dialog.findViewById(R.id.txtTenHopdong);
		txtPhantramCK=(EditText)dialog.findViewById(R.id.txtPhantramCk);
		spinnerTinhthanh = (Spinner)dialog.findViewById(R.id.spinnerTinhthanh);
		spinnerNpp = (Spinner) dialog.findViewById(R.id.spinnerNpp);
		spinnerQuanhuyen = (Spinner)dialog.findViewById(R.id.spinnerQuanhuyen);
		txtPhuongxa = (EditText)dialog.findViewById(R.id.txtphuongxa);
		spinnerKho = (Spinner) dialog.findViewById(R.id.spinnerkho);
		spinnerLoaiCuahang = (Spinner)dialog.findViewById(R.id.spinnerLoaiKH);
		spinnerHangCuahang = (Spinner)dialog.findViewById(R.id.spinnerHangKH);
		spinnerNVGN = (Spinner) dialog.findViewById(R.id.spinnerNVGN);
		btnNppKhac = (Button)dialog.findViewById(R.id.btnNppKhac);
		spinnerKbh = (Spinner)dialog.findViewById(R.id.spinnerKbh);
		spinnerTTNT = (Spinner)dialog.findViewById(R.id.spinnerTTNT);
		tbh=(Spinner)dialog.findViewById(R.id.cbotuyenbanhang);

		txtDienthoaiDD=(EditText) dialog.findViewById(R.id.txtDtDD);
		txtMSTCanhan=(EditText) dialog.findViewById(R.id.txtMasoThueCanhan);
		txtNgaysinh=(EditText) dialog.findViewById(R.id.txtNgaysinh);
		txtSoNgayNo=(EditText) dialog.findViewById(R.id.txtSoNgayNo);
		txtSoTienNo=(EditText) dialog.findViewById(R.id.txtSoTienNo);
		
		// With no shared NPP entries, the button shows a notice instead of the picker.
		btnNppKhac.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (nppBanChungRs.size() > 0) 
				{
					ChonNppKhac();
				} 
				else 
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Hiện tại TDV chỉ quản lý 1 NPP");
				}
			}
		});
		tsvt=(Spinner)dialog.findViewById(R.id.cbotanso);
		// posTs 6 preselects "F4"; if the spinner reports nothing selected, posTs falls to 2,
		// which is "F1-3".
		tansovtList = new String[] {"F1-1", "F1-2","F1-3","F1-4", "F2-1", "F2-2", "F4", "F8"};
		posTs = 6;
		tsvtList = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item, tansovtList);
		tsvtList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tsvt.setAdapter(tsvtList);
		tsvt.setSelection(posTs);
		tsvt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3) 
			{
				posTs = index;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
				posTs = 2;
			}
 
		});
		
		String[] Listnpp;
		// With a single NPP, spinnerNpp gets no adapter and posnpp stays 0, so TaoMoiKhachHang
		// uses that entry.
		if (this.info.nppList.size() > 1)
		{
			Listnpp = new String[this.info.nppList.size()];
			for (int i = 0; i < this.info.nppList.size(); i++)
			{
				Listnpp[i] = this.info.nppList.get(i).getTen();
			}
			tsvtListnpp = new ArrayAdapter<String>(dialog.getContext(), android.R.layout.simple_spinner_item, Listnpp);
			tsvtListnpp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerNpp.setAdapter(tsvtListnpp);
			spinnerNpp.setSelection(posnpp);
			spinnerNpp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
		        public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long arg3)
		        {
		          posnpp  = index;
		        }

		        @Override
		        public void onNothingSelected(AdapterView<?> arg0)
		        {
		            posnpp = 0;
		        }
			});
		} 

		btnCapNhatKh =(Button) dialog.findViewById(R.id.btnLuukh);
		btnCapNhatKh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The checks run in this order and stop at the first failure with a notice,
				// leaving the form open; the phone and tax code are checked later in taokhachhang.
				if(posTbh < 0 || posTbh >= ListTBH.size())
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn tuyến bán hàng");
					return;
				}
				if(txtTen.getText().toString().trim().length() <= 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng nhập tên khách hàng");  
					return;
				}
				
				if(GPKD.getText().toString().trim().length() <= 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng nhập GPKD khách hàng");
					return;
				}
				
				if(LoaicuahangCurrent == null || LoaicuahangCurrent.LoaiCuahangId.length() == 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn loại cửa hàng");
					return;
				}
				
				// The address is checked by raw length, so spaces alone pass, while the name and
				// GPKD checks trim first.
				if(txtDiachi.getText().length() == 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng nhập địa chỉ");
					return;
				}
				
				if(TinhthanhCurrent == null || TinhthanhCurrent.TinhthanhId.length() == 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn tỉnh/thành");
					return;
				}
				if(QuanhuyenCurrent == null || QuanhuyenCurrent.QuanhuyenId.length() == 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn quận/huyện");
					return;
				}

				// Only the spinnerTTNT listener sets TTNTCurrent.
				if(TTNTCurrent.length() == 0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn loại thành thị/nông thôn");
					return;
				}
				
				taokhachhang();		
			}
		});

		// Each photo slot passes its own request code to OpenDialogChupHinh: 2 for
		// rowChupAnhGiayPhep, and 22, 23 and 24 for the other three images.
		imgChupAnhGiayphep = (ImageView)dialog.findViewById(R.id.imgChupAnhGiayphep);
		rowChupAnhGiayPhep = (LinearLayout)dialog.findViewById(R.id.rowChupAnhGiayPhep); 
		rowChupAnhGiayPhep.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				OpenDialogChupHinh(2);
				
			}
		});
		
		imgChupAnhGxPs = (ImageView)dialog.findViewById(R.id.imgChupAnhGxPs);
		imgChupAnhGxPs.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OpenDialogChupHinh(22);
			}
		});
		
		imgChupAnhDKKD = (ImageView)dialog.findViewById(R.id.AnhDKKD);
		imgChupAnhDKKD.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OpenDialogChupHinh(23);
			}
		});
		
		imgChupAnhdaidien = (ImageView)dialog.findViewById(R.id.imgChupAnhcuahang);
		imgChupAnhdaidien.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
	            OpenDialogChupHinh(24);
			}
		});
		
		LoadInfo();
	}
	
	/**
	 * Offers camera or gallery. The camera uses loai as the request code and the gallery uses loai
	 * + 3, so slot 2 gets 2 or 5 and slot 24 gets 24 or 27; the results reach the host activity's
	 * onActivityResult.
	 */
	private void OpenDialogChupHinh(final int loai){
		CharSequence option[] = new CharSequence[]{"Chụp hình mới" , "Chọn hình từ máy"};
		
		AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getContext());
        alert.setTitle("Tùy chọn ảnh");
        
        // The negative button only closes the chooser.
        alert.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
        
	    // No item is preselected (-1); tapping an option acts at once and cancels the chooser.
	    alert.setSingleChoiceItems(option, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					chupHinh(loai);
					dialog.cancel();
					break;
				case 1:
				{
					// gallery pick uses request code loai + 3
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					activity.startActivityForResult(intent, (3+loai));
					dialog.cancel();
				}
					break;
				
				default:
					break;
				}
			}
		});
	    alert.show();
	}
	
	/**
	 * Redraws every slot that holds a bitmap, each scaled to fit within 500 pixels.
	 */
	private void RefeshImage(){
		if(bitmapChupGiayphep != null){
			imgChupAnhGiayphep.setImageBitmap(scaleDown(bitmapChupGiayphep,500f, true));
			imgChupAnhGiayphep.requestLayout(); 
		}
		if(imgChupAnhGxPs!=null && bitmapChupimgChupAnhGxPs!=null){
			imgChupAnhGxPs.setImageBitmap(scaleDown(bitmapChupimgChupAnhGxPs,500f, true));
			imgChupAnhGxPs.requestLayout();
		}
		if(imgChupAnhDKKD!=null && bitmapChupimgChupAnhDKKD!=null){
			imgChupAnhDKKD.setImageBitmap(scaleDown(bitmapChupimgChupAnhDKKD,500f, true));
			imgChupAnhDKKD.requestLayout();
		}
		if(imgChupAnhdaidien!=null && bitmapChupimgChupAnhDaidien!=null){
			imgChupAnhdaidien.setImageBitmap(scaleDown(bitmapChupimgChupAnhDaidien,500f, true));
			imgChupAnhdaidien.requestLayout();
		}
	}
	
	/**
	 * Scales by the smaller of the two ratios so both sides fit inside maxImageSize and the aspect
	 * ratio is kept. A 2000x1000 image gives ratio 0.25 and 500x250; smaller images grow, so
	 * 250x100 becomes 500x200.
	 */
	public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
	     float ratio = Math.min(
	             (float) maxImageSize / realImage.getWidth(), 
	             (float) maxImageSize / realImage.getHeight());
	     int width = Math.round((float) ratio * realImage.getWidth());
	     int height = Math.round((float) ratio * realImage.getHeight());
	     Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
	             height, filter);
	     return newBitmap;
	} 
                                                                                                                                                                                                             
	/**
	 * id is the request code from OpenDialogChupHinh. The photo goes to myImage.jpg in the app's
	 * external files directory, so each capture overwrites the last one. From Android M on, the
	 * Uri comes from FileProvider under the given authority; older versions get a plain file Uri.
	 */
	private void chupHinh(int id) {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		String extStorageDirectory = dialog.getContext().getExternalFilesDir(null).getAbsolutePath();
		File path= new File(extStorageDirectory+"/myImage.jpg");
		// the camera will write the photo to this URI
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity.getApplicationContext(), "geso.best.opv.provider", path));
		else
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path));
		
		activity.startActivityForResult(intent, id);
	}
	
	/**
	 * getNewInfo must run before the getters, which then return the lists it fetched; routes come
	 * separately from Tuyenbanhang. Message 1 is posted only after every field is set, so the
	 * handler builds spinners from complete lists.
	 */
	private void LoadInfo() {
		Model.showDialog(dialog.getContext(), "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true);
		new Thread(){
			public void run() {
				// Looper.prepare lets code on this thread that needs a Looper run; it is quit
				// before Looper.loop, so the thread ends after the work is done.
				Looper.prepare();
				KhachHang kh = new KhachHang();
				kh.getNewInfo(info);
				nppBanChungRs = kh.nppBanChungRs;
				tinhthanhLst = kh.getTinhthanhList();
				loaiCuahangLst = kh.getLoaiCuahang();
				hangCuahangLst = kh.getHangCuahang();
				khoLst = kh.getKhoKhachhang();
				nvgnLst= kh.getNVGN();
				
				ListTBH	=	Tuyenbanhang.getTuyenTaoMoi(info);
				
				uiCallback.sendEmptyMessage(1);
				Looper.myLooper().quit();
				Looper.loop();
			} 
		}.start();
	}
	
	/**
	 * Runs createKhachHang off the UI thread and posts 0 afterwards, so the handler reads rs only
	 * after the call has returned.
	 */
	public void TaoMoiKhachHang(final KhachHang kh){
		
		Thread t = new Thread()
		{
			public void run() 
			{
				Looper.prepare();
				// The NPP id is taken from info.nppList at posnpp.
				createKhachHang(info.ddkdId,kh,info.nppList.get(posnpp).getId());
				uiCallback.sendEmptyMessage(0);
				Looper.myLooper().quit();
				Looper.loop();
			}
		};
		t.start();
	}
	/**
	 * Only online mode calls the server; otherwise rs keeps its cleared null, and the handler
	 * reports it.
	 */
	private void createKhachHang(String ddkdId, KhachHang kh,String id)
	{
		if(info.runOnline)
		{
			rs = kh.TaoMoi(info, info.ddkdId, bitmapChupGiayphep, bitmapChupimgChupAnhGxPs, bitmapChupimgChupAnhDKKD,bitmapChupimgChupAnhDaidien,id);
		}
	}
	
	/**
	 * Called from the province listener right after TinhthanhCurrent is set to a list entry, so
	 * the thread reads that province. Results go to quanhuyenList and message 2.
	 */
	private void getQuanhuyenByTinhthanh()
	{
		Model.showDialog(dialog.getContext(), "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true);
		new Thread()
		{
			public void run() 
			{
				Looper.prepare();
				quanhuyenList = QuanHuyen.getQuanHuyenList(info, TinhthanhCurrent.TinhthanhId);
				uiCallback.sendEmptyMessage(2);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Same pattern for wards, keyed by QuanhuyenCurrent and posting message 3.
	 */
	private void getPhuongxaByQuanhuyen()
	{
		Model.showDialog(dialog.getContext(), "Xử lý...", "Đang tải thông tin, vui lòng đợi...", true);
		new Thread()
		{
			public void run() 
			{
				Looper.prepare();
				phuongxaList = PhuongXa.getPhuongXaList(info, QuanhuyenCurrent.QuanhuyenId);
				uiCallback.sendEmptyMessage(3);
				Looper.myLooper().quit();
				Looper.loop();
			}
		}.start();
	}
	
	/**
	 * Result of the last create call; the worker thread writes it, and the handler reads and
	 * clears it.
	 */
	String[] rs;
	/**
	 * Each index is ticked when it appears anywhere in itemsSelected.
	 */
	public void ChonNppKhac() 
	{
		items = new String[nppBanChungRs.size()];
		checkList = new boolean[nppBanChungRs.size()];
		for (int i = 0; i < nppBanChungRs.size(); i++) 
		{
			items[i] = nppBanChungRs.get(i).nppBanChungTen;
			checkList[i] = false;
			for (int j = 0; j < itemsSelected.size(); j++) 
			{
				if (itemsSelected.get(j) == i) 
				{
					checkList[i] = true;
				}
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getContext());
		builder.setTitle("Chon NPP khác: ");
		builder.setMultiChoiceItems(items, checkList,new DialogInterface.OnMultiChoiceClickListener() 
		{
			public void onClick(DialogInterface dialogInterface, int selectedItemId, boolean isSelected) 
			{
				if (isSelected) 
				{
					// Ticked indexes are appended in the order they are ticked.
					itemsSelected.add(selectedItemId);
					Log.d("hello-------", "selectedItemId--------= " + selectedItemId);
				} 
				else if (itemsSelected.contains(selectedItemId)) 
				{
					// Integer.valueOf makes remove drop the matching value rather than the element
					// at that position; unticking 3 in [3, 0] gives [0].
					itemsSelected.remove(Integer.valueOf(selectedItemId));
				}
			}
		}).setPositiveButton("Lưu!", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				// The button text lists the chosen names, each followed by a comma, and skips
				// indexes beyond nppBanChungRs; with none left, the default label returns.
				String names = "";
				for (int i = 0; i < itemsSelected.size(); i++) 
				{
					if(itemsSelected.get(i) < nppBanChungRs.size())
					{
						names += nppBanChungRs.get(itemsSelected.get(i)).nppBanChungTen + ",";
					}
				}
				if (names.trim().length() <= 0) 
				{
					names = "Chọn NPP khác";
				}
				btnNppKhac.setText(names);
			}
		}).setNegativeButton("Bỏ chọn tất cả!", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				// A fresh list means the next ChonNppKhac shows nothing ticked.
				itemsSelected = new ArrayList<Integer>();
				btnNppKhac.setText("Chọn NPP khác");
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
		
	/**
	 * Second validation step plus assembly. On a bad phone or tax code it closes the progress
	 * dialog itself and returns; otherwise the handler closes it after the send.
	 */
	private void taokhachhang() 
	{
		Model.showDialog(dialog.getContext(), "Xử lý...", "Đang tạo mới khách hàng, vui lòng đợi...", true);
		String trangThai ;
		boolean flag = chkHoatdong.isChecked();
		if(flag)
		{
			trangThai = "1";
		}
		else
		{
			trangThai = "0";
		}
		
		
		// A parse check only: an empty or non-numeric phone fails, so "0901 234" with an inner
		// space fails while "0901234" passes.
		String sdt=txtDienthoai.getText().toString();
		try
		{
			Double.parseDouble(sdt);	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Model.showToast(dialog.getContext(), "Số điện thoại không hợp lệ");	
			Model.closeDialog();
			return;
		}
		String masothue = txtMasoThue.getText().toString();
		// Hyphens are removed only for this check, so "0101-234" passes as 0101234; kh.MaSoThue
		// later gets the raw text with the hyphens kept.
		masothue = masothue.replaceAll("-", "");
		
		try
		{
			Double.parseDouble(masothue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Model.showToast(dialog.getContext(), "Mã số thuế không hợp lệ "+ masothue);	
			Model.closeDialog();
			return;
		}
		
		
		// Joins the ids of ticked indexes with commas: ticks [2, 0] give the ids of entries 2 and
		// 0 with a trailing comma, which is cut below.
		String nppIds = "";
		for (int i=0; i < itemsSelected.size();i++)
		{
			if(itemsSelected.get(i) < nppBanChungRs.size() )
			{
				nppIds += nppBanChungRs.get(itemsSelected.get(i)).nppBanChungId + ",";
			}
		}
		
		// lastIndexOf > 0 stops the cut when the only comma sits at position 0.
		if(nppIds.trim().length() > 0 && nppIds.lastIndexOf(",") > 0)
		{
			nppIds = nppIds.substring(0, nppIds.lastIndexOf(","));
		}
		
		KhachHang kh = new KhachHang();
		kh.nppBanChungId = nppIds;
		
		kh.setTenKh(txtTen.getText().toString());
		kh.setSodienthoai(txtDienthoai.getText().toString());
		kh.setDiachi(txtDiachi.getText().toString());
		kh.TbhId = ListTBH.get(posTbh).getId();
		kh.tanso = tansovtList[posTs];
		kh.setTrangThai(trangThai);
		kh.TenNguoimuahang = txtTenNguoimuahang.getText().toString();
		// Missing optional choices are sent as the literal string "NULL" rather than null.
		kh.TinhthanhId = TinhthanhCurrent != null ? TinhthanhCurrent.TinhthanhId : "NULL";
		kh.QuanhuyenId = QuanhuyenCurrent != null ? QuanhuyenCurrent.QuanhuyenId : "NULL";
		kh.Phuongxa= txtPhuongxa.getText().toString();
		
		kh.MaSoThue= txtMasoThue.getText().toString();
		kh.LoaiCuahangId=LoaicuahangCurrent.LoaiCuahangId;
		kh.HangCuahangId=HangCuahangCurrent!=null ?HangCuahangCurrent.HangCuahangId:"NULL";
		kh.SoHopdong=txtHopdong.getText().toString();
		kh.TenHopdong=txtTenHopdong.getText().toString();
		kh.PhantramCK=txtPhantramCK.getText().toString();
		kh.khoId=KhoCurrent!=null?KhoCurrent.khoId:"NULL";
		kh.SDTDD = txtDienthoaiDD.getText().toString();
		kh.MaSoThueCanhan = txtMSTCanhan.getText().toString();
		kh.Ngaysinh = txtNgaysinh.getText().toString();
		// Empty txtSoNgayNo and txtSoTienNo values are sent as "0".
		kh.SoNgayno = txtSoNgayNo.getText().toString().length() > 0 ?  txtSoNgayNo.getText().toString() : "0";
		kh.SoTienno = txtSoTienNo.getText().toString().length() > 0 ?  txtSoTienNo.getText().toString() : "0";
		kh.NvgnId = nvgnCurrent != null &&  nvgnCurrent.PK_SEQ.length() > 0 ? nvgnCurrent.PK_SEQ : "NULL";
		kh.KbhId = KbhCurrent;
		kh.TTNTId = TTNTCurrent;
		kh.setGPKD(GPKD.getText().toString());
		if(checkThuocdb.isChecked()){
			kh.setTrangthai_checkThuocdb("1");
		}else{
			kh.setTrangthai_checkThuocdb("0");
		}
		// Hands off to the worker; the form stays open until the handler sees success.
		TaoMoiKhachHang(kh);
	}
	/**
	 * Set by LoadInfo's thread; posTbh indexes it in the handler, the save checks and
	 * taokhachhang.
	 */
	List<Tuyenbanhang> ListTBH;
	/**
	 * Entries for spinnerKho, replaced by LoadInfo's thread.
	 */
	List<KhachHang> khoLst=new ArrayList<KhachHang>();

	/**
	 * A positive button on a dialog that uses this object as its listener runs taokhachhang
	 * directly, without the checks in the save button's listener.
	 */
	@Override
	public void onClick(DialogInterface dialog, int arg1) 
	{
		if(arg1 == DialogInterface.BUTTON_POSITIVE )
		{
			taokhachhang();
		}
	}
}
