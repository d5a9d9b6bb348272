package com.welvarex.base;

import android.graphics.Bitmap;

public class BitmapCache {
	public static Bitmap bitmap;

	public static void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Recycles the held bitmap first, so passing the currently cached bitmap recycles it.
	 */
	public static void putBitmap(Bitmap bitmap) {
		BitmapCache.recycleBitmap();
		BitmapCache.bitmap = bitmap;
	}
}
