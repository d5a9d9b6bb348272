/*
 * Activity that acts as both a click listener and the BaseView2 side of a SwitchCustomerView
 * presenter, which it receives through setPresenter.
 */
package com.talnerel.wallet.activity.switch_customer;

import android.view.View;

import com.talnerel.base.activity.BaseActivity;
import com.talnerel.base.BaseView2;

public class SwitchCustomerActivity extends BaseActivity implements View.OnClickListener, BaseView2<SwitchCustomerView> {

    @Override
    public void setPresenter(SwitchCustomerView view) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showMessage(String message) {
        throw null;
    }

}
