/*
 * Registers this receiver class with AudioManager as the target for media button events and
 * forwards recognised presses to one listener. getInstance lazily builds a shared instance holding
 * the context and the AudioManager. registerListener and unregisterListener rely on those two
 * fields, so they belong on that instance. Instances created through the public no-argument
 * constructor have neither field set, so onReceive takes the listener from the shared instance
 * rather than from its own field.
 */
package com.teltalor.het.comm.api;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * 媒体按键接收器<br>
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    /**
     * Debug Tag
     */
    private static String                   DEBUG_TAG         = "MediaButtonReceiver";
    /**
     * 单例
     */
    private static MediaButtonReceiver      mediaButtonReceiver;
    /**
     * 音频管理器
     */
    private AudioManager                    mAudioManager     = null;
    /**
     * 上下文
     */
    private Context                         mContext          = null;
    /**
     * {@link #mContext} 包名 : 本接收器类名
     */
    private ComponentName                   mMediaButtonCN    = null;
    /**
     * 媒体键按下监听器
     */
    private OnMediaButtonPressListener      listener;

    /**
     * 供系统实例化接收器的公共无参构造方法
     */
    public MediaButtonReceiver () {
    }

    /**
     * 定义私有构造方法
     */
    private MediaButtonReceiver ( Context context ) {
        // The context is kept to build the component name in registerListener, and the
        // AudioManager to register and unregister that component.
        mContext = context;
        mAudioManager = ( AudioManager ) mContext.getSystemService ( Context.AUDIO_SERVICE );
    }

    /**
     * 获取媒体按键接收器
     *
     * @return {@link MediaButtonReceiver}
     */
    public static final MediaButtonReceiver getInstance ( Context context ) {
        // The first caller's context is kept for the life of the instance; contexts passed to
        // later calls are ignored.
        if ( mediaButtonReceiver == null ) {
            mediaButtonReceiver = new MediaButtonReceiver ( context );
        }
        return mediaButtonReceiver;
    }

    @ Override
    public void onReceive ( Context context, Intent intent ) {
        String action = intent.getAction ();
        KeyEvent event = ( KeyEvent ) intent.getParcelableExtra ( Intent.EXTRA_KEY_EVENT );
        String str = "Action ---->" + action + "  KeyEvent----->" + event.toString ();

        if ( Intent.ACTION_MEDIA_BUTTON.equals ( action ) ) {
            int keyCode = event.getKeyCode ();
            int keyAction = event.getAction ();
            long timeStamp = event.getEventTime ();
            StringBuilder sb = new StringBuilder ();

            // Five key codes are recognised: next, play/pause, headset hook, previous and stop.
            // The name built here only serves to decide below whether the key is one of them.
            if ( KeyEvent.KEYCODE_MEDIA_NEXT == keyCode ) {
                sb.append ( "KEYCODE_MEDIA_NEXT" );
            }
            if ( KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode ) {
                sb.append ( "KEYCODE_MEDIA_PLAY_PAUSE" );
            }
            if ( KeyEvent.KEYCODE_HEADSETHOOK == keyCode ) {
                sb.append ( "KEYCODE_HEADSETHOOK" );
            }
            if ( KeyEvent.KEYCODE_MEDIA_PREVIOUS == keyCode ) {
                sb.append ( "KEYCODE_MEDIA_PREVIOUS" );
            }
            if ( KeyEvent.KEYCODE_MEDIA_STOP == keyCode ) {
                sb.append ( "KEYCODE_MEDIA_STOP" );
            }

            String keyName = sb.toString ();
            // The shared instance's listener is preferred whenever getInstance has been called.
            // The local field is used only when no shared instance exists.
            OnMediaButtonPressListener target = ( null != mediaButtonReceiver ) ? mediaButtonReceiver.listener : listener;
            // The key action is not checked, so both key-down and key-up of a recognised key reach
            // the listener. Other key codes are dropped.
            if ( null != target && keyName.length () > 0 ) {
                target.onMediaButtonPressed ( event );
            }
        }
    }

    public void registerListener ( OnMediaButtonPressListener listener ) {
        // Receiver 的 package --- broadcast receiver 类名（全路径）
        mMediaButtonCN = new ComponentName ( mContext.getPackageName (), this.getClass ().getName () );
        if ( null == mMediaButtonCN ) {
            return;
        }
        // 该方法需要 API 8 及以上的 AudioManager 支持
        mAudioManager.registerMediaButtonEventReceiver ( mMediaButtonCN );
        this.listener = listener;
    }

    public void unregisterListener () {
        // Uses the component name stored by registerListener, so this call belongs after a
        // registration.
        mAudioManager.unregisterMediaButtonEventReceiver ( mMediaButtonCN );
        mMediaButtonCN = null;
        this.listener = null;
    }

    /**
     * 媒体按键按下接口
     */
    public interface OnMediaButtonPressListener {
        public void onMediaButtonPressed ( KeyEvent event );
    }
}
