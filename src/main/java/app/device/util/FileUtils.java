package app.device.util;

import android.os.Environment;

import com.talnerel.base.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 复制文件，目标所在目录不存在时先创建
     */
    public static boolean copyFile(String fromPath, String toPath) {
        File to = new File(toPath);
        File dir = to.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(fromPath); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "copy " + fromPath + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 以 UTF-8 写入文本，覆盖原有内容
     */
    public static boolean writeString(File file, String content) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.error(TAG, "write " + file + " failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * 删除文件或目录（连同其中所有文件）
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
