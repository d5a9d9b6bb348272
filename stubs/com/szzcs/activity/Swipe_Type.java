// Stand-in for the ZhongCi (ZCS01) reader SDK enum com.szzcs.activity.Swipe_Type: written from the
// older reader procedures (com.talnerel.wallet.service *ZhongCi*, ZhongCiManager). How a card read
// ended.
package com.szzcs.activity;

public enum Swipe_Type {
    /** Chip (or contactless) card read. */
    IC_CARD,
    IC_CARD_ERR,
    IC_CARD_OUT,
    IC_INSERT,
    IC_RESET_FAILED,
    /** The stripe of a chip card was swiped (no fallback). */
    IC_SWIPED,
    /** Magnetic-stripe card read. */
    MAG_SWIPED,
    MAG_SWIPED_ERR
}
