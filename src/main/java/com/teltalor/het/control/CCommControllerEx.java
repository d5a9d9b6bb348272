/*
 * Extends the base controller so that sending holds audio focus, and so that headset plug changes
 * pause or resume the play and decode threads. After a successful base init, init starts a handler
 * thread and registers a receiver for headset-plug and media-button broadcasts delivered on that
 * thread. release undoes this, abandons focus, then calls the base release. Send asks for focus on
 * every call, and a grant resumes the threads. The receiver and the focus listener lock the
 * controller instance, the same monitor that synchronized Send holds.
 */
package com.teltalor.het.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.teltalor.het.link.DecodeThread;
import com.teltalor.het.link.PlayThread;
import com.teltalor.het.setting.AudioCommParam;

/**
 * CCommController 的扩展类，处理音频焦点与耳机插拔
 */
public class CCommControllerEx extends CCommController {

    /**
     * Log lines from this class go to this file through Logger, which writes them only when its
     * file debug bit is set.
     */
    private static final String LOG_FILENAME      = "I-" + "CCommControllerEx" + ".txt";
    /**
     * Below 8, every audio focus call is skipped.
     */
    protected int               mPlatformSdkVer   = Build.VERSION.SDK_INT;
    /**
     * Holds the focus listener as an Object, cast at each use. It is null until the first request
     * and after abandonAudioFocus.
     */
    private Object              mAudioFocus       = null;
    private HeadsetPlugReceiver mHeadsetReceiver  = null;
    private Handler             mHeadsetHandler   = null;
    private HandlerThread       mHeadsetThread    = null;

    /**
     * 接收耳机插拔消息
     *
     * @see Intent#ACTION_HEADSET_PLUG
     * @see Intent#ACTION_MEDIA_BUTTON
     */
    protected class HeadsetPlugReceiver extends BroadcastReceiver {

        @ Override
        public void onReceive ( Context context, Intent intent ) {
            if ( intent.getAction ().equals ( Intent.ACTION_HEADSET_PLUG ) ) {
                // Plug broadcasts lacking either the state or the microphone extra are ignored
                // entirely.
                if ( intent.hasExtra ( "state" ) && intent.hasExtra ( "microphone" ) ) {
                    synchronized ( CCommControllerEx.this ) {
                        // A state of 1 takes the plugged path; any other value, including 0, is
                        // treated as unplugged. Both paths act only while the controller is open,
                        // but both log.
                        if ( intent.getIntExtra ( "state", 0 ) == 1 ) {
                            // Device plugged.
                            if ( mHaveOpened ) {
                                if ( mListenHandler != null ) {
                                    // 耳机插入通知消息
                                    mListenHandler.obtainMessage ( 7 ).sendToTarget ();
                                }
                                // 恢复播放、解码线程
                                ResumeCommunication ( true );
                            }
                            Logger.shareInstance ().writeLog ( LOG_FILENAME, "device plugged." );
                        } else {
                            // Device unplugged.
                            if ( mHaveOpened ) {
                                if ( mListenHandler != null ) {
                                    // On unplug the listener gets a queued notification plus two
                                    // handler messages. Data pending for send is flushed before
                                    // the threads are suspended.
                                    mHandoutNotifyQueue.increase ( new HandoutNotify ( 3, -1, -1, null ) );
                                    // 没有检测到耳机
                                    mListenHandler.obtainMessage ( 6, -10, 0, "No device detected." ).sendToTarget ();
                                    mListenHandler.obtainMessage ( 8 ).sendToTarget ();
                                }
                                flushForSend ();
                                // 暂停播放、解码线程
                                SuspendCommunication ();
                            }
                            Logger.shareInstance ().writeLog ( LOG_FILENAME, "device unplugged." );
                        }
                    }

                }
            } else if ( intent.getAction ().equals ( Intent.ACTION_MEDIA_BUTTON ) ) {
                // 阻止该广播继续传递
                abortBroadcast ();
                Logger.shareInstance ().writeLog ( LOG_FILENAME, "media button.abortBroadcase." );
            }
        }
    }

    /**
     * 重新开启播放、解码线程
     */
    private void ResumeCommunication ( boolean forced ) {
        // With forced set, the play thread is reset before being unmuted and resumed. The focus
        // path passes false, so play in progress is not reset.
        if ( mPlayThread != null ) {
            if ( forced ) {
                mPlayThread.Reset ();
            }
            mPlayThread.SetSoftPower ();
            mPlayThread.ResumePlay ();
        }
        if ( mDecodeThread != null ) {
            mDecodeThread.ResumeDecode ();
        }
    }

    /**
     * 暂停播放、解码线程
     */
    private void SuspendCommunication () {
        // Mirrors ResumeCommunication: output is muted and paused, then both threads are reset, so
        // a later resume starts from a reset state.
        if ( mPlayThread != null ) {
            mPlayThread.SetSoftMute ();
            // 暂停播放线程的工作
            mPlayThread.SuspendPlay ();
            mPlayThread.Reset ();
        }
        if ( mDecodeThread != null ) {
            // 暂停解码线程的工作
            mDecodeThread.SuspendDecode ();
            mDecodeThread.Reset ();

        }
    }

    private boolean requestAudioFocus () {
        if ( mPlatformSdkVer < 8 ) {// 2.1平台没有 requestAudioFocus API，所以在通信过程中，要做好自己的AudioTrack焦点处理。
            return true;
        }
        // Each call abandons the previous listener before registering a new one, so at most one of
        // these listeners is registered with AudioManager at a time.
        if ( mAudioFocus != null ) {
            // 注销之前的监听
            mAudioManager.abandonAudioFocus ( ( AudioManager.OnAudioFocusChangeListener ) mAudioFocus );
        }

        // 实例化音频焦点改变接口对象
        mAudioFocus = new AudioManager.OnAudioFocusChangeListener () {
            /**
             * 这个参数代表AudioFocus增益情况：如AUDIOFOCUS_GAIN，AUDIOFOCUS_GAIN_TRANSIENT，AUDIOFOCUS_LOSS_TRANSIENT等。
             */
            public void onAudioFocusChange ( int focusChange ) {
                // Every kind of focus loss, transient or duckable included, stops communication.
                // Nothing here resumes when focus returns; the threads restart only through the
                // next Send.
                if ( ( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ) //
                        || ( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ) //
                        || ( focusChange == AudioManager.AUDIOFOCUS_LOSS ) ) { // for API Level 8 and above
                    synchronized ( CCommControllerEx.this ) {
                        Logger.shareInstance ().writeLog ( LOG_FILENAME, "AudioFocus Loss." );
                        if ( mHaveOpened ) { // DO NOT suppose user will auto-unregister himself.
                            if ( mListenHandler != null ) {
                                mListenHandler.obtainMessage ( 6, -9, 0, "Can't keep holding the AudioFocus." ).sendToTarget ();
                            }
                            flushForSend ();// let user restart by themself.
                            SuspendCommunication ();
                            if ( mAudioManager != null ) {
                                // The listener abandons focus itself but leaves mAudioFocus set;
                                // the next Send abandons it again and registers a fresh listener.
                                mAudioManager.abandonAudioFocus ( this );
                            }
                        }
                    }
                }
            }
        };
        // 向系统注册音频焦点监听器，并检查其返回值，若不成功，直接返回错误。
        // Request audio focus for playback.
        int result;
        // 注册一个音频焦点监听器
        result = mAudioManager.requestAudioFocus ( ( AudioManager.OnAudioFocusChangeListener ) mAudioFocus, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN );

        // On a grant the threads are resumed without a reset, which undoes a suspension left by an
        // earlier focus loss.
        if ( AudioManager.AUDIOFOCUS_REQUEST_GRANTED == result ) {
            ResumeCommunication ( false );
            return true;
        } else {
            return false;
        }
    }

    private void abandonAudioFocus () {
        if ( mPlatformSdkVer < 8 ) {// 2.1平台没有 requestAudioFocus API，所以在通信过程中，要做好自己的AudioTrack焦点处理。
            return;
        } else if ( mAudioFocus != null ) {
            mAudioManager.abandonAudioFocus ( ( AudioManager.OnAudioFocusChangeListener ) mAudioFocus );
            mAudioFocus = null;
        }
    }

    /**
     * Returns null when registration throws, and release then skips unregistering. Passing the
     * handler makes onReceive run on the headset thread.
     */
    private HeadsetPlugReceiver registerHeadsetPlugReceiver ( Context context, Handler handler ) {
        try {
            HeadsetPlugReceiver heatsetReceiver = new HeadsetPlugReceiver ();
            IntentFilter headsetFilter = new IntentFilter ();
            // 耳机插拔
            headsetFilter.addAction ( Intent.ACTION_HEADSET_PLUG );
            // 媒体按键事件
            headsetFilter.addAction ( Intent.ACTION_MEDIA_BUTTON );
            // Maximum priority puts this receiver first among ordered receivers of media button
            // broadcasts, so its abortBroadcast keeps the rest from getting them.
            headsetFilter.setPriority ( Integer.MAX_VALUE );
            context.registerReceiver ( heatsetReceiver, headsetFilter, null, handler );
            return heatsetReceiver;
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
        return null;
    }

    private void unresisterHeadsetPlugReceiver ( Context context, HeadsetPlugReceiver receiver ) {
        try {
            context.unregisterReceiver ( receiver );
        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // API Implements

    @ Override
    public synchronized int Send ( byte percent, byte [] org ) {
        // Returns -7 when not opened and -9 when focus is refused; otherwise it returns the base
        // class result.
        if ( !mHaveOpened ) {
            return -7;
        }
        if ( requestAudioFocus () ) {
            return super.Send ( percent, org );
        } else {
            return -9;
        }
    }

    /**
     * 扩展类，这里额外注册了耳机插拔接收器。
     */
    @ Override
    protected int init ( AudioCommParam acp, Context context, ICommControllerListener listener ) {
        int ret = super.init ( acp, context, listener );

        // Headset handling is set up only when the base init returns 0.
        if ( ret == 0 ) {
            // start handler thread for headset events.
            mHeadsetThread = new HandlerThread ( "Jordan.CCommControllerEx.HeadsetThread" );
            mHeadsetThread.start ();
            mHeadsetHandler = new Handler ( mHeadsetThread.getLooper () );
            mHeadsetReceiver = registerHeadsetPlugReceiver ( context, mHeadsetHandler );
        }
        return ret;
    }

    /**
     * 扩展类，这里对应init函数释放资源。
     */
    @ Override
    protected void release () {

        // The receiver is unregistered before the looper quits, so no further broadcasts are
        // posted to a looper that is shutting down.
        if ( mHeadsetReceiver != null ) {
            unresisterHeadsetPlugReceiver ( mContext, mHeadsetReceiver );
            if ( mHeadsetThread != null ) {
                mHeadsetThread.getLooper ().quit ();
                try {
                    // Waits at most 10 seconds for the thread to end; an interruption is only
                    // printed, and release continues.
                    mHeadsetThread.join ( 10000 );
                } catch ( InterruptedException e ) {
                    e.printStackTrace ();
                }
            }
            mHeadsetHandler = null;
            mHeadsetThread = null;
            mHeadsetReceiver = null;
        }
        abandonAudioFocus ();
        super.release ();
    }


}
