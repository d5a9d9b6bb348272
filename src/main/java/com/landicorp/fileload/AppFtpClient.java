/*
 * Extends the commons-net FTPClient with status-code wrappers for connecting, logging in,
 * uploading, downloading and checking app versions on an FTP server. Callers run connectAndLogin
 * first, then one or more transfer or listing calls, then closeSession; FileLoader follows this
 * order for every operation. Version checks list the /app directory and keep the file names that
 * contain a prefix derived from the app name. They read the version between "V" and "Build" in
 * each name and compare its parts as numbers. App downloads land under the static baseDirectory
 * shared by all instances, and the chosen name stays in latestFileName for FileLoader to read
 * afterward.
 */
package com.landicorp.fileload;

import android.os.Environment;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

import com.landicorp.device.DeviceInfo;
import com.landicorp.file.FileUtil;
import com.landicorp.logging.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.TimeZone;

public class AppFtpClient extends FTPClient {
    /********变量定义********/
    private final static String TAG = "landi_tag_andcomlib_FtpUtils";
    //APP 上级后台路径
    private static final String APP_DIR = "/app";
    //APP 本地存放根目录
    private static String baseDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "TestApp" + "/";
    //APP  文件的ftp 服务器中的保存的名
    public String latestFileName;
    // 文件时间戳
    long endTime, startTime;
    String deviceInfo = new DeviceInfo().getDeviceInfo();
    // 最后错误值
    String lastError;

    /**
     * Returns the static directory that downloadAppFile puts in front of file names; names are
     * appended with no separator, so it must end with one, as the default does.
     */
    public static String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Turns protocol logging on, so every command and reply is printed to System.out.
     */
    public AppFtpClient() {
        setDebugLogging(true);
    }

    /**
     * With false no listener is added; with true it behaves like the no-argument constructor.
     */
    public AppFtpClient(boolean isDebug) {
        setDebugLogging(isDebug);
    }

    /**
     * Builds the listener that connectAndLogin installs for each new session; it tracks the
     * kilobytes transferred so far in lastKilobytes, and the event overload forwards to the
     * numeric overload.
     */
    private static CopyStreamListener createProgressListener() {
        CopyStreamListener callback = new CopyStreamListener() {
            @Override
            public void bytesTransferred(long totalBytesTransferred,
                                          int bytesTransferred, long streamSize) {
                // 按已传输的KB数推进计数，循环体为空
                long mbNow = totalBytesTransferred / 1024;
                for (long i = lastKilobytes; i < mbNow; i++) ;
                // Remembers the kilobyte count reached; for example 5,000 bytes transferred stores
                // 4, by integer division by 1024.
                lastKilobytes = mbNow;
            }

            ;
            private long lastKilobytes = 0;


            public void bytesTransferred(CopyStreamEvent event) {
                bytesTransferred(event.getTotalBytesTransferred(), event.getBytesTransferred(), event.getStreamSize());

            }
        };
        return callback;
    }

    /**
     * exists app name by ftp
     *
     * @param ftpFiles files listed on the ftp server
     * @param appName  the app's name to download
     * @return find the newest app name by ftp server
     */
    private String findLatestVersion(FTPFile[] ftpFiles, String appName) {
        // isExist marks whether any match has been seen; the first match is taken outright, and
        // each later one replaces it only when its version is newer.
        boolean isExist = false;
        String filePrefix = toFilePrefix(appName);
        String lastVersion = filePrefix;
        for (FTPFile ftpFile : ftpFiles) {
            String fileName = ftpFile.getName();
            boolean contains = fileName.contains(filePrefix);
            if (contains) {
                // Example: with app_V1.2.0Build1.apk listed before app_V1.10.0Build2.apk, the
                // first gets -1 and is kept; the second compares 1.2.0 with 1.10.0, 2 < 10 gives a
                // negative result, so it replaces the first.
                int result = isExist ? compareVersion(extractVersion(lastVersion), extractVersion(fileName)) : -1;
                isExist = true;
                if (result < 0) {
                    lastVersion = fileName;
                }
            }
        }
        if (isExist) {
            AppLogger.logVerbose(TAG, "lastVersion:" + lastVersion);
            return lastVersion;
        } else {
            AppLogger.logVerbose(TAG, filePrefix + " is not exists in ftp server");
            // Returns null when no listed name contains the prefix, including when the listing is
            // empty.
            return null;
        }
    }
    /**
     * Returns the first listed name that contains the app prefix and whose version text equals
     * versionCode exactly, so "1.0" does not match "1.0.0"; returns null when none does.
     */
    private String findVersionFile(FTPFile[] ftpFiles, String appName, String versionCode) {
        String filePrefix = toFilePrefix(appName);
        for (FTPFile ftpFile : ftpFiles) {
            String fileName = ftpFile.getName();
            if (!fileName.contains(filePrefix)) continue;
            else {
                String versionInFileName = extractVersion(fileName);
                if (versionInFileName.equals(versionCode)) {
                    return fileName;
                }
                continue;
            }
        }
        AppLogger.logVerbose(TAG, filePrefix  + " " + versionCode + " is not found");
        return null;
    }


    /**
     * set the download file directory
     *
     * @param dir
     */
    public static void setBaseDirectory(String dir) {
        // The field is static, so the change applies to every instance and to downloads started
        // afterward.
        baseDirectory = dir;
    }
    /******ftp连接的方法********/
    private synchronized void setLastError(String err) {
        // Synchronized like getLastError, so both lock the same instance.
        AppLogger.logVerbose(TAG, "setLastErr:" + err);
        lastError = err;
    }
    /**
     * The part before the first "-" or "_", plus "_", becomes the prefix: "app-release" and
     * "app_release" give "app_", and "app" gives "app_". A name with "." but no "-" or "_", such
     * as "com.example.helloworld", is used unchanged. Callers match the prefix with contains, not
     * startsWith.
     */
    private String toFilePrefix(String appName) {
        String filePrefix;
        if (appName.contains("-")) {
            filePrefix = appName.split("-")[0] + "_";
        } else if (appName.contains("_")) {
            filePrefix = appName.split("_")[0] + "_";

        } else if (appName.contains(".")) {
            filePrefix = appName;
            AppLogger.logVerbose(TAG, "appName contains '.'");
        } else {
            filePrefix = appName + "_";
        }
        return filePrefix;
    }

    /**
     * find version code by name
     *
     * @param name file name .for example:com.example.helloworld_1.0_V1.0.0Build160106.apk
     * @return version name .for example:1.0.0
     */
    private String extractVersion(String name) {
        // Only an underscore-separated part that holds "V", "." and "Build" counts. The first such
        // part wins, and the text from just after its first "V" up to "Build" is returned; with no
        // such part the result is null.
        String[] splitNames = name.split("_");
        for (String splitName : splitNames) {
            if (splitName.contains("V") && splitName.contains(".") && splitName.contains("Build")) {
                return splitName.substring(splitName.indexOf("V") + 1, splitName.indexOf("Build"));
            }
        }
        return null;
    }

    /**
     * compare version codes part by part, each dot-separated part as a number
     *
     * @return below 0, 0 or above 0 when first is older than, the same as or newer than second
     */
    private static int compareVersion(String first, String second) {
        // Missing trailing parts count as 0, so "1.0" equals "1.0.0"; parts compare as integers,
        // so "1.2" is older than "1.10". A non-numeric part makes Integer.parseInt throw
        // NumberFormatException.
        String[] firstParts = first.split("\\."), secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int result = Integer.compare(i < firstParts.length ? Integer.parseInt(firstParts[i]) : 0,
                    i < secondParts.length ? Integer.parseInt(secondParts[i]) : 0);
            if (result != 0) return result;
        }
        return 0;
    }

    /**
     * find build part by name
     *
     * @param name file name .for example:com.example.helloworld_1.0_V1.0.0Build160106.apk
     * @return text after "Build" .for example:160106.apk
     */
    private String extractBuildNumber(String name) {
        // Only a name with exactly one "Build" gives a result. Split drops trailing empty strings,
        // so a name that ends in "Build" also gives null, as do names with no "Build" or several.
        String[] splitNames = name.split("Build");
        if (splitNames != null && splitNames.length == 2) {
            return splitNames[1];
        }
        return null;
    }

    /**
     * store remote file and close stream ,return result of upload file
     *
     * @param remoteFileName
     * @param inputStream
     * @return true or false
     */
    private boolean storeAndClose(String remoteFileName, InputStream inputStream) {
        // storeFile failures, whether thrown or reported, come back as false; the stream is closed
        // in every case, so the caller must not reuse it.
        boolean result = false;
        try {
            result = storeFile(remoteFileName, inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * config session ,including encoding of message, the buff size and timeout
     *
     * @param bufferSize
     * @param timeOut    timeout
     */
    private void configureSession(int bufferSize, int timeOut) {
        // Passive mode makes the client open the data connection; the data timeout is in
        // milliseconds and applies to reads on that connection.
        setControlEncoding("utf-8");
        enterLocalPassiveMode();
        setBufferSize(bufferSize);
        setDataTimeout(timeOut);
    }

    /******ftp上传的方法********/
    public int connectToServer(String deviceInfo, int port, int timeout) {
        //获取ftp配置信息类
        FTPClientConfig convert = new FTPClientConfig();
        // The server time zone is set to the device default before configure; commons-net uses it
        // when parsing listing timestamps.
        convert.setServerTimeZoneId(TimeZone.getDefault().getID());
        configure(convert);
        //配置ftp会话
        setConnectTimeout(timeout);
        // A 4096-byte buffer and a 900000 ms (15-minute) data timeout, set before connect.
        configureSession(4096, 900000);
        //开始连接
        int statusCode;
        try {
            // The deviceInfo parameter is the host name or address and is separate from the field
            // of the same name.
            connect(deviceInfo, port);
            // A connection whose greeting reply is not 2xx is dropped and reported as 2.
            if (!FTPReply.isPositiveCompletion(getReplyCode())) {
                disconnect();
                AppLogger.logVerbose(TAG, "登录FTP服务失败！");
                return 2;
            }
            statusCode = 0;
        } catch (IOException e) {
            statusCode = 2;
            setLastError(e.getMessage());
            // Only the exact message "Connection timed out" turns the code into 3; any other
            // IOException stays 2.
            if (e.getMessage().equals("Connection timed out")) statusCode = 3;
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 连接了服务器并登陆
     *
     * @param deviceInfo :ftp服务器IP地址
     * @param port:      ftp端口号
     * @param ftpUser:   ftp用户名
     * @param ftpPass:   ftp密码
     * @param timeout:   连接超时时间（用于控制与ftp服务器的连接） 毫秒为单位
     **/
    public int connectAndLogin(String deviceInfo, int port, String ftpUser, String ftpPass, int timeout) {
        int statusCode = 0;
        // A new listener for each session starts its kilobyte count at zero.
        setCopyStreamListener(createProgressListener());
        statusCode = connectToServer(deviceInfo, port, timeout);
        if (statusCode == 0) {
            // Codes: 0 connected and logged in, 2 or 3 from connectToServer, 4 when the login is
            // refused or fails with an IOException.
            if (loginWithCredentials(ftpUser, ftpPass))
                statusCode = 0;
            else statusCode = 4;
        }
        return statusCode;
    }

    /**
     * prints the ftp communication details to System.out when isDebug is true
     */
    public void setDebugLogging(boolean isDebug) {
        // Each call with true adds another listener, so calling it again after the constructor
        // duplicates the printed output.
        if (isDebug) addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));

    }

    public boolean loginWithCredentials(String user, String password) {
        boolean isSuccess = false;
        try {
            isSuccess = login(user, password);
            // A refused login drops the connection.
            if (!isSuccess) disconnect();
            // Type 2 is the commons-net binary file type, so later transfers copy bytes unchanged.
            setFileType(2);
            new FTPClientConfig("WINDOWS").setServerLanguageCode("zh");
        } catch (IOException e) {
            e.printStackTrace();
            setLastError(e.getMessage());
        }
        return isSuccess;
    }

    /**
     * upload one file to the ftp server
     *
     * @param localFileName  ,for example /caches/fileName.txt
     * @param remoteFileName , missing directories are created first; if that fails, upload is fail
     * @return 0 or error
     */
    public int uploadFile(String localFileName, String remoteFileName) {
        // Codes: 5 the remote directory could not be made ready, 7 the local file does not exist,
        // 6 storeFile reported failure, 0 success.
        AppLogger.logVerbose(TAG, "localFile:" + localFileName + " ; remoteFile:" + remoteFileName);

        boolean result = false;
        // ensureRemoteDirectory can leave the working directory changed to the target directory.
        if (ensureRemoteDirectory(remoteFileName)) {
            InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(localFileName);
                    // startTime and endTime bracket only the transfer, not the directory setup;
                    // getElapsedTime reads them.
                    startTime = System.currentTimeMillis();
                    result = storeAndClose(remoteFileName, inputStream);
                    endTime = System.currentTimeMillis();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    setLastError(e.getMessage());
                    return 7;
                } finally {
                    assert inputStream != null;

                    try {
                        if (inputStream != null)
                            inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

        } else
            return 5;

        return result ? 0 : 6;
    }

    /**
     * get the lastest file name.for example com.example.helloworld_1.0_V1.00.00Build161212.apk
     * call this method only after downloadLatestVersion
     *
     * @return latestFileName
     */
    public String getLatestFileName() {
        return latestFileName;
    }

    /**
     * create dic if the dic is not exist
     *
     * @param remoteFileName ,for example ：/test/abc.apk
     * @return true or false ;
     */
    public boolean ensureRemoteDirectory(String remoteFileName) {
        boolean result = true;
        // A name with no "/" needs no directory and returns true, as does a file directly under
        // "/".
        if (remoteFileName.contains("/")) {
            AppLogger.logVerbose(TAG, "remoteFileName:" + remoteFileName.substring(remoteFileName.lastIndexOf("/") + 1));
            final String dir = remoteFileName.substring(0, remoteFileName.lastIndexOf("/") + 1);
            AppLogger.logVerbose(TAG, "directory:" + dir);
            try {
                if (!dir.equalsIgnoreCase("/") && !changeWorkingDirectory(dir)) {
                    // If one change into the whole directory fails, the path is walked one segment
                    // at a time, entering each segment or creating it. Example:
                    // "/test/sub/abc.apk" gives dir "/test/sub/"; head 1 and tail 5 pick "test",
                    // then head 6 and tail 9 pick "sub", then tail becomes -1 and the loop ends.
                    int head = dir.startsWith("/") ? 1 : 0;
                    int tail = dir.indexOf("/", head);
                    while (true) {
                        String child = remoteFileName.substring(head, tail);
                        AppLogger.logVerbose(TAG, "changeWorkingDirectory:" + child);
                        // Each segment is entered relative to the previous one, so on success the
                        // working directory is the target directory.
                        boolean exists = changeWorkingDirectory(child);
                        if (!exists) {
                            boolean created = makeDirectory(child);
                            if (created)
                                exists = changeWorkingDirectory(child);
                            else {
                                AppLogger.logVerbose(TAG, "创建目录失败");
                                // Returns false as soon as one segment can be neither entered nor
                                // created; directories made before that stay on the server.
                                return false;
                            }

                        }
                        head = tail + 1;
                        tail = dir.indexOf("/", head);
                        // indexOf returns -1 once no slash follows, which ends the walk.
                        if (tail <= head) break;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                setLastError(e.getMessage());
                result = false;
            }
        }
        return result;
    }
    /*********下载文件方法***********/

    /**
     * download file from ftp server with download directory
     *
     * @param fileName
     * @return 0 or error
     */
    public int downloadAppFile(String fileName) {
        // baseDirectory is concatenated directly, e.g. the default ".../TestApp/" plus the file
        // name; the remote path is APP_DIR joined by File.separator, which is "/" on Android.
        String localFile = baseDirectory + fileName;
        //download from APP_DIR
        String remoteFile = APP_DIR + File.separator + fileName;
        return downloadFile(localFile, remoteFile);
    }

    /**
     * download file from ftp server
     *
     * @param remoteFile
     * @param localFile
     * @return 0 or error
     */
    public int downloadRemoteFile(String remoteFile, String localFile) {
        int result;
        InputStream ftpFileStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // A 1024-byte buffer and binary mode are set for each download, replacing the 4096 set
            // by configureSession.
            setBufferSize(1024);
            setFileType(2);
            ftpFileStream = retrieveFileStream(remoteFile);
            // A null stream means the server did not start the transfer, reported as 7.
            if (ftpFileStream == null) {
                //noinspection ConstantConditions
                if (ftpFileStream != null)
                    try {
                        ftpFileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                return 7;
            }
            File file = new File(localFile);
            fileOutputStream = null;
            // FileOutputStream truncates an existing local file before the copy.
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = ftpFileStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
            }
            // The stream is closed before completePendingCommand, which reads the server's final
            // reply; a negative reply also gives 7.
            ftpFileStream.close();
            result = completePendingCommand() ? 0 : 7;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = 7;
        } catch (IOException e) {
            e.printStackTrace();
            result = 7;
        } finally {
            try {
                if (ftpFileStream != null)
                    ftpFileStream.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***
     * @return last error
     */
    public synchronized String getLastError() {
        AppLogger.logVerbose(TAG, "getLastErr:" + lastError);
        return lastError;
    }

    /**
     * download file from ftp server
     *
     * @param localFile  ,local file dir
     * @param remoteFile ,remote file dir
     * @return :0 or error
     */
    public int downloadFile(String localFile, String remoteFile) {
        int result;
        FileUtil fileUtil = new FileUtil();
        AppLogger.logVerbose(TAG, "localFile:" + localFile + " ; remoteFile:" + remoteFile);
        // When FileUtil.createFile reports failure the result is 5 and no transfer is attempted;
        // otherwise it is downloadRemoteFile's 0 or 7.
        if (new FileUtil().createFile(localFile)) {
            result = downloadRemoteFile(remoteFile, localFile);
        } else result = 5;

        return result;
    }

    /******** 关闭ftp连接的方法********/
    public boolean closeConnection() {
        boolean closeConnection = true;
        try {
            // disconnect closes the sockets without sending QUIT; closeSession calls logoutServer
            // first for that.
            disconnect();
            closeConnection = true;
        } catch (IOException e) {
            e.printStackTrace();
            setLastError(e.getMessage());
            closeConnection = false;
            AppLogger.logVerbose(TAG, "关闭FTP服务器的连接异常！");
        }
        return closeConnection;
    }

    /**
     * @param pathName,the current's path, for example:test
     */

    public FTPFile[] listRemoteFiles(String pathName) {
        FTPFile[] ftpFiles = null;
        try {
            AppLogger.logVerbose(TAG, "changeWorkingDirectory:" + pathName);
            // The working directory stays at pathName afterward, so later relative paths resolve
            // from it.
            boolean isExist = changeWorkingDirectory(pathName);
            AppLogger.logVerbose(TAG, "changeWorkingDirectory " + pathName + " :" + isExist);
            // A missing directory or an IOException gives null.
            if (!isExist) return null;
            AppLogger.logVerbose(TAG, "getFtpFiles pathName:" + pathName);
            ftpFiles = listFiles();
            AppLogger.logVerbose(TAG, "getFtpFiles end");
            if (ftpFiles != null) {
                for (FTPFile ftpFile : ftpFiles) {
                    AppLogger.logVerbose(TAG, ftpFile.getName());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return ftpFiles;
    }

    public int downloadLatestVersion(String appName, String currentVersion) {
        // Codes: 1 the /app listing failed, 7 no matching file, 10 the current version is the same
        // or newer, otherwise downloadAppFile's 0, 5 or 7. latestFileName is set even when nothing
        // is downloaded, and is null when no file matches.
        AppLogger.logVerbose(TAG, "downLastVersionApp appName:" + appName + ";currentVersion:" + currentVersion);
        String REMOTE_PATH = "/app";
        FTPFile[] ftpFiles = listRemoteFiles(REMOTE_PATH);
        if (ftpFiles == null) {
            AppLogger.logVerbose(TAG, "ftp login error.check the wifi connect");
            return 1;
        }
        latestFileName = findLatestVersion(ftpFiles, appName);
        if (latestFileName != null) {
            String lastVersion = extractVersion(latestFileName);
            AppLogger.logVerbose(TAG, "currentVersion:" + currentVersion + " ;" +
                    "lastVersion:" + lastVersion);

            // Example: current "1.0" against latest "1.0.1" compares 1 with 1, 0 with 0, then 0
            // with 1, giving -1, so the file is downloaded; current "1.1" gives 1 and returns 10.
            if (compareVersion(currentVersion, lastVersion) >= 0) return 10;
            else {
                return downloadAppFile(latestFileName);
            }
        } else {
            return 7;
        }
    }
    public boolean logoutServer() {
        boolean result = false;
        // logout is attempted only on a connected client; when not connected the result is false.
        boolean isConnected = isConnected();
        if (isConnected) {
            try {
                result = logout();   //结束Ftp客户端session  登出服务器
                if (result) {
                    AppLogger.logVerbose(TAG, "成功退出服务器");
                }
            } catch (IOException e) {
                e.printStackTrace();
                setLastError(e.getMessage());
                AppLogger.logVerbose(TAG, "退出FTP服务器异常！");
            }
        }
        return result;
    }
    public boolean closeSession() {
        boolean isSuccess = true;
        // Disconnect runs even when logout fails, so the sockets are released; the result is true
        // only if both steps succeed, so a client that was never connected yields false.
        isSuccess = logoutServer();
        if (!closeConnection()) {
            isSuccess  = false;

        }
        return isSuccess;
    }

    /*****服务器版本检查*********/

    /**
     * find the lasted app
     *
     * @param appName        :the app's name by jar name,for example app-release.jar's name is app
     * @param currentVersion the version code to current,for example :1.0
     * @return whether a newer version is found
     */

    public boolean isNewerVersionAvailable(String appName, String currentVersion) {
        // Same listing and matching as downloadLatestVersion, but the local latestFileName leaves
        // the field unchanged and nothing is downloaded; a failed listing and no match both return
        // false.
        String REMOTE_PATH = "/app";
        FTPFile[] ftpFiles = listRemoteFiles(REMOTE_PATH);
        if (ftpFiles == null) {
            AppLogger.logVerbose(TAG, "ftp login error.check the wifi connect");
            return false;
        }
        String latestFileName = findLatestVersion(ftpFiles, appName);
        if (latestFileName != null) {
            String lastVersion = extractVersion(latestFileName);
            AppLogger.logVerbose(TAG, "currentVersion:" + currentVersion + " ;" +
                    "lastVersion:" + lastVersion);
            return compareVersion(currentVersion, lastVersion) < 0;
        } else {
            return false;
        }

    }
/**********上传文件的耗时**********/

    public long getElapsedTime() {
        // Milliseconds of the last uploadFile transfer; 0 before any upload, since both fields
        // start at 0.
        return endTime - startTime;
    }
}
