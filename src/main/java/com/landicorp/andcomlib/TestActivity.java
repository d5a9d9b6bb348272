/*
 * One button moves a recorded raw audio file from the SD card's AudioRecorder folder into
 * MobilePayResult, under a name chosen by the sequence field. sequence starts at 0, which picks
 * the itmp name. The DeviceInfo2 helper made in onCreate gives the SD card root that both paths
 * are built on.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.landicorp.communication.CommunicationManager;
import com.landicorp.device.DeviceInfo2;
import com.landicorp.fileload.FileLoader;

import java.io.File;

public class TestActivity extends Activity {

    private static final String TAG = "landi_tag_AndComLib_bluetoothActivity";

    Button actionButton;

    CommunicationManager communicationManager;

    int sequence;

    DeviceInfo2 storageHelper;

    FileLoader fileLoader;

    /**
     * Returns false when the source file is missing; otherwise it returns what File.renameTo
     * reports, which is false on failure rather than an exception.
     */
    private boolean renameRecordFile(int whichFile){

        boolean success = false;
        // setup path
        File sourceFile = new File(storageHelper.getSdCardPath() + "AudioRecorder/record_all.raw");
        if (!sourceFile.exists())
            return success;

        File targetFile;

        // 1 gives m35-record_all.raw, 2 gives m36-record_all.raw, and any other value, such as 0
        // or 3, gives itmp-record_all.raw.
        if (whichFile == 1){
            // m35 record
            targetFile = new File(storageHelper.getSdCardPath() + "MobilePayResult/m35-record_all.raw");
        }else if (whichFile == 2){
            // m36 record
            targetFile = new File(storageHelper.getSdCardPath() + "MobilePayResult/m36-record_all.raw");
        }else {
            // any other device
            targetFile = new File(storageHelper.getSdCardPath() + "MobilePayResult/itmp-record_all.raw");
        }

        success = sourceFile.renameTo(targetFile);

        String s = "rename " + sourceFile.getAbsolutePath() +
                " to  " + targetFile.getAbsolutePath() + " :" + success;

        return success;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        storageHelper = new DeviceInfo2();

        communicationManager = new CommunicationManager();

        actionButton = (Button) findViewById(R.id.btn_bt_comm_test);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is not shown, so a failed move shows nothing on screen.
                renameRecordFile(sequence);
            }
        });

    }
}
