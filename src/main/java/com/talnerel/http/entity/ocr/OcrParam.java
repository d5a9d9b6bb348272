/*
 * Request parameters adding an ocrType and the ocrContent to BaseParam; both are public strings
 * with no preset value, so they stay null until assigned.
 */
package com.talnerel.http.entity.ocr;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/baidu/ocr.
 */
public class OcrParam extends BaseParam {
    public String ocrType;
    public String ocrContent;

    public String getOcrType() {
        return ocrType;
    }

    public void setOcrType(String ocrType) {
        this.ocrType = ocrType;
    }

    public String getOcrContent() {
        return ocrContent;
    }

    public void setOcrContent(String ocrContent) {
        this.ocrContent = ocrContent;
    }
}
