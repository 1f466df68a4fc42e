/*
 * Stand-in for Cocoa's id: a reference to an Objective-C object, here a NativeMemory handle of
 * the Java object that plays it.
 */
package com.teamdev.jxbrowser.webkit.cocoa;

import com.jniwrapper.NativeMemory;
import com.jniwrapper.Pointer;

public class Id extends Pointer.Void {

    public Id() {
        super(0);
    }

    public Id(long value) {
        super(value);
    }

    public Id(Pointer pointer) {
        super(pointer.getValue());
    }

    /**
     * The Java object behind this reference, or null for nil.
     */
    public Object object() {
        return NativeMemory.get(getValue());
    }

    /**
     * Stores a Java object as a new Cocoa object and answers its reference.
     */
    public static Id of(Object object) {
        return new Id(NativeMemory.put(object));
    }

    public void release() {
        NativeMemory.free(getValue());
    }
}
