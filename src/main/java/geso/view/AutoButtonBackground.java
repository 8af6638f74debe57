/*
 * Wraps one drawable in a layer drawable that restyles itself on each state change. When the state
 * is enabled and pressed it applies a darkening filter. When it is disabled it clears the filter
 * and lowers the alpha, and in any other state it clears the filter at full opacity. Returning
 * true from isStateful is what makes views deliver these state changes.
 */
package geso.view;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class AutoButtonBackground extends LayerDrawable {

	/**
	 * Multiplies each RGB channel by 0x88/0xFF (about 0.53) and then adds 1, so a white channel of
	 * 255 becomes 137.
	 */
	protected ColorFilter _pressedFilter = new LightingColorFilter(0xFF888888, 0x00000001);
	protected int _disabledAlpha = 100;

	public AutoButtonBackground(Drawable fromDrawable) {
		super(new Drawable[]{ fromDrawable });
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean enabled = false;
		boolean pressed = false;

		for (int state : states) {
			if (state == android.R.attr.state_enabled) enabled = true;
			else if (state == android.R.attr.state_pressed) pressed = true;
		}

		// Mutating first keeps the alpha and filter changes from reaching other drawables that
		// share this one's constant state.
		mutate();
		setAlpha(255);
		if (enabled && pressed) {
			setColorFilter(_pressedFilter);
		}
		else if (!enabled) {
		    setColorFilter(null);
			// Alpha is only lowered here; it is reset to fully opaque above for every other state.
			setAlpha(_disabledAlpha);
		}
		else {
		    setColorFilter(null);
		}

		invalidateSelf();

		return super.onStateChange(states);
	}

	@Override
	public boolean isStateful() {
	    return true;
	}
}
