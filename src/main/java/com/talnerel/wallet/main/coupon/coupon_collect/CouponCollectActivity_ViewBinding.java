/*
 * Assigns CouponCollectActivity's four view fields by looking up resource IDs in a source view,
 * using findRequiredViewAsType, which raises an error naming the field when a view is missing or
 * of the wrong type. unbind clears the fields and the stored target. A second unbind throws
 * IllegalStateException because the target is already null.
 */
package com.talnerel.wallet.main.coupon.coupon_collect;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.wallet.R;

public class CouponCollectActivity_ViewBinding implements Unbinder {
  private CouponCollectActivity target;

  @UiThread
  public CouponCollectActivity_ViewBinding(CouponCollectActivity target, View source) {
    this.target = target;

    target.mTv = Utils.findRequiredViewAsType(source, R.id.collect_tv_data, "field 'mTv'", TextView.class);
    target.mRvData = Utils.findRequiredViewAsType(source, R.id.collect_list_main_module, "field 'mRvData'", BaseRecycleView.class);
    target.mIvEmpty = Utils.findRequiredViewAsType(source, R.id.collect_iv_empty, "field 'mIvEmpty'", ImageView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.collect_srl_refresh, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponCollectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any repeated unbind call hit the exception
    // above.
    this.target = null;

    target.mTv = null;
    target.mRvData = null;
    target.mIvEmpty = null;
    target.mRefreshLayout = null;
  }
}
