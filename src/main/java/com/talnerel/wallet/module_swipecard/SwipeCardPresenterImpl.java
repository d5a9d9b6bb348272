/*
 * Presenter for a card-swipe screen: it passes view requests to a model, the HTTP API, a location
 * helper, a Bluetooth search manager and device connection singletons, and sends each result back
 * to the SwipeCardView. Work started on the worker executor goes back through the main executor
 * before it touches the view, and RxJava subscriptions are added to the base presenter's
 * disposables so that resetState can clear them. Location runs as init, then onLocationSuc, then
 * loadSystemCityCode, which maps Baidu's adCode to a system city code. A chosen device goes
 * through bindDeviceItem, then checkBluetoothDevice, then bindBluetoothDevice when the model asks
 * for an upload. Card limits are cached in CardAmountStore and fetched again only when one of them
 * is empty.
 */
package com.talnerel.wallet.module_swipecard;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.LoadingUtils;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.entity.OnOffKeyType;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.BaseCustomerInfoBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodBean;
import com.talnerel.http.entity.array_method.CustomerArrayMethodParam;
import com.talnerel.http.entity.honghao.HongbaoActivityInfo;
import com.talnerel.http.entity.honghao.HongbaoActivityParam;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.location.FindSysCityCodeParam;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.core.manager.DeviceConnector;
import com.talnerel.payment.callback.FlowCallback;
import com.talnerel.payment.callback.ResultCallback;
import com.talnerel.payment.device.DeviceConnectFlow;
import com.talnerel.payment.device.DeviceInitializer;
import com.talnerel.payment.entity.BaseInfo;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SelectedDeviceCallback;
import com.talnerel.wallet.util.BrandPrefs;
import com.talnerel.wallet.util.WalletUtils;
import com.talnerel.wallet.util.ble.BleDeviceManager;
import com.talnerel.wallet.util.ble.DeviceListCallback;
import com.talnerel.wallet.util.ble.DeviceSearchCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SwipeCardPresenterImpl extends BasePresenterImpl implements SwipeCardPresenter,LocationHelper.LocationCallBack{
    private static final String TAG = "z";

    /**
     * The three card limits are kept as strings; an empty string means "not loaded", and
     * stopSearch fetches again if any one of them is empty.
     */
    private String mcCardAmount = "";
    private String icCardAmount = "";
    private String certCardAmount = "";
    /**
     * latitude, longitude, cityCode and address are set by onLocationSuc and read later by the
     * loadSystemCityCode callbacks; they stay null until the first fix arrives.
     */
    private String latitude;
    private String longitude;
    private String cityCode;
    private String address;
    private Context context;
    private SwipeCardView view;
    private SwipeCardModel model;
    private CardAmountStore cardAmountStore;
    /**
     * A new manager is created on each setSearching call; until then it is null, which is why
     * resetState checks it before unregistering the receiver.
     */
    private BleDeviceManager bleSearcher;

    //构造方法
    public SwipeCardPresenterImpl(Context context, SwipeCardView view) {
        this.context = context;
        this.view = view;
        // The model gets the same context as the presenter; the card amount store is the shared
        // instance from its factory.
        this.model = new SwipeCardModelImpl(context);
        this.cardAmountStore = CardAmountStoreFactory.getInstance();
    }

    @Override
    public void loadBindDevices() {
        LogUtils.debug(TAG, "获取到账方式");
        view.showStep(30);
        CustomerArrayMethodParam param = new CustomerArrayMethodParam(
                UserInfoUtils.getUserId(context),
                UserInfoUtils.getLoginKey(context),
                UserInfoUtils.getMerchantCode(context),
                "getT0T1Info"
        );
        // Requests the T0/T1 info for the current user, login key and merchant code; on failure it
        // falls back to refreshCoupons, which loads insurance data through the model instead.
        HttpApiManager.getInstance().getT0T1Info(param, new BaseCallbackObserver<CustomerArrayMethodBean>(context) {
            @Override
            public void onNext(CustomerArrayMethodBean arrayMethod) {view.showArrayMethod(arrayMethod);
            }

            @Override
            public void onError(Throwable e) {refreshCoupons();
            }
        });
    }

    //打开设备
    @Override
    public void selectDevice(DevInfo device){
        LogUtils.debug(TAG, "开始打开设备");
        // Both branches clear the view with showEmpty first; the returned data is shown as a
        // Bluetooth name on success and as a serial number on failure.
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onResult(boolean success, String data) {
                // onResult may arrive off the main executor, so the view update is posted there.
                ThreadManager.getInstance().getMainExecutor().execute(() -> showResult(success, data));
            }
            private void showResult(boolean success, String data) {
                if (success) {
                    view.showEmpty();
                    view.showBluetoothName(data);
                } else {
                    view.showEmpty();
                    view.showSerialNumber(data);
                }
            }
        };
        // The flow must be given the device and callback (init) before connectDevice is called.
        DeviceConnectFlow connectFlow = DeviceConnectFlow.getInstance();
        connectFlow.init(context, device, callback);
        connectFlow.connectDevice();

    }

    @Override
    public void startSearch(){
        LogUtils.debug(TAG, "获取前置数据(红包)");
        // Requests the red packet activity of type "QUICK_PASS", with the user id, login key and
        // merchant code set on the param.
        HongbaoActivityParam param = new HongbaoActivityParam("QUICK_PASS");
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        HttpApiManager.getInstance().getHongbaoActivity(param, new BaseCallbackObserver<HongbaoActivityInfo>(context) {
            @Override
            public void onNext(HongbaoActivityInfo activity) {
                // The activity is shown only when it is non-null and has both a minimum and a
                // maximum amount; a null activity, either amount empty, or an error all show the
                // placeholder.
                if (activity == null) {
                    view.showPlaceholder();
                } else if (TextUtils.isEmpty(activity.getRedPacketMinAmt())
                        || TextUtils.isEmpty(activity.getRedPacketMaxAmt())) {
                    view.showPlaceholder();
                } else {
                    view.showRedPacketActivity(activity);
                }}
            @Override
            public void onError(Throwable e) {
                view.showPlaceholder();
            }});}

    @Override
    public void resetState() {
        // The order is: stop the Bluetooth receiver if a search was ever started, dispose pending
        // Rx requests, then stop location updates.
        if (bleSearcher != null) {
            bleSearcher.unregisterReceiver();
        }
        clearDisposables();
        stopLocation();
    }

    /**
     * 取消定位
     */
    public void stopLocation() {
        LocationHelper.getInstance().stop();
    }


    @Override
    public void saveBluetooth(String type, String userPhoneModel) {
        LogUtils.debug(TAG, "获取现金券");
        view.showStep(120);
        // The cash coupon query runs on the worker executor; its callbacks post their view updates
        // back.
        ThreadManager.getInstance().getWorkExecutor().submit(() -> queryCashCoupon(type, userPhoneModel));
    }

    @Override
    public void init() {
        view.showStep(20);
        // The callback is set before start so that the first fix reaches onLocationSuc.
        LocationHelper.getInstance().setCallBack(this);
        LocationHelper.getInstance().start();
    }

    @Override
    public void onLocationSuc(BDLocation location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        cityCode = location.getCityCode();
        address = location.getAddrStr();
        String adCode = location.getAdCode();

        // The fix is treated as failed if adCode, latitude or longitude is empty or "0"; otherwise
        // only adCode is sent on, for example "123456" leads to loadSystemCityCode("123456").
        if (TextUtils.isEmpty(adCode) || "0".equals(adCode) || TextUtils.isEmpty(latitude) || "0".equals(latitude) || TextUtils.isEmpty(longitude) || "0".equals(longitude)) {
            // The empty message is not used: onLocationFail only logs and shows the
            // no-bound-device state.
            onLocationFail("");
        } else {
            LogUtils.debug(TAG, "百度adCode：" + location.getAdCode());
            loadSystemCityCode(adCode);
        }}

    @Override
    public void onLocationFail(String errorMsg) {
        LogUtils.debug(TAG, "定位失败：");
        view.showNoBindDevice();
    }

    @Override
    public void checkBind() {
        // This only registers the presenter as the location callback again; it does not start
        // location updates.
        LocationHelper.getInstance().setCallBack(this);
    }

    //检查到账方式
    @Override
    public void bindDevice(String isAutoWithdraw, String freeServiceFeeTimesCtrl, String manualAllowed, String settleParam, String cashParam) {
        // Of the five arguments only manualAllowed and cashParam are read, and each switch is on
        // only for the exact string "Y"; "y", empty or null give false.
        LogUtils.debug(TAG, "比较到账方式");
        //T0开关
        boolean T0 = "Y".equals(manualAllowed);
        //T1开关
        boolean T1 = "Y".equals(cashParam);
        // setSwitches takes T1 first and T0 second.
        view.setSwitches(T1,T0);
    }

    @Override
    public void queryInsurance(){
        RequestParam requestParam = new RequestParam();
        // Sends an empty RequestParam as JSON, runs on the io scheduler and is observed on the
        // Android main thread; the observer gets the application context, not the presenter's
        // context.
        HttpApiManager.getInstance()
                .getApiService()
                .getBaseCustomerInfo(requestParam.toRequestBodyByJson(Boolean.TRUE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseCallbackObserver<ResponseBean<BaseCustomerInfoBean>>(BaseApp.getAppContext()) {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Keeps the subscription so that resetState can dispose it if the screen
                        // is reset before the reply.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBean<BaseCustomerInfoBean> data) {
                        // Both outcomes dismiss the loading indicator before they update the view.
                        LoadingUtils.dismissLoading();
                        view.showCustomerInfo(data.getMobileData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingUtils.dismissLoading();
                        view.showEmptyState();
                    }
                });

    }

    @Override
    public void onInsuranceLoaded(InsuranceBean insurance) {
        // Picks one of three states: DISABLED clears the display, OPENED shows the insurance, and
        // any other key value shows the insurance policy.
        if (insurance.getOnOffKey() == OnOffKeyType.DISABLED) {
            view.clearDisplay();
        } else if (OnOffKeyType.OPENED == insurance.getOnOffKey()) {
            view.showInsurance(insurance);
        } else {
            view.showInsurancePolicy(insurance);
        }
    }


    @Override
    public void bindDeviceItem(DevInfo device) {
        LogUtils.debug(TAG, "初始化设备");
        view.showStep(120);
        // The vendor is derived from the device name; if no vendor matches, the view is cleared
        // and no initialization is started.
        String vendor = DeviceConnector.getVendor(device.getName());
        if (TextUtils.isEmpty(vendor)) {
            view.showEmpty();
            return;
        }

        // BaseInfo carries the base URL and the user credentials that the initializer needs for
        // its own requests.
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setBaseUrl(UrlUtils.getBaseUrl(context));
        baseInfo.setUserName(UserInfoUtils.getUserId(context));
        baseInfo.setLoginKey(UserInfoUtils.getLoginKey(context));
        baseInfo.setCustomerNo(UserInfoUtils.getMerchantCode(context));

        DeviceInitializer initializer = DeviceInitializer.getInstance();
        // configure must run before startConnect. On success the Bluetooth check starts directly
        // on the callback's thread; only the failure warning is posted to the main executor.
        initializer.configure(context, baseInfo, device, vendor, new FlowCallback() {
            @Override
            public void onFlowResult(boolean success, String data) {
                if (success) {
                    checkBluetoothDevice(device);
                } else {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> showWarning(data));
                }
            }

            @Override
            public void onFinish() {

            }

            private void showWarning(String data) {
                view.showWarning(data);
            }
        });
        initializer.startConnect();
    }

    //查看是否选择了设备
    @Override
    public void loadBluetoothList(){
        LogUtils.debug(TAG, "是否选择了设备?");
        // The model reports either the selected POS, which is shown, or that none is selected,
        // which leads to showSuccess.
        model.getSelectedPos(new SelectedDeviceCallback() {
            @Override
            public void onSelected(Pos posInfo) {
                view.showPos(posInfo);
            }

            @Override
            public void onNoneSelected() {
                view.showSuccess();
            }
        });
    }

    //选择设备
    @Override
    public void reload(){
        LogUtils.debug(TAG, "选择设备");
        // The model returns the already bound devices to list, or asks for the search dialog when
        // a search is needed.
        model.checkBindDevices(new DeviceSelectCallback() {
            @Override
            public void onBoundDevices(ArrayList<DevInfo> deviceList) {
                view.showDeviceList(deviceList);
            }
            @Override
            public void onSearchRequired() {
                view.showSearchDialog();
            }
        });
    }

    @Override
    public void refreshCoupons() {
        LogUtils.debug(TAG, "获取保险信息");
        // Both insurance callbacks update the view directly, without a hop to the main executor.
        model.loadInsurance(new InsuranceCallback() {
            @Override
            public void onSuccess(InsuranceBean parseResponse) {
                view.showInsuranceDetail(parseResponse);
            }

            @Override
            public void onFailure(String reason) {
                view.showRemark(reason);
            }
        });
    }

    public void loadSystemCityCode(String adCode) {
        FindSysCityCodeParam findSystemCityCodeParam = new FindSysCityCodeParam(UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context), UserInfoUtils.getMerchantCode(context), adCode);
        // The view receives latitude, longitude, Baidu's city code, the system city code and the
        // address.
        HttpApiManager.getInstance().findSysCityCode(findSystemCityCodeParam, new BaseCallbackObserver<String>(context){
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so that resetState can dispose the lookup.
                addDisposable(d);
            }

            @Override
            public void onNext(String cityCode) {
                // The parameter cityCode shadows the field, which is why the field is reached
                // through SwipeCardPresenterImpl.this below. An empty reply falls back to the
                // first four characters of adCode, for example "123456" gives "1234".
                if (TextUtils.isEmpty(cityCode)) {
                    cityCode = adCode.substring(0, 4);
                }
                LogUtils.debug(TAG, "获取系统citycode：" + cityCode);
                view.onLocationReceived(latitude, longitude, SwipeCardPresenterImpl.this.cityCode, cityCode, address);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.verbose(TAG, "获取系统citycode：" + Log.getStackTraceString(e));
                // An error uses the same four-character fallback; in both paths adCode must have
                // at least four characters for substring to succeed.
                view.onLocationReceived(latitude, longitude, SwipeCardPresenterImpl.this.cityCode, adCode.substring(0, 4), address);
            }});}

    @Override
    public void setSearching(boolean includeBle){
        LogUtils.debug(TAG, "搜索设备");
        // Each call builds a new manager, and the adapter is initialized and the receiver
        // registered before the classic search starts.
        bleSearcher = new BleDeviceManager(context);
        bleSearcher.initAdapter();
        bleSearcher.registerReceiver();
        bleSearcher.startClassicSearch(new DeviceSearchCallback() {
            @Override
            public void onClassicResults(ArrayList<DevInfo> devices) {
                // BLE search follows the classic search only if the phone supports Bluetooth LE
                // and the caller asked for it; otherwise the search ends here. The lists passed in
                // are not read here, because finishSearch supplies the final list.
                if (WalletUtils.hasBluetoothLe(context) && includeBle) {
                    bleSearcher.startBleSearch();
                } else {
                    onSearchFinished();
                }}

            @Override
            public void onBleResults(ArrayList<DevInfo> devices) {
                onSearchFinished();
            }});}

    @Override
    public void stopSearch() {
        String tag = TAG;
        LogUtils.debug(tag, "获取商户额度信息");

        // The three limits are read from the cache; if any is empty the quota is fetched on the
        // worker executor, otherwise the cached values are shown at once.
        mcCardAmount = cardAmountStore.getString("mc_card_amount", "");
        icCardAmount = cardAmountStore.getString("ic_card_amount", "");
        certCardAmount = cardAmountStore.getString("cert_card_amount", "");

        if (TextUtils.isEmpty(mcCardAmount) || TextUtils.isEmpty(icCardAmount) ||
                TextUtils.isEmpty(certCardAmount)) {
            ThreadManager.getInstance().getWorkExecutor().submit(() -> loadCreditInfo());
        } else {
            LogUtils.debug(tag, String.format("IC卡：%s，MC卡：%s，认证卡：%s", icCardAmount, mcCardAmount, certCardAmount));
            view.showCardLimit(mcCardAmount, icCardAmount, certCardAmount);
        }
    }

    //获取额度信息
    private void loadCreditInfo() {
        model.queryQuota(new QuotaCallback() {

            @Override
            public void onSuccess(MyQuotaBean parseAmount) {
                // The customer type level chooses the quota section: "22" uses the base customer,
                // "33" the auth customer and "44" the TAuth customer. The cert amount always comes
                // from the auth card's single credit limit.
                switch (UserInfoUtils.getCustomerTypeLevel(context)) {
                    case "22":
                        mcCardAmount = (parseAmount.getBaseCustomer().getMagneticCard());
                        icCardAmount = (parseAmount.getBaseCustomer().getCreditCard().getSingle());
                        certCardAmount = (parseAmount.getAuthCard().getCreditCard().getSingle());
                        break;
                    case "33":
                        mcCardAmount = (parseAmount.getAuthCustomer().getMagneticCard());
                        icCardAmount = (parseAmount.getAuthCustomer().getCreditCard().getSingle());
                        certCardAmount = (parseAmount.getAuthCard().getCreditCard().getSingle());
                        break;
                    case "44":
                        mcCardAmount = (parseAmount.getTAuthCustomer().getMagneticCard());
                        icCardAmount = (parseAmount.getTAuthCustomer().getCreditCard().getSingle());
                        certCardAmount = (parseAmount.getAuthCard().getCreditCard().getSingle());
                        break;
                    default:
                        // Any other level gets "0" for all three limits; since "0" is not empty,
                        // these values are cached and stopSearch will not fetch them again.
                        mcCardAmount = "0";
                        icCardAmount = "0";
                        certCardAmount = "0";
                }

                // The limits are written and committed before the view is updated, so the next
                // stopSearch call can use the cache.
                cardAmountStore.putString("mc_card_amount", mcCardAmount);
                cardAmountStore.putString("ic_card_amount", icCardAmount);
                cardAmountStore.putString("cert_card_amount", certCardAmount);
                cardAmountStore.commit();
                ThreadManager.getInstance().getMainExecutor().execute(() -> showOpenInfo());
            }

            @Override
            public void onFailure(String data) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showMessage(data));
            }

            private void showMessage(String data) {
                view.showMessage(data);
            }


            private void showOpenInfo() {
                view.showCardLimit(mcCardAmount, icCardAmount, certCardAmount);
            }

        });
    }

    @Override
    public void refreshQuota() {
        LogUtils.debug(TAG, "获取BLE列表");
        view.showStep(120);
        // If the brand list was synced recently, the button state comes straight from the stored
        // list for this phone's Build.BRAND; otherwise the list is fetched on the worker executor.
        if (BrandPrefs.isSyncedRecently(context)) {
            boolean isSupported = BrandPrefs.isBrandEnabled(context, Build.BRAND);
            view.setButtonEnabled(isSupported);
        } else {
            ThreadManager.getInstance().getWorkExecutor().submit(() -> fetchBleListOrNotify());
        }
    }
    /**
     * Runs when the model returns no brand list, so the progress visibility is judged from
     * whatever brand data was stored before.
     */
    private void reportBrandUnsupported() {
        view.setProgressVisible(BrandPrefs.isBrandEnabled(context, Build.BRAND));
    }

    private void reportBrandSupported() {
        view.setButtonEnabled(BrandPrefs.isBrandEnabled(context, Build.BRAND));
    }

    private void fetchBleListOrNotify() {
        // queryBrandList returns its result directly on this worker thread. A non-null list, even
        // an empty one, is saved before the brand check is posted, so the check sees the new list.
        List<MobileBrandBean> brandList = model.queryBrandList();
        if (brandList != null) {
            BrandPrefs.saveBrandList(context, brandList);
            ThreadManager.getInstance().getMainExecutor().execute(this::reportBrandSupported);
        } else {
            ThreadManager.getInstance().getMainExecutor().execute(this::reportBrandUnsupported);
        }
    }

    private void onSearchFinished() {
        LogUtils.debug(TAG, "搜索设备完成");
        // The order is: cancel discovery, collect the results through finishSearch, then
        // unregister the receiver.
        bleSearcher.cancelSearch();
        bleSearcher.finishSearch(new DeviceListCallback() {

            @Override
            public void onEmpty() {
                // Each result branch calls showEmpty directly and then posts the candidate list;
                // an empty result passes null to showCandidateDevices.
                view.showEmpty();
                ThreadManager.getInstance().getMainExecutor().execute(() -> showEmptyDevices());
            }

            @Override
            public void onDevicesFound(ArrayList<DevInfo> list) {
                view.showEmpty();
                ThreadManager.getInstance().getMainExecutor().execute(() -> showDevices(list));
            }
            private void showEmptyDevices() {
                view.showCandidateDevices(null);
            }
            private void showDevices(ArrayList<DevInfo> list) {
                view.showCandidateDevices(list);
            }});
        bleSearcher.unregisterReceiver();
    }

    //添加蓝牙ID
    private void addBluetoothDevice(String type, String userPhoneModel, String manualAllowed, DevInfo device, String bleAddress) {
        LogUtils.debug(TAG, "添加蓝牙ID");
        // The upload is handed to the worker executor; bindBluetoothDevice posts its results back
        // to the main executor.
        ThreadManager.getInstance().getWorkExecutor().submit(new Runnable() {
            @Override
            public void run() {
                bindBluetoothDevice(type, userPhoneModel, manualAllowed, device, bleAddress);
            }
        });
    }

    //检查蓝牙ID
    private void checkBluetoothDevice(DevInfo device) {
        LogUtils.debug(TAG, "检查蓝牙ID");
        // There are three outcomes: if a bind is needed, the Bluetooth info is uploaded; if the
        // device is already bound or not bound, the device is shown as selected in both cases.
        model.checkBluetoothSync(device, new DeviceCheckCallback() {
            @Override
            public void onBindRequired(String type, String userPhoneModel, String manualAllowed, DevInfo devInfo, String bleAddress) {
                addBluetoothDevice(type, userPhoneModel, manualAllowed, devInfo, bleAddress);
            }

            @Override
            public void onAlreadyBound(DevInfo devInfo) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showDevice(devInfo));
            }

            @Override
            public void onNotBound(DevInfo devInfo) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showDeviceAlt(devInfo));
            }
            private void showDeviceAlt(DevInfo devInfo) {
                view.showSelectedDevice(devInfo);
            }
            private void showDevice(DevInfo devInfo) {
                view.showSelectedDevice(devInfo);
            }
        });
    }

    private void bindBluetoothDevice(String type, String userPhoneModel, String manualAllowed, DevInfo device, String bleAddress) {
        // Only the device name is taken from DevInfo; on success the same device is shown as
        // selected, and on failure the returned string is shown as an error.
        model.uploadBluetoothInfo(type, userPhoneModel, manualAllowed, device.getName(), bleAddress, new BindDeviceCallback() {
            @Override
            public void onSuccess() {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showDevice(device));
            }


            private void showDevice(DevInfo device) {
                view.showSelectedDevice(device);
            }


            @Override
            public void onFailure(String bleAddress) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> showAddress(bleAddress));
            }
            private void showAddress(String bleAddress) {
                view.showError(bleAddress);
            }

        });
    }

    private void queryCashCoupon(String type, String userPhoneModel) {
        // A successful coupon query posts showRetry through the main executor, while a failed one
        // posts showNoDevice through AsyncExecutor.
        model.queryCashCoupon(type, userPhoneModel, new CashCouponCallback() {
            @Override
            public void onSuccess() {
                ThreadManager.getInstance().getMainExecutor().execute(() -> view.showRetry());
            }

            @Override
            public void onFailure() {
                AsyncExecutor.post(() -> showNoDevice());
            }

            private void showNoDevice() {
                view.showNoDevice();
            }
        });
    }

}
