package com.talnerel.payment.core.manager;

import com.talnerel.payment.common.enums.CardType;

/**
 * The card data a reader manager collects during one read, handed to DeviceCallback.onCardInfo and
 * the PIN step.
 */
public abstract class BaseManager {
    protected CardType mCardType;
    protected String mPan;
    protected String mExpDate;
    protected String mCardSeqNo;
    protected String mField55Data;
    protected String mTrack2Data;
    protected String mPinValue;
}
