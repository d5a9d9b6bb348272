/*
 * Opens a Bluetooth link to one remote device by MAC address and blocks the caller until the link
 * is usable or has failed. tryOpenDevice5 checks the mode and address and turns the adapter on if
 * needed. It registers pairing, bond-state and ACL-disconnect receivers on their own handler
 * threads, bonds the device if it is unbonded, then starts a SetupThread and waits on
 * connectCondition before reading setupSucceeded. On success it starts a CtrlThread and a
 * CallbackThread, whose looper hands received byte arrays to the user callback. On failure it
 * tears down the receivers and threads and cancels the setup.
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
 * Handles the bluetooth connection management.
 */
public class BluetoothCommManager3 extends CommunicationManagerBase {
    private static String VERSION = "btRaw_1.1.4.0804";

    private static BluetoothCommManager3 instance;
    /**
     * Static, so every instance uses the same context for all receiver registrations and
     * unregistrations made during an open.
     */
    private static Context context;

    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
    public static final int PAIRING_VARIANT_CODE = 1;

    /**
     * Held for the whole open together with the object monitor; the monitor is released
     * automatically on return, but this lock is not, so each return path inside the open unlocks
     * it explicitly.
     */
    private Lock lock = null;
    /**
     * Replaced with a fresh ReentrantLock at the start of every open attempt.
     */
    private Lock dataLock = null;
    private Timer scanTimeoutTimer;

    private BluetoothAdapter defaultAdapter;
    private BluetoothAdapter adapter;

    /**success==true
     * failed==false
     */
    private boolean opened = false;
    private boolean closed = false;

    // if connected bluetooth socket success
    private boolean setupSucceeded = false;

    /**
     * Waited on for up to 60 seconds once the setup thread is started; setupSucceeded is read only
     * after this wait ends.
     */
    private ConditionVariable connectCondition = null;
    /**
     * Recreated for each open, waited on for up to 40 seconds after bonding is started, then set
     * to null.
     */
    private ConditionVariable pairCondition = null;

    private CommunicationCallBack callback = null;

    /**
     * Pairing-request and bond-state broadcasts are delivered on this thread's looper, so they
     * still arrive while the opening thread is blocked on a condition variable.
     */
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    /**
     * Carries only the ACL-disconnect receiver; it is quit on every failed open but kept running
     * after a successful one.
     */
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;

    private boolean connectFailed = false;
    private boolean bondedLastTime = false;
    private boolean opening = false;

    /**
     * When this is 0, bonding is skipped and the connection is started at once; any other value,
     * including the initial -1, goes through the bond-state check.
     */
    private short pairMode = -1;
    /**
     * Reset to -1 on every open and set to 0 when an unbonded device is connected anyway after the
     * pair wait.
     */
    private short pairResult = -1;

    private SetupThread setupThread;
    private CtrlThread ctrlThread = null;
    private CallbackThread unpackThread = null;
    /**
     * Lets the failure path wait at most 10 seconds for the setup thread's cancel to finish on a
     * helper thread.
     */
    private ConditionVariable abortCondition = null;
    private boolean closeRequested = false;

    private int commMode = -1;

    /**
     * Static, so one disconnect-receiver registration is shared by all instances and reused by
     * later opens while it stays true.
     */
    private static boolean connectReceiverRegistered = false;
    private static boolean aborted2 = false;
    private static boolean busy = false;
    private static BluetoothDevice lastDevice = null;

    private boolean aborted;
    private BluetoothDevice device;
    /**
     * Reset to 0 on each open and compared against 6 after the pair wait to decide between failing
     * and connecting anyway.
     */
    private int bondAttempts;
    private boolean scanTimedOut;
    /**
     * Both buffers are emptied under bufferLock at the start of each open, so bytes from an
     * earlier session are not carried over.
     */
    private ArrayList<Byte> receiveBuffer;
    private ArrayList<Byte> pendingBuffer;
    private Object bufferLock;
    private boolean userAborted;
    /**
     * Reset on each open; if it is true after an unsuccessful bond wait, the open fails instead of
     * trying to connect.
     */
    private boolean pairing;
    /**
     * In the adapter-enable branch this is cleared before enabling and read after the 10-second
     * wait; the open goes on only if something sets it during that wait.
     */
    private boolean bondSucceeded;
    private ConditionVariable enableCondition;
    private final BroadcastReceiver stateReceiver;
    private BroadcastReceiver pairingReceiver;

    /**
     * Runs its own looper so the user callback is invoked on this thread and not on the thread
     * that produced the data; callbackHandler is assigned only once run() has started.
     */
    private class CallbackThread extends Thread {

        @Override
        public void run() {
            // A no-argument Handler binds to the current thread's looper, so prepare() must run
            // before the handler is created here.
            Looper.prepare();
            BluetoothCommManager3.this.callbackHandler = new Handler() {
                @Override
                public void handleMessage(Message paramAnonymousMessage) {
                    String whatText = "CallbackThread handleMessage msg.what=:"
                            + paramAnonymousMessage.what;
                    // Only messages with what equal to 1 are handled; their obj must be a byte
                    // array, and any other what value is dropped.
                    switch (paramAnonymousMessage.what) {
                        case 1:
                            byte[] tempByte = (byte[]) paramAnonymousMessage.obj;
                            String lengthText = "Callback data len=" + tempByte.length;
                            // The open accepts a null callback, in which case received data is
                            // discarded here.
                            if (BluetoothCommManager3.this.callback != null) {
                                BluetoothCommManager3.this.callback
                                        .onReceive(tempByte);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // Processes messages until the looper is quit; run() does not return before that.
            Looper.loop();
        }
    }


    private enum OpenState {
        NOTSTART, START, FINISHED;
    }


    /**
     * 打开蓝牙设备并建立连接。
     *
     * @param identifiers       mac地址
     * @param bluetoothParam    BluetoothCommParam, 提供RfCommMethod、SleepTime、NeedPair参数
     * @param cb                接收数据的回调
     * @param communicationMode CommunicationMode.MODE_DUPLEX 或 CommunicationMode.MODE_MASTERSLAVE
     * @return 返回 0：成功 -1:mac地址不合法 -2:连接失败 -3:通信模式错误或连接超时
     */
    public int tryOpenDevice5(String identifiers, BluetoothCommParam bluetoothParam, CommunicationCallBack cb, CommunicationMode communicationMode) {
        int codeResult = 0;
        long mmmnnn;
        synchronized (this) {
            // Taken inside the monitor; from here on every return must be preceded by an unlock.
            this.lock.lock();

            // A second open on an already opened manager returns 0 without touching any state.
            if (this.opened) {
                this.lock.unlock();
                return codeResult;
            }

            CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
            CommLog.debug("BluetoothCommManager_raw", "mac=" + identifiers);

            // Maps DUPLEX to 1 and MASTERSLAVE to 0; a null or any other mode fails both
            // comparisons and returns -3 before any session state is reset.
            if (communicationMode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
            } else if (communicationMode == CommunicationMode.MODE_MASTERSLAVE) {
                commMode = 0;
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
            } else {
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--CommunicationMode error");
                codeResult = -3;
                this.lock.unlock();
                return codeResult;
            }
            opening = true;

            // Per-attempt flags are reset below so values left by an earlier attempt cannot steer
            // this one.
            stopSearchDevices();
            callback = cb;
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
            scanTimedOut = true;
            // Cancels any pending scan timeout so it cannot fire while the connection is being set
            // up.
            if (this.scanTimeoutTimer != null) {
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                this.scanTimeoutTimer = null;
            }

            // Cleared under bufferLock so a thread that reads or fills the buffers under the same
            // lock never sees them half emptied.
            synchronized (bufferLock) {
                receiveBuffer.clear();
                pendingBuffer.clear();
            }

            // checkBluetoothAddress accepts only colon-separated upper-case hex, so an address
            // with lower-case letters is rejected with -1; the check runs before getRemoteDevice,
            // which throws on an invalid address.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--bluetooth device is not legal," + identifiers);
                codeResult = -1;
                this.lock.unlock();
                return codeResult;
            }

            adapter = defaultAdapter;
            BluetoothDevice remoteDevice = adapter.getRemoteDevice(identifiers);
            device = remoteDevice;
            // Kept in a static field, so the most recent target device is visible across
            // instances.
            lastDevice = remoteDevice;

            // bluetooth status not enable
            if (!adapter.isEnabled()) {

                // When the adapter is off, it is switched on here, and the open waits for the
                // adapter to report that it is on before going further.
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is not open,opening now!");

                // A temporary handler thread receives the state-change broadcast, because this
                // thread is about to block in enableCondition.block.
                HandlerThread threadOpenBt = new HandlerThread("BluetoothOPThread");
                threadOpenBt.start();
                Handler handlerOpenBt = new Handler(threadOpenBt.getLooper());
                bondSucceeded = false;

                try {

                    Thread.sleep(200);

                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                try {
                    context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, handlerOpenBt);

                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--1-5-");
                    threadOpenBt.quit();
                    this.lock.unlock();
                    return -2;

                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                    threadOpenBt.quit();
                    this.lock.unlock();
                    return -2;

                }

                // enable() returns false when the adapter cannot start turning on; the receiver
                // and thread are then removed and -2 is returned.
                if (adapter.enable()) {

                } else {
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Bluetooth is opening failed !");
                    try {
                        context.unregisterReceiver(stateReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
                    } catch (Exception e) {
                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--41--");
                    }
                    threadOpenBt.quit();
                    this.lock.unlock();
                    return -2;
                }

                // Returns after at most 10 seconds whether or not the condition was opened;
                // close() resets it so a later block waits again, and the outcome is judged by
                // bondSucceeded, not by block's result.
                enableCondition.block(10000);
                enableCondition.close();
                try {
                    context.unregisterReceiver(stateReceiver);
                } catch (IllegalArgumentException e1) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--42--");
                }
                threadOpenBt.quit();

                // bluetooth havn't power on
                if (!bondSucceeded) {
                    // Even if the adapter turns on later, the open fails with -2 when the flag was
                    // not set within the wait.
                    codeResult = -2;
                    this.lock.unlock();
                    return codeResult;
                }
            }


            // An ongoing discovery is cancelled because discovery slows down connection setup.
            if (adapter.isDiscovering()) {
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--is discovering, cancelDisCovery");
                adapter.cancelDiscovery();
            }
            broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            broadcastThread.start();
            broadcastHandler = new Handler(broadcastThread.getLooper());

            // Listens for pairing requests and bond-state changes; the maximum priority lets this
            // receiver get the ordered pairing broadcast before lower-priority receivers.
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            localIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            localIntentFilter.setPriority(Integer.MAX_VALUE);

            try {

                context.registerReceiver(pairingReceiver, localIntentFilter, null, broadcastHandler);

            } catch (IllegalStateException e2) {
                e2.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--2-5-");
                broadcastThread.quit();
                this.lock.unlock();
                return -2;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
                broadcastThread.quit();
                this.lock.unlock();
                return -2;
            }

            closeRequested = false;

            CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
            // Registers the disconnect receiver only when the static flag says it is not
            // registered; any stale registration is removed first, and IllegalArgumentException
            // here just means there was none.
            if (!connectReceiverRegistered) {
                try {
                    context.unregisterReceiver(disconnectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e1) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--8--");
                } catch (Exception e) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--43--");
                }

                connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                connectBroadcastThread.start();
                connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());

                IntentFilter localIntentFilter2 = new IntentFilter();
                localIntentFilter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                localIntentFilter2.setPriority(Integer.MAX_VALUE);

                try {
                    // If this registration fails, the pairing receiver and both broadcast threads
                    // are torn down before -2 is returned.
                    context.registerReceiver(disconnectReceiver, localIntentFilter2, null, connectBroadcastHandler);
                } catch (IllegalStateException e2) {
                    e2.printStackTrace();
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--IllegalStateException--3-5-");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(this.pairingReceiver);
                    } catch (IllegalArgumentException e11) {
                        CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e) {
                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    this.lock.unlock();
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                    broadcastThread.quit();
                    try {
                        context.unregisterReceiver(this.pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e2) {
                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    this.lock.unlock();
                    return -2;
                }
                // Set only after registration succeeded, so later opens reuse this receiver
                // instead of registering it a second time.
                connectReceiverRegistered = true;
            }

            CommLog.debug("BluetoothCommManager_raw", "user indicate para:" + "RfCommMethod="
                    + bluetoothParam.XCP_getRfCommMethod() + ","
                    + "SleepTime=" + bluetoothParam.XCP_getSleepTime()
                    + "," + "NeedPair=" + bluetoothParam.XCP_getNeedPair());
            // The three user parameters are copied into a new BluetoothCommParam, whose
            // bluetoothParamNumber is passed to setTestBluetoothParameter.
            BluetoothCommParam blPara = new BluetoothCommParam(
                    bluetoothParam.XCP_getRfCommMethod(),
                    bluetoothParam.XCP_getSleepTime(),
                    bluetoothParam.XCP_getNeedPair());
            setTestBluetoothParameter(true,
                    blPara.bluetoothParamNumber);


            // Cleared before the setup thread exists so that a true value left from an earlier
            // attempt cannot pass the success check after the connect wait.
            setupSucceeded = false;
            // Created once here; each branch below either starts it or cancels and discards it
            // before returning.
            setupThread = new SetupThread(remoteDevice);
            CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback----cancelDiscovery");
            adapter.cancelDiscovery();
            CommLog.debug("BluetoothCommManager_raw", "phone model=" + Build.MODEL);

            // With pairMode 0 no bond is created; the setup thread starts at once and the state
            // moves to 1.
            if (pairMode == 0) {
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--par file indicate this phone can not pair here.");
                setupThread.setDaemon(true);
                setupThread.start();
                setState(1);
            } else {
                // Only BOND_NONE leads to bonding; BOND_BONDING and BOND_BONDED both take the else
                // branch and connect directly.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    bondedLastTime = false;

                    try {
                        if (BondUtils.createBond(remoteDevice.getClass(), remoteDevice)) {

                            CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--wait pair");
                            // Waits up to 40 seconds; ok is true only if pairCondition was opened
                            // before the timeout.
                            boolean ok = pairCondition.block(40000);
                            pairCondition.close();

                            pairCondition = null;


                            // The bond state, not ok, decides: a device that is bonded after the
                            // wait connects even if the wait timed out.
                            if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                                setupThread.setDaemon(true);
                                setupThread.start();
                                // wait for connection to finish.
                            } else {
                                CommLog.info("BluetoothCommManager_raw", "pairing=" + pairing + ",block ret=" + ok + ",creabBondCount=" + bondAttempts);
                                // Example: pairing false, ok true, bondAttempts 2 fails with -2;
                                // pairing false with ok false, or ok true with bondAttempts 6,
                                // falls to the else branch and connects without a bond.
                                if (pairing || (ok && bondAttempts < 6)) {

                                    // Unwinds everything registered so far: the pairing receiver
                                    // and its thread, the disconnect thread and receiver, and the
                                    // setup thread.
                                    broadcastThread.quit();
                                    try {
                                        context.unregisterReceiver(this.pairingReceiver);
                                    } catch (IllegalArgumentException e1) {
                                        CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                    } catch (Exception e) {
                                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                                    }
                                    if (connectBroadcastThread != null) {
                                        connectBroadcastThread.quit();
                                        this.connectBroadcastThread = null;
                                    } else {
                                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                                    }
                                    try {
                                        context.unregisterReceiver(disconnectReceiver);
                                        connectReceiverRegistered = false;
                                    } catch (IllegalArgumentException e1) {
                                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                                    } catch (Exception e) {
                                        CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
                                    }
                                    setState(0);

                                    if (setupThread != null) {
                                        // cancel5 runs before the interrupt, and the field is
                                        // cleared so nothing later reuses this thread.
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
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--pair timeout or pinCode wrong");
                                    this.lock.unlock();
                                    codeResult = -2;
                                    return codeResult;
                                } else {
                                    // Marks that the connection is being tried although the device
                                    // did not bond.
                                    pairResult = 0;
                                    setupThread.setDaemon(true);
                                    setupThread.start();
                                    // wait for connection to finish.
                                }
                            }
                        } else {
                            // createBond returned false, yet the setup thread is still started and
                            // the connect wait decides the result.
                            CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--ClsUtils.createBond fail.");
                            setupThread.setDaemon(true);
                            setupThread.start();
                        }
                        // Reached from each branch that started the setup thread without
                        // returning.
                        setState(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");
                        if (setupThread != null) {
                            setupThread.setDaemon(true);
                            setupThread.start();
                            setState(1);
                            // wait for connection to finish.
                        } else {
                            CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null--5--");
                            broadcastThread.quit();
                            try {
                                context.unregisterReceiver(this.pairingReceiver);
                            } catch (IllegalArgumentException e1) {
                                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception e1) {
                                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--45--");
                            }
                            if (connectBroadcastThread != null) {
                                connectBroadcastThread.quit();
                                this.connectBroadcastThread = null;
                            } else {
                                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                            }
                            try {
                                context.unregisterReceiver(disconnectReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e1) {
                                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                            } catch (Exception e1) {
                                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--46--");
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
                            CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
                            this.lock.unlock();
                            codeResult = -2;
                            return codeResult;
                        }
                    }
                } else {
                    // The device was not BOND_NONE, so the bond created earlier is reused and no
                    // pairing wait takes place.
                    bondedLastTime = true;
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--bonded last time, connect directly");
                    setupThread.setDaemon(true);
                    setupThread.start();
                    setState(1);
                    // wait for connection to finish.
                }
            }

            // The elapsed time of the connect wait is kept in mmmnnn and used after the monitor is
            // left to choose between -2 and -3.
            long mmm = System.currentTimeMillis();
            connectCondition.block(60000);
            connectCondition.close();
            long nnn = System.currentTimeMillis();
            mmmnnn = nnn - mmm;
            // The pairing receiver and its thread are removed after the connect wait whatever the
            // result; the disconnect receiver stays registered on success.
            broadcastThread.quit();
            try {
                context.unregisterReceiver(this.pairingReceiver);
            } catch (IllegalArgumentException e1) {
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception e) {
                CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--47--");
            }
            if (setupSucceeded) {

                // Even with the link set up, a user abort closes it through closeInner and reports
                // -2.
                if (userAborted) {
                    CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeInner();
                    codeResult = -2;
                    this.lock.unlock();
                    return codeResult;
                }

                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--creat CtrlThread");
                // The control thread starts first and the callback thread second; both are started
                // only on this success path.
                ctrlThread = new CtrlThread();
                ctrlThread.start();

                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--creat UnpackDataThread");

                unpackThread = new CallbackThread();
                unpackThread.start();

                try {
                    // callbackHandler is assigned inside the new thread's run(), so this pause
                    // gives it time to exist before the open is reported.
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // With opened true and closed false, later open calls return 0 at the early check.
                opened = true;
                closed = false;

                setState(2);

                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth success");
                this.lock.unlock();
                return codeResult;
            } else {
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--mSetupConnectionSuccess="
                        + setupSucceeded);

                // On failure the disconnect receiver and its thread are removed and the static
                // flag is cleared, so the next open registers the receiver again.
                if (connectBroadcastThread != null) {
                    connectBroadcastThread.quit();
                    this.connectBroadcastThread = null;
                } else {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--broadcastThreadConnect=null");
                }
                try {
                    context.unregisterReceiver(disconnectReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e1) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--Receiver not registered--133--");
                } catch (Exception e) {
                    CommLog.debug("BluetoothCommManager_raw", "tryOpenDevice with callback--unknown Exception catched--48--");
                }
                connectFailed = true;
                setState(0);

                if (setupThread != null) {

                    // cancel5 runs on a helper thread that opens abortCondition when it returns,
                    // so a cancel that blocks can hold this call for at most 10 seconds.
                    new Thread() {

                        @Override
                        public void run() {
                            setupThread.cancel5();
                            abortCondition.open();
                        }
                    }.start();

                    abortCondition.block(10000);
                    abortCondition.close();

                    Thread thread_temp = setupThread;
                    try {
                        // The interrupt is sent whether or not the cancel finished within the
                        // 10-second wait.
                        thread_temp.interrupt();

                    } catch (Exception e) {
                        CommLog.debug("BluetoothCommManager_raw", "Exception-1-thread_temp.interrupt Exception:" + e);
                    }
                    setupThread = null;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                CommLog.error("BluetoothCommManager_raw", "tryOpenDevice with callback--connecting bluetooth failed");
                // No return here: after the lock is released, control leaves the monitor and the
                // elapsed connect time picks the error code.
                this.lock.unlock();
            }
        }
        // a wait that ran out the whole connect timeout counts as a timeout
        if (mmmnnn > 59000) {
            // Example: a wait that ran its whole 60000 ms gives -3; a setup that reported failure
            // after 5000 ms gives -2.
            return -3;
        }
        // Covers every connect failure in which the setup reported back before the timeout.
        return -2;
    }
}
