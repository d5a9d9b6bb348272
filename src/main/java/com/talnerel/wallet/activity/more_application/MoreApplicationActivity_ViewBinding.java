/*
 * Binds MoreApplicationActivity's layout views to its three fields by id in the constructor and
 * clears them again in unbind.
 */
package com.talnerel.wallet.activity.more_application;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnerel.base.common.widget.recycleview.BaseRecycleView;
import com.talnerel.wallet.R;

public class MoreApplicationActivity_ViewBinding implements Unbinder {
    private MoreApplicationActivity target;

    public MoreApplicationActivity_ViewBinding(MoreApplicationActivity target, View source) {
        this.target = target;
        // Each lookup fails with an exception naming the field when the id is absent from the
        // layout.
        target.mExistAppList = Utils.findRequiredViewAsType(source, R.id.rcl_exist_list, "field 'mExistAppList'", BaseRecycleView.class);
        target.mTvDragTip = Utils.findRequiredViewAsType(source, R.id.tv_darg_tip, "field 'mTvDragTip'", TextView.class);
        target.mTvExistNoMore = Utils.findRequiredViewAsType(source, R.id.tv_exist_no_more, "field 'mTvExistNoMore'", TextView.class);
    }

    @Override
    public void unbind() {
        MoreApplicationActivity target = this.target;
        // A second unbind finds target already null and throws; no listeners are set here, so only
        // the fields need clearing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mExistAppList = null;
        target.mTvDragTip = null;
        target.mTvExistNoMore = null;
    }
}
