/*
 * Plain holder of cla and ins bytes, a data array, header and footer.
 */
package com.landicorp.test.model;

public class CommandFrame {
    public byte cla;
    public byte ins;
    public byte[] data;

    public byte header[];
    public byte footer[];
}
