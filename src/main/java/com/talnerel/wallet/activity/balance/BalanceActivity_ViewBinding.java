/*
 * Connects BalanceActivity's annotated fields and click methods to the views in its layout. The
 * constructor finds each view by id, casts it where a field type is declared, and attaches
 * debounced listeners that call onevakeollectecordClicked and onViewClicked. Both clicked views
 * are kept privately so unbind can detach them; unbind nulls the activity's fields and throws if
 * the binding was already cleared.
 */
package com.talnerel.wallet.activity.balance;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.idl.face.platform.ui.R;
import com.talnerel.wallet.widget.ExtendView;
import com.talnerel.wallet.widget.HeadBarLayout;

public class BalanceActivity_ViewBinding implements Unbinder {
  private BalanceActivity target;

  private View viewMakeCollectRecord;

  private View viewDebitCardRecord;

  @UiThread
  public BalanceActivity_ViewBinding(final BalanceActivity target, View source) {
    this.target = target;

    View view;
    target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_could_deposits_amount, "field 'tvBalance'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ev_make_collect_record, "field 'evMakeCollectRecord' and method 'onevakeollectecordClicked'");
    target.evMakeCollectRecord = Utils.castView(view, R.id.ev_make_collect_record, "field 'evMakeCollectRecord'", ExtendView.class);
    viewMakeCollectRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onevakeollectecordClicked();
      }
    });
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", HeadBarLayout.class);
    // This view is bound only for its click method, so the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.tv_debit_card_record, "method 'onViewClicked'");
    viewDebitCardRecord = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BalanceActivity target = this.target;
    // Throws on a second call, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBalance = null;
    target.evMakeCollectRecord = null;
    target.titleBar = null;

    // Detaching the listeners drops the anonymous classes that hold target.
    viewMakeCollectRecord.setOnClickListener(null);
    viewMakeCollectRecord = null;
    viewDebitCardRecord.setOnClickListener(null);
    viewDebitCardRecord = null;
  }
}
