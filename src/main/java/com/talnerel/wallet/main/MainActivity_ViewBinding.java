/*
 * Binds MainActivity's layout fields to views found under the given source view, and sends taps on
 * the auth button to the activity's onClick(View). The unbind method undoes both steps. It can run
 * only once per binding, because it clears the target reference before it releases anything.
 */
package com.talnerel.wallet.main;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnerel.wallet.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Holds the auth button separately so that unbind can still detach its listener after the
   * activity's own field has been set to null.
   */
  private View authStateView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", FrameLayout.class);
    target.mainBottomNavigation = Utils.findRequiredViewAsType(source, R.id.main_bottom_navigation, "field 'mainBottomNavigation'", BottomNavigationView.class);
    // One lookup feeds both the field and the click handler, and the description names both, so an
    // error for a missing view points at each.
    View view = Utils.findRequiredView(source, R.id.id_main_auth_btn, "field 'authStateBtn' and method 'onClick'");
    target.authStateBtn = Utils.castView(view, R.id.id_main_auth_btn, "field 'authStateBtn'", TextView.class);
    authStateView = view;

    // The debouncing listener drops repeat taps that arrive in quick succession, so one double tap
    // does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });

    target.stateMsg = Utils.findRequiredViewAsType(source, R.id.id_main_idcard_msg, "field 'stateMsg'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing the target before touching anything makes a second unbind fail here instead of
    // acting on fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.mainBottomNavigation = null;
    target.authStateBtn = null;
    target.stateMsg = null;

    authStateView.setOnClickListener(null);
    authStateView = null;
  }
}
