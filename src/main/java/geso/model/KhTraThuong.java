/*
 * Holds one record of five fields, with a getter and setter for each. The no-argument constructor
 * leaves the ints at 0 and the Strings null.
 */
package geso.model;

public class KhTraThuong {

	/**
	 * The fields are package-private, so other classes in geso.model can read and write them
	 * directly without going through the setters.
	 */
	int trathuong_fk;
	String diengiai;
	String monqua;
	int soluong;
	int stt;
	
	public KhTraThuong(int trathuong_fk, String diengiai, String monqua, int soluong, int stt) {
		super();
		this.trathuong_fk = trathuong_fk;
		this.diengiai = diengiai;
		this.monqua = monqua;
		this.soluong = soluong;
		this.stt = stt;
	}
	
	public KhTraThuong() {
		super();
	}

	public int getTrathuong_fk() {
		return trathuong_fk;
	}
	public void setTrathuong_fk(int trathuong_fk) {
		this.trathuong_fk = trathuong_fk;
	}
	public String getDiengiai() {
		return diengiai;
	}
	public void setDiengiai(String diengiai) {
		this.diengiai = diengiai;
	}
	public String getMonqua() {
		return monqua;
	}
	public void setMonqua(String monqua) {
		this.monqua = monqua;
	}
	public int getSoluong() {
		return soluong;
	}
	public void setSoluong(int soluong) {
		this.soluong = soluong;
	}
	public int getStt() {
		return stt;
	}
	public void setStt(int stt) {
		this.stt = stt;
	}
	
	
}
