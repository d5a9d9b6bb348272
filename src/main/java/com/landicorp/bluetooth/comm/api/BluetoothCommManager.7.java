package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.util.CommVersionInfo;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

    public static final int RESULT_OK = 0;
    public static final int RESULT_ERROR = -1;

    public static final int CODE_TWO = 2;

    private static boolean testMode = false;
    private static boolean noDelay = false;
    /**
     * Each stays -1 until setTestBluetoothParameter applies a preset.
     */
    private static short defaultParamFirst = -1;
    private static short defaultParamSecond = -1;
    private static short defaultParamThird = -1;

    private static boolean closeNoWaitAclDisconnectBroadcast = false;

    private boolean resetFlag = false;

    private int downloadMode;

    private DownloadCallback pendingCallback;
    private DownloadCallback downloadCallback;

    public static final int STATE_CONNECTED = 2;

    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable) {
        CommLog.d("BluetoothCommManager", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
        closeNoWaitAclDisconnectBroadcast = enable;
    }

    /**
     * Only presets 1 to 12 change the three parameters; any other value turns test mode off and
     * keeps the previous parameters.
     */
    public static void setTestBluetoothParameter(boolean testMode, short para) {
        CommLog.d("BluetoothCommManager", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + para);
        BluetoothCommManager.testMode = testMode;
        if (!testMode) {
            return;
        }
        // odd values keep a 3000 ms sleep, even values a 1000 ms sleep
        switch (para) {
            case 1:
                defaultParamSecond = 0;
                defaultParamFirst = 3;
                defaultParamThird = 3000;
                break;
            case 2:
                defaultParamSecond = 0;
                defaultParamFirst = 3;
                defaultParamThird = 1000;
                break;
            case 3:
                defaultParamSecond = 1;
                defaultParamFirst = 3;
                defaultParamThird = 3000;
                break;
            case 4:
                defaultParamSecond = 1;
                defaultParamFirst = 3;
                defaultParamThird = 1000;
                break;
            case 5:
                defaultParamSecond = 0;
                defaultParamFirst = 1;
                defaultParamThird = 3000;
                break;
            case 6:
                defaultParamSecond = 0;
                defaultParamFirst = 1;
                defaultParamThird = 1000;
                break;
            case 7:
                defaultParamSecond = 1;
                defaultParamFirst = 1;
                defaultParamThird = 3000;
                break;
            case 8:
                defaultParamSecond = 1;
                defaultParamFirst = 1;
                defaultParamThird = 1000;
                break;
            case 9:
                defaultParamSecond = 0;
                defaultParamFirst = 2;
                defaultParamThird = 3000;
                break;
            case 10:
                defaultParamSecond = 0;
                defaultParamFirst = 2;
                defaultParamThird = 1000;
                break;
            case 11:
                defaultParamSecond = 1;
                defaultParamFirst = 2;
                defaultParamThird = 3000;
                break;
            case 12:
                defaultParamSecond = 1;
                defaultParamFirst = 2;
                defaultParamThird = 1000;
                break;
            case 13:
                // Preset 13 turns test mode off and sets noDelay, which nothing in this class sets
                // back to false.
                BluetoothCommManager.testMode = false;
                noDelay = true;
                CommLog.d("BluetoothCommManager", "setTestBluetoothParameter--user set no delay");
                break;
            default:
                BluetoothCommManager.testMode = false;
                break;

        }
        // The log shows the stored values even when test mode was just turned off.
        CommLog.d("BluetoothCommManager", "user set btParameter:needPair=" + defaultParamSecond + ",RfCommMethodNum="
                + defaultParamFirst + ",SleepTime=" + defaultParamThird);
    }

    /**
     * Errors are reported to the callback on a separate thread and the method returns without
     * downloading.
     */
    private void downloadFile(final String filePath, DownloadCallback downloadCallbackParam, String hardcfg) {

        CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "filePath=" + filePath + ",hardcfg=" + hardcfg);
        // Reset on every call so an earlier NLP download does not leave mode 1 set.
        downloadMode = 0;
        pendingCallback = downloadCallbackParam;
        downloadCallback = downloadCallbackParam;
        // Only an exact "NLP" or "nlp" suffix selects mode 1; mixed case such as "Nlp" keeps mode
        // 0.
        if (filePath.endsWith("NLP") || filePath.endsWith("nlp")) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "newLand download--0");
            downloadMode = 1;
        }

        byte[] fileBytes = readFile(filePath);
        final int fileLen = fileBytes.length;

        // a single byte is an error marker from readFile
        if (1 == fileLen) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "downLoad FileNotFoundException");
            // Marker 1 reports -4 and marker 2 reports -5; any other single byte returns without
            // calling the callback at all.
            switch (fileBytes[0]) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            // The thread reads the downloadCallback field when it runs, not the
                            // parameter, so a later downloadFile call can change which callback
                            // gets this error.
                            if (downloadCallback != null) {
                                downloadCallback.onDownloadError(-4);
                            }
                        }
                    }.start();
                    break;

                case 2:
                    new Thread() {
                        @Override
                        public void run() {
                            if (downloadCallback != null) {
                                downloadCallback.onDownloadError(-5);
                            }
                        }
                    }.start();
                    break;

                default:
                    break;
            }
            return;
        } else if (fileLen < 16) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "fileLen<16, no surport this file");
            new Thread() {
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-1);
                    }
                }

                ;
            }.start();

            return;
        }

        byte[] mPacket = buildFirmwareImage(fileBytes, hardcfg);

        // A one-byte image holding 1 means no firmware matched hardcfg and is reported as -18; any
        // other result, including another one-byte value, goes on to startDownload.
        if (mPacket.length == 1 && mPacket[0] == 1) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion()
                    + "NOT_FIND_MATCH_FILE");
            new Thread() {
                @Override
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-18);
                    }
                }
            }.start();
            return;
        }

        startDownload(mPacket, downloadCallbackParam);
    }
}
