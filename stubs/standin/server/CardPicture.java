// Stand-in for the OCR service behind walletApp/baidu/ocr: a picture's text layer. A card picture
// made here is a small PNG whose tEXt chunk "ocr" holds the lines printed on the card
// ("number=6222...", "name=...", ...); the recognizer reads that layer (PNG tEXt "ocr" or a JPEG
// comment) and nothing else, so a picture without it is not recognized.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class CardPicture {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final String KEY = "ocr";

    private CardPicture() {
    }

    /** A 64x40 card-coloured PNG carrying the given lines ("name=value") as its text layer. */
    public static byte[] png(String... lines) {
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            text.append(line).append('\n');
        }
        int w = 64;
        int h = 40;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean stripe = y >= 8 && y < 14;
                raw.write(stripe ? 0x20 : 0x1e);
                raw.write(stripe ? 0x20 : 0x5a);
                raw.write(stripe ? 0x20 : 0xa8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PNG_SIGNATURE, 0, PNG_SIGNATURE.length);
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        byte[] keyAndText = (KEY + "\0" + text).getBytes(StandardCharsets.UTF_8);
        chunk(out, "tEXt", keyAndText);
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    /** Writes a card picture to a file (for the start command's camera setting). */
    public static File write(File file, String... lines) throws IOException {
        Files.write(file.toPath(), png(lines));
        return file;
    }

    /**
     * {@code java standin.server.CardPicture out.png number=6222... name=...}: writes a card
     * picture to pick in the app's album (for a run on a device or emulator).
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CardPicture <file.png> name=value...");
            System.exit(2);
        }
        String[] lines = new String[args.length - 1];
        System.arraycopy(args, 1, lines, 0, lines.length);
        System.out.println(write(new File(args[0]), lines));
    }

    /** The text layer's lines as name -> value; empty when the picture has none. */
    public static Map<String, String> read(byte[] picture) {
        Map<String, String> fields = new LinkedHashMap<>();
        String text = textLayer(picture);
        if (text == null) {
            return fields;
        }
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return fields;
    }

    private static String textLayer(byte[] p) {
        if (p == null || p.length < 12) {
            return null;
        }
        if (startsWith(p, PNG_SIGNATURE)) {
            int i = 8;
            while (i + 8 <= p.length) {
                int len = ((p[i] & 0xff) << 24) | ((p[i + 1] & 0xff) << 16) | ((p[i + 2] & 0xff) << 8) | (p[i + 3] & 0xff);
                String type = new String(p, i + 4, 4, StandardCharsets.ISO_8859_1);
                if (len < 0 || i + 12 + len > p.length) {
                    return null;
                }
                if ("tEXt".equals(type)) {
                    String body = new String(p, i + 8, len, StandardCharsets.UTF_8);
                    if (body.startsWith(KEY + "\0")) {
                        return body.substring(KEY.length() + 1);
                    }
                }
                i += 12 + len;
            }
            return null;
        }
        if ((p[0] & 0xff) == 0xff && (p[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 4 <= p.length && (p[i] & 0xff) == 0xff) {
                int marker = p[i + 1] & 0xff;
                int len = ((p[i + 2] & 0xff) << 8) | (p[i + 3] & 0xff);
                if (marker == 0xfe && i + 2 + len <= p.length) {
                    String body = new String(p, i + 4, len - 2, StandardCharsets.UTF_8);
                    if (body.startsWith(KEY + "\n")) {
                        return body.substring(KEY.length() + 1);
                    }
                }
                if (marker == 0xda) {
                    break;
                }
                i += 2 + len;
            }
        }
        return null;
    }

    private static boolean startsWith(byte[] p, byte[] prefix) {
        for (int i = 0; i < prefix.length; i++) {
            if (p[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        int len = data.length;
        out.write(len >>> 24);
        out.write(len >>> 16);
        out.write(len >>> 8);
        out.write(len);
        out.write(t, 0, 4);
        out.write(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write((int) (c >>> 24));
        out.write((int) (c >>> 16));
        out.write((int) (c >>> 8));
        out.write((int) c);
    }
}
