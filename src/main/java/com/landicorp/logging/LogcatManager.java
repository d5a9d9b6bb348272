package com.landicorp.logging;

import com.landicorp.file.FileUtil;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.system.AppInstaller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 捕获logcat，写入到sdcard file中
 *
 */
public class LogcatManager {
    public static final String BUFFER_MAIN = "main";
    public static final String BUFFER_RADIO = "radio";
    public static final String BUFFER_EVENTS = "events";
    private static final String TAG = "landi_tag_andcomlib_" + "Logcat";
    String lastFileName;
    private String buffer = BUFFER_MAIN;
    /**
     * True while idle; startLogcat sets it false and runMonitorLoop keeps polling while it stays
     * false.
     */
    volatile boolean running = true;
    FileUtil fileHelper = new FileUtil();
    Process logcatProcess = null;
    int counter = 0;
    /**
     * Pids still listed after five kill rounds; killOldLogcat skips them on later starts instead
     * of trying again.
     */
    List<String> killedPids = new ArrayList<>();
    private String logDir = TestLogger.logDir;

    /**
     * Up to five rounds of killProcess, each followed by a fresh ps scan, stopping early once the
     * pid is absent. killResult becomes false when a scan lists the pid and true when a non-empty
     * scan does not; an empty scan leaves it unchanged. A final false records the pid in
     * killedPids.
     */
    private void killProcessByPid(int pid) {
        boolean killResult = true;

        int times = 5;
        for (int i = 0; i < times; i++) {
            AppLogger.logVerbose(TAG,"====> logcat pid:"+pid);
            android.os.Process.killProcess(pid);
            List<String>pidList = listPidsByName("logcat");
            for (String pidString : pidList) {
                if (pid == Integer.parseInt(pidString)) {
                    killResult = false;
                    break;
                } else {
                    killResult = true;
                }
            }
            if(killResult){
                break;
            }
        }

        if (killResult == false) {
            killedPids.add("" + pid);
        }
    }

    private void setLogcatProcess(Process p) {
        synchronized (this) {
            synchronized (this) {
                logcatProcess = p;
            }
        }

    }

    private synchronized void setRunning(boolean running) {
        this.running = running;
    }

    private synchronized void destroyProcess(Process p) {
        if (p == null) {
            return;
        }
        AppLogger.logVerbose(TAG, "destory logcat process");
        p.destroy();
    }

    /**
     * Scans every ps line containing name, skips lines that mention shell or root, and takes the
     * pid text from a fixed column of each remaining line.
     */
    private List<String> listPidsByName(String name) {
        List<String> pids = new ArrayList<>();
        try {
            Process pss = Runtime.getRuntime().exec("ps");
            BufferedReader bfr=new BufferedReader(new InputStreamReader(pss.getInputStream()));
            pids.clear();
            String s = "";
            while ((s = bfr.readLine()) != null) {
                if (s.contains(name)) {
                    AppLogger.logVerbose(TAG, "PS:" + s);
                    if (s.contains("shell") || s.contains("root")) {
                        continue;
                    }
                    // the pid column of the ps output
                    byte buf[] = new byte[6];
                    // Copies six bytes from offset 10 and trims the padding. A line shorter than
                    // 16 bytes makes arraycopy throw, and the outer catch then returns the pids
                    // gathered so far.
                    System.arraycopy(s.getBytes(), 10, buf, 0, 6);
                    String pid = new String(buf).trim();
                    pids.add(pid);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pids;

    }

    /**
     * buffer:main | radio | events
     */
    private String buildFileName() {
        // Example: buffer "radio" and logDir /sdcard/log/ give /sdcard/log/ + getDate() +
        // "_radio_logcat.txt". Only this name, not the logcat command, depends on buffer.
        String second = "";
        if (buffer.equals(BUFFER_RADIO)) {
            second = "_radio";
        }
        if (buffer.equals(BUFFER_EVENTS)) {
            second = "_event";
        }
        return (logDir.endsWith(File.separator) ? logDir : logDir + File.separator) + AppInstaller.getDate() + second + "_logcat.txt";
    }

    /**
     * Checks the directory, not the file: the result of fileHelper.makeDir(logDir) decides whether
     * a start or a restart goes ahead.
     */
    private boolean initEnv() {
        AppLogger.logVerbose(TAG, "initEnv:" + logDir);
        return fileHelper.makeDir(logDir);
    }

    private Process getLogcatProcess() {
        synchronized (this) {
            synchronized (this) {
                return logcatProcess;
            }
        }
    }

    /**
     * Runs on the StartTask thread until stop sets running to true. Each pass rebuilds the file
     * name. Example: once getDate() moves to the next day, curr differs from lastFileName and
     * makeNewFile becomes 1; the current process is destroyed and a new one writes to the new
     * day's file.
     */
    private void runMonitorLoop() {
        int makeNewFile = 0;
        // The loop's own handle, kept in step with the shared logcatProcess; it starts null, so
        // the first pass always launches a process through one of the two branches below.
        Process p = null;
        while (!isRunning()) {
            String curr = buildFileName();

            if (!lastFileName.equals(curr)) {
                makeNewFile = 1;
                AppLogger.logVerbose(TAG, "====> lastFileName != currentFileName");
                lastFileName = curr;
            }

            if (makeNewFile == 1 || !fileHelper.exists(lastFileName)) {
                AppLogger.logVerbose(TAG, makeNewFile == 1 ? "++++++++++++date change++++++++++++++++++++++++++" : "++++++++++++file no exits++++++++++++++++++++++++++");
                destroyProcess(getLogcatProcess());
                p = startLogcatProcess();
                setLogcatProcess(p);
                makeNewFile = 0;
            }

            // A failed launch leaves p null and is retried on the next pass without the sleep(50)
            // pause.
            if (p == null) {
                AppLogger.logVerbose(TAG, "#######logcat process == null##################");
                p = startLogcatProcess();
                setLogcatProcess(p);
                continue;
            }
            ThreadUtils2.sleep(50);
        }


    }

    /**
     * Sets lastFileName to the current name before launching, so the loop compares against the
     * file actually in use. It returns null when initEnv fails or exec throws, and pauses with
     * sleep(1000) after a successful exec.
     */
    private Process startLogcatProcess() {
        AppLogger.logVerbose(TAG, "-------------excuseLogcatCmd start------------------------");
        Process p = null;
        try {
            lastFileName = buildFileName();
            if (!initEnv()) {
                AppLogger.logVerbose(TAG, "===> excuseLogcatCmd initEnv error");
                return null;
            }
            String cmd = "logcat -b main -v time -f " + lastFileName;

            AppLogger.logVerbose(TAG, "logcat cmd:" + cmd);
            p = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ThreadUtils2.sleep(1000);

        AppLogger.logVerbose(TAG, "===========excuseLogcatCmd end=============================");
        return p;
    }

    /**
     * Every attempt that passes the active check first runs killOldLogcat. It returns false with a
     * logged reason when a capture is active or initEnv fails; otherwise it blocks in
     * runMonitorLoop and returns true only after stop.
     */
    private boolean startLogcat() {
        String errMsg = "";
        if (!isRunning()) {
            errMsg = "a app have start logcat.please stop it first";
        } else {
            killOldLogcat();
            if (initEnv()) {
                setRunning(false);
                lastFileName = buildFileName();
                AppLogger.logVerbose(TAG, "start logcat " + buffer + ":" + lastFileName);
                runMonitorLoop();
                return true;
            } else {
                errMsg = "init file env error";
            }
        }
        AppLogger.logVerbose(TAG, errMsg);
        return false;

    }

    /**
     * Kills every logcat pid from ps not already in killedPids; if the column text is not a
     * number, parseInt throws NumberFormatException out of startLogcat.
     */
    private void killOldLogcat() {
        List<String> pids = listPidsByName("logcat");
        for (String pid : pids) {
            if (killedPids.contains(pid)) {
                continue;
            }
            this.killProcessByPid(Integer.parseInt(pid));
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
     * Returns at once and starts a new thread on each call; a call while a capture is active only
     * logs on that thread.
     */
    public void start3() {
        startAsync();
    }

    /**
     * Destroys the stored process first, then writes the volatile flag directly; the loop ends at
     * its next check, after its current sleep or launch.
     */
    public void stop() {
        destroyProcess(getLogcatProcess());
        AppLogger.logVerbose(TAG, "stop logcat " + buffer);
        running = true;
    }

    class StartTask implements Runnable {

        @Override
        public void run() {
            startLogcat();
        }
    }
}
