/*
 * A ButterKnife binder that fills the activity's two @BindView TextViews from the inflated view
 * and nulls them again on unbind.
 */
package com.talnerel.wallet.module_nfc_pay.read_card;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class NfcReadCardActivity_ViewBinding implements Unbinder {
  private NfcReadCardActivity target;

  @UiThread
  public NfcReadCardActivity_ViewBinding(NfcReadCardActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or is not a TextView. The quoted field
    // name only labels that error.
    target.mTvAmountText = Utils.findRequiredViewAsType(source, R.id.tv_amount_text, "field 'mTvAmountText'", TextView.class);
    target.mTvSettleAccount = Utils.findRequiredViewAsType(source, R.id.tv_settle_account, "field 'mTvSettleAccount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcReadCardActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvAmountText = null;
    target.mTvSettleAccount = null;
  }
}
