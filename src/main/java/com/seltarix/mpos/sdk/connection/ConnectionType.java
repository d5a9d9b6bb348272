/*
 * Selects how SocketClient builds its socket: plain TCP, or TLS with either the default or a
 * certificate-based factory.
 */
package com.seltarix.mpos.sdk.connection;

public enum ConnectionType {
    typeHttp,
    typeHttpsNoSSL,
    typeHttps,
    typeDoubleHttpsSSL
}
