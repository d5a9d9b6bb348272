/*
 * Appends timestamped tag and message lines to a per-date log file in a device-specific directory.
 * logDir is computed once, when the class loads, from the DeviceInfo2 base path plus the device
 * brand and model, and LogSettings can replace it. log first passes the message to AppLogger;
 * writeLog then builds the date-based path, creates the file through FileUtil and appends one
 * line.
 */
package com.landicorp.logging;

import android.os.Build;

import com.landicorp.device.DeviceInfo2;
import com.landicorp.file.FileUtil;
import com.landicorp.system.AppInstaller;

import java.io.File;

public class TestLogger {
    private static final String TAG = "landi_tag_andcomlib_" + "TestLogger";
    static String logDir = buildLogDir();
    static String logFilePath;
    static FileUtil fileHelper = new FileUtil();

    /**
     * Example: brand "A/B" and model "X 1" become basePath + "TestLog_A_B_X_1"; slashes are
     * swapped here, spaces later by pathNameReplace, which also covers spaces in basePath.
     */
    static String buildLogDir() {
        String rawDeviceName = Build.BRAND;
        String rawModel = Build.MODEL;

        if (rawDeviceName.contains("/")) {
            AppLogger.logVerbose(TAG, "--->brand contain '/'");
            rawDeviceName = rawDeviceName.replace("/", "_");
        }

        if (rawModel.contains("/")) {
            AppLogger.logVerbose(TAG, "--->model contain '/'");
            rawModel = rawModel.replace("/", "_");
        }
        String basePath = new DeviceInfo2().getBasePath();
        String rawPathName = basePath + "TestLog_" + rawDeviceName + "_" + rawModel;

        String formatPathName = pathNameReplace(rawPathName);

        return formatPathName;
    }



    /**
     * replace already swaps every space, so the recursive call finds none and returns; input
     * without spaces comes back unchanged.
     */
    private static String pathNameReplace(String pathName) {
        AppLogger.logVerbose(TAG, "----->pathNameReplace:" + pathName);
        String full_path = pathName;

        if (pathName.contains(" ")) {
            full_path = full_path.replace(" ", "_");
        } else {
            return full_path;
        }
        return pathNameReplace(full_path);
    }

    /**
     * Synchronized on the class, like writeLog, so concurrent callers do not interleave lines or
     * race on logFilePath.
     */
    public synchronized static boolean log(String tag, String msg) {
        AppLogger.logVerbose(tag, msg);
        return writeLog(tag, msg);
    }

    /**
     * Runs before every write, so the target name follows the current getDate() and a change of
     * logDir takes effect on the next line.
     */
    private static boolean createLogFile() {
        logFilePath = logDir + File.separator + AppInstaller.getDate() + "_log.txt";
        return fileHelper.createFile(logFilePath);
    }

    private synchronized static boolean writeLog(String tag, String msg) {
        boolean writeResult = false;
        if (createLogFile()) {
            // Line format: [timestamp]tag:msg plus CRLF, with no space after the bracket.
            String logInfo = "[" + AppInstaller.getTimestamp() + "]" + tag + ":" + msg + "\r\n";
            writeResult = fileHelper.writeText(logFilePath, logInfo, true);
        } else {
            AppLogger.logVerbose(TAG, "createLogFile error.fileName:" + logFilePath);
        }

        return writeResult;
    }
}
