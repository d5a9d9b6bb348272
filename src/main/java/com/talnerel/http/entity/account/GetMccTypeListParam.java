/*
 * Parameters for the category list: merKey, a type String, and flag preset to getMccTypeList.
 */
package com.talnerel.http.entity.account;

import com.talnerel.http.entity.BaseParam;

/**
 * billingHandle: the bookkeeping categories.
 */
public class GetMccTypeListParam extends BaseParam {
    public String merKey;
    /**
     * type is free text with no check here; when unset it is null.
     */
    public String type;
    public String flag = "getMccTypeList";

    public String getMerKey() {
        return merKey;
    }

    public void setMerKey(String merKey) {
        this.merKey = merKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
