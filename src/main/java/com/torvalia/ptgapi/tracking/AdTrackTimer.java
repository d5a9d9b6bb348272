package com.torvalia.ptgapi.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.torvalia.adsdk.lib.core.net.NetUtils;
import com.torvalia.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reports groups of tracking urls in order of delay on the main thread. The timer itself is the
 * Runnable token, so removeCallbacks only clears this timer's posts.
 */
public class AdTrackTimer implements Runnable {
    private static final AdActionVerifier DEFAULT_VERIFIER;
    private static final Comparator<TrackInfo> sComparator;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private final List<TrackInfo> mTrackList = new ArrayList<>();
    private TrackInfo mNextTrack = null;
    private long mStartTime;
    private final AdActionVerifier mVerifier;

    static {
        DEFAULT_VERIFIER = new AdActionVerifier() {
            @Override // com.torvalia.ptgapi.tracking.AdActionVerifier
            public boolean onVerify(AdTrackTimer adTrackTimer) {
                return true;
            }
        };
        sComparator = new Comparator<TrackInfo>() {
            @Override // java.util.Comparator
            public int compare(TrackInfo trackInfo, TrackInfo trackInfo2) {
                // Sorts by ascending delay. Collections.sort is stable, so entries with equal
                // delays keep their input order.
                return (int) (trackInfo.delayTime - trackInfo2.delayTime);
            }
        };
    }

    public AdTrackTimer() {
        this(DEFAULT_VERIFIER);
    }

    public AdTrackTimer(AdActionVerifier adActionVerifier) {
        this.mVerifier = adActionVerifier;
    }

    /**
     * A restart drops pending posts and the old list. A null verifier or a null or empty list
     * returns early and leaves any running schedule alone.
     */
    public void start(List<TrackInfo> list) {
        if (this.mVerifier == null || list == null || list.isEmpty()) {
            Logger.e("");
            return;
        }
        Handler handler = sMainHandler;
        handler.removeCallbacks(this);
        this.mTrackList.clear();
        this.mTrackList.addAll(list);
        Collections.sort(this.mTrackList, sComparator);
        this.mStartTime = SystemClock.uptimeMillis();
        handler.post(this);
    }

    /**
     * Alternates between two steps. With no pending entry it takes the next one and posts itself
     * for that entry's delay after start. With a pending entry it reports it and posts itself at
     * once. Delays count from start: delays 1000 and 3000 fire at about 1000 ms and 3000 ms.
     */
    @Override // java.lang.Runnable
    public void run() {
        Handler handler = sMainHandler;
        handler.removeCallbacks(this);
        TrackInfo trackInfo = this.mNextTrack;
        this.mNextTrack = null;
        if (trackInfo == null) {
            if (!this.mTrackList.isEmpty()) {
                this.mNextTrack = this.mTrackList.remove(0);
                handler.postAtTime(this, this.mStartTime + this.mNextTrack.delayTime);
                return;
            }
            return;
        }
        AdActionVerifier adActionVerifier = this.mVerifier;
        // The verifier can skip one report; the schedule continues either way.
        if (adActionVerifier == null || adActionVerifier.onVerify(this)) {
            executeReport(trackInfo.urls);
        }
        handler.post(this);
    }

    public void cancel() {
        sMainHandler.removeCallbacks(this);
        this.mTrackList.clear();
    }

    private void executeReport(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        NetUtils.asyncSimpleReport(list);
    }

    /**
     * delayTime is in milliseconds from start. urls may be null or empty; then nothing is
     * sent, but later entries still run.
     */
    public static class TrackInfo {
        public long delayTime;
        public List<String> urls;
    }
}
