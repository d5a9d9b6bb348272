/*
 * Pulls display data out of a loaded ad object by reflection and packs it into an AdInfo: ad id,
 * texts, icon, image URLs, choices-icon URL, and app name, package and score. Each public parser
 * handles one ad type, follows a fixed chain of named fields to a data object, then reads strings,
 * lists and embedded JSON from it. The caller's codeId, sdkName, adType, appId and clientData go
 * into the result unchanged. Each parser runs all of its work inside one try block, so a failure
 * is logged with the TAG prefix and the AdInfo is still built from whatever was read before it.
 * Splash parsing tries three sources in turn and uses the private getSplashJsonData helper for the
 * second one; the class keeps no state between calls.
 */
package com.torvalia.tt.parser;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.core.mock.JsonObject;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.utils.AdvertParserHelper;
import com.torvalia.adsdk.lib.utils.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and the TAG constant, so each call repeats its full reflection walk on
 * the ad object it is given and nothing is cached between calls.
 */
public class TTAdParserHelper {

    /**
     * Prefix for every exception message the parsers log; a null message is concatenated as the
     * text "null".
     */
    private static final String TAG = "TT parse error: ";


    /**
     * 获取加载的splash 源数据。
     */
    private static Object getSplashJsonData(TTSplashAd ttSplashAd) {
        // One catch covers every step of the walk below, so any failure becomes a logged message
        // and a null result, and callers only need a null check.
        try {
            // A null Field here skips the whole chain and the method returns null.
            Field mAdRitInfoField = AdvertParserHelper.getDeclaredFieldByParent(ttSplashAd, "h");
            /**
             * 拿到了对应的ritInfo字段，
             */
            if (mAdRitInfoField != null) {
                // The value of field h on the splash ad starts a walk through fields a, n, a and
                // e, each read from the object the previous step returned.
                Object mAdRItInfo = mAdRitInfoField.get(ttSplashAd);
                Object mAdRItInfoA = AdvertParserHelper.getDeclaredFieldByParent(mAdRItInfo, "a").get(mAdRItInfo);
                // A null at any of the three checked levels ends the walk without an exception and
                // gives null.
                if (mAdRItInfoA != null) {
                    //获取mAdRItInfoA中的n
                    Object mMaterialMeta = AdvertParserHelper.getDeclaredFieldByParent(mAdRItInfoA, "n").get(mAdRItInfoA);
                    if (mMaterialMeta != null) {
                        Object mMaterialMetaA = AdvertParserHelper.getAccessibleField(mMaterialMeta, "a").get(mMaterialMeta);
                        if (mMaterialMetaA != null) {
                            //获取a中的e 就是原始切json数据了
                            return AdvertParserHelper.getAccessibleField(mMaterialMetaA, "e").get(mMaterialMetaA);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged and swallowed; control falls through to the shared null return.
            Logger.d(TAG + e.getMessage());
        }

        return null;
    }


    /**
     * Banner。返回加载到的数据
     */
    public static AdInfo parserBannerData(TTNativeExpressAd adInfo, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Defaults for when nothing is found: null texts and ids, an empty URL list, and -1 as the
        // mark for a score that was never read.
        String adId = null;
        String title = null;
        String description = null;
        String icon = null;
        List<String> urls = new ArrayList<>();
        String downloadUAppBaseUrl = null;
        String downloadUAppTitle = null;
        long downloadUAppScore = -1;
        String ctaText = null;
        String source = null;
        String imageUrl = null;
        String adChoicesIcon = null;
        // An exception at any later step keeps the values already assigned and still returns an
        // AdInfo. The result can therefore be partly filled; for example, adId is set but title is
        // null when the text walk fails.
        try {
            //获取MaterialMeta 集合里面包含所有的数据
            Object mAdInfo = AdvertParserHelper.getAccessibleObject(adInfo, "c");
            if (mAdInfo == null) {
                mAdInfo = AdvertParserHelper.getDeclaredObjByParent(adInfo, "c");
            }
            if (mAdInfo != null) {
                // instanceof is false for null and for non-strings, so only a real string in field
                // y is parsed.
                Object ext = AdvertParserHelper.getAccessibleObject(mAdInfo, "y");
                if (ext instanceof String) {
                    try {
                        // The inner catch swallows parse errors without logging, so adId stays
                        // null and the rest of the method still runs. With ext = {"ad_id":"123"}
                        // adId becomes "123", and JSON without that key gives "" because optString
                        // defaults to an empty string.
                        adId = (new JSONObject((String) ext)).optString("ad_id");
                    } catch (Exception e) {
                    }
                }
                //拿到mAdInfoU的里面的图片信息，u 为空时取 v
                Object mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "u");
                // The object from u, or from v when u is null, stays in mAdInfoU and supplies
                // adChoicesIcon from its field a and imageUrl from its field b.
                if (mAdInfoU != null) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                } else {
                    mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "v");
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                }
                imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");
                // An empty imageUrl gives way to field f of the outer object; a non-empty one is
                // kept even when f also has a value.
                if (imageUrl.isEmpty()) {
                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "f");
                }

                // Same fallback for the choices icon. For example, with u null and field a of v
                // equal to "", adChoicesIcon ends as the value of field Y.
                if (adChoicesIcon.isEmpty()) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "Y");
                }

                // The texts and images come from a separate lookup, getAccessibleObject2 called
                // with the names a, b, D and h. The value it returns is either a JSON string or an
                // object with fields, and the two branches below handle each case.
                Object o = AdvertParserHelper.getAccessibleObject2(adInfo, "a", "b", "D", "h");//这里也反射了MaterialMeta
                if (o != null) {
                    if (o instanceof String) {
                        Logger.d("TTAdParserHelper -> parserBannerData", "compatible code");
                        // Invalid JSON throws to the outer catch. Example:
                        // {"creative":{"title":"T"},"image":[{"url":"p1"},{"url":"p2"}]} gives
                        // title "T", "" for the other creative texts, and urls [p1, p2].
                        JSONObject res = new JSONObject((String) o);
                        JSONObject creative = res.optJSONObject("creative");
                        title = creative.optString("title");
                        ctaText = creative.optString("button_text");
                        description = creative.optString("description");
                        source = creative.optString("source");
                        icon = creative.optString("icon");
                        JSONArray imgs = res.optJSONArray("image");
                        // Each element's "url" is added as read, so an element without that key
                        // adds "", unlike the object branch, which skips empty URLs.
                        if (imgs != null && imgs.length() > 0) {
                            for (int i = 0; i < imgs.length(); i++) {
                                urls.add(imgs.optJSONObject(i).optString("url"));
                            }
                        }
                    } else {
                        // The same letters n, q, p and x hold title, call-to-action, description
                        // and source in the feed, interaction, reward and third splash paths, and
                        // draw reads n, q and p. Only the first splash path uses m, p, o and w.
                        title = AdvertParserHelper.getAccessibleFieldString(o, "n");
                        ctaText = AdvertParserHelper.getAccessibleFieldString(o, "q");
                        description = AdvertParserHelper.getAccessibleFieldString(o, "p");
                        source = AdvertParserHelper.getAccessibleFieldString(o, "x");
                        // icon is field a of the object in field e; when e is null, icon stays
                        // null instead of failing.
                        Object mImageMode = AdvertParserHelper.getAccessibleObject(o, "e");
                        icon = mImageMode != null ? AdvertParserHelper.getAccessibleFieldString(mImageMode, "a") : null;
                        Object img = AdvertParserHelper.getAccessibleObject(o, "j");
                        // Only an ArrayList is walked, and other list types leave urls empty. Null
                        // items and empty URLs are skipped, so items with "p1", "" and a null item
                        // give urls [p1].
                        if (img != null && img instanceof ArrayList) {
                            ArrayList<Object> vImg = ((ArrayList<Object>) img);
                            int len = vImg.size();
                            for (int i = 0; i < len; i++) {
                                Object item = vImg.get(i);
                                if (item != null) {
                                    String url = AdvertParserHelper.getAccessibleFieldString(item, "a");
                                    if (!TextUtils.isEmpty(url)) {
                                        urls.add(url);
                                    }
                                }
                            }
                        }
                        // Field bq may hold a JSON string with app details. It is parsed with the
                        // project's JsonObject rather than org.json's JSONObject.
                        Object mExt = AdvertParserHelper.getAccessibleObject(o, "bq");
                        if (mExt != null && mExt instanceof String) {
                            JsonObject jsonObject = new JsonObject((String) mExt);
                            downloadUAppTitle = jsonObject.optString("app_name");
                            downloadUAppBaseUrl = jsonObject.optString("package_name");
                            // The int score widens to long and replaces the -1 default whenever bq
                            // is a string, whatever JsonObject returns for a missing key.
                            downloadUAppScore = jsonObject.optInt("score");
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Because the catch covers everything in the try, the reflection and JSON work never
            // throws out of this method.
            Logger.d(TAG + e.getMessage());
        }
        // Arguments are positional: the caller values with adId second, then call-to-action, icon,
        // URLs, texts, image and choices-icon URLs, app title, a null download URL, package name,
        // "" and the score. The draw, reward and splash parsers pass null in place of that "".
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData,
                ctaText, icon, urls, title, description, source, imageUrl,
                adChoicesIcon, downloadUAppTitle, null,
                downloadUAppBaseUrl, "", downloadUAppScore
        );
    }

    /**
     * Draw渲染。返回加载到的数据
     */
    public static AdInfo parserDrawVideoData(TTNativeExpressAd ttDrawFeedAd, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Same defaults as the banner parser; no source is tracked, and null is passed in its
        // slot.
        String adId = null;
        String title = null;
        String description = null;
        String icon = null;
        List<String> urls = new ArrayList<>();
        String downloadUAppBaseUrl = null;
        String downloadUAppTitle = null;
        long downloadUAppScore = -1;
        String ctaText = null;
        String imageUrl = null;
        String adChoicesIcon = null;
        try {
            //获取MaterialMeta
            Object mAdInfo = AdvertParserHelper.getDeclaredObjByParent(ttDrawFeedAd, "c");
            if (mAdInfo != null) {
                // Everything comes from this one object, with no u or v lookup. imageUrl is field
                // f and adChoicesIcon is field W, and neither has an empty-value fallback.
                title = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "n");
                description = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "p");
                ctaText = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "q");
                imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "f");
                adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "W");

                // Same icon rule as elsewhere: a null field e leaves icon null.
                Object imageMode = AdvertParserHelper.getAccessibleObject(mAdInfo, "e");
                icon = imageMode != null ? AdvertParserHelper.getAccessibleFieldString(imageMode, "a") : null;
                Object img = AdvertParserHelper.getAccessibleObject(mAdInfo, "j");
                if (img != null && img instanceof ArrayList) {
                    ArrayList<Object> vImg = ((ArrayList<Object>) img);
                    int len = vImg.size();
                    for (int i = 0; i < len; i++) {
                        Object item = vImg.get(i);
                        if (item != null) {
                            String url = AdvertParserHelper.getAccessibleFieldString(item, "a");
                            if (!TextUtils.isEmpty(url)) {
                                urls.add(url);
                            }
                        }
                    }
                }
                // App details from field bq follow the same pattern as the banner object branch.
                Object mExt = AdvertParserHelper.getAccessibleObject(mAdInfo, "bq");
                if (mExt != null && mExt instanceof String) {
                    JsonObject jsonObject = new JsonObject((String) mExt);
                    downloadUAppTitle = jsonObject.optString("app_name");
                    downloadUAppBaseUrl = jsonObject.optString("package_name");
                    downloadUAppScore = jsonObject.optInt("score");
                }
                /*获取mAdd 里面的ext 字段 上面的json信息*/
                Object ext = AdvertParserHelper.getAccessibleObject(mAdInfo, "y");
                if (ext instanceof String) {
                    try {
                        adId = (new JSONObject((String) ext)).optString("ad_id");
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            // Partial values read before the failure are still returned below.
            Logger.d(TAG + e.getMessage());
        }
        // source and the slot after the package name are both null in the draw result.
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData, ctaText, icon, urls, title, description, null,
                imageUrl, adChoicesIcon, downloadUAppTitle, null,
                downloadUAppBaseUrl, null, downloadUAppScore);

    }


    /**
     * Feed。返回加载到的数据
     */
    public static AdInfo parserFeedData(TTNativeExpressAd ttdFeedAd, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Same defaults as the banner parser.
        String adId = null;
        String title = null;
        String description = null;
        String icon = null;
        List<String> urls = new ArrayList<>();
        String downloadUAppBaseUrl = null;
        String downloadUAppTitle = null;
        long downloadUAppScore = -1;
        String ctaText = null;
        String source = null;
        String imageUrl = null;
        String adChoicesIcon = null;

        try {
            //获取MaterialMeta
            Object mAdInfo = AdvertParserHelper.getAccessibleObject(ttdFeedAd, "c");
            if (mAdInfo == null) {
                mAdInfo = AdvertParserHelper.getDeclaredObjByParent(ttdFeedAd, "c");
            }
            if (mAdInfo != null) {
                Object ext = AdvertParserHelper.getAccessibleObject(mAdInfo, "y");
                if (ext instanceof String) {
                    try {
                        adId = (new JSONObject((String) ext)).optString("ad_id");
                    } catch (Exception e) {
                    }
                }
                //u 为空时取 v
                Object mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "u");
                // u is preferred and v is used only when u is null; the chosen object supplies
                // both field a and field b.
                if (mAdInfoU != null) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                } else {
                    mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "v");
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                }

                // The same object gives imageUrl from field b, with field f of the outer object as
                // the fallback for an empty value.
                imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");

                if (imageUrl.isEmpty()) {
                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "f");
                }
                if (adChoicesIcon.isEmpty()) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "Y");
                }

                // Field c is read again, this time only through getDeclaredObjByParent, and its
                // value feeds the texts, icon, images and app data. If this lookup gives null,
                // those stay at their defaults while the image and choices-icon values read above
                // are kept.
                Object mAdd = AdvertParserHelper.getDeclaredObjByParent(ttdFeedAd, "c");
                if (mAdd != null) {
                    title = AdvertParserHelper.getAccessibleFieldString(mAdd, "n");
                    ctaText = AdvertParserHelper.getAccessibleFieldString(mAdd, "q");
                    description = AdvertParserHelper.getAccessibleFieldString(mAdd, "p");
                    source = AdvertParserHelper.getAccessibleFieldString(mAdd, "x");
                    Object mImageMode = AdvertParserHelper.getAccessibleObject(mAdd, "e");
                    icon = mImageMode != null ? AdvertParserHelper.getAccessibleFieldString(mImageMode, "a") : null;
                    Object img = AdvertParserHelper.getAccessibleObject(mAdd, "j");
                    if (img != null && img instanceof ArrayList) {
                        ArrayList<Object> vImg = ((ArrayList<Object>) img);
                        int len = vImg.size();
                        for (int i = 0; i < len; i++) {
                            Object item = vImg.get(i);
                            if (item != null) {
                                String url = AdvertParserHelper.getAccessibleFieldString(item, "a");
                                if (!TextUtils.isEmpty(url)) {
                                    urls.add(url);
                                }
                            }
                        }
                    }
                    // Score handling matches the other parsers: -1 stays when bq is not a string.
                    Object mExt = AdvertParserHelper.getAccessibleObject(mAdd, "bq");
                    if (mExt != null && mExt instanceof String) {
                        JsonObject jsonObject = new JsonObject((String) mExt);
                        downloadUAppTitle = jsonObject.optString("app_name");
                        downloadUAppBaseUrl = jsonObject.optString("package_name");
                        downloadUAppScore = jsonObject.optInt("score");
                    }
                }
            }
        } catch (Exception e) {
            // A logged failure still returns the partly filled AdInfo.
            Logger.d(TAG + e.getMessage());
        }
        // Built exactly like the banner result, including "" after the package name.
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData,
                ctaText, icon, urls, title, description, source, imageUrl,
                adChoicesIcon, downloadUAppTitle, null,
                downloadUAppBaseUrl, "", downloadUAppScore
        );
    }

    /**
     * 插屏数据. 返回加载到的数据
     */
    public static AdInfo parserInteractionData(TTFullScreenVideoAd ttInteractionAd, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Same defaults as the banner parser.
        String adId = null;
        String title = null;
        String description = null;
        String icon = null;
        List<String> urls = new ArrayList<>();
        String downloadUAppBaseUrl = null;
        String downloadUAppTitle = null;
        long downloadUAppScore = -1;
        String ctaText = null;
        String source = null;
        String imageUrl = null;
        String adChoicesIcon = null;
        try {
            //获取MaterialMeta
            Object mAdInfo = AdvertParserHelper.getAccessibleObject(ttInteractionAd, "b");
            if (mAdInfo != null) {
                Object ext = AdvertParserHelper.getAccessibleObject(mAdInfo, "y");
                // The null check and instanceof together admit only a string in field y.
                if (ext != null && ext instanceof String) {
                    try {
                        adId = (new JSONObject((String) ext)).optString("ad_id");
                    } catch (Exception e) {
                    }
                }
                //拿到mAdInfoU的里面的图片信息，u 为空时取 v
                Object mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "u");
                // u is preferred and v is used when u is null; both adChoicesIcon and imageUrl
                // come from the chosen object.
                if (mAdInfoU != null) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                } else {
                    mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfo, "v");
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                }
                imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");
                // TextUtils.isEmpty treats null and "" alike, so a null field b also triggers the
                // field f fallback here, and the same holds for the icon and field Y below.
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "f");
                }
                if (TextUtils.isEmpty(adChoicesIcon)) {
                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "Y");
                }
                // Texts, icon, images and app data use the same letters and rules as the banner
                // object branch.
                if (mAdInfo != null) {
                    title = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "n");
                    ctaText = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "q");
                    description = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "p");
                    source = AdvertParserHelper.getAccessibleFieldString(mAdInfo, "x");
                    Object mImageMode = AdvertParserHelper.getAccessibleObject(mAdInfo, "e");
                    icon = mImageMode != null ? AdvertParserHelper.getAccessibleFieldString(mImageMode, "a") : null;
                    Object img = AdvertParserHelper.getAccessibleObject(mAdInfo, "j");
                    if (img != null && img instanceof ArrayList) {
                        ArrayList<Object> vImg = ((ArrayList<Object>) img);
                        int len = vImg.size();
                        for (int i = 0; i < len; i++) {
                            Object item = vImg.get(i);
                            if (item != null) {
                                String url = AdvertParserHelper.getAccessibleFieldString(item, "a");
                                if (!TextUtils.isEmpty(url)) {
                                    urls.add(url);
                                }
                            }
                        }
                    }
                    Object mExt = AdvertParserHelper.getAccessibleObject(mAdInfo, "bq");
                    if (mExt != null && mExt instanceof String) {
                        JsonObject jsonObject = new JsonObject((String) mExt);
                        downloadUAppTitle = jsonObject.optString("app_name");
                        downloadUAppBaseUrl = jsonObject.optString("package_name");
                        downloadUAppScore = jsonObject.optInt("score");
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG + e.getMessage());
        }
        // "" is passed after the package name, as in banner and feed.
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData,
                ctaText, icon, urls, title, description, source, imageUrl,
                adChoicesIcon, downloadUAppTitle, null,
                downloadUAppBaseUrl, "", downloadUAppScore);
    }

    /**
     * 激励视频数据拿到
     */
    public static AdInfo parserRewardVideoData(TTRewardVideoAd ttRewardAd, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Unlike the other parsers, title, description, imageUrl and ctaText start as "", so a
        // failed walk gives empty strings for these and null for adId, icon, source and the app
        // fields.
        String title = "";
        List<String> urls = new ArrayList<>();
        String description = "";
        String imageUrl = "";
        String ctaText = "";
        String adId = null;
        String icon = null;
        String source = null;
        String adChoicesIcon = null;

        String downloadUAppBaseUrl = null;
        String downloadUAppTitle = null;
        long downloadUAppScore = -1;
        try {
            /*获取MaterialMeta 集合里面包含所有的数据*/
            Field mAdInfoField = AdvertParserHelper.getDeclaredFieldByParent(ttRewardAd, "h");
            /*拿到了对应的ritInfo字段，*/
            if (mAdInfoField != null) {
                // The value of field h is the start of a walk through fields a and then b, and the
                // result, mAdInfoB, is the object all later reads use.
                Object mAdInfo = mAdInfoField.get(ttRewardAd);
                Object mAdInfoB = AdvertParserHelper.getAccessibleObject(AdvertParserHelper.getAccessibleObject(mAdInfo, "a"), "b");
                // A null mAdInfoB leaves every value at its default, including the "" strings
                // above.
                if (mAdInfoB != null) {
                    Object ext = AdvertParserHelper.getAccessibleObject(mAdInfoB, "y");
                    if (ext != null && ext instanceof String) {
                        try {
                            adId = (new JSONObject((String) ext)).optString("ad_id");
                        } catch (Exception e) {
                        }
                    }
                    //u 为空时取 v
                    Object mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfoB, "u");
                    // Same u-then-v choice, with field a giving the choices icon and field b the
                    // image.
                    if (mAdInfoU != null) {
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                    } else {
                        mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfoB, "v");
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                    }
                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");
                    // Empty or null values fall back to fields f and Y of mAdInfoB.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "f");
                    }
                    if (TextUtils.isEmpty(adChoicesIcon)) {
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "Y");
                    }
                    if (mAdInfoB != null) {
                        // Assigning from the fields replaces the "" defaults with whatever the
                        // fields hold.
                        title = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "n");
                        ctaText = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "q");
                        description = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "p");
                        source = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "x");
                        Object mImageMode = AdvertParserHelper.getAccessibleObject(mAdInfoB, "e");
                        icon = mImageMode != null ? AdvertParserHelper.getAccessibleFieldString(mImageMode, "a") : null;
                        Object img = AdvertParserHelper.getAccessibleObject(mAdInfoB, "j");
                        if (img != null && img instanceof ArrayList) {
                            ArrayList<Object> vImg = ((ArrayList<Object>) img);
                            int len = vImg.size();
                            for (int i = 0; i < len; i++) {
                                Object item = vImg.get(i);
                                if (item != null) {
                                    String url = AdvertParserHelper.getAccessibleFieldString(item, "a");
                                    if (!TextUtils.isEmpty(url)) {
                                        urls.add(url);
                                    }
                                }
                            }
                        }
                        // bq provides app name, package and score as in the other parsers.
                        Object mExt = AdvertParserHelper.getAccessibleObject(mAdInfoB, "bq");
                        if (mExt != null && mExt instanceof String) {
                            JsonObject jsonObject = new JsonObject((String) mExt);
                            downloadUAppTitle = jsonObject.optString("app_name");
                            downloadUAppBaseUrl = jsonObject.optString("package_name");
                            downloadUAppScore = jsonObject.optInt("score");
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Values read before the failure are kept in the returned AdInfo.
            Logger.d(TAG + e.getMessage());
        }
        // null goes after the package name, as in draw and splash.
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData,
                ctaText, icon, urls, title, description, source,
                imageUrl, adChoicesIcon, downloadUAppTitle, null, downloadUAppBaseUrl,
                null, downloadUAppScore);
    }

    /**
     * 开屏回传数据
     */
    public static AdInfo parserSplashData(TTSplashAd ttSplashAd, String codeId, String sdkName, int adType, String appId, String clientData) {
        // Texts start as "", while icon, URLs and app fields start as null.
        String adId = null;
        List<String> urls = new ArrayList<>();
        String buttonText = "";
        String title = "";
        String description = "";
        String source = "";
        String icon = null;
        String imageUrl = null;
        String adChoicesIcon = null;
        String downloadUAppTitle = null;
        String downloadUrl = null;
        String downloadUAppBaseUrl = null;
        // external carries the app score into the last AdInfo argument and stays -1 until a source
        // supplies one.
        long external = -1;


        try {
            /*获取MaterialMeta*/
            Object mData = AdvertParserHelper.getDeclaredObjByParent(ttSplashAd, "A");
            if (mData != null) {
                Object materialMeta = AdvertParserHelper.getDeclaredObjByParent(mData, "d");
                if (materialMeta != null) {
                    Logger.d("TTAdParserHelper -> parserSplashData", "compatible code");
                    // The field letters here differ from the other paths: m is title, p button
                    // text, o description and w source. icon is never set in this branch and stays
                    // null.
                    title = AdvertParserHelper.getAccessibleFieldString(materialMeta, "m");
                    buttonText = AdvertParserHelper.getAccessibleFieldString(materialMeta, "p");
                    description = AdvertParserHelper.getAccessibleFieldString(materialMeta, "o");
                    source = AdvertParserHelper.getAccessibleFieldString(materialMeta, "w");
                    //u 为空时取 v
                    Object mAdInfoU = AdvertParserHelper.getAccessibleObject(materialMeta, "u");
                    // Both the choices icon (field a) and the image (field b) come from u, or from
                    // v when u is null.
                    if (mAdInfoU != null) {
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                        imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");
                    } else {
                        Object mAdInfoV = AdvertParserHelper.getAccessibleObject(materialMeta, "v");
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoV, "a");
                        imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoV, "b");
                    }
                    // The empty-value fallbacks here use fields e and g instead of f and Y.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageUrl = AdvertParserHelper.getAccessibleFieldString(materialMeta, "e");
                    }
                    if (TextUtils.isEmpty(adChoicesIcon)) {
                        adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(materialMeta, "g");
                    }

                    // App details sit in field bd here rather than bq.
                    Object mExt = AdvertParserHelper.getAccessibleObject(materialMeta, "bd");
                    if (mExt != null && mExt instanceof String) {
                        JsonObject jsonObject = new JsonObject((String) mExt);
                        downloadUAppTitle = jsonObject.optString("app_name");
                        downloadUAppBaseUrl = jsonObject.optString("package_name");
                        external = jsonObject.optInt("score");
                    }

                    // Images come from field i. Each non-null item adds its field a value as
                    // returned, with no empty check, unlike the paths that use TextUtils.isEmpty.
                    Object mImages = AdvertParserHelper.getAccessibleObject(materialMeta, "i");
                    if (mImages != null && mImages instanceof ArrayList) {
                        ArrayList<Object> vImg = ((ArrayList<Object>) mImages);
                        int len = vImg.size();
                        for (int i = 0; i < len; i++) {
                            Object item = vImg.get(i);
                            if (item != null) {
                                urls.add(AdvertParserHelper.getAccessibleFieldString(item, "a"));
                            }
                        }
                    }
                }
            } else {
                // This source is used only when getSplashJsonData returns a String; any other
                // result, including null, moves on to the walk from field h.
                Object mMaterialMetaS = getSplashJsonData(ttSplashAd);
                if (mMaterialMetaS != null && mMaterialMetaS instanceof String) {
                    JSONObject result = new JSONObject((String) mMaterialMetaS);
                    // Only the first creative is read, and a missing or empty array leaves every
                    // default. Example:
                    // {"creatives":[{"title":"S","app_manage":{"app_name":"A"}}]} gives title "S",
                    // buttonText "", downloadUAppTitle "A" and external 0, because org.json's
                    // optInt returns 0 for a missing key.
                    JSONArray creatives = result.optJSONArray("creatives");
                    if (creatives != null && creatives.length() > 0) {
                        JSONObject item = creatives.optJSONObject(0);
                        if (item != null) {
                            title = item.optString("title");
                            buttonText = item.optString("button_text");
                            description = item.optString("description");
                            source = item.optString("source");

                            // In org.json, optJSONObject gives null for a missing key. A creative
                            // without "app_manage" therefore skips the app details and the parse
                            // continues.
                            JSONObject stat = item.optJSONObject("app_manage");
                            if (stat != null) {
                                downloadUAppTitle = stat.optString("app_name");
                                downloadUAppBaseUrl = stat.optString("package_name");
                                external = stat.optInt("score");
                            }
                            // optString gives "" for missing keys, so downloadUrl and imageUrl
                            // become "" instead of staying null when the creative lacks them. This
                            // is the only path that sets downloadUrl.
                            downloadUrl = item.optString("download_url");
                            imageUrl = item.optString("target_url");

                            // The same rule applies to "cover_image" and "deep_link": a missing
                            // key is skipped, and adId, which is read last, is still read.
                            JSONObject coverImage = item.optJSONObject("cover_image");
                            if (coverImage != null) {
                                String imgUrl = coverImage.optString("url");
                                if (!TextUtils.isEmpty(imgUrl)) {
                                    urls.add(imgUrl);
                                }
                            }

                            JSONObject deepLink = item.optJSONObject("deep_link");
                            if (deepLink != null) {
                                // In this source the choices-icon slot carries the deep link URL.
                                adChoicesIcon = deepLink.optString("deeplink_url");
                            }

                            // An absent "ad_id" gives "", not null.
                            adId = item.optString("ad_id");
                        }
                    }
                } else {
                    // The third source starts from field h, then reads field a, and calls
                    // getAccessibleObject with the names B, E, c and c.
                    Object ritInfo = AdvertParserHelper.getDeclaredObjByParent(ttSplashAd, "h");
                    if (ritInfo != null) {
                        Object mAdInfo = AdvertParserHelper.getDeclaredObjByParent(ritInfo, "a");
                        if (mAdInfo != null) {
                            Object mAdInfoB = AdvertParserHelper.getAccessibleObject(mAdInfo, "B", "E", "c", "c");
                            if (mAdInfoB != null) {
                                Object ext = AdvertParserHelper.getAccessibleObject(mAdInfoB, "y");
                                // There is no inner try here, so malformed JSON in field y throws
                                // to the outer catch. Because adId is read first in this branch,
                                // the catch leaves every value at its default with a single log
                                // line.
                                if (ext instanceof String) {
                                    adId = new JSONObject((String) ext).optString("ad_id");
                                }
                                //u 为空时取 v
                                Object mAdInfoU = AdvertParserHelper.getAccessibleObject(mAdInfoB, "u");
                                // u is preferred and v is used when u is null, with fields f and Y
                                // as the fallbacks for empty values.
                                if (mAdInfoU != null) {
                                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "a");
                                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoU, "b");
                                } else {
                                    Object mAdInfoV = AdvertParserHelper.getAccessibleObject(mAdInfoB, "v");
                                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoV, "a");
                                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoV, "b");
                                }
                                if (TextUtils.isEmpty(imageUrl)) {
                                    imageUrl = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "f");
                                }
                                if (TextUtils.isEmpty(adChoicesIcon)) {
                                    adChoicesIcon = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "Y");
                                }
                                // The texts here use the same n, q, p and x letters as the
                                // non-splash parsers.
                                title = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "n");
                                buttonText = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "q");
                                description = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "p");
                                source = AdvertParserHelper.getAccessibleFieldString(mAdInfoB, "x");

                                Object mImageMode = AdvertParserHelper.getAccessibleObject(mAdInfoB, "e");
                                icon = mImageMode != null ? AdvertParserHelper.getAccessibleFieldString(mImageMode, "a") : null;

                                // Images come from field j, added without an empty check, as in
                                // the first splash source.
                                Object mImages = AdvertParserHelper.getAccessibleObject(mAdInfoB, "j");
                                if (mImages != null && mImages instanceof ArrayList) {
                                    ArrayList<Object> vImg = ((ArrayList<Object>) mImages);
                                    int len = vImg.size();
                                    for (int i = 0; i < len; i++) {
                                        Object item = vImg.get(i);
                                        if (item != null) {
                                            urls.add(AdvertParserHelper.getAccessibleFieldString(item, "a"));
                                        }
                                    }
                                }
                                // App details come from field bq here, as in the non-splash
                                // parsers.
                                Object appInfo = AdvertParserHelper.getAccessibleObject(mAdInfoB, "bq");
                                if (appInfo != null && appInfo instanceof String) {
                                    JsonObject jsonObject = new JsonObject((String) appInfo);
                                    downloadUAppTitle = jsonObject.optString("app_name");
                                    downloadUAppBaseUrl = jsonObject.optString("package_name");
                                    external = jsonObject.optInt("score");
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Values read before the failure are kept in the returned AdInfo.
            Logger.d(TAG + e.getMessage());
        }
        // buttonText fills the call-to-action slot, downloadUrl is non-null only from the JSON
        // source, and external supplies the score.
        return new AdInfo(codeId, adId, sdkName, adType, appId, clientData,
                buttonText, icon, urls, title, description, source, imageUrl,
                adChoicesIcon, downloadUAppTitle, downloadUrl,
                downloadUAppBaseUrl, null, external
        );
    }


}
