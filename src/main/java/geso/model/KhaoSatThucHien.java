/*
 * Records how one survey question was answered: its question, a text answer, five choice values
 * and a daTraLoi marker. resetTraLoi returns the answer to its unanswered state. toData encodes
 * the record as seven "#"-separated fields, which KhaoSatKhachHang joins into the saved answer
 * string.
 */
package geso.model;

public class KhaoSatThucHien {
	private KhaoSatCauHoi ksch= null; 
	
	private String id;

	private String luachon1;
	private String luachon2;
	private String luachon3;
	private String luachon4;
	private String luachon5;
	
	private String traloi;
	
	public boolean daTraLoi = false;
	
	final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Both resets run here, so a new record already encodes its five choices as "0".
	 */
	public KhaoSatThucHien(){
		this.resetId();
		this.resetTraLoi();
	}
	
	public void resetId(){
		this.id = "";
	}
	
	/**
	 * Clears the answer without touching id or ksch. The choices go back to "0" rather than to
	 * empty strings.
	 */
	public void resetTraLoi(){
		this.traloi = "";
		this.luachon1 = "0";
		this.luachon2 = "0";
		this.luachon3 = "0";
		this.luachon4 = "0";
		this.luachon5 = "0";
		
		this.daTraLoi = false;
	}
	
	public void setKsch(KhaoSatCauHoi ksch) {
		this.ksch = ksch;
	}
	public KhaoSatCauHoi getKsch() {
		return this.ksch;
	}
	public void setId(String id) {
		this.id=id;
	}
	public String getId() {
		return this.id;
	}
	public void setTraloi(String traloi) {
		this.traloi=traloi;
	}
	public String getTraloi() {
		return this.traloi;
	}
	public void setLuaChon1(String luachon1) {
		this.luachon1 = luachon1;
	}
	public String getLuaChon1(){
		return this.luachon1;
	}
	
	public void setLuaChon2(String luachon2) {
		this.luachon2 = luachon2;
	}
	public String getLuaChon2(){
		return this.luachon2;
	}
	
	public void setLuaChon3(String luachon3) {
		this.luachon3 = luachon3;
	}
	public String getLuaChon3(){
		return this.luachon3;
	}
	
	public void setLuaChon4(String luachon4) {
		this.luachon4 = luachon4;
	}
	
	public String getLuaChon4(){
		return this.luachon4;
	}
	
	public void setLuaChon5(String luachon5) {
		this.luachon5 = luachon5;
	}
	
	public String getLuaChon5(){
		return this.luachon5;
	}
	
	public String toString() {
		return "KhaoSatThucHien " +
				"{" +
					"id: '" + this.id + 
					"', traloi: " + this.traloi +
					", luachon1: " + this.luachon1 + 
					", luachon2: " + this.luachon2+ 
					", luachon3: " + this.luachon3+ 
					", luachon4: " + this.luachon4+ 
					", luachon5: " + this.luachon5+ 
					", ksch: " + this.ksch + 
					"}";
	}
	
	/**
	 * Requires ksch to be set, because getId is called on it without a check. With question id 5
	 * and nothing answered, the result is "5##0#0#0#0#0".
	 */
	public String toData(){
		return 	this.ksch.getId() + "#" + 
				this.traloi + "#" +
				this.luachon1 + "#" + 
				this.luachon2+ "#" + 
				this.luachon3+ "#" + 
				this.luachon4+ "#" + 
				this.luachon5;
	}
}
