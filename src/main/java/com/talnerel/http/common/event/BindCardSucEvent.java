package com.talnerel.http.common.event;

/**
 * A bank card was bound.
 */
public class BindCardSucEvent {
}
