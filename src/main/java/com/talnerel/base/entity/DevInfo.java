package com.talnerel.base.entity;

import java.io.Serializable;

/**
 * A card reader found by a Bluetooth search: its advertised name, its address (id) and whether it
 * is the one currently connected.
 */
public class DevInfo implements Serializable {

    private String name;
    private String id;
    private boolean connect;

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
}
