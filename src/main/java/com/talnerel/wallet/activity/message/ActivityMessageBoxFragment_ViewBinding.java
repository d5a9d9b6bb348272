/*
 * Binds the three list views of ActivityMessageBoxFragment from a root view and clears them again.
 * The constructor looks up each view by id and type and throws if one is absent. unbind sets the
 * fields to null and works once per binding.
 */
package com.talnerel.wallet.activity.message;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.wallet.R;

public class ActivityMessageBoxFragment_ViewBinding implements Unbinder {
  private ActivityMessageBoxFragment target;

  @UiThread
  public ActivityMessageBoxFragment_ViewBinding(ActivityMessageBoxFragment target, View source) {
    this.target = target;

    target.mRvData = Utils.findRequiredViewAsType(source, R.id.rv_data, "field 'mRvData'", BaseRecycleView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.iv_empty_view, "field 'mEmptyView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityMessageBoxFragment target = this.target;
    // target is cleared below, so a second unbind call fails here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvData = null;
    target.mRefreshLayout = null;
    target.mEmptyView = null;
  }
}
