// Stand-in for the Landi reader SDK model class com.landicorp.mpos.reader.model.MPosContext: the
// application context the SDK keeps.
package com.landicorp.mpos.reader.model;

import android.content.Context;

public class MPosContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext() != null ? c.getApplicationContext() : c;
    }

    public static Context getContext() {
        return context;
    }
}
