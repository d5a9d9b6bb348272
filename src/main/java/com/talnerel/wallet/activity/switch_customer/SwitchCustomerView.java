/*
 * Gives the switch-customer screen a presenter type by extending BasePresenter.
 */
package com.talnerel.wallet.activity.switch_customer;

import com.talnerel.base.BasePresenter;

public interface SwitchCustomerView extends BasePresenter {
}
