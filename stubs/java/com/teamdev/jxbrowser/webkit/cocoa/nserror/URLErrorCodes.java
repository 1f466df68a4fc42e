/*
 * Stand-in for Foundation's NSURLErrorDomain codes, with Apple's values.
 */
package com.teamdev.jxbrowser.webkit.cocoa.nserror;

public enum URLErrorCodes {
    NSURLErrorUnknown(-1),
    NSURLErrorTimedOut(-1001),
    NSURLErrorCannotFindHost(-1003),
    NSURLErrorCannotConnectToHost(-1004),
    NSURLErrorServerCertificateHasBadDate(-1201),
    NSURLErrorServerCertificateUntrusted(-1202),
    NSURLErrorServerCertificateHasUnknownRoot(-1203),
    NSURLErrorServerCertificateNotYetValid(-1204);

    private final long code;

    URLErrorCodes(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
