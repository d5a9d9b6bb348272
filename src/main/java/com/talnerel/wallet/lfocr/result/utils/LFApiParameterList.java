/*
 * Ordered list of API parameters that adds name-based lookup and removal to ArrayList. Entries
 * come from the static factories or the chainable with, and each pair passes through
 * LFApiParameter's trim-and-check constructor. Duplicate names are kept; contains, getValue and
 * remove scan front to back and act on the first exact match.
 */
package com.talnerel.wallet.lfocr.result.utils;

import java.util.ArrayList;
import java.util.List;

public class LFApiParameterList extends ArrayList<LFApiParameter> {

    private static final long serialVersionUID = 3668948424416187047L;

    private LFApiParameterList() {
    }

    public static final LFApiParameterList create() {
        return new LFApiParameterList();
    }

    public static final LFApiParameterList createWith(String name, Object value) throws IllegalArgumentException {
        return new LFApiParameterList().with(name, value);
    }

    /**
     * Returns this list so calls chain, e.g. createWith("a", 1).with("b", 2).
     */
    public final LFApiParameterList with(String name, Object value) throws IllegalArgumentException {
        this.add(name, value);
        return this;
    }

    public final Boolean add(String name, Object value) throws IllegalArgumentException {
        return this.add(new LFApiParameter(name, value));
    }

    /**
     * 是否包含
     */
    public final boolean contains(String name) {
        for (LFApiParameter parameter : this) {
            if (parameter.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public Object getValue(String name) {
        for (LFApiParameter parameter : this) {
            if (parameter.name.equals(name)) {
                return parameter.value;
            }
        }
        return null;
    }

    /**
     * Removes only the first entry with this exact name; the break leaves the loop right after the
     * removal, before the iterator moves on over the changed list.
     */
    public void remove(String name) {
        for (LFApiParameter parameter : this) {
            if (parameter.name.equals(name)) {
                remove(parameter);
                break;
            }
        }
    }

    /**
     * Removes every entry whose name starts with the given prefix; matches are gathered first so
     * the list is never changed while it is being iterated.
     */
    public void removeContains(String name) {
        List<LFApiParameter> list = new ArrayList<>();
        for (LFApiParameter parameter : this) {
            if (parameter.name.startsWith(name)) {
                list.add(parameter);
            }
        }
        for (LFApiParameter parameter : list) {
            remove(parameter);
        }
    }
}
