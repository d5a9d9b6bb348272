/*
 * Request body for a fuzzy search of supported banks by name: the flag set at construction picks
 * the action, and bankName carries the text to match.
 */
package com.talnerel.wallet.activity.add_bank_card.protocol;

import com.talnerel.http.core.api.RequestParam;

/**
 * 按名称模糊查询支持的银行（bankCardHandle，flag：findBankByLikeName）
 */
public class SearchBankReq extends RequestParam {
    private String bankName;

    public SearchBankReq(String flag) {
        setFlag(flag);
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
