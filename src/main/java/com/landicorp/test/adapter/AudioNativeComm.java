/*
 * Adapts the audio jack library behind DeviceCommManager by turning its asynchronous callbacks
 * into blocking calls that return integer codes. One shared instance holds two queues. Callbacks
 * that arrive while an exchange is running (send OK, error, timeout) go to the send queue;
 * received data, progress, and later errors or timeouts go to the receive queue. exchangeData
 * clears both queues, starts the library exchange and polls the send queue, and setTimeout
 * afterwards polls the receive queue for the reply. The static deviceMode decides whether this
 * object is handed to the library as callback when the device is opened (mode 1) or with each
 * exchange (other modes).
 */
package com.landicorp.test.adapter;

import android.content.Context;
import android.media.AudioManager;

import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.test.model.ResultInfo;
import com.landicorp.test.util.CommEvent;
import com.landicorp.test.util.ResponseUtils;
import com.landicorp.util.ThreadUtils2;
import com.landicorp.typeconvert.TypeConverter;

import java.util.ArrayDeque;
import java.util.List;

public class AudioNativeComm extends DeviceCommManager implements CommunicationCallBack {
    private static final String logTag = "landi_tag_mpaylib_AudioNative";
    /**
     * Payload of the latest onReceive or onProgress callback. It is reset to null at the start of
     * each sendAndWait and returned by getLastResponse.
     */
    private byte[] lastData = null;
    /**
     * Code and message from the latest onError. It is reset together with lastData and returned by
     * getLibInfo.
     */
    private ResultInfo lastError = null;
    private static AudioNativeComm instance;
    /**
     * Filled by library callbacks and drained by the polling loops. Adding and polling lock the
     * queue object itself.
     */
    private final ArrayDeque<CommEvent> sendQueue = new ArrayDeque<>();
    private final ArrayDeque<CommEvent> receiveQueue = new ArrayDeque<>();
    Context context;
    AudioNativeUtils nativeUtils;
    /**
     * Static, so a mode set through getInstance or setDeviceMode applies to the one shared
     * instance. It is read on every open and exchange, not only at construction.
     */
    static int deviceMode;
    /**
     * True only while sendAndWait runs. onError and onTimeout read it to choose which queue
     * receives their event.
     */
    boolean exchanging = false;

    private AudioNativeComm(Context context, int i) {
        this.context = context;
        nativeUtils = new AudioNativeUtils(context);
        deviceMode = i;
    }

    // 0 when the event has the expected type, 5 when no event arrived, else the event's type
    private int mapResultCode(CommEvent commEvent, int i) {
        int i2;
        if (commEvent == null) {
            i2 = 5;
        } else {
            i2 = commEvent.type;
            if (i2 == i) {
                i2 = 0;
            }
        }
        return i2;
    }

    /**
     * Mode 1 opens in duplex mode with this object as callback. Any other mode opens with the
     * parameters only, so callbacks are supplied later with each exchange.
     */
    private int dispatchOpen(String str, CommParameter commParameter) {
        if (deviceMode == 1) {
            return instance.openDeviceWithMode(str, commParameter, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
        } else {
            return nativeUtils.openDeviceWithParam(str, commParameter);
        }
    }

    private int openDeviceWithMode(String str, CommParameter commParameter, CommunicationManagerBase.CommunicationMode communicationMode) {
        return nativeUtils.openDeviceFull(str, commParameter, this, communicationMode);
    }

    /**
     * The first call builds the instance with the given context. Later calls keep that first
     * context and only update the static mode.
     */
    public static AudioNativeComm getInstance(Context context, int i) {
        AudioNativeComm audioNativeComm = instance;
        if (audioNativeComm == null) {
            instance = new AudioNativeComm(context, i);
        } else {
            setDeviceMode(i);
        }
        return instance;
    }

    public static void setDeviceMode(int i) {
        if (deviceMode != i) {
            deviceMode = i;
        }
    }

    private boolean calibrate(String str, CalibrateParamCallback calibrateParamCallback) {
        return nativeUtils.calibrateCommParameter(str, calibrateParamCallback);
    }

    /**
     * Mode 1 passes no callback here, because in that mode openDevice and dispatchOpen registered
     * this object at open time. Other modes pass this object with the exchange so its events reach
     * the queues.
     */
    private int startExchange(List<Byte> list, long j, int i) {
        if (i == 1) {
            return nativeUtils.exchangeData(list, j);
        }
        return nativeUtils.exchangeDataWithCallback(list, j, this);
    }

    // Waits up to the timeout plus 3 s for an event on the send queue
    private CommEvent pollSendResult(long j) {
        long currentTimeMillis = System.currentTimeMillis();
        do {
            synchronized (this.sendQueue) {
                CommEvent poll = this.sendQueue.poll();
                if (poll != null) {
                    return poll;
                }
            }
            ThreadUtils2.sleep(5);
        } while (System.currentTimeMillis() - currentTimeMillis < j + 3000);
        return null;
    }

    private int openDeviceWithSelfCallback(String str) {
        return nativeUtils.openDeviceWithCallback(str, this);
    }

    // Waits up to the timeout plus 3 s for an event on the receive queue
    private CommEvent pollReceiveResult(long j) {
        long currentTimeMillis = System.currentTimeMillis();
        do {
            synchronized (this.receiveQueue) {
                CommEvent poll = this.receiveQueue.poll();
                if (poll != null) {
                    return poll;
                }
            }
            ThreadUtils2.sleep(5);
        } while (System.currentTimeMillis() - currentTimeMillis < j + 3000);
        return null;
    }

    @Override
    public int setTimeout(long j) {
        // Waits for the reply to the last exchange. A received-data event (-16) gives 0, an error
        // gives 3, a timeout 2, a progress event 4, and no event within the timeout plus 3 s gives
        // 5.
        int mapResultCode = mapResultCode(pollReceiveResult(j), -16);
        String message = "" + mapResultCode;
        return mapResultCode;
    }

    @Override
    public int openDevice(String str) {
        // In mode 1 this object is registered as callback, so later events fill its queues.
        if (deviceMode == 1) {
            return instance.openDeviceWithSelfCallback(str);
        }
        return nativeUtils.openDevice(str);
    }

    @Override
    public int openDeviceWithOptions(String str, Object obj) {
        return dispatchOpen(str, (CommParameter) obj);
    }

    @Override
    public int openDeviceWithAll(String str, Object obj, Object obj2, Object obj3) {
        // Each argument is cast to the library type, and a wrong type throws ClassCastException.
        // The given callback, not this object, is the one handed to the library.
        return nativeUtils.openDeviceFull(str, (CommParameter) obj, (CommunicationCallBack) obj2, (CommunicationManagerBase.CommunicationMode) obj3);
    }

    @Override
    public int openDeviceWithSetPin(String str, String str2) {
        return 0;
    }

    @Override
    public int exchangeData(List<Byte> list, long j) {
        return sendAndWait(list, j, deviceMode);
    }

    public int sendAndWait(List<Byte> list, long j, int i) {
        // Set before starting, so an error or timeout raised while the exchange begins lands on
        // the send queue polled below.
        this.exchanging = true;
        long startTime = this.sendStartTime = System.currentTimeMillis();
        // Dropping leftovers stops an event from an earlier exchange from being read as this one's
        // result.
        this.sendQueue.clear();
        this.receiveQueue.clear();
        this.lastData = null;
        this.lastError = null;
        int exchangeData = startExchange(list, j, i);
        // A non-zero start code is returned as is, without waiting for any callback.
        if (exchangeData == 0) {
            long currentTimeMillis = System.currentTimeMillis();
            // onSendOK posts -15, which maps to 0; an error event during the exchange yields 3 and
            // a timeout yields 2.
            exchangeData = mapResultCode(pollSendResult(j), -15);
            long endTime = System.currentTimeMillis();
            String message = "" + exchangeData + ";send cost time:" + (endTime - startTime) + " ;block time:" + (endTime - currentTimeMillis);
        }
        // Cleared after the wait, so errors and timeouts from now on go to the receive queue that
        // setTimeout reads.
        this.exchanging = false;
        return exchangeData;
    }

    long sendStartTime;

    @Override
    public int exchangeData(byte[] bArr, long j) {
        // Converts the array with ResponseUtils.toByteList, then takes the same path as the list
        // overload.
        List<Byte> byteList = ResponseUtils.toByteList(bArr);
        return sendAndWait(byteList, j, deviceMode);
    }

    @Override
    public ResultInfo getLibInfo() {
        return this.lastError;
    }

    @Override
    public boolean searchBluetooth(Context context, long j, String str) {
        return false;
    }

    @Override
    public boolean connectBluetooth(String str, boolean z) {
        return false;
    }

    @Override
    public boolean setBluetoothEnabled(boolean z, boolean z2) {
        return false;
    }

    /**
     * Calls the library directly with no callback, no queue clearing and no waiting, unlike
     * exchangeData.
     */
    @Override
    public int sendData(List<Byte> list, long j) {
        return nativeUtils.exchangeData(list, j);
    }

    @Override
    public boolean unpairBluetooth(String str) {
        return false;
    }

    @Override
    public boolean setDeviceOption(String str, Object obj) {
        // obj must be a CalibrateParamCallback, or the cast throws ClassCastException.
        return calibrate(str, (CalibrateParamCallback) obj);
    }

    @Override
    public boolean disconnectBluetooth(String str, boolean z) {
        return false;
    }

    @Override
    public byte[] getLastResponse() {
        return this.lastData;
    }

    @Override
    public int cancelExchange() {
        return nativeUtils.cancelExchange();
    }

    @Override
    public void closeDevice() {
        nativeUtils.closeDevice();
    }

    public void releaseResource() {
        nativeUtils.closeResource();
    }

    @Override
    public void closeResource() {
        nativeUtils.closeResource();
    }

    @Override
    public void reset() {
        // Only stops calibration in the library; the queues and the stored data and error are left
        // as they are.
        nativeUtils.stopCalibrate();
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
        // Returns 0 when AudioManager reports a wired headset and -1 otherwise.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() ? 0 : -1;
    }

    @Override
    public void onError(int i, String str) {
        String message = "onError.i = " + i + "" + str;
        String elapsed = "" + (System.currentTimeMillis() - this.sendStartTime);
        // During an exchange the event ends pollSendResult; otherwise it ends the reply wait in
        // setTimeout. Either way it maps to 3, and the code and message stay readable through
        // getLibInfo.
        if (this.exchanging) {
            synchronized (this.sendQueue) {
                this.lastError = new ResultInfo(i, str);
                this.sendQueue.add(new CommEvent(3, null));
            }
            return;
        }
        synchronized (this.receiveQueue) {
            this.lastError = new ResultInfo(i, str);
            this.receiveQueue.add(new CommEvent(3, null));
        }
    }

    @Override
    public void onProgress(byte[] bArr) {
        String message = "" + TypeConverter.bytesToHex(bArr);
        synchronized (this.receiveQueue) {
            this.lastData = bArr;
            // Type 4 is not the -16 that setTimeout expects, so a progress event ends that wait
            // with result 4.
            this.receiveQueue.add(new CommEvent(4, bArr));
        }
    }

    @Override
    public void onReceive(byte[] bArr) {
        String elapsed = "" + (System.currentTimeMillis() - this.sendStartTime);
        String message = "onReceive length:" + bArr.length + " ;data:" + TypeConverter.bytesToHex(bArr);
        synchronized (this.receiveQueue) {
            this.lastData = bArr;
            // -16 is the type setTimeout maps to 0.
            this.receiveQueue.add(new CommEvent(-16, bArr));
        }
    }

    @Override
    public void onSendOK() {
        synchronized (this.sendQueue) {
            // -15 is the type sendAndWait maps to 0.
            this.sendQueue.add(new CommEvent(-15, null));
        }
    }

    @Override
    public void onTimeout() {
        String elapsed = "" + (System.currentTimeMillis() - this.sendStartTime);
        // Same queue choice as onError. The event maps to result 2 in whichever wait reads it.
        if (this.exchanging) {
            synchronized (this.sendQueue) {
                this.sendQueue.add(new CommEvent(2, null));
            }
            return;
        }
        synchronized (this.receiveQueue) {
            this.receiveQueue.add(new CommEvent(2, null));
        }
    }
}
