/*
 * Opens a duplex Bluetooth link to a device given by its MAC address, blocking the caller until
 * the link is up, has failed, or a timeout has passed. openDevice resets per-connection state,
 * turns the adapter on if needed, registers receivers for pairing, bond and ACL-disconnect
 * broadcasts on their own HandlerThreads, bonds with the device when it has no bond, and then
 * hands the connection to a SetupThread while it waits on connectCondition. On success it starts a
 * CtrlThread and a CallbackThread, whose looper passes received byte arrays to the caller's
 * CommunicationCallBack. On failure it unregisters receivers, cancels the setup thread and returns
 * a negative code. Flags such as pairing, bondAttempts and setupSucceeded are only read here after
 * a wait, so their values reflect whatever ran during that wait.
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
    /**
     * Intent extra key for the pairing variant, paired with the passkey variant value 1 below, as
     * used by the platform's pairing-request broadcast.
     */
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    public static final int PAIRING_VARIANT_PASSKEY = 1;
    private static String VERSION = "btRaw_1.1.4.0804";
    private static BluetoothCommManager3 instance;
    /**
     * Static, so one Context serves every register and unregister call below; it must be set
     * before openDevice runs, or the first receiver registration fails.
     */
    private static Context context;
    /**
     * Static, so it tracks the ACL-disconnect receiver across instances; it is set true only after
     * a successful registration and set false wherever that receiver is unregistered.
     */
    private static boolean connectReceiverRegistered = false;
    private static boolean aborted2 = false;
    private static boolean busy = false;
    private static BluetoothDevice lastDevice = null;
    private static boolean noDelay = false;
    private SetupThread setupThread;
    private BluetoothAdapter adapter;
    /**
     * Held across the whole body of openDevice, including the waits of up to 10, 40 and 60
     * seconds; every return path unlocks it first.
     */
    private Lock lock = new ReentrantLock();
    private Lock dataLock = null;
    private boolean opened = false;
    private boolean closed = false;
    private boolean setupSucceeded = false;
    /**
     * openDevice blocks on this for up to 60000 ms after starting the setup thread, then closes it
     * so the next open blocks again.
     */
    private ConditionVariable connectCondition = new ConditionVariable();
    /**
     * Created fresh for each open and set to null once the pairing wait ends, so it exists only
     * while openDevice may be waiting on it.
     */
    private ConditionVariable pairCondition = null;
    private CommunicationCallBack callback = null;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    private boolean connectFailed = false;
    private boolean bondedLastTime = false;
    private boolean opening = false;
    /**
     * Starts at -1; a value of 0 makes openDevice skip bonding and connect directly.
     */
    private short pairMode = -1;
    private short pairResult = -1;
    private CtrlThread ctrlThread = null;
    private CallbackThread unpackThread = null;
    /**
     * Lets the failure path wait at most 10000 ms for setupThread.cancel5(), which runs on a
     * helper thread that opens this when it returns.
     */
    private ConditionVariable abortCondition = new ConditionVariable();
    private boolean closeRequested = false;
    private int commMode = -1;
    private boolean aborted;
    private BluetoothDevice device;
    /**
     * Reset to 0 per open; after a failed pairing wait, a count of 6 or more lets the connection
     * go ahead instead of failing.
     */
    private int bondAttempts;
    private boolean scanTimedOut;
    private Timer scanTimeoutTimer;
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> pendingBuffer;
    private Object bufferLock;
    private boolean userAborted;
    private boolean pairing;
    private boolean bondSucceeded;
    /**
     * Waited on for up to 10000 ms while the adapter is being enabled, then closed; the wait ends
     * early only if something opens it.
     */
    private ConditionVariable enableCondition;
    private BluetoothAdapter defaultAdapter;
    /**
     * Registered only for the adapter-enable phase, on a short-lived HandlerThread, and
     * unregistered before that phase ends.
     */
    private final BroadcastReceiver stateReceiver;
    /**
     * Registered with top priority for pairing-request and bond-state broadcasts during each open,
     * and unregistered once the connect wait ends or an error path returns.
     */
    private BroadcastReceiver pairingReceiver;

    private enum OpenState {
        NOTSTART,
        START,
        FINISHED
    }

    /**
     * Runs a Looper so received data reaches the callback on this thread, not on the thread that
     * read it.
     */
    private class CallbackThread extends Thread {

        @Override
        public void run() {
            // Looper.prepare must come before the Handler is built, since a Handler created
            // without an argument binds to the current thread's looper.
            Looper.prepare();
            // Publishes the handler in callbackHandler; code elsewhere can only post to it once
            // run() has reached this point.
            callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String s = "CallbackThread handleMessage msg.what=:" + msg.what;
                    // Only messages with what == 1 are delivered; their obj must be a byte[], and
                    // they are dropped when no callback is set.
                    if (msg.what == 1) {
                        byte[] data = (byte[]) msg.obj;
                        s = "Callback data len=" + data.length;
                        if (callback != null) {
                            callback.onReceive(data);
                        }
                    }
                }
            };
            // Blocks for the life of the thread, dispatching messages until the looper is quit.
            Looper.loop();
        }
    }

    @Override
    public synchronized int openDevice(String identifier, CommunicationCallBack cb) {
        String s;
        lock.lock();
        // 如已经打开，则直接返回。
        if (opened == true) {
            lock.unlock();
            return 0;
        }

        CommLog.debug("BluetoothCommManager_raw", "openDevice(identifiers,cb)");
        CommLog.debug("BluetoothCommManager_raw", "mac=" + identifier);
        CommLog.debug("BluetoothCommManager_raw", "commMode = MODE_DUPLEX");

        // Per-connection state is reset before the address is checked, so even a call that returns
        // -1 leaves these fields cleared.
        opening = true;
        // 代表发起操作，停止搜索设备
        stopSearchDevices();
        callback = cb;
        commMode = 1;
        aborted = false;

        // A new condition per open, so a signal left from an earlier attempt cannot end this
        // pairing wait early.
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
        if (scanTimeoutTimer != null) {
            CommLog.debug("BluetoothCommManager_raw", "cancel mScanTimeoutTimer--3");
            scanTimeoutTimer.cancel();
            scanTimeoutTimer = null;
        }
        // Both buffers are cleared inside one block synchronized on bufferLock, so code that also
        // synchronizes on it sees them emptied together.
        synchronized (bufferLock) {
            receiveBuffer.clear();
            pendingBuffer.clear();
        }
        // The platform check accepts only six colon-separated upper-case hex pairs; for example
        // "00:11:22:AA:BB:CC" passes and the lower-case "00:11:22:aa:bb:cc" returns -1.
        if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
            CommLog.error("BluetoothCommManager_raw", "bluetooth device is not legal," + identifier);
            lock.unlock();
            return -1;
        }
        adapter = defaultAdapter;
        // getRemoteDevice yields a device object for any valid address, whether or not the device
        // is known or in range; its bond state is read later to pick the connect path.
        device = adapter.getRemoteDevice(identifier);
        // Static, so the last requested device outlives this instance.
        lastDevice = device;
        if (adapter.isEnabled() != true) {
            CommLog.error("BluetoothCommManager_raw", "Bluetooth is not open,opening now!");
            // The state receiver runs on this dedicated thread, so its broadcasts are handled
            // while the calling thread is blocked on enableCondition below.
            HandlerThread thread = new HandlerThread("BluetoothOPThread");
            thread.start();
            Handler h = new Handler(thread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                // The receiver is registered before enable() is called, so a state change sent
                // right after enabling is not missed.
                context.registerReceiver(
                        stateReceiver,
                        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                        null,
                        h
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "IllegalStateException--1-2-");
                thread.quit();
                lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--6--");
                thread.quit();
                lock.unlock();
                return -2;
            }
            // enable() returning false means the request was refused at once; the receiver is
            // unregistered and the thread quit before -2 is returned.
            if (!adapter.enable()) {
                CommLog.error("BluetoothCommManager_raw", "Bluetooth is opening failed !");
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e) {
                    s = "IllegalArgumentException";
                    CommLog.debug("BluetoothCommManager_raw", s);
                } catch (Exception e) {
                    s = "--unknown Exception catched--17--";
                    CommLog.debug("BluetoothCommManager_raw", s);
                }
                thread.quit();
                lock.unlock();
                return -2;
            } else {
                // 等待蓝牙打开，最多10秒
                enableCondition.block(10000);
                // Closing the condition resets it, so a later open waits again instead of passing
                // straight through.
                enableCondition.close();
                {
                    try {
                        context.unregisterReceiver(stateReceiver);
                    } catch (IllegalArgumentException e) {
                        s = "IllegalArgumentException";
                        CommLog.debug("BluetoothCommManager_raw", s);
                    } catch (Exception e) {
                        s = "--unknown Exception catched--18--";
                        CommLog.debug("BluetoothCommManager_raw", s);
                    }
                    thread.quit();
                    // Once the wait ends, whether by signal or after 10 s, the open goes on only
                    // if the adapter is enabled. Otherwise it returns -2.
                    if (!adapter.isEnabled()) {
                        lock.unlock();
                        return -2;
                    }
                }
            }
        }
        // A running discovery is cancelled because scanning in parallel with a connection attempt
        // is known to slow or disturb it.
        if (adapter.isDiscovering() == true) {
            CommLog.error("BluetoothCommManager_raw", "is discovering, cancelDisCovery");
            adapter.cancelDiscovery();
        }
        // Pairing broadcasts are handled on this thread, because the calling thread will be
        // blocked in pairCondition and connectCondition waits.
        broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
        broadcastThread.start();
        Looper looper = broadcastThread.getLooper();
        broadcastHandler = new Handler(looper);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        // Maximum priority puts this receiver first for ordered broadcasts such as the pairing
        // request.
        filter.setPriority(Integer.MAX_VALUE);
        try {
            context.registerReceiver(pairingReceiver, filter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommLog.error("BluetoothCommManager_raw", "IllegalStateException--2-2-");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--7--");
            broadcastThread.quit();
            lock.unlock();
            return -2;
        }
        closeRequested = false;

        CommLog.debug("BluetoothCommManager_raw", "opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
        // Only when the static flag says no disconnect receiver is registered; the unregister call
        // first clears any stale registration, and the IllegalArgumentException it throws when
        // nothing was registered is only logged.
        if (connectReceiverRegistered == false) {
            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                s = "Receiver not registered--8--";
                CommLog.debug("BluetoothCommManager_raw", s);
            } catch (Exception e) {
                s = "--unknown Exception catched--19--";
                CommLog.debug("BluetoothCommManager_raw", s);
            }
            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
            this.connectBroadcastThread.start();
            Looper disconnectlooper = this.connectBroadcastThread.getLooper();
            connectBroadcastHandler = new Handler(disconnectlooper);

            IntentFilter successfilter = new IntentFilter();
            successfilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            successfilter.setPriority(Integer.MAX_VALUE);
            try {
                context.registerReceiver(disconnectReceiver, successfilter, null, connectBroadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "IllegalStateException--3-2-");
                // If the disconnect receiver cannot be registered, the pairing receiver and both
                // threads started so far are torn down before returning -2.
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    CommLog.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e1) {
                    s = "--unknown Exception catched--20--";
                    CommLog.debug("BluetoothCommManager_raw", s);
                }

                this.connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "registerReceiver-unknow Exception catched--8--");
                broadcastThread.quit();
                try {
                    context.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e1) {
                    CommLog.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e1) {
                    s = "--unknown Exception catched--20--";
                    CommLog.debug("BluetoothCommManager_raw", s);
                }

                this.connectBroadcastThread.quit();
                lock.unlock();
                return -2;
            }
            // Left registered after a successful open; the failure paths below unregister it and
            // reset this flag.
            connectReceiverRegistered = true;
        }

        // Reset before the setup thread starts; it is read only after the connect wait to choose
        // between the success and failure paths.
        setupSucceeded = false;
        setupThread = new SetupThread(device);
        CommLog.debug("BluetoothCommManager_raw", "opendevice()--cancelDiscovery");
        adapter.cancelDiscovery();
        CommLog.debug("BluetoothCommManager_raw", "phone model=" + Build.MODEL);
        if (pairMode == 0) {
            CommLog.debug("BluetoothCommManager_raw", "par file indicate this phone can not pair here.");
            setupThread.setDaemon(true);
            setupThread.start();
        } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            bondedLastTime = false;
            try {
                boolean ret = BondUtils.createBond(device.getClass(), device);
                // A refused bond request does not end the open; the connection is still attempted
                // without a bond.
                if (ret == false) {
                    CommLog.error("BluetoothCommManager_raw", "ClsUtils.createBond fail.");
                    setupThread.setDaemon(true);
                    setupThread.start();
                } else {
                    CommLog.debug("BluetoothCommManager_raw", "opendevice()--wait pair");
                    // Waits up to 40000 ms; ret is true only if the condition was opened within
                    // that time, false on timeout.
                    ret = pairCondition.block(30000 + 10000);
                    pairCondition.close();
                    pairCondition = null;
                    // The bond state is read again after the wait, so a bond formed even without a
                    // signal lets the connection go ahead.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        setupThread.setDaemon(true);
                        setupThread.start();
                    } else {
                        CommLog.info("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + ret + ",creabBondCount=" + bondAttempts);
                        // No pairing seen and no signal within 40 s: pairResult becomes 0 and the
                        // connection is still attempted.
                        if ((pairing == false) && (ret == false)) {
                            pairResult = 0;
                            setupThread.setDaemon(true);
                            setupThread.start();
                        } else {
                            // Otherwise the open fails while a pairing was seen or fewer than 6
                            // bond attempts were counted; for example a signal with pairing false
                            // and bondAttempts 3 fails here, while bondAttempts 6 goes on to the
                            // else branch and connects.
                            if ((pairing == true) || (bondAttempts < 6)) {
                                broadcastThread.quit();
                                try {
                                    context.unregisterReceiver(pairingReceiver);
                                } catch (IllegalArgumentException e) {
                                    CommLog.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception e) {
                                    s = "--unknown Exception catched--21--";
                                    CommLog.debug("BluetoothCommManager_raw", s);
                                }

                                if (this.connectBroadcastThread != null) {
                                    this.connectBroadcastThread.quit();
                                    this.connectBroadcastThread = null;
                                } else {
                                    CommLog.debug("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                                }
                                try {
                                    context.unregisterReceiver(disconnectReceiver);
                                    connectReceiverRegistered = false;
                                } catch (IllegalArgumentException e) {
                                    s = "Receiver not registered--133--";
                                    CommLog.debug("BluetoothCommManager_raw", s);
                                } catch (Exception e) {
                                    s = "--unknown Exception catched--22--";
                                    CommLog.debug("BluetoothCommManager_raw", s);
                                }

                                // Teardown order: pairing receiver and its thread, then the
                                // disconnect receiver and its thread, then state 0, then
                                // cancelling and interrupting the setup thread, and a 100 ms pause
                                // before returning -2.
                                setState(0);
                                if (setupThread != null) {
                                    setupThread.cancel5();
                                    Thread thread_temp = setupThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e) {
                                        CommLog.debug("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
                                    }
                                    setupThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CommLog.error("BluetoothCommManager_raw", "opendevice--pair timeout or pinCode wrong");
                                lock.unlock();

                                return -2;
                            } else {
                                pairResult = 0;
                                setupThread.setDaemon(true);
                                setupThread.start();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "Exception e--ClsUtils.createBond fail.");
                // Same teardown as the pairing failure above, used when bonding threw and there is
                // no setup thread to fall back on.
                if (setupThread == null) {
                    CommLog.error("BluetoothCommManager_raw", "mSetupConnectionThread=null--2--");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                    } catch (Exception e1) {
                        s = "--unknown Exception catched--21--";
                        CommLog.debug("BluetoothCommManager_raw", s);
                    }

                    if (this.connectBroadcastThread != null) {
                        this.connectBroadcastThread.quit();
                        this.connectBroadcastThread = null;
                    } else {
                        CommLog.debug("BluetoothCommManager_raw", "broadcastThreadConnect=null");
                    }
                    try {
                        context.unregisterReceiver(disconnectReceiver);
                        connectReceiverRegistered = false;
                    } catch (IllegalArgumentException e1) {
                        s = "Receiver not registered--133--";
                        CommLog.debug("BluetoothCommManager_raw", s);
                    } catch (Exception e1) {
                        s = "--unknown Exception catched--22--";
                        CommLog.debug("BluetoothCommManager_raw", s);
                    }

                    setState(0);
                    if (setupThread != null) {
                        setupThread.cancel5();
                        Thread thread_temp = setupThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e2) {
                            CommLog.debug("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e2);
                        }
                        setupThread = null;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                    CommLog.error("BluetoothCommManager_raw", "opendevice--mSetupConnectionThread=null,return -2");
                    lock.unlock();
                    return -2;
                } else {
                    // With a setup thread in place, an exception during bonding is only logged and
                    // the connection is still attempted.
                    setupThread.setDaemon(true);
                    setupThread.start();
                }
            }
        } else {
            // Records that a bond already existed, so no pairing wait is needed before connecting.
            bondedLastTime = true;
            CommLog.debug("BluetoothCommManager_raw", "bonded last time, connect directly");
            setupThread.setDaemon(true);
            setupThread.start();
        }
        // The state is set to 1 before the wait, then to 2 on success or 0 on failure.
        setState(1);
        long now = System.currentTimeMillis();
        // Waits up to 60000 ms; spent is measured around this wait so the failure path can tell a
        // timeout from an early failure.
        connectCondition.block(60000);
        connectCondition.close();
        long spent = System.currentTimeMillis() - now;
        noDelay = false;
        // The pairing thread and receiver are released on every path after the wait, whatever the
        // outcome.
        broadcastThread.quit();


        try {
            context.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e) {
            CommLog.error("BluetoothCommManager_raw", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        } catch (Exception e) {
            s = "--unknown Exception catched--23--";
            CommLog.debug("BluetoothCommManager_raw", s);
        }

        if (setupSucceeded) {
            // A connection that came up after the user broke off the open is closed through
            // closeInner and reported as -2.
            if (userAborted == true) {
                CommLog.error("BluetoothCommManager_raw", "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeInner();
                lock.unlock();
                return -2;
            }
            CommLog.error("BluetoothCommManager_raw", "creat CtrlThread");
            // The control thread and the callback thread start only after the link is up, and
            // before opened is set.
            ctrlThread = new CtrlThread();
            ctrlThread.start();

            CommLog.error("BluetoothCommManager_raw", "creat UnpackDataThread");
            unpackThread = new CallbackThread();
            unpackThread.start();

            try {
                // Gives the new threads a short head start, such as letting CallbackThread set
                // callbackHandler, before the device is marked opened.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // opened is set last, so a later openDevice call returns 0 at once only after both
            // worker threads were started.
            opened = true;
            closed = false;
            setState(2);
            CommLog.error("BluetoothCommManager_raw", "connecting bluetooth success");
            lock.unlock();
            return 0;
        } else {
            CommLog.error("BluetoothCommManager_raw", "mSetupConnectionSuccess=" + setupSucceeded);
            if (this.connectBroadcastThread != null) {
                this.connectBroadcastThread.quit();
                this.connectBroadcastThread = null;
            } else {
                CommLog.debug("BluetoothCommManager_raw", "broadcastThreadConnect=null");
            }

            try {
                context.unregisterReceiver(disconnectReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                s = "Receiver not registered--133--";
                CommLog.debug("BluetoothCommManager_raw", s);
            } catch (Exception e) {
                s = "--unknown Exception catched--24--";
                CommLog.debug("BluetoothCommManager_raw", s);
            }


            // Marks this attempt as failed before the setup thread is cancelled.
            connectFailed = true;
            setState(0);
            if (setupThread != null) {

                // cancel5 runs on a helper thread so a cancel that blocks can hold openDevice for
                // at most the 10000 ms abortCondition wait.
                new Thread() {
                    @Override
                    public void run() {
                        setupThread.cancel5();
                        abortCondition.open();
                    }
                }.start();
                abortCondition.block(10000);
                abortCondition.close();
                // After the bounded wait the setup thread is interrupted and dropped, whether or
                // not cancel5 has finished.
                Thread thread_temp = setupThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e) {
                    CommLog.debug("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
                }
                setupThread = null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CommLog.error("BluetoothCommManager_raw", "connecting bluetooth failed");
            lock.unlock();
            // A wait near its 60000 ms limit counts as a timeout; for example spent 60010 returns
            // -3, while a failure signalled after 1500 ms returns -2.
            if (spent > 59000) {
                // 超时退出时返回-3
                return -3;
            } else {
                return -2;
            }
        }
    }

}
