/*
 * Fills the four description TextView fields of a DescriptionActivity from the source view and
 * clears them on unbind. Each lookup is required, so a missing id or a wrong view type fails at
 * construction. Unbinding twice throws, because the first call nulls target.
 */
package com.talnerel.wallet.authentication;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class DescriptionActivity_ViewBinding implements Unbinder {
  private DescriptionActivity target;

  public DescriptionActivity_ViewBinding(DescriptionActivity target, View source) {
    this.target = target;

    target.tvOriginalDesc = Utils.findRequiredViewAsType(source, R.id.tv_original_desc, "field 'tvOriginalDesc'", TextView.class);
    target.tvBaseDesc = Utils.findRequiredViewAsType(source, R.id.tv_base_desc, "field 'tvBaseDesc'", TextView.class);
    target.tvAuthDesc = Utils.findRequiredViewAsType(source, R.id.tv_auth_desc, "field 'tvAuthDesc'", TextView.class);
    target.tvAdvancedDesc = Utils.findRequiredViewAsType(source, R.id.tv_advanced_desc, "field 'tvAdvancedDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    DescriptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields is what makes the repeated-call check above work.
    this.target = null;

    target.tvOriginalDesc = null;
    target.tvBaseDesc = null;
    target.tvAuthDesc = null;
    target.tvAdvancedDesc = null;
  }
}
