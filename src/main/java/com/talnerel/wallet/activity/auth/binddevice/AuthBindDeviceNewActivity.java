/*
 * Runs the bind-a-POS screen: the Bind button checks the network, location permission, location
 * and Bluetooth, then asks the presenter for the brand list, searches for Bluetooth devices and
 * lets the user pick and confirm one. The presenter reads the terminal's details from the chosen
 * device and registers it with the server. On success the record is saved and the user goes on to
 * the credit-card page. A server reply asking for a new merchant leads, after user confirmation,
 * to merchant creation and then to the login page. Choices are carried between these callbacks in
 * selectedDevice (set in the device list) and selectedPos (set once the terminal's details are
 * read).
 */
package com.talnerel.wallet.activity.auth.binddevice;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.wallet.bean.NewCustomerSN;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MessageUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.bind_card.BindCreditCardActivity;
import com.talnerel.wallet.activity.login.NewLoginActivity;
import com.talnerel.wallet.util.DialogUtil;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.ble.BleDeviceManager;
import com.talnerel.wallet.util.ble.DeviceSearchCallback;
import com.talnerel.wallet.util.ble.DeviceSearchListener2;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定POS机
 */
public class AuthBindDeviceNewActivity extends BaseWithPermissionActivity implements View.OnClickListener, BindDeviceView {
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvTips;
    private Button btnBind;
    private Button btnSkip;

    /**
     * Filled by the last finished device search and read by showDeviceSelectDialog; it is
     * replaced, not merged, on each search.
     */
    private ArrayList<DevInfo> devices;
    /**
     * Set when the user taps an entry in the device list; bindDevice and onDeviceBound both read
     * it.
     */
    private DevInfo selectedDevice = null;

    /**
     * Remembers the last useAuthedBle value from the presenter, so the "search again" button
     * repeats the same classic-only or classic-plus-BLE search.
     */
    private boolean needRescan = false;
    /**
     * Receives the intent's "flag" extra only when that extra is non-null; otherwise it stays "".
     */
    private String flag = "";
    /**
     * Cleared to "" in initIntentData and filled by onLocationUpdated; ip keeps the "" set in initIntentData.
     */
    private String latitude, longitude, cityCode, ip;
    /**
     * Set in onPosFound and later read by createMerchantAndBind and onMerchantCreated, so merchant
     * creation always uses the terminal read from the device.
     */
    private Pos selectedPos = null;

    /**
     * Assigned in initView through setPresenter; clicks, dialogs and onDestroy all assume it is
     * set.
     */
    private BindDevicePresenter presenter;
    /**
     * 蓝牙
     */
    private BleDeviceManager bleManager;

    /**
     * 开始绑定POS机，先去服务器创建绑定信息
     *
     * @param pos 当前选中POS机信息
     */
    private void startBindTerminal(Pos pos) {
        //组装数据
        MyExtra extra = new MyExtra();
        // This path is only reached after showConfirmDeviceDialog has checked that cityCode is
        // non-empty, so the coordinates are those from the last onLocationUpdated.
        extra.setLatitude(latitude);
        extra.setLongitude(longitude);
        extra.setCityCode(cityCode);
        extra.setIp(ip);

        //提示用户正在创建绑定信息
        MessageUtils.showToast(this, "正在创建绑定终端");
        //开始创建绑定信息
        presenter.bindTerminal(pos, extra);
    }

    /**
     * 跳转到绑定信用卡页面
     */
    private void goBindCreditCard() {
        Intent creditCard = new Intent(this, BindCreditCardActivity.class);
        // Passes the same "canPass" value that makes the skip button visible in initIntentData.
        creditCard.putExtra("flag", "canPass");
        startActivity(creditCard);
        // Finishing removes this page from the back stack, so Back on the credit-card page does
        // not return here.
        finish();
    }

    private void initBle() {
        bleManager = new BleDeviceManager(this);
        bleManager.initAdapter();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        bleManager.registerReceiver();
    }

    private void initIntentData() {
        if (this.getIntent() != null) {
            // The extra is assigned to flag inside the condition. For example, an extra of
            // "canPass" shows the skip button, while a missing extra or any other value leaves it
            // hidden.
            if (this.getIntent().getStringExtra("flag") != null && "canPass".equals(this.flag = this.getIntent().getStringExtra("flag"))) {
                btnSkip.setVisibility(View.VISIBLE);
            }
        }
        // Location starts empty, so isLocationReady is false until the presenter reports a fix.
        this.latitude = "";
        this.longitude = "";
        this.cityCode = "";
        this.ip = "";
    }

    /**
     * 判断位置信息是否已获取
     *
     * @return true：已获取位置信息，false：未获取到位置信息
     */
    private boolean isLocationReady() {
        // A city code of "0" counts as not ready. For example, latitude "31.2", longitude "121.4"
        // and cityCode "0" gives false, so the Bind button starts a new location request.
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(cityCode) && !"0".equals(cityCode);
    }

    private void showErrorDialog(String msg) {
        // Closes the countdown started by showCountdown before the error is shown.
        hideLoading();
        DialogUtil.showSimpleDialog(context,
                getString(R.string.logo_name), msg, getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                });
    }

    private void showBindSuccessDialog() {
        hideLoading();
        DialogUtil.showSimpleDialog(context,
                getString(R.string.logo_name), getString(R.string.card_pos_bangding_ok_alter), getString(R.string.ok),
                (dialog, which) -> {
                    // Pressing OK on the success dialog moves on to the credit-card page, which
                    // also closes this screen.
                    goCreditCard(dialog, which);
                });
    }

    /**
     * 跳转到信用卡页面
     */
    private void goCreditCard(DialogInterface dialog, DialogAction which) {
        goBindCreditCard();
    }

    /**
     * 去登录
     */
    private void goLogin(DialogInterface dialog, DialogAction which) {
        openActivity(NewLoginActivity.class);
        // The login page replaces this screen rather than stacking on top of it.
        finish();
    }

    /**
     * 提示消息
     */
    private void showMessageDialog(String message) {
        DialogUtil.showSimpleDialog(context,
                getString(R.string.logo_name),
                message, getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                });
    }

    private void showCreateSuccessDialog() {
        DialogUtil.showSimpleDialog(context,
                getString(R.string.logo_name),
                getString(R.string.new_device_user_tips), getString(R.string.ok),
                (dialog, which) -> {
                    // After a merchant is created, OK sends the user to the login page.
                    goLogin(dialog, which);
                });
    }

    /**
     * 提示信息
     *
     * @param message 提示信息
     */
    private void showPromptDialog(String message) {
        hideLoading();
        // Its OK button starts merchant creation for selectedPos.
        showConfirmDialog(message);
    }

    private void retryLocation() {
        // Used as the continuation after the brand-specific permission check in
        // onPermissionsGranted.
        presenter.startLocation();
    }

    private void checkLocationPermission() {
        if (AndPermission.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        )) {
            // Location is checked before Bluetooth. Without a fix the location request runs first,
            // and onLocationUpdated then loads the brand list itself.
            if (isLocationReady()) {
                //已获取位置信息
                if (bleManager.isBluetoothEnabled()) {
                    presenter.loadBrandList();
                } else {
                    //蓝牙不可用
                    showToast(R.string.open_bluetooth_tips);
                }
            } else {
                //未获取位置信息
                presenter.startLocation();
            }
        } else {
            MessageUtils.showToast(context, getString(R.string.msg_must_loaction));
            // The request code 301 must match the checks in onPermissionsGranted and
            // onPermissionsDenied.
            requestPermissions(301, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private void checkCachedDevices(boolean useAuthedDevice) {
        // Classic discovery always runs first. The lists passed to either callback are not read
        // here; the final device list comes from finishSearch in loadBleDevices.
        bleManager.startClassicSearch(new DeviceSearchCallback() {
            @Override
            public void onClassicResults(ArrayList<DevInfo> list) {
                // A BLE search follows only when the device supports BLE and the presenter said to
                // use it. Its own onBleResults then ends in loadBleDevices.
                if (WalletUtils.hasBluetoothLe(context) && useAuthedDevice) {
                    bleManager.startBleSearch();
                } else {
                    loadBleDevices();
                }
            }

            @Override
            public void onBleResults(ArrayList<DevInfo> list) {
                loadBleDevices();
            }
        });
    }

    private void loadBleDevices() {
        hideLoading();
        // Any search still running is cancelled before the collected results are gathered.
        bleManager.cancelSearch();
        bleManager.finishSearch(new DeviceSearchListener2() {

            private void notifyDevicesFound() {
                showDeviceSelectDialog();
            }

            @Override
            public void onNoDevices() {
                MessageUtils.showToast(context, getString(R.string.register_ble_empty));
            }

            @Override
            public void onDevicesFound(ArrayList<DevInfo> devs) {
                // The list is stored before the dialog is posted to the main executor, because
                // showDeviceSelectDialog reads it from the field.
                devices = devs;
                ThreadManager.getInstance().getMainExecutor().execute(() -> notifyDevicesFound());
            }
        });
    }

    /**
     * 显示确认绑定手刷页面
     */
    private void showConfirmDialog(String tip) {
        // An empty or null prompt from the server falls back to the default confirmation text.
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.dialog_message_tip2);
        }

        DialogUtil.showConfirmDialog(context,
                getString(R.string.logo_name), tip, getString(R.string.ok), getString(R.string.cancel), new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        //创建商户并绑定手刷
                        createMerchantAndBind();
                    }
                });
    }

    /**
     * 显示蓝牙设备选择对话框
     */
    private void showDeviceSelectDialog() {
        // The names are built in the same order as devices, and the dialog hands back the matching
        // DevInfo object when an entry is tapped.
        List<String> nfo = new ArrayList<String>();
        for (DevInfo device : devices) {
            nfo.add(device.getName());
        }
        DialogUtil.showAdapterDialog(context,
                getString(R.string.ile_select_device),
                "请确认已开启了POS机和手机蓝牙",
                getString(R.string.re_seek),
                getString(R.string.cancel), nfo, devices,
                new DialogUtil.AdapterDialogCallback() {
                    @Override
                    public void onNegative3(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive3(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        //重新扫描
                        showCountdown(60);
                        checkCachedDevices(needRescan);
                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object item) {
                        dialog.dismiss();
                        // The item is the DevInfo from the devices list given to the dialog.
                        selectedDevice = (DevInfo) item;
                        showConfirmDeviceDialog();
                    }

                    @Override
                    public void onItemLongSelected(DialogInterface dialog, Object item) {
                    }
                });
    }

    /**
     * 显示确认蓝牙设备对话框
     */
    private void showConfirmDeviceDialog() {
        DialogUtil.showConfirmDialog(context,
                getString(R.string.logo_name),
                getString(R.string.dialog_confirm_select_device, selectedDevice.getName()),
                getString(R.string.ok),
                getString(R.string.cancel),
                new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Cancel returns to the device list, so the user can pick a different
                        // device.
                        showDeviceSelectDialog();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Binding needs a city code; without one the user only sees a toast and
                        // nothing is sent.
                        if (cityCode == null || "".equals(cityCode)) {
                            MessageUtils.showToast(context, getResources().getString(R.string.address_message));
                        } else
                            bindDevice();
                    }
                });
    }

    /**
     * 绑定设备，显示等待Dialog
     */
    private void bindDevice() {
        // Shows the loading countdown while the presenter connects to the device and reads its
        // details.
        showCountdown(60);
        presenter.bindDevice(selectedDevice);
    }

    /**
     * 创建商户并绑定手刷
     */
    private void createMerchantAndBind() {
        //提示用户正在创建商户并绑定终端
        MessageUtils.showToast(this, "正在创建商户并绑定终端");
        //创建商户并绑定手刷
        presenter.createMerchant(selectedPos.getSn(), longitude, latitude, cityCode, ip);
    }

    @Override
    public void onBleCheckDone(boolean useAuthedBle) {
        // Same handling as onBleCacheDone: the flag is saved for rescans and the device search
        // starts.
        needRescan = useAuthedBle;
        checkCachedDevices(useAuthedBle);
    }

    public void hideLoading() {
        LoadingUtils.dismissLoading();
    }

    @Override
    public void onBleCacheDone(boolean useAuthedBle) {
        needRescan = useAuthedBle;
        checkCachedDevices(useAuthedBle);
    }

    @Override
    public void showCountdown(int seconds) {
        // Shows the loading indicator with an empty message and a timer of the given number of
        // seconds.
        LoadingUtils.showLoading(context, "", 0, seconds);
    }

    @Override
    public void setPresenter(BindDevicePresenter bindDevicePresenter) {
        this.presenter = bindDevicePresenter;
    }

    @Override
    public void showLocationFailDialog() {
        hideLoading();
        DialogUtil.showConfirmDialog(context,
                getString(R.string.logo_name),
                getString(R.string.location_fail), getString(R.string.re_test),
                getString(R.string.button_exit), new DialogUtil.ConfirmDialogCallback() {
                    @Override
                    public void onNegativeListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Exit closes the screen; retry starts a new location request.
                        finish();
                    }

                    @Override
                    public void onPositiveListener(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        presenter.startLocation();
                    }
                });
    }

    /**
     * 显示提示使用新的POS机的提示弹窗
     *
     * @param message 提示语
     */
    @Override
    public void showAddMerchantPrompt(String message) {
        // Called from the presenter's server task on the IO executor, so the dialog work is handed
        // to AsyncExecutor.post instead of running on that thread.
        AsyncExecutor.post(() -> {
            //提示用户
            showPromptDialog(message);
        });
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.iv_left);
        tvTitle = findViewById(R.id.tv_header_title);
        tvTitle.setText(getString(R.string.card_pos_bangding));

        tvTips = findViewById(R.id.tv_tips);
        // The tips string is parsed as HTML, so markup inside the resource is rendered.
        tvTips.setText(Html.fromHtml(getString(R.string.bind_device_tips)));

        LinearLayout llRoot = findViewById(R.id.ll_root);

        btnBind = findViewById(R.id.btn_bind);
        btnSkip = findViewById(R.id.btn_skip);

        // initIntentData needs btnSkip looked up first. The presenter must exist before onStart
        // registers the location callback.
        initIntentData();
        initBle();

        setPresenter(new BindDevicePresenterImpl(this, this));
        //注册定位回调
        presenter.onStart();
    }

    @Override
    protected void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the location request made in checkLocationPermission is handled here.
        if (requestCode == 301) {
            MessageUtils.showToast(context, getString(R.string.msg_must_loaction));
        }
    }

    @Override
    protected void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 301) {
            // On these brands a brand-specific permission check runs first, and location starts
            // through retryLocation; other brands start locating at once.
            if (Build.BRAND.contains("Xiaomi") || Build.BRAND.contains("Meizu") || Build.BRAND.contains("vivo")) {
                WalletUtils.checkLocationPermission(context, Build.BRAND, () -> retryLocation());
            } else {
                presenter.startLocation();
            }
        }
    }

    @Override
    public void showErrorMessage(String message) {
        hideLoading();
        // A null or empty message falls back to the generic request-failure text.
        if (!TextUtils.isEmpty(message)) {
            MessageUtils.showToast(context, message);
        } else {
            MessageUtils.showToast(context, getString(R.string.request_fail));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_device;
    }

    @Override
    protected void initListener() {
        ivBack.setOnClickListener(this);
        btnBind.setOnClickListener(this);
        btnSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_skip:
                goBindCreditCard();
                break;
            case R.id.btn_bind:
                // Network is checked before permissions and location, so nothing starts while
                // offline.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    hideLoading();
                    MessageUtils.showToast(context, getString(R.string.network));
                    return;
                }

                checkLocationPermission();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in initBle, then tells the presenter to stop
        // locating.
        bleManager.unregisterReceiver();
        //销毁presenter
        presenter.onDestroy();
        //停止定位
        presenter.stopLocation();
    }

    /**
     * 新增商户错误结果处理
     *
     * @param message 错误信息
     */
    @Override
    public void showCreateMerchantError(String message) {
        // Called from the presenter's IO-executor task, so the dialog is posted.
        AsyncExecutor.post(() -> {
            //提示用户商户添加失败
            showMessageDialog(message);
        });
    }

    @Override
    public void onMerchantCreated(String merchantCode) {
        //商户添加成功，添加数据库
        NewCustomerSN sn = new NewCustomerSN();
        // The record uses the stored user id and merchant code from UserInfoUtils together with
        // selectedPos's SN. It is written on the calling thread, before the dialog is posted.
        sn.setUsername(UserInfoUtils.getUserId(this));
        sn.setCustomerNo(UserInfoUtils.getMerchantCode(this));
        sn.setSn(selectedPos.getSn());
        sn.addToDataBase(this);

        AsyncExecutor.post(() -> {
            //提示商户注册成功
            showCreateSuccessDialog();
        });
    }

    @Override
    public void onPosFound(Pos pos) {
        // Stored before the network check, so a later merchant-creation prompt still has the
        // terminal even if this bind attempt stops here.
        selectedPos = pos;
        // The connection has already finished; only the server request is skipped when offline.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            hideLoading();
            MessageUtils.showToast(context, getString(R.string.network));
            return;
        }
        //设备连接成功后，开始创建绑定信息
        startBindTerminal(pos);
    }

    @Override
    public void onDeviceBound(Pos pos) {
        String typeNo = DeviceConnector.getTypeNo(pos.getName());
        // Combines the chosen Bluetooth device's name and id. For example, name "POS01" and id
        // "1234" give "POS01&android:1234".
        String name = selectedDevice.getName() + "&android:" + selectedDevice.getId();

        BindPos posData = new BindPos();
        posData.setUsername(UserInfoUtils.getUserId(this));
        posData.setMerchantCode(UserInfoUtils.getMerchantCode(this));
        posData.setPosSn(pos.getSn());
        posData.setPosCati(pos.getPosCati());
        posData.setTypeNo(typeNo);
        posData.setPosBluetooth(name);
        // The binding record is saved locally before the success dialog is posted.
        posData.savePosInfo(this);

        AsyncExecutor.post(() -> {
            //绑定成功
            showBindSuccessDialog();
        });
    }

    @Override
    public void showBindError(String message) {
        AsyncExecutor.post(() -> {
            //绑定失败
            showErrorDialog(message);
        });
    }

    @Override
    public void onLocationUpdated(String latitude, String longitude, String cityCode) {
        // Also called when the user retries from the location-fail dialog.
        LogUtils.debug(TAG, "位置信息：[经度：" + longitude + "][纬度：" + latitude + "][城市编码：" + cityCode + "]");
        //记录位置信息
        this.latitude = latitude;
        this.cityCode = cityCode;
        this.longitude = longitude;

        //处理添加商户和绑定设备
        presenter.loadBrandList();
    }
}
