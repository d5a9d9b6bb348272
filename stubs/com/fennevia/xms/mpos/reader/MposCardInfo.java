// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.MposCardInfo:
// written from the calls in TopayWellPayService: what a card read gives.
package com.fennevia.xms.mpos.reader;

import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners;

public class MposCardInfo {
    BasicReaderListeners.CardType cardType;
    String account;
    String icCardSeqNumber;
    String cardExpDate;
    byte[] icTag55Data;
    String track2Data;
    byte[] encrypPin;

    public BasicReaderListeners.CardType getCardType() {
        return cardType;
    }

    public String getAccount() {
        return account;
    }

    public String getIcCardSeqNumber() {
        return icCardSeqNumber;
    }

    /** YYMM. */
    public String getCardExpDate() {
        return cardExpDate;
    }

    public byte[] getIcTag55Data() {
        return icTag55Data;
    }

    /** Track 2 with D as separator. */
    public String getTrack2Data() {
        return track2Data;
    }

    /** PIN block encrypted with the PIN key. */
    public byte[] getEncrypPin() {
        return encrypPin;
    }
}
