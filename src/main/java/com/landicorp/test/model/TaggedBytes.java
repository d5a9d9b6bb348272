/*
 * Holds a type byte with a byte-array payload as public fields.
 */
package com.landicorp.test.model;

public class TaggedBytes {
    public byte type;
    public byte[] data;
}
