/*
 * Stand-in for the native-call library's C string return value.
 */
package com.jniwrapper;

public class CString {

    private final String value;

    public CString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
