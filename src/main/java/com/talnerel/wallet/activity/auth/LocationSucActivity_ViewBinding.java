/*
 * Connects LocationSucActivity to its layout. The constructor looks up seven views by id under
 * source and stores them in the activity's fields, throwing if one is missing or of the wrong
 * type. No click listeners are attached here, because the activity sets its own in setListeners.
 * unbind nulls the fields and throws if called a second time.
 */
package com.talnerel.wallet.activity.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class LocationSucActivity_ViewBinding implements Unbinder {
  private LocationSucActivity target;

  @UiThread public LocationSucActivity_ViewBinding(LocationSucActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType finds and type-checks the view in one call.
    target.titleLeft = Utils.findRequiredViewAsType(source, R.id.titleLeft, "field 'titleLeft'",
        ImageView.class);
    target.titleMid = Utils.findRequiredViewAsType(source, R.id.titleMid, "field 'titleMid'",
        TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.titleRight, "field 'titleRight'",
        TextView.class);
    target.etKeyword = Utils.findRequiredViewAsType(source, R.id.et_keyword, "field 'etKeyword'",
        EditText.class);
    target.tvLocationPlace = Utils.findRequiredViewAsType(source, R.id.tv_location_place,
        "field 'tvLocationPlace'", TextView.class);
    target.tvRelocation = Utils.findRequiredViewAsType(source, R.id.tv_relocation, "field 'tvRelocation'",
        TextView.class);
    target.rvAddressList = Utils.findRequiredViewAsType(source, R.id.rv_address_list, "field 'rvAddressList'",
        RecyclerView.class);
  }

  @Override @CallSuper public void unbind() {
    LocationSucActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeat call hit the exception above.
    this.target = null;

    target.titleLeft = null;
    target.titleMid = null;
    target.titleRight = null;
    target.etKeyword = null;
    target.tvLocationPlace = null;
    target.tvRelocation = null;
    target.rvAddressList = null;
  }
}
