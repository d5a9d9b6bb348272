/*
 * Turns a KeyboardLayout2 into one Key per entry of its keyCodes array, pairing each key's
 * geometry with backgrounds and labels from a KeyDrawables. buildKeys walks the indexes in order
 * and calls per-index helpers. The styling helpers branch first on the layout type and then on the
 * key code, so the same code can get different drawables, labels or sizes in the numeric layouts
 * than in the others.
 */
package com.lorvatix.mobile.sipkeyboard;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the key models of a KeyboardLayout2.
 */
class KeyModelBuilder {
    private final KeyboardLayout2 layout;
    private final KeyDrawables drawables;

    KeyModelBuilder(KeyboardLayout2 layout, KeyDrawables drawables) {
        this.layout = layout;
        this.drawables = drawables;
    }

    /**
     * Example: code -3 gets numberKeyPressedBackgrounds in NUMBER_KEYBOARD, deleteBackgrounds in
     * the decimal and identity layouts, and letterPressedBackgrounds elsewhere. Code 10 gets null
     * in the decimal and identity layouts, so Key receives a null array there.
     */
    private Drawable[] keyDrawables(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD) {
            int code = keyCode(i);
            return (code == -3 || code == 10)
                ? drawables.numberKeyPressedBackgrounds : drawables.numberKeyBackgrounds;
        }
        if (layout.type == SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD
            || layout.type == SIPKeyboardType.IDENTITY_KEYBOARD) {
            switch (keyCode(i)) {
                case -3:
                    return drawables.deleteBackgrounds;
                case 10:
                    return null;
                default:
                    return drawables.symbolBackgrounds;
            }
        }
        switch (keyCode(i)) {
            case -4:
            case -2:
                return drawables.shiftBackgrounds;
            case 32:
                return drawables.spaceBackgrounds;
            case -3:
            case -1:
                return drawables.letterPressedBackgrounds;
            case 10:
                return drawables.functionBackgrounds;
            default:
                return drawables.letterBackgrounds;
        }
    }

    /**
     * Every per-index helper reads the layout's parallel arrays with the same index. buildKeys
     * bounds i only by keyCodes.length, so each other array must be at least that long.
     */
    private int keyCode(int i) {
        return layout.keyCodes[i];
    }

    private float keyX(int i) {
        return layout.keyXs[i];
    }

    private float keyY(int i) {
        return layout.keyYs[i];
    }

    private float keyWidth(int i) {
        return layout.keyWidths[i];
    }

    private float keyHeight(int i) {
        return layout.keyHeights[i];
    }

    private int keyTextSize(int i) {
        return layout.keyTextSizes[i];
    }

    private int keyTextColor(int i) {
        return layout.keyTextColors[i];
    }

    private String keyLabel(int i) {
        return KeyLabels.labelFor(keyCode(i));
    }

    /**
     * In NUMBER_KEYBOARD, only code -3 gets a label, from numberLabels[0]. Elsewhere, codes -3, -1
     * and 32 get index 0 of their source and every other code gets null.
     */
    private String primaryLabel(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD) {
            return keyCode(i) == -3 ? drawables.numberLabels[0] : null;
        }
        switch (keyCode(i)) {
            case -3:
                return drawables.secondaryLabels[0];
            case -1:
                return drawables.primaryLabels[0];
            case 32:
                return drawables.keyIconBase64;
            default:
                return null;
        }
    }

    /**
     * Mirrors primaryLabel but reads index 1. Code 32 returns keyIconBase64 here as well.
     */
    private String secondaryLabel(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD) {
            return keyCode(i) == -3 ? drawables.numberLabels[1] : null;
        }
        switch (keyCode(i)) {
            case -3:
                return drawables.secondaryLabels[1];
            case -1:
                return drawables.primaryLabels[1];
            case 32:
                return drawables.keyIconBase64;
            default:
                return null;
        }
    }

    /**
     * Example: in NUMBER_KEYBOARD, code 10 gives 24 and every other code gives 30. Elsewhere,
     * codes -4, -2 and 10 give 20 and all others give 24.
     */
    private int keyHeightDp(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD) {
            return keyCode(i) == 10 ? 24 : 30;
        }
        int code = keyCode(i);
        return (code == -4 || code == -2 || code == 10) ? 20 : 24;
    }

    /**
     * Only code 10 outside the three numeric layouts gets white; every other key gets the dark
     * color.
     */
    private int normalTextColor(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD
            || layout.type == SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD
            || layout.type == SIPKeyboardType.IDENTITY_KEYBOARD) {
            return 0xFF38415D;
        }
        return keyCode(i) == 10 ? 0xFFFFFFFF : 0xFF38415D;
    }

    /**
     * Both paths return the same color, so every key gets it whatever its type or code.
     */
    private int pressedTextColor(int i) {
        if (layout.type == SIPKeyboardType.NUMBER_KEYBOARD
            || layout.type == SIPKeyboardType.NUMBER_DECIMAL_KEYBOARD
            || layout.type == SIPKeyboardType.IDENTITY_KEYBOARD) {
            return 0xFF38415D;
        }
        keyCode(i);
        return 0xFF38415D;
    }

    /**
     * Returns a new list in keyCodes order; an empty keyCodes array yields an empty list.
     */
    List<Key> buildKeys() {
        List<Key> list = new ArrayList<>();
        for (int i = 0; i < layout.keyCodes.length; i++) {
            Key key = new Key(
                keyX(i),
                keyY(i),
                keyWidth(i),
                keyHeight(i),
                keyTextSize(i),
                keyTextColor(i),
                keyLabel(i),
                primaryLabel(i),
                secondaryLabel(i),
                keyHeightDp(i),
                normalTextColor(i),
                pressedTextColor(i),
                keyCode(i),
                keyDrawables(i));
            list.add(key);
        }
        return list;
    }
}
