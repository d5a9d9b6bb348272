// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform;

/** The liveness actions a check may ask for. */
public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight, HeadLeftOrRight
}
