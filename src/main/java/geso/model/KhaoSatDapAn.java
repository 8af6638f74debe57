/*
 * Holds one survey answer: an id, a free-text answer, five choice values and the question it
 * belongs to. All of these are strings apart from the question, and they are read and written only
 * through plain getters and setters. The no-argument constructor starts every string at empty and
 * leaves the question reference null, so toString needs setKsch to be called first.
 */
package geso.model;

public class KhaoSatDapAn {
	private KhaoSatCauHoi ksch= null; 
	final String NAMESPACE = "http://tempuri.org/";
	
	private String id;

	private String luachon1;
	private String luachon2;
	private String luachon3;
	private String luachon4;
	private String luachon5;
	
	private String traloi;
	
	/**
	 * Because the strings start empty rather than null, toString prints an empty value for any
	 * field that was never set.
	 */
	public KhaoSatDapAn(){
		this.id = "";
		this.luachon1 = "";
		this.luachon2 = "";
		this.luachon3 = "";
		this.luachon4 = "";
		this.luachon5 = "";
		this.traloi = "";
	}
	
	public void setKsch(KhaoSatCauHoi ksch) {
		this.ksch = ksch;
	}
	public KhaoSatCauHoi getKsch() {
		return ksch;
	}
	public void setId(String id) {
		this.id=id;
	}
	public String getId() {
		return id;
	}
	public void setTraloi(String traloi) {
		this.traloi=traloi;
	}
	public String getTraloi() {
		return traloi;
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
	
	/**
	 * Calls ksch.toString() directly, so with the default null question it throws
	 * NullPointerException instead of printing "null".
	 */
	public String toString() {
		return "KhaoSatDapAn " +
				"{" +
					"id:" + this.id +
					", traloi:" + this.traloi + 
					", luachon1:" + this.luachon1 + 
					", luachon2:" + this.luachon2 +
					", luachon3:" + this.luachon3 + 
					", luachon4:" + this.luachon4+ 
					", luachon5:" + this.luachon5+ 
					", ksch:" + this.ksch.toString() + 
				"}";
	}
}
