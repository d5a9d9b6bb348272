/*
 * Runs a stored callback when the observed lifecycle reaches ON_DESTROY, so the action field must
 * be set before that event, because onDestroy invokes it directly.
 */
package com.talnerel.wallet.ext;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Metadata
public final class OnDestroyObserver implements LifecycleObserver {
    Function0<Unit> action;

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public final void onDestroy() {
        this.action.invoke();
    }
}
