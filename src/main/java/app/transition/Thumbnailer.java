/*
 * Single-method interface producing a Bitmap thumbnail at the requested Size.
 */
package app.transition;

import android.graphics.Bitmap;
import android.util.Size;

public interface Thumbnailer {
    Bitmap createThumbnail(Size size);
}
