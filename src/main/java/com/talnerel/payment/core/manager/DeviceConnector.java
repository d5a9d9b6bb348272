/*
 * getVendor matches a device name against the ordered model list, and the other lookups derive
 * from that model: whether the name is valid, its server type code, and whether the reader has a
 * keypad. create maps a model to its vendor manager. obtainController and prepareController hand
 * that manager to the listener as it is, while connect first brings it online. connect routes the
 * manager's events through ConnectingCallback, which turns the first connect outcome into either
 * onControllerReady or a failure and forwards everything else to the caller's DeviceCallback.
 */
package com.talnerel.payment.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.payment.R;
import com.talnerel.payment.callback.DeviceCallback;
import com.talnerel.payment.common.enums.CardType;
import com.talnerel.payment.common.enums.PosType;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the reader manager for a Bluetooth device name. The model is the name's prefix (for
 * example "SM30-1234" is an SM30); the manager is configured with the caller's DeviceCallback and
 * handed to the ControllerListener.
 */
public class DeviceConnector {
    private static final String TAG = "DeviceConnector";

    /**
     * Model prefixes in matching order: longer prefixes that share a start with a shorter one
     * come first (M18, M35 and M60-A before M7).
     */
    private static final List<String> MODELS = Arrays.asList(
            "M18", "M35", "P27", "P84", "WM31", "ME30", "ZCS01", "TY711", "TY633",
            "SM10", "SM30", "A80", "M60-A", "MP60", "M7", "HM30");

    /**
     * Readers that take the PIN on their own keypad; the others leave it to the phone.
     */
    private static final List<String> WITH_KEY_BOARD = Arrays.asList(
            "M35", "ME30", "TY711", "SM30", "M60-A", "MP60", "M7", "HM30");

    /**
     * Receives the controller only once it is ready to use; on failure the DeviceCallback is told
     * instead and this is never called.
     */
    public interface ControllerListener {
        void onControllerReady(DeviceController controller);
    }

    /**
     * The model of a supported reader, or "" for a name no model matches.
     */
    public static String getVendor(String deviceName) {
        // A null or empty name matches no model.
        if (TextUtils.isEmpty(deviceName)) {
            return "";
        }
        // The first prefix that matches wins, so list order decides between overlapping prefixes;
        // for "SM30-1234" the walk passes SM10 and stops at SM30.
        for (String model : MODELS) {
            if (deviceName.startsWith(model)) {
                return model;
            }
        }
        return "";
    }

    /**
     * The model code the server keeps for a bound reader.
     */
    public static String getTypeNo(String deviceName) {
        // Returns the same value as getVendor, so an unknown name gives an empty type code.
        return getVendor(deviceName);
    }

    public static boolean isDeviceNameValid(String deviceName) {
        return !TextUtils.isEmpty(getVendor(deviceName));
    }

    public static PosType getPosType(String deviceName) {
        // An unknown name gives the empty model, which is not in the list, so it counts as without
        // keyboard.
        return WITH_KEY_BOARD.contains(getVendor(deviceName)) ? PosType.WITH_KEY_BOARD : PosType.WITHOUT_KEY_BOARD;
    }

    /**
     * The manager for the model, configured with the callback; null when the model has none.
     */
    static DeviceController create(Context context, String deviceName, DeviceCallback callback) {
        String model = getVendor(deviceName);
        PosType posType = getPosType(deviceName);
        // Some models that getVendor accepts, such as ME30, ZCS01, MP60, M7 and HM30, have no case
        // here and fall to null, so isDeviceNameValid can be true where create gives nothing.
        switch (model) {
            case "M18":
            case "M35":
                return LianDiManager.getInstance().configure(context, callback, posType);
            case "P27":
            case "P84":
            case "WM31":
                return SwiperManager.getInstance().configure(context, callback, posType);
            case "TY711":
            case "TY633":
                return WhtyManager.getInstance().setup(context, callback, posType);
            case "SM10":
            case "SM30":
                return SmitDeviceManager.getInstance().attach(context, callback, posType);
            case "A80":
            case "M60-A":
                return BluetoothPosManager.getInstance().attach(context, callback, posType);
            default:
                return null;
        }
    }

    private static void deliver(Context context, String deviceName, DeviceController current,
                                DeviceCallback callback, ControllerListener listener) {
        DeviceController controller = create(context, deviceName, callback);
        // An unsupported model is reported as a failure followed by onFinish, and the listener is
        // not called.
        if (controller == null) {
            LogUtils.warn(TAG, "不支持的设备:" + deviceName);
            callback.onFailure(context.getString(R.string.no_support_device));
            callback.onFinish();
            return;
        }
        listener.onControllerReady(controller);
    }

    /**
     * Hands over the model's manager as created, without init or connect.
     */
    public static void obtainController(Context context, String deviceName, DeviceController current,
                                        DeviceCallback callback, ControllerListener listener) {
        deliver(context, deviceName, current, callback, listener);
    }

    /**
     * Does the same as obtainController.
     */
    public static void prepareController(Context context, String deviceName, DeviceController current,
                                         DeviceCallback callback, ControllerListener listener) {
        deliver(context, deviceName, current, callback, listener);
    }

    /**
     * Hands over the controller connected: when the reader is not connected yet, it is connected
     * to the current (checked) reader of this name first. A failed connect reaches the callback as
     * onCode(1, ...) and onFinish().
     */
    public static void connect(Context context, String deviceName, DeviceController current,
                               DeviceCallback callback, ControllerListener listener) {
        // The wrapper is made before the manager, so the manager's events, including the connect
        // outcome, go to the wrapper rather than straight to the caller.
        ConnectingCallback connecting = new ConnectingCallback(context, callback, listener);
        DeviceController controller = create(context, deviceName, connecting);
        if (controller == null) {
            LogUtils.warn(TAG, "不支持的设备:" + deviceName);
            // Here the caller's own callback is told, since no connect has started.
            callback.onFailure(context.getString(R.string.no_support_device));
            callback.onFinish();
            return;
        }
        // Must be set before anything can call ready(), which passes this field to the listener.
        connecting.controller = controller;
        controller.init();
        // A reader that is already connected skips the lookup and is handed over at once.
        if (controller.isConnect()) {
            connecting.ready();
            return;
        }
        // Connecting needs the reader currently checked for this user and merchant, and only when
        // its name equals deviceName; otherwise the connect fails without trying.
        Pos pos = new Pos().getChkItem(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        if (pos == null || !deviceName.equals(pos.getName())) {
            connecting.failed();
            return;
        }
        DevInfo devInfo = new DevInfo();
        devInfo.setName(pos.getName());
        devInfo.setId(pos.getIdentifier());
        // The outcome comes back later through the wrapper: onSuccess hands the controller over,
        // and an onFinish before that reports the failure.
        controller.connect(devInfo);
    }

    /**
     * Passes every event on to the flow's callback, except the outcome of the connect made by
     * connect(): success hands the controller to the listener, failure is reported once.
     */
    private static class ConnectingCallback implements DeviceCallback {
        private final Context context;
        private final DeviceCallback target;
        private final ControllerListener listener;
        private DeviceController controller;
        /**
         * False until the connect outcome is known; afterwards onSuccess and onFinish pass
         * straight to target.
         */
        private boolean settled;

        ConnectingCallback(Context context, DeviceCallback target, ControllerListener listener) {
            this.context = context;
            this.target = target;
            this.listener = listener;
        }

        /**
         * Marks the outcome first, so any later onSuccess passes to target instead of calling the
         * listener twice.
         */
        void ready() {
            settled = true;
            listener.onControllerReady(controller);
        }

        /**
         * Code 1 with the could-not-connect message, then onFinish, ends the caller's flow.
         */
        void failed() {
            settled = true;
            target.onCode(1, context.getString(R.string.unable_to_connect_device));
            target.onFinish();
        }

        @Override
        public void onSuccess() {
            // The first onSuccess is the connect outcome and is not forwarded; the caller learns
            // of it through onControllerReady.
            if (!settled) {
                ready();
            } else {
                target.onSuccess();
            }
        }

        @Override
        public void onFinish() {
            // An onFinish before any success means the connect ended without one, so it is
            // reported as a failure and the original onFinish is not forwarded at that point.
            if (!settled) {
                failed();
            } else {
                target.onFinish();
            }
        }

        @Override
        public void onInit() {
            // Every other event, including onConnect and onFailure during connecting, passes
            // through unchanged whether or not the outcome is settled.
            target.onInit();
        }

        @Override
        public void onRelease() {
            target.onRelease();
        }

        @Override
        public void saveBatchNoAndSerial(String batchNo, String serialNo) {
            target.saveBatchNoAndSerial(batchNo, serialNo);
        }

        @Override
        public void onPrepare() {
            target.onPrepare();
        }

        @Override
        public void onPinEntry() {
            target.onPinEntry();
        }

        @Override
        public void onCardRead() {
            target.onCardRead();
        }

        @Override
        public void onCardDetect() {
            target.onCardDetect();
        }

        @Override
        public void setBatchInfo(String batchNo, String traceNo) {
            target.setBatchInfo(batchNo, traceNo);
        }

        @Override
        public void onFailure(String message) {
            target.onFailure(message);
        }

        @Override
        public void onMessage(String message) {
            target.onMessage(message);
        }

        @Override
        public void onBegin() {
            target.onBegin();
        }

        @Override
        public void onConnect() {
            target.onConnect();
        }

        @Override
        public void onCardInsert() {
            target.onCardInsert();
        }

        @Override
        public void onDisconnect() {
            // A disconnect is forwarded as it is and does not count as a connect failure.
            target.onDisconnect();
        }

        @Override
        public void onStatus(int status, String message) {
            target.onStatus(status, message);
        }

        @Override
        public void onCardInfo(CardType cardType, String cardNo, String expiryDate, String pinBlock, String finalKsnCount, String emv) {
            target.onCardInfo(cardType, cardNo, expiryDate, pinBlock, finalKsnCount, emv);
        }

        @Override
        public void onFlowEnd() {
            target.onFlowEnd();
        }

        @Override
        public void onCancel() {
            target.onCancel();
        }

        @Override
        public void onNotify(String message) {
            target.onNotify(message);
        }

        @Override
        public void onTimeout() {
            target.onTimeout();
        }

        @Override
        public void onWarn(String message) {
            target.onWarn(message);
        }

        @Override
        public void onRetry() {
            target.onRetry();
        }

        @Override
        public void onReadStacktraceFailed() {
            target.onReadStacktraceFailed();
        }

        @Override
        public void onLoad() {
            target.onLoad();
        }

        @Override
        public void onUpdateSystemNoFailed() {
            target.onUpdateSystemNoFailed();
        }

        @Override
        public void onPause() {
            target.onPause();
        }

        @Override
        public void onResume() {
            target.onResume();
        }

        @Override
        public void onErrorDetail(String errWhere, String errMsg) {
            target.onErrorDetail(errWhere, errMsg);
        }

        @Override
        public void onCode(int code, String emv) {
            target.onCode(code, emv);
        }

        @Override
        public void onWait() {
            target.onWait();
        }

        @Override
        public void onSkip() {
            target.onSkip();
        }

        @Override
        public void onPrint() {
            target.onPrint();
        }

        @Override
        public void onClose() {
            target.onClose();
        }
    }
}
