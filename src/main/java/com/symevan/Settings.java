/*
 * Turns card-reader operations such as key loading, PIN entry, MAC and data encryption, EMV start,
 * IC slot control and serial-number reads into space-separated hex command strings, and passes
 * them to one SwipeHandler. There are two call styles. Methods built on getDataWithCipherCode wait
 * for and return the device's hex reply. Send-only methods call writeCipherCode and return true
 * once the command is handed over. Many methods first check isReady, meaning the handler exists
 * and is powered; failures go to handler.onExceptionData as an ErrMsg code plus the raw reply,
 * while the method returns null or false. A single shared instance is created by getInstance and
 * keeps the handler from the first call.
 */
package com.symevan;

import com.symevan.emv.Apdu_Send;
import com.symevan.enums.KeyPadModel;
import com.symevan.enums.PayCompany;
import com.symevan.enums.TrackEncryptedMode;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Settings
{
  /**
   * Encryption-mode selectors accepted by writeMode; each value maps to exactly one command
   * constant, and any other value makes writeMode return false without sending.
   */
  public static int TYPE_PLAINTEXT = 1;
  public static int TYPE_3DES = 2;
  public static int TYPE_DUKPT = 3;
  public static int TYPE_DUKPT_HSM = 4;
  
  /**
   * Track selectors accepted by writeReadMode, each mapped to its own command constant.
   */
  public static int TRACK_1 = 1;
  public static int TRACK_2 = 2;
  public static int TRACK_BOTH = 3;
  
  /**
   * Slot addresses sent as the last byte of reset and off commands, for example SLOT_RF becomes
   * "05"; icReset and icOff always use SLOT_IC.
   */
  public static int SLOT_IC = 0x00;
  public static int SLOT_RF = 0x05;
  public static int SLOT_M1 = 0x06;
  
  /**
   * PIN modes accepted by pinOpen and sent as its first argument byte; any other value makes
   * pinOpen throw before anything is sent.
   */
  public static int PIN_TYPE_PLAIN_TEXT = 0x02;
  public static int PIN_TYPE_3DES = 0x01;
  public static int PIN_TYPE_DUKPT = 0x00;
  
  /**
   * Framing types for buildApdu, each mapped to its own second command byte. The three WP_* types
   * send the data as given behind a computed length byte. The other four strip a leading
   * three-character code from the data and put that code where the length byte would go.
   */
  public static int APDU_WP_RP = 0x01;
  public static int APDU_WP_R3DES = 0x02;
  public static int APDU_WP_RDUKPT = 0x03;
  public static int APDU_W3DES_R3DES = 0x04;
  public static int APDU_WDUKPT_RDUKPT = 0x05;
  public static int APDU_W3DES_RP = 0x06;
  public static int APDU_WDUKPT_RP = 0x07;
  
  public static int EMV_DATA_ENCRYPT = 0x01;
  public static int EMV_DATA_DECRYPT = 0x02;
  
  /**
   * The only transport: every command in this class goes through it, and isReady checks it for
   * null and power state.
   */
  private SwipeHandler handler;
  /**
   * Hex suffix that marks a scrambled APDU reply; replies ending with it are unscrambled and then
   * cut at its first occurrence.
   */
  private String endMarker = "3f49434550";
  
  private static Settings instance = null;

  /**
   * Creates the shared instance lazily under the class lock. The handler passed on any later call
   * is ignored, so the first caller's handler stays in use.
   */
  public static synchronized Settings getInstance(SwipeHandler handler)
  {
    
    if (instance == null)
    {
      instance = new Settings(handler);
    }
    return instance;
  }
  
  /**
   * Returns lowercase hex padded to at least two digits, e.g. 5 gives "05" and 255 gives "ff".
   * Values above 255 give three or more digits, and negative values give eight digits from the
   * two's complement form.
   */
  public static String getHexString(int n)
  {
    String hexStr = Integer.toHexString(n);
    if (hexStr.length() == 1)
      hexStr = "0" + hexStr;
    return hexStr;
  }
  
  private Settings(SwipeHandler handler)
  {
    this.handler = handler;
  }

  /**
   * Sends a fixed query without checking isReady; only a reply starting with "00" counts as a card
   * present, and a null reply or any other reply gives false.
   */
  public boolean isCardHere()
  {
    String isCardStr = this.getDataWithCipherCode("03 07 02 00");
    if (isCardStr != null && isCardStr.startsWith("00"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Loads a key together with a PIN block. The fixed length byte 22 (34) covers the two command
   * bytes plus 32 data bytes, so pinKey and pinBlock together are expected to be 64 hex chars,
   * though only non-null and even length are checked. True only for a reply starting with "00";
   * any other reply or an exception is reported as ERR_1003.
   */
  public boolean signWithPIK(String pinKey, String pinBlock) {
	if (!isReady()) {
		return false;
	}

	if (pinKey == null || pinKey.length() % 2 != 0) {
		return false;
	}

	if (pinBlock == null || pinBlock.length() % 2 != 0) {
		return false;
	}

	String retData = null;

	try {
		// replaceAll("..", "$0 ").trim() puts a space after every two hex digits, e.g. "A1B2"
		// becomes "A1 B2", which is the byte-per-token form the handler takes.
		retData = this.handler.getDataWithCipherCode("22 84 02 "
				+ pinKey.replaceAll("..", "$0 ").trim() + " "
				+ pinBlock.replaceAll("..", "$0 ").trim());

		if (retData != null && retData .startsWith("00")) {
			return true;
		} else {
			this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, retData));
			return false;
		}

	} catch (Exception e) {
		this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, retData + ";" + e.getMessage()));
		return false;
	}
  }
  
  private boolean isReady()
  {
    return handler != null && handler.isPowerOn();
  }

  /**
   * Builds one framed APDU command. Trace for APDU_WP_RP, ackRBytes 0 and dataIn "00A4040002" (5
   * bytes, unspaced): cmdSize is 10/2+4 = 9, giving "09", then " 07 03 ", then the ack byte "00 ",
   * then the data length "05", then " 00A4040002". The data is appended as given, spaced or not.
   */
  private String buildApdu(int type, int ackRBytes, String dataIn) {
	// Captures the first three characters trimmed, e.g. "0A " becomes "0A". For non-WP types this
	// code is cut from dataIn before sizing, so the byte count below covers only the remaining
	// data.
	String stdApduCode = dataIn.substring(0, 3).trim();
	if (!(type == APDU_WP_RP || type == APDU_WP_R3DES || type == APDU_WP_RDUKPT))
	{
	  dataIn = dataIn.substring(3);
	}
	
	StringBuffer sb = new StringBuffer();
	
	int cmdSize = 0;
	
	// Byte count depends on the form of the data: spaced data has three characters per byte except
	// the last, so "00 A4 04" (8 chars) gives (8+1)/3 = 3, while unspaced data gives length/2. The
	// added 4 covers the two command bytes, the ack byte and the length or code byte.
	if (dataIn.indexOf(" ") > 0)
	  cmdSize = ((dataIn.trim().length() + 1) / 3) + 4;
	else
	  cmdSize = (dataIn.trim().length() / 2) + 4;
	
	// Counts of 255 or more are written as "ff" followed by the excess, e.g. 300 becomes "ff 2d".
	if (cmdSize >= 0xFF)
	  sb.append(getHexString(255) + " " + getHexString(cmdSize - 255));
	else
	  sb.append(getHexString(cmdSize));
	
	// An unknown type throws IllegalArgumentException here, before anything reaches the handler.
	if (type == APDU_WP_RP)
	{
	  sb.append(" 07 03 ");
	}
	else if (type == APDU_WP_R3DES)
	{
	  sb.append(" 07 08 ");
	}
	else if (type == APDU_WP_RDUKPT)
	{
	  sb.append(" 07 09 ");
	}
	else if (type == APDU_W3DES_R3DES)
	{
	  sb.append(" 07 04 ");
	}
	else if (type == APDU_WDUKPT_RDUKPT)
	{
	  sb.append(" 07 06 ");
	}
	else if (type == APDU_W3DES_RP)
	{
	  sb.append(" 07 10 ");
	}
	else if (type == APDU_WDUKPT_RP)
	{
	  sb.append(" 07 11 ");
	}
	else
	{
	  throw new IllegalArgumentException("Type invalid!");
	}
		
	// ackRBytes is written as one hex byte right after the two command bytes.
	sb.append(getHexString(ackRBytes)).append(" ");
	
	// For WP types the next byte is the data length computed the same way as cmdSize, capped at ff
	// for 255 bytes or more.
	if (type == APDU_WP_RP || type == APDU_WP_R3DES || type == APDU_WP_RDUKPT)
	{
	  int len = 0;
	  if (dataIn.indexOf(" ") > 0)
	    len = ((dataIn.trim().length() + 1) / 3);//包每段最后的一个空格
	  else
	    len = (dataIn.trim().length() / 2);
	  
	  if (len < 0xFF)
	  {
	    sb.append(getHexString(len));
	  }
	  else
	  {
	    sb.append(getHexString(0xFF));
	  }
	}
	else
	{
	  // For the other types, the code stripped from the front of dataIn takes the place of the
	  // length byte.
	  sb.append(stdApduCode);
	}
	
	sb.append(" ").append(dataIn.trim());
	
	return sb.toString();
  }
  
  public String autoPowerOff(int s)
  {
	// Splits s by 255 rather than 256, e.g. s = 300 gives low 45 ("2d") and high 1 ("01"), and s =
	// 255 gives low 0 and high 1. No isReady check is made, and the raw reply is returned.
	int low = s % 0xFF;
	int high = s / 0xFF;
	  
    return this.handler.getDataWithCipherCode("03 92 " 
                                      + getHexString(low)
                                      + " "
                                      + getHexString(high));
  }
  
  public String blePinClose()
  {
    return this.getDataWithCipherCode("02 03 01");
  }
  
  /**
   * For ZCS02 keypads a fixed command is sent and placeholderMsg is ignored. Otherwise the length
   * byte is the message length in characters plus 4, followed by "03 00 02 ", the message length,
   * and the message converted by StringUtils.convertStringToHex and spaced per byte.
   */
  public String blePinOpen(KeyPadModel keyPadModel, String placeholderMsg)
  {
    StringBuffer sb = new StringBuffer() ;
    
    return this.getDataWithCipherCode(keyPadModel == KeyPadModel.ZCS02 ? "03 03 00 01" : sb.append(getHexString(placeholderMsg.length() + 2 + 2)).append(" ").append("03 00 02 ").append(getHexString(placeholderMsg.length())).append(StringUtils.convertStringToHex(placeholderMsg).replaceAll("..", "$0 ").trim()).toString());
  }

  public String clearPinData()
  {
    return this.getDataWithCipherCode(CommandStrings.commandCodeC);
  }
  
  /**
   * The length byte counts the data bytes plus one for the command byte. Above 255 it becomes "ff"
   * plus the excess, e.g. 600 hex chars give 301, sent as "ff 2e". No isReady check is made.
   */
  public String debugTest(String dataIn){
    String str;
    if(dataIn.length()/2 + 1 <= 255)
    {
      str = getHexString((dataIn.length()/2 + 1)) + " " + 
      CommandStrings.commandCodeLowerAh + " " + dataIn.replaceAll("..", "$0 ").trim();
      return this.handler.getDataWithCipherCode(str);
    } 
    else if(dataIn.length()/2 + 1 >255)
    {
      str = "ff " + getHexString((dataIn.length()/2 + 1 -255)) + " " +
      CommandStrings.commandCodeLowerAh + " " + dataIn.replaceAll("..", "$0 ").trim();
      return this.handler.getDataWithCipherCode(str);
    }
    else
    {
      return null;
    }
  }

  /**
   * Builds a fixed-width serial block with a check byte and returns it spaced per byte with a
   * trailing space. A rawSN of 26 or more characters gets no padding and is kept whole, but only
   * its first 26 characters go into the check byte.
   */
  public String formatSN(String rawSN)
  {
    int snLen = rawSN.length();
    
    StringBuffer snStr = new StringBuffer(32);
    snStr.append(rawSN);

    // Pads with 'f' up to 26 hex chars, i.e. 13 bytes; e.g. "0102" gets 22 f's.
    for (int iNum = 26 - snLen; iNum > 0; iNum--)
      snStr.append("f");

    int intCalcBCC = 0;

    // The check byte is the XOR of the 13 bytes. For "0102" that is 01^02 = 03 XOR eleven ff bytes
    // (an odd count, so ff), which gives fc.
    for (int z = 0; z < 26; z += 2) {
      if (z == 0)
        intCalcBCC = Integer.parseInt(snStr.substring(z, z + 2), 16);
      else {
        intCalcBCC ^= Integer.parseInt(snStr.substring(z, z + 2), 16);
      }

    }

    // toHexString drops the leading zero, so a check byte below 0x10 gets one prepended to stay
    // two digits wide.
    if (intCalcBCC < 0x10)
      snStr.append(0);
    snStr.append(Integer.toHexString(intCalcBCC));

    // Appends two fixed zero bytes after the check byte.
    snStr.append("0000");

    String preSN = snStr.toString().replaceAll("..", "$0 ");

    return preSN;
  }

  public String getBattery() {
	if (!isReady())
	{
	  return null;
	}
	return this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerO);
  }

  /**
   * Sends the command bytes, LC as a single byte, and the first LC bytes of dataIn as unspaced
   * hex, framed by buildApdu with no isReady check. A reply ending with endMarker is unscrambled
   * and cut at the marker, a null reply is reported as ERR_1005, and any other reply is returned
   * unchanged.
   */
  @Deprecated
  /**
   * use String (hex)
   * */
  public String getDataWithAPDU(int type, int ackRBytes, Apdu_Send dataSend)
  {
    StringBuffer sb = new StringBuffer().append(StringUtils.convertBytesToHex(dataSend.getCommand()));
    short lc = dataSend.getLC();
    sb.append(StringUtils.convertBytesToHex(new byte[] { (byte) lc }));
    byte[] dataBytes = new byte[dataSend.getLC()];
    // arraycopy copies exactly LC bytes; a dataIn shorter than LC throws here, outside the try
    // block, straight to the caller.
    System.arraycopy(dataSend.getDataIn(), 0, dataBytes, 0, dataSend.getLC());
    sb.append(StringUtils.convertBytesToHex(dataBytes));
    String retData = this.handler.getDataWithCipherCode(buildApdu(type, ackRBytes, sb.toString()));
    try
    {
      if (retData != null && retData.endsWith(this.endMarker))
      {
        retData = unscrambleResponse(retData);
        // Trims, then keeps only the text before the first occurrence of the marker.
        retData = retData.trim().split(this.endMarker)[0];
      }
      else if (retData == null)
      {
        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, ErrMsg.MSG_NULL));
      }

    } catch (Exception e) {
      // On an exception, the reply as it stood at that moment is returned, not null.
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, retData + ";" + e.getMessage()));
    }
    return retData;
  }

  /**
   * Returns the raw reply with no unscrambling, or null when the handler is not ready; an invalid
   * type still throws from buildApdu.
   */
  public String getDataWithAPDU(int type, int ackRBytes, String dataIn) {
	if (!isReady())
	{
	  return null;
	}
	
	String dataStr = buildApdu(type, ackRBytes, dataIn);
			
	String retData = this.handler.getDataWithCipherCode(dataStr);
	  
	return retData;
  }
  
  public String getDataWithAPDU(int ackRBytes, Apdu_Send dataSend) {
    // The literal 1 equals APDU_WP_RP.
    return getDataWithAPDU(1, ackRBytes, dataSend);
  }
  
  public String getDataWithAPDU(int ackRBytes, String dataIn) {
	  return getDataWithAPDU(APDU_WP_RP, ackRBytes, dataIn);
  }
  
  public String getDataWithAPDU(Apdu_Send dataSend) {
    return getDataWithAPDU(0, dataSend);
  }
  
  /**
   * Uses type APDU_WP_RP with ack byte 0, then handles the reply the same way as the Apdu_Send
   * variant: unscramble and cut at the marker, report a null reply, and return the rest unchanged.
   */
  public String getDataWithAPDU(String dataIn) {
	String retData = getDataWithAPDU(0, dataIn);
	
	try
    {
      if (retData != null && retData.endsWith(this.endMarker))
      {
        retData = unscrambleResponse(retData);
        retData = retData.trim().split(this.endMarker)[0];
      }
      else if (retData == null)
      {
        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, ErrMsg.MSG_NULL));
      }
      
  
    } catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1005, retData + ";" + e.getMessage()));
    }
	    
	return retData;
  }

  /**
   * Synchronized on this instance, so commands routed through here run one at a time. Methods that
   * call handler.getDataWithCipherCode directly do not take this lock.
   */
  public synchronized String getDataWithCipherCode(String dataIn)
  {
    return this.handler.getDataWithCipherCode(dataIn);
  }

  /**
   * Reads the device ID and trims it using a count found near the end of the reply. Not-ready,
   * null replies and parse failures are reported as ERR_1014 and give null.
   */
  public String getDeviceID()
  {
    if (!isReady())
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, ErrMsg.MSG_DIS));
      return null;
    }
    String retData = null;
    try
    {
      retData = this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerAi);
      if (retData != null)
      {
        // Treats the reply as unspaced hex and reads its second-to-last byte as n; a 32-char reply
        // reads byte index 16-2 = 14.
        int int_SW1 = Integer.parseInt(retData.replaceAll("..", "$0 ").trim().split(" ")[(retData.length() / 2 - 2)], 16);
        // Keeps the first (15 - n) bytes, e.g. n = 3 gives 12 bytes, i.e. 24 hex chars.
        retData = retData.substring(0, (15 - int_SW1) * 2);
      }
      else if (retData == null)
      {
        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, ErrMsg.MSG_NULL));
      }
      
  
    } catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1014, retData + ";" + e.getMessage()));
      retData = null; 
    }
    return retData;
  }

  /**
   * The tag must be one or two bytes (2 or 4 hex chars); any other value, including null, is
   * reported as ERR_1007 and gives null. Every exception along the way also ends as ERR_1007 with
   * a null result.
   */
  public String getEmvTLVDataWithTag(String tag)
  {
    String retData = null;
    try
    {
      if (tag == null || (tag.length() != 2 && tag.length() != 4))
      {
        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, tag + ";" + ErrMsg.MSG_FORMAT));
        return null;
      }
      
      // The request is unspaced: the length byte is the tag bytes plus 2, then 0704 and the tag,
      // e.g. tag "9F26" gives "0407049F26".
      String sendData_emv = getHexString(tag.length() / 2+2) + "0704" + tag;
      
      // Removes spaces from the reply and drops its first byte; the rest is the encrypted body.
      retData = this.getDataWithCipherCode(sendData_emv)
                .replaceAll(" ", "")
                .substring(2);
      
      if (retData != null)
      {
        // Decrypts the body with MessageDigestUtils.decodeTripleDES and the fixed key string given
        // here.
        retData = MessageDigestUtils.decodeTripleDES(retData, "YOUR_3DES_KEY_HEX");
        // In the decrypted text the first byte is the value length. That many bytes after it are
        // returned, e.g. "03AABBCC00" gives "AABBCC".
        retData = retData.substring(2, Integer.parseInt(retData.substring(0, 2), 16)*2 + 2);
      }
      
      else
      {
        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, retData));
        return null;
      }
      
      return retData;

    }
    catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1007, retData + ";" + e.getMessage()));
    }
    return null;
  }

  public String getEncryptKSN()
  {
    if (!isReady())
    {
      return null;
    }
    
    return this.handler.getDataWithCipherCode(CommandStrings.commandCodeI);
  }

  /**
   * Requests encryption of dataIn under a company-specific mode, without an isReady check. Null or
   * empty input is reported as ERR_1004 and gives null.
   */
  public String getEncryptedData(PayCompany pc, String dataIn)
  {
    String retData = null;
    if (dataIn == null || dataIn.equals(""))
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, dataIn + ";" + ErrMsg.MSG_FORMAT));
      
      return null;
    }
    // An odd-length input gets a trailing "0" to fill the last byte, e.g. "ABC" becomes "ABC0", so
    // the length byte is 2 + 2 = 4.
    if (dataIn.length() % 2 != 0) {
      dataIn = dataIn + "0";
    }
    int dataInLen = dataIn.length() / 2 + 2;

    // SLC, NJ, SHBF and XMPAY send the data after "60 00" through "60 03". The PAD_* variants send
    // fixed commands and ignore dataIn, though it must still be non-empty.
    if (pc == PayCompany.SLC)
    {
      
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " 60 00 " + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.NJ)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " 60 01 " + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.SHBF)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " 60 02 " + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.XMPAY)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " 60 03 " + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.PAD_SLC)
    {
      retData = this.handler.getDataWithCipherCode("02 61 00");
    }
    else if (pc == PayCompany.PAD_NJ)
    {
      retData = this.handler.getDataWithCipherCode("02 61 01");
    }
    else if (pc == PayCompany.PAD_SHBF)
    {
      retData = this.handler.getDataWithCipherCode("02 61 02");
    }
    else if (pc == PayCompany.PAD_XMPAY)
    {
      retData = this.handler.getDataWithCipherCode("02 61 03");
    }
    else
    {
      // Companies not listed are reported as ERR_1004 and give null, with nothing sent.
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, ErrMsg.MSG_FORMAT + ";" + pc.toString()));
      

      return null;
    }

    // A null reply, or one equal to MSG_323F or MSG_333F, is reported, but the reply is still
    // returned to the caller.
    if (retData == null || retData.equals(ErrMsg.MSG_323F) || 
      retData.equals(ErrMsg.MSG_333F))
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1004, retData + ";" + pc.toString()));
    }

    return retData;
  }

  /**
   * Encrypts a PIN together with part of the PAN, using a command chosen by company. Not-ready and
   * unlisted companies are reported as ERR_1009 and give null.
   */
  public String getEncryptedPIN(PayCompany pc, String pan, String pinData)
  {
    if (!isReady())
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, ErrMsg.MSG_DIS));
      return null;
    }

    String newPAN = "";
    int panLen = 3;
    // A PAN of 13 or more characters gives the 12 characters that end one before its last, e.g.
    // "1234567890123" gives "123456789012". A shorter or null PAN gives an empty string and a PAN
    // length byte of 00.
    if ((pan != null) && (pan.length() >= 13))
    {
      int panLtmp = pan.length();
      newPAN = pan.substring(panLtmp - 13, panLtmp - 1);
    }

    // The length counts one per character of PAN and PIN, plus 4. For example, a 12-char PAN and a
    // 6-char PIN give 22, sent as "16".
    int dataInLen = newPAN.length() + pinData.length() + panLen + 1;

    String retData = null;
    if (pc == PayCompany.SLC || pc == PayCompany.DEFAULT)
    {
      // Sends the length byte, the command code, the PAN length byte, then PAN and PIN joined and
      // converted by StringUtils.convertStringToHex and spaced, then a closing "00".
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " " + CommandStrings.commandCodeL + 
        getHexString(newPAN.length()) + " " + 
        StringUtils.convertStringToHex(new StringBuilder(String.valueOf(newPAN)).append(pinData).toString()).replaceAll("..", "$0 ") + 
        "00");
    }
    else if (pc == PayCompany.BXS)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " " + CommandStrings.commandCodeT + getHexString(newPAN.length()) + " " + 
        StringUtils.convertStringToHex(new StringBuilder(String.valueOf(newPAN)).append(pinData).toString()).replaceAll("..", "$0 ") + "00");
    }
    else if (pc == PayCompany.ZFT)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " " + CommandStrings.commandCodeAa + getHexString(newPAN.length()) + " " + 
        StringUtils.convertStringToHex(new StringBuilder(String.valueOf(newPAN)).append(pinData).toString()).replaceAll("..", "$0 ") + "00");
    }
    else if (pc == PayCompany.XMPAY)
    {
      retData = this.handler.getDataWithCipherCode(getHexString(dataInLen) + " " + CommandStrings.commandCodeAb + getHexString(newPAN.length()) + " " + 
        StringUtils.convertStringToHex(new StringBuilder(String.valueOf(newPAN)).append(pinData).toString()).replaceAll("..", "$0 ") + "00");
    }
    else
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, ErrMsg.MSG_NULL));
      return null;
    }
    // Same reply check as getEncryptedData: errors are reported but the reply is still returned.
    if (retData == null || retData.equals(ErrMsg.MSG_323F) || 
      retData.equals(ErrMsg.MSG_333F))
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1009, retData));
    }
    return retData;
  }

  public String getKSN()
  {
    if (!isReady())
    {
      return null;
    }
    
    return this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerS);
  }

  public String getMacBlock(PayCompany pc, String dataIn)
  {
    // Delegates with the sixteen-zero block string that the other overload treats as "no previous
    // block", so no XOR step is applied.
    return getMacBlock(pc, "0000000000000000", dataIn);
  }
  
  /**
   * Requests a MAC over dataIn, optionally chained to a previous MAC block. A not-ready handler or
   * an oldMacBlock whose length is not a multiple of 16 is reported as ERR_1011 and gives null.
   */
  public String getMacBlock(PayCompany pc, String oldMacBlock, String dataIn) {
    String retData = null;

    if (!isReady() || oldMacBlock.length() % 16 != 0)
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1011, ErrMsg.MSG_FORMAT));
      
      return null;
    }

    String newDataIn = dataIn;

    StringBuffer sb = new StringBuffer(dataIn);
    // Pads with "00" to a multiple of 16 hex chars, i.e. 8-byte blocks. For example, 20 chars give
    // a gap of 12, so six "00" are added, making 32 chars.
    if (sb.length() % 16 != 0)
    {
      int gap = 16 - sb.length() % 16;
      for (int i = 0; i < gap / 2; i++)
      {
        sb.append("00");
      }

      newDataIn = sb.toString();
    }

    sb = new StringBuffer();
    // With a previous block, the first 8 data bytes are XORed with the first 8 bytes of
    // oldMacBlock, and any remaining data follows unchanged. The byte count is unchanged, so the
    // lengths below still hold.
    if (!oldMacBlock.equals("0000000000000000"))
    {
      byte[] mac = StringUtils.convertHexToBytes(oldMacBlock);

      byte[] dataByte = StringUtils.convertHexToBytes(sb.append(newDataIn).substring(0, 16));

      // first block XOR-ed with the previous MAC block
      byte[] xorBlock = new byte[8];
      for (int i = 0; i < 8; i++) {
        xorBlock[i] = ((byte)(mac[i] ^ dataByte[i]));
      }

      sb = new StringBuffer();
      sb.append(StringUtils.convertBytesToHex(xorBlock));
      if (newDataIn.length() > 16) {
        sb.append(newDataIn.substring(16));
      }
    } else {
      sb.append(newDataIn);
    }

    // The length byte counts the data bytes plus 4; above 255 it is "ff" plus the excess, e.g. 300
    // data bytes give 304, sent as "ff 31".
    int dataInLen = newDataIn.length() / 2 + 4;

    String dataInLenStr = "";
    if (dataInLen > 255) {
      dataInLenStr = "ff " + getHexString(dataInLen - 255);
    }
    else {
      dataInLenStr = getHexString(dataInLen);
    }

    // Most companies send the data byte count as quotient and remainder of 256, e.g. 300 bytes
    // give "01 2c".
    int dataQ = newDataIn.length() / 2 / 256;
    int dataR = newDataIn.length() / 2 % 256;
    
    if (pc == PayCompany.SLC || pc == PayCompany.DEFAULT)
    {
      retData = this.handler.getDataWithCipherCode(dataInLenStr + " " + CommandStrings.commandCodeM + 
        getHexString(dataQ) + " " + 
        getHexString(dataR) + " " + 
        sb.toString().replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.BXS)
    {
      retData = this.handler.getDataWithCipherCode(dataInLenStr + " " + CommandStrings.commandCodeU + 
        getHexString(dataQ) + " " + 
        getHexString(dataR) + " " + 
        sb.toString().replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.NJ)
    {
      retData = this.handler.getDataWithCipherCode(dataInLenStr + " " + CommandStrings.commandCodeO + 
        getHexString(dataQ) + " " + 
        getHexString(dataR) + " " + 
        sb.toString().replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.SS)
    {
      retData = this.handler.getDataWithCipherCode(dataInLenStr + " " + CommandStrings.commandCodeP + 
        getHexString(dataQ) + " " + 
        getHexString(dataR) + " " + 
        sb.toString().replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.SLC_MAC)
    {
      // SLC_MAC sends the count of 8-byte blocks and the leftover bytes instead, e.g. 24 bytes
      // give "03 00".
      int dataQ_SLC = newDataIn.length() / 2 / 8;
      int dataR_SLC = newDataIn.length() / 2 % 8;

      retData = this.handler.getDataWithCipherCode(dataInLenStr + " " + CommandStrings.commandCodeM + 
        getHexString(dataQ_SLC) + " " + 
        getHexString(dataR_SLC) + " " + 
        sb.toString().replaceAll("..", "$0 ").trim());
    }
    else
    {
      // Companies not listed give null without a report and with nothing sent.
      return null;
    }

    if (retData == null || retData.equals(ErrMsg.MSG_323F) || 
      retData.equals(ErrMsg.MSG_333F))
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1011, retData + ";" + pc.toString()));
    }

    return retData;
  }
  
  /**
   * Expects a spaced reply starting with "01 " and parses the next token as hex, e.g. "01 04 ..."
   * gives 4. A null reply, another prefix or an unparsable token gives 0.
   */
  public int getPinCount()
  {
    String retData = getDataWithCipherCode(CommandStrings.commandCodeE);
    if (retData == null)
      return 0;
    if (!retData.startsWith("01 ")) {
      return 0;
    }
    String[] retDatas = retData.split(" ");
    try {
      return Integer.parseInt(retDatas[1], 16);
    } catch (Exception e) {
    }
    return 0;
  }

  /**
   * Expects a spaced reply starting with "23 ff". The third token is the PIN length, and that many
   * following tokens are character codes, e.g. "23 ff 02 31 32" gives "12". A null reply, another
   * prefix, a bad length or a length of zero gives null.
   */
  public String getPinData()
  {
    String retData = getDataWithCipherCode(CommandStrings.commandCodeD);
    if (retData == null)
      return null;
    if (!retData.startsWith("23 ff")) {
      return null;
    }
    String[] retDatas = retData.split(" ");
    int pinLen = 0;
    try {
      pinLen = Integer.parseInt(retDatas[2], 16);
    } catch (Exception e) {
      return null;
    }

    if (pinLen <= 0) {
      return null;
    }
    StringBuffer sb = new StringBuffer();

    // This loop is outside the try, so a reply shorter than its stated length throws to the
    // caller.
    for (int i = 0; i < pinLen; i++)
    {
      sb.append((char)Integer.parseInt(retDatas[(i + 3)], 16));
    }

    return sb.toString();
  }

  /**
   * Reads the serial number and trims it by a count near the end of the reply. Not-ready, null
   * replies and exceptions are reported as ERR_1001; a null reply or an exception gives null.
   */
  public String getSN() {
	  if (!isReady())
	    {
	      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, ErrMsg.MSG_DIS));
	      return null;
	    }
	    String retData = null;
	    try
	    {
	      retData = this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerL);
	      // A reply containing "ff" anywhere in its text is returned untrimmed.
	      if ((retData != null) && (!retData.contains("ff")))
	      {
	        // Reads the second-to-last byte of the unspaced reply as the trim count.
	        String snLenByte = retData.replaceAll("..", "$0 ").trim().split(" ")[(retData.length() / 2 - 2)];
	        
	        // If that byte's high digit is 1, only its low digit counts and one hex digit fewer is
	        // kept, e.g. "13" keeps (15-3)*2-1 = 23 chars while "03" keeps 24.
	        if (snLenByte.startsWith("1")) {
	          retData = retData.substring(0, (15 - Integer.parseInt(snLenByte.substring(1), 16)) * 2 - 1);
	        }
	        else {
	          retData = retData.substring(0, (15 - Integer.parseInt(snLenByte, 16)) * 2);
	        }
	      }
	      else if (retData == null)
	      {
	        this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, ErrMsg.MSG_NULL));
	      }

	      return retData;
	    }
	    catch (Exception e) {
	      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1001, retData + ";" + e.getMessage()));
	    }
	    return null;
  }
  
  public String icEMV()
  {
    if (!isReady()) {
      return null;
    }
    
    return getDataWithCipherCode(CommandStrings.commandCodeLowerU);
  }

  public String icOff()
  {
    if (!isReady())
    {
      return null;
    }
    
    return off(SLOT_IC);
  }

  public String icRandom()
  {
    if (!isReady())
    {
      return null;
    }
    
    return getDataWithCipherCode(CommandStrings.commandCodeLowerV);
  }

  public String icReset()
  {
    if (!isReady()) {
      return null;
    }
    
    return reset(SLOT_IC);
  }

  /**
   * Sends the off command with the slot as one hex byte and returns the raw reply.
   */
  public String off(int slotAddr)
  {
    if (!isReady())
    {
      return null;
    }
    return getDataWithCipherCode(CommandStrings.commandCodeLowerY + " " + getHexString(slotAddr));
  }

  public String pinClose()
  {
    String dataStr = getDataWithCipherCode(CommandStrings.commandCodeG);
    
    return dataStr;
  }

  /**
   * Sends the command code, the type byte and a 00 byte, e.g. PIN_TYPE_3DES gives "... 01 00"; no
   * isReady check is made.
   */
  public String pinOpen(int type)
  {
    if ((type != PIN_TYPE_PLAIN_TEXT) && (type != PIN_TYPE_3DES) && (type != PIN_TYPE_DUKPT))
    {
      throw new IllegalArgumentException("Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT");
    }
    String dataStr = getDataWithCipherCode(CommandStrings.commandCodeF + " " + 
      getHexString(type) + " " + getHexString(0));
    
    return dataStr;
  }

  public String reset(int slotAddr)
  {
    if (!this.isReady())
    {
      return null;
    }
    return getDataWithCipherCode(CommandStrings.commandCodeLowerX + " " + 
      getHexString(slotAddr));
  }

  /**
   * Sends an amount with caller-supplied datetime and terminalId. A reply not starting with "00"
   * is reported as ERR_1006 but still returned.
   */
  public String sendAmount(String datetime, String terminalId, int amount)
  {
    
    StringBuffer dataStr = new StringBuffer();
    // The length byte is fixed at 0D (13): three command bytes, six bytes of datetime and
    // terminalId together, and four amount bytes. So the two strings should total 12 hex chars.
    // Each spaced piece ends with a space, so the pieces join cleanly.
    dataStr.append("0D ")
                           .append("07 05 00 ")
                           .append(datetime.replaceAll("..", "$0 ")).append(terminalId.replaceAll("..", "$0 "));
    // The amount is hex, left-padded with zeros to 8 digits, e.g. 1234 gives "000004d2", sent as
    // "00 00 04 d2". A negative amount already has 8 digits from its two's complement form.
    String amountBytes = Integer.toHexString(amount);
    StringBuffer amountByts = new StringBuffer();
    
    for (int i = 0; i < 8 - amountBytes.length(); i++)
    {
      amountByts.append("0");
    }
    
    String retData = this.getDataWithCipherCode(dataStr.append(amountByts.append(amountBytes).toString().replaceAll("..", "$0 ")).toString().trim());
    
    if ((retData != null) && (retData.startsWith("00")))
      return retData;
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, retData + ";" + datetime + ";" + terminalId + ";" + amount));
    

    return retData;
  }

  public String setAmount(int amount) {
    // Takes the current time in the JVM's default time zone as yyMMdd and HHmmss, which supply the
    // six date and time bytes in the same frame as sendAmount.
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HHmmss", Locale.getDefault());
    String datetime = sdf.format(new Date());
    String[] strs = datetime.split(" ");
    String date = strs[0];
    String time = strs[1];
    
    StringBuffer dataStr = new StringBuffer();
    dataStr.append("0D ")
                           .append("07 05 00 ")
                           .append(date.replaceAll("..", "$0 ")).append(time.replaceAll("..", "$0 "));
    String amountBytes = Integer.toHexString(amount);
    StringBuffer amountByts = new StringBuffer();
    
    for (int i = 0; i < 8 - amountBytes.length(); i++)
    {
      amountByts.append("0");
    }
    
    String retData = getDataWithCipherCode(dataStr.append(amountByts.append(amountBytes).toString().replaceAll("..", "$0 ")).toString().trim());
    
    if ((retData != null) && (retData.startsWith("00")))
      return retData;
    // Failures are reported as ERR_1015 rather than ERR_1006, and the reply is still returned.
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1015, retData + ";" + amount));
    

    return retData;
  }

  /**
   * The fixed length byte 12 (18) covers the two command bytes plus 16 key bytes, so dataIn is
   * expected to be 32 hex chars, though only evenness is checked. True only for a reply starting
   * with "00"; other replies and exceptions are reported as ERR_1002.
   */
  public boolean setMainKey(String dataIn)
  {
	if (!this.isReady())
	{
	  return false;
	}
	
	if (dataIn == null || dataIn.length() % 2 != 0){
	  return false;
	}
	

	String retData = null;
	try
	{
	   retData = handler.getDataWithCipherCode("12 84 01 " + dataIn.replaceAll("..", "$0 ").trim());
	   
	   if (retData != null && retData.startsWith("00"))
	   {
	     return true;
	   }
	   this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData));
	   return false;
    }
    catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData + ";" + e.getMessage()));
    }
    return false;
  }
  
  /**
   * Same framing and checks as setMainKey, differing only in the third command byte (00 instead of
   * 01).
   */
  public boolean setProtectKey(String dataIn)
  {
	if (!this.isReady())
	{
	  return false;
	}
	
	if (dataIn == null || dataIn.length() % 2 != 0){
	  return false;
	}
	
	String retData = null;
	try
	{
	  retData = this.handler.getDataWithCipherCode("12 84 00 " + dataIn.replaceAll("..", "$0 ").trim());
	  if (retData != null && retData.startsWith("00"))
	  {
	    return true;
	  }
	  this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData));
	  return false;
    }
    catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData + ";" + e.getMessage()));
    }
	return false;
  }
  
  /**
   * Accepts 0 to 10 only, without an isReady check; true means the command was handed to the
   * handler, not that the device applied it.
   */
  public boolean setSpeed(int speed)
  {
    if ((speed < 0) || (speed > 10))
    {
      return false;
    }
    this.handler.writeCipherCode("02 01 " + getHexString(speed));
    return true;
  }

  public boolean setTrackEncryptedMode(TrackEncryptedMode teMode)
  {
    String str = null;
    StringBuffer retData = new StringBuffer();
    // The command is built unspaced and then spaced, e.g. TRACK_ALL gives "02 ee 05". A null or
    // unlisted mode sends only "02 ee".
    retData.append("02ee");
    if (teMode == TrackEncryptedMode.TRACK_UNION_PAY)
      retData.append("04");
    else if (teMode == TrackEncryptedMode.TRACK_ALL)
      retData.append("05");
    else if (teMode == TrackEncryptedMode.TRACK_BBPOS) {
      retData.append("06");
    }
    str = this.getDataWithCipherCode(retData.toString().replaceAll("..", "$0 ").trim());
    // Success is a reply starting with 6f 6b in either spaced or unspaced form; anything else is
    // reported as ERR_1008.
    if ((str != null) && ((str.startsWith("6f 6b")) || (str.startsWith("6f6b"))))
    {
      return true;
    }
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1008, str));
    return false;
  }

  /**
   * Same frame as setAmount, built from the current time, but with the command bytes "07 00 00";
   * failures are reported as ERR_1006.
   */
  public String startEmv(int amount) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd HHmmss", Locale.getDefault());
    String datetime = sdf.format(new Date());
    String[] strs = datetime.split(" ");
    String date = strs[0];
    String time = strs[1];
    
    StringBuffer dataStr = new StringBuffer();
    dataStr.append("0D ")
                           .append("07 00 00 ")
                           .append(date.replaceAll("..", "$0 ")).append(time.replaceAll("..", "$0 "));
    String amountBytes = Integer.toHexString(amount);
    StringBuffer amountByts = new StringBuffer();
    
    for (int i = 0; i < 8 - amountBytes.length(); i++)
    {
      amountByts.append("0");
    }
    
    String retData = getDataWithCipherCode(dataStr.append(amountByts.append(amountBytes).toString().replaceAll("..", "$0 ")).toString().trim());
    
    if ((retData != null) && (retData.startsWith("00")))
      return retData;
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, retData + ";" + amount));
    
    return retData;
  }

  /**
   * The caller supplies date and time, each expected to be 6 hex chars so they fill the six bytes
   * covered by the fixed 0D length byte.
   */
  public String startEmv(String date, String time, int amount)
  {
    StringBuffer dataStr = new StringBuffer();
    dataStr.append("0D ")
                           .append("07 00 00 ")
                           .append(date.replaceAll("..", "$0 ")).append(time.replaceAll("..", "$0 "));
    String amountBytes = Integer.toHexString(amount);
    StringBuffer amountByts = new StringBuffer();
    
    for (int i = 0; i < 8 - amountBytes.length(); i++)
    {
      amountByts.append("0");
    }
    
    String retData = getDataWithCipherCode(dataStr.append(amountByts.append(amountBytes).toString().replaceAll("..", "$0 ")).toString().trim());
    
    if ((retData != null) && (retData.startsWith("00")))
      return retData;
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1006, retData + ";" + date + ";" + time + ";" + amount));
    
    return retData;
  }

  /**
   * Send-only. An invalid type throws from buildApdu before anything is written, and true means
   * only that the frame was handed to the handler.
   */
  public boolean writeAPDU(int type, int ackRBytes, String dataIn)
  {
	if (!isReady())
	{
	   return false;
	}
	
	String dataStr = buildApdu(type, ackRBytes, dataIn);
		
	this.handler.writeCipherCode(dataStr);
	  
	return true;
  }
  
  public boolean writeAPDU(String dataIn) {
	  // Resolves to type APDU_WP_RP with ack byte 0.
	  return writeAPDU(0, dataIn);
  }
  
  public boolean writeAPDU(int ackRBytes, String dataIn) {
	return writeAPDU(APDU_WP_RP, ackRBytes, dataIn);
  }

  /**
   * The name must be 1 to 16 characters; otherwise false is returned with nothing sent. True only
   * for a reply starting with "00", and failures are not reported.
   */
  public boolean writeBLEName(String blename)
  {
    if (!this.isReady())
      return false;
    if ((blename.length() > 16) || (blename.length() <= 0))
      return false;
    String bleNameHex = StringUtils.convertStringToHex(blename);
    // Appends one "00" per missing character up to 16, matching the fixed length byte 11 (17),
    // i.e. one command byte plus 16 name bytes. A 4-char name gets twelve "00".
    int len = 16 - blename.length();
    if (len > 0) {
      for (int i = 0; i < len; i++) {
        bleNameHex = bleNameHex + "00";
      }
    }
    String retData = this.handler.getDataWithCipherCode("11 91 " + bleNameHex.replaceAll("..", "$0 ").trim());
    if ((retData != null) && (retData.startsWith("00"))) {
      return true;
    }
    return false;
  }

  /**
   * The key is sent trimmed and as given: no length byte or spacing is added here, so its format
   * is up to the caller.
   */
  public boolean writeDESKey(String key)
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerE + " " + key.trim());
    
    return true;
  }

  public boolean writeDUKPTKey(String dukptKey, String dukptKsn)
  {
    if (!this.isReady())
      return false;
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerF + " " + dukptKey.trim() + " " + dukptKsn.trim());
    
    return true;
  }

  /**
   * Unlike the send-only write* methods, this waits for the device and returns its raw reply, or
   * null when not ready.
   */
  public String writeDetectCard()
  {
    if (!isReady()) {
      return null;
    }
    String retData = this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerW);
    
    return retData;
  }

  public boolean writeForeverUnlock(String dataIn)
  {
    if (!this.isReady())
    {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerJ + " " + dataIn);
    return true;
  }

  /**
   * Send-only counterpart of getBattery; the return value only says the command was handed to the
   * handler.
   */
  public boolean writeGetBattery() {
    if (!this.isReady())
      return false;
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerO);
    return true;
  }

  public boolean writeGetData()
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerN);
    
    return true;
  }

  public boolean writeGetKSN()
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerS);
    
    return true;
  }

  public boolean writeGetSN()
  {
    if (!this.isReady())
      return false;
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerL);
    
    return true;
  }

  /**
   * The polling flag picks which of two detect commands is sent.
   */
  public boolean writeICDetect(boolean polling)
  {
    if (!isReady()) {
      return false;
    }
    String retData = null;
    
    if (polling) {
      retData = this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerAc);
    } else {
      retData = this.handler.getDataWithCipherCode(CommandStrings.commandCodeLowerAd);
    }
    
    // True only for a non-null reply starting with 6f 6b 3f 00 00 00; a null reply or any other
    // reply gives false.
    if ((retData != null) && (!retData.startsWith("32 3f 00 00 00")) && 
      (!retData.startsWith("33 3f 00 00 00")) && 
      (!retData.startsWith("ff 3f 00 00 00")) && 
      (retData.startsWith("6f 6b 3f 00 00 00")))
    {
      return true;
    }
    return false;
  }

  public boolean writeICEMV()
  {
    if (!this.isReady())
    {
      return false;
    }
    
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerU);
    
    return true;
  }

  public boolean writeICOff() {
    if (!this.isReady())
    {
      return false;
    }
    return writeOff(SLOT_IC);
  }

  public boolean writeICRandom()
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerV);
    
    return true;
  }

  public boolean writeICReset()
  {
    if (!this.isReady())
    {
      return false;
    }
    
    return writeReset(SLOT_IC);
  }

  public boolean writeLock()
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerK);
    
    return true;
  }

  /**
   * An unlisted type returns false with nothing sent.
   */
  public boolean writeMode(int type) {
    if (!this.isReady())
      return false;
    if (type == TYPE_PLAINTEXT)
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerD);
    else if (type == TYPE_3DES)
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerC);
    else if (type == TYPE_DUKPT)
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerA);
    else if (type == TYPE_DUKPT_HSM) {
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerB);
    }
    else {
      return false;
    }
    return true;
  }

  public boolean writeOff(int slotAddr) {
    if (!isReady())
      return false;
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerY + " " + 
      getHexString(slotAddr));
    
    return true;
  }

  /**
   * Expects pans already spaced per byte.
   */
  public boolean writePAN(String pans)
  {
    if (!isReady())
    {
      return false;
    }
    // The length byte is the token count plus one for the command byte, e.g. "12 34 56" gives 4,
    // sent as "04".
    int len = pans.trim().split(" ").length + 1;
    this.handler.writeCipherCode(getHexString(len) + CommandStrings.commandCodeH + pans);
    
    return true;
  }

  public boolean writeReadMode(int track)
  {
    if (!isReady())
    {
      return false;
    }
    if (track == TRACK_1)
    {
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerP);
    }
    else if (track == TRACK_2)
    {
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerQ);
    }
    else if (track == TRACK_BOTH)
    {
      this.handler.writeCipherCode(CommandStrings.commandCodeLowerR);
    }
    else {
      return false;
    }
    return true;
  }

  public boolean writeReset(int slotAddr)
  {
    if (!this.isReady()) {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerX + " " + 
      getHexString(slotAddr));
    
    return true;
  }

  public boolean writeSN(String SN)
  {
    if (!isReady())
    {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerH + " " + SN);
    return true;
  }

  public boolean writeSecondDUKPTKey(String dukptKey, String dukptKsn)
  {
    if (!this.isReady())
    {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerG + " " + dukptKey.trim() + " " + dukptKsn.trim());
    return true;
  }

  /**
   * Signs in with a company-specific command. Not ready, null or odd-length data is reported as
   * ERR_1010 and returns false.
   */
  public boolean writeSignIn(PayCompany pc, String dataIn)
  {
    if (!isReady() || (dataIn == null) || (dataIn.length() % 2 != 0)) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1010, dataIn + ";" + ErrMsg.MSG_FORMAT));
      return false;
    }

    String retData = null;
    // The length byte is the data bytes plus 2 for the command bytes.
    String dataLen = getHexString(dataIn.length() / 2 + 2);

    if ((pc == PayCompany.SLC) || (pc == PayCompany.DEFAULT)) {
      retData = this.handler.getDataWithCipherCode(dataLen + " " + CommandStrings.commandCodeK + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.BXS) {
      retData = this.handler.getDataWithCipherCode(dataLen + " " + CommandStrings.commandCodeS + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.ZFT) {
      retData = this.handler.getDataWithCipherCode(dataLen + " " + CommandStrings.commandCodeZ + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    else if (pc == PayCompany.SHFX) {
      retData = this.handler.getDataWithCipherCode(dataLen + " " + CommandStrings.commandCodeQ + 
        dataIn.replaceAll("..", "$0 ").trim());
    }
    
    // An unlisted company sends nothing and leaves retData null, so it is reported here as
    // ERR_1010 with a null reply.
    if ((retData != null) && (retData.startsWith("00")))
    {
      return true;
    }
    this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1010, retData));
    return false;
  }

  public boolean writeSignIn(String dataIn) {
    if (!isReady())
    {
      return false;
    }

    if (dataIn == null || dataIn.length() % 2 != 0){
      return false;
    }

    // Keeps at most the first 80 hex chars (40 bytes), so the length byte is at most 42, sent as
    // "2a". Failures return false without a report.
    String newDataIn = dataIn.substring(0, Math.min(80, dataIn.length()));
    String dataLen = getHexString(newDataIn.length() / 2 + 2);
    
    String retData = this.handler.getDataWithCipherCode(dataLen + " " + CommandStrings.commandCodeK + 
      newDataIn.replaceAll("..", "$0 ").trim());
    if ((retData != null) && (retData.startsWith("00")))
    {
      return true;
    }

    return false;
  }

  /**
   * Loads a key using a fixed length byte 12 (18). Not-ready and bad input are both reported as
   * ERR_1003 with MSG_DIS. An unlisted company sends nothing and ends with ERR_1003 and a null
   * reply.
   */
  public boolean writeTDK(PayCompany pc, String tdkDataIn)
  {
    if (!isReady())
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, ErrMsg.MSG_DIS));
      return false;
    }
    
    if (tdkDataIn == null || tdkDataIn.length() % 2 != 0){
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, ErrMsg.MSG_DIS));
      return false;
    }

    String retData = null;
    try
    {
      if ((pc == PayCompany.SLC) || (pc == PayCompany.DEFAULT)) {
        retData = this.handler.getDataWithCipherCode("12 " + 
          CommandStrings.commandCodeN + tdkDataIn.replaceAll("..", "$0 ").trim());
      } else if (pc == PayCompany.SHBF)
        retData = this.handler.getDataWithCipherCode("12 " + 
          CommandStrings.commandCodeX + tdkDataIn.replaceAll("..", "$0 ").trim());
      else if (pc == PayCompany.BXS) {
        retData = this.handler.getDataWithCipherCode("12 " + 
          CommandStrings.commandCodeV + tdkDataIn.replaceAll("..", "$0 ").trim());
      }
      if ((retData != null) && (retData.startsWith("00")))
      {
        return true;
      }
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, retData));
      return false;
    }
    catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1003, retData + ";" + e.getMessage()));
    }
    return false;
  }

  /**
   * Loads a key with a company-specific command. Not-ready and bad input are both reported as
   * ERR_1002, and an unlisted company sends nothing, is reported, and returns false.
   */
  public boolean writeTMK(PayCompany pc, String tdkDataIn)
  {
    if (!isReady())
    {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, ErrMsg.MSG_DIS + "或" + ErrMsg.MSG_FORMAT));
      
      return false;
    }
    
    if (tdkDataIn == null || tdkDataIn.length() % 2 != 0){
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, ErrMsg.MSG_DIS + "或" + ErrMsg.MSG_FORMAT));
      return false;
    }

    String retData = null;
    try {
      if ((pc == PayCompany.SLC) || (pc == PayCompany.DEFAULT))
        retData = this.handler.getDataWithCipherCode("12 " + 
          CommandStrings.commandCodeJ + tdkDataIn.replaceAll("..", "$0 ").trim());
      else if (pc == PayCompany.SHBF) {
        retData = this.handler.getDataWithCipherCode("12 " + 
          CommandStrings.commandCodeW + tdkDataIn.replaceAll("..", "$0 ").trim());
      }
      else if (pc == PayCompany.BXS) {
        // BXS and ZFT use other fixed length bytes, 1a (26) and 15 (21), so each expects a
        // different key data length; only evenness is checked.
        retData = this.handler.getDataWithCipherCode("1a " + 
          CommandStrings.commandCodeR + tdkDataIn.replaceAll("..", "$0 ").trim());
      }
      else if (pc == PayCompany.ZFT) {
        retData = this.handler.getDataWithCipherCode("15 " + 
          CommandStrings.commandCodeY + tdkDataIn.replaceAll("..", "$0 ").trim());
      }
      if ((retData != null) && (retData.startsWith("00")))
      {
        return true;
      }
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData));
      return false;
    }
    catch (Exception e) {
      this.handler.onExceptionData(new ErrMsg(ErrMsg.ERR_1002, retData + ";" + e.getMessage()));
    }
    return false;
  }

  public boolean writeUnlock(String dataIn)
  {
    if (!this.isReady())
    {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerI + " " + dataIn);
    return true;
  }

  public boolean writeVersion()
  {
    if (!isReady())
    {
      return false;
    }
    this.handler.writeCipherCode(CommandStrings.commandCodeLowerM);
    return true;
  }

  /**
   * Undoes the chained XOR scrambling of a device response: each byte after the
   * length byte is XOR-ed with a seed byte and the preceding scrambled byte.
   */
  private static String unscrambleResponse(String dataIn)
  {
    String regEx = "..";
    int[] seedA = { 0, 0, 0, 0, 0, 0, 0, 0 };

    dataIn = dataIn.replaceAll(regEx, "$0 ");

    String[] bytes = dataIn.split(" ");

    // The first byte is the length, and the working array holds that byte plus len + 2 following
    // bytes. For a length of 05, eight bytes are processed.
    int len = Integer.parseInt(bytes[0], 16);

    int[] encry = new int[len + 1 + 2];

    for (int i = 0; i < encry.length; i++) {
      encry[i] = Integer.parseInt(bytes[i], 16);
    }

    // The chain starts from the length byte, which itself is never changed.
    int lastCipher = encry[0];

    for (int i = 0; i < len + 2; i++) {
      // The mask uses the previous scrambled byte, which is saved before that position is
      // overwritten, so decoding has to run front to back.
      int mask = seedA[(i % 8)] ^ lastCipher;
      lastCipher = encry[(i + 1)];
      encry[(i + 1)] ^= mask;
    }

    // Only the first len + 3 tokens are rewritten; later tokens, such as the end-marker bytes,
    // keep their original text.
    for (int i = 0; i <= len + 2; i++) {
      bytes[i] = Integer.toHexString(encry[i]);
    }

    // toHexString drops leading zeros, so single digits get a "0" to stay two wide before the
    // tokens are joined back without spaces.
    for (int i = 0; i < bytes.length; i++) {
      if (bytes[i].length() != 2) {
        bytes[i] = ("0" + bytes[i]);
      }
    }

    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < bytes.length; i++) {
      sb.append(bytes[i]);
    }

    return sb.toString();
  }
}
