/*
 * Shows the user's bound POS devices and runs the flow that binds a new one found over Bluetooth.
 * On create, the bound list is fetched from the server, written to a local store, read back and
 * shown. Tapping add checks location permission, may start locating, loads the Bluetooth brand
 * list, then runs a 5-second classic discovery and, when BLE is wanted, a 2-second BLE scan,
 * collecting results in deviceList for a popup. The chosen device's serial is read through
 * GetSnProcedure and then bound with the stored location; a "03" reply offers switching to, or
 * creating, another customer. Worker threads do the server calls and post results to one Handler
 * by message code, and fields such as chkDevice, chkPos, the location strings and bindDevErrorMsg
 * carry state between these steps.
 */
package com.talnerel.wallet.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.LocationClient;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.DeviceManagementAdapter;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.bean.AgentDiffBean;
import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.bean.GetBindDeviceListBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.wallet.bean.NewCustomerBean;
import com.talnerel.base.entity.PersonalDataBean;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.devicemanager.procedure.GetSnProcedure;
import com.talnerel.wallet.service.GetSnInterface;
import com.talnerel.wallet.service.ProcedureType;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.BrandUtil;
import com.talnerel.wallet.util.DeviceListPopupWindowListener;
import com.talnerel.wallet.util.DeviceSearchUtil;
import com.talnerel.wallet.util.DeviceType;
import com.talnerel.wallet.util.MyLocationListenner;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;
import com.talnerel.wallet.widget.MessageDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 我的设备界面
 *
 */
public class DeviceManagementActivity extends Activity implements View.OnClickListener, PermissionListener {
    private final static String TAG = "DeviceManagementActivity";
    private TextView tv_title;
    private ImageView iv_back;
    private ImageView iv_title_image;
    private ListView listview_device;
    private LinearLayout tv_not_bind_device;
    /**
     * Bound devices as last read back from the local store by the GET_BIND_DEVICE_LIST cases; the
     * scan filters isBindDevAllExistBluthIdAction and isBindAction read this list, so they see
     * only the result of the last load.
     */
    private List<BindPos> posList = new ArrayList<BindPos>();// 提交列表
    private DeviceManagementAdapter adapter;

    /**
     * Set from the popup's showDiag callback just before the confirm dialog; toGetSn, toBindDevice
     * and toNewCustomerAction all dereference it, so TO_GET_SN must only be posted after a device
     * has been chosen.
     */
    private DevInfo chkDevice = null;                // 当前选中的设备
    /**
     * Set only by MyGetSnInterface.getsn on a successful serial read, and that same object is
     * posted with GET_SN_SUCC; GET_LOCATION_SUCC and toNewCustomerAction later reuse it, so it
     * always describes the most recently read device.
     */
    private Pos chkPos = null;  // 已获取pos

    /**
     * Replaced by a new empty list at the start of every searchDevice and filled by the broadcast
     * receiver and both BLE callbacks; it stays null until the first search, and searchFinish and
     * the popups rely on a search having started.
     */
    private ArrayList<DevInfo> deviceList;

    /**
     * Gates discoveryReciever: true from searchDevice until searchFinish, so broadcasts that
     * arrive outside a scan window add nothing to deviceList.
     */
    private boolean startScaning = false;        // 是否开始扫描
    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Message codes that the handler switches on. The literal 1 posted by the BLE timer is
     * separate from all of these. CLOSE_DEV is posted by MyGetSnInterface.closeDev and has no case
     * in the handler, so that message does nothing there.
     */
    public final static int GET_BIND_DEVICE_LIST_SUCC = 100;
    public final static int GET_BIND_DEVICE_LIST_FAIL = 200;
    public final static int SEARCHING_FINISH = 300;    // 搜索结束
    public final static int TO_GET_SN = 400;    // 开始获取SN
    public final static int GET_SN_SUCC = 500;    // 获取SN成功
    public final static int GET_SN_FAIL = 600;    // 获取SN失败
    public final static int BIND_DEVICE_SUCC = 700;
    public final static int BIND_DEVICE_FAIL = 800;
    public final static int CLOSE_DEV = 900;
    public final static int GET_BRAND_LIST_SUCC = 99;
    public final static int GET_BRAND_LIST_FAIL = 98;
    public final static int GET_LOCATION_SUCC = 1000;
    public final static int AGENT_DIFF = 1100;//新增商户

    /**
     * Codes for the customer switch and bind-and-create replies; each of these messages carries
     * the raw server response string in msg.obj.
     */
    private static final int SwitchCustomerResult = 1300;
    private static final int BIND_AND_NEW_RESULT = 1200;

    /**
     * Location values kept as strings. initData sets them to empty strings and myLocationListenner
     * fills them; isLocation treats empty or null values, and a cityCode of "0", as having no
     * usable fix.
     */
    private String latitude;
    private String longitude;
    private String cityCode;
    private String ipAddress;
    /**
     * Request codes for the location permission request and for the system settings dialog opened
     * after a permanent denial.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 1400;
    private static final int REQUEST_CODE_SETTING = 1500;
    /**
     * Brand substrings matched against Build.BRAND in onSucceed; on a match,
     * Utils.PermissionOnSuccessInMI runs before the search continues.
     */
    public static final String SYS_MIUI = "Xiaomi";
    public static final String SYS_FLYME = "Meizu";
    public static final String SYS_VIVO = "vivo";
    /**
     * Cleared at the start of each toBindDevice thread and set there from the server message. The
     * handler reads it in BIND_DEVICE_FAIL and AGENT_DIFF only after the worker thread has posted,
     * so the value belongs to the attempt that produced that message.
     */
    private String bindDevErrorMsg;

    /**
     * True only when toBind found the location incomplete. While it is true, location callbacks
     * post GET_LOCATION_SUCC or BIND_DEVICE_FAIL and stop the client. While it is false, as on the
     * search path, the callbacks only store the values.
     */
    private boolean toReLocation;//绑定设备时是否需要重新定位


    /**
     * A new Timer is created for each scan phase, and each one schedules a single message that
     * ends that phase.
     */
    private Timer timer;
    private DeviceSearchUtil deviceSearch;
    /**
     * Computed at the start of every searchDevice; when true, found devices whose name matches a
     * bound device's Bluetooth id are kept out of deviceList.
     */
    private boolean bindDevAllExistBluthId;

    /**
     * Built without an explicit Looper, so it is bound to the thread that creates the activity,
     * which is the main thread; worker threads, timers and the serial procedure route their
     * results here so all UI work runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_LOCATION_SUCC://定位成功
                    // Acts only when locating was started by toBind for a pending bind; the search
                    // path sets toReLocation to false, so a fix obtained while searching does not
                    // trigger binding. chkPos is the device whose serial read led to the
                    // relocation.
                    if (toReLocation) {
                        if (chkPos != null) {
                            isAgentDiff(chkPos);
                        } else {// 定位成功，但获取到的Pos为空
                            Utils.closebar();
                            String msg1 = getString(R.string.bind_device_fail);
                            toShowDialogBindDeviceResult(DeviceManagementActivity.this, true, msg1);
                        }
                    }
                    break;
                case GET_BIND_DEVICE_LIST_SUCC:// 获取绑定设备列表成功，展示数据库的列表
                    // Reads back what toGetBindDeviceList has just written, keyed by the stored
                    // user id and merchant code, so the list shown is the store's copy and not the
                    // raw server reply.
                    posList = bindPos.queryBindPosList(DeviceManagementActivity.this, SaveInfoUtil.getUserId(DeviceManagementActivity.this), SaveInfoUtil.getMerchantCode(DeviceManagementActivity.this));
                    if (posList != null && posList.size() > 0) {
                        tv_not_bind_device.setVisibility(View.GONE);
                        listview_device.setVisibility(View.VISIBLE);
                        adapter.clear();
                        adapter.addAll(posList);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listview_device.setVisibility(View.GONE);
                        tv_not_bind_device.setVisibility(View.VISIBLE);
                        // Registering the prompt as the list's empty view lets the ListView swap
                        // it in by itself whenever the adapter has no rows.
                        listview_device.setEmptyView(tv_not_bind_device);
                    }
                    Utils.closebar();
                    break;
                case GET_BIND_DEVICE_LIST_FAIL:// 获取绑定列表失败，展示数据库的列表
                    // On failure the store still holds rows from an earlier successful load, so
                    // those are shown; with none, only the add-device prompt appears.
                    posList = bindPos.queryBindPosList(DeviceManagementActivity.this, SaveInfoUtil.getUserId(DeviceManagementActivity.this), SaveInfoUtil.getMerchantCode(DeviceManagementActivity.this));
                    if (posList != null && posList.size() > 0) {
                        tv_not_bind_device.setVisibility(View.GONE);
                        adapter.clear();
                        adapter.addAll(posList);
                        adapter.notifyDataSetChanged();
                        Utils.closebar();
                    } else {
                        tv_not_bind_device.setVisibility(View.VISIBLE);
                        listview_device.setEmptyView(tv_not_bind_device);
                    }
                    Utils.closebar();
                    break;
                case GET_SN_SUCC:// 设备获取SN成功
                    Pos pos = (Pos) msg.obj;
                    toBind(pos);
                    break;
                case GET_SN_FAIL:// 设备获取SN失败，需提示
                    // Restores full window opacity, which was dimmed to 0.5 when the device popup
                    // opened, before the toast is shown.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                    String msg1 = (String) msg.obj;
                    if (msg1 != null && !"".equals(msg1)) {
                        Utils.showToast(DeviceManagementActivity.this, getString(R.string.open_to_getsn));
                    } else {
                        Utils.showToast(DeviceManagementActivity.this, getString(R.string.open_to_getsn));
                    }
                    Utils.closebar();
                    break;
                case AGENT_DIFF://新增商户
                    Pos pos1 = (Pos) msg.obj;
                    Utils.closebar();
                    // agentDiffBean was parsed by the bind thread before it posted AGENT_DIFF, so
                    // the dialog can look up a local customer with the returned partner number.
                    toShowDialogBindDeviceResult2(DeviceManagementActivity.this, true, bindDevErrorMsg);
                    break;
                case BIND_AND_NEW_RESULT://绑定并开通
                    String response = (String) msg.obj;
                    handleBindAndNewResult(response);
                    break;
                case BIND_DEVICE_SUCC:// 绑定成功
                    Utils.closebar();
                    String msg2 = getString(R.string.bind_device_succ);
                    toShowDialogBindDeviceResult(DeviceManagementActivity.this, true, msg2);
                    toGetBindDeviceList();
                    break;
                case BIND_DEVICE_FAIL:// 绑定失败
                    Utils.closebar();
                    String msg3;
                    // bindDevErrorMsg is reset to "" at the start of each bind, so an empty value
                    // here means the server sent no message or the request threw; the generic
                    // failure text is used instead.
                    if (TextUtils.isEmpty(bindDevErrorMsg)) {
                        msg3 = getString(R.string.bind_device_fail);
                    } else {
                        msg3 = bindDevErrorMsg;
                    }
                    toShowDialogBindDeviceResult(DeviceManagementActivity.this, true, msg3);
                    Pos pos3 = (Pos) msg.obj;
                    break;
                case SEARCHING_FINISH:// 搜索结束，展示设备列表
                    Utils.LogInfo("", "SEARCHING_FINISH");
                    // Classic discovery's 5 seconds have ended. If the phone supports BLE and the
                    // brand list asked for it, a 2-second BLE scan runs before the popup;
                    // otherwise the popup is shown at once.
                    if (Utils.isSupportBle(DeviceManagementActivity.this) && openBLE) {
                        startBleSearch();
                    } else {
                        searchFinish();
                    }
                    break;
                // Posted by startBleSearch's timer 2000 ms after the BLE scan starts; it stops the
                // scan and shows the collected devices.
                case 1:
                    // 蓝牙设备获取结束
                    Utils.LogInfo("", "BLE_SEARCHING_FINISH");
                    cancelScan();
                    break;
                case TO_GET_SN:// 开始获取SN
                    toGetSn();
                    break;
                case GET_BRAND_LIST_SUCC:// 获取蓝牙的支持列表成功
                    // Success and failure both continue to the search; BrandUtil decides openBLE
                    // from whatever brand list it holds, so a failed fetch does not block
                    // scanning.
                    openBLE = BrandUtil.isNeedBLE(DeviceManagementActivity.this, Build.BRAND);
                    searchDevice();
                    break;
                case GET_BRAND_LIST_FAIL:// 获取蓝牙支持列表失败
                    openBLE = BrandUtil.isNeedBLE(DeviceManagementActivity.this, Build.BRAND);
                    searchDevice();
                    break;
                case SwitchCustomerResult:
                    String response1 = (String) msg.obj;
                    handleSwitchCustomerResult(response1);
                    break;
            }
        }
    };

    private BindPos bindPos;
    private boolean openBLE = false;

    /**
     * Starts GetSnProcedure against the chosen device. The result comes back through
     * myGetSnInterface.getsn as GET_SN_SUCC or GET_SN_FAIL, so chkDevice must be set and initData
     * must already have created myGetSnInterface.
     */
    private void toGetSn() {
        chkDevice.getName();
        GetSnProcedure getSnProcedure = GetSnProcedure.getInstance().init(this, chkDevice, myGetSnInterface);
        getSnProcedure.startProcedure(ProcedureType.GetSn);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters: initView finds the views that initData and initListener use,
        // initLocationSetting registers the listener before any locate call, and the list load
        // runs last so the adapter exists when its message arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_management);
        initView();
        initData();
        initListener();
        initLocationSetting();//初始化定位设置
        toGetBindDeviceList();
    }

    private void initLocationSetting() {
        // Uses the application-wide location client; the listener registered here is removed in
        // onDestroy, so this activity's callbacks stop when it is destroyed.
        mLocClient = OApplication.getMyLocationClient();
        mLocClient.registerLocationListener(myLocationListenner);
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_title_image.setOnClickListener(this);
        tv_not_bind_device.setOnClickListener(this);
    }

    private void initData() {
        // The adapter starts empty; the GET_BIND_DEVICE_LIST cases clear it and refill it from
        // posList.
        adapter = new DeviceManagementAdapter(this, R.layout.device_item, new ArrayList<BindPos>());
        listview_device.setAdapter(adapter);
        // Must exist before toGetSn runs, since it is handed to GetSnProcedure as the result
        // callback.
        myGetSnInterface = new MyGetSnInterface();
        //初始化蓝牙模块
        initBluetoothAdapter();
        // The receiver hears ACTION_FOUND for each discovered device and ACTION_STATE_CHANGED so
        // that discovery can be restarted once Bluetooth finishes turning on. It is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(discoveryReciever, filter);

        // Empty strings rather than null mark "no fix yet" for isLocation, and are what
        // toBindDevice sends if no fix ever arrives.
        latitude = "";
        longitude = "";
        cityCode = "";
        ipAddress = "";

        // Starts false so that location callbacks during searching store values without starting a
        // bind.
        toReLocation = false;
    }

    private void initView() {
        ActivityStack.addActivity(this);
        bindPos = new BindPos();
        tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
        tv_title.setText(getString(R.string.device_management));
        iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
        iv_title_image = (ImageView) findViewById(R.id.titlebar1_title_right);
        tv_not_bind_device = (LinearLayout) findViewById(R.id.tv_not_bind_device);
        iv_title_image.setImageDrawable(getResources().getDrawable(R.drawable.add_device_background));
        listview_device = (ListView) findViewById(R.id.device_management_listview);
    }

    // 初始化蓝牙模块
    private void initBluetoothAdapter() {
        // On API 18 and below the default adapter is used, and on newer versions it comes from
        // BluetoothManager; either way mBluetoothAdapter stays null on a device without Bluetooth.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } else {
            bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_bind_device:
                // Both the empty-list prompt and the title-bar add icon start the same search
                // flow, and only with a network connection; without one the tap does nothing.
                if (Utils.isNetworkConnected(this)) {
                    toShowDialogSearchDevice();
                }
                break;
            case R.id.titlebar1_title_left:
                finish();
                break;
            case R.id.titlebar1_title_right:
                if (Utils.isNetworkConnected(this)) {
                    toShowDialogSearchDevice();
                }
                break;
            default:
                break;
        }
    }

    private void getBLESupportList() {
        // When BrandUtil already holds a usable list, GET_BRAND_LIST_SUCC is posted at once and
        // the search starts. Otherwise the list is fetched on a worker thread, saved and reported
        // as success; any other code or an exception posts failure, which also goes on to search.
        // A force-quit code shows the offline dialog and posts nothing, so no search starts.
        boolean available = BrandUtil.isBrandListAvailable(this);
        if (available) {
            UIHelper.sendMsgToHandler(handler, GET_BRAND_LIST_SUCC);
        } else {
            Utils.loadingBar(this, null, 0, 10);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String bleDeviceList = ServerInterface.getBLEDeviceList(DeviceManagementActivity.this);
                        Log.i("BLE", "BLE======" + bleDeviceList);
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(bleDeviceList, HttpClientBean.class);
                        // "00" is the success code for every server call here and is trimmed
                        // before it is compared. A null code skips this branch and reaches
                        // getCode().trim() in the next test, which throws; the catch then posts
                        // GET_BRAND_LIST_FAIL.
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            String mobileData = httpClientBean.getMobileData();
                            List<MobileBrandBean> mobileBrandList = JSONArray.parseArray(mobileData, MobileBrandBean.class);
                            BrandUtil.saveBrandList(DeviceManagementActivity.this, mobileBrandList);
                            UIHelper.sendMsgToHandler(handler, GET_BRAND_LIST_SUCC);
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.closebar();
                            Utils.showForceOfflineDialog(DeviceManagementActivity.this, httpClientBean.getCode().trim());
                        } else {
                            UIHelper.sendMsgToHandler(handler, GET_BRAND_LIST_FAIL);
                        }
                    } catch (Exception e) {
                        UIHelper.sendMsgToHandler(handler, GET_BRAND_LIST_FAIL);
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    // 开启蓝牙扫描
    private void getDevList() {
        // Used by the popup's refresh callback: it re-runs classic discovery (and BLE if openBLE
        // is still set) without fetching the brand list or location again.
        searchDevice();
    }


    /**
     * 获取绑定设备列表，成功后保存到数据库并发送成功消息，失败发送失败消息
     */
    private void toGetBindDeviceList() {
        // Without a network connection nothing happens: no loading bar, no message, and the list
        // stays as it is.
        if (Utils.isNetworkConnected(this)) {
            Utils.loadingBar(this, null, 0, 10);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String resJson = ServerInterface.getBindDeviceList(DeviceManagementActivity.this,
                                Utils.getBaseUrl(DeviceManagementActivity.this),
                                SaveInfoUtil.getUserId(DeviceManagementActivity.this),
                                SaveInfoUtil.getLoginKey(DeviceManagementActivity.this));
                        Utils.LogJson("DeviceManagementActivity绑定设备列表", resJson);
                        HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                        if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                            GetBindDeviceListBean getBindDeviceListBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), GetBindDeviceListBean.class);
                            List<BindPos> bindDeviceList = getBindDeviceListBean.getPosList();
                            BindPos bPos = new BindPos();
                            // Stored rows for the current user and merchant are deleted before the
                            // fresh rows are saved, so the store mirrors the server's list rather
                            // than piling up duplicates.
                            bPos.deleteByUsername(DeviceManagementActivity.this, OApplication.userId, OApplication.merchantCode);
                            // A reply with no posList still clears the stored rows above, so the
                            // handler then shows the empty prompt.
                            if(bindDeviceList!=null){
                                for (int i=0;i<bindDeviceList.size();i++){
                                    BindPos posInfoBean=bindDeviceList.get(i);
                                    posInfoBean.setUsername(OApplication.userId);
                                    posInfoBean.setMerchantCode(OApplication.merchantCode);
                                    posInfoBean.savePosInfo(DeviceManagementActivity.this);
                                }
                            }
                            // Success is posted whatever the list holds; the handler decides
                            // between the list and the prompt by what it reads back from the
                            // store.
                            if (getBindDeviceListBean != null && ((getBindDeviceListBean == null) || (getBindDeviceListBean.getPosList() != null))) {
                                UIHelper.sendMsgToHandler(handler, GET_BIND_DEVICE_LIST_SUCC);
                            } else {
                                UIHelper.sendMsgToHandler(handler, GET_BIND_DEVICE_LIST_SUCC);
                            }
                        } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                            Utils.closebar();
                            Utils.showForceOfflineDialog(DeviceManagementActivity.this, httpClientBean.getCode().trim());
                        } else {
                            Utils.sendMsgToHandler(handler, GET_BIND_DEVICE_LIST_FAIL);
                        }
                    } catch (Exception e) {
                        // Any exception, including a parse failure or a null code reaching trim(),
                        // posts failure, and the handler falls back to the rows already stored.
                        UIHelper.sendMsgToHandler(handler, GET_BIND_DEVICE_LIST_FAIL, getString(R.string.get_bind_device_list_fail));
                        e.printStackTrace();
                    }

                }
            }).start();
        }
    }

    /**
     * Callers set toReLocation first; that flag decides whether the coming fix only refreshes the
     * stored values or also continues a pending bind.
     */
    private void toReLocationAction() {
        initLocation();
    }

    /**
     * Receives results from the location client and stores latitude, longitude, city code and IP
     * as strings. Only while toReLocation is true does it post to the handler and stop the client
     * after the first success or failure.
     */
    MyLocationListenner myLocationListenner = new MyLocationListenner(true) {

        @Override
        public void setLatitAndLongit(double _latit, double _longit) {
            latitude = String.valueOf(_latit);
            longitude = String.valueOf(_longit);
        }

        @Override
        public void setCityInfo(String _proName, String _cityName,
                                String _districtName, String _cityCode,
                                String _street, String _streetNo) {
            cityCode = _cityCode;
        }

        @Override
        public void setIpAddress(String _ipAddress) {
            ipAddress = _ipAddress;
        }

        @Override
        public void getLoactionSuccess() {
            if (toReLocation) {
                Utils.sendMsgToHandler(handler, GET_LOCATION_SUCC);
                // In the bind path the client is stopped after one fix; nothing in this activity
                // stops it after a fix on the search path.
                mLocClient.stop();
            }
        }

        @Override
        public void onReceiveLocationFail() {
            if (toReLocation) {
                // Any location failure while a bind is pending is reported as a bind failure for
                // chkPos, with the message chosen by the BIND_DEVICE_FAIL case.
                Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL, chkPos);
                mLocClient.stop();
            }
        }

        @Override
        public void onGetReverseGeoCodeFail() {
            if (toReLocation) {
                Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL, chkPos);
                mLocClient.stop();
            }
        }

        @Override
        public void getCityNameFail() {
            if (toReLocation) {
                Utils.sendMsgToHandler(handler, BIND_DEVICE_FAIL, chkPos);
                mLocClient.stop();
            }
        }
    };

    private LocationClient mLocClient;

    private void initLocation() {
        Utils.LogInfo(TAG, "开始定位");
        if (toReLocation) {
            // A loading bar is shown only when locating for a pending bind; a refresh on the
            // search path runs without one.
            Utils.loadingBar(this, null, 0, 10);
        }
        mLocClient.start();
    }

    private boolean isLocation() {
        return !("".equals(latitude) || latitude == null || "".equals(longitude) || longitude == null ||
                "".equals(cityCode) || ("0").equals(cityCode) || cityCode == null || "".equals(ipAddress) || ipAddress == null);
    }

    /**
     * One builder field is shared by every dialog in this activity; each show replaces it with a
     * new builder.
     */
    private MessageDialog.Builder builder;

    /**
     * Confirm dialog for binding chkDevice. Confirm starts the serial read once a city code
     * exists. Cancel reopens the device popup over the same deviceList, without a new scan, so
     * another device can be picked.
     */
    private void toShowDialogBindDevice(final Context context) {
        // The dialog is skipped when the activity is already finishing, so it is never attached to
        // a window that is going away.
        if (!((Activity) context).isFinishing()) {
            builder = new MessageDialog.Builder(context);
            builder.setMessage(getString(R.string.sure_to_bind_tip, chkDevice.getName()));
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                            // Only the city code is checked here; the full isLocation check runs
                            // later in toBind, after the serial has been read.
                            if (cityCode == null || "".equals(cityCode)) {
                                Utils.showToast(context, getResources().getString(R.string.location_fail));
                            } else {
                                Utils.LogInfo(TAG, "获取城市编码：" + cityCode);
                                dialog.dismiss();
                                Utils.loadingBar(DeviceManagementActivity.this, null, 0, 60);
                                UIHelper.sendMsgToHandler(handler, TO_GET_SN);
                            }
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            // The window is dimmed again because the device popup is about to
                            // reopen over it; the popup's onCancel restores full opacity.
                            params.alpha = 0.5f;
                            getWindow().setAttributes(params);

                            Utils.showDeviceListPopupWindow(DeviceManagementActivity.this, listview_device, 0, 0, "10000", getString(R.string.bind), deviceList, new DeviceListPopupWindowListener() {

                                @Override
                                public void getDeviceList() {
                                    Utils.closeKeyBoard();
                                    getDevList();
                                }

                                @Override
                                public void onCancel() {
                                    Utils.closeKeyBoard();
                                    WindowManager.LayoutParams params = getWindow().getAttributes();
                                    params.alpha = 1f;
                                    getWindow().setAttributes(params);
                                }

                                @Override
                                public void showDiag(Context context,
                                                     DevInfo chooseDevice) {
                                    // Unlike the popup opened in searchFinish, this callback calls
                                    // the local closeKeyBoard, which also restores full opacity
                                    // before the confirm dialog is shown again.
                                    closeKeyBoard();
                                    chkDevice = chooseDevice;
                                    toShowDialogBindDevice(context);
                                }
                            });
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * Hides the soft keyboard and sets window alpha back to 1, undoing the dim applied while a
     * popup was shown.
     */
    private void closeKeyBoard() {
        Utils.closeKeyBoard();

        WindowManager.LayoutParams params2 = getWindow().getAttributes();
        params2.alpha = 1f;

        getWindow().setAttributes(params2);
    }

    /**
     * Receives the Pos from the serial read. With a complete location it binds at once. Otherwise
     * it relocates with toReLocation set, and GET_LOCATION_SUCC then binds chkPos, which is the
     * same object getsn posted. Without a network connection it does nothing.
     */
    private void toBind(final Pos pos) {
        if (Utils.isNetworkConnected(this)) {
            if (isLocation()) {
                isAgentDiff(pos);
            } else {
                toReLocation = true;
                toReLocationAction();
            }
        }
    }

    /**
     * Explains why location is needed before asking again: the positive button resumes the pending
     * request and the negative button cancels it.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // 这里使用自定义对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceManagementActivity.this);
            builder.setTitle(R.string.waring_tip).setMessage(R.string.message_permission_rationale_location);

            // 用户选择继续请求
            builder.setPositiveButton(R.string.btn_dialog_yes_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.resume();
                }
            });

            // 直接取消请求
            builder.setNegativeButton(R.string.btn_dialog_no_permission, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    rationale.cancel();
                }
            });
            builder.show();
        }
    };

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION: {
                String system = Build.BRAND;
                if (system.contains(SYS_MIUI)||system.contains(SYS_FLYME)||system.contains(SYS_VIVO)) {
                    Utils.PermissionOnSuccessInMI(DeviceManagementActivity.this,system,new Utils.MIListener() {
                        @Override
                        public void onElse() {
                            toReLocation=false;
                            toReLocationAction();
                            getBLESupportList();
                        }
                    });
                } else {
                    toReLocation=false;
                    toReLocationAction();
                    getBLESupportList();
                }
                break;
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION: {
                Toast.makeText(this, R.string.message_loaction_permission_failed, Toast.LENGTH_SHORT)
                        .show();
                break;
            }
        }
        // 如果是被永久拒绝就跳转到应用权限系统设置页面。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            SettingService settingHandle = AndPermission.defineSettingDialog(this, REQUEST_CODE_SETTING);
            settingHandle.execute();
            settingHandle.cancel();
        }
    }

    /**
     * Single-button message dialog; dismissing it restores full window opacity, since it can
     * follow a dimmed popup.
     */
    private void toShowDialogBindDeviceResult(Context context,
                                              boolean result, String msg) {
        if (!((Activity) context).isFinishing()) {
            builder = new MessageDialog.Builder(context);
            builder.setMessage(msg);
            builder.setTitle(getString(R.string.waring_tip));
            builder.setPositiveButton(getString(R.string.ensure),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    });

            builder.create().show();
        }
    }

    /**
     * 新增商户
     */
    private AgentDiffBean agentDiffBean;
    /**
     * Set by toShowDialogBindDeviceResult2 when a stored customer matches the returned partner
     * number; the switch button reads it when pressed.
     */
    private String toSwitchCustomerNo = null;

    private void toShowDialogBindDeviceResult2(final Context context,
                                               boolean result, String msg) {
        if (!((Activity) context).isFinishing()) {
            // The first stored customer of the current user whose partner number equals
            // agentDiffBean's posPartnerNo is chosen. Example: the reply gives partner "P1" and
            // stored customers are A with "P2" and B with "P1", so B's customer number is kept and
            // the dialog offers a switch. With no match, or with agentDiffBean null, it offers to
            // create a customer.
            boolean existCustomer = false;
            String agentCode;
            if (agentDiffBean != null) {
                agentCode = agentDiffBean.getPosPartnerNo();
                Customer cusObj = new Customer();
                List<Customer> cusList = cusObj.queryCustomerList(context, SaveInfoUtil.getUserId(this));
                if (cusList != null) {
                    Log.i("", "新增商户，cusList不为空");
                    for (Customer cus : cusList) {
                        if (cus.getPartnerNo() != null && cus.getPartnerNo().equals(agentCode)) {
                            toSwitchCustomerNo = cus.getCustomerNo();
                            existCustomer = true;
                            break;
                        }
                    }
                } else {
                    Log.i("", "新增商户，cusList=null");
                }
            }

            builder = new MessageDialog.Builder(context);
            if (existCustomer) {
                builder.setMessage(getString(R.string.agent_diff_to_switch_tip));
            } else {
                builder.setMessage(getString(R.string.agent_diff_to_create_tip));
            }
            builder.setTitle(getString(R.string.waring_tip));
            builder.setNegativeButton(getString(R.string.cancel),
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1f;
                            getWindow().setAttributes(params);
                        }
                    });

            // A matching customer gets a switch button; otherwise the button binds the device and
            // creates a customer with an empty name in one call.
            if (existCustomer) {
                builder.setPositiveButton(getString(R.string.switch_customer),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().setAttributes(params);

                                toSwitchCustomerAction(toSwitchCustomerNo);
                            }
                        });
            } else {
                builder.setPositiveButton(getString(R.string.new_switch_customer),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                WindowManager.LayoutParams params = getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().setAttributes(params);

                                toNewCustomerAction("");
                            }
                        });
            }
            builder.create().show();
        }
    }

    /**
     * Calls the switch endpoint on a worker thread and posts the raw reply as
     * SwitchCustomerResult; an exception is only printed, so no message is posted and the screen
     * stays as it was.
     */
    private void toSwitchCustomerAction(final String customerNo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String resJson = ServerInterface.switchCustomer(DeviceManagementActivity.this,
                            Utils.getBaseUrl(DeviceManagementActivity.this),
                            SaveInfoUtil.getUserId(DeviceManagementActivity.this),
                            SaveInfoUtil.getLoginKey(DeviceManagementActivity.this), customerNo);
                    Message msg = new Message();
                    msg.what = SwitchCustomerResult;
                    msg.obj = resJson;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shows a loading bar, then binds chkPos's serial and creates a customer in a single server
     * call with the current location. chkDevice and chkPos must be set, which holds after a "03"
     * bind reply. The reply goes to handleBindAndNewResult through the handler.
     */
    private void toNewCustomerAction(final String cName) {
        Utils.loadingBar(this, null, 0, 10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("", "新增商户，testLocation:"
                            + "latitude=" + latitude + ", longitude=" + longitude
                            + ", cityCode=" + cityCode + ", ipAddress=" + ipAddress
                            + ", name=" + chkDevice.getName() + ", id=" + chkDevice.getId()
                            + ", sn=" + chkPos.getSn());
                    String resJson = ServerInterface.bindDeviceAndNewCustomer(DeviceManagementActivity.this,
                            Utils.getBaseUrl(DeviceManagementActivity.this),
                            SaveInfoUtil.getUserId(DeviceManagementActivity.this),
                            SaveInfoUtil.getLoginKey(DeviceManagementActivity.this),
                            cName, chkPos.getSn(), longitude, latitude, cityCode, ipAddress);
                    Message msg = new Message();
                    msg.what = BIND_AND_NEW_RESULT;
                    msg.obj = resJson;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs on the main thread with the raw switch reply. On "00" it replaces the session values in
     * OApplication with the switched customer's, stores that customer's bound devices and login
     * data, then either sends the user to login when required data is missing or toasts success
     * and reloads the device list. Gson returns null for empty input, so an empty reply throws at
     * getCode() and ends in the catch's failure toast.
     */
    private void handleSwitchCustomerResult(String resJson) {
        try {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            if (!TextUtils.isEmpty(resJson)) {
                if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                    // The login key comes from the reply's outer bean, while the other session
                    // fields come from the parsed mobile data.
                    OApplication.loginKey = httpClientBean.getLoginKey();
                    LoginMobileDataBean loginMobileDataBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), LoginMobileDataBean.class);
                    OApplication.payPasswordStatus = loginMobileDataBean.getPayPasswordStatus();
                    OApplication.cardStatus = loginMobileDataBean.getCardStatus();
                    OApplication.authIdCardStatus = loginMobileDataBean.getAuthIdCardStatus();
                    OApplication.authBussLicStatus = loginMobileDataBean.getAuthBussLicStatus();
                    OApplication.posOpenStatus = loginMobileDataBean.getPosOpenStatus();
                    OApplication.merKey = loginMobileDataBean.getMerKey();
                    // merchantCode is replaced before the device rows are deleted and saved below,
                    // so those rows are stored under the switched customer.
                    OApplication.merchantCode = loginMobileDataBean.getMerchantCode();
                    BillingCardDataBean billingCardDataBean = loginMobileDataBean.getBillingCardData();
                    PersonalDataBean personalDataBean = loginMobileDataBean.getPersonalData();
                    // The settle-account status defaults to "01" and becomes "00" only when the
                    // billing card has both a bank name and a card number; without them the user
                    // is sent to login in the else branch.
                    OApplication.settleAccountStatus = "01";
                    if (billingCardDataBean != null && (billingCardDataBean.getBankName() != null) && (billingCardDataBean.getCardNo() != null)) {
                        OApplication.settleAccountStatus = "00";
                        OApplication.bankName = billingCardDataBean.getBankName();
                        OApplication.cardNo = Utils.hideCardNo(billingCardDataBean.getCardNo());
                        // The identity status is "01" when the identity number or the legal person
                        // is empty, and "00" otherwise.
                        if (personalDataBean.getIdentityNo() == null || "".equals(personalDataBean.getIdentityNo()) || loginMobileDataBean.getLegalPerson() == null || "".equals(loginMobileDataBean.getLegalPerson())) {
                            SaveInfoUtil.setAuthIdInfoStatus(DeviceManagementActivity.this, "01");
                        } else {
                            SaveInfoUtil.setAuthIdInfoStatus(DeviceManagementActivity.this, "00");
                        }
                        if (loginMobileDataBean != null) {
                            SaveInfoUtil.saveCustomerLevel(DeviceManagementActivity.this, loginMobileDataBean.getCustomerTypeLevel());
                            SaveInfoUtil.savePicStatus(DeviceManagementActivity.this, loginMobileDataBean.getPicStatus());
                            SaveInfoUtil.saveSettleCard4ys(DeviceManagementActivity.this, loginMobileDataBean.getSettleCard4ys());
                        }
                        OApplication.perosonalName = Utils.hideName(loginMobileDataBean.getLegalPerson());
                        if (personalDataBean.getIdentityNo() == null || "".equals(personalDataBean.getIdentityNo()) || loginMobileDataBean.getLegalPerson() == null || "".equals(loginMobileDataBean.getLegalPerson())) {
                            SaveInfoUtil.setAuthIdInfoStatus(DeviceManagementActivity.this, "01");
                        } else {
                            SaveInfoUtil.setAuthIdInfoStatus(DeviceManagementActivity.this, "00");
                        }
                        // Stored device rows for the new user and merchant are deleted and
                        // replaced with the list from this reply, the same way toGetBindDeviceList
                        // does it.
                        List<BindPos> list = loginMobileDataBean.getPosList();
                        if (list != null) {
                            DeviceSearchUtil.toFilterDevice(DeviceManagementActivity.this, list);
                            BindPos bPos = new BindPos();
                            bPos.deleteByUsername(DeviceManagementActivity.this, OApplication.userId, OApplication.merchantCode);
                            for (int i = 0; i < list.size(); i++) {
                                BindPos posInfoBean = list.get(i);
                                posInfoBean.setUsername(OApplication.userId);
                                posInfoBean.setMerchantCode(OApplication.merchantCode);
                                posInfoBean.savePosInfo(DeviceManagementActivity.this);
                            }
                        }
                        SaveInfoUtil.saveInfo(DeviceManagementActivity.this, httpClientBean,
                                loginMobileDataBean, billingCardDataBean,
                                personalDataBean, SaveInfoUtil.getUserId(DeviceManagementActivity.this),
                                OApplication.authIdInfoStatus, OApplication.settleAccountStatus);

                        if (personalDataBean != null) {
                            // Missing personal name or identity number sends the user back to
                            // login and closes this screen.
                            if (personalDataBean.getPersonalName() == null || "".equals(personalDataBean.getPersonalName()) || personalDataBean.getIdentityNo() == null || "".equals(personalDataBean.getIdentityNo())) {
                                Utils.showToast(this, getString(R.string.customer_without_authentication));
                                Intent intent = new Intent(this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                // A settle card value that is null, empty or "U" also sends the
                                // user back to login through onNoSettleCard, and the rest of the
                                // success path is skipped.
                                if (SaveInfoUtil.getSettleCard4ys(DeviceManagementActivity.this) == null || "".equals(SaveInfoUtil.getSettleCard4ys(DeviceManagementActivity.this)) || "U".equals(SaveInfoUtil.getSettleCard4ys(DeviceManagementActivity.this))) {
                                    onNoSettleCard();
                                    return;
                                }
                                OApplication.identityNo = Utils.hideIdCard(personalDataBean.getIdentityNo());
                                OApplication.phoneNo = personalDataBean.getPhoneNo();
                                SaveInfoUtil.setCustomerName(DeviceManagementActivity.this, personalDataBean.getPersonalName());
                                Utils.showToast(DeviceManagementActivity.this, getString(R.string.switch_customer_succ));
                                Utils.closebar();
                                // Reloading the list shows the devices of the customer just
                                // switched to.
                                toGetBindDeviceList();
                            }
                        } else {
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Utils.showToast(this, getString(R.string.customer_without_authentication));
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else if ("01".equals(httpClientBean.getCode().trim())) {
                    Utils.showToast(DeviceManagementActivity.this, httpClientBean.getMsg());
                    Utils.closebar();
                } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                    Utils.showForceOfflineDialog(DeviceManagementActivity.this, httpClientBean.getCode().trim());
                } else {
                    Utils.showToast(DeviceManagementActivity.this, httpClientBean.getMsg());
                    Utils.closebar();
                }
            } else {
                Utils.showToast(DeviceManagementActivity.this, getString(R.string.switch_customer_fail));
                Utils.closebar();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast(DeviceManagementActivity.this, getString(R.string.switch_customer_fail));
            Utils.closebar();
        }
    }

    /**
     * Shows the authentication toast, opens the login screen and closes this activity.
     */
    private void onNoSettleCard() {
        Utils.showToast(this, getString(R.string.customer_without_authentication));
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
        return;
    }

    /**
     * On "00" it saves the new customer locally with the partner number from agentDiffBean and
     * then switches to it, which in turn reloads the device list. If agentDiffBean or the parsed
     * data is null, nothing more happens. A non-success reply shows the create-customer failure
     * dialog; an exception is only printed.
     */
    private void handleBindAndNewResult(String resJson) {
        try {
            HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
            if (!TextUtils.isEmpty(resJson) && httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                NewCustomerBean newCustomerBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), NewCustomerBean.class);
                Customer customer = new Customer();
                if (agentDiffBean != null && newCustomerBean != null) {
                    customer.setUsername(SaveInfoUtil.getUserId(this));
                    customer.setCustomerNo(newCustomerBean.getCustomerNo());
                    customer.setPartnerNo(agentDiffBean.getPosPartnerNo());
                    customer.addToDataBase(this);
                    toSwitchCustomerAction(newCustomerBean.getCustomerNo());
                }
            } else {
                toShowDialogBindDeviceResult(DeviceManagementActivity.this, true, getString(R.string.new_customer_fail));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates straight to toBindDevice; the check for a different agent happens in the bind
     * reply's "03" branch.
     */
    private void isAgentDiff(final Pos pos) {
        toBindDevice(pos);
    }

    /**
     * Binds on a worker thread, sending the serial, the device name, "android:" plus the device
     * id, and the location in MyExtra. Example: an id of "AA:BB:CC:DD:EE:FF" is sent as
     * "android:AA:BB:CC:DD:EE:FF". The reply code picks the message posted back to the handler.
     */
    private void toBindDevice(final Pos pos) {
        new Thread() {
            @Override
            public void run() {
                // Reset before each request so that a message from an earlier attempt is never
                // shown for this one.
                bindDevErrorMsg = "";
                try {
                    MyExtra myExtra = new MyExtra();
                    myExtra.setLatitude(latitude);
                    myExtra.setLongitude(longitude);
                    myExtra.setCityCode(cityCode);
                    myExtra.setIp(ipAddress);
                    Utils.LogInfo(TAG, "绑定设备，testLocation:"
                            + "latitude=" + latitude + ", longitude=" + longitude
                            + ", cityCode=" + cityCode + ", ipAddress=" + ipAddress
                            + ", name=" + chkDevice.getName() + ", id=" + chkDevice.getId());
                    String bidName = chkDevice.getName();
                    String bidId = "android" + ":" + chkDevice.getId();
                    String resJson = ServerInterface.bindDevice(DeviceManagementActivity.this,
                            Utils.getBaseUrl(DeviceManagementActivity.this),
                            SaveInfoUtil.getUserId(DeviceManagementActivity.this),
                            SaveInfoUtil.getLoginKey(DeviceManagementActivity.this),
                            pos.getSn(), bidName, bidId, myExtra);

                    HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson, HttpClientBean.class);
                    if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {

                        //绑定设备成功后，保存平台编号posPartnerNo
                        if (httpClientBean.getMobileData() != null && httpClientBean.getMobileData().contains("posPartnerNo")) {
                            JSONObject jsonObject = new JSONObject(httpClientBean.getMobileData());
                            SaveInfoUtil.setPlatFormCode(DeviceManagementActivity.this, jsonObject.getString("posPartnerNo"));

                        }
                        Utils.LogInfo("DeviceManagementActivity绑定设备", "SaveInfoUtil.get:" + SaveInfoUtil.getPlatFormCode(DeviceManagementActivity.this));


                        UIHelper.sendMsgToHandler(handler, BIND_DEVICE_SUCC, pos);
                    } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        Utils.closebar();
                        Utils.showForceOfflineDialog(DeviceManagementActivity.this, httpClientBean.getCode().trim());
                    } else if (httpClientBean.getCode() != null && "03".equals(httpClientBean.getCode().trim())) {
                        Utils.LogInfo("DeviceManagementActivity新增商户", "agentDiffBean=" + httpClientBean.getMobileData());
                        bindDevErrorMsg = httpClientBean.getMsg();
                        agentDiffBean = Utils.getGson().fromJson(httpClientBean.getMobileData(), AgentDiffBean.class);
                        UIHelper.sendMsgToHandler(handler, AGENT_DIFF, pos);
                    } else if (httpClientBean.getCode() != null && "04".equals(httpClientBean.getCode())) {
                        Utils.LogError(TAG, "设备达上限");
                        bindDevErrorMsg = httpClientBean.getMsg();
                        UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL, pos);
                    } else {
                        // When the server message contains the bind_fail text, the
                        // location-permission hint is appended after a comma. Example: message M
                        // becomes "M," followed by the hint text; any other message is shown as it
                        // is.
                        if (httpClientBean.getMsg() != null && !"".equals(httpClientBean.getMsg()) && httpClientBean.getMsg().contains(getResources().getString(R.string.bind_fail))) {
                            bindDevErrorMsg = httpClientBean.getMsg() + "," + getResources().getString(R.string.location_permission);
                        } else {
                            bindDevErrorMsg = httpClientBean.getMsg();
                        }
                        UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL, pos);
                    }
                } catch (Exception e) {
                    // Any exception, including a null code reaching trim() in the force-quit test,
                    // posts BIND_DEVICE_FAIL; bindDevErrorMsg is then still "" from the reset, so
                    // the handler shows the generic failure text.
                    e.printStackTrace();
                    UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL, pos);
                }
            }
        }.start();
    }


    /**
     * Created in initData and handed to GetSnProcedure by toGetSn.
     */
    private MyGetSnInterface myGetSnInterface;

    @Override
    protected void onStop() {
        super.onStop();
        Utils.LogInfo("PosDevice", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.LogInfo("PosDevice", "onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.LogInfo("PosDevice", "onDestroy");
        unregisterReceiver(discoveryReciever);
        mLocClient.unRegisterLocationListener(myLocationListenner);
    }

    /**
     * Result callback for GetSnProcedure. It forwards every outcome through the handler, so UI
     * work stays on the main thread. On success it builds chkPos first, so later steps reuse the
     * same object.
     */
    class MyGetSnInterface implements GetSnInterface {

        @Override
        public void getsn(boolean result, String msg, String identifier, String name, String sn) {
            if (result) {
                chkPos = new Pos();
                chkPos.setIdentifier(identifier);
                chkPos.setName(name);
                chkPos.setSn(sn);

                UIHelper.sendMsgToHandler(handler, GET_SN_SUCC, chkPos);
            } else {
                // msg from the procedure travels with GET_SN_FAIL; the handler shows the same
                // toast whether or not it is empty.
                UIHelper.sendMsgToHandler(handler, GET_SN_FAIL, msg);
            }
        }

        @Override
        public void closeDev() {
            UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
        }

    }

    /**
     * Entry point of add-device. With location permission already granted, a complete fix goes
     * straight to the brand list and search; otherwise a location refresh not tied to binding is
     * started and the search runs alongside it. Without the permission it asks first, and
     * onSucceed continues the flow.
     */
    private void toShowDialogSearchDevice() {
        //请求定位权限
        if (AndPermission.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            if (isLocation()) {
                getBLESupportList();
            } else {
                toReLocation = false;
                toReLocationAction();
                getBLESupportList();
            }
        } else {
            // 申请定位权限
            Utils.AndPermissionRequestPermission(this, REQUEST_CODE_PERMISSION_LOCATION, rationaleListener,
                    "android.permission.ACCESS_FINE_LOCATION");
        }
    }

    /**
     * 开始蓝牙搜索
     */
    private void startBleSearch() {
        // DeviceSearchUtil is obtained as a shared instance and given this handler. Both scan
        // callbacks append to deviceList with the same bound-device filter the broadcast receiver
        // uses.
        deviceSearch = DeviceSearchUtil.getInstance(this, mBluetoothAdapter, handler);
        deviceSearch.setLeScanFindListener(new DeviceSearchUtil.leScanFindListener() {

            @Override
            public void leFindDevice(DevInfo dInfo) {
                // Already-bound devices are filtered only when every bound device has an
                // "android:" Bluetooth id, which is what bindDevAllExistBluthId records.
                if (bindDevAllExistBluthId) {
                    if (!isBindAction(dInfo.getName())) {
                        deviceList.add(dInfo);
                    }
                } else {
                    deviceList.add(dInfo);
                }

            }
        });
        deviceSearch.setScanCallBack(new DeviceSearchUtil.scanFindListener() {
            @Override
            public void findDevice(DevInfo dInfo) {
                if (bindDevAllExistBluthId) {
                    if (!isBindAction(dInfo.getName())) {
                        deviceList.add(dInfo);
                    }
                } else {
                    deviceList.add(dInfo);
                }
            }
        });
        deviceSearch.startBleSearch();
        // 定时器，2秒后蓝牙搜索结束
        timer = new Timer();
        // Ends the BLE phase after 2000 ms by posting 1, which the handler turns into cancelScan
        // and the popup.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                UIHelper.sendMsgToHandler(handler, 1);
            }
        }, 2000);
    }

    /**
     * Stops the BLE scan, then shows the merged results from classic discovery and BLE.
     */
    private void cancelScan() {
        deviceSearch.cancelScan();
        searchFinish();
    }

    // 蓝牙设备的广播接收，当扫描到蓝牙设备时触发
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (startScaning) {
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    mBluetoothAdapter.startDiscovery();
                }
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String mac = device.getAddress();
                    Utils.LogInfo(TAG, mac + ":" + device.getName());
                    DevInfo dInfo = new DevInfo();
                    dInfo.setId(mac);
                    dInfo.setName(device.getName());
                    String getName = dInfo.getName();
                    if (getName != null && !"".equals(getName)) {
                        if (DeviceType.isSuppotrDevice(device.getName())) {
                            if (bindDevAllExistBluthId) {
                                if (!isBindAction(device.getName())) {
                                    deviceList.add(dInfo);
                                }
                            } else {
                                deviceList.add(dInfo);
                            }
                        }
                    }
                }
            }
        }
    };

    // 设备搜索
    private void searchDevice() {
        // Resets the filter flag and the result list, turns Bluetooth on, and restarts discovery
        // so it begins fresh, then schedules SEARCHING_FINISH after 5000 ms. The scan window opens
        // here because startScaning is set before discovery starts.
        bindDevAllExistBluthId = isBindDevAllExistBluthIdAction();
        if (mBluetoothAdapter != null) {
            // enable() returns before the adapter is on, and discovery cannot run until it is; the
            // receiver's STATE_ON branch then starts it.
            mBluetoothAdapter.enable();
        }
        startScaning = true;
        deviceList = new ArrayList<DevInfo>();
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        mBluetoothAdapter.startDiscovery();
        // 定时器，5秒后搜索结束
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                UIHelper.sendMsgToHandler(handler, SEARCHING_FINISH);
            }
        }, 5000);
    }

    // 搜索结束，展示设备列表，至此获取设备列表已经执行完毕
    private void searchFinish() {
        // Clearing startScaning first makes late discovery broadcasts no-ops. Duplicates by id are
        // then removed, and the popup opens with the window dimmed to 0.5, or a toast is shown
        // when nothing was found.
        startScaning = false;
        // 剔除重复项
        removeDuplicate(deviceList);
        // 展示设备列表
        Utils.closebar();

        // True only when deviceList is non-null and has at least one entry.
        if (deviceList != null && ((deviceList == null) || deviceList.size() != 0)) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.5f;
            getWindow().setAttributes(params);

            Utils.showDeviceListPopupWindow(DeviceManagementActivity.this, listview_device, 0, 0, "10000", getString(R.string.bind), deviceList, new DeviceListPopupWindowListener() {

                @Override
                public void getDeviceList() {
                    Utils.closeKeyBoard();
                    getDevList();
                }

                @Override
                public void onCancel() {
                    Utils.closeKeyBoard();
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1f;
                    getWindow().setAttributes(params);
                }

                @Override
                public void showDiag(Context context, DevInfo chooseDevice) {
                    Utils.closeKeyBoard();
                    chkDevice = chooseDevice;
                    toShowDialogBindDevice(context);
                }
            });
        } else {
            Utils.showToast(this, getString(R.string.find_device_fail_check));
        }
    }

    /**
     * True when nothing is bound, or when every bound device has a non-empty Bluetooth id
     * containing "android:". Example: ids "R1&android:AA" and "" give false at the second entry,
     * so scan results are not filtered.
     */
    private boolean isBindDevAllExistBluthIdAction() {
        boolean bresult = true;
        if (posList != null && !(posList.size() == 0)) {
            for (BindPos o : posList) {
                String getBI = o.getPosBluetooth();
                if ((getBI == null) || "".equals(getBI)) {
                    bresult = false;
                    break;
                } else {
                    if (getBI != null && !"".equals(getBI)) {
                        if (!getBI.contains("android:")) {
                            bresult = false;
                            break;
                        }
                    }
                }
            }
        } else {
            bresult = true;
        }
        return bresult;
    }

    /**
     * True when keyId, a scanned device's name, equals the text before the first "&" in any bound
     * device's Bluetooth id. Example: a bound id "R1&android:AA" makes a device named "R1" count
     * as bound. A null or empty keyId is never treated as bound.
     */
    private boolean isBindAction(String keyId) {
        boolean result = false;
        if (keyId != null && !"".equals(keyId)) {
            if (posList != null && !(posList.size() == 0)) {
                for (BindPos o : posList) {
                    String getBI = o.getPosBluetooth();
                    if (getBI != null && !"".equals(getBI)) {
                        if (keyId.equals(getBI.split("&")[0])) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    // 剔除重复项
    private void removeDuplicate(List<DevInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(
                        list.get(i).getId())) {
                    list.remove(j);
                }
            }
        }
    }
}
