/*
 * Pulls the display details of an ad out of already-loaded ad objects and packs them, with the
 * caller's identifiers, into an AdInfo: title, text, landing and media URLs, icon, package name
 * and video length. It handles banner, native-express feed, interstitial, reward-video and splash
 * formats. Each public method follows its own chain of private fields, read with
 * AdvertParserHelper, to reach an ad-data object. It then reads the same set of fields from that
 * object and from an extension object nested inside it. The methods keep no state. An exception
 * stops the reads and is logged, and the AdInfo is still built from whatever was read before it,
 * with every unread field left at its starting value.
 */
package com.torvalia.gdt.parser;

import android.text.TextUtils;

import com.torvalia.adsdk.lib.model.AdInfo;
import com.torvalia.adsdk.lib.utils.AdvertParserHelper;
import com.torvalia.adsdk.lib.utils.Logger;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// Reads the ad data by reflection from the private, obfuscated fields of the GDT SDK objects.
public class GdtAdParserHelper {

    /**
     * Prefix for every debug log of a caught exception. The exception message is appended as is,
     * so a null message logs as the prefix followed by "null".
     */
    private static final String TAG = "Gdt parse error: ";

    /**
     * Turns a reflected field value into a String without a cast. A String comes back unchanged,
     * while null or any other type, such as an Integer 5, becomes "". Because of this it never
     * throws ClassCastException and never returns null.
     */
    private static String getStringValue(Object obj) {
        if (obj != null && obj instanceof String) {
            return (String) obj;
        }
        return "";
    }

    /**
     * Builds an AdInfo from a banner view. The ad data sits behind two wrapper objects and then
     * one of two field chains. Every field that is actually read goes through getStringValue, so
     * it comes out as "" rather than null. Fields that are never reached stay null, and
     * videoDuration stays -1.
     */
    public static AdInfo parserBannerData(UnifiedBannerView bannerView, String advId, String alias, int showType, String adid, String userId) {
        String videoUrl = null;
        String iconUrl = null;
        String appPkg = null;
        String adUrl = null;
        String adTitle = null, adText = null, appScoreInfo = null;

        List<String> adImgUrlList = new ArrayList<>();
        // -1 marks an unknown duration and is replaced only by an Integer field value.
        long videoDuration = -1;
        String videoCoverUrl = null;
        String link = null;

        try {
            Object innerBanner = AdvertParserHelper.getDeclaredObjByParent(bannerView, "a");
            if (innerBanner != null) {
                Object unifiedBannerViewDelegate = AdvertParserHelper.getDeclaredObjByParent(innerBanner, "a");
                if (unifiedBannerViewDelegate != null) {
                    Object adData;
                    // The controller chain is tried first, and the second chain supplies the ad
                    // data only when this one yields null. A non-null controller whose own data
                    // field is null leaves adData null, and the second chain is not tried.
                    Object adController = AdvertParserHelper.getAccessibleObject(unifiedBannerViewDelegate, "c", "d", "e", "e", "d", "c");
                    if (adController != null) {
                        adData = AdvertParserHelper.getDeclaredObjByParent(adController, "d");
                    } else {
                        // the ad data may also sit on a second field path
                        adData = AdvertParserHelper.getAccessibleObject(unifiedBannerViewDelegate, "c", "d", "e", "e", "k");
                    }
                    if (adData != null) {
                        // Extension fields are read before the adData fields, and both sit in one
                        // try block. An exception here therefore also skips every adData field
                        // below.
                        Object adExtInfo = AdvertParserHelper.getDeclaredObjByParent(adData, "z");
                        if (adExtInfo != null) {
                            appPkg = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "a"));
                            iconUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "h"));
                            Object durationValue = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "b");
                            // Only an Integer counts as a duration; a Long, a String or null keeps
                            // the -1 default. For example, Integer 15 becomes 15L through its
                            // decimal text.
                            if (durationValue instanceof Integer)
                                videoDuration = Long.parseLong(durationValue.toString());
                            Object videoInfo = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "j");
                            // videoUrl is read one level deeper, from an object inside the
                            // extension. A null inner object leaves videoUrl null.
                            if (videoInfo != null)
                                videoUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(videoInfo, "b"));
                        }
                        link = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "l"));
                        adText = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "d0"));
                        adUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "c"));
                        videoCoverUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "a0"));
                        appScoreInfo = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "e"));
                        adTitle = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "g"));
                        // This value is the only entry ever put in adImgUrlList, so the list ends
                        // up with zero or one element. An empty value, including the "" that
                        // getStringValue gives for null, adds nothing.
                        String actionDesc = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "f"));
                        if (!TextUtils.isEmpty(actionDesc))
                            adImgUrlList.add(actionDesc);
                    }
                }
            }
        } catch (Exception e) {
            // A caught exception is only logged. The method still goes on to build and return an
            // AdInfo from the fields read so far.
            Logger.d(TAG + e.getMessage());
        }
        // The banner, feed and interstitial results all pass null as the second and sixteenth
        // arguments and "" as the eighteenth.
        return new AdInfo(advId, null, alias, showType, adid, userId, videoCoverUrl, adTitle, adImgUrlList, adUrl, appScoreInfo, videoUrl, link, adText, iconUrl, null, appPkg, "", videoDuration);
    }

    /**
     * Reads the same fields as the banner method. The native-express view, however, reaches its
     * controller through a single chain of names, so there is no second route to the ad data.
     */
    public static AdInfo parserFeedData(NativeExpressADView nativeExpressADView, String advId, String alias, int showType, String adid, String userId) {
        String videoUrl = null;
        String iconUrl = null;
        String appPkg = null;
        String adUrl = null;
        String adTitle = null, adText = null, appScoreInfo = null;

        List<String> adImgUrlList = new ArrayList<>();
        long videoDuration = -1;
        String videoCoverUrl = null;
        String link = null;

        try {
            // If this chain yields null, the result holds only the caller's identifiers, null
            // strings, an empty list and a -1 duration.
            Object adController = AdvertParserHelper.getAccessibleObject(nativeExpressADView, "e", "d", "c");
            if (adController != null) {
                Object adData = AdvertParserHelper.getDeclaredObjByParent(adController, "d");
                if (adData != null) {
                    Object adExtInfo = AdvertParserHelper.getDeclaredObjByParent(adData, "z");
                    if (adExtInfo != null) {
                        appPkg = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "a"));
                        iconUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "h"));
                        Object durationValue = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "b");
                        if (durationValue instanceof Integer)
                            videoDuration = Long.parseLong(durationValue.toString());
                        Object videoInfo = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "j");
                        if (videoInfo != null)
                            videoUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(videoInfo, "b"));
                    }
                    link = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "l"));
                    adText = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "d0"));
                    adUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "c"));
                    videoCoverUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "a0"));
                    appScoreInfo = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "e"));
                    adTitle = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "g"));
                    String actionDesc = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "f"));
                    if (!TextUtils.isEmpty(actionDesc))
                        adImgUrlList.add(actionDesc);
                }
            }
        } catch (Exception e) {
            Logger.d(TAG + e.getMessage());
        }

        return new AdInfo(advId, null, alias, showType, adid, userId, videoCoverUrl, adTitle, adImgUrlList, adUrl, appScoreInfo, videoUrl, link, adText, iconUrl, null, appPkg, "", videoDuration);
    }

    /**
     * Interstitial ads nest the ad data deepest: delegate, controller, manager, presenter, holder,
     * then the data object. Each step is checked for null before the next. A null step ends the
     * reads with no log entry, unlike an exception.
     */
    public static AdInfo parserInteractionData(UnifiedInterstitialAD interstitialAD, String advId, String alias, int showType, String adid, String userId) {
        String videoUrl = null;
        String iconUrl = null;
        String appPkg = null;
        String adUrl = null;
        String adTitle = null, adText = null, appScoreInfo = null;

        List<String> adImgUrlList = new ArrayList<>();
        long videoDuration = -1;
        String videoCoverUrl = null;
        String link = null;

        try {
            // The first hop reads the same private field name as the banner, reward and splash
            // paths, but on a different owning class.
            Object delegate = AdvertParserHelper.getDeclaredObjByParent(interstitialAD, "a");
            if (delegate != null) {
                Object adController = AdvertParserHelper.getAccessibleObject(delegate, "c", "e");
                if (adController != null) {
                    Object adManager = AdvertParserHelper.getDeclaredObjByParent(adController, "k");
                    if (adManager != null) {
                        Object adPresenter = AdvertParserHelper.getAccessibleObject(adManager, "d", "d");
                        if (adPresenter != null) {
                            Object adHolder = AdvertParserHelper.getDeclaredObjByParent(adPresenter, "t");
                            if (adHolder != null) {
                                // The holder reaches the shared data object through a further
                                // two-name chain. From here on the reads match the other formats
                                // field for field.
                                Object adData = AdvertParserHelper.getAccessibleObject(adHolder, "m", "y");
                                if (adData != null) {
                                    Object adExtInfo = AdvertParserHelper.getDeclaredObjByParent(adData, "z");
                                    if (adExtInfo != null) {
                                        appPkg = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "a"));
                                        iconUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "h"));

                                        Object durationValue = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "b");
                                        if (durationValue instanceof Integer)
                                            videoDuration = Long.parseLong(durationValue.toString());
                                        Object videoInfo = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "j");
                                        if (videoInfo != null)
                                            videoUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(videoInfo, "b"));
                                    }

                                    link = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "l"));
                                    adText = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "d0"));
                                    adUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "c"));
                                    videoCoverUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "a0"));
                                    appScoreInfo = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "e"));
                                    adTitle = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "g"));
                                    String actionDesc = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "f"));
                                    if (!TextUtils.isEmpty(actionDesc))
                                        adImgUrlList.add(actionDesc);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG + e.getMessage());
        }

        return new AdInfo(advId, null, alias, showType, adid, userId, videoCoverUrl, adTitle, adImgUrlList, adUrl, appScoreInfo, videoUrl, link, adText, iconUrl, null, appPkg, "", videoDuration);
    }

    /**
     * The reward-video method starts adUrl, appScoreInfo, videoCoverUrl and link as "" instead of
     * null. When the chain breaks early, these four come out empty, while title, text, icon,
     * package and video URL stay null.
     */
    public static AdInfo parserRewardVideoData(RewardVideoAD rewardVideoAD, String advId, String alias, int showType, String adid, String userId) {
        String videoUrl = null;
        String iconUrl = null;
        String appPkg = null;
        String adUrl = "";

        String adTitle = null;
        String adText = null;
        String appScoreInfo = "";

        List<String> adImgUrlList = new ArrayList<>();
        long videoDuration = -1;
        String videoCoverUrl = "";
        String link = "";

        try {
            Object delegate = AdvertParserHelper.getDeclaredObjByParent(rewardVideoAD, "a");
            if (delegate != null) {
                Object adController = AdvertParserHelper.getDeclaredObjByParent(delegate, "c");
                if (adController != null) {
                    // Here the data object hangs off a different field name than the one the
                    // banner, feed and interstitial controllers use.
                    Object adData = AdvertParserHelper.getDeclaredObjByParent(adController, "o");
                    if (adData != null) {
                        Object adExtInfo = AdvertParserHelper.getDeclaredObjByParent(adData, "z");
                        if (adExtInfo != null) {
                            appPkg = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "a"));
                            iconUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "h"));
                            Object durationValue = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "b");
                            if (durationValue instanceof Integer)
                                videoDuration = Long.parseLong(durationValue.toString());
                            Object videoInfo = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "j");
                            if (videoInfo != null)
                                videoUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(videoInfo, "b"));
                        }
                        link = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "l"));
                        adText = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "d0"));
                        adUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "c"));
                        videoCoverUrl = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "a0"));
                        appScoreInfo = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "e"));
                        adTitle = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "g"));
                        String actionDesc = getStringValue(AdvertParserHelper.getDeclaredObjByParent(adData, "f"));
                        if (!TextUtils.isEmpty(actionDesc))
                            adImgUrlList.add(actionDesc);
                    }
                }
            }
        } catch (Exception e) {
            // Same handling as the other formats: the exception is logged and the fields read
            // before it are kept.
            Logger.d(TAG + e.getMessage());
        }

        // Unlike the three methods above, this one passes null as the eighteenth argument rather
        // than "".
        return new AdInfo(advId, null, alias, showType, adid, userId, videoCoverUrl, adTitle, adImgUrlList, adUrl, appScoreInfo, videoUrl, link, adText, iconUrl, null, appPkg, null, videoDuration);
    }

    /**
     * The splash method also reads an ad id from a JSON string and starts every string as "". It
     * casts fields with (String) instead of calling getStringValue. A field holding null therefore
     * overwrites the "" default with null. A field of another type throws ClassCastException,
     * which the outer catch logs, so that field and every later one keep their current values.
     */
    public static AdInfo parserSplashData(SplashAD splashAD, String advId, String alias, int showType, String adid, String userId) {
        String advInstallId = "";
        String videoUrl = "";
        String iconUrl = "";
        String appPkg = "";
        String adUrl = "";

        String adTitle = "";
        String adText = "";
        String appScoreInfo = "";

        List<String> adImgUrlList = new ArrayList<>();
        long videoDuration = -1;
        String videoCoverUrl = "";
        String link = "";

        try {
            Object delegate = AdvertParserHelper.getDeclaredObjByParent(splashAD, "a");
            if (delegate != null) {
                // The delegate leads straight to the data object through one chain, with no
                // controller step in between.
                Object adData = AdvertParserHelper.getAccessibleObject(delegate, "c", "c", "y");
                if (adData != null) {
                    // The data object carries a JSON text, and only a String value is parsed. Null
                    // or any other type keeps advInstallId as "".
                    Object adInfoJson = AdvertParserHelper.getAccessibleObject(adData, "y");
                    if (adInfoJson instanceof String) {
                        try {
                            // optString returns "" when the key is missing, so a payload such as
                            // {"x":1} also leaves the id empty. The inner catch stops a parse
                            // failure from skipping the field reads that follow.
                            advInstallId = new JSONObject((String) adInfoJson).optString("ad_id");
                        } catch (Exception ignored) {
                            // an unparsable payload leaves the id empty
                        }
                    }

                    Object adExtInfo = AdvertParserHelper.getDeclaredObjByParent(adData, "z");
                    if (adExtInfo != null) {
                        // Order matters here: if this value is not a String, the cast throws.
                        // Icon, duration, video URL and all adData fields then keep their "" or -1
                        // defaults.
                        appPkg = (String) AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "a");
                        iconUrl = (String) AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "h");
                        Object durationValue = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "b");
                        if (durationValue instanceof Integer)
                            videoDuration = Long.parseLong(durationValue.toString());
                        Object videoInfo = AdvertParserHelper.getDeclaredObjByParent(adExtInfo, "j");
                        // A null inner object keeps videoUrl at "" here, where the other formats
                        // leave it null.
                        if (videoInfo != null)
                            videoUrl = (String) AdvertParserHelper.getDeclaredObjByParent(videoInfo, "b");
                    }
                    link = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "l");
                    adText = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "d0");
                    adUrl = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "c");
                    videoCoverUrl = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "a0");
                    appScoreInfo = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "e");
                    adTitle = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "g");
                    String actionDesc = (String) AdvertParserHelper.getDeclaredObjByParent(adData, "f");
                    // TextUtils.isEmpty treats null as empty, so a null from the cast above adds
                    // nothing to the list.
                    if (!TextUtils.isEmpty(actionDesc))
                        adImgUrlList.add(actionDesc);
                }
            }
        } catch (Exception e) {
            // Logging happens only for exceptions; a null step anywhere in the chain returns the
            // defaults silently.
            Logger.d(TAG + e.getMessage());
        }

        // Only the splash result fills the second argument, using the id parsed from JSON. It
        // passes "" as the sixteenth argument and null as the eighteenth, the reverse of the
        // banner, feed and interstitial calls.
        return new AdInfo(advId, advInstallId, alias, showType, adid, userId, videoCoverUrl, adTitle, adImgUrlList, adUrl, appScoreInfo, videoUrl, link, adText, iconUrl, "", appPkg, null, videoDuration);
    }
}
