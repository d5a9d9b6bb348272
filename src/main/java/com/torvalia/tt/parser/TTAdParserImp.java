/*
 * Implements the TT parser by guarding each call against a null slot or ad, pulling the request
 * id, slot ids, stype and code id out of the slot, handing them with the ad to the matching
 * TTAdParserHelper method, and logging the outcome before returning it. No state is kept between
 * calls beyond two constant strings.
 */
package com.torvalia.tt.parser;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.model.AdSlot;
import com.torvalia.adsdk.lib.utils.Logger;

public class TTAdParserImp implements TTAdParser {

    private final String TAG = "TTAdParserHelper";
    /**
     * Passed as the last argument to every helper call; it is the same value TTProvider.getName
     * returns.
     */
    private final String CONSUMER_NAME = "tt";

    /**
     * Logs the caller's label followed by the AdInfo JSON, or a fixed message when the helper
     * returned null, so a null result never reaches toJSON.
     */
    private void parseAdInfoLog(String name, AdInfo adInfo) {
        String msg = "parse adInfo is empty";
        if (adInfo != null) {
            msg = name + adInfo.toJSON();
        }
        Logger.d(TAG, msg);
    }

    @Override
    public AdInfo parseTTBannerAd(AdSlot slot, TTNativeExpressAd ad) {
        // Returns null without logging when either input is missing; the same guard opens every
        // parse method.
        if (slot == null || ad == null) {
            return null;
        }
        // A slot without tracking data gives an empty request id rather than null, e.g. an
        // untracked banner slot still reaches the helper with "".
        AdInfo adInfo = TTAdParserHelper.parserBannerData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTBannerAd ", adInfo);
        return adInfo;
    }

    @Override
    public AdInfo parseTTDrawExpressAd(AdSlot slot, TTNativeExpressAd ad) {
        if (slot == null || ad == null) {
            return null;
        }
        AdInfo adInfo = TTAdParserHelper.parserDrawVideoData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTDrawExpressAd ", adInfo);
        return adInfo;
    }


    @Override
    public AdInfo parseTTInteractionExpressAd(AdSlot slot, TTFullScreenVideoAd ad) {
        if (slot == null || ad == null) {
            return null;
        }
        // Interaction ads arrive as TTFullScreenVideoAd, not as an express ad, and go to
        // parserInteractionData.
        AdInfo adInfo = TTAdParserHelper.parserInteractionData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTInteractionExpressAd ", adInfo);
        return adInfo;
    }

    @Override
    public AdInfo parseTTNativeExpressAd(AdSlot slot, TTNativeExpressAd ad) {
        if (slot == null || ad == null) {
            return null;
        }
        // Native express ads are parsed by the feed helper.
        AdInfo adInfo = TTAdParserHelper.parserFeedData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTNativeExpressAd ", adInfo);
        return adInfo;
    }

    @Override
    public AdInfo parseTTRewardVideoAd(AdSlot slot, TTRewardVideoAd ad) {
        if (slot == null || ad == null) {
            return null;
        }
        AdInfo adInfo = TTAdParserHelper.parserRewardVideoData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTRewardVideoAd ", adInfo);
        return adInfo;
    }

    @Override
    public AdInfo parseTTSplashAd(AdSlot slot, TTSplashAd ad) {
        if (slot == null || ad == null) {
            return null;
        }
        AdInfo adInfo = TTAdParserHelper.parserSplashData(ad, slot.getTrackingData() != null ? slot.getTrackingData().getRequestId() : "", slot.getPtgSlotID(), slot.getStype(), slot.getCodeId(), CONSUMER_NAME);
        parseAdInfoLog("parseTTSplashAd ", adInfo);
        return adInfo;
    }
}
