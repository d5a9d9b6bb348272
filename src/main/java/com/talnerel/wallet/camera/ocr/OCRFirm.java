/*
 * Two choices of bank card recognition provider, with no data attached.
 */
package com.talnerel.wallet.camera.ocr;

/**
 * 银行卡识别的提供方：百度OCR（相机请求码400）或 WelvaRex（请求码201）
 */
public enum OCRFirm {
    Baidu,
    WelvaRex
}
