package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {

    public static final int RESULT_ERROR = -1;
    public static final int RESULT_OK = 0;
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERR_DOWNLOAD = -4;
    public static final int CODE_SEVEN = 7;
    public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

    public static final int STATE_CONNECTED = 2;


    /**
     * Standard Serial Port Profile UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Receives received data from ExchangeThread as message what 2.
     */
    private Handler commandHandler = null;
    private BluetoothCommParam commParam = null;
    // true while the user-supplied test parameters are to be used
    private static boolean testMode = false;
    // three additional parameter in test mode.
    private static short needPairTestMode = -1;
    private static short sleepTimeTestMode = -1;
    private static short RfCommMethodTestMode = -1;
    private static Context appContext;
    /**
     * Shared by all instances and true only while ExchangeThread is inside read(). The cancel
     * methods use it to avoid waiting on dataLock.
     */
    private static boolean readBlockFlag = false;
    /**
     * Receives link-failure notices as messages with arg1 20 and a null obj.
     */
    private static Handler ackHandler = null;


    private short rfCommMethod = -1;
    private short sleepTime = -1;
    private short pairingDisabled = -1;
    private Lock dataLock = null;
    // set when the user closes the device, by which we distinguish user actions from other exceptions
    private boolean closeRequested = false;
    private boolean resetFlag = false;
    private BluetoothAdapter mBluetoothAdapter;

    private enum OpenState {
        NOTSTART, START, FINISHED
    }

    /**
     * Field order of one frame. The frame number and length are each split into a high and a low
     * byte.
     */
    private enum FrameField {
        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
    }


    private enum DownloadEvent {
        DOWNLOAD_START,
        DOWNLOAD_END,
        DOWNLOAD_SEND_OK,
        DOWNLOAD_RECEIVE,
        DOWNLOAD_TIMEOUT,
        DOWNLOAD_ERROR
    }

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    /**
     * Runs on the Timer thread and ends discovery when the scan time runs out.
     */
    private class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.e("BluetoothCommManager", "ScanTimeoutTask--run()");
            BluetoothCommManager.this.stopDiscovery2();
        }
    }

    /**
     * Builds the RFCOMM socket in the constructor using the chosen method. The socket is not
     * connected here.
     */
    private class SetupConnectionThread extends Thread {
        private BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        private int method1Flag;
        private int method2Flag;
        private int method3Flag;

        @SuppressLint("NewApi")
        public SetupConnectionThread(BluetoothDevice device) {
            this.mmDevice = device;
            this.method1Flag = 0;
            this.method2Flag = 0;
            this.method3Flag = 0;
            Class<?> deviceCls = this.mmDevice.getClass();
            BluetoothSocket tmpSocket = null;
            // Saved parameters take precedence over commParam, and test-mode values override both.
            // commParam must be non-null when nothing has been saved.
            BluetoothCommParam params = loadCommParam(appContext);
            if (params == null) {
                Log.d("BluetoothCommManager", "load par from FileSystem failed, load it from base table");
                // not have save commParam before
                BluetoothCommManager.this.rfCommMethod = BluetoothCommManager.this.commParam.XCP_getRfCommMethod();
                BluetoothCommManager.this.sleepTime = BluetoothCommManager.this.commParam.XCP_getSleepTime();
                BluetoothCommManager.this.pairingDisabled = BluetoothCommManager.this.commParam.XCP_getNeedPair();
                Log.d("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + BluetoothCommManager.this.rfCommMethod + ",sleepTime=" + BluetoothCommManager.this.sleepTime + ",needPair=" + BluetoothCommManager.this.pairingDisabled);
            } else {
                Log.d("BluetoothCommManager", "load par from FileSystem successful");
                BluetoothCommManager.this.rfCommMethod = params.XCP_getRfCommMethod();
                BluetoothCommManager.this.sleepTime = params.XCP_getSleepTime();
                BluetoothCommManager.this.pairingDisabled = params.XCP_getNeedPair();
                Log.d("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + BluetoothCommManager.this.rfCommMethod + ",sleepTime=" + BluetoothCommManager.this.sleepTime + ",needPair=" + BluetoothCommManager.this.pairingDisabled);
            }
            // Test-mode values apply to a single setup only, because testMode is cleared right
            // below.
            if (BluetoothCommManager.testMode) {
                Log.d("BluetoothCommManager", "isTestMode-user parameter:needPair=" + needPairTestMode + ",rfCommMethod=" + RfCommMethodTestMode + ",sleepTime=" + sleepTimeTestMode);
                BluetoothCommManager.this.pairingDisabled = needPairTestMode;
                BluetoothCommManager.this.rfCommMethod = RfCommMethodTestMode;
                BluetoothCommManager.this.sleepTime = sleepTimeTestMode;
            } else {
                Log.d("BluetoothCommManager", "is not in TestMode");
            }
            // leave test mode and remember the parameters now in use
            BluetoothCommManager.testMode = false;
            needPairTestMode = BluetoothCommManager.this.pairingDisabled;
            sleepTimeTestMode = BluetoothCommManager.this.sleepTime;
            RfCommMethodTestMode = BluetoothCommManager.this.rfCommMethod;
            int apiVersion = Build.VERSION.SDK_INT;
            Log.d("BluetoothCommManager", "Build.VERSION.SDK_INT=" + apiVersion);
            // Below API 10, method 3 is forced. This runs after the values are copied into the
            // test-mode fields, so those keep the method chosen before this override.
            if (apiVersion < 10) {
                Log.d("BluetoothCommManager", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
                BluetoothCommManager.this.rfCommMethod = 3;
            }
            try {
                if (BluetoothCommManager.this.rfCommMethod == 1) {
                    Log.d("BluetoothCommManager", "RfCommMethod=1,phone model=" + Build.MODEL);
                    this.method1Flag = 1;
                    tmpSocket = BondUtils.createSocketWithUuid(deviceCls, device, SPP_UUID);
                } else if (BluetoothCommManager.this.rfCommMethod == 2) {
                    Log.d("BluetoothCommManager", "RfCommMethod=2,phone model=" + Build.MODEL);
                    this.method2Flag = 1;
                    // Fixed RFCOMM channel 6, with no service lookup.
                    tmpSocket = BondUtils.createSocketOnChannel(deviceCls, device, 6);
                } else if (BluetoothCommManager.this.rfCommMethod == 3) {
                    Log.d("BluetoothCommManager", "RfCommMethod=3,phone model=" + Build.MODEL);
                    this.method3Flag = 1;
                    tmpSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    Log.d("BluetoothCommManager", "RfCommMethod is default,phone model=" + Build.MODEL);
                    this.method3Flag = 1;
                    BluetoothCommManager.this.rfCommMethod = 3;
                    tmpSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                Log.error("BluetoothCommManager", "create() failed", e);
                tmpSocket = null;
            } catch (IllegalArgumentException e2) {
                Log.error("BluetoothCommManager", "IllegalArgumentException-", e2);
                e2.printStackTrace();
                tmpSocket = null;
            } catch (NoSuchMethodException e3) {
                Log.error("BluetoothCommManager", "NoSuchMethodException-", e3);
                e3.printStackTrace();
                tmpSocket = null;
            } catch (IllegalAccessException e4) {
                Log.error("BluetoothCommManager", "IllegalAccessException-", e4);
                e4.printStackTrace();
                tmpSocket = null;
            } catch (InvocationTargetException e5) {
                Log.error("BluetoothCommManager", "InvocationTargetException-", e5);
                e5.printStackTrace();
                tmpSocket = null;
            }
            this.mmSocket = tmpSocket;
        }

        public void cancelSetup() {
            try {
                Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()");
                // A read in progress holds dataLock until data arrives, so the lock is not sought
                // here. Closing the socket straight away is what lets the blocked read end.
                if (BluetoothCommManager.readBlockFlag) {
                    Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothCommManager.readBlockFlag);
                    if (this.mmSocket != null) {
                        this.mmSocket.close();
                        this.mmSocket = null;
                    }
                    return;
                }
                boolean locked = false;
                try {
                    // Wait at most one second for the reader. On timeout the socket is closed
                    // anyway, and the lock is released only if it was actually taken.
                    locked = BluetoothCommManager.this.dataLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()--get socketObjectLock");
                if (this.mmSocket != null) {
                    this.mmSocket.close();
                    this.mmSocket = null;
                }
                if (locked) {
                    BluetoothCommManager.this.dataLock.unlock();
                }
            } catch (IOException e2) {
                Log.error("BluetoothCommManager", "unable to close socket,socket during connection failure", e2);
            }
        }
    }

    /**
     * Polls the connected socket and forwards whatever is received until closeRequested is set or
     * the link fails.
     */
    private class ExchangeThread extends Thread {
        private BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;


        public ExchangeThread(BluetoothSocket socket) {
            Log.d("BluetoothCommManager", "create ExchangeThread");
            this.mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.error("BluetoothCommManager", "temp sockets not created", e);
            }
            // If getting the streams failed, both stay null.
            this.mmInStream = tmpIn;
            this.mmOutStream = tmpOut;
        }

        /**
         * Follows the same rules as cancelSetup: close at once while a read is blocked, otherwise
         * wait up to one second for dataLock.
         */
        public void cancelExchange2() {
            try {
                Log.d("BluetoothCommManager", "ExchangeThread--cancel()");
                if (BluetoothCommManager.readBlockFlag) {
                    Log.d("BluetoothCommManager", "ExchangeThread--cancel()--readBlockFlag=" + BluetoothCommManager.readBlockFlag);
                    if (this.mmSocket != null) {
                        this.mmSocket.close();
                        this.mmSocket = null;
                        return;
                    }
                    return;
                }
                boolean locked = false;
                try {
                    locked = BluetoothCommManager.this.dataLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("BluetoothCommManager", "ExchangeThread--cancel()--get socketObjectLock");
                if (this.mmSocket != null) {
                    this.mmSocket.close();
                    this.mmSocket = null;
                }
                if (locked) {
                    BluetoothCommManager.this.dataLock.unlock();
                }
            } catch (IOException e2) {
                Log.error("BluetoothCommManager", "close() of connect socket failed", e2);
            }
        }

        public void write(byte[] buffer) {
            try {
                this.mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.error("BluetoothCommManager", "Exception during write", e);
                if (BluetoothCommManager.ackHandler != null) {
                    Message msg = BluetoothCommManager.ackHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            // dataLock is held only while polling or reading and is released before the 10 ms
            // sleep, so a cancel can take it between polls.
            while (!BluetoothCommManager.this.closeRequested) {
                try {
                    BluetoothCommManager.this.dataLock.lock();
                    // A disabled adapter ends the thread. A failure message goes out only if the
                    // user did not request the close.
                    if (!BluetoothCommManager.this.mBluetoothAdapter.isEnabled()) {
                        Log.d("BluetoothCommManager", "BluetoothAdapter is disabled");
                        if (BluetoothCommManager.this.dataLock != null) {
                            try {
                                BluetoothCommManager.this.dataLock.unlock();
                            } catch (IllegalMonitorStateException e) {
                                Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            }
                        }
                        if (!BluetoothCommManager.this.closeRequested && BluetoothCommManager.ackHandler != null) {
                            Message msg = BluetoothCommManager.ackHandler.obtainMessage();
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                            return;
                        }
                        return;
                    } else if (this.mmSocket == null) {
                        BluetoothCommManager.this.dataLock.unlock();
                        return;
                    } else {
                        // Reading only when bytes are already waiting keeps read() from blocking
                        // while dataLock is held. readBlockFlag is true only across that one read
                        // call.
                        if (this.mmInStream.available() != 0) {
                            Log.d("BluetoothCommManager", "begin read");
                            BluetoothCommManager.readBlockFlag = true;
                            Log.d("BluetoothCommManager", "begin read------22222");
                            for (int i = 0; i < 4096; i++) {
                                buffer[i] = 0;
                            }
                            int readLen = this.mmInStream.read(buffer);
                            BluetoothCommManager.readBlockFlag = false;
                            // Only the readLen bytes just read are copied into a new array. A
                            // later read into the shared buffer therefore cannot change data
                            // already handed to the handler.
                            if (readLen > 0) {
                                byte[] data = new byte[readLen];
                                System.arraycopy(buffer, 0, data, 0, readLen);
                                Log.e("BluetoothCommManager", "read thread readLen=" + readLen);
                                if (BluetoothCommManager.this.commandHandler != null) {
                                    // Message what=2, arg1=byte count, arg2=-1, obj=received
                                    // bytes.
                                    BluetoothCommManager.this.commandHandler.obtainMessage(2, readLen, -1, data).sendToTarget();
                                }
                            }
                        }
                        BluetoothCommManager.this.dataLock.unlock();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IOException e2) {
                    Log.e("BluetoothCommManager", "IOException in ExchangeThread run()");
                    // The unlock is guarded because the lock may not be held if the exception came
                    // before lock() completed.
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                        } catch (IllegalMonitorStateException e3) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                        }
                    }
                    if (!BluetoothCommManager.this.closeRequested && BluetoothCommManager.ackHandler != null) {
                        Message msg2 = BluetoothCommManager.ackHandler.obtainMessage();
                        msg2.arg1 = 20;
                        msg2.obj = null;
                        msg2.sendToTarget();
                        return;
                    }
                    return;
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                    Log.e("BluetoothCommManager", "NullPointerException in ExchangeThread run()");
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                            return;
                        } catch (IllegalMonitorStateException e5) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                    Log.e("BluetoothCommManager", "unknown Exception in ExchangeThread run()");
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                            return;
                        } catch (IllegalMonitorStateException e7) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            Log.d("BluetoothCommManager", "user close device, so exit ExchangeThread");
        }
    }

}
