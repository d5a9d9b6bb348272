// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): loads one image over HTTP
// on a worker thread and hands the bitmap (or the error) to the callback on the main thread.
package com.torvalia.adsdk.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask {
    public interface LoadCallback {
        void onLoad(Bitmap bitmap);
    }

    public interface DownloadDetailCallback {
        void onLoad(DownloadDetail detail);

        void onError(Exception e);
    }

    public static class DownloadDetail {
        public long requestSize;
        public Bitmap bitmap;
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LoadCallback loadCallback;
    private final DownloadDetailCallback detailCallback;
    private boolean onlyDownload;

    public DownloadImageTask(Context context, LoadCallback callback) {
        this.loadCallback = callback;
        this.detailCallback = null;
    }

    public DownloadImageTask(Context context, DownloadDetailCallback callback) {
        this.loadCallback = null;
        this.detailCallback = callback;
    }

    /** With onlyDownload the bytes are fetched but no bitmap is decoded. */
    public DownloadImageTask setOnlyDownload(boolean onlyDownload) {
        this.onlyDownload = onlyDownload;
        return this;
    }

    public void start(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = fetch(url);
                    final DownloadDetail detail = new DownloadDetail();
                    detail.requestSize = bytes.length;
                    detail.bitmap = onlyDownload ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadCallback != null) {
                                loadCallback.onLoad(detail.bitmap);
                            }
                            if (detailCallback != null) {
                                detailCallback.onLoad(detail);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loadCallback != null) {
                                loadCallback.onLoad(null);
                            }
                            if (detailCallback != null) {
                                detailCallback.onError(e);
                            }
                        }
                    });
                }
            }
        }, "ptg-image").start();
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
