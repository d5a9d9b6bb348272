package com.talnerel.base;

/**
 * The view side of a screen's presenter pair.
 */
public interface BaseView<T> {

    default void setPresenter(T presenter) {
    }

    default void attachPresenter(T presenter) {
        setPresenter(presenter);
    }
}
