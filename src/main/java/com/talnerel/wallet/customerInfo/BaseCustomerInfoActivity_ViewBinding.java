/*
 * Binds each annotated field of BaseCustomerInfoActivity to its view by id in the given source,
 * and routes clicks on the settle status view to onViewClicked. unbind() undoes both and may run
 * only once.
 */
package com.talnerel.wallet.customerInfo;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ExtendView;

public class BaseCustomerInfoActivity_ViewBinding implements Unbinder {
  private BaseCustomerInfoActivity target;

  private View settleStatusView;

  @UiThread
  public BaseCustomerInfoActivity_ViewBinding(final BaseCustomerInfoActivity target, View source) {
    this.target = target;

    View view;
    // Throws an exception naming the field if the id is missing from the layout or the view has
    // another type.
    target.tvCustomerStatus = Utils.findRequiredViewAsType(source, R.id.tvCustomerStatus, "field 'tvCustomerStatus'", TextView.class);
    target.evCustomerNumber = Utils.findRequiredViewAsType(source, R.id.ev_customer_number, "field 'evCustomerNumber'", ExtendView.class);
    target.evCustomerName = Utils.findRequiredViewAsType(source, R.id.ev_customer_name, "field 'evCustomerName'", ExtendView.class);
    target.evCustomerId = Utils.findRequiredViewAsType(source, R.id.ev_customer_id, "field 'evCustomerId'", ExtendView.class);
    target.evCustomerAddress = Utils.findRequiredViewAsType(source, R.id.ev_customer_address, "field 'evCustomerAddress'", ExtendView.class);
    view = Utils.findRequiredView(source, R.id.tv_settle_status, "field 'tvSettleStatus' and method 'onViewClicked'");
    target.tvSettleStatus = Utils.castView(view, R.id.tv_settle_status, "field 'tvSettleStatus'", TextView.class);
    // Kept so unbind() can remove the click listener.
    settleStatusView = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap launches the auth
    // screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.evAccountName = Utils.findRequiredViewAsType(source, R.id.ev_bank_account_name, "field 'evAccountName'", ExtendView.class);
    target.evAccountBank = Utils.findRequiredViewAsType(source, R.id.ev_bank_account_bank, "field 'evAccountBank'", ExtendView.class);
    target.evAccountBankNumber = Utils.findRequiredViewAsType(source, R.id.ev_bank_account_bank_number, "field 'evAccountBankNumber'", ExtendView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCustomerInfoActivity target = this.target;
    // A second unbind() throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCustomerStatus = null;
    target.evCustomerNumber = null;
    target.evCustomerName = null;
    target.evCustomerId = null;
    target.evCustomerAddress = null;
    target.tvSettleStatus = null;
    target.evAccountName = null;
    target.evAccountBank = null;
    target.evAccountBankNumber = null;

    // Removing the listener stops the view from keeping a reference to the activity.
    settleStatusView.setOnClickListener(null);
    settleStatusView = null;
  }
}
