/*
 * Drives a card reader over a Bluetooth RFCOMM serial link and turns its hex frames into card,
 * keypad and chip-data events. connect opens the socket and starts a SerialReader, a SerialWriter
 * and a ConnectionMonitor thread, each handed this handler. onParseData sends insert/remove and
 * keypad frames straight to listeners and passes every other frame to checkValueForMag.
 * checkValueForMag picks a parser by the hex marker the frame ends with and fills the shared
 * track, PAN, PIN, service-code and expiry fields before notifying. getDataWithCipherCode sends a
 * framed command through writeCipherCode, then polls lastResponse, which onParseData sets, so each
 * request waits on frames arriving through onParseData.
 */
package com.symevan.spp;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.symevan.CommandStrings;
import com.symevan.ConnectionMonitor;
import com.symevan.EmvSwipeControllerListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.tlv.Tlv;
import com.symevan.tlv.TlvUtils;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class SppHandler extends EMVHandler {
	/**
	 * TLV list built from the decrypted chip data in the chip-data branch; getTLV searches it, and
	 * it keeps the last such frame until another replaces it.
	 */
	List tlvData;
	private static final String TAG = "BluetoothHandler";
	/**
	 * Single shared handler, created lazily by getInstance.
	 */
	private static SppHandler instance;
	/**
	 * Raw list of SppListener objects; each dispatch method casts and calls them in insertion
	 * order.
	 */
	private List listeners = new ArrayList();

	/**
	 * Extra attempts after the first in getDataWithCipherCode; 0 means exactly one send.
	 */
	private int retryCount = 0;
	/**
	 * Reply wait per attempt in seconds; the poll loop compares it, times 1000, against a counter
	 * that grows by 5 per 5 ms sleep.
	 */
	private int timeout = 3;

	/**
	 * Latest frame handed over from onParseData; getDataWithCipherCode clears it before each send
	 * and polls it for the reply.
	 */
	private String lastResponse = null;
	/**
	 * Set only by onConnected and cleared by onDisconnected; writeCipherCode and
	 * getDataWithCipherCode refuse to work while it is false.
	 */
	private boolean connected = false;
	private String _pan = "";
	private String _pin = "";

	/**
	 * Track, PAN, PIN and service-code fields are reset at the start of each non-null
	 * checkValueForMag call; _exp and _trackRandom are not, so they can keep values from an
	 * earlier frame.
	 */
	private String _track1 = "";
	private String _track2 = "";
	private String _track3 = "";
	private String _exp = "";

	/**
	 * Hex suffixes compared, after spaces are removed, against the end of each frame to choose a
	 * branch in checkValueForMag.
	 */
	private String magMarkerP = "3f4d414750";
	private String magMarkerD = "3f4d414744";
	private String magMarkerE = "3f4d414745";
	private String magMarkerF = "3f4d414746";
	private String _ic55field = "3f49433535";
	private String magMarkerH = "3f4d414748";
	private String magMarkerI = "3f4d414749";
	private String magMarkerJ = "3f4d41474a";
	private String _pinK = "3f50494e4b";
	/**
	 * Joined with itself to form the key passed to decodeTripleDES in the D branch and the
	 * chip-data branch.
	 */
	private final static String TRK_DEFAULT = "YOUR_TRACK_KEY";// key for the encrypted track data
	/**
	 * Filled from the leading hex of H frames (16 chars) and J frames (32 chars).
	 */
	private String _trackRandom = "";

	private String _serviceCode="";

	private boolean _debug = false;

	/**
	 * Receives the chip results; the chip-data branch does nothing while this is null.
	 */
	private EmvSwipeControllerListener mEmvSwipeListener;

	private SerialReader reader;
	private SerialWriter writer;
	private BluetoothSocket socket;

	/**
	 * Service UUID passed to createInsecureRfcommSocketToServiceRecord in connect.
	 */
	private static final UUID CUSTOM_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Private so that getInstance is the only way to get a handler.
	 */
	private SppHandler(Context mContext) {
		super(mContext);
	}

	// Parses a reader response according to the marker it ends with.
	private void checkValueForMag(String str) {
		// Any exception during parsing, such as bad hex or an index past the end, lands in the
		// catch at the bottom and is reported as MAGERR plus ERR_1012.
		try {
			if (str != null) {
				// Spaces are dropped so markers and fixed hex offsets line up on contiguous hex
				// digits.
				str = str.replaceAll(" ", "");
				_track1 = "";
				_track2 = "";
				_track3 = "";
				_pan = "";
				_pin = "";
				_serviceCode="";
				// P frames are unencrypted: the whole frame, marker included, is turned into ASCII
				// and searched for the track sentinels.
				if (str.endsWith(magMarkerP)) {
					String trackData = StringUtils
							.covertHexToASCII(str);

					// Track 1 runs from 'B' to the first '?', the PAN from after 'B' to the first
					// '^'; for "B4111^NAME^...?" the PAN is "4111".
					if (trackData.indexOf("B") >= 0) {
						int indexOf = trackData.indexOf("?");
						int indexOf0 = trackData.indexOf("^");
						_track1 = trackData.substring(
								trackData.indexOf("B"), indexOf);
						_pan = trackData.substring(
								trackData.indexOf("B") + 1, indexOf0);
					}

					// Track 2 is read after ';' up to the next '?', unless that first ';' begins
					// ";99", which marks track 3; the PAN falls back to the digits between ';' and
					// '=' when track 1 gave none.
					if (trackData.indexOf(";") >= 0
							&& trackData.indexOf(";") != trackData
									.indexOf(";99")) {
						_track2 = trackData.substring(
								trackData.indexOf(";") + 1, trackData
										.indexOf("?", trackData.indexOf(";")));
						if (_pan.equals("")) {
							_pan = trackData.substring(
									trackData.indexOf(";") + 1, trackData
											.indexOf("="));
						}
					}
					// Track 3 keeps "99..." without the ';' and ends at the last '?' in the data.
					if (trackData.indexOf(";99") >= 0) {
						_track3 = trackData.substring(
								trackData.indexOf(";99") + 1, trackData
										.lastIndexOf("?"));
					}

					// P frames always report SWIPED, whatever the service code.
					onCardDected(CardDetected.SWIPED);
					return;
				} else if (str.endsWith(magMarkerD)) {

					// D frames carry encrypted hex before the marker: it is triple-DES decrypted
					// and then parsed like a P frame.
					str = str.substring(0, str
							.indexOf(magMarkerD));

					str = MessageDigestUtils.decodeTripleDES(
							str, TRK_DEFAULT + TRK_DEFAULT);
					String trackData = StringUtils
							.covertHexToASCII(str);

					if (trackData.indexOf("B") >= 0) {
						int indexOf = trackData.indexOf("?");
						int indexOf0 = trackData.indexOf("^");
						_track1 = trackData.substring(trackData.indexOf("B"),
								indexOf);
						_pan = trackData.substring(trackData.indexOf("B") + 1,
								indexOf0);
					}

					if (trackData.indexOf(";") >= 0
							&& trackData.indexOf(";") != trackData
									.indexOf(";99")) {
						_track2 = trackData.substring(trackData.indexOf(";") + 1, trackData.indexOf("?",trackData.indexOf(";")));
						if (_pan.equals("")) {
							_pan = trackData.substring(
									trackData.indexOf(";") + 1, trackData
											.indexOf("="));
							// The service code is the three characters five places past '=', which
							// skips the four expiry digits; in ";4111=2512201..." it is "201". It
							// is only read when track 1 gave no PAN.
							_serviceCode = trackData.substring(
									trackData.indexOf("=") + 5, trackData
											.indexOf("=") + 8);
						}
					}

					if (trackData.indexOf(";99") >= 0) {
						_track3 = trackData.substring(
								trackData.indexOf(";99") + 1, trackData
										.lastIndexOf("?"));
					}
					// Service codes starting with 2 or 6 are reported as ICCHIP; with no track 2
					// the code stays "" and the card counts as SWIPED.
					if(_serviceCode!=null&&(_serviceCode.startsWith("2")||_serviceCode.startsWith("6"))){
						onCardDected(CardDetected.ICCHIP);
					}else{
						onCardDected(CardDetected.SWIPED);
					}
					// This decrypted hex is overwritten by onParseData, which stores the raw frame
					// in lastResponse once this method returns.
					lastResponse = str;
					return;
				}
				else if (str.endsWith(magMarkerE)) {
					// Inserting a space after every two hex digits and then splitting gives one
					// token per byte; the fields are read in order by advancing
					// indexTrackDataLength.
					String magData = str.substring(0, str.indexOf(magMarkerE))
							.replaceAll("..", "$0 ");
					StringBuffer result = new StringBuffer();
					String[] macString = magData.trim().split(" ");

					int indexTrackDataLength = 0;
					// The length byte counts digits, so (len+1)/2 bytes follow and an odd count
					// drops the final nibble: 0x25 means 37 digits in 19 bytes, and 38 hex
					// characters are trimmed to 37.
					int len_BytesForTrack2 = Integer.parseInt(
							macString[indexTrackDataLength], 16);
					indexTrackDataLength++;
					if (len_BytesForTrack2 > 0) {
						if (len_BytesForTrack2 % 2 == 0) {
							for (int i = 1; i <= len_BytesForTrack2 / 2; i++) {
								result
										.append(macString[indexTrackDataLength
												+ i - 1]);
							}

							_track2 = result.toString();
						} else {
							for (int i = 1; i <= (len_BytesForTrack2 + 1) / 2; i++) {
								result
										.append(macString[indexTrackDataLength
												+ i - 1]);
							}

							_track2 = result.toString().substring(
									0,
									result.toString().length()
											- 1);

						}
					}
					// The index advances past the track bytes even when the length is zero, which
					// adds nothing.
					indexTrackDataLength += (len_BytesForTrack2 + 1) / 2;

					result.setLength(0);
					int len_BytesForTrack3 = Integer.parseInt(
							macString[indexTrackDataLength], 16);
					indexTrackDataLength++;
					if (len_BytesForTrack3 > 0) {
						if (len_BytesForTrack3 % 2 == 0) {
							for (int i = 1; i <= len_BytesForTrack3 / 2; i++) {
								result
										.append(macString[indexTrackDataLength
												+ i - 1]);
							}

							_track3 = result.toString();
						} else {
							for (int i = 1; i <= (len_BytesForTrack3 + 1) / 2; i++) {
								result
										.append(macString[indexTrackDataLength
												+ i - 1]);
							}

							_track3 = result.toString().substring(
									0,
									result.toString().length()
											- 1);

						}
					}
					indexTrackDataLength += (len_BytesForTrack3 + 1) / 2;

					result.setLength(0);
					int len_BytesForPAN = Integer.parseInt(
							macString[indexTrackDataLength], 16);
					indexTrackDataLength++;
					// In the PAN length byte, both top bits (0xC0) mean the low six bits are the
					// length and each byte is XORed with 0x5A; 0xD0 gives a 16-character PAN.
					// Three service-code bytes follow.
					if ((0xc0 & len_BytesForPAN) == 0xc0) {
						len_BytesForPAN = 0x3F & len_BytesForPAN;
						for (int i = 0; i < len_BytesForPAN; i++) {
							result
									.append((char) ((Integer.parseInt(
											macString[indexTrackDataLength + i],
											16)) ^ 0x5a));
						}

						_pan = result.toString();
						indexTrackDataLength += len_BytesForPAN;

						_serviceCode = StringUtils.covertHexToASCII(macString[indexTrackDataLength])+StringUtils.covertHexToASCII(macString[indexTrackDataLength+1])+StringUtils.covertHexToASCII(macString[indexTrackDataLength+2]);
						// Chip-capable service codes return at once, so _exp is not refreshed for
						// them.
						if(_serviceCode.startsWith("2")||_serviceCode.startsWith("6")){
							onCardDected(CardDetected.ICCHIP);
							return;
						}else{
							indexTrackDataLength += 3;

							// Expiry is optional and is only read when bytes remain after the
							// service code.
							if (indexTrackDataLength < macString.length) {

								int len_BytesForEXP = Integer
										.parseInt(
												macString[indexTrackDataLength],
												16);
								result.setLength(0);
								indexTrackDataLength++;
								if ((len_BytesForEXP) > 0) {
									for (int i = 0; i < len_BytesForEXP; i++) {
										result
												.append((char) (Integer
														.parseInt(
																macString[indexTrackDataLength
																		+ i],
																16)));

									}
								}
								_exp = result.toString();
							}
						}

					} else if ((0x80 & len_BytesForPAN) > 0) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int i = 0; i < len_BytesForPAN; i++) {
							result
									.append((char) ((Integer.parseInt(
											macString[indexTrackDataLength + i],
											16)) ^ 0x5a));
						}
					} else if (len_BytesForPAN > 0) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int i = 0; i < len_BytesForPAN; i++) {
							result.append((char) Integer.parseInt(
									macString[indexTrackDataLength + i], 16));
						}
					}

					// All three PAN forms end here and report SWIPED.
					_pan = result.toString();

					onCardDected(CardDetected.SWIPED);

					return;
				}
				else if (str.endsWith(magMarkerF)) {
					String magData = str.substring(0, str.indexOf(magMarkerF)).replaceAll(
							"..", "$0 ");
					StringBuffer result = new StringBuffer();
					String[] macString = magData.trim().split(" ");

					int indexTrackDataLength = 0;
					int len_BytesForTrack2 = Integer
							.valueOf(macString[indexTrackDataLength]);
					indexTrackDataLength++;
					if (len_BytesForTrack2 > 0) {
						if (len_BytesForTrack2 % 2 == 0) {
							for (int i = 0; i <= len_BytesForTrack2; i++) {
								result
										.append(macString[i]);
							}
							_track2 = result.toString();
						}
						indexTrackDataLength += len_BytesForTrack2;
					}
					result.setLength(0);
					// The track 3 length spans two decimal tokens, hundreds and then units, so
					// "01" "12" gives 112.
					int len_BytesForTrack3 = Integer
							.valueOf(macString[indexTrackDataLength])
							* 100
							+ Integer
									.valueOf(macString[indexTrackDataLength + 1]);
					if (len_BytesForTrack3 > 0) {
						if (len_BytesForTrack3 % 2 == 0) {
							for (int i = 0; i <= len_BytesForTrack3 + 1; i++) {
								result
										.append(macString[indexTrackDataLength
												+ i]);
							}

							_track3 = result.toString();
						}
						indexTrackDataLength = indexTrackDataLength
								+ len_BytesForTrack3;

					}
					// Two more tokens are stepped over before the PAN length byte.
					indexTrackDataLength = indexTrackDataLength + 1;
					indexTrackDataLength = indexTrackDataLength + 1;
					result.setLength(0);
					int len_BytesForPAN = Integer.parseInt(
							macString[indexTrackDataLength], 16);
					indexTrackDataLength = indexTrackDataLength + 1;
					// The 0xC0 form matches the E branch, except that the expiry length is read
					// without first checking that bytes remain.
					if ((0xc0 & len_BytesForPAN) == 0xc0) {
						len_BytesForPAN = 0x3F & len_BytesForPAN;
						for (int i = 0; i < len_BytesForPAN; i++) {
							result
									.append((char) ((Integer.parseInt(
											macString[indexTrackDataLength + i],
											16)) ^ 0x5a));
						}

						_pan = result.toString();
						indexTrackDataLength += len_BytesForPAN;

						_serviceCode = StringUtils.covertHexToASCII(macString[indexTrackDataLength])+StringUtils.covertHexToASCII(macString[indexTrackDataLength+1])+StringUtils.covertHexToASCII(macString[indexTrackDataLength+2]);
						if(_serviceCode.startsWith("2")||_serviceCode.startsWith("6")){
							onCardDected(CardDetected.ICCHIP);
							return;
						}else{
							indexTrackDataLength += 3;

							int len_BytesForEXP = Integer
									.parseInt(
											macString[indexTrackDataLength],
											16);
							result.setLength(0);
							indexTrackDataLength++;
							if ((len_BytesForEXP) > 0) {
								for (int i = 0; i < len_BytesForEXP; i++) {
									result
											.append((char) (Integer
													.parseInt(
															macString[indexTrackDataLength
																	+ i],
															16)));

								}
							}
							_exp = result.toString();
						}

					} else if ((0x80 & len_BytesForPAN) > 0) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int i = 0; i < len_BytesForPAN; i++) {
							result.append((char) (Integer.parseInt(
									macString[indexTrackDataLength + i], 16)));
						}
						_pan = result.toString();
						indexTrackDataLength += len_BytesForPAN;
						result.setLength(0);

						for (int i = 0; i < 4; i++) {
							result
									.append((char) (Integer.parseInt(
											macString[indexTrackDataLength + 1 + i],
											16)));
						}
						_exp = result.toString();
					} else if (len_BytesForPAN > 0) {
						for (int i = 0; i < len_BytesForPAN; i++) {
							result.append((char) Integer.parseInt(
									macString[indexTrackDataLength + i], 16));
						}
						_pan = result.toString();
						indexTrackDataLength += len_BytesForPAN;
						result.setLength(0);

						for (int i = 0; i < 4; i++) {
							result
									.append((char) Integer.parseInt(
											macString[indexTrackDataLength + 1
													+ i], 16));
						}
						_exp = result.toString();
					}

					onCardDected(CardDetected.SWIPED);

					return;
				}
				else if (str.endsWith(_ic55field)) {
					if (mEmvSwipeListener != null) {
						str = str.substring(2, str.indexOf(_ic55field));
						str = MessageDigestUtils.decodeTripleDES(str, TRK_DEFAULT + TRK_DEFAULT);
						str = str.toUpperCase();
						if (str.startsWith("9F26")) {
							// tlvData must be rebuilt before getIc55 and the getTLV lookups below,
							// since both read it.
							tlvData = TlvUtils.builderTlvList(str);
							mEmvSwipeListener
									.onReturnEmvCardDataResult(getIc55());

							// Each tag (5F34, 5A, 57, 5F24, 5F30) is reported only if present;
							// onEmvProcessFinished follows in every accepted case.
							Tlv tlv = getTLV("5F34");
							if (tlv != null) {
								mEmvSwipeListener
										.onReturnEmvCardSeqNumber(tlv.getValue());
							}
							tlv = getTLV("5A");
							if (tlv != null) {
								mEmvSwipeListener
										.onReturnEmvCardPAN(tlv.getValue());
							}
							tlv = getTLV("57");
							if (tlv != null) {
								mEmvSwipeListener
										.onReturnEmvCardTrack2Data(tlv.getValue(),
												tlv.getLength());
							}
							tlv = getTLV("5F24");
							if (tlv != null) {
								mEmvSwipeListener
										.onReturnEmvCardExpiryDate(tlv.getValue());
							}
							tlv = getTLV("5F30");
							if (tlv != null) {
								mEmvSwipeListener
										.onReturnEmvCardServiceCode(tlv.getValue());
							}
							mEmvSwipeListener.onEmvProcessFinished();
						} else {
							mEmvSwipeListener.onEmvProcessFailed();
						}
						return;
					}
				} else if (str.endsWith(magMarkerH)) {

					String magData = str.substring(0, str.indexOf(magMarkerH));

					String[] macString = magData.replaceAll("..", "$0 ").trim()
							.split(" ");
					StringBuffer result = new StringBuffer();

					// H layout in hex characters: 0–16 random value, 16–64 track 2, optionally
					// 64–176 track 3, then the PAN length byte.
					_trackRandom = magData.substring(0, 16);
					_track2 = magData.substring(16, 64);
					int i = 64;
					if (str.length() >= 176) {
						_track3 = magData.substring(64, 176);
						i = 176;
					}
					// len_BytesForPAN
					int len_BytesForPAN = Integer.parseInt(magData.substring(i, i+2),16);
					// The tests are strict, so 0xC0 itself falls into the 0x80 branch; token i/2+1
					// is the byte after the length, so with i=64 the length is token 32 and the
					// PAN starts at token 33.
					if (len_BytesForPAN > 0xc0) {
						len_BytesForPAN = 0x3F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}

						// pos is a hex-character offset just past the PAN, so pos/2 is the first
						// of the three service-code byte tokens.
						int pos = i + len_BytesForPAN * 2 + 2;
						_pan = result.toString();
						_serviceCode = StringUtils.covertHexToASCII(macString[pos / 2])+StringUtils.covertHexToASCII(macString[pos / 2 + 1])+StringUtils.covertHexToASCII(macString[pos / 2 + 2]);

						pos += 3;
						if (pos < macString.length) {
							int len_BytesForEXP = Integer.parseInt(
									macString[pos], 16);
							result.setLength(0);
							pos++;
							if ((len_BytesForEXP) > 0) {
								for (int j = 0; j < len_BytesForEXP; j++) {
									result
											.append((char) (Integer.parseInt(
													macString[pos + j], 16)));
								}
							}
							_exp = result.toString();
						}
						// Only chip-capable cards return here; others fall through and are parsed
						// again below using hex-character offsets.
						if(_serviceCode.startsWith("2")||_serviceCode.startsWith("6")){
							onCardDected(CardDetected.ICCHIP);
							return;
						}

					} else if (len_BytesForPAN > 0x80) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}
					} else if (len_BytesForPAN > 0) {
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) Integer.parseInt(
											macString[i / 2 + 1 + j], 16));
						}
					}

					// The shared tail for non-chip cards: the service code is kept as six raw hex
					// characters, then an expiry length byte and that many bytes turned into
					// characters. A PAN length of 0x10 moves i on by 2+32.
					_pan = result.toString();
					i += 2 + len_BytesForPAN * 2;// start of the service code
					_serviceCode = magData.substring(i, i + 6);
					i += 6;
					int len_BytesForEXP = Integer.parseInt(magData.substring(i, i + 2),16);
					i += 2;
					_exp = magData.substring(i, i + len_BytesForEXP * 2);
					result.setLength(0);
					for (int j = 0; j < len_BytesForEXP; j++) {
						result.append((char) Integer.parseInt(_exp.substring(j * 2, j * 2 + 2),16));
					}
					_exp = result.toString();
					onCardDected(CardDetected.SWIPED);
					return;

				} else if (str.endsWith(magMarkerI)) {
					String magData = str.substring(0, str.indexOf(magMarkerI));
					String[] macString = magData.replaceAll("..", "$0 ").trim()
							.split(" ");
					StringBuffer result = new StringBuffer();

					_track2 = magData.substring(0, 48);
					int i = 48;
					if (str.length() >= 160) {
						_track3 = magData.substring(48, 160);
						i = 160;
					}
					// len_BytesForPAN
					int len_BytesForPAN = Integer.parseInt(magData.substring(i, i + 2),16);
					if (len_BytesForPAN > 0xc0) {
						len_BytesForPAN = 0x3F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}
						int pos = i + len_BytesForPAN * 2 + 2;
						_serviceCode = StringUtils.covertHexToASCII(macString[pos / 2])+StringUtils.covertHexToASCII(macString[pos / 2 + 1])+StringUtils.covertHexToASCII(macString[pos / 2 + 2]);
						if(_serviceCode.startsWith("2")||_serviceCode.startsWith("6")){
							onCardDected(CardDetected.ICCHIP);
							return;
						}


					} else if (len_BytesForPAN > 0x80) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}
					} else if (len_BytesForPAN > 0) {
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) Integer.parseInt(
											macString[i / 2 + 1 + j], 16));
						}
					}

					_pan = result.toString();
					i += 2 + len_BytesForPAN * 2;// start of the service code
					_serviceCode = magData.substring(i, i + 6);
					i += 6;
					int len_BytesForEXP = Integer.parseInt(magData.substring(i,i + 2),16);
					i += 2;
					_exp = magData.substring(i, i + len_BytesForEXP * 2);
					result.setLength(0);
					for (int j = 0; j < len_BytesForEXP; j++) {
						result.append((char) Integer.parseInt(_exp.substring(j * 2, j * 2 + 2),16));
					}
					_exp = result.toString();
					onCardDected(CardDetected.SWIPED);
					return;
				} else if (str.endsWith(magMarkerJ)) {
					String magData = str.substring(0, str.indexOf(magMarkerJ));
					String[] macString = magData.replaceAll("..", "$0 ").trim()
							.split(" ");
					StringBuffer result = new StringBuffer();

					// J frames have a 32-character random prefix, track 2 at 32–80 and optional
					// track 3 at 80–192.
					_trackRandom = magData.substring(0, 32);
					_track2 = magData.substring(32, 80);
					int i = 80;
					if (str.length() >= 192) {
						_track3 = magData.substring(80, 192);
						i = 192;
					}
					// len_BytesForPAN
					int len_BytesForPAN = Integer.parseInt(magData.substring(i, i + 2),16);
					if (len_BytesForPAN > 0xc0) {
						len_BytesForPAN = 0x3F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}

						int pos = i + len_BytesForPAN * 2 + 2;

						_serviceCode =  StringUtils.covertHexToASCII(macString[pos / 2])+StringUtils.covertHexToASCII(macString[pos / 2 + 1])+StringUtils.covertHexToASCII(macString[pos / 2 + 2]);

						if(_serviceCode.startsWith("2")||_serviceCode.startsWith("6")){
							onCardDected(CardDetected.ICCHIP);
							return;
						}
					} else if (len_BytesForPAN > 0x80) {
						len_BytesForPAN = 0x7F & len_BytesForPAN;
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) ((Integer.parseInt(
											macString[i / 2 + 1 + j], 16)) ^ 0x5a));
						}
					} else if (len_BytesForPAN > 0) {
						for (int j = 0; j < len_BytesForPAN; j++) {
							result
									.append((char) Integer.parseInt(
											macString[i / 2 + 1 + j], 16));
						}
					}

					_pan = result.toString();
					i += 2 + len_BytesForPAN * 2;// start of the service code
					_serviceCode = magData.substring(i, i + 6);
					i += 6;
					int len_BytesForEXP = Integer.parseInt(magData.substring(i,i + 2),16);
					i += 2;
					_exp = magData.substring(i, i + len_BytesForEXP * 2);
					result.setLength(0);
					for (int j = 0; j < len_BytesForEXP; j++) {
						result.append((char) Integer.parseInt(_exp.substring(j * 2, j * 2 + 2),16));
					}
					_exp = result.toString();
					onCardDected(CardDetected.SWIPED);
					return;
				} else if (str.endsWith(_pinK)) {
					// Everything before the marker is kept as the PIN block hex, and ENTER is
					// reported.
					_pin = str.substring(0, str.indexOf(_pinK));
					onPadDected(PinPadEvent.ENTER);
					return;
				}
			}
		} catch (Exception e) {
			// Listeners get MAGERR first and then an error carrying the frame and the exception
			// message.
			onCardDected(CardDetected.MAGERR);
			e.printStackTrace();
			this
					.onExceptionData(new ErrMsg(ErrMsg.ERR_1012, str + ";"
							+ e.getMessage()));
		}
	}

	/**
	 * Builds the field-55 string from a fixed tag order that callers receive through
	 * onReturnEmvCardDataResult.
	 */
	private String getIc55() {
		return getIc55(new int[] { 0x9f26, 0x9f27, 0x9f10, 0x9f37, 0x9f36,
				0x95, 0x9a, 0x9c, 0x9f02, 0x5f2a, 0x82, 0x9f1a, 0x9f03, 0x9f33,
				0x9f34, 0x9f35, 0x9f1e, 0x84, 0x9f09, 0x9f41, 0x9f63 });
	}

	/**
	 * Each tag that is present is written as tag, then a length byte of value.length()/2, then the
	 * value. 9F27 is always written as the fixed "9f27 01 80", a missing 9F03 becomes six zero
	 * bytes, and other missing tags are left out. The result is uppercased.
	 */
	private String getIc55(int[] tag) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < tag.length; i++) {

			if (tag[i] == 0x9f27) {
				result.append("9f27");
				result.append("01");
				result.append("80");
			} else {

				Tlv tlv = getTLV(Settings.getHexString(tag[i]).toUpperCase());

				String value = tlv != null ? tlv.getValue() : null;
				if (value != null) {
					result.append(Settings.getHexString(tag[i]));
					result.append(Settings.getHexString(value.length() / 2));
					result.append(value);
				} else {
					if ((tag[i] == 0x9f03)) {
						result.append("9f03");
						result.append("06");
						result.append("000000000000");
					}
				}
			}
		}
		return result.toString().toUpperCase();

	}

	/**
	 * Synchronized lazy creation; only the first caller's Context is used, and later contexts are
	 * ignored.
	 */
	public static synchronized SppHandler getInstance(Context context) {

		if (instance == null)
			instance = new SppHandler(context);
		return instance;
	}

	/**
	 * Dispatches on the calling thread, in the order listeners were added.
	 */
	private void onCardDected(CardDetected cardDetectedEvent) {

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			SppListener listener = (SppListener) iterator.next();
			listener.onCardDetected(cardDetectedEvent);
		}
	}

	/**
	 * The early return means repeated calls notify listeners only once until onDisconnected clears
	 * the flag.
	 */
	public void onConnected() {
		if (this.connected == true) {
			return;
		}

		this.connected = true;

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			SppListener listener = (SppListener) iterator.next();
			listener.onConnected();
		}
	}

	/**
	 * Clears the flag and notifies every time, so close always produces onDisconnect even when no
	 * link was up.
	 */
	private void onDisconnected() {

		this.connected = false;

		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			SppListener listener = (SppListener) iterator.next();
			listener.onDisconnect();
		}
	}

	private void onPadDected(PinPadEvent data) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			SppListener listener = (SppListener) iterator.next();
			listener.onPinPad(data);
		}
	}

	/**
	 * ArrayList allows duplicates, so a listener added twice is called twice per event.
	 */
	public void addSppListener(SppListener listener) {

		this.listeners.add(listener);

	}

	/**
	 * Each part is stopped in its own try so that a failure in one does not keep the others open;
	 * the fields are nulled and listeners are told the link is down.
	 */
	public synchronized void close() {

		try {
			if (reader != null)
				this.reader.stop();
		} catch (Exception e) {

		}
		this.reader = null;

		try {
			if (writer != null)
				this.writer.stop();
		} catch (Exception e) {

		}
		this.writer = null;

		try {
			if (socket != null)
				this.socket.close();
		} catch (Exception e) {

		}
		this.socket = null;

		onDisconnected();

	}

	/**
	 * Returns false if the socket cannot be created or connected; a failure to get the streams
	 * after connecting is thrown as IllegalArgumentException. It does not set the connected flag,
	 * which only onConnected sets.
	 */
	@SuppressLint("NewApi")
	public synchronized boolean connect(BluetoothDevice device) {
		try {
			this.socket = device.createInsecureRfcommSocketToServiceRecord(
					CUSTOM_UUID);
		} catch (Exception e) {
			return false;
		}
		try {
			this.socket.connect();
		} catch (IOException e1) {
			return false;
		}

		try {
			this.reader = new SerialReader(this, this.socket.getInputStream());
			this.reader.start();

			this.writer = new SerialWriter(this, this.socket.getOutputStream());
			this.writer.start();

			Runnable r = new ConnectionMonitor(this);

			new Thread(r).start();

			return true;
		} catch (IOException e) {
			throw new IllegalArgumentException("Connection Failed!", e);
		}

	}

	/**
	 * The string is passed to getRemoteDevice as the device's Bluetooth address; an empty string
	 * returns false.
	 */
	public synchronized boolean connect(String serialNumber) {
		if (serialNumber.equals("") || serialNumber == null)
			return false;

		return connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
				serialNumber));
	}

	/**
	 * Makes up to retryCount+1 attempts and returns null at once if the link is down. Replies
	 * equal, ignoring case, to commandCodeLowerZ, A or B trigger another try, but on the last
	 * attempt such a reply is returned. With retryCount 0 and timeout 3 there is one send and up
	 * to 600 polls of 5 ms.
	 */
	@Override
	public String getDataWithCipherCode(String message) {
		String responseMessage = null;

		for (int i = retryCount + 1; i > 0; i--) {
			responseMessage = null;
			if (!isConnected())
				return null;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {

			}
			// Clearing before the send makes sure a frame that arrived earlier is not taken as
			// this command's reply.
			this.lastResponse = null;
			writeCipherCode(message);
			int timeoutTest = 0;
			while ((this.lastResponse == null)
					&& (timeoutTest < this.timeout * 1000)) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {

				}
				timeoutTest += 5;
			}
			if (this.lastResponse == null) {
				// A timed-out attempt leaves responseMessage null, so a timeout on the final
				// attempt returns null.
				continue; // time out
			} else {
				responseMessage = this.lastResponse;
				if (!this.lastResponse
						.equalsIgnoreCase(CommandStrings.commandCodeLowerZ)
						&& !this.lastResponse
								.equalsIgnoreCase(CommandStrings.commandCodeA)
						&& !this.lastResponse
								.equalsIgnoreCase(CommandStrings.commandCodeB)) {

					break;
				} else
					continue;
			}

		}
		return responseMessage;
	}

	/**
	 * Prefers the parsed expiry; otherwise it returns the four characters after '=' in track 2, so
	 * "4111...=2512..." gives "2512". Returns null if neither is found.
	 */
	@Override
	public String getMagExpDate() {
		if (!_exp.equals(""))
			return _exp;
		if (!_track2.equals("") && _track2 != null && _track2.contains("=")) {
			int index = _track2.indexOf("=") + 1;
			return _track2.substring(index, index + 4);
		}
		return null;
	}

	@Override
	public String getMagPan() {
		return this._pan;
	}

	@Override
	public String getPINBlock() {
		return _pin;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * The query is uppercased and matched exactly against each stored tag; the first match wins.
	 * The chip branch builds the list from uppercased hex, so the case of the query does not
	 * matter.
	 */
	public Tlv getTLV(String tag) {
		tag = tag.toUpperCase();
		if (tlvData == null || tlvData.equals("")) {
			return null;
		}

		for (Iterator iterator = tlvData.iterator(); iterator.hasNext();) {
			Tlv type = (Tlv) iterator.next();
			if (type.getTag().equals(tag)) {

				return type;
			}
		}

		return null;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public String getTrack1Data() {
		return this._track1;
	}

	@Override
	public String getTrack2Data() {
		return this._track2;
	}

	@Override
	public String getTrack3Data() {
		return this._track3;
	}

	public String getTrackServiceCode() {
		return this._serviceCode;
	}
	

	@Override
	public boolean isConnected() {
		return connected;
	}

	
	@Override
	public String getTrackRandom() {
		return _trackRandom;
	}
	
	@Override
	public boolean isDebug() {
		return _debug;
	}

	@Override
	public boolean isPowerOn() {
		return isConnected();
	}

	@Override
	public void onDestroy() {
		close();
	}

	@Override
	public void onExceptionData(ErrMsg data) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			SppListener listener = (SppListener) iterator.next();
			listener.onErrMsg(data);
		}

	}

	/**
	 * ae/ag prefixes mean a card was inserted. An af prefix cancels any running EMV flow before
	 * REMOVED is reported.
	 */
	@Override
	public void onParseData(String data) {
		if (data != null
				&& (data.startsWith(CommandStrings.commandCodeLowerAe)
						|| data.startsWith(CommandStrings.commandCodeLowerAf) || data
						.startsWith(CommandStrings.commandCodeLowerAg))) {
			if (data.startsWith(CommandStrings.commandCodeLowerAe)
					|| data.startsWith(CommandStrings.commandCodeLowerAg)) {
				onCardDected(CardDetected.INSERTED);
			} else {
				if (isRunning())
					cancel();
				onCardDected(CardDetected.REMOVED);
			}

		} else if (data != null && data.equals("23fb23")) {
			onPadDected(PinPadEvent.EXIT);
		} else if (data != null && data.equals("23fe23")) {
			onPadDected(PinPadEvent.CANCEL);
		} else if (data != null && data.equals("23fd23")) {
			onPadDected(PinPadEvent.MAX);
		} else if ((data != null && data.length() == 6)
				&& (data.startsWith("23") && data.endsWith("23"))) {
			onPadDected(PinPadEvent.KEY);
		} else {
			// Only frames that reach this branch update lastResponse, so insert and keypad frames
			// never count as a command reply.
			checkValueForMag(data);
			// Set after parsing, so it holds the raw frame with spaces and replaces the value the
			// D branch wrote.
			this.lastResponse = data;

			for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
				SppListener listener = (SppListener) iterator.next();
				listener.onParseData(data.replaceAll(" ", ""));
			}

		}
	}

	public void removeSppListener(SppListener listener) {
		this.listeners.remove(listener);

	}

	@Override
	public void setDebug(boolean _debug) {
		this._debug = _debug;
	}

	/**
	 * Chip-data frames are ignored until this is set.
	 */
	public void setEmvSwipeListener(EmvSwipeControllerListener mEmvSwipeListener) {
		this.mEmvSwipeListener = mEmvSwipeListener;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Sends "02" + cmd + LRC, where the LRC is the XOR of every command byte, as lowercase hex
	 * padded to two digits. "1A05" gives 0x1A^0x05=0x1F and sends "021A051f"; an empty cmd sends
	 * "0200". cmd must hold an even number of hex digits.
	 */
	@Override
	public void writeCipherCode(String s) {
		if (!isConnected() || this.writer == null)
			return;
		String cmd = s;
		cmd = cmd.replaceAll(" ", "");
		int lrc = 0;
		for (int i = 0; i < cmd.length(); i += 2) {
			if (i == 0) {
				lrc = Integer.parseInt(cmd.substring(i, i + 2), 16);
			} else {
				lrc ^= Integer.parseInt(cmd.substring(i, i + 2), 16);
			}
		}
		if (Integer.toHexString(lrc).length() != 1) {
			this.writer.send("02" + cmd + Integer.toHexString(lrc));
		} else
			this.writer.send("02" + cmd + "0" + Integer.toHexString(lrc));
	}

	
}
