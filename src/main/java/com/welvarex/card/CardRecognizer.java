/*
 * Base for recognizers: the constructor stores the context and calls the subclass's verifyLicense
 * with WelvarexID_OCR.lic, throwing RecognizerInitFailException on false, so construction succeeds
 * only after a passing check. verifyLicense runs before subclass field initializers. Subclasses
 * supply recognize, recognizeAsync with a RecognizeCallback, and release.
 */
package com.welvarex.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.welvarex.ocr.card.Card;

public abstract class CardRecognizer {
    protected Context context;

    public CardRecognizer(Context context) throws RecognizerInitFailException {
        this.context = context;
        checkLicense();
    }

    private void checkLicense() throws RecognizerInitFailException {
        if (!verifyLicense("WelvarexID_OCR.lic"))
            throw new RecognizerInitFailException();
    }

    public abstract byte[] recognize(byte[] data, Rect clipRect, int width, int height);

    protected abstract void recognizeAsync(byte[] data, int width, int height, Rect clipRect, boolean portrait, boolean returnCardImage, RecognizeCallback callback);

    protected abstract void release();

    public Context getContext() {
        return context;
    }

    protected abstract boolean verifyLicense(String license);

    public interface RecognizeCallback {
        void onRecognized(Card card, Bitmap cardImage);
    }
}
