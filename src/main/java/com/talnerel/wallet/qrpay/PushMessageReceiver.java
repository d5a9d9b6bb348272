package com.talnerel.wallet.qrpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.talnerel.wallet.activity.MyQrCodeActivity;

/**
 * Hands a JPush custom message (such as "notifyScanPay", the result of a QR collection) to the
 * screens listening inside the app (MyQrCodeActivity).
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent msgIntent = new Intent(MyQrCodeActivity.PUSH_MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra(MyQrCodeActivity.KEY_TITLE, intent.getStringExtra(JPushInterface.EXTRA_TITLE));
            msgIntent.putExtra(MyQrCodeActivity.KEY_MESSAGE, intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(MyQrCodeActivity.KEY_EXTRAS, intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
