/*
 * Checked IOException that carries only a message string.
 */
package com.talnerel.wallet.util;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException ( String s ){
        super(s);
    }
}
