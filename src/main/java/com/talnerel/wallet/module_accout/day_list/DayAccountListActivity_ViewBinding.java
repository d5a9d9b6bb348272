/*
 * ButterKnife binding for DayAccountListActivity. The constructor finds the three views by id in
 * the source view and assigns them to the activity's fields; it fails with an exception naming the
 * field if a view is missing or of the wrong type. unbind sets those fields to null once, and a
 * second call throws because target is already cleared.
 */
package com.talnerel.wallet.module_accout.day_list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class DayAccountListActivity_ViewBinding implements Unbinder {
  private DayAccountListActivity target;

  @UiThread
  public DayAccountListActivity_ViewBinding(DayAccountListActivity target, View source) {
    this.target = target;

    target.mTvTotalAmout = Utils.findRequiredViewAsType(source, R.id.tv_total_amout, "field 'mTvTotalAmout'", TextView.class);
    target.mTvAccountExpandIncome = Utils.findRequiredViewAsType(source, R.id.tv_account_expand_income, "field 'mTvAccountExpandIncome'", TextView.class);
    target.mRvDayAccountList = Utils.findRequiredViewAsType(source, R.id.rvDayAccountList, "field 'mRvDayAccountList'", SwipeRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayAccountListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvTotalAmout = null;
    target.mTvAccountExpandIncome = null;
    target.mRvDayAccountList = null;
  }
}
