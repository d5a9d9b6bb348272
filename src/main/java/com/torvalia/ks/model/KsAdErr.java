/*
 * Immutable value pairing an integer error code with a message, where two instances are equal when
 * both code and message match and two null messages count as equal.
 */
package com.torvalia.ks.model;

public class KsAdErr {

    public KsAdErr(int code, String message) {
        this.code = code;
        this.message = message;
    }

    final int code;
    final String message;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KsAdErr err = (KsAdErr) o;

        if (code != err.code) return false;
        return message != null ? message.equals(err.message) : err.message == null;
    }

    @Override
    public int hashCode() {
        int result = code;
        // A null message adds 0, so the hash is then just 31 times the code.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }


}
