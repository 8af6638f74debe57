/*
 * Wraps a KhachHang list in one Serializable object, keeping the passed reference without copying
 * it.
 */
package geso.info;

import geso.model.KhachHang;

import java.io.Serializable;
import java.util.List;

public class KhachHangList implements Serializable {
	
	private static final long serialVersionUID = -7463899088117849595L;
	
	public List<KhachHang> khList;

	public KhachHangList(List<KhachHang>sList){
		this.khList = sList;
	}
}
