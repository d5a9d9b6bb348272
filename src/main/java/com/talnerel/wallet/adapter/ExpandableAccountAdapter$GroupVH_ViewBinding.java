/*
 * Looks up the six views of a day group row in ExpandableAccountAdapter.GroupVH and assigns them
 * to its fields, and clears those fields again on unbind; ButterKnife.bind in GroupVH's
 * constructor reaches this binding. Each lookup uses findRequiredViewAsType, which throws if the
 * id is missing or the view has another type, and the quoted field name appears in the error
 * message.
 */
package com.talnerel.wallet.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class ExpandableAccountAdapter$GroupVH_ViewBinding implements Unbinder {
  private ExpandableAccountAdapter.GroupVH target;

  @UiThread
  public ExpandableAccountAdapter$GroupVH_ViewBinding(ExpandableAccountAdapter.GroupVH target,
      View source) {
    // Keeps the holder so that unbind can later clear the same fields it filled.
    this.target = target;

    target.mTvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
    target.mTvWeekNo = Utils.findRequiredViewAsType(source, R.id.tv_week_no, "field 'mTvWeekNo'", TextView.class);
    target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
    target.mTvSpeend = Utils.findRequiredViewAsType(source, R.id.tv_speend, "field 'mTvSpeend'", TextView.class);
    target.mTvIncome = Utils.findRequiredViewAsType(source, R.id.tv_income, "field 'mTvIncome'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpandableAccountAdapter.GroupVH target = this.target;
    // A second unbind fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer holds the
    // holder.
    this.target = null;

    target.mTvDate = null;
    target.mTvWeekNo = null;
    target.mTvBalance = null;
    target.mTvSpeend = null;
    target.mTvIncome = null;
    target.mImageView = null;
  }
}
