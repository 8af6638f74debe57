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
import android.widget.EditText;
import android.widget.PopupMenu;

import geso.best.opv.R;
import geso.model.KhachHang;
import geso.stub.ServiceStub;

import java.util.Map;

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
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
		
		shadowOf(main.lvKhachHang).performItemClick(1);
		assertEquals("200001", main.khId);
		assertEquals("200001", MainActivity.info.currentKh.getMaKh());
		Object[][] actions = {
			{R.id.mnuViengTham, "KhachHang_ViengThamNew", "Viếng thăm thành công!"},
			{R.id.mnuGhiChu, "KhachHang_GhiChuViengTham", "Lưu ghi chú thành công!"},
			{R.id.mnuGhiChuThatBai, "KhachHang_GhiChuViengThamThatBai", "Lưu ghi chú thành công!"},
			{R.id.mnuXacDinhToaDo, "KhachHang_XacDinhToaDo", "Cập nhật vị trí thành công!"},
			{R.id.mnuRoiKhoi, "KhachHang_RoiKhoi", "Rời khỏi thành công!"},
		};
		for (Object[] a : actions) {
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem((Integer) a[0]));
			if (a[0].equals(R.id.mnuGhiChu) || a[0].equals(R.id.mnuGhiChuThatBai)) {
				AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) shadowOf(note).getView()).setText("Chủ tiệm vắng");
				note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			assertEquals(a[2], shown(main));
			Map<String, String> sent = last(a[1]);
			assertEquals("200001", sent.get("khId"));
			if (sent.containsKey("ghichu")) assertEquals("Chủ tiệm vắng", sent.get("ghichu"));
			else assertEquals("10.7742", sent.get("lat"));
		}
		
		Object[][] menu = {
			{R.id.mnuNghiTruaBatDau, "DDKD_NghiTrua_BatDau", "Bắt đầu nghỉ trưa lúc 11:30"},
			{R.id.mnuNghiTruaKetThuc, "DDKD_NghiTrua_KetThuc", "Kết thúc nghỉ trưa lúc 12:30"},
			{R.id.mnuThongBaoChuaDoc, "ThongBao_GetThongBaoChuaDoc", "Bạn có 2 thông báo chưa đọc."},
			{R.id.mnuGuiToaDo, "guiToaDoDDKD", "Gửi tọa độ thành công!"},
			{R.id.mnuDongBoXuong, "DongBoXuong_SanPham", "Đồng bộ xuống hoàn tất!"},
		};
		for (Object[] m : menu) {
			int calls = ServiceStub.calls((String) m[1]).size();
			shadowOf(main).clickMenuItem((Integer) m[0]);
			assertEquals(m[2], shown(main));
			assertEquals(calls + 1, ServiceStub.calls((String) m[1]).size());
			assertEquals("100501", last(m[1]).get("ddkdId"));
		}
		assertEquals("10.7742", last("guiToaDoDDKD").get("lat"));
	}
	
	@Test
	public void syncUpSendsAChangeMadeOffline() throws Exception {
		MainActivity main = signedIn();
		new KhachHang().CapNhatTuyen_Offline(main, MainActivity.info, "200004", "", "300101", "F8", "0");
		
		shadowOf(main).clickMenuItem(R.id.mnuDongBoLen);
		assertEquals("Đồng bộ lên hoàn tất! Xem kết quả trong Nhật ký đồng bộ.", shown(main));
		assertTrue(last("DongBoLen_KhachHang").get("data").contains("#200004#"));
		
		shadowOf(main).clickMenuItem(R.id.mnuNhatKyDongBo);
		NhatKyDongBoActivity log = Robolectric.buildActivity(NhatKyDongBoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> log.mainLayout.getChildCount() > 0);
	}
	
	@Test
	public void settingIsSavedAndShownAgain() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.mnuCauHinh);
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		setting.chkSuDungKho.setChecked(true);
		setting.btnCauHinh.performClick();
		assertTrue(setting.isFinishing());
		
		setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		assertTrue(setting.chkSuDungKho.isChecked());
		assertEquals(false, setting.chkHtspdh.isChecked());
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
		assertEquals("654321", last("DDKD_ThayDoiMatKhau").get("matkhaumoi"));
	}
	
	/** The parameters of the last call to a web method. */
	static Map<String, String> last(Object method) {
		java.util.List<ServiceStub.Call> calls = ServiceStub.calls((String) method);
		return calls.get(calls.size() - 1).params;
	}
}
