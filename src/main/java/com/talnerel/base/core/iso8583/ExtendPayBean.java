package com.talnerel.base.core.iso8583;

import com.talnerel.base.core.iso8583.utils.TransType;

import java.io.Serializable;

/**
 * A message to pack: its kind (which fields it carries) and the field values.
 */
public class ExtendPayBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private TransType transType;
    private UnionPayBean unionPayBean;

    public TransType getTransType() {
        return transType;
    }

    public void setTransType(TransType transType) {
        this.transType = transType;
    }

    public UnionPayBean getUnionPayBean() {
        return unionPayBean;
    }

    public void setUnionPayBean(UnionPayBean unionPayBean) {
        this.unionPayBean = unionPayBean;
    }
}
