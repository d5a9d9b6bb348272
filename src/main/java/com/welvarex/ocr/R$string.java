/*
 * Holds one int resource ID constant, app_name, in an uninstantiable class.
 */
package com.welvarex.ocr;

public final class R$string {
    public static final int app_name = 2131886157;

    private R$string() {
    }
}
