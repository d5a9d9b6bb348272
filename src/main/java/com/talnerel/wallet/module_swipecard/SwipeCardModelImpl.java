/*
 * Serves the swipe-card screen's data from two sources: local BindPos and Pos records for the
 * signed-in user and merchant, and server calls. The server calls carry the user id, login key and
 * merchant code, read fresh from UserInfoUtils on every call. Insurance and quota go through
 * HttpApiManager and answer later through observer callbacks. The coupon, voucher, brand-list and
 * Bluetooth-upload calls get the server reply as a string from ServerRequests and decide on the
 * spot, treating a code of "00" as success. The device checks never touch the network; they
 * compare the bound list with stored Bluetooth strings that carry "android:" or "iOS:" markers.
 */
package com.talnerel.wallet.module_swipecard;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.api.RequestParam;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.insurance.InsuranceBean;
import com.talnerel.http.entity.insurance.InsuranceParam;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.wallet.bean.MobileBrandBean;
import com.talnerel.wallet.bean.VoucherBean;
import com.talnerel.wallet.module_swipecard.callback.BindDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceCheckCallback;
import com.talnerel.wallet.module_swipecard.callback.DeviceSelectCallback;
import com.talnerel.wallet.module_swipecard.callback.InsuranceCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SelectedDeviceCallback;
import com.talnerel.wallet.module_swipecard.callback.VoucherQueryCallback;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Model layer for swipe card features. Handles insurance, quota and voucher queries and Bluetooth
 * information synchronisation.
 */
public class SwipeCardModelImpl implements SwipeCardModel {

    private Context context;

    /**
     * A blank Pos kept only as the object on which getSelectedPos calls getChkItem.
     */
    private Pos pos;

    public SwipeCardModelImpl(Context context) {
        this.context = context;
        pos = new Pos();
    }

    /**
     * Returns true only when every bound entry has a non-empty Bluetooth string containing
     * "android:", stopping at the first miss. An empty list counts as true, and the list must not
     * be null.
     */
    private boolean hasAllBluetoothAddress(List<BindPos> list) {
        boolean hasAll = true;
        for (BindPos bindPos : list) {
            String address = bindPos.getPosBluetooth();
            if (TextUtils.isEmpty(address) || !address.contains("android:")) {
                hasAll = false;
                break;
            }
        }
        LogUtils.debug("SwipeCard.model", "判断绑定设备列表中是否全部已经存在蓝牙地址：" + hasAll);
        return hasAll;
    }

    /**
     * 获取保险信息
     *
     */
    @Override
    public void loadInsurance(InsuranceCallback callback) {
        InsuranceParam param = new InsuranceParam();
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setLoginKey(UserInfoUtils.getLoginKey(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        HttpApiManager.getInstance().queryInsurance(param, new BaseCallbackObserver<InsuranceBean>(context) {
            @Override
            public void onNext(InsuranceBean insuranceBean) {
                callback.onSuccess(insuranceBean);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.verbose("SwipeCard.model", "获取保险信息失败：" + Log.getStackTraceString(e));
                // A CodeException with a special code is passed to ErrorCodeUtil, and the callback
                // then gets neither success nor failure. Any other error reports its message
                // through onFailure.
                if (e instanceof CodeException) {
                    CodeException ce = (CodeException) e;
                    if (ErrorCodeUtil.isSpecialCode(ce.getCode())) {
                        ErrorCodeUtil.handleCode(SwipeCardModelImpl.this.context, ce.getCode());
                    } else {
                        callback.onFailure(e.getMessage());
                    }
                } else {
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    @Override
    public void checkBluetoothSync(DevInfo data, DeviceCheckCallback deviceCheckCallback) {
        String address = data.getId();
        data.getName();
        BindPos bindPos = new BindPos();
        List<BindPos> list = bindPos.queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        Pos pos = new Pos();
        // The device id is looked up as a stored Pos, and that Pos's serial number keys the search
        // in the bound list. A Pos must exist for this id, or getSn throws.
        Pos chkItem = pos.getPosByIdentifier(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context), address);
        String sSN = chkItem.getSn();
        if (list == null || list.size() == 0) {
            list = new BindPos().queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        }
        boolean existsAndroidBluetoothAddress = false;
        boolean exists = false;
        String bluetooth = "";
        // 在绑定列表中查找序列号相同的一项
        for (BindPos bindPos2 : list) {
            if (sSN.equals(bindPos2.getPosSn())) {
                exists = true;
                bluetooth = bindPos2.getPosBluetooth();
                LogUtils.debug("SwipeCard.model", "本地蓝牙信息：" + bluetooth);
                if (bluetooth != null && !"".equals(bluetooth) && bluetooth.contains("android:")) {
                    existsAndroidBluetoothAddress = true;
                }
                break;
            }
        }
        // Builds the value to store when no Android address is present. With a stored "iOS:n&m",
        // the part after "&" is kept, giving "m++android:" plus the device id. A stored string
        // without "iOS:" becomes just "android:" plus the id, and so does a bound entry with an
        // empty string. An unbound serial ends with onNotBound. A stored "iOS:" value without "&"
        // makes split[1] throw.
        if (!existsAndroidBluetoothAddress) {
            String iOSBluetoothNameOrAddress = "";

            if (!TextUtils.isEmpty(bluetooth)) {
                if (bluetooth.contains("iOS:")) {
                    String[] split = bluetooth.split("&");
                    iOSBluetoothNameOrAddress = split[1];
                }
                if ("".equals(iOSBluetoothNameOrAddress)) {
                    iOSBluetoothNameOrAddress = "android:" + address;
                } else {
                    iOSBluetoothNameOrAddress += "++" + "android:" + address;
                }
            } else if (exists){
                iOSBluetoothNameOrAddress = "android:" + address;
            } else {
                deviceCheckCallback.onNotBound(data);
                return;
            }
            // onBindRequired receives the serial, cati and device type from the stored Pos,
            // together with the built Bluetooth string.
            deviceCheckCallback.onBindRequired(sSN, chkItem.getPosCati(), chkItem.getDeviceType(), data, iOSBluetoothNameOrAddress);
        } else {
            // 已经绑定好
            deviceCheckCallback.onAlreadyBound(data);
        }
    }

    @Override
    public void checkBindDevices(DeviceSelectCallback deviceSelectCallback) {
        LogUtils.debug("SwipeCard.model", "判断是否绑定设备列表中是否存在未写入蓝牙地址");
        BindPos bindPos = new BindPos();
        List<BindPos> list = bindPos.queryBindPosList(context, UserInfoUtils.getUserId(context), UserInfoUtils.getMerchantCode(context));
        // The selection dialog is offered only when every entry already has an Android address and
        // the built device list has at least one item. A missing address, a null result or an
        // empty list all fall through to onSearchRequired below.
        boolean hasAllAddress = hasAllBluetoothAddress(list);
        if (hasAllAddress) {
            ArrayList<DevInfo> deviceInfos = WalletUtils.buildDeviceList(list);
            if (deviceInfos != null && deviceInfos.size() >= 1) {
                LogUtils.debug("SwipeCard.model", "已绑设备列表中不存在android蓝牙信息补全的，且存在多条，弹出设备选择框");
                deviceSelectCallback.onBoundDevices(deviceInfos);
                return;
            } else {
                LogUtils.debug("SwipeCard.model", "已绑设备列表中不存在设备，弹出设备搜索框");
            }

        } else {
            LogUtils.debug("SwipeCard.model", "已绑设备列表中存在android蓝牙信息不全的，弹出搜索框");
        }
        deviceSelectCallback.onSearchRequired();
    }

    @Override
    public void queryCashCoupon(String customerNo, String couponNo, CashCouponCallback callback) {
        try {
            String result = ServerRequests.checkCashCoupon(context, UrlUtils.getBaseUrl(context), UserInfoUtils.getUserId(context),
                    UserInfoUtils.getLoginKey(context), UserInfoUtils.getMerchantCode(context), customerNo, couponNo);
            // Success requires a non-empty reply whose code equals "00" exactly, without trimming.
            // Any other reply, or any exception, reports onFailure.
            if (!TextUtils.isEmpty(result)) {
                HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(result,
                        HttpClientBean.class);
                if (httpClientBean != null && "00".equals(httpClientBean.getCode())) {
                    httpClientBean.getMobileData();
                    callback.onSuccess();
                    return;
                }
            }
            callback.onFailure();
        } catch (Exception e) {
            LogUtils.verbose("SwipeCard.model", "获取现金券异常：" + Log.getStackTraceString(e));
            callback.onFailure();
        }
    }

    @Override
    public void queryQuota(QuotaCallback quotaCallback) {
        // Sends an empty RequestParam. Unlike loadInsurance, every error goes to onFailure with
        // its message, special codes included.
        HttpApiManager.getInstance().getCustomerQuota(new RequestParam(), new BaseCallbackObserver<MyQuotaBean>(context) {
            @Override
            public void onNext(MyQuotaBean myQuotaBean) {
                quotaCallback.onSuccess(myQuotaBean);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.verbose("SwipeCard.model", "获取额度信息异常：" + Log.getStackTraceString(e));
                quotaCallback.onFailure(e.getMessage());
            }
        });
    }

    @Override
    public void uploadBluetoothInfo(final String posSn, final String posCati, final String typeNo, final String deviceName, String deviceBluetoothMac, BindDeviceCallback callback) {
        try {
            // The server is updated first, and the local record is written only after a "00"
            // reply, so a failed upload leaves local data unchanged.
            String result = ServerRequests.addPosInfo(context, UrlUtils.getBaseUrl(context), UserInfoUtils
                    .getUserId(context), UserInfoUtils.getLoginKey(context), posSn, deviceName, deviceBluetoothMac);
            if (!TextUtils.isEmpty(result)) {
                HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);
                if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                    BindPos bindPos = new BindPos();
                    bindPos.setUsername(UserInfoUtils.getUserId(context));
                    bindPos.setMerchantCode(UserInfoUtils.getMerchantCode(context));
                    bindPos.setPosSn(posSn);
                    bindPos.setPosCati(posCati);
                    bindPos.setTypeNo(typeNo);
                    // Stored as name and address joined by "&"; for example, "D" and "M" become
                    // "D&M", the shape that checkBluetoothSync splits on.
                    bindPos.setPosBluetooth(deviceName + "&"
                            + deviceBluetoothMac);
                    bindPos.updatePos(context);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                } else {
                    // A non-"00" reply that has a message passes that message on. With no message,
                    // or with an empty reply, the fixed text below is used. The callback may be
                    // null throughout.
                    String tip = httpClientBean.getMsg();
                    if (!TextUtils.isEmpty(tip)) {
                        if (callback != null) {
                            callback.onFailure(tip);
                        }
                        return;
                    }
                }
            }
            if (callback != null) {
                callback.onFailure("向服务器同步蓝牙信息失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure("向服务器同步蓝牙信息失败");
            }
        }
    }

    @Override
    public List<MobileBrandBean> queryBrandList() {
        // Stays null unless the reply parses with code "00", so callers must handle null. Network
        // or parse exceptions are logged and also give null.
        List<MobileBrandBean> list = null;
        try {
            String result = ServerRequests.findMposMobileModelList(context, UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context),
                    UserInfoUtils.getMerKey(context));
            HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(result,
                    HttpClientBean.class);
            if (httpClientBean.getCode() != null && "00".equals(httpClientBean.getCode().trim())) {
                String str = httpClientBean.getMobileData();
                list = JSON.parseArray(str, MobileBrandBean.class);
            }
        } catch (Exception e) {
            LogUtils.verbose("SwipeCard.model", "获取BLE列表异常：" + Log.getStackTraceString(e));
        }
        return list;
    }

    @Override
    public void getSelectedPos(SelectedDeviceCallback selectedDeviceCallback) {
        // getChkItem reads the locally checked Pos for this user and merchant; null means none is
        // selected.
        Pos chkItem = pos.getChkItem(context, UserInfoUtils.getUserId(context),
                UserInfoUtils.getMerchantCode(context));
        if (chkItem == null) {
            LogUtils.debug("SwipeCard.model", "未选中");
            selectedDeviceCallback.onNoneSelected();
            return;
        } else {
            LogUtils.debug("SwipeCard.model", "选中");
            selectedDeviceCallback.onSelected(chkItem);
        }
    }


    @Override
    public void queryVouchers(String customerNo, String debitModel, final VoucherQueryCallback callback) {
        // Debit model "T1" narrows the query to the two named coupon types, while "T0", null or
        // any other value asks for "ALL".
        String couponType;
        if ("T0".equals(debitModel)) {
            couponType = "ALL";
        } else if ("T1".equals(debitModel)) {
            couponType = "CASH_COUPON,RED_PACKET";
        } else {
            couponType = "ALL";
        }
        try {
            String result = ServerRequests.getCashCouponList(context, UrlUtils.getBaseUrl(context),
                    UserInfoUtils.getUserId(context), UserInfoUtils.getLoginKey(context),
                    UserInfoUtils.getMerchantCode(context), "ISSUED",
                    String.valueOf(1), 1, customerNo, couponType);
            if (!TextUtils.isEmpty(result)) {
                HttpClientBean httpClientBean = WalletUtils.gsonInstance().fromJson(result,
                        HttpClientBean.class);
                // Same "00" rule as queryCashCoupon. The parsed list is cast to ArrayList, and any
                // parse or cast exception lands in the catch and reports onFailure.
                if (httpClientBean != null && "00".equals(httpClientBean.getCode())) {
                    callback.onSuccess((ArrayList<VoucherBean>) JSON.parseArray(httpClientBean.getMobileData(), VoucherBean.class));
                    return;
                }
            }
            callback.onFailure();
        } catch (Exception e) {
            LogUtils.verbose("SwipeCard.model", "获取现金券异常：" + Log.getStackTraceString(e));
            callback.onFailure();
        }
    }
}
