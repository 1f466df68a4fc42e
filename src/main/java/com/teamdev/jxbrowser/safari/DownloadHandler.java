package com.teamdev.jxbrowser.safari;

/**
 * Allows to handle download requests.
 * You can use it to allow or deny particular download operation.
 *
 * You can use this class as in example below:
 *
 * <pre>
 * browser.setDownloadHandler(new DownloadHandler() {
 *     public boolean allowDownloadTransaction(
 *          DownloadTransaction transaction) {
 *          // return true to allow this transaction proceed.
 *          // return false to deny transaction
 *          return true;
 *     }
 *     public void downloadFinished(
 *          DownloadTransaction transaction) {
 *     }
 * });
 * </pre>
 *
 */
public interface DownloadHandler {

    /**
     * Notifies that the user has requested a start of a new download transaction.
     * This event is signaled right before the first file is downloaded.
     *
     * @param transaction  a transaction to allow or deny.
     *
     * @return Boolean true to proceed this download transaction false to deny it.
     */
    boolean allowDownloadTransaction(DownloadTransaction transaction);

    /**
     * Notifies that a download transaction was finished.
     * This event is signaled after the last file is downloaded.
     *
     * @param transaction  a downloaded transaction.
     */
    void downloadFinished(DownloadTransaction transaction);

}
