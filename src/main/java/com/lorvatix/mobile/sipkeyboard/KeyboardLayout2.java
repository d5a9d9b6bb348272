/*
 * Holds the per-key parallel arrays for one keyboard type, built by static factories from a fixed
 * table in SipKeyboardResources. Each factory scales the X offsets and weights by screenWidth and
 * the Y offsets and hint sizes by screenHeight through scaleFloats. It then fills the last two
 * slots from the table's own scaleKeyWidths and scaleKeyHeights. The constructor is private, so
 * the five factories are the only way to get an instance; KeyModelBuilder then reads the arrays by
 * index.
 */
package com.lorvatix.mobile.sipkeyboard;

/**
 * Scaled layout arrays for one keyboard type.
 */
class KeyboardLayout2 {
    /**
     * KeyModelBuilder branches on this value, testing for NUMBER_KEYBOARD, NUMBER_DECIMAL_KEYBOARD
     * and IDENTITY_KEYBOARD and styling every other type through its default cases.
     */
    final SIPKeyboardType type;
    /**
     * Taken straight from the resource table and not scaled, so this field refers to that static
     * array itself. Writing into it would change every layout built from the same table.
     */
    final int[] keyCodes;
    /**
     * Entry i of each array describes the key whose code is keyCodes[i]; KeyModelBuilder relies on
     * that pairing.
     */
    final float[] keyXs;
    final float[] keyYs;
    final float[] keyWidths;
    final float[] keyHeights;
    /**
     * Every factory fills this slot with the result of the table's scaleKeyWidths.
     */
    final int[] keyTextSizes;
    /**
     * Every factory fills this slot with the result of the table's scaleKeyHeights.
     */
    final int[] keyTextColors;

    /**
     * Stores every array by reference with no length check, so mismatched table lengths show up
     * only later, when KeyModelBuilder indexes past the end of a shorter array.
     */
    private KeyboardLayout2(
        SIPKeyboardType type,
        int[] keyCodes,
        float[] keyXs,
        float[] keyYs,
        float[] keyWidths,
        float[] keyHeights,
        int[] keyTextSizes,
        int[] keyTextColors) {
        this.type = type;
        this.keyCodes = keyCodes;
        this.keyXs = keyXs;
        this.keyYs = keyYs;
        this.keyWidths = keyWidths;
        this.keyHeights = keyHeights;
        this.keyTextSizes = keyTextSizes;
        this.keyTextColors = keyTextColors;
    }

    /**
     * Passes the screen width and height on to scaleKeyWidths and scaleKeyHeights, as
     * createSymbolLayout does, on top of the four scaleFloats calls.
     */
    static KeyboardLayout2 createQwertyLayout(int screenWidth, int screenHeight) {
        return new KeyboardLayout2(
            SIPKeyboardType.QWERT_KEYBOARD,
            SipKeyboardResources.LetterKeyLayout.keyCodes,
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.LetterKeyLayout.keyOffsetsX),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.LetterKeyLayout.keyOffsetsY),
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.LetterKeyLayout.keyWeights),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.LetterKeyLayout.keyHintSizes),
            SipKeyboardResources.LetterKeyLayout.scaleKeyWidths(screenWidth),
            SipKeyboardResources.LetterKeyLayout.scaleKeyHeights(screenHeight));
    }

    /**
     * Unlike the letter and symbol factories, this one passes 0 to scaleKeyWidths and
     * scaleKeyHeights rather than the screen dimensions.
     */
    static KeyboardLayout2 createNumberLayout(int screenWidth, int screenHeight) {
        return new KeyboardLayout2(
            SIPKeyboardType.NUMBER_KEYBOARD,
            SipKeyboardResources.PinKeyLayout.keyCodes,
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.PinKeyLayout.keyOffsetsX),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.PinKeyLayout.keyOffsetsY),
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.PinKeyLayout.keyWeights),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.PinKeyLayout.keyHintSizes),
            SipKeyboardResources.PinKeyLayout.scaleKeyWidths(0),
            SipKeyboardResources.PinKeyLayout.scaleKeyHeights(0));
    }

    /**
     * Tagged NUMBER_DECIMAL_KEYBOARD, so its code -3 keys get deleteBackgrounds and its code 10
     * keys get no background array in KeyModelBuilder.
     */
    static KeyboardLayout2 createDecimalLayout(int screenWidth, int screenHeight) {
        return new KeyboardLayout2(
            SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD,
            SipKeyboardResources.DecimalKeyLayout.keyCodes,
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.DecimalKeyLayout.keyOffsetsX),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.DecimalKeyLayout.keyOffsetsY),
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.DecimalKeyLayout.keyWeights),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.DecimalKeyLayout.keyHintSizes),
            SipKeyboardResources.DecimalKeyLayout.scaleKeyWidths(0),
            SipKeyboardResources.DecimalKeyLayout.scaleKeyHeights(0));
    }

    /**
     * Uses the NumericKeyLayoutX table under the IDENTITY_KEYBOARD type, which KeyModelBuilder
     * styles the same way as the decimal layout. It also passes 0 to the last two scaling calls.
     */
    static KeyboardLayout2 createIdentityLayout(int screenWidth, int screenHeight) {
        return new KeyboardLayout2(
            SIPKeyboardType.IDENTITY_KEYBOARD,
            SipKeyboardResources.NumericKeyLayoutX.keyCodes,
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.NumericKeyLayoutX.keyOffsetsX),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.NumericKeyLayoutX.keyOffsetsY),
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.NumericKeyLayoutX.keyWeights),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.NumericKeyLayoutX.keyHintSizes),
            SipKeyboardResources.NumericKeyLayoutX.scaleKeyWidths(0),
            SipKeyboardResources.NumericKeyLayoutX.scaleKeyHeights(0));
    }

    /**
     * Tagged SYMBOL_KEYBOARD, which KeyModelBuilder styles through the same default branches as
     * the letter layout.
     */
    static KeyboardLayout2 createSymbolLayout(int screenWidth, int screenHeight) {
        return new KeyboardLayout2(
            SIPKeyboardType.SYMBOL_KEYBOARD,
            SipKeyboardResources.SymbolKeyLayout.keyCodes,
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.SymbolKeyLayout.keyOffsetsX),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.SymbolKeyLayout.keyOffsetsY),
            SipKeyboardResources.scaleFloats(screenWidth,
                SipKeyboardResources.SymbolKeyLayout.keyWeights),
            SipKeyboardResources.scaleFloats(screenHeight,
                SipKeyboardResources.SymbolKeyLayout.keyHintSizes),
            SipKeyboardResources.SymbolKeyLayout.scaleKeyWidths(screenWidth),
            SipKeyboardResources.SymbolKeyLayout.scaleKeyHeights(screenHeight));
    }
}
