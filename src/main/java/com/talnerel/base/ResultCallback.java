package com.talnerel.base;

/**
 * The result of a model request: the data, or a message to show.
 */
public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFailure(String message);
}
