/*
 * Wraps each observer with the setValue count at the moment it subscribes, and passes on only
 * values set later.
 */
package com.talnerel.lib_mvvm.callback.livedata.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * 事件用的 LiveData：观察者只收到它开始观察之后设置的值，不会收到之前留下的旧值。
 */
class EventLiveData<T> : MutableLiveData<T>() {

    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, EventObserver(observer, version))
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(EventObserver(observer, version))
    }

    override fun removeObserver(observer: Observer<in T>) {
        // Wrappers match by the observer they wrap, so a fresh wrapper with any start count finds
        // the registered one.
        if (observer is EventLiveData<*>.EventObserver) {
            super.removeObserver(observer)
            return
        }
        // the caller holds the plain observer: remove the wrapper made for it
        super.removeObserver(EventObserver(observer, 0))
    }

    private inner class EventObserver(val observer: Observer<in T>, val startVersion: Int) : Observer<T> {

        override fun onChanged(t: T) {
            // Example: observing when version is 3 gives startVersion 3. The stored value that
            // LiveData replays on activation is dropped, while the next setValue makes version 4
            // and is delivered.
            if (version > startVersion) {
                observer.onChanged(t)
            }
        }

        override fun equals(other: Any?): Boolean =
            other is EventLiveData<*>.EventObserver && other.observer == observer

        override fun hashCode(): Int = observer.hashCode()
    }
}
