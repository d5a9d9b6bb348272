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

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

    private static final String TAG = "BluetoothCommManager";

    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    /**
     * RESULT_FAILED covers failures after the address check. RESULT_ERROR is used only for an
     * invalid address.
     */
    public static final int RESULT_FAILED = -2;
    public static final int RESULT_ERROR = -1;
    /**
     * 已连接
     */
    public static final int STATE_CONNECTED = 2;

    private Lock openLock = null;
    private Lock dataLock = null;

    private boolean connected2 = false;
    private boolean closing = false;
    private boolean setupSucceeded = false;
    /**
     * These static flags are shared by all instances of the manager.
     */
    private static boolean closing2 = false;
    private CommunicationCallBack callback = null;
    private static boolean connectReceiverRegistered = false;
    private static boolean connectAborted = false;
    private static boolean noDelay = false;
    private static BluetoothDevice connectedDevice = null;
    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;
    private Handler connectBroadcastHandler = null;
    private boolean connectFailed = false;

    private boolean bondedLastTime = false;
    private boolean aborted = false;

    private boolean openInProgress = false;
    private boolean breakRequested = false;

    private short pairingDisabled = -1;
    private short pairResult = -1;

    private SetupConnectionThread connectThread;
    private CtrlThread ctrlThread = null;
    private UnpackDataThread unpackThread = null;

    private ConditionVariable timeoutCondition = null;

    private int retryCount = 0;
    private ConditionVariable connectCondition = null;
    private ConditionVariable pairCondition = null;
    private String macAddress = null;
    private boolean userBreak = false;
    private int connectAttempts = 0;
    private boolean closeRequested = false;

    private int commMode = -1;

    private boolean bondFailed = false;
    private BluetoothDevice remoteDevice = null;
    private int bondAttempts = 0;
    private int bondState2 = 0;
    private boolean resetFlag = false;
    private Timer mScanTimeoutTimer = null;

    private enum ProcessState {
        NOTSTART, START, FINISHED;
    }

    private enum DownloadEvent {
        DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR;
    }

    public interface ResultListener {
        void onResult(int code);
    }

    private Object bufferLock;

    private boolean breakOpen;

    private boolean pairing;

    private int bondState;

    private boolean bondSucceeded;

    private ConditionVariable adapterEnableCondition;

    private BluetoothAdapter defaultAdapter;

    private final BroadcastReceiver adapterStateReceiver;

    @SuppressLint("DefaultLocale")
    private BroadcastReceiver pairingReceiver;

    private ArrayList<Byte> receiveBuffer;

    private ArrayList<Byte> sendBuffer;


    /**
     * Fields of one received frame in wire order. Parsing always starts again at STX.
     */
    private enum FrameField {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
    }

    private FrameField frameState;

    private FrameBuffer frameParser2;
    private byte checksum;


    public static final int RESULT_OK = 0;


    private BluetoothAdapter bluetoothAdapter;
    private static Context appContext;

    /**
     * Opens a duplex Bluetooth link to macAddress. It returns RESULT_OK, RESULT_ERROR for a bad
     * address, RESULT_FAILED, or -3 when the 60 s connect wait timed out.
     */
    @Override
    public synchronized int openDevice(String macAddress, CommunicationCallBack callback) {

        // Every return below must call openLock.unlock() by hand, because there is no finally
        // block. Any new early return has to unlock too, or the next open blocks forever.
        openLock.lock();
        // The device is already open, so the mac and callback of this call are ignored.
        if (connected2) {
            openLock.unlock();
            return RESULT_OK;
        }
        boolean returnValue = true;

        CommLog.d("BluetoothCommManager", "openDevice(identifiers,cb)");
        CommLog.d(TAG, "mac=" + macAddress);
        CommLog.d(TAG, "commMode = MODE_DUPLEX");

        openInProgress = true;

        // Device search is stopped before connecting, and discovery is cancelled again below for
        // the same reason.
        CommunicationManagerBase.stopSearchDevices();

        this.macAddress = macAddress;
        this.callback = callback;
        userBreak = false;
        retryCount = 0;
        connectAttempts = 0;
        // Mode 1 is the one logged above as duplex.
        commMode = 1;
        bondState = -1;
        bondFailed = false;
        pairCondition = new ConditionVariable();
        bondAttempts = 0;
        breakOpen = false;
        connectAborted = false;
        pairing = false;
        // Each open gets a new dataLock.
        dataLock = new ReentrantLock();
        closing2 = false;
        connectFailed = false;
        aborted = false;
        breakRequested = false;
        bondState2 = 0;
        pairResult = -1;
        resetFlag = false;


        if (mScanTimeoutTimer != null) {
            CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--3");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }


        // The frame parser and both buffers are reset under bufferLock, so each open starts
        // parsing at STX with a zero checksum.
        synchronized (bufferLock) {
            frameState = FrameField.STX;
            receiveBuffer.clear();
            sendBuffer.clear();
            frameParser2 = new FrameBuffer();
            checksum = 0;

        }


        // An invalid address fails with RESULT_ERROR before any receiver or thread is created.
        returnValue = BluetoothAdapter.checkBluetoothAddress(macAddress);
        if (!returnValue) {
            CommLog.e(TAG, "bluetooth device is not legal," + macAddress);
            openLock.unlock();
            return RESULT_ERROR;
        }
        bluetoothAdapter = defaultAdapter;

        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        this.remoteDevice = remoteDevice;

        // connectedDevice is static and is set before the connection exists, so it also names a
        // device whose open later fails.
        connectedDevice = remoteDevice;

        if (!bluetoothAdapter.isEnabled()) {
            CommLog.e(TAG, "Bluetooth is not open,opening now!");
            HandlerThread adapterBroadcastHandlerThread = new HandlerThread("BluetoothOPThread");
            adapterBroadcastHandlerThread.start();
            Handler adapterBroadcastHandler = new Handler(
                    adapterBroadcastHandlerThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                appContext.registerReceiver(adapterStateReceiver, new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED), null, adapterBroadcastHandler
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(TAG, "IllegalStateException--1-2-");
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(TAG, "registerReceiver-unknow Exception catched--6--");
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            returnValue = bluetoothAdapter.enable();
            if (!returnValue) {
                CommLog.e(TAG, "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.d(TAG, "IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.d(TAG, "--unknown Exception catched--17--");
                }
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } else {
                // wait for the adapter state broadcast
                adapterEnableCondition.block(10 * 1000);
                // block returns after at most 10 s even without a broadcast. close() re-arms the
                // condition for the next open.
                adapterEnableCondition.close();
            }
            try {
                appContext.unregisterReceiver(adapterStateReceiver);
            } catch (IllegalArgumentException e) {
                CommLog.d(TAG, "IllegalArgumentException");
            } catch (Exception e) {
                CommLog.d(TAG, "--unknown Exception catched--18--");
            }
            adapterBroadcastHandlerThread.quit();

            // The open goes on only if bondSucceeded is true after the adapter was switched on.
            // This method never resets bondSucceeded, so its value carries over from earlier
            // calls.
            if (!bondSucceeded) {
                openLock.unlock();
                return RESULT_FAILED;
            }
        }

        if (bluetoothAdapter.isDiscovering()) {
            CommLog.e(TAG, "is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }
        broadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter bondFilter = new IntentFilter();
        bondFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing and bond broadcasts are delivered by priority, so the highest value lets this
        // receiver see them before other apps.
        bondFilter.setPriority(Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(pairingReceiver, bondFilter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommLog.e(TAG, "IllegalStateException--2-2-");
            broadcastThread.quit();
            openLock.unlock();
            return RESULT_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.e(TAG, "registerReceiver-unknow Exception catched--7--");
            broadcastThread.quit();
            openLock.unlock();
            return RESULT_FAILED;
        }

        closeRequested = false;
        CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
                + connectReceiverRegistered);

        // connectReceiverRegistered is static, so the ACL receiver is registered once for all
        // instances. The unregister first clears any stale registration, and
        // IllegalArgumentException is the expected case when none exists.
        if (!connectReceiverRegistered) {
            try {
                appContext.unregisterReceiver(aclReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e1) {
                CommLog.d(TAG, "Receiver not registered--8--");
            } catch (Exception e1) {
                CommLog.d(TAG, "--unknown Exception catched--19--");
            }

            connectBroadcastThread = new HandlerThread(
                    "acmebluetoothmangerbroadcastthreadconnect");
            connectBroadcastThread.start();
            connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());

            IntentFilter connectStateFilter = new IntentFilter();
            connectStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            connectStateFilter.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(aclReceiver, connectStateFilter, null,
                        connectBroadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(TAG, "IllegalStateException--3-2-");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e(TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(TAG, "registerReceiver-unknow Exception catched--8--");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e(TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            connectReceiverRegistered = true;
        }

        setupSucceeded = false;
        connectThread = new SetupConnectionThread(remoteDevice);

        CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
        bluetoothAdapter.cancelDiscovery();

        CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);
        // pairingDisabled starts at -1, so by default the bonding branch runs. Only the value 0
        // skips bonding.
        if (pairingDisabled == 0) {//need not pair
            CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
            connectThread.setDaemon(true);
            connectThread.start();
        } else {
            // Only BOND_NONE starts a bond. BOND_BONDING goes to the branch below and is treated
            // like an existing bond.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {// not bonded
                bondedLastTime = false;
                try {
                    returnValue = BondUtils.createBond(remoteDevice.getClass(), remoteDevice);
                    if (returnValue) {
                        CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
                        // Waits up to 40 s for the bond result. pairCondition is then nulled, and
                        // a new one is made at the start of each open.
                        boolean waitPairRet = pairCondition.block(40 * 1000);
                        pairCondition.close();
                        pairCondition = null;

                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.i(TAG, "pairing=" + pairing + ",block ret=" + waitPairRet
                                    + ",creabBondCount="
                                    + bondAttempts);

                            // after 6 bond attempts, a signalled wait no longer aborts the open
                            if (pairing || (waitPairRet && bondAttempts < 6)) {
                                broadcastThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingReceiver);
                                } catch (IllegalArgumentException e) {
                                    CommLog.e(TAG,
                                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception e) {
                                    CommLog.d("BluetoothCommManager",
                                            "--unknown Exception catched--21--");
                                }
                                if (connectBroadcastThread != null) {
                                    connectBroadcastThread.quit();
                                    connectBroadcastThread = null;
                                } else {
                                    CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                                }

                                try {
                                    appContext.unregisterReceiver(aclReceiver);
                                    connectReceiverRegistered = false;
                                } catch (IllegalArgumentException e1) {
                                    CommLog.d(TAG, "Receiver not registered--133--");
                                } catch (Exception e1) {
                                    CommLog.d(TAG, "--unknown Exception catched--22--");
                                }
                                setCurrentState(0);
                                if (connectThread != null) {
                                    // Setup is cancelled before the thread is interrupted. The
                                    // reference is then dropped so later calls see no setup
                                    // thread.
                                    connectThread.cancelSetup();
                                    Thread thread_temp = connectThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e) {
                                        CommLog.d(TAG,
                                                "Exception-1-thread_temp.interrupt Exception:" + e);
                                    }

                                    connectThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CommLog.e(TAG, "opendevice--pair timeout or pinCode wrong");
                                openLock.unlock();
                                return RESULT_FAILED;
                            } else {
                                // The bond was not reached but the open is not aborted, so the
                                // connect is still tried with pairResult 0.
                                pairResult = 0;
                                connectThread.setDaemon(true);
                                connectThread.start();
                            }
                        }
                    } else {
                        // A failed createBond still goes on to the connect attempt.
                        CommLog.e(TAG, "ClsUtils.createBond fail.");
                        connectThread.setDaemon(true);
                        connectThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e(TAG, "Exception e--ClsUtils.createBond fail.");
                    if (connectThread == null) {
                        CommLog.e(TAG, "mSetupConnectionThread=null--2--");
                        broadcastThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e2) {
                            CommLog.e(TAG,
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                        } catch (Exception e2) {
                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--21--");
                        }
                        if (connectBroadcastThread != null) {
                            connectBroadcastThread.quit();
                            connectBroadcastThread = null;
                        } else {
                            CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                        }

                        try {
                            appContext.unregisterReceiver(aclReceiver);
                            connectReceiverRegistered = false;
                        } catch (IllegalArgumentException e1) {
                            CommLog.d(TAG, "Receiver not registered--133--");
                        } catch (Exception e1) {
                            CommLog.d(TAG, "--unknown Exception catched--22--");
                        }
                        setCurrentState(0);
                        if (connectThread != null) {
                            connectThread.cancelSetup();
                            Thread thread_temp = connectThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e2) {
                                CommLog.d(TAG,
                                        "Exception-1-thread_temp.interrupt Exception:" + e2);
                            }
                            connectThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        CommLog.e("BluetoothCommManager",
                                "opendevice--mSetupConnectionThread=null,return -2");
                        openLock.unlock();
                        return RESULT_FAILED;
                    } else {
                        // An exception from createBond does not stop the connect either.
                        connectThread.setDaemon(true);
                        connectThread.start();
                    }
                }
            } else {//already bonded or bonding
                bondedLastTime = true;
                CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
                connectThread.setDaemon(true);
                connectThread.start();

            }
        }

        // State 1 marks the connection in progress, 2 connected and 0 not connected.
        setCurrentState(1);

        // The start time is kept to tell a timed-out wait from an early signal at the end.
        long beginTime = System.currentTimeMillis();
        connectCondition.block(60000);
        connectCondition.close();
        long endTime = System.currentTimeMillis();
        long spend = endTime - beginTime;
        noDelay = false;

        // The pairing receiver is only needed during setup and is removed whatever the outcome.
        // The ACL receiver stays registered after a successful open.
        broadcastThread.quit();
        try {
            appContext.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e2) {
            CommLog.e(TAG,
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        } catch (Exception e2) {
            CommLog.d("BluetoothCommManager", "--unknown Exception catched--23--");
        }

        if (setupSucceeded) {
            // A break request is honoured only after a successful setup. The new link is then torn
            // down again instead of being reported as connected.
            if (breakOpen) {
                CommLog.e(TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                openLock.unlock();
                return RESULT_FAILED;
            }
            CommLog.e(TAG, "creat CtrlThread");
            ctrlThread = new CtrlThread();
            ctrlThread.start();
            CommLog.e(TAG, "creat UnpackDataThread");
            unpackThread = new UnpackDataThread();
            unpackThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // connected2 makes any later openDevice return RESULT_OK at once until it is cleared.
            connected2 = true;
            closing = false;
            setCurrentState(BluetoothCommManager.STATE_CONNECTED);
            CommLog.e(TAG, "connecting bluetooth success");
            openLock.unlock();
            return RESULT_OK;
        } else {
            CommLog.e(TAG, "mSetupConnectionSuccess=" + setupSucceeded);
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
            }

            try {
                appContext.unregisterReceiver(aclReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e1) {
                CommLog.d(TAG, "Receiver not registered--133--");
            } catch (Exception e1) {
                CommLog.d(TAG, "--unknown Exception catched--24--");
            }

            connectFailed = true;
            setCurrentState(0);
            if (connectThread != null) {
                // cancelSetup runs on its own thread, so this open waits at most 10 s for it.
                // After that the setup thread is interrupted anyway.
                new Thread() {
                    @Override
                    public void run() {
                        connectThread.cancelSetup();
                        timeoutCondition.open();
                    }
                }.start();

                // block returns at the latest after 10 s. close() afterwards makes the next wait
                // on this condition block again.
                timeoutCondition.block(10000);
                timeoutCondition.close();

                Thread thread_temp = connectThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e2) {
                    CommLog.d(TAG,
                            "Exception-1-thread_temp.interrupt Exception:" + e2);
                }
                connectThread = null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CommLog.e(TAG, "connecting bluetooth failed");
            openLock.unlock();
            // The 60 s wait ran almost to its end without a signal, so -3 reports a timeout rather
            // than a plain failure. If the signal came at 12 s, spend is about 12000 and the
            // result is RESULT_FAILED.
            if (spend > 59000)
                return -3;
            else return RESULT_FAILED;
        }


    }

}
