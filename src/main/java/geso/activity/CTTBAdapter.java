/*
 * Binds each Cttrungbay to a freshly inflated row and writes edits straight back into that item.
 * Ticking the checkbox sets its selected flag, and each keystroke in the count field overwrites
 * sodk. Because the items hold the user's choices, code reading the list later sees the edits
 * without consulting the views.
 */
package geso.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import geso.best.opv.R;
import geso.model.Cttrungbay;

import java.util.List;

/**
 * List adapter for display programs. Each row shows a tick (selected), the description and an
 * editable registered count (sodk).
 */
public class CTTBAdapter extends ArrayAdapter<Cttrungbay>
{
	Activity context = null;
	List<Cttrungbay> myarray = null;
	int layoutId;
	
	public CTTBAdapter(Activity context, int layoutId, 
			List<Cttrungbay> arr) 
	{
		super(context, layoutId, arr);
		this.context = context;
		this.layoutId = layoutId;
		this.myarray = arr;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
    {
		LayoutInflater inflater=context.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored, so listeners from one
		// item are never carried over to another.
		View row = inflater.inflate(layoutId, null);
				
		
		CheckBox ckTB =(CheckBox)row.findViewById(R.id.ckTB);
		TextView tvTen =(TextView)row.findViewById(R.id.textViewtenTB);
		EditText edtSoDk =(EditText)row.findViewById(R.id.selected);
		final Cttrungbay sp = myarray.get(position);
		// The checkbox state and the text are set before their listeners are attached, so filling
		// the row does not write back into the item.
		ckTB.setChecked(sp.isSelected());
		ckTB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sp.setSelected(isChecked);
			}
		});
		tvTen.setText(sp.getDienGiai());
		edtSoDk.setText(sp.sodk);
		edtSoDk.addTextChangedListener(new TextWatcher() {					
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// sodk follows the field, empty too, as saving reads it from the item.
				Log.d("onTextChanged ",s.toString());
				sp.sodk = s.toString();
			}			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {				
				
			}

			public void afterTextChanged(Editable s) {
			}				
		});
		
		return row;
    }
}
