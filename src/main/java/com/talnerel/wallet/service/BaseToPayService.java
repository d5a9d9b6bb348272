/*
 * Builds the payment request for a card-reader purchase. A subclass connects the device from
 * `check` through `ExtraCheck` and reports the result with `connectSuccess` or `connectFail`.
 * `toPay` stores the order and starts `ExtraToPay`, and the subclass then passes the card read to
 * `setCardInfo`. `toElecSign` turns the stored order and card data into a `UnionPayBean`, wrapped
 * in an `ExtendPayBean`. It hands that to `ToPayInterface.toPay`, or reports a failure with code
 * 01.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.base.core.iso8583.utils.TransType;
import com.talnerel.wallet.util.SAXUnionFiled55Utils;
import com.talnerel.wallet.util.Utils;

public abstract class BaseToPayService {
	public final String TAG="PosDevice.ToPay";
	public Context context;
	public DevInfo chooseDevice;
	public ToPayInterface toPayInterface;
	public Pos pos;
	public String buyCount;// 购买数量
	public String amount;// 支付金额以分为单位
	public String amountYuan;// 支付金额以元为单位
	public String customerNo;// 购物用户编号
	public String recommendCusNo;// 推荐用户编号
	public String vipFlag;// VIP标记
	public String bankCustomerNo;//银行签约商户号
	public String identifier;
	// 用于判断是否是第一次输入密码
	public int inputPwdCount = 1;
	
	/**
	 * These three tags are compared with `cardTag` to choose the card branch when the message is
	 * built; any other value matches none of them.
	 */
	public static final String MC_TYPE="0200";//磁条卡标记字符串
	public static final String IC_TYPE="0500";//插卡标记字符串
	public static final String NFC_TYPE="0700";//非接触式卡标记字符串
	//银联交易数据
	public ExtendPayBean extendPayBean;
	//磁条卡和IC卡都有的数据
	String cardTag;//标记读卡类型
	String pin;//密码
	String PAN;//主账号
	//IC卡所有的专属数据
	String expired_date;//卡有效期
	String card_seq_No;//卡片序列号
	String field_data;//55域数据
	//磁条卡数据
	String track2;
	//签名公共数据
	String batchNo;//批次号
	String systemTrackingNumber;//系统跟踪号
	
	protected abstract void waitCard();
	protected abstract void startOpenDev();
	protected abstract void ExtraToPay();
	protected abstract void ExtraCheck();
	
	//关闭设备
	public abstract void toCloseDev(Context contxt, ToPayInterface myToPayInterface);
	public abstract void toCloseDev(Context contxt, ToPayInterface myToPayInterface, String TradeInfoData);	

	//检查设备是否可用(连接设备、校验参数)
	public void check(Context context,DevInfo chooseDevice,ToPayInterface TopayInterface) {
		// The fields are stored before the hook runs so that `ExtraCheck` can use them, and so can
		// `connectSuccess` and `connectFail`, which call the stored `toPayInterface`.
		this.context=context;
		this.chooseDevice=chooseDevice;
		this.toPayInterface=TopayInterface;
		ExtraCheck();
	}
	
	public abstract void toPayInPwd(String PINBlock,String ksnNo);
	//存入卡片信息
	public void setCardInfo(String cardTag,String pin, String PAN,
			String expired_date, String card_seq_No, String field_data,String track2) {
		this.cardTag=cardTag;
		this.pin=pin;
		this.PAN=PAN;
		this.expired_date=expired_date;
		this.card_seq_No=card_seq_No;
		this.field_data=field_data;
		this.track2=track2;
		// Only an `IllegalArgumentException` from the field 55 dump is caught, and it is logged as
		// no field 55; the card data is already stored either way.
		try {
			SAXUnionFiled55Utils.Log55(field_data);// 打印55域信息
		} catch (IllegalArgumentException e) {
			Utils.isLogInfo(TAG, "无55域值", false);
		}
	}
	
	//连接设备成功
	protected void connectSuccess(){
		Utils.isLogInfo(TAG,"连接设备成功",false);
		// `check` must have run first, because this reports through the `toPayInterface` it
		// stored.
		toPayInterface.check(true, "");
	}
	//连接设备失败
	protected void connectFail(){
		Utils.isLogInfo(TAG,"连接设备失败",false);
		toPayInterface.check(false, "");
	}
	public void toPay(Context context, Pos pos, String amount,
			ToPayInterface myToPayInterface, String buyCount, String customerNo,
			String recommendCusNo, String bankCustomerNo, String vipFlag) {
		// The order data is stored before the subclass hook runs; `amount` is formatted later,
		// when the message is built.
		this.context = context;
		this.pos = pos;
		this.amount = amount;
		this.buyCount = buyCount;
		this.customerNo = customerNo;
		this.recommendCusNo = recommendCusNo;
		this.bankCustomerNo = bankCustomerNo;
		this.vipFlag = vipFlag;
		this.toPayInterface = myToPayInterface;
		this.ExtraToPay();
	}
	
	//构建电子签名页面的数据
	public void toElecSign() {
		// Every message built from here is a purchase.
		buildTradeDataToElecSignPage(TransType.PURCHASE);
	}
	
	private void buildTradeDataToElecSignPage(TransType transtype) {
		try {
			// The unformatted amount is kept in `amountYuan`, and `amount` is replaced by the
			// result of `Utils.formatAmount`, only while `inputPwdCount` is 1.
			if (inputPwdCount == 1) {
				amountYuan = amount;
				amount = Utils.formatAmount(amount);
			}
			// `pos` comes from `toPay`; if it is null this throws, and the catch below reports the
			// failure.
			identifier=pos.getIdentifier();
			extendPayBean = new ExtendPayBean();
			UnionPayBean unionPayBean = new UnionPayBean();
			
			extendPayBean.setTransType(transtype);
			unionPayBean.setMti("0200");
			unionPayBean.setProcessCode("000000");
			unionPayBean.setAmount(amount);
			unionPayBean.setSystemsTraceAuditNumber(systemTrackingNumber);
			//"FFFFFFFFFFFFFFFF"表示免密码
			if (MC_TYPE.equals(cardTag)) {
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {// 磁条卡免密码交易
					unionPayBean.setPosEntryModeCode("022");
				} else {
					unionPayBean.setPosEntryModeCode("021");
					unionPayBean.setPin(pin);
					unionPayBean.setSecurityControlInfo("2000000000000000");
				}
				unionPayBean.setPan(PAN);
				unionPayBean.setTerminalAbility("0");
				unionPayBean.setCardConditionCode("0");
			} else if (IC_TYPE.equals(cardTag)) {
				if ("FFFFFFFFFFFFFFFF".equals(pin)) { // IC免密码交易
					unionPayBean.setPosEntryModeCode("052");
				} else {
					unionPayBean.setPosEntryModeCode("051");
					unionPayBean.setPosPinCaptureCode("12");
					unionPayBean.setPin(pin);
					unionPayBean.setSecurityControlInfo("2000000000000000");
				}
				unionPayBean.setPan(PAN);
				unionPayBean.setDateExpiration(expired_date);
				unionPayBean.setCardSequenceNumber(card_seq_No);
				unionPayBean.setICSystemRelated(field_data);
				unionPayBean.setTerminalAbility("5");
				unionPayBean.setCardConditionCode("0");
			} else if (NFC_TYPE.equals(cardTag)) {
				if ("FFFFFFFFFFFFFFFF".equals(pin)) {
					unionPayBean.setPosEntryModeCode("072");
				} else {
					unionPayBean.setPosEntryModeCode("071");
					unionPayBean.setPosPinCaptureCode("12");
					unionPayBean.setPin(pin);
					unionPayBean.setSecurityControlInfo("2000000000000000");
				}
				unionPayBean.setPan(PAN);
				unionPayBean.setDateExpiration(expired_date);
				unionPayBean.setCardSequenceNumber(card_seq_No);
				unionPayBean.setICSystemRelated(field_data);
				unionPayBean.setTerminalAbility("6");
				unionPayBean.setCardConditionCode("0");
			}
			// These fields are set whatever the tag is. If `cardTag` matched no branch, the PAN,
			// PIN and entry mode stay unset, yet the message is still reported as a success.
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
			unionPayBean.setOperator("01");

			extendPayBean.setUnionPayBean(unionPayBean);
			// Success reports code 00 with the built bean and the PAN.
			toPayInterface.toPay(true, "00", context.getString(R.string.to_pay_succ),extendPayBean,PAN);
		} catch (Exception e) {
			Utils.isLogError(TAG, "buildTradeDataToElecSignPage.error"+ Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01",context.getString(R.string.to_pay_exception), null, null);
		}
	}
}
