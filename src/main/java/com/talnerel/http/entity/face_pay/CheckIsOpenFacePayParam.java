package com.talnerel.http.entity.face_pay;

import com.talnerel.http.core.api.RequestParam;

/**
 * facePayHandle: whether face pay is open.
 */
public class CheckIsOpenFacePayParam extends RequestParam {
}
