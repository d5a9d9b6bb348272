/*
 * Acts as the model behind a collect-money screen: it finds card-reader devices over Bluetooth,
 * matches them with the user's locally stored bound devices, records missing Android Bluetooth IDs
 * on the server and locally, and opens or initialises the chosen device. Classic discovery fills
 * deviceList through discoveryReciever, BLE search appends to the same list, and searchFinish
 * deduplicates and marks it. Network calls run on cachedThreadPool, and search results arrive on
 * Timer threads, so most listener callbacks come off the main thread. Listener fields are replaced
 * on each call and are read by the inner callback classes, so a newer call redirects pending
 * device results.
 */
package com.talnerel.wallet.collectMoney;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.devicemanager.procedure.InitProcedure;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.service.CheckInterface;
import com.talnerel.wallet.service.InitialInterface;
import com.talnerel.wallet.service.ProcedureType;
import com.talnerel.wallet.service.ToCheckNewlandService;
import com.talnerel.wallet.service.ToPayDonglianService;
import com.talnerel.wallet.service.ToPayGuoWeiServiceNew;
import com.talnerel.wallet.service.ToPayInterface;
import com.talnerel.wallet.service.ToPayJinHongLinServiceNew;
import com.talnerel.wallet.service.ToPayLandiService;
import com.talnerel.wallet.service.ToPayMoFangService;
import com.talnerel.wallet.service.ToPayTianyuService;
import com.talnerel.wallet.service.ToPayZhongCiService;
import com.talnerel.wallet.service.TopayItronService;
import com.talnerel.wallet.service.TopayWellPayService;
import com.talnerel.wallet.util.BrandUtil;
import com.talnerel.wallet.util.DeviceSearchUtil;
import com.talnerel.wallet.util.DeviceType;
import com.talnerel.wallet.util.FunctionPermissionUtil;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CollectMoneyModelImpl implements CollectMoneyModel {

    /**
     * Log tag passed to Utils.LogInfo and Utils.LogError throughout this class.
     */
    private static final String TAG = "CollectMoneyModelImpl";
    private Context context;
    private InitialInterface initialInterface;
    private ToPayInterface toPayInterface;
    private CheckInterface checkInterface;
    /**
     * Cached bound-device records; checkIsBindDevAllExistBluthId refreshes it, and
     * toAddCompletionBluthId reuses it unless it is null or empty.
     */
    private List<BindPos> posList;
    private ToPayLandiService toPayLandi;
    private ToPayDonglianService toPayDonglian;
    private ToPayTianyuService toPayTianyu;
    private ToPayGuoWeiServiceNew toPayGuoWei;
    private ToPayJinHongLinServiceNew toPayJinHongLin;
    private ToPayZhongCiService toPayZhongCi;
    private ToPayMoFangService toPayMoFang;
    private TopayItronService topayItron;
    private TopayWellPayService topayWellPay;
    private ToCheckNewlandService toCheckNewlandService;
    /**
     * Shared by MyToPayInterface and MyCheckInterface; set by toCheckIsOpen before any device
     * service is asked to check.
     */
    private onTopayDevListener topayDevListener;
    /**
     * Set by toInitDev and read by MyInitialInterface when InitProcedure reports back.
     */
    private onInitDevListener initDevListener;
    private BluetoothManager bluetoothManager;
    private onSearchDeviceListener searchDeviceListener;
    private DeviceSearchUtil deviceSearch;
    /**
     * Recreated by each searchDeviceByClassic; the receiver, the BLE callbacks and searchFinish
     * all work on this same list.
     */
    private ArrayList<DevInfo> deviceList;
    private Timer timer;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True only between searchDeviceByClassic and searchFinish; the receiver ignores broadcasts
     * while it is false.
     */
    private boolean startScaning = false;
    /**
     * Runs every server request, so listeners of getVouchers, addCompletionBluthIdToServer,
     * getCouponData and getBLEDeviceList are called on a pool thread.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Registered in the constructor for ACTION_FOUND and ACTION_STATE_CHANGED; destory must be
     * called to unregister it, or the Context keeps a reference to this model.
     */
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Devices are added only between searchDeviceByClassic and searchFinish. searchFinish
            // clears startScaning so the list stops growing while it is marked and deduplicated.
            // Bluetooth was off when the search started: discovery starts once it is on.
            if (startScaning && BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                mBluetoothAdapter.startDiscovery();
            }
            if (startScaning && BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String identifier = device.getAddress();
                DevInfo dInfo = new DevInfo();
                dInfo.setId(identifier);
                dInfo.setName(device.getName());
                Log.i("", "search mydevice:identifier=" + device.getAddress());
                Log.i("", "search mydevice:name=" + device.getName());
                // A device is kept only if it reports a non-empty name that
                // DeviceType.isSuppotrDevice accepts; nameless devices are dropped even while
                // scanning.
                if (!TextUtils.isEmpty(dInfo.getName()) && (DeviceType.isSuppotrDevice(device.getName()))) {
                    deviceList.add(dInfo);
                }
            }
        }
    };

    /**
     * The receiver is registered before any search can start, and each device service is created
     * once here and reused by every toCheckIsOpen call.
     */
    public CollectMoneyModelImpl(Context context) {
        this.context = context;

        IntentFilter filter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(discoveryReciever, filter);

        initialInterface = new MyInitialInterface();
        toPayInterface = new MyToPayInterface();
        checkInterface = new MyCheckInterface();
        posList = new ArrayList<>();
        toPayLandi = new ToPayLandiService();
        toPayDonglian = new ToPayDonglianService();
        toPayTianyu = new ToPayTianyuService();
        toPayGuoWei = new ToPayGuoWeiServiceNew();
        toPayJinHongLin = new ToPayJinHongLinServiceNew();
        toPayZhongCi = new ToPayZhongCiService();
        toPayMoFang = new ToPayMoFangService();
        topayItron = new TopayItronService();
        topayWellPay = new TopayWellPayService();
        toCheckNewlandService = new ToCheckNewlandService();
    }

    @Override
    public void destory() {
        context.unregisterReceiver(discoveryReciever);
    }

    @Override
    public void getVouchers(String amount, onGetVouchersListener listener) {//获取现金券
        boolean permission = FunctionPermissionUtil.checkPermission(context, 14);
        if (!permission) {
            listener.getVouchersFail();
        } else {
            final String finalAmount = amount;
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = ServerInterface.getVouchers(context, String.valueOf("ISSUED"), String
                                .valueOf(1), 1, finalAmount, "CASH_COUPON");
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(result, HttpClientBean.class);
                        // Only code "00" counts as success; the mobileData string is then parsed
                        // by fastjson as a JSON array of VoucherBean.
                        if ("00".equals(httpClientBean.getCode())) {
                            String mobileData = httpClientBean.getMobileData();
                            ArrayList<VoucherBean> voucherBeanList = (ArrayList<VoucherBean>) JSONArray.parseArray
                                    (mobileData,
                                            VoucherBean.class);
                            listener.getVouchersSuccess(voucherBeanList);
                        } else {
                            listener.getVouchersFail();
                        }
                    } catch (Exception e) {
                        Utils.LogError(TAG, "获取现金券异常：" + Log.getStackTraceString(e));
                        listener.getVouchersFail();
                    }
                }
            });
        }
    }

    @Override
    public void initBluetoothAdapter() {
        // Up to API 18 the default adapter is used, later the BluetoothManager service; if the
        // manager is null, mBluetoothAdapter keeps its old value. This must run before the search
        // and cancelScan methods, which use mBluetoothAdapter.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
    }

    @Override
    public void checkIsBlueidExist(Pos posObj, onCheckBlueIdExist listener) {
        // getChkItem looks up the chosen Pos for the current user and merchant; null means none is
        // chosen and leads to noChoose.
        Pos chkPos = posObj.getChkItem(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
        if (chkPos == null) {
            Utils.LogInfo(TAG, "未选中");
            listener.noChoose();
        } else {
            Utils.LogInfo(TAG, "选中");
            listener.haveChosen(chkPos);
        }
    }

    @Override
    public boolean checkBlueToothOpen() {
        boolean isOpen = false;
        // Reads the state straight from the default adapter, not from mBluetoothAdapter, so it
        // works before initBluetoothAdapter.
        BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
        isOpen = blueadapter.isEnabled();
        return isOpen;
    }

    @Override
    public void checkIsBindDevAllExistBluthId(onCheckIsBindDevAllExistBluthIdListener listener) {
        Utils.LogInfo(TAG, "判断是否绑定设备列表中是否存在未写入蓝牙地址");
        // Refreshes the cached posList, which toAddCompletionBluthId later reuses.
        posList = new BindPos().queryBindPosList(context, SaveInfoUtil.getUserId(context), SaveInfoUtil
                .getMerchantCode(context));
        boolean bindDevAllExistBluthId = isBindDevAllExistBluthId(posList);
        // When every bound record already holds an Android ID, each ID is offered for selection;
        // with no bound records the check is true, dlist stays empty and the listener gets no
        // call.
        if (bindDevAllExistBluthId) {
            ArrayList<DevInfo> dlist = new ArrayList<DevInfo>();
            for (BindPos o : posList) {
                DevInfo d = new DevInfo();
                String posBluetooth = o.getPosBluetooth();
                if (posBluetooth != null && !"".equals(posBluetooth)) {
                    // Stored format is name&ids, for example "M35&iOS:A1++android:B2" splits into
                    // name "M35" and ids "iOS:A1++android:B2".
                    String[] posBluetooths = posBluetooth.split("&");
                    String bluetoothids = posBluetooths[1];
                    if (bluetoothids != null && !"".equals(bluetoothids) && bluetoothids.contains("android:")) {
                        //存在多个蓝牙ID
                        if (bluetoothids.contains("++")) {
                            // The regex "\\++" splits on one or more plus signs, so
                            // "iOS:A1++android:B2" gives ["iOS:A1", "android:B2"] and the loop
                            // below picks "B2" with name "M35".
                            String[] bluetoothidarray = bluetoothids.split("\\++");//传递正则表达式+必须要加转义符\\
                            //遍历地址列表，取第一个android地址
                            for (int k = 0; k < bluetoothidarray.length; k++) {
                                String androidbluetoothid = bluetoothidarray[k];
                                if (androidbluetoothid != null && !"".equals(androidbluetoothid) && androidbluetoothid
                                        .contains("android:")) {
                                    androidbluetoothid = androidbluetoothid.replace("android:", "");
                                    d.setId(androidbluetoothid);
                                    d.setName(posBluetooths[0]);
                                    dlist.add(d);
                                    break; //找到android的就跳出
                                }
                            }
                        } else {//只有一个蓝牙ID，且是android的，就直接返回给到alertDialog
                            // With a single entry such as "android:B2", removing the prefix leaves
                            // the ID "B2".
                            String androidbluetoothid = bluetoothids.replace("android:", "");
                            d.setId(androidbluetoothid);
                            d.setName(posBluetooths[0]);
                            dlist.add(d);
                        }
                    }
                }
            }
            // Only called when at least one ID was extracted; a record whose ID part holds no
            // "android:" adds nothing.
            if (dlist != null && dlist.size() >= 1) {
                Utils.LogInfo(TAG, "已绑设备列表中不存在android蓝牙信息补全的，且存在多条，弹出设备选择框");
                listener.toShowChooseDevDialog(dlist);
            }
        } else {
            Utils.LogInfo(TAG, "已绑设备列表中存在android蓝牙信息不全的，弹出搜索框");
            listener.toShowDialogSearchDevice();
        }
    }

    @Override
    public void getBLESupportList(onGetResultListener listener) {
        // A stored brand list means success without a request; otherwise getBLEDeviceList fetches
        // and saves it.
        boolean available = BrandUtil.isBrandListAvailable(context);
        if (available) {
            listener.getSuccess();
        } else {
            getBLEDeviceList(listener);
        }
    }

    @Override
    public void searchDeviceByClassic(onSearchDeviceListener listener) {
        searchDeviceListener = listener;
        if (mBluetoothAdapter != null) {
            // Requests Bluetooth to turn on; if it was off, the receiver starts discovery when
            // STATE_ON arrives, since startScaning is already true.
            mBluetoothAdapter.enable();
        }
        startScaning = true;//区分蓝牙设备的开始搜索
        // A fresh list per search, so results from an earlier search are not mixed in.
        deviceList = new ArrayList<>();
        // Cancelling a running discovery first makes the scan below a new one.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();

        timer = new Timer();
        // One-shot timer: after 5000 ms the listener gets the list as collected so far, on the
        // Timer thread; the receiver keeps adding until searchFinish clears startScaning.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                searchDeviceListener.searchClassicFinish(deviceList);
            }
        }, 5000);
    }

    @Override
    public void searchDeviceByBle() {
        // Appends to the deviceList and reports to the searchDeviceListener set by the latest
        // searchDeviceByClassic, so that call must come first.
        deviceSearch = DeviceSearchUtil.getInstance(context, mBluetoothAdapter, null);
        deviceSearch.setLeScanFindListener(new DeviceSearchUtil.leScanFindListener() {
            @Override
            public void leFindDevice(DevInfo dInfo) {
                deviceList.add(dInfo);
            }
        });
        deviceSearch.setScanCallBack(new DeviceSearchUtil.scanFindListener() {
            @Override
            public void findDevice(DevInfo dInfo) {
                deviceList.add(dInfo);
            }
        });
        deviceSearch.startBleSearch();
        //执行定时器
        timer = new Timer();
        // One-shot timer: after 3000 ms the combined classic and BLE list goes to searchBleFinish
        // on the Timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                searchDeviceListener.searchBleFinish(deviceList);
            }
        }, 3000);
    }

    @Override
    public void cancelScan() {
        // Obtains the DeviceSearchUtil through getInstance with the same arguments as
        // searchDeviceByBle, then cancels its scan.
        deviceSearch = DeviceSearchUtil.getInstance(context, mBluetoothAdapter, null);
        deviceSearch.cancelScan();
    }

    @Override
    public void searchFinish(Pos posObj, onSearchFinishListener listener) {
        // Stopping additions first keeps the receiver from changing deviceList while it is
        // deduplicated and marked below.
        startScaning = false;//区分蓝牙设备的结束搜索
        //根据搜索到的设备，标记绑定状态和连接状态
        removeDuplicate(deviceList);//去重
        // Each found device is looked up among the stored Pos records by its Bluetooth address:
        // status 1 if a record exists, else 0.
        for (DevInfo o : deviceList) {
            Pos pos = posObj.getPosByIdentifier(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode
                    (context), o.getId());
            if (!"".equals(pos) && pos != null) {
                o.setStatus(1);
            } else {
                o.setStatus(0);
            }
            //处理如果之前连接的设备又搜索到，则不显示断开
            if (pos != null && pos.getIsConnect() == 1) {
                o.setConnect(true);
            } else {
                o.setConnect(false);
            }
        }
        // An empty list leads to noDevice; otherwise the deduplicated, marked list is passed to
        // searchFinish.
        if (deviceList == null || (deviceList != null && deviceList.size() == 0)) {//无设备
            Utils.LogInfo(TAG, "搜索结束,无设备");
            listener.noDevice();
        } else {
            Utils.LogInfo(TAG, "搜索结束：" + deviceList.toString());
            listener.searchFinish(deviceList);
        }
    }

    @Override
    public void toInitDev(DevInfo chooseDevice, boolean firstInitial, onInitDevListener listener) {
        initDevListener = listener;
        // An empty type string means the device name is unsupported, and InitProcedure is not
        // started.
        String deviceType = DeviceType.getDeviceType(chooseDevice.getName());
        if ("".equals(deviceType)) {
            initDevListener.noSupportDev();
        } else {
            // InitProcedure reports through initialInterface, whose MyInitialInterface forwards to
            // the initDevListener set above.
            InitProcedure.getInstance().init(context, chooseDevice, deviceType, initialInterface)
                    .startProcedure(ProcedureType.Init);
        }
    }

    @Override
    public void toAddCompletionBluthId(Pos posObj, String curIdentifer, String curDeviceName, onAddCompletionBluthIdListener listener) {
        //查询出来当前连接上设备的所有信息
        Pos pos = posObj.getPosByIdentifier(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode
                (context), curIdentifer);
        // Matching with the bound list is by serial number, not by Bluetooth address.
        String sn = pos.getSn();
        //蓝牙ID可存在多个，按平台区分，格式如下：iOS:22:22:22:22:22:22++android:ad:39:78:92:09:an
        String hasexistbluetoothid = "";
        boolean hasplatform = false;
        boolean noBluetooth = true;//用于判断未绑定，进行特殊处理
        String posBluetooth = "";
        // Reuses the posList from checkIsBindDevAllExistBluthId when present; only a null or empty
        // cache is reloaded.
        if (posList == null || (posList != null && posList.size() == 0)) {
            posList = new BindPos().queryBindPosList(context, SaveInfoUtil.getUserId(context), SaveInfoUtil
                    .getMerchantCode(context));
        }
        for (BindPos o : posList) {
            if (sn.equals(o.getPosSn())) {//在已绑定设备列表中查找当前设备的蓝牙信息
                noBluetooth = false;
                posBluetooth = o.getPosBluetooth();
                Utils.LogInfo(TAG, "本地蓝牙信息：" + posBluetooth);
                // hasplatform means the stored record already holds an Android ID, so nothing
                // needs adding and notNeedInit is called.
                if (posBluetooth != null && !"".equals(posBluetooth) && posBluetooth.contains("android:")) {
                    hasplatform = true;
                }
                break;
            }
        }
        if (!hasplatform) {
            //完善android平台的蓝牙ID到数据库和服务器,格式如下：iOS:22:22:22:22:22:22++android:ad:39:78:92:09:an，可以只有Android，当什么都不存在的时候
            if (posBluetooth != null && !"".equals(posBluetooth)) {
                //存在布置了，但是结构如下：LANDI M35&22:22:22:22:22:22，这里只有其他平台的，需要补充android平台的
                if (posBluetooth != null && !"".equals(posBluetooth) && posBluetooth.contains("iOS:")) {
                    //进行iOS平台拼接和切割
                    String[] posBluetooths = posBluetooth.split("&");
                    hasexistbluetoothid = posBluetooths[1];
                }
                // A stored value without an iOS ID is not reused, so the result is just "android:"
                // plus the current address.
                if ("".equals(hasexistbluetoothid)) {
                    hasexistbluetoothid = "android:" + curIdentifer;
                } else {
                    hasexistbluetoothid = hasexistbluetoothid + "++" + "android:" + curIdentifer;
                }
                listener.needToAddInServer(sn, pos.getPosCati(), pos.getDeviceType(), curDeviceName,
                        hasexistbluetoothid);
            } else {//未绑定设备
                // No bound record with this serial leads to cannotAdd; a bound record with no
                // Bluetooth text gets a new Android-only ID.
                if (noBluetooth) {
                    listener.cannotAdd();
                } else {
                    hasexistbluetoothid = "android:" + curIdentifer;
                    listener.needToAddInServer(sn, pos.getPosCati(), pos.getDeviceType(), curDeviceName, hasexistbluetoothid);
                }
            }
        } else {
            listener.notNeedInit();
        }
    }

    @Override
    public void addCompletionBluthIdToServer(final String sn, final String posCati, final String deviceType, final
    String bluetoothName, final String bluetoothAdress, onGetResultListener listener) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String resJson = ServerInterface.addCompletionBluthId(context, Utils.getBaseUrl(context),
                            SaveInfoUtil.getUserId(context), SaveInfoUtil.getLoginKey(context),
                            sn, bluetoothName, bluetoothAdress);
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                    // The code is trimmed before comparing to "00", so surrounding whitespace is
                    // tolerated. Exceptions are printed and reported to the listener as a failure
                    // with an empty message.
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                        BindPos posInfoBean = new BindPos();
                        posInfoBean.setUsername(SaveInfoUtil.getUserId(context));
                        posInfoBean.setMerchantCode(SaveInfoUtil.getMerchantCode(context));
                        posInfoBean.setPosSn(sn);
                        posInfoBean.setPosCati(posCati);
                        posInfoBean.setTypeNo(deviceType);
                        posInfoBean.setPosBluetooth(bluetoothName + "&" + bluetoothAdress);
                        posInfoBean.updatePos(context);
                        listener.getSuccess();
                    } else {
                        listener.getFail(httpClientBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.getFail("");
                }
            }
        });
    }

    @Override
    public void getCouponData(onGetCouponDataListener listener) {
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw response string is passed on unparsed; checking its code is left to
                    // the listener.
                    String resJsonStr = ServerInterface.getCoupons(context, Utils.getBaseUrl(context),
                            SaveInfoUtil.getUserId(context),
                            SaveInfoUtil.getLoginKey(context));
                    Utils.LogInfo(TAG, "已购买的优惠券：" + resJsonStr);
                    listener.getSuccess(resJsonStr);
                } catch (Exception e) {
                    Utils.LogError(TAG, "获取优惠券异常：" + Log.getStackTraceString(e));
                    listener.getFail();
                }
            }
        });
    }

    @Override
    public void toCheckIsOpen(String curDeviceName, DevInfo dInfo, onTopayDevListener listener) {
        Utils.LogInfo(TAG, "已经购买的优惠卷结算，开始打开设备");
        topayDevListener = listener;
        // Dispatch is by name prefix, in order, and the first match wins; for example "M35-X" goes
        // to toPayLandi, and a name matching no prefix gets noSupportDev.
        if (curDeviceName.startsWith("M18")) {
            toPayLandi.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("M35")) {
            toPayLandi.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("P27")) {
            toPayDonglian.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("P84")) {
            toPayDonglian.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("WM31")) {
            toPayDonglian.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("ME30")) {
            // The ME30 branch reports through checkInterface, so it alone forwards closeDev to
            // topayDevListener; MyToPayInterface ignores closeDev.
            toCheckNewlandService.check(context, dInfo, checkInterface);
        } else if (curDeviceName.startsWith("TY711")) {
            toPayTianyu.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("TY633")) {
            toPayTianyu.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("SM10")) {
            toPayGuoWei.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("SM30")) {
            toPayGuoWei.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("A80")) {
            toPayJinHongLin.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("M60-A")) {
            toPayJinHongLin.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("ZCS01")) {
            toPayZhongCi.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("MP60")) {
            toPayMoFang.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("M7")) {
            topayItron.check(context, dInfo, toPayInterface);
        } else if (curDeviceName.startsWith("HM30")) {
            topayWellPay.check(context, dInfo, toPayInterface);
        } else {
            topayDevListener.noSupportDev();
        }
    }

    // remove duplicated devices
    private void removeDuplicate(List<DevInfo> list) {
        // Keeps the first entry for each ID. The inner loop runs from the end, so removals do not
        // shift unvisited indices: IDs [A, B, A, A] lose index 3, then index 2, leaving [A, B].
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())) {
                    list.remove(j);
                }
            }
        }
    }

    //从后台获取蓝牙型号列表并存储
    private void getBLEDeviceList(onGetResultListener listener) {
        Utils.LogInfo(TAG, "从后台获取支持BLE的设备列表");
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // On code "00" the mobileData array is parsed into MobileBrandBean entries and
                    // saved with BrandUtil.saveBrandList before the listener is told of success.
                    String result = ServerInterface.getBLEDeviceList(context);
                    HttpClientBean httpClientBean = Utils.getGson().fromJson(result, HttpClientBean.class);
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                        String mobileData = httpClientBean.getMobileData();
                        List<MobileBrandBean> mobileBrandList = JSONArray.parseArray(mobileData, MobileBrandBean.class);
                        BrandUtil.saveBrandList(context, mobileBrandList);
                        listener.getSuccess();
                    } else {
                        listener.getFail("");
                    }
                } catch (Exception e) {
                    Utils.LogError(TAG, "获取BLE列表异常：" + Log.getStackTraceString(e));
                    listener.getFail("");
                }
            }
        });
    }

    //判断已绑定设备列表中android蓝牙地址是不是已经存在和添加过了
    private boolean isBindDevAllExistBluthId(List<BindPos> posList) {
        // True only if every record has non-empty Bluetooth text containing "android:"; the first
        // record without it ends the loop with false. An empty list gives true.
        boolean result = true;
        for (BindPos o : posList) {
            String posBluetooth = o.getPosBluetooth();
            if (posBluetooth == null || "".equals(posBluetooth) || (posBluetooth != null && !"".equals
                    (posBluetooth) && !posBluetooth.contains("android:"))) {
                result = false;
                break;
            }
        }
        Utils.LogInfo(TAG, "判断绑定设备列表中是否全部已经存在蓝牙地址：" + result);
        return result;
    }

    /**
     * Turns the InitProcedure result into success or failure calls on initDevListener, passing msg
     * through.
     */
    class MyInitialInterface implements InitialInterface {
        @Override
        public void initial(boolean result, String msg) {
            if (result) {
                initDevListener.initSuccess(msg);
            } else {
                initDevListener.initFail(msg);
            }
        }

        @Override
        public void closeDev() {
            initDevListener.closeDev();
        }
    }

    /**
     * Forwards only the open-check result and the payment event; toPay drops its result, code,
     * message, bean and card number, and the password tip and closeDev do nothing.
     */
    class MyToPayInterface implements ToPayInterface {
        @Override
        public void check(boolean result, String msg) {
            if (result) {
                topayDevListener.openSuccess(msg);
            } else {
                topayDevListener.openFail(msg);
            }
        }

        @Override
        public void toPayInputPwdTip(int inputPwdCount) {
        }

        @Override
        public void toPay(boolean result, String code, String msg, ExtendPayBean ePayBean, String cardNo) {
            topayDevListener.toPay();
        }

        @Override
        public void closeDev() {
        }

        @Override
        public MyExtra getMyExtra() {
            // Returns null, so services using this interface get no extra data from it.
            return null;
        }
    }

    /**
     * Used only for ME30 devices; maps the check result to openSuccess or openFail and forwards
     * closeDev.
     */
    class MyCheckInterface implements CheckInterface {

        @Override
        public void check(boolean result, String msg) {
            if (result) {
                topayDevListener.openSuccess(msg);
            } else {
                topayDevListener.openFail(msg);
            }
        }

        @Override
        public void closeDev() {
            topayDevListener.closeDev();
        }
    }

    /**
     * Callback of searchFinish: noDevice for an empty list, otherwise the deduplicated list marked
     * with bound and connected state.
     */
    public interface onSearchFinishListener {
        void noDevice();

        void searchFinish(ArrayList<DevInfo> devices);
    }
}
