/*
 * Receives the result of a face-pay request: a success value, a coded server failure, or a
 * message.
 */
package com.talnerel.wallet.module_face_pay;

import com.talnerel.http.core.exception.CodeException;

public interface FacePayCallback<T> {
    void onSuccess(T t);
    void onCodeException(CodeException e);
    void onError(String errorMsg);
}
