package com.talnerel.base;

/**
 * The view side of a screen's presenter pair (presenters built on BasePresenterImpl).
 */
public interface BaseView2<T> {

    default void setPresenter(T presenter) {
    }

    default void attachPresenter(T presenter) {
        setPresenter(presenter);
    }
}
