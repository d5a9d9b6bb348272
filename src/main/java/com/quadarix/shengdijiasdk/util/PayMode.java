/*
 * Defines two payment modes, with lookup by exact constant name and a copy of all values.
 */
package com.quadarix.shengdijiasdk.util;

public enum PayMode {
    PAY ,
    NOPAY;

    public static PayMode fromName ( final String name )
    {
        return Enum.valueOf ( PayMode.class, name );
    }
    public static PayMode[] allValues()
    {
        return values().clone ();
    }
}
