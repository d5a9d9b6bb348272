/*
 * Does the background work for the bind screen and reports each result back through
 * BindDeviceView. Location comes from the shared LocationHelper; this object registers as its
 * callback in onStart, so onStart must run before startLocation. Server calls for the brand list,
 * terminal binding and merchant creation run on ThreadManager's IO executor. Brand-list and
 * device-read results are posted to the main executor. Bind and merchant results are sent to the
 * view from the IO thread, and the activity posts them on. Brand data comes from the BrandPrefs
 * cache when it was synced recently; otherwise it is fetched and saved there.
 */
package com.talnerel.wallet.activity.auth.binddevice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.talnerel.base.BaseApp;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.wallet.bean.Customer;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.payment.callback.TransResultCallback;
import com.talnerel.payment.device.DeviceSnFetcher;
import com.talnerel.wallet.R;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.wallet.bean.NewCustomerBean;
import com.talnerel.wallet.util.BrandPrefs;
import com.talnerel.wallet.util.WalletUtils;

import java.util.List;

import org.json.JSONObject;

public class BindDevicePresenterImpl implements BindDevicePresenter, LocationHelper.LocationCallBack {
    private String TAG = BindDevicePresenterImpl.class.getName();

    /**
     * These fields copy the last location fix before it is forwarded to the view.
     */
    private String latitude = "";
    private String longitude = "";
    private String cityCode = "";

    private BindDeviceView view;

    private Context context;

    private LocationClient locationClient;

    public BindDevicePresenterImpl(Context context, BindDeviceView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * 新增并绑定商户信息
     *
     * @param sn        终端号
     * @param longitude 经度
     * @param latitude  纬度
     * @param cityCode  城市编码
     * @param ip        IP地址
     */
    private void createMerchant2(String sn, String longitude, String latitude, String cityCode, String ip) {
        // Runs on the IO executor. It sends one request that creates the merchant and binds the
        // terminal; only code "00" counts as success.
        try {
            // 发送请求，创建商户并绑定手刷
            String result = ServerRequests.bindAndCreateCustomer(
                    context,
                    UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context),
                    "",
                    sn,
                    longitude,
                    latitude,
                    cityCode,
                    ip
            );
            // An empty reply is reported as the generic HTTP error.
            if (TextUtils.isEmpty(result)) {
                //提示用户
                view.showCreateMerchantError(context.getString(R.string.http_error2));
                return;
            }

            HttpClientBean baseBean = new Gson().fromJson(result, HttpClientBean.class);
            if (baseBean == null || TextUtils.isEmpty(baseBean.getCode())) {
                //提示用户
                view.showCreateMerchantError(MaskUtils.chooseNonEmpty(baseBean.getMsg(), context.getString(R.string.http_error2)));
                return;
            }

            LogUtils.debug(TAG, "添加并绑定商户返回数据：" + new Gson().toJson(baseBean));

            // Any code other than "00" shows the server's message, or the generic error when that
            // message is empty.
            if (!"00".equals(baseBean.getCode())) {
                //提示用户
                view.showCreateMerchantError(MaskUtils.chooseNonEmpty(baseBean.getMsg(), context.getString(R.string.http_error2)));
                return;
            }

            // customerNo stays null when mobileData is empty or does not parse to a bean, but the
            // view is still told that creation succeeded.
            String customerNo = null;
            if (!TextUtils.isEmpty(baseBean.getMobileData())) {
                LogUtils.debug(TAG, String.format("新商户信息为：%s", baseBean.getMobileData()));
                NewCustomerBean newBean = new Gson().fromJson(baseBean.getMobileData(), NewCustomerBean.class);
                if (newBean != null) {
                    customerNo = newBean.getCustomerNo();

                    Customer customer = new Customer();
                    customer.setUsername(UserInfoUtils.getUserId(context));
                    customer.setCustomerNo(newBean.getCustomerNo());
                    customer.setPartnerNo(newBean.getPosPartnerNo());
                    // The new customer is saved locally before the view is notified.
                    customer.addToDataBase(context);
                }
            }
            // 通知页面商户绑定成功
            view.onMerchantCreated(customerNo);
        } catch (Exception e) {
            // Any exception, including a parse failure of the reply, ends in the generic HTTP
            // error.
            LogUtils.verbose(TAG, "新增商户异常：" + Log.getStackTraceString(e));
            view.showCreateMerchantError(context.getString(R.string.http_error2));
        }
    }

    /**
     * 绑定设备
     *
     * @param posInfo 连接到的设备
     * @param extra   位置信息
     */
    private void bindDeviceRequest(Pos posInfo, MyExtra extra) {
        try {
            // For example, an identifier of "1234" is sent as typeNo "android:1234".
            String typeNo = "android:" + posInfo.getIdentifier();

            String httpResult = ServerRequests.bindPos(
                    context,
                    UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context),
                    posInfo.getSn(),
                    posInfo.getName(),
                    typeNo,
                    extra);
            HttpClientBean baseBean = WalletUtils.gsonInstance().fromJson(httpResult, HttpClientBean.class);
            // A null bean or a blank code is treated as a failed bind.
            if (baseBean == null || TextUtils.isEmpty(baseBean.getCode())) {
                //提示用户
                view.showBindError("设备绑定失败");
                return;
            }
            LogUtils.debug(TAG, String.format("绑定设备返回数据：%s", new Gson().toJson(baseBean)));
            // "00" means bound, "06" means the terminal needs a new merchant first, and every
            // other code is an error.
            switch (baseBean.getCode()) {
                case "00":
                    LogUtils.debug(TAG, "绑定设备成功");

                    // The partner number is saved only when the data text contains the key. If it
                    // is not a top-level field, getString throws, and the catch reports pos_error.
                    if (baseBean.getMobileData() != null && baseBean.getMobileData().contains("posPartnerNo")) {
                        JSONObject partner = new JSONObject(baseBean.getMobileData());
                        UserInfoUtils.setPlatFormCode(context, partner.getString("posPartnerNo"));
                    }
                    view.onDeviceBound(posInfo);
                    break;
                case "06":
                    LogUtils.debug(TAG, "提示用户新设备需要新增商户");
                    view.showAddMerchantPrompt(baseBean.getMsg());
                    break;
                default:
                    String msg = baseBean.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        // When the server message contains the bind_pos_gt_msg text, the second
                        // hint is appended after a comma. An empty message falls back to
                        // bind_pos_gt_msg itself.
                        if (msg.contains(context.getString(R.string.bind_pos_gt_msg))) {
                            msg = msg + "," + context.getString(R.string.bind_pos_gt_two_msg);
                        }
                    }
                    //提示用户
                    view.showBindError(MaskUtils.chooseNonEmpty(msg, BaseApp.getAppContext().getString(R.string.bind_pos_gt_msg)));
                    break;
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "绑定设备异常：" + Log.getStackTraceString(e));
            view.showBindError(context.getString(R.string.pos_error));
        }
    }

    /**
     * 在后台线程从服务器请求品牌列表
     */
    private void loadBrandList2() {
        // Runs on the IO executor. An empty reply or an exception gives the view no callback at
        // all.
        try {
            String result = ServerRequests.findMposMobileModelList(context,
                    UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context),
                    UserInfoUtils.getMerKey(context));
            if (!TextUtils.isEmpty(result)) {
                HttpClientBean httpResBean = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);
                List<MobileBrandBean> costList = null;
                // The code is trimmed before comparison, so " 00 " also counts as success.
                if (httpResBean.getCode() != null && "00".equals(httpResBean.getCode().trim())) {
                    costList = JSON.parseArray(httpResBean.getMobileData(), MobileBrandBean.class);
                }
                // When the code is not "00", costList stays null and the no-cache callback runs
                // instead.
                if (costList != null) {
                    BrandPrefs.saveBrandList(context, costList);
                    // The list is saved before posting, so notifyCachedBrands reads the freshly
                    // stored brands.
                    ThreadManager.getInstance().getMainExecutor().execute(() -> notifyCachedBrands());
                } else {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> notifyNoBrandCache());
                }
            }
        } catch (Exception e) {
            LogUtils.verbose(TAG, "获取BLE列表异常：" + Log.getStackTraceString(e));
        }
    }

    private void notifyCachedBrands() {
        // Both notify methods report whether this phone's brand is enabled; they differ only in
        // which view callback receives the result.
        view.onBleCacheDone(BrandPrefs.isBrandEnabled(context, Build.BRAND));
    }

    private void notifyNoBrandCache() {
        view.onBleCheckDone(BrandPrefs.isBrandEnabled(context, Build.BRAND));
    }

    @Override
    public void startLocation() {
        // The result arrives later through onLocationSuc or onLocationFail, and only if onStart
        // registered this object as the callback.
        view.showCountdown(60);
        LocationHelper.getInstance().start();
    }

    /**
     * 注册位置信息回调
     */
    public void registerLocationCallback() {
        // Sets this presenter as the callback on the shared LocationHelper instance.
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void bindDevice(DevInfo dev) {
        view.showCountdown(60);
        DeviceSnFetcher fetcher = DeviceSnFetcher.getInstance();
        // configure must run before startConnect. The callback moves both the success and failure
        // results to the main executor before touching the view.
        fetcher.configure(context, dev, new TransResultCallback() {

            private void notifyPosFound(Pos pos) {
                view.onPosFound(pos);
            }

            private void notifyFailure(String bar) {
                view.showErrorMessage(bar);
            }

            @Override
            public void onResult(boolean bl, String bar, String id, String name, String sn) {
                if (bl) {
                    Pos info = new Pos();
                    info.setIdentifier(id);
                    info.setName(name);
                    info.setSn(sn);
                    ThreadManager.getInstance().getMainExecutor().execute(() -> notifyPosFound(info));
                } else {
                    ThreadManager.getInstance().getMainExecutor().execute(() -> notifyFailure(bar));
                }
            }
        });
        fetcher.startConnect();
    }

    @Override
    public void bindTerminal(Pos pos, MyExtra extra) {
        view.showCountdown(60);
        ThreadManager.getInstance().getIoExecutor().submit(() -> bindDeviceRequest(pos, extra));
    }

    @Override
    public void loadBrandList() {
        view.showCountdown(60);
        // A recent sync uses the cached brand flag synchronously; otherwise the list is fetched in
        // the background.
        if (BrandPrefs.isSyncedRecently(context)) {
            boolean flag = BrandPrefs.isBrandEnabled(context, Build.BRAND);
            //使用本地缓存信息
            view.onBleCacheDone(flag);
        } else {
            //从后台请求最新品牌列表
            ThreadManager.getInstance().getIoExecutor().submit(() -> loadBrandList2());
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLocationFail(String msg) {
        LogUtils.debug(TAG, "定位失败：");
        if (locationClient != null) {
            locationClient.stop();
        }
        //通知页面 定位失败
        view.showLocationFailDialog();
    }

    @Override
    public void onLocationSuc(BDLocation bdLoc) {
        // Coordinates are turned into text with String.valueOf, for example 31.2 becomes "31.2".
        latitude = String.valueOf(bdLoc.getLatitude());
        longitude = String.valueOf(bdLoc.getLongitude());
        cityCode = bdLoc.getCityCode();
        //通知页面
        view.onLocationUpdated(latitude, longitude, cityCode);
    }

    @Override
    public void onStart() {
        //添加定位信息回调
        registerLocationCallback();
    }

    @Override
    public void stopLocation() {
        LocationHelper.getInstance().stop();
    }

    @Override
    public void createMerchant(String sn, String longitude, String latitude, String cityCode, String ip) {
        view.showCountdown(60);
        // Shows the countdown first, then runs the request on the IO executor, where its result
        // calls the view back.
        ThreadManager.getInstance().getIoExecutor().submit(() -> createMerchant2(sn, longitude, latitude, cityCode, ip));
    }

}
