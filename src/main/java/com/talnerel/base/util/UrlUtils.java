/*
 * Builds server addresses and ad links. The app and ad server roots come from the environment
 * switcher. The request URL appends a fixed action path to the app root, or to a root saved in
 * preferences when the switcher gives none. Ad links get the merchant code, ad ID and a business
 * type added as query parameters. The merchant code is read from UserInfoUtils on every call, so
 * links built before and after login differ. The is…Server checks compare the current root with
 * fixed production roots.
 */
package com.talnerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.R;
import com.talnerel.base.common.enums.AdBusinessType;
import com.zenbetec.environmentswitcher.EnvironmentSwitcher;

import java.util.Locale;

public class UrlUtils {

    /**
     * 根据广告ID、广告业务类型、广告地址 构建广告地址
     *
     * @param adId       广告ID
     * @param businessType 广告业务类型
     * @param advertUrl  广告地址
     */
    public static String buildAdUrl(String adId, String businessType, String advertUrl) {
        if (TextUtils.isEmpty(advertUrl)) {
            return "";
        }

        // Only H5 ads are rewritten; any other business type gets advertUrl back unchanged, and an
        // empty URL has already returned "".
        if ("H5".equals(businessType)) {
            StringBuilder sb = new StringBuilder(advertUrl);

            // The parameters go right after the first '?'. Without a '?', one is appended to the
            // URL and they follow it. The trailing '&' joins them to the
            // existing query, e.g. "a?x=1" becomes
            // "a?customerNo=M1&advertisement_id=7&business_type=<banner type>&x=1".
            int pos = advertUrl.indexOf("?") + 1;
            if (pos == 0) {
                sb.append('?');
                pos = sb.length();
            }
            // The businessType argument only chooses this branch; the business_type value sent is
            // always the app banner type from AdBusinessType.
            String insertContent = String.format("customerNo=%s&advertisement_id=%s&business_type=%s&"
                    , UserInfoUtils.getMerchantCode(), adId, AdBusinessType.APP_BANNER.getAppBusinessType());
            sb.insert(pos, insertContent);

            advertUrl = sb.toString();
            advertUrl = String.format(Locale.CHINA, "%s", advertUrl.toString());
        }
        return advertUrl;
    }

    /**
     * 构建广告统计服务地址
     * {@link #getAppServerUrl()}noticeHandle/toStatisticsAds
     *
     * @param adId 广告ID
     * @param url  广告地址
     */
    public static String buildStatisticsUrl(int adId, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Only URLs that already contain the statistics path are rewritten. The original url is
        // encoded into the url parameter, giving
        // "<server>noticeHandle/toStatisticsAds?url=<encoded url>&customerNo=M1&advertisement_id=7&business_type=<type>".
        if (!url.contains("/noticeHandle/toStatisticsAds")) {
            return url;
        }

        // The app root must already end with '/', since "noticeHandle" is joined to it directly.
        // The ad ID is an int and is written with %d; Locale.CHINA makes that formatting
        // independent of the device locale.
        String statisticsUrl = String.format(Locale.CHINA, "%s%s/%s?url=%s&customerNo=%s&advertisement_id=%d&business_type=%s"
                , getAppServerUrl()
                , "noticeHandle"
                , "toStatisticsAds"
                , Uri.encode(url)
                , UserInfoUtils.getMerchantCode(BaseApp.getAppContext())
                , adId
                , AdBusinessType.APP_LOAN_CARD_PRODUCT.getAppBusinessType());
        return statisticsUrl;
    }

    /**
     * 获取广告服务地址
     */
    public static String getAdServerUrl() {
        String serverPath = EnvironmentSwitcher.getAdEnvironmentEnvironment(BaseApp.getAppContext(), true);
        LogUtils.info("UrlUtils", String.format("广告服务器地址 serverPath = %s", serverPath));
        return serverPath;
    }

    /**
     * 获取服务请求地址
     *
     * @return 服务请求地址
     */
    public static String getBaseUrl(Context context) {
        // The switcher root takes priority. The "server_path" preference, which defaults to the
        // server_path string resource, is used only when that root is empty, and only this
        // fallback gets a '/' appended. Example: a saved "x/api" gives
        // "x/api/requestHandleController.action".
        String url = getAppServerUrl();
        if (TextUtils.isEmpty(url)) {
            SharedPreferences pref = getPrefs(context, "config-info");
            url = pref.getString("server_path", context.getString(R.string.server_path));
            if (!url.endsWith("/")) {
                url += "/";
            }
        }

        // No separator is added on the switcher path, so that root must already end with '/'.
        url = url + "requestHandleController.action";

        LogUtils.info("UrlUtils", String.format("服务器地址 baseUrl = %s", url));
        return url;
    }

    /**
     * 获取服务地址
     */
    public static String getAppServerUrl() {
        // Logs the resolved root on each call, so getBaseUrl and buildStatisticsUrl each add a log
        // line too.
        String serverPath = EnvironmentSwitcher.getAppEnvironmentEnvironment(BaseApp.getAppContext(), true);
        LogUtils.info("UrlUtils", String.format("服务器地址 serverPath = %s", serverPath));
        return serverPath;
    }

    /**
     * Same result as getBaseUrl, as is getH5BaseUrl below.
     */
    public static String getServerUrl(Context context) {
        return getBaseUrl(context);
    }

    public static String getH5BaseUrl(Context context) {
        return getBaseUrl(context);
    }

    /**
     * Returns the bare app root without the action path, unlike getServerUrl.
     */
    public static String getServerBaseUrl() {
        return getAppServerUrl();
    }

    /**
     * Opens the named preferences file in private mode; getBaseUrl uses "config-info".
     */
    private static SharedPreferences getPrefs(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    public static boolean isAdProdServer() {
        String serverPath = getAdServerUrl();
        LogUtils.debug("UrlUtils", "serverPath = " + serverPath);
        // True only when the ad root equals the production root exactly, trailing slash included;
        // a null or empty root gives false.
        return !TextUtils.isEmpty(serverPath) && "https://ad.payment.example/ad-api/".equals(serverPath);
    }

    public static boolean isMposServer() {
        String serverPath = getAppServerUrl();
        LogUtils.debug("UrlUtils", "serverPath = " + serverPath);
        // Accepts either of two production roots, again only by exact string match.
        return !TextUtils.isEmpty(serverPath)
                && ("https://mpos.payment.example/mobileserver/".equals(serverPath)
                || "https://mpos1.payment.example/mobileserver/".equals(serverPath));
    }
}
