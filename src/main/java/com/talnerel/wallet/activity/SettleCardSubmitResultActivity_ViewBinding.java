/*
 * Binds SettleCardSubmitResultActivity's views: the constructor looks up each required view in
 * source by id, stores it in the target's field and wires the next button to target.onClick
 * through a debouncing listener. unbind clears those fields and the listener. It must be called at
 * most once, because a second call throws IllegalStateException. Construction needs the views to
 * exist already, or the lookups throw.
 */
package com.talnerel.wallet.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class SettleCardSubmitResultActivity_ViewBinding implements Unbinder {
  private SettleCardSubmitResultActivity target;

  /**
   * The button view is kept so that unbind can remove its click listener.
   */
  private View btnToNextView;

  @UiThread
  public SettleCardSubmitResultActivity_ViewBinding(final SettleCardSubmitResultActivity target,
      View source) {
    this.target = target;

    View view;
    // The lookup throws when the id is missing or the view has another type; the quoted text names
    // the field in that error message.
    target.mTitleLeft = Utils.findRequiredViewAsType(source, R.id.alliance_base_title_left_btn, "field 'mTitleLeft'", ImageView.class);
    target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.alliance_base_title_mid_text, "field 'mTitleMid'", TextView.class);
    target.mTvTip = Utils.findRequiredViewAsType(source, R.id.settle_card_submit_result_text, "field 'mTvTip'", TextView.class);
    // The button is looked up once as a plain View, then cast for the field and reused for the
    // listener, so both refer to the same view.
    view = Utils.findRequiredView(source, R.id.settle_card_submit_result_next, "field 'mBtnToNext' and method 'onClick'");
    target.mBtnToNext = Utils.castView(view, R.id.settle_card_submit_result_next, "field 'mBtnToNext'", Button.class);
    btnToNextView = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling doClick.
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
    SettleCardSubmitResultActivity target = this.target;
    // target is cleared first, so any later unbind call fails this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeft = null;
    target.mTitleMid = null;
    target.mTvTip = null;
    target.mBtnToNext = null;

    btnToNextView.setOnClickListener(null);
    btnToNextView = null;
  }
}
