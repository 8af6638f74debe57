/*
 * Shows one customer's details in a styled dialog. The constructor inflates the layout, looks up
 * each TextView by id and copies the matching KhachHang field into it, and ticks the active
 * checkbox when the status is "1". Fields such as QuanhuyenId, TinhthanhId, KbhId and NvgnId are
 * written as they are, with no lookup into display names, and the debt amount and days are shown
 * as raw strings. Several looked-up views, including the contract name, route and frequency
 * fields, get no text here. The public dialog is shown by the caller, and the exit button only
 * dismisses it.
 */
package geso.view;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import geso.activity.TimKiemKhachHangActivity;
import geso.best.opv.R;
import geso.info.MainInfo;
import geso.model.KhachHang;

public class ThongTinKhachHangDialog {
	KhachHang kh;
	MainInfo info;
	TimKiemKhachHangActivity activity;
	public Dialog dialog;

	TextView txtTen, txtTenNguoimuahang, txtNgaysinh, txtDienthoai, txtDiachi,
			txtPhuongxa, txtQuanhuyen, txtTinhthanh, txtMasoThue, txtloaiKH,
			txthangCH, txtKbh, txtTTNT, txtHopdong, txtTenHopdong, txtNVGN,
			txtPhantramCK, txtKho, txttuyenbanhang,txttanso, txtMSTCanhan,
			txtDienthoaiDD, txtSoNgayNo, txtSoTienNo;
	CheckBox chkHoatdong;
	Button btnThoat;
	String[] ketqua;
	ArrayAdapter<String> tbhList = null, tsvtList = null;
	Spinner tbh = null, tsvt = null;

	public ThongTinKhachHangDialog(TimKiemKhachHangActivity activity,
			MainInfo info, KhachHang kh) {
		this.info = info;
		this.activity = activity;
		// The second argument applies the theme resource R.xml.style to the dialog window.
		this.dialog = new Dialog(this.activity, R.xml.style);
		this.kh = kh;
		// The content must be set before any findViewById call, or the lookups below return null.
		this.dialog.setContentView(R.layout.thongtinkhachhang_dialog);
		btnThoat = (Button) dialog.findViewById(R.id.btnTaomoikhExit);
		btnThoat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		this.txtTen = (TextView) this.dialog
				.findViewById(R.id.txtTenkhachhang);
		this.txtTenNguoimuahang = (TextView) this.dialog
				.findViewById(R.id.txtTenNguoimuahang);
		this.txtNgaysinh = (TextView) this.dialog
				.findViewById(R.id.txtNgaysinh);
		this.txtDienthoai = (TextView) this.dialog
				.findViewById(R.id.txtDtkhachhang);
		this.txtDienthoaiDD = (TextView) this.dialog.findViewById(R.id.txtDtDD);
		this.txtDiachi = (TextView) this.dialog
				.findViewById(R.id.txtDckhachhang);
		this.txtPhuongxa = (TextView) this.dialog.findViewById(R.id.txtphuongxa);
		this.txtTinhthanh = (TextView) this.dialog
				.findViewById(R.id.txtTinhthanh);
		this.txtQuanhuyen = (TextView) this.dialog
				.findViewById(R.id.txtQuanhuyen);
		this.txtMSTCanhan = (TextView) this.dialog
				.findViewById(R.id.txtMasoThueCanhan);
		this.txtMasoThue = (TextView) this.dialog
				.findViewById(R.id.txtMasoThue);
		this.txtloaiKH = (TextView) this.dialog.findViewById(R.id.txtLoaiKH);
		this.txthangCH = (TextView) this.dialog.findViewById(R.id.txtHangKH);
		this.txtKbh = (TextView) this.dialog.findViewById(R.id.txtKbh);
		this.txtTTNT = (TextView) this.dialog.findViewById(R.id.txtTTNT);
		this.txtHopdong = (TextView) this.dialog.findViewById(R.id.txtHopdong);
		this.txtTenHopdong = (TextView) this.dialog
				.findViewById(R.id.txtTenHopdong);
		this.txtNVGN = (TextView) this.dialog.findViewById(R.id.txtNVGN);
		this.txtPhantramCK = (TextView) this.dialog
				.findViewById(R.id.txtPhantramCk);
		this.txtKho = (TextView) this.dialog.findViewById(R.id.txtkho);
		this.txtSoNgayNo = (TextView) this.dialog.findViewById(R.id.txtSoNgayNo);
		this.txtSoTienNo = (TextView) this.dialog.findViewById(R.id.txtSoTienNo);
		this.txttuyenbanhang = (TextView) this.dialog
				.findViewById(R.id.txttuyenbanhang);
		this.txttanso = (TextView) this.dialog
				.findViewById(R.id.txttanso);

		// The checkbox has id chkXoa but reflects the customer's active status; it is left
		// unticked unless the status equals "1".
		this.chkHoatdong = (CheckBox) this.dialog.findViewById(R.id.chkXoa);

		this.txtTen.setText(kh.getTenKh());
		this.txtTenNguoimuahang.setText(kh.TenNguoimuahang);
		this.txtNgaysinh.setText(kh.Ngaysinh);
		this.txtDienthoai.setText(kh.getSodienthoai());
		this.txtDienthoaiDD.setText(kh.SDTDD);
		this.txtDiachi.setText(kh.getDiachi());
		this.txtPhuongxa.setText(kh.Phuongxa);
		// District and province are shown by their id values, not by a resolved name.
		this.txtQuanhuyen.setText(kh.QuanhuyenId);
		this.txtTinhthanh.setText(kh.TinhthanhId);
		this.txtMasoThue.setText(kh.MaSoThue);
		this.txtMSTCanhan.setText(kh.MaSoThueCanhan);
		this.txtloaiKH.setText(kh.LoaiCuahangId);
		this.txthangCH.setText(kh.HangCuahangId);
		this.txtKbh.setText(kh.KbhId);
		this.txtTTNT.setText(kh.TTNTId);
		this.txtHopdong.setText(kh.SoHopdong);
		this.txtNVGN.setText(kh.NvgnId);
		this.txtPhantramCK.setText(kh.PhantramCK);
		this.txtKho.setText(kh.khoId);
		this.txtSoNgayNo.setText(kh.SoNgayno);
		this.txtSoTienNo.setText(kh.SoTienno);
		
		// getTrangThai must not return null here.
		if (kh.getTrangThai().equals("1"))
			this.chkHoatdong.setChecked(true);

	}
}
