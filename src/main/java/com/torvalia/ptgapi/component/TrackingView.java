/*
 * Reports one successful show per callback once the view has stayed attached to a window for 1000
 * ms. The callback must be set before attachment, because only onAttachedToWindow schedules the
 * check. A detach within that second clears the flag and suppresses the report. After firing, the
 * callback is cleared, so a later re-attach reports nothing unless a new callback is set.
 */
package com.torvalia.ptgapi.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class TrackingView extends View {

    private boolean hasAttachedWindow=false;
    private ShowCallback callback;

    public TrackingView(@NonNull Context context) {
        super(context);
    }

    public TrackingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        hasAttachedWindow=true;
        if(callback!=null){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the delay ends, because a detach or a callback change may
                    // have happened in the meantime.
                    if(callback!=null&&hasAttachedWindow){
                        callback.onShowSuccess();
                        callback=null;
                    }
                }
            },1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hasAttachedWindow=false;
    }

    public void setShowCallback(ShowCallback callback) {
        this.callback = callback;
    }

    public interface ShowCallback{
        void onShowSuccess();
    }
}
