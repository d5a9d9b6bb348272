// Stand-in for Walle's channel reader (com.meituan:walle): reads the channel written into the
// APK signing block (id 0x71777777, a JSON text {"channel": ...}) of the installed APK.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final long APK_SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;
    private static final long APK_SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;

    private WalleChannelReader() {
    }

    /**
     * @return the channel of the installed APK, or defaultChannel when it carries none
     */
    public static String getChannel(Context context, String defaultChannel) {
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (path == null || !new File(path).isFile()) {
                return defaultChannel;
            }
            String json = readChannelBlock(new File(path));
            if (json == null) {
                return defaultChannel;
            }
            String channel = new JSONObject(json).optString("channel", "");
            // An empty "channel" value gives defaultChannel in this stub, unlike the Walle
            // library, which returns the empty string then and falls back to defaultChannel only
            // when no channel entry can be read.
            return channel.isEmpty() ? defaultChannel : channel;
        } catch (Exception e) {
            return defaultChannel;
        }
    }

    private static String readChannelBlock(File apk) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
            long length = file.length();
            if (length < 22) {
                return null;
            }
            // End of central directory: the last record with signature 0x06054b50.
            int maxComment = (int) Math.min(0xFFFF, length - 22);
            long eocd = -1;
            for (int back = 0; back <= maxComment; back++) {
                long pos = length - 22 - back;
                file.seek(pos);
                if (Integer.reverseBytes(file.readInt()) == 0x06054b50) {
                    eocd = pos;
                    break;
                }
            }
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDir = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
            if (centralDir < 32) {
                return null;
            }
            ByteBuffer footer = read(file, centralDir - 24, 24);
            long blockSize = footer.getLong(0);
            if (footer.getLong(8) != APK_SIG_BLOCK_MAGIC_LO || footer.getLong(16) != APK_SIG_BLOCK_MAGIC_HI
                    || blockSize < 24 || blockSize > centralDir - 8) {
                return null;
            }
            // Pairs of (uint64 length, uint32 id, value) between the leading size and the footer.
            ByteBuffer pairs = read(file, centralDir - blockSize - 8 + 8, (int) (blockSize - 24));
            while (pairs.remaining() >= 12) {
                long pairLength = pairs.getLong();
                if (pairLength < 4 || pairLength > pairs.remaining()) {
                    return null;
                }
                int id = pairs.getInt();
                byte[] value = new byte[(int) (pairLength - 4)];
                pairs.get(value);
                if (id == CHANNEL_BLOCK_ID) {
                    return new String(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int size) throws Exception {
        byte[] data = new byte[size];
        file.seek(offset);
        file.readFully(data);
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }
}
