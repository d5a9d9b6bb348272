/*
 * Reads a whole file into a byte array sized from the file's length. It keeps reading until the
 * array is full or the stream ends. It returns null for a path that is not a regular file, or
 * after an I/O error, which it logs. readFile is an alias.
 */
package com.talnerel.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole files.
 */
public class FileUtils {

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public static byte[] readFileBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                // If the stream ends early, for example because the file shrank during the read,
                // the loop stops and the unfilled tail of the array stays zero.
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            LogUtils.error("FileUtils", "read " + path + " failed: " + e.getMessage());
            return null;
        }
    }

    public static byte[] readFile(String path) {
        return readFileBytes(path);
    }
}
