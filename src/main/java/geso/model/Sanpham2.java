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
 * One product of an order (or of the lists to order from): code, names, price, quantity, stock and
 * promotion scheme, kept as text the way the screens show them.
 */
public class Sanpham2 extends Model
{
	private static final long serialVersionUID = 1L;

	private String id;
	private String ma;
	private String ten;
	private String tenCoDau;
	private String dongia;
	private String soluong;
	private String soluongthung;
	private String available;
	private String scheme;
	private String nhomsp = "";
	private String denghi = "0";
	private String dvdlId = "";
	private String donvitinh = "";
	private String chietkhau = "";
	/**
	 * Both numbers stay 0 until they are set from a row.
	 */
	private double soluong1 = 0;
	private double soluong2 = 0;
	public double vat = 0;
	public String tiensauvat = "";
	public String npp_fk = "";
	public String avaiKM = "0";

	public Sanpham2()
	{
		// Every text field starts as "", ready for docDanhSach to fill in.
		this("", "", "", "", "", "", "");
	}

	public Sanpham2(String id, String ma, String ten, String dongia, String soluong, String scheme, String available)
	{
		this.id = id;
		this.ma = ma;
		this.ten = ten;
		this.tenCoDau = "";
		this.dongia = dongia;
		this.soluong = soluong;
		this.soluongthung = "";
		this.scheme = scheme;
		this.available = available;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getMa()
	{
		return ma;
	}

	public void setMa(String ma)
	{
		this.ma = ma;
	}

	// The name without accents
	public String getTen()
	{
		return ten;
	}

	public void setTen(String ten)
	{
		this.ten = ten;
	}

	public String getTenCoDau()
	{
		return tenCoDau;
	}

	public void setTenCoDau(String tenCoDau)
	{
		this.tenCoDau = tenCoDau;
	}

	// The price before VAT
	public String getDongia()
	{
		return dongia;
	}

	public void setDongia(String dongia)
	{
		this.dongia = dongia;
	}

	public String getSoluong()
	{
		return soluong;
	}

	public void setSoluong(String soluong)
	{
		this.soluong = soluong;
	}

	public String getSoluongThung()
	{
		return soluongthung;
	}

	public void setSoluongThung(String soluongthung)
	{
		this.soluongthung = soluongthung;
	}

	// The stock
	public String getAvailable()
	{
		return available;
	}

	public void setAvailable(String available)
	{
		this.available = available;
	}

	// The promotion scheme of a promotion line, "" for an ordered product
	public String getScheme()
	{
		return scheme;
	}

	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}

	public String getNhomsp()
	{
		return nhomsp;
	}

	public void setNhomsp(String nhomsp)
	{
		this.nhomsp = nhomsp;
	}

	// The suggested quantity
	public String getDenghi()
	{
		return denghi;
	}

	public void setDenghi(String denghi)
	{
		this.denghi = denghi;
	}

	public String getDvdlId()
	{
		return dvdlId;
	}

	public void setDvdlId(String dvdlId)
	{
		this.dvdlId = dvdlId;
	}

	public String getDonvitinh()
	{
		return donvitinh;
	}

	public void setDonvitinh(String donvitinh)
	{
		this.donvitinh = donvitinh;
	}

	public void setChietkhau(String chietkhau)
	{
		this.chietkhau = chietkhau;
	}

	// Units to cases: cases = units * soluong2 / soluong1
	public double getSoluong1()
	{
		return soluong1;
	}

	public void setSoluong1(String soluong1)
	{
		// Unlike Model.parseDouble, this throws on null or non-numeric text. Inside docDanhSach,
		// that drops the whole row.
		this.soluong1 = Double.parseDouble(soluong1);
	}

	public double getSoluong2()
	{
		return soluong2;
	}

	public void setSoluong2(String soluong2)
	{
		this.soluong2 = Double.parseDouble(soluong2);
	}

	@Override
	public String toString()
	{
		return "Sanpham2 {id:" + id + ", ma:" + ma + ", ten:" + ten + ", dongia:" + dongia + ", soluong:" + soluong + ", available:" + available + ", scheme:" + scheme + ", vat:" + vat + "}";
	}

	/**
	 * The products the customer can order on that date, with price, stock, suggested quantity and
	 * promotion scheme (web method getAllSanPham). Empty when the call fails.
	 */
	public static List<Sanpham2> getAllSanpham2(MainInfo info, String timkiem, String khId, String isreliv, String ngaydh)
	{
		String[] keys = { "nppId", "ddkdId", "khId", "ngaydh", "isreliv", "timkiem" };
		String[] values = { info.nppId, info.ddkdId, khId, ngaydh, isreliv, timkiem };
		return docDanhSach(getDataTableFromService("getAllSanPham", info.url, keys, values, "Sanpham2", "getAllSanpham2", 0));
	}

	// The products the customer can return (web method getAllTraSanPham), in the same columns
	public static List<Sanpham2> getAllTraSanpham2(MainInfo info, String khId)
	{
		String[] keys = { "nppId", "ddkdId", "khId" };
		String[] values = { info.nppId, info.ddkdId, khId };
		return docDanhSach(getDataTableFromService("getAllTraSanPham", info.url, keys, values, "Sanpham2", "getAllTraSanpham2", 0));
	}

	// The products of this login and distributor kept on the phone (SANPHAM); stock is HIENHUU
	public static List<Sanpham2> getAllSanpham2_Offline(Context context, MainInfo info)
	{
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		String query = " SELECT PK_SEQ, MA, TEN, DONGIA, HIENHUU, SOLUONG1, SOLUONG2, VAT, NHOMSP, TIENSAUVAT "
				+ " FROM SANPHAM WHERE DANGNHAP = ? AND NPP_FK = ? ";
		ODBH.info = info;
		ODBH db = new ODBH(context);
		try
		{
			// Rows are filtered by login and distributor, so data kept for another login or
			// distributor is never listed.
			Cursor cs = db.getReadableDatabase().rawQuery(query, new String[] { info.TenDangNhap, info.nppId });
			while (cs.moveToNext())
			{
				// The name is kept twice: without accents in ten for searching, and as stored in
				// tenCoDau. Quantity and scheme start as "".
				Sanpham2 sp = new Sanpham2(cs.getString(0), cs.getString(1), replaceAEIOU(cs.getString(2)), cs.getString(3), "", "", cs.getString(4));
				sp.setTenCoDau(cs.getString(2));
				sp.soluong1 = cs.getDouble(5);
				sp.soluong2 = cs.getDouble(6);
				// A missing or non-numeric VAT counts as 0.
				sp.vat = parseDouble(cs.getString(7));
				sp.setNhomsp(cs.getString(8));
				sp.tiensauvat = cs.getString(9);
				list.add(sp);
			}
			cs.close();
		}
		catch (Exception e)
		{
			Log.d("Sanpham2.getAllSanpham2_Offline", "Exception Message = " + e.getMessage());
		}
		// The database is closed after a failure as well.
		db.DBClose();
		return list;
	}

	/**
	 * Asks the server to check the stock of the ordered products again (web method CapnhatThieuton,
	 * products as "ma#soluong#dongia;..."). Gives {RESULT, MSG}, "1" when the stock is enough;
	 * null when the call fails.
	 */
	public static String[] CapnhatThieuton(MainInfo info, String khId, String dhId, List<Sanpham2> spList)
	{
		String sanpham = "";
		// For example, two lines give "A1#3#1000;B2#1#500;" here, and the last ";" is cut below.
		for (int i = 0; i < spList.size(); i++)
			sanpham += spList.get(i).getMa() + "#" + spList.get(i).getSoluong() + "#" + spList.get(i).getDongia() + ";";
		// An empty list sends "".
		sanpham = (sanpham.length() > 0) ? sanpham.substring(0, sanpham.length() - 1) : sanpham;

		String[] keys = { "nppId", "ddkdId", "khId", "dhId", "sanpham" };
		String[] values = { info.nppId, info.ddkdId, khId, dhId, sanpham };
		SoapObject table = getDataTableFromService("CapnhatThieuton", info.url, keys, values, "Sanpham2", "CapnhatThieuton", 0);
		try
		{
			// Only the first row is read. A null table from a failed call throws here and gives
			// null.
			SoapObject row = (SoapObject) table.getProperty(0);
			return new String[] { row.getProperty("RESULT").toString(), row.getProperty("MSG").toString() };
		}
		catch (Exception e)
		{
			Log.d("Sanpham2.CapnhatThieuton", "Exception Message = " + e.getMessage());
			return null;
		}
	}

	// Products to pick for the coverage report; the first entry, with id "", stands for none chosen
	public static List<Sanpham2> DoPhu_GetSanPhamSearch(MainInfo info)
	{
		return getSanPhamSearch(info, "DoPhu_GetSanPhamSearch");
	}

	// Products to pick for the promotion goods report; the first entry, with id "", stands for none chosen
	public static List<Sanpham2> BaoCao_TheoDoiHangKM_getSP_Search(MainInfo info)
	{
		return getSanPhamSearch(info, "BaoCao_TheoDoiHangKM_getSP_Search");
	}

	private static List<Sanpham2> getSanPhamSearch(MainInfo info, String methodName)
	{
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		// The placeholder always comes first, even when the call fails, so the list is never
		// empty.
		list.add(new Sanpham2("", "", "Chọn sản phẩm", "", "", "", ""));

		SoapObject table = getDataTableFromService(methodName, info.url, new String[] { "ddkdId", "nppId" },
				new String[] { info.ddkdId, info.nppId }, "Sanpham2", methodName, 0);
		try
		{
			for (int i = 0; i < table.getPropertyCount(); i++)
			{
				SoapObject row = (SoapObject) table.getProperty(i);
				// Only id, code and name are filled in. Price, quantity, scheme and stock stay "".
				list.add(new Sanpham2(row.getProperty("pk_seq").toString(), row.getProperty("spMa").toString(),
						row.getProperty("ten").toString(), "", "", "", ""));
			}
		}
		catch (Exception e)
		{
			Log.d("Sanpham2." + methodName, "Exception Message = " + e.getMessage());
		}
		return list;
	}

	// One product a row of the table; a row that cannot be read is left out
	private static List<Sanpham2> docDanhSach(SoapObject table)
	{
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		// A null table (failed call) gives an empty list.
		int count = (table == null) ? 0 : table.getPropertyCount();
		for (int i = 0; i < count; i++)
		{
			try
			{
				SoapObject row = (SoapObject) table.getProperty(i);
				Sanpham2 sp = new Sanpham2();
				sp.setId(row.getProperty("pk_seq").toString());
				sp.setMa(row.getProperty("spMa").toString());
				sp.setTen(replaceAEIOU(row.getProperty("ten").toString()));
				sp.setTenCoDau(row.getProperty("ten").toString());
				sp.setDongia(row.getProperty("dongia").toString());
				sp.setAvailable(row.getProperty("hienhuu").toString());
				sp.setNhomsp(row.getProperty("nhomsp").toString());
				sp.setDenghi(row.getProperty("denghimua").toString());
				sp.setSoluong1(row.getProperty("SOLUONG1").toString());
				sp.setSoluong2(row.getProperty("SOLUONG2").toString());
				sp.setSoluongThung(SanPham.doiQuyCachLeRaThung(sp.getDenghi(), row.getProperty("SOLUONG1").toString(), row.getProperty("SOLUONG2").toString()));
				// A quantity of "0" is shown empty and a ctkmId of "NA" means no scheme
				sp.setSoluong(row.getProperty("soluong").toString().equals("0") ? "" : row.getProperty("soluong").toString());
				sp.setScheme(row.getProperty("ctkmId").toString().equals("NA") ? "" : row.getProperty("ctkmId").toString());
				sp.vat = parseDouble(row.getProperty("vat").toString());
				// The price with VAT, rounded to a whole number. For example, 1234 at 10 gives
				// 1357.4, which becomes 1357.
				sp.tiensauvat = Math.round(parseDouble(sp.getDongia()) * (100 + sp.vat) / 100) + "";
				list.add(sp);
			}
			catch (Exception e)
			{
				Log.d("Sanpham2", "[" + i + "] Exception Message = " + e.getMessage());
			}
		}
		Log.d("Sanpham2", "so san pham = " + list.size());
		return list;
	}
}
