package com.landicorp.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.landicorp.logging.AppLogger;

/**
 * Sends text messages through the SmsManager and picture messages through the messaging app.
 */
public class MmsSender {
    private static final String TAG = "landi_tag_andcomlib_MmsSender";

    Context context;

    public MmsSender(Context context) {
        this.context = context;
    }

    /** Sends text to number as one message. */
    public void sendSms(String number, String text) {
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
        AppLogger.logVerbose(TAG, "sendSms to " + number);
    }

    /**
     * Hands a picture message (the image at imageUri and the text) for number to the messaging
     * app. Returns false when no app takes it.
     */
    public boolean sendMms(String number, String imageUri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("address", number);
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
        intent.setType("image/jpeg");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            AppLogger.logVerbose(TAG, "sendMms: " + e.getMessage());
            return false;
        }
    }
}
