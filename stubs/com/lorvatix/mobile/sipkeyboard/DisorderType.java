// Stand-in for the secure-input keyboard SDK type com.lorvatix.mobile.sipkeyboard.DisorderType
// (the vendor SDK isn't served): whether the keys are shuffled; the app only asks for NONE.
package com.lorvatix.mobile.sipkeyboard;

public enum DisorderType {
    NONE
}
