package geso.db;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;

import geso.info.MainInfo;
import geso.stub.ServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DongBoXuongTest {
	/** Download against the stand-in fills the offline tables; a second run replaces the rows, not doubles them. */
	@Test
	public void dongBoXuongFillsTheOfflineTablesOnce() throws Exception {
		ServiceStub.start();
		Activity activity = Robolectric.setupActivity(Activity.class);
		MainInfo info = sampleRep();

		String expected = "DDKD 1, TUYENBANHANG 2, KHACHHANG 6, customers on routes 6, SANPHAM 5, KHONPP 5, CTKM 1, "
				+ "CTKM_DKKM 1, CTKM_TRAKM 1, DKKM 1, DKKM_SP 1, TKM 1, TKM_SP 1, CTTB 1, CTTB_KHACHHANG 2, CTTB_SP 2";
		ODBH.DongBoXuong(activity, info);
		assertEquals(expected, counts(activity, expected));
		ODBH.DongBoXuong(activity, info);
		assertEquals(expected, counts(activity, expected));
		// off the network a download keeps what the phone has
		info.url = MainInfo.URL_REAL.replace(ServiceStub.PATH, "/");
		ODBH.DongBoXuong(activity, info);
		assertEquals(expected, counts(activity, expected));
	}

	/** The stand-in's sample rep, on the stand-in server. */
	public static MainInfo sampleRep() {
		MainInfo info = new MainInfo();
		info.url = MainInfo.URL_REAL;
		info.TenDangNhap = "tdv01";
		info.Password = "123456";
		info.ddkdId = "100501";
		info.nppId = "106210";
		return info;
	}

	/** Counts the rows of each table that names a part of the expected text, in the same words. */
	private static String counts(Activity activity, String expected) {
		ODBH db = new ODBH(activity);
		StringBuilder sb = new StringBuilder();
		for (String part : expected.split(", ")) {
			String table = part.substring(0, part.lastIndexOf(' '));
			Cursor c = db.getAllDataFromQuery(table.equals("customers on routes")
					? "SELECT COUNT(*) FROM KHACHHANG_TUYENBANHANG a JOIN KHACHHANG b ON a.KHACHHANG_FK = b.PK_SEQ"
					: "SELECT COUNT(*) FROM " + table);
			c.moveToFirst();
			sb.append(sb.length() > 0 ? ", " : "").append(table).append(' ').append(c.getInt(0));
			c.close();
		}
		db.DBClose();
		return sb.toString();
	}
}
