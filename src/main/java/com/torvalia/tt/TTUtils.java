/*
 * Static helpers that take a Context or a Signature plus a string; each method only builds a local
 * message string from its arguments and returns null.
 */
package com.torvalia.tt;

import android.content.Context;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.HashMap;

public class TTUtils {
    /**
     * Static map from a string key to a list of strings, shared by every caller in the process.
     */
    private static HashMap<String, ArrayList<String>> sessionCache = new HashMap();
    private static Signature[] getSignatures(Context context, String str) {
        String message = "Method b SIGNATURE => " + context + "  " + str;
        return null;
    }

    private static String getSignatureString(Signature signature, String str) {
        String message = "Method a SIGNATURE => " + signature + "  " + str;
        return null;
    }

    public static String getContextInfo(Context context) {
        String message = "Method a STRING => " + context;
        return null;
    }
    public static ArrayList<String> getStringList(Context context, String str) {
        String message = "Method a STRING => " + context + "  " + str;
        return null;
    }
}
