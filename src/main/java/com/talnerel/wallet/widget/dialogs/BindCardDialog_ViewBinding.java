/*
 * Wires BindCardDialog's annotated fields to views in the inflated layout and routes clicks on
 * seven views to the dialog's single onClick, which switches on the view id. The constructor looks
 * up each view once and fails fast if one is missing. unbind reverses this by nulling the dialog's
 * view fields and detaching every listener, and it may run only once per binding. The private view
 * fields exist only so unbind can remove those listeners.
 */
package com.talnerel.wallet.widget.dialogs;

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

public class BindCardDialog_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; null here means the bindings were already released.
   */
  private BindCardDialog target;

  /**
   * One field per clickable view, kept so unbind can detach its listener, including views the
   * dialog holds no field for.
   */
  private View backView;

  private View bindScanView;

  private View termOfValidityView;

  private View resendView;

  private View nextView;

  private View supportListView;

  private View closeView;

  @UiThread
  public BindCardDialog_ViewBinding(final BindCardDialog target, View source) {
    this.target = target;

    // Reused for each clickable view, because those need both a lookup and a listener.
    View view;
    // Throws an IllegalStateException naming the field if the id is absent or the view has the
    // wrong type, so layout mismatches surface at bind time.
    target.mTvDialogTitle = Utils.findRequiredViewAsType(source, R.id.tv_dialog_title, "field 'mTvDialogTitle'", TextView.class);
    target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_dialog_back, "field 'mIvBack' and method 'onClick'");
    target.mIvBack = Utils.castView(view, R.id.iv_dialog_back, "field 'mIvBack'", ImageView.class);
    backView = view;
    // The debouncing listener drops further clicks until the main thread re-enables it after the
    // first one, so a quick double tap runs onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtCreditCardNumber = Utils.findRequiredViewAsType(source, R.id.et_credit_card_number, "field 'mEtCreditCardNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_bind_scan, "field 'mIvBindScan' and method 'onClick'");
    target.mIvBindScan = Utils.castView(view, R.id.iv_bind_scan, "field 'mIvBindScan'", ImageView.class);
    bindScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtMobileNumber = Utils.findRequiredViewAsType(source, R.id.et_mobile_number, "field 'mEtMobileNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_term_of_validity4, "field 'mTvTermOfValidity4' and method 'onClick'");
    target.mTvTermOfValidity4 = Utils.castView(view, R.id.tv_term_of_validity4, "field 'mTvTermOfValidity4'", TextView.class);
    termOfValidityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mIdBindCardCvn = Utils.findRequiredViewAsType(source, R.id.id_bind_card_cvn, "field 'mIdBindCardCvn'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_resend_add_bank_card, "field 'mBtnResendAddBankCard' and method 'onClick'");
    target.mBtnResendAddBankCard = Utils.castView(view, R.id.btn_resend_add_bank_card, "field 'mBtnResendAddBankCard'", CountDownTimerButton.class);
    resendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'mEtVerificationCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_next_bind_credit_card, "field 'mBtnNextBindCreditCard' and method 'onClick'");
    target.mBtnNextBindCreditCard = Utils.castView(view, R.id.btn_next_bind_credit_card, "field 'mBtnNextBindCreditCard'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The dialog has no field for this view; it is looked up only to attach the listener.
    view = Utils.findRequiredView(source, R.id.tv_support_bankcard, "method 'onClick'");
    supportListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // btn_back shares the back-arrow branch in onClick, which dismisses the dialog.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCardDialog target = this.target;
    // A second unbind call throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field assigned in the constructor; onDestroyView's null check on the resend
    // button relies on this.
    target.mTvDialogTitle = null;
    target.mIvClose = null;
    target.mIvBack = null;
    target.mEtCreditCardNumber = null;
    target.mIvBindScan = null;
    target.mEtMobileNumber = null;
    target.mTvTermOfValidity4 = null;
    target.mIdBindCardCvn = null;
    target.mBtnResendAddBankCard = null;
    target.mEtVerificationCode = null;
    target.mBtnNextBindCreditCard = null;

    // Listeners are removed through the kept views because the dialog's own fields are already
    // null by this point.
    backView.setOnClickListener(null);
    backView = null;
    bindScanView.setOnClickListener(null);
    bindScanView = null;
    termOfValidityView.setOnClickListener(null);
    termOfValidityView = null;
    resendView.setOnClickListener(null);
    resendView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    supportListView.setOnClickListener(null);
    supportListView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
