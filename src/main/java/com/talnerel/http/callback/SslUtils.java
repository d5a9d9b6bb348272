/*
 * Builds TLS settings from the platform's default trust store. getDefaultTrustManager looks up the
 * X509 trust manager once and caches it in a static field. getSslSocketFactory wraps that manager
 * in a new TLS SSLContext on every call. Both turn any setup exception into an unchecked
 * IllegalStateException.
 */
package com.talnerel.http.callback;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS for the app's OkHttp clients: the system's trusted certificates.
 */
public class SslUtils {
    /**
     * Stays null until the first successful lookup; the lookup runs under the class lock.
     */
    private static X509TrustManager trustManager;

    public static synchronized X509TrustManager getDefaultTrustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default trusted
                // certificates.
                factory.init((KeyStore) null);
                // If several X509 managers are returned, the last one wins; if none is, the field
                // stays null and the next call looks again.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) manager;
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return trustManager;
    }

    public static SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the null random source lets
            // the context choose its default.
            context.init(null, new TrustManager[]{getDefaultTrustManager()}, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
