/*
 * Stand-in for Foundation's NSData: the object behind the handle is a byte array (for
 * NSMutableData a growing buffer).
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsdata;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

import java.io.ByteArrayOutputStream;

public class NSData extends Id {

    public NSData(Pointer pointer) {
        super(pointer);
    }

    /**
     * A copy of the bytes of a mutable data, else the bytes themselves.
     */
    public byte[] byteArray() {
        Object object = object();
        return object instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream)object).toByteArray() : (byte[])object;
    }
}
