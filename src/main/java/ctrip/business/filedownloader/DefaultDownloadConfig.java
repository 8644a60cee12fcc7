/*
 * Describes one download and is built through the nested Builder. FileDownloader reads the
 * package-private final fields directly. The builder's defaults are: resume on, Wi-Fi not
 * required, and no key, in which case the URL serves as the key.
 */
package ctrip.business.filedownloader;

/**
 * One download to queue: its URL, the key it is known by, where it goes, whether it waits for
 * Wi-Fi, whether a broken download goes on from where it stopped, and who is told.
 */
public class DefaultDownloadConfig {
    final String url;
    final String key;
    final boolean wifiOnly;
    final boolean resumeEnable;
    final FileTypePolicy fileTypePolicy;
    final DownloadCallback callback;

    private DefaultDownloadConfig(Builder builder) {
        this.url = builder.url;
        // Without a key the URL becomes the key, so two configs for the same URL and no key share
        // one running task and one remembered file path.
        this.key = builder.key != null ? builder.key : builder.url;
        this.wifiOnly = builder.wifiOnly;
        this.resumeEnable = builder.resumeEnable;
        this.fileTypePolicy = builder.fileTypePolicy;
        this.callback = builder.callback;
    }

    public static class Builder {
        private String url;
        private String key;
        private boolean wifiOnly;
        /**
         * Resuming is on unless turned off, so an interrupted download keeps its part file and
         * continues with a Range request on the next attempt.
         */
        private boolean resumeEnable = true;
        private FileTypePolicy fileTypePolicy;
        private DownloadCallback callback;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setWifiOnly(boolean wifiOnly) {
            this.wifiOnly = wifiOnly;
            return this;
        }

        public Builder setResumeEnable(boolean resumeEnable) {
            this.resumeEnable = resumeEnable;
            return this;
        }

        public Builder setFileTypePolicy(FileTypePolicy fileTypePolicy) {
            this.fileTypePolicy = fileTypePolicy;
            return this;
        }

        public Builder setCallback(DownloadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Does no validation; an empty URL or a missing policy is only reported when
         * FileDownloader.enqueue receives the config.
         */
        public DefaultDownloadConfig build() {
            return new DefaultDownloadConfig(this);
        }
    }
}
