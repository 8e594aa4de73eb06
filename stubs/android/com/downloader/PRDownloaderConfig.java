// Stand-in for PRDownloader (com.downloader), not served by any registry.
// The download timeouts, in milliseconds.
package com.downloader;

/**
 * Holds only the two timeouts; the library's config also takes settings such as a user agent and
 * database use.
 */
public final class PRDownloaderConfig {

    private final int readTimeout;
    private final int connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        readTimeout = builder.readTimeout;
        connectTimeout = builder.connectTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    int getReadTimeout() {
        return readTimeout;
    }

    int getConnectTimeout() {
        return connectTimeout;
    }

    public static final class Builder {

        private int readTimeout = 20_000;
        private int connectTimeout = 20_000;

        Builder() {
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(this);
        }
    }
}
