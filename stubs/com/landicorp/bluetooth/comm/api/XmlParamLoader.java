// Stand-in for the Landi communication library's XML parameter loader
// (com.landicorp.bluetooth.comm.api.XmlParamLoader): the Bluetooth settings of this phone from the
// library's parameter table; this build carries no table, so the standard settings are used
// (standard RFCOMM socket, no pause between frames, no pairing).
package com.landicorp.bluetooth.comm.api;

public class XmlParamLoader<T> {
    private final String kind;

    public XmlParamLoader(String kind) {
        this.kind = kind;
    }

    public Object load(String resourcePath) {
        if ("bluetooth".equals(kind)) {
            return new BluetoothCommParam((short) 0, (short) 0, (short) 0);
        }
        return null;
    }
}
