/*
 * Coordinates the setup screen, the binding data source, a Bluetooth search helper and the device
 * connect and init flows. Location results arrive through LocationCallBack; the view then loads
 * stored devices or starts a search, and a chosen device is either connected directly or
 * initialised and then checked for binding. attachView and start must run before anything else,
 * because they set view, dataSource and context. Most results coming back from background work are
 * posted to the main executor before they reach the view.
 */
package com.talnerel.wallet.pre_read_card;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BaseView;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.callback.FlowCallback;
import com.talnerel.payment.callback.ResultCallback;
import com.talnerel.payment.device.DeviceConnectFlow;
import com.talnerel.payment.device.DeviceInitFlow;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.ble.BleDeviceManager;
import com.talnerel.wallet.util.ble.DeviceSearchCallback;
import com.talnerel.wallet.util.ble.DeviceSearchListener2;

import java.util.ArrayList;

public class ReadCardPrePresenter implements ReadCardPreLogic, LocationHelper.LocationCallBack {

    private ReadCardPreView view;
    private ReadCardBinder dataSource;
    /**
     * Recreated on each searchDevices call. searchAndShowDevices unregisters the receiver that
     * call registered.
     */
    private BleDeviceManager bluetoothHelper;
    private Context context;


    /**
     * saveBindPos waits on a network request, so it is submitted to the background executor rather
     * than run on the caller's thread.
     */
    private void bindDeviceAsync(String sn, String cati, String typeNo, DevInfo device, String bluetooth) {
        ThreadManager.getInstance().getBackgroundExecutor().submit(() -> bindDevice(sn, cati, typeNo, device, bluetooth));
    }

    private void bindDevice(String sn, String cati, String typeNo, DevInfo info, String bluetooth) {
        // The device name becomes the "name" part of the stored "name&tag" value.
        dataSource.saveBindPos(sn, cati, typeNo, info.getName(), bluetooth, new BindDeviceCallback() {
            @Override
            public void onSuccess() {
                ThreadManager.getInstance().getMainExecutor().execute(() -> onDeviceBound(info));
            }

            @Override
            public void onFailure(String errMsg) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showError(errMsg));
            }
        });
    }

    private void showError(String message) {
        view.showError(message);
    }

    private void onDeviceBound(DevInfo device) {
        view.onDeviceBound(device);
    }


    /**
     * Cancels the running scan, collects what was found through finishSearch, and then unregisters
     * the receiver. An empty result is reported as a null list, which the view turns into a "not
     * found" toast.
     */
    private void searchAndShowDevices() {
        /**
         * 设备列表
         */
        bluetoothHelper.cancelSearch();
        bluetoothHelper.finishSearch(new DeviceSearchListener2() {
            @Override
            public void onNoDevices() {
                // hideLoading runs on the listener's own thread; only the list report is posted to
                // the main executor.
                view.hideLoading();
                ThreadManager.getInstance().getMainExecutor().execute(this::reportNoDevices);
            }

            @Override
            public void onDevicesFound(ArrayList<DevInfo> devices) {
                view.hideLoading();
                ThreadManager.getInstance().getMainExecutor().execute(() -> reportDevices(devices));
            }

            private void reportDevices(ArrayList<DevInfo> list) {
                view.onDevicesFound(list);
            }

            private void reportNoDevices() {
                view.onDevicesFound(null);
            }

        });
        bluetoothHelper.unregisterReceiver();
    }

    /**
     * Maps the three bind-check outcomes. A needed binding goes through the async server save
     * before card reading starts. A device with no stored binding and a device already bound both
     * go straight to onDeviceBound.
     */
    private void bindSavedDevice(DevInfo device) {
        dataSource.checkBindState(device, new DeviceCheckCallback() {
            @Override
            public void onBindRequired(String sn, String cati, String typeNo, DevInfo device, String bluetooth) {
                bindDeviceAsync(sn, cati, typeNo, device, bluetooth);
            }


            @Override
            public void onNotBound(DevInfo device) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> onDeviceBound(device));
            }


            @Override
            public void onAlreadyBound(DevInfo device) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> onDeviceBoundAgain(device));
            }
        });
    }


    private void onDeviceBoundAgain(DevInfo device) {
        view.onDeviceBound(device);
    }

    @Override
    public void startLocation() {
        // The view's showStatus opens the loading dialog, here with empty text, while the location
        // request runs.
        view.showStatus("");
        LocationHelper.getInstance().start();
    }

    @Override
    public void bindLocationCallback() {
        // Must be set before startLocation, otherwise onLocationSuc and onLocationFail from this
        // start are not delivered to this presenter.
        LocationHelper.getInstance().setCallBack(this);
    }


    @Override
    public void connectDevice(DevInfo device) {
        view.showStatus("正在连接设备");
        // The vendor is looked up by device name, and an empty result means the device is not
        // supported.
        String manufacturer = DeviceConnector.getVendor(device.getName());
        if ("".equals(manufacturer)) {
            view.showNoDevice();
            return;
        }
        // 开始连接设备
        DeviceConnectFlow flow = DeviceConnectFlow.getInstance();
        // init must come before connectDevice on the shared flow instance. Success starts card
        // reading through onDeviceBound, skipping the binding check.
        flow.init(context, device, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String statusDesc) {
                if (isSuccess) {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> onDeviceBound(device));
                } else {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> showInitError(statusDesc));
                }
            }
        });
        flow.connectDevice();
    }

    @Override
    public void start() {
        // Creates the data source and context; the search, connect, init and load methods all
        // depend on these.
        dataSource = new BindPosDataSource();
        context = BaseApp.getAppContext();
    }

    @Override
    public void attachView(BaseView baseView) {
        // The view must implement ReadCardPreView, otherwise this cast throws ClassCastException.
        view = (ReadCardPreView) baseView;
    }

    @Override
    public void searchDevices(boolean autoConnect) {
        view.showStatus("正在搜索可用设备");
        bluetoothHelper = new BleDeviceManager(context);
        bluetoothHelper.initAdapter();
        bluetoothHelper.registerReceiver();
        bluetoothHelper.startClassicSearch(new DeviceSearchCallback() {
            @Override
            public void onClassicResults(ArrayList<DevInfo> devices) {
                boolean isBleSupport = WalletUtils.hasBluetoothLe(context);
                if (isBleSupport && autoConnect) {
                    bluetoothHelper.startBleSearch();
                } else {
                    searchAndShowDevices();
                }
            }

            @Override
            public void onBleResults(ArrayList<DevInfo> devices) {
                searchAndShowDevices();
            }
        });
    }

    @Override
    public void initDevice(DevInfo device) {
        view.showStatus("正在初始化设备");
        String mainVendor = DeviceConnector.getVendor(device.getName());
        if ("".equals(mainVendor)) {
            view.showNoDevice();
            return;
        }
        // 创建必要信息
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(UrlUtils.getBaseUrl(context));
        baseInfo.setUserName(UserInfoUtils.getUserId(context));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(context));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // 开始初始化
        DeviceInitFlow flow = DeviceInitFlow.getInstance();
        flow.setup(context, baseInfo, device, mainVendor, new FlowCallback() {
            @Override
            public void onFlowResult(boolean isSuccess, String statusDesc) {
                if (isSuccess) { // 初始化设备成功
                    bindSavedDevice(device);
                } else { // 初始化设备失败
                    ThreadManager.getInstance().getMainExecutor().execute(() -> showInitError(statusDesc));
                }
            }

            @Override
            public void onFinish() {

            }
        });
        flow.connectDevice();
    }

    private void showInitError(String statusDesc) {
        view.showInitError(statusDesc);
    }

    @Override
    public void loadBoundDevices() {
        dataSource.queryBoundDevices(new DeviceSelectCallback() {
            @Override
            public void onBoundDevices(ArrayList<DevInfo> devices) {
                view.showDeviceSelect(devices);
            }


            @Override
            public void onSearchRequired() {
                view.onSearchNeeded();
            }
        });
    }

    @Override
    public void onLocationFail(String s) {
        // The failure text s is not logged or passed on; the view decides whether to retry or
        // continue.
        LogUtils.debug("ReadCardPre.P", "定位失败：");
        view.onLocationFailed();
    }

    @Override
    public void onLocationSuc(BDLocation bdLocation) {
        // Coordinates are passed as decimal strings through String.valueOf, so 31.2 becomes
        // "31.2".
        String lat = String.valueOf(bdLocation.getLatitude());
        String lon = String.valueOf(bdLocation.getLongitude());
        view.onLocationReceived(lat, lon, bdLocation.getCityCode());
    }
}
