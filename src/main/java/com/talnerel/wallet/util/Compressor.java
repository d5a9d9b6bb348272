/*
 * Converts between 0/1 ink masks held as byte[rows][columns] and Android bitmaps. img2Byte reads a
 * Bitmap into a mask, crops it to the ink's bounding box and passes it to sizeCompress, which
 * rescales it so rows times columns is near MAX_PIX using the factor from getNearestMulti.
 * writeBytesToPng draws nonzero cells black on white and returns PNG bytes, also writing and
 * closing an optional stream. writeBytesToBmp draws the opposite polarity and hands the bitmap to
 * PicTools.saveBmp.
 */
package com.talnerel.wallet.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class Compressor {
    public static final int MAX_PIX = 12800;

    public static byte[] writeBytesToPng(byte[][] imgData, FileOutputStream img) {
        byte[] bitmapByte = null;
        int height = imgData.length;
        // Width comes from row 0, so every row must have that length and the array must be
        // non-empty.
        int len = imgData[0].length;
        Bitmap bi = Bitmap.createBitmap(imgData[0].length, imgData.length, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < len; j++) {
                if (imgData[i][j] != 0)
                    bi.setPixel(j, i, Color.BLACK);
                else
                    bi.setPixel(j, i, Color.WHITE);
            }
        }
        try {
            if (img != null) {
                // PNG is lossless, so the quality argument is ignored; the stream is closed here
                // and must not be reused by the caller.
                bi.compress(Bitmap.CompressFormat.PNG, 90, img);
                img.close();
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bi.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmapByte = baos.toByteArray();

        } catch (Exception e) {
            // Any failure is only logged, and the method then returns whatever bytes were set,
            // null if none.
            Log.i("", "Compressor-0", e);
        }

        return bitmapByte;
    }

    public static void writeBytesToBmp(byte[][] imgData, String filePath) {
        int height = imgData.length;
        int len = imgData[0].length;
        Bitmap bi = Bitmap.createBitmap(imgData[0].length, imgData.length, Bitmap.Config.ARGB_8888);
        int[] pixels;
        int w, h;
        w = bi.getWidth();
        h = bi.getHeight();
        pixels = new int[w * h];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < len; j++) {
                if (imgData[i][j] == 0)
                    pixels[i * w + j] = Color.BLACK;
                else {
                    // Or-ing with 0xFF makes each channel 255, so every nonzero cell becomes
                    // opaque white 0xFFFFFFFF while zero cells are black, the reverse of
                    // writeBytesToPng.
                    int r = (pixels[i * w + j] >> 16) & 0xFF;
                    r = r | 0xFF;
                    int g = (pixels[i * w + j] >> 8) & 0xFF;
                    g = g | 0xFF;
                    int b = pixels[i * w + j] & 0xFF;
                    b = b | 0xFF;
                    pixels[i * w + j] = (0xFF << 24) | (r << 16) | (g << 8) | (b);
                }
            }
        }

        bi.setPixels(pixels, 0, w, 0, 0, w, h);
        try {
            PicTools.saveBmp(bi, filePath);

        } catch (Exception e) {
            Log.i("", "Compressor-0", e);

        }


    }


    /**
     * Any pixel other than exact white or fully transparent counts as ink (1). The result is
     * cropped to the ink's bounding box, then scaled. With no ink, the whole image is kept.
     */
    public static byte[][] img2Byte(Bitmap image) {
        int height = image.getHeight();
        int width = image.getWidth();
        // Begins start past the last index and ends at 0, so the first ink pixel pulls both in;
        // with no ink they stay crossed.
        int wBegin = width;
        int wEnd = 0;
        int hBegin = height;
        int hEnd = 0;
        byte[][] imgData = new byte[height][width];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int t = image.getPixel(j, i);
                if (t != Color.WHITE && t != Color.TRANSPARENT) {
                    imgData[i][j] = 1;
                    if (wBegin > j) {
                        wBegin = j;
                    }
                    if (hBegin > i) {
                        hBegin = i;
                    }
                    if (wEnd < j) {
                        wEnd = j;
                    }
                    if (hEnd < i) {
                        hEnd = i;
                    }
                }
            }
        }

        // Crossed bounds mean no ink was found, so the whole image is used as the box.
        if (hEnd < hBegin || wEnd < wBegin) {
            hBegin = 0;
            hEnd = height - 1;
            wBegin = 0;
            wEnd = width - 1;
        }
        byte[][] netImage = new byte[(hEnd - hBegin) + 1][(wEnd - wBegin) + 1];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                if (i >= hBegin && j >= wBegin && i <= hEnd && j <= wEnd) {
                    netImage[i - hBegin][j - wBegin] = imgData[i][j];
                }

            }
        }


        byte[][] realImage = sizeCompress(netImage);

        return realImage;
    }

    public static byte[][] sizeCompress(byte[][] imageData) {
        int height = imageData.length;
        int width = imageData[0].length;
        //需要先对原数据进行一定的压缩
        //调整数据量为MAX_PIX左右，并按比例缩小图像
        double ratio = Compressor.getNearestMulti(height, width, MAX_PIX);
        // The +1 keeps the scaled edge from truncating away; e.g. 100x400 gives ratio
        // sqrt(12800/40000) ≈ 0.566, so 57x227 ≈ 12939 cells. Images under MAX_PIX get ratio > 1
        // and come out larger, with ink cells spread apart.
        int realHeight = (int) (height * ratio) + 1;
        int realWidth = (int) (width * ratio) + 1;
        byte[][] realImgData = new byte[realHeight][realWidth];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // Only cells equal to 1 are copied; several source cells falling on one target
                // cell merge into a single ink cell.
                if (imageData[i][j] == 1) {
                    int hLocation = (int) (i * ratio);
                    int wLocation = (int) (j * ratio);
                    if (hLocation < realHeight && wLocation < realWidth)
                        realImgData[hLocation][wLocation] = 1;
                }
            }
        }

        return realImgData;
    }

    public static double getNearestMulti(int multiA, int multiB, int constrain) {
        int realProduct = multiA * multiB;
        double ratio = (constrain + 0.0) / realProduct;
        // Scaling each side by the square root scales the area by constrain / (multiA * multiB).
        return Math.sqrt(ratio);
    }
}
