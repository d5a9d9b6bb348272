package com.talnerel.http.callback;

import com.talnerel.http.core.exception.CodeException;
import com.talnerel.http.entity.ResponseBean;

import io.reactivex.functions.Function;

/**
 * Maps a ResponseBean to its mobileData when the code is "12000" or "00" (as
 * HttpApiManager.unwrapResponse does); any other code becomes a CodeException with the server's
 * message. An answer that may carry no data (mapper made with true) gives its msg, or "", instead.
 */
public class ResponseMapper<T> implements Function<ResponseBean<T>, T> {
    private final boolean emptyAllowed;

    public ResponseMapper() {
        this(false);
    }

    public ResponseMapper(boolean emptyAllowed) {
        this.emptyAllowed = emptyAllowed;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T apply(ResponseBean<T> response) {
        if (response == null) {
            throw new CodeException("", "请求失败");
        }
        if (!"12000".equals(response.getCode()) && !"00".equals(response.getCode())) {
            throw new CodeException(response.getCode(), response.getMsg());
        }
        if (response.getMobileData() == null) {
            if (emptyAllowed) {
                return (T) (response.getMsg() == null ? "" : response.getMsg());
            }
            throw new CodeException(response.getCode(), "返回数据为空");
        }
        return response.getMobileData();
    }
}
