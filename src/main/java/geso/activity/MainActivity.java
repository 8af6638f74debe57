package geso.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import geso.best.opv.QuestionListActivity;
import geso.best.opv.QuestionListFragment;
import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.model.Ctkhuyenmai;
import geso.model.DaiDienKinhDoanh;
import geso.model.IChupGiayPhep;
import geso.model.KhachHang;
import geso.model.KhaoSat;
import geso.model.KhaoSatCauHoi;
import geso.model.KhaoSatThucHien;
import geso.model.Model;
import geso.model.Sanpham2;
import geso.model.ThongBao;
import geso.model.Tuyenbanhang;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The main screen: the rep's routes, the customers of the chosen route, the customer actions
 * offered when a customer is picked, and the options menu. Other screens read and set its statics;
 * a screen that closes leaves its message for this one in message.
 */
public class MainActivity extends RootActivity {
	/**
	 * Static so that other screens can reach it; it is set from RootActivity's info in onCreate.
	 */
	public static MainInfo info;
	/**
	 * Shown once, in onStart, then emptied.
	 */
	public static String message = "";
	public static boolean needToReloadKhachHang = false;
	public static String tbhId = "";
	public static int tbhPos = 0;
	/**
	 * Its indexes match the customer list rows; row 0 is the placeholder.
	 */
	public static List<KhachHang> khList = new ArrayList<KhachHang>();
	public static List<Tuyenbanhang> dstbhList = new ArrayList<Tuyenbanhang>();
	public String khId = "";
	TaoMoiKhachHangActivity taoMoiKh;
	
	/** Jobs of chay that are not menu items: loading the routes and the customers, and the start-of-day questions. */
	static final int TUYEN = 1, KHACHHANG = 2, CAUHOI = 3;
	
	Spinner spinnerTbh;
	ListView lvKhachHang;
	List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		info = super.info;
		// Cleared so that the onResume right after creation does not reload customers before the
		// routes have loaded.
		needToReloadKhachHang = false;
		setTitle(getTitle() + " - " + info.TenDangNhap);
		
		spinnerTbh = (Spinner) findViewById(R.id.spinnerTbh);
		spinnerTbh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				tbhPos = position;
				// Choosing a route loads its customers. The setSelection done after the routes
				// load lands here too.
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
				// Needs khList to still match the rows shown.
				info.currentKh = khList.get(position);
				khId = info.khId = info.currentKh.getMaKh();
				
				// The customer actions are the items of res/menu/khachhang.xml.
				PopupMenu hanhDong = new PopupMenu(MainActivity.this, v);
				hanhDong.inflate(R.menu.khachhang);
				hanhDong.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						// The popup's items go through onOptionsItemSelected, so their ids must
						// differ from the main menu's and have a case there.
						return onOptionsItemSelected(item);
					}
				});
				hanhDong.show();
			}
		});
		
		chay(TUYEN, "");
		// The start-of-day questions, until the rep has answered them (QuestionListActivity sets the flag).
		if (info.runOnline && !MainInfo.DATRALOICAUHOI) chay(CAUHOI, "");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Other screens may set message while this one is stopped.
		if (message != null && message.length() > 0) {
			ThongBao(message);
			message = "";
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Sync jobs and other screens set the flag to have the customers reloaded on return.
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
			case R.id.mnuNhapTonKho: startActivity(taoIntent(NhapTonKhoActivity.class)); break;
			case R.id.mnuSanPhamHetTon: startActivity(taoIntent(SanPhamHetTonActivity.class)); break;
			case R.id.mnuDangKyTrungBay: startActivity(taoIntent(Activity_DKTrungBay.class)); break;
			case R.id.mnuTonHienTai: startActivity(taoIntent(TonHienTaiPdaActivity.class)); break;
			// Example: "An [ KH1 ];Bình [ KH2 ]".
			case R.id.mnuAuditDoPhu: String autoKh = "";
				// The audit picks its customer among "Name [ ID ]" entries joined by ";" (row 0 is the placeholder).
				for (int i = 1; i < khList.size(); i++) autoKh += (i > 1 ? ";" : "") + khList.get(i).getTenKh() + " [ " + khList.get(i).getMaKh() + " ]";
				startActivity(taoIntent(AuditDoPhuActivity.class).putExtra("autoKh", autoKh)); break;
			case R.id.mnuDonHang: startActivity(taoIntent(DonHangListActivity.class)); break;
			case R.id.mnuDatHang: DatHang(); break;
			case R.id.mnuDonTraHang: startActivity(taoIntent(DonTraHangListActivity.class)); break;
			case R.id.mnuTraHang: TraHangTheoSanPhamActivity.dh_spList = null;
				startActivity(taoIntent(TraHangTheoSanPhamActivity.class).putExtra("khId", khId).putExtra("action", "0")
						.putExtra("SoDonHang", "").putExtra("ngaynhap", "")); break;
			case R.id.mnuGhiChu:
			// Both notes share one dialog; the item id chooses which job sends the note.
			case R.id.mnuGhiChuThatBai: NhapGhiChu(item.getItemId()); break;
			case R.id.mnuYKien: startActivity(taoIntent(YKienKhachHangActivity.class).putExtra("runOnline", info.runOnline).putExtra("khId", khId)); break;
			case R.id.mnuLichSuMuaHang: startActivity(taoIntent(LichSuMuaHangActivity.class)); break;
			case R.id.mnuBaoCaoChiTietDonHang: startActivity(taoIntent(BaoCaoChiTietDonHangActivity.class)); break;
			case R.id.mnuBaoCaoCongNoKhachHang: startActivity(taoIntent(BaoCaoCongNoKhachHangActivity.class)); break;
			case R.id.mnuBaoCaoDoPhuSanPham: startActivity(taoIntent(BaoCaoDoPhuSanPhamActivity.class)); break;
			case R.id.mnuBaoCaoDoanhSoSanPham: startActivity(taoIntent(BaoCaoDoanhSoSanPhamActivity.class)); break;
			case R.id.mnuBaoCaoDoanhSoTrongNgay: startActivity(taoIntent(BaoCaoDoanhSoTrongNgayActivity.class)); break;
			case R.id.mnuBaoCaoDoanhSoTrongThang: startActivity(taoIntent(BaoCaoDoanhSoTrongThangActivity.class)); break;
			case R.id.mnuBaoCaoDoanhSoTrongQuy: startActivity(taoIntent(BaoCaoDoanhSoTrongQuyActivity.class)); break;
			case R.id.mnuBaoCaoDoanhSoTyTrongTrongQuy: startActivity(taoIntent(BaoCaoDoanhSoTyTrongTrongQuyActivity.class)); break;
			case R.id.mnuBaoCaoKhachHang: startActivity(taoIntent(BaoCaoKhachHangActivity.class)); break;
			case R.id.mnuBaoCaoTheoDoiKM: startActivity(taoIntent(BaoCaoTheoDoiKMActivity.class)); break;
			case R.id.mnuBaoCaoThucDatChiTieu: startActivity(taoIntent(BaoCaoThucDatChiTieuActivity.class)); break;
			// Without this case the item would fall to default and show an empty message.
			case R.id.mnuBaoCao: break;
			case R.id.mnuTimKiemKH: startActivity(taoIntent(TimKiemKhachHangActivity.class)); break;
			case R.id.mnuTaoMoiKH: TaoMoiKhachHang(); break;
			// ViTri first, so the route map gets the current position.
			case R.id.mnuBanDoTuyen: ViTri();
				startActivity(taoIntent(ToadotuyenKH.class).putExtra("lat", Model.parseDouble(info.ddkdLat)).putExtra("lon", Model.parseDouble(info.ddkdLon))); break;
			case R.id.mnuCapNhatKH: startActivity(taoIntent(CapNhatKhachHangActivity.class).putExtra("tbhId", tbhId)); break;
			case R.id.mnuCapNhatTuyen: startActivity(taoIntent(CapNhatTbhActivity.class)); break;
			case R.id.mnuChupAnh: startActivity(anhIntent(ChupAnhKhachHangActivity.class)); break;
			case R.id.mnuChupAnhGiayPhep: startActivity(anhIntent(ChupAnhGiayPhepActivity.class)); break;
			case R.id.mnuTraThuong: startActivity(taoIntent(CaptureSignatureActivity.class)); break;
			case R.id.mnuChiDuong: ViTri();
				// Reads info.currentKh, which is set when a customer row is picked.
				startActivity(new Intent(this, viewmap.class).putExtra("vitricuaDdkd", info.ddkdLat + "," + info.ddkdLon)
						.putExtra("vitricuaKh", info.currentKh.lat + "," + info.currentKh.lon)); break;
			// Any other id runs as a job. It must differ from TUYEN, KHACHHANG and CAUHOI, which
			// thucHien and the handler also switch on.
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
			// Element 1 of the answer is the message shown.
			case R.id.mnuNghiTruaBatDau: return ddkd.NghiTrua_BatDau(info)[1];
			case R.id.mnuNghiTruaKetThuc: return ddkd.NghiTrua_KetThuc(info)[1];
			// A negative count means the count could not be fetched.
			case R.id.mnuThongBaoChuaDoc: int n = DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc(info);
				return n < 0 ? "Không lấy được số thông báo chưa đọc!" : "Bạn có " + n + " thông báo chưa đọc.";
			case R.id.mnuGuiToaDo: return DaiDienKinhDoanh.guiToaDoDDKD(info);
			case R.id.mnuThongBao: return info.runOnline ? new ThongBao().getList(info) : new ThongBao().getList_Offline(this);
			case R.id.mnuKhaoSat: return info.runOnline ? new KhaoSat().getList(info) : new KhaoSat().getList_Offline(this);
			case CAUHOI: return CauHoiDauNgay();
			// The sales of each route, this month and the month before, that DoanhSoTuyenActivity shows.
			case R.id.mnuDoanhSoTuyen: return info.runOnline ? Tuyenbanhang.getDoanhSo(info, info.ddkdId, 1, dstbhList)
					: Tuyenbanhang.getDoanhSo_Offline(this, info, info.ddkdId, 1, dstbhList);
			// The flag makes the handler reload the customers before it shows the message.
			case R.id.mnuDongBoLen: ODBH.DongBoLen(this, info, true);
				needToReloadKhachHang = true;
				return "Đồng bộ lên hoàn tất! Xem kết quả trong Nhật ký đồng bộ.";
			case R.id.mnuDongBoXuong: LoginActivity.DongBoXuong(this, info);
				needToReloadKhachHang = true;
				return "Đồng bộ xuống hoàn tất!";
		}
		// An id with no job returns "", which the handler shows as an empty message.
		return "";
	}
	
	/** Runs job id of thucHien on a worker thread, as the other screens do, and hands its result to handler. */
	void chay(final int id, final String ghichu) {
		// Cleared as the reload starts, so neither onResume nor the handler starts a second one.
		if (id == KHACHHANG) needToReloadKhachHang = false;
		// Runs on the calling thread before the worker starts, so every job carries a freshly read
		// position and info.ddkdLat/ddkdLon are current.
		final DaiDienKinhDoanh ddkd = ViTri();
		// CAUHOI runs with no dialog. The handler returns before closeDialog for it, so the two
		// must stay in step.
		if (id != CAUHOI) showDialog("Xử lý", "Đang xử lý, vui lòng đợi...");
		new Thread() {
			public void run() {
				// The worker thread needs a Looper for anything it runs that creates a Handler.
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
		// The network provider is tried only when MainInfo.USE_NETWORK_LOCATION is set.
		if (loc == null && MainInfo.USE_NETWORK_LOCATION) loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		info.ddkdLat = loc == null ? "" : loc.getLatitude() + "";
		info.ddkdLon = loc == null ? "" : loc.getLongitude() + "";
		// khId is "" until a customer is picked.
		return new DaiDienKinhDoanh(info.ddkdId, khId, info.ddkdLat, info.ddkdLon, loc == null ? "" : loc.getProvider());
	}
	
	/** Asks for the visit note, then sends it as job id. */
	void NhapGhiChu(final int id) {
		final EditText txtGhiChu = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Ghi chú viếng thăm").setView(txtGhiChu)
			.setPositiveButton("Lưu", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The note is sent as typed, even when empty.
					chay(id, txtGhiChu.getText().toString());
				}
			})
			.setNegativeButton("Hủy", null).show();
	}
	
	/**
	 * The start-of-day questions, each with a blank answer, when the server says the rep has not
	 * answered them today; null otherwise. When it says they are answered, MainInfo.DATRALOICAUHOI
	 * is set, which stops the check.
	 */
	List<KhaoSatCauHoi> CauHoiDauNgay() {
		KhaoSatCauHoi cauhoi = new KhaoSatCauHoi();
		// num > 0 means answered, and 0 means not. Any other value neither sets the flag nor loads
		// questions, so the check runs again next time.
		int num = cauhoi.KiemtraDatraloiCauhoi(info);
		if (num > 0) MainInfo.DATRALOICAUHOI = true;
		KhaoSat ks = num == 0 ? new KhaoSat().getCauhoiDaungay(info) : null;
		if (ks == null) return null;
		List<KhaoSatCauHoi> list = cauhoi.getList(info, ks);
		for (KhaoSatCauHoi ch : list) {
			KhaoSatThucHien thuchien = new KhaoSatThucHien();
			thuchien.setKsch(ch);
			ch.setThuchien(thuchien);
		}
		// An empty list becomes null, so the handler opens no question screen.
		return list.isEmpty() ? null : list;
	}
	
	/** Lets the user pick one of the notices or surveys that job id loaded, by title, and opens it. */
	void ChonMot(final int id, final List<?> list) {
		if (list.isEmpty()) {
			ThongBao("Không có dữ liệu!");
			return;
		}
		String[] ten = new String[list.size()];
		for (int i = 0; i < ten.length; i++) {
			// The elements must be ThongBao for mnuThongBao and KhaoSat otherwise.
			ten[i] = id == R.id.mnuThongBao ? ((ThongBao) list.get(i)).getTieude() : ((KhaoSat) list.get(i)).getTieude();
		}
		new AlertDialog.Builder(this).setTitle(id == R.id.mnuThongBao ? "Thông báo" : "Khảo sát")
			.setItems(ten, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (id == R.id.mnuThongBao) {
						ThongBaoActivity.thongbao = (ThongBao) list.get(which);
						startActivity(taoIntent(ThongBaoActivity.class));
					}
					else {
						// The survey's document type goes with its answers (KhaoSatKhachHang.SaveToServer sends info.loai_ct).
						KhaoSatActivity.khaosat = (KhaoSat) list.get(which);
						info.loai_ct = KhaoSatActivity.khaosat.getLoaict();
						startActivity(taoIntent(KhaoSatActivity.class));
					}
				}
			})
			.setNegativeButton("Thoát", null).show();
	}
	
	/** A new order for the picked customer, from empty lines and promotions, dated today. */
	void DatHang() {
		KhachHang kh = info.currentKh;
		// The order screen reads these statics. They are reset so that nothing carries over from
		// an earlier order.
		NhapDonHangActivity.dh_spList = new ArrayList<Sanpham2>();
		NhapDonHangActivity.ctkmList = new ArrayList<Ctkhuyenmai>();
		NhapDonHangActivity.apKmF = false;
		// kh is info.currentKh, so a customer must have been picked.
		startActivity(taoIntent(NhapDonHangActivity.class).putExtra("isApLaiTL", true).putExtra("dhId", "")
				.putExtra("khId", khId).putExtra("khTen", kh.getTenKh()).putExtra("nppTen", info.npp.getTen())
				.putExtra("ngaynhap", new SimpleDateFormat("dd-MM-yyyy").format(new Date())).putExtra("ChietKhau", "")
				.putExtra("loaiNPP", kh.loaiNPP).putExtra("loaiThanhToan", kh.loaiThanhToan).putExtra("xuatkhau", kh.xuatkhau));
	}
	
	/** An Intent for screen c carrying the "info" extra. */
	Intent taoIntent(Class<?> c) {
		return new Intent(this, c).putExtra("info", info);
	}
	
	/** An Intent for a photo screen of the picked customer. */
	Intent anhIntent(Class<?> c) {
		return taoIntent(c).putExtra("runOnline", info.runOnline).putExtra("khId", khId)
				.putExtra("daChupAnh", info.currentKh.daChupAnh ? "1" : "0");
	}
	
	/** Shows the new-customer dialog; once it closes after a save, reloads the routes and selects the new customer's route. */
	void TaoMoiKhachHang() {
		taoMoiKh = new TaoMoiKhachHangActivity(this, info);
		taoMoiKh.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The dialog sets the flag only after a save. The route reload then selects a
				// route and loads its customers.
				if (needToReloadKhachHang) chay(TUYEN, "");
			}
		});
		taoMoiKh.dialog.show();
	}
	
	/**
	 * Hands the new-customer dialog the photos it asked for: from the camera (codes 2, 22, 23, 24) in myImage.jpg,
	 * from the gallery (the same codes + 3) as a picked content.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery codes map back to camera codes: 5 → 2, 25 → 22, 26 → 23, 27 → 24. Camera codes
		// keep ma == requestCode.
		int ma = requestCode == 5 || requestCode > 24 ? requestCode - 3 : requestCode;
		IChupGiayPhep anh = taoMoiKh == null ? null : ma == 2 ? taoMoiKh.chupGiayPhep : ma == 22 ? taoMoiKh.ChupAnhGxPs
				: ma == 23 ? taoMoiKh.ChupAnhDKKD : ma == 24 ? taoMoiKh.ChupAnhDaidien : null;
		if (anh == null) return;
		// A camera photo is read from the fixed file whatever the result code. A cancelled gallery
		// pick gives "", which fails the exists check below.
		String path = ma == requestCode ? getExternalFilesDir(null) + "/myImage.jpg"
				: resultCode == RESULT_OK ? Model.createCopyAndReturnRealPath(this, data.getData()) : "";
		File file = new File(path);
		if (!file.exists()) return;
		// The file is deleted once decoded, so an old photo in myImage.jpg is not picked up by a
		// later request.
		Bitmap bitmap = Model.xuly(Model.decodeSampledBitmapFromFile(path, 1920, 1080), path);
		file.delete();
		anh.setBitmap(bitmap);
	}
	
	@SuppressWarnings("unchecked")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// CAUHOI opened no dialog, and a null result means there is nothing to ask.
			if (msg.what == CAUHOI) {
				if (msg.obj != null) {
					QuestionListFragment.cauhoiList = (List<KhaoSatCauHoi>) msg.obj;
					startActivity(taoIntent(QuestionListActivity.class));
				}
				return;
			}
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
				// This second pass runs after the first, so a match on tbhId replaces today's
				// route. With no match in either pass, the first route is chosen.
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
					// Row 0, the placeholder, shows the name alone, with no address.
					ten[i] = khList.get(i).getTenKh() + (i == 0 ? "" : "\n" + khList.get(i).getDiachi());
				}
				lvKhachHang.setAdapter(new ArrayAdapter<String>(MainActivity.this, android.R.layout.simple_list_item_1, ten));
			}
			else if (msg.what == R.id.mnuThongBao || msg.what == R.id.mnuKhaoSat) ChonMot(msg.what, (List<?>) msg.obj);
			else if (msg.what == R.id.mnuDoanhSoTuyen) {
				startActivity(new Intent(MainActivity.this, DoanhSoTuyenActivity.class));
			}
			else {
				// Sync jobs set the flag; the customers reload before the message shows.
				if (needToReloadKhachHang) chay(KHACHHANG, "");
				ThongBao((String) msg.obj);
			}
		}
	};
}
