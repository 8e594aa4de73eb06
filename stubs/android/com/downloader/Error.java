// Stand-in for PRDownloader (com.downloader), not served by any registry.
// Handed to OnDownloadListener.onError when a download fails; callers read nothing from it.
package com.downloader;

public final class Error {

    Error() {
    }
}
