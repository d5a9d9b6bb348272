/*
 * Opens a Bluetooth link to a device given by its MAC address, for the communication-manager base
 * class it extends. openDevice(mac) runs under both the object monitor and a ReentrantLock and
 * unlocks the lock on every return path. It resets per-open state and switches the adapter on if
 * needed, waiting on a state broadcast. It then registers a pairing/bond receiver and an
 * ACL-disconnect receiver, each on its own HandlerThread, bonds the device when it has no bond,
 * and starts a SetupThread. It then waits up to 60 seconds on connectCondition; on success it
 * starts CtrlThread and CallbackThread, and the two parameterised overloads delegate to
 * openDeviceWithParam.
 */
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Several flags below are static, so they are shared by every instance in the process, while the
 * rest are per instance and are reset at the start of each openDevice call.
 */
public class BluetoothCommManager3 extends CommunicationManagerBase {
    private static String VERSION = "btRaw_1.1.4.0804";

    private static BluetoothCommManager3 instance;
    /**
     * Same key string as the framework's BluetoothDevice.EXTRA_PAIRING_VARIANT intent extra,
     * exposed here as a public constant.
     */
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    public static final int PAIRING_VARIANT_CODE = 1;


    /**
     * Static context used for every registerReceiver and unregisterReceiver call in openDevice, so
     * it must be set before any open is attempted.
     */
    private static Context context;

    /**
     * Static, so it tracks disconnectReceiver across instances: set true right after that receiver
     * registers, set false after each successful unregister, and openDevice registers it only
     * while this is false.
     */
    private static boolean connectReceiverRegistered = false;
    private static boolean openAborted = false;
    /**
     * busy and noDelay are forced to false during openDevice, noDelay only after the connect wait
     * ends.
     */
    private static boolean busy = false;
    /**
     * Static record of the device from the most recent open that passed address validation, kept
     * even when the open later fails.
     */
    private static BluetoothDevice lastDevice = null;
    private static boolean noDelay = false;

    private SetupThread setupThread;

    /**
     * Held for the whole of openDevice on top of the method's synchronized monitor; every return
     * path calls unlock before returning.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Replaced by a fresh ReentrantLock on each open, so no lock state carries over from an
     * earlier session.
     */
    private Lock dataLock = null;

    /**
     * Becomes true only when an open completes successfully; while true, openDevice returns 0 at
     * once without touching any other state.
     */
    private boolean opened = false;
    private boolean closed = false;


    private boolean setupSucceeded = false;

    /**
     * openDevice blocks on this for up to 60 seconds after starting the setup thread, and closes
     * it afterwards so the next wait starts blocked.
     */
    private ConditionVariable connectCondition = null;


    /**
     * Created fresh on each open, waited on for up to 40 seconds after a bond request succeeds,
     * then closed and set to null.
     */
    private ConditionVariable pairCondition = null;

    /**
     * broadcastThread and broadcastHandler run pairingReceiver; the connect pair below runs
     * disconnectReceiver, so neither depends on the main looper.
     */
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;


    /**
     * Set true only on the failed-connection path of openDevice and reset to false at the start of
     * each open.
     */
    private boolean connectFailed = false;
    /**
     * Records whether the device already had a bond when the open began: true when its bond state
     * was anything other than BOND_NONE.
     */
    private boolean bondedLastTime = false;

    private BluetoothAdapter adapter;

    private boolean opening = false;

    /**
     * A value of 0 makes openDevice skip bonding entirely and go straight to the setup thread.
     */
    private short pairMode = -1;
    /**
     * Reset to -1 per open and set to 0 when openDevice decides to connect even though the pairing
     * wait ended without a bond.
     */
    private short pairResult = -1;

    private CtrlThread ctrlThread = null;
    private CallbackThread unpackThread = null;

    /**
     * Bounds, to 10 seconds, how long the failure path waits for setupThread.cancel() to finish on
     * a helper thread.
     */
    private ConditionVariable abortCondition = null;

    private boolean closeRequested = false;
    /**
     * Set to 0 for master/slave mode by openDevice.
     */
    private int commMode = -1;

    private boolean aborted;
    private BluetoothDevice device;
    /**
     * Reset to 0 per open; after a pairing wait that ends unbonded, a value below 6 makes the open
     * fail instead of connecting anyway.
     */
    private int creabBondCount;
    private boolean isScanTimeOut;
    private Timer mScanTimeoutTimer;
    /**
     * Both byte buffers are cleared under bufferLock at the start of each open so no bytes from a
     * previous session remain.
     */
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> pendingBuffer;
    private Object bufferLock;
    private boolean userAborted;
    private boolean pairing;
    private boolean bondSucceeded;
    /**
     * Opened by stateReceiver when the adapter reports STATE_ON, which releases the wait in
     * openDevice's enable branch.
     */
    private ConditionVariable enableCondition;
    private BluetoothAdapter defaultAdapter;
    /**
     * Reacts only to the STATE_ON value; any other state, or a missing extra that defaults to -1,
     * leaves enableCondition closed so the waiter relies on its 10-second timeout.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                enableCondition.open();
            }
        }
    };
    private BroadcastReceiver pairingReceiver;

    private enum ProcessStage {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * Runs its own looper so received data is delivered to the callback on this thread rather than
     * on the caller's thread.
     */
    private class CallbackThread extends Thread {
        @Override
        public void run() {
            // Must come before the Handler is built, because the no-argument Handler constructor
            // binds to the current thread's looper and throws if none exists.
            Looper.prepare();
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String str = "CallbackThread handleMessage msg.what=:"
                            + msg.what;
                    // Only what == 1 is delivered, and its obj must be a byte array; every other
                    // message is ignored.
                    if (msg.what == 1) {
                        byte[] info = (byte[]) msg.obj;
                        String str2 = "Callback data len=" + info.length;
                        // With no callback set, the received bytes are dropped.
                        if (callback != null)
                            callback.onReceive(info);
                    }
                }
            };
            // Blocks here dispatching messages until this thread's looper is quit.
            Looper.loop();
        }
    }

    /*
     * 装载指定地址的蓝牙
     */
    @Override
    public synchronized int openDevice(String mac) {

        // The lock is taken before the opened check, so a second caller waits until the first open
        // finishes and then sees opened set.
        lock.lock();

        if (this.opened) {
            lock.unlock();
            return 0;
        }

        CommLog.d("BluetoothCommManager_raw", "openDevice(String identifiers)");
        CommLog.d("BluetoothCommManager_raw", "mac="+mac);
        CommLog.d("BluetoothCommManager_raw", "commMode = MODE_MASTERSLAVE");
        // The following assignments reset per-open flags so that values left by an earlier failed
        // or aborted open cannot affect this one.
        this.opening = true;
        // Stops any device search started through the base class before connecting.
        CommunicationManagerBase.stopSearchDevices();
        // master/slave mode
        this.commMode = 0;
        this.aborted = false;
        this.pairCondition = new ConditionVariable();
        this.creabBondCount = 0;
        this.userAborted = false;
        openAborted = false;
        this.pairing = false;
        this.dataLock = new ReentrantLock();
        busy = false;
        this.connectFailed = false;
        this.pairResult = -1;
        this.isScanTimeOut = false;
        // A leftover scan timeout timer from an earlier search is cancelled so it cannot fire
        // during this open.
        if (mScanTimeoutTimer != null) {
            CommLog.d("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--2");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }
        // Held on bufferLock so a concurrent reader or writer never sees the buffers half cleared.
        synchronized (bufferLock) {
            receiveBuffer.clear();
            pendingBuffer.clear();
        }
        BluetoothDevice device = null;
        // Android accepts only the upper-case colon form, so "00:11:22:AA:BB:CC" passes while
        // "00:11:22:aa:bb:cc" fails and returns -1.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {

            CommLog.e("BluetoothCommManager_raw", "bluetooth device is not legal,"
                    + mac);
            lock.unlock();

            return -1;
        }

        // getRemoteDevice is reached only after the address check, since it would throw on an
        // invalid address.
        BluetoothAdapter adapter = this.defaultAdapter;
        this.adapter = adapter;
        device = adapter.getRemoteDevice(mac);
        this.device = device;

        lastDevice = device;

        // When the adapter is off, a temporary HandlerThread receives the state broadcast so this
        // thread can block on enableCondition without the main looper.
        if (!adapter.isEnabled()) {
            CommLog.e("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
            HandlerThread openThread = new HandlerThread("BluetoothOPThread");
            openThread.start();
            Handler threadHandler = new Handler(openThread.getLooper());

            try {
                Thread.sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            try {
                // Registered before enable() is called so the STATE_ON broadcast cannot be missed;
                // a registration failure quits the thread and returns -2.
                context.registerReceiver(stateReceiver, new IntentFilter(
                                BluetoothAdapter.ACTION_STATE_CHANGED), null,
                        threadHandler);
            } catch (IllegalStateException localIllegalStateException1) {
                localIllegalStateException1.printStackTrace();
                CommLog.e("BluetoothCommManager_raw", "IllegalStateException--1-1-");
                openThread.quit();
                lock.unlock();
                return -2;
            } catch (Exception localIllegalStateException1) {
                localIllegalStateException1.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "registerReceiver-unknow Exception catched--3--");
                openThread.quit();
                lock.unlock();
                return -2;
            }
            // enable() returning false means the request was refused, so the receiver is
            // unregistered and the open fails with -2.
            if (!adapter.enable()) {
                CommLog.e("BluetoothCommManager_raw", "Bluetooth is opening failed !");

                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager_raw", "IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--9--");
                }

                openThread.quit();
                lock.unlock();

                return -2;
            }

            // The wait lasts at most 10 seconds and its result is not used; the isEnabled check
            // below decides instead, and close() re-arms the condition.
            this.enableCondition.block(10000);
            this.enableCondition.close();

            try {
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                CommLog.d("BluetoothCommManager_raw", "IllegalArgumentException");
            } catch (Exception e) {
                CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--10--");
            }

            openThread.quit();
            // After the receiver and thread are released, an adapter that is still off after the
            // wait ends the open with -2.
            if (!adapter.isEnabled()) {
                lock.unlock();

                return -2;
            }

        }
        // A running discovery is cancelled because it competes with the connection for the radio.
        if (adapter.isDiscovering()) {
            CommLog.e("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
            adapter.cancelDiscovery();
        }

        // Hosts pairingReceiver for both pairing requests and bond-state changes; the maximum
        // priority puts this receiver ahead of lower-priority ones for these actions.
        this.broadcastThread = new HandlerThread(
                "landirobertbluetoothmangerbroadcastthread");
        this.broadcastThread.start();
        this.broadcastHandler = new Handler(broadcastThread.getLooper());
        IntentFilter pairingFilter = new IntentFilter();
        pairingFilter
                .addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        pairingFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        pairingFilter.setPriority(Integer.MAX_VALUE);

        try {
            // Any failure to register quits the broadcast thread and returns -2 before bonding
            // starts.
            context.registerReceiver(pairingReceiver, pairingFilter, null, broadcastHandler);
        } catch (IllegalStateException localIllegalStateException2) {
            localIllegalStateException2.printStackTrace();
            CommLog.e("BluetoothCommManager_raw", "IllegalStateException--2-1-");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        } catch (Exception localIllegalStateException2) {
            localIllegalStateException2.printStackTrace();
            CommLog.e("BluetoothCommManager_raw",
                    "registerReceiver-unknow Exception catched--4--");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        }

        this.closeRequested = false;

        CommLog.d("BluetoothCommManager_raw",
                "opendevice()--ConnectStateReceiverRegistered="
                        + connectReceiverRegistered);
        // First unregisters disconnectReceiver to drop any stale registration, ignoring the error
        // if none exists, then registers it on a fresh HandlerThread.
        if (!connectReceiverRegistered) {
            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException localIllegalArgumentException4) {
                CommLog.d("BluetoothCommManager_raw", "Receiver not registered--7--");
            } catch (Exception localIllegalArgumentException4) {
                CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--11--");
            }

            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            this.connectBroadcastHandler = new Handler(
                    this.connectBroadcastThread.getLooper());
            final IntentFilter stateFilter = new IntentFilter();
            stateFilter
                    .addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            stateFilter.setPriority(Integer.MAX_VALUE);

            try {
                context.registerReceiver(disconnectReceiver, stateFilter,
                        null, this.connectBroadcastHandler);
            } catch (IllegalStateException localIllegalStateException3) {
                localIllegalStateException3.printStackTrace();
                CommLog.e("BluetoothCommManager_raw", "IllegalStateException--3-1-");
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.e("BluetoothCommManager_raw",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--12--");
                }
                this.connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            } catch (Exception localIllegalStateException3) {
                localIllegalStateException3.printStackTrace();
                CommLog.e("BluetoothCommManager_raw",
                        "registerReceiver-unknow Exception catched--5--");
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.e("BluetoothCommManager_raw",
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--12--");
                }
                this.connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            }
            connectReceiverRegistered = true;
        }

        // Reset before the setup thread exists; after the 60-second wait this flag alone picks the
        // success or failure path.
        this.setupSucceeded = false;
        // Built here, but started in whichever bonding branch below decides a connection should be
        // tried.
        this.setupThread = new SetupThread(device);
        CommLog.d("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
        adapter.cancelDiscovery();
        CommLog.d("BluetoothCommManager_raw", "phone model="
                + Build.MODEL);
        // With pairMode 0 no bond is requested and the connection is tried at once.
        if (this.pairMode == 0) {
            CommLog.d("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            this.bondedLastTime = false;
            try {
                // A refused bond request still leads to a connection attempt rather than a
                // failure.
                boolean ref = ClsUtils.createBond(device.getClass(), device);
                if (!ref) {
                    CommLog.e("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                    this.setupThread.setDaemon(true);
                    this.setupThread.start();
                } else {
                    CommLog.d("BluetoothCommManager_raw", "opendevice()--wait pair");
                    // rt is true if the condition was opened within 40 seconds and false on
                    // timeout.
                    boolean rt = this.pairCondition.block(40 * 1000);
                    this.pairCondition.close();
                    this.pairCondition = null;

                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        this.setupThread.setDaemon(true);
                        this.setupThread.start();
                    } else {
                        CommLog.i("BluetoothCommManager_raw", "pairing=" + this.pairing
                                + ",block ret=" + rt + ",creabBondCount="
                                + this.creabBondCount);
                        // Worked cases: timeout with pairing false connects anyway; pairing true
                        // fails with -2; an opened wait with pairing false fails when
                        // creabBondCount is 3 and connects when it is 6.
                        if (!this.pairing && !rt) {
                            this.pairResult = 0;
                            this.setupThread.setDaemon(true);
                            this.setupThread.start();
                        } else {
                            if (this.pairing || this.creabBondCount < 6) {
                                // Tears down in reverse order of setup: pairing receiver and its
                                // thread, then disconnectReceiver and its thread, then the
                                // unstarted setup thread.
                                broadcastThread.quit();
                                try {
                                    context.unregisterReceiver(pairingReceiver);
                                } catch (IllegalArgumentException localIllegalArgumentException7) {
                                    CommLog.e("BluetoothCommManager_raw",
                                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                                } catch (Exception localIllegalArgumentException7) {
                                    CommLog.d("BluetoothCommManager_raw",
                                            "--unknown Exception catched--13--");
                                }

                                if (this.connectBroadcastThread != null) {
                                    this.connectBroadcastThread.quit();
                                    this.connectBroadcastThread = null;
                                } else {
                                    CommLog.d("BluetoothCommManager_raw",
                                            "broadcastThreadConnect=null");
                                }

                                try {
                                    context.unregisterReceiver(disconnectReceiver);
                                    connectReceiverRegistered = false;
                                } catch (IllegalArgumentException localIllegalArgumentException8) {
                                    CommLog.d("BluetoothCommManager_raw",
                                            "Receiver not registered--133--");
                                } catch (Exception localIllegalArgumentException8) {
                                    CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--14--");
                                }
                                setState(0);
                                if (this.setupThread != null) {
                                    this.setupThread.cancel();
                                    Thread thread_temp = this.setupThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception localException1) {
                                        CommLog.d("BluetoothCommManager_raw",
                                                "Exception-1-thread_temp.interrupt Exception:" + localException1);
                                    }
                                    this.setupThread = null;
                                }
                                try {
                                    // Pauses 100 ms after teardown before unlocking and returning
                                    // -2.
                                    Thread.sleep(100);
                                } catch (InterruptedException local14) {
                                    local14.printStackTrace();
                                }
                                CommLog.e("BluetoothCommManager_raw",
                                        "opendevice--pair timeout or pinCode wrong");
                                lock.unlock();
                                return -2;
                            } else {
                                this.pairResult = 0;
                                this.setupThread.setDaemon(true);
                                this.setupThread.start();
                            }
                        }
                    }
                }
            } catch (Exception localException2) {
                localException2.printStackTrace();
                CommLog.e("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");

                if (this.setupThread == null) {
                    CommLog.e("BluetoothCommManager_raw", "mSetupConnectionThread=null--1--");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException localIllegalArgumentException9) {
                        CommLog.e("BluetoothCommManager_raw",
                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
                    } catch (Exception localIllegalArgumentException9) {
                        CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--13--");
                    }

                    if (this.connectBroadcastThread != null) {
                        this.connectBroadcastThread.quit();
                        this.connectBroadcastThread = null;
                    } else {
                        CommLog.d("BluetoothCommManager_raw",
                                "broadcastThreadConnect=null");
                    }

                    try {
                        context.unregisterReceiver(disconnectReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException localIllegalArgumentException10) {
                        CommLog.d("BluetoothCommManager_raw",
                                "Receiver not registered--133--");
                    } catch (Exception localIllegalArgumentException10) {
                        CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--14--");
                    }
                    setState(0);
                    if (this.setupThread != null) {
                        this.setupThread.cancel();
                        Thread thread_temp = this.setupThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception localException1) {
                            CommLog.d("BluetoothCommManager_raw",
                                    "Exception-1-thread_temp.interrupt Exception:"
                                            + localException1);
                        }
                        this.setupThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException local20) {
                        local20.printStackTrace();
                    }
                    CommLog.e("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                    lock.unlock();
                    return -2;
                }
                this.setupThread.setDaemon(true);
                this.setupThread.start();
            }

        } else {
            // Any state other than BOND_NONE, including BOND_BONDING, skips bonding and connects
            // directly.
            this.bondedLastTime = true;
            CommLog.d("BluetoothCommManager_raw", "bonded last time, connect directly");
            this.setupThread.setDaemon(true);
            this.setupThread.start();
        }
        // State 1 is set just before the wait, and the wait is timed so a timeout can be told
        // apart from an early failure.
        setState(1);
        long connect_startTime = System.currentTimeMillis();
        this.connectCondition.block(60000);
        this.connectCondition.close();
        long connect_endTime = System.currentTimeMillis();
        long connect_usedTime = connect_endTime - connect_startTime;
        // The pairing receiver is no longer needed once the connect wait ends, whatever the
        // outcome; disconnectReceiver stays registered on success.
        noDelay = false;
        broadcastThread.quit();
        try {
            context.unregisterReceiver(this.pairingReceiver);
        } catch (IllegalArgumentException e) {
            CommLog.e("BluetoothCommManager_raw",
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
        } catch (Exception e) {
            CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--15--");
        }

        if (this.setupSucceeded) {
            // A connection that finished but was aborted by the user is closed again and reported
            // as -2.
            if (this.userAborted) {
                CommLog.e("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--1");
                closeInner();
                lock.unlock();
                return -2;
            }

            CommLog.e("BluetoothCommManager_raw", "creat CtrlThread");

            // Control and callback threads start only after a successful setup; the 50 ms pause
            // gives CallbackThread time to create its handler before the open reports success.
            ctrlThread = new CtrlThread();
            ctrlThread.start();

            CommLog.e("BluetoothCommManager_raw", "creat UnpackDataThread");

            unpackThread = new CallbackThread();
            unpackThread.start();

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // opened true makes later openDevice calls return 0 straight away.
            opened = true;
            closed = false;

            setState(2);

            CommLog.e("BluetoothCommManager_raw", "connecting bluetooth success");

            lock.unlock();

            return 0;

        } else {
            CommLog.e("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + this.setupSucceeded);

            // Failure path: drops disconnectReceiver and its thread, marks connectFailed, and
            // stops the setup thread.
            if (this.connectBroadcastThread != null) {
                this.connectBroadcastThread.quit();
                this.connectBroadcastThread = null;
            } else {
                CommLog.d("BluetoothCommManager_raw", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException localIllegalArgumentException1) {
                CommLog.d("BluetoothCommManager_raw", "Receiver not registered--133--");
            } catch (Exception localIllegalArgumentException1) {
                CommLog.d("BluetoothCommManager_raw", "--unknown Exception catched--16--");
            }
            this.connectFailed = true;
            setState(0);
            if (this.setupThread != null) {
                // cancel() runs on a helper thread so a cancel that blocks cannot hold this open
                // beyond the 10-second abortCondition wait; the thread is then interrupted.
                new Thread() {
                    @Override
                    public void run() {
                        setupThread.cancel();
                        abortCondition.open();
                    }
                }.start();
                abortCondition.block(10000);
                abortCondition.close();
                Thread thread_temp = this.setupThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception localException1) {
                    CommLog.d("BluetoothCommManager_raw",
                            "Exception-1-thread_temp.interrupt Exception:" + localException1);
                }
                this.setupThread = null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException localInterruptedException2) {
                localInterruptedException2.printStackTrace();
            }


            CommLog.e("BluetoothCommManager_raw", "connecting bluetooth failed");
            lock.unlock();
            // Example: a wait that ran 60000 ms exceeds 59000, so -3 reports a timeout; a failure
            // seen after 5000 ms returns -2. The lock is already released here.
            if (connect_usedTime > 59000) {
                return -3;
            }
            return -2;

        }
    }

    /**
     * 建立蓝牙位置连接模式的蓝牙连接
     */
    @Override
    public int openDevice(String address, CommParameter param) {
        // Passes only the Bluetooth part of param on; a null param throws NullPointerException
        // before anything else happens.
        CommLog.d("BluetoothCommManager_raw", "openDevice(identifier, param) begin!");
        return openDeviceWithParam(address, param.getBluetoothCommParam());
    }


    /**
     * 建立带接收数据回调的蓝牙位置连接模式的蓝牙连接
     *
     * @param address  蓝牙地址
     * @param param    参数
     * @param callback 接收数据回调函数
     * @param mode     蓝牙连接模式
     */
    @Override
    public int openDevice(String address, CommParameter param,
                          CommunicationCallBack callback, CommunicationMode mode) {
        // Same as the two-argument overload but also hands over the receive callback and the
        // connection mode.
        CommLog.d("BluetoothCommManager_raw", "openDevice(identifier,param, cb, mode) begin!");
        return openDeviceWithParam(address, param.getBluetoothCommParam(), callback,
                mode);
    }


}
