package com.talnerel.http.entity;

/**
 * One request field of ServerRequests. encrypt=false fields travel in plain text beside
 * encryptData (pictures, deviceInfo).
 */
public class MyNameValue {
    private final String name;
    private final String value;
    private final boolean encrypt;

    public MyNameValue(String name, String value) {
        this(name, value, true);
    }

    public MyNameValue(String name, String value, boolean encrypt) {
        this.name = name;
        this.value = value;
        this.encrypt = encrypt;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isEncrypt() {
        return encrypt;
    }
}
