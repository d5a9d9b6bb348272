/*
 * Holds the OCR API key pair and the key names for a recognized card's number and bank.
 */
package com.talnerel.wallet.camera;

public interface CardConstants {

    /**
     * 百度OCR的 AK  SK
     */
    String OCR_AK = "YOUR_OCR_API_KEY";
    String OCR_SK = "YOUR_OCR_SECRET_KEY";

    String BANKCARDNUMBER_KEY = "BankCardNumber";//银行卡号
    String BANKNAME_KEY = "BankName";//银行名称
}
