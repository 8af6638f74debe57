package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * The accumulation discounts ("tích lũy") of an order, as Ctkhuyenmai lines with their TL fields:
 * schemeTL (the type, e.g. CT10), chietkhauTL (the amount), vatTL and loaiTL. On the phone they are
 * the order's U_DONHANG_CHIETKHAUBOSUNG rows (MALOAI, CHIETKHAU, PTVAT).
 */
public class TichLuy
{
	// The accumulation lines of a saved order (web method initTichLuy_DH); empty when the call fails
	public static List<Ctkhuyenmai> getAllTichLuy_TheoDH(MainInfo info, DonhangList donhang)
	{
		List<Ctkhuyenmai> list = new ArrayList<Ctkhuyenmai>();
		SoapObject table = Model.getDataTableFromService("initTichLuy_DH", info.url, new String[] { "dhId" },
				new String[] { donhang.getId() }, "TichLuy", "getAllTichLuy_TheoDH", 0);
		try
		{
			// A null table throws at getPropertyCount and gives an empty list. A row that cannot
			// be read stops the loop, and the rows before it are kept.
			for (int i = 0; i < table.getPropertyCount(); i++)
			{
				SoapObject row = (SoapObject) table.getProperty(i);
				Ctkhuyenmai tl = new Ctkhuyenmai();
				tl.schemeTL = row.getProperty("scheme").toString();
				tl.chietkhauTL = row.getProperty("chietkhau").toString();
				tl.vatTL = row.getProperty("vat").toString();
				// Only the online lines set loaiTL. Offline lines leave it at Ctkhuyenmai's
				// default.
				tl.loaiTL = row.getProperty("loai").toString();
				list.add(tl);
				Log.d("TichLuy.getAllTichLuy_TheoDH", " -> " + tl.toStringTichLuy());
			}
		}
		catch (Exception e)
		{
			Log.d("TichLuy.getAllTichLuy_TheoDH", "Exception Message = " + e.getMessage());
		}
		return list;
	}

	// The accumulation lines of an order kept on the phone. apLaiTL is not read (the sync passes false).
	public static List<Ctkhuyenmai> getAllTichLuy_TheoDH_Offline(Context context, MainInfo info, DonhangList donhang, boolean apLaiTL)
	{
		List<Ctkhuyenmai> list = new ArrayList<Ctkhuyenmai>();
		String query = " SELECT MALOAI, CHIETKHAU, PTVAT FROM U_DONHANG_CHIETKHAUBOSUNG WHERE DONHANG_FK = ? AND DANGNHAP = ? ";
		ODBH.info = info;
		ODBH db = new ODBH(context);
		try
		{
			// Rows are matched on the order's own login (donhang.getDangNhap), while
			// XoaTichLuy_Offline deletes by info.TenDangNhap.
			Cursor cs = db.getReadableDatabase().rawQuery(query, new String[] { donhang.getId(), donhang.getDangNhap() });
			while (cs.moveToNext())
			{
				Ctkhuyenmai tl = new Ctkhuyenmai();
				tl.schemeTL = cs.getString(0);
				tl.chietkhauTL = cs.getString(1);
				tl.vatTL = cs.getString(2);
				list.add(tl);
			}
			cs.close();
		}
		catch (Exception e)
		{
			Log.d("TichLuy.getAllTichLuy_TheoDH_Offline", "Exception Message = " + e.getMessage());
		}
		db.DBClose();
		return list;
	}

	// Takes accumulation tichluy (its type) off order dhId (web method XoaTichLuy): {RESULT, MSG}, "1" when done
	public static String[] XoaTichLuy(MainInfo info, String dhId, String tichluy)
	{
		SoapObject table = Model.getDataTableFromService("XoaTichLuy", info.url, new String[] { "ddkdId", "dhId", "tichluy" },
				new String[] { info.ddkdId, dhId, tichluy }, "TichLuy", "XoaTichLuy", 0);
		try
		{
			SoapObject row = (SoapObject) table.getProperty(0);
			return new String[] { row.getProperty("RESULT").toString(), row.getProperty("MSG").toString() };
		}
		catch (Exception e)
		{
			Log.d("TichLuy.XoaTichLuy", "Exception Message = " + e.getMessage());
			// On failure the result is "0" with a message, never null, so callers can always read
			// both entries.
			return new String[] { "0", "Xảy ra lỗi khi xóa tích lũy!" };
		}
	}

	public static String[] XoaTichLuy_Offline(Context context, MainInfo info, String dhId, String tichluy)
	{
		// Success is reported unless execSQL throws, so deleting no matching row still counts as
		// done.
		String[] result = new String[] { "1", "Xóa tích lũy thành công!" };
		ODBH.info = info;
		ODBH db = new ODBH(context);
		try
		{
			// The values are passed as bound arguments, in the order of the placeholders.
			db.getWritableDatabase().execSQL(" DELETE FROM U_DONHANG_CHIETKHAUBOSUNG WHERE DONHANG_FK = ? AND MALOAI = ? AND DANGNHAP = ? ",
					new Object[] { dhId, tichluy, info.TenDangNhap });
		}
		catch (Exception e)
		{
			Log.d("TichLuy.XoaTichLuy_Offline", "Exception Message = " + e.getMessage());
			result = new String[] { "0", "Xảy ra lỗi khi xóa tích lũy!" };
		}
		db.DBClose();
		return result;
	}
}
