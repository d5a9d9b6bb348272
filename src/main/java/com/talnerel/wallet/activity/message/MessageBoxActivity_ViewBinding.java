/*
 * Binds the toolbar, segment view and new-message icon of MessageBoxActivity from a root view and
 * clears them again. The constructor throws if a view is absent or of the wrong type. unbind sets
 * the fields to null and works once.
 */
package com.talnerel.wallet.activity.message;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;
import com.talnerel.wallet.widget.SegmentView;

public class MessageBoxActivity_ViewBinding implements Unbinder {
  private MessageBoxActivity target;

  @UiThread
  public MessageBoxActivity_ViewBinding(MessageBoxActivity target, View source) {
    // Stored so unbind can clear the same activity's fields.
    this.target = target;

    target.mCommonToolbar = Utils.findRequiredViewAsType(source, R.id.common_toolbar, "field 'mCommonToolbar'", Toolbar.class);
    target.mSegment = Utils.findRequiredViewAsType(source, R.id.segmentview, "field 'mSegment'", SegmentView.class);
    target.mIconYetMessage = Utils.findRequiredViewAsType(source, R.id.icon_yet_message, "field 'mIconYetMessage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageBoxActivity target = this.target;
    // target is set to null below, so a repeated unbind fails here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCommonToolbar = null;
    target.mSegment = null;
    target.mIconYetMessage = null;
  }
}
