package com.talnerel.wallet.activity;

import android.content.Context;

/**
 * The base of the older screens' fragments: the app's BaseFragment, with the layout given by
 * onInflateLayout() and the hosting context as getAttachContext().
 */
public abstract class BaseFragment extends com.talnerel.base.fragment.BaseFragment {

    protected abstract int onInflateLayout();

    @Override
    protected int getLayoutId() {
        return onInflateLayout();
    }

    public Context getAttachContext() {
        return mContext != null ? mContext : getActivity();
    }
}
