/*
 * Presenter contract for the week screen. It adds nothing to BasePresenter2.
 */
package com.talnerel.wallet.module_accout.filter_week_list;

import com.talnerel.base.BasePresenter2;

public interface WeekAccountPresenterContract extends BasePresenter2 {

}
