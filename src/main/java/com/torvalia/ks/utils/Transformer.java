/*
 * Maps integer codes from the ad SDK to this library's values, with -1 for any code that has no
 * mapping.
 */
package com.torvalia.ks.utils;

public class Transformer {

    /**
     * Codes 2 to 5 pass through unchanged; any other code, such as 1, gives -1.
     */
    public static int ptgImageMode(int ksImageMode) {
        switch (ksImageMode) {
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
        }
        return -1;
    }

    /**
     * Codes 2 and 3 both give 1, 4 gives 0 and 5 gives 3.
     */
    public static int ptgInteractionType(int ksAdStyle) {
        switch (ksAdStyle) {
            case 2:
            case 3:
                return 1;
            case 4:
                return 0;
            case 5:
                return 3;
        }

        return -1;
    }
}
