/*
 * Receives native WebKit frame-load, policy and download callbacks as raw pointer values, wraps
 * them in Cocoa objects to read strings, and hands the results to the firing and dialog methods of
 * Events. The startFrame field pairs the first provisional load start with that same frame's
 * finish, so one begin and one complete event are fired per tracked load. Navigation and MIME-type
 * policy calls defer to an optional WebPolicyDelegate. Downloads go through an optional
 * DownloadHandler, with per-download state kept in pendingTransactions.
 */
package com.teamdev.jxbrowser.webkit.events;

import com.jniwrapper.Pointer;
import com.teamdev.jxbrowser.safari.DownloadHandler;
import com.teamdev.jxbrowser.safari.DownloadTransaction;
import com.teamdev.jxbrowser.webkit.WebPolicyDelegate;
import com.teamdev.jxbrowser.webkit.cocoa.Id;
import com.teamdev.jxbrowser.webkit.cocoa.nserror.NSError;
import com.teamdev.jxbrowser.webkit.cocoa.nserror.URLErrorCodes;
import com.teamdev.jxbrowser.webkit.cocoa.nsstring.NSString;
import com.teamdev.jxbrowser.webkit.cocoa.nsurl.NSURL;
import com.teamdev.jxbrowser.webkit.cocoa.nsurlrequest.NSURLRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameLoadEvents extends Events {
    private static final Logger LOG = LoggerFactory.getLogger(FrameLoadEvents.class);

    /**
     * A value of -1 means no load is tracked; otherwise it holds the frame whose provisional start
     * fired the current begin event.
     */
    private long startFrame = -1;
    private WebPolicyDelegate policyDelegate;
    private DownloadHandler downloadHandler;
    /**
     * Keyed by the native download id; an entry lives from an allowed destination decision until
     * the download finishes or fails.
     */
    private final Map<Long, DownloadTransaction> pendingTransactions = new HashMap<Long, DownloadTransaction>();

    public DownloadHandler getDownloadHandler() {
        return downloadHandler;
    }

    public void setDownloadHandler(final DownloadHandler downloadHandler) {
        this.downloadHandler = downloadHandler;
    }

    public void didStartProvisionalLoad(long context, final long frame) {
        // Starts from other frames while a load is tracked are ignored. For example, frame A
        // starts (startFrame = A, begin fired), frame B starts (ignored), B finishes (ignored),
        // then A finishes, which fires complete and resets startFrame to -1.
        if (startFrame == -1) {
            startFrame = frame;
            fireDownloadBegin();
        }
    }

    public void didFinishLoad(long context, long frame, long statusCode, long descriptionRef) {
        if (frame == startFrame) {
            startFrame = -1;
            NSString description = new NSString(new Pointer.Void(descriptionRef));
            String statusCodeDescription = description.UTF8String().toString();
            fireDownloadComplete(statusCode, statusCodeDescription);
        }
    }

    public void didReceiveTitle(long context, long titleRef, long extra) {
        try {
            NSString title = new NSString(new Pointer.Void(titleRef));
            // An error while reading the native string is logged, and no title event is fired.
            fireTitleChangeEvent(title.UTF8String().getValue());
        } catch (Exception e) {
            LOG.error("Cannot get title", e);
        }
    }

    public void didFailProvisionalLoadWithError(long errorRef) {
        NSError error = new NSError(new Pointer.Void(errorRef));
        long code = error.code().getValue();
        String domain = error.domain().UTF8String().toString();
        fireNavigationErrorOccurred(code, error.localizedDescription().UTF8String().toString());
        // The error event is fired for every failure first. Only URL-domain certificate errors,
        // with codes from NSURLErrorServerCertificateNotYetValid up to
        // NSURLErrorServerCertificateHasBadDate inclusive, go on to offer the certificate dialog
        // for the failing URL.
        if (domain.equals("NSURLErrorDomain") && code <= URLErrorCodes.NSURLErrorServerCertificateHasBadDate.getCode()
            && code >= URLErrorCodes.NSURLErrorServerCertificateNotYetValid.getCode()) {
            Id failingUrlId = error.userInfo().objectForKey(new NSString("NSErrorFailingURLKey"));
            NSURL url = new NSURL(failingUrlId);
            showCertificate(new NSString(url.absoluteString()).UTF8String().toString());
        }
    }

    public void didProgressChanged(long context, double progress) {
        // Scales the fraction to a whole percentage by truncation, so 0.456 becomes 45.
        fireProgressChanged((long)(progress * 100));
    }

    public boolean decidePolicyForNavigationAction(long context, long requestRef, long extra) {
        // Without a delegate, every navigation is allowed.
        if (policyDelegate != null) {
            NSURLRequest request = new NSURLRequest(new Pointer.Void(requestRef));
            String url = new NSString(request.URL().absoluteString()).UTF8String().getValue();
            return policyDelegate.allowNavigation(url);
        }
        return true;
    }

    public boolean decidePolicyForMIMEType(long mimeTypeRef, long requestRef, long extra) {
        // Likewise, every MIME type is allowed when no delegate is set.
        if (policyDelegate != null) {
            String mimeType = new NSString(new Pointer.Void(mimeTypeRef)).UTF8String().getValue();
            NSURLRequest request = new NSURLRequest(new Pointer.Void(requestRef));
            String url = new NSString(request.URL().absoluteString()).UTF8String().getValue();
            return policyDelegate.allowMimeType(mimeType, url);
        }
        return true;
    }

    public void handleEvent(long event, long listenerId) {
        DOMEventHandler domEventHandler = getDomEventHandler();
        if (domEventHandler != null) {
            domEventHandler.handleEvent(event, listenerId);
        }
    }

    public WebPolicyDelegate getWebPolicyDelegate() {
        return policyDelegate;
    }

    public void setWebPolicyDelegate(WebPolicyDelegate policyDelegate) {
        this.policyDelegate = policyDelegate;
    }

    /**
     * Returns the file name to use, or an empty string when no handler is set or the handler
     * refuses or throws; only an allowed download keeps a pending entry.
     */
    public String decideDestinationWithSuggestedFilename(long downloadId, final String path, final String suggestedFilename) {
        if (downloadHandler != null) {
            // A relative path resolves against the process's working directory.
            File file = new File(path);
            DownloadTransaction transaction = new DownloadTransaction(suggestedFilename, file.getAbsolutePath());
            // The transaction is stored before the handler is asked; a refused download drops it.
            pendingTransactions.put(downloadId, transaction);
            try {
                if (!downloadHandler.allowDownloadTransaction(transaction)) {
                    pendingTransactions.remove(downloadId);
                    return "";
                }
                // Returns the transaction's file name as it stands after the handler has seen it.
                return transaction.getFileName();
            } catch (final Exception e) {
                LOG.error("Unexpected exception in the allowDownloadTransaction() method.", e);
                pendingTransactions.remove(downloadId);
                return "";
            }
        }
        return "";
    }

    public void downloadDidBegin(long downloadId) {
    }

    public void downloadDidFinish(long downloadId) {
        // A download without a pending entry is not reported to the handler.
        if (downloadHandler != null && pendingTransactions.containsKey(downloadId)) {
            DownloadTransaction transaction = pendingTransactions.remove(downloadId);
            try {
                downloadHandler.downloadFinished(transaction);
            } catch (final Exception e) {
                LOG.error("Unexpected exception in the downloadFinished() method.", e);
            }
        }
    }

    public void downloadDidFailWithError(long downloadId, long errorRef) {
        // A failed download is dropped without telling the handler.
        pendingTransactions.remove(downloadId);
    }
}
