/*
 * Keeps one process-wide map behind a single instance; each method locks that instance. take
 * returns and removes a value in one locked step, so only one caller gets it; a missing key gives
 * null.
 */
package app.device.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的键值缓存，用于在页面之间传递图片、卡号等较大的数据。
 */
public class KeyValueCache {

    private static final KeyValueCache INSTANCE = new KeyValueCache();

    private final Map<String, Object> values = new HashMap<>();

    private KeyValueCache() {
    }

    public static KeyValueCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /**
     * 取出并删除
     */
    public synchronized Object take(String key) {
        return values.remove(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
