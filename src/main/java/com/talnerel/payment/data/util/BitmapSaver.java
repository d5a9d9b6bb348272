package com.talnerel.payment.data.util;

import android.graphics.Bitmap;

/**
 * Saves a picture as the 1-bit BMP the JBIG encoder takes.
 */
public class BitmapSaver {

    public boolean save(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        return BmpConverter.writeBmpFile(BmpConverter.toBitRows(bitmap), path);
    }
}
