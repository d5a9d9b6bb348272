package com.landicorp.logging;

import com.landicorp.file.FileUtil;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.system.AppInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 *
 * 捕获logcat，写入到sdcard file中
 *
 */

public class LogcatFileWriter {
    /**
     * Buffer names that buildFileName recognizes: only radio and events change the file name, and
     * any string given to setBuffer goes into the logcat command unchanged.
     */
    public static final String BUFFER_MAIN = "main";
    public static final String BUFFER_RADIO = "radio";
    public static final String BUFFER_EVENTS = "events";
    private static final String TAG = "landi_tag_andcomlib_" + "Logcat";
    String lastFileName;
    private String buffer = BUFFER_MAIN;
    /**
     * Read and written only by startLogcat and its copy loop; the StartTask path and stop leave it
     * untouched.
     */
    volatile boolean running = true;
    FileUtil fileHelper = new FileUtil();
    /**
     * Set on the StartTask thread and read by stop on the caller's thread; it is null until a
     * launch succeeds, and stays null if exec threw.
     */
    Process logcatProcess = null;
    /**
     * Copied from TestLogger.logDir at construction, so a later LogSettings.setLogDir does not
     * affect this instance; use setLogDir here.
     */
    private String logDir = TestLogger.logDir;

    private String readLineSafely(BufferedReader br) {

        try {

            return br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    private void closeWriter(OutputStreamWriter writer) {

        if (writer != null)
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

    }

    private void writeProcessOutput(Process p) {

        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));


        OutputStreamWriter logWriter = openWriter(lastFileName);

        File f = new File(lastFileName);
        while (!isRunning()) {
            String log = readLineSafely(br);
            if (log != null) {
                if (!lastFileName.equals(this.buildFileName()) || !f.exists()) {
                    closeWriter(logWriter);
                    fileHelper.createFile(this.buildFileName());
                    lastFileName = buildFileName();
                    logWriter = openWriter(lastFileName);
                    f = new File(lastFileName);
                }
                this.writeLine("[" + AppInstaller.getTimestamp() + "] " + log + "\r\n", logWriter);
            } else {
                ThreadUtils2.sleep(1);
            }

        }
        closeWriter(logWriter);
        closeReader(br);
        p.destroy();

    }

    private void writeLine(String line, OutputStreamWriter w) {
        if (w == null) {
            return;
        }
        try {
            w.write(line);
            w.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private void closeReader(BufferedReader br) {
        if (br != null)
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    private OutputStreamWriter openWriter(String fileName) {
        OutputStreamWriter w = null;
        try {
            w = new OutputStreamWriter(new FileOutputStream(fileName, true), "utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return w;
    }

    /**
     * buffer:main | radio | events
     */
    private String buildFileName() {
        // Example: buffer "events" with logDir /sdcard/log/ gives /sdcard/log/ + getDate() +
        // "_event_logcat.txt"; a missing trailing separator is added here.
        String second = "";
        if (buffer.equals(BUFFER_RADIO)) {
            second = "_radio";
        }
        if (buffer.equals(BUFFER_EVENTS)) {
            second = "_event";
        }
        return (logDir.endsWith(File.separator) ? logDir : logDir + File.separator) + AppInstaller.getDate() + second + "_logcat.txt";
    }

    private boolean initEnv() {
        AppLogger.logVerbose(TAG, "initEnv:" + this.buildFileName());
        return fileHelper.createFile(this.buildFileName());
    }

    /**
     * Records the target path in lastFileName and creates the file before exec, so the path exists
     * before logcat writes anything. An IOException from exec is only printed and leaves the
     * result null.
     */
    private Process startLogcatProcess() {
        Process p = null;
        try {
            lastFileName = buildFileName();
            fileHelper.createFile(lastFileName);
            // -f makes logcat write to the file itself, so this path never reads the process's
            // output stream.
            String cmd = "logcat -b " + buffer + " -f " + lastFileName;
            p = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }

    private boolean startLogcat() {
        if (!isRunning()) {
            AppLogger.logVerbose(TAG, "a app have start logcat.please stop it first");
            return false;
        } else {
            if (!initEnv()) {
                return false;
            } else {
                setRunning(false);
                AppLogger.logVerbose(TAG, "start logcat " + buffer + ":" + this.buildFileName());
                lastFileName = this.buildFileName();
                Process p = this.startLogcatProcess();
                if (p != null)
                    this.writeProcessOutput(p);
                return true;
            }
        }
    }

    private synchronized boolean isRunning() {
        return running;
    }

    private void startAsync() {
        StartTask startTask = new StartTask();
        Thread t = new Thread(startTask);
        t.start();
    }

    //================================================================================================
    // GETERRS & SETTERS
    //================================================================================================

    public String getBuffer() {
        return buffer;
    }

    public void setBuffer(String buffer) {
        this.buffer = buffer;
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * Normalizes the path to end with a separator; buildFileName also tolerates a missing one.
     */
    public void setLogDir(String logDir) {
        if (!logDir.endsWith(File.separator)) {
            this.logDir = logDir + File.separator;
        } else {
            this.logDir = logDir;
        }
    }

    /**
     * Each call launches a new process and overwrites logcatProcess, so stop destroys only the
     * most recently stored one.
     */
    public void start4() {
        startAsync();
    }

    /**
     * Does not touch the running flag; when no process has been stored yet, it only logs.
     */
    public void stop() {


        AppLogger.logVerbose(TAG, "stop logcat " + buffer);

        if (logcatProcess != null) {
            logcatProcess.destroy();
        } else {
            AppLogger.logVerbose(TAG, "----p == null");
        }
    }

    class StartTask implements Runnable {

        @Override
        public void run() {
            // Launches on this thread and publishes the Process through logcatProcess so that stop
            // can destroy it.
            logcatProcess = startLogcatProcess();
        }
    }
}
