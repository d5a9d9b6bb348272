/*
 * Tracks, from headset-plug broadcasts, whether a headset with a microphone is plugged in, and
 * tells one registered listener when that state flips. getInstance lazily creates one shared
 * instance and hands it out. onReceive reduces each broadcast to a boolean and passes it to
 * setDetected, which calls the listener only on an actual change. setListener resets the state to
 * false, so a headset already seen as plugged fires the listener again on the next plugged
 * broadcast.
 */
package com.teltalor.het.comm.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听耳机的插拔 <br>
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {

    /**
     * DebugTag
     */
    private static final String                        DEBUG_TAG  = "HeadsetPlugReceiver";
    /**
     * 耳机插拔状态改变接口
     */
    private OnHeadsetDetechedChangeListener            listener;
    /**
     * 单例
     */
    private static HeadsetPlugReceiver                 headsetPlugReceiver;
    /**
     * 耳机是否插入
     */
    public boolean                                     detected = false;

    /**
     * 定义私有构造方法
     */
    private HeadsetPlugReceiver () {
    }

    /**
     * 获取耳机插拔接收器
     *
     * @return {@link HeadsetPlugReceiver}
     */
    public static final HeadsetPlugReceiver getInstance () {
        if ( headsetPlugReceiver == null ) {
            headsetPlugReceiver = new HeadsetPlugReceiver ();
        }
        return headsetPlugReceiver;
    }

    /**
     * 耳机是否已经插入
     */
    public boolean isDetected () {
        return detected;
    }

    /**
     * 接收到耳机的插拔状态
     */
    @ Override
    public void onReceive ( Context context, Intent intent ) {
        // A missing extra defaults to -1, which counts as not detected.
        int microphone = intent.getIntExtra ( "microphone", -1 );// 0 not have Mic 1 have Mic
        int state = intent.getIntExtra ( "state", -1 );// 0 拔出 1 插入
        String str = "STATE:" + state + " microphone:" + microphone;

        // Only state 1 together with microphone 1 counts as detected. A headset without a
        // microphone, or an intent lacking either extra, is treated as unplugged.
        if ( state == 1 //
                && microphone == 1 ) {
            // 有耳机插入
            setDetected ( true );
        } else {
            // 没有耳机插入
            setDetected ( false );
        }

    }

    /**
     * 设置耳机的插拔状态
     *
     * @param detected
     */
    public void setDetected ( boolean detected ) {
        String str = "HeadsetPlugReceiver status change,detected:" + detected + "  ,this.detected:" + this.detected;

        // Repeated broadcasts with the same state are ignored, so the listener sees only
        // transitions.
        if ( this.detected != detected ) {
            this.detected = detected;
            if ( listener != null ) {
                listener.onHeadsetDetechedChanged ( detected );
            }
        }
    }

    /**
     * 注册一个状态改变接口
     *
     * @param listener
     *         {@link OnHeadsetDetechedChangeListener}
     */
    public void setListener ( OnHeadsetDetechedChangeListener listener ) {
        detected = false;
        this.listener = listener;
    }

    /**
     * 耳机插拔状态改变接口
     */
    public interface OnHeadsetDetechedChangeListener {
        public void onHeadsetDetechedChanged ( boolean detected );
    }
}
