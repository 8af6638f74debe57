/*
 * Defines a single-method callback contract through which an implementer receives a Bitmap.
 */
package geso.model;

import android.graphics.Bitmap;

public interface IChupGiayPhep
{
	public void setBitmap(Bitmap bitmap);

}
