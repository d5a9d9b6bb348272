package com.talnerel.base.entity;

import java.io.Serializable;

/**
 * A card reader found by a Bluetooth search: its advertised name, its address (id), whether it
 * is the one currently connected, and its status (1 when it is stored for this user and merchant).
 */
public class DevInfo implements Serializable {

    private String name;
    private String id;
    private boolean connect;
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
