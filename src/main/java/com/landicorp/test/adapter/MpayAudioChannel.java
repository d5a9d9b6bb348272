/*
 * Presents the audio-jack library through the DeviceCommManager interface and serves as its own
 * CommunicationCallBack. Callbacks become CommEvent entries on two locked queues. sendCommand
 * clears all state, starts an exchange and blocks on the command queue for send-done (-15),
 * timeout (2) or error (3). setTimeout then blocks on the response queue for received data (-16).
 * The sending flag decides which queue timeout and error events land in. The static mode picks
 * where the callback is registered: at open time when mode is 1, otherwise on each exchange.
 */
package com.landicorp.test.adapter;

import android.content.Context;
import android.media.AudioManager;

import com.landicorp.emv.comm.api.CalibrateParamCallback;
import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.test.model.ResultInfo;
import com.landicorp.test.util.CommEvent;
import com.landicorp.test.util.ResponseUtils;
import com.landicorp.typeconvert.TypeConverter;

import java.util.ArrayDeque;
import java.util.List;

/**
 * 将com.landicorp.emv.comm.api.AudioJackManager 转换成 DeviceCommManager 的接口规范。
 * 回调结果放入命令队列或响应队列，由调用线程阻塞轮询。
 */
public class MpayAudioChannel extends DeviceCommManager implements CommunicationCallBack {
    private final static String TAG = "landi_tag_mpaylib_MpayAudio";
    /**
     * Single shared instance. The static mode is shared by every caller.
     */
    private static MpayAudioChannel instance2;
    Context context;
    static int mode;

    //数据缓存
    private byte[] receivedData = null;
    private ResultInfo lastError = null;

    private MpayAudioChannel(Context context, int mode) {

        super();
        this.context = context;
        audioUtils = new AudioEmvUtils(context);
        this.mode = mode;
    }

    /**
     * Only the first call uses the context; later calls ignore it and just overwrite the static
     * mode.
     */
    public static MpayAudioChannel getInstance(Context context, int mode) {
        if (instance2 == null) {
            instance2 = new MpayAudioChannel(context, mode);
        } else {
            setMode(mode);
        }
        return instance2;
    }

    AudioEmvUtils audioUtils;

    public static void setMode(int mode) {
        MpayAudioChannel.mode = mode;
    }

    /**
     * 事件为空时返回5，事件码等于expected时返回0，否则返回事件码
     */
    private int toResultCode(CommEvent ce, int expected) {
        // For example, with expected -15, an event of -15 gives 0, an error event gives 3, and no
        // event (a poll timeout) gives 5.
        int result;
        if (ce == null) {
            result = 5;
        } else {
            result = ce.code;
            if (result == expected) {
                result = 0;
            }
        }
        return result;
    }

    private boolean calibrate(String s, CalibrateParamCallback listener) {
        return audioUtils.calibrateCommParameter(s, listener);
    }


    private int openDevice(String deviceName, com.landicorp.emv.comm.api.CommParameter commParameter, CommunicationManagerBase.CommunicationMode commMode) {
        return audioUtils.openDevice6(deviceName, commParameter, this, commMode);
    }

    private int openDevice2(final String deviceName) {
        return audioUtils.openDevice5(deviceName, this);
    }

    /**
     * In mode 1 the callback was registered at open, so none is passed here; other modes attach
     * this object to the exchange.
     */
    private int exchangeData(List<Byte> content2, long timeoutInMills, int mode) {
        if (mode == 1) {
            return audioUtils.exchangeData9(content2, timeoutInMills);
        } else {
            return audioUtils.exchangeData8(content2, timeoutInMills, this);
        }
    }

    @Override
    public int setTimeout(long timeout) {
        // Blocks up to timeout + 3000 ms for a response event. An onReceive event (-16) maps to 0.
        // Packet (4), timeout (2) and error (3) codes are returned as they are, and no event gives
        // 5.
        CommEvent ce = pollResponse(timeout);
        int result = toResultCode(ce, -16);
        String logEnd = "" + result;
        return result;
    }


    /**
     * Set when sendCommand starts; callbacks use it to compute elapsed time.
     */
    long startTime;
    /**
     * True only while sendCommand is waiting, which routes timeout and error events to the command
     * queue.
     */
    boolean sending = false;

    /**
     * Checks the queue under its lock every 5 ms until an event arrives or timeout + 3000 ms have
     * passed. The extra 3 s still catches a library onTimeout that arrives just after the
     * requested timeout.
     */
    private CommEvent pollCommand(long timeoutInMills) {
        long poll_start = System.currentTimeMillis();
        do {
            synchronized (commandQueue) {
                CommEvent ce;
                ce = commandQueue.poll();
                if (ce != null) {
                    return ce;
                }
            }
            ThreadUtils2.sleep(5);
        } while (System.currentTimeMillis() - poll_start < timeoutInMills + 3000);
        return null;
    }

    /**
     * Send-phase events: -15 send done, 2 timeout, 3 error.
     */
    private final ArrayDeque<CommEvent> commandQueue = new ArrayDeque<CommEvent>();

    /**
     * Response-phase events: -16 received, 4 packet, and timeout or error arriving while not
     * sending.
     */
    private final ArrayDeque<CommEvent> responseQueue = new ArrayDeque<CommEvent>();

    private CommEvent pollResponse(long timeoutInMills) {
        long poll_start = System.currentTimeMillis();
        do {
            synchronized (responseQueue) {
                CommEvent ce;
                ce = responseQueue.poll();
                if (ce != null) {
                    return ce;
                }
            }
            ThreadUtils2.sleep(5);
        } while (System.currentTimeMillis() - poll_start < timeoutInMills + 3000);
        return null;
    }

    @Override
    public int openDevice(String deviceName) {
        // Mode 1 registers this object as callback at open. Other modes open without one and pass
        // it with each exchange instead.
        if (mode == 1) {
            return instance2.openDevice2(deviceName);
        } else {
            return audioUtils.openDevice8(deviceName);
        }
    }

    public int openDevice(String deviceName, CommParameter commParameter) {
        if (mode == 1) {
            // Mode 1 always opens in duplex mode with this object as callback.
            return instance2.openDevice(deviceName, commParameter, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
        } else {
            return audioUtils.openDevice7(deviceName, commParameter);
        }
    }

    @Override
    public int openDeviceWithOptions(String arg0, Object arg1) {
        // arg1 must be a CommParameter, or the cast throws ClassCastException.
        return this.openDevice(arg0, (CommParameter) arg1);
    }

    @Override
    public int openDeviceWithAll(String address, Object commParameter, Object callback, Object commMode) {
        // The caller's callback is registered instead of this object, so events from this open do
        // not reach the queues.
        return audioUtils.openDevice6(address, (CommParameter) commParameter, (CommunicationCallBack) callback, (CommunicationManagerBase.CommunicationMode) commMode);
    }

    @Override
    public int openDeviceWithSetPin(String arg0, String arg1) {
        // Returns 0 without opening anything.
        return 0;
    }

    @Override
    public int exchangeData(List<Byte> content, long timeoutInMills) {
        return sendCommand(content, timeoutInMills, this.mode);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //两个队列分开存放。。外部发送
    public int sendCommand(List<Byte> content, long timeoutInMills, int mode) {
        // Both queues and the cached response and error are cleared first, so events left from an
        // earlier exchange cannot be read as results of this one. A non-zero start code is
        // returned at once without waiting.
        long sendStart = (System.currentTimeMillis());
        int result=0;
        sending = true;
        startTime = sendStart;
        CommEvent ce = null;
        commandQueue.clear();
        responseQueue.clear();
        receivedData = null;
        lastError = null;
        result = exchangeData(content, timeoutInMills, mode);
        if (result == 0) {
            long cmdStart = System.currentTimeMillis();
            ce = pollCommand(timeoutInMills);
            result = toResultCode(ce, -15);
            long cmdEnd = System.currentTimeMillis();
            String logEnd = "" + result + ";send cost time:" + (cmdEnd - sendStart) + " ;block time:" + (cmdEnd - cmdStart);
        }
        // Reset so that later timeout and error callbacks go to the response queue read by
        // setTimeout.
        sending = false;
        return result;
    }


    @Override
    public int exchangeData(byte[] content, long timeoutInMills) {
        return sendCommand(ResponseUtils.toByteList(content), timeoutInMills, this.mode);
    }

    @Override
    public ResultInfo getLibInfo() {
        // Null after each sendCommand until onError sets it.
        return lastError;
    }


    /**
     * 会话过程中出现异常
     *
     * @param e
     * @param errorMessage
     */
    @Override
    public void onError(int e, String errorMessage) {
        String sLog = "onError.i = " + e + "" + errorMessage;
        String diff = "" + (System.currentTimeMillis() - startTime);

        // Error events are queued as code 3 in whichever queue the current phase is reading.
        if (sending) {
            synchronized (commandQueue) {
                lastError = new ResultInfo(e, errorMessage);
                commandQueue.add(new CommEvent(3, null));
            }
        } else {
            synchronized (responseQueue) {
                lastError = new ResultInfo(e, errorMessage);
                responseQueue.add(new CommEvent(3, null));
            }

        }
    }

    @Override
    public void onPacket(byte[] data) {
        String sLog = "" + TypeConverter.bytesToHex(data);
        synchronized (responseQueue) {
            receivedData = data;
            // Queued with code 4, which setTimeout returns as is rather than mapping to 0.
            responseQueue.add(new CommEvent(4, data));
        }

    }

    @Override
    public boolean searchBluetooth(Context arg0, long arg1, String arg2) {
        return false;
    }

    @Override
    public boolean connectBluetooth(String address, boolean force) {
        return false;
    }

    @Override
    public boolean setBluetoothEnabled(boolean arg0, boolean arg1) {
        return false;
    }

    @Override
    public int sendData(List<Byte> arg0, long arg1) {
        // Starts an exchange without a callback and without waiting on either queue.
        return audioUtils.exchangeData9(arg0, arg1);
    }


    @Override
    public void onReceive(byte[] data) {
        String diff = "" + (System.currentTimeMillis() - startTime);
        String sLog = "onReceive length:" + data.length + " ;data:" + TypeConverter.bytesToHex(data);
        synchronized (responseQueue) {
            receivedData = data;
            // -16 is the code setTimeout treats as success.
            responseQueue.add(new CommEvent(-16, data));
        }
    }

    @Override
    public boolean unpairBluetooth(String arg0) {
        return false;
    }

    @Override
    public boolean setDeviceOption(String address, Object option) {
        // option must be a CalibrateParamCallback; the address is used as the calibration target.
        return calibrate(address, (CalibrateParamCallback) option);
    }


    @Override
    public boolean disconnectBluetooth(String arg0, boolean arg1) {
        return false;
    }

    @Override
    public byte[] getLastResponse() {
        // Data from the latest onReceive or onPacket. It is null after sendCommand clears it until
        // new data arrives.
        return this.receivedData;
    }

    @Override
    public int cancelExchange() {
        return audioUtils.cancelExchange3();
    }

    @Override
    public void closeDevice() {
        audioUtils.closeDevice();
    }

    public void release() {
        // Same effect as closeResource.
        audioUtils.closeResource();
    }

    @Override
    public void closeResource() {
        audioUtils.closeResource();
    }

    @Override
    public void reset() {
        // Only stops calibration; the queues and cached data are untouched.
        audioUtils.stopCalibrate();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return false;
    }

    @Override
    public int getRfCommMethodNum() {
        return 0;
    }


    @Override
    public int getDeviceStatus() {
        return 0;
    }

    @Override
    public int getAudioJackStatus() {
        // Returns 0 while AudioManager reports a wired headset connected, -1 otherwise.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() ? 0 : -1;
    }

    @Override
    public void onSendDone() {
        synchronized (commandQueue) {
            // -15 is the event sendCommand waits for to report success.
            commandQueue.add(new CommEvent(-15, null));
        }
    }

    @Override
    public void onTimeout() {
        String diff = "" + (System.currentTimeMillis() - startTime);

        // Timeout events are queued as code 2, routed like errors by the sending flag.
        if (sending) {
            synchronized (commandQueue) {
                commandQueue.add(new CommEvent(2, null));
            }
        } else {
            synchronized (responseQueue) {
                responseQueue.add(new CommEvent(2, null));
            }
        }

    }
}
