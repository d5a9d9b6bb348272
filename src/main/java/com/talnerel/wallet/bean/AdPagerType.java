package com.talnerel.wallet.bean;

/**
 * Where an ad is shown: the splash screen, the home page or the service page.
 */
public enum AdPagerType {
    InitAd,
    HomeAd,
    ServiceAd
}
