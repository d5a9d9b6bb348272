/*
 * Holds one process-wide mutable list of Views, reachable through the singleton and the static
 * getter, which returns the live list itself.
 */
package com.talnerel.wallet.util;

import android.view.View;

import java.util.LinkedList;

import kotlin.Metadata;

@Metadata
public final class ViewRegistry {
    public static final ViewRegistry INSTANCE = new ViewRegistry();
    private static LinkedList<View> views = new LinkedList<>();

    private ViewRegistry() {
    }

    public static LinkedList<View> getViews() {
        return views;
    }
}
