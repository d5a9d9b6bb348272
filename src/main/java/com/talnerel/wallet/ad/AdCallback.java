/*
 * Callback pair that reports when an ad is shown and when it is closed.
 */
package com.talnerel.wallet.ad;

import kotlin.Metadata;

@Metadata
public interface AdCallback {
    void onAdShow();

    void onAdClose();
}
