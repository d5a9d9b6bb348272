/*
 * Keeps one output stream and one input stream per path opened through openFile, plus helpers to
 * check, create, write and delete files and directories. openFile must run first for a path,
 * because writeText and writeBytes look the path up in outputStreams and return false when none is
 * there. Each write flushes at once. Streams are keyed by the exact path string, so one file
 * reached by two spellings gets two entries.
 */
package com.landicorp.file;

import com.landicorp.logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class FileUtil2 {
    private static final String TAG = "landi_tag_" + "andcomlib_LTFile";

    /**
     * Keyed by the path string given to openFile. openFile puts into both maps only after both
     * streams are built, so a path is in both maps or in neither.
     */
    HashMap<String, FileOutputStream> outputStreams = new HashMap<String, FileOutputStream>();
    HashMap<String, FileInputStream> inputStreams = new HashMap<String, FileInputStream>();

    public FileUtil2() {

    }

    public boolean isAvailable() {
        return true;
    }


    @SuppressWarnings("unused")
    public boolean fileExists(File file) {
        return file.exists();
    }

    @SuppressWarnings("unused")
    public boolean pathExists(String path) {
        return fileExists(new File(path));
    }

    /**
     * Wraps the stored stream in a new UTF-8 writer and flushes it before returning. The writer is
     * left open, because closing it would also close the FileOutputStream kept in outputStreams.
     */
    @SuppressWarnings("unused")
    public boolean writeText(String path, String data, boolean immediately) {
        FileOutputStream fos = outputStreams.get(path);
        if (fos == null)
            return false;
        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(fos, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            osw.write(data);
            osw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns at once when the path is already registered, so a later call with a different
     * isAppend keeps the first stream's mode. A missing file is created first. With isAppend
     * false, the FileOutputStream truncates an existing file to zero length.
     */
    @SuppressWarnings("unused")
    public boolean openFile(String path, boolean isAppend) {
        if (outputStreams.containsKey(path) || inputStreams.containsKey(path))
            return true;
        File file = new File(path);
        boolean fileOk = false;
        if (!fileExists(file)) {
            if (createFile(file))
                fileOk = true;
        }
        else {
            fileOk = true;
        }
        if (fileOk) {
            try {
                FileOutputStream fos = new FileOutputStream(file, isAppend);
                // The input stream opens after the output stream, so with isAppend false it reads
                // a file that has already been truncated.
                FileInputStream fis = new FileInputStream(path);
                outputStreams.put(path, fos);
                inputStreams.put(path, fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Writes the bytes unchanged and flushes them. An empty array writes nothing and still returns
     * true.
     */
    @SuppressWarnings("unused")
    public boolean writeBytes(String path, byte[] data, boolean immediately) {
        FileOutputStream fos = outputStreams.get(path);
        if (fos == null)
            return false;
        try {
            fos.write(data);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true both when the file already exists and when createNewFile makes it. Returns
     * false when creation fails or throws, for example when the parent directory is missing.
     */
    @SuppressWarnings("unused")
    public boolean createFile(File file) {
        try {
            if (!file.exists()) {
                if (file.createNewFile()) {
                    return true;
                } else
                    return false;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressWarnings("unused")
    public boolean createFile(String path) {
        File file = new File(path);
        return createFile(file);
    }

    /**
     * A null path gives false. An existing path gives true even when it is a regular file.
     * Otherwise the result is that of mkdirs, which also creates missing parents.
     */
    @SuppressWarnings("unused")
    public boolean makeDirs(String path) {
        boolean result = false;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                result = true;
            } else {
                result = file.mkdirs();
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    public boolean deleteFile(File file) {
        boolean result = false;
        // Directories are never removed here and give false. Each call logs the path and the
        // result, including calls where nothing was deleted.
        if (file.isFile() && file.exists()) {
            result = file.delete();
        }
        AppLogger.logVerbose(TAG, "rmFile " + file.getAbsolutePath() + " " + result);
        return result;
    }

    @SuppressWarnings("unused")
    public boolean deleteFile(String path) {
        File file = new File(path);
        return deleteFile(file);
    }

    @SuppressWarnings("unused")
    public boolean closeFile(String path) {
        // Streams stay open; nothing is closed here.
        return true;
    }

    @SuppressWarnings("unused")
    public boolean deleteDir(String dirPath) {
        boolean result = false;
        String finalPath = dirPath;
        // Directory paths are accepted with or without a trailing separator.
        if (!finalPath.endsWith(File.separator)) {
            finalPath = dirPath + File.separator;
        }
        File dirFile = new File(finalPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // The loop stops at the first child that fails to delete. Later children and the directory
        // itself then stay in place and the result is false.
        boolean flag = true;
        File files[] = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            boolean isFile = files[i].isFile();
            String filePath = files[i].getAbsolutePath();
            if (isFile) {
                flag = deleteFile(filePath);
                if (!flag)
                    break;
            } else {
                // Subdirectories are emptied and removed by recursion before their parent is
                // deleted.
                flag = deleteDir(filePath);
                if (!flag)
                    break;
            }
        }
        if (flag) {
            // The directory is deleted only when every child was removed. An empty directory skips
            // the loop and is deleted directly.
            if (dirFile.delete()) {
                result = true;
            }
        }
        return result;
    }
}
