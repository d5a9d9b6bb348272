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
 * Entry point for opening a link. The whole body runs under both this object's monitor and
 * openLock, so every return inside the synchronized block must unlock openLock first. A second
 * caller waits for the full open, which can take about 10 s for enabling, 40 s for pairing, 60 s
 * for connecting and 10 s for cancelling, or roughly 120 s plus short sleeps.
 */
@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -2;

    public static final int STATE_CONNECTED = 2;

    private BluetoothAdapter bluetoothAdapter;
    private SetupConnectionThread connectThread;


    /**
     * Static, so the value is shared by every BluetoothCommManager in the process, unlike most
     * fields here.
     */
    private static boolean connectReceiverRegistered = false;
    private String macAddress = null;
    private boolean userBreak = false;
    private int connectAttempts = 0;
    private static boolean connectAborted = false;

    private Lock openLock = null;
    private Lock dataLock = null;

    private boolean connected2 = false;
    private static boolean closing2 = false;
    private boolean closing = false;
    // 连接设备是否完成标志
    private boolean setupSucceeded = false;
    private boolean closeRequested = false;

    private static BluetoothDevice connectedDevice = null;

    /**
     * 应用上下文
     */
    private static Context appContext;
    /**
     * connect设备循环里面的信号量（用锁的方式来等待和唤醒）
     */
    private ConditionVariable connectCondition = null;
    private ConditionVariable pairCondition = null;

    /**
     * 更新界面回调对象
     */
    private CommunicationCallBack callback = null;

    private HandlerThread broadcastThread = null;
    private Handler broadcastHandler = null;

    // ACL断开广播所用的Handler
    private Handler connectBroadcastHandler = null;
    private HandlerThread connectBroadcastThread = null;


    private boolean connectFailed = false;
    // 标志当前要连接的设备是否是已配对的设备，true为已配对，false为未配对
    private boolean bondedLastTime = false;
    private boolean aborted = false;
    private boolean openInProgress = false;
    private boolean breakRequested = false;
    /**
     * -1 means unset. Only 0 makes the open skip pairing and connect directly.
     */
    private short pairingDisabled = -1;

    /**
     * -1 until the open decides to connect without a confirmed bond, at which point it is set to
     * 0.
     */
    private short pairResult = -1;

    private CtrlThread ctrlThread = null;
    private UnpackDataThread unpackThread = null;
    /**
     * Caps the wait for cancelSetup on the failure path at 10 s.
     */
    private ConditionVariable timeoutCondition = null;

    private int retryCount = 0;
    private int commMode = -1;
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";


    /**
     * Returned only for a MAC address that checkBluetoothAddress rejects.
     */
    public static final int RESULT_ERROR = -1;

    private boolean bondFailed = false;
    private BluetoothDevice remoteDevice = null;
    /**
     * Compared against 6 after the pairing wait. Below 6, a failed bond ends the open instead of
     * connecting anyway.
     */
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

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }

    private enum DownloadState {
        DOWNLOAD_START,
        DOWNLOAD_END,
        DOWNLOAD_SEND_OK,
        DOWNLOAD_RECEIVE,
        DOWNLOAD_TIMEOUT,
        DOWNLOAD_ERROR
    }

    /**
     * The field order follows the frame layout. Frame number and length each take two bytes, high
     * byte first, so a length of 0x0105 means 261 data bytes.
     */
    private enum FrameField {
        STX,
        FRAMETYPE,
        FRAMENUMBER_HI,
        FRAMENUMBER_LO,
        FRAMELENGTH_HI,
        FRAMELENGTH_LO,
        FRAMEDATA,
        FRAMELRC,
        FRAMEETX
    }

    public interface ResultCallback {
        void onResult(int result);
    };


    /**
     * tryOpenDevice
     *
     * @param identifiers     蓝牙设备MAC标识符
     * @param bluetoothParam 蓝牙参数
     * @param cb 更新界面回调对象
     * @param communicationMode 通信模式
     * @return int 0:成功 -1:MAC地址非法 -2:连接失败 -3:通信模式错误或连接超时
     */
    public int openDevice3(String identifiers,//输入 mac
                           BluetoothCommParam bluetoothParam,
                           CommunicationCallBack cb,
                           CommunicationMode communicationMode) {
        long time_used;
        synchronized (this)
        {
            openLock.lock();
            // An already open link returns 0 at once. Callback, mode and MAC from this call are
            // ignored.
            if (connected2)
            {
                openLock.unlock();
                return RESULT_OK;
            }

            String tag = "BluetoothCommManager";

            CommLog.d(tag, "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
            CommLog.d(tag, "mac=" + identifiers);
            // Only MODE_DUPLEX (commMode 1) and MASTERSLAVE (commMode 0) are accepted. Any other
            // mode returns -3 before any state is reset.
            if (communicationMode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                CommLog.d(tag, "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
            } else if (communicationMode == CommunicationMode.MODE_MASTERSLAVE) {
                commMode = 0;
                CommLog.d(
                        tag,
                        "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
            } else {
                CommLog.d(tag, "tryOpenDevice with callback--CommunicationMode error");
                openLock.unlock();
                return -3;
            }
            openInProgress = true;
            stopSearchDevices();

            this.macAddress = identifiers;
            this.callback = cb;
            userBreak = false;
            this.retryCount = 0;
            this.connectAttempts = 0;

            this.bondState = -1;
            this.bondFailed = false;
            pairCondition = new ConditionVariable();    //配对的等待信号量（用锁的方式来等待和唤醒）

            bondAttempts = 0;
            this.breakOpen = false;
            connectAborted = false;
            this.pairing = false;
            this.dataLock = new ReentrantLock();
            closing2 = false;
            connectFailed = false;
            aborted = false;
            breakRequested = false;
            bondState2 = 0;

            pairResult = -1;            //配对结果
            resetFlag = true;
            // Cancelling the scan timer keeps it from firing while the open is in progress.
            if (scanTimeoutTimer != null) {
                CommLog.d(tag,
                        "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }
            //清空buffer，设置初始化状态为头
            synchronized (bufferLock) {
                frameState = FrameField.STX;
                receiveBuffer.clear();
                sendBuffer.clear();
                frameParser2 = new FrameBuffer();
                checksum = 0;
            }
            BluetoothDevice remoteDevice;
            // An invalid MAC returns -1 (RESULT_ERROR) before any receiver, thread or adapter
            // state is touched.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers))
            {
                CommLog.e(tag, "tryOpenDevice with callback--bluetooth device is not legal,"+ identifiers);
                openLock.unlock();
                return RESULT_ERROR;
            }
            else
            {
                bluetoothAdapter = this.defaultAdapter;	//用来实现"是否打开蓝牙设备的判断"操作
                remoteDevice = bluetoothAdapter.getRemoteDevice(identifiers);
                this.remoteDevice = remoteDevice;
                // connectedDevice is static, so it holds the device of the most recent open across
                // all instances.
                connectedDevice = remoteDevice;
            }
            //判断蓝牙是否已打开，未打开则先打开
            if (!bluetoothAdapter.isEnabled())
            {
                CommLog.e(tag, "tryOpenDevice with callback--Bluetooth is not open,opening now!");

                HandlerThread bluetoothHandlerThread = new HandlerThread("BluetoothOPThread");
                bluetoothHandlerThread.start();
                Handler bluetoothHandler = new Handler(bluetoothHandlerThread.getLooper());

                // 注册接收器之前先小睡200ms
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    appContext.registerReceiver(adapterStateReceiver,
                            new IntentFilter(
                                    BluetoothAdapter.ACTION_STATE_CHANGED), null,
                            bluetoothHandler);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--1-5-");
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                boolean BTon = bluetoothAdapter.enable();//打开设备，设备会同时监听蓝牙状态的开关变化通知
                if (!BTon)
                {
                    CommLog.e(tag, "tryOpenDevice with callback--Bluetooth is opening failed !");
                    try
                    {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    }
                    catch (IllegalArgumentException e)
                    {
                        CommLog.d(tag, "tryOpenDevice with callback--IllegalArgumentException");
                    }
                    catch (Exception e)
                    {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--41--");
                    }
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                // Waits up to 10 s for the adapter to turn on. close() re-arms the condition so a
                // later open blocks again instead of passing straight through.
                enableCondition.block(10000);
                enableCondition.close();

                try
                {
                    appContext.unregisterReceiver(adapterStateReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    CommLog.d(tag, "tryOpenDevice with callback--IllegalArgumentException");
                }
                catch (Exception e)
                {
                    CommLog.d(
                            tag,
                            "tryOpenDevice with callback--unknown Exception catched--42--");
                }
                bluetoothHandlerThread.quit();
                // Whether enabling counts as a success is decided by bondSucceeded, not by
                // isEnabled(). The receiver is already unregistered and its thread quit before
                // this check.
                if (!bondSucceeded)
                {
                    openLock.unlock();
                    return RESULT_FAILED;
                }

            }
            // Android advises cancelling discovery before connecting, since an ongoing inquiry
            // slows the connection. It is cancelled again just before the connect thread is
            // created.
            if (bluetoothAdapter.isDiscovering())
            {
                CommLog.e(tag, "tryOpenDevice with callback--is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }

            // Receivers are registered with handlers on their own HandlerThreads, so onReceive
            // runs there. This lets broadcasts still open the condition variables while this
            // thread is blocked in block(), even when the caller is the main thread.
            broadcastThread = new HandlerThread(
                    "landirobertbluetoothmangerbroadcastthread");//开启一个新线程
            broadcastThread.start();
            broadcastHandler = new Handler(broadcastThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest
                    .addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            bluetoothPairingRequest
                    .addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // 配对的消息拦截receiver,此处receiver的级别最高
            bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(pairingReceiver,
                        bluetoothPairingRequest, null, broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--2-5-");
                broadcastThread.quit();//停止这个子线程
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            closeRequested = false;

            CommLog.d(tag,
                        "tryOpenDevice with callback--ConnectStateReceiverRegistered="
                                + connectReceiverRegistered);

            // connectReceiverRegistered is static and shared by every instance, so the ACL
            // receiver and its thread are set up only once across managers. The unregister first
            // removes any earlier registration of aclReceiver. If none exists, the
            // IllegalArgumentException is expected and only logged.
            if (!connectReceiverRegistered)
            {
                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e1) {
                    CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--8--");
                } catch (Exception ex) {
                    CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--43--");
                }

                connectBroadcastThread = new HandlerThread(
                        "landibluetoothmangerbroadcastthreadconnect");
                connectBroadcastThread.start();
                connectBroadcastHandler = new Handler(
                        connectBroadcastThread.getLooper());

                IntentFilter connectStateRequest = new IntentFilter();
                connectStateRequest
                        .addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                connectStateRequest
                        .setPriority(Integer.MAX_VALUE);
                try {
                    appContext.registerReceiver(aclReceiver, connectStateRequest,
                            null, connectBroadcastHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--3-5-");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException pairReceiverEx) {
                        CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception exception) {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    // Same value as RESULT_FAILED. Both receivers and both threads registered so
                    // far are released before returning.
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException pairReceiverEx) {
                        CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception exception) {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    return -2;
                }

                // The flag is set only after registration succeeded. Both failure paths above
                // return before reaching this line, so the flag stays false.
                connectReceiverRegistered = true;
            }

            CommLog.d(
                    tag,
                    "user indicate para:RfCommMethod="
                            + bluetoothParam.XCP_getRfCommMethod()
                            + ",SleepTime="
                            + bluetoothParam.XCP_getSleepTime()
                            + ",NeedPair="
                            + bluetoothParam.XCP_getNeedPair());
            this.setTestBluetoothParameter(true,
                    new BluetoothCommParam(
                            bluetoothParam.XCP_getRfCommMethod(),
                            bluetoothParam.XCP_getSleepTime(),
                            bluetoothParam.XCP_getNeedPair())
                            .bluetoothParamNumber);

            setupSucceeded = false;//这里在第一次连接前先将setupSucceeded置否
            connectThread = new SetupConnectionThread(
                    remoteDevice);//新建连接线程
            //配对之前先取消搜索
            CommLog.d(tag, "tryOpenDevice with callback----cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();

            CommLog.d(tag, "phone model=" + Build.MODEL);


            // pairingDisabled starts at -1, so pairing is attempted unless the value has been set
            // to exactly 0.
            if (pairingDisabled == 0)//参数指示本机型不在此处配对
            {
                CommLog.d(tag,"tryOpenDevice with callback--par file indicate this phone can not pair here.");
                // The connect thread is a daemon so it does not keep the process alive.
                // setCurrentState(1) marks the connecting phase, 0 marks failure and
                // STATE_CONNECTED (2) marks an open link.
                connectThread.setDaemon(true);
                connectThread.start();
                setCurrentState(1);
            }
            else
            {
                // Only devices in BOND_NONE go through createBond. BOND_BONDING and BOND_BONDED
                // both take the direct-connect branch below.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
                {
                    bondedLastTime = false;

                    try {
                        boolean isBond = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
                        if (!isBond)
                        {
                            //配对调用失败，先把连接线程跑起来，由连接线程报出各自错误码
                            CommLog.e(tag, "tryOpenDevice with callback--ClsUtils.createBond fail.");
                            connectThread.setDaemon(true);
                            connectThread.start();
                        }
                        else {
                            CommLog.d(tag, "tryOpenDevice with callback--wait pair");
                            // Waits up to 40 s for the pairing receiver. pairCondition is nulled
                            // after the wait, so it is only usable during this window.
                            boolean blockRet = pairCondition.block(40000);
                            pairCondition.close();
                            pairCondition = null;

                            // The bond state is read again instead of relying on blockRet, because
                            // the condition can open without a bond having formed.
                            if (remoteDevice.getBondState()== BluetoothDevice.BOND_BONDED) {

                                connectThread.setDaemon(true);
                                connectThread.start();
                            } else {
                                CommLog.b(tag, "pairing=" +this.pairing +",block ret=" + blockRet + ",creabBondCount=" + bondAttempts);

                                // ConditionVariable.block returns false only on timeout. If no
                                // pairing was seen and the 40 s wait simply ran out, pairResult
                                // becomes 0 and the connect thread is still started, leaving it to
                                // report its own error.
                                if ((!this.pairing) && (!blockRet)) {
                                    pairResult = 0;

                                    connectThread.setDaemon(true);
                                    connectThread.start();
                                }
                                else {

                                    // A pairing that started but did not bond, or fewer than 6
                                    // createBond attempts, ends the open with -2 after full
                                    // teardown. Only when neither holds (no pairing, condition
                                    // opened, at least 6 attempts) does the connect go ahead
                                    // unbonded.
                                    if (this.pairing || bondAttempts < 6) {

                                        // This teardown quits the broadcast threads and
                                        // unregisters both receivers before returning.
                                        // connectReceiverRegistered goes back to false so the next
                                        // open registers the ACL receiver again.
                                        broadcastThread.quit();//停止这个子线程
                                        try {
                                            appContext.unregisterReceiver(pairingReceiver);
                                        } catch (IllegalArgumentException pairReceiverEx) {
                                            CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                        } catch (Exception exception) {
                                            CommLog.d(
                                                    tag,
                                                    "tryOpenDevice with callback--unknown Exception catched--45--");
                                        }

                                        if (connectBroadcastThread != null) {
                                            connectBroadcastThread.quit();
                                            connectBroadcastThread = null;
                                        } else {
                                            CommLog.d(tag,
                                                    "tryOpenDevice with callback--broadcastThreadConnect=null");
                                        }

                                        try {
                                            appContext.unregisterReceiver(aclReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException recerEx) {
                                            CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                                        } catch (Exception ex) {
                                            CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--46--");
                                        }
                                        setCurrentState(0);
                                        if (connectThread != null)
                                        {
                                            connectThread.cancelSetup();

                                            Thread thread_temp = connectThread;
                                            try {
                                                thread_temp.interrupt();
                                            } catch (Exception e) {
                                                CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + e);
                                            }
                                            connectThread = null;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        CommLog.e(tag, "tryOpenDevice with callback--pair timeout or pinCode wrong");
                                        openLock.unlock();
                                        return RESULT_FAILED;
                                    } else {
                                        pairResult = 0;

                                        connectThread.setDaemon(true);
                                        connectThread.start();
                                    }
                                }
                            }
                        }

                        setCurrentState(1);
                        }
                    catch (Exception e) {
                        e.printStackTrace();
                        CommLog.e(tag, "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

                        if (connectThread != null) {
                            //配对调用异常，先把连接线程跑起来，由连接线程报出各自错误码
                            connectThread.setDaemon(true);
                            connectThread.start();
                            setCurrentState(1);
                        } else {
                            CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionThread=null--5--");

                            broadcastThread.quit();//停止这个子线程
                            try {
                                appContext.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException pairReceiverEx) {
                                CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception exception) {
                                CommLog.d(
                                        tag,
                                        "tryOpenDevice with callback--unknown Exception catched--45--");
                            }

                            if (connectBroadcastThread != null) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                CommLog.d(tag,
                                        "tryOpenDevice with callback--broadcastThreadConnect=null");
                            }

                            try {
                                appContext.unregisterReceiver(aclReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException recerEx) {
                                CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                            } catch (Exception ex) {
                                CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--46--");
                            }
                            setCurrentState(0);
                            if (connectThread != null)
                            {
                                connectThread.cancelSetup();

                                Thread thread_temp = connectThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception ex) {
                                    CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + ex);
                                }
                                connectThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
                            openLock.unlock();
                            return -2;
                        }
                    }

                }
                else
                {
                    bondedLastTime = true;
                    CommLog.d(tag, "tryOpenDevice with callback--bonded last time, connect directly");
                    connectThread.setDaemon(true);
                    connectThread.start();
                    setCurrentState(1);
                }


            }


            long time_start = System.currentTimeMillis();
            // setupSucceeded was cleared before the connect thread started, so only a true value
            // seen after this wait counts as success. close() re-arms the condition for the next
            // open.
            connectCondition.block(60000);//等待连接线程的结果，最多60秒
            connectCondition.close();
            time_used = System.currentTimeMillis() - time_start;

            // The pairing receiver is removed on both the success and failure paths once the
            // connect wait ends. The ACL receiver stays registered only on success.
            broadcastThread.quit();//停止这个子线程
            try {
                appContext.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException pairReceiverEx) {
                CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception exception) {
                CommLog.d(
                        tag,
                        "tryOpenDevice with callback--unknown Exception catched--47--");
            }

            if (setupSucceeded)
            {
                // A break request during the wait wins over a completed setup. Resources are
                // closed and -2 is returned even though the link came up.
                if (breakOpen)
                {
                    CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");

                    closeResourceInner();
                    openLock.unlock();
                    return RESULT_FAILED;
                }



                CommLog.e(tag, "tryOpenDevice with callback--creat CtrlThread");
                ctrlThread = new CtrlThread();
                ctrlThread.start();

                CommLog.e(tag, "tryOpenDevice with callback--creat UnpackDataThread");
                unpackThread = new UnpackDataThread();
                unpackThread.start();

                // 等待线程就位
                try {
                    // connected2 is set only after CtrlThread and UnpackDataThread have started
                    // and had 100 ms to run. The early return at the top therefore never reports a
                    // half-started link as open.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connected2 = true;
                closing = false;
                setCurrentState(STATE_CONNECTED);
                CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth success");
                openLock.unlock();
                return RESULT_OK;
            } else {
                CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionSuccess=" + setupSucceeded);

                if (connectBroadcastThread != null) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else {
                    CommLog.d(tag, "tryOpenDevice with callback--broadcastThreadConnect=null");
                }

                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException recerEx) {
                    CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                } catch (Exception ex) {
                    CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--48--");
                }

                // On failure the ACL receiver and its thread are released and
                // connectReceiverRegistered is cleared, leaving no registration behind for a later
                // open.
                connectFailed = true;
                setCurrentState(0);
                if (connectThread != null)
                {
                    // 在新线程中取消连接，最多等待10秒
                    new Thread()
                    {
                        public void run()
                        {
                            connectThread.cancelSetup();
                            timeoutCondition.open();
                        }
                    }.start();
                    timeoutCondition.block(10000);
                    timeoutCondition.close();

                    Thread thread_temp = connectThread;

                    try {
                        thread_temp.interrupt();
                    } catch (Exception ex) {
                        CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + ex);
                    }
                    connectThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth failed");
                openLock.unlock();
            }
        }

        // The connect wait is capped at 60000 ms, so a wait longer than 59000 ms is reported as a
        // timeout (-3) rather than a plain failure. For example, a wait of 59500 ms returns -3 and
        // one of 3000 ms returns -2. Paths that return earlier never reach this check.
        if (time_used > 59000)
            return -3;
        return RESULT_FAILED;


    }
}
