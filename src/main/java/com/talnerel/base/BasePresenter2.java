package com.talnerel.base;

/**
 * A presenter that gets its view after construction.
 */
public interface BasePresenter2 {

    default void attachView(BaseView view) {
    }

    default void start() {
    }

    default void destroy() {
    }

    default void onDestroy() {
        destroy();
    }
}
