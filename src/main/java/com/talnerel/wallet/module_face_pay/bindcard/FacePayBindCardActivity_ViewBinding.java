/*
 * Connects FacePayBindCardActivity's annotated fields to views found by id in the given root, and
 * sends clicks on the five clickable views to the activity's single onClick. unbind reverses this
 * by clearing every field and listener, after which the activity no longer references its views
 * and the views no longer call into it. A second unbind fails because the target is cleared first.
 */
package com.talnerel.wallet.module_face_pay.bindcard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.CountDownTimerButton;

public class FacePayBindCardActivity_ViewBinding implements Unbinder {
  private FacePayBindCardActivity target;

  /**
   * The clickable views are kept in these fields only so unbind can remove their listeners after
   * the activity fields are cleared.
   */
  private View view2131364221;
  private View view2131362017;
  private View view2131362000;
  private View view2131362538;
  private View view2131364200;

  @UiThread
  public FacePayBindCardActivity_ViewBinding(final FacePayBindCardActivity target, View source) {
    this.target = target;

    View view;
    target.mEtCreditCardNumber4 = Utils.findRequiredViewAsType(source, R.id.et_credit_card_number4, "field 'mEtCreditCardNumber4'", EditText.class);
    target.mEtMobileNumber4 = Utils.findRequiredViewAsType(source, R.id.et_mobile_number4, "field 'mEtMobileNumber4'", EditText.class);
    // Each clickable view is looked up once, cast into the activity field, and kept in the
    // matching view field before its listener is attached.
    view = Utils.findRequiredView(source, R.id.tv_term_of_validity4, "field 'mTvTermOfValidity4' and method 'onClick'");
    target.mTvTermOfValidity4 = Utils.castView(view, R.id.tv_term_of_validity4, "field 'mTvTermOfValidity4'", TextView.class);
    view2131364221 = view;
    // Forwards to the activity's onClick with the clicked view, whose id selects the action; the
    // debouncing base class drops repeats that come in too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mIdBindCardCvn = Utils.findRequiredViewAsType(source, R.id.id_bind_card_cvn, "field 'mIdBindCardCvn'", EditText.class);
    target.mEtVerificationCode4 = Utils.findRequiredViewAsType(source, R.id.et_verification_code4, "field 'mEtVerificationCode4'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_resend_add_bank_card, "field 'mBtnResendAddBankCard' and method 'onClick'");
    target.mBtnResendAddBankCard = Utils.castView(view, R.id.btn_resend_add_bank_card, "field 'mBtnResendAddBankCard'", CountDownTimerButton.class);
    view2131362017 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next_bindCreditCard, "field 'mBtnNextBindCreditCard' and method 'onClick'");
    target.mBtnNextBindCreditCard = Utils.castView(view, R.id.btn_next_bindCreditCard, "field 'mBtnNextBindCreditCard'", Button.class);
    view2131362000 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_bind_scan, "field 'mIvBindScan' and method 'onClick'");
    target.mIvBindScan = Utils.castView(view, R.id.iv_bind_scan, "field 'mIvBindScan'", ImageView.class);
    view2131362538 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sup_bank_card, "field 'mTvSupBankCard' and method 'onClick'");
    target.mTvSupBankCard = Utils.castView(view, R.id.tv_sup_bank_card, "field 'mTvSupBankCard'", TextView.class);
    view2131364200 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The tips view is bound last and has no click handler.
    target.tvTips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvTips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FacePayBindCardActivity target = this.target;
    // Clearing target before the fields makes any later unbind call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEtCreditCardNumber4 = null;
    target.mEtMobileNumber4 = null;
    target.mTvTermOfValidity4 = null;
    target.mIdBindCardCvn = null;
    target.mEtVerificationCode4 = null;
    target.mBtnResendAddBankCard = null;
    target.mBtnNextBindCreditCard = null;
    target.mIvBindScan = null;
    target.mTvSupBankCard = null;
    target.tvTips = null;

    // Listeners are detached from the saved views so they keep no reference to the activity
    // through the anonymous listeners that capture target.
    view2131364221.setOnClickListener(null);
    view2131364221 = null;
    view2131362017.setOnClickListener(null);
    view2131362017 = null;
    view2131362000.setOnClickListener(null);
    view2131362000 = null;
    view2131362538.setOnClickListener(null);
    view2131362538 = null;
    view2131364200.setOnClickListener(null);
    view2131364200 = null;
  }
}
