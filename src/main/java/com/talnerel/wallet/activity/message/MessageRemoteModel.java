/*
 * Loads system or activity messages from the server for the message list. Each branch fills a
 * request with the user id, login key, merchant code and platform code read from UserInfoUtils,
 * sends it through HttpApiManager, and reports back through the MessageCallback: the received list
 * unchanged on success, onFailure on error. A type other than SYSTEM or ACTIVITY sends no request
 * and never calls back.
 */
package com.talnerel.wallet.activity.message;

import android.content.Context;

import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ad.ActivityMsgParam;
import com.talnerel.http.entity.ad.SystemMsgParam;
import com.talnerel.http.entity.message.ActivityMessageBean;
import com.talnerel.http.entity.message.SystemMessageBean;

import java.util.List;

/**
 * description：远程消息数据
 */

public class MessageRemoteModel implements MessageRepository {
    @Override
    public void loadMessages(Context context,MessageContract.MsgType type, final MessageCallback callback) {
        if(type== MessageContract.MsgType.SYSTEM){
            SystemMsgParam systemMsgParam = new SystemMsgParam();
            systemMsgParam.setUsername(UserInfoUtils.getUserId(context));
            systemMsgParam.setLoginKey(UserInfoUtils.getLoginKey(context));
            systemMsgParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
            // A missing platform code goes out as an empty string rather than null; the lookup
            // runs twice, once for the check and once for the value.
            systemMsgParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context)==null ? "" : UserInfoUtils.getPlatFormCode(context));
            HttpApiManager.getInstance().getSystemMessages(systemMsgParam,
                    new BaseCallbackObserver<List<SystemMessageBean>>(context) {
                        @Override
                        public void onNext(List<SystemMessageBean> systemMessageBeen) {
                            callback.onMessages(systemMessageBeen);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // The base observer's own error handling runs first, then the callback
                            // is told, so the presenter can stop refreshing and show the empty
                            // state.
                            super.onError(t);
                            callback.onFailure();
                        }
                    });
        }else if(type==MessageContract.MsgType.ACTIVITY){
            ActivityMsgParam activityMsgParam = new ActivityMsgParam();
            activityMsgParam.setUsername(UserInfoUtils.getUserId(context));
            activityMsgParam.setLoginKey(UserInfoUtils.getLoginKey(context));
            activityMsgParam.setCustomerNo(UserInfoUtils.getMerchantCode(context));
            // Same credential fill as the system branch, including the empty-string fallback for
            // the platform code.
            activityMsgParam.setPartnerNo(UserInfoUtils.getPlatFormCode(context)==null ? "" : UserInfoUtils.getPlatFormCode(context));
            HttpApiManager.getInstance().getActivityMessages(activityMsgParam,
                    new BaseCallbackObserver<List<ActivityMessageBean>>(context) {
                        @Override
                        public void onNext(List<ActivityMessageBean> activityMessageBeen) {
                            callback.onMessages(activityMessageBeen);
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                            callback.onFailure();
                        }
                    });
        }
    }
}
