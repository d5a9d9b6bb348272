/*
 * Turns ad and message data into on-screen results: loadPayFinishAd fetches the pay-finish ad list
 * for the current user and shows its first entry in an ImageView, and the three click handlers
 * route a click by its click type. "H5" opens a web screen with the link, and "LOCAL" opens an
 * in-app page through PageRouter. A null or any other type does nothing. Only ad clicks rewrite
 * the link through UrlUtils.buildAdUrl; action and message clicks pass it on unchanged.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talnerel.base.model.bean.AdAction;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ad.AdParam;
import com.talnerel.http.entity.message.AdBaseBean;
import com.talnerel.http.entity.message.BaseMessageBean;
import com.talnerel.wallet.R;
import com.talnerel.wallet.imageload.ImageLoader;
import com.talnerel.wallet.main.home.HomeContract;
import com.talnerel.wallet.web.WebActivity;
import com.talnerel.wallet.web.WebAgentActivity;

import java.util.List;

public class AdUtils {
    /**
     * 支付完成广告
     */
    public static void loadPayFinishAd(final Context context, final ImageView imageView) {
        // blank_img is passed for both image resource arguments of ImageLoader.display.
        final int code = R.mipmap.blank_img;
        AdParam adParam = new AdParam(HomeContract.AdType.PayFinishAD.getValue());
        adParam.setUsername(UserInfoUtils.getUserId(context));
        adParam.setLoginKey(UserInfoUtils.getLoginKey(context));
        adParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        // A null platform code is sent as an empty string; the other user fields are sent as
        // returned.
        adParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context) == null ? "" : UserInfoUtils.getPlatFormCode(context));
        adParam.setCityCode(UserInfoUtils.getCityCode(context));

        HttpApiManager.getInstance().getAdBaseList(adParam, new BaseCallbackObserver<List<AdBaseBean>>(context) {
            @Override
            public void onNext(List<AdBaseBean> adList) {
                // A null view leaves nowhere to show the result, so the reply is dropped.
                if (imageView == null) {
                    return;
                }
                // With no ads the view is set to GONE, so it takes no space in the layout.
                if (adList == null || adList.size() == 0) {
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    // Only the first ad of the list is shown, and the click listener captures that
                    // same bean.
                    final AdBaseBean adBaseBean = adList.get(0);
                    ImageLoader.display(context, adBaseBean.getImage_path(), imageView,code,code);
                    imageView.setOnClickListener(v -> onAdClick(context, adBaseBean));
                }
            }

            @Override
            public void onError(Throwable e) {
                // Codes that ErrorCodeUtil recognises get its shared handling. Any other failure
                // is only logged, and the view is left as it was.
                if (e instanceof CodeException) {
                    CodeException ce = (CodeException) e;
                    if (ErrorCodeUtil.isHandledCode(ce.getCode())) {
                        ErrorCodeUtil.handleCode(context, ce.getCode());
                        return;
                    }
                }
                LogUtils.debug("支付完成广告", e.getMessage());
            }
        });
    }

    /**
     * openModule always receives null as its third argument here.
     */
    private static void openLocalPage(Context context, String pageName) {
        PageRouter.openModule(context, pageName, null);
    }

    public final static void handleAction(Context context, AdAction action) {
        // A missing click type is ignored up front, because a switch on a null String would throw
        // NullPointerException.
        if (action.getClickType() == null) {
            return;
        }
        switch (action.getClickType()) {
            case "H5":
                // Unlike the other two handlers, this one opens WebActivity with an empty title
                // and the raw link.
                Intent intent = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web:title", "");
                bundle.putString("web:url", action.getLinkUrl());
                bundle.putBoolean("web: closeEnabled", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case "LOCAL":
                openLocalPage(context, action.getPageType());
                break;
        }
    }

    public final static void onAdClick(Context context, AdBaseBean adBean) {
        if (adBean.getClick_type() == null) {
            return;
        }
        switch (adBean.getClick_type()) {
            case "H5":
                // The tracked URL is built from the ad id, click type and link. It is built once
                // for the log and once more for the intent, with the same inputs both times.
                LogUtils.debug("AdUtils", UrlUtils.buildAdUrl(adBean.getId(),adBean.getClick_type(),adBean.getLink_url()));
                Intent intent = new Intent(context, WebAgentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web:title", adBean.getLink_title());
                bundle.putString("web:url", UrlUtils.buildAdUrl(adBean.getId(),adBean.getClick_type(),adBean.getLink_url()));
                bundle.putBoolean("web: closeEnabled", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case "LOCAL":
                openLocalPage(context, adBean.getPage_type());
                break;
        }
    }

    /**
     * Routes like onAdClick, but the message link goes to WebAgentActivity unchanged.
     */
    public final static void onMessageClick(Context context, BaseMessageBean baseMessageBean) {
        if (baseMessageBean.getClick_type() == null) {
            return;
        }
        switch (baseMessageBean.getClick_type()) {
            case "H5":
                Intent intent = new Intent(context, WebAgentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web:title", baseMessageBean.getLink_title());
                bundle.putString("web:url", baseMessageBean.getLink_url());
                bundle.putBoolean("web: closeEnabled", true);
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
            case "LOCAL":
                openLocalPage(context, baseMessageBean.getPage_type());
                break;
        }
    }


}
