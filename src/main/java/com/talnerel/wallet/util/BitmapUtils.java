/*
 * Static, independent bitmap helpers. They decode a Base64 image, copy a view's drawing into a
 * bitmap, save a bitmap as a JPEG to external storage and tell the media scanner about it, and
 * make a grey copy of a bitmap.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 解码base64格式的图片
     *
     * @param base64Code base64文件内容
     */
    public static Bitmap decodeBase64Bitmap(String base64Code) {
        // NO_WRAP expects a string without line breaks. decodeByteArray returns null when the
        // bytes are not a supported image.
        byte[] codeBytes = Base64.decode(base64Code, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(codeBytes, 0, codeBytes.length);
    }

    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = null;
        // The cache is copied with createBitmap before it is disabled, because disabling it drops
        // the cached bitmap.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap cache = view.getDrawingCache();
        // getDrawingCache can return null, for instance when the view is too large for the cache;
        // the method then returns null.
        if (cache != null) {
            bitmap = Bitmap.createBitmap(cache);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    /**
     * Bitmap 图片存到图库中
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap){
        String fileName = "示例应用";
        // Files go into a folder named by fileName at the root of external storage; mkdir creates
        // only that one level.
        String storePath =
                Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + fileName;
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Naming by the current time in milliseconds gives a new file for each call made in a
        // different millisecond.
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, name);

        try {
            FileOutputStream outputStream = new FileOutputStream(file);

            // Quality 100 is the highest JPEG quality. The method returns compress's result, not
            // whether the scan succeeds.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();
            outputStream.close();

            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the new file so gallery apps list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            return isSuccess;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * A grey copy of the picture (luminance weights 0.299 / 0.587 / 0.114), in RGB_565.
     */
    public static Bitmap toGrayscale(Bitmap src) {
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(gray);
        // RGB_565 has no alpha channel, so this white fill decides what transparent source pixels
        // become.
        canvas.drawColor(0xFFFFFFFF);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the color filter draw every pixel as a shade of grey.
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return gray;
    }
}
