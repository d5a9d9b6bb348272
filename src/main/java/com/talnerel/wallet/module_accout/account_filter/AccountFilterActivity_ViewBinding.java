/*
 * Binds AccountFilterActivity's annotated view fields to views found under the given source view,
 * wires the time-change click to its onClick, and undoes both in unbind.
 */
package com.talnerel.wallet.module_accout.account_filter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.talnerel.wallet.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class AccountFilterActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null target marks the bindings as already released.
   */
  private AccountFilterActivity target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View modifyTimeView;

  @UiThread
  public AccountFilterActivity_ViewBinding(final AccountFilterActivity target, View source) {
    this.target = target;

    View view;
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.qfControllerSwipeRefreshLayout, "field 'swipeRefreshLayout'", SmartRefreshLayout.class);
    target.mRvAccountList = Utils.findRequiredViewAsType(source, R.id.rv_mAccount_list, "field 'mRvAccountList'", SwipeRecyclerView.class);
    target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
    // Required lookups throw if the id is missing, so a layout without these views fails at bind
    // time.
    view = Utils.findRequiredView(source, R.id.tv_modeify_time, "field 'mTvModeifyTime' and method 'onClick'");
    target.mTvModeifyTime = Utils.castView(view, R.id.tv_modeify_time, "field 'mTvModeifyTime'", TextView.class);
    modifyTimeView = view;
    // DebouncingOnClickListener ignores rapid repeat taps before forwarding to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountFilterActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.mRvAccountList = null;
    target.mTvTime = null;
    target.mTvModeifyTime = null;

    // The listener is removed and the reference dropped so the view no longer reaches the
    // activity.
    modifyTimeView.setOnClickListener(null);
    modifyTimeView = null;
  }
}
