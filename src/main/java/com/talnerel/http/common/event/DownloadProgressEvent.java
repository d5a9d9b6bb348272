/*
 * Each instance is made by one of four static factories, and each factory sets a single state. A
 * receiver tells the cases apart with the getters.
 */
package com.talnerel.http.common.event;

/**
 * Progress of the app update download: a percentage, or its end (completed, failed, not
 * permitted).
 */
public class DownloadProgressEvent {
    private int progress;
    private boolean completed;
    private boolean failed;
    /**
     * Starts true, so only notPermitted() marks a download as refused.
     */
    private boolean permitted = true;
    private boolean cancelled;

    public static DownloadProgressEvent progress(int progress) {
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.progress = progress;
        return event;
    }

    public static DownloadProgressEvent completed() {
        // Completion reports a progress of 100 along with the completed flag.
        DownloadProgressEvent event = progress(100);
        event.completed = true;
        return event;
    }

    public static DownloadProgressEvent failed() {
        DownloadProgressEvent event = new DownloadProgressEvent();
        // A failed event keeps progress at 0.
        event.failed = true;
        return event;
    }

    public static DownloadProgressEvent notPermitted() {
        DownloadProgressEvent event = new DownloadProgressEvent();
        event.permitted = false;
        return event;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns the same value as getProgress().
     */
    public int progress() {
        return progress;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Same value as isFailed().
     */
    public boolean isError() {
        return failed;
    }

    public boolean isPermitted() {
        return permitted;
    }

    /**
     * True only when no end state is set: progress(40) gives true, while failed() and
     * notPermitted() give false.
     */
    public boolean isInProgress() {
        return permitted && !completed && !failed && !cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
