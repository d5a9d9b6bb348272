package com.talnerel.http.common.event;

/**
 * The merchant's membership changed.
 */
public class RefreshComboEvent {
}
