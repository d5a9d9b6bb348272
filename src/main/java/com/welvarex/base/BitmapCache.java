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
	 * Recycles the held bitmap first, unless it is the same bitmap being stored.
	 */
	public static void putBitmap(Bitmap bitmap) {
		if (BitmapCache.bitmap != bitmap) {
			BitmapCache.recycleBitmap();
		}
		BitmapCache.bitmap = bitmap;
	}
}
