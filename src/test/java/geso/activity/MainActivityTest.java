/*
 * Drives the main screen after a sign-in with the sample account, checking both what is shown and
 * the parameters ServiceStub recorded for each web method. Choosing another route reloads the
 * customer list. Every customer action and options-menu entry makes exactly one call that carries
 * ddkdId 100501. A route change written offline is sent by the sync-up entry. The settings and
 * password screens are built from the Intents the menu starts, and the test checks what they store
 * or send.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.PopupMenu;

import geso.best.opv.R;
import geso.model.KhachHang;
import geso.stub.ServiceStub;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

public class MainActivityTest extends ScreenTest {
	@Test
	public void listsTheChosenRoutesCustomers() throws Exception {
		MainActivity main = signedIn();
		assertEquals("Nhà thuốc Thanh Bình\n12 Lê Lợi, P. Bến Nghé, Q.1", main.lvKhachHang.getItemAtPosition(1));
		
		main.spinnerTbh.setSelection(1);
		// The route change reloads customers on a worker thread. Waiting until tbhId holds the
		// second route and the progress dialog is closed keeps the count below from reading the
		// old list.
		waitFor(() -> MainActivity.tbhId.equals("300102") && !main.dialog.isShowing());
		assertEquals(4, main.lvKhachHang.getCount());
		assertEquals("Nhà thuốc Hồng Đức\n102 Võ Văn Tần, P.6, Q.3", main.lvKhachHang.getItemAtPosition(1));
	}
	
	@Test
	public void customerActionsAndMenuEntriesReachTheirResults() throws Exception {
		Location gps = new Location(LocationManager.GPS_PROVIDER);
		gps.setLatitude(10.7742);
		gps.setLongitude(106.7013);
		MainActivity main = signedIn();
		// The last known GPS fix is set on the activity's LocationManager shadow after sign-in, so
		// the visit and send-coordinates entries below send these values, which are checked as lat
		// and lon after the loop.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		
		// Clicking row 1 selects customer 200001 and opens the popup menu whose entries the loop
		// uses first.
		shadowOf(main.lvKhachHang).performItemClick(1);
		assertEquals("200001", main.khId);
		assertEquals("200001", MainActivity.info.currentKh.getMaKh());
		// Each row holds the menu item id, the web method it must call, and the message shown when
		// the call succeeds.
		Object[][] entries = {
			{R.id.mnuViengTham, "KhachHang_ViengThamNew", "Viếng thăm thành công!"},
			{R.id.mnuGhiChu, "KhachHang_GhiChuViengTham", "Lưu ghi chú thành công!"},
			{R.id.mnuGhiChuThatBai, "KhachHang_GhiChuViengThamThatBai", "Lưu ghi chú thành công!"},
			{R.id.mnuXacDinhToaDo, "KhachHang_XacDinhToaDo", "Cập nhật vị trí thành công!"},
			{R.id.mnuRoiKhoi, "KhachHang_RoiKhoi", "Rời khỏi thành công!"},
			{R.id.mnuNghiTruaBatDau, "DDKD_NghiTrua_BatDau", "Lưu thành công!"},
			{R.id.mnuNghiTruaKetThuc, "DDKD_NghiTrua_KetThuc", "Lưu thành công!"},
			{R.id.mnuThongBaoChuaDoc, "ThongBao_GetThongBaoChuaDoc", "Bạn có 2 thông báo chưa đọc."},
			{R.id.mnuGuiToaDo, "guiToaDoDDKD", "Gửi tọa độ thành công!"},
			{R.id.mnuDongBoXuong, "DongBoXuong_SanPham", "Đồng bộ xuống hoàn tất!"},
		};
		for (Object[] e : entries) {
			// Counting the calls before each click lets the check below demand exactly one new
			// call per entry, even if that method was called earlier.
			int calls = ServiceStub.calls((String) e[1]).size();
			// the customer actions from the menu a picked customer offers, the rest from the options menu
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			MenuItem action = popup.getMenu().findItem((Integer) e[0]);
			// An id found in the customer popup is clicked there; when findItem returns null, the
			// id is clicked in the activity's options menu instead.
			if (action != null) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(action);
			else shadowOf(main).clickMenuItem((Integer) e[0]);
			// The two note entries open a dialog holding an EditText, and their call is only made
			// once text is typed and the positive button is pressed.
			if (e[1].toString().contains("GhiChu")) {
				AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) shadowOf(note).getView()).setText("Chủ tiệm vắng");
				note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			assertEquals(e[2], shown(main));
			assertEquals(calls + 1, ServiceStub.calls((String) e[1]).size());
			assertEquals("100501", last(e[1]).get("ddkdId"));
		}
		// After the loop, the last recorded call of each method is the one its entry made, so
		// these lookups check what that entry sent.
		assertEquals("200001", last("KhachHang_RoiKhoi").get("khId"));
		assertEquals("Chủ tiệm vắng", last("KhachHang_GhiChuViengThamThatBai").get("ghichu"));
		assertEquals("10.7742", last("KhachHang_ViengThamNew").get("lat"));
		assertEquals("106.7013", last("guiToaDoDDKD").get("lon"));
	}
	
	@Test
	public void syncUpSendsAChangeMadeOffline() throws Exception {
		MainActivity main = signedIn();
		// Writes a route change for customer 200004 through the model's offline path, so the
		// sync-up below has a pending change to send.
		new KhachHang().CapNhatTuyen_Offline(main, MainActivity.info, "200004", "", "300101", "F8", "0");
		
		shadowOf(main).clickMenuItem(R.id.mnuDongBoLen);
		assertEquals("Đồng bộ lên hoàn tất! Xem kết quả trong Nhật ký đồng bộ.", shown(main));
		// The data parameter of DongBoLen_KhachHang must contain the customer's code set between #
		// signs.
		assertTrue(last("DongBoLen_KhachHang").get("data").contains("#200004#"));
		
		shadowOf(main).clickMenuItem(R.id.mnuNhatKyDongBo);
		// The sync-log screen is built from the Intent the menu started. Its rows appear later, so
		// the test waits for mainLayout to get a child.
		NhatKyDongBoActivity log = Robolectric.buildActivity(NhatKyDongBoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> log.mainLayout.getChildCount() > 0);
	}
	
	@Test
	public void settingIsSavedAndShownAgain() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.mnuCauHinh);
		// The Intent is kept so that the same settings screen can be built a second time below.
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		setting.chkSuDungKho.setChecked(true);
		setting.btnCauHinh.performClick();
		assertTrue(setting.isFinishing());
		
		// A fresh instance must show the box still checked, so the value was saved rather than
		// held by the first instance.
		setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertTrue(setting.chkSuDungKho.isChecked());
		assertEquals(false, setting.chkHtspdh.isChecked());
		// Signing in again reloads MainActivity.info, where the checked box shows as Sudungkho
		// "1".
		signedIn();
		assertEquals("1", MainActivity.info.Sudungkho);
	}
	
	@Test
	public void passwordChange() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.mnuDoiMatKhau);
		ThayDoiMatKhauActivity screen = Robolectric.buildActivity(ThayDoiMatKhauActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		screen.txtMatKhauCu.setText("123456");
		screen.txtMatKhauMoi.setText("654321");
		screen.txtMatKhauMoiConf.setText("654321");
		screen.btnSave.performClick();
		assertEquals("Đổi mật khẩu thành công!", shown(screen));
		// The new password is sent to DDKD_ThayDoiMatKhau as matkhaumoi.
		assertEquals("654321", last("DDKD_ThayDoiMatKhau").get("matkhaumoi"));
	}
}
