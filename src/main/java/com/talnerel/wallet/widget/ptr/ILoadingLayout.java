/*
 * Declares setters a loading layout implements for its last-updated, pull, release and refreshing
 * labels, its loading drawable and its text typeface.
 */
package com.talnerel.wallet.widget.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public abstract void setLastUpdatedLabel(CharSequence label);

	public abstract void setLoadingDrawable(Drawable drawable);

	public abstract void setPullLabel(CharSequence label);

	public abstract void setRefreshingLabel(CharSequence label);

	public abstract void setReleaseLabel(CharSequence label);
	
	public abstract void setTextTypeface(Typeface tf);
	
}
