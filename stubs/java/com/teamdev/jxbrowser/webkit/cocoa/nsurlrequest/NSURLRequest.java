/*
 * Stand-in for Foundation's NSURLRequest: the object behind the handle is a mutable request
 * record, which the WebKit engine stand-in reads through the getters below.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nsdate.NSTimeInterval;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NSURLRequest extends Id {

    private static final Set<String> trustedHosts = new HashSet<String>();

    public NSURLRequest(Pointer pointer) {
        super(pointer);
    }

    public static NSURLRequest NSURLRequest_requestWithURL(NSURL url) {
        Record record = new Record();
        record.url = (String)url.object();
        return new NSURLRequest(of(record));
    }

    /**
     * Sets this request's URL and timeout and answers this request; HtmlUnit's cache decides by
     * the responses' headers, so the cache policy isn't kept.
     */
    public Id initWithURL(NSURL url, NSURLRequestCachePolicy cachePolicy, NSTimeInterval timeout) {
        record().url = (String)url.object();
        record().timeout = timeout.getValue();
        return this;
    }

    public NSURL URL() {
        return new NSURL(of(record().url));
    }

    /**
     * Whether loads from the host accept any server certificate, as Apple's private class method
     * of the same name sets it.
     */
    public void setAllowsAnyHTTPSCertificate(boolean allow, String host) {
        synchronized (trustedHosts) {
            if (allow) {
                trustedHosts.add(host);
            } else {
                trustedHosts.remove(host);
            }
        }
    }

    public static boolean allowsAnyHTTPSCertificate(String host) {
        synchronized (trustedHosts) {
            return trustedHosts.contains(host);
        }
    }

    public String url() {
        return record().url;
    }

    public String method() {
        return record().method;
    }

    public Map<String, String> headers() {
        return record().headers;
    }

    /**
     * The HTTP body, or null when there is none.
     */
    public byte[] body() {
        return record().body;
    }

    /**
     * The timeout in seconds.
     */
    public double timeout() {
        return record().timeout;
    }

    Record record() {
        return (Record)object();
    }

    static class Record {
        String url;
        String method = "GET";
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        byte[] body;
        double timeout = 60;
    }
}
