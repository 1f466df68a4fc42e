/*
 * Stand-in for the native-call library's integer return value.
 */
package com.jniwrapper;

public class Int64 {

    private final long value;

    public Int64(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
