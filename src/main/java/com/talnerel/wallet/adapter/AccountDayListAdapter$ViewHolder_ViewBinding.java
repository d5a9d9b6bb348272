/*
 * Attaches the four views of a day account row (type icon, name, creation time and amount) to
 * their holder fields and detaches them again. Each view is found by id with a type check. unbind
 * nulls the fields and throws IllegalStateException if it is called after the bindings were
 * already cleared.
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

public class AccountDayListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountDayListAdapter.ViewHolder target;

  @UiThread
  public AccountDayListAdapter$ViewHolder_ViewBinding(AccountDayListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the row or the view is of a different
    // class. The quoted field name appears in its error message.
    target.iv_mcc_type = Utils.findRequiredViewAsType(source, R.id.iv_mcc_type, "field 'iv_mcc_type'", ImageView.class);
    target.tv_dict_name = Utils.findRequiredViewAsType(source, R.id.tv_dict_name, "field 'tv_dict_name'", TextView.class);
    target.tv_create_time = Utils.findRequiredViewAsType(source, R.id.tv_create_time, "field 'tv_create_time'", TextView.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'tv_amount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountDayListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_mcc_type = null;
    target.tv_dict_name = null;
    target.tv_create_time = null;
    target.tv_amount = null;
  }
}
