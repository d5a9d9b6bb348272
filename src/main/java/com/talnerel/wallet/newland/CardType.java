/*
 * Two-value card kind passed to DeviceController.getTrackData.
 */
package com.talnerel.wallet.newland;

public enum CardType {
    COMMON,
    ICCARD
}
