/*
 * Declares two methods that each take a view for the empty state.
 */
package com.talnerel.wallet.widget.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);

}
