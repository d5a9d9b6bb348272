/*
 * Attaches the two views of an account category row to their holder fields and detaches them
 * again. The constructor finds each view by id in the row, with a type check, and stores it in the
 * holder. unbind nulls those fields and can run only once.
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

public class AccountCategoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AccountCategoryAdapter.ViewHolder target;

  @UiThread
  public AccountCategoryAdapter$ViewHolder_ViewBinding(AccountCategoryAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvCategoryName = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'mTvCategoryName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AccountCategoryAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws IllegalStateException, so each binding
    // may be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvIcon = null;
    target.mTvCategoryName = null;
  }
}
