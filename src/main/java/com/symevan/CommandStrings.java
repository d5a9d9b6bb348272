/*
 * Holds the command byte strings as public static fields that are not final, so any code can
 * reassign them. Tokens are separated by single spaces to match sendCommand's split(" "), while
 * entries such as "333f" have no spaces and split into a single token.
 */
package com.symevan;

public final class CommandStrings {
   public static String command333f = "333f";
   public static String command323f = "323f";
   public static String command020300 = "02 03 00";
   public static String command020301 = "02 03 01";
   public static String command020302 = "02 03 02";
   public static String command040303 = "04 03 03";
   public static String command020304 = "02 03 04";
   /**
    * The leading space makes split(" ") return an empty first token, whereas trailing spaces, as
    * in the 80 to 83 entries, add no token because split drops trailing empty strings.
    */
   public static String command0e = " 0e ";
   public static String command027000 = "02 70 00";
   public static String command8000 = "80 00 ";
   public static String command8001 = "80 01 ";
   public static String command8002 = "80 02 ";
   public static String command8003 = "80 03 ";
   public static String command8004 = "80 04 ";
   public static String command8005 = "80 05 ";
   public static String command8006 = "80 06 ";
   public static String command8007 = "80 07 ";
   public static String command8100 = "81 00 ";
   public static String command8101 = "81 01 ";
   public static String command8102 = "81 02 ";
   public static String command8103 = "81 03 ";
   public static String command8104 = "81 04 ";
   public static String command8200 = "82 00 ";
   public static String command8204 = "82 04 ";
   public static String command8300 = "83 00 ";
   public static String command8301 = "83 01 ";
   public static String command0101 = "01 01";
   public static String command8302 = "83 02 ";
   public static String command8202 = "82 02 ";
   /**
    * Integer.parseInt with radix 16 accepts upper-case hex digits as well.
    */
   public static String command020c01 = "02 0C 01";
   public static String command020c00 = "02 0C 00";
   public static String command363f = "363f";
   public static String command373f = "373f";
   public static String command343f = "343f";
   public static String command90 = "90";
   public static String command01a1 = "01 a1";
   public static String command0107 = "01 07";
   public static String command0106 = "01 06";
   public static String command0105 = "01 05";
   public static String command1102 = "11 02";
   public static String command1b02 = "1b 02";
   public static String command1b20 = "1b 20";
   public static String command1106 = "11 06";
   public static String command0b09 = "0b 09";
   public static String command0b0a = "0b 0a";
   public static String command0102 = "01 02";
   public static String command0103 = "01 03";
   public static String command0104 = "01 04";
   public static String command020705 = "02 07 05";
   public static String command02070a = "02 07 0A";
   public static String command020801 = "02 08 01";
   public static String command020802 = "02 08 02";
   public static String command020803 = "02 08 03";
   /**
    * In normal mode sendCommand leaves out the first token, so the checksum is 07 + 07 + 00 = 0e.
    */
   public static String command03070700 = "03 07 07 00";
   public static String command03070000 = "03 07 00 00";
   public static String command03070b00 = "03 07 0b 00";
   /**
    * Here and in most multi-token entries the first token equals the number of tokens after it: 09
    * is followed by nine.
    */
   public static String command09070300050084000008 = "09 07 03 00 05 00 84 00 00 08";
   public static String command03070200 = "03 07 02 00";
   public static String command030700 = "03 07 00";
   public static String command030701 = "03 07 01";
   public static String commandff3f = "ff3f";
}
