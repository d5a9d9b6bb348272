package com.mobile.pos.lib.inter;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobile.pos.lib.Global.PacketBuilder;
import com.mobile.pos.lib.Global.POSCharUtils;
import com.mobile.pos.lib.Global.POSConstant;
import com.mobile.pos.lib.Socket.POSBleDevice;
import com.mobile.pos.lib.bluetooth.PosBlueManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POSCSwipeController {
    private static final String TAG = "POSCSwipeController";
    private static POSCSwipeController POSCSwipeController;
    private Context m_ctx = null;
    POSSwipeListener m_swipeControllerListener = null;
    PosBlueManager m_blueManager = null;
    private BluetoothAdapter m_bluetoothAdapter = null;
    private List<POSBleDevice> list = new ArrayList();
    Map<String, String> resMap = null;
    Map<String, String> cardInfos = null;
    boolean isTransfering = false;
    int m_transType = 0;
    String m_amount = "";
    private boolean isCheck21;
    char m_cardType = 0;
    private String m_cardNumber = "";
    private BlueCallback listener = new MinePresenter(this);
    Handler mHandler = new MainHandler(this, Looper.getMainLooper());
    Handler errorHandler = new RefreshTimer(this);
    private final int BATTERYNORMAL = 1;
    private final int BATTERYLOW = 0;
    private final int BATTERYVLOW = -1;
    public static final String MAP_KEY_TRACK1 = "track1";
    public static final String MAP_KEY_TRACK2 = "track2";
    public static final String MAP_KEY_TRACK3 = "track3";
    public static final String MAP_KEY_CARDNUMBER = "cardNumber";
    public static final String MAP_KEY_EXPIRED = "expired";
    public static final String MAP_KEY_RANDOM = "random";
    public static final String MAP_KEY_KSN = "ksn";
    public static final String MAP_KEY_NEEDPIN = "needPin";
    public static final String MAP_KEY_ICDATA = "ICData";
    public static final String MAP_KEY_CRADTYPE = "cradType";
    public static final String MAP_KEY_TRACK2LENGTH = "track2Length";
    public static final String MAP_KEY_TRACK3LENGTH = "track3Length";
    public static final String MAP_KEY_TRACK1LENGTH = "track1Length";
    public static final String MAP_KEY_TERMINALSN = "terminalNum";
    public static final String MAP_KEY_BATTERY = "battery";
    public static final String MAP_KEY_ICCARDFLAG = "iccardFlag";
    public static final String MAP_KEY_IC59 = "TAG59";
    public static final String MAP_KEY_CRDSQN = "cardSN";
    public static final int ERROR_OK = 0;
    public static final int ERROR_TRANS_REFUSE = 2000;
    public static final int ERROR_TRANS_SERVICE_NOTALLOW = 2001;
    public static final int ERROR_TRANS_EXCEPTION = 2002;
    public static final int ERROR_BLT_SERVICE_DONT_USE = 2003;
    public static final int ERROR_BLT_DATA_EXITES = 2004;
    public static final int ERROR_READ_CARDNUMBER = 1002;
    public static final int ERROR_READ_TRACK1 = 1003;
    public static final int ERROR_READ_TRACK2 = 1004;
    public static final int ERROR_READ_TRACK3 = 1005;
    public static final int ERROR_SWIPER_IC = 1006;
    public static final int ERROR_TRANSMITING = 1007;
    public static final int ERROR_OPERATE_CARD = 1008;
    public static final int ERROR_PARAM = 1009;
    public static final int ERROR_NEED_SWIPER = 1010;
    public static final int ERROR_FAILED = 10001;
    private Thread thread;

    final boolean checkError(String status) {
        if ("0001".equals(status)) {
            this.errorHandler.sendEmptyMessage(10001);
            return false;
        } else if ("0002".equals(status)) {
            this.mHandler.sendEmptyMessage(1068);
            return false;
        } else if ("0003".equals(status)) {
            this.errorHandler.sendEmptyMessage(1008);
            return false;
        } else if ("0005".equals(status)) {
            this.mHandler.sendEmptyMessage(1069);
            return false;
        } else if ("0006".equals(status)) {
            return false;
        } else {
            if ("0000".equals(status)) {
                return true;
            }
            return false;
        }
    }

    private boolean checkPOSStatus() {
        if (!isConnected()) {
            this.mHandler.sendEmptyMessage(1003);
            return true;
        } else if (!this.isTransfering) {
            return false;
        } else {
            this.errorHandler.sendEmptyMessage(1007);
            return true;
        }
    }

    private String dealMacTLV(Map<String, String> tlvRes) {
        POSCharUtils.showLogD(TAG, "dealMacTLV...");
        if (checkError(tlvRes.get("0000"))) {
            return tlvRes.get("01");
        }
        return null;
    }

    final int dealOpenDevice(Map<String, String> tlvRes) {
        POSCharUtils.showLogD(TAG, "dealOpenDevice...");
        if (this.resMap != null) {
            int state = 0;
            if (checkError(tlvRes.get("0000"))) {
                String openCardSate = tlvRes.get("01");
                if (openCardSate != null) {
                    if (openCardSate.charAt(0) == 2) {
                        state = 2;
                    } else if (openCardSate.charAt(0) == 1) {
                        state = 1;
                    } else if (openCardSate.charAt(0) == 3) {
                        state = 3;
                    } else if (openCardSate.charAt(0) == 4) {
                        this.mHandler.sendEmptyMessage(1071);
                        return 0;
                    }
                    this.mHandler.sendEmptyMessage(1067);
                }
                String mackey = tlvRes.get("02");
                if (mackey != null) {
                    POSConstant.MACKey = mackey;
                }
            }
            return state;
        }
        POSCharUtils.showLogD(TAG, "dealOpenDevice...resMap is null");
        this.errorHandler.sendEmptyMessage(10001);
        return 0;
    }

    final Map<String, String> dealPBOCTransTLV(Map<String, String> tlvRes) {
        POSCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        Map<String, String> infos = new HashMap();
        if (checkError(tlvRes.get("0000"))) {
            String track2 = tlvRes.get("05");
            if (track2 != null) {
                if (track2.length() > 2) {
                    track2 = track2.substring(2);
                }
                infos.put("track2", track2);
                String status = tlvRes.get("06");
                if (status != null) {
                    String field55 = tlvRes.get("01");
                    if (field55 != null && field55.length() > 4) {
                        field55 = field55.substring(4);
                    }
                    if ("09".equals(status)) {
                        POSCharUtils.showLogD(TAG, "region_55_Str::" + field55);
                        infos.put("ICData", field55);
                        infos.put("needPin", "01");
                    } else if ("03".equals(status)) {
                        POSCharUtils.showLogD(TAG, "region_55_Str::" + field55);
                        infos.put("ICData", field55);
                        infos.put("needPin", "00");
                    } else if ("02".equals(status)) {
                        this.m_swipeControllerListener.onError(2000);
                        return null;
                    } else if ("05".equals(status)) {
                        this.m_swipeControllerListener.onError(2001);
                        return null;
                    } else {
                        this.m_swipeControllerListener.onError(2002);
                        return null;
                    }
                }
                String cardNumber = tlvRes.get("04");
                if (cardNumber != null) {
                    this.m_cardNumber = cardNumber.replaceAll("F", "");
                    if (this.m_cardNumber == null || "".equals(this.m_cardNumber)) {
                        this.m_swipeControllerListener.onError(1002);
                        return null;
                    }
                    infos.put("cardNumber", this.m_cardNumber);
                }
                String randomNum = tlvRes.get("02");
                if (randomNum == null || "".equals(randomNum)) {
                    infos.put("cardSN", "00");
                } else {
                    infos.put("cardSN", randomNum);
                }
                String expired = tlvRes.get("03");
                if (expired == null || "".equals(expired)) {
                    infos.put("expired", "00");
                } else if (expired.length() > 4) {
                    infos.put("expired", expired.substring(0, 4));
                } else {
                    infos.put("expired", expired);
                }
                String ksn = tlvRes.get("07");
                if (ksn == null || "".equals(ksn)) {
                    infos.put("random", "");
                } else {
                    infos.put("random", ksn);
                }
                infos.put("TAG59", tlvRes.get("TAG59"));
                return infos;
            }
            this.m_swipeControllerListener.onError(1004);
            return null;
        }
        return null;
    }

    private String dealPinBlock(Map<String, String> pbMap) {
        POSCharUtils.showLogD(TAG, "dealPinBlock...");
        if (checkError(pbMap.get("0000"))) {
            return pbMap.get("01");
        }
        return null;
    }

    final void dealPinBlockForListener(Map<String, String> pbMap) {
        POSCharUtils.showLogD(TAG, "dealPinBlockForListener...");
        if (pbMap == null) {
            this.m_swipeControllerListener.onError(10001);
            return;
        }
        String pbCode;
        if (checkError(pbMap.get("0000"))) {
            String status = pbMap.get("01");
            if (status == null) {
                return;
            }
            if (status.equals("00")) {
                this.m_swipeControllerListener.onPressCancelKey();
                return;
            }
            String pinBlock = pbMap.get("02");
            if (pinBlock == null) {
                this.m_swipeControllerListener.onError(10001);
                return;
            }
            if (pbMap.get("03") == null) {
                pbCode = "";
            } else {
                pbCode = (String) pbMap.get("03");
            }
            this.m_swipeControllerListener.onReturnPinBlock(pinBlock, pbCode);
        }
    }

    final String get59() {
        if (!this.isCheck21) {
            return "";
        }
        try {
            String field59TLVStr;
            POSCharUtils.showLogD(TAG, "get59 ......");
            Map<String, String> searchRes = this.m_blueManager.getField59();
            if ("0000".equals((String) searchRes.get("0000"))) {
                field59TLVStr = (String) searchRes.get("01");
                if (field59TLVStr != null) {
                    // Build the A2 TLV wrapping the device sub-fields of field 59
                    String tag59_02_str = "02" + POSCharUtils.strLenToBCDString((String) searchRes.get("01"), 3) + ((String) searchRes.get("01"));
                    String tag59_03_str = "03" + POSCharUtils.strLenToBCDString((String) searchRes.get("02"), 3) + ((String) searchRes.get("02"));
                    String tag59_04_str = "04" + POSCharUtils.strLenToBCDString((String) searchRes.get("03"), 3) + ((String) searchRes.get("03"));
                    String region_59_Str = "0100203" + tag59_02_str + tag59_03_str + tag59_04_str + "05008" + ((String) searchRes.get("04")) + "  ";
                    field59TLVStr = "A2" + POSCharUtils.strLenToBCDString(region_59_Str, 3) + region_59_Str;
                }
                field59TLVStr = POSCharUtils.showResult16Str(field59TLVStr.getBytes());
                POSCharUtils.showLogI("BlueManager", "59-------" + field59TLVStr);
                return field59TLVStr;
            }
            field59TLVStr = "";
            return field59TLVStr;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    final Map<String, String> getTrackInfoTLV(Map<String, String> tlvRes) {
        Map<String, String> infos = new HashMap();
        POSCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        if (checkError(tlvRes.get("0000"))) {
            String isICCard = tlvRes.get("01");
            if (isICCard == null || "00".equals(isICCard)) {
                isICCard = tlvRes.get("04");
                if (isICCard != null) {
                    infos.put("random", isICCard);
                }
                String cardNumber = tlvRes.get("05");
                if (cardNumber != null) {
                    this.m_cardNumber = new String(POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(cardNumber))).replaceAll("F", "");
                    if (this.m_cardNumber == null) {
                        this.m_swipeControllerListener.onError(1002);
                        return null;
                    }
                    infos.put("cardNumber", this.m_cardNumber);
                }
                String expired = tlvRes.get("06");
                if (expired != null) {
                    if (expired.length() > 4) {
                        expired = expired.substring(0, 4);
                    }
                    infos.put("expired", expired);
                } else {
                    infos.put("expired", "00");
                }
                String TrackAvailable = tlvRes.get("08");
                if (TrackAvailable != null && ("00".equals(TrackAvailable) || "FF".equals(TrackAvailable))) {
                    this.m_swipeControllerListener.onError(1004);
                    return null;
                }
                TrackAvailable = tlvRes.get("09");
                if (!(TrackAvailable == null || TrackAvailable == null || "00".equals(TrackAvailable) || "FF".equals(TrackAvailable))) {
                }
                TrackAvailable = tlvRes.get("0A");
                if (TrackAvailable != null && TrackAvailable.length() > 0) {
                    if (TrackAvailable.length() > 2) {
                        TrackAvailable = TrackAvailable.substring(2);
                    }
                    infos.put("track2", TrackAvailable);
                    infos.put("track2Length", String.valueOf(TrackAvailable.length()));
                }
                TrackAvailable = tlvRes.get("0B");
                if (TrackAvailable != null && TrackAvailable.length() > 0) {
                    if (TrackAvailable.length() > 2) {
                        TrackAvailable = TrackAvailable.substring(2);
                    }
                    infos.put("track3", TrackAvailable);
                    infos.put("track3Length", String.valueOf(TrackAvailable.length()));
                }
                infos.put("needPin", "01");
                infos.put("TAG59", tlvRes.get("TAG59"));
                return infos;
            }
            this.m_swipeControllerListener.onError(1002);
            return null;
        }
        return null;
    }

    public POSCSwipeController(Context ctx) {
        this.m_ctx = ctx;
        this.m_blueManager = PosBlueManager.getInstance(this.m_ctx, this.listener);
        this.m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setM_swipeControllerListener(POSSwipeListener m_swipeControllerListener) {
        this.m_swipeControllerListener = m_swipeControllerListener;
    }

    public boolean isConnected() {
        if (this.m_blueManager != null) {
            return this.m_blueManager.isConnected();
        }
        return false;
    }

    public boolean isConnecting() {
        if (this.m_blueManager != null) {
            return this.m_blueManager.isConnecting();
        }
        return false;
    }

    public boolean isTransfering() {
        return this.isTransfering;
    }

    public void startScan(String[] filters, long timeOutSeconds) {
        POSCharUtils.showLogD(TAG, "enter startScan ......");
        if (this.m_bluetoothAdapter == null) {
            return;
        }
        if (this.m_bluetoothAdapter.isEnabled()) {
            List<String> rappidFilters = null;
            if (!(filters == null || filters.length == 0)) {
                rappidFilters = new ArrayList();
                for (String add : filters) {
                    rappidFilters.add(add);
                }
            }
            this.m_blueManager.setFilter(rappidFilters);
            this.m_blueManager.startDiscovery(1000 * timeOutSeconds);
            return;
        }
        this.m_swipeControllerListener.onError(2003);
    }

    public void stopScan() {
        POSCharUtils.showLogD(TAG, "enter stopScan ......");
        if (this.m_blueManager != null) {
            this.m_blueManager.stopDiscovery();
        }
    }

    public void connectDevice(String mac, long timeOutSeconds) {
        POSCharUtils.showLogD(TAG, "enter connectDevice ......");
        if (this.m_bluetoothAdapter.isEnabled()) {
            this.m_blueManager.connect(mac, 1000 * timeOutSeconds);
            return;
        }
        this.m_swipeControllerListener.onError(2003);
    }

    public void disconnectDevice() {
        POSCharUtils.showLogD(TAG, "enter disconnectDevice ......");
        if (this.m_blueManager != null) {
            this.m_blueManager.disconnectDevice();
        }
    }

    public void resetSwipe() {
        this.list.clear();
        if (this.resMap != null) {
            this.resMap.clear();
        }
        if (this.cardInfos != null) {
            this.cardInfos.clear();
        }
        this.m_transType = 0;
        this.m_amount = "";
        this.m_cardType = 0;
        this.m_cardNumber = "";
    }

    public void getDeviceInfo() {
        POSCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
        if (!checkPOSStatus()) {
            this.isTransfering = true;
            POSCharUtils.showLogD(TAG, "enter getDeviceInfo ......" + this.isTransfering);
            new ViewExtKt(this).execute(new Void[0]);
        }
    }

    public POSBleDevice getConnectDevice() {
        return this.m_blueManager.getConnectedDevice();
    }

    String getDateTime() {
        POSCharUtils.showLogD(TAG, "enter getDateTime ......");
        if (checkPOSStatus()) {
            return null;
        }
        this.isTransfering = true;
        try {
            return (String) this.m_blueManager.getDateTime().get("01");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            this.isTransfering = false;
        }
    }

    public void startSwipe(int cardMode, String amount, long timeOutSeconds) {
        startSwipe(cardMode, amount, timeOutSeconds, false);
    }

    public void startSwipe(int cardMode, String amount, long timeOutSeconds, boolean isCheck21) {
        this.isCheck21 = isCheck21;
        POSCharUtils.showLogD(TAG, "enter startSwipe ......");
        this.m_transType = 2;
        if (cardMode != 2) {
            if (cardMode == 3) {
                this.m_transType = 3;
            } else {
                this.m_transType = 4;
            }
        }
        if (!checkPOSStatus()) {
            if (amount == null || "".equals(amount)) {
                amount = "0.01";
            }
            this.m_amount = amount;
            this.isTransfering = true;
            this.m_swipeControllerListener.onWaitingForCardSwipe();
            new Thread(new SwipeRunnable(this, timeOutSeconds, cardMode)).start();
        }
    }

    public void getPinBlock(int pinInputCount) {
        POSCharUtils.showLogD(TAG, "enter getPinBlock ......");
        if (checkPOSStatus()) {
            return;
        }
        if (this.m_cardType == '\u0001' || this.m_cardType == '\u0002' || this.m_cardType == '\u0003') {
            if (this.m_transType == 2 || this.m_transType == 4) {
                int type;
                if (this.m_cardType == '\u0001') {
                    type = 1;
                } else if (this.m_cardType == '\u0002' || this.m_cardType == '\u0003') {
                    type = 0;
                } else {
                    this.m_swipeControllerListener.onError(1010);
                    return;
                }
                this.isTransfering = true;
                this.thread = new Thread(new PinBlockRunnable(this, type, pinInputCount));
                this.thread.start();
                return;
            }
            this.m_swipeControllerListener.onError(1010);
            return;
        }
        this.m_swipeControllerListener.onError(1010);
    }

    public void cancelTrans() {
        POSCharUtils.showLogD(TAG, "enter cancelTrans ......");
        if (this.m_blueManager == null) {
            return;
        }
        if (this.m_blueManager.isConnected()) {
            this.m_blueManager.cancelTrans();
        } else {
            this.m_swipeControllerListener.onWaitingForDevice();
        }
    }

    public int removeAllBonded() {
        if (this.m_blueManager != null) {
            return this.m_blueManager.removeBondedDevices();
        }
        return 0;
    }

    public boolean setDateTime(String sysTime) {
        POSCharUtils.showLogD(TAG, "enter setDateTime ......");
        if (checkPOSStatus() || (sysTime != null && sysTime.isEmpty())) {
            return false;
        }
        this.isTransfering = true;
        boolean value = this.m_blueManager.setDateTime(sysTime);
        this.isTransfering = false;
        return value;
    }

    public boolean setKSN(String ksn) {
        POSCharUtils.showLogD(TAG, "enter setKSN ......");
        if (checkPOSStatus()) {
            return false;
        }
        if (ksn == null) {
            this.m_swipeControllerListener.onError(1009);
            return false;
        }
        this.isTransfering = true;
        boolean setksn_ischeck = this.m_blueManager.sendString(ksn);
        this.isTransfering = false;
        return setksn_ischeck;
    }

    public boolean clearAid() {
        POSCharUtils.showLogD(TAG, "enter clearAID ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        Map<String, String> resMap = this.m_blueManager.addAidWithValue(1, "");
        this.isTransfering = false;
        String status = (String) resMap.get("0000");
        if ("0001".equals(status)) {
            this.m_swipeControllerListener.onError(10001);
        } else if ("0002".equals(status)) {
            this.m_swipeControllerListener.onTimeout();
        } else if ("0000".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean clearHardware() {
        if (checkPOSStatus()) {
            return false;
        }
        if (this.m_blueManager != null) {
            return this.m_blueManager.updateHardware();
        }
        return false;
    }

    public boolean clearInit() {
        if (checkPOSStatus()) {
            return false;
        }
        if (this.m_blueManager != null) {
            return this.m_blueManager.deleteInitData();
        }
        return false;
    }

    public int getBatteryStatus() {
        try {
            POSCharUtils.showLogD(TAG, "enter getBatteryStatus ......");
            if (checkPOSStatus()) {
                return 10001;
            }
            this.isTransfering = true;
            Map<String, String> resMap = this.m_blueManager.getBatteryStatus();
            this.isTransfering = false;
            if (resMap == null) {
                POSCharUtils.showLogD(TAG, "getBatteryStatus...resMap is null");
                this.m_swipeControllerListener.onError(10001);
                return 10001;
            }
            if (checkError((String) resMap.get("0000"))) {
                int temp;
                Map<String, String> tmp = new HashMap();
                tmp.put(MAP_KEY_BATTERY, resMap.get("01"));
                int level = Integer.parseInt(((String) resMap.get("01")).substring(2, ((String) resMap.get("01")).length()), 16);
                if (level >= 2) {
                    temp = 1;
                } else if (1 > level || level >= 2) {
                    temp = -1;
                } else {
                    temp = 0;
                }
                return temp;
            }
            return 10001;
        } catch (Exception e) {
            this.isTransfering = false;
            POSCharUtils.showLogE(TAG, e.getMessage());
            return 10001;
        }
    }

    public boolean addAid(String aid) {
        POSCharUtils.showLogD(TAG, "enter addAid ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        Map<String, String> resMap = this.m_blueManager.addAidWithValue(2, aid);
        this.isTransfering = false;
        String status = (String) resMap.get("0000");
        if ("0001".equals(status)) {
            this.m_swipeControllerListener.onError(10001);
        } else if ("0002".equals(status)) {
            this.m_swipeControllerListener.onTimeout();
        } else if ("0007".equals(status)) {
            this.m_swipeControllerListener.onError(2004);
            return false;
        } else if ("0000".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean clearPublicKey() {
        POSCharUtils.showLogD(TAG, "enter addPublicKey ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        Map<String, String> resMap = this.m_blueManager.addAid(1, "");
        this.isTransfering = false;
        String status = (String) resMap.get("0000");
        if ("0001".equals(status)) {
            this.m_swipeControllerListener.onError(10001);
        } else if ("0002".equals(status)) {
            this.m_swipeControllerListener.onTimeout();
        } else if ("0000".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean addPublicKey(String key) {
        POSCharUtils.showLogD(TAG, "enter addPublicKey ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        Map<String, String> resMap = this.m_blueManager.addAid(2, key);
        this.isTransfering = false;
        String status = (String) resMap.get("0000");
        if ("0001".equals(status)) {
            this.m_swipeControllerListener.onError(10001);
        } else if ("0002".equals(status)) {
            this.m_swipeControllerListener.onTimeout();
        } else if ("0007".equals(status)) {
            this.m_swipeControllerListener.onError(2004);
            return false;
        } else if ("0000".equals(status)) {
            return true;
        }
        return false;
    }

    public boolean loadOrderBatch(String appType, String orderAmount) {
        POSCharUtils.showLogD(TAG, "enter loadOrderBatch ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        boolean result = this.m_blueManager.loadOrderBatch(appType, orderAmount);
        this.isTransfering = false;
        return result;
    }

    public Map<String, String> getOrderBatch() {
        POSCharUtils.showLogD(TAG, "enter getOrderBatch ......");
        if (checkPOSStatus()) {
            return null;
        }
        this.isTransfering = true;
        try {
            Map<String, String> map = this.m_blueManager.getOrderBatch();
            this.isTransfering = false;
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            this.isTransfering = false;
        }
    }

    public boolean importMainKey(String mainKey) {
        byte[] tlvByte = null;
        int tlvByteLength = 0;
        POSCharUtils.showLogD(TAG, "enter importMKey ......");
        if (checkPOSStatus()) {
            return false;
        }
        if (mainKey != null) {
            tlvByteLength = mainKey.length() / 2;
            tlvByte = POSCharUtils.hexString2ByteArray(mainKey);
        }
        if (tlvByteLength == 0) {
            this.m_swipeControllerListener.onError(1009);
            return false;
        }
        byte[] mainKeyByte = new byte[tlvByteLength];
        if (tlvByteLength != 0) {
            System.arraycopy(tlvByte, 0, mainKeyByte, 0, tlvByteLength);
        }
        this.isTransfering = true;
        boolean result = this.m_blueManager.loadWorkingKey(1, mainKeyByte, null);
        this.isTransfering = false;
        return result;
    }

    public boolean importWorkingKey(String workingKey, String checkValue, String workingKeyIndex) {
        POSCharUtils.showLogD(TAG, "enter importWKey ......");
        if (checkPOSStatus()) {
            return false;
        }
        this.isTransfering = true;
        boolean result = this.m_blueManager.updateKey(1, workingKey, checkValue, workingKeyIndex, null);
        this.isTransfering = false;
        return result;
    }

    public String encryptPin(String pin) {
        POSCharUtils.showLogD(TAG, "enter encryptPin ......");
        if (checkPOSStatus()) {
            return null;
        }
        int type;
        if (this.m_cardType == '\u0001') {
            type = 1;
        } else if (this.m_cardType == '\u0002' || this.m_cardType == '\u0003') {
            type = 0;
        } else {
            this.m_swipeControllerListener.onError(1010);
            return null;
        }
        String pinBlockData = PacketBuilder.formatPinBlock(pin);
        this.isTransfering = true;
        Map<String, String> pbMap = this.m_blueManager.getPinBlockWithData(POSCharUtils.hexString2ByteArray(pinBlockData), type);
        this.isTransfering = false;
        return dealPinBlock(pbMap);
    }

    public String calcMac(String data) {
        POSCharUtils.showLogD(TAG, "enter calcMac ......");
        if (checkPOSStatus()) {
            return null;
        }
        if (data == null || data.length() == 0 || data.length() % 2 != 0) {
            this.m_swipeControllerListener.onError(10001);
            return null;
        }
        this.isTransfering = true;
        Map<String, String> map = this.m_blueManager.calcMac(1, data.getBytes(), true);
        this.isTransfering = false;
        return dealMacTLV(map);
    }

    public void startSwipeTest(int cardMode, String amount, long timeOutSeconds) {
        POSCharUtils.showLogD(TAG, "enter startSwipe ......");
        this.m_transType = 2;
        if (cardMode != 2) {
            if (cardMode == 3) {
                this.m_transType = 3;
            } else {
                this.m_transType = 4;
            }
        }
        if (!checkPOSStatus()) {
            if (amount == null || "".equals(amount)) {
                amount = "0.01";
            }
            this.m_amount = amount;
            this.isTransfering = true;
            this.m_swipeControllerListener.onWaitingForCardSwipe();
            new Thread(new SwipeTestRunnable(this, timeOutSeconds, cardMode)).start();
        }
    }
}
