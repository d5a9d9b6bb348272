/*
 * A test screen whose two buttons send a text message and a multimedia message through one
 * MmsSender made in onCreate, plus a handler that writes a message's text into the status view.
 * The order in onCreate matters: the content view must be set before bindViews looks up the views,
 * and mmsSender and the buttons must exist before setListeners wires clicks that use them. The
 * multimedia send runs on its own thread, while the text send runs directly in the click handler
 * on the UI thread.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landicorp.message.MmsSender;

public class MmsTestActivity extends Activity {

    private static final String TAG = "landi_tag_gpsTestActivity";


    Button sendSmsButton;
    Button sendMmsButton;
    TextView statusView;

    /** Shows the text of each message in the status view. */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String text = data.getString(TAG) + "\r\n";
            statusView.setText(text);
            statusView.invalidate();
        }
    };


    MmsSender mmsSender;

    private void bindViews() {
        statusView = (TextView) findViewById(R.id.textView_log_reader);
        // The text-message button is the view with ID button_ok and the multimedia button is
        // button_cancel.
        sendSmsButton = (Button) findViewById(R.id.button_ok);
        sendMmsButton = (Button) findViewById(R.id.button_cancel);

    }

    private void setListeners() {
        sendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsSender.sendSms("10086","hello");
            }
        });

        sendMmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new thread is started on every click, so quick repeated clicks can run several
                // sends at once.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        String txt = "sendMMS:" + mmsSender.sendMms("15800000000","file://mnt/sdcard//readCharacteristicNotification.jpg","彩信测试");
                    }
                }.start();

            }
        });

    }


    /**
     * Once a second it posts a message with empty text, which resets the status view to a bare
     * line break. An interrupt during the sleep is printed and the loop goes on, so nothing here
     * ends it.
     */
    class RefreshThread extends Thread{

        @Override
        public void run() {
            while (true){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                Bundle bundle = new Bundle();
                String logFlag = TAG;
                String text = "";
                bundle.putString(logFlag, text);
                message.setData(bundle);
                messageHandler.sendMessage(message);

            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mms_tester);

        mmsSender = new MmsSender(this);

        bindViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
