// Stand-in for the WellPay (HM30) reader SDK class com.fennevia.xms.mpos.reader.PublicInterface:
// written from the classes that implement its listeners (com.talnerel.wallet.service *WellPay*,
// WellPayManager) and the key types they load.
package com.fennevia.xms.mpos.reader;

public class PublicInterface {

    public enum KeyType {
        MASTER_KEY,
        PIN_KEY,
        MAC_KEY
    }

    public interface ConnectDeviceListener {
        void connectSuccess();

        void connectFailed(String message);

        void deviceDisconnect();
    }

    public interface ReadCardListener {
        void notifyReadCard();

        void notifyReadCardAndLowPower();

        void reswipeCard();

        void insertICcard();

        void notifyInputPin();

        void requestInputPin(MposCardInfo mposCardInfo);

        /** The card and the PIN block typed on the reader's keypad. */
        void readCardSuccess(MposCardInfo mposCardInfo);

        void emvSecondIssuanceSuccess(MposCardInfo mposCardInfo);

        void emvSecondIssuanceFail(MposCardInfo mposCardInfo);

        void failReadCard();

        void failReadPin();

        void operaTimeOut();

        void cancelReadCard();

        void cancelInputPin();
    }
}
