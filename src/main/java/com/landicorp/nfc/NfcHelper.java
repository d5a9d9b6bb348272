/*
 * Wraps the context's default NfcAdapter. isNfcEnabled uses the public API, while the enable and
 * disable methods for NFC and NDEF push look up methods by name through reflection and invoke them
 * on the adapter. Any failure in that path, such as a missing method, a refused call or a null
 * adapter, is printed and reported as false.
 */
package com.landicorp.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import java.lang.reflect.Method;

public class NfcHelper {

    NfcAdapter adapter;
    Context context;

    public NfcHelper(Context context) {
        this.context = context;
        // getDefaultAdapter returns null on devices without NFC, so check hasAdapter before the
        // other calls.
        this.adapter = NfcAdapter.getDefaultAdapter(this.context);
    }

    /**
     * Needs a non-null adapter; a null one throws NullPointerException here rather than giving
     * false.
     */
    public boolean isNfcEnabled() {
        return adapter.isEnabled();
    }

    public NfcAdapter getAdapter() {
        return adapter;
    }

    public boolean hasAdapter() {
        return adapter != null;
    }

    /**
     * The result is the Boolean that the invoked method returns, and it is false when the lookup
     * or the call throws.
     */
    public boolean enableNfc() {
        Boolean enabled = false;
        try {
            Class<?> nfcAdapterClass = adapter.getClass();
            Method disableMethod = nfcAdapterClass.getMethod("enable");
            enabled = (Boolean) disableMethod.invoke(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public boolean disableNfc() {
        Boolean disabled = false;
        try {
            Class<?> nfcAdapterClass = adapter.getClass();
            Method disableMethod = nfcAdapterClass.getMethod("disable");
            disabled = (Boolean) disableMethod.invoke(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disabled;
    }

    public boolean enableNdefPush() {
        Boolean enabled = false;
        try {
            Class<?> nfcAdapterClass = adapter.getClass();
            Method disableMethod = nfcAdapterClass.getMethod("enableNdefPush");
            enabled = (Boolean) disableMethod.invoke(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    public boolean disableNdefPush() {
        Boolean disabled = false;
        try {
            Class<?> nfcAdapterClass = adapter.getClass();
            Method disableMethod = nfcAdapterClass.getMethod("disableNdefPush");
            disabled = (Boolean) disableMethod.invoke(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disabled;
    }
}
