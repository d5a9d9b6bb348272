/*
 * Initializes the TT ad SDK from the host PtgAdSdk configuration and hands out its ad manager.
 * buildConfig reads the app id, app name, debug and multi-process flags and the download network
 * permissions from PtgAdSdk.getConfig(). buildTTCustomController turns the host's optional
 * PtgCustomController into the SDK's controller, which answers location, install-list, device-id,
 * storage, phone-state and wifi queries. init does nothing once TTAdSdk reports success, and it
 * logs init failures instead of throwing. get returns TTAdSdk.getAdManager() without starting init
 * itself.
 */
package com.torvalia.tt.config;

import android.content.Context;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.torvalia.adsdk.lib.PtgAdSdk;
import com.torvalia.adsdk.lib.interf.PtgCustomController;
import com.torvalia.adsdk.lib.utils.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";

    /**
     * 构建穿山甲SDK初始化数据
     */
    private static TTAdConfig buildConfig() {
        // Network type codes allowed for direct downloads. Codes 1, 2, 3 and 5 come from the
        // mobile-network flag and 4 from the wifi flag, so with both flags false the array is
        // empty.
        int[] networkTypes;
        try {
            Set<Integer> networkTypeSet = new HashSet<>();
            if(PtgAdSdk.getConfig().isAllowDirectDownloadOverMobileNetwork()) {
                networkTypeSet.add(1);
                networkTypeSet.add(2);
                networkTypeSet.add(3);
                networkTypeSet.add(5);
            }
            if(PtgAdSdk.getConfig().isAllowDirectDownloadOverWifiNetwork()) {
                networkTypeSet.add(4);
            }
            // Copies the set into the primitive array the builder takes. HashSet iteration order
            // is not defined, so the array need not follow insertion order; with both flags on it
            // holds five entries in whatever order the set yields.
            networkTypes = new int[networkTypeSet.size()];
            int index = 0;
            Iterator<Integer> iterator = networkTypeSet.iterator();
            while (iterator.hasNext()) {
                networkTypes[index] = iterator.next();
                index++;
            }
        }catch (Exception e) {
            // Any exception while reading the config, such as a null config, falls back to
            // allowing all five codes rather than none.
            e.printStackTrace();
            networkTypes = new int[] {1, 2, 3, 5, 4};
        }
        // useTextureView is always true. The other settings are read from the PtgAdSdk config at
        // the moment this runs.
        final TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(PtgAdSdk.getConfig().getTtAppId())
                .useTextureView(true) //使用TextureView播放视频
                .appName(PtgAdSdk.getConfig().getAppName())
                .debug(PtgAdSdk.getConfig().isDebug())
                .directDownloadNetworkType(networkTypes)
                .supportMultiProcess(PtgAdSdk.getConfig().supportMultiProcess()); //是否支持多进程
        // The controller is optional: when the host supplies none, customController is never
        // called on the builder.
        TTCustomController ttCustomController = buildTTCustomController(PtgAdSdk.getConfig().getPtgCustomController());
        if(ttCustomController != null) {
            builder.customController(ttCustomController);
        }
        return builder.build();
    }

    /**
     * 构建穿山甲定制类
     */
    private static TTCustomController buildTTCustomController(final PtgCustomController ptgCustomController) {
        // A null host controller yields null, which buildConfig takes as the signal to leave the
        // controller unset.
        if(ptgCustomController == null) {
            return null;
        }else {
            // Each override forwards one SDK permission query or device value to the captured host
            // controller. The super fallbacks run only if that reference is null.
            return new TTCustomController() {
                @Override
                public boolean isCanUseLocation() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.isAllowSDKObtainLocation();
                    }
                    return super.isCanUseLocation();
                }

                @Override
                public LocationProvider getTTLocation() {
                    if(ptgCustomController != null) {
                        // Coordinates are read from the host's getMediaLocation() on every call,
                        // so later changes on the host side are seen. A missing location reports 0
                        // for both latitude and longitude.
                        return new LocationProvider() {
                            @Override
                            public double getLatitude() {
                                if(ptgCustomController.getMediaLocation() != null) {
                                    return ptgCustomController.getMediaLocation().getLatitude();
                                }
                                return 0;
                            }

                            @Override
                            public double getLongitude() {
                                if(ptgCustomController.getMediaLocation() != null) {
                                    return ptgCustomController.getMediaLocation().getLongitude();
                                }
                                return 0;
                            }
                        };
                    }
                    return super.getTTLocation();
                }

                // alist answers from the host's isAllowSDKInstallList flag.
                @Override
                public boolean alist() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.isAllowSDKInstallList();
                    }
                    return super.alist();
                }

                // Device ids and the MAC address are returned exactly as the host returns them,
                // including null.
                @Override
                public String getDevOaid() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.getMediaDeviceOaId();
                    }
                    return super.getDevOaid();
                }

                @Override
                public String getDevImei() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.getMediaDeviceImei();
                    }
                    return super.getDevImei();
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.isAllowSDKObtainWriteExternal();
                    }
                    return super.isCanUseWriteExternal();
                }

                @Override
                public boolean isCanUsePhoneState() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.isAllowSDKObtainPhoneInfo();
                    }
                    return super.isCanUsePhoneState();
                }

                @Override
                public String getMacAddress() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.getMediaMacAddress();
                    }
                    return super.getMacAddress();
                }

                @Override
                public boolean isCanUseWifiState() {
                    if(ptgCustomController != null) {
                        return ptgCustomController.isAllowSDKObtainWifiState();
                    }
                    return super.isCanUseWifiState();
                }
            };
        }
    }

    /**
     * 启动穿山甲SDK
     * @param context 建议传入Application Context避免内存泄露
     */
    public static void init(Context context) {
        // Only a reported success stops further starts; if TTAdSdk has not reported success, each
        // call runs init again.
        if(!TTAdSdk.isInitSuccess()) {
            //初始化穿山甲SDK
            try {
                // buildConfig runs inside the try, so errors thrown while building the config are
                // logged rather than passed to the caller.
                TTAdSdk.init(context, buildConfig(), new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        String s = "TTAdSdk int success: "+TTAdSdk.isInitSuccess();
                    }

                    @Override
                    public void fail(int i, String s) {
                        // Failures are only logged with the SDK's error code and message; nothing
                        // is retried here.
                        Logger.d("TTAdManagerHolder", "TTAdSdk init error code: "+i+"  content: "+s);
                    }
                });
            }catch (Exception e) {
                Logger.e(TAG, "TTAdSdk init error, please check. "+e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取穿山甲AdManager
     */
    public static TTAdManager get() {
        // Both paths return TTAdSdk.getAdManager(), so the result does not depend on whether init
        // succeeded.
        if(!TTAdSdk.isInitSuccess()) {
            return TTAdSdk.getAdManager();
        }
        return TTAdSdk.getAdManager();
    }
}
