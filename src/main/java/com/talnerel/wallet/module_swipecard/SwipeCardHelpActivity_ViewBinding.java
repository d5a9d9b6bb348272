/*
 * Connects the help activity's three rows when it is constructed. Each view is looked up by id,
 * cast into the activity's ExtendView field, and given a debouncing click listener that forwards
 * to onClick. The views are also kept here so that unbind can detach those listeners and null the
 * fields. unbind may run only once, because target doubles as the bound flag.
 */
package com.talnerel.wallet.module_swipecard;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.ExtendView;

public class SwipeCardHelpActivity_ViewBinding implements Unbinder {
  private SwipeCardHelpActivity target;

  private View evRatesView;

  private View evQuotaView;

  private View evOtherView;

  @UiThread
  public SwipeCardHelpActivity_ViewBinding(final SwipeCardHelpActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when the layout lacks this id, so renaming
    // an id or a field must be matched in the layout.
    view = Utils.findRequiredView(source, R.id.ev_rates, "field 'mEvRates' and method 'onClick'");
    target.mEvRates = Utils.castView(view, R.id.ev_rates, "field 'mEvRates'", ExtendView.class);
    evRatesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ev_quota, "field 'mEvQuota' and method 'onClick'");
    target.mEvQuota = Utils.castView(view, R.id.ev_quota, "field 'mEvQuota'", ExtendView.class);
    evQuotaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ev_other, "field 'mEvOther' and method 'onClick'");
    target.mEvOther = Utils.castView(view, R.id.ev_other, "field 'mEvOther'", ExtendView.class);
    evOtherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    SwipeCardHelpActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEvRates = null;
    target.mEvQuota = null;
    target.mEvOther = null;

    // Removing the listeners means the rows no longer hold the anonymous listeners that reference
    // the activity.
    evRatesView.setOnClickListener(null);
    evRatesView = null;
    evQuotaView.setOnClickListener(null);
    evQuotaView = null;
    evOtherView.setOnClickListener(null);
    evOtherView = null;
  }
}
