// Stand-in helper (no vendor code): the face that the stand-in camera shows to the stand-in face
// SDKs (Baidu face platform, the in-house liveness SDK). The person in front of the camera is a
// setting (system property, or the same name in upper case with '_' as an environment variable):
//   standin.face.person   who faces the camera (default "self": the logged-in merchant)
//   standin.face.action   live | none   (none = nobody in front of the camera: detection times out)
// A capture is a 48x48 grayscale picture (binary PGM) drawn from the person's name, with a little
// noise taken from the camera frame, so two captures of one person differ slightly and captures of
// two people differ a lot. The stand-in server compares faces the same way (see FaceEndpoints).
package standin.face;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public final class TestFace {
    public static final int SIZE = 48;

    private TestFace() {
    }

    static String setting(String name, String def) {
        String v = System.getProperty(name);
        if (v == null || v.isEmpty()) {
            v = System.getenv(name.toUpperCase().replace('.', '_'));
        }
        return v == null || v.isEmpty() ? def : v.trim();
    }

    public static String person() {
        return setting("standin.face.person", "self");
    }

    /** True when someone faces the camera. */
    public static boolean present() {
        return !"none".equalsIgnoreCase(setting("standin.face.action", "live"));
    }

    /** One capture of the person now in front of the camera, from this camera frame. */
    public static byte[] capture(byte[] frame) {
        return draw(person(), frame);
    }

    /** The picture of a person; frame bytes (may be null) add up to +-3 of noise per pixel. */
    public static byte[] draw(String person, byte[] frame) {
        Random shape = new Random(person.hashCode() * 31L + 7);
        byte[] pixels = new byte[SIZE * SIZE];
        int base = 60 + shape.nextInt(120);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int v = base + shape.nextInt(80) - 40;
                int dx = x - SIZE / 2;
                int dy = y - SIZE / 2;
                if (dx * dx + dy * dy > (SIZE / 2 - 2) * (SIZE / 2 - 2)) {
                    v = 235;
                }
                if (frame != null && frame.length > 0) {
                    v += frame[(y * SIZE + x) % frame.length] % 4;
                }
                pixels[y * SIZE + x] = (byte) Math.max(0, Math.min(255, v));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = ("P5\n" + SIZE + " " + SIZE + "\n255\n").getBytes(StandardCharsets.US_ASCII);
        out.write(header, 0, header.length);
        out.write(pixels, 0, pixels.length);
        return out.toByteArray();
    }

    /** The pixels of a picture made by draw, or null when the bytes are no such picture. */
    public static int[] pixels(byte[] image) {
        String head = "P5\n" + SIZE + " " + SIZE + "\n255\n";
        byte[] h = head.getBytes(StandardCharsets.US_ASCII);
        if (image == null || image.length != h.length + SIZE * SIZE) {
            return null;
        }
        for (int i = 0; i < h.length; i++) {
            if (image[i] != h[i]) {
                return null;
            }
        }
        int[] p = new int[SIZE * SIZE];
        for (int i = 0; i < p.length; i++) {
            p[i] = image[h.length + i] & 0xff;
        }
        return p;
    }

    /** Mean absolute pixel difference of two pictures; -1 when either is no picture. */
    public static double distance(byte[] a, byte[] b) {
        int[] pa = pixels(a);
        int[] pb = pixels(b);
        if (pa == null || pb == null) {
            return -1;
        }
        long sum = 0;
        for (int i = 0; i < pa.length; i++) {
            sum += Math.abs(pa[i] - pb[i]);
        }
        return (double) sum / pa.length;
    }

    /** Same person when the pictures differ by less than this on average. */
    public static final double SAME_PERSON = 8.0;

    public static boolean samePerson(byte[] a, byte[] b) {
        double d = distance(a, b);
        return d >= 0 && d < SAME_PERSON;
    }
}
