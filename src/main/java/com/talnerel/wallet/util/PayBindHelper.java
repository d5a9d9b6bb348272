/*
 * Wraps two network calls made through HttpApiManager and reports the result to a ResultCallback.
 * bindPlatform sends the logged-in user's credentials and merchant code together with a partner
 * number. loadCustomerLevel fetches the merchant's status and saves its partner number as the
 * platform code before calling back. getBindPosList reads the bound POS entries for the current
 * user and merchant through BindPos. On error, the base observer handles the exception first, and
 * then onError2 receives its message, or a fixed fallback text when the message is empty.
 */
package com.talnerel.wallet.util;

import android.content.Context;
import android.text.TextUtils;

import com.talnerel.base.BaseApp;
import com.talnerel.wallet.bean.BindPos;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.CustomerStatusBean;
import com.talnerel.http.entity.customer_status.CustomerLevelParam;
import com.talnerel.http.entity.face_pay.BindPlatFormParam;

import java.util.List;

public class PayBindHelper {

    public interface ResultCallback<T>{
        void onSuccess(T t);
        void onError2(String msg);
    }
    //绑定平台
    public static void bindPlatform(Context context, String partnerNo, ResultCallback callback) {
        BindPlatFormParam bpp=new BindPlatFormParam();
        bpp.setUsername(UserInfoUtils.getUserId(context));
        bpp.setLoginKey(UserInfoUtils.getLoginKey(context));
        bpp.setMerKey(UserInfoUtils.getMerKey(context));
        bpp.setCustomerNo(UserInfoUtils.getMerchantCode(context));
        bpp.setBindPartnerNo(partnerNo);
        // The business type depends on the global BaseApp.ACTION: CUPQRC for collect:collect and
        // QUICK for collect:face or collect:quick. Any other action leaves it unset. ACTION must
        // not be null, since equals is called on it.
        if(BaseApp.ACTION.equals("collect:collect")){
            bpp.setBusType("CUPQRC");
        }else if(BaseApp.ACTION.equals("collect:face")||BaseApp.ACTION.equals("collect:quick")){
            //人脸或快捷
            bpp.setBusType("QUICK");
        }

        HttpApiManager.getInstance().bindPlatForm(bpp, new BaseCallbackObserver<String>(context) {


            @Override
            public void onNext(String s) {
                // The server's string response is dropped, and success always passes an empty
                // string to the callback.
                callback.onSuccess("");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError2(TextUtils.isEmpty(e.getMessage())?"操作失败":e.getMessage());
            }
        });
    }

    public static  List<BindPos> getBindPosList(){
        return new BindPos().queryBindPosList(BaseApp.getAppContext(),UserInfoUtils.getUserId(BaseApp.getAppContext()),UserInfoUtils.getMerchantCode(BaseApp.getAppContext()));
    }
    //查询商户级别
    public static void loadCustomerLevel(ResultCallback callback) {
        // The request goes out with a newly constructed parameter object, and none of its fields
        // are set here.
        CustomerLevelParam data=new CustomerLevelParam();
        HttpApiManager.getInstance().getCustomerStatus(data, new BaseCallbackObserver<CustomerStatusBean>(BaseApp.getAppContext()) {


            @Override
            public void onNext(CustomerStatusBean customerStatusBean) {
                // The partner number is stored before the callback runs, so the callback can
                // already read the new platform code through UserInfoUtils.
                UserInfoUtils.setPlatFormCode(BaseApp.getAppContext(),customerStatusBean.getPartnerNo());
                callback.onSuccess(customerStatusBean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                callback.onError2(TextUtils.isEmpty(e.getMessage())?"操作失败":e.getMessage());
            }
        });
    }

}
