/*
 * Declares padding, background drawable, opacity and visibility calls that backdrop
 * implementations provide.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface Backdrop {
	void setPadding(int left, int top, int right, int bottom);
	void setBackdrop(Drawable background);
	float getOpacity();
	boolean isShown();
}
