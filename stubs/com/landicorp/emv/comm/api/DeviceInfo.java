// Stand-in for the Landi EMV communication library's device description (com.landicorp.emv.comm.api.DeviceInfo).
package com.landicorp.emv.comm.api;

public class DeviceInfo {
    private String identifier;
    private String name;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
