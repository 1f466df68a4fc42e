/*
 * Stand-in for Foundation's NSURL: the object behind the handle is the URL's Java String.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsurl;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;

import java.net.MalformedURLException;
import java.net.URL;

public class NSURL extends Id {

    public NSURL(Pointer pointer) {
        super(pointer);
    }

    public static NSURL NSURL_URLWithString(String url) {
        return new NSURL(of(url));
    }

    /**
     * The host name, empty when the URL has none (a file: URL, an empty or a malformed one).
     */
    public NSString host() {
        try {
            return new NSString(new URL((String)object()).getHost());
        } catch (MalformedURLException e) {
            return new NSString("");
        }
    }

    public NSString absoluteString() {
        return new NSString((String)object());
    }
}
