/*
 * Static helpers that frame and unframe payloads with one PackageV2Codec that has no channel. All
 * callers share that codec along with its last head, nonce and payload, and constructing an
 * instance replaces it with a fresh one.
 */
package com.quadarix.shengdijiasdk.protocol.packagev2;

import com.zallalin.device.common.DeviceException;

public class PackageV2Api {
    private static PackageV2Codec codec = new PackageV2Codec(null);
    public PackageV2Api() {
        codec = new PackageV2Codec(null);
    }

    public static byte[] encode(byte[] data) {
        return codec.pack(data);
    }

    public static byte[] decode(byte[] data, int millisecond) throws DeviceException {

        byte[] d = codec.receive(data, millisecond);
        return d;
    }

}
