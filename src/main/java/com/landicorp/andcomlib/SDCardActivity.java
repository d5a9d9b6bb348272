/*
 * On creation, asks a DeviceInfo2 helper whether the SD card is mounted and where it is, building
 * a text line from each answer after the layout is set.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;

import com.landicorp.device.DeviceInfo2;

public class SDCardActivity extends Activity {

    private static final String TAG = "landi_tag_andcomlib_sdcard";


    DeviceInfo2 sdCardHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluettoothcontroller);

        sdCardHelper = new DeviceInfo2();
        String s = "SD card mount:" + sdCardHelper.isSdCardMounted();
        s = "sdcard path = " + sdCardHelper.getSdCardPath();

    }
}
