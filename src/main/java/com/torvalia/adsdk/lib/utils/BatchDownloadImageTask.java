/*
 * Downloads a set of image URLs with DownloadImageTask and reports the results through a bitmap
 * callback and a detail callback, each of which fires at most once. execute records every non-null
 * URL in an insertion-ordered pool and then either starts all downloads at once or chains them,
 * each next download being started from the previous one's callback. Concurrent mode counts
 * outstanding tasks and finishes when the count reaches zero; serial mode finishes after the last
 * URL, or earlier once the byte limit is reached. In fast-fail mode the first error empties the
 * pool and finishes at once. Callbacks and mode setters must be set before execute, which starts
 * the work straight away.
 */
package com.torvalia.adsdk.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载多张图片的工具类
 */
public class BatchDownloadImageTask {
    private static final int CALLBACK_MODE_FAST_FAIL    = 1;    // 快速失败的模式，就是只要有一个资源下载失败，改线程就返回失败
    private static final int CALLBACK_MODE_ALL_COMPLETED = 2;   // 所有任务结束后返回结果
    private static final int EXECUTE_MODE_CONCURRENT  = 0;    // 并发执行
    private static final int EXECUTE_MODE_SERIAL      = 1;    // 顺序串行执行

    /**
     * Keys are URLs whose values stay null until their download reports; insertion order keeps the
     * call order, which is the order serial mode downloads in, and a repeated URL collapses into
     * one entry.
     */
    private final Map<String, DownloadImageTask.DownloadDetail> mResourcePool    = new LinkedHashMap<>();

    private Context                                  mContext;
    private Callback                                 mCallback;
    private DownloadDetailCallback mDetailCallback;
    /**
     * Number of concurrent downloads that have not yet reported.
     */
    private AtomicInteger mTaskCounter     = new AtomicInteger();
    private int            mCallbackMode    = CALLBACK_MODE_ALL_COMPLETED ;
    /**
     * Written from download callbacks and read in other callbacks, hence volatile.
     */
    private volatile boolean mHasTaskFail = false;
    private boolean onlyDownload = false;

    private int   executeMode = EXECUTE_MODE_CONCURRENT;
    private long mMaxDownloadSize = -1L;//-1表示不限制
    /**
     * Running total of requestSize over successful loads; only serial mode compares it with the
     * limit.
     */
    private long mCurRequestSize = 0L;

    //region 初始化
    public BatchDownloadImageTask(Context context) {
        // Holds the application context rather than the context passed in.
        this.mContext = ContextUtils.getApplication(context);
    }
    //endregion

    //region 公开接口
    /**
     * 快速失败模式，只要存在一个失败就返回结果
     */
    public BatchDownloadImageTask setFastFail() {
        mCallbackMode = CALLBACK_MODE_FAST_FAIL;
        return this;
    }

    @VisibleForTesting
    public AtomicInteger getTaskCounter() {
        return mTaskCounter;
    }

    /**
     * 传人的字为null 会自动过滤
     */
    public void execute(String... urls) {
        // In serial mode an empty or all-null URL list completes at once with empty maps.
        setEmpty(urls);
        startTasks();
    }

    public BatchDownloadImageTask callback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    public BatchDownloadImageTask detailCallback(DownloadDetailCallback callback) {
        this.mDetailCallback = callback;
        return this;
    }

    public BatchDownloadImageTask setOnlyDownload(){
        this.onlyDownload = true;
        return this;
    }

    public BatchDownloadImageTask setSerialDownload(){
        this.executeMode =  EXECUTE_MODE_SERIAL;
        return this;
    }
    public BatchDownloadImageTask setSerialDownload(long maxDownloadSize){
        this.executeMode =  EXECUTE_MODE_SERIAL;
        // Only a value above zero acts as a limit, and it applies only in serial mode.
        this.mMaxDownloadSize = maxDownloadSize;
        return this;
    }
    //endregion

    //region 内部处理
    private void setEmpty(String... urls) {
        for (String url : urls) {
            if (url == null) {
                continue;
            }
            // The null value is a placeholder meaning "not downloaded yet".
            this.mResourcePool.put(url, null);
        }
    }

    private void startTasks() {
        Set<String> set = mResourcePool.keySet();

        List<String> downloadUrls = new ArrayList<>();
        // Copied into a list of its own so that serial mode can remove URLs without touching the
        // pool's key set.
        downloadUrls.addAll(set);
        if( this.executeMode == EXECUTE_MODE_CONCURRENT){
            concurrentExecute(downloadUrls);
        }else if(EXECUTE_MODE_SERIAL == this.executeMode){
            serialExecute(downloadUrls);
        }
    }

    private void concurrentExecute(List<String> downloadUrls){
        // Counted in full before any task starts, so no task's callback can bring it to zero
        // while later tasks are still to start.
        mTaskCounter.addAndGet(downloadUrls.size());
        for (String resId : downloadUrls) {
            new DownloadImageTask(mContext, new DownloadImageTask.DownloadDetailCallback() {
                @Override
                public void onLoad(DownloadImageTask.DownloadDetail detail) {
                    // Summed here as well, although concurrent mode never checks it against the
                    // limit.
                    mCurRequestSize += detail.requestSize;
                    synchronized (mResourcePool) {
                        mResourcePool.put(resId, detail);
                    }
                    // Decrements only after the detail is stored, so the task that reaches zero
                    // completes with every stored result in the pool.
                    int count = getTaskCounter().decrementAndGet();
                    if (count != 0) {
                        return;
                    }
                    // In fast-fail mode an earlier error has already completed with an empty pool,
                    // so success after a failure does not complete again.
                    if (mCallbackMode == CALLBACK_MODE_ALL_COMPLETED ||
                            (mCallbackMode == CALLBACK_MODE_FAST_FAIL && !mHasTaskFail)) {
                        onCompleted();
                    }
                }
                @Override
                public void onError(Exception e) {
                    // Set before any branch so that later successes in fast-fail mode see the
                    // failure.
                    mHasTaskFail = true;
                    if (mCallbackMode == CALLBACK_MODE_FAST_FAIL) {
                        synchronized (mResourcePool) {
                            // Emptying the pool makes both callbacks receive empty maps; downloads
                            // still running may write into the pool afterwards, but the callbacks
                            // are already gone.
                            mResourcePool.clear();
                        }
                        onCompleted();
                    } else if (mCallbackMode == CALLBACK_MODE_ALL_COMPLETED
                            && getTaskCounter().decrementAndGet() == 0) {
                        onCompleted();
                    }
                }
            }).setOnlyDownload(onlyDownload).start(resId);
        }
    }

    /**
     * Each call removes the head URL and the callback of its download calls this again with the
     * same list, so downloads never overlap.
     */
    private void serialExecute(List<String> downloadUrls){
        if(downloadUrls == null || downloadUrls.isEmpty()){
            onCompleted();
        }else{
            String resId = downloadUrls.remove(0);
            // Decided before the download starts, since the following step shrinks the shared
            // list.
            boolean isLastTask = downloadUrls.isEmpty();
            new DownloadImageTask(mContext, new DownloadImageTask.DownloadDetailCallback() {
                @Override
                public void onLoad(DownloadImageTask.DownloadDetail detail) {
                    mCurRequestSize += detail.requestSize;
                    synchronized (mResourcePool) {
                        mResourcePool.put(resId, detail);
                    }
                    if(!isLastTask){
                        // Outside fast-fail mode cbSuccess is always true; in fast-fail mode a
                        // failure has already completed through onError.
                        boolean cbSuccess = (mCallbackMode != CALLBACK_MODE_FAST_FAIL || !mHasTaskFail);
                        // For example with a limit of 500, loads of 300 and then 250 bytes bring
                        // the total to 550, which is at least 500, so the batch completes and the
                        // remaining URLs are never started.
                        boolean sizeLimited = (cbSuccess && mMaxDownloadSize > 0 && mCurRequestSize >= mMaxDownloadSize);
                        boolean canCallback = (cbSuccess&&!sizeLimited);
                        if (canCallback) {
                            serialExecute(downloadUrls);
                        } else {
                            onCompleted();
                        }
                    }else{
                        onCompleted();
                    }
                }

                @Override
                public void onError(Exception e) {
                    mHasTaskFail = true;
                    if (mCallbackMode == CALLBACK_MODE_FAST_FAIL) {
                        synchronized (mResourcePool) {
                            mResourcePool.clear();
                        }
                        //保持回调机制跟下载失败的机制,一个失败直接回调失败
                        onCompleted();
                    }else if(mCallbackMode == CALLBACK_MODE_ALL_COMPLETED){
                        if(!isLastTask){
                            // A failed download adds nothing to the total, so only earlier
                            // successes can trigger the limit here.
                            boolean sizeLimited = (mMaxDownloadSize > 0 && mCurRequestSize >= mMaxDownloadSize);
                            boolean canCallback = !sizeLimited;
                            if (canCallback) {
                                serialExecute(downloadUrls);
                            } else {
                                onCompleted();
                            }
                        }else{
                            onCompleted();
                        }
                    }
                }
            }).setOnlyDownload(onlyDownload).start(resId);
        }
    }

    /**
     * 处理事务结束
     */
    private synchronized void onCompleted() {
        // Copies under the pool lock so that the callbacks run without holding it; the method
        // being synchronized, together with nulling each callback after use, means each callback
        // fires at most once even when completions race.
        Map<String, DownloadImageTask.DownloadDetail> dataCopy = new HashMap<>();
        synchronized (mResourcePool) {
            dataCopy.putAll(mResourcePool);
        }
        if (mCallback != null) {
            Map<String, Bitmap> bmMap = new HashMap<>();
            for (Map.Entry<String, DownloadImageTask.DownloadDetail> entry : dataCopy.entrySet()) {
                // A failed or never-started URL still has a null value and gets no bitmap entry.
                if(entry == null || entry.getKey() == null || entry.getValue() == null){
                    continue;
                }
                bmMap.put(entry.getKey(), entry.getValue().bitmap);
            }
            mCallback.onLoad(bmMap);
            this.mCallback = null;
        }
        if (mDetailCallback != null) {
            // The detail map keeps those null values, so detail callers see which URLs produced no
            // result.
            mDetailCallback.onLoad(dataCopy);
            this.mDetailCallback = null;
        }
    }
    //endregion

    /**
     * 异步多张图片的请求回调
     */
    public interface Callback {
        void onLoad(Map<String, Bitmap> value);
    }

    public interface DownloadDetailCallback{
        void onLoad(Map<String, DownloadImageTask.DownloadDetail> value);
    }
}
