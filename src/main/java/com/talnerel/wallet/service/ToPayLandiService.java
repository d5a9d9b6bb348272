/*
 * Drives a Bluetooth card reader through one card purchase and hands the caller a request bean
 * built from the card. check opens the reader. toPay reads the device info, waits for a magnetic,
 * contact chip or contactless card, and collects the card number, track 2, expiry, sequence
 * number, chip data and PIN block. These values land in instance fields, because each step
 * finishes in a later reader callback. For "M35" the reader collects the PIN and the flow goes on
 * to toElecSign; "M18" needs a separate toPayInPwd call. Other helpers read and bump the stored
 * trace number, compute MACs synchronously for the message encoder, decode server replies, and
 * close the reader.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.android.mpos.reader.PBOCStartListener;
import com.landicorp.android.mpos.reader.model.InputPinParameter;
import com.landicorp.android.mpos.reader.model.StartPBOCParam;
import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.EncryptPinData;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageDecoder;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;

/**
 * Implements InteractWithPos so that PosMessageEncoder and PosMessageDecoder, which receive this
 * object, can ask the connected reader for a MAC through generateMacWithPos. One instance holds
 * the state of one transaction at a time; every entry point overwrites the shared fields.
 */
public class ToPayLandiService implements InteractWithPos {
	
	private static final String TAG = "Liandi.toPay";
	private Context context;
	private DevInfo chooseDevice;
	private ToPayInterface toPayInterface;
	/**
	 * Card number. Magnetic reads take it straight from the reader; chip and contactless reads
	 * take it as the part of track 2 before "=".
	 */
	private String pan;
	private LandiMPos landiMPOS;
	/**
	 * Upper-case hex PIN block, or the sixteen-F marker that the build methods treat as no PIN
	 * entered.
	 */
	private String pin;
	/**
	 * Holds CardType.name() of the card read, so the build methods can choose fields by comparing
	 * plain strings such as "IC_CARD".
	 */
	private String cardtype;
	
	private String identifier;//机具硬件标识
	private	ExtendPayBean extendPayBean;//多功能支付模块比对象
	private String track2;//(Track2Material)
	private String debitCardNoField2;//银行卡号=等号前面的字串
	private String validity;//有效期(DateExpired)
	private String panSerial;//卡片序列号
	private HttpClientBean httpClientBean;//服务器响应
	private MyExtra myExtra;
	private String batchNo;//批次号
	private String systemTrackingNumber;//系统跟踪号
	/**
	 * Starts as the caller's value and is replaced by Utils.formatAmount inside waitCard;
	 * amountYuan keeps the unformatted value for logging.
	 */
	private String amount;
	private String amountYuan;
	private String buyCount;
	
	//支付成功后返回
	private String dateSettlement;//清算日期
	private String retrievalReferenceNumber;//系统检索参考值
	/**
	 * Written by the reader's MAC callback and polled by generateMacWithPos; null means no MAC has
	 * arrived yet.
	 */
	private String mac;
	private String field55;//集成电路系统数据
	private Pos pos;
	/**
	 * Passed to toPayInputPwdTip; this class only reads it.
	 */
	private int inputPwdCount = 1;
	private String customerNo;
	private String recommendCusNo;
	private String bankCustomerNo;
	private String vipFlag;

	/**
	 * Saves the context, chosen device and callback, then starts opening the reader. The result
	 * arrives later through toPayInterface.check, not as a return value.
	 */
	public void check(Context context, final DevInfo chooseDevice,
			ToPayInterface toPayInterface) {
		this.context = context;
		this.chooseDevice = chooseDevice;
		this.toPayInterface = toPayInterface;
		landiMPOS = LandiMPos.getInstance(context);
		startOpenDev();
	}
	
	/**
	 * Builds a Bluetooth DeviceInfo from the chosen device's id and name and opens it in
	 * master-slave mode on a new thread. Success and failure both go to toPayInterface.check with
	 * an empty message. Any exception, including an interrupted sleep, is reported as a failure.
	 */
	public void startOpenDev(){
		final DeviceInfo device = new DeviceInfo();
		device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		device.setIdentifier(chooseDevice.getId());
		device.setName(chooseDevice.getName());
		
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
					landiMPOS.openDevice(CommunicationManagerBase.CommunicationMode.MODE_MASTERSLAVE, device, new BasicReaderListeners.OpenDeviceListener() {

						@Override
						public void openSucc() {
							toPayInterface.check(true, "");
						}

						@Override
						public void openFail() {
							toPayInterface.check(false, "");
						}
					});
				} catch (Exception e) {
					toPayInterface.check(false, "");
				}
			}
		}.start();

	}
	
	
	/**
	 * Second half of PIN entry for "M18" readers; any other device type makes this a no-op. pan
	 * must already hold the card number from a card read. A non-empty pwd is encrypted by the
	 * reader with key index 0, and an empty one becomes the no-PIN marker; both paths then call
	 * toElecSign. A null pwd throws before anything is sent.
	 */
	public void toPayInPwd(String deviceType, String pwd) {
		if("M18".equals(deviceType)) {
			if(!pwd.equals("")){
				EncryptPinData pinData = new EncryptPinData();
				pinData.setCardNO(pan);
				pinData.setPinData(pwd);
				pinData.setPinKeyIndex((byte) 0);
				landiMPOS.encryptPin(pinData, new BasicReaderListeners.EncryptPinDataListener(){

					@Override
					public void onError(int errCode, String errDesc) {
						toPayInterface.toPay(false, "01", errDesc, null, null);
					}

					@Override
					public void onEncryptPinSucc(String pinBlock) {
						pin = pinBlock;
						pin = pin.toUpperCase();
						toElecSign();
					}
					
				});
			}else{
				pin = "FFFFFFFFFFFFFFFF";
				toElecSign();
			}
			
		}
	}
	
	
	/**
	 * Stores every purchase parameter in fields before reading the card, because the build methods
	 * read them much later from reader callbacks. The result is reported only through
	 * toPayLandiInterface.toPay.
	 */
	public void toPay(Context context, Pos pos, String amount,
			final ToPayInterface toPayLandiInterface, String buyCount, 
			String customerNo, String recommendCusNo, String bankCustomerNo,
			String vipFlag) {
		this.context = context;
		this.pos = pos;
		this.amount = amount;
		this.buyCount = buyCount;
		this.customerNo = customerNo;
		this.recommendCusNo = recommendCusNo;
		this.bankCustomerNo = bankCustomerNo;
		this.vipFlag = vipFlag;
		this.landiMPOS = LandiMPos.getInstance(context);
		this.toPayInterface = toPayLandiInterface;
		waitCard();
	}
	
	
	/**
	 * Swaps in a new context and callback, then closes the reader; the caller learns of success
	 * through toPayInterface.closeDev.
	 */
	public void toCloseDev(Context context,
			final ToPayInterface toPayLandiInterface) {
		this.context = context;
		this.landiMPOS = LandiMPos.getInstance(context);
		this.toPayInterface = toPayLandiInterface;
		closeDev();
	}
	
	/**
	 * Asks for device info first. The info itself is ignored, and a failure ends the purchase with
	 * to_pay_fail before any card is requested. On success it waits for a card, and each card type
	 * then runs its own chain of reader calls.
	 */
	private void waitCard() {
		try{
			landiMPOS.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {

				@Override
				public void onError(int errCode, String errDesc) {
					Utils.isLogError(TAG, "getDeviceInfo.error("+errCode+","+errDesc+")", false);
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}

				@Override
				public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
					// The pattern yields twelve characters. The chip and contactless branches send
					// chars 0–6 (yyMMdd) as the date and chars 6–12 (HHmmss) as the time.
					final SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
					amountYuan = amount;
					// Formatting happens once per toPay call, because toPay resets amount from the
					// caller's value each time.
					amount = Utils.formatAmount(amount);
					landiMPOS.waitingCard(BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD,amount, context.getString(R.string.put_a_card),100, new BasicReaderListeners.WaitingCardListener() {

						@Override
						public void onWaitingCardSucc(BasicReaderListeners.CardType cardType) {
							// A magnetic card gives its plain PAN first, then track 2. A contact
							// chip card runs the PBOC flow with two listeners. A contactless card
							// runs QPBOC.
							cardtype = cardType.name();
							if (cardType.compareTo(BasicReaderListeners.CardType.MAGNETIC_CARD) == 0) {
								landiMPOS.getPANPlain(new BasicReaderListeners.GetPANListener() {

									@Override
									public void onGetPANSucc(String cardNo) {
										pan = cardNo;
										InputPinParameter param =new InputPinParameter();
										param.setAmount(amount);
										param.setCardNO(pan);
										// 60 * 100 = 6000 is passed as the reader's PIN-entry
										// timeout argument.
										param.setTimeout(60 * 100);
										toPayInterface.toPayInputPwdTip(inputPwdCount);
										// Only "M35" reads the PIN on the reader itself. For other
										// device types this path reads track 2 after the prompt, and the
										// flow continues only when the caller invokes toPayInPwd.
										if("M35".equals(pos.getDeviceType())) {
											landiMPOS.inputPin(param, new BasicReaderListeners.InputPinListener() {
	
												@Override
												public void onInputPinSucc(byte[] mPin) {
													// The PIN bytes become upper-case hex. Track 2 is
													// read only after this, so toElecSign sees both
													// values.
													pin = Utils.byteArray2HexString(mPin);
													pin = pin.toUpperCase();
													landiMPOS.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {
	
														@Override
														public void onGetTrackDataPlainSucc(String track1, String track2p, String track3) {
															track2 = track2p;
															// Track 2 is cut at its first "F", then at its first
															// "f", to drop padding; for example "1234=5678FF"
															// becomes "1234=5678".
															int track2Index = track2.indexOf("F");
															if(track2Index > -1){
																track2 = track2.substring(0, track2Index);
															}
															
															track2Index = track2.indexOf("f");
															if(track2Index > -1){
																track2 = track2.substring(0, track2Index);
															}
															toElecSign();
														}
	
														@Override
														public void onError(int errCode, String errDesc) {
															Utils.isLogError(TAG, "getTrackDataPlain.error("+errCode+","+errDesc+")", false);
															toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
														}
														
													});
												}
	
												@Override
												public void onError(int errCode, String errDesc) {
													Utils.isLogError(TAG, "inputPin.error("+errCode+","+errDesc+")", false);
													toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
												}
											});
										} else {
											landiMPOS.getTrackDataPlain(new BasicReaderListeners.GetTrackDataPlainListener() {

												@Override
												public void onGetTrackDataPlainSucc(String track1, String track2p, String track3) {
													// Only track 2 is stored here. pin and the move to
													// toElecSign wait for the caller's toPayInPwd.
													track2 = track2p;
													int track2Index = track2.indexOf("F");
													if(track2Index > -1){
														track2 = track2.substring(0, track2Index);
													}

													track2Index = track2.indexOf("f");
													if(track2Index > -1){
														track2 = track2.substring(0, track2Index);
													}
												}

												@Override
												public void onError(int errCode, String errDesc) {
													Utils.isLogError(TAG, "getTrackDataPlain.error("+errCode+","+errDesc+")", false);
													toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
												}

											});
										}
									}

									@Override
									public void onError(int errCode, String errDesc) {
										Utils.isLogError(TAG, "getPANPlain.error("+errCode+","+errDesc+")", false);
										toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
									}
								});
							} else if (cardType.compareTo(BasicReaderListeners.CardType.IC_CARD) == 0) {
								// The chip flow is forced online, with a zero "other amount" of
								// twelve digits and transaction type 0.
								StartPBOCParam emvParam = new StartPBOCParam();
								emvParam.setAuthorizedAmount(amount);
								emvParam.setForbidContactCard(false);
								emvParam.setForbidContactlessCard(false);
								emvParam.setForbidMagicCard(false);
								emvParam.setForceOnline(true);
								emvParam.setOtherAmount("000000000000");
								String tradeTime = df.format(new Date());
								emvParam.setDate(tradeTime.substring(0,6));
								emvParam.setTime(tradeTime.substring(6,12));
								emvParam.setTransactionType((byte) 0);
								landiMPOS.startPBOC(emvParam,  new BasicReaderListeners.EMVProcessListener() {

									@Override
									public void onError(int errorCode, String errorMsg) {
										Utils.isLogError(TAG, "startPBOC.error("+errorCode+","+errorMsg+")", false);
										// The reader error code picks the message: 36368 maps to
										// timeout, 36369 to cancel, 20 to disconnect, and anything
										// else to read failure. The same mapping appears in the
										// other chip and contactless listeners.
										if(errorCode==36368) {
											toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
										} else if(errorCode==36369) {
											toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
										} else if(errorCode==20) {
											toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
										}else{
											toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
										}
									}

									// First PBOC result. It carries track 2 and the card sequence
									// number, and it ends by showing the PIN prompt. PIN data and
									// field 55 come in the second listener.
									@Override
									public void onEMVProcessSucc(MPosEMVProcessResult result) {//刷卡正常返回第一个结果（二磁道、卡片序列号）
										
										// The chip reports the track 2 separator as "D" or "d".
										// Each is replaced by "=", so the later indexOf("=") calls
										// can split the number from the expiry.
										if(result.getTrack2().indexOf("D") > -1) {
											String track2p = result.getTrack2().replace("D", "=");
											track2 = track2p;
										}
										
										if(result.getTrack2().indexOf("d") > -1) {
											String track2p = result.getTrack2().replace("d", "=");
											track2 = track2p;
										}
										
										int track2Index = track2.indexOf("F");
										if(track2Index > -1){
											track2 = track2.substring(0, track2Index);
										}
										
										track2Index = track2.indexOf("f");
										if(track2Index > -1){
											track2 = track2.substring(0, track2Index);
										}
										
										// Example: "1234=5678…" gives pan "1234", validity "5678"
										// (the four chars after "="), and the same "1234" as
										// debitCardNoField2. A track with no "=" makes substring
										// throw inside this callback.
										pan = track2.substring(0,track2.indexOf("="));//卡号 
										int equalsChartIndex = track2.indexOf("=");
										validity = track2.substring(equalsChartIndex+1,equalsChartIndex+5);//有效期
										panSerial = result.getPanSerial();
										debitCardNoField2 = track2.substring(0,track2.indexOf("="));//二域 卡号
										toPayInterface.toPayInputPwdTip(inputPwdCount);
									}
								},new PBOCStartListener() {//刷卡正常返回第二个结果（读取IC卡55域，密码）
									
									// Second PBOC result. It stores the chip data as upper-case
									// hex field 55. Only for "M35" does it set pin and go on to
									// toElecSign; other device types go on through toPayInPwd.
									@Override
									public void onPBOCStartSuccess(StartPBOCResult result) {//读取IC卡55域，密码
										field55 = Utils.byteArray2HexString(result.getICCardData());
										field55 = field55.toUpperCase();
										if("M35".equals(pos.getDeviceType())) {
											// pin is taken from the reader when it returns PIN
											// data; otherwise it is set to the no-PIN marker.
											if(result.getPwdData()!=null) {
												pin = Utils
														.byteArray2HexString(result.getPwdData());
												pin = pin.toUpperCase();
												
											} else {
												pin = "FFFFFFFFFFFFFFFF";
											}
											
											toElecSign();
										}
										
									}
									
									@Override
									public void onError(int errorCode, String errorMsg) {
										Utils.isLogError(TAG, "startPBOC2.error("+errorCode+","+errorMsg+")", false);
										if(errorCode==36368) {
											toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
										} else if(errorCode==36369) {
											toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
										} else if(errorCode==20) {
											toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
										}else{
											toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
										}
									}
								});
							}else if (cardType.compareTo(BasicReaderListeners.CardType.RF_CARD) == 0) {
								// The contactless path uses QPBOC with trade type 0 and a zero
								// other amount. The date and time come from the same yyMMddHHmmss
								// split as the chip path.
								MPosQPBOCStartTradeParameter qpbocParam = new MPosQPBOCStartTradeParameter();
								qpbocParam.setTradeType((byte) 0);
								qpbocParam.setTradeAmount(amount);
								qpbocParam.setOtherAmount("000000000000");
								String tradeTime = df.format(new Date());
								qpbocParam.setDate(tradeTime.substring(0,6));
								qpbocParam.setTime(tradeTime.substring(6,12));
								landiMPOS.qpbocStartTrade(qpbocParam, new BasicReaderListeners.QpbocStartListener() {

									@Override
									public void onError(int errorCode, String errorDesc) {
										if(errorCode==36368) {
											toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
										} else if(errorCode==36369) {
											toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
										} else if(errorCode==20) {
											toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
										}else{
											toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
										}
									}

									@Override
									public void onQpbocStartSucc(BasicReaderListeners.QpbocStartTrade qpbocStartTrade, String qpbocDolp, String panp, String track2p, String panSerialp) {
										// All four outputs (DOL data, PAN, track 2, sequence
										// number) must be non-null and non-empty, or the purchase
										// fails with to_pay_fail before any field is stored.
										if(qpbocDolp == null || "".equals(qpbocDolp) || panp == null || "".equals(panp)
												|| track2p == null || "".equals(track2p) || panSerialp == null || "".equals(panSerialp)) {
											Utils.isLogError(TAG, "类型错误", false);
											toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
										} else{
											field55 = qpbocDolp;
											field55 = field55.toUpperCase();
											pan = panp;
											if(track2p.indexOf("D") > -1) {
												track2 = track2p.replace("D", "=");
											}
											
											if(track2p.indexOf("d") > -1) {
												track2 = track2p.replace("d", "=");
											}
											
											int track2Index = track2.indexOf("F");
											if(track2Index > -1){
												track2 = track2.substring(0, track2Index);
											}
											
											track2Index = track2.indexOf("f");
											if(track2Index > -1){
												track2 = track2.substring(0, track2Index);
											}
											
											// As in the chip path, validity is the four characters
											// after "=" and the card number is everything before
											// it.
											int indexCount = track2.indexOf("=");
											validity = track2.substring(indexCount+1,indexCount+5);//有效期
											panSerial = panSerialp;
											debitCardNoField2 = track2.substring(0,track2.indexOf("="));//二域 卡号
											toPayInterface.toPayInputPwdTip(inputPwdCount);
											InputPinParameter param_qpboc =new InputPinParameter();
											param_qpboc.setAmount(amount);
											param_qpboc.setCardNO(pan);
											param_qpboc.setTimeout(60 * 100);
											// Only "M35" reads the PIN on the reader here. Other
											// types reach toElecSign through toPayInPwd after the
											// prompt shown above.
											if("M35".equals(pos.getDeviceType())) {
												landiMPOS.inputPin(param_qpboc, new BasicReaderListeners.InputPinListener() {
													
													@Override
													public void onInputPinSucc(byte[] mPin) {
														pin = Utils.byteArray2HexString(mPin);
														pin = pin.toUpperCase();
														toElecSign();
														
													}
													@Override
													public void onError(int errorCode, String errorMsg) {
														Utils.isLogError(TAG, "加密密码错误："+"（errorCode = "+errorCode+",errorMsg = "+errorMsg+")", false);
														if(errorCode==36368) {
															toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
														} else if(errorCode==36369) {
															toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
														} else if(errorCode==20) {
															toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
														}else{
															toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
														}
													}
												});
											}
										}
										
									}
								});
							}
						}

						@Override
						public void onError(int errCode, String errDesc) {
							Utils.isLogError(TAG, "waitingCard.error("+errCode+","+errDesc+")", false);
							// For waitingCard, code 3 maps to timeout. The PBOC and QPBOC
							// listeners use 36368 for timeout instead.
							if(errCode==36369) {
								toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
							} else if(errCode==3) {
								toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
							} else if(errCode==20) {
								toPayInterface.toPay(false, "01", context.getString(R.string.device_disconnect), null, null);
							}else{
								toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
							}
						}

						@Override
						public void onProgressMsg(String msg) {
							
						}
					});
				}
			});
		} catch (Exception e) {
			// Catches exceptions thrown out of the getDeviceInfo call and reports them as
			// to_pay_exception.
			Utils.isLogError(TAG, "读卡异常" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
		
	}
	
	/**
	 * Builds the purchase bean and returns it to the caller through toPay(true, …). This path
	 * never contacts the server.
	 */
	private void toElecSign(){
		buildTradeDataToElecSignPage(TransType.PURCHASE);
	}

	/**
	 * Reads user-data slot 0 from the reader. The first six characters are the batch number and
	 * the next six the trace number; "000001000123" gives batch "000001" and trace "000123". Both
	 * are then used by updateSysNoToPOS and the build methods.
	 */
	private void readBatchNoSysNo(){
		try {
			landiMPOS.getUserData(0, new BasicReaderListeners.GetUserDataListener() {
	
				@Override
				public void onError(int errorCode, String errorMsg) {
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}
	
				@Override
				public void onGetUserDataSucc(String batchNoSystemNo) {
					batchNo = batchNoSystemNo.substring(0, 6);
					systemTrackingNumber = batchNoSystemNo.substring(6, 12);
					updateSysNoToPOS();
				}
	
			}, 60 * 100);
		} catch (Exception e1) {
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
	}
	
	/**
	 * Increments the trace number and writes it to user-data slot 1 before building the request. A
	 * non-numeric value throws NumberFormatException, which is caught and reported as
	 * to_pay_exception.
	 */
	private void updateSysNoToPOS(){
		try {
			int sysNoInt =Integer.parseInt(systemTrackingNumber);
			// Example: "000123" parses to 123, and Utils.formatSystemTrackingNo(124) produces the
			// new trace string.
			systemTrackingNumber = Utils.formatSystemTrackingNo(sysNoInt + 1);
			landiMPOS.setUserData(1, systemTrackingNumber, new BasicReaderListeners.SetUserDataListener() {
				
				@Override
				public void onSetUserDataSucc() {
					// buildTradeData runs on its own thread. The encoder it calls receives this
					// object, and generateMacWithPos blocks while polling for the MAC.
					new Thread(){
						public void run() {
							myExtra = toPayInterface.getMyExtra();
							// myExtra comes from the caller and gets the terminal number only when
							// pos is set; the trace number is set either way. buildTradeData reads
							// myExtra, so it must not be null.
							if(pos != null){
								myExtra.setPosCati(pos.getPosCati());
							}
								myExtra.setSystemTrackingNumber(systemTrackingNumber);
								buildTradeData(TransType.PURCHASE);
						};
					}.start();
					
				}
				
				@Override
				public void onError(int errCode, String errDesc) {
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}
				
			}, 60 * 100);
		} catch (Exception e1) {
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
		
	}
	
	/**
	 * Fills a 0200 purchase message from the card fields. The entry mode's first two digits follow
	 * the card type (02 magnetic, 05 contact, 07 contactless). The last digit is 1 with a PIN and
	 * 2 with the no-PIN marker. A PIN also adds the PIN block and security control info, and on
	 * chip cards the capture code too. batchNo and systemTrackingNumber hold whatever
	 * readBatchNoSysNo last stored, or null. pos must be set, or the NullPointerException is
	 * reported as to_pay_exception.
	 */
	private void buildTradeDataToElecSignPage(TransType transtype) {
		try {
			identifier = pos.getIdentifier();
			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(transtype);
			unionPayBean.setMti("0200");//消息类型
			unionPayBean.setProcessCode("000000");//交易处理码（消费交易）
			unionPayBean.setAmount(amount);//金额
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);//系统跟踪号（POS签购单凭证号）
			
			// Magnetic cards send the plain PAN and terminal ability "0". Chip paths instead send
			// the track-2 card number, expiry, sequence number and field 55, with ability "5"
			// (contact) or "6" (contactless).
			if("MAGNETIC_CARD".equals(cardtype)){
				unionPayBean.setPan(pan);
				if("FFFFFFFFFFFFFFFF".equals(pin)){//没有密码
					unionPayBean.setPosEntryModeCode("022"); //输入方式（磁条卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("021");//输入方式（磁条卡，输入交易密码）
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
				unionPayBean.setTerminalAbility("0");//终端能力
				unionPayBean.setCardConditionCode("0"); //卡的有效状态码
			}else if("IC_CARD".equals(cardtype)){
				if("FFFFFFFFFFFFFFFF".equals(pin)){
					unionPayBean.setPosEntryModeCode("052"); //输入方式（IC卡刷卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("051");//输入方式（IC卡刷卡，输入交易密码）
					unionPayBean.setPosPinCaptureCode("12");//密码捕捉能力
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);//主账号（二域）
				unionPayBean.setDateExpiration(validity);//有效期
				unionPayBean.setCardSequenceNumber(panSerial);//卡片序列号
				unionPayBean.setICSystemRelated(field55);//集成电路系统数据
				unionPayBean.setTerminalAbility("5");//终端能力
				unionPayBean.setCardConditionCode("0"); //卡的有效状态码
			}else if("RF_CARD".equals(cardtype)){
				if("FFFFFFFFFFFFFFFF".equals(pin)){
					unionPayBean.setPosEntryModeCode("072");//输入方式（非接触式IC卡刷卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("071");//输入方式（非接触式IC卡刷卡，输入交易密码）
					unionPayBean.setPosPinCaptureCode("12");//密码捕捉能力
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);//主账号（二域）
				unionPayBean.setDateExpiration(validity);//有效期
				unionPayBean.setCardSequenceNumber(panSerial);//卡片序列号
				unionPayBean.setICSystemRelated(field55);//集成电路系统数据
				unionPayBean.setTerminalAbility("6");//终端能力
				unionPayBean.setCardConditionCode("0"); //卡的有效状态码
			}
			
			unionPayBean.setPosConditionCode("00");//服务点条件码（正常）
			unionPayBean.setTrack2(track2);//二磁道
			unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());//终端号(cati)
			unionPayBean.setCardAcceptorId(pos.getShopNo());//商户号
			unionPayBean.setCurrencyCode("156");//交易货币代码（人民币）
			unionPayBean.setNoUse47(bankCustomerNo);//交单行客户号
			unionPayBean.setCurrencyCodeCardholder(vipFlag);//持卡人卡会员标识
			unionPayBean.setMsgTypeCode("22");//报文类型代码
			unionPayBean.setBatchNo(batchNo);//批次号
			unionPayBean.setNetMngInfoCode("001");//网络管理信息码
			unionPayBean.setOperator("01 ");//操作员
			extendPayBean.setUnionPayBean(unionPayBean);
			// Success returns the whole bean plus the card number; the caller builds and sends the
			// real message from it.
			toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ), extendPayBean, pan);
		} catch (Exception e) {
			e.printStackTrace();
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
		
	}
	
	/**
	 * Builds the same message as buildTradeDataToElecSignPage, but the magnetic branch sets no PAN
	 * and no terminal ability, and vipFlag is not sent. It then encodes the bean to ISO 8583
	 * bytes, passing this object so the encoder can fetch a MAC. The result goes to hex and only
	 * its length is logged. It needs myExtra set by updateSysNoToPOS; a null myExtra or pan ends
	 * in to_pay_exception.
	 */
	private void buildTradeData(TransType transtype) {
		try {
			identifier = pos.getIdentifier();
			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(transtype);
			unionPayBean.setMti("0200");//消息类型
			unionPayBean.setProcessCode("000000");//交易处理码（消费交易）
			unionPayBean.setAmount(amount);//金额
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);//系统跟踪号（POS签购单凭证号）
			
			if("MAGNETIC_CARD".equals(cardtype)){
				if("FFFFFFFFFFFFFFFF".equals(pin)){//没有密码
					unionPayBean.setPosEntryModeCode("022"); //输入方式（磁条卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("021");//输入方式（磁条卡，输入交易密码）
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
			}else if("IC_CARD".equals(cardtype)){
				if("FFFFFFFFFFFFFFFF".equals(pin)){
					unionPayBean.setPosEntryModeCode("052"); //输入方式（IC卡刷卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("051");//输入方式（IC卡刷卡，输入交易密码）
					unionPayBean.setPosPinCaptureCode("12");//密码捕捉能力
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);//主账号（二域）
				unionPayBean.setDateExpiration(validity);//有效期
				unionPayBean.setCardSequenceNumber(panSerial);//卡片序列号
				unionPayBean.setICSystemRelated(field55);//集成电路系统数据
				unionPayBean.setTerminalAbility("5");//终端能力
				unionPayBean.setCardConditionCode("0"); //卡的有效状态码
			}else if("RF_CARD".equals(cardtype)){
				if("FFFFFFFFFFFFFFFF".equals(pin)){
					unionPayBean.setPosEntryModeCode("072");//输入方式（非接触式IC卡刷卡，没有输密码）
				}else{
					unionPayBean.setPosEntryModeCode("071");//输入方式（非接触式IC卡刷卡，输入交易密码）
					unionPayBean.setPosPinCaptureCode("12");//密码捕捉能力
					unionPayBean.setPin(pin);//密码
					unionPayBean.setSecurityControlInfo("2000000000000000");//安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);//主账号（二域）
				unionPayBean.setDateExpiration(validity);//有效期
				unionPayBean.setCardSequenceNumber(panSerial);//卡片序列号
				unionPayBean.setICSystemRelated(field55);//集成电路系统数据
				unionPayBean.setTerminalAbility("6");//终端能力
				unionPayBean.setCardConditionCode("0"); //卡的有效状态码
			}
			
			unionPayBean.setPosConditionCode("00");//服务点条件码（正常）
			unionPayBean.setTrack2(track2);//二磁道
			unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());//终端号(cati)
			unionPayBean.setCardAcceptorId(pos.getShopNo());//商户号
			unionPayBean.setCurrencyCode("156");//交易货币代码（人民币）
			unionPayBean.setNoUse47(bankCustomerNo);//交单行客户号
			unionPayBean.setMsgTypeCode("22");//报文类型代码
			unionPayBean.setBatchNo(batchNo);//批次号
			unionPayBean.setNetMngInfoCode("001");//网络管理信息码
			unionPayBean.setOperator("01 ");//操作员
			extendPayBean.setUnionPayBean(unionPayBean);
			String jsonStr = Utils.getGson().toJson(extendPayBean);
			byte[] byteReq = PosMessageEncoder.encoding(extendPayBean, ToPayLandiService.this);
			String reqDataStr = ISO8583Utile.bytesToHexString(byteReq);
			// 报文含二磁道和密码，只记录长度
			Log.i("", "data,reqDataStr.length="+(reqDataStr == null ? 0 : reqDataStr.length()));
			Log.i("", "testLocation:latitude="+myExtra.getLatitude()+", longitude="+myExtra.getLongitude()+", cityCode="+myExtra.getCityCode()+", ipAddress="+myExtra.getIp());
			// 卡号只记录后四位
			Log.i("pan", pan.length() > 4 ? "****" + pan.substring(pan.length() - 4) : "****") ;
			Log.i("amountYuan", amountYuan);
			String originalData = myExtra.getPosCati()+batchNo+systemTrackingNumber;
		} catch (Exception e) {
			e.printStackTrace();
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
		
	}
	
	/**
	 * Parses the server JSON. Code "00" means mobileData holds a hex ISO reply, which is decoded
	 * with this object and judged by its response code. "00" is success. "77" marks the reader as
	 * needing fresh sign-in. 51, 55 and 75 get specific messages, and anything else gets the
	 * generic failure. A non-"00" server code either shows the forced-offline dialog or reports
	 * the server's message, falling back to to_pay_fail when it is empty.
	 */
	private void handleResult(String resJsonStr){
		Log.i("联迪..", "resJsonStr="+resJsonStr);
		try {
			httpClientBean = Utils.getGson().fromJson(resJsonStr, HttpClientBean.class);
			String code = httpClientBean.getCode();
			if("00".equals(code)){
				UnionPayBean unionPayBean = PosMessageDecoder.decoding(Utils.hexString2ByteArray(httpClientBean.getMobileData()), ToPayLandiService.this);
				Log.i("", "交易结果，responseCode="+unionPayBean.getResponseCode());
				if(unionPayBean!=null && "00".equals(unionPayBean.getResponseCode().toString())){
					extendPayBean.setUnionPayBean(unionPayBean);
					dateSettlement = unionPayBean.getDateSettlement();// 日期(清算日期)
					// Missing settlement date and reference number are replaced by fixed values,
					// so unionUpdate is never built with nulls for these fields.
					if(dateSettlement==null){//日期(清算日期)
						dateSettlement = "1111";
					}
					
					retrievalReferenceNumber = unionPayBean
							.getRetrievalReferenceNumber();//系统检索参考值
					if(retrievalReferenceNumber==null) {
						retrievalReferenceNumber = "203671381757";
					}
					UnionPayBean unionUpdate = new UnionPayBean();
					unionUpdate.setDateSettlement(dateSettlement);
					unionUpdate.setRetrievalReferenceNumber(retrievalReferenceNumber);
					unionUpdate.setDateLocalTransaction(unionPayBean.getDateLocalTransaction());//日期（本地交易日期）
					unionUpdate.setTimeLocalTransaction(unionPayBean.getTimeLocalTransaction());//时间（本地交易时间）
					unionUpdate.setCardAcceptorTerminalId(unionPayBean.getCardAcceptorTerminalId());//受卡方终端标识码
					unionUpdate.setCardAcceptorId(unionPayBean.getCardAcceptorId());//受卡方标识码
					unionUpdate.setAmount(unionPayBean.getAmount());//金额
					unionUpdate.setPan(unionPayBean.getPan());//主账号
					toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ), null, null);
				}else if(unionPayBean!=null && "77".equals(unionPayBean.getResponseCode().toString())){
					// The stored device record is marked out of date before the failure is
					// reported, so the next purchase cannot reuse this sign-in.
					toSetOutofDate();
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_resignin), null, null);
				}else if(unionPayBean!=null && "51".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_no_money), null, null);
				}else if(unionPayBean!=null && "55".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_error_pwd), null, null);
				}else if(unionPayBean!=null && "99".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}else if(unionPayBean!=null && "33".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}else if(unionPayBean!=null && "75".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_error_pwd_too_much), null, null);
				}else if(unionPayBean!=null && "54".equals(unionPayBean.getResponseCode().toString())){
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}else{
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}
			}else{
				if(Utils.isForceQuit(httpClientBean.getCode().trim())){
					Utils.showForceOfflineDialog(context, code);
				}else{
					String msg = httpClientBean.getMsg();
					String msgshow = context.getString(R.string.to_pay_fail);
					if(!"".equals(msg)){
						msgshow = msg;
					}
					toPayInterface.toPay(false, "01", msgshow, null, null);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/**
	 * Blocks the calling thread until the reader returns a MAC over the ASCII bytes of
	 * macXORSource. It checks every 200 ms, up to 101 checks, which is about 20 seconds. It
	 * returns the upper-case hex MAC, or null when the reader errors or does not answer in time.
	 * The reader's onError leaves mac null, so errors show up only as that null.
	 */
	@Override
	public String generateMacWithPos(String macXORSource) {
		// Resetting mac first keeps a MAC from an earlier call from being returned for this one.
		mac = null;
		landiMPOS.calculateMac(Utils.getAsciiBytes(macXORSource),new BasicReaderListeners.CalcMacListener(){
			@Override
			public void onError(int errCode, String errDesc) {
				
			}

			@Override
			public void onCalcMacSucc(byte[] macbyte) {
				try {
					mac = Utils.byteArray2HexString(macbyte);
					mac = mac.toUpperCase();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		int waitCount = 0;
		 
		while(waitCount<=100) {
			try {
				Thread.sleep(200);
				if(mac!=null){
					break;
				}
			} catch (InterruptedException e) {
				// An interrupted sleep reports failure to the caller and skips the waitCount
				// increment, then polling resumes.
				toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				continue;
			}
			waitCount++;
		}
		return mac;
	}
	
	/**
	 * Closes the reader on a new thread and calls toPayInterface.closeDev on success. No failure
	 * callback is registered here.
	 */
	private void closeDev() {
		new Thread() {
			public void run() {
				landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
							@Override
							public void closeSucc() {
								toPayInterface.closeDev();
							}
						});
			}
		}.start();

	}
	
	/**
	 * Marks all readers for the stored user and merchant as not connected. If that works, it looks
	 * up this reader by identifier, clears its initial flag to 0 and saves it. identifier is set
	 * only by the build methods, so one of them must have run first.
	 */
	private void toSetOutofDate() {
		Pos posObj = new Pos();
		boolean isSuccessAllNotConnect = posObj.setAllNotConnect(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context));
		if(isSuccessAllNotConnect){
			Pos myPos = posObj.queryLandiPosByIdentifier(context, SaveInfoUtil.getUserId(context), SaveInfoUtil.getMerchantCode(context), identifier);
			myPos.setUsername(SaveInfoUtil.getUserId(context));
			myPos.setIsInitial(0);
			myPos.updatePosSetOutOfDate(context);
		}
	}
	
	
	
}
