/*
 * Static helpers that treat a null collection or map as empty and run a consumer over elements,
 * either directly or over a snapshot copy so the consumer may change the source while iterating. A
 * null consumer makes each iterating helper return without doing anything, but a null collection
 * or map passed to them throws NullPointerException.
 */
package com.torvalia.adsdk.lib.utils;

import androidx.core.util.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class CollectionsUtils {

    private CollectionsUtils() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean isEmpty(Collection c) {
        boolean ret = false;
        if (c == null || c.isEmpty()) {
            ret = true;
        }
        return ret;
    }

    public static boolean isEmpty(Map m) {
        boolean ret = false;
        if (m == null || m.isEmpty()) {
            ret = true;
        }
        return ret;
    }

    public static <T> void list(Collection<T> c, Consumer<T> tConsumer) {
        // java 方式 传递consumer参数在  foreach后 不能为null
        if (tConsumer == null) {
            return;
        }

        // Changing c inside the consumer can throw ConcurrentModificationException on fail-fast
        // collections; copyAndList avoids this.
        for (T t : c) {
            tConsumer.accept(t);
        }
    }

    public static <T> void listForNotNull(Collection<T> c, Consumer<T> tConsumer) {
        if (tConsumer == null) {
            return;
        }

        for (T t : c) {
            if (t == null) {
                continue;
            }
            tConsumer.accept(t);
        }
    }

    /**
     * 拷贝快照后遍历，回调中可修改原集合
     */
    public static <T> void copyAndList(Collection<T> c, Consumer<T> tConsumer) {
        if (tConsumer == null) {
            return;
        }
        // The snapshot is taken once, so elements the consumer adds are not visited and elements
        // it removes still are.
        Collection<T> cc = new ArrayList<>();
        cc.addAll(c);
        for (T t : cc) {
            tConsumer.accept(t);
        }
    }

    /**
     * 拷贝快照后遍历，回调中可修改原集合
     */
    public static <Key, Value> void copyAndMap(Map<Key, Value> m, Consumer<Map.Entry<Key, Value>> consumer) {
        if (consumer == null) {
            return;
        }

        // LinkedHashMap keeps the source's iteration order; the entries belong to the copy, so
        // Entry.setValue changes the copy and not m.
        Map<Key, Value> mm = new LinkedHashMap<>();
        mm.putAll(m);
        for (Map.Entry<Key, Value> entry : mm.entrySet()) {
            consumer.accept(entry);
        }
    }
}
