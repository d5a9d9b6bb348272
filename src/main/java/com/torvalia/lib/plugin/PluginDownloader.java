/*
 * Downloads plugin files over HTTP into an app cache directory and hands each finished file to a
 * PluginInstaller. fetchPlugins filters the list through needsInstall. startDownload then runs at
 * most one task per plugin name on a 5-thread pool. On success the callback passes the file to
 * install with the source "network"; a failed download leads to no install.
 */
package com.torvalia.lib.plugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginDownloader implements PluginFetcher{


    /**
     * Partial downloads are written under the final name plus this suffix and renamed only after
     * the whole body has been read.
     */
    private static final String DOWNLOADING_SUFFIX = ".ptg_downloading";

    /**
     * 正在执行的下载任务数
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    private final Executor executor = Executors.newFixedThreadPool(5);
    /**
     * Tasks keyed by plugin name, present from scheduling until the task's finally block removes
     * them.
     */
    private final Map<String, Runnable> pendingTasks = new ConcurrentHashMap<>();

    /**
     * Downloads httpUrl into location, naming the file after the last path segment of the
     * connection's URL. It returns destFile whenever that path was built, even if the download
     * failed, so callers must check exists(); null comes back only if an error occurs before then.
     */
    public static File downloadFile(String httpUrl, String location) {
        File tempFile = null;
        BufferedInputStream is = null;
        OutputStream os = null;
        File destFile = null;
        try {
            URL url = new URL(httpUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.connect();
            urlConnection.getContentLength();
            String path = urlConnection.getURL().getFile();
            path = path.substring(path.lastIndexOf(File.separatorChar) + 1);
            is = new BufferedInputStream(urlConnection.getInputStream());
            //复制
            String destPath = location + File.separatorChar + path;
            destFile = new File(destPath);
            if (destFile.exists()) {
                destFile.delete();
            }
            tempFile = new File(destPath + DOWNLOADING_SUFFIX);
            // Creates location if it is missing, so the first download into a new directory still
            // works.
            if (!tempFile.getParentFile().exists()) {
                tempFile.getParentFile().mkdirs();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
            os = new FileOutputStream(tempFile);
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            if (destFile.exists()) {
                destFile.delete();
            }

            // Only a fully copied temp file is renamed to the final name.
            if (tempFile.exists()) {
                tempFile.renameTo(destFile);
            }
        } catch (Throwable e) {
        } finally {
            // After a successful rename the temp file no longer exists, so this only removes
            // partial or failed downloads.
            try {
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (Throwable e) {}
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable e) {
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Throwable e) {
            }
        }
        return destFile;
    }

    /**
     * Schedules one download per plugin name. Invalid info makes the callback fire at once on the
     * caller's thread with an error and no file.
     */
    private void startDownload(final PluginInfo info, final File dir, final DownloadCallback2 callback) {
        if (info == null || TextUtils.isEmpty(info.resourceUrl)
            || TextUtils.isEmpty(info.name)) {
            callback.onDownloaded(info, null, new RuntimeException("download info error"));
            return;
        }
        // The lock makes the check and the put atomic. A second request for a name already pending
        // is dropped, and its callback never runs.
        synchronized (pendingTasks){
            Runnable task = pendingTasks.get(info.name);
            if (task == null){
                task = new Runnable() {
                    @Override
                    public void run() {
                        runningCount.incrementAndGet();
                        try {
                            File location = PluginDownloader.downloadFile(info.resourceUrl, dir.getAbsolutePath());
                            if (location == null || !location.exists()){
                                throw new RuntimeException("download error");
                            }
                            callback.onDownloaded(info, location, null);
                            if (PlImp.DEBUG){
                                String log = "[Source] download success (" + info.resourceUrl + ")";
                            }
                        }catch (Throwable rr){
                            callback.onDownloaded(info, null, rr);
                        }finally {
                            // Removing the entry in finally lets a later request for the same name
                            // start a new download, whether this one succeeded or failed.
                            pendingTasks.remove(info.name);
                            runningCount.decrementAndGet();
                        }
                    }
                };
                pendingTasks.put(info.name, task);
                executor.execute(task);
            }
        }
    }

    private interface DownloadCallback2 {
        void onDownloaded(PluginInfo info, File location, Throwable e);
    }

    /**
     * Returns true if any network reports CONNECTED; if the check itself throws, it returns true
     * so downloads are still attempted.
     */
    private static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                for (NetworkInfo info : conn.getAllNetworkInfo()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            return true;
        }
    }

    @Override
    public void fetchPlugins(Context context, List<PluginInfo> newPlugins, final PluginInstaller installer) {
        // Nothing happens for a null or empty list or when no network is connected.
        if (newPlugins == null || newPlugins.isEmpty() || !isNetworkAvailable(context)) {
            return;
        }
        // 缓存目录
        final File dir = new File(context.getCacheDir(), "ptg_download_plugins");
        if (!dir.exists()){
            dir.mkdirs();
        }
        for (final PluginInfo i : newPlugins){
            // Plugins that need no install are never downloaded; install checks needsInstall again
            // once the file arrives.
            if (installer.needsInstall(i)){
                startDownload(i, dir, new DownloadCallback2() {
                    @Override
                    public void onDownloaded(PluginInfo info, File location, Throwable e) {
                        if (e == null){
                            // 通知去安装
                            installer.install(info, location, "network");
                        }else{
                            if (PlImp.DEBUG){
                                String log = "[Source] download fail : " + e.getMessage();
                            }
                        }
                    }
                });
            }
        }
    }
}
