/*
 * Holds a final name/value pair for an API call; the name is trimmed and must be non-blank, and
 * the value may be anything, including null.
 */
package com.talnerel.wallet.lfocr.result.utils;

public class LFApiParameter {
    public final String name;
    public final Object value;

    /**
     * Package-private, so code outside this package builds pairs through LFApiParameterList; a
     * name of "  id " is stored as "id".
     */
    LFApiParameter(String name, Object value) throws IllegalArgumentException {
        if (name != null) {
            name = name.trim();
        }
        if (name == null || name.length() <= 0) {
            throw new IllegalArgumentException("The argument 'name' can NOT be NULL or BLANK.");
        }
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "LFApiParameter{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
