/*
 * Attaches the six views of a bank card row to their holder fields and clears them again: logo,
 * number container, bank name, card type, card number and quick-pay badge. unbind nulls every
 * field and rejects a second call with IllegalStateException.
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

public class BankCardAdapter$BankCardViewHolder_ViewBinding implements Unbinder {
  private BankCardAdapter.BankCardViewHolder target;

  @UiThread
  public BankCardAdapter$BankCardViewHolder_ViewBinding(BankCardAdapter.BankCardViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of the wrong class fails here, with the quoted field name in the
    // error.
    target.mIvBankLogo = Utils.findRequiredViewAsType(source, R.id.iv_bank_logo, "field 'mIvBankLogo'", ImageView.class);
    // This view is fetched as a plain View, so it has no class check, only a presence check.
    target.credit_card_number_ll = Utils.findRequiredView(source, R.id.credit_card_number_ll, "field 'credit_card_number_ll'");
    target.mTvBankName = Utils.findRequiredViewAsType(source, R.id.tv_bank_name, "field 'mTvBankName'", TextView.class);
    target.mTvCardType = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_name, "field 'mTvCardType'", TextView.class);
    target.mTvCreditCardNumber = Utils.findRequiredViewAsType(source, R.id.tv_credit_card_number, "field 'mTvCreditCardNumber'", TextView.class);
    target.mTvQuickPay = Utils.findRequiredViewAsType(source, R.id.tv_quick_pay, "field 'mTvQuickPay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BankCardAdapter.BankCardViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind fail fast instead of running
    // twice.
    this.target = null;

    target.mIvBankLogo = null;
    target.credit_card_number_ll = null;
    target.mTvBankName = null;
    target.mTvCardType = null;
    target.mTvCreditCardNumber = null;
    target.mTvQuickPay = null;
  }
}
