// Stand-in for the Baidu OCR SDK's bank card result (com.baidu.ocr.sdk.model.BankCardResult):
// number, type and issuing bank read from a card picture.
package com.baidu.ocr.sdk.model;

public class BankCardResult {

    public enum BankCardType {
        Unknown, Debit, Credit;

        /** The type named by text, or Unknown when the text names none. */
        public static BankCardType from(String text) {
            for (BankCardType t : values()) {
                if (t.name().equalsIgnoreCase(text)) {
                    return t;
                }
            }
            return Unknown;
        }
    }

    private final String bankCardNumber;
    private final BankCardType bankCardType;
    private final String bankName;

    public BankCardResult(String bankCardNumber, BankCardType bankCardType, String bankName) {
        this.bankCardNumber = bankCardNumber;
        this.bankCardType = bankCardType == null ? BankCardType.Unknown : bankCardType;
        this.bankName = bankName;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public BankCardType getBankCardType() {
        return bankCardType;
    }

    public String getBankName() {
        return bankName;
    }
}
