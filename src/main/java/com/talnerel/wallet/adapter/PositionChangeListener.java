package com.talnerel.wallet.adapter;

/**
 * Callback that receives the new position after a change.
 */
public interface PositionChangeListener {
    void onPositionChanged(int position);

}
