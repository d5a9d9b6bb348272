/*
 * Wraps one private SharedPreferences file named "TestPreference" in typed put and get methods.
 * Each put commits synchronously, so the value is stored when the call returns. Each get returns
 * defValue when the key is absent.
 */
package com.landicorp.file;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    Context context;
    SharedPreferences prefs;
    /**
     * One Editor is created in the constructor and reused for every put. commit writes out and
     * clears its pending change, so edits never pile up across calls.
     */
    SharedPreferences.Editor editor;

    public PrefsHelper(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("TestPreference", context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putFloat(String key, float value){
        editor.putFloat(key,value);
        editor.commit();
    }

    public void putInt(String key, int value){
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value){
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value){
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value){
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * Reading a key that was stored under another type throws ClassCastException, as
     * SharedPreferences does.
     */
    public float getFloat(String key, float defValue){
        return prefs.getFloat(key, defValue);
    }

    public int getInt(String key, int defValue){
        return prefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue){
        return prefs.getLong(key, defValue);
    }

    public String getString(String key, String defValue){
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue){
        return prefs.getBoolean(key, defValue);
    }
}
