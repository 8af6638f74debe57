/*
 * Checks the sign-in screen. One test signs in once with the server up, then stops ServiceStub's
 * server and checks that the same account still signs in offline with its routes and customers,
 * while a wrong password stays refused. The other runs wrong and empty entries through one loop
 * and checks that each keeps the login screen open.
 */
package geso.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import geso.stub.ServiceStub;

import org.junit.Test;

public class LoginActivityTest extends ScreenTest {
	@Test
	public void offlineSignInWhenTheServerIsDown() throws Exception {
		signedIn();
		stopServer();
		try {
			MainActivity main = signedIn();
			assertFalse(MainActivity.info.runOnline);
			assertEquals("106210", MainActivity.info.nppList.get(0).getId());
			assertEquals(4, main.lvKhachHang.getCount());
			
			LoginActivity login = signIn("tdv01", "654321");
			assertEquals("Mật khẩu của tên đăng nhập 'tdv01' không đúng!", shown(login));
			assertNull(shadowOf(login).getNextStartedActivity());
		}
		finally {
			// The server is restarted in finally so that a failing assertion above does not leave
			// later tests without it.
			ServiceStub.start();
		}
	}
	
	@Test
	public void wrongPasswordOrEmptyFieldStaysOnTheScreen() throws Exception {
		String[][] cases = {
			{"tdv01", "654321", "Tên đăng nhập hoặc mật khẩu không đúng!"},
			{"", "123456", "Bạn chưa nhập tên đăng nhập"},
			{"tdv01", "", "Bạn chưa nhập mật khẩu"},
		};
		for (String[] c : cases) {
			LoginActivity login = signIn(c[0], c[1]);
			assertEquals(c[2], shown(login));
			assertNull(shadowOf(login).getNextStartedActivity());
			assertFalse(login.isFinishing());
		}
	}
}
