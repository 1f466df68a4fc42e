/*
 * Stand-in for Foundation's NSError: the object behind the handle is an error record.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nserror;

import com.jniwrapper.Int64;
import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdictionary.NSDictionary;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;

import java.util.HashMap;
import java.util.Map;

public class NSError extends Id {

    public NSError(Pointer pointer) {
        super(pointer);
    }

    /**
     * A new error whose user info maps NSErrorFailingURLKey to an NSURL of the failing URL.
     */
    public static NSError create(long code, String domain, String description, String failingUrl) {
        Map<String, Id> userInfo = new HashMap<String, Id>();
        userInfo.put("NSErrorFailingURLKey", NSURL.NSURL_URLWithString(failingUrl));
        return new NSError(of(new Record(code, domain, description, of(userInfo))));
    }

    public Int64 code() {
        return new Int64(record().code);
    }

    public NSString domain() {
        return new NSString(record().domain);
    }

    /**
     * Answers the description passed to create; Foundation instead takes NSLocalizedDescriptionKey
     * from the user info or builds a default text from the domain and code.
     */
    public NSString localizedDescription() {
        return new NSString(record().description);
    }

    public NSDictionary userInfo() {
        return new NSDictionary(record().userInfo);
    }

    private Record record() {
        return (Record)object();
    }

    private static class Record {
        final long code;
        final String domain;
        final String description;
        final Id userInfo;

        Record(long code, String domain, String description, Id userInfo) {
            this.code = code;
            this.domain = domain;
            this.description = description;
            this.userInfo = userInfo;
        }
    }
}
