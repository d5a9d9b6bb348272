// Stand-in for the GDT (Tencent ad network) SDK splash ad (com.qq.e.ads.splash.SplashAD): no ad
// network can be reached here, so a splash ad carries no bid data and no extras.
package com.qq.e.ads.splash;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {
    private final Map<String, String> ext = new HashMap<>();
    private final Map<String, Object> extraInfo = new HashMap<>();

    public Map<String, String> getExt() {
        return ext;
    }

    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }
}
