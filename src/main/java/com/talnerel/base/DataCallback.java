package com.talnerel.base;

/**
 * The result of a repository request: the data, or a message to show.
 */
public interface DataCallback<T> {

    void onSuccess(T result);

    void onError(String msg);
}
