/*
 * Finds the union-pay payment screen's views in the source view, assigns them to the activity's
 * fields, and routes clicks from seven of them to the activity's single onClick method. The
 * constructor must run after the activity's content exists, because every lookup is required and
 * fails when an id is missing. unbind reverses the work: it clears the activity's fields and
 * removes the listeners from the views saved here. A second unbind throws.
 */
package com.talnerel.wallet.module_unionpay;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.AmountKeyboardView;
import com.talnerel.wallet.widget.ScInsuranceView;

public class UnionPayFlashPayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value means the bindings were already cleared.
   */
  private UnionPayFlashPayActivity target;

  /**
   * This field and the six view fields after it keep the clickable views so that unbind can remove
   * their listeners after the activity's fields are cleared.
   */
  private View viewTitleLeft;

  private View viewTitleMid;

  private View viewPayType;

  private View viewCoupon;

  private View viewAccountType;

  private View viewAdImage;

  private View viewSelectBox;

  @UiThread
  public UnionPayFlashPayActivity_ViewBinding(final UnionPayFlashPayActivity target,
      View source) {
    this.target = target;

    View view;
    // The description string names the field and method, so a missing id fails with a message
    // naming both.
    view = Utils.findRequiredView(source, R.id.titlebar1_title_left, "field 'mTitlebar1TitleLeft' and method 'onClick'");
    // castView checks the found view against the expected class and fails with the same kind of
    // message when it does not match.
    target.mTitlebar1TitleLeft = Utils.castView(view, R.id.titlebar1_title_left, "field 'mTitlebar1TitleLeft'", ImageView.class);
    viewTitleLeft = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous
    // click has finished being handled, then calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All seven clickable views call the same target.onClick, which has to tell them apart by
        // the view passed in.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.titlebar1_title_mid, "field 'mTitlebar1TitleMid' and method 'onClick'");
    target.mTitlebar1TitleMid = Utils.castView(view, R.id.titlebar1_title_mid, "field 'mTitlebar1TitleMid'", TextView.class);
    viewTitleMid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are found and cast in one step and are not kept in this class.
    target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", EditText.class);
    target.mTvPayType = Utils.findRequiredViewAsType(source, R.id.tv_pay_type, "field 'mTvPayType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_pay_type, "field 'mRlPayType' and method 'onClick'");
    target.mRlPayType = Utils.castView(view, R.id.rl_pay_type, "field 'mRlPayType'", RelativeLayout.class);
    viewPayType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvCopunName = Utils.findRequiredViewAsType(source, R.id.tv_copun_name, "field 'mTvCopunName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_coupon, "field 'mRlCoupon' and method 'onClick'");
    target.mRlCoupon = Utils.castView(view, R.id.rl_coupon, "field 'mRlCoupon'", RelativeLayout.class);
    viewCoupon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Bound as a plain View, so no cast is done.
    target.mLineCoupon = Utils.findRequiredView(source, R.id.line_coupon, "field 'mLineCoupon'");
    target.mTvAccountType = Utils.findRequiredViewAsType(source, R.id.tv_account_type, "field 'mTvAccountType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_account_type, "field 'mRlAccountType' and method 'onClick'");
    target.mRlAccountType = Utils.castView(view, R.id.rl_account_type, "field 'mRlAccountType'", RelativeLayout.class);
    viewAccountType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mScinsuranceView = Utils.findRequiredViewAsType(source, R.id.scinsurance_view, "field 'mScinsuranceView'", ScInsuranceView.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'mRootView'", LinearLayout.class);
    target.RlAdView = Utils.findRequiredView(source, R.id.rl_ad_view, "field 'RlAdView'");
    view = Utils.findRequiredView(source, R.id.iv_ad_view, "field 'mIvAdView' and method 'onClick'");
    target.mIvAdView = Utils.castView(view, R.id.iv_ad_view, "field 'mIvAdView'", ImageView.class);
    viewAdImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.viewKeyboard = Utils.findRequiredViewAsType(source, R.id.view_keyboard, "field 'viewKeyboard'", AmountKeyboardView.class);
    target.tvSettlementCard = Utils.findRequiredViewAsType(source, R.id.id_activity_settlement_card_tv, "field 'tvSettlementCard'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_select_box, "field 'ivSelectBox' and method 'onClick'");
    target.ivSelectBox = Utils.castView(view, R.id.iv_select_box, "field 'ivSelectBox'", ImageView.class);
    viewSelectBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvIsAgree = Utils.findRequiredViewAsType(source, R.id.tv_is_agree, "field 'tvIsAgree'", TextView.class);
    target.llTips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'llTips'", LinearLayout.class);
    target.bankNameTv = Utils.findRequiredViewAsType(source, R.id.id_activity_bank_name_tv, "field 'bankNameTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnionPayFlashPayActivity target = this.target;
    // Reading target into a local first lets the fields be cleared after this binding drops its
    // own reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the activity no longer points at its views once unbound.
    target.mTitlebar1TitleLeft = null;
    target.mTitlebar1TitleMid = null;
    target.mTvAmount = null;
    target.mTvPayType = null;
    target.mRlPayType = null;
    target.mTvCopunName = null;
    target.mRlCoupon = null;
    target.mLineCoupon = null;
    target.mTvAccountType = null;
    target.mRlAccountType = null;
    target.mScinsuranceView = null;
    target.mRootView = null;
    target.RlAdView = null;
    target.mIvAdView = null;
    target.viewKeyboard = null;
    target.tvSettlementCard = null;
    target.ivSelectBox = null;
    target.tvIsAgree = null;
    target.llTips = null;
    target.bankNameTv = null;

    // The anonymous listeners capture the activity, so removing them stops the views from holding
    // it.
    viewTitleLeft.setOnClickListener(null);
    viewTitleLeft = null;
    viewTitleMid.setOnClickListener(null);
    viewTitleMid = null;
    viewPayType.setOnClickListener(null);
    viewPayType = null;
    viewCoupon.setOnClickListener(null);
    viewCoupon = null;
    viewAccountType.setOnClickListener(null);
    viewAccountType = null;
    viewAdImage.setOnClickListener(null);
    viewAdImage = null;
    viewSelectBox.setOnClickListener(null);
    viewSelectBox = null;
  }
}
