/*
 * Lists what the presenter may call on the screen: set a step value, and show either a found
 * address or a location failure.
 */
package com.talnerel.wallet.activity.auth.auth_merchant_info;

import com.talnerel.base.BaseView2;

public interface AuthMerchantInfoView extends BaseView2<AuthMerchantInfoPresenter> {

  void setStep(int step);

  /**
   * 定位失败
   */
  void showLocationFailure();

  /**
   * 显示地址信息
   */
  void showAddress(String addrStr);
}
