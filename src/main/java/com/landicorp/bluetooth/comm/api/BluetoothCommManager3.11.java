/*
 * Opens a Bluetooth link to a device given by MAC address and PIN, then passes received bytes to a
 * caller-supplied callback. openDeviceWithSetpin does the whole open while holding both the
 * instance monitor and a ReentrantLock. It resets per-session state and switches the adapter on if
 * needed, waiting on enableCondition. It registers the pairing/bond and ACL-disconnect receivers
 * on their own HandlerThreads and bonds the device when it is unbonded. It then starts SetupThread
 * and waits up to 60 seconds on connectCondition; if setupSucceeded is set it starts CtrlThread
 * and CallbackThread and returns 0, otherwise it undoes the receivers and threads and returns an
 * error code.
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

/**
 * Mixes static fields, which every instance in the process shares, with instance fields that
 * openDeviceWithSetpin resets at the start of each open.
 */
public class BluetoothCommManager3 extends CommunicationManagerBase {

    private static final String BTLTAG = "BluetoothCommManager_raw";

    private static String VERSION = "btRaw_1.1.4.0804";

    private static BluetoothCommManager3 instance;
    /**
     * Static, so it tracks disconnectReceiver registration across all instances; set true only
     * after a successful registerReceiver and false only after a successful unregisterReceiver.
     */
    private static boolean connectReceiverRegistered = false;
    /**
     * Reset to false at the start of every open.
     */
    private static boolean aborted2 = false;
    /**
     * Reset to false at the start of every open, next to the new dataLock.
     */
    private static boolean busy = false;
    /**
     * Every registerReceiver and unregisterReceiver call in open goes through this static context,
     * so it has to be set before open is called.
     */
    private static Context context;
    /**
     * Overwritten with the resolved device on each open whose MAC passes validation, before the
     * adapter is enabled or any pairing starts.
     */
    private static BluetoothDevice lastDevice = null;
    /**
     * Reset to false after each 60-second connect wait, whatever its outcome.
     */
    private static boolean noDelay = false;


    private BluetoothAdapter adapter;
    /**
     * Taken for the whole body of open; every return path inside the synchronized block unlocks it
     * first, so a new return added there must do the same.
     */
    private Lock lock = new ReentrantLock();
    /**
     * Replaced with a fresh lock on every open, so a lock held from an earlier session does not
     * carry over.
     */
    private Lock dataLock = null;
    /**
     * Set true only after CtrlThread and CallbackThread have started; while it is true, open
     * returns 0 at once and keeps the old PIN and callback.
     */
    private boolean opened = false;
    private boolean closed = false;
    /**
     * Cleared before the setup thread is created and read after connectCondition's wait to choose
     * between the success and failure paths.
     */
    private boolean setupSucceeded = false;
    /**
     * Open blocks on this for up to 60 seconds and then closes it, so the next open blocks again
     * instead of passing through a condition that is still open.
     */
    private ConditionVariable connectCondition = new ConditionVariable();
    /**
     * A new instance is made per open so a release left over from a previous attempt cannot end
     * this bonding wait; it is set to null once the 40-second wait ends.
     */
    private ConditionVariable pairCondition = null;
    private SetupThread setupThread;
    private CommunicationCallBack callback = null;

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread broadcastThreadConnect = null;
    private Handler broadcastHandlerConnect = null;
    /**
     * Cleared at the start of open and set true only on the path where setup did not succeed.
     */
    private boolean connectFailed = false;

    /**
     * True when the device's bond state was anything other than BOND_NONE at open time, so no
     * bonding was attempted.
     */
    private boolean bondedLastTime = false;
    private boolean opening = false;
    /**
     * When this is 0, open skips bonding and starts the setup thread directly; at its initial -1
     * the bond state decides.
     */
    private short pairMode = -1;
    /**
     * Reset to -1 per open; set to 0 on the paths that go ahead with the connection even though
     * bonding did not end in BOND_BONDED.
     */
    private short pairResult = -1;

    public static final int PAIRING_VARIANT_CODE = 1;
    private CtrlThread ctrlThread = null;
    private CallbackThread unpackThread = null;

    /**
     * Limits the off-thread cancel5 call in the failure path to a 10-second wait.
     */
    private ConditionVariable abortCondition = new ConditionVariable();
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    /**
     * Replaced by the caller's PIN on every open that gets past the already-opened check.
     */
    private String pinCode = "0000";
    private boolean openStarted = false;
    private boolean closeRequested = false;
    /**
     * 1 for duplex, 0 for master-slave, -1 until a valid mode has been given.
     */
    private int commMode = -1;
    private boolean aborted;
    private BluetoothDevice device;
    /**
     * Reset to 0 per open; after a bonding wait that did not time out, fewer than 6 attempts makes
     * open fail, while 6 or more lets it connect anyway.
     */
    private int bondAttempts;
    /**
     * Reset on each open, together with cancelling any pending scan-timeout timer.
     */
    private boolean scanTimedOut;
    private Timer mScanTimeoutTimer;
    /**
     * Both receive buffers are cleared together under bufferLock at the start of each open, so
     * bytes from a previous session are not delivered.
     */
    private ArrayList<Byte> mReceiveDataTodoBuffer = new ArrayList<Byte>();
    private ArrayList<Byte> mReceiveDataTodoBuffer_unpack = new ArrayList<Byte>();
    private Object bufferLock = new Object();
    /**
     * If this becomes true during the connect wait, open closes and returns -2 even though the
     * setup thread reported success.
     */
    private boolean userAborted;
    /**
     * Sampled after the bonding wait; if it is true and the device is not yet bonded, open gives
     * up with -2.
     */
    private boolean pairing;
    /**
     * Read after the adapter-enable wait; a false value makes open return -2.
     */
    private boolean enableSucc;
    /**
     * Open waits on this for at most 10 seconds after adapter.enable(), then closes it for reuse.
     */
    private ConditionVariable enableCondition = new ConditionVariable();
    /**
     * Captured when the object is built and copied into adapter on each open.
     */
    private BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Registered only for the time it takes to switch the adapter on, and unregistered on both the
     * enable-failed and enable-waited paths.
     */
    private final BroadcastReceiver btStateReceiver3;
    /**
     * Registered for PAIRING_REQUEST and ACTION_BOND_STATE_CHANGED during each open and
     * unregistered on every path after the connect wait.
     */
    private BroadcastReceiver bluetoothPairingRequest;

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * Returns 0 when connected or already open, -1 for an invalid MAC, -2 for failures to enable,
     * register, bond or set up, and -3 for an unknown mode. -3 is also returned when the connect
     * wait ran past 59 seconds. Example: setup reports failure after 12 s, so elapsed is about 12
     * 000 ms and the result is -2; if nothing opens connectCondition, block returns after about 60
     * 000 ms, which is above 59 000, so the result is -3.
     */
    @Override
    public int openDeviceWithSetpin(String mac, String pinCode,
                                    CommunicationCallBack callback,
                                    CommunicationManagerBase.CommunicationMode communicationMode) {

        int openStateCode = -1;
        long endTime = 0L;
        long startTime = 0L;

        // The monitor serializes callers on this instance; the ReentrantLock is taken inside it as
        // well, and each early return releases the lock before leaving the monitor.
        synchronized (this) {
            lock.lock();
            // An already opened manager is left untouched, so a second call's callback, PIN and
            // mode are ignored.
            if (opened) {
                lock.unlock();
                return 0;
            } else {
                CommLog.debug(BTLTAG, "openDeviceWithSetpin(identifiers,pinCode,cb,mode)");

                CommLog.debug(BTLTAG, "mac=" + mac);
                // The mode is turned into commMode before any other state changes; an unknown mode
                // returns -3 with nothing reset.
                if (communicationMode == CommunicationMode.MODE_DUPLEX) {
                    commMode = 1;

                    CommLog.debug(BTLTAG, "opening device--CommunicationMode=MODE_DUPLEX");
                } else if (communicationMode == CommunicationMode.MODE_MASTERSLAVE) {
                    commMode = 0;

                    CommLog.debug(BTLTAG, "opening device--CommunicationMode=MODE_MASTERSLAVE");
                } else {
                    CommLog.debug(BTLTAG, "opening device--CommunicationMode error");
                    lock.unlock();
                    return -3;// CommunicationMode error
                }
                // State from a previous attempt is reset here because later decisions, such as the
                // bonding outcome checks, read pairing, bondAttempts and pairResult.
                opening = true;
                stopSearchDevices();
                openStarted = true;
                this.pinCode = pinCode;
                this.callback = callback;
                this.aborted = false;
                pairCondition = new ConditionVariable();
                bondAttempts = 0;
                userAborted = false;
                aborted2 = false;
                this.pairing = false;
                dataLock = new ReentrantLock();
                busy = false;
                connectFailed = false;
                pairResult = -1;
                scanTimedOut = false;
                if (mScanTimeoutTimer != null) {
                    CommLog.debug(BTLTAG, "cancel mScanTimeoutTimer--5");
                    mScanTimeoutTimer.cancel();
                    mScanTimeoutTimer = null;
                }
                synchronized (bufferLock) {
                    mReceiveDataTodoBuffer.clear();
                    mReceiveDataTodoBuffer_unpack.clear();
                }

                // Validation comes after the reset, so an invalid MAC still leaves opening and
                // openStarted set and device searching stopped before -1 is returned.
                if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
                    CommLog.error(BTLTAG, "bluetooth device is not legal," + mac);
                    lock.unlock();
                    return -1;
                }

                this.adapter = defaultAdapter;
                // getRemoteDevice only builds a device object for the address and does not contact
                // the device.
                device = adapter.getRemoteDevice(mac);
                lastDevice = device;

                // Switching the adapter on is asynchronous, so a state-change receiver is
                // registered first and open then waits for it to report.
                if (!this.adapter.isEnabled()) {
                    CommLog.error(BTLTAG, "Bluetooth is not open,opening now!");
                    // The receiver is given its own looper thread, so its callbacks can run while
                    // this thread is blocked in enableCondition.block.
                    HandlerThread bluetoothMangerWhenOpenBTthread = new HandlerThread(
                            "BluetoothOPThread");
                    bluetoothMangerWhenOpenBTthread.start();
                    Handler localHandler = new Handler(
                            bluetoothMangerWhenOpenBTthread.getLooper());
                    try {
                        Thread.sleep(200L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Any registration failure quits the helper thread and returns -2 before
                        // enable() is called.
                        context.registerReceiver(btStateReceiver3,
                                new IntentFilter(
                                        "android.bluetooth.adapter.action.STATE_CHANGED"),
                                null, localHandler);
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                        CommLog.error(BTLTAG, "IllegalStateException--1-4-");
                        bluetoothMangerWhenOpenBTthread.quit();
                        lock.unlock();
                        return -2;

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.error(BTLTAG,
                                "registerReceiver-unknow Exception catched--11--");
                        bluetoothMangerWhenOpenBTthread.quit();
                        lock.unlock();
                        return -2;

                    }

                    // If enable() is refused, the receiver is removed and -2 is returned without
                    // waiting.
                    if (!this.adapter.enable()) {
                        CommLog.error(BTLTAG, "Bluetooth is opening failed !");
                        try {
                            context.unregisterReceiver(btStateReceiver3);
                        } catch (IllegalArgumentException e3) {
                            CommLog.debug(BTLTAG, "IllegalArgumentException");
                        } catch (Exception e) {
                            CommLog.debug(BTLTAG,
                                    "--unknown Exception catched--33--");
                        }
                        bluetoothMangerWhenOpenBTthread.quit();
                        lock.unlock();
                        return -2;// open fail
                    } else {
                        // wait until the adapter reports its new state
                        enableCondition.block(10000L);
                        // Closed right after the wait so a later open waits again instead of
                        // passing straight through.
                        enableCondition.close();
                        try {
                            context.unregisterReceiver(btStateReceiver3);
                        } catch (IllegalArgumentException e) {
                            CommLog.debug(BTLTAG, "IllegalArgumentException");
                        } catch (Exception e) {
                            CommLog.debug(BTLTAG,
                                    "--unknown Exception catched--34--");
                        }
                    }
                    bluetoothMangerWhenOpenBTthread.quit();
                    // The helper thread is quit on both outcomes; only enableSucc decides whether
                    // open carries on.
                    if (!enableSucc) {
                        lock.unlock();
                        return -2;
                    }
                }

                // ===========pair================
                if (this.adapter.isDiscovering()) {
                    CommLog.error(BTLTAG, "is discovering, cancelDisCovery");
                    this.adapter.cancelDiscovery();
                }
                // The pairing and bond receivers get their own looper thread for the same reason:
                // this thread blocks later on pairCondition and connectCondition.
                broadcastThread = new HandlerThread(
                        "landirobertbluetoothmangerbroadcastthread");
                broadcastThread.start();
                broadcastHandler = new Handler(broadcastThread.getLooper());
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                // Integer.MAX_VALUE is the highest priority, so for ordered broadcasts this
                // receiver is called before receivers with lower priority.
                filter.setPriority(2147483647);
                try {
                    context.registerReceiver(bluetoothPairingRequest, filter,
                            null, broadcastHandler);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    CommLog.error(BTLTAG, "IllegalStateException--2-4-");
                    broadcastThread.quit();
                    lock.unlock();
                    return -2;

                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.error(BTLTAG,
                            "registerReceiver-unknow Exception catched--12--");
                    broadcastThread.quit();
                    lock.unlock();
                    return -2;

                }

                // ===========pair====end============
                closeRequested = false;
                CommLog.debug(BTLTAG,
                        "opendeviceWithsetpin()--ConnectStateReceiverRegistered="
                                + connectReceiverRegistered);

                // The disconnect receiver is registered only when the static flag says it is not;
                // it is first unregistered so that a registration the flag missed is not doubled,
                // and IllegalArgumentException there simply means nothing was registered.
                if (!connectReceiverRegistered) {
                    try {

                        context.unregisterReceiver(disconnectReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException e1) {

                        CommLog.debug(BTLTAG,
                                "Receiver not registered--9--");

                    } catch (Exception e) {
                        CommLog.debug(BTLTAG,
                                "--unknown Exception catched--35--");
                    }

                    broadcastThreadConnect = new HandlerThread(
                            "landibluetoothmangerbroadcastthreadconnect");
                    broadcastThreadConnect.start();
                    broadcastHandlerConnect = new Handler(
                            broadcastThreadConnect.getLooper());
                    IntentFilter connectFilter = new IntentFilter();
                    connectFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                    connectFilter.setPriority(2147483647);
                    try {
                        context.registerReceiver(disconnectReceiver, connectFilter,
                                null, broadcastHandlerConnect);
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                        CommLog.error(BTLTAG, "IllegalStateException--3-4-");
                        broadcastThread.quit();
                        try {
                            context.unregisterReceiver(bluetoothPairingRequest);
                        } catch (IllegalArgumentException e2) {
                            CommLog.error(BTLTAG,
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                        } catch (Exception e3) {
                            CommLog.debug(BTLTAG,
                                    "--unknown Exception catched--36--");
                        }
                        broadcastThreadConnect.quit();
                        lock.unlock();
                        return -2;

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.error(BTLTAG,
                                "registerReceiver-unknow Exception catched--14--");
                        broadcastThread.quit();
                        try {
                            context.unregisterReceiver(bluetoothPairingRequest);
                        } catch (IllegalArgumentException e2) {
                            CommLog.error(BTLTAG,
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
                        } catch (Exception e3) {
                            CommLog.debug(BTLTAG,
                                    "--unknown Exception catched--36--");
                        }
                        broadcastThreadConnect.quit();
                        lock.unlock();
                        return -2;

                    }
                    // Set only after registration succeeded, so a later open skips this block
                    // until some path unregisters and clears it.
                    connectReceiverRegistered = true;
                }
                // The setup thread is created here but started only on the branches below that go
                // on to connect.
                setupSucceeded = false;
                setupThread = new SetupThread(device);
                CommLog.debug(BTLTAG, "opendevice()--cancelDiscovery");
                adapter.cancelDiscovery();
                CommLog.debug(BTLTAG, "phone model=" + Build.MODEL);
                // A pairMode of 0 connects without any bonding step.
                if (pairMode == 0) {
                    CommLog.debug(
                            BTLTAG,
                            "par file indicate this phone can not pair here.");
                    setupThread.setDaemon(true);
                    setupThread.start();
                } else if (device.getBondState() == 10/* BOND_NONE */) {
                    bondedLastTime = false;
                    try {
                        boolean bRet = ClsUtils.createBond(
                                device.getClass(), device);
                        if (bRet) {
                            CommLog.debug(BTLTAG, "opendevice()--wait pair");

                            // Waits up to 40 seconds; block returns true if another thread opened
                            // the condition and false on timeout, and this result drives the
                            // checks below.
                            boolean blockRet = pairCondition.block(40000L);
                            pairCondition.close();
                            pairCondition = null;

                            // Bonding finished, so the connection goes ahead.
                            if (device.getBondState() == 12/* BOND_BONDED */) {
                                setupThread.setDaemon(true);
                                setupThread.start();
                            } else {
                                CommLog.info(BTLTAG, "pairing=" + pairing
                                        + ",block ret=" + blockRet + ",creabBondCount="
                                        + bondAttempts);

                                // Outcomes: not pairing and timed out gives pairResult 0 and
                                // connects anyway; pairing, or released with fewer than 6
                                // attempts, fails with -2; released with 6 or more attempts
                                // connects anyway. Example: bondAttempts 2 and blockRet true gives
                                // -2.
                                boolean pairingNow = pairing;
                                if (!pairingNow && !blockRet) {
                                    pairResult = 0;
                                    setupThread.setDaemon(true);
                                    setupThread.start();
                                } else if (pairingNow || bondAttempts < 6) {
                                    // Failure unwinding: the pairing receiver and its thread, the
                                    // disconnect receiver and its thread, then the unstarted setup
                                    // thread, before returning -2.
                                    broadcastThread.quit();
                                    try {
                                        context.unregisterReceiver(bluetoothPairingRequest);
                                    } catch (IllegalArgumentException e) {
                                        CommLog.error(
                                                BTLTAG,
                                                "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                                    } catch (Exception e) {
                                        CommLog.debug(BTLTAG,
                                                "--unknown Exception catched--37--");
                                    }
                                    if (broadcastThreadConnect != null) {
                                        broadcastThreadConnect.quit();
                                        broadcastThreadConnect = null;
                                    } else {
                                        CommLog.debug(BTLTAG,
                                                "broadcastThreadConnect=null");
                                    }
                                    try {
                                        context.unregisterReceiver(disconnectReceiver);
                                        connectReceiverRegistered = false;
                                    } catch (IllegalArgumentException e1) {

                                        CommLog.debug(
                                                BTLTAG,
                                                "Receiver not registered--133--");

                                    } catch (Exception e) {
                                        CommLog.debug(BTLTAG,
                                                "--unknown Exception catched--38--");
                                    }
                                    setState(0);
                                    if (setupThread != null) {
                                        setupThread.cancel5();
                                        try {
                                            setupThread.interrupt();
                                        } catch (Exception e4) {
                                            CommLog.debug(
                                                    BTLTAG,
                                                    "Exception-1-thread_temp.interrupt Exception:"
                                                            + e4);
                                        }
                                        setupThread = null;
                                    }
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e4) {
                                        e4.printStackTrace();
                                    }
                                    CommLog.error(BTLTAG,
                                            "opendevice--pair timeout or pinCode wrong");
                                    lock.unlock();
                                    return -2;// open fail
                                } else {
                                    pairResult = 0;
                                    setupThread.setDaemon(true);
                                    setupThread.start();
                                }
                            }
                        } else {
                            // A refused bond request does not stop the open; it goes straight to
                            // the connection attempt.
                            CommLog.error(BTLTAG, "ClsUtils.createBond fail.");
                            setupThread.setDaemon(true);
                            setupThread.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.error(BTLTAG,
                                "Exception e--ClsUtils.createBond fail.");
                        if (setupThread != null) {
                            setupThread.setDaemon(true);
                            setupThread.start();
                        } else {
                            CommLog.error(BTLTAG,
                                    "mSetupConnectionThread=null--4--");
                            broadcastThread.quit();
                            try {
                                context.unregisterReceiver(bluetoothPairingRequest);
                            } catch (IllegalArgumentException e1) {
                                CommLog.error(
                                        BTLTAG,
                                        "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
                            } catch (Exception e3) {
                                CommLog.debug(BTLTAG,
                                        "--unknown Exception catched--37--");
                            }
                            if (broadcastThreadConnect != null) {
                                broadcastThreadConnect.quit();
                                broadcastThreadConnect = null;
                            } else {
                                CommLog.debug(BTLTAG,
                                        "broadcastThreadConnect=null");
                            }
                            try {

                                context.unregisterReceiver(disconnectReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e2) {
                                CommLog.debug(BTLTAG,
                                        "Receiver not registered--133--");

                            } catch (Exception e3) {
                                CommLog.debug(BTLTAG,
                                        "--unknown Exception catched--38--");
                            }
                            setState(0);
                            if (setupThread != null) {
                                setupThread.cancel5();
                                try {
                                    setupThread.interrupt();
                                } catch (Exception e4) {
                                    CommLog.debug(
                                            BTLTAG,
                                            "Exception-1-thread_temp.interrupt Exception:"
                                                    + e4);
                                }
                                setupThread = null;
                            }
                            try {
                                Thread.sleep(100L);
                            } catch (InterruptedException e4) {
                                e4.printStackTrace();
                            }
                            CommLog.error(BTLTAG,
                                    "opendevice--mSetupConnectionThread=null,return -2");
                            lock.unlock();
                            return -2;// open fail;
                        }
                    }
                } else {
                    // Covers every bond state except BOND_NONE, including a bond that is still in
                    // progress.
                    bondedLastTime = true;
                    CommLog.debug(BTLTAG,
                            "bonded last time, connect directly");

                    setupThread.setDaemon(true);
                    setupThread.start();
                }

                // From here the outcome depends on the setup thread, which is expected to set
                // setupSucceeded and open connectCondition; open waits at most 60 seconds.
                setState(1);
                startTime = System.currentTimeMillis();
                connectCondition.block(60000L);
                connectCondition.close();
                endTime = System.currentTimeMillis();
                noDelay = false;
                // The pairing receiver and its thread are removed on both success and failure; the
                // disconnect receiver stays registered only on success.
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(bluetoothPairingRequest);
                } catch (IllegalArgumentException e) {
                    CommLog.error(BTLTAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
                } catch (Exception e) {
                    CommLog.debug(BTLTAG,
                            "--unknown Exception catched--39--");
                }
                if (setupSucceeded) {
                    // A user abort during the wait overrides a successful setup: the link is
                    // closed through closeInner and -2 is returned.
                    if (userAborted) {
                        CommLog.error(
                                BTLTAG,
                                "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
                        closeInner();
                        lock.unlock();
                        return -2;
                    }
                    CommLog.error(BTLTAG, "creat CtrlThread");
                    ctrlThread = new CtrlThread();
                    ctrlThread.start();
                    CommLog.error(BTLTAG, "creat UnpackDataThread");
                    // CallbackThread assigns callbackHandler inside its own run method, so that
                    // handler does not exist yet when start returns.
                    unpackThread = new CallbackThread();
                    unpackThread.start();
                    try {
                        // Gives the new threads a short head start, for example for CallbackThread
                        // to prepare its looper and handler, before opened is set and state 2 is
                        // reported.
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.opened = true;
                    this.closed = false;
                    openStateCode = 0;

                    setState(2);
                    CommLog.error(BTLTAG, "connecting bluetooth success");
                    lock.unlock();
                    return openStateCode;
                }
                // Failure path: the disconnect receiver is removed as well, since no link is kept.
                CommLog.error(BTLTAG,
                        "mSetupConnectionSuccess=" + setupSucceeded);
                if (broadcastThreadConnect != null) {
                    broadcastThreadConnect.quit();
                    broadcastThreadConnect = null;
                } else {
                    CommLog.debug(BTLTAG, "broadcastThreadConnect=null");
                }
                try {

                    context.unregisterReceiver(disconnectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {

                    CommLog.debug(BTLTAG, "Receiver not registered--133--");

                } catch (Exception e) {
                    CommLog.debug(BTLTAG,
                            "--unknown Exception catched--40--");
                }
                // Marks this attempt failed before the state is reset to 0 and the setup thread is
                // stopped.
                connectFailed = true;
                setState(0);
                if (setupThread != null) {
                    // cancel the setup thread off this thread, waiting at most 10 seconds
                    new Thread() {
                        @Override
                        public void run() {
                            setupThread.cancel5();
                            abortCondition.open();
                        }
                    }
                            .start();
                    // cancel5 runs on a helper thread and open waits at most 10 seconds for it, so
                    // a cancel that hangs cannot hold the lock forever; interrupt is sent either
                    // way.
                    abortCondition.block(10000L);
                    abortCondition.close();

                    try {
                        setupThread.interrupt();
                    } catch (Exception e) {
                        CommLog.debug(BTLTAG,
                                "Exception-1-thread_temp.interrupt Exception:"
                                        + e);
                    }
                    setupThread = null;
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CommLog.error(BTLTAG, "connecting bluetooth failed");
                lock.unlock();
            }
        }

        // Reached only from the failure path, because every other path returns inside the
        // synchronized block; the elapsed time shows whether the connect wait ran out.
        long l = endTime - startTime;
        if (l > 59000L) {
            return -3;// connection timed out
        } else {
            return -2;// open fail
        }

    }

    /**
     * Runs a looper that delivers received data to the caller's callback on this thread, apart
     * from the thread that receives the data.
     */
    private class CallbackThread extends Thread {
        @Override
        public void run() {
            // Looper.prepare must run before the Handler below is built, so the handler is tied to
            // this thread's looper.
            Looper.prepare();
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    String log = "CallbackThread handleMessage msg.what=:"
                            + msg.what;

                    // Only what == 1 is handled; its obj must be a byte array, and any other what
                    // value is ignored.
                    switch (msg.what) {
                        case 1:
                            byte[] data = (byte[]) msg.obj;
                            String lenLog = "Callback data len="
                                    + data.length;
                            // With no callback set, the data is dropped.
                            if (callback != null) {
                                callback.onReceive(data);
                            }
                    }

                }
            };
            // Blocks and handles messages until this looper is quit.
            Looper.loop();
        }

    }

}
