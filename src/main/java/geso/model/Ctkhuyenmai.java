/*
 * Holds one promotion scheme's details, mostly as string fields with getters and setters, plus a
 * separate set of TL-suffixed fields printed by toStringTichLuy. The static getTichLuyConLai works
 * from the fixed tongloaiTICHLUYlist and reports which of its codes a given array does not
 * contain.
 */
package geso.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Ctkhuyenmai
{

	/**
	 * STT is -1 until set; loaict defaults to "1" and sosuatNhap to 1.
	 */
	public int STT = -1;
	public String scheme = "";
	public String diengiai = "";
	public String soxuat = "";
	public String loai = "";
	public String hinhthuc = "";
	public String tongluong = "";
	public String tongtien = "";
	public String chonsanpham = "";
	public String dungsanpham = "";
	public String tkmId = "";
	public String sanpham = "";
	public String sanphamTen = "";
	public String sanphamSelected = "";
	public int thutuSort = 0;
	public String loaict = "1";
	public String SanPhamSuDung = "";
	public int sosuatNhap = 1;
	public String vatTL = "";
	public String tienthueTL = "";
	public String chietkhauTL = "";
	public String thanhtienTL = "";
	public String schemeTL = "";
	public String loaiTL = "";
	public boolean error = false;
	public boolean khongLayCTKM= false;
	
	/**
	 * The order here fixes the order of getTichLuyConLai's result.
	 */
	public static final	String[] tongloaiTICHLUYlist = { "CT10", "CQB10", "CQX10" };
	
	public long tienthuongdskh = 0;

	/**
	 * Returns the codes of tongloaiTICHLUYlist that are absent from tichluylist, in the order of
	 * tongloaiTICHLUYlist. Example: {"CQB10","X","CQB10"} gives [CT10, CQX10]; "X" matches
	 * nothing, and the repeated CQB10 was already removed, so it is not found again. The array
	 * must not be null, since its length is read.
	 */
	public static List<String> getTichLuyConLai(String[] tichluylist)
	{
		// A fresh list is built on each call, so the removals never touch the static array.
		List<String> listnull = new ArrayList<String>();
		for(int i=0; i<tongloaiTICHLUYlist.length; i++)
		{
			listnull.add(tongloaiTICHLUYlist[i]);
		}
		
		for(int i=0; i< tichluylist.length; i++)
		{
			String tichluy= tichluylist[i];
			
			// indexOf compares with equals, so codes must match exactly, including case.
			int index = listnull.indexOf(tichluy);
			if(index >= 0)
				listnull.remove(index);
		}		
				
		for(int i=0; i< listnull.size(); i++)
		{
			Log.d("ctkhuyenmai.getTichLuyCOnLai", " -> " + listnull.get(i));
		}
		
		return listnull;
	}
	
	public long getTienthuongdskh()
	{
		return this.tienthuongdskh;
	}
	
	public void setTienthuongdskh(long tienthuongdskh)
	{
		this.tienthuongdskh = tienthuongdskh;
	}
	
	public String getScheme()
	{
		return this.scheme;
	}

	public void setScheme(String scheme)
	{
		this.scheme = scheme;
	}

	public String getDienGiai()
	{
		return this.diengiai;
	}

	public void setDienGiai(String diengiai)
	{
		this.diengiai = diengiai;
	}

	public String getLoai()
	{
		return this.loai;
	}

	public void setLoai(String loai)
	{
		this.loai = loai;
	}
	
	public String getHinhthuc()
	{
		return this.hinhthuc;
	}

	public void setHinhthuc(String hinhthuc)
	{
		this.hinhthuc = hinhthuc;
	}

	public String getTongluong()
	{
		return this.tongluong;
	}

	public void setTongluong(String tongluong)
	{
		this.tongluong = tongluong;
	}

	public String getTongtien()
	{
		return this.tongtien;
	}

	public void setTongtien(String tongtien)
	{
		this.tongtien = tongtien;
	}

	/**
	 * The Sanpham2 accessors read and write the sanpham field; the Selected, Ten, Dung and Chon
	 * variants below likewise map to sanphamSelected, sanphamTen, dungsanpham and chonsanpham.
	 */
	public String getSanpham2()
	{
		return this.sanpham;
	}

	public void setSanpham2(String sanpham)
	{
		this.sanpham = sanpham;
	}
	
	public String getSanpham2Selected()
	{
		return this.sanphamSelected;
	}

	public void setSanpham2Selected(String sanphamSelected)
	{
		this.sanphamSelected = sanphamSelected;
	}

	public int getSTT()
	{
		return this.STT;
	}

	public void setSTT(int STT)
	{
		this.STT = STT;
	}
	
	public String getSanpham2Ten()
	{
		return this.sanphamTen;
	}

	public void setSanpham2Ten(String sanphamTen)
	{
		this.sanphamTen = sanphamTen;
	}
	
	public String getSoxuat()
	{
		return this.soxuat;
	}

	public void setSoxuat(String soxuat)
	{
		this.soxuat = soxuat;
	}
	
	public int getThutuSort()
	{
		return this.thutuSort;
	}

	public void setThutuSort(int thutuSort)
	{
		this.thutuSort = thutuSort;
	}
	
	public String getDungSanpham2()
	{
		return this.dungsanpham;
	}

	public void setDungSanpham2(String dungsanpham)
	{
		this.dungsanpham = dungsanpham;
	}
	
	public String getChonSanpham2()
	{
		return this.chonsanpham;
	}

	public void setChonSanpham2(String chonsanpham)
	{
		this.chonsanpham = chonsanpham;
	}
	
	public String getTkmId()
	{
		return this.tkmId;
	}

	public void setTkmId(String tkmId)
	{
		this.tkmId = tkmId;
	}
	
	public String getLoaiCT()
	{
		return this.loaict;
	}

	public void setLoaiCT(String loaict)
	{
		this.loaict = loaict;
	}

	/**
	 * Summarises the main scheme fields; the TL fields are left to toStringTichLuy.
	 */
	public String toString()
	{
		return "Ctkhuyenmai {" + "scheme: '" + this.scheme + "'" + ", diengiai: '" + this.diengiai + "'"
				+ ", soxuat: '" + this.soxuat + "'" + ", loai: '" + this.loai + "'" + ", hinhthuc: '" + this.hinhthuc + "'"
				+ ", tongluong: '" + this.tongluong + "'" + ", tongtien: '" + this.tongtien + "'"
				+ ", chonsanpham: '" + this.chonsanpham + "'" 
				+ ", dungsanpham: " + this.dungsanpham + "'"
				+ ", sanpham: " +this.sanpham
				+ "}";
	}

	/**
	 * Prints only schemeTL, loaiTL, vatTL and chietkhauTL; tienthueTL and thanhtienTL are not
	 * included.
	 */
	public String toStringTichLuy()
	{
		return "Ctkhuyenmai {" + "scheme: '" + this.schemeTL + "'" 
				+ ", loai: '" + this.loaiTL + "'"
				+ ", vat: '" + this.vatTL + "'"
				+ ", chietkhau: '" + this.chietkhauTL + "'" 
				+ "}";
	}
	
}
