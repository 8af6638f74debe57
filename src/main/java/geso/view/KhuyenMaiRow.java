/*
 * Builds and keeps one promotion row in the promotion dialog. The row has a header with a position
 * number, the description, a select checkbox and a move-up button; when the dialog's checkDung is
 * false and the promotion has hinhthuc "2" with a positive tongluong, it also has a product list
 * with one quantity field per product. For rows made with the dialog constructor, createRow must
 * run before the checks, since it fills spTenList and spSlList in parallel and sets batkytrong and
 * maxTongLuong. checkTongLuong validates the entered quantities, and updateKhuyenMai writes them
 * back into the Ctkhuyenmai, choosing its branch from batkytrong or lixi.
 */
package geso.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.Ctkhuyenmai;
import geso.model.Model;

import java.util.ArrayList;
import java.util.List;

public class KhuyenMaiRow {
	/**
	 * Not fixed for the row's lifetime: the move-up handler swaps this reference with the row
	 * above, so the views show whichever promotion currently holds this position.
	 */
	public Ctkhuyenmai khuyenmai;
	public List<TextView> spTenList = null;
	public List<EditText> spSlList = null;
	public ApKhuyenMaiDialog apkmClass;
	/**
	 * Upper bound for the summed quantities in checkTongLuong, computed as tongluong times soxuat
	 * in createRow; it is not reset there, so a failed parse keeps the earlier value.
	 */
	public int maxTongLuong = 0;

	public ProgressDialog progDialog;

	/**
	 * Creates every view from the dialog's context and attaches the still-empty outer layout to
	 * mainLayout at once; the children are only put in place by createRow.
	 */
	public KhuyenMaiRow(ApKhuyenMaiDialog apkm, Ctkhuyenmai km) {
		this.khuyenmai = km;
		this.apkmClass = apkm;
		spTenList = new ArrayList<TextView>();

		spSlList = new ArrayList<EditText>();
		layoutKm = new LinearLayout(this.apkmClass.dialog.getContext());
		layoutContent = new LinearLayout(this.apkmClass.dialog.getContext());
		textStt = new TextView(this.apkmClass.dialog.getContext());
		textDienGiai = new TextView(this.apkmClass.dialog.getContext());
		cbSoXuatNhap = new CheckBox(this.apkmClass.dialog.getContext());
		btnUp = new ImageButton(this.apkmClass.dialog.getContext());
		layoutSpList = new LinearLayout(this.apkmClass.dialog.getContext());

		layoutKm.setOrientation(LinearLayout.VERTICAL);
		layoutKm.setBackgroundResource(R.drawable.border4);

		this.apkmClass.mainLayout.addView(layoutKm);

	}

	/**
	 * A row built by KhuyenMaiActivity, which makes its own views and fills spTenList, spSlList,
	 * batkytrong and maxTongLuong; only the checks and updateKhuyenMai are used on it.
	 */
	public KhuyenMaiRow(Ctkhuyenmai km) {
		this.khuyenmai = km;
		spTenList = new ArrayList<TextView>();
		spSlList = new ArrayList<EditText>();
	}

	// true when the promotion lets the user spread a total quantity over any of its products
	public boolean batkytrong = false;

	public void createRow(LinearLayout.LayoutParams lpKmLayout,
			LinearLayout.LayoutParams lpContentLayout,
			LinearLayout.LayoutParams lpTextDG,
			LinearLayout.LayoutParams lpBtnUpLayout,
			LinearLayout.LayoutParams lpBtnStt,
			ViewGroup.LayoutParams vglpSanPhamLAYOUTList,
			ViewGroup.LayoutParams vglpSanPhamRow,
			LinearLayout.LayoutParams lpCheckBoxChon

	) {
		// Reset on each build so a promotion that no longer qualifies stops using the
		// total-quantity check; lixi is not touched here.
		batkytrong = false;

		// Clearing first lets createRow run again without adding the same child views twice.
		this.layoutKm.removeAllViews();
		this.layoutContent.removeAllViews();
		this.layoutSpList.removeAllViews();

		this.layoutKm.addView(layoutContent);
		this.layoutKm.addView(layoutSpList);

		this.layoutContent.addView(textStt);
		this.layoutContent.addView(textDienGiai);
		this.layoutContent.addView(cbSoXuatNhap);
		this.layoutContent.addView(btnUp);
		this.layoutKm.setLayoutParams(lpKmLayout);
		this.layoutContent.setLayoutParams(lpContentLayout);

		this.textStt.setLayoutParams(lpBtnStt);
		this.textStt.setId(100001);
		// STT is zero-based, so STT 0 is shown as "1".
		this.textStt.setText(String.valueOf(this.khuyenmai.STT + 1));
		this.textStt.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		this.textStt.setTextColor(Color.BLACK);
		this.textStt.setVisibility(View.VISIBLE);

		this.textDienGiai.setLayoutParams(lpTextDG);
		this.textDienGiai.setText(khuyenmai.diengiai);
		this.textDienGiai.setGravity(Gravity.CENTER_VERTICAL);
		this.textDienGiai.setTextColor(Color.BLACK);
		this.textDienGiai.setVisibility(View.VISIBLE);

		this.cbSoXuatNhap.setLayoutParams(lpCheckBoxChon);
		this.cbSoXuatNhap.setId(100003);
		this.cbSoXuatNhap.setText("chon");
		// The listener is attached only after this call, so on the first build this does not
		// change sosuatNhap.
		this.cbSoXuatNhap.setChecked(true);

		cbSoXuatNhap
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stored as 1 or 0; refresh reads it back with a greater-than-zero test.
						khuyenmai.sosuatNhap = isChecked ? 1 : 0;
					}
				});

		this.btnUp.setLayoutParams(lpBtnUpLayout);
		this.btnUp.setId(100002);
		this.btnUp.setImageResource(R.drawable.up);
		this.btnUp.setBackgroundColor(Color.parseColor("#eeeeee"));
		this.btnUp.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.btnUp.setVisibility(View.VISIBLE);

		// Swap this row's promotion with the one in the row above
		this.btnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The top row (STT 0) has nothing above it and ignores the click. The lookup
				// assumes apkmClass.rows is ordered by STT, so index STT - 1 is the row shown
				// above.
				if (khuyenmai.STT > 0) {

					int sttTemp = khuyenmai.STT;

					KhuyenMaiRow kmd = apkmClass.rows.get(khuyenmai.STT - 1);

					Ctkhuyenmai ctkmTemp = khuyenmai;

					khuyenmai = kmd.khuyenmai;
					kmd.khuyenmai = ctkmTemp;

					// Positions stay with the rows, not the promotions: pressing on row 2 moves
					// its promotion to STT 1 and the one from row 1 to STT 2.
					khuyenmai.STT = sttTemp;
					kmd.khuyenmai.STT = sttTemp - 1;

					// refresh updates only the checkbox, number and description of both rows; the
					// product lists are not rebuilt here.
					refresh();
					kmd.refresh();

				}
			}
		});

		// With checkDung the reorder and select controls are shown and no product list is built;
		// otherwise they are hidden and the quantity list may be built.
		if (apkmClass.checkDung) {
			this.btnUp.setVisibility(View.VISIBLE);
			this.cbSoXuatNhap.setVisibility(View.VISIBLE);
		} else {
			this.cbSoXuatNhap.setVisibility(View.INVISIBLE);
			this.btnUp.setVisibility(View.INVISIBLE);
			layoutSpList.setLayoutParams(vglpSanPhamLAYOUTList);
			layoutSpList.setOrientation(LinearLayout.VERTICAL);
			layoutSpList.removeAllViews();
			Log.d("KhuyenMaiRow.createRow",
					"Khong dung san pham... hinh thuc = '" + khuyenmai.hinhthuc
							+ "'");

			// Fresh lists make sure the checks never read quantity fields left from an earlier
			// build.
			spTenList = new ArrayList<TextView>();
			spSlList = new ArrayList<EditText>();
			Log.d("KhuyenMaiRow.Tongluong",
					"Khong dung san pham... hinh thuc = '" + khuyenmai.tongluong
							+ "'");

			// Short-circuiting means tongluong is parsed only for hinhthuc "2"; in that case it
			// must be an integer string, because this parse is outside the try.
			if (khuyenmai.hinhthuc.equals("2")
					&& Integer.parseInt(khuyenmai.tongluong) > 0) {
				batkytrong = true;
				Log.d("KhuyenMaiRow.createRow", "Tong luong > 0 ");
				try {

					// For example, tongluong "5" and soxuat "3" give a limit of 15.
					maxTongLuong = Integer.parseInt(khuyenmai.tongluong)
							* Integer.parseInt(khuyenmai.soxuat);
				} catch (Exception ex) {

				}

				this.textDienGiai.setText(khuyenmai.diengiai + " (Tổng lượng:"
						+ maxTongLuong);
				// sanpham holds entries separated by ";", each with the name before " -- "; "A --
				// 2;B -- 4" yields the names A and B.
				String[] sp = khuyenmai.sanpham.split(";");
				Log.d("KhuyenMaiRow.createRow", "sp.length = " + sp.length);
				for (int i = 0; i < sp.length; i++) {
					String ten = "";
					String sl = "0";
					LinearLayout layout = new LinearLayout(
							apkmClass.dialog.getContext());
					layout.setLayoutParams(vglpSanPhamRow);

					layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					layoutSpList.addView(layout);

					String[] arrTmp = sp[i].split(" -- ");

					ten = arrTmp[0];

					// the whole quantity goes to the first product by default
					if (i == 0) {
						// With a limit of 15 the first product starts at 15 and the rest at 0, so
						// the untouched form already passes checkTongLuong.
						sl = String.valueOf(Math.round(maxTongLuong));
					}

					Log.d("KhuyenMaiRow.createRow", "sp[" + i + "] = " + sp[i]);

					Log.d("KhuyenMaiRow.createRow", "ten = " + ten);
					Log.d("KhuyenMaiRow.createRow", "sl = " + sl);

					apkmClass.activity.getWindowManager().getDefaultDisplay()
							.getWidth();

					// Zero widths with weights 0.6 and 0.2 make the name and quantity share the
					// row width in that ratio.
					LinearLayout.LayoutParams lpTextTenSanPham = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT, 0.6f);
					LinearLayout.LayoutParams lpTextSoLuongSanPham = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);

					TextView txtl = new TextView(apkmClass.dialog.getContext());
					txtl.setLayoutParams(lpTextTenSanPham);
					txtl.setId(200001);
					txtl.setTextColor(Color.BLACK);
					txtl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					txtl.setGravity(Gravity.CENTER_VERTICAL);
					txtl.setText(ten);
					txtl.setBackgroundResource(R.drawable.btn_color);
					layout.addView(txtl);
					// Names and quantity fields are appended together, so index i in both lists
					// refers to the same product.
					spTenList.add(txtl);

					EditText sll = new EditText(apkmClass.dialog.getContext());
					sll.setLayoutParams(lpTextSoLuongSanPham);
					sll.setId(200002);
					sll.setGravity(Gravity.RIGHT);

					sll.setInputType(InputType.TYPE_CLASS_NUMBER);
					sll.setText(sl);
					layout.addView(sll);
					spSlList.add(sll);

				}

				Log.d("KhuyenMaiRow.createRow",
						"spTenList.size = " + spTenList.size());
				Log.d("KhuyenMaiRow.createRow",
						"spSlList.size = " + spSlList.size());

			}
			layoutSpList.refreshDrawableState();
		}
		this.layoutKm.refreshDrawableState();

		this.apkmClass.mainLayout.refreshDrawableState();
	}

	public LinearLayout layoutKm;
	public LinearLayout layoutContent;
	public TextView textStt;
	public TextView textDienGiai;
	public CheckBox cbSoXuatNhap;

	public ImageButton btnUp;
	public LinearLayout layoutSpList;
	public boolean lixi = false;

	/**
	 * If layoutKm already has a parent, for example mainLayout from the dialog constructor,
	 * addView throws IllegalStateException; the catch swallows it and the row stays where it was.
	 */
	public void addTo(LinearLayout l) {
		try {
			l.addView(layoutKm);
		} catch (Exception ex) {
		}
	}

	public void refresh() {
		this.cbSoXuatNhap.setChecked(khuyenmai.sosuatNhap > 0);
		this.textStt.setText(String.valueOf(khuyenmai.STT + 1));
		this.textDienGiai.setText(khuyenmai.diengiai);
	}

	/**
	 * In total mode, each field is cut to an int (empty or unparsable text counts as 0) and the
	 * sum must lie in 1..maxTongLuong. With a limit of 15, 10 + 5 passes, while 10 + 6 and 0 + 0
	 * fail.
	 */
	public boolean checkTongLuong() {
		if (batkytrong) {
			int iTongDat = 0;
			for (int i = 0; i < spSlList.size(); i++) {
				EditText txtSoLuongDat = spSlList.get(i);
				String sl = txtSoLuongDat.getText().toString();
				int iTemp = 0;
				try {
					iTemp = (int) Double.parseDouble(sl);
				} catch (Exception ex) {

				}

				iTongDat += iTemp;
			}
			if (iTongDat > maxTongLuong || iTongDat <= 0)
				return false;
		} else {
			// In lixi mode, each value must lie within the range in tongluong, and tongluong must
			// contain "->" or the second index fails; with "100->500", an entry of 600 fails. No
			// fields means true.
			if (lixi) {
				for (int i = 0; i < spSlList.size(); i++) {
					EditText txtSoLuongDat = spSlList.get(i);
					String sl = txtSoLuongDat.getText().toString();
					double dTemp = Model.parseDouble(sl);
					// tongluong holds the allowed range as "min->max"
					String[] arrTongLuong = khuyenmai.tongluong.split("->");

					if (dTemp < Model.parseDouble(arrTongLuong[0])
							|| dTemp > Model.parseDouble(arrTongLuong[1]))
						return false;
				}

			}

		}

		return true;
	}

	/**
	 * Must follow a passing checkTongLuong. In total mode it keeps only positive quantities, so A
	 * = 10, B = 0, C = 5 gives "A -- 10;C -- 5", and no positive quantity gives an empty string.
	 */
	public void updateKhuyenMai() {
		if (khuyenmai != null && batkytrong) {
			String sanphamValue = "";
			for (int i = 0; i < spTenList.size(); i++) {
				EditText txtSoLuongDat = spSlList.get(i);
				String sl = txtSoLuongDat.getText().toString();
				int iTemp = 0;
				try {
					iTemp = (int) Double.parseDouble(sl);
				} catch (Exception ex) {// không làm gì cả

				}

				if (iTemp > 0)
					sanphamValue += spTenList.get(i).getText().toString()
							+ " -- " + iTemp + ";";
			}
			// Drops the trailing ";" added after the last kept entry.
			if (sanphamValue.length() > 0)
				sanphamValue = sanphamValue.substring(0,
						sanphamValue.length() - 1);

			this.khuyenmai.sanphamSelected = sanphamValue;

		} else if (khuyenmai != null && lixi) {
			String sanphamValue = "";
			if (spSlList.size() <= 0)
				sanphamValue = "0";
			for (int i = 0; i < spSlList.size(); i++) {
				EditText txtSoLuongDat = spSlList.get(i);

				double dbiTemp = Model
						.parseDouble(txtSoLuongDat.getText().toString());

				if (dbiTemp > 0) {
					if (i < (spSlList.size() - 1))
						sanphamValue += dbiTemp + "&";
					else
						sanphamValue += dbiTemp;
				}

			}

			this.khuyenmai.tongtien = sanphamValue;

		}

	}

}
