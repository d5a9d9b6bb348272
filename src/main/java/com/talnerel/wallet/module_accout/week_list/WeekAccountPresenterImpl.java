/*
 * Deletes one account entry over HTTP and reports back through a WeekAccountView. deleteAccount
 * shows a loading dialog and sends the stored credentials with the entry id. The observer closes
 * the dialog on both success and error. Only response codes 00 and 12000 count as success, which
 * gives a toast and then onDeleteSuccess. Any other code shows the server's message, and a
 * transport error shows the exception message.
 */
package com.talnerel.wallet.module_accout.week_list;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.LogUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.callback.BaseCallbackObserver;
import com.talnerel.http.core.api.HttpApiManager;
import com.talnerel.http.entity.ResponseBean;
import com.talnerel.http.entity.account.DelAccountParam;

import io.reactivex.disposables.Disposable;

public class WeekAccountPresenterImpl extends BasePresenterImpl implements WeekAccountPresenter {

    private WeekAccountView view;

    public WeekAccountPresenterImpl(WeekAccountView view) {
        this.view = view;
    }


    @Override
    public void deleteAccount(int id) {
        view.showLoading("正在删除");
        DelAccountParam delAccountParam = new DelAccountParam();
        delAccountParam.setLoginKey(UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
        delAccountParam.setMerKey(UserInfoUtils.getMerKey(BaseApp.getAppContext()));
        delAccountParam.setUsername(UserInfoUtils.getUserId(BaseApp.getAppContext()));
        delAccountParam.setId(id);
        HttpApiManager.getInstance().deleteAccount(delAccountParam, new BaseCallbackObserver<ResponseBean<String>>(BaseApp.getAppContext()) {
            @Override
            public void onNext(ResponseBean<String> responseBean) {
                LogUtils.debug("delAccount", "delAccount result==" + responseBean.toString());
                view.hideLoading();
                String code = responseBean.getCode();
                // Putting the constant first in equals also covers a null code, which falls
                // through to the failure branch.
                if ("00".equals(code) || "12000".equals(code)) {
                    view.showToast("删除成功");
                    view.onDeleteSuccess();
                } else {
                    view.showToast(responseBean.getMsg());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The base error handling runs first, then the dialog closes and the error text is
                // shown as a toast.
                super.onError(e);
                view.hideLoading();
                view.showToast(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription with addDisposable, inherited from BasePresenterImpl.
                addDisposable(d);
            }
        });
    }
}
