package com.talnerel.http.common.event;

/**
 * The merchant's authentication state changed.
 */
public class RefreshAuthStatusEvent {
}
