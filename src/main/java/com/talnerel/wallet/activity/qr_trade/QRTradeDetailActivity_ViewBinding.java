/*
 * Connects QRTradeDetailActivity's annotated fields to views in the given root view, and routes
 * claim-guide clicks to its onClick. The constructor looks up each bound view by id and fails at
 * once if one is missing or has the wrong type. unbind clears the same fields and the listener,
 * and may run only once per binding.
 */
package com.talnerel.wallet.activity.qr_trade;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class QRTradeDetailActivity_ViewBinding implements Unbinder {
  private QRTradeDetailActivity target;

  private View claimGuideView;

  @UiThread
  public QRTradeDetailActivity_ViewBinding(final QRTradeDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTvClaimDesc = Utils.findRequiredViewAsType(source, R.id.tv_claim_desc, "field 'mTvClaimDesc'", TextView.class);
    target.mTvClaimStatus = Utils.findRequiredViewAsType(source, R.id.tv_claim_status, "field 'mTvClaimStatus'", TextView.class);
    target.mTvClaimErrorTip = Utils.findRequiredViewAsType(source, R.id.tv_claim_error_tip, "field 'mTvClaimErrorTip'", TextView.class);
    // The guide button is found once as a plain View. The same reference is cast into the field
    // and also keeps the click listener, which is why the error message names both uses.
    view = Utils.findRequiredView(source, R.id.btn_claimed_guide, "field 'mBtnClaimGuide' and method 'onClick'");
    target.mBtnClaimGuide = Utils.castView(view, R.id.btn_claimed_guide, "field 'mBtnClaimGuide'", Button.class);
    claimGuideView = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so rapid taps
    // reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mLlClaim = Utils.findRequiredViewAsType(source, R.id.ll_claim, "field 'mLlClaim'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QRTradeDetailActivity target = this.target;
    // A second unbind finds target already cleared and throws instead of nulling twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvClaimDesc = null;
    target.mTvClaimStatus = null;
    target.mTvClaimErrorTip = null;
    target.mBtnClaimGuide = null;
    target.mLlClaim = null;

    // The saved button reference lets the listener be removed even after the activity's fields are
    // nulled.
    claimGuideView.setOnClickListener(null);
    claimGuideView = null;
  }
}
