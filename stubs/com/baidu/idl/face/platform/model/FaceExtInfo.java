// Stand-in for the Baidu face platform SDK (liveness and face detection), written from the calls the
// app makes; the face comes from the stand-in camera person (standin.face.TestFace).
package com.baidu.idl.face.platform.model;

/** Where the face was found in the frame. */
public class FaceExtInfo {
    public final int left;
    public final int top;
    public final int width;
    public final int height;

    public FaceExtInfo(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
}
