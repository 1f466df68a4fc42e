/*
 * Stand-in for the native-call library's pointer type: a long handle into NativeMemory.
 */
package com.jniwrapper;

/**
 * A handle into NativeMemory.
 */
public class Pointer {

    private long value;

    public Pointer(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    /**
     * The pointer to untyped memory, as the bindings receive raw handles.
     */
    public static class Void extends Pointer {

        public Void(long value) {
            super(value);
        }
    }
}
