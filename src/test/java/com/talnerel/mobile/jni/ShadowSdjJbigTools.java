// Stand-in for the native side of com.talnerel.mobile.jni.SdjJbigTools (the library
// "Sdj_jbig_tools", which cannot be loaded on the JVM): a Robolectric shadow that skips the
// library load and does bmp2jbg's work in Java. It reads a 1-bit BMP and writes it as a JBIG1
// (ITU-T T.82) bi-level image entity: one layer, one stripe, three-line template, no typical
// prediction, arithmetic coded with the T.82 probability estimation table.
package com.talnerel.mobile.jni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric applies this class only to tests that list it in their Config shadows, as
 * CardPaymentJobTest does; SdjJbigTools.bmp2jbg then runs the Java implementation below.
 */
@Implements(SdjJbigTools.class)
public class ShadowSdjJbigTools {

    /**
     * Robolectric runs this in place of SdjJbigTools' own static initializer, so the class can be
     * used on the JVM without its library.
     */
    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** Returns 0 when the JBIG file was written, 1 when the BMP cannot be read, 2 when writing fails. */
    @Implementation
    protected static int bmp2jbg(String sourcePath, String jbgPath) {
        // Reading and writing sit in separate try blocks so the return code tells which stage
        // failed; any exception from readBmp, including an index out of range on a truncated file,
        // gives 1.
        boolean[][] image;
        try {
            image = readBmp(Files.readAllBytes(Paths.get(sourcePath)));
        } catch (Exception e) {
            return 1;
        }
        // encode runs inside this try, so its exceptions also give 2, and by then the output file
        // has already been created.
        try (FileOutputStream out = new FileOutputStream(jbgPath)) {
            out.write(encode(image));
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    /** Pixels of an uncompressed 1-bit BMP; true = the darker palette colour. */
    static boolean[][] readBmp(byte[] f) {
        // 62 bytes is the smallest file with a 14-byte file header, a 40-byte info header and a
        // two-entry palette; offset 28 is the bits-per-pixel field.
        if (f.length < 62 || f[0] != 'B' || f[1] != 'M' || le16(f, 28) != 1) {
            throw new IllegalArgumentException("not a 1-bit BMP");
        }
        int offset = le32(f, 10);
        int w = le32(f, 18);
        int h = le32(f, 22);
        // A positive height means rows are stored bottom-up: with h = 3, image row y = 0 reads
        // file row 2.
        boolean bottomUp = h > 0;
        h = Math.abs(h);
        int headerSize = le32(f, 14);
        // The palette follows the info header; each entry is four bytes, blue, green, red and one
        // unused, and the first three are summed as a brightness.
        int pal = 14 + headerSize;
        int grey0 = (f[pal] & 0xff) + (f[pal + 1] & 0xff) + (f[pal + 2] & 0xff);
        int grey1 = (f[pal + 4] & 0xff) + (f[pal + 5] & 0xff) + (f[pal + 6] & 0xff);
        // When both entries are equally bright, oneIsDark is false and pixels with bit 0 become
        // true.
        boolean oneIsDark = grey1 < grey0;
        // Rows are padded to a multiple of 4 bytes: w = 100 needs 13 bytes but takes (131 / 32) *
        // 4 = 16.
        int rowBytes = ((w + 31) / 32) * 4;
        boolean[][] img = new boolean[h][w];
        for (int y = 0; y < h; y++) {
            int row = offset + (bottomUp ? h - 1 - y : y) * rowBytes;
            for (int x = 0; x < w; x++) {
                // Pixels are packed most significant bit first: x = 10 reads byte 1 shifted right
                // by 7 - 2 = 5.
                boolean bit = ((f[row + x / 8] >> (7 - x % 8)) & 1) == 1;
                img[y][x] = bit == oneIsDark;
            }
        }
        return img;
    }

    // ------------------------------------------------------------------ T.82 encoding

    /** T.82 Table 24: Qe (LSZ), next state after an MPS, next state after an LPS; SWITCH states. */
    private static final int[] LSZ = {
            0x5a1d, 0x2586, 0x1114, 0x080b, 0x03d8, 0x01da, 0x00e5, 0x006f, 0x0036, 0x001a, 0x000d, 0x0006,
            0x0003, 0x0001, 0x5a7f, 0x3f25, 0x2cf2, 0x207c, 0x17b9, 0x1182, 0x0cef, 0x09a1, 0x072f, 0x055c,
            0x0406, 0x0303, 0x0240, 0x01b1, 0x0144, 0x00f5, 0x00b7, 0x008a, 0x0068, 0x004e, 0x003b, 0x002c,
            0x5ae1, 0x484c, 0x3a0d, 0x2ef1, 0x261f, 0x1f33, 0x19a8, 0x1518, 0x1177, 0x0e74, 0x0bfb, 0x09f8,
            0x0861, 0x0706, 0x05cd, 0x04de, 0x040f, 0x0363, 0x02d4, 0x025c, 0x01f8, 0x01a4, 0x0160, 0x0125,
            0x00f6, 0x00cb, 0x00ab, 0x008f, 0x5b12, 0x4d04, 0x412c, 0x37d8, 0x2fe8, 0x293c, 0x2379, 0x1edf,
            0x1aa9, 0x174e, 0x1424, 0x119c, 0x0f6b, 0x0d51, 0x0bb6, 0x0a40, 0x5832, 0x4d1c, 0x438e, 0x3bdd,
            0x34ee, 0x2eae, 0x299a, 0x2516, 0x5570, 0x4ca9, 0x44d9, 0x3e22, 0x3824, 0x32b4, 0x2e17, 0x56a8,
            0x4f46, 0x47e5, 0x41cf, 0x3c3d, 0x375e, 0x5231, 0x4c0f, 0x4639, 0x415e, 0x5627, 0x50e7, 0x4b85,
            0x5597, 0x504f, 0x5a10, 0x5522, 0x59eb};
    /**
     * NMPS and NLPS share LSZ's state index and give the next state after coding the more or the
     * less probable symbol.
     */
    private static final int[] NMPS = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 13, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
            25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 9, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48,
            49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 32, 65, 66, 67, 68, 69, 70, 71, 72,
            73, 74, 75, 76, 77, 78, 79, 48, 81, 82, 83, 84, 85, 86, 87, 71, 89, 90, 91, 92, 93, 94, 86, 96,
            97, 98, 99, 100, 93, 102, 103, 104, 99, 106, 107, 103, 109, 107, 111, 109, 111};
    private static final int[] NLPS = {
            1, 14, 16, 18, 20, 23, 25, 28, 30, 33, 35, 9, 10, 12, 15, 36, 38, 39, 40, 42, 43, 45, 46, 48,
            49, 51, 52, 54, 56, 57, 59, 60, 62, 63, 32, 33, 37, 64, 65, 67, 68, 69, 70, 72, 73, 74, 75, 77,
            78, 79, 48, 50, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 61, 61, 65, 80, 81, 82, 83, 84, 86, 87,
            87, 72, 72, 74, 74, 75, 77, 77, 80, 88, 89, 90, 91, 92, 93, 86, 88, 95, 96, 97, 99, 99, 93, 95,
            101, 102, 103, 104, 99, 105, 106, 107, 103, 105, 108, 109, 110, 111, 110, 112, 112};
    private static final int[] SWITCH_STATES = {0, 14, 36, 64, 80, 88, 95, 105, 110, 112};

    private static boolean switches(int state) {
        for (int s : SWITCH_STATES) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /** BIH, then the one stripe's coded data ended by ESC SDNORM. */
    static byte[] encode(boolean[][] img) {
        int h = img.length;
        // An empty image codes no pixels; the output is the header, the coder's flush bytes and
        // the closing marker.
        int w = h == 0 ? 0 : img[0].length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The header is four single-byte fields, then width, height and stripe height as
        // big-endian 32-bit values, then four more single-byte fields.
        out.write(0); // DL
        out.write(0); // D
        out.write(1); // P
        out.write(0);
        be32(out, w);
        be32(out, h);
        // A stripe height equal to the image height puts every line in one stripe; max keeps the
        // value at least 1 when there are no rows.
        be32(out, Math.max(h, 1)); // L0: one stripe
        out.write(0); // MX
        out.write(0); // MY
        out.write(0); // order
        out.write(0); // options: three-line template, no typical or deterministic prediction
        Coder coder = new Coder(out);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The context takes three pixels from line y-2, five from line y-1 and two already
                // coded on line y, so it ranges over 0..1023, matching the coder's 1024-entry
                // arrays.
                int cx = px(img, x - 1, y - 2) << 9 | px(img, x, y - 2) << 8 | px(img, x + 1, y - 2) << 7
                        | px(img, x - 2, y - 1) << 6 | px(img, x - 1, y - 1) << 5 | px(img, x, y - 1) << 4
                        | px(img, x + 1, y - 1) << 3 | px(img, x + 2, y - 1) << 2
                        | px(img, x - 2, y) << 1 | px(img, x - 1, y);
                coder.encode(cx, img[y][x] ? 1 : 0);
            }
        }
        // flush must run after the last pixel and before the marker, because it writes the bytes
        // the coder still holds.
        coder.flush();
        out.write(0xff);
        out.write(0x02); // SDNORM
        return out.toByteArray();
    }

    private static int px(boolean[][] img, int x, int y) {
        // Positions left of, right of or above the image read as 0; no upper bound on y is checked
        // because callers only pass lines up to the current one.
        return y >= 0 && x >= 0 && x < img[0].length && img[y][x] ? 1 : 0;
    }

    /** The QM arithmetic coder of T.82 (registers C and A, stacked 0xFF bytes, stuffing). */
    private static final class Coder {
        private final ByteArrayOutputStream out;
        /**
         * Probability state index and MPS value per context, all starting at 0.
         */
        private final int[] state = new int[1024];
        private final int[] mps = new int[1024];
        /**
         * c is the code register and a the interval size; ct counts shifts until the next byte
         * leaves c, and buffer holds the last byte not yet written (-1 for none) because a later
         * carry can still increment it.
         */
        private long c = 0;
        private long a = 0x10000L;
        /**
         * Counts 0xff bytes held back, because a carry would turn each of them into 0x00.
         */
        private long stacked = 0;
        private int ct = 11;
        private int buffer = -1;

        Coder(ByteArrayOutputStream out) {
            this.out = out;
        }

        private void emit(int b) {
            out.write(b);
            // A 0x00 after every written 0xff keeps coded data from reading as an escape marker.
            if (b == 0xff) {
                out.write(0x00);
            }
        }

        void encode(int cx, int pix) {
            int s = state[cx];
            int qe = LSZ[s];
            // After subtracting qe, a is the MPS share of the interval; when that share is smaller
            // than qe the two swap roles, which is why each branch compares a with qe before
            // moving c.
            a -= qe;
            if (pix != mps[cx]) {
                if (a >= qe) {
                    c += a;
                    a = qe;
                }
                // The state advances on every LPS; in a SWITCH state the context's MPS value flips
                // first, judged by the state before the update.
                if (switches(s)) {
                    mps[cx] = 1 - mps[cx];
                }
                state[cx] = NLPS[s];
            } else {
                // An MPS that leaves a at 0x8000 or more needs no renormalization and no state
                // change.
                if (a >= 0x8000) {
                    return;
                }
                if (a < qe) {
                    c += a;
                    a = qe;
                }
                state[cx] = NMPS[s];
            }
            // Doubles a and c until a is back at 0x8000 or more; a byte leaves c every 8 shifts,
            // the first after 11.
            do {
                a <<= 1;
                c <<= 1;
                if (--ct == 0) {
                    byteOut();
                }
            } while (a < 0x8000);
        }

        private void byteOut() {
            // The bits from 19 up form the next byte; a value above 0xff carries a 1 into the
            // bytes still held back.
            long t = c >> 19;
            if (t > 0xff) {
                // On a carry the buffered byte is written plus one, and each held 0xff becomes
                // 0x00 with no stuffing byte.
                if (buffer >= 0) {
                    emit(buffer + 1);
                }
                for (; stacked > 0; stacked--) {
                    out.write(0x00);
                }
                buffer = (int) (t & 0xff);
            } else if (t == 0xff) {
                stacked++;
            } else {
                if (buffer >= 0) {
                    emit(buffer);
                }
                for (; stacked > 0; stacked--) {
                    out.write(0xff);
                    out.write(0x00);
                }
                buffer = (int) t;
            }
            // Only the low 19 bits stay in c, and the next byte is due after 8 shifts.
            c &= 0x7ffffL;
            ct = 8;
        }

        void flush() {
            // Rounds c + a - 1 down to a multiple of 0x10000; if the result falls below c, 0x8000
            // is added so it stays at or above c.
            long t = (a - 1 + c) & 0xffff0000L;
            c = t < c ? t + 0x8000 : t;
            c <<= ct;
            // A bit at 27 or above is a carry into the buffered byte; the held bytes are then
            // written as 0x00, but only when nonzero bits follow.
            if ((c & 0xf8000000L) != 0) {
                if (buffer >= 0) {
                    emit(buffer + 1);
                }
                if ((c & 0x7fff800L) != 0) {
                    for (; stacked > 0; stacked--) {
                        out.write(0x00);
                    }
                }
            } else {
                if (buffer >= 0) {
                    emit(buffer);
                }
                for (; stacked > 0; stacked--) {
                    out.write(0xff);
                    out.write(0x00);
                }
            }
            // At most two more bytes are written, each only while nonzero bits remain, so trailing
            // zero bytes are dropped.
            if ((c & 0x7fff800L) != 0) {
                emit((int) ((c >> 19) & 0xff));
                if ((c & 0x7f800L) != 0) {
                    emit((int) ((c >> 11) & 0xff));
                }
            }
        }
    }

    /**
     * ByteArrayOutputStream.write keeps only the low 8 bits of each argument, so each write stores
     * one byte of v.
     */
    private static void be32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    private static int le16(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int at) {
        // The high half's shift by 16 sets the sign bit, so a negative BMP height comes back
        // negative.
        return le16(b, at) | le16(b, at + 2) << 16;
    }
}
