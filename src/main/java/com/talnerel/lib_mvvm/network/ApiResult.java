package com.talnerel.lib_mvvm.network;

/**
 * What every server answer of the coroutine stack offers the request helpers: whether it counts as
 * success, its data, and its code and message.
 */
public abstract class ApiResult<T> {

    public abstract boolean isSuccess();

    public abstract T getResponseData();

    public abstract int getResponseCode();

    public abstract String getResponseMsg();

    public abstract String getResponseCodeStr();
}
