package geso.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import geso.db.DongBoXuongTest;
import geso.db.ODBH;
import geso.info.MainInfo;
import geso.stub.ServiceStub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KhuyenMaiTest {
	/**
	 * Offline, promotions applied again in order: each condition takes only what it needs off the order's
	 * lines, so a later promotion still finds the rest.
	 */
	@Test
	public void adjustedPromotionsLeaveTheRestOfTheOrderToTheNextOnes() throws Exception {
		ServiceStub.start();
		Activity activity = Robolectric.setupActivity(Activity.class);
		MainInfo info = DongBoXuongTest.sampleRep();
		ODBH.DongBoXuong(activity, info);
		SQLiteDatabase db = new ODBH(activity).getWritableDatabase();
		// 150.000 đ of syrup or digestive: 3 syrups (45.000 đ) or the 2 digestives and no syrup cover it; 3 lines stay for KM-B
		program(db, "900001", "KM-A", -1, 150000, "400003", "400004");
		program(db, "900002", "KM-B", 3, -1, "400003", "400004");
		// 4 of Vitamin C or balm: the 3 of one and 1 of the other cover it; the other 2 are worth KM-D's 30.000 đ
		program(db, "900003", "KM-C", 4, -1, "400002", "400005");
		program(db, "900004", "KM-D", -1, 30000, "400002", "400005");
		String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

		assertEquals("KM-A KM-B", schemes(KhuyenMai.KhuyenMai_DieuChinh(activity, info, "200001", today, "SP003#4#45000;SP004#2#58000", "1", "")));
		assertEquals("KM-C KM-D", schemes(KhuyenMai.KhuyenMai_DieuChinh(activity, info, "200001", today, "SP002#3#32000;SP005#3#18000", "1", "")));
	}

	/** A programme of the second kind with one condition on the products: a quantity, or a value when the quantity is -1. */
	private static void program(SQLiteDatabase db, String id, String scheme, int tongluong, int tongtien, String... spIds) {
		db.execSQL("INSERT INTO CTKM (DANGNHAP, PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, NGANSACH, KHO_FK) "
				+ "VALUES ('tdv01', ?, ?, ?, '2024-01-01', '2099-12-31', 2, 0, '100000')", new Object[] { id, scheme, scheme });
		db.execSQL("INSERT INTO CTKM_DKKM (DANGNHAP, CTKHUYENMAI_FK, DKKHUYENMAI_FK, PHEPTOAN, THUTU) VALUES ('tdv01', ?, ?, 1, 1)",
				new Object[] { id, id });
		db.execSQL("INSERT INTO DKKM (DANGNHAP, PK_SEQ, DIENGIAI, TONGLUONG, TONGTIEN, LOAI, ISTHUNG) VALUES ('tdv01', ?, ?, ?, ?, 2, 0)",
				new Object[] { id, scheme, tongluong, tongtien });
		for (String spId : spIds) {
			db.execSQL("INSERT INTO DKKM_SP (DANGNHAP, DIEUKIENKHUYENMAI_FK, SANPHAM_FK, SOLUONG, SOTIEN) VALUES ('tdv01', ?, ?, 0, 0)",
					new Object[] { id, spId });
		}
	}

	private static String schemes(List<Ctkhuyenmai> list) {
		StringBuilder sb = new StringBuilder();
		for (Ctkhuyenmai ck : list) sb.append(sb.length() > 0 ? " " : "").append(ck.getScheme());
		return sb.toString();
	}
}
