package com.talnerel.payment;

/**
 * Keeps the CardReadListener of the card read in progress for ReadCardActivity, which reports the
 * outcome to it once.
 */
public class CardReadCallbackHolder {
    private static final CardReadCallbackHolder INSTANCE = new CardReadCallbackHolder();

    private CardReadListener listener;

    public static CardReadCallbackHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(CardReadListener listener) {
        this.listener = listener;
    }

    public synchronized CardReadListener getListener() {
        return listener;
    }

    /** The listener, which is then forgotten so it is told only once. */
    public synchronized CardReadListener takeListener() {
        CardReadListener l = listener;
        listener = null;
        return l;
    }
}
