/*
 * Lazily created shared logger that writes text logs and raw sample streams under a per-device
 * directory on external storage, gated by the ICommDebug bit flags. The level starts at 0, so
 * nothing is written until setDebugLevel sets bits. The file bit enables text lines; the stream
 * bit enables byte and short arrays.
 */
package com.teltalor.het.control;

import android.os.Build;
import android.os.Environment;

import com.teltalor.het.util.LogUtil;

import java.io.File;
import java.util.Date;

/**
 * 日志文件
 */
public class Logger implements ICommDebug {

    private static Logger mInstanceLogger = null;

    public static Logger shareInstance() {
	if (mInstanceLogger == null) {
	    mInstanceLogger = new Logger();
	}
	return mInstanceLogger;
    }

    private int mCDL = 0;
    private File mOutputDir = null;

    private Logger() {
	super();

	// The default directory name joins the device manufacturer and model, so logs from different
	// phones stay apart.
	String sdDir = "CommDebug_" + Build.MANUFACTURER + "_" + Build.MODEL;

	File sTorageDir = Environment.getExternalStorageDirectory();
	mOutputDir = new File(sTorageDir.getPath() + File.separator + sdDir);
	LogUtil.mkdirs(mOutputDir);
    }

    @Override
    public synchronized int getCurrentDebugLevel() {
	return mCDL;
    }

    @Override
    public String getCurrentDebugOutputDir() {
	return mOutputDir.getAbsolutePath();
    }

    @Override
    public synchronized boolean setDebugLevel(int dl) {
	mCDL = dl;
	return true;
    }

    /**
     * @param outputPath
     * @return whether success or not.
     */
    @Override
    public synchronized boolean setDebugOutputDir(String outputPath) {
	boolean ret = false;

	File out = new File(outputPath);
	// The output directory changes only when LogUtil.mkdirs reports success. Otherwise the
	// previous directory stays in use and false is returned.
	if (LogUtil.mkdirs(out)) {
	    mOutputDir = out;
	    ret = true;
	}
	return ret;
    }

    /**
     * Write log with default filename "StrDebugLog.txt".
     *
     * @param strLog
     */
    public void writeLog(String strLog) {
	writeLog("StrDebugLog.txt", strLog);
    }

    public synchronized void writeLog(String filename, String strLog) {
	// Each text line is stamped with the current local time.
	String st = (new Date()).toLocaleString();
	if ((mCDL & COMM_DEBUG_FILE_ALONE) != 0) {
	    LogUtil.writeLog(mOutputDir.getAbsolutePath(), filename, st, strLog);
	}
	if ((mCDL & COMM_DEBUG_LOG_ALONE) != 0) {
	    if (filename == null) {
		return;
	    }
	    byte first = filename.getBytes()[0];
	}
    }

    public void writeLog(String filename, byte[] data) {
	writeLog(filename, data, true);
    }

    /**
     * The two-argument overloads always append; only these three-argument forms can pass false.
     */
    public synchronized void writeLog(String filename, byte[] data, boolean append) {
	if ((mCDL & COMM_DEBUG_STREAM_ALONE) != 0) {
	    LogUtil.writeLog(mOutputDir.getAbsolutePath(), filename, data, append);
	}
    }

    public void writeLog(String filename, short[] data) {
	writeLog(filename, data, true);
    }

    public synchronized void writeLog(String filename, short[] data, boolean append) {
	if ((mCDL & COMM_DEBUG_STREAM_ALONE) != 0) {
	    LogUtil.writeLog(mOutputDir.getAbsolutePath(), filename, data, append);
	}
    }

    public void writeLog(byte[] data) {
	writeLog("AudioLog.pcm", data);
    }

}
