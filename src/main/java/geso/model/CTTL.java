/*
 * Holds one row of string-valued fields, each with a getter and setter. Nothing is parsed or
 * validated, so numeric-looking values stay as text and any field may be null.
 */
package geso.model;

public class CTTL {
	private String id;
	private String tenct;
	private String soluong;
	private String muc;
	private String DStu;
	private String DSden;
	private String Thuong;
	private String doanhso;
	private String doanhsothieu;

	private String tylevnd;
	private String tylesp;
	private String doanhso2;

	public String getTylevnd() {
		return tylevnd;
	}

	public void setTylevnd(String tylevnd) {
		this.tylevnd = tylevnd;
	}

	public String getTylesp() {
		return tylesp;
	}

	public void setTylesp(String tylesp) {
		this.tylesp = tylesp;
	}

	public String getDoanhso() {
		return doanhso;
	}

	public void setDoanhso(String doanhso) {
		this.doanhso = doanhso;
	}

	public String getDoanhsothieu() {
		return doanhsothieu;
	}

	public String getDoanhso2() {
		return doanhso2;
	}

	public void setDoanhso2(String doanhso2) {
		this.doanhso2 = doanhso2;
	}

	public void setDoanhsothieu(String doanhsothieu) {
		this.doanhsothieu = doanhsothieu;
	}

	/**
	 * Fills every field except soluong, which stays null until setSoluong is called. The arguments
	 * tu, den and thuong are stored in DStu, DSden and Thuong.
	 */
	public CTTL(String id, String tenct, String muc, String tu, String den,
			String thuong, String doanhso, String doanhsothieu,
			String tylevnd, String tylesp,String doanhso2) {
		super();
		this.id = id;
		this.tenct = tenct;
		this.muc = muc;
		this.DStu = tu;
		this.DSden = den;
		this.Thuong = thuong;
		this.doanhso = doanhso;
		this.doanhsothieu = doanhsothieu;
		this.tylevnd = tylevnd;
		this.tylesp = tylesp;
		this.doanhso2 = doanhso2;
	}

	public String getSoluong() {
		return soluong;
	}

	public void setSoluong(String soluong) {
		this.soluong = soluong;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Leaves every field null, so callers must fill the row through the setters before reading any
	 * value.
	 */
	public CTTL() {
		super();
	}

	public String getTenct() {
		return tenct;
	}

	public void setTenct(String tenct) {
		this.tenct = tenct;
	}

	public String getMuc() {
		return muc;
	}

	public void setMuc(String muc) {
		this.muc = muc;
	}

	public String getDStu() {
		return DStu;
	}

	/**
	 * The parameter is spelled differently from the field, so the bare name DStu refers to the
	 * field and no this qualifier is needed.
	 */
	public void setDStu(String dSTU) {
		DStu = dSTU;
	}

	public String getDSden() {
		return DSden;
	}

	public void setDSden(String dSden) {
		DSden = dSden;
	}

	public String getThuong() {
		return Thuong;
	}

	public void setThuong(String thuong) {
		Thuong = thuong;
	}

}
