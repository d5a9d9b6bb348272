// Stand-in for the app's own servers: the picture of an image code (sms/dynamicGenerateImage) and
// the one-colour pictures of its ads.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Draws RGB PNGs (plain JDK: zlib + CRC32, no AWT). */
final class CodeImage {
    /** 5x7 digits, one row per 5 bits. */
    private static final int[][] DIGITS = {
            {14, 17, 19, 21, 25, 17, 14}, {4, 12, 4, 4, 4, 4, 14}, {14, 17, 1, 2, 4, 8, 31},
            {31, 2, 4, 2, 1, 17, 14}, {2, 6, 10, 18, 31, 2, 2}, {31, 16, 30, 1, 1, 17, 14},
            {6, 8, 16, 30, 17, 17, 14}, {31, 1, 2, 4, 8, 8, 8}, {14, 17, 17, 14, 17, 17, 14},
            {14, 17, 17, 15, 1, 2, 12}};
    private static final int SCALE = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A picture of one colour (the stand-in's ad pictures). */
    static byte[] solid(int w, int h, int color) {
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, color);
        return encode(w, h, rgb);
    }

    static byte[] png(String digits) {
        int w = 8 + digits.length() * 7 * SCALE;
        int h = 9 * SCALE;
        int[] rgb = new int[w * h];
        java.util.Arrays.fill(rgb, 0xF2F2F2);
        for (int i = 0; i < w * h / 12; i++) {
            rgb[RANDOM.nextInt(w * h)] = 0xB0B0B0;
        }
        for (int c = 0; c < digits.length(); c++) {
            int[] glyph = DIGITS[digits.charAt(c) - '0'];
            int x0 = 4 + c * 7 * SCALE;
            int y0 = SCALE + RANDOM.nextInt(SCALE);
            int color = 0x203080 + RANDOM.nextInt(0x40) * 0x10000;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if ((glyph[row] >> (4 - col) & 1) != 0) {
                        for (int dy = 0; dy < SCALE; dy++) {
                            for (int dx = 0; dx < SCALE; dx++) {
                                rgb[(y0 + row * SCALE + dy) * w + x0 + col * SCALE + dx] = color;
                            }
                        }
                    }
                }
            }
        }
        return encode(w, h, rgb);
    }

    private static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = rgb[y * w + x];
                        z.write(p >> 16);
                        z.write(p >> 8);
                        z.write(p);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
