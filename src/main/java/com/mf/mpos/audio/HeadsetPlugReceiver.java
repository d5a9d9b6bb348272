/*
 * Tracks whether a wired headset and a Bluetooth headset are connected, keeping two public flags
 * up to date from broadcast intents. The constructor seeds the wired flag from the AudioManager,
 * and onReceive then branches on the intent action. SCO audio state and Bluetooth headset
 * connection broadcasts set isHFPConnect. Wired plug events set isHeadSetConnect, clear
 * MfAudioTrack.isplaypoweron on removal, report the change through Controler.listener, and raise
 * the music volume on insertion.
 */
package com.mf.mpos.audio;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.mf.mpos.pub.Controler;

public class HeadsetPlugReceiver extends BroadcastReceiver
{
    AudioManager m_am;
    public boolean isHeadSetConnect = false; // 耳机是否接入
    public boolean isHFPConnect = false; // 蓝牙耳机是否接入
    final String TAG = "HeadsetPlugReceiver";

    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    public int sessionid = 0; // 音频连接的唯一序列数

    /**
     * The deprecated isWiredHeadsetOn call sets the wired flag correctly before any plug broadcast
     * has arrived.
     */
    @SuppressWarnings("deprecation")
    public HeadsetPlugReceiver(AudioManager am)
    {
        isHeadSetConnect = (am.isWiredHeadsetOn());
        this.m_am = am;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {

        String tag = TAG + ": " + intent.getAction()+" " + intent.getExtras();

        // 设备的SCO channel连接
        if (intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
        {

            // A missing extra yields -1, which is not CONNECTED, so the method returns with the
            // flag unchanged; an SCO disconnect likewise never clears isHFPConnect, and only the
            // connection-state broadcast below does.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);

            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state)
            {
                if (!isHFPConnect)
                {
                    isHFPConnect = true;
                }
            } else
            {
                return;
            }

            return;
        }

        // 蓝牙耳机设备连接
        if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
        {

            String extrastr = BluetoothHeadset.EXTRA_STATE;
            boolean hasExtra = intent.hasExtra(extrastr);
            // Defaulting to STATE_DISCONNECTED means an intent without the extra clears the flag
            // in the else branch, while connecting or disconnecting states leave it as it was.
            int state = intent.getIntExtra(extrastr, BluetoothHeadset.STATE_DISCONNECTED);

            if (hasExtra)
            {
                if (state == BluetoothHeadset.STATE_CONNECTED)
                {
                    isHFPConnect = true;
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED)
                {
                    isHFPConnect = false;
                }
            } else
            {
                if (state != BluetoothHeadset.STATE_DISCONNECTED)
                {
                    
                } else
                {

                    isHFPConnect = false;
                }
            }
            return;
        }

        if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
        {
            if (intent.hasExtra("state"))
            {
                // State 0 means unplugged and 1 means plugged; any other value is ignored.
                // Controler.listener must be set before this broadcast arrives, since it is
                // dereferenced unchecked.
                if (intent.getIntExtra("state", 0) == 0)
                {
                    isHeadSetConnect = false;
                    MfAudioTrack.isplaypoweron = false;
                    Controler.listener.device_Plugout("");
                } else if (intent.getIntExtra("state", 0) == 1)
                {
                    isHeadSetConnect = true;
                    Controler.listener.device_Plugin("");
                    // Flag 0 changes the volume without showing UI, and every plug-in sets the
                    // music stream to its maximum.
                    m_am.setStreamVolume(AudioManager.STREAM_MUSIC, m_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                            0);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        {

            {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

                if (reason == null)
                {

                } else
                {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
                    {

                    }
                }
            }
        }

    }
}
