/*
 * Turns ad objects from the com.qq.e ad library (banner, interstitial, native express, native
 * unified, reward video and splash) into AdInfo records for the "gdt" source. For five of the six
 * types, a parse method first walks a chain of reflected fields through AdvertParserHelper to
 * reach an inner object. If that object is a JSONObject, parseConfig maps its keys to AdInfo
 * fields; otherwise a type-specific GdtAdParserHelper method builds the record. parseRenderAd
 * instead reads the public getters of NativeUnifiedADData. Each public method catches exceptions
 * and returns null, and the class keeps no state besides constant strings.
 */
package com.torvalia.gdt.parser;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.AdvertParserHelper;
import com.torvalia.adsdk.lib.utils.Logger;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements GdtAdParser with no mutable fields, so results depend only on the arguments of each
 * call.
 */
public class GdtAdParserImp implements GdtAdParser {
    /**
     * Prefix put before the exception message whenever a parse step throws.
     */
    private final String TAG = "GDT parse error: ";
    /**
     * Log tag used by parseAdInfoLog for the outcome of each public parse call.
     */
    private final String TAG_GDT = "GdtAdParserHelper";
    /**
     * Source name passed into every AdInfo built here, by both parseConfig and the
     * GdtAdParserHelper fallbacks.
     */
    private final String CONSUMER_NAME = "gdt";

    public GdtAdParserImp() {
    }

    /**
     * 获取广告信息
     */
    private Object getBannerAdInfo(UnifiedBannerView unifiedBannerView) {
        // Each step reads the named field from the object found by the step before, and a null
        // anywhere in the chain makes the method return null. The callers then use
        // GdtAdParserHelper.parserBannerData instead.
        Object obj = AdvertParserHelper.getDeclaredObjByParent(unifiedBannerView, "a");
        if (null != obj) {
            Object object1 = AdvertParserHelper.getDeclaredObjByParent(obj, "a");
            if (null != object1) {
                // The lookup is handed six names in this order, and the chain continues only if it
                // yields a non-null object.
                Object object2 = AdvertParserHelper.getAccessibleObject(object1, "c", "d", "e", "e", "d", "c");
                if (null != object2) {
                    Object item_object1 = AdvertParserHelper.getDeclaredObjByParent(object2, "d");
                    if (null != item_object1) {
                        // If the field named L gives null, the field named K on the same object is
                        // read and returned as it is, which may also be null.
                        Object adInfoObj = AdvertParserHelper.getDeclaredObjByParent(item_object1, "L");
                        if (null != adInfoObj) return adInfoObj;
                        return AdvertParserHelper.getDeclaredObjByParent(item_object1, "K");
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取广告信息
     */
    private Object getInterstitialAdInfo(UnifiedInterstitialAD unifiedInterstitialAD) {
        // The longest chain here, six hops from the interstitial object; a null at any hop returns
        // null so that parseInteractionAD falls back to GdtAdParserHelper.parserInteractionData.
        Object obj = AdvertParserHelper.getDeclaredObjByParent(unifiedInterstitialAD, "a");
        if (null != obj) {
            Object object1 = AdvertParserHelper.getAccessibleObject(obj, "c", "e");
            if (null != object1) {
                Object object2 = AdvertParserHelper.getDeclaredObjByParent(object1, "k");
                if (null != object2) {
                    Object object3 = AdvertParserHelper.getAccessibleObject(object2, "d", "d");
                    if (null != object3) {
                        Object object4 = AdvertParserHelper.getDeclaredObjByParent(object3, "t");
                        if (null != object4) {
                            Object object5 = AdvertParserHelper.getAccessibleObject(object4, "m", "y");
                            if (null != object5) {
                                // Same L-then-K choice as the other getters; the result is used as
                                // JSON only if it turns out to be a JSONObject.
                                Object adInfoObj = AdvertParserHelper.getDeclaredObjByParent(object5, "L");

                                if (null != adInfoObj) return adInfoObj;
                                return AdvertParserHelper.getDeclaredObjByParent(object5, "K");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 获取广告信息
     */
    private Object getNativeExpressAdInfo(NativeExpressADView nativeExpressADView) {
        // Unlike the others, the chain starts with getAccessibleObject directly on the view and
        // takes only two hops before the L/K read.
        Object obj = AdvertParserHelper.getAccessibleObject(nativeExpressADView, "e", "d", "c");
        if (null != obj) {
            Object obj1 = AdvertParserHelper.getDeclaredObjByParent(obj, "d");
            if (null != obj1) {
                Object adInfoObj = AdvertParserHelper.getDeclaredObjByParent(obj1, "L");
                if (null != adInfoObj) return adInfoObj;
                return AdvertParserHelper.getDeclaredObjByParent(obj1, "K");
            }
        }

        return null;
    }

    /**
     * 获取广告信息
     */
    private Object getRewardVideoAdInfo(RewardVideoAD rewardVideoAD) {
        // Three declared-field hops (a, c, o) lead to the object whose L or K field is returned.
        Object obj = AdvertParserHelper.getDeclaredObjByParent(rewardVideoAD, "a");
        if (null != obj) {
            Object object1 = AdvertParserHelper.getDeclaredObjByParent(obj, "c");
            if (null != object1) {
                Object object2 = AdvertParserHelper.getDeclaredObjByParent(object1, "o");
                if (null != object2) {
                    Object adInfoObj = AdvertParserHelper.getDeclaredObjByParent(object2, "L");
                    if (null != adInfoObj) return adInfoObj;
                    return AdvertParserHelper.getDeclaredObjByParent(object2, "K");
                }
            }
        }
        return null;
    }

    /**
     * 获取广告信息
     */
    private Object getSplashAdInfo(SplashAD splashAD) {
        // Two hops, the second through getAccessibleObject with three names, then the L/K read.
        Object obj = AdvertParserHelper.getDeclaredObjByParent(splashAD, "a");
        if (null != obj) {
            Object object1 = AdvertParserHelper.getAccessibleObject(obj, "c", "c", "y");
            if (null != object1) {
                Object adInfoObj = AdvertParserHelper.getDeclaredObjByParent(object1, "L");
                if (null != adInfoObj) return adInfoObj;
                return AdvertParserHelper.getDeclaredObjByParent(object1, "K");
            }
        }
        return null;
    }

    private void parseAdInfoLog(String tag, AdInfo adInfo) {
        // Writes the JSON form of the result, or a fixed message when it is null; a null here
        // comes from a parseConfig failure or from a fallback helper that returned null.
        Logger.d(TAG_GDT, adInfo != null ? tag + adInfo.toJSON() : "parse adInfo is empty");
    }

    /**
     * 解析广告配置结构体
     */
    private AdInfo parseConfig(AdSlot adSlot, JSONObject obj) {
        // Reads every value with opt* calls, so missing keys give empty strings or zero rather
        // than errors. Only imgArr.getString or a failure inside AdInfo can throw, and then the
        // method logs and returns null.
        AdInfo adInfo;
        try {

            String appBtnText = obj.optString("button_txt");
            // img2 is the default icon; an iconurl found under ext.alist below replaces it.
            String renderImage = obj.optString("img2");

            // Order of the list is img, then video, then each img_list entry; empty strings are
            // dropped. For example img "a.jpg", video "" and img_list ["b.jpg", ""] give ["a.jpg",
            // "b.jpg"].
            List<String> renderImgList = new ArrayList<>();

            String singleImg = obj.optString("img");
            String videoImg = obj.optString("video");

            if (!TextUtils.isEmpty(singleImg))
                renderImgList.add(singleImg);

            if (!TextUtils.isEmpty(videoImg))
                renderImgList.add(videoImg);

            JSONArray imgArr = obj.optJSONArray("img_list");
            if (null != imgArr) {
                for (int i = 0; i < imgArr.length(); i++) {
                    // getString, not optString, so a null element in img_list throws and the whole
                    // parse yields null.
                    String item_img = imgArr.getString(i);
                    if (!TextUtils.isEmpty(item_img))
                        renderImgList.add(item_img);
                }
            }

            String renderTitle = obj.optString("txt");
            String renderDesc = obj.optString("desc");

            String renderAppName = obj.optString("corporation_name");
            String landingUrl = obj.optString("rl");
            String deepLinkUrl = obj.optString("customized_invoke_url");

            String appName = obj.optString("appname");
            // Missing ad_industry_id becomes the string "-1", not an empty string.
            String appIndustry = String.valueOf(obj.optLong("ad_industry_id", -1));
            String downloadUrl = null;
            String appPackageName = null;
            // Stays 0 when there is no ext object; otherwise appscore from ext, also 0 if absent.
            long appRateNum = 000;

            JSONObject extObj = obj.optJSONObject("ext");
            if (null != extObj) {
                // Scans the alist entries in key order and stops at the first entry whose aid
                // object holds a String iconurl, which then overrides img2. Entries of other
                // shapes are skipped.
                JSONObject allObj = extObj.optJSONObject("alist");
                if (null != allObj) {
                    @SuppressWarnings("unchecked")
                    Iterator<String> iterator = allObj.keys();
                    while (iterator.hasNext()) {
                        Object object1 = allObj.opt(iterator.next());
                        if (object1 instanceof JSONObject) {
                            Object aid = ((JSONObject) object1).opt("aid");
                            if (aid instanceof JSONObject) {
                                object1 = ((JSONObject) aid).opt("iconurl");
                                if (object1 instanceof String) {
                                    renderImage = (String) object1;
                                    break;
                                }
                            }
                        }
                    }
                }

                // The top-level appname wins; ext.appname is used only when it is empty.
                appName = TextUtils.isEmpty(appName) ? extObj.optString("appname") : appName;
                // downloadUrl and appPackageName stay null when ext is absent, but become empty
                // strings when ext exists without those keys.
                downloadUrl = extObj.optString("pkgurl");
                String package_name = extObj.optString("packagename");
                // packagename is preferred, and pkg_name is the fallback when it is empty.
                appPackageName = TextUtils.isEmpty(package_name) ? extObj.optString("pkg_name") : package_name;
                appRateNum = extObj.optLong("appscore");
            }

            // Absent or zero advertiser_id is passed as "", so 0 never appears as an id string;
            // 12345 becomes "12345".
            long advertiser_id = obj.optLong("advertiser_id");
            String traceId = "";
            // Both the tracking data and its request id are checked, so traceId is "" rather than
            // null when either is missing.
            if (adSlot.getTrackingData() != null && adSlot.getTrackingData().getRequestId() != null) {
                traceId = adSlot.getTrackingData().getRequestId();
            }
            // Arguments are positional: tracing ids and slot data first, then the creative text
            // and images, then the app and download fields, ending with industry and score.
            adInfo = new AdInfo(
                    traceId,
                    advertiser_id == 0 ? "" : String.valueOf(advertiser_id),
                    adSlot.getPtgSlotID(),
                    adSlot.getStype(),
                    adSlot.getCodeId(),
                    CONSUMER_NAME,
                    appBtnText, renderImage, renderImgList, renderTitle, renderDesc,
                    renderAppName, landingUrl, deepLinkUrl,
                    appName, downloadUrl, appPackageName, appIndustry, appRateNum);

        } catch (Exception e) {
            Logger.d(TAG + e.getMessage());
            adInfo = null;
        }

        return adInfo;
    }

    @Override
    public AdInfo parseInteractionAD(AdSlot adSlot, UnifiedInterstitialAD unifiedInterstitialAD) {
        // The do/while(false) block lets the null-argument check break out early with adInfo set
        // to null, so there is a single return point.
        AdInfo adInfo;
        do {
            if (null == adSlot || null == unifiedInterstitialAD) {
                adInfo = null;
                break;
            }
            try {
                Object object = getInterstitialAdInfo(unifiedInterstitialAD);
                // Only a JSONObject goes to parseConfig; a null or any other type takes the helper
                // path below.
                if (null != object && object instanceof JSONObject) {
                    adInfo = parseConfig(adSlot, (JSONObject) object);
                    parseAdInfoLog("parseInteractionAD -> 1 ", adInfo);
                } else {
                    // In the fallback, traceId is whatever getRequestId returns when tracking data
                    // exists, with no further null check.
                    String traceId = "";
                    if (adSlot.getTrackingData() != null) {
                        traceId = adSlot.getTrackingData().getRequestId();
                    }
                    adInfo = GdtAdParserHelper.parserInteractionData(unifiedInterstitialAD, traceId, adSlot.getPtgSlotID(), adSlot.getStype(), adSlot.getCodeId(), CONSUMER_NAME);
                    parseAdInfoLog("parseInteractionAD -> 2 ", adInfo);
                }
            } catch (Exception e) {
                // Exceptions from the reflection chain or the helper are logged and turned into a
                // null result.
                Logger.d(TAG + e.getMessage());
                adInfo = null;
            }

        } while (false);
        return adInfo;
    }

    /**
     * Same flow as parseInteractionAD, with the native express field chain and parserFeedData as
     * the fallback.
     */
    @Override
    public AdInfo parseNativeExpressAD(AdSlot adSlot, NativeExpressADView nativeExpressADView) {
        AdInfo adInfo;
        do {
            if (null == adSlot || null == nativeExpressADView) {
                adInfo = null;
                break;
            }
            try {
                Object object = getNativeExpressAdInfo(nativeExpressADView);
                if (null != object && object instanceof JSONObject) {
                    adInfo = parseConfig(adSlot, (JSONObject) object);
                    parseAdInfoLog("parseNativeExpressAD -> 1 ", adInfo);
                } else {
                    String traceId = "";
                    if (adSlot.getTrackingData() != null) {
                        traceId = adSlot.getTrackingData().getRequestId();
                    }
                    adInfo = GdtAdParserHelper.parserFeedData(nativeExpressADView, traceId, adSlot.getPtgSlotID(), adSlot.getStype(), adSlot.getCodeId(), CONSUMER_NAME);
                    parseAdInfoLog("parseNativeExpressAD -> 2 ", adInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG + e.getMessage());
                adInfo = null;
            }

        } while (false);
        return adInfo;
    }

    @Override
    public AdInfo parseRenderAd(AdSlot adSlot, NativeUnifiedADData nativeUnifiedADData) {
        // There is no explicit null check: a null adSlot or nativeUnifiedADData throws inside the
        // try and produces a logged null result.
        AdInfo adInfo;
        try {
            String traceId = "";
            if (adSlot.getTrackingData() != null && adSlot.getTrackingData().getRequestId() != null) {
                traceId = adSlot.getTrackingData().getRequestId();
            }

            // The icon URL fills the same AdInfo slot that parseConfig fills with img2 or the
            // alist iconurl.
            String icon_url = nativeUnifiedADData.getIconUrl();

            List<String> list_image = new ArrayList<>();
            // Here getImgList entries come first and getImgUrl is appended last, the reverse of
            // parseConfig, where the single image leads.
            if (null != nativeUnifiedADData.getImgList())
                list_image.addAll(nativeUnifiedADData.getImgList());
            if (!TextUtils.isEmpty(nativeUnifiedADData.getImgUrl()))
                list_image.add(nativeUnifiedADData.getImgUrl());

            // Title and description are turned into "" when null; the remaining text fields below
            // are always empty strings.
            String app_title = nativeUnifiedADData.getTitle() == null ? "" : nativeUnifiedADData.getTitle();
            String app_desc = nativeUnifiedADData.getDesc() == null ? "" : nativeUnifiedADData.getDesc();
            String app_button = "";
            String app_name = "";
            String app_id = "";
            String deep_link = "";
            String deep_link_url = "";
            String package_name = "";
            String download_url = "";
            String app_industry = "";
            // The int score is widened to the long score parameter of AdInfo.
            int app_score = nativeUnifiedADData.getAppScore();

            // The advertiser id is always "" on this path because it reads no JSON.
            adInfo = new AdInfo(
                    traceId,
                    "",
                    adSlot.getPtgSlotID(),
                    adSlot.getStype(),
                    adSlot.getCodeId(),
                    CONSUMER_NAME,
                    app_button, icon_url, list_image, app_title, app_desc,
                    app_name, app_id, deep_link,
                    deep_link_url, package_name, download_url, app_industry, app_score);

        } catch (Exception e) {
            Logger.d(TAG + e.getMessage());
            adInfo = null;
        }
        return adInfo;
    }

    /**
     * Same flow as the other reflective parsers, using the reward video chain and
     * parserRewardVideoData as the fallback.
     */
    @Override
    public AdInfo parseRewardVideoAd(AdSlot adSlot, RewardVideoAD rewardVideoAD) {
        AdInfo adInfo;
        do {
            if (null == adSlot || null == rewardVideoAD) {
                adInfo = null;
                break;
            }
            try {
                Object object = getRewardVideoAdInfo(rewardVideoAD);
                if (null != object && object instanceof JSONObject) {
                    adInfo = parseConfig(adSlot, (JSONObject) object);
                    parseAdInfoLog("parseRewardVideoAd -> 1 ", adInfo);
                } else {
                    String traceId = "";
                    if (adSlot.getTrackingData() != null) {
                        traceId = adSlot.getTrackingData().getRequestId();
                    }
                    adInfo = GdtAdParserHelper.parserRewardVideoData(rewardVideoAD, traceId, adSlot.getPtgSlotID(), adSlot.getStype(), adSlot.getCodeId(), CONSUMER_NAME);
                    parseAdInfoLog("parseRewardVideoAd -> 2 ", adInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG + e.getMessage());
                adInfo = null;
            }

        } while (false);
        return adInfo;
    }

    /**
     * Same flow, using the splash chain and parserSplashData as the fallback.
     */
    @Override
    public AdInfo parseSplashAd(AdSlot adSlot, SplashAD splashAD) {
        AdInfo adInfo;
        do {
            if (null == adSlot || null == splashAD) {
                adInfo = null;
                break;
            }
            try {
                Object object = getSplashAdInfo(splashAD);
                if (null != object && object instanceof JSONObject) {
                    adInfo = parseConfig(adSlot, (JSONObject) object);
                    parseAdInfoLog("parseSplashAd -> 1 ", adInfo);
                } else {
                    String traceId = "";
                    if (adSlot.getTrackingData() != null) {
                        traceId = adSlot.getTrackingData().getRequestId();
                    }
                    adInfo = GdtAdParserHelper.parserSplashData(splashAD, traceId, adSlot.getPtgSlotID(), adSlot.getStype(), adSlot.getCodeId(), CONSUMER_NAME);
                    parseAdInfoLog("parseSplashAd -> 2 ", adInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG + e.getMessage());
                adInfo = null;
            }

        } while (false);
        return adInfo;
    }

    /**
     * Same flow, using the banner chain and parserBannerData as the fallback.
     */
    @Override
    public AdInfo parseUnifiedBannerAd(AdSlot adSlot, UnifiedBannerView unifiedBannerView) {
        AdInfo adInfo;
        do {
            if (null == adSlot || null == unifiedBannerView) {
                adInfo = null;
                break;
            }
            try {
                Object object = getBannerAdInfo(unifiedBannerView);
                if (null != object && object instanceof JSONObject) {
                    adInfo = parseConfig(adSlot, (JSONObject) object);
                    parseAdInfoLog("parseUnifiedBannerAd -> 1 ", adInfo);
                } else {
                    String traceId = "";
                    if (adSlot.getTrackingData() != null) {
                        traceId = adSlot.getTrackingData().getRequestId();
                    }
                    adInfo = GdtAdParserHelper.parserBannerData(unifiedBannerView, traceId, adSlot.getPtgSlotID(), adSlot.getStype(), adSlot.getCodeId(), CONSUMER_NAME);
                    parseAdInfoLog("parseUnifiedBannerAd -> 2 ", adInfo);
                }
            } catch (Exception e) {
                Logger.d(TAG + e.getMessage());
                adInfo = null;
            }

        } while (false);
        return adInfo;
    }
}
