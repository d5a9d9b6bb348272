package com.landicorp.andcomlib;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the terminal's Bluetooth radio and the air between it and the echo server's device
 * (DevTestDevices.ECHO_MAC, where the Bluetooth screen's own test server answers): a server socket
 * listens for its service record from listenUsingRfcommWithServiceRecord until it is closed; each
 * socket made for a service is a new one; its connect reaches the server listening for that
 * service, whose accept then gets the other end, and without a listener it is refused as a real
 * radio refuses it. This phone has one link per service: a new connect drops the one before, and a
 * dropped or closed link ends the reads at both ends. Registered in robolectric.properties.
 */
public final class BluetoothRadio {
    /** This phone, as the echo server sees the peer it accepted. */
    static final String PHONE_MAC = "00:11:22:33:44:55";
    /** Server sockets listening, by service record; the link up to each service. */
    static final Map<UUID, BluetoothServerSocket> listening = new HashMap<>();
    static final Map<UUID, Link> links = new HashMap<>();

    private BluetoothRadio() {
    }

    static void reset() {
        synchronized (listening) {
            listening.clear();
            links.clear();
        }
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
            synchronized (listening) {
                listening.put(uuid, server);
            }
            return server;
        }
    }

    @Implements(BluetoothServerSocket.class)
    public static class Listener extends ShadowBluetoothServerSocket {
        @RealObject
        BluetoothServerSocket real;

        @Implementation
        @Override
        protected void close() throws IOException {
            synchronized (listening) {
                listening.values().remove(real);
            }
            super.close();
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            return socket(uuid);
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            return socket(uuid);
        }

        private static BluetoothSocket socket(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            ((Link) Shadow.extract(socket)).service = uuid;
            return socket;
        }
    }

    /** One end of a link: it reads what the other end writes. */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {
        /** The service a socket made by the app connects to; none on the end a server accepted. */
        UUID service;
        final Channel in = new Channel();
        volatile Link peer;
        volatile boolean closed;

        private final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                read(one, 0, 1);
                return one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return in.read(b, off, len);
            }

            @Override
            public int available() {
                return in.available();
            }
        };

        private final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                Link to = peer;
                if (to == null || closed) {
                    throw new IOException("socket not connected");
                }
                to.in.write(b, off, len);
            }
        };

        @Implementation
        @Override
        protected void connect() throws IOException {
            if (service == null) {
                return;   // the end a server accepted is linked already
            }
            if (closed) {
                throw new IOException("socket closed");
            }
            synchronized (listening) {
                BluetoothServerSocket server = listening.get(service);
                if (server == null) {
                    throw new IOException("read failed, socket might closed or timeout, read ret: -1");
                }
                Link before = links.put(service, this);
                if (before != null) {
                    before.drop();
                }
                Link accepted = Shadow.extract(shadowOf(server).deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PHONE_MAC)));
                accepted.peer = this;
                peer = accepted;
            }
        }

        @Implementation
        @Override
        protected InputStream getInputStream() {
            return input;
        }

        @Implementation
        @Override
        protected OutputStream getOutputStream() {
            return output;
        }

        @Implementation
        @Override
        protected boolean isConnected() {
            return peer != null && !closed;
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            closed = true;
            drop();
            super.close();
        }

        void drop() {
            in.down();
            Link to = peer;
            if (to != null) {
                to.in.down();
            }
        }
    }

    /** The bytes on their way to one end; once the link is down, reads end with an IOException. */
    static final class Channel {
        private byte[] data = new byte[0];
        private boolean down;

        synchronized void write(byte[] b, int off, int len) throws IOException {
            if (down) {
                throw new IOException("Broken pipe");
            }
            byte[] more = Arrays.copyOf(data, data.length + len);
            System.arraycopy(b, off, more, data.length, len);
            data = more;
            notifyAll();
        }

        synchronized int read(byte[] b, int off, int len) throws IOException {
            while (data.length == 0 && !down) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            if (data.length == 0) {
                throw new IOException("bt socket closed, read return: -1");
            }
            int n = Math.min(len, data.length);
            System.arraycopy(data, 0, b, off, n);
            data = Arrays.copyOfRange(data, n, data.length);
            return n;
        }

        synchronized int available() {
            return data.length;
        }

        synchronized void down() {
            down = true;
            notifyAll();
        }
    }
}
