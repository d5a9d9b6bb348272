/*
 * Watches OTG storage and a USB disk through two monitors whose receivers are registered in
 * onCreate and unregistered in onDestroy. One button logs each monitor's mount state and mount
 * path through appendLog, which posts to messageHandler, which appends to logEdit. Both monitors
 * are created before bindViews, so the click listener always finds them set.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landicorp.udisk.UDiskMonitor;
import com.landicorp.udisk.UsbOtgMonitor;

public class UDiskActivity extends Activity {

    private static final String TAG = "landi_tag_andcomlib_UDiskActivity";

    Button infoButton; // OTG 信息
    EditText logEdit; // 日志

    /**
     * Appends each text as one line without moving the cursor first.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String text = data.getString(TAG) + "\r\n";

            logEdit.append(text);
            logEdit.invalidate();
        }
    };

    private void bindViews() {
        infoButton = (Button) findViewById(R.id.btn_bluetooth_settings);
        logEdit = (EditText) findViewById(R.id.ldtest_editText1);

        // Logs four lines in a fixed order: the OTG and USB-disk mount flags, then the two mount
        // paths.
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("is OTG mount: " + otgStorage.isMounted());
                appendLog("is Udisk mount: " + udiskStorage.isMounted());

                appendLog("this OTG path : " + otgStorage.getMountPath());
                appendLog("this UDisk path : " + udiskStorage.getMountPath());
            }
        });
    }

    /**
     * Only posts a message, so it works from any thread; the handler was created on the UI thread
     * and does the append there.
     */
    public void appendLog(String param) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        String logFlag = TAG;
        String text = param;
        bundle.putString(logFlag, text);
        message.setData(bundle);
        messageHandler.sendMessage(message);
    }

    UsbOtgMonitor otgStorage;
    UDiskMonitor udiskStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udisk);
        otgStorage = new UsbOtgMonitor(this);
        udiskStorage = new UDiskMonitor(this);
        // Registration comes after both monitors are built and before the button can be clicked,
        // so their state is tracked from the start.
        otgStorage.registerReceiver();
        udiskStorage.registerReceiver();

        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister pairs with a register in onCreate, so both receivers are released when
        // the activity is destroyed.
        otgStorage.unregisterReceiver();
        udiskStorage.unregisterReceiver();
    }
}
