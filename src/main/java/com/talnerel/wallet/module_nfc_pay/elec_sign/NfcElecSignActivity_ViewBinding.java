/*
 * Binds the signature screen's views by resource id into NfcElecSignActivity's public fields and
 * wires the title arrow and the re-sign and finish buttons to its onClick. It has to be built
 * after the layout is inflated, because every lookup is required and throws if its id is missing.
 * unbind undoes all of this once: it nulls the fields and detaches the click listeners, and a
 * second call throws.
 */
package com.talnerel.wallet.module_nfc_pay.elec_sign;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.payment.common.widget.ElecSign;
import com.talnerel.wallet.R;

public class NfcElecSignActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private NfcElecSignActivity target;

  /**
   * The three clickable views are kept so unbind can detach their listeners later.
   */
  private View titleLeftView;

  private View resignBtnView;

  private View finishBtnView;

  @UiThread
  public NfcElecSignActivity_ViewBinding(final NfcElecSignActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string goes into that
    // error message.
    view = Utils.findRequiredView(source, R.id.title_left, "field 'mTitleLeft' and method 'onClick'");
    target.mTitleLeft = Utils.castView(view, R.id.title_left, "field 'mTitleLeft'", ImageView.class);
    titleLeftView = view;
    // DebouncingOnClickListener drops clicks that follow another in quick succession, so a fast
    // double tap on finish reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without a click handler are looked up and cast in a single call.
    target.mTitleMid = Utils.findRequiredViewAsType(source, R.id.title_mid, "field 'mTitleMid'", TextView.class);
    view = Utils.findRequiredView(source, R.id.resign_btn, "field 'mResignBtn' and method 'onClick'");
    target.mResignBtn = Utils.castView(view, R.id.resign_btn, "field 'mResignBtn'", Button.class);
    resignBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.finish_btn, "field 'mFinishBtn' and method 'onClick'");
    target.mFinishBtn = Utils.castView(view, R.id.finish_btn, "field 'mFinishBtn'", Button.class);
    finishBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mCustomerName = Utils.findRequiredViewAsType(source, R.id.customer_name, "field 'mCustomerName'", TextView.class);
    target.mTradeAmount = Utils.findRequiredViewAsType(source, R.id.trade_amount, "field 'mTradeAmount'", TextView.class);
    target.mSettleAccount = Utils.findRequiredViewAsType(source, R.id.settle_account, "field 'mSettleAccount'", TextView.class);
    target.mTradeTime = Utils.findRequiredViewAsType(source, R.id.trade_time, "field 'mTradeTime'", TextView.class);
    target.mDashLine2 = Utils.findRequiredViewAsType(source, R.id.dash_line_2, "field 'mDashLine2'", LinearLayout.class);
    target.mSignerTip = Utils.findRequiredViewAsType(source, R.id.signer_tip, "field 'mSignerTip'", TextView.class);
    target.mElecSign = Utils.findRequiredViewAsType(source, R.id.el, "field 'mElecSign'", ElecSign.class);
    target.signView = Utils.findRequiredViewAsType(source, R.id.signView, "field 'signView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NfcElecSignActivity target = this.target;
    // Guards against a second unbind after the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleLeft = null;
    target.mTitleMid = null;
    target.mResignBtn = null;
    target.mFinishBtn = null;
    target.mCustomerName = null;
    target.mTradeAmount = null;
    target.mSettleAccount = null;
    target.mTradeTime = null;
    target.mDashLine2 = null;
    target.mSignerTip = null;
    target.mElecSign = null;
    target.signView = null;

    // Detaching the listeners matters because each anonymous listener captures the activity
    // through target.
    titleLeftView.setOnClickListener(null);
    titleLeftView = null;
    resignBtnView.setOnClickListener(null);
    resignBtnView = null;
    finishBtnView.setOnClickListener(null);
    finishBtnView = null;
  }
}
