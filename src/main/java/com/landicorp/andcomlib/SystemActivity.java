/*
 * A test screen for device information and power controls, with nine buttons found in bindViews
 * and wired in setListeners. Every result goes through appendLog, which posts a Message to
 * messageHandler, and the handler appends the text as one line to logEdit on the UI thread. The
 * SystemManager singleton fetched in onCreate handles screen lock, sleep time, alarms, screen
 * sleep and the extra action. Three buttons open a dialog for a number: empty input is ignored,
 * and text that is not a decimal int is logged and dropped. onCreate calls AppInstaller.init() and
 * gets systemManager before the listeners that use them are set.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landicorp.system.AppInstaller;
import com.landicorp.system.SystemInfo;
import com.landicorp.system.SystemManager;

public class SystemActivity extends Activity {

    private static final String TAG = "landi_tag_andcomlib_systemActivity";

    Button deviceInfoButton;
    Button driverInstallButton;
    Button unlockScreenButton;
    Button sleepButton;
    Button setSleepButton;
    Button setAlarmButton;
    Button cancelAlarmButton;
    Button setScreenSleepButton;
    Button extraButton;

    EditText logEdit;
    SystemInfo deviceInfo;

    SystemManager systemManager;

    /**
     * The cursor is moved to the end before appending, so new text always lands after the existing
     * log. The text gets "\r\n", so each appendLog call becomes its own line.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String text = data.getString(TAG) + "\r\n";
            logEdit.setSelection(logEdit.length());
            logEdit.append(text);
            logEdit.invalidate();
        }
    };

    /**
     * The IDs do not follow the field order: systembtn3 opens the sleep-time dialog, systembtn4
     * only reads the sleep time, and unlockScreenButton is systembtn9.
     */
    private void bindViews() {
        logEdit = (EditText) findViewById(R.id.editText_log);
        deviceInfoButton = (Button) findViewById(R.id.systembtn);
        driverInstallButton = (Button) findViewById(R.id.systembtn2);
        setSleepButton = (Button) findViewById(R.id.systembtn3);
        sleepButton = (Button)findViewById(R.id.systembtn4);
        setAlarmButton = (Button) findViewById(R.id.systembtn5);
        cancelAlarmButton = (Button) findViewById(R.id.systembtn6);
        setScreenSleepButton = (Button) findViewById(R.id.systembtn7);
        extraButton = (Button) findViewById(R.id.systembtn8);
        unlockScreenButton = (Button) findViewById(R.id.systembtn9);
    }

    private void setListeners() {
        // Each property becomes its own log line through appendLog, and printSystemInfo is called
        // after all of them.
        deviceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendLog("设备：" + SystemInfo.getDevice());
                appendLog("设备品牌：" + SystemInfo.getBrand());
                appendLog("设备厂商："+SystemInfo.getManufacturer());
                appendLog("设备制造商："+SystemInfo.getProduct());
                appendLog("设备型号：" + SystemInfo.getModel());
                appendLog("系统版本：" + SystemInfo.getReleaseVersion());
                appendLog("SDK 版本：" + SystemInfo.getSdkVersion());
                appendLog("CPU 硬件：" + SystemInfo.getCpuAbi());
                // Shown as "min~max" from two separate reads of the CPU frequency.
                appendLog("CPU 主频：" + SystemInfo.getMinCpuFreq() + "~" + SystemInfo.getMaxCpuFreq());
                appendLog("CPU 个数：" +  SystemInfo.getCpuCoreCount());
                // Resolution is printed as width*height in pixels for this activity's display.
                appendLog("分辨率  ：" + SystemInfo.getWidthPixels(SystemActivity.this) + "*" + SystemInfo.getHeightPixels(SystemActivity.this));
                appendLog("R A M   ：" + SystemInfo.getTotalMemory(SystemActivity.this));

                appendLog("Kernel Version: " + SystemInfo.getKernelVersion());
                appendLog("BluetoothRelease Mac: " + SystemInfo.getBluetoothAddress());
                appendLog("Mac: " + SystemInfo.getMacAddress2(SystemActivity.this));

                SystemInfo.printSystemInfo(SystemActivity.this);

            }
        });


        driverInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new installer is made on every click and given one fixed APK path on the SD
                // card.
                AppInstaller installer = new AppInstaller(SystemActivity.this);
                installer.install("/mnt/sdcard/S050DriverCompatibilityDemo.apk");

            }
        });


        unlockScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemManager.cancelScreenLock();
                appendLog("取消锁屏");
            }
        });

        // sleep
        setSleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input field is final so the Yes handler can read its text after the dialog
                // closes; No does nothing.
                final EditText input = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this)
                        .setTitle("休眠")
                        .setMessage("设置进入休眠时间")
                        .setView(input)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String data = input.getText().toString();
                                // Empty input does nothing. Text that is not a decimal int is
                                // logged and skipped.
                                if(!data.equals("")){
                                    int time;
                                    try {
                                        time = Integer.parseInt(data);
                                    } catch (NumberFormatException e) {
                                        appendLog("请输入正确的时间：" + data);
                                        return;
                                    }
                                    // Integer.parseInt accepts a sign, so "-5" is passed on as -5.
                                    // A value beyond int range, such as "2147483648", throws and
                                    // goes to the error log line instead.
                                    systemManager.setSleepTime(time);
                                }
                            }
                        })
                        .show();
            }
        });

        sleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the value back from SystemManager and logs it with a ms label, so 30000
                // appears as "30000 ms…".
                int time = systemManager.getSleepTime();
                appendLog(time + " ms后进休眠");
            }
        });

        // setAlarm
        setAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this)
                        .setTitle("闹钟")
                        .setMessage("设置闹钟点亮屏幕时间")
                        .setView(input)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String data = input.getText().toString();
                                // Same rule as the sleep dialog: empty input and text that does
                                // not parse as an int are skipped.
                                if(!data.equals("")){
                                    int time;
                                    try {
                                        time = Integer.parseInt(data);
                                    } catch (NumberFormatException e) {
                                        appendLog("请输入正确的时间：" + data);
                                        return;
                                    }
                                    // Passes the parsed int straight through, with the same
                                    // parsing rule as the sleep dialog.
                                    systemManager.setAlarm(time);
                                }
                            }
                        })
                        .show();
            }
        });

        cancelAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                systemManager.cancelAlarm();
                appendLog("取消闹钟");
            }
        });

        // screenSleep
        setScreenSleepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(SystemActivity.this);
                new AlertDialog.Builder(SystemActivity.this)
                        .setTitle("休眠")
                        .setMessage("设置屏幕休眠时间")
                        .setView(input)
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String data = input.getText().toString();
                                if(!data.equals("")){
                                    // Final so the worker thread below can capture the parsed
                                    // value.
                                    final int time;
                                    try {
                                        time = Integer.parseInt(data);
                                    } catch (NumberFormatException e) {
                                        appendLog("请输入正确的时间：" + data);
                                        return;
                                    }

                                    // The dialog returns at once while a background thread calls
                                    // setScreenSleepTime(time, 3) ten times in a row.
                                    new Thread(){
                                        @Override
                                        public void run() {
                                            super.run();
                                            for (int i = 0; i < 10; i++)
                                                systemManager.setScreenSleepTime(time, 3);
                                        }
                                    }.start();

                                }
                            }
                        })
                        .show();
            }
        });

        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the manager directly and logs nothing.
                systemManager.performExtraAction();
            }
        });


    }

    /**
     * Safe to call from any thread because it only posts a message. The handler was built with the
     * UI thread's Looper when the activity was created, so the append to logEdit runs there.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systeminfo);

        // Runs before the listeners exist, so it is done before any install click.
        AppInstaller.init();

        deviceInfo = new SystemInfo();
        // A single shared instance fetched with this activity as its context and used by every
        // power-control listener.
        systemManager = SystemManager.getInstance(this);

        bindViews();
        setListeners();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




}
