package com.talnerel.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;
import java.util.Map;

/**
 * The base of the older screens: the app's BaseActivity with the helpers those screens call
 * (start a screen with a map of extras, back).
 */
public class BaseActivity extends com.talnerel.base.activity.BaseActivity {

    /** Starts a screen with the map's entries as extras (texts, numbers, flags or other serializable values). */
    public static void toActivity(Context context, Class<?> cls, Map<String, ?> params) {
        Bundle extras = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                Object v = e.getValue();
                if (v == null || v instanceof String) {
                    extras.putString(e.getKey(), (String) v);
                } else if (v instanceof Integer) {
                    extras.putInt(e.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    extras.putLong(e.getKey(), (Long) v);
                } else if (v instanceof Boolean) {
                    extras.putBoolean(e.getKey(), (Boolean) v);
                } else if (v instanceof Double) {
                    extras.putDouble(e.getKey(), (Double) v);
                } else if (v instanceof Serializable) {
                    extras.putSerializable(e.getKey(), (Serializable) v);
                } else {
                    extras.putString(e.getKey(), String.valueOf(v));
                }
            }
        }
        toActivity(context, cls, extras);
    }

    public static void toActivity(Context context, Class<?> cls) {
        toActivity(context, cls, (Bundle) null);
    }

    public void onBack() {
        finish();
    }
}
