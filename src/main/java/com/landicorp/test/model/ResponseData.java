/*
 * Public holder of cla, ins, data blocks, statusWord and responseData; fields default to null or
 * zero.
 */
package com.landicorp.test.model;

import java.util.List;

public class ResponseData {
    public byte cla;
    public byte ins;
    public List<byte[]> dataBlocks;
    public byte[] statusWord;
    public byte[] responseData;
}
