/*
 * Callbacks for scan outcomes: init failure, recognized card with bitmaps, timeout.
 */
package com.welvarex.card;

import android.graphics.Bitmap;

import com.welvarex.ocr.card.Card;

public interface CardScanListener {
    void onInitFailed();

    void onCardRecognized(Card card, Bitmap frame, Bitmap cardImage);

    void onTimeout();
}
