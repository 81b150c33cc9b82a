/*
 * Contract for objects that take a color state list and a Porter-Duff blend mode for tinting, each
 * set separately.
 */
package decom.progressBar.VectorCompat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

public interface Tintable {
	public void setTintList(ColorStateList tint);

	public void setTintMode(PorterDuff.Mode tintMode);
}
