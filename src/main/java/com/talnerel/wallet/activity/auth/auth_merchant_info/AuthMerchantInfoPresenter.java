/*
 * Declares what the merchant info screen calls to start location lookup and to register for
 * location results and events.
 */
package com.talnerel.wallet.activity.auth.auth_merchant_info;

import com.talnerel.base.BasePresenter;

public interface AuthMerchantInfoPresenter extends BasePresenter {
  /**
   * 开启定位
   */
  void startLocation();

  /**
   * 注册定位回调
   */
  void registerLocationCallback();

  /**
   * 开始：注册定位回调和事件
   */
  void onStart();
}
