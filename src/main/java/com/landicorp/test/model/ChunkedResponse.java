/*
 * Holds a type byte with a list of byte-array chunks.
 */
package com.landicorp.test.model;

import java.util.List;

public class ChunkedResponse {
    public byte type;
    public List<byte[]> chunks;
}
