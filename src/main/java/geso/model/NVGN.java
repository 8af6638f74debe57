/*
 * Serializable pair of a PK_SEQ key and a TEN name, both public fields set by the constructor.
 */
package geso.model;

import java.io.Serializable;

public class NVGN  implements Serializable{
	private static final long serialVersionUID = 1L;
	static final String NAMESPACE = "http://tempuri.org/";
	
	public String PK_SEQ = "";
	public String TEN = "";
	
	public NVGN(String Pk_seq, String ten){
		PK_SEQ = Pk_seq;
		TEN = ten;
	}
	
}
