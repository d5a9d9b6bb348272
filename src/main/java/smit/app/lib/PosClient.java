/*
 * Drives a device over Bluetooth LE (connectionType 0) or a serial channel (connectionType 2)
 * through a JavaScript bridge hosted in a BridgeWebView that start creates. exec and execSync
 * check a command's parameters in isValidResponse and pass the built request to the bridge's Exec
 * handler. webCallback writes the bridge's non-result messages to the device, and device data
 * comes back through serialCallback or the Bluetooth frame chain into the bridge's MsgFromJava
 * handler. Result messages end in webCallback, which stores lastResult, sets responseReceived for
 * execSync and reports to the listener under the static currentCmd. The listener should be set
 * before start, and start must run before any command, because many paths use the listener and the
 * bridge without null checks.
 */
package smit.app.lib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import core.bluetooth.le.BluetoothCallback;
import core.bluetooth.le.SmitBlueToothManager;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import smit.sdk.bridge.WebBridge;
import smit.sdk.data.frame.FrameDispatcher;
import smit.sdk.data.frame.FrameProcessor;
import smit.sdk.data.frame.RefreshTimer;
import smit.sdk.serial.channel.SerialChannel;
import smit.sdk.util.ByteUtil;
import smit.sdk.util.CommandBuilder;
import smit.sdk.util.FirmwareChecker;
import smit.sdk.util.ResponseConverter;

/**
 * Holds all connection and command state in fields that the three callback objects at the end read
 * and write, so the order in which callbacks run matters more than the public call order alone.
 */
class PosClient implements Pos {
    private String logTag = "DefaultPos";
    private BridgeWebView webView;
    /**
     * Holds the request built by execSync so the runnable posted to the main thread can read it
     * after execSync has moved on to its wait loop.
     */
    private String execResult = "";

    /**
     * Most recent raw message from either the serial channel or the bridge, overwritten on every
     * incoming message.
     */
    private String lastMessage = "";
    private WebBridge webBridge;
    /**
     * Set when exec sends command 8803 and cleared by any result, "0" reply or timeout; while it
     * is set, further 8803 calls through exec are dropped without any callback.
     */
    private boolean tradePending = false;
    /**
     * Text that execSync converts and returns; written by the main-thread callbacks or by the
     * timeout branch of the wait loop.
     */
    private String lastResult = "";

    /**
     * Nonzero result of FirmwareChecker.check kept when 16400 validation fails; exec turns 1 and 2
     * into specific error messages and resets it to 0.
     */
    private int fileCheckError = 0;
    /**
     * Bound to the main looper, so bridge calls and result handling posted through it run on the
     * main thread whatever thread the message arrived on.
     */
    private Handler mainHandler;
    private BluetoothDevice connectedDevice = null;
    private SmitBlueToothManager bluetoothManager;
    /**
     * Receives raw Bluetooth bytes; created by start only when connectionType is 0.
     */
    private RefreshTimer dataProcessor;
    /**
     * Static, so it is shared by every instance; each response path reports under this value,
     * which makes it the command whose reply is awaited. Value 1 marks the Start handshake, and a
     * later call overwrites the code an earlier pending reply will be reported under.
     */
    public static int currentCmd;
    private SerialChannel serialChannel;
    /**
     * 0 selects Bluetooth and 2 the serial channel; for any other value start only creates the
     * WebBridge.
     */
    private int connectionType = -1;
    private Context context;
    /**
     * 4 adds the Buzzer and SM41LED handlers, 9 enables the chained working key requests and skips
     * the firmware file check, and 12 makes command 20498 require a device_sn.
     */
    private int deviceType = -1;
    private int terminalKind = 0;
    /**
     * Validate key kept by updateWorkingKey and sent by sendKeyRequest as key type 19, the last
     * step of the chain.
     */
    private String pendingWorkingKey = "";
    /**
     * Key info kept by updateWorkingKey and sent by sendKeyRequest as key type 18, the middle step
     * of the chain.
     */
    private String pendingKeyInfo = "";
    /**
     * Makes repeated start calls skip initBluetooth, so the singleton manager is initialised with
     * one callback.
     */
    private boolean bluetoothInitialized = false;
    private Smit.OnSmitListener listener;
    private Smit.OnSmitExListener exListener;
    /**
     * Wait used by execSync for every command except 8803 and 8756, which take their own timeout
     * from the request.
     */
    private int execTimeoutMs = 10000; // 10s
    /**
     * When false, exec does nothing and execSync returns the previous lastResult without sending.
     */
    private boolean enabled = true;
    /**
     * Polled by execSync; set by a result, a "0" reply or a timeout from either the callbacks or
     * the wait loop itself.
     */
    private boolean responseReceived = false;

    /**
     * Set true by a successful Start handshake, by onConnected when the manager's flag is -1 or
     * getFlag throws, and by start in serial mode; exec answers status 08 while it is false.
     */
    private boolean connected = false;
    /**
     * Set only by sendMsgTest; while true, incoming serial messages and Bluetooth frames go
     * straight to the listener as raw text instead of to the bridge. Cleared by exec, execSync,
     * start, updateWorkingKey and sendKeyRequest.
     */
    private boolean directMode = false;
    /**
     * Gates webCallback's writes to the device; set on connection or serial start, cleared on
     * disconnect.
     */
    private boolean deviceReady = false;
    /**
     * Set when the Start handshake over Bluetooth returns a nonzero status, so the disconnect that
     * follows is reported as error -3 rather than a plain disconnect.
     */
    private boolean authFailed = false;
    /**
     * Filled from app_version by a command 8787 result, and overwritten from fw_swversion during
     * 16400 validation; passed to FirmwareChecker.
     */
    private String appVersion = "";
    /**
     * Filled from hw_version or fw_hwversion alongside appVersion.
     */
    private String hwVersion = "";
    /**
     * Latest progress message from the bridge; reset to schedule 0 and status 0 when a 16400
     * request validates, and reported as command 16401 when the bridge sends a firmware loading
     * message.
     */
    private String firmwareStatus = "";

    /**
     * Only stores configuration and the main-thread handler; no bridge, channel or Bluetooth
     * manager exists until start runs.
     */
    PosClient(Context context, int connectionType, int deviceType,
                 int terminalKind) {
        this.mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;
        this.connectionType = connectionType;
        this.deviceType = deviceType;
        this.terminalKind = terminalKind;
    }

    /**
     * Counts the characters after the first dot of Double.toString; for 12.5 the text is "12.5",
     * the dot is at index 2, so 4 - 1 - 2 = 1 digit, and 12.34 gives 2.
     */
    private int countDecimalDigits(Double value) {
        int digits = 0;
        String text = value.toString();
        int dotIndex = text.indexOf(".");
        if (dotIndex > 0) {
            digits = text.length() - 1 - dotIndex;
        }

        String message = "getNumberDecimalDigits: " + digits;
        return digits;
    }

    /**
     * Reads "timeout" as seconds and adds a 5 second margin, so timeout 60 gives (60 + 5) * 1000 =
     * 65000 ms; a missing or non-integer value counts as 0 and gives 5000 ms.
     */
    private int getTimeoutMillis(String data) {
        int timeoutSeconds = 0;
        try {
            JSONObject obj = new JSONObject(data);
            timeoutSeconds = obj.getInt("timeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (timeoutSeconds + 5) * 1000;
    }

    /**
     * Splits a 40-character key into the first 32 characters as wkey and characters 32 to 39 as
     * wkey_checksum, with tmk_index fixed at 0. A shorter key throws
     * StringIndexOutOfBoundsException, which the JSONException catch does not stop;
     * updateWorkingKey checks each key's length is 40 before calling here.
     */
    private String buildKeyRequest(String key, int keyType) {
        JSONObject object = new JSONObject();
        try {
            object.put("tmk_index", 0);
            object.put("wkey_checksum", key.substring(32, 40));
            object.put("wkey", key.substring(0, 32));
            object.put("key_type", keyType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Setting currentCmd to 1 first makes webCallback treat the next result as the handshake reply
     * that decides whether the connection counts as established.
     */
    private void sendStart() {
        currentCmd = 1;
        String data = CommandBuilder.buildStart(2, deviceType, terminalKind);
        webBridge.callHandler("Start", data);
    }

    /**
     * Accepts tmk_index values 0 through 9; a missing, non-integer or unparsable value gives
     * false.
     */
    private boolean isValidTmkIndex(String data, boolean wk) {
        try {
            JSONObject obj = new JSONObject(data);
            int tmkIndex = obj.getInt("tmk_index");
            return tmkIndex > -1 && tmkIndex < 10;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the singleton Bluetooth manager and registers a callback that forwards its events to
     * the listener; most handlers ignore events while no listener is set, including onConnected,
     * which then records no device.
     */
    private void initBluetooth() {
        bluetoothInitialized = true;
        bluetoothManager = SmitBlueToothManager.getInstance();
        bluetoothManager.init(context, new BluetoothCallback() {
            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }

            @Override
            public void onStateChanged(int i, boolean b, boolean b1, List<BluetoothDevice> list) {
            }

            @Override
            public void onConnected(BluetoothDevice device) {
                // Records the device and marks it ready before deciding whether the link also
                // counts as connected.
                if (listener != null) {
                    connectedDevice = device;
                    deviceReady = true;
                    if (connectionType == 0) {
                        try {
                            // A flag of -1 reports the connection at once; any other flag sends
                            // the Start handshake, and connected stays false until webCallback
                            // sees that handshake succeed. If getFlag throws, the device is
                            // treated as connected anyway.
                            if (bluetoothManager.getFlag() == -1) {
                                connected = true;
                                listener.onDeviceConnected(device);
                            } else {
                                sendStart();
                            }
                        } catch (Exception e) {
                            connected = true;
                            listener.onDeviceConnected(device);
                        }
                    }
                }
            }

            @Override
            public void onRssiUpdated(BluetoothDevice device, short i) {
                if (exListener != null) {
                    exListener.onUpdateDeviceRssi(device, i);
                }
            }

            @Override
            public void onScanFinished(List<BluetoothDevice> devices) {
                if (listener != null) {
                    listener.onScanFinished(devices);
                }
            }

            @Override
            public void onDeviceFound(List<BluetoothDevice> list, BluetoothDevice device, int i, byte[] bytes) {
                if (listener != null) {
                    listener.onFoundDevice(list, device);
                }
            }

            @Override
            public void onDataReceived(byte[] data, BluetoothDevice device) {
                String dataStr = ByteUtil.toHex(data);
                String tag = logTag;
                String message = "get data :         " + dataStr;
                // The RefreshTimer was built around the dispatcher that holds the FrameProcessor
                // listened to by bluetoothCallback, so assembled frames reach that callback rather
                // than being handled here.
                dataProcessor.receive(data, null);
            }

            @Override
            public void onDisconnected(BluetoothDevice device) {
                // Clears connection state before reporting; authFailed is left as is and is reset
                // by the next handshake or serial start.
                if (listener != null) {
                    connected = false;
                    deviceReady = false;
                    connectedDevice = null;
                    if (!authFailed) {
                        listener.onDeviceDisconnect(device);
                        return;
                    }
                    // Reached when the disconnect was started by a failed Start handshake, so the
                    // listener gets error -3 instead of onDeviceDisconnect.
                    listener.onError(-3, "认证失败");
                }
            }
        });
    }

    /**
     * Continues the deviceType 9 key chain from a successful 8760 result: key_type 17 sends the
     * stored key info as type 18, key_type 18 sends the stored validate key as type 19, and any
     * other type stops. Going through exec keeps currentCmd at 8760 and reruns validation.
     */
    private void sendKeyRequest(String data) {
        directMode = false;
        String requestData = null;
        if (getKeyType(data) == 17) {
            requestData = buildKeyRequest(pendingKeyInfo, 18);
        } else if (getKeyType(data) == 18) {
            requestData = buildKeyRequest(pendingWorkingKey, 19);
        } else {
            return;
        }
        exec(8760, requestData);
    }

    /**
     * Checks the outgoing parameters for a command code before anything is sent; a code not listed
     * falls through the switch and yields false, so exec reports a param error for it. Parse
     * failures and any other exception also give false. The 16400 case has side effects on the
     * version fields, fileCheckError and firmwareStatus.
     */
    private boolean isValidResponse(int cmd, String data) {
        boolean  isValid = false;
        try {
            switch (cmd) {
                case 8759: {
                    // block_data must be present, not JSON null and shorter than 1024 characters.
                    if (!new JSONObject(data).isNull("block_data") && isValidBlockData(data)) {
                        isValid = true;
                    }
                }
                break;
                case 8760: {
                    JSONObject object = new JSONObject(data);
                    // All four key fields must be present and non-null, and tmk_index must lie in
                    // 0 to 9.
                    if (!object.isNull("tmk_index")
                            && !object.isNull("wkey") && !object.isNull("wkey_checksum")
                            && !object.isNull("key_type") && isValidTmkIndex(data, true)) {
                        isValid = true;
                    }
                }
                break;
                case 8771: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("pubkey_data") && !object.isNull("operate")) {
                        isValid = true;
                    }
                }
                break;
                case 8772: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("aid_data") && !object.isNull("operate")) {
                        isValid = true;
                    }
                }
                break;
                // these commands are accepted only without parameters
                case 2561:
                case 8194:
                case 8739:
                case 8745:
                case 8747:
                case 8751:
                case 8774:
                case 8786:
                case 8787:
                case 20500:
                case 24582: {
                    if (data == null) {
                        isValid = true;
                    }
                }
                break;
                case 8806: {
                    // has() accepts a key whose value is JSON null, while the isNull() checks used
                    // elsewhere reject it.
                    if (new JSONObject(data).has("pub_key")) {
                        isValid = true;
                    }
                }
                break;
                case 8807: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("index")
                            && !object.isNull("mainKey") && isValidIndex(data)) {
                        isValid = true;
                    }
                }
                break;
                case 16405:
                case 16406: {
                    // These two codes take a JSON array with at least one element; a JSON object
                    // fails to parse as an array and gives false.
                    if ((new JSONArray(data)).length() > 0) {
                        isValid = true;
                    }
                }
                break;
                case 8192: {
                    if (new JSONObject(data).has("num")) {
                        isValid = true;
                    }
                }
                break;
                case 8193: {
                    if (new JSONObject(data).has("encrypt_data")) {
                        isValid = true;
                    }
                }
                break;
                case 8196: {
                    if (new JSONObject(data).has("random")) {
                        isValid = true;
                    }
                }
                break;
                case 8738:
                case 8740:
                case 8741:
                case 8743:
                case 8744: {
                    if (new JSONObject(data).has("card_type")) {
                        isValid = true;
                    }
                }
                break;
                case 8742: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("card_type") && !object.isNull("data")) {
                        isValid = true;
                    }
                }
                break;
                case 8748: {
                    if (!new JSONObject(data).isNull("num")) {
                        isValid = true;
                    }
                }
                break;
                case 8749: {
                    if (!new JSONObject(data).isNull("random")) {
                        isValid = true;
                    }
                }
                break;
                case 8756: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("pan") && !object.isNull("timeout")) {
                        isValid = true;
                    }
                }
                break;
                case 8776: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("trade_status") && !object.isNull("tc_flag")
                            && !object.isNull("data")) {
                        isValid = true;
                    }
                }
                break;
                case 8790: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("PAN") && !object.isNull("pin")) {
                        isValid = true;
                    }
                }
                break;
                case 8803: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("trade_id") && !object.isNull("trade_time")
                            && !object.isNull("amount") && !object.isNull("timeout")
                            && !object.isNull("trade_type") && isValidTrade(data)) {
                        isValid = true;
                    }
                }
                break;
                case 16400: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("file_name") &&
                            !object.isNull("file")
                            && !object.isNull("fw_devicename")) {
                        // Overwrites the version fields from fw_swversion and fw_hwversion before
                        // the check, so a following firmware check uses the file's versions rather
                        // than those from command 8787.
                        parseFirmwareVersion(data);
                        String versionInfo = "app_version  : " + appVersion + "  hw_version  " + hwVersion;

                        // The check still runs for deviceType 9, but its result is replaced by 0,
                        // so the request passes whatever the file holds.
                        int result = FirmwareChecker.check(object.getString("file"), appVersion, hwVersion);
                        if (deviceType == 9) {
                            result = 0;
                        }
                        if (result == 0) {
                            isValid = true;
                        } else {
                            fileCheckError = result;
                        }
                        if (isValid) {
                            // Resets the stored progress so a loading message arriving before the
                            // first progress result reports schedule 0.
                            firmwareStatus = "{\"schedule\":0,\"status\":0}";
                        }
                    }
                }
                break;
                case 20497: {
                    if (!new JSONObject(data).isNull("key")) {
                        isValid = true;
                    }
                }
                break;
                case 20498: {
                    if (deviceType == 12) {
                        JSONObject object = new JSONObject(data);
                        // For deviceType 12 the request must carry a non-empty device_sn;
                        // optString returns an empty string for a missing key, which fails the
                        // check. Other device types require null data instead.
                        return !TextUtils.isEmpty(object.optString("device_sn"));
                    }
                    if (data == null) {
                        isValid = true;
                    }
                }
                break;
                case 20499: {
                    JSONObject object = new JSONObject(data);
                    if (!object.isNull("keyIndex") && !object.isNull("enOrDec")
                            && !object.isNull("cryptData")) {
                        isValid = true;
                    }
                }
                break;
                case 24579:
                case 24580:
                case 24581:
                case 39320:
                case 39321: {
                    if (!new JSONObject(data).isNull("data")) {
                        isValid = true;
                    }
                }
                break;
                case 24583: {
                    if (!new JSONObject(data).isNull("timeout")) {
                        isValid = true;
                    }
                }
                break;
                case 24585: {
                    JSONObject object = new JSONObject(data);
                    // All five keys must exist; their values, even JSON null, are not checked.
                    if (object.has("bus_card_psam_sn") && object.has("bus_card_psam_sn_len")
                            && object.has("bus_card_tn") && object.has("bus_card_tn_len")
                            && object.has("bus_card_key_index")) {
                        isValid = true;
                    }
                }
                break;
                case 24586: {
                    JSONObject object = new JSONObject(data);
                    if (object.has("op_type") && object.has("record_type")) {
                        isValid = true;
                    }
                }
                break;
                case 24587: {
                    JSONObject object = new JSONObject(data);
                    if (object.has("op_type") && object.has("terminal_time")) {
                        isValid = true;
                    }
                }
                break;
                case 24588: {
                    JSONObject object = new JSONObject(data);
                    if (object.has("op_type") && object.has("value")) {
                        isValid = true;
                    }
                }
                break;
                case 24589: {
                    JSONObject object = new JSONObject(data);
                    if (object.has("op_type") && object.has("in_data"))
                        isValid = true;
                    break;
                }
                case 24590:
                    if (new JSONObject(data).has("type")) {
                        isValid = true;
                    }
                    break;
            }

        } catch (Exception e) {
            // Every failure in the switch, including a NumberFormatException from isValidTrade,
            // ends here and leaves isValid false.
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Returns -1 when the message is not JSON or has no integer status, which the callers treat as
     * a failure because they test for 0.
     */
    private int getStatus(String data) {
        int status = -1;
        try {
            JSONObject obj = new JSONObject(data);
            status = obj.getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns -1 when key_type is missing, which matches none of the chain steps in
     * sendKeyRequest.
     */
    private int getKeyType(String data) {
        int keyType = -1;
        try {
            JSONObject obj = new JSONObject(data);
            keyType = obj.getInt("key_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyType;
    }

    /**
     * Stores the versions reported by a command 8787 result for later firmware checks; if
     * hw_version is missing, appVersion is already updated and hwVersion keeps its old value.
     */
    private void parseAppVersion(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            appVersion = obj.getString("app_version");
            hwVersion = obj.getString("hw_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseFirmwareVersion(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            appVersion = obj.getString("fw_swversion");
            hwVersion = obj.getString("fw_hwversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts index values 0 through 9; anything else or a parse failure gives false.
     */
    private boolean isValidIndex(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int index = obj.getInt("index");
            return index > -1 && index < 10;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A trade passes only when trade_time parses strictly as yyyyMMddHHmmss, amount is above 0
     * with at most two decimals, timeout and trade_type are above 0, and trade_id is a positive
     * integer. An amount of 12.34 passes while 12.345 fails with 3 decimals. A non-numeric
     * trade_id throws NumberFormatException, which isValidResponse catches.
     */
    private boolean isValidTrade(String data) {
        boolean tradeflag = false;
        try {
            JSONObject object = new JSONObject(data);
            String tempTradeId = object.getString("trade_id");
            BigInteger v_lTradeId = new BigInteger(tempTradeId);
            BigInteger compareOne = BigInteger.valueOf(0);
            String tradetime = object.getString("trade_time");
            Double amount = object.getDouble("amount");
            int timeout = object.getInt("timeout");
            int trade_type = object.getInt("trade_type");
            if (isValidTradeTime(tradetime) && countDecimalDigits(amount) <= 2 && timeout > 0 &&
                    trade_type > 0 && amount > 0 && v_lTradeId.compareTo(compareOne) > 0)
                tradeflag = true;
        } catch (JSONException e1) {
        }
        return tradeflag;
    }

    /**
     * The limit is strict: 1023 characters pass and 1024 are rejected.
     */
    private boolean isValidBlockData(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String blockData = obj.getString("block_data");
            return blockData.length() < 1024;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13 or minute 60 instead of
     * rolling them over into the next unit.
     */
    private static boolean isValidTradeTime(String strTradeTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        boolean bFlag = false;
        try {
            df.setLenient(false);
            df.parse(strTradeTime);
            bFlag = true;
        } catch (ParseException e) {
        }
        return bFlag;
    }

    /**
     * Uses serialChannel, which start creates only when connectionType is 2; the reply comes back
     * through serialCallback's zhGetTsk branch.
     */
    public void queryTsk(final int cmd) {
        currentCmd = cmd;
        serialChannel.sendCommand("zhGetTsk", "");
    }

    /**
     * A tsk that is not exactly 32 characters is answered at once with status 07 under the given
     * cmd, leaving currentCmd untouched; otherwise the reply comes through serialCallback's
     * zhSetTsk branch.
     */
    public void setTsk(final int cmd, String tsk) {
        if (tsk.length() != 32) {
            listener.onResponse(cmd, "{\"status\":\"07\",\"msg\":\"param error\"}");
        } else {
            currentCmd = cmd;
            serialChannel.sendCommand("zhSetTsk", tsk);
        }
    }

    /**
     * 停止搜索设备
     */
    @Override
    public void cancelScan() {
        // Does nothing until start has initialised Bluetooth.
        if (bluetoothManager != null) {
            bluetoothManager.cancelScan();
        }
    }

    /**
     * 连接设备
     *
     * @param device 要连接的设备
     */
    @Override
    public void connect(BluetoothDevice device) {
        // A device without a name, such as one built from an address, is swapped for the bonded
        // device with the same address when one exists; otherwise the original object is used.
        if (device.getName() == null) {
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice item : bondedDevices) {
                if (item.getAddress().equals(device.getAddress())) {
                    device = item;
                    break;
                }
            }
        }
        // Does nothing before start has initialised Bluetooth, and the connection result arrives
        // later through onConnected.
        if (bluetoothManager != null) {
            bluetoothManager.connect(device, false);
        }
    }

    /**
     * 连接设备
     *
     * @param addr 要连接设备的地址
     */
    @Override
    public void connect(String addr) {
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr));
    }

    /**
     * 断开蓝牙
     */
    @Override
    public void disconnect() {
        // Passes a null reason to the overload.
        disconnect(null);

    }

    /**
     * 断开蓝牙
     */
    @Override
    public void disconnect(String reason) {
        if (bluetoothManager != null) {
            bluetoothManager.disconnect(reason);
        }

    }

    /**
     * Asynchronous: the outcome reaches the listener through onResponse. When disabled nothing
     * happens; when not connected the listener gets status 08; when the parameters fail validation
     * it gets status 07; otherwise the request goes to the bridge's Exec handler.
     */
    @Override
    public void exec(final int cmd, String data) {
        directMode = false;
        if (connected) {
            // Updating currentCmd only while connected keeps a rejected call from redirecting the
            // reply of a command still in flight.
            currentCmd = cmd;
        }
        if (enabled) {
            if (connected) {
                if (isValidResponse(cmd, data)) {
                    CommandBuilder dataUtil = new CommandBuilder();
                    String execData = dataUtil.buildExec(cmd, data);
                    try {
                        // Allows one 8803 at a time; a second call while tradePending is set
                        // returns silently, and the flag clears on the next result, "0" reply or
                        // timeout.
                        if (cmd == 8803) {
                            if (tradePending) {
                                return;
                            }
                            tradePending = true;
                        }
                        webBridge.callHandler("Exec", execData);
                    } catch (Exception e) {
                    }
                } else {
                    String html = "{\"status\":\"07\",\"msg\":\"param error\"}";
                    // fileCheckError was set by the 16400 validation that just failed, so the
                    // listener learns whether the file data or the version pair was rejected.
                    if (fileCheckError == 2) {
                        fileCheckError = 0;
                        html = "{\"status\":\"07\",\"msg\":\"file data error\"}";
                    } else if (fileCheckError == 1) {
                        fileCheckError = 0;
                        html = "{\"status\":\"07\",\"msg\":\"appversion or hwversion no exist in the list\"}";
                    }
                    try {
                        listener.onResponse(currentCmd, html);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                listener.onResponse(cmd, "{\"status\":\"08\",\"msg\":\"bluetooth not connect!\"}");
            }
        }
    }

    /**
     * Blocks the calling thread until a reply or the timeout. The bridge call and the result
     * handling are both posted to the main thread, so calling this from the main thread keeps them
     * from running until the wait ends and the result is always a timeout.
     */
    @Override
    public String execSync(final int cmd, String data) {
        directMode = false;
        currentCmd = cmd;
        if (enabled) {
            if (isValidResponse(cmd, data)) {
                CommandBuilder dataUtil = new CommandBuilder();
                // Stored in a field rather than a local so the posted runnable, which runs later
                // on the main thread, sends this request.
                execResult = dataUtil.buildExec(cmd, data);
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            webBridge.callHandler("Exec", execResult);
                        }
                    });
                } catch (Exception e) {
                }
                // Commands 8803 and 8756 wait their own timeout plus 5 seconds, for example 30
                // gives 35000 ms; every other command waits execTimeoutMs.
                int timeout = (cmd != 8803
                        && cmd != 8756) ? execTimeoutMs : getTimeoutMillis(data);
                responseReceived = false;
                long timeoutStamp = System.currentTimeMillis();
                // Polls every 50 ms; the loop leaves once a callback sets responseReceived or,
                // after the elapsed time passes the timeout, once the status 03 result has been
                // stored.
                while (true) {
                    if (responseReceived) {
                        break;
                    }
                    long t = System.currentTimeMillis() - timeoutStamp;
                    if (t > timeout) {
                        responseReceived = true;
                        lastResult = "{\"status\":\"03\",\"msg\":\"time out\"}";
                    }
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Stores status 07 as the return value and also reports it to the listener under
                // currentCmd, which here equals cmd.
                try {
                    responseReceived = true;
                    lastResult = "{\"status\":\"07\",\"msg\":\"param error\"}";
                    listener.onResponse(currentCmd, "{\"status\":\"07\",\"msg\":\"param error\"}");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // When enabled is false nothing above runs, so the previous lastResult is converted and
        // returned.
        return ResponseConverter.convert(lastResult);
    }

    /**
     * 判断蓝牙设备连接状态
     *
     * @return boolean 是否连接
     */
    @Override
    public boolean isConnected() {
        // Reflects only the connected flag, which over Bluetooth becomes true after the Start
        // handshake rather than when the link is established.
        String mess = "getConnect = " + connected;
        return connected;
    }

    /**
     * 是否已丢失连接
     *
     * @return boolean
     */
    @Override
    public boolean isLost() {
        // Reads a field of the Bluetooth manager, so it needs start to have run with
        // connectionType 0.
        return bluetoothManager.isLost;
    }

    /**
     * 搜索设备 搜索的过程中会连续返回搜索到的设备信息
     *
     * @return Scan state
     */
    @Override
    public boolean scan() {

        // Returns false without scanning when Bluetooth is not initialised or the manager reports
        // it is not enabled; found devices arrive through onFoundDevice.
        if (bluetoothManager != null && bluetoothManager.isEnable()) {
            bluetoothManager.scan();
            return true;
        }

        return false;
    }

    /**
     * 搜索设备 搜索的过程中会连续返回搜索到的设备信息
     *
     * @param duration 扫描持续时间
     * @return Scan state
     */
    @Override
    public boolean scan(long duration) {

        // Same as scan() but passes the duration through to the manager.
        if (bluetoothManager != null && bluetoothManager.isEnable()) {
            bluetoothManager.scan(duration);
            return true;
        }

        return false;
    }

    /**
     * Sends a message straight to the device, bypassing the bridge: over Bluetooth it is decoded
     * from hex text into bytes for the connected device, over serial it is sent as given.
     * directMode then routes incoming data to the listener raw under cmd until another command
     * clears it.
     */
    @Override
    public void sendMsgTest(final int cmd, String message) {

        currentCmd = cmd;
        directMode = true;
        if (connectionType == 0) {
            bluetoothManager.write(ByteUtil.toBytes(message), connectedDevice.getAddress());
        } else if (connectionType == 2) {
            serialChannel.send(message);
        }
    }

    /**
     * Set扩展监听器
     *
     * @param onSmitExListener 扩展监听器
     */
    @Override
    public void setOnSmitExListener(Smit.OnSmitExListener onSmitExListener) {
        this.exListener = onSmitExListener;
    }

    /**
     * Set监听器
     *
     * @param onSmitListener 监听器
     */
    @Override
    public void setOnSmitListener(Smit.OnSmitListener onSmitListener) {
        this.listener = onSmitListener;
    }

    /**
     * 启动
     */
    @Override
    public void start() {
        // Creates a new bridge and web view on each call, registers the bridge handlers, then sets
        // up the transport; the listener should already be set because transport callbacks use it.
        directMode = false;
        webBridge = new WebBridge();
        if (connectionType == 0 || connectionType == 2) {
            webBridge.setCallback(webCallback);
            webView = new BridgeWebView(context);

            webBridge.attach(webView, context);
            webBridge.registerHandler("MsgToJava");
            webBridge.registerHandler("LOG");
            // Only deviceType 4 gets these two extra handlers.
            if (deviceType == 4) {
                webBridge.registerHandler("Buzzer");
                webBridge.registerHandler("SM41LED");
            }
            if (connectionType == 0) {
                if (!bluetoothInitialized) {
                    initBluetooth();
                }
                // Wires the Bluetooth receive path: bytes from onDataReceived go to the
                // RefreshTimer, which works with the dispatcher whose FrameProcessor reports
                // frames to bluetoothCallback.
                FrameDispatcher dispatcher = FrameDispatcher.getInstance();
                dataProcessor = new RefreshTimer(dispatcher);
                FrameProcessor mDataProcessor = new FrameProcessor();
                dispatcher.addProcessor(mDataProcessor);
                mDataProcessor.setListener(bluetoothCallback);
            } else if (connectionType == 2) {
                // The serial link counts as connected and ready at once; the Start handshake is
                // still sent, but a nonzero status does not disconnect it, since webCallback
                // excludes connectionType 2 from that check.
                connected = true;
                deviceReady = true;
                authFailed = false;
                serialChannel = new SerialChannel();
                serialChannel.open(context);
                serialChannel.setCallback(serialCallback);
                sendStart();
            }
        }
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        // Serial mode closes the channel; Bluetooth mode stops the manager only while connected is
        // true.
        if (connectionType == 2) {
            serialChannel.close(context);
        } else if (connectionType == 0) {
            if (isConnected()) {
                bluetoothManager.stop();
            }
        }
    }

    /**
     * Starts a three-step key chain for deviceType 9 only: the working key goes out as key type 17
     * and the other two keys are kept for steps 18 and 19, which sendKeyRequest sends as each step
     * succeeds. Any other device type or key length answers status 07 under currentCmd.
     */
    @Override
    public void updateWorkingKey(String validateKey, String workingKey, String keyInfo) {
        directMode = false;
        if (deviceType == 9
                && validateKey.length() == 40 && workingKey.length() == 40 &&
                keyInfo.length() == 40) {
            exec(8760, buildKeyRequest(workingKey, 17));
            pendingWorkingKey = validateKey;
            pendingKeyInfo = keyInfo;
        } else {
            listener.onResponse(currentCmd, "{\"status\":\"07\",\"msg\":\"param error\"}");
        }
    }

    /**
     * Sorts serial messages by content: raw to the listener in directMode, "timeout" as status 03,
     * "0" as status 00, zhSetTsk and zhGetTsk replies with the marker removed, and anything else
     * to the bridge's MsgFromJava handler on the main thread.
     */
    private SerialChannel.MessageCallback serialCallback = new SerialChannel.MessageCallback() {
        @Override
        public void onMessage(final String msg) {
            String str="";
            String logTag=PosClient.this.logTag;
            str = (new StringBuilder()).append("to MsgFromJava： ").append(msg).toString();

            lastMessage = msg;
            if (directMode) {
                listener.onResponse(currentCmd, lastMessage);
            } else if(msg.equals("timeout")) {
                try {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseReceived = true;
                                lastResult = "{\"status\":\"03\",\"msg\":\"time out\"}";
                                tradePending = false;
                                listener.onResponse(currentCmd, "{\"status\":\"03\",\"msg\":\"time out\"}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.equals("0")) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            responseReceived = true;
                            lastResult = "{\"status\":\"00\"}";
                            tradePending = false;
                            listener.onResponse(currentCmd, "{\"status\":\"00\"}");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (msg.contains("zhSetTsk")) {
                listener.onResponse(currentCmd, msg.replaceAll("zhSetTsk", ""));
            } else if (msg.contains("zhGetTsk")) {
                listener.onResponse(currentCmd, msg.replaceAll("zhGetTsk", ""));
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webBridge.callHandler("MsgFromJava", msg);
                    }
                });
            }

        }
    };

    /**
     * Sorts bridge messages into three kinds: a firmware loading message containing "count"
     * reports the stored progress as 16401, a non-result message is data to write to the device,
     * and a result completes the pending command.
     */
    private WebBridge.MessageCallback webCallback = new WebBridge.MessageCallback() {
        @Override
        public void onMessage(final String msg) {
            CommandBuilder dataUtil = new CommandBuilder();
            lastMessage = msg;
            boolean isFirmwareMsg = msg.contains("[updateFirmwareLoading]") && msg.contains("count");
            if (isFirmwareMsg) {
                listener.onResponse(16401, ResponseConverter.convert(firmwareStatus));
            } else if (!dataUtil.isResult(lastMessage)) {
                // not a result: pass the message on to the device
                if (msg.contains("Buzzer") && deviceType == 4 && connectionType == 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            serialChannel.send(msg + msg + msg);
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Messages are dropped while no device is ready; over Bluetooth the
                            // hex text is decoded to bytes and written to the connected device's
                            // address.
                            if (deviceReady) {
                                if (connectionType == 0) {
                                    byte[] data = ByteUtil.toBytes(msg);
                                    bluetoothManager.write(data, connectedDevice.getAddress());
                                } else {
                                    serialChannel.send(msg);
                                }
                            }
                        }
                    });
                }
            } else {
                // Progress results are remembered so a later firmware loading message can report
                // the latest state.
                if (dataUtil.isProgress(msg)) {
                    firmwareStatus = msg;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String lastMessage = msg;
                        try {
                            responseReceived = true;
                            lastResult = lastMessage;
                            tradePending = false;
                            // A handshake result with nonzero status over Bluetooth sets
                            // authFailed and disconnects, which onDisconnected turns into error
                            // -3; a zero status, or any status over serial, marks the device
                            // connected.
                            if (currentCmd == 1) {
                                if (getStatus(lastMessage) != 0 && connectionType != 2) {
                                    authFailed = true;
                                    bluetoothManager.disconnect("");
                                } else {
                                    authFailed = false;
                                    connected = true;
                                    listener.onDeviceConnected(connectedDevice);
                                }
                            } else {
                                // an intermediate working key step is answered by the next key request
                                if (currentCmd == 8760 && getStatus(lastMessage) == 0
                                        && getKeyType(lastMessage) != 19 && deviceType == 9) {
                                    return;
                                }
                                CommandBuilder dataUtil = new CommandBuilder();
                                // Progress results are reported under 16401 instead of currentCmd,
                                // and an 8787 result first updates the version fields used by the
                                // firmware check.
                                if (dataUtil.isResult(lastMessage)) {
                                    if (currentCmd == 8787) {
                                        parseAppVersion(lastMessage);
                                    }
                                    if (dataUtil.isProgress(lastMessage)) {
                                        listener.onResponse(16401, ResponseConverter.convert(lastMessage));
                                    } else {
                                        listener.onResponse(currentCmd, ResponseConverter.convert(lastMessage));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs on the callback's thread right away, not in the posted runnable, so the
                // next key request is sent before that runnable runs. For deviceType 9 a
                // successful result with key_type 17 sends step 18, and one with 18 sends step 19.
                if (currentCmd == 8760 && getStatus(lastMessage) == 0) {
                    if (getKeyType(lastMessage) != 19 && deviceType == 9) {
                        sendKeyRequest(lastMessage);
                    }
                }
            }
        }
    };

    /**
     * Receives assembled Bluetooth frames and turns each into hex text; in directMode the text
     * goes to the listener under currentCmd, otherwise to the bridge's MsgFromJava handler on the
     * calling thread.
     */
    private FrameProcessor.Listener bluetoothCallback = new FrameProcessor.Listener() {

        @Override
        public void onFrame(byte[] data, Object extra) {
            String msgStr = TypeConvert.bytesToHexString(data);
            if (directMode) {
                listener.onResponse(currentCmd, msgStr);
            } else {
                webBridge.callHandler("MsgFromJava", msgStr);
            }
        }
    };

}
