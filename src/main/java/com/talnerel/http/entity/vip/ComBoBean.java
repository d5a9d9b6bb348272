/*
 * Describes one package as nine strings. pckCode, ruleId and saleMethod match the fields of
 * CreateVipOrderNoParam, so a package picked from a list can fill that request directly. The
 * remaining fields stay unparsed text.
 */
package com.talnerel.http.entity.vip;

import java.io.Serializable;

/**
 * A membership package.
 */
public class ComBoBean implements Serializable {
    private String pckCode;
    private String ruleId;
    /**
     * level is a String, not a ComBoLevel. Turning it into one with ComBoLevel.valueOf succeeds
     * only for the two exact constant names and throws IllegalArgumentException otherwise.
     */
    private String level;
    /**
     * unitPrice is text, so no price arithmetic or rounding happens here.
     */
    private String unitPrice;
    private String saleMethod;
    /**
     * effective, effectiveType and effectiveEnd are separate strings, and nothing here checks that
     * they agree.
     */
    private String effective;
    private String effectiveType;
    private String effectiveEnd;
    private String isCurrentComBoMember;

    public String getPckCode() {
        return pckCode;
    }

    public void setPckCode(String pckCode) {
        this.pckCode = pckCode;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getSaleMethod() {
        return saleMethod;
    }

    public void setSaleMethod(String saleMethod) {
        this.saleMethod = saleMethod;
    }

    public String getEffective() {
        return effective;
    }

    public void setEffective(String effective) {
        this.effective = effective;
    }

    public String getEffectiveType() {
        return effectiveType;
    }

    public void setEffectiveType(String effectiveType) {
        this.effectiveType = effectiveType;
    }

    public String getEffectiveEnd() {
        return effectiveEnd;
    }

    public void setEffectiveEnd(String effectiveEnd) {
        this.effectiveEnd = effectiveEnd;
    }

    public String getIsCurrentComBoMember() {
        return isCurrentComBoMember;
    }

    public void setIsCurrentComBoMember(String isCurrentComBoMember) {
        this.isCurrentComBoMember = isCurrentComBoMember;
    }
}
