package geso.model;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the accumulation programmes (chiTiet false) or of one programme's levels (chiTiet true,
 * where the rates and the second sales figure are not given).
 */
public class CustomListAdapterCTTL extends ArrayAdapter<CTTL>
{
	private boolean chiTiet;

	public CustomListAdapterCTTL(Activity context, ArrayList<CTTL> list, boolean chiTiet)
	{
		super(context, android.R.layout.simple_list_item_1, list);
		this.chiTiet = chiTiet;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The cast holds because simple_list_item_1 is a single TextView. The text is set on every
		// call because a recycled row still holds the previous item's text.
		TextView row = (TextView) super.getView(position, convertView, parent);
		CTTL cttl = getItem(position);
		String text = cttl.getTenct()
				+ "\nMức: " + cttl.getMuc() + " (từ " + cttl.getDStu() + " đến " + cttl.getDSden() + ")"
				+ "\nThưởng: " + cttl.getThuong()
				+ "\nDoanh số: " + cttl.getDoanhso() + " - Còn thiếu: " + cttl.getDoanhsothieu();
		// Level rows (chiTiet true) stop at the shortfall line, so a level never shows rates or
		// the second sales figure.
		if (!chiTiet)
			text += "\nTỷ lệ thưởng VNĐ: " + cttl.getTylevnd() + " - Tỷ lệ thưởng SP: " + cttl.getTylesp()
					+ "\nDoanh số 2: " + cttl.getDoanhso2();
		row.setText(text);
		return row;
	}
}
