/*
 * Reports either a loaded risk-control info bean or a failure to load it.
 */
package com.talnerel.payment.activity.elec_sign.listener;

import com.talnerel.payment.entity.RiskControlInfoBean;

public interface RiskControlCallback {
    void onRiskControlLoaded(RiskControlInfoBean info);

    void onRiskControlFailed();
}
