/*
 * Connects to a Bluetooth device by MAC address and exposes the link through
 * CommunicationManagerBase's open call. Opening resets per-session flags and buffers, and turns
 * the adapter on if it is off. It registers pairing and ACL-disconnect receivers on their own
 * HandlerThreads and bonds with the device unless pairMode is 0. It then starts SetupThread and
 * waits up to 60 seconds on connectCondition. On success it starts CtrlThread and a CallbackThread
 * that hands received byte arrays to the caller's callback; on failure it removes the receivers,
 * quits the threads and cancels the setup thread.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothCommManager3 extends CommunicationManagerBase {
    private static BluetoothCommManager3 instance;
    private static Context context;
    private static String VERSION = "btRaw_1.1.4.0804";
    /**
     * Static, so all instances share it. It records whether disconnectReceiver is registered, so a
     * later open can keep an existing registration. It is cleared whenever an unregister call
     * succeeds.
     */
    private static boolean connectReceiverRegistered = false;
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    public static final int PAIRING_VARIANT_CODE = 1;
    private boolean aborted;
    /**
     * openDeviceWithSetpin blocks on this for up to 60 seconds after the setup thread is started,
     * then closes it. setupConnectionSuccess is read after the wait to pick the outcome.
     */
    private ConditionVariable connectCondition = null;
    private static boolean aborted2 = false;
    private static boolean busy = false;
    /**
     * Static and shared by all instances; holds the device of the most recent open whose address
     * passed validation.
     */
    private static BluetoothDevice lastDevice = null;
    /**
     * Set only after a successful open; while it is true, a further open returns 0 at once and
     * leaves every session field as it is.
     */
    private boolean opened = false;
    private boolean closed = false;
    /**
     * Reset to false before the SetupThread is created; it is read only after the connect wait
     * ends.
     */
    private boolean setupConnectionSuccess = false;
    /**
     * Taken at the start of the open sequence, in addition to the synchronized modifier, and
     * released before each return statement.
     */
    private Lock lock = null;
    private Lock dataLock = null;
    private CommunicationCallBack callback = null;
    private BluetoothAdapter adapter;
    private BluetoothAdapter defaultAdapter;
    private BluetoothDevice device;
    /**
     * Hosts the pairing receiver's callbacks; it is quit once the connect wait ends, whatever the
     * outcome.
     */
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    /**
     * Hosts disconnectReceiver's callbacks; it stays alive after a successful open and is quit on
     * the failure paths.
     */
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    private boolean connectFailed = false;
    /**
     * Created anew on each open and waited on for up to 40 seconds after createBond succeeds. It
     * is then closed and set to null.
     */
    private ConditionVariable pairCondition = null;
    /**
     * True when the device was already in a bond state other than BOND_NONE at open time, so no
     * bonding was requested.
     */
    private boolean bondedLastTime = false;

    private boolean opening = false;
    private boolean scanTimedOut;
    /**
     * Only the value 0 skips the bonding step. Any other value, including the initial -1, bonds
     * first when the device is unbonded.
     */
    private short pairMode = -1;

    /**
     * Reset to -1 on each open. It is set to 0 when the bond wait ends without a bond but the
     * connection is still attempted.
     */
    private short pairResult = -1;

    private CtrlThread ctrlThread = null;
    private CallbackThread unpackThread = null;

    /**
     * receiveBuffer and pendingBuffer are cleared together while holding bufferLock at the start
     * of each open.
     */
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> pendingBuffer;
    private Object bufferLock;

    /**
     * Reset to 0 on each open. After a signalled bond wait that ends unbonded, a count below 6
     * makes the open fail instead of connecting anyway.
     */
    private int bondAttempts;// 配对尝试次数

    /**
     * On the failure path this bounds the wait for setupThread.cancel5(), which runs on a helper
     * thread, to 10 seconds.
     */
    private ConditionVariable abortCondition = null;
    private static boolean noDelay = false;
    private Timer scanTimeoutTimer;
    private enum OpenState {
        NOTSTART, START, FINISHED
    };
    /**
     * Overwritten with the caller's PIN on every open that gets past the already-opened check.
     */
    private String pinCode = "0000";

    private boolean openStarted = false; // 打开是否开始
    private boolean closeRequested = false;
    private boolean userAborted;// 用户取消
    private boolean bondSucceeded;
    private boolean pairing;// 是否正在pair
    /**
     * Waited on for up to 10 seconds after adapter.enable(), while stateReceiver is registered; it
     * is closed after the wait.
     */
    private ConditionVariable enableCondition;
    /**
     * -1 until an open sets it to 1, which the log calls duplex mode.
     */
    private int commMode = -1;
    private SetupThread setupThread;
    /**
     * Registered only while the open waits for the adapter to turn on, on a temporary
     * HandlerThread that is quit afterwards.
     */
    private final BroadcastReceiver stateReceiver;
    private BroadcastReceiver pairingReceiver;

    /**
     * Runs its own Looper, so messages posted to callbackHandler are handled on this thread rather
     * than on the sender's. Looper.loop() does not return until the looper quits, so the thread
     * stays alive for the session.
     */
    private class CallbackThread extends Thread {
        @Override
        public void run() {

            Looper.prepare();
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String dataString = "CallbackThread handleMessage msg.what=:"
                            + msg.what;

                    // Only message code 1 is acted on, and its obj must be a byte[]. Other codes
                    // are ignored, and data is dropped when no callback was supplied.
                    if (msg.what == 1) {
                        byte[] data = (byte[]) msg.obj;
                        String sss = "Callback data len=" + data.length;
                        if (callback != null) {
                            callback.onReceive(data);
                        }
                    }
                }
            };
            Looper.loop();

        }
    }




    /**
     * Opens identifier and blocks until connected, failed or timed out. Returns 0 on success or
     * when already opened, -1 for an invalid address, -3 when the failure came after more than 59
     * seconds of connect waiting, and -2 for every other failure.
     */
    @Override
    public synchronized int openDeviceWithSetpin(String identifier,
                                                 String pinCode, CommunicationCallBack callback) {

        lock.lock();

        // Already open: return 0 before any field is reset, so the live session is left untouched.
        if (opened) {
            lock.unlock();
            return 0;
        }

        CommLog.d("BluetoothCommManager_raw",
                "openDeviceWithSetpin(identifiers,pinCode,cb)");
        CommLog.d("BluetoothCommManager_raw", "mac=" + identifier);

        commMode = 1;
        CommLog.d("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");
        this.opening = true;
        CommunicationManagerBase.stopSearchDevices();
        this.openStarted = true;
        this.pinCode = pinCode;
        this.callback = callback;
        // Every per-session flag is reset here, so values left by an earlier failed or aborted
        // open cannot steer this one.
        aborted = false;
        pairCondition = new ConditionVariable();
        bondAttempts = 0;
        userAborted = false;
        aborted2 = false;
        pairing = false;
        dataLock = new ReentrantLock();
        busy = false;
        connectFailed = false;
        pairResult = -1;
        scanTimedOut = false;
        // A scan-timeout timer still pending from an earlier scan is cancelled so it cannot fire
        // during the open.
        if (scanTimeoutTimer != null) {
            CommLog.d("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--4");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        // Both buffers are cleared under bufferLock, so a thread holding that lock never sees one
        // cleared and the other not.
        synchronized (bufferLock) {
            receiveBuffer.clear();
            pendingBuffer.clear();
        }


        // Validation comes after the reset, so an invalid address returns -1 with the flags
        // already reset but no receiver registered. For example, "00:11:22:33:44:55" passes, while
        // the same address in lower-case hex fails, because checkBluetoothAddress requires
        // upper-case letters.
        if(!BluetoothAdapter.checkBluetoothAddress(identifier)) {
            CommLog.e("BluetoothCommManager_raw",
                    "bluetooth device is not legal," + identifier);
            lock.unlock();
            return -1;
        }
        adapter = defaultAdapter;
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(identifier);
        device = remoteDevice;
        lastDevice = remoteDevice;

        // stateReceiver is registered before enable() is called, so the adapter's state-change
        // broadcast arriving soon after cannot be missed. A registration failure quits the
        // temporary thread and returns -2.
        if (!adapter.isEnabled()) {
            CommLog.e("BluetoothCommManager_raw",
                    "Bluetooth is not open,opening now!");

            HandlerThread threadTmp = new HandlerThread("BluetoothOPThread");
            threadTmp.start();
            Handler opHander = new Handler(threadTmp.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            try {
                context.registerReceiver(stateReceiver, new IntentFilter(
                                BluetoothAdapter.ACTION_STATE_CHANGED), null,
                        opHander);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "IllegalStateException--1-3-");
                threadTmp.quit();
                lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "registerReceiver-unknow Exception catched--9--");
                threadTmp.quit();
                lock.unlock();
                return -2;
            }

            // enable() returning false means the request was refused. The receiver is unregistered
            // and the thread quit before returning -2.
            if (!adapter.enable()) {
                CommLog.e("BluetoothCommManager_raw",
                        "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    String dataStringA = "IllegalArgumentException";
                    CommLog.d("BluetoothCommManager_raw", dataStringA);
                } catch (Exception e) {
                    String dataStringA = "--unknown Exception catched--25--";
                    CommLog.d("BluetoothCommManager_raw", dataStringA);
                }
                threadTmp.quit();
                lock.unlock();
                return -2;
            }
            // 此处调用enable后等待其打开
            enableCondition.block(10000L);
            // Closing resets the condition, so the next open waits again instead of passing
            // straight through.
            enableCondition.close();

            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                String dataStringA = "IllegalArgumentException";
                CommLog.d("BluetoothCommManager_raw", dataStringA);
            } catch (Exception e) {
                String dataStringA = "--unknown Exception catched--26--";
                CommLog.d("BluetoothCommManager_raw", dataStringA);
            }
            threadTmp.quit();
            // The 10-second wait may have ended by timeout rather than by the broadcast, so the
            // adapter is checked again. If it is still off, the open returns -2.
            if (!adapter.isEnabled()) {
                lock.unlock();
                return -2;
            }
        }

        // An ongoing discovery is cancelled before connecting; the cancel is repeated before the
        // bonding step.
        if (adapter.isDiscovering()) {
            CommLog.e("BluetoothCommManager_raw",
                    "is discovering, cancelDisCovery");
            adapter.cancelDiscovery();
        }
        broadcastThread = new HandlerThread(
                "acmenovabluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter bluetoothPairingRequestFilter = new IntentFilter();
        bluetoothPairingRequestFilter
                .addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        bluetoothPairingRequestFilter
                .addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // The highest priority puts this receiver ahead of lower-priority receivers for the
        // pairing-request and bond-state broadcasts.
        bluetoothPairingRequestFilter.setPriority(Integer.MAX_VALUE);

        // If registration fails, only broadcastThread is quit before returning -2. The adapter
        // stays on if this open turned it on.
        try {
            context.registerReceiver(BluetoothCommManager3.this.pairingReceiver,
                    bluetoothPairingRequestFilter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommLog.e("BluetoothCommManager_raw",
                    "IllegalStateException--2-3-");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.e("BluetoothCommManager_raw",
                    "registerReceiver-unknow Exception catched--10--");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        }

        closeRequested = false;

        CommLog.d("BluetoothCommManager_raw",
                "opendeviceWithsetpin()--ConnectStateReceiverRegistered="
                        + connectReceiverRegistered);

        // Because the flag is static, a registration left from an earlier open is kept and no new
        // connect thread is created. Otherwise any stale registration is removed first, with
        // IllegalArgumentException logged and ignored, before registering on a fresh thread.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                String dataStringA = "Receiver not registered--9--";
                CommLog.d("BluetoothCommManager_raw", dataStringA);
            } catch (Exception e) {
                String dataStringA = "--unknown Exception catched--27--";
                CommLog.d("BluetoothCommManager_raw", dataStringA);
            }

            connectBroadcastThread = new HandlerThread(
                    "acmebluetoothmangerbroadcastthreadconnect");
            connectBroadcastThread.start();
            connectBroadcastHandler = new Handler(
                    connectBroadcastThread.getLooper());

            IntentFilter intentFilter = new IntentFilter();
            intentFilter
                    .addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            intentFilter.setPriority(Integer.MAX_VALUE);
            try {
                context.registerReceiver(disconnectReceiver, intentFilter,
                        null, connectBroadcastHandler);
            } catch (IllegalStateException e) {
                // Undoes the pairing registration and both broadcast threads before returning -2.
                e.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "IllegalStateException--3-3-");
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e("BluetoothCommManager_raw",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                } catch (Exception e2) {
                    String dataString2 = "--unknown Exception catched--28--";
                    CommLog.d("BluetoothCommManager_raw", dataString2);
                }
                connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "registerReceiver-unknow Exception catched--11--");
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e("BluetoothCommManager_raw",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
                } catch (Exception e2) {
                    String dataString2 = "--unknown Exception catched--28--";
                    CommLog.d("BluetoothCommManager_raw", dataString2);
                }
                connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }

        setupConnectionSuccess = false;
        // Created here but not started. Each branch below either starts it or cancels and discards
        // it.
        this.setupThread = new SetupThread(remoteDevice);

        CommLog.d("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
        adapter.cancelDiscovery();

        CommLog.d("BluetoothCommManager_raw", "phone model=" + Build.MODEL);

        // pairMode 0 skips bonding entirely and connects straight away.
        if (pairMode == 0) {
            CommLog.d("BluetoothCommManager_raw",
                    "par file indicate this phone can not pair here.");

            setupThread.setDaemon(true);
            setupThread.start();
        } else {
            // Only BOND_NONE triggers a bond request. BOND_BONDING and BOND_BONDED both take the
            // direct-connect branch at the end.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {

                bondedLastTime = false;
                try {
                    if (ClsUtils.createBond(remoteDevice.getClass(), remoteDevice)) {
                        CommLog.d("BluetoothCommManager_raw",
                                "opendevice()--wait pair");
                        // blockRet is true when pairCondition was opened before the 40-second
                        // limit, and false on timeout.
                        boolean blockRet = pairCondition.block(40 * 1000);
                        pairCondition.close();
                        pairCondition = null;
                        // Only a bond that completed during the wait counts as success here. A
                        // device still in BOND_BONDING falls through to the checks below.
                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            setupThread.setDaemon(true);
                            setupThread.start();
                        } else {
                            CommLog.logPairing("BluetoothCommManager_raw",
                                    "pairing=" + pairing + ",block ret="
                                            + blockRet + ",creabBondCount="
                                            + bondAttempts);
                            // Examples: pairing still true means fail with -2. Pairing false, wait
                            // signalled and bondAttempts 3 means fail with -2. The same case with
                            // bondAttempts 6 connects with pairResult 0, and a timed-out wait with
                            // pairing false also connects with pairResult 0.
                            boolean isPairing = pairing;
                            if (isPairing || blockRet) {
                                if (isPairing || bondAttempts < 6) {
                                    // pairing still running or not confirmed: give up the open
                                    broadcastThread.quit();
                                    try {
                                        context.unregisterReceiver(pairingReceiver);
                                    } catch (IllegalArgumentException e2) {
                                        CommLog.e("BluetoothCommManager_raw",
                                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                                    } catch (Exception e2) {
                                        String dataString2 = "--unknown Exception catched--29--";
                                        CommLog.d("BluetoothCommManager_raw", dataString2);
                                    }
                                    // The connect thread may already be null when a failure path
                                    // has run before; the null check avoids calling quit() on
                                    // null.
                                    if (connectBroadcastThread != null) {
                                        connectBroadcastThread.quit();
                                        connectBroadcastThread = null;
                                    } else {
                                        CommLog.d("BluetoothCommManager_raw",
                                                "broadcastThreadConnect=null");
                                    }

                                    try {
                                        context.unregisterReceiver(disconnectReceiver);
                                        connectReceiverRegistered = false;
                                    } catch (IllegalArgumentException e2) {
                                        String dataString2 = "Receiver not registered--133--";
                                        CommLog.d("BluetoothCommManager_raw", dataString2);
                                    } catch (Exception e2) {
                                        String dataString2 = "--unknown Exception catched--30--";
                                        CommLog.d("BluetoothCommManager_raw", dataString2);
                                    }
                                    // The abort path tears down in order: receivers and threads
                                    // first, then setState(0), then the setup thread is cancelled,
                                    // interrupted and dropped, so a later open builds a new one.
                                    setState(0);
                                    if (setupThread != null) {
                                        setupThread.cancel5();
                                        Thread thread_temp = setupThread;
                                        try {

                                            thread_temp.interrupt();
                                        } catch (Exception e2) {
                                            String dataString2 = "Exception-1-thread_temp.interrupt Exception:"
                                                    + e2;
                                            CommLog.d("BluetoothCommManager_raw",
                                                    dataString2);
                                        }
                                        setupThread = null;
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    CommLog.e("BluetoothCommManager_raw",
                                            "opendevice--pair timeout or pinCode wrong");
                                    lock.unlock();
                                    return -2;
                                } else {
                                    // No bond was confirmed, but the connection is still attempted
                                    // after enough bond attempts; pairResult 0 marks that case.
                                    pairResult = 0;

                                    setupThread.setDaemon(true);
                                    setupThread.start();
                                }
                            } else {
                                pairResult = 0;

                                setupThread.setDaemon(true);
                                setupThread.start();
                            }
                        }
                    } else {
                        // createBond returned false; the connection is still attempted without a
                        // bond.
                        CommLog.e("BluetoothCommManager_raw",
                                "ClsUtils.createBond fail.");

                        setupThread.setDaemon(true);
                        setupThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager_raw",
                            "Exception e--ClsUtils.createBond fail.");
                    if (setupThread != null) {

                        setupThread.setDaemon(true);
                        setupThread.start();
                    } else {
                        CommLog.e("BluetoothCommManager_raw",
                                "mSetupConnectionThread=null--3--");
                        broadcastThread.quit();
                        try {
                            context.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e2) {
                            CommLog.e("BluetoothCommManager_raw",
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
                        } catch (Exception e2) {
                            String dataString2 = "--unknown Exception catched--29--";
                            CommLog.d("BluetoothCommManager_raw", dataString2);
                        }
                        if (connectBroadcastThread != null) {
                            connectBroadcastThread.quit();
                            connectBroadcastThread = null;
                        } else {
                            CommLog.d("BluetoothCommManager_raw",
                                    "broadcastThreadConnect=null");
                        }

                        try {
                            context.unregisterReceiver(disconnectReceiver);
                            connectReceiverRegistered = false;
                        } catch (IllegalArgumentException e2) {
                            String dataString2 = "Receiver not registered--133--";
                            CommLog.d("BluetoothCommManager_raw", dataString2);
                        } catch (Exception e2) {
                            String dataString2 = "--unknown Exception catched--30--";
                            CommLog.d("BluetoothCommManager_raw", dataString2);
                        }
                        setState(0);
                        if (setupThread != null) {
                            setupThread.cancel5();
                            Thread thread_temp = setupThread;
                            try {

                                thread_temp.interrupt();
                            } catch (Exception e2) {
                                String dataString2 = "Exception-1-thread_temp.interrupt Exception:"
                                        + e2;
                                CommLog.d("BluetoothCommManager_raw",
                                        dataString2);
                            }
                            setupThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        CommLog.e("BluetoothCommManager_raw",
                                "opendevice--mSetupConnectionThread=null,return -2");
                        lock.unlock();
                        return -2;
                    }

                }
            } else {
                // Reached for BOND_BONDED and also for BOND_BONDING, since both differ from
                // BOND_NONE.
                bondedLastTime = true;
                CommLog.d("BluetoothCommManager_raw",
                        "bonded last time, connect directly");

                setupThread.setDaemon(true);
                setupThread.start();
            }
        }
        setState(1);

        // The start time feeds elapsedTimeMs, which decides between -3 and -2 on failure.
        final long beforeTime = System.currentTimeMillis();

        // Waits at most 60 seconds for the connection; a timeout and a signalled failure both
        // leave setupConnectionSuccess false.
        connectCondition.block(60 * 1000);
        connectCondition.close();

        long elapsedTimeMs = System.currentTimeMillis()-beforeTime;
        noDelay = false;

        // The pairing receiver and its thread are no longer needed once the wait ends, so they are
        // removed on both success and failure.
        broadcastThread.quit();
        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e2) {
            CommLog.e("BluetoothCommManager_raw",
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
        } catch (Exception e2) {
            String dataString2 = "--unknown Exception catched--31--";
            CommLog.d("BluetoothCommManager_raw", dataString2);
        }

        if (setupConnectionSuccess) { // 连接成功

            // A user abort that arrived during the wait overrides the successful connection:
            // closeInner runs and -2 is returned, and opened stays false.
            if (userAborted) {
                CommLog.e("BluetoothCommManager_raw",
                        "connecting bluetooth failed,beacuse user BreakOpenProcess--3");

                closeInner();

                lock.unlock();
                return -2;

            }

            CommLog.e("BluetoothCommManager_raw", "creat CtrlThread");
            // CtrlThread is started first, then the CallbackThread that delivers received data.
            ctrlThread = new CtrlThread();

            ctrlThread.start();

            CommLog.e("BluetoothCommManager_raw",
                    "creat UnpackDataThread");
            unpackThread = new CallbackThread();

            unpackThread.start();

            // callbackHandler is created only inside CallbackThread.run, so this short pause gives
            // it time to exist before opened is set. It does not guarantee it.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            // On success, disconnectReceiver and its thread stay registered; only the pairing
            // receiver was removed.
            opened = true;
            closed = false;
            setState(2);
            CommLog.e("BluetoothCommManager_raw",
                    "connecting bluetooth success");

            lock.unlock();
            return 0;
        } else {
            CommLog.e("BluetoothCommManager_raw",
                    "mSetupConnectionSuccess=" + setupConnectionSuccess);
            // On failure, disconnectReceiver and its thread are removed, and
            // connectReceiverRegistered is cleared so the next open registers afresh.
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                CommLog.d("BluetoothCommManager_raw",
                        "broadcastThreadConnect=null");
            }
            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e2) {
                String dataString2 = "Receiver not registered--133--";
                CommLog.d("BluetoothCommManager_raw", dataString2);
            } catch (Exception e2) {
                String dataString2 = "--unknown Exception catched--32--";
                CommLog.d("BluetoothCommManager_raw", dataString2);
            }

            connectFailed = true;

            setState(0);
            if (setupThread != null) {
                // cancel5 runs on a helper thread while this thread waits at most 10 seconds on
                // abortCondition. A cancel that hangs therefore delays the failure return by no
                // more than that before the interrupt and the null assignment.
                new Thread() {
                    @Override
                    public void run() {
                        setupThread.cancel5();
                        abortCondition.open();
                    }
                }.start();
                abortCondition.block(10 * 1000);
                abortCondition.close();
                Thread thread_temp = setupThread;
                try {

                    thread_temp.interrupt();
                } catch (Exception e2) {
                    String dataString2 = "Exception-1-thread_temp.interrupt Exception:"
                            + e2;
                    CommLog.d("BluetoothCommManager_raw", dataString2);
                }
                setupThread = null;

            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            CommLog.e("BluetoothCommManager_raw",
                    "connecting bluetooth failed");

            lock.unlock();
            // Examples: an elapsed time of 60,010 ms means the 60-second wait ran out, giving -3;
            // 5,000 ms means an early failure signal, giving -2.
            if (elapsedTimeMs > 59000) {
                return -3;

            } else {
                return -2;
            }

        }
    }


}
