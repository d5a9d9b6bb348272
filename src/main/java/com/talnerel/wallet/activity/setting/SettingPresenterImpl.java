/*
 * Carries out the settings screen's insurance check and logout for a SettingView. The insurance
 * check decides a flag from the stored customer code and posts it to the view; logout shows a
 * loader, sends the logout request on a new thread, and posts each UI outcome back with
 * runOnMainThread.
 */
package com.talnerel.wallet.activity.setting;

import com.talnerel.base.BaseApp;
import com.talnerel.base.BasePresenterImpl;
import com.talnerel.base.util.MaskUtils;
import com.talnerel.base.util.UrlUtils;
import com.talnerel.base.util.UserInfoUtils;
import com.talnerel.http.request.ServerRequests;
import com.talnerel.http.common.utils.ErrorCodeUtil;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.OnOffKeyType;
import com.talnerel.wallet.R;
import com.talnerel.wallet.main.SessionCleaner;
import com.talnerel.wallet.util.CustomerInfoRepository;
import com.talnerel.wallet.util.WalletUtils;

public class SettingPresenterImpl extends BasePresenterImpl implements SettingPresenter {

    private final SettingView view;

    /**
     * Once set to true nothing here resets it, so a later check with another code still reports
     * true.
     */
    private boolean enabled = false;
    private OnOffKeyType keyType;

    public SettingPresenterImpl(SettingView view) {
        super(view);
        BasePresenterImpl.requireView(view);
        this.view = view;
    }

    @Override
    public void loadInsuranceStatus() {
        // "NEVER_USE" makes the result follow keyType when one is present; "OPENED" forces true;
        // any other code, or NEVER_USE with a null keyType, keeps the previous value, false at
        // first.
        CustomerInfoRepository repository = new CustomerInfoRepository();
        if ("NEVER_USE".equals(repository.getCustomerCode())) {
            if(null != keyType) {
                enabled = (OnOffKeyType.OPENED == keyType);
            }
        } else if ("OPENED".equals(repository.getCustomerCode())) {
            enabled = true;
        }

        runOnMainThread(() -> showInsuranceState());
    }

    private void showInsuranceState() {
        view.openInsurance(enabled);
    }

    private void showWaiting() {
        // The 10 is the cancel time handed through showLoading to LoadingUtils.
        view.showLoading("请稍候...", 10);
    }

    private void doLogout() {
        try {
            // Runs on the worker thread started by logout, so the blocking request and JSON
            // parsing stay off the main thread.
            String result = ServerRequests.loginOut(
                    BaseApp.getAppContext(),
                    UrlUtils.getBaseUrl(BaseApp.getAppContext()),
                    UserInfoUtils.getUserId(BaseApp.getAppContext()),
                    UserInfoUtils.getLoginKey(BaseApp.getAppContext()));
            String hint = "退出：" + result;
            HttpClientBean clientBean = WalletUtils.gsonInstance().fromJson(result, HttpClientBean.class);
            // Only a trimmed code of "00" counts as success; " 00 " succeeds while "01" goes to
            // the error branches.
            if (clientBean.getCode() == null || !"00".equals(clientBean.getCode().trim())) {
                if (ErrorCodeUtil.isSpecialCode(clientBean.getCode().trim())) {
                    runOnMainThread(() -> hideLoadingOnCodeError());
                    ErrorCodeUtil.handleSpecialCode(BaseApp.getAppContext(), clientBean.getCode().trim());
                } else {
                    runOnMainThread(() -> hideLoadingOnFailure());
                    runOnMainThread(() -> showLogoutError(clientBean));
                }
                return;
            }

            // Local user data and session are cleared before the view opens login; the two posts
            // run in order, hiding the loader first.
            UserInfoUtils.clearUserInfo(BaseApp.getAppContext());
            SessionCleaner.clean(BaseApp.getAppContext());
            runOnMainThread(() -> hideLoadingAfterLogout());
            runOnMainThread(() -> gotoLoginAfterLogout());
        } catch (Exception e) {
            e.printStackTrace();
            runOnMainThread(() -> hideLoadingOnException());
            runOnMainThread(() -> showNetworkError());
        }
    }

    private void hideLoadingAfterLogout() {
        view.hideLoading();
    }

    private void gotoLoginAfterLogout() {
        view.gotoLogin();
    }

    private void hideLoadingOnCodeError() {
        view.hideLoading();
    }

    private void hideLoadingOnFailure() {
        view.hideLoading();
    }

    private void showLogoutError(HttpClientBean clientBean) {
        view.showToast(MaskUtils.chooseNonEmpty(clientBean.getMsg(), "退出登录失败"));
    }

    private void hideLoadingOnException() {
        view.hideLoading();
    }

    private void showNetworkError() {
        view.showToast(BaseApp.getAppContext().getString(R.string.network_exception));
    }

    @Override
    public void logout() {
        runOnMainThread(() -> showWaiting());
        new Thread(() -> doLogout()).start();
    }

    @Override
    public void onStart() {
        // Only clears the inherited first-start flag on the first call; later calls do nothing.
        if (firstStart) {
            firstStart = false;
        }
    }
}
