// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.basic.BasicReaderListeners:
// only the card type the older reader procedure TopayWellPayService reads.
package com.fennevia.xms.mpos.reader.basic;

public class BasicReaderListeners {

    public enum CardType {
        MAGNETIC_CARD,
        IC_CARD,
        RF_CARD
    }
}
