// Stand-in for PRDownloader (com.downloader), not served by any registry.
// Downloads a URL over HTTP (HttpURLConnection) into dirPath/fileName on a background thread and
// reports the outcome to the listener on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PRDownloader {

    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context) {
        initialize(context, PRDownloaderConfig.newBuilder().build());
    }

    /** The timeouts of this config apply to every download started afterwards. */
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static Request download(String url, String dirPath, String fileName) {
        return new Request(url, new File(dirPath, fileName), config);
    }

    public static final class Request {

        private final String url;
        private final File file;
        private final PRDownloaderConfig config;

        Request(String url, File file, PRDownloaderConfig config) {
            this.url = url;
            this.file = file;
            this.config = config;
        }

        /** The request is complete once download() has its address and file. */
        public Request build() {
            return this;
        }

        /**
         * Returns nothing in this stub, whereas the library's start returns the download's id.
         */
        public void start(OnDownloadListener listener) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try {
                    fetch();
                    mainHandler.post(listener::onDownloadComplete);
                } catch (IOException | RuntimeException e) {
                    mainHandler.post(() -> listener.onError(new Error()));
                }
            }, "PRDownloader").start();
        }

        private void fetch() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } finally {
                connection.disconnect();
            }
        }
    }
}
