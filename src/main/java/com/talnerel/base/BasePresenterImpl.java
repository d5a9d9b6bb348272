package com.talnerel.base;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: keeps their subscriptions so that one call cancels them all, and posts
 * work to the main thread.
 */
public class BasePresenterImpl {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenterImpl() {
    }

    /** Hands itself to the view (view.setPresenter), as the screens that create a presenter expect. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BasePresenterImpl(Object view) {
        if (view instanceof BaseView2) {
            ((BaseView2) view).setPresenter(this);
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkView(T view) {
        return checkNotNull(view);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Cancels every subscription added so far; the presenter can add new ones afterwards.
     */
    protected void clearDisposables() {
        disposables.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The presenter's screen is gone: its requests are cancelled. */
    public void destroy() {
        clearDisposables();
    }

    /** Runs at once on the main thread, or posts there from another thread. */
    protected void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Always posts, so it runs after the current main-thread work. */
    protected void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }

    protected void postToMainDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
