package com.talnerel.wallet.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout trade_detail_text_bottom (root tag layout/trade_detail_text_bottom_0): the last label and value row of a trade's detail. The layout has no ids bound.
 */
public abstract class TradeDetailTextBottomBinding extends ViewDataBinding {

    protected TradeDetailTextBottomBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
