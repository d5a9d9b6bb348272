/*
 * Holds 11 int constants, one per XML entry named by its field, read the same way as the string
 * constants: by name, never derived by arithmetic, since values climb from 2132082689 to
 * 2132082701 but skip 2132082693 and 2132082696.
 */
package com.talnerel.speaker;

public final class R$xml {
    public static final int file_paths = 2132082689;
    public static final int gdt_file_path = 2132082690;
    public static final int ksad_file_paths = 2132082691;
    public static final int network_config = 2132082692;
    public static final int provider_paths = 2132082694;
    public static final int ptg_core_file_path = 2132082695;
    public static final int standalone_badge = 2132082697;
    public static final int standalone_badge_gravity_bottom_end = 2132082698;
    public static final int standalone_badge_gravity_bottom_start = 2132082699;
    public static final int standalone_badge_gravity_top_start = 2132082700;
    public static final int standalone_badge_offset = 2132082701;

    /**
     * Private and empty, so the class cannot be instantiated from outside.
     */
    private R$xml() {
    }
}
