/*
 * Serializable value holding an id and a name in public fields, both assigned by the constructor.
 */
package geso.model;

import java.io.Serializable;

public class TinhThanh implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String TinhthanhId;
	public String TenTinhthanh;
	
	public TinhThanh(String id, String tentt)
	{
		this.TinhthanhId = "";
		this.TenTinhthanh = "";
		this.TinhthanhId = id;
		this.TenTinhthanh = tentt;
	}
	
	static final String NAMESPACE = "http://tempuri.org/";
}
