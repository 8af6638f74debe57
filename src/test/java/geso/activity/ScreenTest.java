package geso.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import geso.stub.ServiceStub;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Starts the stand-in server and drives the screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
	@Before
	public void startServer() throws Exception {
		ServiceStub.start();
		// each test starts as a new process would: on today's route, with no message left by an earlier test
		MainActivity.tbhId = "";
		RootActivity.message = "";
		MainActivity.message = "";
	}
	
	/** Stops the stand-in server, as when the phone is off the network; ServiceStub.start() brings it back. */
	static void stopServer() {
		HttpServer server = (HttpServer) System.getProperties().remove(ServiceStub.class.getName());
		System.getProperties().remove(ServiceStub.PATH);
		server.stop(0);
	}
	
	/**
	 * Keeps the stand-in server from answering, as a slow network does, until the latch it gives is counted down
	 * (or a minute has passed, so that a failed test does not hold the next ones).
	 */
	static CountDownLatch holdServer() throws InterruptedException {
		HttpServer server = (HttpServer) System.getProperties().get(ServiceStub.class.getName());
		CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
		// the server answers one request at a time: while this one waits, the others wait behind it
		server.createContext("/hold", exchange -> {
			held.countDown();
			try {
				release.await(1, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			server.removeContext("/hold");
		});
		new Thread(() -> {
			try {
				new URL("http://127.0.0.1:" + ServiceStub.PORT + "/hold").openStream().close();
			} catch (IOException e) {
			}
		}).start();
		held.await();
		return release;
	}
	
	/** Runs the main looper, which gets the worker threads' results, until done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}
	
	/** Waits for the screen's work to end and returns the message it shows. */
	static String shown(RootActivity a) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// A route change may run a second customer load; its progress dialog is not the message.
		waitFor(() -> (a.dialog == null || !a.dialog.isShowing()) && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return message();
	}
	
	/** The message of the alert shown last ("" when none). */
	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
	}
	
	/** Picks row of the main screen's customers and chooses customer action id; main. */
	static MainActivity customerAction(MainActivity main, int row, int id) {
		shadowOf(main.lvKhachHang).performItemClick(row);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		return main;
	}
	
	/** The parameters of the last call to a web method. */
	static Map<String, String> last(Object method) {
		List<ServiceStub.Call> calls = ServiceStub.calls((String) method);
		return calls.get(calls.size() - 1).params;
	}
	
	/** Types the account into the login screen and presses the button. */
	static LoginActivity signIn(String user, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.txtTenDangNhap.setText(user);
		login.txtMatKhau.setText(password);
		login.btnDangNhap.performClick();
		return login;
	}
	
	/** The screen that a sign-in started, once its work is done. */
	static MainActivity mainOf(LoginActivity login) throws InterruptedException {
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> main.lvKhachHang.getAdapter() != null && !main.dialog.isShowing());
		// Robolectric may report the route spinner's selection a second time, after a layout pass: that load too,
		// which may still run after the first one has closed the dialog
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> !main.dialog.isShowing() && !working());
		return main;
	}
	
	/** Whether a thread other than this one runs the app's code and has not ended its job (in Looper.loop()). */
	static boolean working() {
		return Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> t.getKey() != Thread.currentThread()
				&& Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().matches("geso\\.(?!stub\\.)[\\w.]*(?<!Test)(\\$.*)?"))
				&& Arrays.stream(t.getValue()).noneMatch(f -> f.getClassName().equals("android.os.Looper") && f.getMethodName().endsWith("loop")));
	}
	
	/** Signs in with the stand-in's sample account and opens the main screen. */
	static MainActivity signedIn() throws InterruptedException {
		return mainOf(signIn("tdv01", "123456"));
	}
}
