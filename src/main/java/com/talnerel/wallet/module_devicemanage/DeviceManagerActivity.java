/*
 * Shows the terminals bound to the logged-in account and runs the flow that binds a new one over
 * Bluetooth. A tap on the add button or the empty view checks the network, then location
 * permission, location data and Bluetooth, and only then asks the presenter to search. Progress
 * then comes back through the DeviceManagerView callbacks, since the presenter is built with this
 * activity as its view. The latitude, longitude and cityCode fields are filled in
 * onLocationReceived and sent with every bind or merchant-creation request. Found devices appear
 * in a list dialog, the choice is confirmed, and the POS info request then leads to startBind. A
 * failed bind offers to create a new merchant for that POS.
 */
package com.talnerel.wallet.module_devicemanage;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.talnerel.base.activity.BaseWithPermissionActivity;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.NetworkUtils;
import com.talnerel.base.common.utils.ToastUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.http.common.event.BindSuccessEvent;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.login.LoginActivity;
import com.talnerel.wallet.util.AppUtils;
import com.talnerel.base.util.DialogUtils;
import com.talnerel.wallet.util.bluetooth.BluetoothHelper;
import com.talnerel.wallet.util.bluetooth.DeviceSearchCallback;
import com.talnerel.wallet.util.bluetooth.DeviceSearchListener;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备管理：展示已绑定的终端，并通过蓝牙搜索绑定新设备
 */
public class DeviceManagerActivity extends BaseWithPermissionActivity implements View.OnClickListener, DeviceManagerView {
    /**
     * Backs the bound-terminal list. It starts empty in initData and is refilled by
     * showBindPosList or cleared by showEmptyView.
     */
    private DeviceAdapter deviceAdapter;
    private BluetoothHelper bluetoothHelper;
    private ImageView backButton;
    private ImageView addButton;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private DevicePresenter devicePresenter;
    private BaseRecycleView deviceListView;
    /**
     * Holds the latest Bluetooth search result. onDevicesFound sets it before showDeviceList reads
     * it.
     */
    private List<DevInfo> devices;
    /**
     * Holds the last flag passed to searchDevices. It allows auto-connect only when true, and the
     * dialog's re-search button reuses it.
     */
    private boolean searchAgain;

    /**
     * Set in startBind. createMerchantAndBind reads its SN, so creating a merchant works only
     * after startBind has run at least once.
     */
    private Pos currentPos = null;
    /**
     * These fields stay empty until onLocationReceived, and isLocationReady treats empty as not
     * yet located.
     */
    private String latitude = "";
    private String longitude = "";
    private String cityCode = "";
    /**
     * Sent together with the location fields in the bind and merchant-creation requests.
     */
    private String ip = "";
    /**
     * The device picked in the list dialog. confirmBind and bindSelectedDevice both read it.
     */
    private DevInfo selectedDevice = null;

    @Override
    protected int getLayoutId() {
        return R.layout.device_management;
    }

    @Override
    protected void bindViews() {
        backButton = (ImageView) this.findViewById(R.id.titlebar1_title_left);
        TextView titlebar1TitleMid = (TextView) this.findViewById(R.id.titlebar1_title_mid);
        titlebar1TitleMid.setText(getString(R.string.device_management));
        addButton = (ImageView) this.findViewById(R.id.titlebar1_title_right);
        addButton.setImageDrawable(getResources().getDrawable(R.drawable.add_device_background));
        emptyView = (LinearLayout) this.findViewById(R.id.tv_not_bind_device);
        deviceListView = (BaseRecycleView) this.findViewById(R.id.device_management_listview);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        emptyView.setOnClickListener(this);
        // Pull-to-refresh reloads from the presenter. The spinner is stopped by
        // setRefreshing(false) in refreshBindList or onBindListRefreshed.
        refreshLayout.setOnRefreshListener(() -> {
            devicePresenter.loadBindPosList();
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before the refresh because it creates devicePresenter, which
        // refreshBindPosList uses.
        initData();
        refreshBindPosList();
    }

    private void initData() {
        deviceAdapter = new DeviceAdapter(context, R.layout.device_item, new ArrayList<>());
        deviceListView.setAdapter(deviceAdapter);

        devicePresenter = new DevicePresenterImpl(context, this);
        //绑定终端相关初始化
        bluetoothHelper = new BluetoothHelper(context);
        // The helper is initialised and then registered here, and released in onDestroy, so its
        // lifetime matches the activity.
        bluetoothHelper.init();
        bluetoothHelper.register();
        devicePresenter.init();
    }

    /**
     * 刷新绑定的pos列表
     */
    private void refreshBindPosList() {
        devicePresenter.loadBindPosList();
    }

    /**
     * 检查定位权限，并进行蓝牙搜索设备
     */
    private void checkPermissionAndSearch() {
        //检查定位权限
        if (AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            //有定位权限
            if (isLocationReady()) {
                // Reached only with location permission and complete location data. If Bluetooth
                // is off, the user gets a tip and no search starts.
                if (bluetoothHelper.isBluetoothEnabled()) {
                    devicePresenter.searchDevice();
                } else {
                    showTip(R.string.open_bluetooth);
                }
            } else {
                //无数据，进行定位
                devicePresenter.startLocation();
            }
        } else {
            // Request code 301 links this request to the handling in onPermissionGranted and
            // onPermissionDenied.
            ToastUtils.show(context, getString(R.string.message_loaction_permission_failed));
            requestPermission(301, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * 显示绑定设备列表
     * @param bindPosList  绑定列表
     */
    private void showBindPosList(List<BindPos> bindPosList) {
        emptyView.setVisibility(View.GONE);
        // The layout manager and divider are set again on every call, not once at setup.
        deviceListView.withLayoutManager(new LinearLayoutManager(this)).withDivider(true).build();
        // Clearing before adding makes each refresh replace the list instead of appending
        // duplicates.
        deviceAdapter.clear();
        deviceAdapter.addData(bindPosList);
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * 显示空视图
     */
    private void showEmptyView() {
        // The empty view is clickable and starts the same search flow as the add button.
        emptyView.setVisibility(View.VISIBLE);
        deviceAdapter.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPermissionGranted(int requestCode, List<String> grantedPermissions) {
        // Only request 301, the location permission, is handled here. Any other code is ignored.
        switch (requestCode) {
            case 301:
                //权限申请成功，需要引导的继续下面的逻辑
                String manufacturer = Build.BRAND;
                // A case-sensitive substring match on Build.BRAND. A brand string of "Xiaomi"
                // takes the guide branch, while one spelled in lower case falls to the else
                // branch.
                if (manufacturer.contains("Xiaomi") || manufacturer.contains("Meizu") || manufacturer.contains("vivo")) {
                    //是小米或者魅族或vivo，需在系统权限页进行设置
                    AppUtils.showPermissionSettingGuide(context, manufacturer, () -> {
                        //返回后开始定位
                        devicePresenter.startLocation();
                    });
                } else {
                    // Other brands start locating right away. onLocationReceived then continues
                    // into the device search.
                    devicePresenter.startLocation();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
        switch (requestCode) {
            case 301:
                ToastUtils.show(context, getString(R.string.message_loaction_permission_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindSuccess(Pos pos) {
        // The loading indicator is dismissed before the result dialog is shown.
        this.hideProgress();
        // Notifies any EventBus subscribers that a bind succeeded, in addition to refreshing this
        // screen's list.
        EventBus.getDefault().post(new BindSuccessEvent());
        showWarning(getString(R.string.bind_device_succ));
        //绑定成功后刷新绑定设备列表
        devicePresenter.loadBindPosList();
    }

    /**
     * 显示警告
     */
    private void showWarning(String message) {
        DialogUtils.showTipDialog(context, getString(R.string.waring_tip), message, getString(R.string
                .ensure), (dialog, which) -> dialog.dismiss());
    }

    /**
     * 显示创建新商户提示
     */
    private void showCreateMerchantTip(String detailInfo) {
        // A null or empty error message falls back to the default create-merchant text.
        if (TextUtils.isEmpty(detailInfo)) {
            detailInfo = getString(R.string.create_new_merchant_tip);
        }
        DialogUtils.showConfirmDialog(context, getString(R.string.waring_tip), detailInfo, getString(R.string.ensure),
                getString(R.string.cancel), new DialogUtils.DialogButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Only the positive button goes on to create a merchant. Cancel just
                        // closes the dialog.
                        createMerchantAndBind();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 创建新商户并绑定终端
     */
    private void createMerchantAndBind() {
        ToastUtils.show(this, "正在创建商户并绑定终端");
        // Uses currentPos from the last startBind together with the stored location and ip values.
        devicePresenter.createMerchant(currentPos.getSn(), longitude, latitude, cityCode, ip);
    }


    @Override
    public void onBindFail(String errorMessage) {
        this.hideProgress();
        // Every bind failure leads to the create-merchant offer, with the failure message as the
        // dialog text when it is not empty.
        showCreateMerchantTip(errorMessage);
    }

    @Override
    public void onLocationReceived(String latitude, String longitude, String cityCode) {
        LogUtils.log(TAG, "位置信息：[经度：" + longitude + "][纬度：" + latitude +
                "][城市编码：" + cityCode + "]");
        this.latitude = latitude;
        this.cityCode = cityCode;
        this.longitude = longitude;
        // Once a location arrives, the search starts immediately, so the permission grant or a
        // location retry continues to scanning without another tap. The Bluetooth-enabled check in
        // checkPermissionAndSearch is not repeated here.
        devicePresenter.searchDevice();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void startBind(Pos pos) {
        //正常开始绑定
        currentPos = pos;
        //检查网络
        if (!NetworkUtils.isConnected(context)) {
            // currentPos is already updated even when the missing network stops the bind.
            LoadingUtils.dismiss();
            ToastUtils.show(context, getString(R.string.network_not_connected));
        } else {
            bindTerminal(pos);
        }
    }

    @Override
    public void onLocationFailed() {
        this.hideProgress();
        // Retry restarts location, while the exit button closes the whole activity.
        DialogUtils.showConfirmDialog(context, getString(R.string.waring_tip),
                getString(R.string.get_location_info_fail_tips), getString(R.string.retry), getString(R.string.button_exit), new DialogUtils.DialogButtonListener() {

            @Override
            public void onPositive(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                //重新定位
                devicePresenter.startLocation();
            }

            @Override
            public void onNegative(DialogInterface dialog, DialogAction which) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 执行绑定终端
     * @param pos  设备
     */
    private void bindTerminal(Pos pos) {
        // The extra carries the stored location, which is empty strings if no location has been
        // received.
        MyExtra extra = new MyExtra();
        extra.setLatitude(latitude);
        extra.setLongitude(longitude);
        extra.setCityCode(cityCode);
        extra.setIp(ip);
        ToastUtils.show(this, "正在创建绑定终端");
        devicePresenter.bindPos(pos, extra);
    }

    @Override
    public void showProgress(int time) {
        // The time value is passed straight to LoadingUtils. Callers in this class pass 60.
        LoadingUtils.show(context, "", 0, time);
    }

    @Override
    public void showErrorMessage(String message) {
        this.hideProgress();
        showWarning(message);
    }

    /**
     * 搜索蓝牙设备
     */
    private void searchDevices(boolean autoOrRetry) {
        // If the helper reports selected devices, auto-connect may be allowed, and the flag is
        // true, it auto-connects. Every other case runs a fresh scan. For example, a flag of false
        // always scans.
        bluetoothHelper.loadDevices(new DeviceSearchListener() {
            @Override
            public void onSelectedDevices(ArrayList<DevInfo> selectedList) {
                if (AppUtils.canAutoConnect(context) && autoOrRetry) {
                    bluetoothHelper.autoConnect();
                } else {
                    startBluetoothSearch();
                }
            }

            @Override
            public void onUnselectedDevices(ArrayList<DevInfo> unSelectedList) {
                startBluetoothSearch();
            }
        });
    }

    @Override
    public void setSearchAgain(boolean searchAgain) {
        // Stores the flag and starts the search at once, so it is reused later by the re-search
        // button.
        this.searchAgain = searchAgain;
        searchDevices(searchAgain);
    }

    @Override
    public void onSearchDevices(boolean searchAgain) {
        // Stores the flag and searches in the same way as setSearchAgain.
        this.searchAgain = searchAgain;
        searchDevices(searchAgain);
    }

    /**
     * 开始搜索设备
     */
    private void startBluetoothSearch() {
        // Hides any loading first, and resets the helper's search state before each new scan.
        hideProgress();
        bluetoothHelper.resetSearch();
        bluetoothHelper.searchDevices(new DeviceSearchCallback() {
            @Override
            public void onDevicesFound(ArrayList<DevInfo> foundDevices) {
                devices = foundDevices;
                // devices is assigned before the dialog is posted to the main executor, so
                // showDeviceList sees the new result when it runs on the UI thread.
                ThreadManager.getInstance().getMainExecutor().execute(() -> showDeviceList());
            }

            @Override
            public void onSearchFailed() {
                ToastUtils.show(context, getString(R.string.find_device_fail_check));
            }
        });
    }

    /**
     * 显示设备选择列表
     */
    private void showDeviceList() {
        // Names are added in the same order as devices, so each dialog entry lines up with its
        // DevInfo.
        List<String> deviceNames = new ArrayList<>();
        for (DevInfo devInfo : devices) {
            deviceNames.add(devInfo.getName());
        }
        DialogUtils.showListDialog(context, getString(R.string.device_list),
                "请确认已开启了POS机和手机蓝牙", getString(R.string.re_search), getString(R.string.cancel), deviceNames, devices,
                new DialogUtils.DialogListListener() {
                    @Override
                    public void onPositive(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Re-search shows loading for 60 and searches again with the stored flag,
                        // which may auto-connect instead of scanning.
                        showProgress(60);
                        searchDevices(searchAgain);
                    }

                    @Override
                    public void onItemSelected(DialogInterface dialog, Object object) {
                        dialog.dismiss();
                        // The selected object is one of the DevInfo items passed to the dialog.
                        selectedDevice = (DevInfo) object;
                        confirmBind();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onItemUnselected(DialogInterface dialog, Object object) {
                    }
                });
    }

    /**
     * 确认绑定到所选设备
     */
    private void confirmBind() {
        DialogUtils.showConfirmDialog(context, getString(R.string.waring_tip),
                getString(R.string.sure_to_bind_tip, selectedDevice.getName()), getString(R.string.ensure),
                getString(R.string.cancel), new DialogUtils.DialogButtonListener() {

                    @Override
                    public void onPositive(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // A confirmed bind is still blocked while cityCode is null or empty.
                        if (cityCode == null || "".equals(cityCode)) {
                            ToastUtils.show(context, getResources().getString(R.string.location_fail));
                        } else {
                            bindSelectedDevice();
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog, DialogAction which) {
                        dialog.dismiss();
                        // Cancelling returns to the same list of results without running a new
                        // scan.
                        showDeviceList();
                    }
                });
    }

    /**
     * 绑定到所选设备
     */
    private void bindSelectedDevice() {
        showProgress(60);
        // Loading is shown before asking for the POS info. onGetSnFail dismisses it on failure.
        devicePresenter.getPosInfo(selectedDevice);
    }

    /**
     * 判断位置相关数据是否已准备好
     * @return true, 已取到; 未取到返回false
     */
    private boolean isLocationReady() {
        // All three values must be non-empty and cityCode must not be "0". For example, latitude
        // "30.2" with cityCode "0" counts as not ready and triggers startLocation.
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(cityCode) && !"0".equals(cityCode);
    }

    @Override
    public void onCreateMerchantSuccess(String merchantNo) {
        DialogUtils.showTipDialog(context, getString(R.string.waring_tip), getString(R.string.create_new_merchant_success_tip),
                getString(R.string.ensure), (dialog, which) -> {
                    // After a merchant is created, the only button opens LoginActivity and closes
                    // this screen.
                    openActivity(LoginActivity.class);
                    finish();
                });
    }

    public void hideProgress() {
        LoadingUtils.dismiss();
    }

    @Override
    public void showDialogMessage(String message) {
        DialogUtils.showTipDialog(context, getString(R.string.waring_tip), message, getString(R.string.ensure), (dialog, which) -> dialog.dismiss());
    }

    @Override
    public void refreshBindList() {
        setRefreshing(false);
        // The list is read through BindPos.queryBindPosList for the current login account and user
        // id. A null or empty result shows the empty view.
        List<BindPos> pages = new BindPos().queryBindPosList(context, UserInfoUtils.getLoginAccount(this),
                UserInfoUtils.getUserId(this));
        if (pages != null && pages.size() > 0) {
            showBindPosList(pages);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onGetSnFail(String errorMessage) {
        hideProgress();
        if (!TextUtils.isEmpty(errorMessage)) {
            // A server message is preferred, and the default tip is shown when the message is
            // empty.
            ToastUtils.show(context, errorMessage);
        } else {
            ToastUtils.show(context, getString(R.string.open_to_getsn));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Bluetooth helper registered in initData and destroys the presenter.
        bluetoothHelper.release();
        devicePresenter.destroy();
    }

    @Override
    public void onBindListRefreshed() {
        setRefreshing(false);
        List<BindPos> pages = new BindPos().queryBindPosList(context, UserInfoUtils.getLoginAccount(this),
                UserInfoUtils.getUserId(this));
        if (pages != null && pages.size() > 0) {
            showBindPosList(pages);
            // Unlike refreshBindList, this also dismisses loading, but only when the list is
            // non-empty.
            LoadingUtils.dismiss();
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        // The add button and the empty view share one path: a network check, then
        // checkPermissionAndSearch.
        switch (v.getId()) {
            case R.id.titlebar1_title_right:
                //检查网络
                if (!NetworkUtils.isConnected(context)) {
                    LoadingUtils.dismiss();
                    ToastUtils.show(context, getString(R.string.network_not_connected));
                } else {
                    checkPermissionAndSearch();
                }
                break;
            case R.id.tv_not_bind_device:
                //检查网络
                if (!NetworkUtils.isConnected(context)) {
                    LoadingUtils.dismiss();
                    ToastUtils.show(context, getString(R.string.network_not_connected));
                } else {
                    checkPermissionAndSearch();
                }
                break;
            case R.id.titlebar1_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
