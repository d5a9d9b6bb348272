/*
 * Runs a card payment through a Bluetooth card reader. check connects the chosen device, toPay
 * starts a card read for an amount, and the inner listener receives the reader's callbacks and
 * fills the shared card fields (card type, track 2, PAN, expiry, sequence number, IC data). Once a
 * PIN comes from toPayInPwd or from the reader in onReturnPinBlock, toElecSign builds an ISO 8583
 * purchase bean and hands it to ToPayInterface, the callback through which results, prompts and
 * failures are reported. check or toPay must run first so that the controller, listener and
 * callback exist. Private steps also read and advance the batch and trace numbers on the device,
 * encode the message, decode a server reply and mark the terminal as out of date.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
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

import java.util.List;
import java.util.Map;

/**
 * 支付服务类
 * 
 */
public class ToPayDonglianService implements InteractWithPos {

	/**
	 * Set by toPay to the caller's value and used as-is by waitCard; the first trade build copies
	 * it to amountYuan and replaces it with the Utils.formatAmount result.
	 */
	private String amount;
	private String amountYuan;
	/**
	 * Last outcome of importBatchAndSer, shared by readBatchNoSysNo and updateSysNoToPOS.
	 */
	private boolean result;
	private Context context;
	// 用到的属性
	private CDCSwiperController m_dcswiperController; 
	private Pos pos;
	private DCSwiperControllerListener listener;
	private DevInfo chooseDevice;
	/**
	 * Either the upper-cased encrypted PIN block or the sixteen-F value used when no PIN was
	 * entered; the builders compare against that value to choose entry mode codes.
	 */
	private String pin;
	/**
	 * One of MAGNETIC_CARD, IC_CARD or RF_CARD, set in onReturnCardInfo from ICCARDFLAG; for any
	 * other flag it keeps its previous value and the builders add no card-specific fields.
	 */
	private String cardtype;
	/**
	 * The PAN, taken from track 2 as everything before "=".
	 */
	private String debitCardNoField2;
	private String track2;
	private String validity;
	private String panSerial;
	private String field55;
	private String mac;
	private ExtendPayBean extendPayBean;
	private String batchNo;
	private String systemTrackingNumber;
	private String dateSettlement;
	private String retrievalReferenceNumber;
	private HttpClientBean httpClientBean;
	private ToPayInterface toPayInterface;
	/**
	 * Set when the device reports a disconnect; from then on onTimeout reports nothing.
	 */
	private boolean isDevDissConnect = false;
	/**
	 * Whether the next disconnect callback should report a failure; timeouts and cancel-key
	 * presses clear it because they have already reported, and each disconnect sets it back to
	 * true.
	 */
	private boolean needDisConnect = true;
	/**
	 * Passed to toPayInputPwdTip and, while it equals 1, lets the builders convert amount; nothing
	 * in this class changes it.
	 */
	private int inputPwdCount = 1;// 输入密码次数
    /**
     * Copied from pos by the builders and used by toSetOutofDate to find the terminal record.
     */
    private String identifier;
    private String buyCount;
    private String vipFlag;
    private String customerNo;
    private String recommendCusNo;
    private String bankCustomerNo;
    /**
     * Filled from toPayInterface on the worker thread in updateSysNoToPOS; buildTradeData reads
     * it, so it must be set before that method runs.
     */
    private MyExtra myExtra;

	/**
	 * 检测外设
	 * 
	 * @param context
	 * @param chooseDevice
	 * @param toPayInterface
	 */
	public void check(final Context context, DevInfo chooseDevice,
			ToPayInterface toPayInterface) {
		// A fresh listener and controller are created on every call so that callbacks reach this
		// instance; the connect outcome arrives later as toPayInterface.check(true or false) from
		// onDeviceConnected or onDeviceConnectedFailed.
		this.context = context;
		this.chooseDevice = chooseDevice;
		this.toPayInterface = toPayInterface;
		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(context, listener);
		startOpenDev();
	}

	/**
	 * 
	 * 连接外设
	 * 
	 */
	public void startOpenDev() {
		// Only the chosen device's id and name are copied, and only the identifier is passed to
		// connectDevice.
		final DeviceInfo device = new DeviceInfo();
		device.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		device.setIdentifier(chooseDevice.getId());
		device.setName(chooseDevice.getName());
		// connectDevice runs on a new thread with 20 as the library's timeout argument, so the
		// caller is not blocked; an exception from it is turned into check(false, "").
		new Thread() {
			public void run() {
				try {
					m_dcswiperController.connectDevice(device.getIdentifier(),
							20);
				} catch (Exception e) {
					toPayInterface.check(false, "");
				}
			}
		}.start();
	}

	/**
	 * 交易
	 * @param contxt
	 * @param myPos
	 * @param myAmount
	 * @param myToPayInterface
	 * @param buyCount  购买数量
	 * @param customerNo 商户在平台的号
	 * @param recommendCusNo 推荐人ID
	 * @param bankCustomerNo 我的在卡上的ID
	 * @param vipFlag 是否VIP
	 */
	public void toPay(Context contxt,Pos myPos, String myAmount,ToPayInterface myToPayInterface,  String buyCount,
                      String customerNo, String recommendCusNo, String bankCustomerNo, String vipFlag) {
		// The controller and listener are replaced so that card data from this read lands in the
		// fields the builders use; waitCard starts the read and control comes back through
		// onReturnCardInfo.
		this.context = contxt;
		this.pos = myPos;
		this.amount = myAmount;
		this.toPayInterface = myToPayInterface;
        this.buyCount = buyCount;
        this.customerNo = customerNo;
        this.recommendCusNo = recommendCusNo;
        this.bankCustomerNo = bankCustomerNo;
        this.vipFlag = vipFlag;
		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(context, listener);
		waitCard();
	}

	/**
	 * 密码键盘输入密码
	 * 
	 * @param posName
	 * @param text
	 */
	public void toPayInPwd(String posName, String text) {
		// For the first device name the PIN is typed on the phone, encrypted by the reader here,
		// and toElecSign runs at once; the other two names use the reader's keypad with a 30
		// timeout and continue in onReturnPinBlock. Any other name does nothing.
		if ("P27".equals(posName)) {
			// An empty entry becomes the sixteen-F value, which the builders treat as no PIN and
			// map to entry codes ending in 2.
			if (!text.equals("")) {
				pin = m_dcswiperController.encryptPin(text);
				pin = pin.toUpperCase();
			} else {
				pin = "FFFFFFFFFFFFFFFF";
			}
			toElecSign();// 调用电签
		} else if ("P84".equals(posName)) {
			m_dcswiperController.getPinBlock(30);
		} else if ("WM31".equals(posName)) {
			m_dcswiperController.getPinBlock(30);
		}
	}

	/**
	 * 关闭设备
	 * @param context
	 * @param toPayInterface
	 */
	public void toCloseDev(Context context,
                           ToPayInterface toPayInterface) {
		this.context = context;
		this.toPayInterface = toPayInterface;
		m_dcswiperController = new CDCSwiperController(context, listener);
		// Any transaction is cancelled before the device is disconnected, and the caller is told
		// closeDev only after both calls return.
		closeDev();
		toPayInterface.closeDev();
	}

	/**
	 * 等待刷卡
	 */
	private void waitCard() {
		// setSwiperParameters(1, 2) must come before startSwiper; the read uses the raw amount
		// from toPay and a 30 timeout, and its results arrive through the listener.
		m_dcswiperController.setSwiperParameters(1, new Integer(2));
		m_dcswiperController.startSwiper(amount, 30);
	}

	/**
	 * 执行电签消费
	 */
	private void toElecSign() {
		// Only purchases go through this path; the bean is built but not encoded, then handed to
		// the caller.
		buildTradeDataToElecSignPage(TransType.PURCHASE);
	}

	/**
	 * 读取批次号和流水号
	 */
	private void readBatchNoSysNo() {
		try {
			// The reader returns batch and trace as one string: the first six characters are the
			// batch, the rest are the trace number.
			String bret = m_dcswiperController.getBatchAndSer();
			// When the reader returns the twelve-F string, both values are imported as 000001 and
			// the string is read again; if that import fails, the payment is reported as failed
			// and nothing else runs.
			if ("FFFFFFFFFFFF".equals(bret)) {
				result = m_dcswiperController.importBatchAndSer("000001",
						"000001");
				if (!result) {
					toPayInterface.toPay(false, "01",
							context.getString(R.string.to_pay_fail), null, null);
					return;
				}
				bret = m_dcswiperController.getBatchAndSer();
			}
			// Example: 000001000005 gives batch 000001 and trace 000005.
			batchNo = bret.substring(0, 6);
			systemTrackingNumber = bret.substring(6, bret.length());
			// The trace number is advanced on the device before any trade is built.
			updateSysNoToPOS();
		} catch (Exception ex1) {
			toPayInterface.toPay(false, "01",
					context.getString(R.string.to_pay_fail), null, null);
		}
	}

	/**
	 * 更新流水号到POS机
	 */
	private void updateSysNoToPOS() {
		try {
			// The trace is parsed as an int, increased by one and formatted by
			// Utils.formatSystemTrackingNo, so 000005 becomes the formatted form of 6; a
			// non-numeric value throws and is reported as a failure.
			systemTrackingNumber = Utils
					.formatSystemTrackingNo(Integer
							.parseInt(systemTrackingNumber) + 1);
			// The new pair is written back to the reader so the next read continues from this
			// number.
			result = m_dcswiperController.importBatchAndSer(batchNo,
					systemTrackingNumber);
			if (result) {
                // 设置扩展属性
        		new Thread(){
        			public void run(){
        				myExtra = toPayInterface.getMyExtra();
        				if(pos != null)myExtra.setPosCati(pos.getPosCati());
        				myExtra.setSystemTrackingNumber(systemTrackingNumber);
        				buildTradeData(TransType.PURCHASE);
        			}
        		}.start();
			} else {
				toPayInterface.toPay(false, "01",
						context.getString(R.string.to_pay_fail), null, null);
			}
		} catch (Exception ex2) {
			toPayInterface.toPay(false, "01",
					context.getString(R.string.to_pay_fail), null, null);
		}
	}

	/**
	 * 去电签界面接口拼装数据 交易
	 * 
	 * @param transtype
	 */
	private void buildTradeDataToElecSignPage(TransType transtype) {

		try {
			// The amount is converted only while inputPwdCount is 1; amountYuan keeps the value
			// given to toPay.
			if (inputPwdCount == 1) {
				amountYuan = amount;
				amount = Utils.formatAmount(amount);
			}

			// pos must have been set by toPay, otherwise this throws and the catch reports an
			// exception failure.
			identifier = pos.getIdentifier();

			extendPayBean = new ExtendPayBean();
			
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(transtype);// 消费交易
			// Fields common to every card type; the trace number stays null unless
			// readBatchNoSysNo has run.
			unionPayBean.setMti("0200");
			unionPayBean.setProcessCode("000000");
			unionPayBean.setAmount(amount);
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
			// Each branch chooses its entry mode code by whether a PIN is present: a final 1 comes
			// with the PIN block and its security fields, and a final 2 comes without them. The IC
			// and contactless branches also carry expiry, sequence number and field 55 data, and
			// they differ only in entry codes and terminal ability (5 or 6).
			if ("MAGNETIC_CARD".equals(cardtype)) {// 磁条卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("022");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("021");// 服务点输入方式码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
				unionPayBean.setTerminalAbility("0");
				unionPayBean.setCardConditionCode("0");
			} else if ("IC_CARD".equals(cardtype)) {// IC卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("052");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("051");// 服务点输入方式码
					unionPayBean.setPosPinCaptureCode("12");// 服务点PIN获取码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
				unionPayBean.setDateExpiration(validity);
				unionPayBean.setCardSequenceNumber(panSerial);
				unionPayBean.setICSystemRelated(field55);
				unionPayBean.setTerminalAbility("5");
				unionPayBean.setCardConditionCode("0");
			} else if ("RF_CARD".equals(cardtype)) {// 非接触IC卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("072");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("071");// 服务点输入方式码
					unionPayBean.setPosPinCaptureCode("12");// 服务点PIN获取码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
				unionPayBean.setDateExpiration(validity);
				unionPayBean.setCardSequenceNumber(panSerial);
				unionPayBean.setICSystemRelated(field55);
				unionPayBean.setTerminalAbility("6");
				unionPayBean.setCardConditionCode("0");
			}
			// These fields are set for every card type, even when cardtype matched no branch.
			unionPayBean.setPosConditionCode("00");
			unionPayBean.setTrack2(track2);
			unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
			unionPayBean.setCardAcceptorId(pos.getShopNo());
			unionPayBean.setCurrencyCode("156");
			unionPayBean.setNoUse47(bankCustomerNo);
			unionPayBean.setMsgTypeCode("22");
			
			unionPayBean.setBatchNo(batchNo);
			unionPayBean.setNetMngInfoCode("001");
			unionPayBean.setOperator("01 ");

            unionPayBean.setCurrencyCodeCardholder(vipFlag);// 购买VIP标志
			extendPayBean.setUnionPayBean(unionPayBean);

			// Success here only means the bean was built; the bean and the PAN go to the caller
			// for signing and sending.
			toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ),
					extendPayBean,debitCardNoField2);

		} catch (Exception e) {
			e.printStackTrace();
			toPayInterface.toPay(false, "01",
					context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/**
	 * 【系统自己发起】
	 * 
	 * @param transtype
	 */
	private void buildTradeData(TransType transtype) {

		try {
			// Same assembly as buildTradeDataToElecSignPage, except that the magnetic branch sets
			// no terminal ability or card condition code and the bean is encoded here instead of
			// being returned.
			if (inputPwdCount == 1) {
				amountYuan = amount;
				amount = Utils.formatAmount(amount);
			}

			identifier = pos.getIdentifier();

			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			extendPayBean.setTransType(transtype);// 消费交易
			unionPayBean.setMti("0200");
			unionPayBean.setProcessCode("000000");
			unionPayBean.setAmount(amount);
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
			if ("MAGNETIC_CARD".equals(cardtype)) {// 磁条卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("022");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("021");// 服务点输入方式码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
			} else if ("IC_CARD".equals(cardtype)) {// IC卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("052");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("051");// 服务点输入方式码
					unionPayBean.setPosPinCaptureCode("12");// 服务点PIN获取码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
				unionPayBean.setDateExpiration(validity);
				unionPayBean.setCardSequenceNumber(panSerial);
				unionPayBean.setICSystemRelated(field55);
				unionPayBean.setTerminalAbility("5");
				unionPayBean.setCardConditionCode("0");
			} else if ("RF_CARD".equals(cardtype)) {// 非接触IC卡
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 免密
					unionPayBean.setPosEntryModeCode("072");// 服务点输入方式码
				} else {// 有密码
					unionPayBean.setPosEntryModeCode("071");// 服务点输入方式码
					unionPayBean.setPosPinCaptureCode("12");// 服务点PIN获取码
					unionPayBean.setPin(pin);// PIN数据
					unionPayBean.setSecurityControlInfo("2000000000000000");// 安全控制信息
				}
				unionPayBean.setPan(debitCardNoField2);
				unionPayBean.setDateExpiration(validity);
				unionPayBean.setCardSequenceNumber(panSerial);
				unionPayBean.setICSystemRelated(field55);
				unionPayBean.setTerminalAbility("6");
				unionPayBean.setCardConditionCode("0");
			}
			unionPayBean.setPosConditionCode("00");
			unionPayBean.setTrack2(track2);
			unionPayBean.setCardAcceptorTerminalId(pos.getPosCati());
			unionPayBean.setCardAcceptorId(pos.getShopNo());
			unionPayBean.setCurrencyCode("156");
			unionPayBean.setNoUse47(bankCustomerNo);
			unionPayBean.setCurrencyCodeCardholder(vipFlag);
			unionPayBean.setMsgTypeCode("22");
			unionPayBean.setBatchNo(batchNo);
			unionPayBean.setNetMngInfoCode("001");
			unionPayBean.setOperator("01 ");

			extendPayBean.setUnionPayBean(unionPayBean);

			// The bean is encoded into ISO 8583 bytes, with this service passed as the
			// InteractWithPos argument, and then turned into a hex string.
			String str = Utils.getGson().toJson(extendPayBean);
			byte[] req = PosMessageEncoder.encoding(extendPayBean, this);
			str = ISO8583Utile.bytesToHexString(req);

	        // This log reads myExtra, so the path depends on updateSysNoToPOS having set it.
	        Log.i("", "trade before,经度:"+myExtra.getLatitude()+", 纬度:"+myExtra.getLongitude()+", cityCode:"+myExtra.getCityCode()+", IP:"+myExtra.getIp()+", 终端号:"+myExtra.getPosCati()+", 流水号:"+myExtra.getSystemTrackingNumber());
			String poscati = myExtra.getPosCati();
			String batch = batchNo;
			String syst = systemTrackingNumber;
			// Terminal id, batch and trace number are joined in that order.
			String posnet_orginal_data = poscati+batch+syst;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a null myExtra or pos, becomes the generic exception
			// failure.
			toPayInterface.toPay(false, "01",
					context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/**
	 * 处理返回结果
	 * 
	 * @param resJsonStr
	 */
	private void handleResult(String resJsonStr) {
		// The reply is JSON; code 00 means mobileData holds a hex ISO 8583 reply, which is decoded
		// with this service as the InteractWithPos argument.
		try {
			// 返回的json串转换成对象
			httpClientBean = Utils.getGson().fromJson(resJsonStr,
					HttpClientBean.class);
			String code = httpClientBean.getCode();
			if ("00".equals(code)) {
				// 开始解析返回的finalRet
				UnionPayBean unionPayBean = PosMessageDecoder.decoding(
						Utils.hexString2ByteArray(httpClientBean
								.getMobileData()), this);
				Log.i("", "交易结果，responseCode="+unionPayBean.getResponseCode());
				// Only response code 00 counts as paid; every other code maps to a failure
				// message, and 77 also marks the terminal as out of date.
				if (unionPayBean != null&& "00".equals(unionPayBean.getResponseCode().toString())) { // 交易成功
					
					// 结果传递
					extendPayBean.setUnionPayBean(unionPayBean);
					// A missing settlement date or reference number is replaced by a fixed default
					// string before being copied into resultBean.
					dateSettlement = unionPayBean.getDateSettlement();
					dateSettlement = dateSettlement == null?"1111":dateSettlement;
					retrievalReferenceNumber = unionPayBean.getRetrievalReferenceNumber();
					retrievalReferenceNumber = retrievalReferenceNumber == null?"203671381757":retrievalReferenceNumber;

					// resultBean collects date, time, terminal, merchant, amount and PAN from the
					// reply, but the success callback below is given null for both bean and PAN.
					UnionPayBean resultBean = new UnionPayBean();
					resultBean.setDateSettlement(dateSettlement);
					resultBean
							.setRetrievalReferenceNumber(retrievalReferenceNumber);
					
					resultBean.setDateLocalTransaction(unionPayBean
							.getDateLocalTransaction());// 本地交易日期
					resultBean.setTimeLocalTransaction(unionPayBean
							.getTimeLocalTransaction());// 本地交易时间
					resultBean.setCardAcceptorTerminalId(unionPayBean
							.getCardAcceptorTerminalId());// 受卡机终端标识码
					resultBean.setCardAcceptorId(unionPayBean.getCardAcceptorId());// 受卡机构标识码
					resultBean.setAmount(unionPayBean.getAmount());// 交易金额
					resultBean.setPan(unionPayBean.getPan());

					toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ),
							null, null);
				} else if(unionPayBean != null&& "77".equals(unionPayBean.getResponseCode().toString())) { // POS需要重新签到
					// The terminal record is marked out of date before the re-sign-in failure is
					// reported.
					toSetOutofDate();
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail_resignin), null, null);
				} else if(unionPayBean != null&& "51".equals(unionPayBean.getResponseCode().toString())) { // 余额不足
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail_no_money), null, null);
				} else if(unionPayBean != null&& "55".equals(unionPayBean.getResponseCode().toString())) { // 密码错误
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail_error_pwd), null, null);
				} else if(unionPayBean != null&& "99".equals(unionPayBean.getResponseCode().toString())) {
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail), null, null);
				}else if(unionPayBean != null&& "75".equals(unionPayBean.getResponseCode().toString())) { // 密码错误次数过多
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail_error_pwd_too_much), null, null);
				}else if(unionPayBean != null&& "33".equals(unionPayBean.getResponseCode().toString())) {
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail), null, null);
				}else if(unionPayBean != null&& "54".equals(unionPayBean.getResponseCode().toString())) {
					toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_fail), null, null);

				} else {
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
				}

			} else {
				// For a non-00 code, the forced-offline dialog is shown when Utils.isForceQuit
				// accepts the trimmed code; otherwise the server's message is shown, falling back
				// to the generic text only when that message is empty.
				if (Utils.isForceQuit(httpClientBean.getCode().trim())) {
					Utils.showForceOfflineDialog(context,code);
				} else {
					// 失败提示信息
					String msg = httpClientBean.getMsg();
					String msgshow = context.getString(R.string.to_pay_fail);
					if(!"".equals(msg)){msgshow=msg;}
					toPayInterface.toPay(false, "01", msgshow, null, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			toPayInterface.toPay(false, "01",
					context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/**
	 * 计算mac
	 */
	public String generateMacWithPos(String macXORSource) {
		// The reader computes the MAC over the given source; the result is upper-cased, kept in
		// mac and returned.
		mac = null;
		mac = m_dcswiperController.calcMac(macXORSource);
		mac = mac.toUpperCase();
		return mac;
	}

	/**
	 * 
	 * 关闭设备
	 * 
	 */
	private void closeDev() {
		// The transaction is cancelled before the device is disconnected.
		m_dcswiperController.cancleTrans();
		m_dcswiperController.disconnectDevice();
	}
	/**
	 * 连接设备回调结果
	 * 
	 */
	class myDCSwiperControllerListener implements DCSwiperControllerListener {
		@Override
		public void onDeviceScanning() {
			// 扫描中
		}
		@Override
		public void onDeviceScanStopped() {
			// 扫描停止
		}
		@Override
		public void onDeviceListRefresh(List<DcBleDevice> deviceList) {
			// 扫描到的列表
		}
		@Override
		public void onDeviceConnected() {
			// Answers the connection started by check through startOpenDev.
			Utils.isLogInfo("PosDevice", "onDeviceConnected", false);
            toPayInterface.check(true,"");
		}
		@Override
		public void onDeviceConnectedFailed() {
			Utils.isLogInfo("PosDevice", "onDeviceConnectedFailed", false);
			toPayInterface.check(false, "");
		}
		@Override
		public void onDeviceDisconnected() {
			 // Any running transaction is cancelled first. A failure is reported only if no
			 // timeout or cancel key has already reported one and ToPayActivity.ty_back is false;
			 // needDisConnect is then reset so the next disconnect reports again.
			 m_dcswiperController.cancleTrans();
			 Utils.isLogInfo("PosDevice", "onDeviceDisconnected", false);
			 isDevDissConnect = true;
			 if(needDisConnect && !ToPayActivity.ty_back){
				 ToPayActivity.ty_back = false;
				 toPayInterface.toPay(false, "01","设备连接中断",null,null);
			 }
			 needDisConnect =  true;
		}
		@Override
		public void onWaitingForDevice() {

		}
		@Override
		public void onReturnDeviceInfo(Map<String, String> termInfo) {

		}
		@Override
		public void onWaitingForCardSwipe() {

		}

		@Override
		public void onTimeout() {
			Utils.isLogInfo("PosDevice", "onTimeout", false);
			// A timeout after a disconnect is not reported; otherwise it is reported, and
			// needDisConnect is cleared so a following disconnect stays silent.
			if (!isDevDissConnect) {
				toPayInterface.toPay(false, "01",
						context.getString(R.string.operation_time_out), null,
						null);
				needDisConnect = false;
			}
		}

		@Override
		public void onError(int errorCode) {
			// Errors are only logged here and produce no callback.
			Utils.isLogInfo("PosDevice", "onError:" + errorCode, false);
		}

		@Override
		public void onReturnCardInfo(Map<String, String> cardInfo) {
			// ICCARDFLAG selects the branch: 00 magnetic, 01 contact IC, 02 contactless.
			String isIC = cardInfo.get("ICCARDFLAG");
			if (isIC != null && isIC.equals("00"))// 00 磁条卡
			{
				cardtype = "MAGNETIC_CARD";
				// The reader separates track 2 with D or d; it is rewritten with "=" so later
				// steps split on "=". Example: 1234D2512F becomes 1234=2512F.
				String DCSWIPER_ERROR_READ_TRACK2 = cardInfo.get("TRACK2");
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("D") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("D",
							"=");
					track2 = track2p;
				}
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("d") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("d",
							"=");
					track2 = track2p;
				}

				// 去掉track2中得　F
				for (int index = track2.indexOf("F"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				for (int index = track2.indexOf("f"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				// With 1234=2512 the PAN is 1234.
				debitCardNoField2 = track2
						.substring(0, track2.indexOf("="));
			} else if (isIC != null && isIC.equals("01"))// 01 IC卡
			{
				cardtype = "IC_CARD";
				String DCSWIPER_ERROR_READ_TRACK2 = cardInfo.get("TRACK2");
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("D") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("D",
							"=");
					track2 = track2p;
				}
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("d") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("d",
							"=");
					track2 = track2p;
				}

				// Expiry is the four characters right after "=", taken before the F padding is
				// cut; for 1234=2512F it is 2512.
				int validityIndex = track2.indexOf("=");

				validity = track2.substring(validityIndex + 1, validityIndex + 5);
				// CRDSQN supplies the card sequence number, and ICDATA below supplies the field 55
				// data.
				panSerial = cardInfo.get("CRDSQN");

				// 去掉track2中得　F
				for (int index = track2.indexOf("F"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				for (int index = track2.indexOf("f"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				debitCardNoField2 = track2
						.substring(0, track2.indexOf("="));

				field55 = cardInfo.get("ICDATA");

			} else if (isIC != null && isIC.equals("02"))// 非接触IC卡
			{

				cardtype = "RF_CARD";
				String DCSWIPER_ERROR_READ_TRACK2 = cardInfo.get("TRACK2");
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("D") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("D",
							"=");
					track2 = track2p;
				}
				if (DCSWIPER_ERROR_READ_TRACK2.indexOf("d") > -1) {
					String track2p = DCSWIPER_ERROR_READ_TRACK2.replace("d",
							"=");
					track2 = track2p;
				}
				int validityIndex = track2.indexOf("=");
				validity = track2.substring(validityIndex + 1, validityIndex + 5);
				panSerial = cardInfo.get("CRDSQN");
				// 去掉track2中得　F
				for (int index = track2.indexOf("F"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				for (int index = track2.indexOf("f"); index > -1;) {
					track2 = track2.substring(0, index);
					break;
				}

				debitCardNoField2 = track2
						.substring(0, track2.indexOf("="));
				field55 = cardInfo.get("ICDATA");

			}
			// The caller is asked for a PIN with the attempt count after every card read, whatever
			// the flag was.
			toPayInterface.toPayInputPwdTip(inputPwdCount);
		}
		@Override
		public void onNeedInsertICCard() {
			// The reader's request to insert the chip is reported to the caller as a failure
			// carrying the insert-card message.
			toPayInterface.toPay(false, "01",
					context.getString(R.string.please_insert_iccard), null,
					null);
		}
		@Override
		public void onDetectedCard() {
			Utils.isLogInfo("PosDevice", "onDetectedCard", false);
		}

		@Override
		public void onPressCancleKey() {
			Utils.isLogInfo("PosDevice", "onPressCancleKey", false);
			// The cancel is reported here, and needDisConnect is cleared so the disconnect that
			// may follow does not report again.
			toPayInterface.toPay(false, "01",
					context.getString(R.string.cancel_transaction), null, null);
			needDisConnect = false;
		}

		@Override
		public void onReturnPinBlock(String encPinBlock) {
			// An empty block from the reader's keypad becomes the sixteen-F no-PIN value; the bean
			// is then built just as on toPayInPwd's phone-entry path.
			if (!encPinBlock.equals("")) {
				pin = encPinBlock;
			} else {
				pin = "FFFFFFFFFFFFFFFF";
			}
			toElecSign();
		}
	}

	/**
	 * 修改pos过期
	 */
	private void toSetOutofDate() {
		// All terminals of the saved user and merchant are first marked not connected; only if
		// that succeeds is the one matching identifier looked up, given the user id, set to
		// isInitial 0 and saved as out of date.
		Pos posObj = new Pos();
		boolean result = posObj.setAllNotConnect(context,SaveInfoUtil.getUserId(context),SaveInfoUtil.getMerchantCode(context));
		if (result) {
			Pos myPos = posObj.queryLandiPosByIdentifier(context,SaveInfoUtil.getUserId(context),SaveInfoUtil.getMerchantCode(context),identifier);
			myPos.setUsername(SaveInfoUtil.getUserId(context));
			myPos.setIsInitial(0);
			myPos.updatePosSetOutOfDate(context);
		}
	}
}
