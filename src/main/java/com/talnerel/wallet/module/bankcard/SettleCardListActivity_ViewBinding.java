/*
 * Looks up the title bar and card list views in the given root view and stores them in the target
 * activity's fields. findRequiredViewAsType fails if an id is missing or has the wrong type.
 * unbind nulls those fields and the stored target, so a second call throws IllegalStateException.
 */
package com.talnerel.wallet.module.bankcard;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.HeadBarLayout;

public class SettleCardListActivity_ViewBinding implements Unbinder {
  private SettleCardListActivity target;

  @UiThread
  public SettleCardListActivity_ViewBinding(SettleCardListActivity target, View source) {
    this.target = target;

    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", HeadBarLayout.class);
    target.mListCard = Utils.findRequiredViewAsType(source, R.id.list_card, "field 'mListCard'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettleCardListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.mListCard = null;
  }
}
