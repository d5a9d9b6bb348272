/*
 * Immutable configuration that carries an optional TTDownloadListener and is created through its
 * Builder. The Builder's setter returns nothing, so calls cannot be chained, and a listener that
 * is never set stays null.
 */
package com.torvalia.tt.config;

import com.torvalia.adsdk.lib.config.PtgConfig;
import com.torvalia.tt.download.TTDownloadListener;

public class TTConfig implements PtgConfig {
    private final TTDownloadListener downloadListener;

    private TTConfig(Builder builder) {
        this.downloadListener = builder.downloadListener;
    }

    public TTDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public static class Builder {
        private TTDownloadListener downloadListener;

        public Builder() {}

        public void setDownloadListener(TTDownloadListener downloadListener) {
            this.downloadListener = downloadListener;
        }

        public TTConfig build() {
            return new TTConfig(this);
        }
    }
}
