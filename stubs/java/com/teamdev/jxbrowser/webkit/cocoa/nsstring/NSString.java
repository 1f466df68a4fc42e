/*
 * Stand-in for Foundation's NSString: the object behind the handle is a Java String.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsstring;

import com.jniwrapper.CString;
import com.jniwrapper.NativeMemory;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSData;

import java.nio.charset.StandardCharsets;

public class NSString extends Id {

    public NSString(String string) {
        super(NativeMemory.put(string));
    }

    public NSString(Pointer pointer) {
        super(pointer);
    }

    /**
     * The string; its value is null for nil.
     */
    public CString UTF8String() {
        return new CString((String)object());
    }

    /**
     * The string's bytes; every encoding is UTF-8 here.
     */
    public NSData dataUsingEncoding(NSStringEncoding encoding) {
        return new NSData(of(((String)object()).getBytes(StandardCharsets.UTF_8)));
    }
}
