package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout trade_detail_text (root tag layout/trade_detail_text_0): a label and value row of a trade's detail. The layout has no ids bound.
 */
public abstract class TradeDetailTextBinding extends ViewDataBinding {

    protected TradeDetailTextBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
