/*
 * Drives the stock screens through Robolectric. Each test signs in, gets the intent the main
 * screen started from a customer action or the options menu, builds that activity with open, fills
 * its widgets and clicks save. It then checks the alert text and the parameters of the last call
 * that ServiceStub recorded. Offline tests set MainActivity.info.runOnline to false before opening
 * a screen and then read what syncUp sends. The asserted strings show the wire formats: "id#qty"
 * pairs joined by ";" for stock, comma-joined ids for the audit and "id&qty" for display
 * programmes.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TableRow;

import geso.best.opv.R;
import geso.stub.ServiceStub;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Stock count, out-of-stock products, distributor stock, coverage audit and display registration. */
public class StockTest extends ScreenTest {
	@Test
	public void stockCountSendsTheCustomersAndTheCompetitorsStock() throws Exception {
		MainActivity main = signedIn();
		NhapTonKhoActivity screen = open(NhapTonKhoActivity.class, action(main, R.id.mnuNhapTonKho));
		// The customer tab has three boxes and the competitor tab has two; spIds later follows
		// editSoluong's order, so index 0 becomes 400001, index 1 becomes 400002 and index 2
		// becomes 400003.
		waitFor(() -> screen.editSoluong.size() == 3 && screen.editSoluong2.size() == 2);
		screen.editSoluong.get(0).setText("5");
		screen.editSoluong.get(1).setText("0");
		screen.editSoluong.get(2).setText("2");
		// The competitor boxes sit on the second tab, so the tab is switched before they are
		// filled.
		screen.tabHost.setCurrentTab(1);
		screen.editSoluong2.get(0).setText("3");
		screen.editSoluong2.get(1).setText("1");
		// coming back to the screen keeps what was typed
		screen.onStart();
		// onStart may show the loading dialog again, so saving waits until it has closed.
		waitFor(() -> !screen.dialog.isShowing());
		screen.btnLuu.performClick();
		assertEquals("Cập nhật thông tin thành công", shown(screen));
		assertEquals("200001", last("nhapTonKho").get("khId"));
		// A typed 0 is sent like any other quantity ("400002#0") instead of being dropped.
		assertEquals("400001#5;400002#0;400003#2", last("nhapTonKho").get("spIds"));
		// Competitor products are sent by name rather than by id, each name paired with its
		// quantity.
		assertEquals("Paracetamol 500mg hãng khác#3;Siro ho hãng khác#1", last("nhapTonKho").get("spIds2"));
		// A successful save marks the current customer as counted.
		assertEquals("1", MainActivity.info.currentKh.daKiemkho);
	}
	
	@Test
	public void stockCountRefusesAMissingQuantityAndHasNoListOffline() throws Exception {
		MainActivity main = signedIn();
		NhapTonKhoActivity screen = open(NhapTonKhoActivity.class, action(main, R.id.mnuNhapTonKho));
		waitFor(() -> screen.editSoluong.size() == 3);
		// The call count is taken before both refused saves, so the check after them proves that
		// neither save reached the server.
		int calls = ServiceStub.calls("nhapTonKho").size();
		// a blank competitor quantity does not clear the error of a blank customer quantity
		screen.btnLuu.performClick();
		assertEquals("Vui lòng nhập số lượng tồn cho các sản phẩm", message());
		for (EditText sl : screen.editSoluong) sl.setText("1");
		screen.btnLuu.performClick();
		assertEquals("Vui lòng nhập số lượng tồn cho các sản phẩm", message());
		assertEquals(calls, ServiceStub.calls("nhapTonKho").size());
		
		// The flag is read when a screen opens, so only screens opened after this line run
		// offline.
		MainActivity.info.runOnline = false;
		NhapTonKhoActivity offline = open(NhapTonKhoActivity.class, action(main, R.id.mnuNhapTonKho));
		waitFor(() -> !offline.dialog.isShowing());
		// Offline the customer table holds a single child, so saving has nothing to send and gives
		// a different message from the online one.
		assertEquals(1, offline.tbContent_KH.getChildCount());
		offline.btnLuu.performClick();
		assertEquals("Bạn chưa nhập thông tin!", message());
	}
	
	@Test
	public void outOfStockQuantitiesAreSentForTheCustomer() throws Exception {
		MainActivity main = signedIn();
		SanPhamHetTonActivity screen = open(SanPhamHetTonActivity.class, action(main, R.id.mnuSanPhamHetTon));
		// listView stays null until the products load, so the null check must come before the
		// child count.
		waitFor(() -> screen.listView != null && screen.listView.getChildCount() == 5);
		quantity(screen, 1).setText("0");
		quantity(screen, 3).setText("12");
		screen.btnLuu.performClick();
		assertEquals("Cập nhật thông tin thành công", shown(screen.updateDialog));
		assertEquals("200001", last("nhapTonKho").get("khId"));
		// Only the rows with a typed quantity are sent, rows 1 and 3 here, and the online call
		// identifies them by product code.
		assertEquals("SP002#0;SP004#12", last("nhapTonKho").get("spIds"));
	}
	
	@Test
	public void outOfStockOfflineIsKeptUntilTheSyncUp() throws Exception {
		MainActivity main = signedIn();
		MainActivity.info.runOnline = false;
		SanPhamHetTonActivity screen = open(SanPhamHetTonActivity.class, action(main, R.id.mnuSanPhamHetTon));
		waitFor(() -> screen.listView != null && screen.listView.getChildCount() == 5);
		screen.btnLuu.performClick();
		// Offline the rule is at least one quantity, unlike the stock count, which needs every
		// box.
		assertEquals("Vui lòng nhập số lượng cho ít nhất một sản phẩm", message());
		quantity(screen, 0).setText("3");
		screen.btnLuu.performClick();
		assertEquals("Cập nhật thông tin thành công", shown(screen.updateDialog));
		
		Map<String, String> sent = syncUp(main, "DongBoLen_KhachHangKho");
		assertEquals("200001", sent.get("khId"));
		// The offline record names the product by id (400001) where the online call above used the
		// code.
		assertEquals("400001#3", sent.get("spIds"));
	}
	
	@Test
	public void distributorStockIsShownAsATable() throws Exception {
		MainActivity main = signedIn();
		// The distributor stock comes from the options menu, not from a customer action, so the
		// started intent is taken straight from the main screen.
		shadowOf(main).clickMenuItem(R.id.mnuTonHienTai);
		TonHienTaiPdaActivity screen = open(TonHienTaiPdaActivity.class, shadowOf(main).getNextStartedActivity());
		waitFor(() -> shadowOf(screen.webview).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(screen.webview).getLastLoadDataWithBaseURL().data;
		// Each row holds the code, a left-aligned name and two numbers.
		assertTrue(page.contains("<td>SP003</td><td style = \"text-align:left; padding-left: 5px;\">Siro ho thảo dược 100ml</td><td>120</td><td>24</td>"));
		// The page template's placeholder must have been replaced by the rows.
		assertFalse(page.contains("____CONTENT____"));
	}
	
	@Test
	public void coverageAuditSendsTheTickedProducts() throws Exception {
		MainActivity main = signedIn();
		// The load count is taken first, so the next check proves that opening online fetches the
		// product list exactly once.
		int loads = ServiceStub.calls("getSanphamList").size();
		AuditDoPhuActivity screen = open(AuditDoPhuActivity.class, audit(main));
		assertEquals(loads + 1, ServiceStub.calls("getSanphamList").size());
		assertEquals(5, screen.tbContent.getChildCount());
		screen.txtAutoKh.setText("Nhà thuốc Thanh Bình");
		screen.btnLuu.performClick();
		// Plain text that is not in the "name [ id ]" form of the drop-down list is refused.
		assertEquals("Khách hàng không hợp lệ, vui lòng chọn khách hàng trong danh sách xổ xuống", message());
		screen.txtAutoKh.setText("Nhà thuốc Thanh Bình [ 200001 ]");
		screen.btnLuu.performClick();
		assertEquals("Vui lòng chọn sản phẩm", message());
		// chkAll ticks every row, so all five ids are sent comma-joined in row order.
		screen.chkAll.performClick();
		screen.btnLuu.performClick();
		assertEquals("Cập nhật thông tin thành công", shown(screen.updateDialog));
		assertEquals("200001", last("UploadDoPhu").get("khId"));
		assertEquals("400001,400002,400003,400004,400005", last("UploadDoPhu").get("spIds"));
	}
	
	@Test
	public void coverageAuditOfflineIsKeptUntilTheSyncUp() throws Exception {
		MainActivity main = signedIn();
		MainActivity.info.runOnline = false;
		int loads = ServiceStub.calls("getSanphamList").size();
		AuditDoPhuActivity screen = open(AuditDoPhuActivity.class, audit(main));
		// Offline, opening does not call getSanphamList at all.
		assertEquals(loads, ServiceStub.calls("getSanphamList").size());
		screen.txtAutoKh.setText("Nhà thuốc Phúc An [ 200002 ]");
		// Row 1 maps to 400002, so the table has no header row ahead of the products.
		tick(screen, 1);
		screen.btnLuu.performClick();
		assertEquals("Cập nhật thông tin thành công", shown(screen.updateDialog));
		
		Map<String, String> sent = syncUp(main, "DongBoLen_AuditDoPhu");
		assertEquals("200002", sent.get("khId"));
		assertEquals("400002", sent.get("spIds"));
	}
	
	@Test
	public void displayRegistrationSendsTheTickedProgrammes() throws Exception {
		MainActivity main = signedIn();
		Activity_DKTrungBay screen = open(Activity_DKTrungBay.class, action(main, R.id.mnuDangKyTrungBay));
		waitFor(() -> screen.listviewTB.getChildCount() == 2);
		// The first row is kept so that the rebuild check can tell when the list replaces it.
		ViewGroup row = (ViewGroup) screen.listviewTB.getChildAt(0);
		screen.btnLuu.performClick();
		assertEquals("Chưa chọn chương trình đăng ký trưng bày !", message());
		((CheckBox) row.findViewById(R.id.ckTB)).performClick();
		screen.btnLuu.performClick();
		assertEquals("Vui lòng nhập số lượng !", message());
		EditText soDk = (EditText) row.findViewById(R.id.selected);
		soDk.setText("0");
		screen.btnLuu.performClick();
		// A quantity of 0 gets its own message, and clearing the box returns to the blank-quantity
		// message.
		assertEquals("Vui lòng nhập số lượng lớn hơn 0 !", message());
		soDk.setText("");
		screen.btnLuu.performClick();
		assertEquals("Vui lòng nhập số lượng !", message());
		soDk.setText("3");
		// rows built again, as when they scroll off screen and back, keep the tick and the quantity
		screen.adapter.notifyDataSetChanged();
		// Waiting until row 0 is a new view ensures the save reads tick and quantity from state
		// kept outside the old row views.
		waitFor(() -> screen.listviewTB.getChildAt(0) != row);
		screen.btnLuu.performClick();
		assertEquals("Đăng ký thành công!", shown(Activity_DKTrungBay.progDialog));
		assertEquals("200001", last("ThemChuongTrinhTBm").get("khId"));
		// The programme id and its quantity are joined with "&".
		assertEquals("800001&3", last("ThemChuongTrinhTBm").get("CTTB"));
	}
	
	/** Picks the route's first customer on the main screen and chooses customer action id. */
	static Intent action(MainActivity main, int id) {
		// customerAction returns the main screen after choosing the action, and the intent is
		// taken from the activity it started.
		return shadowOf(customerAction(main, 1, id)).getNextStartedActivity();
	}
	
	/** The audit from the options menu, with the route's customers as its choices. */
	static Intent audit(MainActivity main) {
		shadowOf(main).clickMenuItem(R.id.mnuAuditDoPhu);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The autoKh extra lists customers as "name [ id ]" joined by ";", the same form that
		// txtAutoKh must match.
		assertTrue(intent.getStringExtra("autoKh").startsWith("Nhà thuốc Thanh Bình [ 200001 ];Nhà thuốc Phúc An [ 200002 ];"));
		return intent;
	}
	
	/** Syncs up from the main screen's menu and returns what the one call to method sent. */
	static Map<String, String> syncUp(MainActivity main, String method) throws InterruptedException {
		int calls = ServiceStub.calls(method).size();
		shadowOf(main).clickMenuItem(R.id.mnuDongBoLen);
		// The sync-up result message is discarded; waiting for it makes sure the upload has
		// finished before the calls are counted.
		shown(main);
		// Exactly one new call is required, so last returns the parameters of this sync-up.
		assertEquals(calls + 1, ServiceStub.calls(method).size());
		return last(method);
	}
	
	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume, so its views and load jobs
		// exist before the test touches its fields.
		return Robolectric.buildActivity(c, intent).setup().get();
	}
	
	/** The message of the last alert, once the screen's progress dialog has closed. */
	static String shown(Dialog progress) throws InterruptedException {
		waitFor(() -> !progress.isShowing());
		return message();
	}

	
	/** The quantity box in the product's row of the out-of-stock list. */
	static EditText quantity(SanPhamHetTonActivity screen, int row) {
		// The quantity box is the first child of the row view.
		return (EditText) ((ViewGroup) screen.listView.getChildAt(row)).getChildAt(0);
	}
	
	/**
	 * The tick box is the row's second cell, at index 1.
	 */
	static void tick(AuditDoPhuActivity screen, int row) {
		((TableRow) screen.tbContent.getChildAt(row)).getChildAt(1).performClick();
	}
}
