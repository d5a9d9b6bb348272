// Stand-in for the secure-input keyboard SDK type com.lorvatix.mobile.sipkeyboard.SIPKeyboardType
// (the vendor SDK isn't served): the keyboard layouts the app's callers name.
package com.lorvatix.mobile.sipkeyboard;

public enum SIPKeyboardType {
    QWERT_KEYBOARD,
    NUMBER_KEYBOARD,
    NUMBER_DECIMAL_KEYBOARD,
    IDENTITY_KEYBOARD,
    SYMBOL_KEYBOARD
}
