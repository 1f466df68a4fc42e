/*
 * Stand-in for Foundation's NSMutableURLRequest: the same request record as NSURLRequest's.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdata.NSData;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;

public class NSMutableURLRequest extends NSURLRequest {

    public NSMutableURLRequest(Pointer pointer) {
        super(pointer);
    }

    public static Id NSMutableURLRequest_requestWithURL(NSURL url) {
        return new NSMutableURLRequest(NSURLRequest_requestWithURL(url));
    }

    public void setHTTPMethod(String method) {
        record().method = method;
    }

    /**
     * Adds the value to the header field, after a comma when the field already has one.
     */
    public void addValue_forHTTPHeaderField(String value, String field) {
        // Field names match case-sensitively here, unlike Foundation, which ignores their case.
        String old = record().headers.get(field);
        record().headers.put(field, old == null ? value : old + "," + value);
    }

    public void setHTTPBody(NSData body) {
        record().body = body.byteArray();
    }
}
