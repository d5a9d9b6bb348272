/*
 * Keeps the signed-in merchant's session and profile values in Android SharedPreferences, and
 * mirrors most of them in static fields of OApplication that serve as an in-memory cache. The
 * cached getters for the "userInfo" file return the field when it is non-empty. Otherwise they
 * load the key into that field. Each matching setter assigns the field first and then commits the
 * key. saveInfo writes a whole login result in one commit and then calls reloadCachedInfo to
 * refresh the cache from the file. clearInfo removes the session keys on logout, refreshes the
 * cache the same way and removes the push alias that saveInfo set. A second file named by
 * NAME_AUTH holds picture, settlement-card and customer-level values, and a "quick" file holds the
 * last quick-trade order number.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talnerel.wallet.application.OApplication;
import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.wallet.bean.LoginMobileDataBean;
import com.talnerel.base.entity.PersonalDataBean;

/**
 * Static-only helper; every method opens a preferences file by name through the Context it is
 * given. Only clearInfo checks that Context for null; the other methods call getSharedPreferences
 * on it directly.
 */
public class SaveInfoUtil {// 保存信息
    /**
     * Log tag passed to Utils.isLogInfo by setCardStatus and getCardStatus.
     */
    private static final String TAG = "Util.SaveInfoUtil";
    /**
     * 快捷交易
     */
    private static final String QUICK = "quick";
    /**
     * Key of the last order number inside the QUICK preferences file; being private, it is read
     * and written only by saveQuickOrderNum and getQuickOrderNum.
     */
    private static final String QUICK_ORDER_NUM = "quick_orderNum";

    // 获取后台返回的userid
    public static String getUserId(Context context) {
        // TextUtils.isEmpty treats both null and "" as missing, so an empty cached id also
        // triggers a reread. If the key is absent from the file too, the field stays null and
        // later calls read the file again.
        if (TextUtils.isEmpty(OApplication.userId)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.userId = userInfo.getString("userId", null);
        }
        return OApplication.userId;
    }

    // 获取后台返回的loginKey
    public static String getLoginKey(Context context) {
        // Same lazy load as getUserId. After clearInfo has removed this key, the reload leaves the
        // field null, so this returns null until setLoginKey or saveInfo stores a new key.
        if (TextUtils.isEmpty(OApplication.loginKey)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.loginKey = userInfo.getString("loginKey", null);
        }
        return OApplication.loginKey;
    }

    // 保存后台返回的loginKey
    public static void setLoginKey(Context context, String ppMessageLoginKey) {
        // The cache is assigned before the write, so getLoginKey returns the new value without
        // touching the file. Passing null removes the key from the file, and the next getLoginKey
        // returns null.
        OApplication.loginKey = ppMessageLoginKey;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("loginKey", ppMessageLoginKey);
        // commit writes synchronously on the calling thread and returns a boolean that is not read
        // here; the setters below follow the same assign, put and commit pattern.
        edit.commit();

    }

    // 保存后台返回的payPasswordStatus
    public static void setPayPasswordStatus(Context context, String ppPayPasswordStatus) {

        // Keeps the cache and the file in step for the pay-password status; saveInfo writes the
        // same key from the login bean.
        OApplication.payPasswordStatus = ppPayPasswordStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("payPasswordStatus", ppPayPasswordStatus);
        edit.commit();

    }

    // 获取payPasswordStatus
    public static String getPayPasswordStatus(Context context) {

        // Lazy load as in getUserId; after clearInfo the key is gone and this returns null.
        if (TextUtils.isEmpty(OApplication.payPasswordStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.payPasswordStatus = userInfo.getString("payPasswordStatus", null);
        }
        return OApplication.payPasswordStatus;

    }

    /**
     * 保存  绑定信用卡状态
     */
    public static void setCardStatus(Context context, String cardStatus) {
        OApplication.cardStatus = cardStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("cardStatus", cardStatus);
        edit.commit();
        // The log runs after the commit, so it reports the value that was just persisted.
        Utils.isLogInfo(TAG, "设置绑定信用卡状态:" + cardStatus, false);
    }

    // 获取绑定信用卡状态
    public static String getCardStatus(Context context) {

        // Reads the file only when the cache is null or empty; the log below runs on every call,
        // including cache hits.
        if (TextUtils.isEmpty(OApplication.cardStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.cardStatus = userInfo.getString("cardStatus", null);
        }
        Utils.isLogInfo(TAG, "获取到绑定信用卡状态：" + OApplication.cardStatus, false);
        return OApplication.cardStatus;

    }

    /**
     * 获取merKey
     */
    public static String getMerKey(Context context) {

        // Within this class the merKey key is written only by saveInfo. clearInfo keeps it, so
        // after logout this still returns the stored value.
        if (TextUtils.isEmpty(OApplication.merKey)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.merKey = userInfo.getString("merKey", null);
        }
        return OApplication.merKey;
    }

    /**
     * 获取商户号
     */
    public static String getMerchantCode(Context context) {

        // Lazy load of the merchant code that saveInfo also uses to build the push alias;
        // clearInfo keeps this key.
        if (TextUtils.isEmpty(OApplication.merchantCode)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.merchantCode = userInfo.getString("merchantCode", null);
        }
        return OApplication.merchantCode;
    }

    /**
     * 保存商户号
     */
    public static void setMerchantCode(Context context, String ppMersantCode) {
        // Updates the cache and the file, but not the push alias; that is set only in saveInfo.
        OApplication.merchantCode = ppMersantCode;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("merchantCode", ppMersantCode);
        edit.commit();
    }

    /**
     * 获取分配码
     */
    public static String getPlatFormCode(Context context) {

        // platFormCode appears in neither saveInfo, clearInfo nor reloadCachedInfo, so both its
        // cached and its stored value survive logout.
        if (TextUtils.isEmpty(OApplication.platFormCode)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.platFormCode = userInfo.getString("platFormCode", null);
        }
        return OApplication.platFormCode;
    }

    /**
     * 保存分配码
     */
    public static void setPlatFormCode(Context context, String ppStrPlatFormCode) {
        // Assigns the cache, then persists the value; a null argument removes the key and leaves
        // the cache null.
        OApplication.platFormCode = ppStrPlatFormCode;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("platFormCode", ppStrPlatFormCode);
        edit.commit();
    }

    /**
     * 保存 绑定新旧pos机 返回的信息
     */
    public static void setBindAndNewSN(Context context, String bindAndNewSN) {
        // Same pattern as the other setters. This value is also outside reloadCachedInfo, so it
        // carries over across saveInfo and clearInfo.
        OApplication.bindAndNewSN = bindAndNewSN;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("bindAndNewSN", bindAndNewSN);
        edit.commit();
    }

    /**
     * 获取 绑定新旧pos机 返回的信息
     */
    public static String getBindAndNewSN(Context context) {
        if (TextUtils.isEmpty(OApplication.bindAndNewSN)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Unlike the other getters, the default here is "", so a missing key returns "" rather
            // than null. Because "" is still empty, the file is read again on each call until a
            // value is saved.
            OApplication.bindAndNewSN = userInfo.getString("bindAndNewSN", "");
        }
        return OApplication.bindAndNewSN;
    }


    // 保存后台返回的 身份信息状态
    public static void setAuthIdInfoStatus(Context context, String ppAuth) {
        // The identity-info status is also written by saveInfo from its authIdInfoStatus
        // parameter, not from the login bean.
        OApplication.authIdInfoStatus = ppAuth;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("authIdInfoStatus", ppAuth);
        edit.commit();
    }

    // 获取后台返回的 身份信息状态
    public static String getAuthIdInfoStatus(Context context) {

        // Lazy load; clearInfo removes this key, so after logout this returns null.
        if (TextUtils.isEmpty(OApplication.authIdInfoStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.authIdInfoStatus = userInfo.getString("authIdInfoStatus", null);
        }
        return OApplication.authIdInfoStatus;

    }

    // 保存后台返回的 authIdCardStatus状态
    public static void setAuthIdCardStatus(Context context, String ppAuthIdCardStatus) {
        // saveInfo writes this key from loginMobileDataBean, so a later login overwrites what was
        // set here.
        OApplication.authIdCardStatus = ppAuthIdCardStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("authIdCardStatus", ppAuthIdCardStatus);
        edit.commit();
    }

    // 获取后台返回的 authIdCardStatus状态
    public static String getAuthIdCardStatus(Context context) {

        // Lazy load of the ID-card status; the key is removed by clearInfo.
        if (TextUtils.isEmpty(OApplication.authIdCardStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.authIdCardStatus = userInfo.getString("authIdCardStatus", null);
        }
        return OApplication.authIdCardStatus;

    }

    // 保存后台返回的 营业执照状态authBussLicStatus
    public static void setAuthBussLicStatus(Context context, String ppAuthBussLicStatus) {
        // clearInfo does not remove this key, so the business-licence status persists across
        // logout and reloadCachedInfo restores it.
        OApplication.authBussLicStatus = ppAuthBussLicStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("authBussLicStatus", ppAuthBussLicStatus);
        edit.commit();
    }

    // 获取后台返回的 营业执照状态authBussLicStatus
    public static String getAuthBussLicStatus(Context context) {

        // Lazy load; after logout this still returns the stored business-licence status.
        if (TextUtils.isEmpty(OApplication.authBussLicStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.authBussLicStatus = userInfo.getString("authBussLicStatus", null);
        }
        return OApplication.authBussLicStatus;

    }

    // 保存后台返回的 结算账户状态SettleAccountStatus
    public static void setSettleAccountStatus(Context context, String ppSettleAccountStatus) {
        // saveInfo writes the same key from its settleAccountStatus parameter; clearInfo leaves it
        // in place.
        OApplication.settleAccountStatus = ppSettleAccountStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("settleAccountStatus", ppSettleAccountStatus);
        edit.commit();
    }

    // 获取后台返回的 结算账户状态SettleAccountStatus
    public static String getSettleAccountStatus(Context context) {

        // Lazy load; the stored settlement status outlives logout.
        if (TextUtils.isEmpty(OApplication.settleAccountStatus)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.settleAccountStatus = userInfo.getString("settleAccountStatus", null);
        }
        return OApplication.settleAccountStatus;

    }

    // 保存后台返回的 的pos机领取状态PosOpenStatus
    public static void setPosOpenStatus(Context context, String ppPosOpenStatus) {
        // posOpenStatus is also written by saveInfo and removed by clearInfo, and reloadCachedInfo
        // refreshes the field from the file.
        OApplication.posOpenStatus = ppPosOpenStatus;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("posOpenStatus", ppPosOpenStatus);
        edit.commit();
    }

    /**
     * 设置商户 个人姓名
     */
    public static void setPerosonalName(Context context, String ppLegalPerson) {
        // Stores the name exactly as given, without masking. saveInfo instead stores the output of
        // Utils.hideName, and getPerosonalName masks on read in either case.
        OApplication.perosonalName = ppLegalPerson;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("perosonalName", ppLegalPerson);
        edit.commit();
    }

    /**
     * 获取 个人姓名
     */
    public static String getPerosonalName(Context context) {

        // Lazy load as in the other getters; the value loaded here may be masked or plain,
        // depending on which writer stored it.
        if (TextUtils.isEmpty(OApplication.perosonalName)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.perosonalName = userInfo.getString("perosonalName", null);
        }
        // A value without "*" is taken as not yet masked. It goes through Utils.hideName, and the
        // result replaces the cached field, while the file keeps what was stored. A value that
        // already contains "*" is returned unchanged, so masking is not applied twice. null skips
        // masking. An empty string is first reread from the file, and if the stored value is also
        // "", it still reaches hideName.
        if (OApplication.perosonalName != null && !OApplication.perosonalName.contains("*")) {
            OApplication.perosonalName = Utils.hideName(OApplication.perosonalName);
        }
        return OApplication.perosonalName;
    }

    /**
     * 设置客户名称
     */
    public static void setCustomerName(Context context, String nickName) {
        // saveInfo copies OApplication.customerName into the file, so calling this before saveInfo
        // keeps the name through a login.
        OApplication.customerName = nickName;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("customerName", nickName);
        edit.commit();
    }

    /**
     * 获取客户名称
     */
    public static String getCustomerName(Context context) {

        // reloadCachedInfo does not touch this field, so a value cached before clearInfo is still
        // returned after it.
        if (TextUtils.isEmpty(OApplication.customerName)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.customerName = userInfo.getString("customerName", null);
        }
        return OApplication.customerName;
    }

    /**
     * 保存 身份证号
     */
    public static void setIdentityNo(Context context, String identityNo) {
        // Stored as given, whereas saveInfo stores the form returned by Utils.hideIdCard;
        // getIdentityNo masks unmasked values on read.
        OApplication.identityNo = identityNo;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("identityNo", identityNo);
        edit.commit();
    }

    /**
     * 身份证号
     */
    public static String getIdentityNo(Context context) {

        if (TextUtils.isEmpty(OApplication.identityNo)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.identityNo = userInfo.getString("identityNo", null);
        }
        // Same rule as the personal name: a non-null number without "*" is passed through
        // Utils.hideIdCard, and only the cached field takes the masked result.
        if (OApplication.identityNo != null && !OApplication.identityNo.contains("*")) {
            OApplication.identityNo = Utils.hideIdCard(OApplication.identityNo);
        }
        return OApplication.identityNo;
    }

    /**
     * 获取 手机号
     */
    public static String getPhoneNo(Context context) {

        // Within this class, phoneNo is written only by saveInfo, and only when both beans are
        // given; clearInfo removes it. No masking is applied on read.
        if (TextUtils.isEmpty(OApplication.phoneNo)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.phoneNo = userInfo.getString("phoneNo", null);
        }

        return OApplication.phoneNo;
    }

    /**
     * 银行名
     */
    public static void setBankName(Context context, String bankName) {

        // Assigns the cache and persists the bank name; saveInfo writes the same key from
        // billingCardDataBean.
        OApplication.bankName = bankName;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("bankName", bankName);
        edit.commit();
    }

    /**
     * 银行名
     */
    public static String getBankName(Context context) {

        // Lazy load of the bank name; null after clearInfo until saveInfo or setBankName stores
        // one.
        if (TextUtils.isEmpty(OApplication.bankName)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.bankName = userInfo.getString("bankName", null);
        }
        return OApplication.bankName;
    }

    /**
     * 获取卡号
     */
    public static String getCardNo(Context context) {

        // Lazy load; both setCardNo and saveInfo store the number as given, so the file can hold
        // an unmasked number.
        if (TextUtils.isEmpty(OApplication.cardNo)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.cardNo = userInfo.getString("cardNo", null);
        }
        // Unlike the name and ID getters, "" is excluded here, so masking runs only for a
        // non-null, non-empty number without "*". In that case Utils.hideCardNo runs once and its
        // result replaces the cached field, not the file.
        if (OApplication.cardNo != null && !"".equals(OApplication.cardNo)) {
            if (!OApplication.cardNo.contains("*")) {
                if (!OApplication.cardNo.contains("*")) {
                    OApplication.cardNo = Utils.hideCardNo(OApplication.cardNo);
                }
            }

        }
        return OApplication.cardNo;
    }

    /**
     * 保存 卡号
     */
    public static void setCardNo(Context context, String cardNo) {
        // Stored as given; getCardNo applies Utils.hideCardNo on read and caches the masked form.
        OApplication.cardNo = cardNo;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("cardNo", cardNo);
        edit.commit();
    }

    /**
     * 保存收款金额
     */
    public static void setCollectMoneyAmount(Context context, String amount) {
        // The amount is kept as a string; nothing here parses or validates it.
        OApplication.collectMoneyAmount = amount;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("collectMoneyAmount", amount);
        edit.commit();
    }

    // 获取收款金额
    public static String getCollectMoneyAmount(Context context) {

        // Lazy load of the collection amount; this key is outside saveInfo, clearInfo and
        // reloadCachedInfo.
        if (TextUtils.isEmpty(OApplication.collectMoneyAmount)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.collectMoneyAmount = userInfo.getString("collectMoneyAmount", null);
        }
        return OApplication.collectMoneyAmount;
    }

    /**
     * 保存昨日余额
     */
    public static void setYesterdayBalanceAmount(Context context, String amount) {
        // Same pattern as the collection amount; the value is an opaque string that survives
        // logout.
        OApplication.yesterdayBalanceAmount = amount;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("yesterdayBalanceAmount", amount);
        edit.commit();
    }

    // 获取昨日余额
    public static String getYesterdayBalanceAmount(Context context) {

        // Lazy load; returns null when no balance was ever saved.
        if (TextUtils.isEmpty(OApplication.yesterdayBalanceAmount)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.yesterdayBalanceAmount = userInfo.getString("yesterdayBalanceAmount", null);
        }
        return OApplication.yesterdayBalanceAmount;
    }

    /**
     * 保存请求余额日期
     */
    public static void setYesterdayBalanceAmountRequestDate(Context context, String date) {
        // The request date is stored as an opaque string; nothing in this class compares it with
        // the current date.
        OApplication.yesterdayBalanceAmountRequestDate = date;
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("yesterdayBalanceAmountRequestDate", date);
        edit.commit();
    }

    /**
     * 获取请求余额日期
     */
    public static String getYesterdayBalanceAmountRequestDate(Context context) {

        // Lazy load; null if no date has been saved.
        if (TextUtils.isEmpty(OApplication.yesterdayBalanceAmountRequestDate)) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            OApplication.yesterdayBalanceAmountRequestDate = userInfo.getString("yesterdayBalanceAmountRequestDate", null);
        }
        return OApplication.yesterdayBalanceAmountRequestDate;
    }

    /**
     * 保存整个过程的信息操作
     */
    public static void saveInfo(Context context, HttpClientBean httpClientBean, LoginMobileDataBean loginMobileDataBean,
                                BillingCardDataBean billingCardDataBean, PersonalDataBean personalDataBean, String userId,
                                String authIdInfoStatus, String settleAccountStatus) {
        // All keys go through one editor and a single commit, so they land together. The cached
        // OApplication fields are then reloaded from the file, so the getters and the fields give
        // the new values.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        // userId comes from the parameter and loginKey from httpClientBean. A null httpClientBean
        // or loginMobileDataBean throws NullPointerException before the commit, so neither the
        // file nor the cache changes.
        edit.putString("userId", userId);
        edit.putString("loginKey", httpClientBean.getLoginKey());
        edit.putString("payPasswordStatus", loginMobileDataBean.getPayPasswordStatus());
        edit.putString("cardStatus", loginMobileDataBean.getCardStatus());
        edit.putString("authIdInfoStatus", authIdInfoStatus);
        edit.putString("authIdCardStatus", loginMobileDataBean.getAuthIdCardStatus());
        edit.putString("authBussLicStatus", loginMobileDataBean.getAuthBussLicStatus());
        edit.putString("settleAccountStatus", settleAccountStatus);
        edit.putString("posOpenStatus", loginMobileDataBean.getPosOpenStatus());
        edit.putString("merKey", loginMobileDataBean.getMerKey());
        edit.putString("merchantCode", loginMobileDataBean.getMerchantCode());
        // The legal person's name is stored after Utils.hideName, unlike setPerosonalName, which
        // stores it as given.
        edit.putString("perosonalName", Utils.hideName(loginMobileDataBean.getLegalPerson()));
        // Copies whatever OApplication.customerName holds now, so setCustomerName must run before
        // saveInfo for a new name to be saved. A null cache removes the key.
        edit.putString("customerName", OApplication.customerName);
        // The four personal and card keys are written only when both beans are present. If either
        // bean is null, these keys keep their old values in the file, and reloadCachedInfo then
        // puts those old values back into the cache.
        if (billingCardDataBean != null && personalDataBean != null) {
            edit.putString("identityNo", Utils.hideIdCard(
                    personalDataBean.getIdentityNo()));
            edit.putString("phoneNo", personalDataBean.getPhoneNo());
            edit.putString("bankName", billingCardDataBean.getBankName());
            // The card number is stored as the bean returns it; getCardNo masks it when read.
            edit.putString("cardNo", billingCardDataBean.getCardNo());
        }
        edit.commit();
        // Must follow the commit; reading before it would copy the old values into the cache.
        reloadCachedInfo(userInfo);
        // 将商户号作为推送别名，非生产环境加 SIT 前缀
        String alias;
        // Worked example: for a merchant code of "123456", the alias is "SIT123456" when
        // Utils.isProduct returns false and "123456" otherwise. A null code gives "SITnull" in the
        // first case, because string concatenation turns null into "null".
        if (!Utils.isProduct(context)) {
            alias = "SIT" + loginMobileDataBean.getMerchantCode();
        } else {
            alias = loginMobileDataBean.getMerchantCode();
        }
        Utils.LogInfo("alias", "alias==" + alias);
        // The integer 1 is the JPush request sequence; clearInfo passes the same 1 to deleteAlias.
        JPushInterface.setAlias(context, 1, alias);
    }

    /**
     * 退出清理信息
     */
    public static void clearInfo(Context context) {
        // With a null Context, logout does nothing: no key is removed, the cache is untouched and
        // the push alias stays bound.
        if (context != null) {
            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            Editor edit = userInfo.edit();
            // Writing null with putString removes the key. Only the keys listed here are removed.
            // userId, merKey, merchantCode, platFormCode, customerName, authBussLicStatus,
            // settleAccountStatus, bindAndNewSN, the amount and date keys, lastCreditCard and the
            // custom city stay in the file. The cached OApplication fields are reloaded from it.
            edit.putString("pwd", null);
            edit.putString("loginKey", null);
            edit.putString("payPasswordStatus", null);
            edit.putString("cardStatus", null);
            edit.putString("authIdInfoStatus", null);
            edit.putString("authIdCardStatus", null);
            edit.putString("posOpenStatus", null);
            edit.putString("perosonalName", null);
            edit.putString("identityNo", null);
            edit.putString("phoneNo", null);
            edit.putString("bankName", null);
            edit.putString("cardNo", null);
            edit.commit();
            // After this reload the removed fields are null in the cache. userId, merKey,
            // merchantCode, authBussLicStatus and settleAccountStatus are reloaded with the values
            // they still have in the file.
            reloadCachedInfo(userInfo);

            // Removes the alias that saveInfo bound, using the same sequence 1.
            JPushInterface.deleteAlias(context, 1);
        }
    }

    /**
     * Overwrites sixteen cached OApplication fields with what the userInfo file holds now, using
     * null for absent keys, so these fields match the file after saveInfo or clearInfo.
     * platFormCode, customerName, bindAndNewSN, the amounts and the request date are not reloaded,
     * so their cached values carry over unchanged.
     */
    private static void reloadCachedInfo(SharedPreferences userInfo) {
        OApplication.userId = userInfo.getString("userId", null);
        OApplication.loginKey = userInfo.getString("loginKey", null);
        OApplication.payPasswordStatus = userInfo.getString("payPasswordStatus", null);
        OApplication.cardStatus = userInfo.getString("cardStatus", null);
        OApplication.authIdInfoStatus = userInfo.getString("authIdInfoStatus", null);
        OApplication.authIdCardStatus = userInfo.getString("authIdCardStatus", null);
        OApplication.authBussLicStatus = userInfo.getString("authBussLicStatus", null);
        OApplication.settleAccountStatus = userInfo.getString("settleAccountStatus", null);
        OApplication.posOpenStatus = userInfo.getString("posOpenStatus", null);
        OApplication.merKey = userInfo.getString("merKey", null);
        OApplication.merchantCode = userInfo.getString("merchantCode", null);
        OApplication.perosonalName = userInfo.getString("perosonalName", null);
        OApplication.identityNo = userInfo.getString("identityNo", null);
        OApplication.phoneNo = userInfo.getString("phoneNo", null);
        OApplication.bankName = userInfo.getString("bankName", null);
        OApplication.cardNo = userInfo.getString("cardNo", null);
    }

    /**
     * 获取上一次保存的结算信用卡
     */
    public static String getLastCreditCard(Context context) {
        // Read straight from the file with no cache, so each call sees the latest
        // saveLastCreditCard; clearInfo does not remove this key.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String lastCreditCard = userInfo.getString("lastCreditCard", null);
        return lastCreditCard;
    }

    /**
     * 保存结算卡
     */
    public static void saveLastCreditCard(Context context, String creditCard) {
        // Replaces the previous card; passing null removes the key, and getLastCreditCard then
        // returns null.
        SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("lastCreditCard", creditCard);
        edit.commit();
    }

    /**
     * Name of a second preferences file, separate from userInfo, holding picStatus, settleCard4ys
     * and customerTypeLevel. clearInfo does not clear it.
     */
    public final static String NAME_AUTH = "AuthenticationInfo"; //认证信息文件名
    public final static String CITY_LOCATION = "city_location";
    /**
     * Used as a key inside the userInfo file, not as a file name; clearInfo leaves it in place.
     */
    public final static String CITY_CUSTOME = "city_custome";    //保存自定义城市

    // 保存后台返回的 picStatus图片上传状态
    public static void savePicStatus(Context context, String ppAuth) {
        // The cache is set through OApplication's setter rather than a field, then the value is
        // persisted to the NAME_AUTH file.
        OApplication.setPicStatus(ppAuth);
        SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("picStatus", ppAuth);
        edit.commit();
    }

    // 获取后台返回的 picStatus图片上传状态
    public static String getPicStatus(Context context) {

        // A non-null, non-empty cached value wins. Otherwise the file is read, but the result is
        // not copied into the cache, so each call with an empty cache reads the file again.
        if (OApplication.getPicStatus() != null && !"".equals(OApplication.getPicStatus())) {
            return OApplication.getPicStatus();
        } else {
            SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
            String picstatus = userInfo.getString("picStatus", null);
            Log.i("", "picstatus=" + picstatus);
            return picstatus;
        }


    }


    // 保存后台返回的 settleCard4ys
    public static void saveSettleCard4ys(Context context, String ppAuth) {
        // Same cache-then-commit pattern, writing to the NAME_AUTH file.
        OApplication.setSettleCard4ys(ppAuth);
        SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("settleCard4ys", ppAuth);
        edit.commit();
    }

    // 获取后台返回的 Settlecard4ys
    public static String getSettleCard4ys(Context context) {
        // Cache first; a file read does not refill the cache, so this reads the file again while
        // the cache stays empty.
        if (OApplication.getSettleCard4ys() != null && !"".equals(OApplication.getSettleCard4ys())) {
            return OApplication.getSettleCard4ys();
        } else {
            SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
            return userInfo.getString("settleCard4ys", null);
        }

    }

    // 保存后台返回的 customerTypeLevel
    public static void saveCustomerLevel(Context context, String ppAuth) {
        // Stores the customer level both in the cache and in the NAME_AUTH file.
        OApplication.setCustomerTypeLevel(ppAuth);
        SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
        Editor edit = userInfo.edit();
        edit.putString("customerTypeLevel", ppAuth);
        edit.commit();
    }

    // 获取后台返回的 customerTypeLevel
    public static String getCustomerLevel(Context context) {
        // Same lookup as getPicStatus; returns null when neither the cache nor the file has a
        // value.
        if (OApplication.getCustomerTypeLevel() != null && !"".equals(OApplication.getCustomerTypeLevel())) {
            return OApplication.getCustomerTypeLevel();
        } else {
            SharedPreferences userInfo = context.getSharedPreferences(NAME_AUTH, Context.MODE_PRIVATE);
            String typeLevel = userInfo.getString("customerTypeLevel", null);
            return typeLevel;
        }

    }


    //保存最后订单号
    public static void saveQuickOrderNum(Context context, String orderNum) {
        // Kept in its own QUICK file with no in-memory copy; each save replaces the previous order
        // number.
        SharedPreferences sp = context.getSharedPreferences(QUICK, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(QUICK_ORDER_NUM, orderNum);
        edit.commit();
    }

    public static String getQuickOrderNum(Context context) {
        SharedPreferences sp = context.getSharedPreferences(QUICK, Context.MODE_PRIVATE);
        // Returns "" rather than null when no order number was saved.
        String orderNum = sp.getString(QUICK_ORDER_NUM, "");
        return orderNum;
    }


    //保存城市
    public static void saveCustomeCity(Context context, String cityInfo) {
        Log.e("cityInfo", cityInfo);
        // Stored in the userInfo file under CITY_CUSTOME; clearInfo does not remove this key, so
        // the city outlives logout.
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putString(CITY_CUSTOME, cityInfo);
        edit.commit();
    }

    //获取城市
    public static String getCustomeCity(Context context) {
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Returns "" when no city has been saved.
        return sp.getString(CITY_CUSTOME, "");
    }

}
