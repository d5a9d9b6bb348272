/*
 * Wraps the Controler card-reader calls behind a shared instance that finds a reader by Bluetooth
 * discovery, connects to it, reads cards and reports back through a SwiperControllerListener.
 * Public methods either call Controler directly or hand their arguments to an ApiExecutorService
 * built around a LongTask, whose methods share the public names and signatures, block on Controler
 * and then post listener callbacks to the main-thread Handler. A successful connect stores the KSN
 * and POS-info results that getDeviceInfo reads later, so a connect must come first. The
 * BluetoothReceiver keeps discovered devices in a list deduplicated by address, and releaseDevice
 * tears down the connection and receiver and clears the shared instance.
 */
package com.mf.mpos.flm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.CommEnum.MACALG;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {
    /**
     * Every callback below dereferences this without a null check, so it must be set before
     * scanning, connecting or reading a card.
     */
    SwiperControllerListener listener;

    private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    private final ApiExecutorService apiExecutor;
    private final static String TAG = "SwiperController";

    Context context;
    private BluetoothReceiver bluetoothReceiver;

    /**
     * Created by getControllerInstance and cleared by releaseDevice, so the next
     * getControllerInstance call after a release builds a fresh controller.
     */
    static SwiperController api;
    /**
     * Bound to the main looper in the constructor; every listener callback is posted through it,
     * so listeners run on the main thread even when the work ran elsewhere.
     */
    private Handler mainhandler = null;

    /**
     * Both stay null until a connect succeeds.
     */
    protected GetCSwiperKsnResult ksnret = null;
    protected ReadPosInfoResult posinforet = null;

    /**
     * startScanDevice does not clear this list, so devices from earlier scans stay in it.
     */
    List<BluetoothDevice> devs = new ArrayList<>();

    /**
     * Holds the blocking Controler calls; each method ends by posting its outcome to mainhandler
     * instead of returning it to the caller.
     */
    private class LongTask {
        public void conectDevice(BluetoothDevice dev) {
            // KSN and POS info are read before onDeviceConnected is posted, so getDeviceInfo
            // already has data when the listener hears of the connect.
            if (Controler.connectPos(dev.getAddress()).bConnected) {
                ksnret = Controler.GetCSwiperKsn();
                posinforet = Controler.ReadPosInfo2();

                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceConnected();
                    }
                });
            } else {
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceConnectTimeout();
                    }
                });
            }
        }

        /**
         * Reads a card only to obtain its PAN: sale type, 60-second card timeout, zero amount, no
         * PIN entry and a fixed serial of "111111".
         */
        public void startGetCardNo() {
            ReadCardParam rcparams = new ReadCardParam();
            rcparams.setTransType(TRANSTYPE.FUNC_SALE);
            rcparams.setCardTimeout((byte) 60);
            rcparams.setAmount(0L);
            rcparams.setPinInput(false);
            rcparams.setLsh("111111");
            final ReadCardResult ret = Controler.ReadCard(rcparams);

            // Success reports the PAN; otherwise cardType 0 is treated as a cancelled swipe and
            // any other type as an error with code -1 and the card type name.
            mainhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ret.isSucc())
                        listener.onBackCardNo(ret.pan);
                    else {
                        if (ret.cardType == 0)// 取消刷卡
                        {
                            listener.onSwipeCardCancel();
                        } else
                        {
                            listener.onYJEMVError(-1, ret.getCartTypeName());
                        }
                    }
                }
            });
        }

        /**
         * Builds an uppercase hex string for a card read and returns an empty string when the read
         * failed. Card type 1 uses the magstripe layout with prefix FB00; any other type uses the
         * chip layout with FA00 for type 4 and DA00 otherwise. Each prefix is followed by four hex
         * digits giving the body length in bytes, i.e. its character count halved.
         */
        public String ResulttoString(ReadCardResult result, String orderid) {
            StringBuilder sbuilder = new StringBuilder();
            if (result.isSucc()) {
                // Used when the reader returns no pinblock.
                String pin = "A41A9E21909EA04C82C8D8FEFF000015";
                if (result.pinblock != null)
                    pin = result.pinblock;
                int service = 0;
                String track2 = result.track2;
                if (result.cardType == 1) {
                    String macdata = null;
                    String ksn = result.ksn;
                    // Track 3 is appended onto track 2, so both count toward the data length and
                    // the MAC input.
                    if (result.track3 != null)
                        track2 = track2 + result.track3;
                    // Service byte is 0x18 when track 2 has data, else 0.
                    if (result.track2Len > 0)
                        service = 0x18;
                    // Excludes the first 48 hex characters from the length; e.g. a 112-character
                    // track string gives (112 - 48) / 2 = 32, written as "20".
                    int len = (track2.length() - 48) / 2;
                    sbuilder.append(String.format("%02X", 0));//卡片类型磁条卡
                    sbuilder.append(String.format("%02X", service));//服务类型
                    sbuilder.append(String.format("%02X", len));//磁条卡数据长度
                    sbuilder.append(String.format("%02X", 0x04));//个人密码长度

                    sbuilder.append(String.format("%02X", ksn.length() / 2));//KSN的长度
                    // Unlike the KSN length, the PAN length counts characters rather than halving
                    // them.
                    sbuilder.append(String.format("%02X", result.pan.length()));//解密后的卡号长度

                    sbuilder.append(track2);//密文磁道
                    sbuilder.append(result.randomdata);//密码随机数
                    sbuilder.append(ksn);//KSN

                    sbuilder.append(Misc.hex2asc(result.pan.getBytes()));//解密后的卡号
                    sbuilder.append(Misc.hex2asc(result.expData.getBytes()));//卡片有效期

                    // MAC input is track data, random, PIN, random again, KSN and order id, turned
                    // from hex into bytes and MACed with X99; the PIN is in the MAC input but not
                    // in this layout's output.
                    macdata = track2 + result.randomdata + pin + result.randomdata + ksn + orderid;
                    byte[] macbyte = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult macret = Controler.CalMac(MACALG.ENCRYPTION_MAC_X99, macbyte, macbyte.length);
                    // The MAC and its random are stored back into the result as well as appended.
                    result.mac = new String(macret.macvalue);
                    result.macrandom = new String(macret.macrandom);
                    sbuilder.append(result.mac);
                    sbuilder.append(result.macrandom);
                    // The prefix is inserted last so the length covers the whole body; e.g. a
                    // 60-character body is 30 bytes, giving "FB00001E".
                    sbuilder.insert(0, String.format("FB00%04X", sbuilder.toString().length() / 2));
                } else {
                    String macdata = null;
                    String ksn = result.ksn;
                    // The chip data length takes four hex digits, unlike the two-digit lengths
                    // elsewhere.
                    sbuilder.append(String.format("%04X", result.icData.length() / 2));//芯片数据长度
                    sbuilder.append(String.format("%02X", 0x04));//个人密码长度
                    sbuilder.append(String.format("%02X", 0x04));//个人密码最大输入长度

                    sbuilder.append(String.format("%02X", ksn.length() / 2));//KSN长度节点
                    sbuilder.append(String.format("%02X", result.encPAN.length() / 2));//加密卡号的长度

                    sbuilder.append(result.icData);//芯片数据
                    sbuilder.append(result.randomdata);//密码随机数
                    sbuilder.append(ksn);//KSN

                    sbuilder.append(result.encPAN);//加密卡号

                    sbuilder.append(result.randomdata);

                    // The card sequence number is written with a leading "30".
                    String tmpData = "30" + Misc.hex2asc(result.pansn.getBytes());
                    sbuilder.append(tmpData);//卡序列号

                    // "0C" goes directly before the PIN field.
                    sbuilder.append("0C");
                    sbuilder.append(pin);

                    sbuilder.append(result.randomdata);
                    sbuilder.append(Misc.hex2asc(result.expData.getBytes()));

                    // Same MAC layout as the magstripe branch, with the chip data in place of the
                    // track data.
                    macdata = result.icData + result.randomdata + pin + result.randomdata + ksn + orderid;
                    byte[] macbyte = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult macret = Controler.CalMac(MACALG.ENCRYPTION_MAC_X99, macbyte, macbyte.length);
                    result.mac = new String(macret.macvalue);
                    result.macrandom = new String(macret.macrandom);
                    sbuilder.append(result.mac);
                    sbuilder.append(result.macrandom);
                    if (result.cardType == 4)
                        sbuilder.insert(0, String.format("FA00%04X", sbuilder.toString().length() / 2));
                    else
                        sbuilder.insert(0, String.format("DA00%04X", sbuilder.toString().length() / 2));
                }
            }

            return sbuilder.toString();
        }

        /**
         * Reads a card with the caller's order id, serial, amount, type and timeout and a PIN
         * length of up to 12; the timeout is narrowed to a byte, so only 0 to 127 keep their
         * value.
         */
        public int startPOS(String orderid, String lsh, long amount, TRANSTYPE tran, int timeout) {
            ReadCardParam rcparams = new ReadCardParam();
            rcparams.setAmount(amount);
            rcparams.setTransType(tran);
            rcparams.setCardTimeout((byte) timeout);
            rcparams.setOrderid(orderid);
            rcparams.setLsh(lsh);

            rcparams.setPinMaxLen((byte) 12);

            final ReadCardResult ret = Controler.ReadCard(rcparams);
            // Formatting runs even on failure, yielding an empty string; Get59dataPI is called
            // only after a successful read.
            final String data = ResulttoString(ret, orderid);
            String encSN = null;

            if (ret.isSucc())
                encSN = Controler.Get59dataPI(ret.pan);

            final String encSN1 = encSN;

            mainhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ret.isSucc()) {
                        listener.onGetTrackData(ret.pan, encSN1, data);
                    } else {
                        if (ret.cardType == 0)// 取消刷卡
                        {
                            listener.onSwipeCardCancel();
                        } else
                        {
                            listener.onYJEMVError(-1, ret.getCartTypeName());
                        }
                    }
                }
            });

            // Always returns 0; the real outcome reaches the caller only through the listener.
            return 0;
        }
    }

    /**
     * 初始化
     *
     * @param context  context
     */
    public SwiperController(Context context) {
        // Turns Bluetooth on if it is off; enable() returns without waiting, so the adapter may
        // still be starting when discovery is requested.
        if (!this.btAdapter.isEnabled()) {
            this.btAdapter.enable();
        }

        this.context = context;
        this.mainhandler = new Handler(context.getMainLooper());
        this.registerReceiver();
        apiExecutor = new ApiExecutorService(new LongTask(), context);
        Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, 18);
    }

    /**
     * 初始化实例
     *
     * @param context context
     * @return instance
     */
    public static SwiperController getControllerInstance(Context context) {
        // The first call creates the instance from the application context; later calls return
        // that instance and ignore their context.
        if (api == null) {
            api = new SwiperController(context.getApplicationContext());
        }
        return api;
    }

    /**
     * 获取基础jar基础包版本
     * @return 返回版本号
     */
    public String getApiVersion() {
        return Controler.SDKVer();
    }

    /**
     * 蓝牙接收器注册
     */
    private void registerReceiver() {
        try {
            bluetoothReceiver = new BluetoothReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered on the application context; unregisterReceiver uses this.context, which
            // is that same context when the instance comes from getControllerInstance.
            this.context.getApplicationContext().registerReceiver(this.bluetoothReceiver, filter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解注册蓝牙接收器
     */
    void unregisterReceiver() {
        try {
            this.context.unregisterReceiver(this.bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the SwiperControllerListener capability
     *
     * @param listener listener
     */
    public void setSwiperControllerListener(SwiperControllerListener listener) {
        this.listener = listener;
    }

    /**
     * 搜索蓝牙设备
     *
     * @param timeout timeout
     */
    public void startScanDevice(int timeout) {
        // Drops any current reader connection, and cancelling before starting restarts a discovery
        // already in progress.
        Controler.disconnectPos();
        showmsg("正在搜索设备.");
        this.btAdapter.cancelDiscovery();
        this.btAdapter.startDiscovery();
        // Fires after timeout seconds whether or not devices were found, and stopSearch does not
        // cancel it; e.g. 10 gives 10000 ms.
        this.mainhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceScanTimeout();
            }
        }, timeout * 1000);
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void stopSearch() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * 发送结果
     *
     * @param isApproved result
     * @param acqBankNum bkn
     * @param icCardData icdata
     */
    public void sendPayResult(boolean isApproved, String acqBankNum, byte[] icCardData) {
    }

    /**
     * 初始化
     *
     * @param devId   device Id
     * @param key     key
     * @param baseUrl baseUrl
     * @return ret
     */
    public int finishInitDevice(String devId, String key, String baseUrl) {
        return 0;
    }

    /**
     * 设置主密钥
     *
     * @param masterkey mk
     * @return ret
     */
    public int reSetMasterkey(String masterkey) {
        return 0;
    }

    /**
     * 设备信息获取
     *
     * @return Device object
     */
    public Device getDeviceInfo() {
        Device device = new Device();
        // Needs a prior successful connect, since both results are null before one; battery level
        // scales btype by 25, so btype 3 gives "75".
        device.batteryPercentage = Integer.toString(posinforet.btype * 25);
        device.terminalId = ksnret.sn;
        device.psamNo = ksnret.padid;
        device.softVersion = posinforet.posVer;
        return device;
    }

    /**
     * release device
     */
    public void releaseDevice() {
        // Order: close the reader link, free the Controler, drop the receiver, then clear the
        // shared instance.
        Controler.disconnectPos();
        Controler.Destory();
        unregisterReceiver();
        // The check keeps a separately built controller from clearing the instance returned by
        // getControllerInstance.
        if (api == this) {
            api = null;
        }
    }

    /**
     * cancel
     */
    public void cancelWaitForCard() {
        Controler.CancelComm();
    }

    /**
     * 连接设备
     *
     * @param dev device cant be null
     */
    public void conectDevice(BluetoothDevice dev) {
        // Discovery is stopped before connecting.
        stopSearch();
        apiExecutor.run(dev);
    }

    /**
     * scan card NO
     */
    public void startGetCardNo() {
        apiExecutor.run();
    }

    /**
     * start Pos
     *  @param orderid  order ID
     * @param lsh      lshno
     * @param amount   transation amount
     * @param tran     tranType
     * @param timeout  timeout
     */
    public int startPOS(String orderid, String lsh, long amount, TRANSTYPE tran, int timeout) {
        // Returns at once; the LongTask's own return value is not passed back here.
        apiExecutor.run(orderid, lsh, amount, tran, timeout);
        return 0;
    }

    public void LcdString(int content, int type, String isRed) {

    }

    /*
    Bluetooth receive
     */
    class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        showmsg("找到蓝牙设备 " + device.getName() + " " + device.getAddress());
                        int i = 0;
                        // Looks up the device by address, replacing a match in place; if the loop
                        // runs off the end, i equals the size and the device is appended.
                        for (i = 0; i < devs.size(); i++) {
                            if (devs.get(i).getAddress().equals(device.getAddress())) {
                                devs.set(i, device);
                                break;
                            }
                        }
                        if (i >= devs.size())
                            devs.add(device);

                        // Posts the live list rather than a copy, so the listener sees later
                        // additions made to it.
                        mainhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFindDevices(devs);
                            }
                        });

                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                }
            } catch (Exception e) {

            }
        }
    }


    private void showmsg(String msg) {
    }
}
