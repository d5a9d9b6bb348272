/*
 * Wires a SettleCardManagerActivity to its layout. Three TextViews and the modify button are
 * looked up by id and stored in the activity's fields, and the button's clicks are forwarded to
 * onViewClicked. unbind nulls those fields and removes the listener, and may be called once per
 * instance.
 */
package com.talnerel.wallet.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class SettleCardManagerActivity_ViewBinding implements Unbinder {
  private SettleCardManagerActivity target;

  /**
   * Holds the button separately so unbind can clear its listener after the activity's field has
   * been nulled.
   */
  private View buttonView;

  public SettleCardManagerActivity_ViewBinding(final SettleCardManagerActivity target, View source) {
    this.target = target;

    View view;
    target.tvAccountName = Utils.findRequiredViewAsType(source, R.id.tv_account_name, "field 'tvAccountName'", TextView.class);
    target.tvSettleAccountOpenbank = Utils.findRequiredViewAsType(source, R.id.tv_settle_account_openbank, "field 'tvSettleAccountOpenbank'", TextView.class);
    target.tvAccountOpenbankNumber = Utils.findRequiredViewAsType(source, R.id.tv_account_openbank_number, "field 'tvAccountOpenbankNumber'", TextView.class);
    // One lookup serves both the button field and the click handler, so the error description
    // names both if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_modify_settle_account, "field 'btnModifySettleAccount' and method 'onViewClicked'");
    // castView checks that the found view is a Button and otherwise fails with the field name in
    // the message.
    target.btnModifySettleAccount = Utils.castView(view, R.id.btn_modify_settle_account, "field 'btnModifySettleAccount'", Button.class);
    buttonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no view argument, so the clicked view is dropped here.
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettleCardManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAccountName = null;
    target.tvSettleAccountOpenbank = null;
    target.tvAccountOpenbankNumber = null;
    target.btnModifySettleAccount = null;

    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}
