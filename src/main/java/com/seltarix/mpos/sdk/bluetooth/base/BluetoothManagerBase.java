/*
 * Drives a Bluetooth card reader on Android: it discovers devices, connects through a codec from
 * TagInfoList, and routes card, PIN, key and parameter commands through a CommandSender built on a
 * ProtocolHandler. The constructor registers a broadcast receiver for discovery, bonding and
 * connection events. Discovery state is shared through fields such as scanning, foundDevices,
 * targetName, connectedDevice and lock. readCardData picks a read path by card mode, and
 * buildTradeMap turns the resulting CardData into a map of string fields. Subclasses supply
 * onBluetoothReady and onDisconnected.
 */
package com.seltarix.mpos.sdk.bluetooth.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import com.seltarix.mpos.sdk.bluetooth.device.CommandSender;
import com.seltarix.mpos.sdk.bluetooth.device.DeviceController;
import com.seltarix.mpos.sdk.bluetooth.device.DeviceListener;
import com.seltarix.mpos.sdk.bluetooth.exception.DeviceException;
import com.seltarix.mpos.sdk.bluetooth.model.CardData;
import com.seltarix.mpos.sdk.bluetooth.model.CardRequest;
import com.seltarix.mpos.sdk.bluetooth.model.UserData;
import com.seltarix.mpos.sdk.bluetooth.tag.TagInfoBean;
import com.seltarix.mpos.sdk.bluetooth.tag.TagInfoList;
import com.seltarix.mpos.sdk.log.Logger2;
import com.seltarix.mpos.sdk.protocol.ProtocolHandler;
import com.seltarix.mpos.sdk.protocol.result.CardMode;
import com.seltarix.mpos.sdk.protocol.result.CardReadResult;
import com.seltarix.mpos.sdk.protocol.result.CommandResponse;
import com.seltarix.mpos.sdk.protocol.result.EmvResult;
import com.seltarix.mpos.sdk.protocol.result.KeyResult;
import com.seltarix.mpos.sdk.protocol.result.MagneticResult;
import com.seltarix.mpos.sdk.protocol.result.PinResult;
import com.seltarix.mpos.sdk.protocol.result.TlvEncoder;
import com.seltarix.mpos.sdk.transport.connection.TlvCodec;
import com.seltarix.mpos.sdk.utils.HexUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BluetoothManagerBase implements DeviceController {
    /**
     * Lazily built cache from a CardMode ordinal to a switch case number; see getTouchOrdinalMap.
     */
    private static int[] touchOrdinalMap;
    /**
     * Static, so one flag is shared by every instance: a scan started by one manager blocks
     * startDiscovery on all of them until stopDiscovery clears it.
     */
    static boolean scanning;
    private BluetoothAdapter adapter;
    String targetName;
    DeviceListener callback;
    private Context context;
    private TlvCodec deviceManager;
    private ProtocolHandler protocolHandler;
    BluetoothDevice connectedDevice;
    boolean transactionDone;
    boolean transactionFailed;
    protected final String tag;
    private boolean busy;
    protected CommandSender commandSender;
    /**
     * Null means any non-empty device name is accepted; see matchesNameFilter.
     */
    List nameFilters;
    private Handler handler;
    private BroadcastReceiver receiver;

    // Server-side trade data for a magnetic stripe card
    private void fillTradeFields(CardData bean, HashMap map) {
        MagneticResult magneticResult = bean.getMagneticResult();
        PinResult pinResult = bean.getPinResult();
        // The time string is split after its eighth character, so a 14-character value gives 8
        // characters to ReqDt and 6 to ReqTm; a value shorter than 8 characters throws
        // StringIndexOutOfBoundsException.
        String reqTime = magneticResult.getTime();
        map.put("ReqDt", reqTime.substring(0, 8));
        map.put("ReqTm", reqTime.substring(8));

        map.put("field2", magneticResult.getCardNo().replaceAll(" ", ""));
        map.put("field4", magneticResult.getCardNo());
        map.put("field25", "00");
        map.put("field26", "12");
        map.put("field49", "156");
        map.put("field53", "2600000000000000");
        String pinblock = pinResult.getPinBlock();
        // Whether a PIN block exists decides both field22 and field52; with no PIN, field52 is set
        // to an empty string, not left out.
        if (pinblock != null && pinblock.length() != 0) {
            map.put("field22", "0210");
            map.put("field52", pinblock);
        } else {
            map.put("field22", "0220");
            map.put("field52", "");
        }

        map.put("field23", "0000");
        map.put("field55", "");
        map.put("field59", bean.getCardResult().getField59());
    }

    private void fillTouchFields(CardData bean, HashMap map, boolean touchCard) {
        EmvResult resp = bean.getEmvResult();
        HashMap tags = resp.getTags();
        // Split into ReqDt and ReqTm after eight characters, the same way as in the magnetic path.
        String rawtime = resp.getTime();
        map.put("ReqDt", rawtime.substring(0, 8));
        map.put("ReqTm", rawtime.substring(8));

        // Spaces are removed and one trailing lowercase "f" is dropped, so "1234 5678f" becomes
        // "12345678".
        String field2 = tags.get("5a") == null ? null : ((String) tags.get("5a")).replaceAll(" ", "");
        if (field2 != null && field2.endsWith("f")) {
            field2 = field2.substring(0, field2.length() - 1);
        }
        map.put("field2", field2);
        map.put("field4", (String) tags.get("9f02"));

        String expireDate = (String) tags.get("5f24");
        // Tag 5f24 is optional; when present, only its first four characters are kept, so "123456"
        // gives "1234".
        if (!TextUtils.isEmpty(expireDate)) {
            map.put("field14", expireDate.substring(0, 4));
        }
        map.put("field23", (String) tags.get("5f34"));
        map.put("field25", "00");
        map.put("field26", "12");
        // Tag 57 must be present, because a null value throws NullPointerException at endsWith;
        // here a trailing "f" of either case is dropped.
        String track2Equiv = (String) tags.get("57");
        if (track2Equiv.endsWith("f") || track2Equiv.endsWith("F")) {
            track2Equiv = track2Equiv.substring(0, track2Equiv.length() - 1);
        }
        map.put("field35", track2Equiv);
        // When 5a gave nothing, field2 falls back to the part of tag 57 before the first lowercase
        // "d": "1234d5678" gives "1234". A value with no lowercase "d" makes indexOf return -1,
        // and substring then throws.
        if (TextUtils.isEmpty(field2)) {
            map.put("field2", track2Equiv.substring(0, track2Equiv.indexOf("d")));
        }
        map.put("field49", "156");
        map.put("field53", "2600000000000000");
        String pinblock = resp.getPinBlock();
        map.put("field52", pinblock);
        String field22 = "";
        // Two inputs pick field22: with a PIN it is 0510 or 0710, without one 0520 or 0720.
        // buildTradeMap passes touchCard as true for IC_TOUCH and false for IC_NO_TOUCH.
        if (pinblock != null && pinblock.length() != 0) {
            map.put("field26", "12");
            field22 = touchCard ? "0510" : "0710";
        } else {
            field22 = touchCard ? "0520" : "0720";
        }

        map.put("field22", field22);
        map.put("field55", resp.getIcData());
        map.put("field59", bean.getCardResult().getField59());
    }

    /**
     * Static bridge that gives package-level callers the private address check.
     */
    static boolean containsDeviceAddressStatic(BluetoothManagerBase bluetoothManager, String string) {
        return bluetoothManager.containsDeviceAddress(string);
    }

    /**
     * Linear scan of foundDevices that compares addresses case-insensitively; it returns false for
     * an empty list and true at the first match.
     */
    private boolean containsDeviceAddress(String address) {
        Iterator iterator = foundDevices.iterator();

        BluetoothDevice eachDevice;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            eachDevice = (BluetoothDevice) iterator.next();
        } while (!address.equalsIgnoreCase(eachDevice.getAddress()));

        return true;
    }

    /**
     * Null or empty names never match. With no filter list, any other name matches. Otherwise the
     * name must contain one filter as a case-sensitive substring, so the filter "AB" accepts
     * "XAB1" but rejects "ab1".
     */
    private boolean matchesNameFilter(String name) {
        boolean matched = false;
        if (name != null && name.length() != 0) {
            if (nameFilters == null) {
                return true;
            } else {
                for (int i = 0; i < nameFilters.size(); ++i) {
                    String filter = (String) nameFilters.get(i);
                    if (name.indexOf(filter) != -1) {
                        matched = true;
                        break;
                    }
                }
                return matched;
            }
        } else {
            return false;
        }
    }

    /**
     * Devices gathered during the current scan; startDiscovery clears the list before each scan.
     */
    List foundDevices;

    /**
     * The fields the receiver and the stop task may touch are set before the receiver is
     * registered at the end. new Handler() binds to the calling thread's Looper, so this must be
     * built on a thread that has one.
     */
    public BluetoothManagerBase(Context context) {
        tag = this.getClass().getSimpleName();
        waitingForDiscovery = false;
        lock = new Object();
        foundDevices = new ArrayList();
        transactionDone = false;
        transactionFailed = false;
        handler = new Handler();
        receiver = new MinePresenter(this);
        stopScanTask = new StopScanTask(this);
        // The application context is kept, and the receiver is registered against it, not against
        // the caller's context.
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter, construction fails with a RuntimeException after logging.
        if (adapter == null) {
            Logger2.error(tag, "bluetoothAdapter is null");
            throw new RuntimeException("bluetoothAdapter is null");
        } else {
            // enable() only requests the change and returns at once, so the adapter may still be
            // off when setup continues.
            if (!adapter.isEnabled()) {
                adapter.enable();
            }

            // The order matters: the codec is created first, the ProtocolHandler is initialized
            // with it, and only then does the CommandSender wrap that handler.
            deviceManager = TagInfoList.createCodec(0);
            protocolHandler = new ProtocolHandler();
            protocolHandler.init(this.context, deviceManager);
            commandSender = new CommandSender(protocolHandler);
            Logger2.debug("BlueManager", "regisitBluetoothReceiver...");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            this.context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Repeats the constructor's setup: it fetches the adapter again, builds a new codec, protocol
     * handler and command sender, and registers the receiver with the same actions.
     */
    private void initAdapterAndReceiver() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logger2.error(tag, "bluetoothAdapter is null");
            throw new RuntimeException("bluetoothAdapter is null");
        } else {
            if (!adapter.isEnabled()) {
                adapter.enable();
            }

            deviceManager = TagInfoList.createCodec(0);
            protocolHandler = new ProtocolHandler();
            protocolHandler.init(this.context, deviceManager);
            commandSender = new CommandSender(protocolHandler);
            Logger2.debug("BlueManager", "regisitBluetoothReceiver...");
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.device.action.FOUND");
            filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
            filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
            filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
            this.context.registerReceiver(receiver, filter);
        }
    }

    private Runnable stopScanTask;

    // Maps each CardMode ordinal to the case number used by the switches below
    private static int[] getTouchOrdinalMap() {
        if (touchOrdinalMap != null) {
            return touchOrdinalMap;
        } else {
            int[] ordinals = new int[CardMode.values().length];

            // Each assignment is guarded against NoSuchFieldError. If CardMode lacks a constant,
            // that slot stays 0, which no switch case matches, so readCardData and buildTradeMap
            // skip that mode.
            try {
                ordinals[CardMode.IC_NO_TOUCH.ordinal()] = 3;
            } catch (NoSuchFieldError e) {
            }

            try {
                ordinals[CardMode.IC_TOUCH.ordinal()] = 2;
            } catch (NoSuchFieldError e) {
            }

            try {
                ordinals[CardMode.MagneticCard.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }

            touchOrdinalMap = ordinals;
            return ordinals;
        }
    }

    /**
     * Builds the same nine-action filter as the constructor and registers receiver with it.
     */
    private void registerScanReceiver() {
        Logger2.debug("BlueManager", "regisitBluetoothReceiver...");
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        this.context.registerReceiver(receiver, filter);
    }

    public abstract void onBluetoothReady();

    public abstract void onDisconnected();

    /**
     * True only while scanAndConnect is waiting on lock for discovery to end or for notification.
     */
    boolean waitingForDiscovery;
    Object lock;

    // A parameter that reads as all zeros or all ones is treated as blank
    private boolean isBlankResponse() throws DeviceException {
        String info = readDeviceParam(1, 4);
        return info.equalsIgnoreCase("00000000") || info.equalsIgnoreCase("FFFFFFFF");
    }

    @Override
    public final void clearPin(String s) throws DeviceException {
        commandSender.clearPin((String) null);
    }

    @Override
    public final UserData getUserData() throws DeviceException {
        String respStr = commandSender.readUserData("0102" + "0507" + "0809");
        UserData userData = new UserData();
        userData.setResponse(respStr);
        Logger2.debug(tag, "userData==========" + userData);
        return userData;
    }

    @Override
    public final void openDevice(int timeoutSec, String mac) throws DeviceException {
        transactionDone = false;
        transactionFailed = false;
        stopDiscovery();
        int code = deviceManager.connect(mac, timeoutSec);
        if (code != 0) {
            throw new DeviceException(code);
        }
    }

    @Override
    public final void setParam(int index, String value) throws DeviceException {
        commandSender.writeParam(index, value);
    }

    @Override
    public final String readDeviceParam(int index, int length) throws DeviceException {
        return commandSender.readParam(index, length);
    }

    @Override
    public final synchronized void scanAndConnect(int scanTimeout, String deviceName) throws DeviceException {
        BluetoothDevice conn = deviceManager.getConnectedDevice();
        if (conn != null) {
            if (conn.getName().equals(deviceName)) {
                return;
            }

            deviceManager.disconnect();

            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        stopDiscovery();
        long startTime = System.currentTimeMillis();
        // A timeout of zero or less fails before any discovery starts.
        if (scanTimeout <= 0) {
            throw new DeviceException(33073);
        } else {
            waitingForDiscovery = true;
            // connectedDevice is cleared first, so after the wait a non-null value can only come
            // from the discovery of this call.
            connectedDevice = null;
            targetName = deviceName;
            adapter.startDiscovery();
            synchronized (lock) {
                try {
                    // The wait ends on notify from another thread or after scanTimeout seconds.
                    // scanTimeout * 1000 is int arithmetic, so values above 2147483 overflow.
                    lock.wait(scanTimeout * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            adapter.cancelDiscovery();
            waitingForDiscovery = false;
            // If the wait returned within the same millisecond, elapsed is 0 and the call fails
            // with the timeout code. Otherwise the elapsed time is passed on in whole seconds:
            // finding a device after 3200 ms gives openDevice a timeout of 3.
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > 0L) {
                BluetoothDevice device = connectedDevice;
                if (device == null) {
                    throw new DeviceException(32769);
                } else {
                    openDevice((int) elapsed / 1000, device.getAddress());
                }
            } else {
                throw new DeviceException(33073);
            }
        }
    }

    @Override
    public final String calculateMac(byte algorithm, String data) throws DeviceException {
        return commandSender.calculateMac(algorithm, data).getMac();
    }

    @Override
    public final void sendCommandBean(UserData commandBean) throws DeviceException {
        commandSender.sendCommand(commandBean.getCommandData());
    }

    @Override
    public final CommandResponse parseResponse(byte[] resp) throws DeviceException {
        return commandSender.parseResponse(resp);
    }

    @Override
    public final void disconnect() {
        // Does nothing when no device is connected.
        if (deviceManager.isConnected()) {
            deviceManager.disconnect();
        }
    }

    @Override
    public final void startDiscovery(String[] names, int timeout) {
        if (scanning) {
            Logger2.error(tag, "last scanning is not finished");
        } else {
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                adapter.enable();
            }

            if (names != null && names.length != 0) {
                nameFilters = new ArrayList();

                for (int i = 0; i < names.length; ++i) {
                    nameFilters.add(names[i]);
                }
            } else {
                nameFilters = null;
            }

            scanning = true;
            // A positive timeout schedules stopScanTask after timeout seconds, so 12 gives 12000
            // ms. Zero or less leaves the scan running until stopDiscovery is called.
            if (timeout > 0) {
                handler.postDelayed(stopScanTask, (long) (timeout * 1000));
            }

            // Cleared before discovery starts, so containsDeviceAddress sees only the results of
            // this scan.
            foundDevices.clear();
            adapter.startDiscovery();
        }
    }

    @Override
    public final void stopDiscovery() {
        Logger2.debug(tag, "stopDiscovery...");
        // Only acts while a scan is flagged. Removing the pending stop task keeps a stale delayed
        // stop from ending a later scan.
        if (scanning) {
            scanning = false;
            handler.removeCallbacks(stopScanTask);
            adapter.cancelDiscovery();
        }

    }

    @Override
    public final void updateMasterKey(byte keyIndex, byte keyUsage, String oldKey, byte type, byte newKeyUsage, String newKey) throws DeviceException {
        // Each key string must hold at least 24 characters: characters 0-15 are the key and 16-23
        // its check value. A shorter string throws StringIndexOutOfBoundsException.
        String oldHmkKey = oldKey.substring(0, 16);
        String oldHmkKcv = oldKey.substring(16, 24);
        String newHmkKey = newKey.substring(0, 16);
        String newHmkKcv = newKey.substring(16, 24);
        commandSender.updateMasterKey((byte) 0, (byte) 0, oldHmkKey, oldHmkKcv, (byte) 0, "", "", (byte) 0, newHmkKey, newHmkKcv);
    }

    @Override
    public final void sendKeyBeans(byte tpk, String sysNo, TagInfoBean... keyInfoBeans)
            throws DeviceException {
        // With null beans, the saving step is skipped, but applyKeys is still sent.
        if (keyInfoBeans != null) {
            this.saveKeys(keyInfoBeans);
        }

        commandSender.applyKeys(tpk, sysNo);
    }

    @Override
    public final void updateKeyBeans(TagInfoBean... beans) throws DeviceException {
        // Two parameters are written per bean: its offset/length hex at bitStart, then its value
        // hex at its offset.
        for (TagInfoBean keyInfoBean : beans) {
            Logger2.debug(tag, "bean:" + keyInfoBean);
            setParam(keyInfoBean.bitStart(), keyInfoBean.offsetLenHex());
            setParam(keyInfoBean.getOffset(), keyInfoBean.valueLengthHex());
        }
    }

    public final void setCallback(DeviceListener listener) {
        this.callback = listener;
    }

    @Override
    public final KeyResult fetchKeyInfo(List keyInfos, int... keyFlagInts) throws DeviceException {
        if (keyInfos != null) {
            List keys = new ArrayList();

            for (int keyIndex = 0; keyIndex < keyFlagInts.length; ++keyIndex) {
                TagInfoBean bean = new TagInfoBean(keyFlagInts[keyIndex]);
                String offsetLenHex = readDeviceParam(bean.bitStart(), 4);
                bean.parseOffsetLen(offsetLenHex);
                String rawKey = readDeviceParam(bean.getOffset(), bean.getLen());
                bean.parseValue(rawKey);
                keys.add(bean);
            }

            keyInfos.addAll(keys);
        }

        return commandSender.getKeyResult();
    }

    @Override
    public final String[] buildPbocAuthParams(String emvResult) {
        // Returns null for empty input, when neither tag 91 nor tag 8A is present, or when
        // encoding throws. Otherwise it returns two strings: the encoded tag map and the flag.
        if (TextUtils.isEmpty(emvResult)) {
            return null;
        } else {
            // The input is upper-cased before parsing, so the lookups below use upper-case tag
            // names.
            HashMap tags = HexUtils.parseTlv(new String[]{emvResult.toUpperCase()});
            // "1" when an issuer script (tag 71 or 72) is present
            String authFlag = "0";
            String field91 = (String) tags.get("91");
            String field8A = (String) tags.get("8A");
            if (TextUtils.isEmpty(field91) && TextUtils.isEmpty(field8A)) {
                return null;
            } else {
                HashMap map = new HashMap();
                field91 = (String) tags.get("91");
                map.put("91", field91);
                // If only tag 91 was present, 8A gets the fixed value "3030".
                if (TextUtils.isEmpty(field8A)) {
                    map.put("8A", "3030");
                } else {
                    map.put("8A", field8A);
                }

                String field71 = (String) tags.get("71");
                if (!TextUtils.isEmpty(field71)) {
                    map.put("71", field71);
                    authFlag = "1";
                }

                String field72 = (String) tags.get("72");
                if (!TextUtils.isEmpty(field72)) {
                    map.put("72", field72);
                    authFlag = "1";
                }

                String field89 = (String) tags.get("89");
                if (!TextUtils.isEmpty(field89)) {
                    map.put("89", field89);
                }

                Logger2.debug("checkPBOCAuth", "=== map temp= " + map);

                try {
                    String extAuthData = TlvEncoder.encode(map);
                    return new String[]{extAuthData, authFlag};
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }

    @Override
    public final boolean isConnected() {
        return deviceManager.isConnected();
    }

    @Override
    public final void saveKeys(TagInfoBean... keyInfoBeans) throws DeviceException {
        // Writes only each bean's value at its offset, unlike updateKeyBeans, which also writes
        // the offset/length at bitStart.
        for (TagInfoBean bean : keyInfoBeans) {
            Logger2.debug(tag, "bean:" + bean);
            setParam(bean.getOffset(), bean.valueLengthHex());
        }

    }

    @Override
    public final CardData readCardData(String keyIndex, String amount, int timeout) throws DeviceException {
        CardData cardInfo = new CardData();
        CardReadResult cardResult = commandSender.readCard(keyIndex, amount, timeout);
        cardInfo.setCardResult(cardResult);
        switch (getTouchOrdinalMap()[cardResult.getCardMode().ordinal()]) {
            case 1: {
                // For a magnetic card, the stripe is read first, because its PAN-for-PIN value
                // feeds the PIN request that follows.
                MagneticResult magneticResult = commandSender.readMagneticCard();
                PinResult pinResult = commandSender.inputPin(60, 6, 8, magneticResult.getPanForPin(), keyIndex);
                cardInfo.setMagneticResult(magneticResult);
                cardInfo.setPinResult(pinResult);
            }

            break;
            case 2:
            // Touch and non-touch IC cards share one read, with request type "31" and the same key
            // index.
            case 3: {
                CardRequest cardRequest = new CardRequest();
                cardRequest.setType("31");
                cardRequest.setKeyIndex(keyIndex);
                cardInfo.setEmvResult(commandSender.readIcCard(cardRequest));
            }
        }

        return cardInfo;
    }

    @Override
    public final HashMap buildTradeMap(CardData cardInfo) {
        HashMap map = new HashMap();
        switch (getTouchOrdinalMap()[cardInfo.getCardResult().getCardMode().ordinal()]) {
            case 1: {
                MagneticResult magneticResult = cardInfo.getMagneticResult();
                PinResult pinResult = cardInfo.getPinResult();
                String reqTime = magneticResult.getTime();
                map.put("ReqDt", reqTime.substring(0, 8));
                map.put("ReqTm", reqTime.substring(8));

                map.put("field2", magneticResult.getCardNo().replaceAll(" ", ""));
                map.put("field4", magneticResult.getCardNo());
                map.put("field25", "00");
                map.put("field26", "12");
                map.put("field49", "156");
                map.put("field53", "2600000000000000");
                String pinblock = pinResult.getPinBlock();
                if (pinblock != null && pinblock.length() != 0) {
                    map.put("field22", "0210");
                    map.put("field52", pinblock);
                } else {
                    map.put("field22", "0220");
                    map.put("field52", "");
                }

                map.put("field23", "0000");
                map.put("field55", "");
                map.put("field59", cardInfo.getCardResult().getField59());
            }
            break;
            case 2:
                fillTouchFields(cardInfo, map, true);
                break;
            case 3:
                fillTouchFields(cardInfo, map, false);
        }

        // Only the key set is logged; values such as field2 and field52 are not written.
        Logger2.debug(tag, ("tradeMap===" + map.keySet()));
        return map;
    }

    @Override
    public final List buildKeyBeans(int... keyFlagInts) throws DeviceException {
        List keys = new ArrayList();

        for (int keyIndex = 0; keyIndex < keyFlagInts.length; ++keyIndex) {
            TagInfoBean bean = new TagInfoBean(keyFlagInts[keyIndex]);
            String offsetLenHex = readDeviceParam(bean.bitStart(), 4);
            bean.parseOffsetLen(offsetLenHex);
            String rawKey = readDeviceParam(bean.getOffset(), bean.getLen());
            bean.parseValue(rawKey);
            keys.add(bean);
        }

        return keys;
    }

    @Override
    public final void resetDevice() throws DeviceException {
        commandSender.reset();
    }
}
