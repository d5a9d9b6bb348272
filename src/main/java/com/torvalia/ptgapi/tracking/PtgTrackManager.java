/*
 * Sends tracking URLs for the first Ad in an AdObject: impressions, video impressions, clicks and
 * deep-link clicks. Each report carries a User-Agent header built from the Ad's ua when it is
 * non-empty. Impression maps key a delay in milliseconds, as a string, to URLs. Key "0" is sent at
 * once, and the other keys go to a new AdTrackTimer, which sorts them and fires each at its delay
 * from start. Click lists are copied and sent at once.
 */
package com.torvalia.ptgapi.tracking;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.core.net.NetUtils;
import com.torvalia.adsdk.lib.model.Ad;
import com.torvalia.adsdk.lib.model.AdObject;
import com.torvalia.adsdk.lib.utils.CollectionsUtils;
import com.torvalia.adsdk.lib.utils.CommonUtil;
import com.torvalia.adsdk.lib.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PtgTrackManager {
    private static final String TAG = "PTG_AD_LOG";

    /**
     * Turns delay keys into TrackInfo entries in map order; AdTrackTimer sorts them later. Keys
     * with non-digit characters such as "1.5" or "-5" are skipped, and "1500" becomes 1500 ms.
     */
    private static List<AdTrackTimer.TrackInfo> coverTrackInfo(Map<String, List<String>> map) {
        ArrayList<AdTrackTimer.TrackInfo> arrayList = new ArrayList<>();
        if (!CollectionsUtils.isEmpty(map)) {
            for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                if (entry != null && TextUtils.isDigitsOnly(entry.getKey())) {
                    AdTrackTimer.TrackInfo trackInfo = new AdTrackTimer.TrackInfo();
                    trackInfo.delayTime = Long.valueOf(entry.getKey()).longValue();
                    trackInfo.urls = entry.getValue();
                    arrayList.add(trackInfo);
                }
            }
        }
        return arrayList;
    }

    /**
     * The map is empty when there is no Ad or no ua, and the report is then sent without a
     * User-Agent.
     */
    private static HashMap<String, String> generateHeader(Ad ad) {
        HashMap<String, String> hashMap = new HashMap<>();
        if (ad != null && !TextUtils.isEmpty(ad.getUa())) {
            hashMap.put("User-Agent", CommonUtil.encodingUTF8(ad.getUa()));
        }
        return hashMap;
    }

    private static void doImp(Map<String, String> map, Map<String, List<String>> map2) {
        if (CollectionsUtils.isEmpty(map2)) {
            return;
        }
        // Urls under key "0" are reported at once, the rest after their delay
        HashMap<String, List<String>> hashMap = new HashMap<>(map2);
        // Removing from the copy keeps "0" out of the timer and leaves the Ad's own map untouched;
        // e.g. {"0":[a],"2000":[b]} sends a now and b about 2000 ms later.
        List<String> immediateUrls = hashMap.remove("0");
        if (!hashMap.isEmpty()) {
            // A new timer is created on each call and no reference is kept here, so it cannot be
            // cancelled from this class; its delayed reports go through NetUtils without this
            // header map.
            new AdTrackTimer().start(coverTrackInfo(hashMap));
        }
        // The timer is started first, so delayed URLs still go out when there is no "0" entry.
        if (CollectionsUtils.isEmpty(immediateUrls)) {
            return;
        }
        NetUtils.asyncSimpleReport(map, immediateUrls);
        Logger.d(TAG, "AdTrackManager do imp ", immediateUrls);
    }

    public static void doVideoImp(AdObject adObject) {
        if (adObject == null || adObject.getAd() == null || adObject.getAd().isEmpty()) {
            return;
        }
        // Only the first Ad is used; any later Ads in the list are not reported.
        Ad ad = adObject.getAd().get(0);
        if (ad == null || ad.getAllVideoImp() == null || ad.getAllVideoImp().isEmpty()) {
            return;
        }
        doImp(generateHeader(ad), ad.getAllVideoImp());
    }

    public static void doImp(AdObject adObject) {
        if (adObject == null || adObject.getAd() == null || adObject.getAd().isEmpty()) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad == null || ad.getAllImp() == null || ad.getAllImp().isEmpty()) {
            return;
        }
        doImp(generateHeader(ad), ad.getAllImp());
    }

    public static void doClk(AdObject adObject) {
        if (adObject == null || adObject.getAd() == null || adObject.getAd().isEmpty()) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad == null || ad.getClk() == null || ad.getClk().isEmpty()) {
            return;
        }
        // A copy of the click list goes to NetUtils, so later changes to the Ad's list do not
        // affect this report.
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList(ad.getClk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getClk());
    }

    /**
     * For callers that already hold the Ad; it sends the same reports as the AdObject overload
     * below.
     */
    public static void doDpClk(Ad ad) {
        if (ad == null || ad.getDp_clk() == null || ad.getDp_clk().isEmpty()) {
            return;
        }
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList(ad.getDp_clk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
    }

    public static void doDpClk(AdObject adObject) {
        if (adObject == null || adObject.getAd() == null || adObject.getAd().isEmpty()) {
            return;
        }
        Ad ad = adObject.getAd().get(0);
        if (ad == null || ad.getDp_clk() == null || ad.getDp_clk().isEmpty()) {
            return;
        }
        NetUtils.asyncSimpleReport(generateHeader(ad), new ArrayList(ad.getDp_clk()));
        Logger.d(TAG, "AdTrackManager do clk ", ad.getDp_clk());
    }
}
