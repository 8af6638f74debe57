package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import geso.best.opv.R;
import geso.db.ODBH;
import geso.stub.ServiceStub;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the manifest's launcher screen, a sign-in with the sample account,
 * its download, and the main screen it opens; pictures of both screens go to target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ScreenTest {
	@Test
	public void start() throws Exception {
		// The launcher screen is read from the manifest, not named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("geso.best.opv");
		Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		((EditText) login.findViewById(R.id.txtTenDangNhap)).setText("tdv01");
		((EditText) login.findViewById(R.id.txtMatKhau)).setText("123456");
		picture(login, "target/login.png");
		login.findViewById(R.id.btnDangNhap).performClick();
		
		MainActivity main = mainOf((LoginActivity) login);
		picture(main, "target/main.png");
		// Signing in closes the login screen once the main screen starts.
		assertTrue(login.isFinishing());
		assertEquals("100501", MainActivity.info.ddkdId);
		assertTrue(MainActivity.info.runOnline);
		assertEquals(4, main.lvKhachHang.getCount());
		// the download filled the offline data, so the account can now sign in offline
		assertTrue(ServiceStub.calls("DongBoXuong_SanPham").size() > 0);
		assertEquals("1", new ODBH(main).DangNhap(true, "tdv01", "123456")[0]);
	}
	
	static void picture(Activity a, String file) throws Exception {
		View v = a.getWindow().getDecorView();
		// Draws the window at its laid-out size; the NATIVE graphics mode gives the picture real
		// pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// The folder must already exist, or opening the file throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
