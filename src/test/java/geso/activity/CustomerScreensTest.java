/*
 * Drives the customer screens in the order a user reaches them: sign in, tap a customer row on the
 * main screen, then open a screen from the popup or options menu with open(). Each test fills a
 * form and checks the dialogs or toasts shown and the parameters ServiceStub recorded. Photos are
 * simulated. chupAnh() taps a slot and picks camera or gallery. camera() writes a JPEG into the
 * file named by the request's FileProvider Uri and returns RESULT_OK, and gallery() returns a file
 * Uri. freshStart() clears FileProvider's static cache before each test. The native graphics mode
 * lets Bitmap really draw and compress, so the photos have content.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.stub.ServiceStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The customer screens, each reached from the main screen as a user reaches it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerScreensTest extends ScreenTest {
	/** FileProvider knows no folders, as in a new process (it keeps those of the first test, while each test has its own). */
	@Before
	public void freshStart() throws Exception {
		// sCache is a private static map, reached by reflection. Clearing it makes FileProvider
		// resolve folders again for this test's files directory.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}
	
	@Test
	public void searchFindsACustomerByCodeAndShowsIt() throws Exception {
		TimKiemKhachHangActivity tk = open(signedIn(), R.id.mnuTimKiemKH, TimKiemKhachHangActivity.class);
		// "ab" is shorter than three characters, so the search is refused with a hint.
		tk.editTenKH.setText("ab");
		tk.btnSearch.performClick();
		assertEquals("Vui lòng nhập ít nhất 1 nội dung trên 3 ký tự\n để tối ưu việc tìm kiếm!", message());
		
		tk.editMaKH.setText("KH200004");
		tk.btnSearch.performClick();
		waitFor(() -> tk.listviewdskh.getAdapter() != null);
		assertEquals("Tìm kiếm hoàn tất!\nSố KH:1", message());
		assertEquals("NPP chính:Công ty TNHH Phân phối Minh Anh\nNgười tạo:Nguyễn Văn An\nTên:Nhà thuốc Hồng Đức\nMã:KH200004"
				+ "\nĐịa chỉ: 102 Võ Văn Tần, P.6, Q.3\nĐiện thoại:0903111204", tk.listviewdskh.getItemAtPosition(0));
		
		// Tapping the single result opens a dialog with the customer's details, whose delete box
		// is checked for this customer.
		shadowOf(tk.listviewdskh).performItemClick(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("Nguyễn Hồng Đức", ((TextView) d.findViewById(R.id.txtTenNguoimuahang)).getText().toString());
		assertTrue(((CheckBox) d.findViewById(R.id.chkXoa)).isChecked());
	}
	
	@Test
	public void editSavesTheCustomersChangesAndPhotos() throws Exception {
		MainActivity main = signedIn();
		// opened before a customer is picked, a province still gives its districts
		MainActivity.info.currentKh = null;
		CapNhatKhachHangActivity none = open(main, R.id.mnuCapNhatKH, CapNhatKhachHangActivity.class);
		waitFor(() -> none.spinnerTinhthanh.getAdapter() != null && !CapNhatKhachHangActivity.progDialog.isShowing());
		none.spinnerTinhthanh.setSelection(1);
		waitFor(() -> none.spinnerQuanhuyen.getAdapter() != null && !CapNhatKhachHangActivity.progDialog.isShowing());
		// Row 1 of the main list is Nhà thuốc Thanh Bình, id 200001.
		pick(main, 1);
		CapNhatKhachHangActivity cn = open(main, R.id.mnuCapNhatKH, CapNhatKhachHangActivity.class);
		// Waits for the current district, the closed dialog and no app thread still working, so
		// the form is complete before it is read.
		waitFor(() -> cn.QuanhuyenCurrent != null && !CapNhatKhachHangActivity.progDialog.isShowing() && !working());
		assertEquals("Nhà thuốc Thanh Bình", cn.txtTen.getText().toString());
		assertEquals("Quận 1", cn.spinnerQuanhuyen.getSelectedItem());
		assertEquals("Nhà thuốc Thanh Bình", CapNhatKhachHangActivity.spinerkh.getSelectedItem());
		assertTrue(CapNhatKhachHangActivity.chkHoatDong.isChecked());
		cn.txtDienthoai.setText("0903999888");
		// The licence photo comes from the camera and the portrait from the gallery. The third
		// slot is untouched, so imgChupAnhGxPs is sent as "".
		chupAnh(cn.rowChupAnhGiayPhep, 0, cn);
		chupAnh(cn.imgChupAnhdaidien, 1, cn);
		
		CapNhatKhachHangActivity.btnCapNhatKh.performClick();
		waitFor(() -> !CapNhatKhachHangActivity.progDialog.isShowing());
		assertEquals("Cập nhật thông tin khách hàng thành công!", message());
		assertTrue(MainActivity.needToReloadKhachHang);
		Map<String, String> sent = MainActivityTest.last("KhachHang_CapNhat");
		// Six fields are joined so one assertion shows them all: id, new phone, status 1, district
		// 760, channel 100025 and store type 100000.
		assertEquals("200001 0903999888 1 760 100025 100000", sent.get("khId") + " " + sent.get("dienthoai") + " " + sent.get("trangthai")
				+ " " + sent.get("QuanhuyenId") + " " + sent.get("KbhId") + " " + sent.get("TTNTID"));
		assertTrue(sent.get("anhgiayphep").length() > 0 && sent.get("imgChupAnhDaidien").length() > 0);
		assertEquals("", sent.get("imgChupAnhGxPs"));
	}
	
	@Test
	public void createMakesACustomerWithAPhotoAndSelectsItsRoute() throws Exception {
		MainActivity main = signedIn();
		TaoMoiKhachHangActivity tm = newCustomer(main);
		// Route position 1 is sent as tbhId 300102.
		tm.tbh.setSelection(1);
		tm.btnNppKhac.performClick();
		AlertDialog npp = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the distributor dialog is chosen and confirmed. The button then shows the
		// chosen name followed by a comma.
		shadowOf(npp).clickOnItem(0);
		npp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Công ty CP Dược Phương Nam,", tm.btnNppKhac.getText().toString());
		chupAnh(tm.imgChupAnhdaidien, 0, main);
		chupAnh(tm.imgChupAnhGxPs, 1, main);
		
		tm.btnCapNhatKh.performClick();
		waitFor(() -> !tm.dialog.isShowing());
		Map<String, String> sent = MainActivityTest.last("KhachHang_TaoMoi");
		assertEquals("Nhà thuốc Bình An|GP-0412|300102|F4|760|106210|106211|1", sent.get("ten") + "|" + sent.get("GPKD") + "|"
				+ sent.get("tbhId") + "|" + sent.get("tanso") + "|" + sent.get("QuanhuyenId") + "|" + sent.get("nppId") + "|"
				+ sent.get("nppBanChungId") + "|" + sent.get("trangthai"));
		assertTrue(sent.get("imgChupAnhDaidien").length() > 0 && sent.get("imgChupAnhGxPs").length() > 0);
		assertEquals("", sent.get("anhgiayphep"));
		// The server's new id, 200101, is kept on the main screen, which then selects route
		// position 1 and reloads its customers.
		assertEquals("200101", main.khId);
		waitFor(() -> main.spinnerTbh.getSelectedItemPosition() == 1 && !main.dialog.isShowing());
		assertEquals("Nhà thuốc Hồng Đức\n102 Võ Văn Tần, P.6, Q.3", main.lvKhachHang.getItemAtPosition(1));
	}
	
	@Test
	public void createRefusesAFormWithoutLicenceOrWithANonNumericPhone() throws Exception {
		TaoMoiKhachHangActivity tm = newCustomer(signedIn());
		int sent = ServiceStub.calls("KhachHang_TaoMoi").size();
		tm.GPKD.setText("");
		tm.btnCapNhatKh.performClick();
		assertEquals("Vui lòng nhập GPKD khách hàng", message());
		tm.GPKD.setText("GP-0412");
		// A letter O in place of a zero makes the phone non-numeric. This error is shown as a
		// toast, not a dialog.
		tm.txtDienthoai.setText("09O3");
		tm.btnCapNhatKh.performClick();
		assertEquals("Số điện thoại không hợp lệ", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, ServiceStub.calls("KhachHang_TaoMoi").size());
		
		// a rep with no route for new customers is asked for one
		MainInfo.DATRALOICAUHOI = true;
		TaoMoiKhachHangActivity noRoute = newCustomer(mainOf(signIn("tdv02", "123456")));
		assertEquals(0, noRoute.tbh.getCount());
		noRoute.btnCapNhatKh.performClick();
		assertEquals("Vui lòng chọn tuyến bán hàng", message());
		assertEquals(sent, ServiceStub.calls("KhachHang_TaoMoi").size());
	}
	
	/** Opens the new-customer dialog and fills its required fields. */
	static TaoMoiKhachHangActivity newCustomer(MainActivity main) throws InterruptedException {
		shadowOf(main).clickMenuItem(R.id.mnuTaoMoiKH);
		TaoMoiKhachHangActivity tm = main.taoMoiKh;
		assertTrue(tm.dialog.isShowing());
		// Filling starts only after the routes and store types have loaded, otherwise the
		// selections below would hit empty spinners.
		waitFor(() -> tm.tbh.getAdapter() != null && tm.LoaicuahangCurrent != null);
		tm.txtTen.setText("Nhà thuốc Bình An");
		tm.GPKD.setText("GP-0412");
		tm.txtDiachi.setText("5 Pasteur, Q.1");
		tm.txtDienthoai.setText("0903222333");
		tm.txtMasoThue.setText("0301234999");
		tm.chkHoatdong.setChecked(true);
		tm.spinnerLoaiCuahang.setSelection(1);
		// chosen as by a touch, which Android reports once, after a layout pass (Robolectric's setSelection(int) reports it twice)
		tm.spinnerTinhthanh.setSelection(1, false);
		// The district list must hold more than its first entry before one is chosen.
		waitFor(() -> tm.spinnerQuanhuyen.getCount() > 1 && !working());
		tm.spinnerQuanhuyen.setSelection(1, false);
		waitFor(() -> tm.QuanhuyenCurrent != null && !working());
		return tm;
	}
	
	@Test
	public void routesOfACustomerAreSavedWithTheFrequencyTheirNumberGives() throws Exception {
		MainActivity main = signedIn();
		pick(main, 1);
		CapNhatTbhActivity screen = open(main, R.id.mnuCapNhatTuyen, CapNhatTbhActivity.class);
		waitFor(() -> screen.listView.getChildCount() == 2 && !screen.dialog.isShowing());
		assertEquals(" Nhà thuốc Thanh Bình -- 0903111201 -- 200001", screen.autoKH.getText().toString());
		// One route checked gives frequency F4. Checking the second row switches it to F8.
		assertEquals("F4", screen.tsvt.getSelectedItem());
		
		((CheckBox) screen.listView.getChildAt(1).findViewById(R.id.checkBox1)).performClick();
		assertEquals("F8", screen.tsvt.getSelectedItem());
		screen.btnCapNhatKh.performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("Cập nhật thông tin tuyến cho khách hàng thành công.", ShadowToast.getTextOfLatestToast());
		// tanso is sent empty while tbhIds lists both route ids, separated by a comma.
		assertEquals("200001||300101,300102", MainActivityTest.last("UpdateTuyenBanHang").get("khId") + "|"
				+ MainActivityTest.last("UpdateTuyenBanHang").get("tanso") + "|" + MainActivityTest.last("UpdateTuyenBanHang").get("tbhIds"));
		assertTrue(MainActivity.needToReloadKhachHang);
	}
	
	@Test
	public void photosOfTheCustomerAndOfItsDisplayAreSent() throws Exception {
		MainActivity main = signedIn();
		pick(main, 1);
		ChupAnhKhachHangActivity screen = open(main, R.id.mnuChupAnh, ChupAnhKhachHangActivity.class);
		waitFor(() -> screen.spCt != null && screen.spCt.getAdapter() != null);
		assertEquals("TB-QUAY-01", screen.spCt.getSelectedItem());
		// turning the phone builds the screen again from its saved state
		Bundle state = new Bundle();
		// The state is saved and a second activity is built from it, as after a rotation. The
		// chosen display programme must survive.
		screen.onSaveInstanceState(state);
		ChupAnhKhachHangActivity turned = Robolectric.buildActivity(ChupAnhKhachHangActivity.class, screen.getIntent()).setup(state).get();
		assertEquals("TB-QUAY-01", turned.spCt.getSelectedItem());
		// Slot 1 goes straight to the camera. Slot 2 opens the chooser and takes the gallery.
		screen.rowChupHinh1.performClick();
		camera(screen);
		chupAnh(screen.rowChupHinh2, 1, screen);
		
		screen.btnLuu.performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("Chụp ảnh thành công!", message());
		// Calling onStart() on the main screen, as when returning to it, shows the second message.
		main.onStart();
		assertEquals("Lưu thành công!", message());
		assertTrue(MainActivity.info.currentKh.daChupAnh);
		Map<String, String> sent = MainActivityTest.last("KhachHang_ChupAnh");
		assertEquals("200001 1 1 800001 1", sent.get("khId") + " " + sent.get("chupAnh1") + " " + sent.get("chupAnh2") + " "
				+ sent.get("cttbId") + " " + sent.get("anhupload"));
		assertTrue(sent.get("hinhAnhBytes1").length() > 0 && sent.get("hinhAnhBytes2").length() > 0);
	}
	
	@Test
	public void offlineTheCustomerPhotoIsKeptForTheNextSyncUp() throws Exception {
		MainActivity main = signedIn();
		// Offline, the photo is written to external storage and the KHACHHANG row instead of being
		// sent.
		MainActivity.info.runOnline = false;
		pick(main, 1);
		ChupAnhKhachHangActivity screen = open(main, R.id.mnuChupAnh, ChupAnhKhachHangActivity.class);
		screen.rowChupHinh1.performClick();
		camera(screen);
		screen.btnLuu.performClick();
		waitFor(() -> screen.isFinishing());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "oo_khdd_200001.jpg").exists());
		Cursor c = new ODBH(main).getAllDataFromQuery("SELECT ANHCHUP, DACHUPANH, EDIT_ANH FROM KHACHHANG WHERE PK_SEQ = '200001'");
		assertTrue(c.moveToFirst());
		// ANHCHUP holds the file name, and DACHUPANH and EDIT_ANH are both 1.
		assertEquals("oo_khdd_200001.jpg 1 1", c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2));
	}
	
	@Test
	public void licencePhotoIsSent() throws Exception {
		MainActivity main = signedIn();
		pick(main, 1);
		ChupAnhGiayPhepActivity screen = open(main, R.id.mnuChupAnhGiayPhep, ChupAnhGiayPhepActivity.class);
		screen.btnLuu.performClick();
		// Saving before any photo is taken is refused.
		assertEquals("Bạn phải chụp ít nhất một hình ảnh trước khi lưu!", message());
		screen.rowHinhChup2.performClick();
		camera(screen);
		screen.btnLuu.performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("Chụp ảnh thành công!", message());
		main.onStart();
		assertEquals("Lưu thành công!", message());
		assertEquals("200001", MainActivityTest.last("ChupAnhGiayPhep").get("khId"));
		assertTrue(MainActivityTest.last("ChupAnhGiayPhep").get("hinhAnhBytes1").length() > 0);
	}
	
	@Test
	public void rewardIsSignedOnThePadAndSent() throws Exception {
		MainActivity main = signedIn();
		pick(main, 1);
		CaptureSignatureActivity screen = open(main, R.id.mnuTraThuong, CaptureSignatureActivity.class);
		Spinner programmes = (Spinner) screen.findViewById(R.id.spinnerCtct);
		waitFor(() -> programmes.getAdapter() != null);
		programmes.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Quà Tặng: Máy đo huyết áp", ((TextView) screen.findViewById(R.id.details)).getText().toString());
		screen.txtnguoinhan.setText("Phạm Thanh Bình");
		screen.txtsdt.setText("0903111201");
		
		screen.findViewById(R.id.signature).performClick();
		// The signature button starts CaptureSignature for a result. The pad is built from that
		// same request.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		CaptureSignature pad = Robolectric.buildActivity(CaptureSignature.class, request).setup().get();
		View canvas = ((ViewGroup) pad.findViewById(R.id.pad)).getChildAt(0);
		// A down, move and up event on the pad's first child draws one stroke.
		for (int[] p : new int[][] {{MotionEvent.ACTION_DOWN, 40, 60}, {MotionEvent.ACTION_MOVE, 120, 140}, {MotionEvent.ACTION_UP, 220, 50}})
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], p[1], p[2], 0));
		pad.findViewById(R.id.btnLuu).performClick();
		assertTrue(pad.isFinishing());
		// Hands the pad's result code and intent back to the screen, which then shows the
		// signature row and image.
		shadowOf(screen).receiveResult(request, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.signture).getVisibility());
		assertTrue(((ImageView) screen.findViewById(R.id.imagesign)).getDrawable() != null);
		// The file named by urlhinh no longer exists once the result has been handled.
		assertTrue(!new File(shadowOf(pad).getResultIntent().getStringExtra("urlhinh")).exists());
		
		// without a programme chosen nothing is sent
		programmes.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btnLuu).performClick();
		assertEquals("Bạn phải chọn chương trình trả thưởng trước khi lưu!", message());
		programmes.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.btnLuu).performClick();
		// The save runs in the background, so the test waits for the success message.
		waitFor(() -> message().equals("Lưu thành công!"));
		Map<String, String> sent = MainActivityTest.last("KhachHang_AnhChuKy");
		assertEquals("200001 900001 1 Phạm Thanh Bình 0903111201 1", sent.get("khId") + " " + sent.get("ctck_fk") + " " + sent.get("stt")
				+ " " + sent.get("nguoinhan") + " " + sent.get("sodt") + " " + sent.get("chupAnh1"));
	}
	
	@Test
	public void aCustomerWithoutRewardCannotSign() throws Exception {
		MainActivity main = signedIn();
		// Row 2's customer has no reward programme, so the save button becomes disabled.
		pick(main, 2);
		CaptureSignatureActivity screen = open(main, R.id.mnuTraThuong, CaptureSignatureActivity.class);
		waitFor(() -> !screen.findViewById(R.id.btnLuu).isEnabled());
		assertEquals("Khách hàng chưa có chương trình trả thưởng!", message());
	}
	
	@Test
	public void routeMapMarksTheCustomersOfTheChosenRoute() throws Exception {
		MainActivity main = signedInAt(10.7742, 106.7013);
		ToadotuyenKH map = open(main, R.id.mnuBanDoTuyen, ToadotuyenKH.class);
		// The map fragment's view holds a TextView at index 0 whose text lists the markers, one
		// per line.
		TextView markers = (TextView) ((android.view.ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
		waitFor(() -> markers.getText().toString().contains("12 Lê Lợi"));
		// The rep's own marker uses the location set by signedInAt().
		assertTrue(markers.getText().toString().contains("• Vị trí của tôi: 10.7742, 106.7013\n"));
		
		// Route position 1 adds the markers of that route's customers.
		map.tuyenbanhangSpinner.setSelection(1);
		waitFor(() -> markers.getText().toString().contains("• 102 Võ Văn Tần, P.6, Q.3: 10.7769, 106.6893\n"));
	}
	
	@Test
	public void directionsOpenTheRouteFromTheRepToTheCustomer() throws Exception {
		MainActivity main = signedInAt(10.7742, 106.7013);
		pick(main, 1);
		viewmap v = open(main, R.id.mnuChiDuong, viewmap.class);
		// The directions URL runs from the rep's location to the customer's stored coordinates.
		assertEquals("https://www.google.com/maps/dir/10.7742,106.7013/10.7741,106.7012",
				shadowOf((android.webkit.WebView) v.findViewById(R.id.webmapview)).getLastLoadedUrl());
	}
	
	/** Signs in with the device at lat, lon. */
	static MainActivity signedInAt(double lat, double lon) throws InterruptedException {
		MainActivity main = signedIn();
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(lat);
		gps.setLongitude(lon);
		// The last known GPS location is set after sign-in, before any screen reads it.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		return main;
	}
	
	/** Picks row i of the main screen's customers, which offers the customer actions. */
	static void pick(MainActivity main, int i) {
		shadowOf(main.lvKhachHang).performItemClick(i);
	}
	
	/** Chooses the entry (an options menu item or a customer action) and builds the screen it starts. */
	static <T extends Activity> T open(Activity from, int entry, Class<T> screen) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// A customer action comes from the popup that pick() opened. Any other entry falls back to
		// the activity's options menu.
		if (popup != null && popup.getMenu().findItem(entry) != null)
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(entry));
		else
			shadowOf(from).clickMenuItem(entry);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
	
	/** Taps a photo slot, chooses the camera (0) or the gallery (1) in the dialog it opens, and hands a picture back to host. */
	static void chupAnh(View slot, int choice, Activity host) throws Exception {
		slot.performClick();
		// Chooser item 0 is the camera and item 1 the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		if (choice == 0)
			camera(host);
		else
			gallery(host);
	}
	
	/** Acts as the camera that screen a called: writes a photo into the file the request's content Uri names, and returns. */
	static void camera(Activity a) throws Exception {
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		File file = new File(a.getExternalFilesDir(null), "myImage.jpg");
		// The request must carry the FileProvider Uri, under authority geso.best.opv.provider, of
		// myImage.jpg in the external files directory, which is the file written next.
		assertEquals(FileProvider.getUriForFile(a, "geso.best.opv.provider", file), request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		photo(file);
		// The camera returns no data intent, so the screen has to read the file it named.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
	}
	
	/** Acts as the gallery that screen a called: returns a picture the user picked. */
	static void gallery(Activity a) throws Exception {
		Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
		// The gallery result carries a file Uri of a photo written to the cache directory.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(new File(a.getCacheDir(), "thuvien.jpg")))));
	}
	
	/** Writes a plain green 320 x 240 photo into file. */
	static File photo(File file) throws Exception {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		// The photo has a single color at 320 × 240 and is written as JPEG at quality 90. The
		// try-with-resources closes the stream even if compressing fails.
		b.eraseColor(Color.rgb(120, 170, 90));
		try (OutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
