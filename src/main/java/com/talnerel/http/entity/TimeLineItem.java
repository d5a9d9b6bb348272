/*
 * Serializable time line step holding two date Strings and a status String, built either empty for
 * setter use or in one call by the three-argument constructor.
 */
package com.talnerel.http.entity;

import java.io.Serializable;

/**
 * One step of a withdrawal's time line.
 */
public class TimeLineItem implements Serializable {
    /**
     * Dates are kept as text; no parsing or ordering happens here, so steps keep whatever order
     * the list holding them has.
     */
    private String createDate;
    private String updateDate;
    private String status;

    public TimeLineItem() {
    }

    public TimeLineItem(String createDate, String updateDate, String status) {
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.status = status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
