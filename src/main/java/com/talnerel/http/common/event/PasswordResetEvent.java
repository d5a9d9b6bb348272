package com.talnerel.http.common.event;

/**
 * The login password was reset; the login screen fills it in.
 */
public class PasswordResetEvent {
    private final String password;

    public PasswordResetEvent(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
