/*
 * Connects LocationFailActivity to its layout. The constructor looks up each view by id under
 * source and stores it in the activity's fields. For the six clickable views it also attaches a
 * DebouncingOnClickListener that forwards to the activity's onClick. Those six views are kept here
 * so unbind can detach their listeners after the activity's fields are nulled.
 */
package com.talnerel.wallet.activity.auth;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class LocationFailActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  private LocationFailActivity target;

  /**
   * Kept only so unbind can remove the click listeners from these exact views.
   */
  private View viewTitleLeft;
  private View viewTvProvince;
  private View viewTvCity;
  private View viewTvDistrict;
  private View viewIvCancel;
  private View viewBtnSaveAddress;

  @UiThread public LocationFailActivity_ViewBinding(final LocationFailActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, and castView throws if the view is
    // not an ImageView. A layout mismatch therefore surfaces here rather than as a later null.
    view = Utils.findRequiredView(source, R.id.titleLeft, "field 'titleLeft' and method 'onClick'");
    target.titleLeft = Utils.castView(view, R.id.titleLeft, "field 'titleLeft'", ImageView.class);
    viewTitleLeft = view;
    // The debouncing listener collapses taps that arrive in quick succession. Every clickable view
    // routes to the same target.onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    // Views without a click handler are looked up and type-checked in a single call.
    target.titleMid = Utils.findRequiredViewAsType(source, R.id.titleMid, "field 'titleMid'",
        TextView.class);
    target.titleRight = Utils.findRequiredViewAsType(source, R.id.titleRight, "field 'titleRight'",
        TextView.class);
    view = Utils.findRequiredView(source, R.id.tvProvince, "field 'tvProvince' and method 'onClick'");
    target.tvProvince = Utils.castView(view, R.id.tvProvince, "field 'tvProvince'", TextView.class);
    viewTvProvince = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llProvince = Utils.findRequiredViewAsType(source, R.id.llProvince, "field 'llProvince'",
        LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvCity, "field 'tvCity' and method 'onClick'");
    target.tvCity = Utils.castView(view, R.id.tvCity, "field 'tvCity'", TextView.class);
    viewTvCity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llCity = Utils.findRequiredViewAsType(source, R.id.llCity, "field 'llCity'",
        LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tvDistrict, "field 'tvDistrict' and method 'onClick'");
    target.tvDistrict = Utils.castView(view, R.id.tvDistrict, "field 'tvDistrict'", TextView.class);
    viewTvDistrict = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.llDistrict = Utils.findRequiredViewAsType(source, R.id.llDistrict, "field 'llDistrict'",
        LinearLayout.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'",
        EditText.class);
    view = Utils.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'onClick'");
    target.ivCancel = Utils.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    viewIvCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save_address, "field 'btnSaveAddress' and method 'onClick'");
    target.btnSaveAddress = Utils.castView(view, R.id.btn_save_address, "field 'btnSaveAddress'", Button.class);
    viewBtnSaveAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override @CallSuper public void unbind() {
    LocationFailActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before any field so the guard above trips on every later call.
    this.target = null;

    // Nulling the fields drops the activity's references to the layout views.
    target.titleLeft = null;
    target.titleMid = null;
    target.titleRight = null;
    target.tvProvince = null;
    target.llProvince = null;
    target.tvCity = null;
    target.llCity = null;
    target.tvDistrict = null;
    target.llDistrict = null;
    target.etAddress = null;
    target.ivCancel = null;
    target.btnSaveAddress = null;

    // Listeners are removed through the views kept here, because the activity fields that also
    // reached them were just nulled.
    viewTitleLeft.setOnClickListener(null);
    viewTitleLeft = null;
    viewTvProvince.setOnClickListener(null);
    viewTvProvince = null;
    viewTvCity.setOnClickListener(null);
    viewTvCity = null;
    viewTvDistrict.setOnClickListener(null);
    viewTvDistrict = null;
    viewIvCancel.setOnClickListener(null);
    viewIvCancel = null;
    viewBtnSaveAddress.setOnClickListener(null);
    viewBtnSaveAddress = null;
  }
}
