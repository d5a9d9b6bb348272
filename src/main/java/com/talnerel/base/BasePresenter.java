package com.talnerel.base;

/**
 * A screen's presenter: start when the screen is ready, destroy when it goes.
 */
public interface BasePresenter<V> {

    default void start() {
    }

    default void onStart() {
        start();
    }

    default void destroy() {
    }

    default void onDestroy() {
        destroy();
    }
}
