/*
 * Keeps the logged-in user's profile, keys and flags in two places: the key-value store from
 * StorageUtils.getDefaultStore(), and the "userInfo" SharedPreferences file, plus the "adUsedList"
 * and "AuthenticationInfo" files. Several string getters read the store first and fall back to
 * "userInfo" when that value is empty, so a value written by either path is found. saveLoginInfo
 * fills both stores from a login response and then re-registers the push alias and tags on a
 * background thread. clearUserInfo blanks the same keys in both stores and removes the alias and
 * tags. The short methods near the end forward to these getters under other names.
 */
package com.talnerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.talnerel.base.BaseApp;
import com.talnerel.base.entity.BillingCardDataBean;
import com.talnerel.base.entity.LoginUserInfo;
import com.talnerel.base.entity.PersonalDataBean;

import java.util.HashSet;
import java.util.Set;

public class UserInfoUtils {

    /**
     * Both keys are built once, when the class loads, from the merchant code saved at that time;
     * logging in as another merchant later does not change them while the process lives. Because
     * loading reads storage, BaseApp's context and the default store must be ready before this
     * class is first used.
     */
    public static final String systemIdKey = "system_id" + getMerchantCode();
    public static final String campaignIdKey = "compaign_id" + getMerchantCode();

    public static String getPlatFormCode(Context context) {

        // Store first, then the "userInfo" file of the application context. saveLoginInfo writes
        // this value only to preferences and setPlatFormCode only to the store, and this order
        // finds either.
        String platFormCode = StorageUtils.getDefaultStore().decodeString("platFormCode", "");
        if (!TextUtils.isEmpty(platFormCode)) {
            return platFormCode;
        }

        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        platFormCode = sharedPreferences.getString("platFormCode", "");
        return platFormCode;
    }

    public static boolean isPointFragmentAgree(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getBoolean("point_fragment_agree", false);
    }

    public static String getQuickPayOpenStatus(Context context) {
        // Returns "N" when never set; setQuickPayOpenStatus writes the same key.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("quickPayOpenStatu", "N");
    }

    public static String getRealPersonalName(Context context) {
        // Only setRealPersonalName writes the store key. saveLoginInfo calls it with the unmasked
        // legal person name when both the ID number and that name are present.
        String realPersonalName = StorageUtils.getDefaultStore().decodeString("realPersonalName", "");
        if (!TextUtils.isEmpty(realPersonalName)) {
            return realPersonalName;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        realPersonalName = sharedPreferences.getString("realPersonalName", "");
        return realPersonalName;
    }

    public static String getSystemId(Context context) {
        // Reads the merchant-suffixed key fixed at class load, and returns "0" when nothing is
        // saved under it.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(systemIdKey, "0");
    }

    public static String getCityCode(Context context) {
        // Returns a fixed default code when no city has been saved.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("cityCode", "440305");
    }

    public static String getUnionPayOpenStatus(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("unionPayOpenStatu", "N");
    }

    @SuppressWarnings("unused")
    public static String getUserId() {
        return getUserId(BaseApp.getAppContext());
    }

    public static String getUserId(Context context) {
        // saveLoginInfo stores the phone number from the personal data under "userId", so after
        // login this returns that number.
        String userId = StorageUtils.getDefaultStore().decodeString("userId", "");
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userId", "");
        return userId;
    }

    public static boolean isAccessibility() {
        // Reads the same key that setAccessibility writes; false when unset.
        return StorageUtils.getDefaultStore().decodeBool("isAcessibility", false);
    }

    public static boolean isHideAdvert() {
        // Ads count as hidden until setHideAdvert stores false, because the default is true.
        return StorageUtils.getDefaultStore().decodeBool("hide_advert", true);
    }

    public static boolean isThirdPartyAd() {
        return BaseApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getBoolean("isThirdPartyAd", false);
    }

    public static void saveAdUsed(Context context, String actionMark, String used) {
        SharedPreferences.Editor editor = context.getSharedPreferences("adUsedList", Context.MODE_PRIVATE).edit();
        editor.putString(actionMark, used);
        // commit() writes to disk synchronously before returning, unlike the apply() used by
        // saveLoginInfo and clearUserInfo.
        editor.commit();
    }

    public static void setThirdPartyAd(boolean isThirdPartyAd) {
        SharedPreferences.Editor editor = BaseApp.getAppContext()
                .getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isThirdPartyAd", isThirdPartyAd);
        editor.commit();
    }

    public static void setAppBackgroundTime(long time) {
        StorageUtils.getDefaultStore().encode("appBackgroudTime", time);
    }

    public static void setBankName(String bankName) {
        StorageUtils.getDefaultStore().encode("bankName", bankName);
    }

    public static void setBuyVipMark(String buyVipMark) {
        StorageUtils.getDefaultStore().encode("buy_vip_mark", buyVipMark);
    }

    public static void setCampaignId(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // Written under the merchant-suffixed key; getCampaignId returns "0" until this is called.
        editor.putString(campaignIdKey, id);
        editor.commit();
    }

    public static void setCarouselMsgCloseable(Context context, boolean checked) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("carousel_msg_closeable", checked);
        editor.commit();
    }

    public static void setCarouselMsgId(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("carousel_msg_id", id);
        editor.commit();
    }

    public static void setCustomerTypeLevel(Context context, String customerTypeLevel) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("customerTypeLevel", customerTypeLevel);
        editor.commit();
    }

    public static void setFacePayOpenStatus(Context context, String status) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("facePayOpenStatu", status);
        editor.commit();
    }

    public static void setLongValue(Context context, String key, long l) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // Stores a long under any caller-chosen key in "userInfo"; getLongValue returns 0 when it
        // is absent, and clearUserInfo resets the "errorTime" key to 0.
        editor.putLong(key, l);
        editor.commit();
    }

    public static void setIgnoreVersion(Context context, String ignoreVersion) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("ignore_version", ignoreVersion);
        editor.commit();
    }

    /**
     * 保存登录用户信息
     *
     * @param context     上下文
     * @param isSit       为 false 时推送别名和标签加 SIT 前缀
     * @param loginKey    登录密钥
     * @param loginInfo   登录用户信息
     */
    public static void saveLoginInfo(Context context, boolean isSit, String loginKey, LoginUserInfo loginInfo) {
        // loginInfo must not be null, but its personal and billing parts may be; each section
        // below is skipped when its part is missing.
        PersonalDataBean personalDataBean = loginInfo.getPersonalData();
        BillingCardDataBean billingCardDataBean = loginInfo.getBillingCardData();
        // Preference writes collect in this one editor and are applied together at the end, while
        // each store write is a separate call made as its line runs.
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();

        setLoginKey(loginKey);
        setMerKey(loginInfo.getMerKey());
        // This masked name is overwritten by the unmasked one through setPersonalName when the ID
        // check below passes; getPersonalName masks it again on read.
        StorageUtils.getDefaultStore().encode("personalName", MaskUtils.maskName(loginInfo.getLegalPerson()));
        editor.putString("customerTypeLevel", loginInfo.getCustomerTypeLevel());
        editor.putString("settleCard4ys", loginInfo.getSettleCard4ys());
        editor.putString("payPasswordStatus", loginInfo.getPayPasswordStatus());
        editor.putString("cardStatus", loginInfo.getCardStatus());
        StorageUtils.getDefaultStore().encode("merchantCode", loginInfo.getMerchantCode());
        // platFormCode goes only to the preferences file here, which the preferences fallback in
        // getPlatFormCode covers.
        editor.putString("platFormCode", loginInfo.getPartnerNo());
        if (personalDataBean != null) {
            StorageUtils.getDefaultStore().encode("userId", personalDataBean.getPhoneNo());
            StorageUtils.getDefaultStore().encode("customerName", personalDataBean.getPersonalName());
            // authIdInfoStatus becomes "00" only when both the ID number and the legal person name
            // are non-empty, and "01" otherwise; it is left as it was when personal data is
            // missing.
            if (!TextUtils.isEmpty(personalDataBean.getIdentityNo()) && !TextUtils.isEmpty(loginInfo.getLegalPerson())) {
                editor.putString("authIdInfoStatus", "00");
                setPersonalName(context, loginInfo.getLegalPerson());
                setRealPersonalName(loginInfo.getLegalPerson());
            } else {
                editor.putString("authIdInfoStatus", "01");
            }
        }
        // Saved only when both billing and personal data exist. The ID number is stored masked and
        // the card number unmasked, since getCardNo masks it on read. settleAccountStatus is "00"
        // when the bank name and the card number are both non-null.
        if (billingCardDataBean != null && personalDataBean != null) {
            StorageUtils.getDefaultStore().encode("identityNo", MaskUtils.maskIdentityNo(personalDataBean.getIdentityNo()));
            StorageUtils.getDefaultStore().encode("phoneNo", personalDataBean.getPhoneNo());
            editor.putString("bankName", billingCardDataBean.getBankName());
            StorageUtils.getDefaultStore().encode("cardNo", billingCardDataBean.getCardNo());
            if (billingCardDataBean.getBankName() != null && billingCardDataBean.getCardNo() != null) {
                editor.putString("settleAccountStatus", "00");
            } else {
                editor.putString("settleAccountStatus", "01");
            }
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the new
        // platFormCode is already visible through preferences when the push thread reads it.
        editor.apply();
        setJPushAliasAndTags(context, isSit, loginInfo);
    }

    /**
     * 清空上一次登录用户个人信息
     */
    public static void clearUserInfo(Context context) {

        // With a null context nothing is cleared in either store and the push alias and tags are
        // kept.
        if (context == null) {
            return;
        }

        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // Each value is blanked in every store it may live in, so the store-first getters find
        // nothing stale in either one.
        StorageUtils.getDefaultStore().encode("pwd", "");
        editor.putString("pwd", "");

        setLoginKey("");
        editor.putString("loginKey", "");

        setMerKey("");
        editor.putString("merKey", "");

        StorageUtils.getDefaultStore().encode("personalName", "");
        editor.putString("personalName", "");

        editor.putString("customerTypeLevel", "");

        editor.putString("settleCard4ys", "");
        editor.putString("payPasswordStatus", "");
        editor.putString("cardStatus", "");
        editor.putString("merchantCode", "");
        StorageUtils.getDefaultStore().encode("merchantCode", "");
        editor.putString("platFormCode", "");
        StorageUtils.getDefaultStore().encode("platFormCode", "");
        editor.putString("userId", "");
        StorageUtils.getDefaultStore().encode("userId", "");
        editor.putString("customerName", "");
        StorageUtils.getDefaultStore().encode("customerName", "");
        editor.putString("authIdInfoStatus", "");
        editor.putString("personalName", "");
        StorageUtils.getDefaultStore().encode("personalName", "");
        editor.putString("realPersonalName", "");
        StorageUtils.getDefaultStore().encode("realPersonalName", "");
        editor.putString("identityNo", "");
        StorageUtils.getDefaultStore().encode("identityNo", "");
        editor.putString("phoneNo", "");
        StorageUtils.getDefaultStore().encode("phoneNo", "");
        editor.putString("bankName", "");
        editor.putString("cardNo", "");
        StorageUtils.getDefaultStore().encode("cardNo", "");
        editor.putString("settleAccountStatus", "");
        editor.putString("authIdCardStatus", "");
        editor.putString("posOpenStatus", "");
        editor.putBoolean("is_user_logined", false);
        StorageUtils.getDefaultStore().encode("is_user_logined", false);
        editor.putLong("errorTime", 0);
        editor.apply();
        // The alias and tags are removed with sequence number 1 (the literal 01), the same number
        // the login thread uses. jpushTags is emptied so that the next login registers only its
        // own tag.
        JPushInterface.deleteAlias(context, 01);

        JPushInterface.cleanTags(context, 01);
        jpushTags.clear();
    }

    public static void setAccessibility(boolean isAccessibility) {
        StorageUtils.getDefaultStore().encode("isAcessibility", isAccessibility);
    }

    /**
     * Tags build up here across logins within the process. Each login adds its tag and sends the
     * whole set, and only clearUserInfo empties it.
     */
    public static Set<String> jpushTags = new HashSet<>();

    private static void setJPushAliasAndTags(Context context, boolean isSit, LoginUserInfo loginInfo) {
        // Runs on a new thread because it sleeps: it clears the existing alias and tags, waits two
        // seconds, then sets the new ones.
        new Thread(() -> {
            JPushInterface.deleteAlias(context, 01);

            JPushInterface.cleanTags(context, 01);
            LogUtils.debug("JPushInterface", "clear complete");
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            LogUtils.debug("JPushInterface", "save start");
            // Example: merchant code "M1" gives alias "M1" when isSit is true and "SITM1" when it
            // is false; the tag follows the same rule with the platform code.
            String alias = isSit ? loginInfo.getMerchantCode() : "SIT" + loginInfo.getMerchantCode();
            LogUtils.debug("JPushInterface", "alias==" + alias);
            JPushInterface.setAlias(context, 01, alias);

            // The platform code is read back from storage rather than from loginInfo, so
            // saveLoginInfo must have written it before this thread starts.
            String tag = isSit ? UserInfoUtils.getPlatFormCode(context) : "SIT" + UserInfoUtils.getPlatFormCode(context);
            jpushTags.add(tag);
            LogUtils.debug("JPushInterface", "tag==" + tag);
            JPushInterface.setTags(context, 01, jpushTags);
        }).start();
    }

    public static void setHasNewMessage(Context context, boolean newMessage) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("has_new_message", newMessage);
        editor.commit();
    }

    public static String getAdUsedValue(Context context, String actionMark) {
        // Returns "0" for any action mark that saveAdUsed has never stored.
        return context.getSharedPreferences("adUsedList", Context.MODE_PRIVATE).getString(actionMark, "0");
    }

    public static void setLoginKey(String loginKey) {
        StorageUtils.getDefaultStore().encode("loginKey", loginKey);
    }

    public static long getAppBackgroundTime() {
        return StorageUtils.getDefaultStore().decodeLong("appBackgroudTime");
    }

    public static void setMerKey(String merKey) {
        StorageUtils.getDefaultStore().encode("merKey", merKey);
    }

    @SuppressWarnings("unused")
    public static String getAuthIdInfoStatus(Context context) {
        // Returns "" when never saved; saveLoginInfo sets "00" or "01", and clearUserInfo resets
        // it to "".
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("authIdInfoStatus", "");
    }

    public static void setOpenFeeMark(String openFeeMark) {
        StorageUtils.getDefaultStore().encode("open_fee_mark", openFeeMark);
    }

    public static String getBuyVipMark() {
        // Defaults to "N"; isMember treats only "Y" as a member.
        return StorageUtils.getDefaultStore().decodeString("buy_vip_mark", "N");
    }

    public static void setPointFragmentAgree(Context context, boolean agree) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putBoolean("point_fragment_agree", agree);
        editor.commit();
    }

    public static String getCardNo(Context context) {
        String srcCardNo = StorageUtils.getDefaultStore().decodeString("cardNo", "");
        if (TextUtils.isEmpty(srcCardNo)) {
            srcCardNo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("cardNo", null);
        }
        // A stored value containing '*' is returned as it is, so an already-masked number is not
        // masked twice; other values go through maskCardNo. An empty result is returned unchanged,
        // and it is null when neither store has the key, because the preferences default is null.
        return TextUtils.isEmpty(srcCardNo) || srcCardNo.contains("*") || srcCardNo.contains("*") ? srcCardNo : MaskUtils.maskCardNo(srcCardNo);
    }

    public static void setQuickPayOpenStatus(Context context, String quickPayOpenStatus) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("quickPayOpenStatu", quickPayOpenStatus);
        editor.commit();
    }

    public static boolean isCarouselMsgCloseable(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Defaults to true when never set.
        return sharedPreferences.getBoolean("carousel_msg_closeable", true);
    }

    public static void setSettleCard4ys(Context context, String settleCard4ys) {
        // Writes to the "AuthenticationInfo" file, not to "userInfo" where saveLoginInfo and
        // clearUserInfo keep settleCard4ys.
        SharedPreferences.Editor editor = context.getSharedPreferences("AuthenticationInfo", Context.MODE_PRIVATE).edit();
        editor.putString("settleCard4ys", settleCard4ys);
        editor.commit();
    }

    public static String getCarouselMsgId(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("carousel_msg_id", "");
    }

    public static void setSystemId(Context context, String id) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // Stored under the merchant-suffixed key fixed at class load, which getSystemId reads.
        editor.putString(systemIdKey, id);
        editor.commit();
    }

    public static String getCampaignId(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(campaignIdKey, "0");
    }

    public static void setCityCode(Context context, String cityCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("cityCode", cityCode);
        editor.commit();
    }

    public static String getCustomerTypeLevel(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("customerTypeLevel", "");
    }

    public static void setUnionPayOpenStatus(Context context, String unionPayOpenStatus) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("unionPayOpenStatu", unionPayOpenStatus);
        editor.commit();
    }

    public static String getCustomerName(Context context) {
        String customerName = StorageUtils.getDefaultStore().decodeString("customerName", "");
        if (!TextUtils.isEmpty(customerName)) {
            return customerName;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        customerName = sharedPreferences.getString("customerName", "");
        return customerName;
    }

    public static void setUserId(String userId) {
        StorageUtils.getDefaultStore().encode("userId", userId);
    }

    public static String getFacePayOpenStatus(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("facePayOpenStatu", "N");
    }

    public static void setCardNo(String cardNo) {
        StorageUtils.getDefaultStore().encode("cardNo", cardNo);
    }

    public static long getLongValue(Context context, String key) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getLong(key, 0);
    }

    public static void setCustomerName(Context context, String customerName) {
        StorageUtils.getDefaultStore().encode("customerName", customerName);
    }

    public static String getIgnoreVersion(Context context) {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ignore_version", "");
    }

    public static void setHideAdvert(boolean hideAdvert) {
        StorageUtils.getDefaultStore().encode("hide_advert", hideAdvert);
    }

    public static boolean isAppAudit(Context content) {
        // Defaults to true, so the app counts as under audit until setAppAudit stores false.
        return StorageUtils.getDefaultStore().decodeBool("is_app_audit", true);
    }

    /**
     * Whether the app is under store audit, as the version check answered.
     */
    public static void setAppAudit(boolean appAudit) {
        StorageUtils.getDefaultStore().encode("is_app_audit", appAudit);
    }

    public static void setIdentityNo(Context context, String identityNo) {
        // Stores the value exactly as passed; saveLoginInfo stores the masked form under the same
        // key.
        StorageUtils.getDefaultStore().encode("identityNo", identityNo);
    }

    public static boolean hasNewMessage(Context context) {
        // False until setHasNewMessage stores true.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("has_new_message", false);
    }

    public static void setUserLogined(boolean logined) {
        StorageUtils.getDefaultStore().encode("is_user_logined", logined);
    }

    public static boolean isUserLogined(Context context) {
        // True if either store holds the flag. setUserLogined writes only the store, and
        // clearUserInfo sets both to false, so only clearUserInfo removes a flag left in
        // preferences.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        return StorageUtils.getDefaultStore().decodeBool("is_user_logined", false)
                || sharedPreferences.getBoolean("is_user_logined", false);
    }

    public static void setPersonalName(Context context, String personalName) {
        // Stores the name unmasked; getPersonalName masks it on read.
        StorageUtils.getDefaultStore().encode("personalName", personalName);
    }

    @SuppressWarnings("unused")
    public static String getLoginKey() {
        return getLoginKey(BaseApp.getAppContext());
    }

    public static void setPlatFormCode(Context context, String platFormCode) {
        StorageUtils.getDefaultStore().encode("platFormCode", platFormCode);
    }

    public static String getLoginKey(Context context) {
        // setLoginKey and saveLoginInfo write only the store; the preferences fallback still finds
        // a key held there until clearUserInfo blanks it.
        String loginKey = StorageUtils.getDefaultStore().decodeString("loginKey", "");

        if (!TextUtils.isEmpty(loginKey)) {
            return loginKey;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        loginKey = sharedPreferences.getString("loginKey", "");
        return loginKey;
    }

    public static void setRealPersonalName(String realPersonalName) {
        // Stored unmasked, and getRealPersonalName returns it unmasked.
        StorageUtils.getDefaultStore().encode("realPersonalName", realPersonalName);
    }

    public static String getMerKey(Context context) {
        String merKey = StorageUtils.getDefaultStore().decodeString("merKey", "");
        if (!TextUtils.isEmpty(merKey)) {
            return merKey;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        merKey = sharedPreferences.getString("merKey", "");
        return merKey;
    }

    public static String getMerchantCode() {
        // The key fields read this at class load and UrlUtils reads it for each ad link; the
        // fallback goes through the application context, so no context argument is needed.
        String merchantCode = StorageUtils.getDefaultStore().decodeString("merchantCode", "");
        if (!TextUtils.isEmpty(merchantCode)) {
            return merchantCode;
        }

        SharedPreferences sharedPreferences = BaseApp.getAppContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        merchantCode = sharedPreferences.getString("merchantCode", "");
        return merchantCode;
    }

    public static String getMerchantCode(Context context) {
        return getMerchantCode();
    }

    public static String getOpenFeeMark() {
        return StorageUtils.getDefaultStore().decodeString("open_fee_mark", "N");
    }

    public static String getPersonalName(Context context) {
        String personName = StorageUtils.getDefaultStore().decodeString("personalName", "");
        if (TextUtils.isEmpty(personName)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            personName = sharedPreferences.getString("personalName", "");
        }
        // Names containing '*' are returned as stored. An unmasked name, such as the one
        // setPersonalName writes at login, goes through maskName, so "ABC" gives "*BC".
        return TextUtils.isEmpty(personName) || personName.contains("*") ? personName : MaskUtils.maskName(personName);
    }

    public static String getPhoneNo(Context context) {
        // Store first, then preferences; the value is returned unmasked.
        String phoneNo = StorageUtils.getDefaultStore().decodeString("phoneNo", "");
        if (TextUtils.isEmpty(phoneNo)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            phoneNo = sharedPreferences.getString("phoneNo", "");
        }
        return phoneNo;
    }

    /**
     * The names below are the ones other callers use for the same stored values.
     */
    public static String getToken(Context context) {
        return getLoginKey(context);
    }

    public static String getUsername(Context context) {
        return getUserId(context);
    }

    public static String getLoginAccount(Context context) {
        return getUserId(context);
    }

    public static String getUserPhone(Context context) {
        return getPhoneNo(context);
    }

    public static String getCustomerNo() {
        return getMerchantCode();
    }

    public static String getCustomerNo(Context context) {
        return getMerchantCode();
    }

    public static String getCurrentMerchantCode() {
        return getMerchantCode();
    }

    public static String getPartnerNo(Context context) {
        return getPlatFormCode(context);
    }

    public static String getCompaignId(Context context) {
        return getCampaignId(context);
    }

    public static String getPhoneSimNo(Context context) {
        // Returns the login key, the same value as getToken.
        return getLoginKey(context);
    }

    public static String getRequestId(Context context) {
        // Returns the merKey value saved at login.
        return getMerKey(context);
    }

    /**
     * The settlement card number as stored, unmasked (getCardNo masks it).
     */
    public static String getAccountNo(Context context) {
        String cardNo = StorageUtils.getDefaultStore().decodeString("cardNo", "");
        if (TextUtils.isEmpty(cardNo)) {
            cardNo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("cardNo", "");
        }
        return cardNo;
    }

    public static String getCustomerStatus(Context context) {
        // Returns the customer type level saved at login.
        return getCustomerTypeLevel(context);
    }

    public static void saveAuthCode(Context context, String authCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        // Saved under "authIdCardStatus", which clearUserInfo resets to "".
        editor.putString("authIdCardStatus", authCode);
        editor.commit();
    }

    public static void setLastActiveTime(long time) {
        StorageUtils.getDefaultStore().encode("last_active_time", time);
    }

    public static void setConstraintBuyCombo(String constraintBuyCombo) {
        StorageUtils.getDefaultStore().encode("constraint_buy_combo", constraintBuyCombo);
    }

    /**
     * Same as setConstraintBuyCombo under a differently cased name.
     */
    public static void setConstraintBuyComBo(String constraintBuyCombo) {
        setConstraintBuyCombo(constraintBuyCombo);
    }

    /**
     * True when a combo package code has been saved for this user.
     */
    public static boolean hasInfo(Context context) {
        return !TextUtils.isEmpty(getPckcode(context));
    }

    public static boolean isMember(Context context) {
        // Only an exact "Y" counts; the default "N" and any other stored value give false.
        return "Y".equals(getBuyVipMark());
    }

    public static String getPckcode(Context context) {
        // Returns "" when never saved, which makes hasInfo false.
        return StorageUtils.getDefaultStore().decodeString("pckCode", "");
    }
}
