/*
 * Holds the host, port, user and password of an FTP server; FileLoader copies the four values out
 * in its constructor, so setter calls made later do not reach a loader already built.
 */
package com.landicorp.fileload;

public class ConnectionConfig {
    private String host;
    private String password;
    private String user;
    private int port;

    /**
     * Parameter order is host, port, user, password, the same as the matching FileLoader
     * constructor.
     */
    public ConnectionConfig(String host, int port, String user, String password) {
        this.host = host;
        this.password = password;
        this.user = user;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
