/*
 * Wraps a list of geso.model Tuyenbanhang, not geso.db TuyenBanHang, in one Serializable object,
 * keeping the reference.
 */
package geso.info;

import geso.model.Tuyenbanhang;

import java.io.Serializable;
import java.util.List;

public class TuyenBanHangList implements Serializable {
	
	private static final long serialVersionUID = 2158321389103657074L;
	
	public List<Tuyenbanhang> tbhList;

	public TuyenBanHangList(List<Tuyenbanhang>sList){
		this.tbhList = sList;
	}
}
