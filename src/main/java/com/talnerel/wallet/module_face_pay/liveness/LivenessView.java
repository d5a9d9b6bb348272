package com.talnerel.wallet.module_face_pay.liveness;

/**
 * View接口
 *
 */

public interface LivenessView {
    /**
     * 页面跳转
     *
     * @param pageName
     */
    void onNavigate(String pageName);

    /**
     * 错误提示
     *
     * @param msg
     */

    void showError(String msg);

    /**
     * 人证对比成功
     */
    void onCompareSuccess();

    /**
     * 隐藏等待
     */
    void hideLoading();

    /**
     * 提示消息
     *
     * @param msg
     */
    void showMessage(String msg);

    /**
     * 等待
     */
    void showLoading();
}
