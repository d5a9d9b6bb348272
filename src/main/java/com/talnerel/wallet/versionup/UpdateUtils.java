/*
 * Runs the same version check for an Activity and reports the outcome through the caller's Handler
 * instead of a broadcast. start() records the ActivityManager and package name, then on a new
 * thread checks that the app is in the foreground, reads the installed versionName, fetches the
 * server's version file, and compares the two numbers. The result arrives as NEED_UPDATE or
 * NO_NEED_UPDATE carrying the server UpdataInfo, or as CHECK_FAIL when either version is missing.
 * Exceptions in the worker or its helpers send empty message 6 at most once per instance, guarded
 * by isShow.
 */
package com.talnerel.wallet.versionup;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.talnerel.base.util.UrlUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.util.ServiceHttpConnect;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;




public class UpdateUtils {
    /**
     * Becomes true with the first empty message 6 and never resets, so later failures on this
     * instance send no 6.
     */
    private boolean isShow = false;
    private ActivityManager activityManager;
    private UpdataInfo info;
    private String packageName;
    private Activity context;
    private Handler handler;
    private static final int NEED_UPDATE = 100;
    private static final int NO_NEED_UPDATE = 200;
    private static final int CHECK_FAIL = 300;

    /**
     * Both arguments are stored as given; no work starts until start() is called.
     */
    public UpdateUtils(Activity context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start(){

        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        packageName = context.getPackageName();

        new Thread() {
            public void run() {

                try {
                    // When the app is not in the foreground, no message of any kind is sent.
                    if (isForeground()) {
                        boolean failure = false;
                        float local = 0;
                        float lv = 0;
                        String localVersion = getVersionName();
                        UpdataInfo longVersion = getServiceVersion();
                        if (localVersion != null && longVersion != null) {
                            if (longVersion.getVersion() != null && !"".equals(longVersion.getVersion())) {
                                // For example, installed "2.0.1" reads as 201 and server "2.1.0"
                                // as 210, giving NEED_UPDATE; an equal or lower server number
                                // gives NO_NEED_UPDATE.
                                local = Float.parseFloat(localVersion.replace(".", ""));
                                lv = Float.parseFloat(longVersion.getVersion().replace(".", ""));
                                if (lv - local > 0) {
                                    Message msg = Message.obtain();
                                    msg.what = NEED_UPDATE;
                                    msg.obj = longVersion;
                                    handler.sendMessage(msg);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = NO_NEED_UPDATE;
                                    msg.obj = longVersion;
                                    handler.sendMessage(msg);
                                }
                            } else {
                                failure = true;
                            }
                        } else {
                            failure = true;
                        }
                        // Reached when a version is null or the server version is empty, and
                        // msg.obj may then be null. If getVersionName failed, it already sent 6
                        // and returned null, so this branch also sends CHECK_FAIL.
                        if (failure) {
                            Message msg = Message.obtain();
                            msg.what = CHECK_FAIL;
                            msg.obj = longVersion;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Catches, among others, a version that does not parse as a number; 6 goes out
                    // only if no earlier failure sent it.
                    e.printStackTrace();
                    if (!isShow) {
                        isShow = true;
                        handler.sendEmptyMessage(6);
                    }
                }

            }

        }.start();
    }

    private String getVersionName() {

        String version = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            String curVersionName = packInfo.versionName;
            version = curVersionName;
        } catch (Exception e) {
            e.printStackTrace();
            if (!isShow) {
                isShow = true;
                handler.sendEmptyMessage(6);
            }
        }
        return version;
    }

    private UpdataInfo getServiceVersion() {
        InputStream is = null;
        String curTime = formatCurrentTime();

        // The timestamp's space is escaped as "%20" so the URL parses; the value changes every
        // second.
        curTime = "?curTime=" + curTime.replace(" ", "%20");
        String path = UrlUtils.getAppServerUrl() + context.getResources().getString(R.string.apk_download_path_suf) + context.getResources().getString(R.string.apk_download_path_version) + curTime;

        URL url = null;
        HttpURLConnection conn = null;
        try {
            url = new URL(path);
            if (url.getProtocol().toLowerCase().equals("https")) {
                // Installs the default TLS factory process-wide before opening, so this connection
                // picks it up.
                ServiceHttpConnect.trustAllHosts();
                HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                https.setHostnameVerifier(ServiceHttpConnect.DO_NOT_VERIFY);
                conn = https;
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Only a 200 response supplies a stream; otherwise the parser receives null and its
            // result is returned as is.
            if (code == 200) {
                is = conn.getInputStream();
            }
            info = UpdataInfoParser.getUpdataInfo(is);
            return info;
        } catch (Exception e) {
            // A failure sends 6 when isShow allows and returns null, which start() then also
            // reports as CHECK_FAIL.
            e.printStackTrace();
            if (!isShow) {
                isShow = true;
                handler.sendEmptyMessage(6);
            }
        }
        return null;

    }

    /**
     * Same foreground test as the background service; it needs start() to have set
     * activityManager, or it throws.
     */
    public boolean isForeground() {
        boolean is = false;
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo r : list) {
                if (r.processName.equals(packageName)
                        && r.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    is = true;
                    break;
                }
            }
        }
        return is;
    }

    /**
     * Queues a fixed UpdataInfo with url "a.apk" as message 7 from the calling thread, without any
     * network call or version comparison.
     */
    public void test() {
        UpdataInfo longVersion = new UpdataInfo();
        longVersion.url = "a.apk";
        longVersion.description = "升级";
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = longVersion;
        handler.sendMessage(msg);
    }

    /**
     * Creates a new SimpleDateFormat on each call, so no instance is shared across threads; that
     * class does not support such sharing.
     */
    public String formatCurrentTime() {

        String remindTime = null;
        Date nowTime = new Date();
        SimpleDateFormat time2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        remindTime = time2.format(nowTime);
        return remindTime;
    }
}
