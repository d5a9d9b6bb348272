// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): the error object its
// loaders and screens hand to the listeners.
package com.torvalia.adsdk.lib.core.model;

import com.torvalia.adsdk.lib.model.AdError;

public class AdErrorImpl implements AdError {
    private final int errorCode;
    private final String message;

    public AdErrorImpl(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
