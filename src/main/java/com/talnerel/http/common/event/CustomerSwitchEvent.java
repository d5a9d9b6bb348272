package com.talnerel.http.common.event;

/**
 * The user switched to another merchant.
 */
public class CustomerSwitchEvent {
}
