/*
 * Sends the bank customer numbers of the merchant's stored coupons to the server and passes the
 * coupon list it returns to the callback. The numbers are serialized to a JSON array string with
 * the shared Gson instance. That string is wrapped in a VerificationCouponParam along with the
 * user id and merchant code.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import android.content.Context;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CouponCustomerBean;
import com.talnerel.http.entity.VerificationCouponParam;
import com.talnerel.wallet.main.coupon.CouponStore;
import com.talnerel.wallet.util.WalletUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程卡券验证者
 */
public class RemoteCouponVerifier implements CouponVerifier {
    //卡券存储
    private CouponStore couponStore;
    private Context context;

    /**
     * 构造函数
     */
    public RemoteCouponVerifier(Context context) {
        couponStore = new CouponStore(context);
        this.context = context;
    }

    /**
     * 远程验证优惠券
     * @param callback 回调
     */
    @Override
    public void verifyCoupons(final VerifyCallback callback) {
        //从对应数据库查询所有优惠券
        List<CouponCustomerBean> collectedCoupons = couponStore.loadAllCoupons();
        // With nothing stored, no request is made and neither callback method is invoked, so
        // callers must handle the empty case themselves.
        if (collectedCoupons == null || collectedCoupons.size() == 0) {
            return;
        }

        List<String> customerNos = new ArrayList<>();
        for (CouponCustomerBean coupon : collectedCoupons) {
            customerNos.add(coupon.getBankCustomerNo());
        }
        // For example, two stored coupons numbered A1 and B2 become the string ["A1","B2"].
        String customerNosJson = WalletUtils.gsonInstance().toJson(customerNos);
        VerificationCouponParam param = new VerificationCouponParam(customerNosJson);
        param.setUsername(UserInfoUtils.getUserId(context));
        param.setCustomerNo(UserInfoUtils.getMerchantCode(context));

        // onNext passes the server's list on unchanged. It becomes the new stored list once the
        // presenter calls replaceAllCoupons.
        HttpApiManager.getInstance().getCouponRecommend(param, new BaseCallbackObserver<List<CouponCustomerBean>>(context) {
                    @Override
                             public void onNext(List<CouponCustomerBean> models) {
                                   callback.onVerified(models);
                                 }

                    @Override
                             public void onError(Throwable throwable) {
                                   // BaseCallbackObserver handles the error first, and only then
                                   // is the failure reported to the callback.
                                   super.onError(throwable);
                                   callback.onVerifyFailed();
                                 }
                 });
    }
}
