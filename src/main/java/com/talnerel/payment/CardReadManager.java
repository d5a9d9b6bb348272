/*
 * Starts a card read by putting the caller's listener into a shared holder and then launching the
 * read-card screen.
 */
package com.talnerel.payment;

import android.content.Context;
import android.content.Intent;

import com.talnerel.payment.activity.read_card.ReadCardActivity;

public class CardReadManager {
    private static CardReadManager instance;

    /**
     * Creates the single instance on first use, checking again inside the class lock so two
     * threads that both pass the first check don't both construct one.
     */
    public static CardReadManager getInstance() {
        if (instance == null) {
            synchronized(CardReadManager.class) {
                if (instance == null) {
                    instance = new CardReadManager();
                }
            }
        }

        return instance;
    }

    /**
     * A null context or intent does nothing at all, and the listener is then not stored.
     */
    public void startReadCard(Context context, Intent intent, CardReadListener cardReadListener) {
        if (context != null && intent != null) {
            CardReadCallbackHolder.getInstance().setListener(cardReadListener);
            ReadCardActivity.start(context, intent);
        }

    }
}
