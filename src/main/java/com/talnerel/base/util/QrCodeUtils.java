package com.talnerel.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture file.
 */
public class QrCodeUtils {

    /**
     * @return the decoded code, or null when the file is no picture or holds no readable QR code
     */
    public static Result decodeQrCode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large photos are scaled down to about 800 px on the long side before decoding.
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = Math.max(1, longSide / 800);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            LogUtils.debug("QrCodeUtils", "no QR code in " + path + ": " + e);
            return null;
        }
    }

    /**
     * Text that came out as ISO-8859-1 bytes of a UTF-8 (or else GBK) code is turned back into
     * readable text; other text is returned as it is.
     */
    public static String fixEncoding(String text) {
        if (text == null) {
            return null;
        }
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0xFF) {
                return text;
            }
        }
        byte[] raw = text.getBytes(StandardCharsets.ISO_8859_1);
        String utf8 = new String(raw, StandardCharsets.UTF_8);
        if (!utf8.contains("\uFFFD")) {
            return utf8;
        }
        if (Charset.isSupported("GBK")) {
            return new String(raw, Charset.forName("GBK"));
        }
        return text;
    }

    /**
     * The file path behind a picture address from the gallery ("file:" or a media store "content:"
     * address), or null when it has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
            }
        } catch (Exception e) {
            LogUtils.debug("QrCodeUtils", "no path for " + uri + ": " + e);
        }
        return null;
    }
}
