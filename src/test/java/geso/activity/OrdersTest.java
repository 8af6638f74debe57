/*
 * Tests reach orders the way a user does: after sign-in, through the main screen's customer popup
 * or the order list. They change products, quantities and promotion choices through the order
 * screen's views and dialogs. Each test checks both what is shown and the parameters of the last
 * recorded call to createDonHang, updateDonHang and the other web methods. Work runs on worker
 * threads, so each step waits on the main looper until a dialog closes, a message appears or a
 * call is recorded. The offline test stops ServiceStub's server and restarts it in finally.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import geso.best.opv.R;
import geso.stub.ServiceStub;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Orders: the order list, order entry with its promotions, rewards, accumulation and programmes. */
public class OrdersTest extends ScreenTest {
	/** Lets the order screen's last server checks (CheckDongBoGame) come back before the next test. */
	@After
	public void settle() throws InterruptedException {
		// 25 rounds of 20 ms give worker threads about half a second to post their results, and
		// each idle runs them on the main looper so they do not land in the next test.
		for (int i = 0; i < 25; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	
	@Test
	public void newOrderIsPricedPromotedAndSaved() throws Exception {
		MainActivity main = signedIn();
		NhapDonHangActivity order = newOrder(main, 1);
		assertEquals("Nhà thuốc Thanh Bình", ((TextView) order.findViewById(R.id.khInfo)).getText().toString());
		// the suggested quantity of Paracetamol, 10 x 25,000 + 5% VAT
		assertEquals("10", order.editSoluong.get(0).getText().toString());
		// 10 × 25,000 = 250,000, plus 12,500 of VAT, gives 262,500.
		assertEquals("262,500  vnđ", order.thanhTien.getText().toString());
		// pick puts the new product at row 0, so index 0 below is SP002 and the suggested
		// Paracetamol line moves down. That matches the SP002-first order of sanpham checked
		// later.
		pick(order, "SP002");
		// 33600 is the unit price with VAT: 32000 × 1.05, where 32000 is the price sent in
		// sanpham.
		assertEquals("33600", order.editDongia.get(0).getText().toString());
		order.editSoluong.get(0).setText("5");
		// 5 × 32,000 = 160,000 for the line, and the total becomes 262,500 + 160,000 × 1.05 =
		// 262,500 + 168,000 = 430,500.
		assertEquals("160,000", order.editThanhtien.get(0).getText().toString());
		assertEquals("430,500  vnđ", order.thanhTien.getText().toString());
		
		// the display and accumulation programmes to pay with this order
		order.findViewById(R.id.imagebtnchon).performClick();
		AlertDialog programmes = ShadowAlertDialog.getLatestAlertDialog();
		// Ticking items 0 and 1 and confirming is what later sends TB-Q2 as dsCTTB and TL-T5 as
		// dsCTTL.
		shadowOf(programmes).clickOnItem(0);
		shadowOf(programmes).clickOnItem(1);
		programmes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle runs the dismissal and the callbacks posted to the main looper before the next
		// click.
		shadowOf(Looper.getMainLooper()).idle();
		// opened again and left with "Hủy", they stay chosen
		order.findViewById(R.id.imagebtnchon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		// The message gets a second line on this customer, so the wait matches only its start and
		// the full text is checked next.
		waitFor(() -> message().startsWith("Lưu thành công!"));
		assertEquals("Lưu thành công!\nGiấy phép kinh doanh của khách hàng còn hiệu lực.", message());
		// sanpham lists the lines newest first, each as code&quantity&price without VAT&VAT rate,
		// joined by semicolons.
		assertEquals("SP002&5&32000&5.0;SP001&10&25000&5.0", last("createDonHang").get("sanpham"));
		assertEquals("KM-PARA-01#700001#1#0#Vitamin C 500mg#1;CK-DS-01#700002#1#10000#-1#-1", last("createDonHang").get("khuyenmai"));
		assertEquals("TB-Q2", last("createDonHang").get("dsCTTB"));
		assertEquals("TL-T5", last("createDonHang").get("dsCTTL"));
		// the promotions the server kept for order 1000101, as red rows under the products
		assertEquals(4, order.tbContent.getChildCount());
		assertEquals("Vitamin C 500mg", order.editTen2.get(2).getText().toString());
		
		// the second save, without applying promotions again, updates the order and closes the screen
		order.findViewById(R.id.btnLuu).performClick();
		// This save follows the first without a fresh apply, so a question is asked. The negative
		// button saves as it is, and because the order already has id 1000101 it goes to
		// updateDonHang rather than createDonHang.
		assertEquals("Đơn hàng chưa áp khuyến mại, bạn có muốn áp khuyến mại cho đơn hàng?", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(order::isFinishing);
		assertEquals("1000101", last("updateDonHang").get("dhId"));
		// Calling onStart by hand, as when the main screen comes back to the front, makes it show
		// the message that the finished order screen left.
		main.onStart();
		assertEquals("Lưu thành công!", message());
	}
	
	@Test
	public void promotionsToChooseOrSharingProductsAreSettledInTheDialog() throws Exception {
		MainActivity main = signedIn();
		// a gift of any two products: the whole quantity goes to the first one, the rep spreads it
		NhapDonHangActivity order = newOrder(main, 2);
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		// The promotion dialog opens on a worker thread's result and is found by its btnUndoAll
		// view among any other shown dialogs.
		waitFor(() -> promotionDialog() != null);
		Dialog dialog = promotionDialog();
		LinearLayout block = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.mainLayout)).getChildAt(0);
		// The first product's quantity field carries the numeric view id 200002 and starts with
		// the promotion's whole quantity, 2.
		EditText first = (EditText) block.findViewById(200002);
		assertEquals("2", first.getText().toString());
		// The second product's field is reached by position: child 1 of the block, its child 1,
		// then that child's child 1.
		EditText second = (EditText) ((LinearLayout) ((LinearLayout) block.getChildAt(1)).getChildAt(1)).getChildAt(1);
		second.setText("1");
		dialog.findViewById(R.id.btnSave).performClick();
		// 2 + 1 = 3 exceeds the allowed 2, so nothing is saved. After the first field drops to 1,
		// 1 + 1 = 2 passes.
		assertEquals("Tổng lượng sản phẩm CTKM 1 vượt quá số lượng cho phép (2)", message());
		first.setText("1");
		dialog.findViewById(R.id.btnSave).performClick();
		waitFor(() -> message().startsWith("Lưu thành công!"));
		// Each chosen product becomes its own KM-CHON-02 entry in khuyenmai.
		assertEquals("KM-CHON-02#700003#1#0#Vitamin C 500mg#1;KM-CHON-02#700003#1#0#Men tiêu hóa gói#1", last("createDonHang").get("khuyenmai"));
		
		// two promotions on the same product: saving waits until they are adjusted in the chosen order
		order = newOrder(main, 3);
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		waitFor(() -> promotionDialog() != null);
		Dialog shared = promotionDialog();
		// The visible warningLayout and two adapter rows confirm the shared-product case before a
		// save is tried.
		assertEquals(View.VISIBLE, shared.findViewById(R.id.warningLayout).getVisibility());
		assertEquals(2, ((RecyclerView) shared.findViewById(R.id.RecyclerViewKM)).getAdapter().getItemCount());
		shared.findViewById(R.id.btnSave).performClick();
		assertEquals("Có chương trình khuyến mại dùng chung sản phẩm. Bạn phải nhấn 'Điều Chỉnh' trước !", message());
		shared.findViewById(R.id.btnDieuChinh).performClick();
		waitFor(() -> shared.findViewById(R.id.warningLayout).getVisibility() == View.GONE);
		// chuoiSort lists the two promotions in their chosen order, with positions 0 and 1, and
		// the adjustment call sends dieuchinh as 1.
		assertEquals("KM-PARA-01#0#700001#1;KM-PARA-05#1#700004#1", last("ApKhuyenMaiDonHang").get("chuoiSort"));
		assertEquals("1", last("ApKhuyenMaiDonHang").get("dieuchinh"));
		shared.findViewById(R.id.btnSave).performClick();
		// The wait keys on khId 200003 because this test already recorded a createDonHang for
		// another customer.
		waitFor(() -> "200003".equals(last("createDonHang").get("khId")));
		// After the adjustment, only the KM-PARA-01 entry is sent for this order.
		assertEquals("KM-PARA-01#700001#2#0#Vitamin C 500mg#2", last("createDonHang").get("khuyenmai"));
	}
	
	@Test
	public void orderListSearchesOpensAndCancels() throws Exception {
		DonHangListActivity list = orderList(signedIn());
		LinearLayout rows = list.findViewById(R.id.mainLayout);
		assertEquals(3, rows.getChildCount());
		assertEquals("17-05-2024 - 1000091 - Nhà thuốc Thanh Bình", line(rows, 0, 0));
		assertEquals("430,500 đ   --   Chưa chốt", line(rows, 0, 2));
		assertEquals("189,000 đ   --   Đã chốt", line(rows, 1, 2));
		
		// one customer's orders
		AutoCompleteTextView customer = list.findViewById(R.id.autoKH);
		list.findViewById(R.id.btnRemoveSanPham).performClick();
		// After btnRemoveSanPham is clicked, the customer box's adapter fills asynchronously, and
		// the test waits until it holds 7 entries.
		waitFor(() -> customer.getAdapter().getCount() == 7);
		// The item listener takes an AdapterView, so a ListView holding the same adapter is passed
		// as the parent, and position 2 picks the third suggestion.
		ListView choices = new ListView(list);
		choices.setAdapter(customer.getAdapter());
		customer.getOnItemClickListener().onItemClick(choices, null, 2, 2);
		// The filter applies at once, with no wait for the server, leaving only order 1000088.
		assertEquals(1, rows.getChildCount());
		assertTrue(line(rows, 0, 0).contains(" - 1000088 - "));
		
		// the first day of the month before, to today
		list.findViewById(R.id.btnTruoc).performClick();
		// The date buttons post their changes, so the looper is idled before the search reads the
		// range.
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> !list.dialog.isShowing() && rows.getChildCount() == 3);
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		// The expected batdau is computed from the clock: the first day of the previous month in
		// yyyy-MM-01 form. Calendar.add turns January into December of the year before.
		assertEquals(new SimpleDateFormat("yyyy-MM-01").format(month.getTime()), last("getDonhangList").get("batdau"));
		
		// a confirmed order opens read-only, an open one to edit, with its lines and promotions
		row(rows, 1).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		NhapDonHangActivity view = opened(shadowOf(list).getNextStartedActivity());
		// isNew 2 marks the read-only screen opened from row 1, which is also why btnApKhuyenMai
		// has no listener.
		assertEquals(2, view.isNew);
		assertFalse(view.findViewById(R.id.btnApKhuyenMai).hasOnClickListeners());
		assertEquals("Siro ho thảo dược 100ml", view.editTen2.get(0).getText().toString());
		row(rows, 0).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		NhapDonHangActivity edit = opened(shadowOf(list).getNextStartedActivity());
		// Row 0 is the open order 1000091. It opens with isNew 1, and its two product lines and
		// gift give 3 rows and the 430,500 total seen in the first test.
		assertEquals(1, edit.isNew);
		assertEquals(3, edit.tbContent.getChildCount());
		assertEquals("Vitamin C 500mg", edit.editTen2.get(2).getText().toString());
		assertEquals("430,500  vnđ", edit.thanhTien.getText().toString());
		
		// cancel with a note
		row(rows, 0).getChildAt(0).performClick();
		View note = list.findViewById(R.id.ghichuXoa);
		// Child 0 of a row is its trash button, which shows the ghichuXoa note panel instead of
		// deleting at once.
		assertEquals(View.VISIBLE, note.getVisibility());
		((EditText) list.findViewById(R.id.txtNoiDung)).setText("Khách đổi ý");
		list.findViewById(R.id.btnGhichu).performClick();
		// Confirming the alert sends deleteDonhang with the typed note as ghichu. The panel hides
		// once the progress dialog closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> note.getVisibility() == View.GONE && !list.dialog.isShowing());
		assertEquals("1000091", last("deleteDonhang").get("dhId"));
		assertEquals("Khách đổi ý", last("deleteDonhang").get("ghichu"));
	}
	
	@Test
	public void offlineOrderIsSavedListedOpenedAndCancelled() throws Exception {
		signedIn();
		// The offline sign-in follows an online one, as in LoginActivityTest, and runOnline false
		// confirms that the order below is handled on the phone.
		stopServer();
		try {
			MainActivity main = signedIn();
			assertFalse(MainActivity.info.runOnline);
			NhapDonHangActivity order = newOrder(main, 1);
			pick(order, "SP001");
			order.editSoluong.get(0).setText("10");
			order.findViewById(R.id.btnApKhuyenMai).performClick();
			waitFor(() -> message().startsWith("Lưu đơn hàng thành công!"));
			assertTrue(message().startsWith("Lưu đơn hàng thành công!\nSố đơn hàng: 1\n"));
			// the gift the phone's promotion data gives: 1 Vitamin C for 10 Paracetamol
			assertEquals("Vitamin C 500mg", order.editTen2.get(1).getText().toString());
			assertEquals("1", order.editSoluong.get(1).getText().toString());
			
			DonHangListActivity list = orderList(main);
			LinearLayout rows = list.findViewById(R.id.mainLayout);
			// Offline, the list shows only the order saved on the phone, with the same 262,500
			// total as online for 10 Paracetamol.
			assertEquals(1, rows.getChildCount());
			assertEquals("262,500 đ   --   Chưa chốt", line(rows, 0, 2));
			row(rows, 0).performClick();
			waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
			NhapDonHangActivity saved = opened(shadowOf(list).getNextStartedActivity());
			assertEquals("Paracetamol 500mg", saved.editTen2.get(0).getText().toString());
			assertEquals("10", saved.editSoluong.get(0).getText().toString());
			
			row(rows, 0).getChildAt(0).performClick();
			list.findViewById(R.id.btnGhichu).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Offline, the cancelled order stays in the list as one row whose status line changes,
			// rather than leaving the list.
			waitFor(() -> rows.getChildCount() == 1 && line(rows, 0, 2).endsWith("Đã hủy"));
			
			// the gift needs stock that the order's own lines take: the order is not saved
			order = newOrder(main, 1);
			pick(order, "SP002");
			// Orders all of SP002's shown stock: the stock text with its thousands commas removed,
			// so a shown 1,200 would be typed as 1200.
			order.editSoluong.get(0).setText(order.editTon.get(0).getText().toString().replace(",", ""));
			// SP001 picked next takes row 0, so the quantity 10 below goes to it and earns the
			// gift that needs the stock SP002 already took.
			pick(order, "SP001");
			order.editSoluong.get(0).setText("10");
			order.findViewById(R.id.btnApKhuyenMai).performClick();
			waitFor(() -> message().contains("không đủ"));
			assertEquals("Tồn kho KM(Kho chính) sản phẩm Vitamin C 500mg không đủ!", message());
		}
		finally {
			ServiceStub.start();
		}
	}
	
	@Test
	public void rewardsAccumulationProgrammesAndTheOrdersPromotions() throws Exception {
		// order 1000091 is customer 200001's; the main screen's customer is another
		MainActivity main = signedIn();
		// Row 2 selects a customer other than 200001, so the khId checks at the end show the
		// accumulation screens take the customer from the order.
		shadowOf(main.lvKhachHang).performItemClick(2);
		DonHangListActivity list = orderList(main);
		row(list.findViewById(R.id.mainLayout), 0).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		// The controller is kept so that the order screen's lifecycle can be replayed once the
		// promotions screen closes.
		ActivityController<NhapDonHangActivity> screen = Robolectric.buildActivity(NhapDonHangActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		NhapDonHangActivity order = screen.get();
		waitFor(() -> !order.saveDialog.isShowing());
		
		order.findViewById(R.id.popup).performClick();
		Dialog rewards = ShadowDialog.getLatestDialog();
		ListView rewardRows = rewards.findViewById(R.id.listView1);
		waitFor(() -> rewardRows.getAdapter() != null);
		// populateItems lays the adapter's rows out as child views, so getChildAt can read their
		// text.
		shadowOf(rewardRows).populateItems();
		assertEquals("CTTB: TB-Q2", ((TextView) rewardRows.getChildAt(0).findViewById(R.id.editText1)).getText().toString());
		assertEquals("Thưởng: 35,000", ((TextView) rewardRows.getChildAt(1).findViewById(R.id.editText2)).getText().toString());
		
		order.findViewById(R.id.imbtntl).performClick();
		ViewTichLuyActivity accumulation = Robolectric.buildActivity(ViewTichLuyActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		ListView programmes = accumulation.findViewById(R.id.lv1);
		waitFor(() -> programmes.getCount() == 2);
		shadowOf(programmes).performItemClick(1);
		ViewTichLuyChiTietActivity detail = Robolectric.buildActivity(ViewTichLuyChiTietActivity.class, shadowOf(accumulation).getNextStartedActivity()).setup().get();
		ListView levels = detail.findViewById(R.id.lv1);
		waitFor(() -> levels.getCount() == 1);
		assertEquals("800002", last("Donhang_HienThiTBTL_ChiTiet").get("cttlId"));
		// Both calls must carry 200001, and the two values are joined to check them in one
		// assertion.
		assertEquals("200001 200001", last("Donhang_HienThiTBTL_New").get("khId") + " " + last("Donhang_HienThiTBTL_ChiTiet").get("khId"));
		
		// Options items 2 and 3 are addressed by their numeric ids.
		shadowOf(order).clickMenuItem(2);
		CtkmActivity catalogue = Robolectric.buildActivity(CtkmActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		WebView page = catalogue.findViewById(R.id.webview);
		// The promotion catalogue arrives asynchronously and is shown with loadDataWithBaseURL,
		// whose recorded data is searched for the KM-CHON-02 table row.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<td>KM-CHON-02</td> <td>Mua 4 chai Siro ho tặng 2 sản phẩm tự chọn</td>"));
		
		// the order's promotions, adjusted again and saved when the order screen comes back
		shadowOf(order).clickMenuItem(3);
		KhuyenMaiActivity promotions = Robolectric.buildActivity(KhuyenMaiActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		// One row before the adjustment and two after it, with chuoiSort holding only KM-PARA-01
		// at position 0.
		assertEquals(1, promotions.rows.size());
		promotions.findViewById(R.id.btnDieuChinh).performClick();
		waitFor(() -> promotions.rows.size() == 2);
		assertEquals("KM-PARA-01#0#700001", last("ApKhuyenMaiDonHang").get("chuoiSort"));
		promotions.findViewById(R.id.btnSave).performClick();
		assertTrue(promotions.isFinishing());
		// Replaying pause, stop, restart, start and resume brings the order screen back to the
		// front. That saves the adjusted promotions through updateDonHang and finishes it.
		screen.pause().stop().restart().start().resume();
		waitFor(order::isFinishing);
		assertEquals("1000091", last("updateDonHang").get("dhId"));
		assertEquals("KM-PARA-01#700001#1#0#Vitamin C 500mg#1;CK-DS-01#700002#1#10000#-1#-1", last("updateDonHang").get("khuyenmai"));
	}
	
	@Test
	public void entryRules() throws Exception {
		NhapDonHangActivity order = newOrder(signedIn(), 1);
		// txtHeaderXoaHet clears every line, including the suggested ones, so applying promotions
		// is refused for having no quantities.
		order.txtHeaderXoaHet.performClick();
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertEquals("Không có sản phẩm nào được nhập số lượng", message());
		
		// the product search takes the typed text as the list, without capitals or accents
		order.findViewById(R.id.btnKtTonKho).performClick();
		for (String typed : new String[] { "Siro", "SP003" }) {
			order.inputSearch.setText(typed);
			// The name fragment and the code each narrow stateListS to the same single product.
			assertEquals(1, order.stateListS.size());
			assertTrue(order.stateListS.get(0).getName().contains("Siro ho thảo dược 100ml"));
		}
		// Clearing the search restores the full list before pick looks for SP005.
		order.inputSearch.setText("");
		pick(order, "SP005");
		order.editSoluong.get(0).setText("0");
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		assertEquals("Số lượng sản phẩm phải lớn hơn 0", message());
		
		// cases to units: 48 bottles a case
		order.editSoluongThung.get(0).setText("2");
		// Typing 2 cases fills the unit field: 2 × 48 = 96.
		assertEquals("96", order.editSoluong.get(0).getText().toString());
		// 96 × 18,000 = 1,728,000, plus 10% VAT of 172,800, gives 1,900,800.
		assertEquals("1,900,800  vnđ", order.thanhTien.getText().toString());
		
		// more than the phone's stock: the server checks the stock again
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		waitFor(() -> message().equals("Nhà phân phối không đủ tồn kho cho đơn hàng này!"));
		// CapnhatThieuton sends the short product as code#quantity#price without VAT.
		assertEquals("SP005#96#18000", last("CapnhatThieuton").get("sanpham"));
		
		// Removing the only line empties tbContent and resets the total to 0.
		order.editXoa.get(0).performClick();
		assertEquals(0, order.tbContent.getChildCount());
		assertEquals("0  vnđ", order.thanhTien.getText().toString());
		
		// where the server finds the stock, the order goes on to its promotions and is saved
		pick(order, "SP005");
		order.editSoluongThung.get(0).setText("1");
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		waitFor(() -> message().startsWith("Lưu thành công!"));
		// One case is 48 units at 18000 with a VAT rate of 10.0, a quantity the server's stock
		// covers, so createDonHang follows.
		assertEquals("SP005&48&18000&10.0", last("createDonHang").get("sanpham"));
	}
	
	@Test
	public void orderWithNoPromotionIsSaved() throws Exception {
		// customer 200004 of route 300102: the promotion service answers no rows
		MainActivity main = signedIn();
		// Route 300102 is the spinner's second entry, and the wait lets its customer list finish
		// loading.
		main.spinnerTbh.setSelection(1);
		waitFor(() -> MainActivity.tbhId.equals("300102") && !main.dialog.isShowing());
		NhapDonHangActivity order = opened(shadowOf(customerAction(main, 1, R.id.mnuDatHang)).getNextStartedActivity());
		// The suggested lines are cleared so that SP002 is the only product sent.
		order.txtHeaderXoaHet.performClick();
		pick(order, "SP002");
		order.editSoluong.get(0).setText("2");
		order.findViewById(R.id.btnApKhuyenMai).performClick();
		waitFor(() -> message().startsWith("Lưu thành công!"));
		assertEquals("200004", last("createDonHang").get("khId"));
		// With no promotion rows, khuyenmai is sent as an empty string.
		assertEquals("", last("createDonHang").get("khuyenmai"));
	}
	
	/**
	 * Opens the order list from the main menu and waits for its first load. Online, that means one
	 * more getDonhangList call than before the screen was built; offline, no call is awaited. Both
	 * cases then need the progress dialog closed and at least one row.
	 */
	static DonHangListActivity orderList(MainActivity main) throws InterruptedException {
		shadowOf(main).clickMenuItem(R.id.mnuDonHang);
		// Counted before setup, since building the screen starts the load.
		int loads = ServiceStub.calls("getDonhangList").size();
		DonHangListActivity list = Robolectric.buildActivity(DonHangListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> (!MainActivity.info.runOnline || ServiceStub.calls("getDonhangList").size() > loads) && !list.dialog.isShowing()
				&& ((LinearLayout) list.findViewById(R.id.mainLayout)).getChildCount() > 0);
		return list;
	}
	
	/** The row of the i-th order in the order list (geso.view.DonHangRow: trash button, texts, arrow). */
	static LinearLayout row(LinearLayout rows, int i) {
		return (LinearLayout) rows.getChildAt(i);
	}
	
	static String line(LinearLayout rows, int i, int line) {
		// Child 1 of a row is its text column, and line picks one TextView from it.
		return ((TextView) ((LinearLayout) row(rows, i).getChildAt(1)).getChildAt(line)).getText().toString();
	}
	
	/** A new order for the customer at that row of the main screen, once its products are loaded. */
	static NhapDonHangActivity newOrder(MainActivity main, int row) throws InterruptedException {
		// customers 200001-200003 of route 300101, whichever route an earlier test left chosen
		main.spinnerTbh.setSelection(0);
		// The wait covers the customer reload the route change starts, so customerAction clicks
		// the route's own rows.
		waitFor(() -> MainActivity.tbhId.equals("300101") && !main.dialog.isShowing());
		return opened(shadowOf(customerAction(main, row, R.id.mnuDatHang)).getNextStartedActivity());
	}
	
	static NhapDonHangActivity opened(Intent intent) throws InterruptedException {
		NhapDonHangActivity order = Robolectric.buildActivity(NhapDonHangActivity.class, intent).setup().get();
		// The order screen is taken as ready once saveDialog is no longer showing.
		waitFor(() -> !order.saveDialog.isShowing());
		return order;
	}
	
	/** Ticks the product with that code in the product picker and confirms. */
	static void pick(NhapDonHangActivity order, String code) {
		// btnKtTonKho opens the product picker inside the order screen.
		order.findViewById(R.id.btnKtTonKho).performClick();
		ListView list = order.findViewById(R.id.listView1);
		// The picker's rows exist as child views only after populateItems.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row whose code contains the given text is ticked, so one call can tick more
			// than one product.
			if (((TextView) list.getChildAt(i).findViewById(R.id.code)).getText().toString().contains(code))
				((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox1)).performClick();
		}
		// findSelected adds the ticked products as new lines at the top of the order.
		order.findViewById(R.id.findSelected).performClick();
	}
	
	/** The promotion dialog (geso.view.ApKhuyenMaiDialog) when it is showing. */
	static Dialog promotionDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// isShowing is checked because the shown-dialog list can still hold dialogs that have
			// closed.
			if (d.isShowing() && d.findViewById(R.id.btnUndoAll) != null) return d;
		}
		return null;
	}
}
