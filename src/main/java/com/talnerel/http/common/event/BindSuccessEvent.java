package com.talnerel.http.common.event;

/**
 * A card reader was bound.
 */
public class BindSuccessEvent {
}
