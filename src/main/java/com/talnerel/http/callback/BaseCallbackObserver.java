package com.talnerel.http.callback;

import android.content.Context;

import com.talnerel.base.util.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of HttpApiManager's requests, made with the caller's context. A code that ends the
 * session is already handled by ContextInterceptor; other failures are logged here and left to the
 * caller's onError.
 */
public abstract class BaseCallbackObserver<T> implements Observer<T> {
    protected final Context context;

    public BaseCallbackObserver(Context context) {
        this.context = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.error("BaseCallbackObserver", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
