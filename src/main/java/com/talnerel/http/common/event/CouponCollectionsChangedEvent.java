/*
 * An event carrying whether a reload is needed and for which customer.
 */
package com.talnerel.http.common.event;

/**
 * The merchant's collected coupons changed.
 */
public class CouponCollectionsChangedEvent {
    private boolean needRefresh;
    private String customerId;

    /**
     * Leaves needRefresh false and customerId null.
     */
    public CouponCollectionsChangedEvent() {
    }

    /**
     * Both values are fixed here; the class has no setters, so they cannot change later.
     */
    public CouponCollectionsChangedEvent(boolean needRefresh, String customerId) {
        this.needRefresh = needRefresh;
        this.customerId = customerId;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public String getCustomerId() {
        return customerId;
    }
}
