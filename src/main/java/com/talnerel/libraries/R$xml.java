/*
 * Static integer identifiers for XML resources, read by name; the class holds only constants.
 */
package com.talnerel.libraries;

public final class R$xml {
  public static final int file_paths=0x7f150001;

  public static final int gdt_file_path=0x7f150002;

  public static final int ksad_file_paths=0x7f150003;

  public static final int network_config=0x7f150004;

  public static final int ptg_core_file_path=0x7f150007;

  /**
   * The private constructor blocks instantiation from outside this class.
   */
  private R$xml() {}
}
