package geso.model;

/**
 * Every field starts as an empty string except tonggiatriCK, which starts at "0".
 */
public class Dkkhuyenmai
{
	String ctkmId;
	String dkkmId;
	String pheptoan;
	String soxuat;
	String loaiCt;
	String scheme;
	String tonggiatriCK;
	public Dkkhuyenmai()
	{
		this.ctkmId = "";
		this.scheme = "";
		this.loaiCt = "";
		this.dkkmId = "";
		this.pheptoan = "";
		this.soxuat = "";
		this.tonggiatriCK = "0";
	}
	/**
	 * @return the ctkmId
	 */
	public String getCtkmId() {
		return ctkmId;
	}
	/**
	 * @param ctkmId the ctkmId to set
	 */
	public void setCtkmId(String ctkmId) {
		this.ctkmId = ctkmId;
	}
	/**
	 * @return the dkkmId
	 */
	public String getDkkmId() {
		return dkkmId;
	}
	/**
	 * @param dkkmId the dkkmId to set
	 */
	public void setDkkmId(String dkkmId) {
		this.dkkmId = dkkmId;
	}
	/**
	 * @return the pheptoan
	 */
	public String getPheptoan() {
		return pheptoan;
	}
	/**
	 * @param pheptoan the pheptoan to set
	 */
	public void setPheptoan(String pheptoan) {
		this.pheptoan = pheptoan;
	}
	/**
	 * @return the soxuat
	 */
	public String getSoxuat() {
		return soxuat;
	}
	/**
	 * @param soxuat the soxuat to set
	 */
	public void setSoxuat(String soxuat) {
		this.soxuat = soxuat;
	}
	/**
	 * @return the loaiCt
	 */
	public String getLoaict() {
		return loaiCt;
	}
	/**
	 * @param loaiCt the loaiCt to set
	 */
	public void setLoaict(String loaiCt) {
		this.loaiCt = loaiCt;
	}
	/**
	 * @return the scheme
	 */
	public String getScheme() {
		return scheme;
	}
	/**
	 * @param scheme the scheme to set
	 */
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	/**
	 * @return the tonggiatriCK
	 */
	public String getTonggiatriCK() {
		// A blank or whitespace-only value is returned as "0" so callers can parse it as a number;
		// a null set through the setter throws here instead.
		if(tonggiatriCK.trim().length()<=0) return "0";
		return tonggiatriCK;
	}
	/**
	 * @param tonggiatriCK the tonggiatriCK to set
	 */
	public void setTonggiatriCK(String tonggiatriCK) {
		this.tonggiatriCK = tonggiatriCK;
	}
	
}
