/*
 * Turns a two-digit module code into navigation. For each known code, non-empty data is first
 * handed to AppVisibilityChecker.applyRoute with false. The code then does one of three things: it
 * starts a ProcessCheckUtils flow in a chosen launch mode, opens CommonHtmlActivity with a
 * ServiceType, or picks an Activity class that falls through to launchActivity. An empty code does
 * nothing, and any code outside 01 to 22 shows an upgrade toast instead.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.talnerel.base.util.MessageUtils;
import com.talnerel.http.entity.service.ServiceType;
import com.talnerel.wallet.Voucher.VoucherActivity;
import com.talnerel.wallet.activity.auth.auth_merchant_info.AuthMerchantInfoActivity;
import com.talnerel.wallet.activity.bank_card_list.MyBankCardActivity;
import com.talnerel.wallet.activity.cash.BalanceWithDrawActivity;
import com.talnerel.wallet.activity.cash.MergeOrdersListActivity;
import com.talnerel.wallet.activity.help_center.HelperCenterActivity;
import com.talnerel.wallet.activity.trade_record.TradeRecordActivity;
import com.talnerel.wallet.authentication.LevelActivity;
import com.talnerel.wallet.main.AppVisibilityChecker;
import com.talnerel.wallet.main.service.CommonHtmlActivity;
import com.talnerel.wallet.module.device.DeviceTabActivity;
import com.talnerel.wallet.module.quota.NewQuotaActivity;
import com.talnerel.wallet.module.rate.NewRateActivity;
import com.talnerel.wallet.module_accout.keeping_account.KeepAccountActivity;
import com.talnerel.wallet.module_nfc_pay.utils.NfcUtils;
import com.talnerel.wallet.view.OnLineActivity;
import com.talnerel.wallet.vip.VIPActivity;

public class PageRouter {

    /**
     * Starts cls with an explicit Intent and no activity options, copying the bundle's extras only
     * when a bundle is given.
     */
    private static void launchActivity(Context context, @Nullable Bundle bundle, @NonNull Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ContextCompat.startActivity(context, intent, null);
    }

    /**
     * The code picks the destination; data is used only for the applyRoute call that comes before
     * each destination.
     */
    public static void openModule(Context context, String code, String data) {
        // A null or empty code returns silently, while an unknown code reaches the default toast.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // bundle stays null except for code 11, and every case that breaks sets cls, so
        // launchActivity never receives a null class.
        Bundle bundle = null;
        Class<?> cls = null;
        switch (code) {
            //设备管理
            case "01":
                // Skipped when data is empty; the destination still opens either way.
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Cases 01, 02, 08 to 10, 13 to 17 and 20 to 22 only choose a class, following the
                // same steps as this case.
                cls = DeviceTabActivity.class;
                break;
            //我的银行卡
            case "02":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = MyBankCardActivity.class;
                break;
            //我要收款
            case "03":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Flow-based cases return here, so the shared launchActivity call at the end is
                // not reached; the launch mode selects the flow.
                new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.QucikPay);
                return;
            //刷卡收款
            case "04":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Swipe-card mode; like 03 and 05, it creates a new ProcessCheckUtils on each
                // call.
                new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.SwipeCARD);
                return;
            //扫码收款
            case "05":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.UnionPay);
                return;
            //我要贷款
            case "06":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Cases 06 and 07 open CommonHtmlActivity with a ServiceType instead of choosing a
                // class, and then return.
                CommonHtmlActivity.start(context, ServiceType.LOAN);
                return;
            //我要办卡
            case "07":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Same pattern as 06, with ServiceType.CARD.
                CommonHtmlActivity.start(context, ServiceType.CARD);
                return;
            //VIP会员
            case "08":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = VIPActivity.class;
                break;
            //提升等级
            case "09":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = LevelActivity.class;
                break;
            //交易查询
            case "10":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = TradeRecordActivity.class;
                break;
            //费率
            case "11":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // This is the only destination with extras: NewRateActivity gets the boolean
                // rate:union set to true.
                bundle = new Bundle();
                bundle.putBoolean("rate:union", true);
                cls = NewRateActivity.class;
                break;
            //激活设备
            case "12":

                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Activation goes through the same ProcessCheckUtils entry as the payment modes.
                new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.Activation);
                return;
            //更改额度
            case "13":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = NewQuotaActivity.class;
                break;
            //我的卡券
            case "14":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = VoucherActivity.class;
                break;
            //在线客服
            case "15":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = OnLineActivity.class;
                break;
            //帮助中心
            case "16":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = HelperCenterActivity.class;
                break;
            //收益统计
            case "17":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = KeepAccountActivity.class;
                break;
            //NFC收款
            case "18":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // The NFC check comes after applyRoute, so route data is applied even on a device
                // without NFC; both branches return without launching a class.
                if(NfcUtils.isNfcSupported(context)){
                    new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.NfcPay);
                }else {
                    // Shown only on the unsupported branch, using the passed Context.
                    MessageUtils.showToast(context,"手机不支持NFC");
                }
                return;
            //添加刷脸商家
            case "19":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Face-pay mode, started and returned from like the other flows.
                new ProcessCheckUtils(context).startWithMode(ProcessCheckUtils.LaunchMode.FacePay);
                return;
            //商户信息认证
            case "20":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = AuthMerchantInfoActivity.class;
                break;
            //钱包提现
            case "21":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                cls = BalanceWithDrawActivity.class;
                break;
            //多账户提现
            case "22":
                if (!TextUtils.isEmpty(data)) {
                    AppVisibilityChecker.applyRoute(context, data, false);
                }
                // Codes 21 and 22 open different screens, and neither passes extras.
                cls = MergeOrdersListActivity.class;
                break;
            // Catches every code not listed above; data is not applied on this path.
            default:
                // The toast asks the user to upgrade to the newest version to use this feature.
                MessageUtils.showToast(context, "最新版本可体验此功能,请升级到最新版本");
                return;
        }
        // Reached only from cases that break, never from the flows or the default.
        launchActivity(context, bundle, cls);
    }
}
