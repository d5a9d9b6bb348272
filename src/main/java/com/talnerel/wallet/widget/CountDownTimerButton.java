/*
 * Keeps at most one CountDownTimer. startCountDown cancels any running one, remembers the label,
 * disables the button and rewrites the label every second; on finish or cancel, restore puts the
 * label back and enables the button. startTimer, stopCountDown and stopTimer only forward to the
 * start or cancel method.
 */
package com.talnerel.wallet.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.talnerel.wallet.R;

/**
 * The "get code" button: after a code is sent it is disabled for 60 seconds and shows the
 * seconds left, then shows its own text again.
 */
public class CountDownTimerButton extends AppCompatButton {

    private static final long SECONDS = 60;

    private CharSequence idleText;
    private CountDownTimer timer;

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startCountDown() {
        // Cancelling first restores the saved label, so the text read next is the button's own
        // text and not a countdown text.
        cancelCountDown();
        idleText = getText();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up: 59,001 ms shows 60 and 58,999 ms shows 59.
                setText(getContext().getString(R.string.countdown_resend, (millisUntilFinished + 999L) / 1000L));
            }

            @Override
            public void onFinish() {
                // Cleared before restore, so a later cancelCountDown finds no timer and does
                // nothing.
                timer = null;
                restore();
            }
        };
        timer.start();
    }

    public void startTimer() {
        startCountDown();
    }

    /** Stops a running countdown and shows the button's own text again. */
    public void cancelCountDown() {
        // With no countdown running, nothing changes, and the button is not re-enabled here.
        if (timer != null) {
            timer.cancel();
            timer = null;
            restore();
        }
    }

    public void stopCountDown() {
        cancelCountDown();
    }

    public void stopTimer() {
        cancelCountDown();
    }

    private void restore() {
        // idleText stays null until a countdown has started.
        if (idleText != null) {
            setText(idleText);
        }
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticks once the view is gone; the text and enabled state are left as they were.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
