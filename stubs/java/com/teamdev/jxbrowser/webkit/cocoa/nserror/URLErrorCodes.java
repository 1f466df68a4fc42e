/*
 * Stand-in for Foundation's NSURLErrorDomain codes, with Apple's values.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nserror;

public enum URLErrorCodes {
    NSURLErrorServerCertificateHasBadDate(-1201),
    NSURLErrorServerCertificateNotYetValid(-1204);

    private final long code;

    URLErrorCodes(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
