package com.talnerel.http.common.event;

/**
 * The coupon list must be loaded again.
 */
public class CouponRefreshEvent {
}
