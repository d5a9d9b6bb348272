/*
 * Two separate requests through HttpApiManager, each answered on a BaseCallbackObserver.
 * checkPromotionStatus sends the flag getUnionPayRelation and reduces the answer to enabled or
 * disabled for the caller. queryUnionPayRelation sends the flag updateUnionPayRelation with status
 * 1 and only logs the outcome. No state is kept between calls; each builds its own parameter
 * object.
 */
package com.talnerel.wallet.unionpay;

import com.talnerel.base.BaseApp;
import com.talnerel.base.util.LogUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.UnionPayRelationBean;
import com.talnerel.http.entity.union_pay.UnionPayRelationParam;

/**
 * 云闪付推广（promotionHandle）：推广开启且商户尚未关联时，收款页显示"同意开通"勾选项；商户勾选后
 * 付款时登记关联。status：0 可推广（未关联），1 已关联，其余为推广关闭。
 */
public final class UnionPayRelationHelper {
    /**
     * Compared with the status in the server's answer; only this value enables the promotion.
     */
    public static final String STATUS_OPEN = "0";
    public static final String STATUS_RELATED = "1";
    private static final String TAG = "UnionPayRelation";

    /**
     * Each answer or error of a status check is passed on as one of these two calls.
     */
    public interface PromotionCallback {
        void onPromotionEnabled();

        void onPromotionDisabled();
    }

    private UnionPayRelationHelper() {
    }

    /** 查询推广状态，只有可推广（未关联）时回调 onPromotionEnabled */
    public static void checkPromotionStatus(PromotionCallback callback) {
        UnionPayRelationParam param = new UnionPayRelationParam();
        param.setFlag("getUnionPayRelation");
        HttpApiManager.getInstance().getUnionPayRelation(param,
                new BaseCallbackObserver<UnionPayRelationBean>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(UnionPayRelationBean bean) {
                        // A null bean, status 1 or any other value disables the promotion; only
                        // status 0 enables it.
                        if (bean != null && STATUS_OPEN.equals(bean.getStatus())) {
                            callback.onPromotionEnabled();
                        } else {
                            callback.onPromotionDisabled();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs first; then the caller still gets
                        // onPromotionDisabled, so a failed request also ends in a definite answer.
                        super.onError(e);
                        callback.onPromotionDisabled();
                    }
                });
    }

    /** 商户同意开通：登记关联（失败只记日志，不影响收款） */
    public static void queryUnionPayRelation() {
        UnionPayRelationParam param = new UnionPayRelationParam();
        param.setFlag("updateUnionPayRelation");
        // Status 1 marks the merchant as related.
        param.setStatus(STATUS_RELATED);
        HttpApiManager.getInstance().updateUnionPayRelation(param,
                new BaseCallbackObserver<String>(BaseApp.getAppContext()) {
                    @Override
                    public void onNext(String s) {
                        LogUtils.debug(TAG, "云闪付关联已登记");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Failures are only logged and nothing reaches the caller.
                        LogUtils.debug(TAG, "云闪付关联登记失败：" + e.getMessage());
                    }
                });
    }
}
