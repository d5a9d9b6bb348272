/*
 * Holds one message's values as plain strings, one property per field or subfield, with getters
 * and setters that store what they get without checks. Iso8583Parser fills it from a received
 * message, and Iso8583Packer reads it when building one. Both go through Iso8583Fields by field
 * number, apart from the message type, which both reach directly, and the MAC, which only the
 * parser reads directly.
 */
package com.talnerel.base.core.iso8583;

import java.io.Serializable;

/**
 * The fields of one ISO 8583 message (request or reply), by name. Numbers in the comments are the
 * field (or field.subfield) each property travels in.
 */
public class UnionPayBean implements Serializable {
    /**
     * Declared explicitly so the serialized form does not depend on a computed id; every property
     * is a String, so default serialization covers all of the state.
     */
    private static final long serialVersionUID = 1L;

    // 1 消息类型
    private String mti;
    // 2 主账号
    private String pan;
    // 3 交易处理码
    private String processCode;
    // 4 交易金额
    private String amount;
    // 7
    private String transmissionDateAndTime;
    // 11 受卡方系统跟踪号
    private String systemsTraceAuditNumber;
    // 12 受卡方所在地时间
    private String timeLocalTransaction;
    // 13 受卡方所在地日期
    private String dateLocalTransaction;
    // 14 卡有效期
    private String dateExpiration;
    // 15 清算日期
    private String dateSettlement;
    // 18
    private String merchantType;
    // 22 服务点输入方式码
    private String posEntryModeCode;
    // 23 卡序列号
    private String cardSequenceNumber;
    // 25 服务点条件码
    private String posConditionCode;
    // 26 服务点PIN获取码
    private String posPinCaptureCode;
    // 32 受理机构标识码
    private String aquiringInstitutionId;
    // 33
    private String forwardInstitutionId;
    // 35 第二磁道数据
    private String track2;
    // 36 第三磁道数据
    private String track3;
    // 37 检索参考号
    private String retrievalReferenceNumber;
    // 38 授权标识应答码
    private String authorizationCode;
    // 39 应答码
    public String responseCode;
    // 41 受卡机终端标识码
    private String cardAcceptorTerminalId;
    // 42 受卡方标识码
    private String cardAcceptorId;
    // 43
    private String cardAcceptorName;
    // 44 附加响应数据
    private String additionalResponseData;
    // 46 自定义域46
    private String noUse46;
    // 47 自定义域47
    private String noUse47;
    // 48 附加数据
    private String additionalData48;
    // 49 交易货币代码
    private String currencyCode;
    // 51
    private String currencyCodeCardholder;
    // 52 个人标识码数据
    private String pin;
    // 53 安全控制信息
    private String securityControlInfo;
    // 54 附加金额
    private String additionalAmount;
    // 55 IC卡数据域
    private String ICSystemRelated;
    // 56 自定义域56
    private String noUse56;
    // 59
    private String detailInqrng;
    // 60
    private String reserved;
    // 61
    private String cardholderAuthInfo;
    // 62 自定义域62
    private String switchingData;
    // 63
    private String finaclNetData;
    // 64 报文鉴别码
    private String mac;
    // 571
    private String updateFlag;
    // 572
    private String softVersion;
    // 573
    private String paramVersion;
    // 601 交易类型码
    private String msgTypeCode;
    // 602 批次号
    private String batchNo;
    // 603 网络管理信息码
    private String netMngInfoCode;
    // 604 终端读取能力
    private String terminalAbility;
    // 605 IC卡条件代码
    private String cardConditionCode;
    // 606
    private String vipFlag;
    // 611
    private String sourceBatchNo;
    // 612
    private String sourcePosRequestId;
    // 613
    private String sourceTranDate;
    // 631
    private String operator;
    // 632
    private String customField632;
    // 订单号（不上送）
    private String orderNo;

    /**
     * Iso8583Packer.pack(ExtendPayBean, ...) uses this when it is neither null nor empty and
     * otherwise falls back to the kind's default, so clearing it to "" behaves like null.
     */
    public String getMti() {
        return mti;
    }

    /**
     * Iso8583Parser stores the two type bytes here as four hex digits. Because a non-empty value
     * wins, a parsed bean packed again keeps the received type rather than the kind's default.
     */
    public void setMti(String mti) {
        this.mti = mti;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransmissionDateAndTime() {
        return transmissionDateAndTime;
    }

    public void setTransmissionDateAndTime(String transmissionDateAndTime) {
        this.transmissionDateAndTime = transmissionDateAndTime;
    }

    public String getSystemsTraceAuditNumber() {
        return systemsTraceAuditNumber;
    }

    public void setSystemsTraceAuditNumber(String systemsTraceAuditNumber) {
        this.systemsTraceAuditNumber = systemsTraceAuditNumber;
    }

    public String getTimeLocalTransaction() {
        return timeLocalTransaction;
    }

    public void setTimeLocalTransaction(String timeLocalTransaction) {
        this.timeLocalTransaction = timeLocalTransaction;
    }

    public String getDateLocalTransaction() {
        return dateLocalTransaction;
    }

    public void setDateLocalTransaction(String dateLocalTransaction) {
        this.dateLocalTransaction = dateLocalTransaction;
    }

    public String getDateExpiration() {
        return dateExpiration;
    }

    public void setDateExpiration(String dateExpiration) {
        this.dateExpiration = dateExpiration;
    }

    public String getDateSettlement() {
        return dateSettlement;
    }

    public void setDateSettlement(String dateSettlement) {
        this.dateSettlement = dateSettlement;
    }

    public String getMerchantType() {
        return merchantType;
    }

    public void setMerchantType(String merchantType) {
        this.merchantType = merchantType;
    }

    public String getPosEntryModeCode() {
        return posEntryModeCode;
    }

    public void setPosEntryModeCode(String posEntryModeCode) {
        this.posEntryModeCode = posEntryModeCode;
    }

    public String getCardSequenceNumber() {
        return cardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber) {
        this.cardSequenceNumber = cardSequenceNumber;
    }

    public String getPosConditionCode() {
        return posConditionCode;
    }

    public void setPosConditionCode(String posConditionCode) {
        this.posConditionCode = posConditionCode;
    }

    public String getPosPinCaptureCode() {
        return posPinCaptureCode;
    }

    public void setPosPinCaptureCode(String posPinCaptureCode) {
        this.posPinCaptureCode = posPinCaptureCode;
    }

    public String getAquiringInstitutionId() {
        return aquiringInstitutionId;
    }

    public void setAquiringInstitutionId(String aquiringInstitutionId) {
        this.aquiringInstitutionId = aquiringInstitutionId;
    }

    public String getForwardInstitutionId() {
        return forwardInstitutionId;
    }

    public void setForwardInstitutionId(String forwardInstitutionId) {
        this.forwardInstitutionId = forwardInstitutionId;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    public void setRetrievalReferenceNumber(String retrievalReferenceNumber) {
        this.retrievalReferenceNumber = retrievalReferenceNumber;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    /**
     * responseCode is also a public field, so it can be changed without this setter; the getter
     * returns whichever was written last.
     */
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * Stores the value unchanged; the same field can also be written directly because it is
     * public.
     */
    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getCardAcceptorTerminalId() {
        return cardAcceptorTerminalId;
    }

    public void setCardAcceptorTerminalId(String cardAcceptorTerminalId) {
        this.cardAcceptorTerminalId = cardAcceptorTerminalId;
    }

    public String getCardAcceptorId() {
        return cardAcceptorId;
    }

    public void setCardAcceptorId(String cardAcceptorId) {
        this.cardAcceptorId = cardAcceptorId;
    }

    public String getCardAcceptorName() {
        return cardAcceptorName;
    }

    public void setCardAcceptorName(String cardAcceptorName) {
        this.cardAcceptorName = cardAcceptorName;
    }

    public String getAdditionalResponseData() {
        return additionalResponseData;
    }

    public void setAdditionalResponseData(String additionalResponseData) {
        this.additionalResponseData = additionalResponseData;
    }

    public String getNoUse46() {
        return noUse46;
    }

    public void setNoUse46(String noUse46) {
        this.noUse46 = noUse46;
    }

    public String getNoUse47() {
        return noUse47;
    }

    public void setNoUse47(String noUse47) {
        this.noUse47 = noUse47;
    }

    public String getAdditionalData48() {
        return additionalData48;
    }

    public void setAdditionalData48(String additionalData48) {
        this.additionalData48 = additionalData48;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCodeCardholder() {
        return currencyCodeCardholder;
    }

    public void setCurrencyCodeCardholder(String currencyCodeCardholder) {
        this.currencyCodeCardholder = currencyCodeCardholder;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSecurityControlInfo() {
        return securityControlInfo;
    }

    public void setSecurityControlInfo(String securityControlInfo) {
        this.securityControlInfo = securityControlInfo;
    }

    public String getAdditionalAmount() {
        return additionalAmount;
    }

    public void setAdditionalAmount(String additionalAmount) {
        this.additionalAmount = additionalAmount;
    }

    public String getICSystemRelated() {
        return ICSystemRelated;
    }

    public void setICSystemRelated(String ICSystemRelated) {
        this.ICSystemRelated = ICSystemRelated;
    }

    public String getNoUse56() {
        return noUse56;
    }

    public void setNoUse56(String noUse56) {
        this.noUse56 = noUse56;
    }

    public String getDetailInqrng() {
        return detailInqrng;
    }

    public void setDetailInqrng(String detailInqrng) {
        this.detailInqrng = detailInqrng;
    }

    public String getReserved() {
        return reserved;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public String getCardholderAuthInfo() {
        return cardholderAuthInfo;
    }

    public void setCardholderAuthInfo(String cardholderAuthInfo) {
        this.cardholderAuthInfo = cardholderAuthInfo;
    }

    public String getSwitchingData() {
        return switchingData;
    }

    public void setSwitchingData(String switchingData) {
        this.switchingData = switchingData;
    }

    public String getFinaclNetData() {
        return finaclNetData;
    }

    public void setFinaclNetData(String finaclNetData) {
        this.finaclNetData = finaclNetData;
    }

    /**
     * Iso8583Parser compares this, ignoring case, with the first eight characters of the MAC it
     * computes; null here fails that comparison when a local MAC exists.
     */
    public String getMac() {
        return mac;
    }

    /**
     * Packing never reads this value: field 64 is skipped when the other fields are read and is
     * filled from the MacProvider, so a MAC set here does not reach a packed message.
     */
    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(String updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public String getParamVersion() {
        return paramVersion;
    }

    public void setParamVersion(String paramVersion) {
        this.paramVersion = paramVersion;
    }

    public String getMsgTypeCode() {
        return msgTypeCode;
    }

    public void setMsgTypeCode(String msgTypeCode) {
        this.msgTypeCode = msgTypeCode;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getNetMngInfoCode() {
        return netMngInfoCode;
    }

    public void setNetMngInfoCode(String netMngInfoCode) {
        this.netMngInfoCode = netMngInfoCode;
    }

    public String getTerminalAbility() {
        return terminalAbility;
    }

    public void setTerminalAbility(String terminalAbility) {
        this.terminalAbility = terminalAbility;
    }

    public String getCardConditionCode() {
        return cardConditionCode;
    }

    public void setCardConditionCode(String cardConditionCode) {
        this.cardConditionCode = cardConditionCode;
    }

    public String getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(String vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getSourceBatchNo() {
        return sourceBatchNo;
    }

    public void setSourceBatchNo(String sourceBatchNo) {
        this.sourceBatchNo = sourceBatchNo;
    }

    public String getSourcePosRequestId() {
        return sourcePosRequestId;
    }

    public void setSourcePosRequestId(String sourcePosRequestId) {
        this.sourcePosRequestId = sourcePosRequestId;
    }

    public String getSourceTranDate() {
        return sourceTranDate;
    }

    public void setSourceTranDate(String sourceTranDate) {
        this.sourceTranDate = sourceTranDate;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCustomField632() {
        return customField632;
    }

    public void setCustomField632(String customField632) {
        this.customField632 = customField632;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
