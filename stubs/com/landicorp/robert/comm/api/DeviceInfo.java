// Stand-in for the Landi communication library's device description (com.landicorp.robert.comm.api.DeviceInfo).
package com.landicorp.robert.comm.api;

public class DeviceInfo {
    private String identifier;
    private String name;
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private boolean btPairedStatus;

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

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public boolean getBtPairedStatus() {
        return btPairedStatus;
    }

    public void setBtPairedStatus(boolean btPairedStatus) {
        this.btPairedStatus = btPairedStatus;
    }
}
