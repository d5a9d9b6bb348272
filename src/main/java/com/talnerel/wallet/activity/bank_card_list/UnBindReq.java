package com.talnerel.wallet.activity.bank_card_list;

import com.talnerel.http.core.api.RequestParam;

/**
 * bankCardHandle request about the quick-pay cards: the flag names the action (findBindCardList,
 * unbindCard); bindNo names the card for an unbind.
 */
public class UnBindReq extends RequestParam {
    private String bindNo;

    public UnBindReq(String flag) {
        setFlag(flag);
    }

    public String getBindNo() {
        return bindNo;
    }

    public void setBindNo(String bindNo) {
        this.bindNo = bindNo;
    }
}
