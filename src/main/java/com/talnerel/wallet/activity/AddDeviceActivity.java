/*
 * Lets the user find nearby Bluetooth devices, hide those already bound to the current user and
 * merchant, and bind a chosen one to the account on the server. Steps hand over through the
 * main-thread handler. An 8-second discovery window fills deviceList, and a confirmation leads to
 * TO_GET_SN. A name-specific service then reads the serial number and reports through
 * MyGetSnInterface, and toBind sends it with location data to ServerInterface.bindDevice on a
 * worker thread. Location comes from a listener chain (position, reverse geocode, district search,
 * public IP) that fills latitude, longitude, cityCode and ipAddress, and reports GET_LOCATION_SUCC
 * or GET_LOCATION_FAIL only while toReLocation is true. After a bind attempt the device is closed
 * through the same service that read its serial number.
 */
package com.talnerel.wallet.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.adapter.AddDeviceAdapter;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.wallet.service.GetSnDonglianService;
import com.talnerel.wallet.service.GetSnInterface;
import com.talnerel.wallet.service.GetSnLandiService;
import com.talnerel.wallet.service.GetSnNewlandServiceNew;
import com.talnerel.wallet.service.GetSnTianyuService;
import com.talnerel.base.util.ActivityStack;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.UIHelper;
import com.talnerel.wallet.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定设备
 *
 * 1、先扫描蓝牙设备，把未绑定的设备展示在界面，点刷新可重新扫描
 * 2、绑定时，先获取sn，再连同位置信息绑定设备，成功后从列表中移除
 *
 */
public class AddDeviceActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back, iv_title_image;

    private ListView listview_device;

    /**
     * Devices offered for binding. searchDevice swaps in a fresh list that the receiver fills, and
     * the adapter only sees it once searchFinish builds a new adapter over it; bindDeviceSucc
     * removes the bound entry by identifier.
     */
    private List<DevInfo> deviceList;
    private AddDeviceAdapter adapter;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Single callback shared by all four serial-number services; it turns their results into
     * handler messages.
     */
    private MyGetSnInterface myGetSnInterface;
    private GetSnLandiService getSnLandiService;
    private GetSnDonglianService getSnDonglianService;
    private GetSnNewlandServiceNew getSnNewlandService;
    private GetSnTianyuService getSnTianyuService;
    /**
     * Server message from the last failed bind; cleared at the start of each request, so a failure
     * by exception shows the generic text instead.
     */
    private String bindDevErrorMsg;

    /**
     * Handler message codes; each value selects one case in handleMessage.
     */
    public static final int SEARCHING_FINISH = 100;
    public static final int TO_GET_SN = 200;
    public static final int GET_SN_SUCC = 300;
    public static final int GET_SN_FAIL = 400;
    public static final int BIND_DEVICE = 500;
    public static final int BIND_DEVICE_SUCC = 600;
    public static final int BIND_DEVICE_FAIL = 700;
    public static final int CLOSE_DEV = 800;
    public static final int GET_LOCATION_FAIL = 900;
    public static final int GET_LOCATION_SUCC = 1000;
    /**
     * Fires SEARCHING_FINISH once, 8000 ms after searchDevice starts discovery.
     */
    private Timer timer;

    /**
     * Device whose serial number was read most recently; GET_LOCATION_SUCC binds this one after a
     * deferred location refresh.
     */
    private Pos chkPos = null;
    /**
     * Used only to look up a stored Pos by Bluetooth address inside the discovery receiver.
     */
    private Pos posObj = new Pos();
    /**
     * True from searchDevice until searchFinish; the receiver ignores broadcasts outside that
     * window.
     */
    private boolean startScaning = false;

    /**
     * latitude through ipAddress are filled asynchronously by the location listener chain and read
     * by isLocation and toBindDevice.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    private String cityCode;// 城市代号
    private String ipAddress;

    private LocationClient mLocClient;
    /**
     * When true, the location chain reports its outcome to the handler; the first lookup started
     * from initView runs with it false and posts nothing.
     */
    private boolean toReLocation = false;
    private GeoCoder mSearch = null;
    private DistrictSearch mDistrictSearch;
    public MyLocationListenner myLocationListener = new MyLocationListenner();
    public MyGetGeoCoderResultListener myGetGeoCoderResultListener = new MyGetGeoCoderResultListener();
    public MyGetDistricSearchResultListener myGetDistricSearchResultListener = new MyGetDistricSearchResultListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        initView();
        initListener();
        // The same service instance that reads a device's serial number is later used to close
        // that device, so these live for the whole activity.
        myGetSnInterface = new MyGetSnInterface();
        getSnLandiService = new GetSnLandiService();
        getSnDonglianService = new GetSnDonglianService();
        getSnNewlandService = new GetSnNewlandServiceNew();
        getSnTianyuService = new GetSnTianyuService();



        // Null on hardware without Bluetooth, which is why searchDevice checks it before use.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The receiver is registered before searchDevice so the found-device and adapter-on
        // broadcasts caused by the scan are caught; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(discoveryReciever, filter);
        searchDevice();
    }

    private void initView() {
        // Paired with ActivityStack.removeActivity in onDestroy.
        ActivityStack.addActivity(this);
        tv_title = (TextView) findViewById(R.id.titlebar1_title_mid);
        tv_title.setText(getString(R.string.bind_device));
        iv_back = (ImageView) findViewById(R.id.titlebar1_title_left);
        iv_title_image = (ImageView) findViewById(R.id.titlebar1_title_right);
        iv_title_image.setImageDrawable(getResources().getDrawable(R.drawable.refresh_background));

        listview_device = (ListView) findViewById(R.id.add_device_listview);
        deviceList = new ArrayList<DevInfo>();
        // The handler is passed so the adapter can post messages back to this activity.
        adapter = new AddDeviceAdapter(AddDeviceActivity.this, handler, deviceList);
        listview_device.setAdapter(adapter);


        // The initial lookup runs silently: no loading bar and no result messages.
        toReLocation = false;
        initLocation();
    }

    private void initListener() {
        iv_back.setOnClickListener(this);
        iv_title_image.setOnClickListener(this);
    }

    private void initLocation() {
        // Loading bar only for a retry triggered by a bind; the silent startup lookup shows none.
        if (toReLocation)
            Utils.loadingBar(this, null, 0, 10);

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myLocationListener); // 注册监听函数
        mLocClient.start();

        // The map SDK is initialized before the GeoCoder and DistrictSearch instances are created;
        // their listeners continue the chain that the location client starts.
        SDKInitializer.initialize(getApplicationContext());
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(myGetGeoCoderResultListener);

        mDistrictSearch = DistrictSearch.newInstance();
        mDistrictSearch.setOnDistrictSearchListener(myGetDistricSearchResultListener);
    }

    /**
     * Called by toBind when isLocation fails. If the client was never created it falls back to
     * initLocation with the flag false. Otherwise it shows the loading bar, sets the flag so the
     * chain posts GET_LOCATION_SUCC or GET_LOCATION_FAIL, and restarts the client.
     */
    private void toReLocation() {
        if (mLocClient == null) {
            toReLocation = false;
            initLocation();
        } else {
            Utils.loadingBar(this, null, 0, 10);
            toReLocation = true;
            mLocClient.start();
        }
    }

    /**
     * True only when all four location values are non-empty and cityCode is not "0"; for example a
     * district result with city code 0 counts as missing, so toBind goes to toReLocation instead
     * of binding.
     */
    private boolean isLocation() {
        return !"".equals(latitude) && latitude != null
                && !"".equals(longitude) && longitude != null
                && !"".equals(cityCode) && !"0".equals(cityCode) && cityCode != null
                && !"".equals(ipAddress) && ipAddress != null;
    }

    /**
     * 获取手机IP
     *
     * @return IP
     */
    public static String getPhoneIP() {
        // Blocking network call, so it runs on the worker thread started in onGetDistrictResult.
        // The whole response body is read, parsed as JSON and its "ip" field returned; a non-200
        // status, an empty field or any exception yields an empty string, which isLocation treats
        // as missing.
        try {
            String address = "http://ip.chinaz.com/getip.aspx";
            URL url = new URL(address);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setUseCaches(false);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(in));
                StringBuilder retJSON = new StringBuilder();
                String tmpString = "";
                while ((tmpString = reader.readLine()) != null) {
                    retJSON.append(tmpString + "\n");
                }

                JSONObject jsonObject = new JSONObject(retJSON.toString());
                String ip = jsonObject.getString("ip");
                if ("".equals(ip) || ip == null)
                    return "";

                return ip;
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Starts one scan window and also backs the refresh button. It requests enable(), replaces
     * deviceList, restarts discovery, and keeps the refresh icon disabled until searchFinish runs
     * 8 seconds later.
     */
    private void searchDevice() {
        Utils.loadingBar(this, null, 0, 10);

        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        }// 或用mBluetoothAdapter.isEnabled()判断是否可用
        iv_title_image.setEnabled(false);
        // Set before discovery begins so the receiver accepts its results.
        startScaning = true;
        deviceList = new ArrayList<>();
        // 如果正在寻找服务 就关闭,否则重新寻找
        if (mBluetoothAdapter != null) {
            // Cancelling first means a scan still running from an earlier call is restarted rather
            // than left as is.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            mBluetoothAdapter.startDiscovery();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                UIHelper.sendMsgToHandler(handler, SEARCHING_FINISH);
            }
        }, 8000);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages posted from worker
     * threads and the timer are handled on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCHING_FINISH:
                    searchFinish();
                    break;
                case TO_GET_SN:
                    // TO_GET_SN comes from the confirmation dialog's worker thread and carries the
                    // chosen device.
                    DevInfo dInfo = (DevInfo) msg.obj;
                    toGetSn(dInfo);
                    break;
                case GET_SN_SUCC:
                    Pos pos = (Pos) msg.obj;
                    toBind(pos);
                    break;
                case GET_SN_FAIL:
                    Utils.showToast(AddDeviceActivity.this, getString(R.string.open_to_getsn));
                    Utils.closebar();
                    break;
                case BIND_DEVICE:
                    DevInfo dInfo1 = (DevInfo) msg.obj;
                    isSureToBindDevice(dInfo1);
                    break;
                case BIND_DEVICE_SUCC:
                    Pos pos1 = (Pos) msg.obj;
                    bindDeviceSucc(pos1);
                    break;
                case BIND_DEVICE_FAIL:
                    // Uses the server's message when toBindDevice stored one, otherwise the
                    // generic failure text; the device is then closed, and CLOSE_DEV later hides
                    // the loading bar.
                    if (TextUtils.isEmpty(bindDevErrorMsg))
                        Utils.showToast(AddDeviceActivity.this, getString(R.string.bind_device_fail));
                    else
                        Utils.showToast(AddDeviceActivity.this, bindDevErrorMsg);

                    Pos pos2 = (Pos) msg.obj;
                    toCloseDev(pos2);
                    break;
                // Posted by MyGetSnInterface.closeDev once a service has closed the device.
                case CLOSE_DEV:
                    Utils.closebar();
                    break;
                case GET_LOCATION_FAIL:
                    Utils.showToast(AddDeviceActivity.this, getString(R.string.bind_device_fail));
                    Utils.closebar();
                    break;
                case GET_LOCATION_SUCC:
                    // Resumes a bind that toBind deferred, once the re-run location chain
                    // finishes, using the device from the last successful serial read.
                    if (chkPos != null) {
                        toBindDevice(chkPos);
                    } else {
                        Utils.showToast(AddDeviceActivity.this, getString(R.string.bind_device_fail));
                        Utils.closebar();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Create a BroadcastReceiver for ACTION_FOUND
    private final BroadcastReceiver discoveryReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (true == startScaning) {
                // enable() in searchDevice turns the radio on asynchronously; when it reaches
                // STATE_ON, discovery is started again so the scan still runs.
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                        && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    mBluetoothAdapter.startDiscovery();
                }
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // 获得已经搜索到的设备
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The hardware address serves as the device id, matched later against Pos
                    // identifiers and used for de-duplication.
                    String identifier = device.getAddress();

                    DevInfo dInfo = new DevInfo();
                    dInfo.setId(identifier);
                    dInfo.setName(device.getName());

                    // Unnamed devices are skipped; toGetSn needs the name to choose a
                    // serial-number service.
                    if (!TextUtils.isEmpty(dInfo.getName())){
                        // A device is hidden only when a stored Pos for this address, user and
                        // merchant has a non-empty serial number that isBind finds in the bound
                        // list; otherwise it is listed.
                        Pos pos = AddDeviceActivity.this.posObj
                                .getPosByIdentifier(context, SaveInfoUtil.getUserId(AddDeviceActivity.this), SaveInfoUtil.getMerchantCode(AddDeviceActivity.this),  identifier);

                        boolean isBind = false;
                        if (pos != null && pos.getSn() != null && !"".equals(pos.getSn())) {
                            isBind = isBind(pos.getSn());
                        }

                        if (!isBind) {
                            deviceList.add(dInfo);
                        }
                    }
                }
            }
        }
    };

    /**
     * 搜索到蓝牙之后把蓝牙搜索给关闭了
     */
    private void searchFinish() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        startScaning = false;
        iv_title_image.setEnabled(true);
        // The same device can be reported more than once during a scan, so repeats are removed
        // before display.
        removeDuplicate(deviceList);
        adapter.clear();
        // A new adapter is built because deviceList was replaced in searchDevice and the old
        // adapter still holds the previous list.
        adapter = new AddDeviceAdapter(AddDeviceActivity.this, handler, deviceList);
        listview_device.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        Log.i("", "发现设备，完成");
        Utils.closebar();
    }

    /**
     * Keeps the first entry for each id and removes later ones in place, walking j downward so a
     * removal never shifts an index still to be visited. Ids A,B,A,C,B: i=0 removes index 2,
     * giving A,B,C,B; i=1 removes index 3, giving A,B,C; at i=2 the loop ends.
     */
    private void removeDuplicate(List<DevInfo> list) {
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getId().equals(list.get(i).getId())) {
                    list.remove(j);
                }
            }
        }
    }

    /**
     * Reads the bound list for the current user and merchant and returns true if any entry's posSn
     * equals sn; an empty list gives false.
     */
    private boolean isBind(String sn) {
        boolean isBind = false;
        BindPos basePosDB = new BindPos();
        List<BindPos> posList = basePosDB.queryBindPosList(this, SaveInfoUtil.getUserId(this), SaveInfoUtil.getMerchantCode(this));
        if (posList.size() == 0) {
            isBind = false;
        } else {
            for (BindPos o : posList) {
                if (sn.equals(o.getPosSn())) {
                    isBind = true;
                }
            }
        }

        return isBind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar1_title_left:
                finish();
                break;
            case R.id.titlebar1_title_right:
                searchDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation; Yes posts TO_GET_SN from a short-lived thread, and No just closes the
     * loading bar.
     */
    private void isSureToBindDevice(final DevInfo dInfo) {
        Utils.showDialog(this, getString(R.string.bind_device), getString(R.string.sure_to_bind),
                new Utils.OnClickYesListener() {
                    @Override
                    public void onClickYes() {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    UIHelper.sendMsgToHandler(handler, TO_GET_SN, dInfo);
                                } catch (Exception ignored) {
                                    Utils.closebar();
                                }
                            }
                        }.start();
                    }
                }, new Utils.OnClickNoListener() {
                    @Override
                    public void onClickNo() {
                        Utils.closebar();
                    }
                });
    }

    /**
     * Chooses the serial-number service from the device name prefix; for example "M35-01" goes to
     * getSnLandiService. Each supported branch shows the loading bar first, and the result comes
     * back through myGetSnInterface. Unknown prefixes only show a toast.
     */
    private void toGetSn(DevInfo dInfo) {
        String deviceName = dInfo.getName();

        if (deviceName.startsWith("M18")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnLandiService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("M35")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnLandiService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("P27")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnDonglianService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("P84")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnDonglianService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("C-ME15")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnNewlandService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("TY711")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnTianyuService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else if (deviceName.startsWith("TY633")) {
            Utils.loadingBar(AddDeviceActivity.this, null, 0, 10);
            getSnTianyuService.getsn(AddDeviceActivity.this, dInfo, myGetSnInterface);
        } else {// 不支持的设备
            Utils.showToast(AddDeviceActivity.this, getString(R.string.no_support_device));
        }
    }

    private void toBind(Pos pos) {
        // Without a network connection the bind fails and the device is closed.
        if (Utils.isNetworkConnected(this)) {
            // Binding waits for a full set of location values; otherwise toReLocation re-runs the
            // chain, and GET_LOCATION_SUCC resumes the bind with chkPos.
            if (isLocation()) {
                toBindDevice(pos);
            } else {
                toReLocation();
            }
        } else {
            Utils.showToast(this, getString(R.string.bind_device_fail));
            toCloseDev(pos);
        }
    }

    /**
     * Runs the bind request on a worker thread because it does network I/O. A response code of
     * "00" after trimming means success. Codes that Utils.isForceQuit accepts show the
     * forced-offline dialog and post no handler message. Any other code, or any exception, posts
     * BIND_DEVICE_FAIL.
     */
    private void toBindDevice(final Pos pos) {
        new Thread() {
            @Override
            public void run() {
                bindDevErrorMsg = "";
                try {
                    // Location values gathered by the listener chain are sent along with the
                    // serial number.
                    MyExtra myExtra = new MyExtra();
                    myExtra.setLatitude(latitude);
                    myExtra.setLongitude(longitude);
                    myExtra.setCityCode(cityCode);
                    myExtra.setIp(ipAddress);
                    String resJson = ServerInterface.bindDevice(AddDeviceActivity.this,
                            Utils.getBaseUrl(AddDeviceActivity.this),
                            SaveInfoUtil.getUserId(AddDeviceActivity.this),
                            SaveInfoUtil.getLoginKey(AddDeviceActivity.this),
                            pos.getSn(),
                            "", "", myExtra);

                    HttpClientBean httpClientBean = Utils.getGson().fromJson(resJson,
                            HttpClientBean.class);
                    if (httpClientBean.getCode() != null
                            && "00".equals(httpClientBean.getCode().trim())) {// 绑定设备成功
                        UIHelper.sendMsgToHandler(handler, BIND_DEVICE_SUCC, pos);
                    } else if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
                        Utils.showForceOfflineDialog(AddDeviceActivity.this, httpClientBean.getCode().trim());
                    } else {
                        bindDevErrorMsg = httpClientBean.getMsg();
                        UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL, pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UIHelper.sendMsgToHandler(handler, BIND_DEVICE_FAIL, pos);
                }
            }
        }.start();
    }

    /**
     * Closes the device through the service matching its name prefix, then drops the bound entry
     * from deviceList by identifier so it disappears from the list; if several entries share that
     * id, the last one found is removed.
     */
    private void bindDeviceSucc(Pos pos) {
        if (pos.getName().startsWith("M18")) {
            getSnLandiService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("M35")) {
            getSnLandiService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("P27")) {
            getSnDonglianService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("P84")) {
            getSnDonglianService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("C-ME15")) {
            getSnNewlandService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("TY711")) {
            getSnTianyuService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("TY633")) {
            getSnTianyuService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        }

        BindPos posInfoBean = new BindPos();
        posInfoBean.setPosSn(pos.getSn());
        posInfoBean.setPosCati(pos.getPosCati());
        posInfoBean.setTypeNo(pos.getDeviceType());

        DevInfo bindDev = null;
        for (int i = 0; i < deviceList.size(); i++) {
            DevInfo d = deviceList.get(i);
            if (d.getId().equals(pos.getIdentifier())) {
                bindDev = d;
            }
        }
        if (bindDev != null) {
            deviceList.remove(bindDev);
        }
        adapter.notifyDataSetChanged();
        Utils.showToast(this, getString(R.string.bind_device_succ));
    }

    /**
     * Same prefix dispatch as toGetSn; the service reports back through closeDev, which posts
     * CLOSE_DEV. Names with no matching prefix close nothing.
     */
    private void toCloseDev(Pos pos) {
        if (pos.getName().startsWith("M18")) {
            getSnLandiService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("M35")) {
            getSnLandiService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("P27")) {
            getSnDonglianService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("P84")) {
            getSnDonglianService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("C-ME15")) {
            getSnNewlandService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("TY711")) {
            getSnTianyuService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        } else if (pos.getName().startsWith("TY633")) {
            getSnTianyuService.toCloseDev(AddDeviceActivity.this, myGetSnInterface);
        }
    }

    /**
     * Shared callback for all serial-number services; results go through the handler so binding
     * and UI updates run on the main thread.
     */
    class MyGetSnInterface implements GetSnInterface {
        @Override
        public void getsn(boolean result, String msg, String identifier, String name, String sn) {
            if (result) {// 成功，就去绑定
                // A fresh Pos holds only the identifier, name and serial number; keeping it in
                // chkPos lets a bind resume after relocation.
                chkPos = new Pos();
                chkPos.setIdentifier(identifier);
                chkPos.setName(name);
                chkPos.setSn(sn);
                UIHelper.sendMsgToHandler(handler, GET_SN_SUCC, chkPos);
            } else {// 设备sn获取失败
                UIHelper.sendMsgToHandler(handler, GET_SN_FAIL, sn);
            }
        }

        @Override
        public void closeDev() {
            UIHelper.sendMsgToHandler(handler, CLOSE_DEV);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver registration from onCreate; the location client and both search
        // objects are released before the activity leaves ActivityStack.
        unregisterReceiver(discoveryReciever);
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myLocationListener);
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mDistrictSearch != null) {
            mDistrictSearch.destroy();
        }
        super.onDestroy();
        ActivityStack.removeActivity(this);
    }

    /**
     * First step of the location chain: stores the coordinates as strings and asks for a reverse
     * geocode. A null location stops the chain and, only during a retry, posts GET_LOCATION_FAIL.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("", "getLatitudeLongitude");
            if (location == null) {
                if (toReLocation) {
                    Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
                }
                return;
            }

            double latit = location.getLatitude();
            double longit = location.getLongitude();
            latitude = String.valueOf(latit);
            longitude = String.valueOf(longit);
            Log.i("", "testLocation:latitude=" + latitude + ", longitude="
                    + longitude);

            LatLng ptCenter = new LatLng(latit, longit);
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    public class MyGetGeoCoderResultListener implements OnGetGeoCoderResultListener {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        /**
         * Second step: takes the city name from the address detail and searches that district to
         * obtain a city code.
         */
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result == null) {
                if (toReLocation) {
                    Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
                }
                return;
            }

            String proName = result.getAddressDetail().province;
            String cityName = result.getAddressDetail().city;
            String districtName = result.getAddressDetail().district;
            Log.i("", "testLocation:proName=" + proName + ", cityName="
                    + cityName + ", districtName=" + districtName);

            mDistrictSearch.searchDistrict(new DistrictSearchOption().cityName(
                    cityName).districtName(""));
        }
    }

    /**
     * Last step: stores the city code, then fetches the public IP on a worker thread because
     * getPhoneIP blocks. Only a retry run posts GET_LOCATION_SUCC, and it does so after ipAddress
     * is set.
     */
    public class MyGetDistricSearchResultListener implements OnGetDistricSearchResultListener {
        @Override
        public void onGetDistrictResult(DistrictResult result) {
            if (result == null) {
                if (toReLocation) {
                    Utils.sendMsgToHandler(handler, GET_LOCATION_FAIL);
                }
                return;
            }

            int cityCo = result.getCityCode();
            cityCode = String.valueOf(cityCo);
            Log.i("", "testLocation:cityCode=" + cityCode);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ipAddress = getPhoneIP();
                    if (toReLocation) {
                        Utils.sendMsgToHandler(handler, GET_LOCATION_SUCC);
                    }
                    Log.i("", "testLocation:ip=" + ipAddress);
                }
            }).start();

        }
    }

}
