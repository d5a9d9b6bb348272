/*
 * Runs a card payment on a Newland ME30 reader. startOpenDev connects the reader on a background
 * thread, and waitCard prompts for a card with the amount. The SimpleTransferListener callbacks
 * turn a swiped, contactless or inserted card into track 2, PAN, expiry, sequence number and field
 * 55 data in shared fields. Each successful read then calls encodePassword, which takes an
 * encrypted PIN on the reader and passes everything to setCardInfo and then toElecSign. Most
 * failures and cancellations are reported through toPayInterface.toPay with success false and code
 * "01".
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.talnerel.wallet.R;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.newland.DeviceController;
import com.talnerel.wallet.newland.DeviceControllerImpl;
import com.talnerel.wallet.newland.NLDeviceType;
import com.talnerel.wallet.newland.TransferListener;
import com.talnerel.wallet.util.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ToPayNewlandServiceNew extends BaseToPayService{

	// EMV tags packed into field 55
	private static List<Integer> L_55TAGS = new ArrayList<>();
    static {
    	// The list is filled once at class load and shared by all instances.
    	// setExternalInfoPackage receives it in the IC and contactless callbacks, and the packed
    	// result becomes field_data.
    	L_55TAGS.add(0x9f26);
        L_55TAGS.add(0x9f27);
        L_55TAGS.add(0x9f10);
        L_55TAGS.add(0x9f37);
        L_55TAGS.add(0x9f36);
        L_55TAGS.add(0x95);
        L_55TAGS.add(0x9a);
        L_55TAGS.add(0x9c);
        L_55TAGS.add(0x9f02);
        L_55TAGS.add(0x5f2a);
        L_55TAGS.add(0x82);
        L_55TAGS.add(0x9f1a);
        L_55TAGS.add(0x9f03);
        L_55TAGS.add(0x9f33);
        L_55TAGS.add(0x9f34);
        L_55TAGS.add(0x9f35);
        L_55TAGS.add(0x9f1e);
        L_55TAGS.add(0x84);
        L_55TAGS.add(0x9f09);
        L_55TAGS.add(0x9f41);
        L_55TAGS.add(0x9f63);
    }
    private String deviceType="ME30";
    /**
     * A new listener is created in ExtraCheck and in ExtraToPay and handed to the controller, so
     * connection-close events reach this instance.
     */
    private DeviceEventListener<ConnectionCloseEvent> deviceEventListener;
    /**
     * startOpenDev sets this from OApplication.getNewLandInstance. ExtraToPay and toCloseDev
     * replace it with DeviceControllerImpl.getInstance.
     */
    private DeviceController controller;
    /**
     * Holds the wall-clock milliseconds taken just before startTransfer is issued.
     */
    private long mTime = 0L;
	@Override
	protected void ExtraCheck() {		
		// The listener must exist before startOpenDev, because startOpenDev passes it to
		// getNewLandInstance.
		deviceEventListener = new MyDeviceEventListener();
        startOpenDev();
	}

	@Override
	protected void startOpenDev() {
		Utils.isLogInfo("PosDevice.ToPay", "startOpenDev",false);
		identifier = chooseDevice.getId();
		controller = OApplication.getNewLandInstance(context, NLDeviceType.ME30, identifier, deviceEventListener);
		 // connect runs off the caller's thread. connectSuccess runs only if connect returns
		 // without throwing, and any exception leads to connectFail instead.
		 new Thread() {
			@Override
			public void run() {
				try {
					controller.connect();
					connectSuccess();	
				} catch (Exception e) {
					connectFail();
				}
			};
		}.start();
		
	}

	@Override
	protected void ExtraToPay() {
		Utils.isLogInfo("PosDevice.ToPay", "ExtraToPay",false);
		// Rebinds a fresh listener on the singleton controller before waiting for a card.
		deviceEventListener = new MyDeviceEventListener();
		try {
			controller = DeviceControllerImpl.getInstance();
			controller.setListener(deviceEventListener);
			waitCard();
		} catch (Exception e) {
			// A failure here is only logged, so toPayInterface receives no result on this path.
			Utils.isLogError("PosDevice.ToPay", ""+Log.getStackTraceString(e),false);
		}
	}

	@Override
	protected void waitCard() {
		// The transfer is started on its own thread. Its outcome arrives through the
		// SimpleTransferListener callbacks, or through the catch below if startTransfer throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Date curDate = new Date(System.currentTimeMillis());
					// If amount cannot be turned into a BigDecimal, the exception lands in the
					// catch below and is reported as a general payment failure.
					BigDecimal mAmt = new BigDecimal(amount);
					// "0.00" always prints two decimals, e.g. 12.5 gives "12.50" and 0.5 gives
					// "0.50".
					final DecimalFormat df=new DecimalFormat("0.00");
					mTime = System.currentTimeMillis();
					// The reader shows the formatted amount and waits up to 30 seconds for a card
					// to be inserted, swiped or tapped.
					controller.startTransfer(context, "交易金额为"+df.format(mAmt)+" 请插卡/刷卡/挥卡", curDate, mAmt,30, TimeUnit.SECONDS,
							new SimpleTransferListener());
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "刷卡指令异常："+Log.getStackTraceString(e),false);
					// These two exception messages get their own text. Any other failure is
					// reported as a general payment failure.
					if("swip failed!".equals(e.getMessage())){
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x17)", null, null);						
					}else if("device invoke timeout!7".equals(e.getMessage())){
						toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);						
					}else{
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
					}
				}
			}
		}).start();
	}

	/**
	 * The PIN is taken on the reader in encodePassword, so this method does nothing.
	 */
	@Override
	public void toPayInPwd(String type, String password) {
	}

	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface) {		
		Utils.isLogInfo("PosDevice.ToPay", "toCloseDev",false);
		// Stores the given context and callback so that both the close path and the reporting
		// below use them.
		this.context=context;
		this.toPayInterface = toPayInterface;
		controller = DeviceControllerImpl.getInstance();
		try {
			// reset comes before destroy. closeDev is called in each catch branch as well, so the
			// caller is told the device is closed whether or not teardown fails.
			controller.reset();
			controller.destroy();			
			toPayInterface.closeDev();
		} catch (NullPointerException e) {
			Utils.isLogError("PosDevice.ToPay", "设备断开异常："+Log.getStackTraceString(e),false);
			toPayInterface.closeDev();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "设备断开异常："+Log.getStackTraceString(e),false);
			try {
				// A second destroy is tried after a non-null-pointer failure, and any error from
				// it is ignored so that closeDev still runs.
				controller.destroy();
			} catch (Exception ignored) {
			}
			toPayInterface.closeDev();
		}
	}

	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface,
			String deviceId) {
		
	}


	

	/**
	 * Connects synchronously and then waits for a card. Unlike startOpenDev, a failure here is not
	 * sent to connectFail but is rethrown as a RuntimeException with the same message.
	 */
	public void connectDevice() {
		try {
			controller.connect();
			waitCard();
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "设备连接失败",false);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Each card path fills the shared card fields, sets cardTag to "0200" for swipe, "0700" for
	 * contactless or "0500" for IC, and then calls encodePassword. Every one of those fields must
	 * be set before that call.
	 */
	private class SimpleTransferListener implements TransferListener {

		@Override
		public void onSwipMagneticCard(SwipResult swipRslt) {
			Utils.isLogInfo("PosDevice.ToPay", "***************** 磁条卡信息 ********************",false);
			if(swipRslt == null){
				Utils.isLogError("PosDevice.ToPay", "返回磁卡信息为空",false);
				// A null swipe result is reported as a read failure with code 0x9.
				toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x9)", null, null);
			}else{
				Utils.isLogInfo("PosDevice.ToPay", "磁条卡信息："+swipRslt.getExtInfo(),false);
				try {
					// The track is cut at the first F and then at the first f, and the D separator
					// becomes '='. For example, "1234D5678F" becomes "1234D5678" and then
					// "1234=5678".
					track2 = new String(swipRslt.getSecondTrackData(), "ascii");
					Utils.isLogInfo("PosDevice.ToPay", "磁条卡二磁道信息：******",false);
					Utils.getAsciiBytes(track2);
					int index = track2.indexOf("F");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					index = track2.indexOf("f");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					if(track2.indexOf("D")>-1){
						track2 = track2.replace("D","=");
					}
					if(track2.indexOf("d")>-1){
						track2 = track2.replace("d","=");
					}			
					// The swipe path sets neither expired_date, card_seq_No nor field_data, so
					// encodePassword sends whatever those fields already hold.
					PAN = swipRslt.getAccount().getAcctNo();	
					cardTag ="0200";
					Utils.isLogInfo("PosDevice.ToPay", "磁条卡二磁道信息：******",false);
					Utils.isLogInfo("PosDevice.ToPay", "磁条卡  卡号信息："+maskCardNo(PAN),false);
					encodePassword();
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "卡信息转化异常："+Log.getStackTraceString(e),false);
					// Any exception while converting card data is reported as a read failure with
					// code 0x10.
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x10)", null, null);
				}
				Utils.isLogInfo("PosDevice.ToPay", "***************** 磁条卡信息 ********************",false);
			}			
		}

		@Override
		public void onQpbocFinished(EmvTransInfo emvTransInfo) {
			Utils.isLogInfo("PosDevice.ToPay", "***************** NFC信息 ********************",false);
			if(emvTransInfo == null){
				Utils.isLogError("PosDevice.ToPay", "返回NFC信息为空",false);
				toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x9)", null, null);
			}else{
				Utils.isLogInfo("PosDevice.ToPay", "NFC信息："+emvTransInfo.getExecuteRslt(),false);
				try {
					// This expiry is overwritten two lines below with the one taken from track 2.
					expired_date = emvTransInfo.getCardExpirationDate();
					card_seq_No = emvTransInfo.getCardSequenceNumber();
					Utils.isLogInfo("PosDevice.ToPay", "track2 = ******",false);
					track2 = ISO8583Utile.bytesToHexString(emvTransInfo.getTrack_2_eqv_data());
					// This must run before D is replaced with '='. For "6222001234567890D2512…", D
					// is at index 16, so characters 17 to 20 give "2512". If there is no D,
					// indexOf gives -1, and the first four characters are taken.
					int expired_date_index = track2.indexOf("D")+1;
					expired_date = track2.substring(expired_date_index, expired_date_index+4);
					int index = track2.indexOf("F");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					index = track2.indexOf("f");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					if(track2.indexOf("D")>-1){
						track2 = track2.replace("D","=");
					}
					if(track2.indexOf("d")>-1){
						track2 = track2.replace("d","=");
					}
					PAN = emvTransInfo.getCardNo();
					// Only the tags in L_55TAGS are gathered into the TLV package, which is packed
					// and hex-encoded into field_data.
					TLVPackage tlvPackage=emvTransInfo.setExternalInfoPackage(L_55TAGS);
					field_data=ISOUtils.hexString(tlvPackage.pack());	
					cardTag = "0700";
					Utils.isLogInfo("PosDevice.ToPay", "NFC有效期信息："+expired_date,false);
					Utils.isLogInfo("PosDevice.ToPay", "NFC序列号信息："+card_seq_No,false);
					Utils.isLogInfo("PosDevice.ToPay", "NFC二磁道信息：******",false);
					Utils.isLogInfo("PosDevice.ToPay", "NFC  卡号信息："+maskCardNo(PAN),false);
					Utils.isLogInfo("PosDevice.ToPay", "NFC  55域信息：******",false);
					encodePassword();
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "卡信息转化异常："+Log.getStackTraceString(e),false);
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x10)", null, null);
				}
				Utils.isLogInfo("PosDevice.ToPay", "***************** NFC信息 ********************",false);
			}
		}
		

		@Override
		public void onRequestOnline(EmvTransController emvTransController,
				EmvTransInfo emvTransInfo) throws Exception {
			Utils.isLogInfo("PosDevice.ToPay", "***************** IC信息 ********************",false);
			if(emvTransInfo == null){
				Utils.isLogError("PosDevice.ToPay", "返回IC信息为空",false);
				toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x9)", null, null);
			}else{
				Utils.isLogInfo("PosDevice.ToPay", "IC信息："+emvTransInfo.getExecuteRslt(),false);
				try {
					track2 = ISO8583Utile.bytesToHexString(emvTransInfo.getTrack_2_eqv_data());
					// This only copies the hex string, and the trimming below works the same as in
					// the other card paths.
					track2 = new String(track2);
					int index = track2.indexOf("F");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					index = track2.indexOf("f");
					if(index>-1){
						track2 = track2.substring(0,index);
					}
					if(track2.indexOf("D")>-1){
						track2 = track2.replace("D","=");
					}
					if(track2.indexOf("d")>-1){
						track2 = track2.replace("d","=");
					}
					
					// Keeps the first four characters of the card's expiry. For example, "251231"
					// gives "2512". Shorter values throw and are reported as code 0x10.
					expired_date = emvTransInfo.getCardExpirationDate().substring(0, 4);
					card_seq_No = emvTransInfo.getCardSequenceNumber();
					PAN = emvTransInfo.getCardNo();
					TLVPackage tlvPackage=emvTransInfo.setExternalInfoPackage(L_55TAGS);
					field_data=ISOUtils.hexString(tlvPackage.pack());
					cardTag = "0500";
					Utils.isLogInfo("PosDevice.ToPay", "IC卡有效期信息："+expired_date,false);
					Utils.isLogInfo("PosDevice.ToPay", "IC卡序列号信息："+card_seq_No,false);
					Utils.isLogInfo("PosDevice.ToPay", "IC卡二磁道信息：******",false);
					Utils.isLogInfo("PosDevice.ToPay", "IC卡  卡号信息："+maskCardNo(PAN),false);
					Utils.isLogInfo("PosDevice.ToPay", "IC卡  55域信息：******",false);
					encodePassword();
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "卡信息转化异常："+Log.getStackTraceString(e),false);
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail)+"(0x10)", null, null);
				}
				Utils.isLogInfo("PosDevice.ToPay", "***************** IC信息 ********************",false);
			}
		}

		@Override
		public void onEmvFinished(boolean success, EmvTransInfo emvTransInfo)
				throws Exception {
			// Only logs. No result is reported from this callback.
			Utils.isLogInfo("PosDevice.ToPay", "IC卡插卡，二次授权信息",false);
		}

		@Override
		public void onOpenCardreaderCanceled() {
			Utils.isLogInfo("PosDevice.ToPay", "用户取消操作",false);
			// Cancelling on the reader ends the payment with the cancel-transaction message.
			toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);	
		}

		@Override
		public void onRequestSelectApplication(
				EmvTransController emvTransController,
				EmvTransInfo emvTransInfo) throws Exception {
			// The log marks application selection as an event that should not come. It ends the
			// payment with failure code 0x11.
			Utils.isLogError("PosDevice.ToPay", "错误的事件返回，不可能要求应用选择",false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail)+"(0x11)", null, null);	
		}

		@Override
		public void onRequestTransferConfirm(
				EmvTransController emvTransController,
				EmvTransInfo emvTransInfo) throws Exception {
			// An unexpected confirmation request ends the payment with failure code 0x12.
			Utils.isLogError("PosDevice.ToPay", "错误的事件返回，不可能要求交易确认",false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail)+"(0x12)", null, null);	
		}

		@Override
		public void onRequestPinEntry(EmvTransController emvTransController,
				EmvTransInfo emvTransInfo) throws Exception {
			// A PIN request during EMV is treated as unexpected, because the PIN is taken
			// separately in encodePassword.
			Utils.isLogError("PosDevice.ToPay", "错误的事件返回，不可能要求密码输入",false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail)+"0x13", null, null);	
		}

		@Override
		public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
			Utils.isLogError("PosDevice.ToPay", "降级交易",false);
			// Fallback transactions are refused, not retried.
			toPayInterface.toPay(false, "01", context.getString(R.string.cannot_reduce_in_rank), null, null);
		}

		@Override
		public void onError(EmvTransController emvTransController, Exception e) {
			Utils.isLogError("PosDevice.ToPay", "交易失败："+e.getMessage(),false);
			// Any controller error ends the payment with code 0x14, and only its message is
			// logged.
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail)+"(0x14)", null, null);	
		}

	}
	
	/**
	 * Keeps the first six and the last four characters. For example, "6222021234567890" gives
	 * "622202******7890". Null or anything shorter than ten characters gives "******".
	 */
	private static String maskCardNo(String cardNo) {
		if (cardNo == null || cardNo.length() < 10) {
			return "******";
		}
		return cardNo.substring(0, 6) + "******" + cardNo.substring(cardNo.length() - 4);
	}

	/**
	 * 密码  加密
	 */
	private void encodePassword() {
		// Runs on its own thread so the blocking PIN prompt does not hold up the card callback
		// that started it. It reads the shared card fields those callbacks set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String data = controller.startPininput("请输入密码:", PAN);
					if (data != null) {
						// A result of sixteen zeros is replaced by sixteen F characters, and any
						// other non-null result is used as is.
						if ("0000000000000000".equals(data)) {
							pin = "FFFFFFFFFFFFFFFF";
						} else {
							pin = data;
						}
						Utils.isLogInfo("PosDevice.ToPay", "加密密码：******",false);
						// Card data must be stored through setCardInfo before toElecSign moves the
						// payment on.
						setCardInfo(cardTag,pin,PAN,expired_date,card_seq_No,field_data,track2);
						toElecSign();
					} else {
						Utils.isLogError("PosDevice.ToPay", "获取加密密码为空",false);
						// A null PIN result is treated as cancellation, not as an error.
						toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
					}
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "加密密码指令异常："+Log.getStackTraceString(e),false);
					// The "process time out!" message is reported as a timeout. Any other
					// exception is reported as a general payment failure.
					if("process time out!".equals(e.getMessage())){
						Utils.isLogError("PosDevice.ToPay", "操作超时",false);
						toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
					}else{
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_fail), null, null);
					}	
				}	
				
			}
		}).start();
	}

	/**
	 * A clean close is only logged. A failed close is reported only for the "Broken pipe" and
	 * "connection should have been closed!" messages, and any other failure message is only
	 * logged.
	 */
	class MyDeviceEventListener implements DeviceEventListener<ConnectionCloseEvent> {

        @Override
        public void onEvent(ConnectionCloseEvent connectionCloseEvent, Handler handler) {
            if (connectionCloseEvent.isSuccess()) {
                Utils.isLogError("PosDevice.ToPay", "设备被客户主动断开",false);
            }
            if(connectionCloseEvent.isFailed()){
                Utils.isLogError("PosDevice.ToPay", "设备链接异常断开："+connectionCloseEvent.getException().getMessage(),false);
                if("Broken pipe".equals(connectionCloseEvent.getException().getMessage())){
                	// This message is a fixed Chinese string rather than a string resource, unlike
                	// the other messages.
                	toPayInterface.toPay(false, "01", "连接断开", null, null);
                }else if("connection should have been closed!".equals(connectionCloseEvent.getException().getMessage())){
                	toPayInterface.toPay(false, "01", context.getString(R.string.dev_shutdown), null, null);
                }
            }
        }

        @Override
        public Handler getUIHandler() {
            return null;
        }
    }
}
