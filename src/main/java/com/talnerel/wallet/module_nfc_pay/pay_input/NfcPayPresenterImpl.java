/*
 * Drives the NFC payment input screen by sitting between the view and a SwipeCardControl
 * repository. Construction immediately queries the merchant level. That query either adopts the
 * server's virtual terminal serial or starts binding a new one from a stored or entered activation
 * code. Once three minutes have passed since binding, queryAccountMethod fetches terminal
 * parameters, signs in, and persists the resulting keys through NfcDeviceConfig. Location, cached
 * card quotas, arrival modes and cash coupons are separate request/response paths that report back
 * to the view. The view field is shared by all of them and is nulled by destroy().
 */
package com.talnerel.wallet.module_nfc_pay.pay_input;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.talnerel.base.common.thread.ThreadManager;
import com.talnerel.base.storage.cache.CardAmountStore;
import com.talnerel.base.storage.cache.CardAmountStoreFactory;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.base.utils.AsyncExecutor;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.SwipeCardPreData;
import com.talnerel.http.entity.quota.MyQuotaBean;
import com.talnerel.http.loc.LocationHelper;
import com.talnerel.wallet.bean.UpdateArgsBean;
import com.talnerel.wallet.module_nfc_pay.utils.NfcDeviceConfig;
import com.talnerel.wallet.module_swipecard.callback.CashCouponCallback;
import com.talnerel.wallet.module_swipecard.callback.QuotaCallback;
import com.talnerel.wallet.module_swipecard.callback.SwipeCardPreDataCallback;
import com.talnerel.wallet.util.PayBindHelper;

/***
 * NFC方案
 */
public class NfcPayPresenterImpl implements NfcPayInputPresenter, LocationHelper.LocationCallBack {
    private String logTag = NfcPayPresenterImpl.class.getName();
    NfcPayInputView view;
    private Context context;
    /**
     * Every server call goes through this repository. The constructor always creates an
     * NfcPayRepositoryImpl bound to the view's context.
     */
    private SwipeCardControl repository;
    /**
     * Holds the three quota strings under the keys mc_card_amount, ic_card_amount and
     * cert_card_amount, so resetState can skip the network once all three are present.
     */
    private CardAmountStore cache;

    /**
     * loadUpdateArgs fills posCati, shopNo and mKey. The sign-in result adds pinKey and macKey and
     * trims mKey. saveVirtualDevice then writes all of them together.
     */
    private String posCati, shopNo, mKey, pinKey, macKey;
    private String latitude;// 获取经纬度
    private String address;// 地址
    private String longitude;
    private String cityCode;

    /**
     * Set either from the merchant status or from a successful bind. It is also part of the
     * preference key that stores the bind time read by needsRefresh.
     */
    private String virDeviceSn;
    /**
     * Counts failed bind attempts for the life of this presenter and is sent with each new
     * attempt. Nothing shown resets it.
     */
    private int failCount;

    /**
     * An empty string means the amount has not been loaded yet. resetState uses that to decide
     * whether to query the server.
     */
    private String mcCardAmount = "";
    private String icCardAmount = "";
    private String certCardAmount = "";

    /**
     * start() runs inside the constructor, so the view must already return a context and accept
     * showLoading before this presenter exists.
     */
    public NfcPayPresenterImpl(NfcPayInputView view) {
        this.view = view;
        cache = CardAmountStoreFactory.getStore();
        this.context = view.getContext();
        repository = new NfcPayRepositoryImpl(context);
        start();
    }

    @Override
    public void bindVirDevice(String virPosSn) {
        view.showLoading("");
        view.showMessage("正在创建nfc虚拟终端");
        // The current failure count is passed as the activation-code error number. The first
        // attempt therefore sends 0, and the next attempt after one failure sends 1.
        repository.startTransfer(virPosSn, failCount, new PayInputCallback() {
            @Override
            public void onFailure(String msg) {
                view.hideLoading();
                view.showMessage(msg);
                failCount++;
            }

            @Override
            public void onSuccess(final String result) {
                view.hideLoading();
                virDeviceSn = result;
                view.showMessage("创建虚拟终端成功, 请耐心等待三分钟后再交易");
                // onVirtualDeviceCreated is raised only when no platform code is stored, which is
                // the case where the user typed the activation code.
                if (!hasBoundDevice()) {
                    view.onVirtualDeviceCreated();
                }
                // Records the bind time under merchant code plus serial. needsRefresh reads the
                // same key to enforce the three-minute wait.
                String key = UserInfoUtils.getMerchantCode(context) + virDeviceSn;
                UserInfoUtils.setLongValue(context, key, System.currentTimeMillis());
            }
        });
    }

    @Override
    public void queryAccountMethod() {
        // Parameter loading and sign-in make blocking repository calls, so they run on the
        // background executor. Before three minutes have passed, only the wait message is shown.
        if (needsRefresh()) {
            view.showLoading("");
            ThreadManager.getInstance().getBackgroundExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    loadUpdateArgs();
                }
            });
        } else {
            AsyncExecutor.execute(this::showCreateDeviceWait);
        }
    }

    @Override
    public void start() {
        queryCustomerStatus();
    }

    @Override
    public void payWithoutCoupon() {//获取经纬度和地址
        view.showLoading("获取位置信息中");
        // Results reach onLocationSuc or onLocationFail only after loadCustomerInfo has registered
        // this presenter as the location callback.
        LocationHelper.getInstance().start();
    }

    @Override
    public void loadCustomerInfo() {
        //初始化定位信息
        LocationHelper.getInstance().setCallBack(this);
    }

    @Override
    public void updateFeeConfig(String isAcctOpen, String isAcctLevelOpen,
                                String vipT0State, String vipRedPacketsState, String singleBuyRedPackStr) {
        LogUtils.debug(logTag, "比较到账方式");
        // Only the exact string "Y" turns a mode on. Null or any other value yields false. The
        // other three arguments are not used.
        boolean vipOpen = "Y".equals(vipT0State);
        boolean commonOpen = "Y".equals(singleBuyRedPackStr);
        view.showArrivalModes(commonOpen,vipOpen);
    }

    @Override
    public void refreshData() {//获取T0T1，红包VIP
        LogUtils.debug(logTag, "获取前置数据(到账方式、VIP、红包)");
        view.showLoading("");
        // Requests the arrival-mode, VIP and red-packet pre-data. A successful result goes to
        // showCustomerArrayMethod.
        repository.setStatusListener(new SwipeCardPreDataCallback() {
            @Override
            public void onSuccess(SwipeCardPreData data) {
                view.showCustomerArrayMethod(data.getCustomerArrayMethodBean());
            }

            @Override
            public void onError(String errMsg) {
                view.hideLoading();
                view.showPreDataError(errMsg);
            }
        });
    }

    @Override
    public void destroy() {
        // Later callbacks that check view for null return without touching the UI. The location
        // listener is also stopped and detached here.
        view = null;
        context = null;
        LocationHelper.getInstance().stop();
        LocationHelper.getInstance().setCallBack(null);
    }

    @Override
    public void resetState() {
        //获取额度信息
        LogUtils.debug(logTag, "获取商户额度信息");
        mcCardAmount = cache.getString("mc_card_amount", "");
        icCardAmount = cache.getString("ic_card_amount", "");
        certCardAmount = cache.getString("cert_card_amount", "");
        // A missing amount of any one of the three triggers a full quota query. Otherwise the
        // cached values are shown without network access.
        if (TextUtils.isEmpty(mcCardAmount) || TextUtils.isEmpty(icCardAmount) || TextUtils.isEmpty(certCardAmount)) {
            ThreadManager.getInstance().getBackgroundExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    queryQuota();
                }
            });
        } else {
            LogUtils.debug(logTag, String.format("IC卡：%s，MC卡：%s，认证卡：%s", icCardAmount, mcCardAmount, certCardAmount));
            view.showCardAmounts(mcCardAmount, icCardAmount, certCardAmount);
        }
    }

    @Override
    public void onLocationFail(String errorMsg) {
        LogUtils.debug(logTag, "定位失败：");
        if (view == null) {
            return;
        }
        view.onLocationFailed();
    }

    @Override
    public void onLocationSuc(BDLocation location) {
        // The coordinates and address are stored on the presenter even if the view has already
        // been destroyed. Only the forwarding to the view is skipped.
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        cityCode = location.getCityCode();
        address = location.getAddrStr();
        LogUtils.debug(logTag, "获取系统citycode：" + location.getAdCode());
        if (view == null) {
            return;
        }
        view.onLocationResult(latitude, longitude, cityCode, location.getAdCode(), address);
    }

    /**
     * 获取现金券
     */
    @Override
    public void pay(final String posHotNo, final String systemsTraceAuditNumber) {
        LogUtils.debug(logTag, "获取现金券");
        view.showLoading("");
        // The repository's readCardData performs its request synchronously, so it is moved off the
        // calling thread.
        ThreadManager.getInstance().getBackgroundExecutor().submit(new Runnable() {
            @Override
            public void run() {
                fetchCashCoupon(posHotNo, systemsTraceAuditNumber);
            }
        });
    }

    /**
     * 查询商户等级
     */
    private void queryCustomerStatus() {
        view.showLoading("");
        PayBindHelper.loadCustomerLevel(new PayBindHelper.ResultCallback<CustomerStatusBean>() {
            @Override
            public void onSuccess(CustomerStatusBean data) {
                view.hideLoading();
                // A merchant with NFC already open reuses the serial from the server. Any other
                // answer goes to the bind-or-ask path.
                if (data != null) {
                    if ("Y".equals(data.getIsOpenNFC())) {
                        virDeviceSn = data.getVirPosSn();//， 如开通就直接取值
                    } else {
                        createDeviceIfNeeded();// 执行创建虚拟终端逻辑
                    }
                } else {
                    view.showMessage("查询失败");
                }
            }

            @Override
            public void onError2(String errMsg) {
                view.hideLoading();
                view.showMessage("查询失败");
            }
        });
    }

    /**
     * First step of the activation chain: fetch terminal parameters, then sign in with them, then
     * persist the keys.
     */
    private void loadUpdateArgs() {
        repository.submitUpdate(virDeviceSn, new UpdateCallback() {
            @Override
            public void onUpdateArgs(UpdateArgsBean args) {
                posCati = args.getPosCati();
                shopNo = args.getShopNo();
                mKey = args.getmKey();
                // posCati becomes the terminal id and shopNo becomes the card acceptor id of the
                // sign-in message. "000001" is used as both trace and batch number.
                signInDevice(posCati, "000001", "000001", shopNo);
            }

            @Override
            public void onUpdateFailed() {
                AsyncExecutor.execute(() -> reportUpdateFailure());
                LogUtils.verbose(logTag, "更新参数失败");
            }

            private void reportUpdateFailure() {
                if (view == null) {
                    return;
                }
                view.showErrorDialog("更新参数失败");
            }
        });
    }

    /**
     * A stored platform code counts as a bound device. When it is empty, the caller shows the
     * activation-code input instead.
     */
    private boolean hasBoundDevice() {
        String code = UserInfoUtils.getPlatFormCode(context);
        return !TextUtils.isEmpty(code);//若为空，就显示输入框进行录入
    }

    /**
     * 保存虚拟终端参数
     */
    private void saveVirtualDevice() {
        // Persists the serial, the fixed type label "VirDevice" and the keys gathered by
        // loadUpdateArgs and parseSignInResult.
        NfcDeviceConfig.setDeviceInfo(virDeviceSn, "VirDevice", posCati,
                shopNo, mKey, pinKey, macKey);
    }

    /**
     * Expects at least 48 characters, sliced at fixed offsets: 0–15 pinKey, 16–23 a checker, 24–39
     * macKey, 40–47 a second checker. A shorter string throws StringIndexOutOfBoundsException. An
     * empty result leaves all keys unchanged.
     */
    private void parseSignInResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        pinKey = result.substring(0, 16);
        String encryptChecker = result.substring(16,24);
        macKey = result.substring(24, 40);
        String encryptMacChecker = result.substring(40,48);
        // mKey from the update arguments is cut to its first 16 characters, so it must already be
        // at least that long.
        mKey = mKey.substring(0,16);
    }

    /**
     * Called when the server reports NFC not open. A stored platform code is reused as the
     * activation code, otherwise the user is asked for one.
     */
    private void createDeviceIfNeeded() {
        boolean boundDevice = hasBoundDevice();
        if (boundDevice) {
            bindVirDevice(UserInfoUtils.getPlatFormCode(context));
        } else {
            view.showActivationCodeInput();
        }
    }

    private void signInDevice(String posHotNo, String sysTraceNo, String tradeBatchNo, String posIoNo) {
        repository.verifyPassword(posHotNo, sysTraceNo, tradeBatchNo, posIoNo, new PasswordCallback() {
            @Override
            public void onSuccess(String pinMacKey) {
                // Parsing must come before saving, because saveVirtualDevice reads the pinKey,
                // macKey and trimmed mKey that parsing sets.
                parseSignInResult(pinMacKey);
                saveVirtualDevice();
                if (view == null) {
                    return;
                }
                view.onSignInSuccess();
            }

            @Override
            public void onFailure(String errMsg) {
                LogUtils.verbose(logTag, "签到失败：errMsg");
                AsyncExecutor.execute(() -> reportError(errMsg));
            }

            private void reportError(String errMsg) {
                if (view == null) {
                    return;
                }
                view.showErrorDialog(errMsg);
            }
        });
    }

    /**
     * Whole minutes since the stored bind time, compared with 3. For example, 179999 ms gives 2
     * and returns false, while 180000 ms gives 3 and returns true.
     */
    private boolean needsRefresh() {
        String code = UserInfoUtils.getMerchantCode(context);
        long lastTime = UserInfoUtils.getLongValue(context, code + virDeviceSn);
        long now = System.currentTimeMillis();
        return (now - lastTime) / (1000 * 60) >= 3;
    }

    private void fetchCashCoupon(String terminalId, final String traceNo) {
        repository.readCardData(terminalId, traceNo, new CashCouponCallback() {
            @Override
            public void onSuccess() {
                AsyncExecutor.post(() -> hideCouponAndRefresh());
            }

            @Override
            public void onFailure() {
                if (view == null) {
                    return;
                }
                view.onCashCouponFailed();
            }

            private void hideCouponAndRefresh() {
                if (view == null) {
                    return;
                }
                view.onCashCouponLoaded();
            }
        });
    }

    private void queryQuota() {
        repository.setCardListener(new QuotaCallback() {
            @Override
            public void onFailure(String msg) {
                ThreadManager.getInstance().getMainExecutor().execute(() -> reportQuotaError(msg));
            }

            @Override
            public void onSuccess(MyQuotaBean model) {
                String topCustomerStatus = UserInfoUtils.getCustomerStatus(context);
                // Only statuses 44, 33 and 22 take the server amounts and write them to the cache.
                // Any other status shows "0" for all three without caching, so the next resetState
                // queries again.
                switch (topCustomerStatus) {
                    case "44":
                    case "33":
                    case "22":
                        mcCardAmount = model.getAuthCustomer().getMagneticCard();
                        icCardAmount = model.getAuthCustomer().getCreditCard().getSingle();
                        certCardAmount = model.getAuthCard().getCreditCard().getSingle();
                        cache.putString("mc_card_amount", mcCardAmount);
                        cache.putString("ic_card_amount", icCardAmount);
                        cache.putString("cert_card_amount", certCardAmount);
                        cache.commit();
                        break;
                    default:
                        mcCardAmount = "0";
                        icCardAmount = "0";
                        certCardAmount = "0";
                        break;
                }
                // Both outcomes are handed to the main executor before the view is touched.
                ThreadManager.getInstance().getMainExecutor().execute(() -> showCardInfoOnUi());
            }

            private void showCardInfoOnUi() {
                if (view == null) {
                    return;
                }
                view.showCardAmounts(mcCardAmount, icCardAmount, certCardAmount);
            }

            private void reportQuotaError(String msg) {
                if (view == null) {
                    return;
                }
                view.showQuotaError(msg);
            }
        });
    }

    /**
     * Shown when queryAccountMethod finds that fewer than three minutes have passed since binding.
     */
    private void showCreateDeviceWait() {
        view.hideLoading();
        view.showMessage("创建虚拟终端后,请等待三分钟后再交易");
    }
}
