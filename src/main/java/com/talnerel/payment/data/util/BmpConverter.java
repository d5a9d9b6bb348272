package com.talnerel.payment.data.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature as a bilevel picture: one byte per pixel (1 = ink, 0 = paper) and its 1-bit BMP
 * file.
 */
public class BmpConverter {

    /** Pixels darker than half grey count as ink. */
    public static byte[][] toBitRows(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[][] rows = new byte[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = bitmap.getPixel(x, y);
                int grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                boolean ink = Color.alpha(c) > 127 && grey < 128;
                rows[y][x] = (byte) (ink ? 1 : 0);
            }
        }
        return rows;
    }

    public static byte[][] toPixelMatrix(Bitmap bitmap) {
        return toBitRows(bitmap);
    }

    public static byte[][] toPixels(Bitmap bitmap) {
        return toBitRows(bitmap);
    }

    /** Writes a 1-bit BMP (palette: 0 white, 1 black); returns false when the file cannot be written. */
    public static boolean writeBmpFile(byte[][] rows, String path) {
        int h = rows.length;
        int w = h == 0 ? 0 : rows[0].length;
        int rowBytes = ((w + 31) / 32) * 4;
        int dataSize = rowBytes * h;
        int offset = 14 + 40 + 8;
        byte[] file = new byte[offset + dataSize];
        le16(file, 0, 0x4D42);
        le32(file, 2, file.length);
        le32(file, 10, offset);
        le32(file, 14, 40);
        le32(file, 18, w);
        le32(file, 22, h);
        le16(file, 26, 1);
        le16(file, 28, 1);
        le32(file, 34, dataSize);
        le32(file, 38, 2835);
        le32(file, 42, 2835);
        le32(file, 46, 2);
        // palette: index 0 white, index 1 black
        file[54] = (byte) 0xff;
        file[55] = (byte) 0xff;
        file[56] = (byte) 0xff;
        for (int y = 0; y < h; y++) {
            int rowStart = offset + (h - 1 - y) * rowBytes;
            for (int x = 0; x < w; x++) {
                if (rows[y][x] != 0) {
                    file[rowStart + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeBmp(byte[][] rows, String path) {
        return writeBmpFile(rows, path);
    }

    private static void le16(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void le32(byte[] b, int at, int v) {
        le16(b, at, v);
        le16(b, at + 2, v >> 16);
    }
}
