/*
 * Plain mutable holder for three strings, filled either through setters after the empty
 * constructor or all at once through the three-argument constructor.
 */
package geso.db;

public class TuyenBanHang {
	String pk_seq;
	String diengiai;
	String ngaylamviec;
	
	public TuyenBanHang() {
		super();
	}
	
	
	/**
	 * Stores each argument exactly as passed, with no null or format checks.
	 */
	public TuyenBanHang(String pk_seq, String diengiai, String ngaylamviec) {
		super();
		this.pk_seq = pk_seq;
		this.diengiai = diengiai;
		this.ngaylamviec = ngaylamviec;
	}

	public String getPk_seq() {
		return pk_seq;
	}
	public void setPk_seq(String pk_seq) {
		this.pk_seq = pk_seq;
	}
	public String getDiengiai() {
		return diengiai;
	}
	public void setDiengiai(String diengiai) {
		this.diengiai = diengiai;
	}
	public String getNgaylamviec() {
		return ngaylamviec;
	}
	public void setNgaylamviec(String ngaylamviec) {
		this.ngaylamviec = ngaylamviec;
	}
}
