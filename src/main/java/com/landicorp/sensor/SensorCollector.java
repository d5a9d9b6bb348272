/*
 * Attaching the view to a window registers four sensor listeners and starts a runnable that
 * reposts itself every 500 ms and copies each listener's latest value into the text; detaching
 * stops that runnable and unregisters the listeners. Each listener guards its stored reading with
 * its own lock, so refresh can read while sensor events arrive.
 */
package com.landicorp.sensor;

import android.content.Context;
import android.widget.TextView;

/**
 * Screen-sized view that reads the accelerometer, magnetic, proximity and orientation sensors
 * while it is attached and shows their latest values, refreshed twice a second.
 */
public class SensorCollector extends TextView {
    private static final int REFRESH_MS = 500;

    Accelerometer accelerometer;
    MagneticSensor magneticSensor;
    ProximitySensor proximitySensor;
    OrientationSensor orientationSensor;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Reposting makes the loop run every REFRESH_MS until onDetachedFromWindow removes
            // this runnable.
            postDelayed(this, REFRESH_MS);
        }
    };

    public SensorCollector(Context context, int width, int height) {
        super(context);
        setWidth(width);
        setHeight(height);
        accelerometer = new Accelerometer(context);
        magneticSensor = new MagneticSensor(context);
        proximitySensor = new ProximitySensor(context);
        orientationSensor = new OrientationSensor(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A false result, meaning the device lacks that sensor, is ignored; that line then keeps
        // showing "-".
        accelerometer.start();
        magneticSensor.start();
        proximitySensor.start();
        orientationSensor.start();
        post(refresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the refresh loop; without this, posts would keep running after detachment.
        removeCallbacks(refresher);
        accelerometer.stop();
        magneticSensor.stop();
        proximitySensor.stop();
        orientationSensor.stop();
        super.onDetachedFromWindow();
    }

    /** Shows the current readings, one sensor a line. */
    public void refresh() {
        setText("Accelerometer " + accelerometer.getValue() + "\n"
                + "magnetic " + magneticSensor.getValue() + "\n"
                + "proximity " + proximitySensor.getValue() + "\n"
                + "orientation " + orientationSensor.getValue());
    }
}
