/*
 * Attaches the five text views of a week row (week number, week date, balance, income and
 * spending) to their holder fields and clears them again. Each view is looked up by id and
 * type-checked. unbind nulls every field and can succeed only once, because target is set to null
 * before the fields are cleared.
 */
package com.talnerel.wallet.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class AccountMonthListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountMonthListAdapter.ViewHolder target;

  @UiThread
  public AccountMonthListAdapter$ViewHolder_ViewBinding(AccountMonthListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id or a view of another class fails here, naming the holder field in the error
    // message.
    target.tv_week_no = Utils.findRequiredViewAsType(source, R.id.tv_week_no, "field 'tv_week_no'", TextView.class);
    target.tv_week_date = Utils.findRequiredViewAsType(source, R.id.tv_week_date, "field 'tv_week_date'", TextView.class);
    target.tv_balance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tv_balance'", TextView.class);
    target.tv_income = Utils.findRequiredViewAsType(source, R.id.tv_income, "field 'tv_income'", TextView.class);
    target.tv_speend = Utils.findRequiredViewAsType(source, R.id.tv_speend, "field 'tv_speend'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountMonthListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a later unbind call throw IllegalStateException instead
    // of clearing the fields again.
    this.target = null;

    target.tv_week_no = null;
    target.tv_week_date = null;
    target.tv_balance = null;
    target.tv_income = null;
    target.tv_speend = null;
  }
}
