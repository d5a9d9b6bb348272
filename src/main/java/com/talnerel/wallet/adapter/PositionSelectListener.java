package com.talnerel.wallet.adapter;

/**
 * Callback that receives one selected position.
 */
public interface PositionSelectListener {
	public void onPositionSelected(int position);
}
