package com.talnerel.payment.common.enums;

/**
 * Whether the reader takes the PIN on its own keypad or the phone collects it.
 */
public enum PosType {
    WITH_KEY_BOARD,
    WITHOUT_KEY_BOARD
}
