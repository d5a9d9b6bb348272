/*
 * Declares the home screen's ad operations: recording an ad visit, and fetching popup ads, banner
 * ads and the ticker message, each fetch delivering its result through an AdCallback.
 */
package com.talnerel.wallet.main.home;

import android.content.Context;

import com.talnerel.base.BaseModel;

public interface HomeAdModel extends BaseModel {
    // 打点 - 统计广告访问量
    void logAdvertVisit(Context context, String advPlanId, String type);
    // 获取弹窗图
    void getPopupAd(Context context, AdCallback callback);
    // 获取底部 banner 轮播图片
    void getBannerAd(Context context, AdCallback callback);
    // 获取九宫格上方跑马灯消息
    void getCarouselMsg(Context context, AdCallback callback);
}
