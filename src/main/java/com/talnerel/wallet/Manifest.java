/*
 * Exposes the app's custom permission name as a constant nested in a permission holder class.
 */
package com.talnerel.wallet;

public final class Manifest {

    public static final class permission {
        /**
         * 自定义jpush 接受权限
         */
        public static final java.lang.String JPUSH_MESSAGE = "com.talnerel.wallet.permission.JPUSH_MESSAGE";
    }
}
