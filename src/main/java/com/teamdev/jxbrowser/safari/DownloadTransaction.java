package com.teamdev.jxbrowser.safari;

/**
 * A requested download: the name that the server suggests and the file the data goes to, which
 * a {@link DownloadHandler} may change before allowing the download.
 */
public class DownloadTransaction {

    private final String suggestedFileName;
    /**
     * Mutable so that a DownloadHandler can redirect the data; suggestedFileName stays as the
     * server sent it.
     */
    private String fileName;

    public DownloadTransaction(String suggestedFileName, String fileName) {
        this.suggestedFileName = suggestedFileName;
        this.fileName = fileName;
    }

    public String getSuggestedFileName() {
        return suggestedFileName;
    }

    /**
     * Returns the absolute path of the destination file.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Stored unchecked; getFileName answers it as an absolute path, so give one.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
