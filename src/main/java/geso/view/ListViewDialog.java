/*
 * Shows a list of strings in a dialog built from the listviewdialog layout. The constructor wires
 * the back button to dismiss, sizes the window to wrap its content and binds the strings to
 * listView1 through an ArrayAdapter. Callers show the dialog through getDialog and may attach item
 * listeners to the public listView1.
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import geso.best.opv.R;

import java.util.List;

public class ListViewDialog {
	Activity activity;
	Dialog dialog;
	public ListView listView1;
	Button backBtn;
	List<String> value;
	TextView textTitle;

	public ListViewDialog(Activity activity, String title, List<String> value) {
		this.activity = activity;
		this.dialog = new Dialog(this.activity);
		this.value = value;
		this.dialog.setContentView(R.layout.listviewdialog);

		backBtn = (Button) this.dialog.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		this.dialog.setTitle(title);

		Display display = this.activity.getWindowManager().getDefaultDisplay();
		display.getWidth();
		display.getHeight();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means only width and height change when they are
		// set back.
		lp.copyFrom(dialog.getWindow().getAttributes());

		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		listView1 = (ListView) this.dialog.findViewById(R.id.listView1);
		ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(
				dialog.getContext(), android.R.layout.simple_list_item_1,
				android.R.id.text1, value);

		listView1.setAdapter(arrayadapter);

		// A zero cache color hint keeps the list background transparent while it scrolls.
		listView1.setCacheColorHint(0);

	}

	public Dialog getDialog() {

		return this.dialog;
	}

}
