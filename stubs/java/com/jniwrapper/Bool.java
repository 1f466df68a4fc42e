/*
 * Stand-in for the native-call library's boolean return value.
 */
package com.jniwrapper;

public class Bool {

    private final boolean value;

    public Bool(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
