/*
 * Shows a SensorCollector view sized from the screen width, and defines a polling thread that
 * reads four sensor objects once a second while running is true. Each poll joins their values into
 * one text and posts it to the handler, which shows it in statusView on the thread that made the
 * handler. The collector view is set as the whole content, in place of a layout resource.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.landicorp.sensor.Accelerometer;
import com.landicorp.sensor.MagneticSensor;
import com.landicorp.sensor.OrientationSensor;
import com.landicorp.sensor.ProximitySensor;
import com.landicorp.sensor.SensorCollector;
import com.landicorp.system.SystemInfo;

public class SensorActivity extends Activity {

    private static final String TAG = "landi_tag_andcomlib_SensorActivity";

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

    SensorCollector sensorCollector;

    /**
     * Checked once per loop pass, so setting it to false ends the poll thread only after its
     * current sleep and post.
     */
    boolean running;

    Accelerometer accelerometer;
    MagneticSensor magneticSensor;
    ProximitySensor proximitySensor;
    OrientationSensor orientationSensor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sensorCollector = new SensorCollector(this
                , SystemInfo.getScreenWidth(this)
                , SystemInfo.getScreenWidth(this));

        setContentView(sensorCollector);
    }

    /**
     * An interrupt during the one-second sleep is printed and the loop keeps going, so only
     * running stops it.
     */
    class SensorPollThread extends Thread{

        @Override
        public void run() {
            while (running){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                Bundle bundle = new Bundle();
                String logFlag = TAG;
                // The four readings are joined in a fixed order, one per line, each followed by a
                // semicolon except the last, for example "Accelerometer…;", " magnetic：…;", "
                // proximity …;", " orientation …".
                String text = "Accelerometer" + accelerometer.getValue() + ";\r\n" +
                        " magnetic：" + magneticSensor.getValue() + ";\r\n" +
                        " proximity " + proximitySensor.getValue() + ";\r\n" +
                        " orientation " + orientationSensor.getValue();
                bundle.putString(logFlag, text);
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }
        }
    }
}
