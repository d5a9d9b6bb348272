/*
 * Builds a request for carousel messages that carries only a partner number. Unlike the message
 * requests in this package, it has no flag field.
 */
package com.talnerel.http.entity.ad;

import com.talnerel.http.entity.BaseParam;

/**
 * walletApp/homepage/getCarouselMsg.
 */
public class CarouselMsgParam extends BaseParam {
    public String partnerNo;

    public String getPartnerNo() {
        return partnerNo;
    }

    public void setPartnerNo(String partnerNo) {
        this.partnerNo = partnerNo;
    }
}
