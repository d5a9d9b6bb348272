/*
 * Both convertToBlackWhite and saveBmp use the one threshold isInk, so they split a picture into
 * black and white the same way. saveBmp builds the whole file in one byte array and writes it in a
 * single call. putShort and putInt write its header fields little-endian.
 */
package com.talnerel.wallet.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature pictures: black and white, and saved as the 1-bit BMP the JBIG encoder takes.
 */
public class PicTools {

    /** Every pixel darker than mid grey (and not transparent) becomes black, the rest white. */
    public static Bitmap convertToBlackWhite(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = isInk(pixels[i]) ? Color.BLACK : Color.WHITE;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static boolean isInk(int pixel) {
        // Pixels that are mostly transparent count as paper, whatever their colour.
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        // Weighted brightness out of 255; pure red gives 255*299/1000 = 76, which is below 128, so
        // it counts as ink.
        int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return grey < 128;
    }

    /** Writes the picture as a monochrome BMP (bit 1 = white). */
    public static void saveBmp(Bitmap bitmap, String path) throws IOException {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is padded to a multiple of 4 bytes; a width of 100 pixels needs 13 bytes and
        // rounds up to 16.
        int rowBytes = ((width + 31) / 32) * 4;
        int imageSize = rowBytes * height;
        // A 14-byte file header, a 40-byte info header and two 4-byte palette entries.
        int offset = 14 + 40 + 8;
        byte[] data = new byte[offset + imageSize];
        putShort(data, 0, 0x4D42);
        putInt(data, 2, data.length);
        putInt(data, 10, offset);
        putInt(data, 14, 40);
        putInt(data, 18, width);
        putInt(data, 22, height);
        putShort(data, 26, 1);
        putShort(data, 28, 1);
        putInt(data, 34, imageSize);
        // Two palette colours are used; entry 0 at byte 54 is left zero, which is black.
        putInt(data, 46, 2);
        // palette: 0 black, 1 white
        putInt(data, 58, 0x00FFFFFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            // BMP rows run bottom-up, so file row y takes picture row height-1-y.
            bitmap.getPixels(row, 0, width, 0, height - 1 - y, width, 1);
            int base = offset + y * rowBytes;
            for (int x = 0; x < width; x++) {
                if (!isInk(row[x])) {
                    // Bits fill from the most significant end; pixel x=10 sets bit 0x20 of byte 1
                    // of its row, while ink pixels keep their zero bit.
                    data[base + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    private static void putShort(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    /**
     * Little-endian: the low 16 bits go first.
     */
    private static void putInt(byte[] data, int at, int value) {
        putShort(data, at, value);
        putShort(data, at + 2, value >> 16);
    }
}
