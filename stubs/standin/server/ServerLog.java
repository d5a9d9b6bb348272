// Stand-in for the app's own servers: the server's log file (SMS and image codes it sends, each request).
package standin.server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Appends one line per event to the log file (system property mpos.server.log). */
public final class ServerLog {
    private final File file;

    ServerLog(String path) {
        this.file = new File(path).getAbsoluteFile();
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
    }

    public String path() {
        return file.getPath();
    }

    public synchronized void write(String line) {
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ROOT).format(new Date());
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            w.write(stamp + " " + line + "\n");
        } catch (IOException e) {
            System.err.println("mpos-standin log: " + e);
        }
    }
}
