package geso.model;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The number pad of a screen: the KeyboardView with the given id shows the keys of the given xml
 * keyboard. It stays hidden until a registered EditText takes the focus, and then types into it in
 * place of the phone's own keyboard. A key's code is the character it types; delete
 * (Keyboard.KEYCODE_DELETE) removes the character before the cursor, done (Keyboard.KEYCODE_DONE)
 * hides the pad.
 */
public class CustomKeyboard
{
	private Activity host;
	private KeyboardView keyboardView;

	public CustomKeyboard(Activity host, int viewid, int layoutid)
	{
		this.host = host;
		this.keyboardView = (KeyboardView) host.findViewById(viewid);
		this.keyboardView.setKeyboard(new Keyboard(host, layoutid));
		// Key previews are off, so no popup shows above the pressed key.
		this.keyboardView.setPreviewEnabled(false);
		this.keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener()
		{
			@Override
			public void onKey(int primaryCode, int[] keyCodes)
			{
				// Keys act on whichever view has the focus; they do nothing unless it is an
				// EditText.
				View focus = CustomKeyboard.this.host.getWindow().getCurrentFocus();
				if (!(focus instanceof EditText))
					return;
				EditText edittext = (EditText) focus;
				Editable editable = edittext.getText();
				// Only the selection start is used. A selected range is not replaced; the
				// character goes in before it.
				int start = edittext.getSelectionStart();
				if (primaryCode == Keyboard.KEYCODE_DELETE)
				{
					if (start > 0)
						editable.delete(start - 1, start);
				}
				else if (primaryCode == Keyboard.KEYCODE_DONE)
					hideCustomKeyboard();
				else
					editable.insert(start, Character.toString((char) primaryCode));
			}

			@Override
			public void onPress(int primaryCode) { }

			@Override
			public void onRelease(int primaryCode) { }

			@Override
			public void onText(CharSequence text) { }

			@Override
			public void swipeLeft() { }

			@Override
			public void swipeRight() { }

			@Override
			public void swipeDown() { }

			@Override
			public void swipeUp() { }
		});
		// The pad starts hidden until a registered field takes the focus.
		hideCustomKeyboard();
	}

	public void registerEditText(EditText edittext)
	{
		// Keeps the system keyboard from opening on focus. This call needs API 21 or later.
		edittext.setShowSoftInputOnFocus(false);
		edittext.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
					showCustomKeyboard(v);
				else
					hideCustomKeyboard();
			}
		});
		// A click shows the pad again after done has hidden it while the field kept the focus,
		// when no focus change would fire.
		edittext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showCustomKeyboard(v);
			}
		});
	}

	private void showCustomKeyboard(View v)
	{
		((InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setEnabled(true);
	}

	private void hideCustomKeyboard()
	{
		keyboardView.setVisibility(View.GONE);
		// Disabled while hidden so it takes no key input.
		keyboardView.setEnabled(false);
	}
}
