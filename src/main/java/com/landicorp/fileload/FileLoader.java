/*
 * Wraps one AppFtpClient with stored server settings and offers one-call operations for app
 * update, file upload, download, listing and directory upload. Each operation connects and logs
 * in, runs one AppFtpClient action and closes the session, so no connection is kept between calls.
 * The same client instance is reused across calls. bytesUploaded, retryCount and the upload timing
 * are read back through getters after an operation. Return codes come straight from AppFtpClient,
 * as listed above updateApp.
 */
package com.landicorp.fileload;

import android.content.Context;

import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;
import com.landicorp.system.AppInfo;
import com.landicorp.system.AppInstaller;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileLoader {
    private final static String TAG = "landi_tag_andcomlib_FileLoad";

    /**
     * Created with logging on, so every protocol command and reply is printed to System.out.
     */
    AppFtpClient ftpClient = new AppFtpClient(true);
    String host;
    int port;
    String user;
    String password;
    String remark;
    /**
     * Adds up, for each file uploadDirectory sends successfully, the milliseconds reported by
     * getElapsedTime; reset at the start of each uploadDirectory call.
     */
    long bytesUploaded = 0;
    /**
     * Counts reconnect-and-retry attempts in uploadDirectory; nothing shown resets it, so it
     * counts across calls.
     */
    int retryCount = 0;

    public FileLoader(String host, int port, String user, String password){
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }
    public FileLoader(ConnectionConfig config) {
        this.host = config.getHost();
        this.port = config.getPort();
        this.user = config.getUser();
        this.password = config.getPassword();
    }

    //设置根目录
    public static void setBaseDirectory(String dir){
        // Delegates to the static field, so it changes the download directory for every
        // AppFtpClient.
        AppFtpClient.setBaseDirectory(dir);
    }
    public static String getBaseDirectory() {
        return AppFtpClient.getBaseDirectory();
    }


    // 返回值 0：成功 1：无法获取服务器app目录 2：连接服务器失败 3：网络超时 4：登录失败 7：服务器无此app或下载失败 10：已是最新版本
    /**********升级接口**********/
    public int updateApp(Context context, boolean needInstall) {
        AppInfo appName = new AppInfo(context);
        // The app label is used as the name for prefix matching and the version name as the
        // current version.
        String appLabel = appName.getAppLabel();
        String versionName = appName.getVersionName();
        AppLogger.logVerbose(TAG, "updateApp appName:" + appLabel + " ;currentVersion:" + versionName);
        // The connect timeout here is fixed at 5000 ms.
        int resultCode = ftpClient.connectAndLogin(host, port, user, password, 5000);
        if (resultCode == 0) {
            resultCode = ftpClient.downloadLatestVersion(appLabel, versionName);
            // The session is closed only when connect and login succeeded.
            ftpClient.closeSession();
        }
        // 自动安装新版本
        if (needInstall && resultCode == 0) {
            // Installation runs only after an actual download (0); 10, already the newest version,
            // skips it. The path joins the base directory and the chosen file name, the same way
            // downloadAppFile built it.
            String latestFileName = ftpClient.getLatestFileName();
            AppInstaller installer = new AppInstaller(context);
            installer.install(context, AppFtpClient.getBaseDirectory() + latestFileName);
        }
        return resultCode;
    }
    /**
     * 文件上传
     * @param localFileName 本地文件名
     * @param remoteFileName ftp服务器上的文件名
     * @param timeout 连接超时时间（用于控制与ftp服务器的连接） 毫秒为单位
     * @return 0 or 错误码
     */
    public int uploadFile(String localFileName, String remoteFileName, int timeout) {
        AppLogger.logVerbose(TAG, "ip:" + host + " ; port:" + port + " ; user:" + user + " ; password:***" + " ; localFile:" + localFileName + " ; remoteFile:" + remoteFileName + " ; timeout:" + timeout);
        int retcode = ftpClient.connectAndLogin(host, port, user, password, timeout);
        if (retcode == 0) {
            // The session is closed only when connect and login succeeded; otherwise the connect
            // code is returned.
            retcode = ftpClient.uploadFile(localFileName, remoteFileName);
            ftpClient.closeSession();
        }
        return retcode;
    }


    //文件下载
    public int downloadFile(String localFileName, String remoteFileName, int timeout) {
        AppLogger.logVerbose(TAG, "ip:" + host + " ; port:" + port + " ; user:" + user + " ; password:***" + " ; localFile:" + localFileName + " ; remoteFile:" + remoteFileName + " ; timeout:" + timeout);
        int retcode = ftpClient.connectAndLogin(host, port, user, password, timeout);
        if (retcode == 0) {
            // Same pattern as uploadFile: connect code on failure, otherwise downloadFile's 0, 5
            // or 7.
            retcode = ftpClient.downloadFile(localFileName, remoteFileName);
            ftpClient.closeSession();
        }
        return retcode;
    }


    /**
     * 列出ftp服务器目录下的文件
     */
    public org.apache.commons.net.ftp.FTPFile[] listRemoteFiles(String remotePath, int timeout) {
        int retcode = ftpClient.connectAndLogin(host, port, user, password, timeout);
        if (retcode == 0) {
            // Null here means the directory is missing or the listing failed; null from the method
            // also covers a failed connect.
            org.apache.commons.net.ftp.FTPFile[] ftpFiles = ftpClient.listRemoteFiles(remotePath);
            ftpClient.closeSession();
            return ftpFiles;
        }
        return null;
    }

    /***
     * 目录上传：上传本地目录下收集到的所有文件，单个文件上传失败时重新连接后再试一次
     *
     * @param localPath      本地上传的目录
     * @param remotePath     ftp服务器上的路径，如：/test
     * @param timeout        连接超时时间（用于控制与ftp服务器的连接） 毫秒为单位
     * @return  0 or 错误
     */

    public int uploadDirectory(String localPath, String remotePath, int timeout) {
        bytesUploaded = 0;
        AppLogger.logVerbose(TAG, "localPath:" + localPath + ";remotePath:" + remotePath);
        int retcode = 0;
        // Returns 1 when localPath is missing or is not a directory.
        if (!new File(localPath).isDirectory()) {
            AppLogger.logVerbose(TAG, "path:" + localPath + " isn't a path.or path is not exits");
            return 1;
        }
        ArrayList<File> fileList = new ArrayList<>();
        FileUtil.collectFiles(localPath, fileList);
            File[] files = FileUtil.sortBySize(fileList);
        int fileSize = files.length;
        retcode = ftpClient.connectAndLogin(host, port, user, password, timeout);
        if (retcode == 0) {
            for (int i = 0; i < fileSize; i++) {
                for (int j = 0; j < 2; j++) {
                    // Only the last path segment is kept, so files from nested folders all land
                    // directly in remotePath; e.g. "/sdcard/logs/a.txt" with remotePath "/test"
                    // goes to "/test/a.txt".
                    retcode = ftpClient.uploadFile(files[i].getAbsolutePath(), remotePath + files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("/")));
                    AppLogger.logVerbose(TAG, "uploadFile result:" + retcode);
                    // Each file gets at most two attempts: after a first failure the session is
                    // closed, a new one is opened and the upload is tried again.
                    if (j == 1 || retcode == 0) break;
                    ftpClient.closeSession();
                    retcode = ftpClient.connectAndLogin(host, port, user, password, timeout);
                    // A failed reconnect ends the retry with the connect code.
                    if (retcode != 0) break;
                    retryCount++;
                }
                if (retcode == 0) {
                    bytesUploaded += ftpClient.getElapsedTime();
                } else {
                    // The first file that fails both attempts stops the loop, and its code is
                    // returned.
                    break;
                }
            }
        }
        // Runs even when the first connect failed.
        ftpClient.closeSession();
        return retcode;
    }

    /**
     *
     * @return true or false
     */
    public boolean disconnect() {
        boolean isClosed = false;
        try {
            // Sends only logout and leaves the socket open; an IOException gives false.
            isClosed = ftpClient.logout();
        } catch (IOException e) {
            e.printStackTrace();
            return isClosed;
        }
        return isClosed;
    }
    public long getBytesUploaded() {
        return this.bytesUploaded;
    }
    public long getTransferTime() {
        // Elapsed time of the last single file upload, not a total.
        return this.ftpClient.getElapsedTime();
    }
    public int getRetryCount(){
        return this.retryCount;
    }
}
