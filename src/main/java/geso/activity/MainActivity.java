package geso.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DaiDienKinhDoanh;
import geso.model.KhachHang;
import geso.model.Sanpham2;
import geso.model.Tuyenbanhang;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen: the rep's routes, the customers of the chosen route, the customer actions
 * offered when a customer is picked, and the options menu. Other screens read and set its statics
 * (message is RootActivity's).
 */
public class MainActivity extends RootActivity {
	public static MainInfo info;
	public static boolean needToReloadKhachHang = false;
	public static String tbhId = "";
	public static int tbhPos = 0;
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();
	public String khId = "";
	
	/** Jobs of chay that are not menu items: loading the routes and the customers. */
	static final int TUYEN = 1, KHACHHANG = 2;
	
	Spinner spinnerTbh;
	ListView lvKhachHang;
	List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		info = super.info;
		needToReloadKhachHang = false;
		setTitle(getTitle() + " - " + info.TenDangNhap);
		
		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				tbhPos = position;
				tbhId = tbhList.get(position).getId();
				chay(KHACHHANG, "");
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		lvKhachHang = (ListView) findViewById(R.id.lvKhachHang);
		lvKhachHang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Row 0 is the "Chọn khách hàng" placeholder of the customer list.
				if (position == 0) return;
				info.currentKh = khList.get(position);
				khId = info.khId = info.currentKh.getMaKh();
				
				// The customer actions are the items of res/menu/khachhang.xml.
				PopupMenu hanhDong = new PopupMenu(MainActivity.this, v);
				hanhDong.inflate(R.menu.khachhang);
				hanhDong.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						return onOptionsItemSelected(item);
					}
				});
				hanhDong.show();
			}
		});
		
		chay(TUYEN, "");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (needToReloadKhachHang) chay(KHACHHANG, "");
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Handles the options menu (res/menu/main.xml) and the customer actions (res/menu/khachhang.xml).
	 * To add an entry, add its item to one of those files and either a case here that starts its
	 * screen (taoIntent(X.class) plus the extras X reads) or, for a web or sync job, a case in
	 * thucHien.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mnuNhatKyDongBo: startActivity(taoIntent(NhatKyDongBoActivity.class)); break;
			case R.id.mnuCauHinh: startActivity(new Intent(this, SettingActivity.class)); break;
			case R.id.mnuDoiMatKhau: startActivity(taoIntent(ThayDoiMatKhauActivity.class)); break;
			case R.id.mnuDonHang: startActivity(taoIntent(DonHangListActivity.class)); break;
			case R.id.mnuDatHang: DatHang(); break;
			case R.id.mnuDonTraHang: startActivity(taoIntent(DonTraHangListActivity.class)); break;
			case R.id.mnuTraHang: TraHangTheoSanPhamActivity.dh_spList = null;
				startActivity(taoIntent(TraHangTheoSanPhamActivity.class).putExtra("khId", khId).putExtra("action", "0")
						.putExtra("SoDonHang", "").putExtra("ngaynhap", "")); break;
			case R.id.mnuGhiChu:
			case R.id.mnuGhiChuThatBai: NhapGhiChu(item.getItemId()); break;
			default: chay(item.getItemId(), "");
		}
		return true;
	}
	
	/**
	 * The web and sync jobs, run off the UI thread by chay with the rep at the device's position;
	 * returns what the handler shows (the route or customer list for TUYEN and KHACHHANG).
	 */
	Object thucHien(int id, DaiDienKinhDoanh ddkd, String ghichu) {
		switch (id) {
			case TUYEN: return info.runOnline ? Tuyenbanhang.getAll(info, new ArrayList<Tuyenbanhang>())
					: Tuyenbanhang.getAll_Offline(this, info, new ArrayList<Tuyenbanhang>());
			case KHACHHANG: return info.runOnline ? KhachHang.getKhList(info, tbhId, new ArrayList<KhachHang>())
					: KhachHang.getKhList_Offline(this, info, tbhId, new ArrayList<KhachHang>());
			case R.id.mnuViengTham: return ddkd.ViengThamKhachHang(info, false, null, 0);
			case R.id.mnuGhiChu: return ddkd.GhichuViengThamKhachHang(info, ghichu);
			case R.id.mnuGhiChuThatBai: return ddkd.GhichuViengThamKhachHangThatBai(info, ghichu);
			case R.id.mnuXacDinhToaDo: return ddkd.XacDinhToaDoKhachHang(info);
			case R.id.mnuRoiKhoi: return info.runOnline ? ddkd.RoiKhoiCuaHang(info) : ddkd.RoiKhoiCuaHang_Offline(this, info);
			case R.id.mnuNghiTruaBatDau: return ddkd.NghiTrua_BatDau(info)[1];
			case R.id.mnuNghiTruaKetThuc: return ddkd.NghiTrua_KetThuc(info)[1];
			case R.id.mnuThongBaoChuaDoc: int n = DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc(info);
				return n < 0 ? "Không lấy được số thông báo chưa đọc!" : "Bạn có " + n + " thông báo chưa đọc.";
			case R.id.mnuGuiToaDo: return DaiDienKinhDoanh.guiToaDoDDKD(info);
			case R.id.mnuDongBoLen: ODBH.DongBoLen(this, info, true);
				needToReloadKhachHang = true;
				return "Đồng bộ lên hoàn tất! Xem kết quả trong Nhật ký đồng bộ.";
			case R.id.mnuDongBoXuong: LoginActivity.DongBoXuong(this, info);
				needToReloadKhachHang = true;
				return "Đồng bộ xuống hoàn tất!";
		}
		return "";
	}
	
	/** Runs job id of thucHien on a worker thread, as the other screens do, and hands its result to handler. */
	void chay(final int id, final String ghichu) {
		if (id == KHACHHANG) needToReloadKhachHang = false;
		final DaiDienKinhDoanh ddkd = ViTri();
		showDialog("Xử lý", "Đang xử lý, vui lòng đợi...");
		new Thread() {
			public void run() {
				Looper.prepare();
				handler.sendMessage(handler.obtainMessage(id, thucHien(id, ddkd, ghichu)));
			}
		}.start();
	}
	
	/**
	 * The rep, at the device's last known position (GPS, else network; empty when none), facing
	 * the picked customer. Sets info.ddkdLat/ddkdLon, which guiToaDoDDKD sends.
	 */
	DaiDienKinhDoanh ViTri() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null && MainInfo.USE_NETWORK_LOCATION) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		info.ddkdLat = loc == null ? "" : loc.getLatitude() + "";
		info.ddkdLon = loc == null ? "" : loc.getLongitude() + "";
		return new DaiDienKinhDoanh(info.ddkdId, khId, info.ddkdLat, info.ddkdLon, loc == null ? "" : loc.getProvider());
	}
	
	/** Asks for the visit note, then sends it as job id. */
	void NhapGhiChu(final int id) {
		final EditText txtGhiChu = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Ghi chú viếng thăm").setView(txtGhiChu)
			.setPositiveButton("Lưu", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					chay(id, txtGhiChu.getText().toString());
				}
			})
			.setNegativeButton("Hủy", null).show();
	}
	
	/** A new order for the picked customer, from empty lines and promotions, dated today. */
	void DatHang() {
		KhachHang kh = info.currentKh;
		NhapDonHangActivity.dh_spList = new ArrayList<Sanpham2>();
		NhapDonHangActivity.ctkmList = new ArrayList<Ctkhuyenmai>();
		NhapDonHangActivity.apKmF = false;
		startActivity(taoIntent(NhapDonHangActivity.class).putExtra("isApLaiTL", true).putExtra("dhId", "")
				.putExtra("khId", khId).putExtra("khTen", kh.getTenKh()).putExtra("nppTen", info.npp.getTen())
				.putExtra("ngaynhap", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).putExtra("ChietKhau", "")
				.putExtra("loaiNPP", kh.loaiNPP).putExtra("loaiThanhToan", kh.loaiThanhToan).putExtra("xuatkhau", kh.xuatkhau));
	}
	
	/** An Intent for screen c carrying the "info" extra. */
	Intent taoIntent(Class<?> c) {
		return new Intent(this, c).putExtra("info", info);
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			closeDialog();
			if (msg.what == TUYEN) {
				tbhList = (List<Tuyenbanhang>) msg.obj;
				String[] ten = new String[tbhList.size()];
				int chon = 0;
				for (int i = 0; i < ten.length; i++) {
					ten[i] = tbhList.get(i).getTen();
					// The route last chosen (tbhId) wins over today's route.
					if (tbhList.get(i).getCurrent().equals("1")) chon = i;
				}
				for (int i = 0; i < ten.length; i++) {
					if (tbhList.get(i).getId().equals(tbhId)) chon = i;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_spinner_item, ten);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinnerTbh.setAdapter(adapter);
				spinnerTbh.setSelection(chon);
			}
			else if (msg.what == KHACHHANG) {
				khList = (List<KhachHang>) msg.obj;
				String[] ten = new String[khList.size()];
				for (int i = 0; i < ten.length; i++) {
					ten[i] = khList.get(i).getTenKh() + (i == 0 ? "" : "\n" + khList.get(i).getDiachi());
				}
				lvKhachHang.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, ten));
			}
			else {
				if (needToReloadKhachHang) chay(KHACHHANG, "");
				ThongBao((String) msg.obj);
			}
		}
	};
}
