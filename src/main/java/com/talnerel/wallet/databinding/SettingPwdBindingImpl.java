/*
 * Builds the setting_pwd binding by letting mapBindings walk the view tree once and collect the
 * root and the three views with ids into a four-slot array, then hands the slots to
 * SettingPwdBinding. The rest only tracks a dirty flag under the object lock.
 */
package com.talnerel.wallet.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.lorvatix.mobile.sipedit.SipEditText;
import com.talnerel.wallet.R;

/**
 * Binding of setting_pwd as the binding compiler writes it: no variables, only the views with ids.
 */
public class SettingPwdBindingImpl extends SettingPwdBinding {
  @Nullable
  private static final IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Maps each view id to its slot in the array mapBindings fills; slot 0 is kept for the root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.et_new_pwd, 1);
    sViewsWithIds.put(R.id.et_confirm_pwd, 2);
    sViewsWithIds.put(R.id.btn_submit, 3);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = -1;

  public SettingPwdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: one for the root plus one per entry in sViewsWithIds; sIncludes is null as no
    // layout is included.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private SettingPwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots 3, 2 and 1 go to btnSubmit, etConfirmPwd and etNewPwd, following the put calls above;
    // swapping 1 and 2 would still compile since both are SipEditText.
    super(bindingComponent, root, 0, (Button) bindings[3], (SipEditText) bindings[2],
        (SipEditText) bindings[1]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // Clears the tag the layout file put on the slot-0 view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
