/*
 * Covers signature encoding to a string, its temporary-file cleanup, and fetching risk info by
 * code.
 */
package com.talnerel.payment.activity.elec_sign;

import com.talnerel.payment.activity.elec_sign.listener.RiskControlCallback;
import android.graphics.Bitmap;

public interface SignatureImageProcessor {
    String encodeSignatureImage(Bitmap bitmap);

    void deleteTempFile();

    void fetchRiskControl(String riskCode, RiskControlCallback callback);
}
