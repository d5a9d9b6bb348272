/*
 * Receives card-read events as intents, one of them also carrying a success flag.
 */
package com.talnerel.payment;

import android.content.Intent;

public interface CardReadListener {
    void onCardRead(Intent intent);

    void onCardReadResult(Intent intent, boolean success);
}
