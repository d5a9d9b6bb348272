package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class opens a Bluetooth link to one device by MAC address. It turns the adapter on if
 * needed, bonds when required, and starts the connection and data threads. It reports RESULT_OK,
 * RESULT_ERROR, RESULT_FAILED or -3.
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
    /**
     * 操作成功的返回值
     */
    public static final int RESULT_OK = 0;

    /**
     * This holds the same key as BluetoothDevice.EXTRA_PAIRING_VARIANT.
     */
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    /**
     * All receivers are registered and unregistered on this context.
     */
    private static Context appContext;

    /**
     * 状态已连接
     */
    public static final int STATE_CONNECTED = 2;

    private BluetoothAdapter bluetoothAdapter;

    public static final int RESULT_ERROR = -1;

    public static final int RESULT_FAILED = -2;

    private Lock openLock = null;// 打开端口锁，至此只有一个线程在尝试open
    private Lock dataLock = null;
    private boolean connected2 = false;
    private boolean closing = false;

    private boolean setupSucceeded = false;
    private ConditionVariable connectCondition = null;
    private ConditionVariable pairCondition = null;

    private CommunicationCallBack callback = null;

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;

    // connect HandlerThread
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;

    private SetupConnectionThread connectThread;
    private UnpackDataThread unpackThread = null;
    private CtrlThread ctrlThread = null;

    private ConditionVariable timeoutCondition = null;

    private boolean connectFailed = false;
    private boolean bondedLastTime = false;
    private boolean aborted = false;
    private boolean openInProgress = false;
    private boolean breakRequested = false;
    /**
     * The default is -1. Only 0 bypasses bonding in openDevice.
     */
    private short pairingDisabled = -1;
    private short pairResult = -1;
    private int retryCount = 0;

    private String macAddress = null;
    private boolean userBreak = false;


    private int connectAttempts = 0;

    private boolean closeRequested = false;

    private int commMode = -1;// 0为主从,1为双工

    private boolean bondFailed = false;
    private BluetoothDevice remoteDevice = null;
    private int bondAttempts = 0;
    private int bondState2 = 0;
    private boolean resetFlag = false;
    private Timer scanTimeoutTimer = null;
    private FrameField frameState;
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> sendBuffer;
    private FrameBuffer frameParser2;
    private byte checksum;
    private Object bufferLock;
    private boolean breakOpen;
    private boolean pairing;
    private int bondState;
    private boolean bondSucceeded;
    private ConditionVariable enableCondition;
    private BluetoothAdapter defaultAdapter;
    private final BroadcastReceiver adapterStateReceiver;
    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver;

    /**
     * These static flags are shared by every instance, unlike the per-instance state above.
     */
    private static boolean connectReceiverRegistered = false;
    private static boolean connectAborted = false;

    private static boolean closing2 = false;

    private static BluetoothDevice connectedDevice = null; // 记录最后一次连接既或成功连接的device
    private static boolean noDelay = false;

    @Override
    public int openDevice(String identifiers, CommunicationCallBack callBack, CommunicationMode mode) {
        long time = 0L;
        // Every return inside this block must first release openLock. Any new early exit has to
        // unlock it too, or the next open will block on the lock.
        synchronized (BluetoothCommManager.this) {

            openLock.lock();
            // Once a connection is established, later calls return RESULT_OK at once without
            // touching any state.
            if (connected2) {
                openLock.unlock();
                return 0;
            }
            CommLog.d("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
            CommLog.d("BluetoothCommManager", "mac=" + identifiers);

            // DUPLEX maps to commMode 1 and MASTERSLAVE to 0. Any other mode returns -3 before any
            // per-open state is reset.
            if (mode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");

            } else {
                if (mode == CommunicationMode.MODE_MASTERSLAVE) {
                    commMode = 0;
                    CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
                } else {

                    CommLog.d("BluetoothCommManager", "opening device--CommunicationMode error");
                    openLock.unlock();
                    return -3;
                }
            }

            // The per-open flags and counters are all reset before the address is checked. A
            // rejected address still leaves them reset.
            openInProgress = true;
            CommunicationManagerBase.stopSearchDevices();
            macAddress = identifiers;
            callback = callBack;

            userBreak = false;
            retryCount = 0;
            connectAttempts = 0;
            bondState = -1;
            bondFailed = false;
            pairCondition = new ConditionVariable();
            bondAttempts = 0;
            breakOpen = false;
            connectAborted = false;
            pairing = false;

            // Each open gets a new dataLock, so the lock is not carried over from an earlier
            // connection.
            dataLock = new ReentrantLock();
            closing2 = false;
            connectFailed = false;
            aborted = false;
            breakRequested = false;
            bondState2 = 0;
            pairResult = -1;
            resetFlag = false;
            // A scan timeout timer left over from an earlier call is cancelled, so it cannot fire
            // during this open.
            if (scanTimeoutTimer != null) {
                CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }

            // Frame decoding restarts at STX with empty receive and send buffers, a new
            // FrameBuffer and a zero checksum. This reset is done under bufferLock.
            synchronized (bufferLock) {
                frameState = FrameField.STX;
                receiveBuffer.clear();
                sendBuffer.clear();
                frameParser2 = new FrameBuffer();
                checksum = 0;
            }
            // A malformed MAC address returns -1, the RESULT_ERROR value, before the adapter is
            // used.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
                CommLog.e("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
                openLock.unlock();
                return -1;
            }
            bluetoothAdapter = defaultAdapter;// 获取默认蓝牙
            // The device is also kept in the static connectedDevice, which is shared across
            // instances.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifiers);
            remoteDevice = device;
            connectedDevice = device;

            if (!bluetoothAdapter.isEnabled()) {// 判断蓝牙是否打开
                CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

                HandlerThread adapterStateThread = new HandlerThread("BluetoothOPThread");
                adapterStateThread.start();

                Handler adapterStateHandler = new Handler(adapterStateThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                try {
                    appContext.registerReceiver(adapterStateReceiver,
                            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, adapterStateHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "IllegalStateException--1-5-");
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }
                // If enable() is refused, the state receiver and its thread are undone before
                // returning, so nothing stays registered.
                if (!bluetoothAdapter.enable()) {// 打开蓝牙设备
                    CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        CommLog.d("BluetoothCommManager", "IllegalArgumentException");
                    } catch (Exception e) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--41--");
                    }
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                // 等待蓝牙打开，最多10秒
                enableCondition.block(1000 * 10);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--42--");
                }
                adapterStateThread.quit();

                // The open fails unless bondSucceeded is true once the enable wait is over.
                if (!bondSucceeded) {
                    openLock.unlock();
                    return RESULT_FAILED;
                }
            }

            // An ongoing discovery is cancelled before connecting. Discovery slows down connection
            // attempts on Android.
            if (bluetoothAdapter.isDiscovering()) {// 判断蓝牙设备是否在搜索，如果处于搜索状态，取消本次搜索
                CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }

            // 注册broadcastReceiver 监听 ACTION_PAIRING_REQUEST
            this.broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            this.broadcastThread.start();

            this.broadcastHandler = new Handler(broadcastThread.getLooper());
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The highest priority puts this receiver first among receivers of ordered deliveries
            // of these actions.
            intent.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(pairingReceiver, intent, null, this.broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager", "IllegalStateException--2-5-");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }
            closeRequested = false;

            CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

            // The unregister comes first so a registration left over from an earlier open cannot
            // be doubled. An IllegalArgumentException here only means nothing was registered. The
            // flag is static, so it is shared by every instance.
            if (!connectReceiverRegistered) {
                /** Connection broadcast listening */
                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "Receiver not registered--8--");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--43--");
                }

                // 注册broadcastReceiver 监听 ACTION_ACL_DISCONNECTED
                this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                this.connectBroadcastThread.start();
                this.connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
                IntentFilter intent1 = new IntentFilter();
                intent1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                intent1.setPriority(Integer.MAX_VALUE);
                try {
                    appContext.registerReceiver(aclReceiver, intent1, null, this.connectBroadcastHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "IllegalStateException--3-5-");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e2) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--44--");
                    }
                    this.connectBroadcastThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e2) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--44--");
                    }
                    this.connectBroadcastThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                connectReceiverRegistered = true;
            }

            setupSucceeded = false;
            connectThread = new SetupConnectionThread(device);
            CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
            // Discovery is cancelled again just before the connect thread can start.
            bluetoothAdapter.cancelDiscovery();

            CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);

            // A value of 0 skips bonding and connects directly. The field starts at -1, which does
            // not skip bonding.
            if (pairingDisabled == 0) {// 根据par 文件,如果当前手机不支持pairing
                CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
                connectThread.setDaemon(true);
                connectThread.start();

            } else {
                // Any bond state other than BOND_NONE, including bonding in progress, is treated
                // as already bonded and connects without createBond.
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    // 已经配对过的蓝牙
                    bondedLastTime = true;
                    CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
                    connectThread.setDaemon(true);
                    connectThread.start();
                } else {
                    bondedLastTime = false;
                    try {

                        // A createBond that returns false does not abort the open. The connection
                        // is still attempted unbonded.
                        if (!BondUtils.createBond(device.getClass(), device)) {
                            CommLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
                            // This waits up to 40 seconds for pairCondition to be opened. The
                            // return value is true if it was signalled and false on timeout. The
                            // condition is then dropped, and the next openDevice call creates a
                            // fresh one.
                            boolean ret = pairCondition.block(1000 * 40);
                            pairCondition.close();
                            pairCondition = null;
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                connectThread.setDaemon(true);
                                connectThread.start();
                            } else {
                                CommLog.log("BluetoothCommManager", "pairing=" + pairing + ",block ret=" + ret + ",creabBondCount="
                                        + bondAttempts);
                                boolean isPairing = pairing;
                                // This is reached only when the device is still not bonded after
                                // the wait. If pairing was seen, or the condition was signalled
                                // with fewer than 6 bond attempts, the open is abandoned. If it
                                // was signalled with 6 or more attempts, or the wait simply timed
                                // out without pairing, the connection is still tried.
                                if (isPairing || ret) {
                                    if (isPairing || bondAttempts < 6) {
                                        // Teardown happens in this order: the pairing receiver and
                                        // its thread, then the ACL receiver and its thread, then
                                        // state 0, then the connect thread. The connect thread has
                                        // not been started on this path, so it is only cancelled
                                        // and interrupted.
                                        broadcastThread.quit();
                                        try {
                                            appContext.unregisterReceiver(pairingReceiver);
                                        } catch (IllegalArgumentException e) {
                                            CommLog.e("BluetoothCommManager",
                                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                        } catch (Exception e) {
                                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--45--");
                                        }
                                        if (null != connectBroadcastThread) {
                                            connectBroadcastThread.quit();
                                            connectBroadcastThread = null;
                                        } else {
                                            CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                                        }
                                        try {
                                            appContext.unregisterReceiver(aclReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException e) {
                                            CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                                        } catch (Exception e) {
                                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--46--");
                                        }
                                        // State 0 is reported before returning, so listeners see
                                        // the open end.
                                        setCurrentState(0);
                                        if (connectThread != null) {
                                            connectThread.cancelSetup();
                                            Thread thread_temp = connectThread;
                                            try {
                                                thread_temp.interrupt();
                                            } catch (Exception e) {
                                                CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
                                            }

                                            connectThread = null;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        CommLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                                        openLock.unlock();
                                        return RESULT_FAILED;
                                    } else {
                                        pairResult = 0;
                                        connectThread.setDaemon(true);
                                        connectThread.start();
                                    }
                                } else {
                                    pairResult = 0;
                                    connectThread.setDaemon(true);
                                    connectThread.start();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");

                        if (connectThread != null) {
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.e("BluetoothCommManager", "mSetupConnectionThread=null--5--");
                            broadcastThread.quit();
                            try {
                                appContext.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e1) {
                                CommLog.e("BluetoothCommManager",
                                        "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception e2) {
                                CommLog.d("BluetoothCommManager", "--unknown Exception catched--45--");
                            }
                            if (null != connectBroadcastThread) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                            }
                            try {
                                appContext.unregisterReceiver(aclReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e1) {
                                CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                            } catch (Exception e2) {
                                CommLog.d("BluetoothCommManager", "--unknown Exception catched--46--");
                            }
                            setCurrentState(0);
                            if (connectThread != null) {
                                connectThread.cancelSetup();
                                Thread thread_temp = connectThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e1) {
                                    CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e1);
                                }

                                connectThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            CommLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return " + RESULT_FAILED);
                            openLock.unlock();
                            return RESULT_FAILED;
                        }
                    }
                }
            }

            // State 1 is published while the connection thread runs. STATE_CONNECTED (2) follows
            // only on success.
            setCurrentState(1);
            long start = System.currentTimeMillis();
            // This waits up to 60 seconds for the connection result. The elapsed time is kept so
            // the failure code can tell a timeout apart from an early failure.
            connectCondition.block(60 * 1000);
            connectCondition.close();
            long end = System.currentTimeMillis();
            time = end - start;
            // noDelay is static and is cleared after every connect wait.
            noDelay = false;
            // The pairing receiver and its thread are removed whatever the connect outcome. The
            // ACL receiver stays registered only when the connection succeeds.
            broadcastThread.quit();
            try {
                appContext.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException e) {
                CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception e2) {
                CommLog.d("BluetoothCommManager", "--unknown Exception catched--47--");
            }
            if (setupSucceeded) {
                // Setup succeeded but a break was requested during the open. The link is closed
                // again and the open reports failure.
                if (breakOpen) {
                    CommLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeResourceInner();
                    openLock.unlock();
                    return RESULT_FAILED;
                } else {
                    CommLog.e("BluetoothCommManager", "creat CtrlThread");
                    // Both worker threads are started before connected2 and STATE_CONNECTED are
                    // published. The short pause that follows comes before that publication.
                    ctrlThread = new CtrlThread();
                    ctrlThread.start();

                    CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
                    unpackThread = new UnpackDataThread();
                    unpackThread.start();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // From here on, openDevice returns 0 until connected2 is cleared again.
                    connected2 = true;
                    closing = false;
                    setCurrentState(STATE_CONNECTED);
                    CommLog.e("BluetoothCommManager", "connecting bluetooth success");
                    openLock.unlock();
                    return RESULT_OK;
                }
            } else {
                CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupSucceeded);
                if (null != connectBroadcastThread) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else
                    CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");

                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--48--");
                }

                // This failure path also drops the ACL receiver, since no link exists to watch for
                // disconnects.
                connectFailed = true;

                setCurrentState(0);

                if (connectThread != null) {

                    // cancelSetup runs on its own thread, and the caller waits at most 10 seconds
                    // for it. A cancel that blocks therefore cannot hold openDevice and openLock
                    // indefinitely. The connect thread is interrupted once the wait ends, whether
                    // or not cancelSetup finished.
                    new Thread() {
                        @Override
                        public void run() {
                            connectThread.cancelSetup();
                            timeoutCondition.open();
                        }
                    }.start();
                    timeoutCondition.block(10 * 1000);
                    timeoutCondition.close();
                    {
                        Thread thread_temp = connectThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e1) {
                            CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e1);
                        }

                    }
                    connectThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
                openLock.unlock();
            }
        }
        // The return code depends on how long the connect wait ran. If setup failed within 59000
        // ms, this returns RESULT_FAILED. If the 60000 ms wait ran out, it returns -3. For
        // example, a failure reported after 5000 ms gives -2, and a full 60000 ms timeout gives
        // -3. An unsupported mode also returns -3.
        if (time > 59000) {
            return -3;
        } else {
            return RESULT_FAILED;
        }
    }

    public static interface ResultCallback {
        void onResult(int status);
    }

    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    private enum DownloadEvent {
        DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR,
    }

    /**
     * These are the frame fields in the order they arrive. Decoding restarts at STX on every open.
     */
    private enum FrameField {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX,
    }
}
