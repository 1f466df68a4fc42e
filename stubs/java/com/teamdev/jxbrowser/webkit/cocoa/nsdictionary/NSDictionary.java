/*
 * Stand-in for Foundation's NSDictionary with string keys: the object behind the handle is a
 * Map from the key to the value's reference.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsdictionary;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

import java.util.Map;

public class NSDictionary extends Id {

    public NSDictionary(Pointer pointer) {
        super(pointer);
    }

    /**
     * The value for the key, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public Id objectForKey(NSString key) {
        return ((Map<String, Id>)object()).get(key.UTF8String().getValue());
    }
}
