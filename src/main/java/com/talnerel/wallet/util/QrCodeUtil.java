/*
 * Bitmap helpers: one picks a power-of-two decode sample size, one renders a text string as a
 * black-and-white QR code bitmap with ZXing, and one maps an EXIF orientation constant to rotation
 * degrees. The three methods are independent and keep no state.
 */
package com.talnerel.wallet.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码工具类
 */
public class QrCodeUtil {

    /**
     * 计算图片采样率
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // options must already hold the source size, as filled in by a bounds-only decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The sample size keeps doubling while both halved dimensions stay at or above the
            // requested size, so the decoded image never drops below it. For example, a 4000×3000
            // source with a requested 1000×1000 gives halves of 2000×1500. Size 1 passes and
            // becomes 2. At size 2, 1500/2 = 750 is below 1000, so the loop stops and returns 2.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 创建二维码图片
     *
     * @param content
     */
    public static Bitmap createQrCode(String content, int width, int height) {

        // Null or empty content skips encoding and returns null.
        if (null != content && !"".equals(content) && content.length() >= 1) {
            try {

                QRCodeWriter writer = new QRCodeWriter();

                // The character set hint makes ZXing encode the text as UTF-8, so non-ASCII
                // content is carried correctly.
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

                BitMatrix matrix = writer.encode(content,
                        BarcodeFormat.QR_CODE, width, height, hints);

                // One ARGB int per pixel, in row-major order at index y × width + x. Set modules
                // become opaque black and all other pixels opaque white.
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }

                    }
                }

                // RGB_565 stores no alpha channel, which a two-colour opaque image does not need,
                // and takes two bytes per pixel.
                Bitmap bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.RGB_565);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
                return bitmap;
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    /**
     * 返回角度旋转
     *
     * @param orientation
     */
    public static int getRotationDegree(int orientation) {
        int rotationDegrees = 0;
        // Only the three rotation constants give a non-zero angle. Normal, flipped, transposed and
        // unknown orientations all return 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotationDegrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotationDegrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotationDegrees = 270;
                break;
            default:
                rotationDegrees = 0;
        }
        return  rotationDegrees;
    }


}
