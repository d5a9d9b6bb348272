// Stand-in for the secure-input keyboard SDK field com.lorvatix.mobile.sipedit.SipEditText (the
// vendor SDK isn't served). It is a plain EditText typed through the system keyboard: the keyboard
// type picks the input type, the maximum length is enforced while typing, and with the encrypt
// state off (all the app's callers) getText() is the typed password itself. The other settings
// (sound, animation, key order, cipher, output type) only concern the vendor's own keyboard and are
// kept as given.
package com.lorvatix.mobile.sipedit;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lorvatix.mobile.sipkeyboard.DisorderType;
import com.lorvatix.mobile.sipkeyboard.SIPKeyboardType;

public class SipEditText extends EditText {
    private int decimalPrecision;
    private boolean lastCharacterShown;
    private boolean keyAnimation;
    private boolean encryptState = true;
    private boolean hasButtonClickSound = true;
    private boolean outsideDisappear;
    private SIPKeyboardType sipKeyboardType = SIPKeyboardType.QWERT_KEYBOARD;
    private int outputValueType;
    private int cipherType;
    private DisorderType disorderType = DisorderType.NONE;
    private int passwordMaxLength = Integer.MAX_VALUE;
    private int passwordMinLength;

    public SipEditText(Context context) {
        super(context);
        applyKeyboardType();
    }

    public SipEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyKeyboardType();
    }

    public SipEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyKeyboardType();
    }

    private void applyKeyboardType() {
        int type;
        switch (sipKeyboardType) {
            case NUMBER_KEYBOARD:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
                break;
            case NUMBER_DECIMAL_KEYBOARD:
                type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case IDENTITY_KEYBOARD:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                break;
            default:
                type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
        }
        setInputType(type);
    }

    /** Empties the field, as the vendor keyboard's clear key does. */
    public void clear() {
        setText("");
    }

    public int getDecimalPrecision() {
        return decimalPrecision;
    }

    public void setDecimalPrecision(int decimalPrecision) {
        this.decimalPrecision = decimalPrecision;
    }

    public boolean isLastCharacterShown() {
        return lastCharacterShown;
    }

    public void setLastCharacterShown(boolean lastCharacterShown) {
        this.lastCharacterShown = lastCharacterShown;
    }

    public boolean getKeyAnimation() {
        return keyAnimation;
    }

    public void setKeyAnimation(boolean keyAnimation) {
        this.keyAnimation = keyAnimation;
    }

    public boolean getEncryptState() {
        return encryptState;
    }

    public void setEncryptState(boolean encryptState) {
        this.encryptState = encryptState;
    }

    public void setHasButtonClickSound(boolean hasButtonClickSound) {
        this.hasButtonClickSound = hasButtonClickSound;
        setSoundEffectsEnabled(hasButtonClickSound);
    }

    public void setOutsideDisappear(boolean outsideDisappear) {
        this.outsideDisappear = outsideDisappear;
    }

    public SIPKeyboardType getSipKeyboardType() {
        return sipKeyboardType;
    }

    public void setSipKeyboardType(SIPKeyboardType sipKeyboardType) {
        this.sipKeyboardType = sipKeyboardType;
        applyKeyboardType();
    }

    public void setOutputValueType(int outputValueType) {
        this.outputValueType = outputValueType;
    }

    public void setCipherType(int cipherType) {
        this.cipherType = cipherType;
    }

    public void setDisorderType(DisorderType disorderType) {
        this.disorderType = disorderType;
    }

    public void setPasswordMaxLength(int passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordMaxLength)});
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }
}
