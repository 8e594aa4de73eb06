// Stand-in for PRDownloader (com.downloader), not served by any registry.
// Told on the main thread whether a download finished or failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
