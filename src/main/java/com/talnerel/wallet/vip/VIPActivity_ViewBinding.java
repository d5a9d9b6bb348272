/*
 * Looks up each view of the VIP layout by id under a root view, checks its type and stores it in
 * the matching field of the activity, and wires the pay button through a debouncing click
 * listener. The binding holds the activity and the button until unbind, which nulls every bound
 * field and detaches the listener. Lookups must run after the layout is set, since any missing id
 * or wrong view type throws during construction.
 */
package com.talnerel.wallet.vip;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

/**
 * Binds the VIP screen's views to the activity fields and sends the pay button's clicks to
 * onBtnPaymentClick.
 */
public class VIPActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared.
   */
  private VIPActivity target;

  /**
   * Kept only so unbind can detach the click listener from the button.
   */
  private View btnPaymentView;

  @UiThread
  public VIPActivity_ViewBinding(VIPActivity target) {
    // Uses the window's decor view as the root, so the activity must have called setContentView
    // first or the first lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VIPActivity_ViewBinding(final VIPActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an IllegalStateException quoting this description when the id
    // is missing or the view is not an ImageView, so a layout change surfaces here rather than as
    // a null field later.
    target.ivVip = Utils.findRequiredViewAsType(source, R.id.iv_vip, "field 'ivVip'", ImageView.class);
    target.tvVip = Utils.findRequiredViewAsType(source, R.id.tv_vip, "field 'tvVip'", TextView.class);
    target.tvCustomerName = Utils.findRequiredViewAsType(source, R.id.tv_customer_name, "field 'tvCustomerName'", TextView.class);
    target.tvCustomerNo = Utils.findRequiredViewAsType(source, R.id.tv_customer_no, "field 'tvCustomerNo'", TextView.class);
    target.rvPackage = Utils.findRequiredViewAsType(source, R.id.rv_package, "field 'rvPackage'", RecyclerView.class);
    target.clPayment = Utils.findRequiredViewAsType(source, R.id.cl_payment, "field 'clPayment'", ConstraintLayout.class);
    target.tvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tvAmount'", TextView.class);
    // The pay button is looked up once as a plain view because it serves both the field and the
    // click handler; the description names both so a missing id reports either use.
    view = Utils.findRequiredView(source, R.id.btn_payment, "field 'btnPayment' and method 'onBtnPaymentClick'");
    // castView checks the type separately and throws if btn_payment is not a Button.
    target.btnPayment = Utils.castView(view, R.id.btn_payment, "field 'btnPayment'", Button.class);
    btnPaymentView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run its posted re-enable, so a fast double tap reaches onBtnPaymentClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnPaymentClick();
      }
    });
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    // The rate cells follow one pattern: a tvVip and a tvNonVip cell for each of credit, debit and
    // quick in T0 and T1, and for union in T0 and T1 at Small and High, then four tvUnion cells;
    // renaming an id in the layout breaks only its own line here.
    target.tvVipCreditT0 = Utils.findRequiredViewAsType(source, R.id.tv_vip_credit_t0, "field 'tvVipCreditT0'", TextView.class);
    target.tvVipCreditT1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_credit_t1, "field 'tvVipCreditT1'", TextView.class);
    target.tvVipDebitT0 = Utils.findRequiredViewAsType(source, R.id.tv_vip_debit_t0, "field 'tvVipDebitT0'", TextView.class);
    target.tvVipDebitT1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_debit_t1, "field 'tvVipDebitT1'", TextView.class);
    target.tvVipQuickT0 = Utils.findRequiredViewAsType(source, R.id.tv_vip_quick_t0, "field 'tvVipQuickT0'", TextView.class);
    target.tvVipQuickT1 = Utils.findRequiredViewAsType(source, R.id.tv_vip_quick_t1, "field 'tvVipQuickT1'", TextView.class);
    target.tvVipUnionT0Small = Utils.findRequiredViewAsType(source, R.id.tv_vip_union_t0_small, "field 'tvVipUnionT0Small'", TextView.class);
    target.tvVipUnionT0High = Utils.findRequiredViewAsType(source, R.id.tv_vip_union_t0_high, "field 'tvVipUnionT0High'", TextView.class);
    target.tvVipUnionT1Small = Utils.findRequiredViewAsType(source, R.id.tv_vip_union_t1_small, "field 'tvVipUnionT1Small'", TextView.class);
    target.tvVipUnionT1High = Utils.findRequiredViewAsType(source, R.id.tv_vip_union_t1_high, "field 'tvVipUnionT1High'", TextView.class);
    target.tvNonVipCreditT0 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_credit_t0, "field 'tvNonVipCreditT0'", TextView.class);
    target.tvNonVipCreditT1 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_credit_t1, "field 'tvNonVipCreditT1'", TextView.class);
    target.tvNonVipDebitT0 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_debit_t0, "field 'tvNonVipDebitT0'", TextView.class);
    target.tvNonVipDebitT1 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_debit_t1, "field 'tvNonVipDebitT1'", TextView.class);
    target.tvNonVipQuickT0 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_quick_t0, "field 'tvNonVipQuickT0'", TextView.class);
    target.tvNonVipQuickT1 = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_quick_t1, "field 'tvNonVipQuickT1'", TextView.class);
    target.tvNonVipUnionT0Small = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_union_t0_small, "field 'tvNonVipUnionT0Small'", TextView.class);
    target.tvNonVipUnionT0High = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_union_t0_high, "field 'tvNonVipUnionT0High'", TextView.class);
    target.tvNonVipUnionT1Small = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_union_t1_small, "field 'tvNonVipUnionT1Small'", TextView.class);
    target.tvNonVipUnionT1High = Utils.findRequiredViewAsType(source, R.id.tv_non_vip_union_t1_high, "field 'tvNonVipUnionT1High'", TextView.class);
    target.tvUnionT0High = Utils.findRequiredViewAsType(source, R.id.tv_union_t0_high, "field 'tvUnionT0High'", TextView.class);
    target.tvUnionT0Small = Utils.findRequiredViewAsType(source, R.id.tv_union_t0_small, "field 'tvUnionT0Small'", TextView.class);
    target.tvUnionT1High = Utils.findRequiredViewAsType(source, R.id.tv_union_t1_high, "field 'tvUnionT1High'", TextView.class);
    target.tvUnionT1Small = Utils.findRequiredViewAsType(source, R.id.tv_union_t1_small, "field 'tvUnionT1Small'", TextView.class);
    // This is the androidx GridLayout, so the layout must use that class or the type check throws.
    target.tableRate = Utils.findRequiredViewAsType(source, R.id.table_rate, "field 'tableRate'", GridLayout.class);
    target.tvVipTip2 = Utils.findRequiredViewAsType(source, R.id.tv_vip_tip2, "field 'tvVipTip2'", TextView.class);
  }

  /**
   * Afterwards every field bound above reads null, so activity code that runs later must check
   * them before use.
   */
  @Override
  @CallSuper
  public void unbind() {
    VIPActivity target = this.target;
    // A second unbind throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding itself no longer holds the activity.
    this.target = null;

    target.ivVip = null;
    target.tvVip = null;
    target.tvCustomerName = null;
    target.tvCustomerNo = null;
    target.rvPackage = null;
    target.clPayment = null;
    target.tvAmount = null;
    target.btnPayment = null;
    target.rootView = null;
    target.tvVipCreditT0 = null;
    target.tvVipCreditT1 = null;
    target.tvVipDebitT0 = null;
    target.tvVipDebitT1 = null;
    target.tvVipQuickT0 = null;
    target.tvVipQuickT1 = null;
    target.tvVipUnionT0Small = null;
    target.tvVipUnionT0High = null;
    target.tvVipUnionT1Small = null;
    target.tvVipUnionT1High = null;
    target.tvNonVipCreditT0 = null;
    target.tvNonVipCreditT1 = null;
    target.tvNonVipDebitT0 = null;
    target.tvNonVipDebitT1 = null;
    target.tvNonVipQuickT0 = null;
    target.tvNonVipQuickT1 = null;
    target.tvNonVipUnionT0Small = null;
    target.tvNonVipUnionT0High = null;
    target.tvNonVipUnionT1Small = null;
    target.tvNonVipUnionT1High = null;
    target.tvUnionT0High = null;
    target.tvUnionT0Small = null;
    target.tvUnionT1High = null;
    target.tvUnionT1Small = null;
    target.tableRate = null;
    target.tvVipTip2 = null;

    // Removing the listener stops the button, which may outlive this binding, from calling back
    // into the activity after unbind.
    btnPaymentView.setOnClickListener(null);
    btnPaymentView = null;
  }
}
