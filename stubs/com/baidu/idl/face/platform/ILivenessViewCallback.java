// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform;

import com.baidu.idl.face.platform.model.FaceExtInfo;

public interface ILivenessViewCallback {
    void setFaceInfo(FaceExtInfo faceInfo);

    void setCurrentLiveType(LivenessTypeEnum type);

    void viewReset();

    void animStop();
}
