// Stand-in for the PTG ad core (com.torvalia.adsdk.lib, not in the tree): an ad error as the app
// reads it (SplashAdManager: message and errorCode).
package com.torvalia.adsdk.lib.model;

public interface AdError {
    int getErrorCode();

    String getMessage();
}
