/*
 * Converts an Android Bitmap into an in-memory 1-bit-per-pixel BMP image and passes it to native
 * code for JBIG compression, and runs the reverse path from compressed bytes back to a Bitmap.
 * Each builder method calls createBmpHeader for a 62-byte header, turns every pixel's weighted
 * luminance into one bit, packs the rows padded to a multiple of 4 bytes, and joins header and
 * rows into one buffer. The public encode methods hand that buffer to jbgCompress. Decoding runs a
 * native decompressor and lets BitmapFactory parse the result. The native library is loaded by the
 * static initializer when the class is first initialized, before any native call can happen.
 */
package com.fennevia.xms.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class JBigUtil {
    /**
     * Name passed to System.loadLibrary in the static initializer; the three native methods at the
     * end of the class are bound to the library loaded under this name.
     */
    public static final String LIBRARY_NAME = "";

    static {
        // Runs once at class initialization, so the native methods are bound before any public
        // method can reach them; if loading throws, the class fails to initialize and none of its
        // methods can be used.
        System.loadLibrary(LIBRARY_NAME);
    }

    /**
     * Builds rows top-down with dark pixels as 0 bits and row padding as 1 bits (see
     * buildPayload), then compresses them natively; a null bitmap makes buildPayload return null,
     * which is passed to jbgCompress as is.
     */
    public static byte[] encodeJbig(final Bitmap bitmap) {
        return jbgCompress(buildPayload(bitmap));
    }
    /**
     * Uses the top-down builder with flipped polarity, where dark pixels become 1 bits and row
     * padding is 0 bits.
     */
    public static byte[] encodeJbigReversed(final Bitmap bitmap) {
        return jbgCompress(buildPayloadAlternate(bitmap));
    }
    /**
     * Uses buildPayloadInverted, which stores rows bottom-up with dark pixels as 0 bits and
     * padding as 1 bits.
     */
    public static byte[] encodeJbigAlternate(final Bitmap bitmap) {
        return jbgCompress(buildPayloadInverted(bitmap));
    }
    /**
     * Returns the native decompressor's bytes unchanged, with no checks on them.
     */
    public static byte[] decompressJbig(final byte[] data) {
        return jbgDecompress(data);
    }


    /**
     * Same shape as decompressJbig, but it calls the native jbgDecompressReverse entry point.
     */
    public static byte[] decompressJbigReversed(final byte[] data) {
        return jbgDecompressReverse(data);
    }

    /**
     * Expects the decompressed bytes to be an image format BitmapFactory can parse;
     * BitmapFactory.decodeStream returns null when it cannot decode the stream.
     */
    public static Bitmap decodeJbig(final byte[] data) {
        final byte[] decompressData = decompressJbig(data);
        final ByteArrayInputStream bais = new ByteArrayInputStream(decompressData);
        return BitmapFactory.decodeStream(bais);
    }
    /**
     * Mirror of decodeJbig that uses the reversed native decompressor.
     */
    public static Bitmap decodeJbigReversed(final byte[] data) {
        final byte[] decompressData = decompressJbigReversed(data);
        final ByteArrayInputStream bais = new ByteArrayInputStream(decompressData);
        return BitmapFactory.decodeStream(bais);
    }
    /**
     * Writes the low 16 bits of value little-endian at offset, so 0x1234 becomes bytes 0x34 then
     * 0x12; higher bits are dropped, and offset + 2 must fit in buf or arraycopy throws.
     */
    private static void writeInt16(final byte[] buf, final int offset, final int value) throws IOException {
        final byte[] data = new byte[] {(byte) value, (byte) (value >> 8)};
        System.arraycopy(data, 0, buf, offset, data.length);
    }

    /**
     * Writes the low 32 bits of value little-endian, least significant byte first; the byte casts
     * discard bits above 31.
     */
    private static void writeInt32(final byte[] buf, final int offset, final long value) throws IOException {
        final byte[] data = new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        System.arraycopy(data, 0, buf, offset, data.length);
    }

    /**
     * Does exactly what writeInt32 does; it is used for the header fields that BMP treats as
     * unsigned.
     */
    private static void writeUnsignedInt32(final byte[] buf, final int offset, final long value) throws IOException {
        final byte[] data = new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
        System.arraycopy(data, 0, buf, offset, data.length);
    }
    /**
     * Builds the 62-byte header for a 1-bit bitmap: a 14-byte file header, a 40-byte info header
     * from offset 14, and a two-entry color table from offset 54. Each row is padded to whole
     * 32-bit words, so the stride is ((width + 31) / 32) * 4 bytes; width 100 and height 10 give
     * 16-byte rows, an image size of 160 and a file size of 222. Returns null for a null bitmap.
     */
    public static  byte[] createBmpHeader(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        try {
            // BMP文件头
            final byte[] buf = new byte[62];

            // BMP文件大小
            final long fileSize = (long) (62 + (((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
            // Offset 0 holds the two-byte file type field, offsets 6 and 8 are zeroed reserved
            // fields, and offset 10 holds the pixel data offset 62, which is where the color table
            // ends.
            writeInt16(buf, 0, 19778);
            writeInt32(buf, 2, fileSize);
            writeInt16(buf, 6, 0);
            writeInt16(buf, 8, 0);
            writeInt32(buf, 10, 62);

            // BMP图像信息头
            final long w = bitmap.getWidth();
            final long h = bitmap.getHeight();
            final long imgSize = (long) ((((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
            // 40 is the info header size, which matches the span from offset 14 to the color table
            // at 54.
            writeInt32(buf, 14, (long) 40);
            // The padded row width is stored here, not the bitmap width: width 100 gives 16 bytes
            // × 8 = 128, so the 28 padding pixels in each row are counted as part of the image.
            writeUnsignedInt32(buf, 18, ((w + 31) / 32) * 4 * 8); // 图像宽度（按4字节对齐）
            writeUnsignedInt32(buf, 22, h); // 图像原始长度
            writeInt16(buf, 26, 1); // 位平面数
            writeInt16(buf, 28, 1); // 图像的bit数，因为是1位图，所以是1
            writeInt32(buf, 30, (long) 0); // 无压缩数据
            // The image size is stride × height, the same byte count the builders allocate for the
            // pixel rows.
            writeInt32(buf, 34, imgSize);
            writeUnsignedInt32(buf, 38, (long) 2834); // 图像的水平分辨率
            writeUnsignedInt32(buf, 42, (long) 2834); // 图像的垂直分辨率
            writeInt32(buf, 46, (long) 0); // 使用的颜色数
            writeInt32(buf, 50, (long) 0); // 重要颜色数
            // Index 0 is black and index 1 is white, so a 0 bit in the pixel data shows dark and a
            // 1 bit shows bright.
            writeInt32(buf, 54, (long) 0); // 颜色表，黑色
            writeInt32(buf, 58, (long) 16777215); // 颜色表，白色
            return buf;

        } catch (IOException e) {

        }
        return null;
    }
    // 自上而下逐行，暗像素写0，亮像素写1，行尾补1
    private static byte[] buildPayload(final Bitmap bitmap){
        // Returning here on null means createBmpHeader below always gets a bitmap, so header is
        // non-null.
        if (bitmap == null) {
            return null;
        }

        final byte[] header = createBmpHeader(bitmap);
        final long linearW = bitmap.getWidth();
        final long linearH = bitmap.getHeight();
        // modifyPixelW is the padded stride in bytes, computed exactly as in createBmpHeader, so
        // the rows fill the image size the header declares.
        final int modifyPixelW = ((bitmap.getWidth() + 31) / 32) * 4;
        final int modifyPixelH = bitmap.getHeight();
        final long linearBitmapSize = (long) ((((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
        String info = "" + linearW + "" + linearH;
        info = "修正后像素宽:" + (modifyPixelW * 8) + "修正后像素高:" + modifyPixelH + "" + linearBitmapSize;
        // Java zero-fills the array, so every byte starts at 0 before bits are shifted into it.
        final byte[] pixelBuf = new byte[(int) linearBitmapSize];
        int byteIndex = 0;
        int bitIndex = 0;
        int bufY = 0;
        // bufY follows y, so bitmap row 0 goes into the first buffer row, directly after the
        // header.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            byteIndex = 0;
            bitIndex = 0;
            int red, green, blue;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                final int pixel = bitmap.getPixel(x, y);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                // Weighted luminance truncated to an int: pure red 255 gives 76.5, stored as 76,
                // which is 95 or less and counts as dark; mid gray at 128 per channel comes to
                // about 128 and counts as bright.
                final int tmpRgb = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                if (tmpRgb <= 95) {
                    // Each pixel shifts the current byte left by one and puts its bit in the low
                    // position, so after eight pixels the first of them sits in the most
                    // significant bit, the left-to-right bit order of 1-bit BMP rows.
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF);

                } else {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF | 1);
                }
                // Moves to the next byte after eight bits; both indices are reset at the top of
                // each row.
                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            // Pads the row to the stride with 1 bits, first finishing any partly filled byte. For
            // width 100, twelve full bytes and four bits are written, four more bits complete byte
            // 12, and bytes 13 to 15 become 0xFF, 28 padding bits in all; when the width is a
            // multiple of 32 the loop does nothing.
            while (byteIndex < modifyPixelW) {
                pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) (((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF) | 1);

                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            bufY += 1;
        }
        final String info1 = "Width:"+(modifyPixelW*8)+" Height:"+modifyPixelH;
        // The header is followed directly by the pixel rows with no gap, which matches the data
        // offset of 62 written in the header.
        final byte[] buffer = new byte[header.length + pixelBuf.length];
        System.arraycopy(header, 0, buffer, 0, header.length);
        System.arraycopy(pixelBuf, 0, buffer, header.length, pixelBuf.length);
        return buffer;
    }
    // 自下而上逐行，暗像素写0，亮像素写1，行尾补1
    private static byte[] buildPayloadReversed(final Bitmap bitmap){
        // Differs from buildPayload only in the order the rows are stored.
        if (bitmap == null) {
            return null;
        }

        final byte[] header = createBmpHeader(bitmap);
        final long linearW = bitmap.getWidth();
        final long linearH = bitmap.getHeight();
        final int modifyPixelW = ((bitmap.getWidth() + 31) / 32) * 4;
        final int modifyPixelH = bitmap.getHeight();
        final long linearBitmapSize = (long) ((((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
        String info = "" + linearW + "" + linearH;
        info = "修正后像素宽:" + (modifyPixelW * 8) + "修正后像素高:" + modifyPixelH + "" + linearBitmapSize;
        final byte[] pixelBuf = new byte[(int) linearBitmapSize];
        int byteIndex = 0;
        int bitIndex = 0;
        // bufY starts at the last buffer row and counts down, so with height 10 bitmap row y goes
        // to buffer row 9 - y, and the bottom bitmap row comes directly after the header.
        int bufY = bitmap.getHeight()-1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            byteIndex = 0;
            bitIndex = 0;
            int red, green, blue;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                final int pixel = bitmap.getPixel(x, y);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                final int tmpRgb = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                if (tmpRgb <= 95) {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF);

                } else {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF | 1);
                }
                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            while (byteIndex < modifyPixelW) {
                pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) (((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF) | 1);

                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            bufY -= 1;
        }
        final String info1 = "Width:"+(modifyPixelW*8)+" Height:"+modifyPixelH;
        final byte[] buffer = new byte[header.length + pixelBuf.length];
        System.arraycopy(header, 0, buffer, 0, header.length);
        System.arraycopy(pixelBuf, 0, buffer, header.length, pixelBuf.length);
        return buffer;
    }

    // 自下而上逐行，暗像素写0，亮像素写1，行尾补1
    private static byte[] buildPayloadInverted(final Bitmap bitmap){
        // Produces the same bytes as buildPayloadReversed: rows bottom-up, dark pixels as 0,
        // padding as 1.
        if (bitmap == null) {
            return null;
        }

        final byte[] header = createBmpHeader(bitmap);
        final long linearW = bitmap.getWidth();
        final long linearH = bitmap.getHeight();
        final int modifyPixelW = ((bitmap.getWidth() + 31) / 32) * 4;
        final int modifyPixelH = bitmap.getHeight();
        final long linearBitmapSize = (long) ((((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
        String info = "" + linearW + "" + linearH;
        info = "修正后像素宽:" + (modifyPixelW * 8) + "修正后像素高:" + modifyPixelH + "" + linearBitmapSize;
        final byte[] pixelBuf = new byte[(int) linearBitmapSize];
        int byteIndex = 0;
        int bitIndex = 0;
        int bufY = bitmap.getHeight()-1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            byteIndex = 0;
            bitIndex = 0;
            int red, green, blue;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                final int pixel = bitmap.getPixel(x, y);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                final int tmpRgb = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                if (tmpRgb <= 95) {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF);

                } else {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF | 1);
                }
                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            while (byteIndex < modifyPixelW) {
                pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) (((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF) | 1);

                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            bufY -= 1;
        }
        final String info1 = "Width:"+(modifyPixelW*8)+" Height:"+modifyPixelH;
        final byte[] buffer = new byte[header.length + pixelBuf.length];
        System.arraycopy(header, 0, buffer, 0, header.length);
        System.arraycopy(pixelBuf, 0, buffer, header.length, pixelBuf.length);
        return buffer;
    }
    // 自上而下逐行，亮像素写0，暗像素写1，行尾补0
    private static byte[] buildPayloadAlternate(final Bitmap bitmap){
        if (bitmap == null) {
            return null;
        }

        final byte[] header = createBmpHeader(bitmap);
        final long linearW = bitmap.getWidth();
        final long linearH = bitmap.getHeight();
        final int modifyPixelW = ((bitmap.getWidth() + 31) / 32) * 4;
        final int modifyPixelH = bitmap.getHeight();
        final long linearBitmapSize = (long) ((((bitmap.getWidth() + 31) / 32) * 4) * bitmap.getHeight());
        String info = "" + linearW + "" + linearH;
        info = "修正后像素宽:" + (modifyPixelW * 8) + "修正后像素高:" + modifyPixelH + "" + linearBitmapSize;
        final byte[] pixelBuf = new byte[(int) linearBitmapSize];
        int byteIndex = 0;
        int bitIndex = 0;
        // Rows are stored top-down, as in buildPayload.
        int bufY = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            byteIndex = 0;
            bitIndex = 0;
            int red, green, blue;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                final int pixel = bitmap.getPixel(x, y);
                red = Color.red(pixel);
                green = Color.green(pixel);
                blue = Color.blue(pixel);
                final int tmpRgb = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                // Polarity is flipped relative to buildPayload: a pixel with luminance above 95
                // adds a 0 bit and a darker one adds a 1 bit, so under the header's color table,
                // where index 1 is white, dark pixels map to the white entry.
                if (tmpRgb > 95) {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF);
                } else {
                    pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) ((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF | 1);

                }
                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            while (byteIndex < modifyPixelW) {
                // Padding bits here are 0, so full padding bytes stay 0x00 and a partly filled
                // byte gets its remaining low bits cleared.
                pixelBuf[bufY * modifyPixelW + byteIndex] = (byte) (((pixelBuf[bufY * modifyPixelW + byteIndex] << 1) & 0xFF));

                if (++bitIndex == 8) {
                    ++byteIndex;
                    bitIndex = 0;
                }
            }
            bufY += 1;
        }
        final String info1 = "Width:"+(modifyPixelW*8)+" Height:"+modifyPixelH;
        final byte[] buffer = new byte[header.length + pixelBuf.length];
        System.arraycopy(header, 0, buffer, 0, header.length);
        System.arraycopy(pixelBuf, 0, buffer, header.length, pixelBuf.length);
        return buffer;
    }
    /**
     * decompressJbigReversed, and through it decodeJbigReversed, reach this decompressor; the
     * plain variants reach jbgDecompress.
     */
    private static native byte[] jbgDecompressReverse(final byte[] data);

    private static native byte[] jbgDecompress(final byte[] data);

    /**
     * Native JBIG compressor that takes the whole header-plus-pixels buffer from a builder method,
     * provided by the library loaded in the static initializer.
     */
    private static native byte[] jbgCompress(final byte[] data);
}
