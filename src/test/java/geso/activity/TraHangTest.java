package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import geso.best.opv.R;
import geso.stub.ServiceStub;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Returns: the return list (menu "Đơn trả hàng") and the return entry (customer action "Trả hàng"). */
public class TraHangTest extends ScreenTest {
	/** A saved return has the list loaded again and leaves its message for the main screen. */
	@Test
	public void editsASavedReturnFromTheList() throws Exception {
		MainActivity main = signedIn();
		DonTraHangListActivity list = returnList(main);
		// One row per return of the signed-in rep.
		assertEquals(4, list.mainLayout.getChildCount());
		
		list.mainLayout.getChildAt(0).performClick();
		TraHangTheoSanPhamActivity th = opened(list);
		// A static field: "2" for a saved return opened for editing, "1" for a locked one.
		assertEquals("2", TraHangTheoSanPhamActivity.action);
		// the saved lines: stock in the stock column, the returned quantity in the quantity field
		assertEquals("500", th.editTon.get(0).getText().toString());
		assertEquals("4", th.editSoluong.get(0).getText().toString());
		// 4 × 25,000 + 2 × 32,000 = 164,000, shown with two spaces before the unit.
		assertEquals("164,000  vnđ", th.thanhTien.getText().toString());
		// the row's product opened and confirmed as it stands is kept
		th.editTen2.get(0).performClick();
		th.btnChonSanPham.performClick();
		assertEquals("400001", th.editMa.get(0).getText().toString());
		
		// The cursor is at the end, so DELETE removes the 4 and '5' makes the quantity 5.
		type(th, th.editSoluong.get(0), Keyboard.KEYCODE_DELETE, '5');
		th.btnLuu.performClick();
		waitFor(th::isFinishing);
		Map<String, String> sent = MainActivityTest.last("updateDonTraHang");
		assertEquals("1100091", sent.get("dthId"));
		// Lines are productId&quantity&price, joined by ';'.
		assertEquals("400001&5&25000;400002&2&32000", sent.get("sanpham"));
		// The load count is read first; onResume must call getDontrahangList again.
		int loads = ServiceStub.calls("getDontrahangList").size();
		list.onResume();
		waitFor(() -> ServiceStub.calls("getDontrahangList").size() > loads && !list.dialog.isShowing());
		// The save's message is left for the main screen, which shows it on start.
		main.onStart();
		assertEquals("Lưu thành công!", message());
	}
	
	@Test
	public void entersANewReturnForTheCustomer() throws Exception {
		TraHangTheoSanPhamActivity th = newReturn(signedIn());
		pick(th, 0, "vitamin");
		assertEquals("400002", th.editMa.get(0).getText().toString());
		type(th, th.editSoluong.get(0), '3');
		// 3 × 32,000 = 96,000.
		assertEquals("96,000  vnđ", th.thanhTien.getText().toString());
		
		th.btnLuu.performClick();
		waitFor(th::isFinishing);
		Map<String, String> sent = MainActivityTest.last("createDonTraHang");
		assertEquals("200001", sent.get("khId"));
		assertEquals("400002&3&32000", sent.get("sanpham"));
	}
	
	@Test
	public void listFiltersViewsAndCancels() throws Exception {
		DonTraHangListActivity list = returnList(signedIn());
		list.khachhangSpinner.setSelection(1);
		// The spinner's selection listener runs on the main looper, so the list is refiltered only
		// after idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.mainLayout.getChildCount());
		list.khachhangSpinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		
		// a locked return opens read-only
		list.mainLayout.getChildAt(1).performClick();
		TraHangTheoSanPhamActivity th = opened(list);
		assertEquals("1", TraHangTheoSanPhamActivity.action);
		assertEquals(View.GONE, th.btnLuu.getVisibility());
		assertEquals("3", th.editSoluong.get(0).getText().toString());
		
		// a new return can be cancelled after a confirmation; the list is then loaded again
		int loads = ServiceStub.calls("getDontrahangList").size();
		((ViewGroup) list.mainLayout.getChildAt(0)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ServiceStub.calls("getDontrahangList").size() > loads && !list.dialog.isShowing());
		// Row 0 is return 1100091, the same one edited in editsASavedReturnFromTheList.
		assertEquals("1100091", MainActivityTest.last("deleteDontrahang").get("dhId"));
	}
	
	@Test
	public void saveRules() throws Exception {
		MainActivity main = signedIn();
		TraHangTheoSanPhamActivity th = newReturn(main);
		th.btnLuu.performClick();
		assertEquals("Không có sản phẩm nào được nhập số lượng", message());
		
		// the same product twice: the quantities are added up on request
		pick(th, 0, "paracetamol");
		type(th, th.editSoluong.get(0), '2');
		pick(th, 1, "paracetamol");
		type(th, th.editSoluong.get(1), '3');
		th.btnLuu.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(th::isFinishing);
		// 2 + 3 of the same product are sent as one line of 5.
		assertEquals("400001&5&25000", MainActivityTest.last("createDonTraHang").get("sanpham"));
		
		// offline the return cannot be saved: the screen says so and stays
		MainActivity.info.runOnline = false;
		th = newReturn(main);
		pick(th, 0, "paracetamol");
		type(th, th.editSoluong.get(0), '1');
		th.btnLuu.performClick();
		// The offline refusal comes asynchronously, so the message is awaited.
		waitFor(() -> message().equals("Chưa hỗ trợ offline"));
		assertFalse(th.isFinishing());
	}
	
	static DonTraHangListActivity returnList(MainActivity main) throws InterruptedException {
		shadowOf(main).clickMenuItem(R.id.mnuDonTraHang);
		DonTraHangListActivity list = Robolectric.buildActivity(DonTraHangListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Rows present and the loading dialog closed mean the list has finished loading.
		waitFor(() -> list.mainLayout.getChildCount() > 0 && !list.dialog.isShowing());
		return list;
	}
	
	/** Picks the first customer and chooses the action "Trả hàng". */
	static TraHangTheoSanPhamActivity newReturn(MainActivity main) throws InterruptedException {
		return loaded(shadowOf(customerAction(main, 1, R.id.mnuTraHang)).getNextStartedActivity());
	}
	
	/** The return entry that a list row opened, once its lines are shown. */
	static TraHangTheoSanPhamActivity opened(DonTraHangListActivity list) throws InterruptedException {
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		return loaded(shadowOf(list).getNextStartedActivity());
	}
	
	static TraHangTheoSanPhamActivity loaded(Intent intent) throws InterruptedException {
		TraHangTheoSanPhamActivity th = Robolectric.buildActivity(TraHangTheoSanPhamActivity.class, intent).setup().get();
		// The product rows are built after load; pick and type index into the first five.
		waitFor(() -> th.editTen2.size() >= 5);
		return th;
	}
	
	/** Taps the row's product, types the text into the picker and chooses the one product it lists. */
	static void pick(TraHangTheoSanPhamActivity th, int row, String text) throws InterruptedException {
		th.editTen2.get(row).performClick();
		th.textNhapSanPham.setText(text);
		// The picker filters asynchronously; the text must match exactly one product or this waits
		// until it fails.
		waitFor(() -> th.textNhapSanPham.getAdapter().getCount() == 1);
		// Setting the full item text stands in for tapping the suggestion.
		th.textNhapSanPham.setText(th.textNhapSanPham.getAdapter().getItem(0).toString());
		th.btnChonSanPham.performClick();
	}
	
	/** Taps the field and presses the number pad's keys. */
	static void type(TraHangTheoSanPhamActivity th, EditText field, int... codes) {
		field.requestFocus();
		// The cursor goes to the end, so pressed keys append to what is there.
		field.setSelection(field.length());
		field.performClick();
		KeyboardView pad = (KeyboardView) th.findViewById(R.id.keyboardview);
		assertEquals(View.VISIBLE, pad.getVisibility());
		// idle lets the pad finish what the click posted before keys are pressed.
		shadowOf(Looper.getMainLooper()).idle();
		for (int code : codes) {
			for (Keyboard.Key key : pad.getKeyboard().getKeys()) {
				// Digits are passed as chars, so '5' matches the key whose first code is 53.
				if (key.codes[0] != code) continue;
				long t = SystemClock.uptimeMillis();
				float x = key.x + key.width / 2, y = key.y + key.height / 2;
				pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				// A down and an up at the key's centre, 50 ms apart, make one tap on the
				// KeyboardView.
				pad.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
