/*
 * Base class for this package's dialogs. Its final onCreateView sets the activity window's
 * brightness and keep-screen-on flag, inflates the subclass layout, binds views with ButterKnife,
 * and then calls initView before initData. It also makes the dialog non-cancelable and gives it a
 * fixed dp size and window animation on start. Subclasses may change that size in their own
 * onStart. It also offers a reusable one-second-tick countdown with a callback, and a global guard
 * against fast repeated clicks.
 */
package com.talnerel.wallet.widget.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talnerel.base.util.common.DensityUtils;

import java.util.Calendar;

public abstract class BaseDialogFragment extends AppCompatDialogFragment {

    View rootView;

    protected DisplayMetrics displayMetrics;

    private CountdownTimer countdownTimer;
    private CountdownCallback countdownCallback;

    private static long lastClickTime;

    private Unbinder unbinder;
    public ResultCallback resultCallback;

    public BaseDialogFragment() {
        getClass().getName();
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Shows the dialog under its own tag. An IllegalStateException from the fragment manager is
     * printed and ignored. It returns this so that calls can be chained.
     */
    public BaseDialogFragment show(FragmentManager fragmentManager) {
        try {
            super.show(fragmentManager, getTag());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //设置屏幕亮度
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = 0.7843138F;
        getActivity().getWindow().setAttributes(lp);
        //设置常亮
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, rootView);
        initView(rootView);
        initData();

        // Not cancelable, so back presses and outside touches do not close the dialog. Subclasses
        // must call dismiss themselves.
        setCancelable(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(DensityUtils.dp2px(getActivity(), 328), DensityUtils.dp2px(getActivity(), 406));
        getDialog().getWindow().setWindowAnimations(2130772023);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bindings made in onCreateView, which always runs before this.
        unbinder.unbind();
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    /**
     * Cancels and restarts the existing timer from its full original duration. It does nothing if
     * no countdown has been started.
     */
    public void resetCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer.start();
        }
    }

    /**
     * Replaces the callback every time, but creates the timer only when none exists. A second call
     * before cancelCountdown keeps the first duration: startCountdown(60, …) followed by
     * startCountdown(30, …) still counts 60 seconds.
     */
    public void startCountdown(long seconds, CountdownCallback countdownCallback) {
        this.countdownCallback = countdownCallback;

        if (countdownTimer == null)
            countdownTimer = new CountdownTimer(seconds * 1000);
        countdownTimer.start();
    }

    public void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Static, so one time stamp is shared by every dialog. A click is accepted, returning false
     * and recording the time, only if more than 1500 ms have passed since the last accepted click.
     * The very first call is always accepted.
     */
    public static boolean isFastClick() {
        long time = Calendar.getInstance().getTimeInMillis();
        if (time - lastClickTime > 1500) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    public interface ResultCallback<T> {
        void onResult(T t);
    }

    private class CountdownTimer extends CountDownTimer {

        public CountdownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            if (countdownCallback != null) {
                countdownCallback.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (countdownCallback != null) {
                // Converts the remaining time to whole seconds by truncation, so 4999 ms is
                // reported as 4.
                countdownCallback.onTick(millisUntilFinished / 1000);
            }
        }
    }

    public interface CountdownCallback {
        void onFinish();

        void onTick(long seconds);
    }

}
