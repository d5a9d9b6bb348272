package com.talnerel.payment.data.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Values one payment hands from screen to screen (insurance, coupon holder, red-packet flags):
 * a process-wide map. get and getValue (put and putValue) are the same operation.
 */
public class ConfigStore {
    private static final ConfigStore INSTANCE = new ConfigStore();
    private static final Object NULL = new Object();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static ConfigStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value == null ? NULL : value);
    }

    public Object get(String key) {
        Object v = values.get(key);
        return v == NULL ? null : v;
    }

    public void putValue(String key, Object value) {
        put(key, value);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    /** Drops every value the last payment left. */
    public void clear() {
        values.clear();
    }

    /** A new payment starts with no values of the last one (the same as clear). */
    public void init() {
        clear();
    }
}
