/*
 * Drives each report of the main screen's menu through Robolectric. open() signs in, taps the menu
 * item, builds the activity it starts and waits until the WebView has a page and any customer box
 * has its list. The tests then change filters with pick(), spinners or check boxes and press the
 * search button through search(), which waits for a newly loaded page. Each test checks both the
 * HTML, through shows() and page(), and the parameters that ServiceStub recorded for the screen's
 * last web method call, through last(). The helpers keep no state of their own and depend on
 * ScreenTest starting the server before every test.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TableRow;

import geso.best.opv.R;
import geso.model.Model;
import geso.stub.ServiceStub;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The report screens of the main screen's "Báo cáo" menu, against the stand-in server. */
public class BaoCaoTest extends ScreenTest {
	@Test
	public void orderLineDetailShowsTheOrdersAndFiltersByCustomer() throws Exception {
		BaoCaoChiTietDonHangActivity a = open(R.id.mnuBaoCaoChiTietDonHang, BaoCaoChiTietDonHangActivity.class);
		shows(a, ">700102 - Nhà thuốc Kim Tiền $ - Chưa duyệt</td>", "<td style=\"color:#330033;\"  >Dầu gió 12ml (khuyến mãi)</td>",
				"<td style=\"color:red;\"  >Men tiêu hóa gói</td>");
		// The end date defaults to today, formatted by RootActivity.getDateTime(), and is read
		// from the request the screen sent while opening.
		assertEquals(RootActivity.getDateTime(), last("BaoCao_ChiTietDonHang").get("denngay"));
		
		// pick() first clears the box so the dropdown lists every customer, then taps the row
		// whose text matches exactly, including the leading space, the phone and the id.
		pick(a.autoKH, " Nhà thuốc Thanh Bình -- 0903111201 -- 200001");
		assertFalse(search(a).contains("Kim Tiền"));
		assertEquals("200001", last("BaoCao_ChiTietDonHang").get("khId"));
		pick(a.autoKH, " Nhà thuốc Hồng Đức -- 0903111204 -- 200004");
		// A customer with no order lines gets the screen's no-data text instead of a table.
		assertTrue(search(a).contains("Không có dữ liệu báo cáo."));
	}
	
	@Test
	public void customerDebtIsOfTheChosenDistributor() throws Exception {
		BaoCaoCongNoKhachHangActivity a = open(R.id.mnuBaoCaoCongNoKhachHang, BaoCaoCongNoKhachHangActivity.class);
		// With no distributor chosen yet, the first request sends an empty nppId.
		assertEquals("", last("BaoCao_CongNoKhachHang").get("nppId"));
		shows(a, "Nhà thuốc Hồng Đức", ">" + Model.dfInt.format(375170) + "</td></tr>");
		
		// Spinner position 1 is distributor 106210, and its totals change from 375170 to 137580.
		a.spinnerTbh.setSelection(1);
		assertFalse(search(a).contains("Nhà thuốc Hồng Đức"));
		assertEquals("106210", last("BaoCao_CongNoKhachHang").get("nppId"));
		shows(a, ">" + Model.dfInt.format(137580) + "</td></tr>");
		
		// a customer chosen and then cleared no longer filters the report
		pick(a.autoKH, " Nhà thuốc Thanh Bình -- 0903111201 -- 200001");
		// The clear button beside the box empties the chosen customer, so the next request sends
		// an empty khId.
		a.findViewById(R.id.btnRemoveSanPham).performClick();
		search(a);
		assertEquals("", last("BaoCao_CongNoKhachHang").get("khId"));
		
		int calls = ServiceStub.calls("BaoCao_CongNoKhachHang").size();
		// End year position 0 comes before the start year. Idling lets the spinner's listener run
		// before the button is pressed.
		a.spinnerDNam.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		a.btnSearch.performClick();
		assertEquals("Từ năm phải nhỏ hơn hoặc bằng đến năm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(calls, ServiceStub.calls("BaoCao_CongNoKhachHang").size());
	}
	
	@Test
	public void productCoverageShowsEachProductsCustomers() throws Exception {
		BaoCaoDoPhuSanPhamActivity a = open(R.id.mnuBaoCaoDoPhuSanPham, BaoCaoDoPhuSanPhamActivity.class);
		shows(a, "<td>Paracetamol 500mg</td>", "<td  colspan=\"2\" >Nhà thuốc Hồng Đức</td>");
		
		pick(a.autoKH, " SP002 -- Vitamin C 500mg -- 400002");
		assertFalse(search(a).contains("Paracetamol"));
		// The product's id, the last field of the entry, is sent as sanpham_fk. Clearing the box
		// sends "" again.
		assertEquals("400002", last("Dophu_GetDophu").get("sanpham_fk"));
		// the product removed again no longer filters the report
		a.findViewById(R.id.btnRemoveSanPham).performClick();
		search(a);
		assertEquals("", last("Dophu_GetDophu").get("sanpham_fk"));
	}
	
	@Test
	public void salesByProductGroupsByCustomerUntilOneIsChosen() throws Exception {
		BaoCaoDoanhSoSanPhamActivity a = open(R.id.mnuBaoCaoDoanhSoSanPham, BaoCaoDoanhSoSanPhamActivity.class);
		// The #FFFFCC row is the per-customer group header, which disappears once a single
		// customer is chosen.
		shows(a, "background:#FFFFCC;\"> <td >Nhà thuốc Hồng Đức</td>", "<td >Siro ho thảo dược 100ml</td>", ">" + Model.dfInt.format(667000) + "</td></tr>");
		
		// With the invoice box ticked, the request sends hoadon "1".
		a.hoadonCheckBox.setChecked(true);
		pick(a.autoKH, " Nhà thuốc Thanh Bình -- 0903111201 -- 200001");
		assertFalse(search(a).contains("#FFFFCC"));
		assertEquals("1", last("BaoCao_DoanhSoTheoSanPham").get("hoadon"));
		assertEquals("200001", last("BaoCao_DoanhSoTheoSanPham").get("khId"));
	}
	
	@Test
	public void dailySalesShowADayRowAndTheCustomers() throws Exception {
		BaoCaoDoanhSoTrongNgayActivity a = open(R.id.mnuBaoCaoDoanhSoTrongNgay, BaoCaoDoanhSoTrongNgayActivity.class);
		shows(a, ">2026-12-11</td>", ">Nhà thuốc Kim Tiền $</td>", ">" + Model.dfInt.format(783000) + "</td></tr>");
		// laytheotdv is "0" on the first load and becomes "1" after the box is clicked.
		assertEquals("0", last("BaoCao_DoanhSoTrongNgay").get("laytheotdv"));
		
		a.cbLayTheoTDV.performClick();
		search(a);
		assertEquals("1", last("BaoCao_DoanhSoTrongNgay").get("laytheotdv"));
	}
	
	@Test
	public void monthlySalesAreOfTheCurrentMonth() throws Exception {
		BaoCaoDoanhSoTrongThangActivity a = open(R.id.mnuBaoCaoDoanhSoTrongThang, BaoCaoDoanhSoTrongThangActivity.class);
		assertEquals(RootActivity.getDateTime("yyyy-MM"), last("BaoCao_DoanhSoTrongThang").get("thang"));
		shows(a, ">Nhà thuốc Kim Tiền $</td>", ">" + Model.dfInt.format(2890000) + "&nbsp</td></tr>");
	}
	
	@Test
	public void quarterlySalesAreOfTheCurrentQuarter() throws Exception {
		BaoCaoDoanhSoTrongQuyActivity a = open(R.id.mnuBaoCaoDoanhSoTrongQuy, BaoCaoDoanhSoTrongQuyActivity.class);
		// Calendar.MONTH counts from 0, so MONTH / 3 + 1 gives the quarter 1 to 4. For example,
		// November is 10, and 10 / 3 + 1 = 4.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) / 3 + 1 + "", last("BaoCao_DoanhSoTrongQuy").get("quy"));
		shows(a, ">Nhà thuốc Kim Tiền $</td>", ">" + Model.dfInt.format(8670000) + "&nbsp</td></tr>");
	}
	
	@Test
	public void quarterlyShareShowsTheGroupsOfEachCustomer() throws Exception {
		BaoCaoDoanhSoTyTrongTrongQuyActivity a = open(R.id.mnuBaoCaoDoanhSoTyTrongTrongQuy, BaoCaoDoanhSoTyTrongTrongQuyActivity.class);
		// This report does not use the spinner, so it stays hidden.
		assertEquals(View.GONE, a.spinnerTbh.getVisibility());
		shows(a, "<td colspan=\"2\">Nhà thuốc Kim Tiền $</td>", "<td>Vitamin</td> <td>40</td> <td>" + Model.dfInt.format(1500000) + "</td>");
	}
	
	@Test
	public void routeCustomersOfAWeekday() throws Exception {
		BaoCaoKhachHangActivity a = open(R.id.mnuBaoCaoKhachHang, BaoCaoKhachHangActivity.class);
		// The first load sends an empty ngayId. Choosing spinner position 1 sends "2".
		assertEquals("", last("BaoCao_KhachHang").get("ngayId"));
		shows(a, "<td>Nhà thuốc Hồng Đức</td> <td>102 Võ Văn Tần, P.6, Q.3</td> <td>HD-2026-004</td>");
		
		a.spinnerTbh.setSelection(1);
		// Idling runs the spinner's selection listener before search() presses the button.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(search(a).contains("Hồng Đức"));
		assertEquals("2", last("BaoCao_KhachHang").get("ngayId"));
		shows(a, "<td>Nhà thuốc Phúc An</td>");
	}
	
	@Test
	public void promotionTrackingFiltersOnTheScreen() throws Exception {
		BaoCaoTheoDoiKMActivity a = open(R.id.mnuBaoCaoTheoDoiKM, BaoCaoTheoDoiKMActivity.class);
		shows(a, "<td>Paracetamol 500mg</td> <td>20</td> <td>2</td>");
		int calls = ServiceStub.calls("BaoCao_TheoDoiHangKM").size();
		
		pick(a.autoSP, " Dầu gió 12ml -- 400005");
		assertFalse(page(a).contains("Paracetamol"));
		shows(a, "<td colspan=\"3\">Nhà thuốc Thanh Bình</td>");
		assertEquals(calls, ServiceStub.calls("BaoCao_TheoDoiHangKM").size());
		// Pressing the search button fetches the report again, and Paracetamol is back on the page
		// although the product is still in the box.
		assertTrue(search(a).contains("Paracetamol"));
		
		// "Xem báo cáo" pressed before the customers and products have come back
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.mnuBaoCaoTheoDoiKM);
		// holdServer() blocks the server, which answers one request at a time, so the screen's
		// list requests wait. The button is then pressed before the lists arrive.
		CountDownLatch release = holdServer();
		BaoCaoTheoDoiKMActivity early = Robolectric.buildActivity(BaoCaoTheoDoiKMActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		early.findViewById(R.id.btnSearch).performClick();
		// Releasing the server lets the queued requests finish. The report must still show its
		// first row once the product list has arrived and the progress dialog has closed.
		release.countDown();
		waitFor(() -> early.autoSP.getAdapter() != null && !early.dialog.isShowing());
		shows(early, "<td>Paracetamol 500mg</td> <td>20</td> <td>2</td>");
	}
	
	@Test
	public void actualAgainstTargetWithItsTotals() throws Exception {
		BaoCaoThucDatChiTieuActivity a = open(R.id.mnuBaoCaoThucDatChiTieu, BaoCaoThucDatChiTieuActivity.class);
		assertEquals(RootActivity.getDateTime(), last("BaoCao_GetThucDatChitieuSR").get("dengay"));
		shows(a, ">Vitamin C 500mg $</td>", ">Tổng</th>", ">4.440</th>");
	}
	
	@Test
	public void salesByRouteAndByTheCustomersOfARoute() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.mnuDoanhSoTuyen);
		// This screen's intent is only started after the menu's work ends, so the test waits for
		// it before building the activity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		DoanhSoTuyenActivity a = Robolectric.buildActivity(DoanhSoTuyenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Child 0 of tbContent is the header row, so a count of 2 means one data row, read through
		// cell(a, 1, …).
		assertEquals(2, a.tbContent.getChildCount());
		assertEquals("Tuyến thứ 5 - Quận 3", cell(a, 1, 0));
		assertEquals("9.800.000", cell(a, 1, 1));
		
		// The second spinner entry switches to the customers of a route, which changes the first
		// column's header.
		a.tbh.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tên khách hàng", a.hdTen.getText());
		assertEquals(2, a.tbContent.getChildCount());
		assertEquals("Nhà thuốc Phúc An", cell(a, 1, 0));
	}
	
	/** Opens a report from the main screen's menu, as a user does, and waits for its page and its lists. */
	static <T extends Activity> T open(int menuItem, Class<T> screen) throws InterruptedException {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(menuItem);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Checking the intent's target first makes a wrongly wired menu item fail here rather than
		// with a cast error.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		AutoCompleteTextView auto = a.findViewById(R.id.autoKH);
		// Screens without an autoKH box leave auto null, and then only the page is awaited.
		waitFor(() -> page(a) != null && (auto == null || auto.getAdapter() != null));
		return a;
	}
	
	/** Asserts that the screen's page holds each part. */
	static void shows(Activity a, String... parts) {
		for (String part : parts) assertTrue(part, page(a).contains(part));
	}
	
	/** The HTML the screen's WebView shows last. */
	static String page(Activity a) {
		WebView webview = a.findViewById(R.id.webview);
		// Returns null while the WebView has never been loaded with data.
		return shadowOf(webview).getLastLoadDataWithBaseURL() == null ? null : shadowOf(webview).getLastLoadDataWithBaseURL().data;
	}
	
	/** Presses "Xem báo cáo" and returns the new page. */
	static String search(Activity a) throws InterruptedException {
		WebView webview = a.findViewById(R.id.webview);
		// The load record is compared by reference, not by its HTML, so a reload counts even when
		// the page text is unchanged.
		Object before = shadowOf(webview).getLastLoadDataWithBaseURL();
		// Pending selection listeners run before the click, so the request uses the latest
		// filters.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> shadowOf(webview).getLastLoadDataWithBaseURL() != before);
		return page(a);
	}
	
	/** Opens the whole list with the clear button beside the box and taps entry in it, as a user does. */
	static void pick(AutoCompleteTextView box, String entry) throws InterruptedException {
		((View) box.getParent()).findViewById(box.getId() == R.id.autoSP ? R.id.btnXoaSP : R.id.btnRemoveSanPham).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		box.showDropDown();
		// AutoCompleteTextView has no getter for its popup, so the private mPopup field is read to
		// reach the dropdown's ListView.
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).equals(entry)) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		assertEquals(entry, box.getText().toString());
	}
	
	static String cell(DoanhSoTuyenActivity a, int row, int column) {
		// The table's cells are EditTexts inside TableRows, at the given row and column.
		return ((EditText) ((TableRow) a.tbContent.getChildAt(row)).getChildAt(column)).getText().toString();
	}
}
