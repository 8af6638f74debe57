/*
 * Drives the survey, start-of-day question, customer feedback, notice and purchase-history screens
 * under Robolectric. Tests reach each screen by waiting for the intent a previous screen started
 * (started) or by choosing from the list dialog the main screen shows (picked), then build it with
 * setup. They check alert texts through alerted and the parameters of the last recorded call.
 * Answers are sent as "questionId#text#f1#f2#f3#f4#f5" entries joined by ";", each flag 0 or 1.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import geso.best.opv.QuestionListActivity;
import geso.best.opv.QuestionListFragment;
import geso.best.opv.R;
import geso.info.MainInfo;
import geso.stub.ServiceStub;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Survey, start-of-day questions, customer feedback, notices and purchase history, from the main screen. */
public class SurveyTest extends ScreenTest {
	@Test
	public void surveyOfACustomerIsAnsweredAndSaved() throws Exception {
		// Item 0 of the survey list opens the survey that has three questions.
		KhaoSatActivity ks = (KhaoSatActivity) picked(customerAction(signedIn(), 1, R.id.mnuKhaoSat), 0, KhaoSatActivity.class);
		// The question number text is filled only once the questions have loaded.
		waitFor(() -> ks.textCauHoiSo.getText().length() > 0);
		assertEquals("Tiêu đề: Khảo sát trưng bày tại quầy", ks.textTieuDe.getText().toString());
		ks.btnLuu.performClick();
		// A single alert lists every unanswered question.
		alerted("Bạn chưa trả lời câu hỏi số 1,2,3");
		
		ks.txtTraLoi.setText("Vitamin C");
		ks.btnNext.performClick();
		ks.spLuaChon.setSelection(2);
		ks.btnNext.performClick();
		assertFalse(ks.chkLuaChon5.isEnabled());	// its choice is "NA"
		ks.chkLuaChon1.setChecked(true);
		ks.chkLuaChon3.setChecked(true);
		ks.btnLuu.performClick();
		alerted("Lưu thông tin thành công!");
		// Question 1 sends its text with all flags 0, the spinner choice at index 2 gives
		// "0#1#0#0#0", and ticking boxes 1 and 3 gives "1#0#1#0#0".
		assertEquals("{ddkdId=100501, khId=200001, loaict=1, traloi=710001#Vitamin C#0#0#0#0#0;710002##0#1#0#0#0;710003##1#0#1#0#0}",
				MainActivityTest.last("KhaoSat_Luu").toString());
	}
	
	@Test
	public void aSurveyLeftWhileItsQuestionsLoadAsksNothingMore() throws Exception {
		MainActivity main = customerAction(signedIn(), 1, R.id.mnuKhaoSat);
		// the list of surveys is shown and the main screen's loads are done, as picked waits for
		waitFor(() -> !main.dialog.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The latch from holdServer is released only after the screen has finished, so the
		// question load completes for a closed screen.
		CountDownLatch release = holdServer();
		KhaoSatActivity ks = (KhaoSatActivity) picked(main, 2, KhaoSatActivity.class);	// a survey without questions yet
		ks.finish();
		release.countDown();
		waitFor(() -> !ks.progDialog.isShowing());
		// A finished screen must not report that loading failed.
		assertFalse(message().startsWith("Không thể tải thông tin câu hỏi"));
	}
	
	@Test
	public void startOfDayQuestionsAreAnsweredAndSaved() throws Exception {
		MainInfo.DATRALOICAUHOI = false;	// as in a new process: earlier tests signed in a rep who had answered
		LoginActivity login = signIn("tdv02", "123456");
		// Login starts the main screen, which itself starts the question list because the flag was
		// cleared.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		QuestionListActivity q = Robolectric.buildActivity(QuestionListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = ((QuestionListFragment) q.getFragmentManager().findFragmentById(R.id.question_list)).getListView();
		assertEquals(3, list.getCount());
		q.findViewById(R.id.btnSaveCauhoi).performClick();
		alerted("Vui lòng trả lời hết các câu hỏi");
		
		// The spinner has four entries, and choice 2 is sent as the third flag.
		Spinner choice = (Spinner) open(q, list, 0).findViewById(R.id.spLuaChon);
		assertEquals(4, choice.getCount());	// choice 2 is "NA"
		choice.setSelection(2);
		((EditText) open(q, list, 1).findViewById(R.id.txtTraLoi)).setText("5000000");
		((CheckBox) open(q, list, 2).findViewById(R.id.chkLuaChon2)).setChecked(true);
		// Reopening question 0 shows the earlier choice, so answers persist while moving between
		// questions.
		assertEquals("Ô tô", ((Spinner) open(q, list, 0).findViewById(R.id.spLuaChon)).getSelectedItem());
		q.findViewById(R.id.btnSaveCauhoi).performClick();
		alerted("Lưu thông tin thành công!");
		// Spinner choice 2 gives "0#0#1#0#0", the number answer is sent as text, and ticking box 2
		// gives "0#1#0#0#0".
		assertEquals("{ddkdId=100502, traloi=720001##0#0#1#0#0;720002#5000000#0#0#0#0#0;720003##0#1#0#0#0}",
				MainActivityTest.last("Cauhoi_LuuCauhoidaungay").toString());
		assertTrue(MainInfo.DATRALOICAUHOI);
	}
	
	@Test
	public void customerFeedbackIsShownAndSaved() throws Exception {
		YKienKhachHangActivity yk = Robolectric.buildActivity(YKienKhachHangActivity.class, started(customerAction(signedIn(), 1, R.id.mnuYKien))).setup().get();
		waitFor(() -> yk.spinnerId.getCount() == 3);
		yk.spinnerId.setSelection(2);
		// Picking saved entry 2 fills the fields with its content.
		waitFor(() -> yk.editNoiDung.getText().toString().equals("Hộp Vitamin C bị móp khi nhận."));
		yk.spinnerId.setSelection(0);
		// Entry 0 clears the fields for new feedback, which is why Id is sent empty below.
		waitFor(() -> yk.editTieuDe.getText().length() == 0);
		yk.btnLuu.performClick();
		alerted("Bạn chưa nhập ý kiến khách hàng");
		
		yk.editTieuDe.setText("Trưng bày");
		yk.editNoiDung.setText("Khách cần thêm kệ trưng bày.");
		yk.btnLuu.performClick();
		alerted("Lưu thành công!");
		assertEquals("{khId=200001, tieude=Trưng bày, noidung=Khách cần thêm kệ trưng bày., ddkdId=100501, Id=}",
				MainActivityTest.last("KhachHang_YKien").toString());
	}
	
	@Test
	public void noticeIsReadAndAnswered() throws Exception {
		int read = ServiceStub.calls("ThongBao_DaDoc").size();
		ThongBaoActivity tb = (ThongBaoActivity) picked(menu(R.id.mnuThongBao), 0, ThongBaoActivity.class);
		// Item 0 is an unread notice with this title.
		assertEquals("Họp giao ban tháng 12", tb.textTieuDe.getText().toString());
		// unread, so it is marked read
		waitFor(() -> ServiceStub.calls("ThongBao_DaDoc").stream().skip(read).anyMatch(c -> c.params.get("thongbao_fk").equals("900001"))
				&& tb.layoutTraLoi.getChildCount() == 4);
		
		tb.btnXemTraLoi.performClick();
		assertEquals("(Trần Thị Mai - 2026-12-01 08:15:00)", ((TextView) tb.layoutTraLoi.getChildAt(1)).getText().toString());
		tb.txtTraLoi.setText("Em sẽ tham dự.");
		tb.btnTraLoi.performClick();
		waitFor(() -> "Gửi câu trả lời thành công!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Em sẽ tham dự.", MainActivityTest.last("ThongBao_TraLoi").get("noidung"));
		// After sending, the reply box is cleared.
		assertEquals("", tb.txtTraLoi.getText().toString());
	}
	
	@Test
	public void noticeAttachmentsAreDownloadedAndOpened() throws Exception {
		MainActivity main = menu(R.id.mnuThongBao);
		ThongBaoActivity tb = (ThongBaoActivity) picked(main, 1, ThongBaoActivity.class);
		tb.btnRefresh.performClick();
		// The download finishes by starting an ACTION_VIEW intent on the saved file.
		File file = opened(tb);
		assertEquals("KM_T12.txt", file.getName());
		assertEquals("Khuyến mãi tháng 12: mua 10 hộp Vitamin tặng 1 hộp.\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		
		// several attachments: the user picks one
		shadowOf(main).clickMenuItem(R.id.mnuThongBao);
		tb = (ThongBaoActivity) picked(main, 2, ThongBaoActivity.class);
		tb.btnRefresh.performClick();
		// A notice with several attachments shows a chooser, and item 1 is opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Bảng giá tháng 12.\n", new String(Files.readAllBytes(opened(tb).toPath()), "UTF-8"));
	}
	
	@Test
	public void purchaseHistoryOfACustomer() throws Exception {
		MainActivity main = signedIn();
		LichSuMuaHangActivity ls = Robolectric.buildActivity(LichSuMuaHangActivity.class, started(customerAction(main, 1, R.id.mnuLichSuMuaHang))).setup().get();
		waitFor(() -> shadowOf(ls.webview).getLastLoadDataWithBaseURL() != null);
		String page = shadowOf(ls.webview).getLastLoadDataWithBaseURL().data;
		// Amounts use dots as thousand separators, and the total row carries the "blue" class.
		assertTrue(page.contains("<tr class=\"red\"> <td>Siro ho thảo dược</td> <td>860.000</td>"));
		assertTrue(page.contains("<tr class=\"blue\"> <td>Tổng cộng</td> <td>2.430.000</td> <td>610.000</td></tr>"));
		// The history loads for three months by default.
		assertEquals("{khId=200001, sothang=3}", MainActivityTest.last("LichSuBanHang").toString());
		ls.spThang.setSelection(3);
		// Spinner index 3 reloads the history with sothang 5.
		waitFor(() -> MainActivityTest.last("LichSuBanHang").get("sothang").equals("5"));
		
		// offline, the history is read from the device, which has none
		MainActivity.info.runOnline = false;
		Robolectric.buildActivity(LichSuMuaHangActivity.class, started(customerAction(main, 1, R.id.mnuLichSuMuaHang))).setup();
		alerted("Khách hàng bạn chọn không có lịch sử mua hàng nào.");
	}
	
	/** Signs in and picks an options menu entry. */
	static MainActivity menu(int id) throws InterruptedException {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(id);
		return main;
	}
	
	/** Picks item i of the list that main's job shows, and builds the screen it starts. */
	static Activity picked(MainActivity main, int i, Class<? extends Activity> c) throws InterruptedException {
		// Both conditions are needed: clicking before main's progress dialog closes could hit an
		// older or missing list alert.
		waitFor(() -> !main.dialog.isShowing() && ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		// The screen is built from the intent that main started after the click.
		return Robolectric.buildActivity(c, started(main)).setup().get();
	}
	
	/** Waits for screen a to start another; its intent. */
	static Intent started(Activity a) throws InterruptedException {
		// peek leaves the intent in place until one exists, and get then takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
	
	/** Shows question i of the start-of-day list; the screen. */
	static Activity open(QuestionListActivity q, ListView list, int i) {
		shadowOf(list).performItemClick(i);
		// Idling the main looper lets the item click show that question's detail before its views
		// are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// q is returned so that findViewById searches the whole screen, detail included.
		return q;
	}
	
	/** Waits for the downloaded attachment to be handed to a viewer; its file. */
	static File opened(ThongBaoActivity tb) throws InterruptedException {
		Intent view = started(tb);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return new File(view.getData().getPath());
	}
	
	/** Waits until an alert shows text. */
	static void alerted(String text) throws InterruptedException {
		// Every shown dialog is scanned, not only the latest, and String.valueOf turns a null
		// message into "null", so it never matches.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
				&& text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
	}
}
