/*
 * Holds the request that checks another person's ID card. It carries the front picture as a single
 * String and the flag, preset to othersIdCardAuth.
 */
package com.talnerel.http.entity.face_pay;

import com.talnerel.http.entity.BaseParam;

/**
 * facePayHandle: another person's ID card.
 */
public class OthersIdCardAuthParam extends BaseParam {
    public String frontPicStr;
    public String flag = "othersIdCardAuth";

    public String getFrontPicStr() {
        return frontPicStr;
    }

    public void setFrontPicStr(String frontPicStr) {
        this.frontPicStr = frontPicStr;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
