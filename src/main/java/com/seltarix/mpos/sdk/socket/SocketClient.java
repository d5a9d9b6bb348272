/*
 * Sends one request over a TCP or TLS socket to the configured host and returns the server's
 * reply, either as text read until the server closes or as a length-prefixed binary frame. A
 * single shared instance holds the ConnectionConfig and the current socket. connect must run
 * before either send method, and each send method closes the socket when it finishes, so every
 * exchange needs a fresh connect. Failures at each stage close the socket and surface as
 * NetworkErrorException.
 */
package com.seltarix.mpos.sdk.socket;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.seltarix.mpos.sdk.common.network.NetworkUtil;
import com.seltarix.mpos.sdk.log.Logger2;
import com.seltarix.mpos.sdk.connection.ConnectionConfig;
import com.seltarix.mpos.sdk.connection.ConnectionType;
import com.seltarix.mpos.sdk.net.ssl.SslSocketFactories;
import com.seltarix.mpos.sdk.util.HexUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SocketClient {
    private static final String TAG = "a";
    private static SocketClient instance = null;
    private ConnectionConfig config;
    private Socket socket = null;
    private boolean unusedFlag;

    private SocketClient(ConnectionConfig config) {
        this.config = config;
    }

    /**
     * Double-checked lazy creation, locked on the TAG constant; the config passed on the first
     * call is kept and configs passed later are ignored.
     */
    private static SocketClient getInstance(ConnectionConfig config) {
        if (instance == null) {
            synchronized (TAG) {
                if (instance == null) {
                    instance = new SocketClient(config);
                }
            }
        }
        return instance;
    }

    private void setUnusedFlag(boolean flag) {
    }

    /**
     * Only a socket that has connected is closed; a missing or unconnected one is left as is.
     */
    private void close() throws IOException {
        if (this.socket != null && this.socket.isConnected()) {
            this.socket.close();
        }
    }

    /**
     * A null context (NullPointerException) and an offline device (NetworkErrorException) are
     * rejected before the try block, so neither path closes an existing socket.
     */
    private void connect(Context context) throws NetworkErrorException, IOException {
        if (this.config.debugEnabled) {
            Logger2.debug(TAG, "SocketCommunication  ip:" + this.config.host + " port: " + this.config.port);
        }
        Objects.requireNonNull(context, "\u4f20\u5165\u7684Context\u4e3a\u7a7a");
        if (!NetworkUtil.isNetworkAvailable(context)) {
            throw new NetworkErrorException("\u7f51\u7edc\u4e0d\u53ef\u7528");
        }
        try {
            Socket newSocket;
            InetSocketAddress inetSocketAddress;
            // typeHttp gets a plain unconnected Socket with no read timeout set; every other type
            // goes through an SSLSocketFactory.
            if (this.config.connectionType == ConnectionType.typeHttp) {
                newSocket = new Socket();
            } else {
                boolean hasPassword;
                if (this.config.certPassword == null) {
                    hasPassword = false;
                } else {
                    hasPassword = true;
                }
                SSLSocketFactory sslSocketFactory = null;
                // typeHttpsNoSSL uses the platform default factory, while typeHttps and
                // typeDoubleHttpsSSL build one from the certificate at certPath.
                switch (this.config.connectionType) {
                    case typeHttpsNoSSL:
                        sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                        break;
                    case typeHttps:
                    case typeDoubleHttpsSSL:
                        if (!hasPassword) {
                            sslSocketFactory = SslSocketFactories.createFromCert(context, this.config.certPath);
                            break;
                        }
                        sslSocketFactory = SslSocketFactories.createFromCertWithPassword(context, this.config.certPath, this.config.certPassword);
                        break;
                    default:
                        break;
                }
                SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket();
                newSocket = sslSocket;
                // Only typeDoubleHttpsSSL requests client authentication.
                if (this.config.connectionType == ConnectionType.typeDoubleHttpsSSL) {
                    sslSocket.setNeedClientAuth(true);
                } else {
                    sslSocket.setNeedClientAuth(false);
                }
                sslSocket.setSoTimeout(this.config.timeoutMillis);
            }
            // Stored before connecting so the catch block can close it if connect fails.
            this.socket = newSocket;
            // A literal IP address is used as given; a host name is first passed through
            // NetworkUtil.resolveHost.
            if (NetworkUtil.isIpAddress(this.config.host)) {
                inetSocketAddress = new InetSocketAddress(this.config.host, this.config.port);
            } else {
                inetSocketAddress = new InetSocketAddress(NetworkUtil.resolveHost(this.config.host), this.config.port);
            }
            this.socket.connect(inetSocketAddress, this.config.timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.socket != null) {
                this.socket.close();
            }
            throw new NetworkErrorException("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38");
        }
    }

    /**
     * Needs the socket opened by connect, and always leaves it closed.
     */
    private byte[] sendAndReadText(byte[] data) throws NetworkErrorException, IOException {
        OutputStream outputStream = this.socket.getOutputStream();
        try {
            outputStream.write(data);
            outputStream.flush();
            // Half-closing the output tells the server the request is complete; the read loop
            // below ends only when the server then closes its side.
            this.socket.shutdownOutput();
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                outputStream.close();
            }
            this.socket.close();
            throw new NetworkErrorException("\u53d1\u9001\u6570\u636e\u5931\u8d25");
        }
        InputStream inputStream = null;
        try {
            inputStream = this.socket.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuffer = new StringBuilder();
            while (true) {
                // readLine drops line terminators, so a reply of "ab\ncd" is returned as the bytes
                // of "abcd".
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    // End of stream means the server has closed; the text is re-encoded with the
                    // platform default charset, the same one the reader used to decode it.
                    return stringBuffer.toString().getBytes();
                }
                if (this.config.debugEnabled) {
                    Logger2.debug(TAG, "\u670d\u52a1\u7aef\u8fd4\u56de\uff1a" + readLine);
                }
                stringBuffer.append(readLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkErrorException("\u63a5\u6536\u6570\u636e\u5931\u8d25");
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            this.socket.close();
        }
    }

    /**
     * Frames data behind a big-endian length header of lengthBytes bytes, then reads a reply
     * framed the same way and returns only its body.
     */
    private byte[] sendAndReadPrefixed(byte[] data, int lengthBytes) throws NetworkErrorException, IOException {
        OutputStream outputStream = this.socket.getOutputStream();
        try {
            byte[] packet = new byte[(data.length + lengthBytes)];
            // Length prefix, big-endian: leading bytes by shift, the last one by remainder.
            for (int index = 0; index < lengthBytes; index++) {
                // For lengthBytes 2 and 300 data bytes, index 0 takes 300 >> 8 = 1 and index 1
                // takes 300 % 65536 = 300, which the byte cast cuts to 44, so the header is 01 2C.
                if (index == lengthBytes - 1) {
                    packet[index] = (byte) ((int) (((double) data.length) % Math.pow(256.0d, (double) (index + 1))));
                } else {
                    packet[index] = (byte) (data.length >> (8 * (lengthBytes - 1 - index)));
                }
            }
            System.arraycopy(data, 0, packet, lengthBytes, data.length);
            outputStream.write(packet);
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (outputStream != null) {
                outputStream.close();
            }
            this.socket.close();
            throw new NetworkErrorException("\u53d1\u9001\u6570\u636e\u5931\u8d25");
        }
        InputStream inputStream = null;
        byte[] body = null;
        try {
            inputStream = this.socket.getInputStream();
            byte[] header = new byte[lengthBytes];
            inputStream.read(header, 0, lengthBytes);
            // HexUtils.bytesToInt turns the received header bytes into the length of the reply
            // body.
            int bodyLength = HexUtils.bytesToInt(header);
            // A zero or negative length leaves body null, and so does a stream that ends before
            // the full body arrives; both are reported as a receive failure.
            if (bodyLength > 0) {
                body = readBody(inputStream, bodyLength);
            }
            if (body == null) {
                throw new NetworkErrorException("\u63a5\u6536\u6570\u636e\u5931\u8d25");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new NetworkErrorException("\u63a5\u6536\u6570\u636e\u5931\u8d25");
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            this.socket.close();
        }
        return body;
    }

    /**
     * Reads exactly length bytes, or returns null if the stream ends first. The output buffer
     * starts at no more than 8192 bytes, so a large declared length is not allocated up front.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] buffer = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            // Each read asks for at most 8192 bytes and no more than remain; for a length of 20000
            // that is 8192, 8192, then 3616, assuming full reads.
            int count = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (count < 0) {
                return null;
            }
            out.write(buffer, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    /**
     * Builds an unconnected TLS socket by the same rules as the TLS branch of connect: factory by
     * connection type, client authentication only for typeDoubleHttpsSSL, and timeoutMillis as the
     * read timeout.
     */
    private Socket createSocket(Context context) throws IOException {
        boolean hasPassword;
        if (this.config.certPassword == null) {
            hasPassword = false;
        } else {
            hasPassword = true;
        }
        SSLSocketFactory sslSocketFactory = null;
        switch (this.config.connectionType) {
            case typeHttpsNoSSL:
                sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                break;
            case typeHttps:
            case typeDoubleHttpsSSL:
                if (!hasPassword) {
                    sslSocketFactory = SslSocketFactories.createFromCert(context, this.config.certPath);
                    break;
                }
                sslSocketFactory = SslSocketFactories.createFromCertWithPassword(context, this.config.certPath, this.config.certPassword);
                break;
            default:
                break;
        }
        SSLSocket sslSocket = (SSLSocket) sslSocketFactory.createSocket();
        if (this.config.connectionType == ConnectionType.typeDoubleHttpsSSL) {
            sslSocket.setNeedClientAuth(true);
        } else {
            sslSocket.setNeedClientAuth(false);
        }
        sslSocket.setSoTimeout(this.config.timeoutMillis);
        return sslSocket;
    }
}
