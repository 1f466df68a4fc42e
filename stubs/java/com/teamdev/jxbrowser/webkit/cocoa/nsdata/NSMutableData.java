/*
 * Stand-in for Foundation's NSMutableData: the object behind the handle is a ByteArrayOutputStream.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsdata;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;

import java.io.ByteArrayOutputStream;

public class NSMutableData extends NSData {

    public NSMutableData(Pointer pointer) {
        super(pointer);
    }

    public static Id NSMutableData_data() {
        return of(new ByteArrayOutputStream());
    }

    public void appendData(NSData data) {
        byte[] bytes = data.byteArray();
        ((ByteArrayOutputStream)object()).write(bytes, 0, bytes.length);
    }
}
