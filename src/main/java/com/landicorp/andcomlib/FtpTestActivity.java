/*
 * Tests FTP upload and Wi-Fi joining, and logs progress to a view and, when an SD card is mounted,
 * to a text file on it. onCreate must create settings, the log handler, the file writer and
 * storage before initViews runs, because initViews reads saved settings and the SD path. An upload
 * click saves the fields through saveConfig on the UI thread, then a background thread builds a
 * FileLoader, uploads the log directory and logs the return code. All output passes through
 * appendLog, which may write the file on the calling thread and then posts the text to LogHandler
 * on the main looper.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landicorp.communication.WifiHelper;
import com.landicorp.device.DeviceInfo2;
import com.landicorp.fileload.AppFtpClient;
import com.landicorp.fileload.FileLoader;
import com.landicorp.file.FileUtil;
import com.landicorp.file.PrefsHelper;
import com.landicorp.system.SystemInfo;

public class FtpTestActivity extends Activity {
    private static final String TAG = "landi_tag_andcomlib_ftpTestActivity";
    /**
     * Assigned in the static block; onOptionsItemSelected matches the literal 0, which equals this
     * id.
     */
    private static final int MENU_SETTINGS;
    public static final String SEPARATOR = " ^!^ ";
    EditText logView;

    Button uploadButton;
    Button wifiButton;
    EditText ipInput;
    EditText portInput;
    EditText remotePathInput;
    EditText fileNameInput;
    EditText localFileInput;
    String ftpIp;
    int ftpPort;
    String remotePath;
    String fileName;
    String ftpFile;
    FileLoader ftpClient;
    AppFtpClient ftpHelper;
    Thread worker;
    PrefsHelper settings;
    com.landicorp.file.FileUtil logWriter;
    com.landicorp.device.DeviceInfo2 storage;
    /**
     * Set once in onCreate from the SD card mount state; appendLog writes to the file only while
     * it is true.
     */
    boolean logToFile;

    Handler logHandler;
    /**
     * Counts the messages shown since LogHandler last cleared the view.
     */
    int logCount = 0;
    //统计信息
    long avgUploadTime;
    int errorCount = 0;
    long totalUploadTime = 0;
    long totalOpTime = 0;
    int totalCount = 0;

    private void initViews() {
        logView = (EditText) findViewById(R.id.editText_ftp_log);
        uploadButton = (Button) findViewById(R.id.btn_ftp_upload);
        wifiButton = (Button) findViewById(R.id.btn_ftp_wifi);

        ipInput = (EditText) findViewById(R.id.editText_ftp_ip);
        portInput = (EditText) findViewById(R.id.editText_ftp_port);
        remotePathInput = (EditText) findViewById(R.id.editText_ftp_remote_path);
        fileNameInput = (EditText) findViewById(R.id.editText_ftp_file_name);
        localFileInput = (EditText) findViewById(R.id.editText_ftp_local_file);

        ftpIp = settings.getString("FTP_IP", "");
        // With nothing saved, the fallback is the SD path plus "FTP_TEST", which is never empty,
        // so the local file field is filled.
        ftpFile = settings.getString("FTP_FILE", storage.getSdCardPath() + "FTP_TEST");

        if (!ftpIp.equals("")) {
            ipInput.setText(ftpIp);
        }
        if (!ftpFile.equals("")) {
            localFileInput.setText(ftpFile);
        }
    }


    /**
     * Zeroes the counters that runUploadTest sums and divides, so its averages start over.
     */
    private void resetStats() {
        this.avgUploadTime = 0;
        this.errorCount = 0;
        this.totalUploadTime = 0;
        this.totalOpTime = 0;
        this.totalCount = 0;
    }

    private void saveConfig() {
        // Each empty field falls back to a fixed default. A non-numeric port makes parseInt throw
        // NumberFormatException. The IP, port and local file are persisted.
        this.ftpIp = TextUtils.isEmpty(this.ipInput.getText()) ? "203.0.113.50" : this.ipInput.getText().toString();
        this.ftpPort = TextUtils.isEmpty(this.portInput.getText()) ? 21 : Integer.parseInt((this.portInput.getText().toString()));
        this.remotePath = TextUtils.isEmpty(this.remotePathInput.getText()) ? "readCharacteristicNotification" : this.remotePathInput.getText().toString();
        this.fileName = !TextUtils.isEmpty(this.fileNameInput.getText()) ? this.fileNameInput.getText().toString() : "readCharacteristicNotification";
        // The fallback local path is the SD card path followed by the device model.
        this.ftpFile = TextUtils.isEmpty(this.localFileInput.getText()) ? this.storage.getSdCardPath() + com.landicorp.system.SystemInfo.getModel() : this.localFileInput.getText().toString();
        this.settings.putString("FTP_IP", this.ftpIp);
        this.settings.putInt("FTP_PORT", this.ftpPort);
        this.settings.putString("FTP_FILE", this.ftpFile);
    }

    private void bindListeners() {
        uploadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // This runs on the UI thread before the worker starts, so ftpIp and ftpPort are
                // set when the thread reads them. A bad port throws here, and no thread starts.
                FtpTestActivity.this.saveConfig();

                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // Each click replaces ftpClient with a new FileLoader that uses fixed
                        // credentials.
                        FtpTestActivity.this.ftpClient = new FileLoader(new com.landicorp.fileload.ConnectionConfig(ftpIp, ftpPort, "test", "test"));

                        // Uploads the logging directory to a remote path under a fixed prefix plus
                        // the model. The code is logged with forceWrite true, so it also reaches
                        // the file when logToFile is set.
                        int iRet = ftpClient.uploadDirectory(com.landicorp.logging.LogSettings.getLogDir(), "/task/0000000/" + com.landicorp.system.SystemInfo.getModel(), 5000);
                        String fix = "########iRet = " + iRet + "###########################";
                        FtpTestActivity.this.appendLog(fix, true);
                    }
                }.start();
            }
        });

        wifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The Wi-Fi steps run off the UI thread, and appendLog is safe to call here
                // because it only posts to the handler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        final WifiHelper wifier = new WifiHelper(FtpTestActivity.this);

                        boolean isRet = false;
                        // isRet is true when Wi-Fi was already on, otherwise it is the result of
                        // enabling it. Only the enable attempt is logged.
                        if (wifier.isWifiEnabled()) {
                            isRet = true;
                        } else {

                            isRet = wifier.setWifiEnabled(true);
                            FtpTestActivity.this.appendLog("打开WIFI：" + isRet, false);
                        }

                        if (isRet) {
                            FtpTestActivity.this.appendLog("玩命连接WIFI中...", false);

                            // A connect is tried only when Wi-Fi is available and the connected
                            // SSID differs from the target. A failed connect call logs nothing,
                            // and only the waited state result is logged.
                            if (wifier.isAvailable(FtpTestActivity.this)) {
                                if (!wifier.getConnectedSsid().equals("TCS11")) {
                                    if (wifier.connect("TCS11", "", 0)) {
                                        boolean connectRet = wifier.waitForState(android.net.NetworkInfo.State.CONNECTED);
                                        FtpTestActivity.this.appendLog("连接WIFI：" + connectRet, false);
                                    }
                                }
                            }
                        }
                    }
                }.start();
            }
        });
    }


    /**
     * Times one upload of ftpFile using the ftpClient built by the upload click. A nonzero result
     * increments errorCount; a zero result adds getBytesUploaded to totalUploadTime and the
     * elapsed milliseconds to totalOpTime.
     */
    private void runUploadTest() {
        appendLog("开始时间：" + com.landicorp.system.AppInstaller.getTimeString(), true);
        long beginTime = System.currentTimeMillis();
        int result = ftpClient.uploadDirectory(ftpFile, "/readCharacteristicNotification/" + com.landicorp.system.SystemInfo.getModel(), 10000);
        long endTime = System.currentTimeMillis();
        appendLog("结束时间：" + com.landicorp.system.AppInstaller.getTimeString(), true);
        if (result != 0) {
            errorCount++;
        } else {
            totalUploadTime += ftpClient.getBytesUploaded();
            totalOpTime += endTime - beginTime;
        }
        appendLog("上传结果：" + result + " ; 上传时间：" + ftpClient.getBytesUploaded() + " ;操作时间：" + (endTime - beginTime), true);

        // The averages divide by the successful runs, totalCount minus errorCount, and give 0 when
        // there are none, which avoids division by zero. For example, totalCount 4, errorCount 1
        // and totalOpTime 900 give an opTime of 900 / 3 = 300.
        avgUploadTime = totalCount - errorCount == 0 ? 0 : totalUploadTime / (totalCount - errorCount);
        long opTime = totalCount - errorCount == 0 ? 0 : totalOpTime / (totalCount - errorCount);
        // Divides the constant by avgUploadTime in thousandths as a float. An average of 0 gives a
        // speed of 0 instead of dividing by zero.
        float speed = avgUploadTime == 0 ? 0 : 192057.0f / ((float) avgUploadTime / 1000);
        appendLog("上传错误总次数：" + errorCount + " ; 平均上传时间：" + avgUploadTime + " ;平均操作时间：" + opTime + ";速率：" + speed + " kb/s", true);
    }


    /**
     * When forceWrite and logToFile are both true, the line plus CRLF is appended to the SD log
     * file right away on the calling thread. The message always gets what = 1, the only value
     * LogHandler accepts.
     */
    public void appendLog(String str, boolean forceWrite) {
        Message logMessage = new Message();
        logMessage.what = 1;
        Bundle data = new Bundle();
        data.putString(TAG, str);
        data.putBoolean("isWriteFile", forceWrite);
        if(forceWrite && logToFile)
        logWriter.writeText(storage.getSdCardPath() + "case_" + SystemInfo.getModel() + "_ftp_test_log.txt", str + "\r\n", true);
        logMessage.setData(data);
        logHandler.sendMessage(logMessage);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int o;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            o = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            o = android.content.res.Configuration.ORIENTATION_PORTRAIT;
        }
        int k = newConfig.hardKeyboardHidden;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ftp_test);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.ftpHelper = new AppFtpClient(true);
        this.settings = new PrefsHelper(this);

        // onCreate runs on the main thread, so this is the main looper and LogHandler updates the
        // view on the UI thread.
        Looper logLooper = Looper.myLooper();
        this.logHandler = new LogHandler(logLooper);
        logWriter = new FileUtil();
        storage = new DeviceInfo2();
        String str = "SD卡求挂载，请放入SD卡";
        // The assignment inside the condition records the mount state before any appendLog call,
        // so these first messages already follow it. The log file is created before the appendLog
        // call that writes into it.
        if ((logToFile = storage.isSdCardMounted())) {
            appendLog("创建日志文件:" + logWriter.createFile(storage.getSdCardPath() + "case_" + SystemInfo.getModel() + "_ftp_test_log.txt"), true);
            str = "创建结果文件:" + logWriter.createFile(storage.getSdCardPath() + "case_" + SystemInfo.getModel() + "_ftp_test_result_log.txt");
        }
        // Messages posted here are handled only after onCreate returns, and by then initViews has
        // set logView.
        appendLog(str, true);

        initViews();
        bindListeners();
    }

    class LogHandler extends Handler {

        public LogHandler(Looper logLooper) {
            super(logLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages with another what value are ignored. On every 100th message the view is
            // cleared and the count reset before appending, so it holds at most 100 lines.
            if (msg.what == 1) {
                FtpTestActivity.this.logCount++;
                if (FtpTestActivity.this.logCount % 100 == 0) {
                    FtpTestActivity.this.logCount = 0;
                    FtpTestActivity.this.logView.setText("");
                }
                super.handleMessage(msg);
                String logContent = msg.getData().getString(TAG) + "\r\n";
                FtpTestActivity.this.logView.append(logContent);
                FtpTestActivity.this.logView.invalidate();
            }
        }
    }

    static {
        MENU_SETTINGS = 0;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SETTINGS, 0, "通讯配制").setIcon(android.R.drawable.ic_menu_edit);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Killing the process also ends any upload or Wi-Fi thread still running, and the next
        // launch starts a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Item 0 is MENU_SETTINGS; it opens the system wireless settings through the
                // intent action.
                startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
