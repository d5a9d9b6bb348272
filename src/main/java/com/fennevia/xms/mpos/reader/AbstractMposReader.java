/*
 * Wraps a card-reader driver that subclasses supply into a payment-terminal API. It covers
 * connecting over audio jack or Bluetooth, reading magnetic, contact IC and contactless cards with
 * optional PIN entry, finishing EMV second issuance, loading keys, and managing AIDs, public keys,
 * terminal parameters and M1 card operations. Card reading runs through callbacks: readCard waits
 * for a card and dispatches by card type to readMagneticCard, readIcCard or readRfCard, which may
 * ask for a PIN and then let completeCardInfo attach TUSN data before readCardSuccess fires on the
 * stored readCardListener. Configuration calls such as addAid, loadKey or calMac instead block the
 * calling thread on a CountDownLatch until the driver answers, writing into shared result fields
 * such as resultOk. A connect call must succeed before getDeviceInfo, and readCard must have run
 * before emvSecondIssuance, because both read state that those calls store.
 */
package com.fennevia.xms.mpos.reader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.teltalor.het.api.DownloadCallback;
import com.teltalor.het.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.teltalor.het.comm.api.CommunicationManagerBase.DeviceSearchListener;
import com.teltalor.het.comm.api.DeviceInfo;
import com.teltalor.het.util.StringUtil;
import com.fennevia.xms.mpos.reader.PublicInterface.ConnectDeviceListener;
import com.fennevia.xms.mpos.reader.PublicInterface.KeyType;
import com.fennevia.xms.mpos.reader.PublicInterface.ReadCardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.ActiveM1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.AddAidListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.AddDataToM1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.AddPubKeyListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.AuthM1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.CalcMacListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.CardType;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.ClearAidsListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.ClearPubKeysListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.CopyDataFromM1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.CreateQrCodeImageListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EMVCompleteListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EMVContinueTradeListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EMVProcessListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EMVStopListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EncryptPinDataListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.EnterFirmwareUpdateModeListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetDeviceInfoListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetPANListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetTerminalInfoListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetTrackDataCipherListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetTrackDataPlainListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.GetTusnInfoListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.InputPinListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.LoadMacKeyListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.LoadMasterKeyListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.LoadPinKeyListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.LoadTrackKeyListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.OpenDeviceListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.PowerOffW1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.QpbocStartListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.QpbocStartTrade;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.ReadM1CardDataListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.SetTerminalInfoListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.StartEmvTradeListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.SubDataFromM1CardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.WaitCardType;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.WaitingCardListener;
import com.fennevia.xms.mpos.reader.basic.BasicReaderListeners.WriteM1CardDataListener;
import com.fennevia.xms.mpos.reader.basic.CardReaderFacade;
import com.fennevia.xms.mpos.reader.basic.command.device.DeviceInfoResponse;
import com.fennevia.xms.mpos.reader.basic.command.device.TerminalInfo;
import com.fennevia.xms.mpos.reader.basic.command.track.TrackCipherRequest;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvCompleteParam;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvCompleteResponse;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvContinueParam;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvContinueResponse;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvProcessResponse;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.EmvStep;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.QpbocStartParam;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.StartEmvParam;
import com.fennevia.xms.mpos.reader.basic.command.ic.emv.StartEmvTradeResponse;
import com.fennevia.xms.mpos.reader.basic.command.security.CalcMacRequest;
import com.fennevia.xms.mpos.reader.basic.command.security.EncryptPinRequest;
import com.fennevia.xms.mpos.reader.basic.command.security.KeyLoadParam;
import com.fennevia.xms.mpos.reader.basic.command.security.PinInputParam;
import com.fennevia.xms.mpos.reader.basic.command.security.TusnInfoResponse;
import com.fennevia.xms.mpos.reader.basic.command.m1cardcommand.M1CardAuthModel;
import com.fennevia.xms.utils.tlv.DataItem;
import com.fennevia.xms.utils.tlv.TlvParser;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;
import java.util.Dictionary;
import java.util.concurrent.CountDownLatch;

/**
 * Base reader that subclasses complete by implementing initReader and getDriver; every operation
 * calls getDriver afresh rather than caching it, and one instance holds a single read listener and
 * a single connect listener at a time.
 */
public abstract class AbstractMposReader {

	/**
	 * Zero byte reused as the track-cipher request flag, the MAC and PIN-encryption key index, and
	 * the argument to clearPubKeys.
	 */
	private static final byte DEFAULT_FLAG = 0;
	/**
	 * 版本号
	 */
	private static final String VERSION = "V1.0.3_20171224";

	/**
	 * 连接设备监听器
	 */
	private PublicInterface.ConnectDeviceListener connectListener = null;

	/**
	 * 设备基本信息
	 */
	private DeviceInfoResponse deviceInfo = null;

	/**
	 * 操作结果(true 操作成功 false 操作失败)
	 */
	private boolean resultOk = false;

	/**
	 * 加密后的PIN
	 */
	private String encryptedPin = null;

	/**
	 * 读卡监听器
	 */
	private PublicInterface.ReadCardListener readCardListener = null;
	/**
	 * 等待卡监听器
	 */
	private PublicInterface.ReadCardListener waitCardListener = null;

	/**
	 * 终端基本信息
	 */
	private TerminalBaseParam terminalParam = null;

	/**
	 * Mac结果
	 */
	private byte[] macResult;

	/**
	 * Created together with the instance so the constructor can register it and closeDevice can
	 * unregister the very same object.
	 */
	private ReceiveBroadCast receiver = new ReceiveBroadCast();

	/**
	 * Lets closeDevice unregister at most once; Android throws IllegalArgumentException when asked
	 * to unregister a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Kept only so closeDevice can unregister the receiver.
	 */
	private Context context;

	/**
	 * 广播接收者
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		/**
		 * Any broadcast carrying the registered action is treated as a disconnect, so
		 * connectListener must already be set by a connect call or setConnectDeviceListener before
		 * such a broadcast can arrive.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			connectListener.deviceDisconnect();
		}

	}

	/**
	 * 被子类重写以初始化
	 */
	protected abstract void initReader(Context context);

	/**
	 * 被出类实现以提供内部驱动对象
	 */
	protected abstract CardReaderFacade getDriver();

	/**
	 * initReader runs before the subclass constructor body and its field initializers, so it has
	 * to work from the context argument; this.context is only assigned after registration.
	 */
	public AbstractMposReader(Context context) {
		this.initReader(context);
		// 广播注册
		context.registerReceiver(receiver, new IntentFilter(
				"com.xms.wellpay.bleBroadcast"));
		receiverRegistered = true;
		this.context = context;
	}

	/**
	 * Reads a swiped card after waitForCard has reported a magnetic card. It fetches the PAN, then
	 * track data, builds an MposCardInfo, optionally collects a PIN, and finishes through
	 * completeCardInfo; every outcome goes to readCardListener. The cipher branch gets the expiry
	 * from the driver, while the plain branch parses it out of track 2.
	 */
	private void readMagneticCard(long cardNo, boolean isPlain,
			final boolean needInputPin, final int timeout) {
		// Final copy so the nested anonymous listeners can capture the card number.
		final long orignaCardsNo = cardNo;
		getDriver().getPan(new GetPANListener() {

			@Override
			public void onError(int errorCode, String msg) {
				// 获取PAN操作错误
				readCardListener.failReadCard();
			}

			@Override
			public void onGetPANSucc(final String pan) {
				// 获取PAN操作成功
				if (isPlain) {
					// 磁道信息（密文）
					TrackCipherRequest request = new TrackCipherRequest();
					request.setFlag(DEFAULT_FLAG);
					getDriver().getTrackDataCipher(request,
							new GetTrackDataCipherListener() {

								@Override
								public void onError(int errorCode, String msg) {
									readCardListener.failReadCard();
								}

								@Override
								public void onGetTrackDataCipherSucc(
										final String track1, final String track2,
										final String track3, final String expDate) {
									// Final so the PIN listener below can add the encrypted PIN to
									// this same object later.
									final MposCardInfo cardInfo = new MposCardInfo();
									cardInfo.setAccount(pan);
									cardInfo.setTrack1Data(track1);
									cardInfo.setTrack2Data(track2);
									cardInfo.setTrack3Data(track3);
									cardInfo.setCardExpDate(expDate);
									cardInfo.setCardType(CardType.MAGNETIC_CARD);

									// PIN entry happens only after the track data is in hand, and
									// notifyInputPin tells the caller to prompt before the driver
									// call starts.
									if (needInputPin) {
										readCardListener.notifyInputPin();
										// The card number is zero-padded to twelve digits (123
										// becomes 000000000123) before going through hexStr2Bytes,
										// and the timeout is narrowed to a byte, so 60 is sent as
										// 0x3C.
										PinInputParam param = PinInputParamFactory.create(
												(byte) 1,
												(byte) 0,
												(byte) timeout,
												StringUtil.hexStr2Bytes(String.format("%012d",
														orignaCardsNo)), pan);
										getDriver().inputPin(param,
												new InputPinListener() {

													@Override
													public void onError(
															int errorCode,
															String message) {
														// Code 36355 reports success with the card info
														// built so far, with no encrypted PIN and no call to
														// completeCardInfo, so the TUSN fields stay unset.
														// 36368 becomes a timeout, 36369 and 36370 a
														// cancelled PIN entry, and any other code a PIN
														// failure.
														if (errorCode == 36355) {
															readCardListener
																	.readCardSuccess(cardInfo);
														} else if (errorCode == 36368) {
															readCardListener.operaTimeOut();
														} else if (errorCode == 36369
																|| errorCode == 36370) {
															readCardListener.cancelInputPin();
														} else {
															readCardListener.failReadPin();

														}
													}

													@Override
													public void onInputPinSucc(
															byte[] encrypPin) {
														// The PIN is stored before completeCardInfo because
														// that call is the one that reports the finished
														// object.
														cardInfo.setEncrypPin(encrypPin);
														completeCardInfo(cardInfo);
													}
												});
									} else {
										// Without PIN entry the card info goes straight to the
										// TUSN lookup.
										completeCardInfo(cardInfo);
									}

								}
							});
				} else {
					// 磁道信息（明文）
					TrackCipherRequest request = new TrackCipherRequest();
					// No flag is set on this request, unlike the cipher request above.
					getDriver().getTrackDataPlain(request,
							new GetTrackDataPlainListener() {

								@Override
								public void onError(int errorCode, String msg) {
									readCardListener.failReadCard();
								}

								@Override
								public void onGetTrackDataPlainSucc(
										final String track1, final String track2,
										final String track3) {
									final MposCardInfo cardInfo = new MposCardInfo();
									cardInfo.setAccount(pan);
									cardInfo.setTrack1Data(track1);
									cardInfo.setTrack2Data(track2);
									cardInfo.setTrack3Data(track3);
									cardInfo.setCardType(CardType.MAGNETIC_CARD);

									// Scans track 2 for the first separator D, d or = and takes
									// the next four characters as expiry; for 12345=67891 it takes
									// 6789. Without a separator the expiry stays unset, and fewer
									// than four characters after it make substring throw.
									for (int i = 0; i < track2.length(); i++) {
										if (track2.charAt(i) == 'D'
												|| track2.charAt(i) == 'd'
												|| track2.charAt(i) == '=') {
											cardInfo.setCardExpDate(track2.substring(i + 1,
													i + 5));
											break;
										}

									}

									// Same PIN flow and error mapping as the cipher branch above.
									if (needInputPin) {
										readCardListener.notifyInputPin();
										PinInputParam param = PinInputParamFactory.create(
												(byte) 1,
												(byte) 0,
												(byte) timeout,
												StringUtil.hexStr2Bytes(String.format("%012d",
														orignaCardsNo)), pan);
										getDriver().inputPin(param,
												new InputPinListener() {

													@Override
													public void onError(
															int errorCode,
															String message) {
														if (errorCode == 36355) {
															readCardListener
																	.readCardSuccess(cardInfo);
														} else if (errorCode == 36368) {
															readCardListener.operaTimeOut();
														} else if (errorCode == 36369
																|| errorCode == 36370) {
															readCardListener.cancelInputPin();
														} else {
															readCardListener.failReadPin();

														}
													}

													@Override
													public void onInputPinSucc(
															byte[] encrypPin) {
														cardInfo.setEncrypPin(encrypPin);
														completeCardInfo(cardInfo);
													}
												});
									} else {
										completeCardInfo(cardInfo);
									}

								}
							});

				}
			}
		});
	}

	/**
	 * Adds terminal serial data and then reports success. The TUSN request is keyed on the last
	 * six characters of the account, so a 16-digit account uses digits 11 to 16, and an account
	 * shorter than six characters makes substring throw.
	 */
	private void completeCardInfo(final MposCardInfo cardInfo) {
		getDriver().getTusnInfo(
				cardInfo.getAccount().substring(cardInfo.getAccount().length() - 6),
				new GetTusnInfoListener() {

					// A failed TUSN request never fails the card read. It falls back to the plain
					// device serial number, and if that also fails, only the encrypted field is
					// set.
					@Override
					public void onError(int errorCode, String msg) {
						// 获取终端安全号密文信息操作错误，才有普通查询获取TUSN
						getDriver().getDeviceInfo(new GetDeviceInfoListener() {

							@Override
							public void onGetDeviceInfoSucc(
									DeviceInfoResponse deviceInfo) {
								cardInfo.setTusn(deviceInfo.deviceSn);
								// With no encrypted TUSN available, the encrypted field is set to
								// eight spaces.
								cardInfo.setTusnEnc("        ");
								readCardListener.readCardSuccess(cardInfo);
							}

							@Override
							public void onError(int errorCode, String msg) {
								// The TUSN itself stays unset here; only the encrypted field
								// receives the eight spaces.
								cardInfo.setTusnEnc("        ");
								readCardListener.readCardSuccess(cardInfo);
							}
						});
					}

					@Override
					public void onGetTusnInfoSucc(TusnInfoResponse tusnInfo) {
						// 获取TUSN信息操作成功
						cardInfo.setTusn(tusnInfo.getTusn());
						cardInfo.setTusnEnc(tusnInfo.getTusnEnc());
						readCardListener.readCardSuccess(cardInfo);
					}
				});
	}

	/**
	 * Runs a contact EMV flow on the inserted card. It starts the trade with a zero amount,
	 * processes it, continues to the COMPLETE step, and only when the kernel asks to go online
	 * does it build card info from the start and process responses; PIN entry and completeCardInfo
	 * follow as in the magnetic flow.
	 */
	@SuppressLint("SimpleDateFormat")
	private void readIcCard(long cardNo, final boolean isPlainTrack,
			final boolean needInputPin, final int timeout) {
		final long orignaCardsNo = cardNo;
		// IC卡

		StartEmvParam param = new StartEmvParam();
		// The amount is twelve zeros here, so this flow ignores the amount the caller passed to
		// readCard; only waitForCard receives that amount.
		param.setCardNo(String.format("%012d", orignaCardsNo));
		param.setAmount("000000000000");
		param.setTradeType((byte) 0x00);
		param.setIcFlag(true);
		// The one pattern yields fourteen characters: indexes 2 to 8 give yyMMdd and 8 to 14 give
		// HHmmss. Locale.US keeps the digits ASCII whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		param.setDate(sdf.format(new Date()).substring(2, 8));
		param.setTime(sdf.format(new Date()).substring(8, 14));

		getDriver().startEmvTrade(param, new StartEmvTradeListener() {

			// Same code mapping as PIN entry, except that a cancel here is reported as
			// cancelReadCard, and 36355 has no special meaning.
			@Override
			public void onError(int errorCode, String msg) {
				// 启动EMV流程操作错误
				if (errorCode == 36368) {
					readCardListener.operaTimeOut();
				} else if (errorCode == 36369
						|| errorCode == 36370) {
					readCardListener.cancelReadCard();
				} else {
					readCardListener.failReadCard();
				}
			}

			@Override
			public void onStartEmvTradeSucc(
					final StartEmvTradeResponse tradeResponse) {
				// 启动EMV流程操作成功,开启EMV处理流程
				getDriver().processEmv(null, new EMVProcessListener() {

					@Override
					public void onEMVProcessSucc(
							final EmvProcessResponse response) {
						EmvContinueParam param = new EmvContinueParam();
						// Asking for the COMPLETE step is what yields the tag 55 data stored
						// below.
						param.setStep(EmvStep.COMPLETE);

						getDriver().continueEmvTrade(param,
								new EMVContinueTradeListener() {

									@Override
									public void onError(int errorCode, String msg) {
										readCardListener.failReadCard();
									}

									@Override
									public void onEMVContinueTradeSucc(
											EmvContinueResponse continueResponse) {
										// Only an ONLINE_REQUEST status produces card info; every
										// other status is reported as failReadCard.
										if (EmvContinueResponse.Status.ONLINE_REQUEST == continueResponse.getStatus()) {
											final MposCardInfo cardInfo = new MposCardInfo();
											cardInfo.setAccount(response.getAccount());
											cardInfo.setTrack2Data(isPlainTrack ? tradeResponse
													.getTrack2Cipher() : tradeResponse
													.getTrack2Plain());
											cardInfo.setIcCardSeqNumber(response.getSeqNumber());
											cardInfo.setIcTag55Data(continueResponse.getTag55());
											cardInfo.setCardType(CardType.IC_CARD);
											cardInfo.setCardExpDate(response.getExpDate());
											if (needInputPin) {
												readCardListener.notifyInputPin();
												PinInputParam param = PinInputParamFactory
														.create(
																(byte) 1,
																(byte) 0,
																(byte) timeout,
																StringUtil.hexStr2Bytes(String
																		.format("%012d",
																				orignaCardsNo)),
																response.getAccount());

												getDriver().inputPin(param,
														new InputPinListener() {

															@Override
															public void onError(
																	int errorCode,
																	String message) {

																// Same mapping as the magnetic PIN flow: 36355
																// reports the card without PIN or TUSN data.
																if (errorCode == 36355) {
																	readCardListener
																			.readCardSuccess(cardInfo);
																} else if (errorCode == 36368) {
																	readCardListener
																			.operaTimeOut();
																} else if (errorCode == 36369
																		|| errorCode == 36370) {
																	readCardListener
																			.cancelInputPin();
																} else {
																	readCardListener
																			.failReadPin();

																}

															}

															@Override
															public void onInputPinSucc(
																	byte[] encrypPin) {

																cardInfo.setEncrypPin(encrypPin);
																completeCardInfo(cardInfo);

															}
														});

											} else {
												completeCardInfo(cardInfo);
											}
										} else {
											readCardListener.failReadCard();
										}
									}
								});

					}

					@Override
					public void onError(int errorCode, String msg) {
						// EMV流程科处理失败
						readCardListener.failReadCard();
					}

				});

			}
		});

	}

	/**
	 * Contactless counterpart of readIcCard. A single qPBOC start call returns account, both track
	 * forms, sequence number, expiry and tag 55 data together, and only a TURN_ONLINE result goes
	 * on to build card info; every other result is a read failure.
	 */
	@SuppressLint("SimpleDateFormat")
	private void readRfCard(long cardNo, boolean isPlain,
			final boolean needInputPin, final int timeout) {
		final long orignaCardsNo = cardNo;
		// 射频卡
		QpbocStartParam param = new QpbocStartParam();
		// Same twelve-digit card number, zero amount and yyMMdd/HHmmss date and time derivation as
		// readIcCard.
		param.setCardNo(String.format("%012d", orignaCardsNo));
		param.setAmount("000000000000");
		param.setFlag((byte) 0x00);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		param.setDate(sdf.format(new Date()).substring(2, 8));
		param.setTime(sdf.format(new Date()).substring(8, 14));
		param.setType((byte) 0x01);

		getDriver().startQpboc(param, new QpbocStartListener() {

			@Override
			public void onError(int errorCode, String msg) {
				// qPBOC启动操作错误
				readCardListener.failReadCard();
			}

			@Override
			public void onQpbocStartSucc(QpbocStartTrade start,
					String tag55Data, final String accountNo,
					String plainTrack2, final String seqNumber,
					final String expDate, String cipherTrack2) {
				// qPBOC启动操作成功
				if (start != QpbocStartTrade.TURN_ONLINE) {
					readCardListener.failReadCard();
					return;
				}

				final MposCardInfo cardInfo = new MposCardInfo();
				cardInfo.setAccount(accountNo);
				if (isPlain) {
					cardInfo.setTrack2Data(cipherTrack2);
				} else {
					cardInfo.setTrack2Data(plainTrack2);
				}
				cardInfo.setIcCardSeqNumber(seqNumber);
				// Tag 55 arrives as a hex string on this path and is converted to bytes for
				// MposCardInfo.
				cardInfo.setIcTag55Data(StringUtil.hexStr2Bytes(tag55Data));
				cardInfo.setCardType(CardType.RF_CARD);
				cardInfo.setCardExpDate(expDate);
				if (needInputPin) {
					readCardListener.notifyInputPin();
					PinInputParam param = PinInputParamFactory.create((byte) 1,
							(byte) 0, (byte) timeout,
							StringUtil.hexStr2Bytes(String.format("%012d",
									orignaCardsNo)), accountNo);
					getDriver().inputPin(param, new InputPinListener() {

						@Override
						public void onError(int errorCode, String message) {
							// Same PIN error mapping as the other card flows, including the
							// success report for 36355.
							if (errorCode == 36355) {
								readCardListener.readCardSuccess(cardInfo);
							} else if (errorCode == 36368) {
								readCardListener.operaTimeOut();
							} else if (errorCode == 36369
									|| errorCode == 36370) {
								readCardListener.cancelInputPin();
							} else {
								readCardListener.failReadPin();
							}
						}

						@Override
						public void onInputPinSucc(byte[] encrypPin) {
							cardInfo.setEncrypPin(encrypPin);
							completeCardInfo(cardInfo);
						}
					});
				} else {
					completeCardInfo(cardInfo);
				}

			}
		});

	}

	/**************************************************************************************
	 * 
	 * 
	 * 以下是接口实现
	 * 
	 **************************************************************************************/

	public void activeM1Card(ActiveM1CardListener listener) {
		// The M1 card operations hand the caller's listener straight to the driver, so their
		// results arrive on that listener and never on readCardListener.
		getDriver().activeM1Card(listener);
	}

	/**
	 * Blocks the calling thread until the driver answers. resultOk is reset first, so a driver
	 * error returns false. resultOk is shared with the other blocking methods, so two of them
	 * running at once can overwrite each other's result, and if the driver ran this callback on
	 * the calling thread, await would never return.
	 */
	public boolean addAid(byte[] aid) {
		resultOk = false;
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().addAid(aid, new AddAidListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onAddAidSucc() {
				resultOk = true;
				latch.countDown();
			}
		});
		try {
			// On interrupt the stack trace is printed and the method returns whatever resultOk
			// holds at that moment, normally false.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	public void addDataToM1Card(int blockID, int offset,
			AddDataToM1CardListener listener) {
		getDriver().addDataToM1Card(blockID, offset, listener);
	}

	/**
	 * Same blocking pattern as addAid, through the shared resultOk flag.
	 */
	public boolean addPuk(byte[] publicKey) {
		resultOk = false;
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().addPubKey(publicKey, new AddPubKeyListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onAddPubKeySucc() {
				resultOk = true;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	public void authM1Card(M1CardAuthModel model,
			AuthM1CardListener listener) {
		getDriver().authM1Card(model, listener);
	}

	/**
	 * Computes a MAC with key index 0 and blocks until the driver answers. It returns the driver's
	 * MAC bytes, or null after a driver error or an interrupt, because macResult is cleared before
	 * the call.
	 */
	public byte[] calMac(byte[] data) {
		macResult = null;
		CalcMacRequest request = new CalcMacRequest();
		request.setKeyIndex(DEFAULT_FLAG);
		request.setData(data);
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().calcMac(request, new CalcMacListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onCalcMacSucc(byte[] macValue) {
				macResult = macValue;
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return macResult;
	}

	/**
	 * Pauses the driver's dispatcher; closeDevice and disconnectLink close it instead.
	 */
	public void cancelTrade() {
		getDriver().pauseDispatcher();
	}

	/**
	 * Same blocking pattern as addAid: true only when the driver confirms the clear.
	 */
	public boolean clearAids() {
		resultOk = false;
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().clearAids(new ClearAidsListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onClearAidsSucc() {
				resultOk = true;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	/**
	 * Blocking clear of public keys with flag 0; returns true only on driver success.
	 */
	public boolean clearPuks() {
		resultOk = false;
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().clearPubKeys(DEFAULT_FLAG, new ClearPubKeysListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onClearPubKeysSucc() {
				resultOk = true;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	/**
	 * Closes the driver link and then drops the disconnect broadcast receiver. Calling it again is
	 * harmless for the receiver because of receiverRegistered, while disconnectLink closes the
	 * link but keeps the receiver.
	 */
	public void closeDevice() {
		getDriver().closeDispatcher();

		// 注销广播接收者
		if (receiverRegistered) {
			receiverRegistered = false;
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * Opens the reader over the audio jack, then fetches and caches the device info that
	 * getDeviceInfo later reads. The listener is also stored as connectListener for disconnect
	 * broadcasts.
	 */
	public void connectDeviceWithAudio(
			final ConnectDeviceListener listener) {
		connectListener = listener;
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
		getDriver().openDevice(deviceInfo, new OpenDeviceListener() {

			@Override
			public void openSucc() {
				// 获取设备基本信息
				getDriver().getDeviceInfo(new GetDeviceInfoListener() {

					@Override
					public void onGetDeviceInfoSucc(
							DeviceInfoResponse deviceInfo) {
						AbstractMposReader.this.deviceInfo = deviceInfo;
						// Success and info errors are posted to the main looper so the listener
						// can touch UI; openFail below calls the listener directly on the driver's
						// callback thread.
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.connectSuccess();
									}
								});
					}

					@Override
					public void onError(int errorCode, String msg) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.connectFailed(null);
									}
								});
					}
				});

			}

			@Override
			public void openFail() {
				listener.connectFailed(null);
			}
		});
	}

	/**
	 * Bluetooth connect that reuses the listener already stored by setConnectDeviceListener or an
	 * earlier connect; without one it returns without doing anything and reports nothing.
	 */
	public void connectDeviceWithBluetooth(String pairNo) {
		if (connectListener == null) {
			return;
		}
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
		deviceInfo.setIdentifier(pairNo);
		getDriver().openDevice(deviceInfo, new OpenDeviceListener() {

			@Override
			public void openSucc() {
				// 获取设备基本信息
				getDriver().getDeviceInfo(new GetDeviceInfoListener() {

					@Override
					public void onGetDeviceInfoSucc(
							DeviceInfoResponse deviceInfo) {
						AbstractMposReader.this.deviceInfo = deviceInfo;
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										// Reads the field when the callback runs, so a listener
										// set in the meantime receives the result.
										connectListener.connectSuccess();
									}
								});
					}

					@Override
					public void onError(int errorCode, String msg) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										connectListener.connectFailed(null);
									}
								});
					}
				});

			}

			@Override
			public void openFail() {
				connectListener.connectFailed(null);
			}
		});

	}

	/**
	 * Bluetooth counterpart of connectDeviceWithAudio: pairNo becomes the device identifier, and
	 * the listener is both stored and called directly.
	 */
	public void connectDeviceWithBluetooth(String pairNo,
			final ConnectDeviceListener listener) {
		// 打开设备
		connectListener = listener;
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
		deviceInfo.setIdentifier(pairNo);
		getDriver().openDevice(deviceInfo, new OpenDeviceListener() {

			@Override
			public void openSucc() {
				// 获取设备基本信息
				getDriver().getDeviceInfo(new GetDeviceInfoListener() {

					@Override
					public void onGetDeviceInfoSucc(
							DeviceInfoResponse deviceInfo) {
						AbstractMposReader.this.deviceInfo = deviceInfo;
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.connectSuccess();
									}
								});
					}

					@Override
					public void onError(int errorCode, String msg) {
						new Handler(Looper.getMainLooper())
								.post(new Runnable() {
									@Override
									public void run() {
										listener.connectFailed(null);
									}
								});
					}
				});

			}

			@Override
			public void openFail() {
				listener.connectFailed(null);
			}
		});
	}

	public void copyDataFromM1Card(int blockID, int offset,
			CopyDataFromM1CardListener listener) {
		getDriver().copyDataFromM1Card(blockID, offset, listener);
	}

	/**
	 * Closes the driver link but leaves the disconnect receiver registered, unlike closeDevice.
	 */
	public void disconnectLink() {
		getDriver().closeDispatcher();
	}

	/**
	 * Passes the QR text, display mode and listener straight to the driver.
	 */
	public void displayQrcode(String str, byte displayMode,
			CreateQrCodeImageListener listener) {
		getDriver().createQrCodeImage(str, displayMode, listener);
	}

	/**
	 * Finishes an EMV transaction with the host's answer. It requires a prior readCard, because
	 * results go to readCardListener, and a response code of exactly two characters; anything else
	 * fails at once with null card info and no driver call.
	 */
	public void emvSecondIssuance(String responseCode, String issuerAuth) {
		final EmvCompleteParam param = new EmvCompleteParam();
		if (responseCode == null || responseCode.length() != 2) {
			readCardListener.emvSecondIssuanceFail(null);
			return;
		}
		// The code is sent as its characters' bytes, not as hex, so "00" becomes 0x30 0x30 in any
		// ASCII-compatible charset.
		param.setResponseCode(responseCode.getBytes());
		// issuerAuth is a hex string of TLV data; only tags 91, 71 and 72 are copied, each only
		// when present, and other tags are dropped.
		if (issuerAuth != null && issuerAuth.length() > 0) {
			byte[] data = StringUtil.hexStr2Bytes(issuerAuth);
			TlvParser parser = new TlvParser();
			Dictionary<String, DataItem> dic = parser.parse(data);
			DataItem item = dic.get("91");
			if (item != null) {
				param.setIssuerAuthData(item.getValue());
			}
			item = dic.get("71");
			if (item != null) {
				param.setScript71(item.getValue());
			}
			item = dic.get("72");
			if (item != null) {
				param.setScript72(item.getValue());
			}
		}
		getDriver().completeEmv(param, new EMVCompleteListener() {

			@Override
			public void onError(int errorCode, String msg) {
				readCardListener.emvSecondIssuanceFail(null);
				// The EMV session is stopped after either outcome, and the stop result is ignored.
				getDriver().stopEmv(new EMVStopListener() {

					@Override
					public void onError(int errorCode, String msg) {
					}

					@Override
					public void onEMVStopSucc() {
					}
				});
			}

			@Override
			public void onEMVCompleteSucc(EmvCompleteResponse response) {
				// The result object carries only the tag 55 data from the completion; approval is
				// decided solely by AC_APPROVE.
				MposCardInfo cardInfo = new MposCardInfo();
				cardInfo.setIcTag55Data(response.getTag55());
				if (response.getStatus() == EmvCompleteResponse.Status.AC_APPROVE) {
					readCardListener.emvSecondIssuanceSuccess(cardInfo);
				} else {
					readCardListener.emvSecondIssuanceFail(cardInfo);
				}

				getDriver().stopEmv(new EMVStopListener() {

					@Override
					public void onError(int errorCode, String msg) {
					}

					@Override
					public void onEMVStopSucc() {
					}
				});
			}
		});

	}

	/**
	 * Blocking PIN encryption with key index 0 for the given account. It returns the driver's
	 * ciphertext, or null after an error or an interrupt, because the field is cleared before the
	 * call.
	 */
	public String encClearPin(String accountNo, String pin) {
		encryptedPin = null;
		EncryptPinRequest request = new EncryptPinRequest();
		request.setKeyIndex(DEFAULT_FLAG);
		request.setCardNo(accountNo);
		request.setPin(pin);

		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().encryptPinData(request, new EncryptPinDataListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onEncryptPinSucc(String encryptedPin) {
				AbstractMposReader.this.encryptedPin = encryptedPin;
				latch.countDown();
			}
		});

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return encryptedPin;
	}

	/**
	 * Waits for any card type and reports only its type and PAN, with no track data, PIN or TUSN.
	 * It uses its own waitCardListener field, so it does not disturb the listener that readCard
	 * stored; the card number sent is twelve zeros.
	 */
	public void getCardNo(int timeout, String amount,
			final ReadCardListener readCardListener) {
		waitCardListener = readCardListener;
		getDriver().waitForCard(WaitCardType.MAGNETIC_IC_CARD_RFCARD,
				"000000000000", amount, timeout, new WaitingCardListener() {

					@Override
					public void onProgressMsg(String message) {
						// Progress text is matched exactly, ignoring case, against four fixed
						// driver messages; any other message is dropped silently.
						if (message.equalsIgnoreCase("请刷卡或插入IC卡")) {
							waitCardListener.notifyReadCard();
						} else if (message.equalsIgnoreCase("请插入IC卡")) {
							waitCardListener.insertICcard();
						} else if (message.equalsIgnoreCase("请重刷")) {
							waitCardListener.reswipeCard();
						} else if (message
								.equalsIgnoreCase("请刷卡或插入IC卡,设备电量低,请及时充电!")) {
							waitCardListener.notifyReadCardAndLowPower();
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						// 36369 and 36370 mean a cancelled read, 36368 a timeout, and any other
						// code a read failure.
						if (errorCode == 36369
								|| errorCode == 36370) {
							waitCardListener.cancelReadCard();
						} else if (errorCode == 36368) {
							waitCardListener.operaTimeOut();
						} else {
							waitCardListener.failReadCard();
						}
					}

					@Override
					public void onWaitingCardSucc(final CardType cardType) {
						// 获取PAN操作
						getDriver().getPan(new GetPANListener() {

							@Override
							public void onError(int errorCode, String msg) {
								// 获取PAN操作错误
								waitCardListener.failReadCard();
							}

							@Override
							public void onGetPANSucc(String pan) {
								MposCardInfo cardInfo = new MposCardInfo();
								cardInfo.setCardType(cardType);
								cardInfo.setAccount(pan);
								waitCardListener.readCardSuccess(cardInfo);
							}
						});
					}
				});
	}

	/**
	 * Builds its answer from the info cached by the last successful connect, so it needs one
	 * first; batteryPercent must hold a plain integer string or parseInt throws
	 * NumberFormatException.
	 */
	public MposDeviceInfo getDeviceInfo() {
		MposDeviceInfo info = new MposDeviceInfo();
		info.setCSN(deviceInfo.csn);
		info.setDeviceSn(deviceInfo.deviceSn);
		info.setBatteryPercent(Integer.parseInt(deviceInfo.batteryPercent));
		info.setBootVer(deviceInfo.bootVer);
		info.setCtrlVer(deviceInfo.ctrlVer);
		info.setUserVer(deviceInfo.userVer);
		info.setBtMac(deviceInfo.btMac);
		info.setDevTyoe(deviceInfo.devType);
		return info;
	}

	/**
	 * The kernel version is appended directly to VERSION with no separator.
	 */
	public String getLibVersion() {
		return VERSION + getDriver().getKernelVersion();
	}

	/**
	 * Blocking read of terminal parameters; returns null after a driver error or an interrupt,
	 * because terminalParam is cleared before the call.
	 */
	public TerminalBaseParam getTerminalBaseParam() {
		terminalParam = null;
		final CountDownLatch latch = new CountDownLatch(1);
		getDriver().getTerminalInfo(new GetTerminalInfoListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onGetTerminalInfoSucc(TerminalInfo terminalInfo) {
				// 获取终端信息成功
				terminalParam = new TerminalBaseParam();
				terminalParam.setBathcNO(terminalInfo.getBatchNo());
				terminalParam.setSerialNO(terminalInfo.getSerialNo());
				terminalParam.setMerchantName(terminalInfo.getMerchantName());
				terminalParam.setMerchantNO(terminalInfo.getMerchantNo());
				terminalParam.setTerminalNO(terminalInfo.getTerminalNo());

				try {
					// The custom parameter bytes are decoded as GBK; if that charset is
					// unsupported, only the custom parameter stays unset and the other fields are
					// still returned.
					terminalParam.setCustomParam(new String(terminalInfo
							.getCustomParam(), "gbk"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return terminalParam;
	}

	/**
	 * Standalone PIN entry for a PAN that is already known. On success it reports an MposCardInfo
	 * that holds only the encrypted PIN and TUSN data, using the same TUSN fallback as
	 * completeCardInfo but inline.
	 */
	public void inputPin(long cardNo, final int timeout, final String pan,
			final ReadCardListener readCardListener) {
		PinInputParam param = PinInputParamFactory.create((byte) 1, (byte) 0,
				(byte) timeout,
				StringUtil.hexStr2Bytes(String.format("%012d", cardNo)), pan);
		getDriver().inputPin(param, new InputPinListener() {

			@Override
			public void onError(int errorCode, String message) {
				// Unlike the card flows, 36355 has no special case here and ends up as
				// failReadPin.
				if (errorCode == 36368) {
					readCardListener.operaTimeOut();
				} else if (errorCode == 36369
						|| errorCode == 36370) {
					readCardListener.cancelInputPin();
				} else {
					readCardListener.failReadPin();

				}
			}

			@Override
			public void onInputPinSucc(byte[] encrypPin) {
				final MposCardInfo cardInfo = new MposCardInfo();
				cardInfo.setEncrypPin(encrypPin);
				// The TUSN request is keyed on the last six PAN characters, so a PAN shorter than
				// six characters throws here.
				getDriver().getTusnInfo(pan.substring(pan.length() - 6),
						new GetTusnInfoListener() {

							@Override
							public void onError(int errorCode, String msg) {
								// 获取终端安全号密文操作错误
								getDriver().getDeviceInfo(
										new GetDeviceInfoListener() {

											@Override
											public void onGetDeviceInfoSucc(
													DeviceInfoResponse deviceInfo) {
												cardInfo.setTusn(deviceInfo.deviceSn);
												cardInfo.setTusnEnc("        ");
												readCardListener
														.readCardSuccess(cardInfo);
											}

											@Override
											public void onError(
													int errorCode2,
													String message2) {
												cardInfo.setTusnEnc("        ");
												readCardListener
														.readCardSuccess(cardInfo);
											}
										});
							}

							@Override
							public void onGetTusnInfoSucc(
									TusnInfoResponse tusnInfo) {
								// 获取终端安全号密文操作成功
								cardInfo.setTusn(tusnInfo.getTusn());
								cardInfo.setTusnEnc(tusnInfo.getTusnEnc());
								readCardListener.readCardSuccess(cardInfo);
							}
						});
			}
		});
	}

	/**
	 * Reports the dispatcher's readiness, not a fresh check of the device.
	 */
	public boolean isConnect() {
		return getDriver().isDispatcherReady();
	}

	/**
	 * Loads a key of 8, 16 or 24 bytes together with its check value and blocks until the driver
	 * answers. It returns false at once for other key lengths, check values under 4 bytes or an
	 * unknown key type; otherwise it returns the shared resultOk.
	 */
	public boolean loadKey(KeyType keyType, byte[] keyData, byte[] checkValue) {
		// Evaluates to 0, so the key type byte, key index and master key index sent below are all
		// 0.
		final long keyId = 0 & 0xFF;
		resultOk = false;

		if (keyData.length != 8 && keyData.length != 16 && keyData.length != 24) {
			return false;
		}

		if (checkValue.length < 4) {
			return false;
		}

		// Layout is the key, then the first 4 check bytes. A 16-byte key gives 20 bytes, key at 0
		// to 15 and check at 16 to 19; a 24-byte key gives 28. An 8-byte key is followed by 8 zero
		// bytes, so it also gives 20, with the check at 16.
		byte[] data = new byte[keyData.length == 8 ? 8 * 2 + 4 : keyData.length + 4]; // 密钥+校验
		System.arraycopy(keyData, 0, data, 0, keyData.length);
		int start = keyData.length;
		if (keyData.length == 8) {
			byte[] tmp = StringUtil.hexStr2Bytes("0000000000000000");
			System.arraycopy(tmp, 0, data, 8, 8);
			start = 8 + keyData.length;
		}
		System.arraycopy(checkValue, 0, data, start, 4);

		final KeyLoadParam param = new KeyLoadParam();
		param.setKeyData(data);
		param.setKeyType((byte) keyId);
		param.setKeyIndex((byte) keyId);

		final CountDownLatch latch = new CountDownLatch(1);
		// A PIN key is loaded twice, as PIN key and then as track key from the same param, and
		// counts as success only if both loads succeed; the track load starts only after the PIN
		// load succeeds.
		if (keyType == KeyType.PIN_KEY) {
			getDriver().loadPinKey(param, new LoadPinKeyListener() {

				@Override
				public void onError(int errorCode, String msg) {
					latch.countDown();
				}

				@Override
				public void onLoadPinKeySucc() {
					getDriver().loadTrackKey(param, new LoadTrackKeyListener() {

						@Override
						public void onError(int errorCode, String msg) {
							latch.countDown();
						}

						@Override
						public void onLoadTrackKeySucc() {
							resultOk = true;
							latch.countDown();
						}
					});
				}
			});
		} else if (keyType == KeyType.MAC_KEY) {
			getDriver().loadMacKey(param, new LoadMacKeyListener() {

				@Override
				public void onError(int errorCode, String msg) {
					latch.countDown();
				}

				@Override
				public void onLoadMacKeySucc() {
					resultOk = true;
					latch.countDown();
				}
			});
		} else if (keyType == KeyType.TDK_KEY) {
			getDriver().loadTrackKey(param, new LoadTrackKeyListener() {

				@Override
				public void onError(int errorCode, String msg) {
					latch.countDown();
				}

				@Override
				public void onLoadTrackKeySucc() {
					resultOk = true;
					latch.countDown();
				}
			});
		} else if (keyType == KeyType.MASTER_KEY) {
			getDriver().loadMasterKey((byte) keyId, data,
					new LoadMasterKeyListener() {

						@Override
						public void onError(int errorCode, String msg) {
							latch.countDown();
						}

						@Override
						public void onLoadMasterKeySucc() {
							resultOk = true;
							latch.countDown();
						}
					});
		} else {
			// Any other key type, including null, releases the latch at once so the method returns
			// false.
			latch.countDown();
		}
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	public void powerDownM1Card(PowerOffW1CardListener listener) {
		getDriver().powerOffW1Card(listener);
	}

	/**
	 * Main card-read entry. It stores readCardListener, waits for a magnetic, IC or contactless
	 * card, then hands the card type to the matching read method. The twelve-digit card number and
	 * the amount go to waitForCard; the per-type flows reuse the card number, the track choice,
	 * the PIN flag and the timeout.
	 */
	@SuppressLint("DefaultLocale")
	public void readCard(long cardNo, int timeout, String amount,
			boolean isPlainTrack, final boolean needInputPin,
			final ReadCardListener readCardListener) {
		final long orignaCardsNo = cardNo;
		// Stored before waiting because every nested read flow, completeCardInfo and
		// emvSecondIssuance report through this field rather than through the parameter.
		this.readCardListener = readCardListener;
		getDriver().waitForCard(WaitCardType.MAGNETIC_IC_CARD_RFCARD,
				String.format("%012d", orignaCardsNo), amount, timeout,
				new WaitingCardListener() {

					@Override
					public void onProgressMsg(String message) {
						if (message.equalsIgnoreCase("请刷卡或插入IC卡")) {
							AbstractMposReader.this.readCardListener
									.notifyReadCard();
						} else if (message.equalsIgnoreCase("请插入IC卡")) {
							AbstractMposReader.this.readCardListener
									.insertICcard();
						} else if (message.equalsIgnoreCase("请重刷")) {
							AbstractMposReader.this.readCardListener
									.reswipeCard();
						} else if (message
								.equalsIgnoreCase("请刷卡或插入IC卡,设备电量低,请及时充电!")) {
							AbstractMposReader.this.readCardListener
									.notifyReadCardAndLowPower();
						}
					}

					@Override
					public void onError(int errorCode, String msg) {
						if (errorCode == 36369
								|| errorCode == 36370) {
							AbstractMposReader.this.readCardListener
									.cancelReadCard();
						} else if (errorCode == 36368) {
							AbstractMposReader.this.readCardListener
									.operaTimeOut();
						} else {
							AbstractMposReader.this.readCardListener
									.failReadCard();
						}
					}

					// The card type decides which read path runs; any type besides magnetic, IC
					// and RF is reported as a read failure.
					@Override
					public void onWaitingCardSucc(final CardType cardType) {
						// 等待卡操作成功
						if (cardType == CardType.MAGNETIC_CARD) {
							// 磁条卡
							readMagneticCard(cardNo, isPlainTrack, needInputPin,
									timeout);
						} else if (cardType == CardType.IC_CARD) {
							// IC卡
							readIcCard(cardNo, isPlainTrack, needInputPin,
									timeout);
						} else if (cardType == CardType.RF_CARD) {
							// 射频卡
							readRfCard(cardNo, isPlainTrack, needInputPin,
									timeout);

						} else {
							AbstractMposReader.this.readCardListener
									.failReadCard();
						}
					}
				});

	}

	public void readDataFormM1Card(int blockID,
			ReadM1CardDataListener listener) {
		getDriver().readM1CardData(blockID, listener);
	}

	/**
	 * Passes the timeout unchanged with flags false and true, unlike startSearchDev.
	 */
	public void searchBluetoothDev(int timeout,
			DeviceSearchListener listener) {
		getDriver().searchDevices(listener, false, true, timeout);
	}

	/**
	 * Sets the listener used by disconnect broadcasts and by the listener-less Bluetooth connect.
	 */
	public void setConnectDeviceListener(
			ConnectDeviceListener listener) {
		connectListener = listener;
	}

	public void setLogCtrl(boolean isOpen) {
		getDriver().setDebugMode(isOpen);
	}

	/**
	 * Blocking write of terminal parameters; returns true only when the driver confirms the write.
	 */
	public boolean setTerminalBaseParam(TerminalBaseParam param) {
		resultOk = false;
		final CountDownLatch latch = new CountDownLatch(1);
		TerminalInfo info = new TerminalInfo();
		info.setBatchNo(param.getBathcNO());
		info.setSerialNo(param.getSerialNO());
		info.setMerchantName(param.getMerchantName());
		info.setMerchantNo(param.getMerchantNO());
		info.setTerminalNo(param.getTerminalNO());
		// The custom parameter is sent only when it is non-empty, encoded with the platform
		// default charset through getBytes.
		if (param.getCustomParam() != null && param.getCustomParam().length() > 0) {
			info.setCustomParam(param.getCustomParam().getBytes());
		}
		getDriver().setTerminalInfo(info, new SetTerminalInfoListener() {

			@Override
			public void onError(int errorCode, String msg) {
				latch.countDown();
			}

			@Override
			public void onSetTerminalInfoSucc() {
				resultOk = true;
				latch.countDown();
			}
		});
		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return resultOk;
	}

	/**
	 * Multiplies the timeout by 1000 before passing it on, so 10 becomes 10000, and searches with
	 * flags true and true.
	 */
	public void startSearchDev(int timeout,
			DeviceSearchListener listener) {
		getDriver().searchDevices(listener, true, true, timeout * 1000);
	}

	public void stopSearchDev() {
		getDriver().startDispatcher();
	}

	public void subDataFromM1Card(int blockID, int offset,
			SubDataFromM1CardListener listener) {
		getDriver().subDataFromM1Card(blockID, offset, listener);
	}

	/**
	 * Switches the reader into firmware update mode first and starts the download only after that
	 * succeeds; a failure to enter the mode is reported through the same callback's
	 * onDownloadError.
	 */
	public void updateFirmware(final String content,
			final DownloadCallback callback) {
		getDriver().enterFirmwareUpdateMode(
				new EnterFirmwareUpdateModeListener() {

					@Override
					public void onEnterFirmwareUpdateModeSucc() {
						getDriver().download(content, callback);
					}

					@Override
					public void onError(int errorCode, String msg) {
						callback.onDownloadError(errorCode);
					}
				});
	}

	/**
	 * Writes the given block bytes through the driver; the result arrives on the caller's
	 * listener.
	 */
	public void writeDataToM1Card(int blockID, byte[] data,
			WriteM1CardDataListener listener) {
		getDriver().writeM1CardData(blockID, data, listener);
	}

}
