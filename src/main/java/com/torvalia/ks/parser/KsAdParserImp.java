/*
 * Extracts ad metadata from KsAdSDK ad objects by reading one declared field of each through
 * reflection, then converting the template that field holds into the host AdInfo model. Each parse
 * method chooses the field name for its ad type. getAccessibleField resolves that Field and caches
 * it in a static map shared by all instances. buildAdInfo then copies the first ad entry's base,
 * conversion and material values alongside the slot's identifiers. Every failure path ends in a
 * null result instead of propagating an Exception.
 */
package com.torvalia.ks.parser;

import android.text.TextUtils;

import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo.AdMaterialInfo.MaterialFeature;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KsAdParserImp implements KsAdParser {

    /**
     * Caches resolved Fields under the key "runtimeClassName_fieldName", shared by all instances
     * and guarded by synchronizing on the map itself. Failed lookups are never stored, so a
     * missing field is searched for again on every call.
     */
    private static final Map<String, Field> sFieldPool = new HashMap<>();

    /**
     * Returns null for a null target, an empty name, or a field the runtime class does not itself
     * declare, because getDeclaredField ignores fields inherited from superclasses. Any lookup
     * exception is swallowed.
     */
    private static Field getAccessibleField(Object target, String fieldName) {
        if (target == null || TextUtils.isEmpty(fieldName)) {
            return null;
        }
        String clzName = target.getClass().getName();
        String key = clzName + "_" + fieldName;
        Field foundField = null;
        // The lock covers only the get and the later put, so two threads can both miss and both
        // resolve the same Field; the later put replaces an equivalent entry.
        synchronized (sFieldPool) {
            foundField = sFieldPool.get(key);
        }
        if (foundField == null) {
            try {
                foundField = target.getClass().getDeclaredField(fieldName);
                // Lets Field.get read a non-public field; this happens before caching, so every
                // cached entry is already accessible.
                foundField.setAccessible(true);
                synchronized (sFieldPool) {
                    sFieldPool.put(key, foundField);
                }
            } catch (Exception ignore) {
            }
        }
        return foundField;
    }

    @Override
    public AdInfo parseKsDrawExpressAd(AdSlot adSlot, KsDrawAd adInfo) {
        if (adSlot == null || adInfo == null) {
            return null;
        }
        try {
            // Draw ads read field "a"; the other parse methods differ only in the name used:
            // interstitial "b", feed "c", reward video "a", splash "c".
            Field adResultField = getAccessibleField(adInfo, "a");
            if (adResultField == null) {
                return null;
            }
            // Whatever the field holds goes to buildAdInfo, which returns null unless the value is
            // an AdTemplate.
            Object adTemplateObj = adResultField.get(adInfo);
            return buildAdInfo(adSlot, adTemplateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AdInfo parseKsInteractionExpressAd(AdSlot adSlot, KsInterstitialAd adInfo) {
        if (adSlot == null || adInfo == null) {
            return null;
        }
        try {
            Field adResultField = getAccessibleField(adInfo, "b");
            if (adResultField == null) {
                return null;
            }
            Object adTemplateObj = adResultField.get(adInfo);
            return buildAdInfo(adSlot, adTemplateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AdInfo parseKsNativeExpressAd(AdSlot adSlot, KsFeedAd adInfo) {
        if (adSlot == null || adInfo == null) {
            return null;
        }
        try {
            Field adResultField = getAccessibleField(adInfo, "c");
            if (adResultField == null) {
                return null;
            }
            Object adTemplateObj = adResultField.get(adInfo);
            return buildAdInfo(adSlot, adTemplateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AdInfo parseKsRewardVideoAd(AdSlot adSlot, KsRewardVideoAd adInfo) {
        if (adSlot == null || adInfo == null) {
            return null;
        }
        try {
            Field adResultField = getAccessibleField(adInfo, "a");
            if (adResultField == null) {
                return null;
            }
            Object adTemplateObj = adResultField.get(adInfo);
            return buildAdInfo(adSlot, adTemplateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public AdInfo parseSplashAd(AdSlot adSlot, KsSplashScreenAd adInfo) {
        if (adSlot == null || adInfo == null) {
            return null;
        }
        try {
            Field adResultField = getAccessibleField(adInfo, "c");
            if (adResultField == null) {
                return null;
            }
            Object adTemplateObj = adResultField.get(adInfo);
            return buildAdInfo(adSlot, adTemplateObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts the first entry of an AdTemplate into the host AdInfo. Returns null for a null
     * slot, for a value that is not an AdTemplate, or for a null or empty adInfoList.
     */
    private AdInfo buildAdInfo(AdSlot slot, Object adTemplateObj) {
        if (slot == null) {
            return null;
        }
        if (adTemplateObj instanceof AdTemplate) {
            List<String> imgUrlList = new ArrayList<>();
            List<com.kwad.sdk.core.response.model.AdInfo> adInfoList = ((AdTemplate) adTemplateObj).adInfoList;

            if (adInfoList == null || adInfoList.isEmpty()) {
                return null;
            }
            // Only the first entry is used; any further entries are ignored.
            com.kwad.sdk.core.response.model.AdInfo ksAdInfo = adInfoList.get(0);
            // The three nested info objects are dereferenced without checks; if one is null, the
            // resulting NullPointerException reaches the calling parse method's catch and the
            // result is null.
            com.kwad.sdk.core.response.model.AdInfo.AdBaseInfo ksAdBaseinfo = ksAdInfo.adBaseInfo;
            com.kwad.sdk.core.response.model.AdInfo.AdConversionInfo ksAdConversionInfo = ksAdInfo.adConversionInfo;
            com.kwad.sdk.core.response.model.AdInfo.AdMaterialInfo ksAdMaterialInfo = ksAdInfo.adMaterialInfo;

            // The numeric id becomes its decimal text, e.g. 1024 gives "1024".
            String creativeId = String.valueOf(ksAdBaseinfo.creativeId);
            String productName = ksAdBaseinfo.productName;
            String productDesc = ksAdBaseinfo.adDescription;
            String btnText = ksAdBaseinfo.adActionDescription;
            String source = ksAdBaseinfo.adSourceDescription;
            String appIcon = ksAdBaseinfo.appIconUrl;
            String appName = ksAdBaseinfo.appName;
            String appPackage = ksAdBaseinfo.appPackageName;
            // appScore is passed through unchanged as the last AdInfo argument.
            long appScore = ksAdBaseinfo.appScore;

            String h5Url = ksAdConversionInfo.h5Url;
            String deeplinkUrl = ksAdConversionInfo.deeplinkUrl;
            String downloadUrl = ksAdConversionInfo.appDownloadUrl;

            List<MaterialFeature> materialFeatures = ksAdMaterialInfo.materialFeatureList;
            // Only the first material feature contributes: materialUrl, then coverUrl, each only
            // when non-empty. The list therefore ends with 0, 1 or 2 URLs in that order, e.g.
            // [materialUrl, coverUrl] when both are set.
            if (!materialFeatures.isEmpty()) {
                MaterialFeature feature = materialFeatures.get(0);
                if (!TextUtils.isEmpty(feature.materialUrl)) {
                    imgUrlList.add(feature.materialUrl);
                }
                if (!TextUtils.isEmpty(feature.coverUrl)) {
                    imgUrlList.add(feature.coverUrl);
                }
            }
            // The request id comes from the slot's tracking data, and "ks" tags the source,
            // matching KsProvider's providerName.
            return new AdInfo(slot.getTrackingData().getRequestId(), creativeId, slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), "ks",
                    btnText, appIcon, imgUrlList, productName, productDesc, source, h5Url
                    , deeplinkUrl, appName, downloadUrl, appPackage, null, appScore);
        }
        return null;
    }
}
