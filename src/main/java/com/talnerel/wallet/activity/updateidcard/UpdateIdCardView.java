/*
 * Callbacks the update-ID-card presenter uses to report the submit result, alongside setPresenter
 * from BaseView2.
 */
package com.talnerel.wallet.activity.updateidcard;

import com.talnerel.base.BaseView2;

public interface UpdateIdCardView extends BaseView2<UpdateIdCardPresenter> {

    void onSubmitError();

    void onSubmitSuccess();
}
