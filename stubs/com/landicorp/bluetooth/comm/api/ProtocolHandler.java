// Stand-in for the Landi communication library's protocol handler type
// (com.landicorp.bluetooth.comm.api.ProtocolHandler): a frame handler the manager may hold.
package com.landicorp.bluetooth.comm.api;

public interface ProtocolHandler {
    void onFrame(BluetoothFrame frame);
}
