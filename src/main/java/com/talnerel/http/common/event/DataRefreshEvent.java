package com.talnerel.http.common.event;

/**
 * The home data must be loaded again.
 */
public class DataRefreshEvent {
}
