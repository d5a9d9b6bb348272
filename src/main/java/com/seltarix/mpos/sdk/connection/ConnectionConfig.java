/*
 * Holds the host, port, transport type, certificate settings, timeout and debug switch that
 * SocketClient reads when it connects and exchanges data. Fields are public and mutable, and each
 * setter returns the same object so calls can chain.
 */
package com.seltarix.mpos.sdk.connection;

public abstract class ConnectionConfig {
    /**
     * A null value makes SocketClient load the certificate without a password; any non-null value
     * selects the password variant.
     */
    public String certPassword;
    public String certPath;
    public ConnectionType connectionType = ConnectionType.typeHttp;
    public boolean debugEnabled = false;
    public String host;
    public int port;
    private String reservedOption;
    private String reservedValue;
    /**
     * SocketClient uses this as the connect timeout and, for TLS sockets, also as the read
     * timeout.
     */
    public int timeoutMillis = 5000;

    private ConnectionConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    private ConnectionConfig setTimeoutMillis(int timeout) {
        this.timeoutMillis = timeout;
        return this;
    }

    private ConnectionConfig setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
        return this;
    }

    private ConnectionConfig setCertPath(String path) {
        this.certPath = path;
        return this;
    }

    private ConnectionConfig setDebugEnabled(boolean enabled) {
        this.debugEnabled = enabled;
        return this;
    }

    private ConnectionConfig setCertPassword(String password) {
        this.certPassword = password;
        return this;
    }

    // Accepts the value without storing it.
    private ConnectionConfig setReservedOption(String value) {
        return this;
    }

    // Accepts the value without storing it.
    private ConnectionConfig setReservedValue(String value) {
        return this;
    }
}
