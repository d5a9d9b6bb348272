package com.talnerel.wallet.module_face_pay.liveness;

import com.talnerel.base.BasePresenter2;

/**
 * Presenter接口
 *
 */

public interface LivenessPresenter extends BasePresenter2 {
    /**
     * 上传证件人脸
     *
     * @param idCardFrontStr
     */
    void uploadIdCardImage(byte[] idCardFrontStr);

    /**
     * 上传人脸
     *
     * @param phoneNo
     * @param base64 face
     */
    void uploadFaceImage(String phoneNo, byte[] base64);
}
