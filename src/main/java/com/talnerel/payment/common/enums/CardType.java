package com.talnerel.payment.common.enums;

/**
 * How the card was read: magnetic stripe, chip (contact) or contactless.
 */
public enum CardType {
    MC_CARD,
    IC_CARD,
    NFC_CARD
}
