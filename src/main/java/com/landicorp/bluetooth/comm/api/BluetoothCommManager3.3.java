/*
 * Manages a Bluetooth link through one process-wide instance. getInstance creates that instance
 * and swaps its shared Context. startDiscovery2 turns the adapter on if needed, registers
 * discovery receivers and arms a timer that stops the scan. sendBytes hands outgoing data to the
 * exchange thread, and closeInner tears down every worker thread, handler and receiver before
 * resetting state to idle. Much of the state is static, so every caller shares it, including the
 * Context the disconnect receiver was registered on, the test parameters and the delay value.
 * Condition variables tie the blocking paths to broadcast callbacks: closing waits on
 * aclDisconnectCondition and enabling the adapter waits on enableCondition.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class BluetoothCommManager3 extends CommunicationManagerBase {
    /**
     * Single instance, created by getInstance(Context) on first use; getInstance5 only reads it
     * and returns null before that.
     */
    private static BluetoothCommManager3 instance = null;
    private static String VERSION = "btRaw_1.1.4.0804";
    private final static String TAG = "BluetoothCommManager_raw";
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    public static final int PAIRING_VARIANT_CODE = 1;
    private static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
    /**
     * Static, so one Context is shared by every caller. getInstance replaces it and closeInner
     * unregisters disconnectReceiver from it, so a receiver must be unregistered before the
     * Context changes.
     */
    private static Context context;
    /**
     * Closed again after each wait in closeInner, so the next close blocks until it is opened anew
     * or times out.
     */
    private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
    /**
     * Guards unregisterReceiver so it is only attempted while this flag is true; it is cleared
     * only when unregistering succeeds.
     */
    private static boolean connectReceiverRegistered = false;
    private static boolean aborted2 = false;
    private static Handler ctrlHandler = null;
    private static boolean busy = false;
    private static BluetoothDevice lastDevice = null;

    private static boolean testMode = false;
    /**
     * The three test parameters stay -1 until setTestBluetoothParameter picks a case from 1 to 12.
     */
    private static short defaultParam1 = -1;
    private static short defaultParam2 = -1;
    private static short defaultParam3 = -1;

    private static boolean noDelay = false;
    private static int delayMs = 0;

    private static boolean closeNoWaitAclDisconnect = false;
    private boolean downloading;

    private SetupThread setupThread;
    private int commState;
    private BluetoothAdapter bluetoothAdapter;
    private Lock dataLock = null;
    private boolean openRequested = false;
    private boolean retrying = false;
    /**
     * Connect timeout in milliseconds; both resetConnecting and resetIdle put it back to 5000.
     */
    private long connectTimeout = 5000L;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    private boolean opening = false;
    private CtrlThread ctrlThread = null;

    private ExchangeThread readThread;

    /**
     * Copies the list into a byte array one element at a time, then hands it to the exchange
     * thread; an empty list gives a zero-length write.
     */
    private int sendBytes(List<Byte> list) {
        try {
            byte[] bArr = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                bArr[i] = list.get(i).byteValue();
            }
            readThread.write(bArr);
            return 0;
        } catch (NullPointerException e) {
            CommLog.e(TAG, "exchangeData(CommData commdata)--NullPointerException");
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BluetoothCommManager3.this.sendReady.open();
                }
            }.start();
            return 0;
        }
    }

    /**
     * Order matters: flags are raised first, sendReady is opened to release any blocked sender,
     * then timers, handler loopers and worker threads are stopped before waiting for the ACL
     * disconnect and unregistering the receiver.
     */
    private void closeInner() {
        CommLog.d(TAG, "closeResourceInner");
        busy = true;
        closeRequested = true;
        try {
            // Gives the brief 20 ms pause after closeRequested is set and before sendReady is
            // released.
            Thread.sleep(20);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        sendReady.open();
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (callbackHandler != null) {
            callbackHandler.removeMessages(0);
            // Quitting the looper ends the handler's thread; the handler and its thread are then
            // dropped so a later open must build new ones.
            callbackHandler.getLooper().quit();
            callbackHandler = null;
            unpackThread = null;
        }
        if (ctrlHandler != null) {
            ctrlHandler.removeMessages(0);
            ctrlHandler.getLooper().quit();
            ctrlHandler = null;
            ctrlThread = null;
        }
        if (setupThread != null) {
            // Cancelled first and then interrupted, so a blocking call in the setup thread is also
            // broken off; an exception from interrupt is only logged.
            setupThread.Cancel();
            Thread thread_tmp = setupThread;
            try {
                thread_tmp.interrupt();
            } catch (Exception e) {
                CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:" + e);
            }
            setupThread = null;
        }
        if (readThread != null) {
            readThread.cancel4();
            readThread = null;
        }

        // Start time for the minimum-duration check at the end of this method.
        long tempTime1 = System.currentTimeMillis();
        CommLog.d(TAG, "close--wait ACL disconnect broadcast");
        // Waits at most 3000 ms for aclDisconnectCondition to be opened, then 100 ms more, then
        // closes it so the next close has to wait again.
        aclDisconnectCondition.block(3000L);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        aclDisconnectCondition.close();
        if (!(connectBroadcastThread == null)) {
            connectBroadcastThread.quit();
            connectBroadcastThread = null;
        }else{
            CommLog.d(TAG, "broadcastThreadConnect=null");
        }
        CommLog.d(TAG, "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // Only unregisters when the flag says a registration is live; an IllegalArgumentException
        // means the receiver was not registered and is only logged, and in that case the flag
        // stays true.
        if (connectReceiverRegistered) {
            String str2 = "--unknown Exception catched--58--";
            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e5) {
                str2 = "Receiver not registered--13--";
                CommLog.d(TAG, str2);
            } catch (Exception e6) {
                CommLog.d(TAG, str2);
            }
        }
        // resetIdle sets the comm state to 0, the timeout to 5000 and clears retrying and
        // openRequested, so a new open starts from scratch.
        resetIdle();
        openStarted = false;
        commMode = -1;
        discoveryStarted = false;
        aborted = false;
        lastDevice = null;
        downloading = false;
        if (scanTimeoutTimer != null) {
            CommLog.d(TAG, "cancel mScanTimeoutTimer--9");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        long tempTime2 = System.currentTimeMillis();
        CommLog.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
        // Keeps a close from returning too quickly. If the ACL condition opened after 150 ms, the
        // elapsed time is about 250 ms plus teardown, under 2000, so 1000 ms more is slept. If the
        // 3000 ms wait timed out, the elapsed time is above 3100 ms and no extra sleep happens.
        if (tempTime2 - tempTime1 < 2000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e7) {
                e7.printStackTrace();
            }
        }
        dataLock = null;
        CommLog.d(TAG, "closeResourceInner done");
    }

    /**
     * Synchronized on the instance so two searches cannot interleave. Returns 0 when discovery
     * started, -1 when there is no default adapter, -2 when the adapter could not be enabled, -3
     * when registering a receiver or starting discovery fails, and -4 for a null listener or
     * context.
     */
    public synchronized int startDiscovery2(DeviceSearchListener deviceSearchListener, long scanTimeout2,
                                            Context context) {
        int RESULT_INVALID_PARAMETER = -4;
        int RESULT_BT_DISABLED = -2;
        int RESULT_OTHER_ERROR = -3;

        if (context == null || deviceSearchListener == null) {
            return RESULT_INVALID_PARAMETER;
        }
        // A search left over from an earlier call is reset, and its receiver is unregistered from
        // the old search context before that context is replaced.
        if (searchState != OpenState.NOTSTART) {
            searchState = OpenState.NOTSTART;
            if (searchContext == null) {
                CommLog.e(TAG, "startDiscovery()-1-sSearchDeviceContext==null");
            } else {
                String str = "--unknown Exception catched--2--";
                try {
                    searchContext.unregisterReceiver(discoveryReceiver);
                } catch (IllegalArgumentException e) {
                    str = "Receiver not registered--2--";
                    CommLog.d(TAG, str);
                } catch (Exception e2) {
                    CommLog.d(TAG, str);
                }
            }
        }
        searchContext = context;


        this.searchListener = deviceSearchListener;
        // A fresh map for each search, so results from an earlier scan are not carried over.
        discoveredDevices = new HashMap<String,String>();
        opening = false;
        if (defaultAdapter != null) {
            bondedDevices = defaultAdapter.getBondedDevices();
            for (BluetoothDevice bluetoothDevice : bondedDevices) {
                CommLog.d(TAG, "bondedDevice:name=" + bluetoothDevice.getName() + ",address=" + bluetoothDevice.getAddress());
            }
            // Adapter off: the state receiver is registered on its own HandlerThread so its
            // callbacks do not run on the caller's thread, then enable() is requested.
            if (!defaultAdapter.isEnabled()) {
                CommLog.e(TAG, "Bluetooth is not open,opening now!");
                HandlerThread handlerThread = new HandlerThread("BluetoothOPThread");
                handlerThread.start();
                Handler handler = new Handler(handlerThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e3) {
                    e3.printStackTrace();
                }
                try {
                    searchContext.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, handler);
                } catch (IllegalStateException e4) {
                    e4.printStackTrace();
                    CommLog.e(TAG, "startDiscovery-IllegalStateException--4-1-");
                    handlerThread.quit();
                    return RESULT_OTHER_ERROR;
                } catch (Exception e5) {
                    CommLog.e(TAG, "registerReceiver-unknow Exception catched--1--");
                    handlerThread.quit();
                    return RESULT_OTHER_ERROR;
                }

                // A refused enable request unregisters the state receiver and quits its thread
                // before returning -2.
                if (!defaultAdapter.enable()) {
                    CommLog.e(TAG, "Bluetooth is opening failed !");
                    String str2 = "--unknown Exception catched--3--";
                    try {
                        searchContext.unregisterReceiver(stateReceiver);
                    } catch (IllegalArgumentException e6) {
                        str2 = "IllegalArgumentException";
                        CommLog.d(TAG, str2);
                    } catch (Exception e7) {
                        CommLog.d(TAG, str2);
                    }
                    handlerThread.quit();
                    return RESULT_BT_DISABLED;
                }
                // Waits up to 10 s for enableCondition to be opened, then closes it for the next
                // use. Even after a timeout the code carries on, and the result then depends only
                // on bondSucceeded.
                enableCondition.block(10000L);
                enableCondition.close();
                handlerThread.quit();
                String str3 = "--unknown Exception catched--4--";
                try {
                    searchContext.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e8) {
                    str3 = "IllegalArgumentException";
                    CommLog.d(TAG, str3);
                } catch (Exception e9) {
                    CommLog.d(TAG, str3);
                }
                // When bondSucceeded is still false after the wait, the search is not started and
                // -2 is returned.
                if (!bondSucceeded) {
                    return RESULT_BT_DISABLED;
                }
            }
            // Discovery that is already running is cancelled before a new one is started.
            if (defaultAdapter.isDiscovering()) {
                CommLog.e(TAG, "startDiscovery()--is discovering, cancelDisCovery");
                defaultAdapter.cancelDiscovery();
            }
            String str4 = "--unknown Exception catched--5--";
            try {
                // Unregisters first so that the three registrations below do not stack on top of
                // an earlier registration of the same receiver.
                searchContext.unregisterReceiver(discoveryReceiver);
            } catch (IllegalArgumentException e10) {
                str4 = "Receiver not registered--3--";
                CommLog.d(TAG, str4);
            } catch (Exception e11) {
                CommLog.d(TAG, str4);
            }
            try {
                // One receiver is registered three times, once per action, so it receives
                // found-device, started and finished broadcasts.
                searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                searchContext.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            } catch (IllegalStateException e12) {
                e12.printStackTrace();
                CommLog.e(TAG, "startDiscovery-IllegalStateException--4-2-");
                return RESULT_OTHER_ERROR;
            } catch (Exception e13) {
                CommLog.e(TAG, "registerReceiver-unknow Exception catched--2--");
                return RESULT_OTHER_ERROR;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e14) {
                e14.printStackTrace();
            }
            CommLog.d(TAG, "Scanning timeout=" + scanTimeout2);
            // Clamps the scan timeout to at least 2000 ms: 500 becomes 2000, while 8000 stays
            // 8000.
            long scanTimeout3 = scanTimeout2 >= 2000 ? scanTimeout2 : 2000L;
            // Any timer from an earlier search is cancelled so only one ScanTimeoutTask is ever
            // pending.
            if (scanTimeoutTimer != null) {
                CommLog.d(TAG, "cancel mScanTimeoutTimer--1");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }
            scanTimeoutTimer = new Timer();
            scanTimeoutTimer.schedule(new ScanTimeoutTask(), scanTimeout3);

			/* Activates the device's discovery */
            if (defaultAdapter.startDiscovery()) {
                return 0;
            }
            CommLog.e(TAG, "mBluetoothAdapter.startDiscovery() failed");
            // When startDiscovery() fails, the discovery receiver is unregistered again before
            // returning -3.
            if (searchContext == null) {
                CommLog.e(TAG, "startDiscovery()-2-sSearchDeviceContext==null");
            } else {
                String str5 = "--unknown Exception catched--6--";
                try {
                    searchContext.unregisterReceiver(discoveryReceiver);
                } catch (IllegalArgumentException e15) {
                    str5 = "Receiver not registered--4--";
                    CommLog.d(TAG, str5);
                } catch (Exception e16) {
                    CommLog.d(TAG, str5);
                }
            }
            return RESULT_OTHER_ERROR;
        } else {
            return -1;
        }
    }

    /**
     * Runs on the Timer's thread once the clamped scan timeout has passed and stops the search
     * through stopDiscovery4.
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            CommLog.e(TAG, "ScanTimeoutTask--run()");
            stopDiscovery4();
        }
    }

    private CallbackThread unpackThread = null;
    private Handler callbackHandler = null;
    /**
     * Opened by closeInner and by the null-thread path of sendBytes, which releases any thread
     * blocked on it.
     */
    private ConditionVariable sendReady = null;
    private boolean openStarted = false;
    /**
     * Set by closeInner before the teardown starts.
     */
    private boolean closeRequested = false;
    private Timer heartbeatTimer = null;
    private int commMode = -1;

    /**
     * get the single instance, creating it on first use; a different context
     * replaces the stored one
     */
    public static synchronized BluetoothCommManager3 getInstance(Context ctx) {
        CommLog.d(TAG, "getInstance(Context ctx) begin!Context=" + ctx);
        String version = "BluetoothManager_raw version=" + VERSION;
        // Only the first call constructs the instance; later calls with a different Context
        // unregister disconnectReceiver from the old Context before storing the new one, since a
        // receiver must be unregistered from the Context it was registered on.
        if (instance == null) {
            CommLog.d(TAG, "mBtCommManager == null, creat a new mBtCommManager!");
            instance = new BluetoothCommManager3(ctx);
        } else if (ctx != instance.getCurrentContext()) {
            CommLog.d(TAG, "context is not equal last, refresh it!");
            CommLog.d(TAG, "getInstance()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
            if (connectReceiverRegistered && disconnectReceiver != null) {
                CommLog.d(TAG, "unregister bluetoothConnectStateRequest Receiver");
                String str = "--unknown Exception catched--1--";
                try {
                    // Uses the stored static context, that is the old one, because
                    // setCurrentContext only runs after this block.
                    context.unregisterReceiver(disconnectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    str = "Receiver not registered--1--";
                    CommLog.d(TAG, str);
                } catch (Exception e) {
                    CommLog.d(TAG, str);
                }
            }
            instance.setCurrentContext(ctx);
        }
        return instance;
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * get the single instance of BluetoothCommManager3
     */
    public static BluetoothCommManager3 getInstance5() {
        CommLog.d(TAG, "getInstance() begin!");
        String version = "BluetoothManager_raw version=" + VERSION;
        // Returns instance as it stands, which is null before getInstance(Context) has run.
        return instance == null ? null : instance;
    }

    private void setCurrentContext(Context ctx) {
        context = ctx;
    }

    private Context getCurrentContext() {
        return context;
    }

    private void setCommState(int state) {
        this.commState = state;
    }

    private int getCommState() {
        return commState;
    }

    /**
     * Puts the comm state to 2 with a fresh 5000 ms timeout and no retry, but unlike resetIdle
     * leaves openRequested as it is.
     */
    private void resetConnecting() {
        connectTimeout = 5000L;
        setCommState(2);
        retrying = false;
    }

    /**
     * Returns to comm state 0 and also clears openRequested, so no pending open survives.
     */
    private void resetIdle() {
        connectTimeout = 5000L;
        setCommState(0);
        retrying = false;
        openRequested = false;
    }

    /**
     * Reads the parameters from filesDir/btCommParam/btCommParams.xml. Returns null when the file
     * is absent or store.load reports failure, otherwise the parameters the store holds.
     */
    private BluetoothCommParam loadParam(Context context) {
        CommParamStore store = new CommParamStore();
        File dir = context.getFilesDir();
        File folder = new File(dir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(dir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        if (!btComParFile.exists()) {
            String str = TAG;
            CommLog.d(str, "load-- " + btComParFile.toString() + ",not exist ");
            return null;
        }
        CommLog.d(TAG, "Load path = " + btComParFile.getAbsolutePath());
        if (store.load(btComParFile.getAbsolutePath())) {
            CommLog.d(TAG, "load path success!");
            CommLog.d(TAG, "load--commparams = " + store.getParams().toString());
            return store.getParams();
        }
        CommLog.d(TAG, "load--load path failure!");
        return null;
    }

    /**
     * Writes params to the same file loadParam reads. Returns true only when store.save succeeds.
     */
    private boolean saveParam(Context context, BluetoothCommParam params) {
        CommParamStore store = new CommParamStore(params);
        CommLog.d(TAG, "save par to filesystem,BluetoothCommParam.rfCommMethod=" + params.XCP_getRfCommMethod() + ",BluetoothCommParam.sleepTime=" + params.XCP_getSleepTime() + ",BluetoothCommParam.needPair=" + params.XCP_getNeedPair());
        File dir = context.getFilesDir();
        File folder = new File(dir.getPath() + File.separator + "btCommParam");
        File btComParFile = new File(dir.getPath() + File.separator + "btCommParam" + File.separator + "btCommParams.xml");
        // The folder and an empty file are created only when the folder is missing; if the folder
        // exists, writing the file is left to store.save.
        if (!folder.exists()) {
            folder.mkdirs();
            try {
                btComParFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                CommLog.d(TAG, "save--btComParFile.createNewFile() failure!---IOException");
                return false;
            }
        }
        CommLog.d(TAG, "save path = " + btComParFile.getAbsolutePath());
        if (store.save(btComParFile.getAbsolutePath())) {
            CommLog.d(TAG, "save path success!");
            return true;
        }
        CommLog.d(TAG, "save path failure!");
        return false;
    }

    /**
     * get the newest delay value
     */
    public static int getDelay() {
        // Static, so the value is shared by all callers; it is 0 until setDelay is called.
        return delayMs;
    }

    /**
     * set the delay value
     */
    public static void setDelay(int delay) {
        delayMs = delay;
    }

    /**
     * Sets whether closing skips waiting for the ACL disconnected broadcast.
     */
    public static void setCloseNoWaitAclDisconnect(boolean enable) {
        CommLog.d(TAG, "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
        // Static flag stored for the whole process.
        closeNoWaitAclDisconnect = enable;
    }

    /**
     * Set test mode. para 1~12 choose the RfComm method (1~4: 3, 5~8: 1,
     * 9~12: 2), the need-pair flag and the sleep time (3000 for odd para,
     * 1000 for even para); 13 turns test mode off and sets no delay; any
     * other value turns test mode off.
     */
    public static void setTestBluetoothParameter(boolean testMode2, short para) {
        CommLog.d(TAG, "setTestBluetoothParameter:testMode=" + testMode2 + ",para=" + para);
        // testMode is assigned before the switch, so an unknown para or 13 first sets it and then
        // turns it back off.
        testMode = testMode2;
        // With testMode2 false, none of the three parameters change; they keep the values of the
        // last call with test mode on.
        if (testMode2) {
            switch (para) {
                // Example: para 7 gives needPair 1, RfComm method 1 and sleep time 3000, since 7
                // lies in 5 to 8 and is odd.
                case 1:
                    defaultParam2 = 0;
                    defaultParam1 = 3;
                    defaultParam3 = 3000;
                    break;
                case 2:
                    defaultParam2 = 0;
                    defaultParam1 = 3;
                    defaultParam3 = 1000;
                    break;
                case 3:
                    defaultParam2 = 1;
                    defaultParam1 = 3;
                    defaultParam3 = 3000;
                    break;
                case 4:
                    defaultParam2 = 1;
                    defaultParam1 = 3;
                    defaultParam3 = 1000;
                    break;
                case 5:
                    defaultParam2 = 0;
                    defaultParam1 = 1;
                    defaultParam3 = 3000;
                    break;
                case 6:
                    defaultParam2 = 0;
                    defaultParam1 = 1;
                    defaultParam3 = 1000;
                    break;
                case 7:
                    defaultParam2 = 1;
                    defaultParam1 = 1;
                    defaultParam3 = 3000;
                    break;
                case 8:
                    defaultParam2 = 1;
                    defaultParam1 = 1;
                    defaultParam3 = 1000;
                    break;
                case 9:
                    defaultParam2 = 0;
                    defaultParam1 = 2;
                    defaultParam3 = 3000;
                    break;
                case 10:
                    defaultParam2 = 0;
                    defaultParam1 = 2;
                    defaultParam3 = 1000;
                    break;
                case 11:
                    defaultParam2 = 1;
                    defaultParam1 = 2;
                    defaultParam3 = 3000;
                    break;
                case 12:
                    defaultParam2 = 1;
                    defaultParam1 = 2;
                    defaultParam3 = 1000;
                    break;
                case 13:
                    // Case 13 leaves the three parameters as they were and sets noDelay, which
                    // nothing here clears again.
                    testMode = false;
                    noDelay = true;
                    CommLog.d(TAG, "setTestBluetoothParameter--user set no delay");
                    break;
                default:
                    testMode = false;
                    break;
            }
            // Logged for every value of para while testMode2 is true, including 13 and unknown
            // values, so it can show stale or -1 values.
            CommLog.d(TAG, "user set btParameter:needPair=" + defaultParam2 + ",RfCommMethodNum=" + defaultParam1 + ",SleepTime=" + defaultParam3);
        }
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Returns -1 until a test case from 1 to 12 has been chosen, and keeps the last chosen value
     * after test mode is turned off.
     */
    public static short getRfCommMethod() {
        return defaultParam1;
    }

    public static short getNeedPair() {
        return defaultParam2;
    }

    public static short getSleepTime() {
        return defaultParam3;
    }

    private Set<BluetoothDevice> bondedDevices;

    /**
     * searchState is put back to NOTSTART in startDiscovery2 whenever it holds another value.
     */
    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    private Map<String, String> discoveredDevices;
    private DeviceSearchListener searchListener;
    /**
     * Read after the enable wait in startDiscovery2; while it is false the search returns -2.
     */
    private boolean bondSucceeded;
    private Context searchContext;
    private BluetoothAdapter defaultAdapter;
    /**
     * Blocked on for up to 10 s while the adapter is being enabled, and closed after each wait.
     */
    private ConditionVariable enableCondition;
    private boolean discoveryStarted;
    private boolean aborted;
    /**
     * Scheduled by startDiscovery2 to stop the scan; cancelled and cleared by a new search and by
     * closeInner.
     */
    private Timer scanTimeoutTimer;

    private OpenState searchState;

    /**
     * Registered for the found, started and finished discovery actions, and unregistered before
     * each new registration and when starting discovery fails.
     */
    private final BroadcastReceiver discoveryReceiver;

    /**
     * Registered only while startDiscovery2 waits for the adapter to turn on, and unregistered on
     * every path out of that wait.
     */
    private final BroadcastReceiver stateReceiver;

}
