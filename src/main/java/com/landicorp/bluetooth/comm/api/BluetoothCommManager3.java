/*
 * Bluetooth link manager built on the system Bluetooth API, extending CommunicationManagerBase.
 * Received byte arrays are posted to a dedicated looper thread, which hands them to the
 * CommunicationCallBack. Small handlers fetch the default adapter on a chosen looper and report
 * the end of a device search once. A static receiver watches connection-state and ACL-disconnect
 * broadcasts for lastDevice, forwards each disconnect to ctrlHandler as a message with arg1 20,
 * and releases aclDisconnectCondition while a close is pending. Static fields are shared by every
 * instance of the class.
 */
package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.download.BluetoothDownloader;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

/**
 * 系统API方式蓝牙通讯
 *
 * @see BluetoothCommParam
 */
public class BluetoothCommManager3 extends CommunicationManagerBase {

    /**
     * Progress of a device search, kept in searchState.
     */
    private enum TaskState {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * 回调线程，把收到的数据交给通讯回调
     */
    private class CallbackThread extends Thread {
        /**
         * Runs a message loop on its own thread so callback code never runs on the thread that
         * posts the data.
         */
        @Override
        public void run() {
            // Looper.prepare must come first: the no-argument Handler constructor binds to the
            // current thread's looper and fails if none exists.
            Looper.prepare();
            // callbackHandler is assigned from inside this thread, so it stays null until run()
            // reaches this point.
            BluetoothCommManager3.this.callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    String log = "CallbackThread handleMessage msg.what=:" + message.what;
                    // Only what 1 carries a payload, and obj must then be a byte[]; other message
                    // codes are ignored.
                    if (message.what == 1) {
                        byte[] data = (byte[]) message.obj;
                        String lenLog = "Callback data len=" + data.length;
                        // With no callback registered, the received bytes are dropped.
                        if (BluetoothCommManager3.this.callback != null) {
                            BluetoothCommManager3.this.callback.onReceive(data);
                        }
                    }
                }
            };
            // Blocks here handling posted messages until the looper quits.
            Looper.loop();
        }
    }

    /**
     * 在指定线程中获取默认蓝牙适配器
     */
    private class AdapterHandler extends Handler {
        /**
         * The looper decides which thread calls BluetoothAdapter.getDefaultAdapter().
         */
        public AdapterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // The monitor must be held to call notify, which wakes one thread waiting on
            // defaultAdapterLock after defaultAdapter has been stored.
            synchronized (BluetoothCommManager3.this.defaultAdapterLock) {
                // Matches MSG_WHAT_GET_ADAPTER; any other code only takes and releases the lock.
                if (message.what == 1) {
                    BluetoothCommManager3.this.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothCommManager3.this.defaultAdapterLock.notify();
                }
                return;
            }
        }
    }

    /**
     * 搜索结束（停止搜索或超时）处理
     */
    private class DiscoveryHandler extends Handler {
        @SuppressLint("HandlerLeak")
        public DiscoveryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Takes discoveryLock so the check and the setting of discoverCompleteNotified happen
            // as one step.
            synchronized (BluetoothCommManager3.this.discoveryLock) {
                // Matches MSG_WHAT_DISCOVER; with no searchListener the message is ignored.
                if (message.what == 1 && BluetoothCommManager3.this.searchListener != null) {
                    CommLog.d(LOG_TAG, "complete search because stopDiscovery or timeout");
                    // Guards against a double report: once the flag is true, later stop or timeout
                    // messages call nothing.
                    if (!BluetoothCommManager3.this.discoverCompleteNotified) {
                        BluetoothCommManager3.this.searchListener.discoverComplete();
                        BluetoothCommManager3.this.discoverCompleteNotified = true;
                    }
                }
                return;
            }
        }
    }

    private static final String BLUETOOTH_TYPE = "bluetooth";

    /**
     * Classpath path of the parameter resource.
     */
    private static final String PARAMS_XML_PATH = "com/landicorp/liu/comm/api/BluetoothCommParams.xml";

    /**
     * 配对模式
     */
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    private static final int CODE_0 = 0;

    private static final int CODE_1 = 1;

    private static final int CODE_2 = 2;
    private static final int CODE_3 = 3;
    private static final int CODE_4 = 4;
    private static final int CODE_5 = 5;
    private static final int CODE_6 = 6;

    /**
     * Both message codes are 1, but they go to different handlers, so they do not collide.
     */
    private static final int MSG_WHAT_GET_ADAPTER = 1;

    private static final int MSG_WHAT_DISCOVER = 1;

    public static final int PAIRING_VARIANT_CODE = 1;

    private static final String LOG_TAG = "BluetoothCommManager_raw";

    private static String VERSION = "btRaw_1.1.4.0804";

    private static BluetoothCommManager3 instance;

    private static Context globalContext;

    /**
     * Same action strings the platform uses for pairing requests and for adapter connection-state
     * changes.
     */
    private static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    private static final String ACTION_CONNECTION_STATE_CHANGED = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";

    /**
     * Static so the static receiver can open it; open() releases any thread blocked on it.
     */
    private static ConditionVariable aclDisconnectCondition = new ConditionVariable();
    /** SPP（Serial Port Profile）串口协议id号 */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Static flags shared by all instances, unlike the per-instance state below.
     */
    private static boolean pairingDone = false;

    private static boolean scanInProgress = false;
    /** 控制句柄 */
    private static Handler ctrlHandler = null;

    private static boolean closeDeviceRequested = false;

    private static BluetoothDevice lastDevice = null;

    private static boolean testMode = false;

    /**
     * The three defaults start at -1.
     */
    private static short defaultParam1 = -1;

    private static short defaultParam2 = -1;

    private static short defaultParam3 = -1;

    private static boolean noDelay = false;

    private static int delayMs = 0;

    private static boolean closeNoWaitAclDisconnect = false;

    /**
     * 蓝牙断开广播接受
     */
    private static BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Built once and logged. The state branches may overwrite it.
            String log = "receive disconnect state change broadcast:" + intent.getAction();
            CommLog.e(LOG_TAG, log);

            // Broadcasts without a device extra are ignored.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                CommLog.d(LOG_TAG, "device is null");
                return;
            }

            // Only broadcasts about lastDevice go on. Events for any other device are logged and
            // dropped.
            CommLog.e(LOG_TAG, "BluetoothDevice=" + device);
            CommLog.e(LOG_TAG, "btDeviceCmp=" + lastDevice);
            // 判断接收到的蓝牙设备是否就是当前在使用的。
            if (!lastDevice.equals(device)) {
                CommLog.e(LOG_TAG, "BluetoothDevice is not equal last,exit");
                return;
            } else {
                CommLog.d(LOG_TAG, "BluetoothDevice equal last,coutinue...");
            }

            if (intent.getAction().equals(ACTION_CONNECTION_STATE_CHANGED)) {
                // 表示当前的连接状态

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
                CommLog.d(LOG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + state);
                switch (state) {
                    case BluetoothAdapter.STATE_CONNECTED:
                        log = "STATE_CONNECTED";
                        CommLog.e(LOG_TAG, log);
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        log = "STATE_CONNECTING";
                        CommLog.e(LOG_TAG, log);
                        break;
                    // Only a full disconnect is acted on. The connected, connecting and
                    // disconnecting states are just logged.
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        CommLog.e(LOG_TAG, "disconnect state change--STATE_DISCONNECTED");
                        if (ctrlHandler != null) {
                            // what keeps its obtained default; ctrlHandler has to tell this event
                            // apart by arg1 20 and a null obj.
                            Message msg_ctrl = ctrlHandler.obtainMessage();
                            msg_ctrl.arg1 = 20;
                            msg_ctrl.obj = null;
                            msg_ctrl.sendToTarget();
                        }

                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        log = "STATE_DISCONNECTING";
                        CommLog.e(LOG_TAG, log);
                        break;

                }
            }

            // A broadcast carries a single action, so each one sends at most one arg1 20 message
            // through either branch.
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {

                CommLog.d(LOG_TAG, "receive disconnect state change broadcast:" + BluetoothDevice.ACTION_ACL_DISCONNECTED);
                if (ctrlHandler != null) {
                    Message msg_ctrl = ctrlHandler.obtainMessage();
                    msg_ctrl.arg1 = 20;
                    msg_ctrl.obj = null;
                    msg_ctrl.sendToTarget();
                }

                // Releases a thread waiting for the link to drop, but only while a close is
                // requested; otherwise the condition stays as it is.
                if (closeDeviceRequested && aclDisconnectCondition != null) {
                    CommLog.d(LOG_TAG, "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
                    aclDisconnectCondition.open();
                }

            }

        }
    };

    private ReadThread readThread;
    private SendThread sendThread;
    private int commMode;
    /**
     * Client socket for the connection. The SPP UUID above identifies the serial-port service.
     */
    private BluetoothSocket socket; // 客户端获取的连接
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Start null, so anything using the read and write locks has to create them first.
     */
    private Lock readLock = null;
    private Lock writeLock = null;
    private boolean opened = false;
    private boolean connected = false;
    private boolean closing = false;
    private ConditionVariable openCondition = null;
    private ConditionVariable closeCondition = null;
    /**
     * Timeout in milliseconds, 5000 until changed.
     */
    private long timeoutMillis = 5000L;
    private CommunicationCallBack callback = null;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    private boolean searchStarted = false;
    private boolean searchStopped = false;
    private boolean discoverCompleteNotified = false;
    /**
     * The four parameter values start at -1.
     */
    private short paramValue1 = -1;
    private short paramValue2 = -1;
    private short paramValue3 = -1;
    private short paramValue4 = -1;
    private ConnectThread connectThread = null;
    private CallbackThread callbackThread = null;
    /**
     * Set by CallbackThread.run(). Posting data needs it non-null, which depends on that thread
     * having started.
     */
    private Handler callbackHandler = null;
    private ConditionVariable connectCondition = null;
    private BluetoothCommParam commParam = null;
    private ConditionVariable pairCondition = null;
    /**
     * Pairing PIN, "0000" until changed.
     */
    private String pinCode = "0000";
    private boolean autoPair = false;
    private boolean pairingStarted = false;
    private boolean pairingFinished = false;
    private Timer timer = null;
    private int lastState = -1;
    private int maxRetry;
    private int retryInterval;
    private boolean cancelled;
    private boolean reconnecting;
    private BluetoothDevice device;
    private int bondState;
    private boolean bonding;
    private Timer searchTimer;
    private Set<BluetoothDevice> bondedDevices;
    /**
     * Byte buffers for the two directions. The lock objects and wait flags below sit beside them.
     */
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> sendBuffer;
    private Object readSyncLock;
    private Object writeSyncLock;
    private boolean readWaiting;
    private boolean writeWaiting;
    private boolean exchanging;
    private BluetoothDownloader downloader;
    private DownloadCallback downloadCallback;
    private boolean downloading;
    private CommunicationManagerBase.DeviceSearchListener searchListener;
    private Map<String, String> deviceMap;
    private boolean searchByName;
    private ConditionVariable searchCondition;
    private Context context;
    /**
     * TaskState of the current device search.
     */
    private TaskState searchState;
    /**
     * Filled in by AdapterHandler under defaultAdapterLock, which is also the monitor waiters use.
     */
    private BluetoothAdapter defaultAdapter;
    private AdapterHandler adapterHandler;
    /**
     * Waiters for defaultAdapter must wait on this object; AdapterHandler notifies it.
     */
    private Object defaultAdapterLock;
    private DiscoveryHandler discoveryHandler;
    /**
     * Shared by DiscoveryHandler to keep discoverCompleteNotified consistent.
     */
    private Object discoveryLock;
    private BroadcastReceiver searchReceiver;
    private BroadcastReceiver pairingReceiver;
    private BroadcastReceiver bondReceiver;
    private CalibrateParamCallback calibrateCallback;
    private String calibrateKey;
    /**
     * Two numeric values kept with calibrateKey for the calibration callback.
     */
    private double calibrateValue1;
    private double calibrateValue2;
    private BluetoothCommParam defaultCommParam;
    private boolean calibrating;
    private boolean calibrated;
}
