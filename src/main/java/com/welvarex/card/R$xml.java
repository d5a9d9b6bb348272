/*
 * Holds generated integer identifiers for XML resources, one constant per resource name.
 */
package com.welvarex.card;

public final class R$xml {
    public static final int file_paths = 2132082689;
    public static final int gdt_file_path = 2132082690;
    public static final int ksad_file_paths = 2132082691;
    public static final int network_config = 2132082692;
    public static final int ptg_core_file_path = 2132082695;
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private R$xml() {
    }
}
