/*
 * Declares a getBitmap accessor through which callers obtain an Android Bitmap.
 */
package image.bitmap;

import android.graphics.Bitmap;

public class ImageSource {
    public Bitmap getBitmap() {
        throw null;
    }
}
