/*
 * Builds a two-button confirmation dialog that shows a title and a message. The back button
 * dismisses the dialog only when the dismiss flag is true, and the submit button gets no listener
 * here. Because both buttons are public, callers attach their own actions before showing the
 * dialog.
 */
package geso.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import geso.best.opv.R;

public class YesNoDialog {
	Activity activity;
	public Dialog dialog;
	EditText txtText;

	public Button backBtn, btnSubmit;

	public YesNoDialog(Activity activity, String title, String text,
			String btnSubmitText, String btnBackText, boolean dismiss) {
		this.activity = activity;
		this.dialog = new Dialog(this.activity);
		this.dialog.setContentView(R.layout.yesnodialog);

		backBtn = (Button) this.dialog.findViewById(R.id.btnBack);
		backBtn.setText(btnBackText);

		// With dismiss false, the back button does nothing until the caller sets a listener on it.
		if (dismiss) {
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		btnSubmit = (Button) this.dialog.findViewById(R.id.btnSubmit);
		btnSubmit.setText(btnSubmitText);

		txtText = (EditText) this.dialog.findViewById(R.id.txtText);
		txtText.setText(text);

		this.dialog.setTitle(title);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// Copying the existing window attributes keeps everything except the wrap-content size set
		// below.
		lp.copyFrom(this.dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		this.dialog.getWindow().setAttributes(lp);

	}

	public Dialog getDialog() {

		return this.dialog;
	}

}
