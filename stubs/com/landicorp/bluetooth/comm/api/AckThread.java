// Stand-in for the Landi communication library's acknowledge sender type
// (com.landicorp.bluetooth.comm.api.AckThread): a thread that sends the acknowledgements.
package com.landicorp.bluetooth.comm.api;

public class AckThread extends Thread {
    public AckThread(Runnable work) {
        super(work, "bt-ack");
    }
}
