/*
 * Lists what the signature screen asks of its presenter: loading risk rules, submitting the trade,
 * connecting a device, submitting the signed bitmap for encoding and clearing the temporary
 * signature file.
 */
package com.talnerel.payment.activity.elec_sign;

import android.graphics.Bitmap;

import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.payment.entity.ElecOtherInfo;

public interface SignaturePresenter {
    void loadRiskRule(String deviceName, String deviceId);

    void submitTrade(String deviceName, String deviceId, MyExtra myExtra, UnionPayBean unionPayBean, ExtendPayBean extendPayBean, ElecOtherInfo elecOtherInfo);

    void connectDevice(String deviceName);

    void submitSignatureImage(Bitmap bitmap);

    void clearSignatureCache();
}
