// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.manager;

/** Holds how long the current action animation runs; the liveness timeout waits that long more. */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();
    private int activeAnimTime;

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setActiveAnimTime(int millis) {
        activeAnimTime = millis;
    }

    public synchronized int getActiveAnimTime() {
        return activeAnimTime;
    }
}
