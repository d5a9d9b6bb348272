/*
 * Runs a payment on a reader through the static Controler API, which answers calls directly
 * instead of through callbacks. ExtraCheck initialises the library and connects on a worker
 * thread. ExtraToPay runs waitCard on another thread, where a single blocking ReadCard call
 * returns the card data and PIN block together. handleCardInfo maps the card type onto the
 * inherited card fields, and encodingPin finishes with setCardInfo and toElecSign. toCloseDev can
 * cancel an active command before disconnecting and destroying the controller.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

public class ToPayMoFangService extends BaseToPayService{

	private String name;
	private String identifier;

	@Override
	protected void ExtraCheck() {
		// The library is initialised before any connect attempt.
		OApplication.MFInit();
        startOpenDev();
	}

	@Override
	protected void startOpenDev() {
		identifier = chooseDevice.getId();
		name = chooseDevice.getName();
		new Thread(){
			public void run() {

				// connectPos blocks, so it runs off the caller's thread; bConnected alone decides
				// between success and failure.
				ConnectPosResult rc = Controler.connectPos(chooseDevice.getId());
				if(rc.bConnected){
					connectSuccess();
				}else{
					connectFail();
				}
			}
		}.start();
	}

	@Override
	protected void ExtraToPay() {
		try {
			new Thread() {
				public void run() {
					// waitCard blocks inside Controler.ReadCard until the card is read or the read
					// ends.
					waitCard();
				};
			}.start();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "读卡指令异常：" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
		}
	}

	@Override
	protected void waitCard() {
		ReadCardParam param = new ReadCardParam();
		try {
            amountYuan = amount;
            String _amount = Utils.formatAmount(amount);
            // If formatting or parsing the amount fails, the error is only logged and the read
            // still starts without an amount set.
            param.setAmount(Long.valueOf(_amount));
		} catch (Exception e) {
			Utils.LogError("PosDevice.ToPay", ""+ Log.getStackTraceString(e));
		}
		param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
		param.setPinInput(true);
		//启动读卡
		ReadCardResult ret = Controler.ReadCard(param);

		Utils.isLogInfo("PosDevice.ToPay","************************************ 读卡信息 *************************************",false);
		StringBuilder sb = new StringBuilder();
		sb.append("通讯结果:" + ret.commResult.toDisplayName() + "\n");
		sb.append("用卡类型:" + ret.getCartTypeName() + "\n");
		sb.append("是否FallBack:" + (ret.fallback ? "是" : "否") + "\n");
		sb.append("主账号:" + ret.pan + "\n");
		sb.append("卡有效期:" + ret.expData + "\n");
		sb.append("服务代码:" + ret.serviceCode + "\n");
		sb.append("二磁道长度:" + ret.track2Len + "\n" );
		sb.append("三磁道长度:" + ret.track3Len + "\n");
		sb.append("数据随机数:" + ret.randomdata + "\n");
		sb.append("卡片序列号:" + ret.pansn + "\n");
		sb.append("IC卡数据:" + ret.icData + "\n");
		sb.append("PIN长度:" + ret.pinLen + "\n");
		Utils.isLogInfo("PosDevice.ToPay", sb.toString(), false);
		Utils.isLogInfo("PosDevice.ToPay","************************************ 读卡信息 *************************************",false);

		if (CommEnum.COMMRET.CANCEL.equals(ret.commResult)) {
			// A cancelled read is only logged, and the caller is not sent a failure.
			Utils.isLogInfo("PosDevice.ToPay", "已取消", false);
		} else if (CommEnum.COMMRET.CMDNOTSUPPORT.equals(ret.commResult)) {
			toPayInterface.toPay(false, "01", "命令不支持", null, null);
		} else if (CommEnum.COMMRET.CONNDISCONNECT.equals(ret.commResult)) {
			toPayInterface.toPay(false, "01", context.getString(R.string.dev_shutdown), null, null);
		} else if (CommEnum.COMMRET.CONNFAIL.equals(ret.commResult)) {
			toPayInterface.toPay(false, "01", context.getString(R.string.unable_to_connect_device), null, null);
		} else if (CommEnum.COMMRET.TIMEOUT.equals(ret.commResult)) {
			toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
		} else if (CommEnum.COMMRET.NOERROR.equals(ret.commResult)) {
			// Only NOERROR leads to card handling; any status not listed is reported as a read
			// failure.
			handleCardInfo(ret);
		} else {
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
		}
	}

	private void handleCardInfo(ReadCardResult ret) {
		// The card type is chosen by the library's display name: inserted gives "0500", swiped
		// gives "0200" and waved gives "0700".
		if ("插卡".equals(ret.getCartTypeName())) {
			cardTag = "0500";
			PAN = ret.pan;
			card_seq_No = ret.pansn;
			expired_date = ret.expData;
			field_data = ret.icData;
			track2 = ret.track2;
			int index = track2.indexOf("F");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			index = track2.indexOf("f");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			if (track2.indexOf("D") > -1) {
				String track2p = track2.replace("D", "=");
				track2 = track2p;
			}
			if (track2.indexOf("d") > -1) {
				String track2p = track2.replace("d", "=");
				track2 = track2p;
			}
		} else if ("刷卡".equals(ret.getCartTypeName())) {
			// A swiped card sets only PAN and track2, leaving the sequence number, expiry date and
			// IC data as they were.
			cardTag = "0200";
			PAN = ret.pan;
			track2 = ret.track2;
			int index = track2.indexOf("F");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			index = track2.indexOf("f");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			if (track2.indexOf("D") > -1) {
				String track2p = track2.replace("D", "=");
				track2 = track2p;
			}
			if (track2.indexOf("d") > -1) {
				String track2p = track2.replace("d", "=");
				track2 = track2p;
			}
		} else if("挥卡".equals(ret.getCartTypeName())) {
			cardTag = "0700";
			PAN = ret.pan;
			card_seq_No = ret.pansn;
			expired_date = ret.expData;
			field_data = ret.icData;
			track2 = ret.track2;
			int index = track2.indexOf("F");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			index = track2.indexOf("f");
			if (index > -1) {
				track2 = track2.substring(0, index);
			}
			if (track2.indexOf("D") > -1) {
				String track2p = track2.replace("D", "=");
				track2 = track2p;
			}
			if (track2.indexOf("d") > -1) {
				String track2p = track2.replace("d", "=");
				track2 = track2p;
			}
		} else if("取消".equals(ret.getCartTypeName())){
			// The cancel, timeout and read-error names return early, so encodingPin is never
			// reached for them.
			toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
			return;
		} else if("超时".equals(ret.getCartTypeName())){
			toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
			return;
		}else if("读卡错误".equals(ret.getCartTypeName())){
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
			return;
		}else{
			toPayInterface.toPay(false, "01", "未知读卡类型", null, null);
			return;
		}
		encodingPin(ret);
	}

	private void encodingPin(ReadCardResult ret) {
		// A pinLen of 0 means no PIN was entered and the fixed no-PIN value is used; otherwise the
		// pin block is upper-cased.
		if (ret.pinLen == 0) {
			pin = "FFFFFFFFFFFFFFFF";
		} else {
			pin = ret.pinblock;
			pin = pin.toUpperCase();
		}

		setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No ,field_data,track2);
		toElecSign();
	}

	@Override
	public void toPayInPwd(String type, String password) {

	}

	@Override
	public void toCloseDev(Context context, final ToPayInterface toPayInterface) {
		this.context = context;
		this.toPayInterface = toPayInterface;
		// When the static flag ToPayActivity.ty_back is set, the command in progress is cancelled
		// first.
		if(ToPayActivity.ty_back){
			Utils.isLogInfo("PosDevice.ToPay","CancelComm",false);
			Controler.CancelComm();
		}
		new Thread() {
			public void run() {
			try {
					// Waits 2 seconds on a worker thread, then disconnects, destroys the
					// controller and tells the caller the device is closed.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			 	Controler.disconnectPos();
			 	Controler.Destory();
				toPayInterface.closeDev();
			}
		}.start();
	}
	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface, String deviceId) {

	}
}
