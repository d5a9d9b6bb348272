/*
 * Gives every screen a shared base. onCreate stores the screen as its own context, the open and
 * start helpers forward to the static toActivity, and the message helpers all show a toast through
 * MessageUtils. startCountDownTimer keeps a single CountDownTimer in a field, which stopCountdown
 * cancels and onDestroy stops, so at most one countdown runs per screen. The window hooks each
 * apply setStatusBar.
 */
package com.talnerel.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.talnerel.base.util.MessageUtils;

/**
 * Base of the app's screens: the screen's context under the names the screens use, navigation
 * helpers, messages, a seconds countdown and the status-bar set-up.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Both hold this screen once onCreate has run; before that they are null.
     */
    protected Context context;
    protected Context mContext;
    /**
     * Read from the runtime class, so each subclass logs under its own simple name.
     */
    protected String TAG = getClass().getSimpleName();

    private CountDownTimer countDownTimer;
    /**
     * Length and listener of the last countdown, kept so that resetCountdown can start it again.
     */
    private long countdownSeconds;
    private OnCountdownListener countdownListener;

    /**
     * Told each second of a countdown started with startCountDownTimer, and when it ends.
     */
    public interface OnCountdownListener {
        void updateCountdown(long secondsLeft);

        void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Cancelled before the screen goes away, so no tick or finish call reaches a destroyed
        // screen.
        stopCountdown();
        super.onDestroy();
    }

    public static void toActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // A context that isn't an Activity has no task to start into, so Android needs
        // FLAG_ACTIVITY_NEW_TASK there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void startActivity(Class<?> cls) {
        toActivity(this, cls, null);
    }

    public void openActivity(Class<?> cls) {
        toActivity(this, cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        toActivity(this, cls, bundle);
    }

    public void showMessage(String message) {
        MessageUtils.showToast(this, message);
    }

    public void showTip(String message) {
        MessageUtils.showToast(this, message);
    }

    public void showTip(int resId) {
        showTip(getString(resId));
    }

    public void showToast(String message) {
        MessageUtils.showToast(this, message);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void goBack() {
        finish();
    }

    protected void onBackClick() {
        finish();
    }

    /**
     * Counts down from the given seconds, telling the listener each second and at the end. A new
     * countdown replaces a running one.
     */
    public void startCountDownTimer(long seconds, OnCountdownListener listener) {
        // Cancels any running countdown first, so only one timer ever calls the listener.
        stopCountdown();
        countdownSeconds = seconds;
        countdownListener = listener;
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (countdownListener != null) {
                    // Rounds up to whole seconds: 4,200 ms left gives (4200 + 999) / 1000 = 5, and
                    // a last tick with a few ms left still reads 1.
                    countdownListener.updateCountdown((millisUntilFinished + 999L) / 1000L);
                }
            }

            @Override
            public void onFinish() {
                // Cleared so that a later stopCountdown finds nothing to cancel.
                countDownTimer = null;
                if (countdownListener != null) {
                    countdownListener.onFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /** Starts the last countdown again from its full length. */
    public void resetCountdown() {
        // Does nothing until a countdown has been started; one that has already finished can still
        // be restarted, since the listener stays set.
        if (countdownListener != null) {
            startCountDownTimer(countdownSeconds, countdownListener);
        }
    }

    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Lays the screen out under a transparent status bar with dark status-bar icons.
     */
    protected void setStatusBar() {
        // Only on API 23 and up, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists; older versions keep
        // their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE draws the content under the status bar, so a
            // layout must leave room at the top itself.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * These hooks all do the same thing; nothing in this class calls them, so a screen calls the
     * one it uses.
     */
    protected void initWindow() {
        setStatusBar();
    }

    protected void setupWindow() {
        setStatusBar();
    }

    protected void initBaseView() {
        setStatusBar();
    }

    protected void afterContentSet() {
        setStatusBar();
    }

    protected void afterInit() {
        setStatusBar();
    }
}
