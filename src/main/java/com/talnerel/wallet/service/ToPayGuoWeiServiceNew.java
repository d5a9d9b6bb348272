/*
 * Runs one card payment on a Bluetooth card reader through the SmitSDJ device API. The check phase
 * waits one second, binds the shared listener, starts the API and connects on a background thread,
 * then reports the outcome through toPayInterface.check. The pay phase sends a read-card command
 * (8803), and its reply fills the card fields. Device type SM10 then prompts the user for a pin,
 * which toPayInPwd sends as command 8790; type SM30 has the reader take the pin itself through
 * command 8756. A successful pin reply passes the card fields to setCardInfo and goes on to
 * toElecSign, and a failed read or pin reply is reported through toPayInterface.toPay with code
 * "01".
 */
package com.talnerel.wallet.service;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.talnerel.wallet.R;
import com.talnerel.wallet.activity.ToPayActivity;
import com.talnerel.wallet.application.OApplication;
import com.talnerel.wallet.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import smit.oem.SmitSDJ;

/**
 * All command replies and connection events arrive in the one onSmitListener. The card fields set
 * by the 8803 reply (PAN, track2 and the rest, not declared in this class) are held until a later
 * pin reply passes them on.
 */
public class ToPayGuoWeiServiceNew extends BaseToPayService {

	private SmitSDJ smit;
	/**
	 * Set true each time waitCard starts a read, and set false once a read succeeds and the SM10
	 * or SM30 pin step begins.
	 */
	private boolean isReadCard = true;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that creates
	 * this service. ExtraCheck uses it to delay device setup.
	 */
	private Handler handler = new Handler();
	private static final int CONSUME = 0x01;
	private static final int BALANCE = 0x02;

	@Override
	protected void ExtraCheck() {
		// The device API is fetched and started 1000 ms after the check begins. startOpenDev is
		// called inside the same delayed task, so connect is only issued after start has been
		// called.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				smit = OApplication.getdeviceApi(context);
				// The listener must be bound before connecting, because success and failure of the
				// connection arrive only through its callbacks.
				smit.setOnSmitSDJListener(onSmitListener);
				smit.start();
				startOpenDev();
			}
		}, 1000);
	}

	@Override
	protected void startOpenDev() {
		Utils.isLogInfo("PosDevice.ToPay", "GuoWeiToPay.startOpenDev()", false);
		// Connecting runs off the calling thread, and its outcome comes back later through
		// onDeviceConnected or onError. Only an exception thrown by the connect call itself is
		// reported here, as an initialisation failure.
		new Thread() {
			@Override
			public void run() {
				try {
					// identifier is set before connect, so it holds the chosen id even if
					// connecting throws.
					identifier = chooseDevice.getId();
					smit.connect(chooseDevice.getId());
				} catch (Exception e) {
					toPayInterface.check(false, context.getString(R.string.initial_fail));
				}
			}
		}.start();
	}

	@Override
	protected void ExtraToPay() {
		// smit and the listener are bound again here, so smit is not null in the pay phase even
		// when ExtraCheck was not run on this instance.
		smit = OApplication.getdeviceApi(context);
		smit.setOnSmitSDJListener(onSmitListener);
		waitCard();
	}

	@Override
	protected void waitCard() {
		// Marks a read as in progress and sends the 8803 command at once. The card data arrives
		// later in onResponse.
		isReadCard = true;
		readCard();
	}

	@Override
	public void toPayInPwd(String type, String password) {
		// Only the SM10 type is handled; any other type does nothing.
		if ("SM10".equals(type)) {
			// A non-empty password is sent with the PAN from the last read as command 8790. The
			// encrypted pin comes back in the 8790 branch of onResponse.
			if (!password.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("PAN", PAN);
					jsonObject.put("pin", password);
					smit.exec(8790, jsonObject.toString());
				} catch (Exception e) {
					Utils.isLogError("PosDevice.ToPay", "加密密码指令异常：" + Log.getStackTraceString(e), false);
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
				}
			} else {
				// An empty password skips the reader entirely. The fixed pin of sixteen F
				// characters is used and the payment moves straight to the signature step.
				pin = "FFFFFFFFFFFFFFFF";
				setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No, field_data, track2);
				toElecSign();
			}
		}
	}

	/**
	 * Closing without a device id does nothing in this class.
	 */
	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface) {
	}

	/**
	 * 手动断开蓝牙
	 */
	@Override
	public void toCloseDev(Context context, ToPayInterface toPayInterface, String deviceId) {
		Utils.isLogInfo("PosDevice.ToPay", "toCloseDev", false);
		this.context = context;
		this.toPayInterface = toPayInterface;
		// When connected, disconnect works asynchronously and onDeviceDisconnect later calls
		// closeDev and stops the API. Otherwise closeDev is called directly. If smit was never
		// bound, the exception is only logged and closeDev is not called.
		try {
			if (smit.isConnected()) {
				ToPayActivity.ty_back = false;
				smit.disconnect(deviceId);
			} else {
				ToPayActivity.ty_back = false;
				toPayInterface.closeDev();
			}
		} catch (Exception e) {
			Log.e("PosDevice.ToPay", "toCloseDev.error:" + e.getMessage());
		}
	}

	/****************************
	 * 读卡：交易类型为消费，结果通过 8803 回调返回
	 */
	public void readCard() {
		Utils.isLogInfo("PosDevice.ToPay", "读卡...", false);
		// The amount is parsed as a double, so a non-numeric amount throws NumberFormatException
		// and is reported as a pay exception by the catch below. trade_time is the 14-digit local
		// time from getStringToday.
		JSONObject object = new JSONObject();
		try {
			object.put("trade_id", "1000");
			object.put("trade_time", getStringToday()); // 当前时间
			object.put("amount", Double.parseDouble(amount)); // 交易金额
			object.put("timeout", 30); // 等待交易超时，单位秒
			object.put("trade_type", 1);// 交易类型：消费
			object.put("is_encrypt", 0);// 加密flag
			object.put("data_format", 1);// 数据格式
			smit.exec(8803, object.toString());
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "读卡指令异常：" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/****************************
	 * 加密密码
	 */
	public void encodePassword() {
		try {
			// Has the reader take and encrypt the pin for the PAN from the last read, waiting up
			// to 30 seconds. The result arrives in the 8756 branch of onResponse.
			JSONObject out = new JSONObject();
			out.put("pan", PAN);
			out.put("timeout", 30);
			smit.exec(8756, out.toString());
		} catch (Exception e) {
			Utils.isLogError("PosDevice.ToPay", "加密密码指令异常：" + Log.getStackTraceString(e), false);
			toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_exception), null, null);
		}
	}

	/**
	 * One listener serves every command. onResponse dispatches on the command number and ignores
	 * any command other than 8803, 8756 and 8790.
	 */
	private SmitSDJ.OnSmitSDJListener onSmitListener = new SmitSDJ.OnSmitSDJListener() {

		/*
		 * 响应错误数据
		 */
		@Override
		public void onError(int errorCode, String errorMsg) {
			Utils.isLogError("PosDevice.ToPay", "连接错误：errorCode：" + errorCode + ",errorMsg：" + errorMsg, false);
			// Every error from the API is reported as an inability to connect, whatever command
			// was running.
			toPayInterface.check(false, context.getString(R.string.unable_to_connect_device));
		}

		/*
		 * 连接断开数据
		 */
		@Override
		public void onDeviceDisconnect(BluetoothDevice device) {
			Utils.isLogInfo("PosDevice.ToPay", "连接断开", false);
			// Both branches close through closeDev and stop the API; the flag only decides whether
			// ty_back is reset first.
			if (ToPayActivity.ty_back) {
				ToPayActivity.ty_back = false;
				toPayInterface.closeDev();
				smit.stop();
			} else {
				toPayInterface.closeDev();
				smit.stop();
			}
		}

		/*
		 * 连接成功数据
		 */
		@Override
		public void onDeviceConnected(BluetoothDevice device) {
			Utils.isLogInfo("PosDevice.ToPay", "连接成功", false);
			toPayInterface.check(true, "");
		}

		/*
		 * 搜索结束数据
		 */
		@Override
		public void onScanFinished(List<BluetoothDevice> devices) {

		}

		/*
		 * 搜索到设备的数据
		 */
		@Override
		public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device) {

		}

		// 指令返回的结果
		@Override
		public void onResponse(int cammand, Object result) {
			switch (cammand) {
			// 读卡数据回调
			case 8803:
				try {
					// result is cast to String, so a non-string reply throws ClassCastException
					// and ends in the read-failure report of the catch below.
					JSONObject isFallback = new JSONObject((String) result);

					String status = isFallback.optString("status");
					Utils.isLogInfo("PosDevice.ToPay", "读卡结果：" + status, false);
					if (status.equals("00")) {
						// card_tag values 1, 2 and 4 map to "0200", "0500" and "0700". Any other
						// value leaves cardTag unchanged, and the branches below then follow
						// whatever tag it already held.
						if (isFallback.optInt("card_tag") == 1) {
							cardTag = "0200";
						} else if (isFallback.optInt("card_tag") == 2) {
							cardTag = "0500";
						} else if (isFallback.optInt("card_tag") == 4) {
							cardTag = "0700";
						}
						// For tag "0200" only track2 and PAN are taken; expired_date, card_seq_No
						// and field_data keep their earlier values.
						if ("0200".equals(cardTag)) {
							Log.i("PosDevice.ToPay", "--------------读取卡信息 MC------------------------");
							track2 = isFallback.optString("track2");
							Log.i("PosDevice.ToPay", "track2: ****");
							// track2 is cut at the first 'F', then at the first 'f', and any 'D'
							// or 'd' becomes '='. For example, "1234D5678F0" becomes "1234D5678"
							// and then "1234=5678".
							int index = track2.indexOf("F");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							index = track2.indexOf("f");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							if (track2.indexOf("D") > -1) {
								track2 = track2.replace("D", "=");
							}
							if (track2.indexOf("d") > -1) {
								track2 = track2.replace("d", "=");
							}

							PAN = isFallback.optString("PAN");
							Log.i("PosDevice.ToPay", "----------------读取卡信息结束----------------------");
						}
						if ("0500".equals(cardTag)) {
							Log.i("PosDevice.ToPay", "--------------读取卡信息------------------------");

							// The same track2 clean-up is applied here. optString returns an empty
							// string for a missing key, so absent fields become "" instead of
							// failing the read.
							track2 = isFallback.optString("track2");
							int index = track2.indexOf("F");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							index = track2.indexOf("f");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							if (track2.indexOf("D") > -1) {
								track2 = track2.replace("D", "=");
							}
							if (track2.indexOf("d") > -1) {
								track2 = track2.replace("d", "=");
							}
							Log.i("PosDevice.ToPay", "track2: ****");
							expired_date = isFallback.optString("expired_date");
							Log.i("PosDevice.ToPay", "expired_date: ****");
							card_seq_No = isFallback.optString("card_seq_No");
							Log.i("PosDevice.ToPay", "card_seq_No: ****");
							PAN = isFallback.optString("PAN");
							Log.i("PosDevice.ToPay", "PAN: ****");
							field_data = isFallback.optString("field_data");
							field_data = field_data.toUpperCase();
							Log.i("PosDevice.ToPay", "field_data: ****");
							Log.i("PosDevice.ToPay", "----------------读取卡信息结束----------------------");

						} else if ("0700".equals(cardTag)) {

							// getString throws JSONException when a key is missing, unlike
							// optString in the "0500" branch. The catch below then reports a read
							// failure.
							track2 = isFallback.getString("track2");
							int index = track2.indexOf("F");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							index = track2.indexOf("f");
							if (index > -1) {
								track2 = track2.substring(0, index);
							}
							if (track2.indexOf("D") > -1) {
								track2 = track2.replace("D", "=");
							}
							if (track2.indexOf("d") > -1) {
								track2 = track2.replace("d", "=");
							}
							Log.i("PosDevice.ToPay", "--------------读取卡信息------------------------");

							Log.i("PosDevice.ToPay", "track2: ****");
							expired_date = isFallback.getString("expired_date");
							Log.i("PosDevice.ToPay", "expired_date: ****");
							card_seq_No = isFallback.getString("card_seq_No");
							Log.i("PosDevice.ToPay", "card_seq_No: ****");
							PAN = isFallback.getString("PAN");
							Log.i("PosDevice.ToPay", "PAN: ****");
							field_data = isFallback.getString("field_data");
							field_data = field_data.toUpperCase();
							Log.i("PosDevice.ToPay", "field_data: ****");
							Log.i("PosDevice.ToPay", "----------------读取卡信息结束----------------------");
						}
						// SM10 asks the app to prompt for a pin, passing inputPwdCount, and the
						// flow continues in toPayInPwd. SM30 has the reader take the pin through
						// encodePassword. Any other device type stops here with no further
						// callback.
						if ("SM10".equals(pos.getDeviceType())) {
							isReadCard = false;
							toPayInterface.toPayInputPwdTip(inputPwdCount);
						} else if ("SM30".equals(pos.getDeviceType())) {
							isReadCard = false;
							encodePassword();
						}
					} else if (status.equals("58")) {
						// Status "58" maps to cannot_reduce_in_rank, "92" to operation_time_out
						// and "99" to cancel_transaction. Every other status is reported as a read
						// failure.
						Log.i("PosDevice.ToPay", "读卡错误:降级交易");
						toPayInterface.toPay(false, "01", context.getString(R.string.cannot_reduce_in_rank), null, null);
					} else if (status.equals("92")) {
						Log.i("PosDevice.ToPay", "读卡错误:超时");
						toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
					} else if (status.equals("99")) {
						Log.i("PosDevice.ToPay", "读卡错误:用户取消读卡");
						Utils.loadingBar(context, "", 0, 10);
						toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
					} else {
						Log.i("PosDevice.ToPay", "读卡错误 error" + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
					}
				} catch (Exception e) {
					Log.e("PosDevice.ToPay", "读卡错误异常" + Log.getStackTraceString(e));
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
				}
				break;
			// 密码加密数据回调
			case 8756:
				Log.i("PosDevice.ToPay", "加密密码返回");
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					String status = jsonObject.getString("status");
					if (status.equals("00")) {
						Log.i("PosDevice.ToPay", "加密密码成功_210");
						// A psw_len of 0 is handled like an empty password in toPayInPwd and gets
						// the same fixed pin. Otherwise pin_block is taken and upper-cased.
						int psw_len = jsonObject.getInt("psw_len");
						if (psw_len == 0) {
							pin = "FFFFFFFFFFFFFFFF";
							Log.i("PosDevice.ToPay", "pin_block = ****");
						} else {
							pin = jsonObject.getString("pin_block");
							pin = pin.toUpperCase();
							Log.i("PosDevice.ToPay", "pin_block = ****");
						}
						// The pin is combined here with the card fields stored by the 8803 reply,
						// so this step relies on a successful read having run first.
						setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No, field_data, track2);
						toElecSign();
					} else if (status.equals("58")) {
						Log.e("PosDevice.ToPay", "无法降级操作，请插入IC卡: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.cannot_reduce_in_rank), null, null);
					} else if (status.equals("92")) {
						Log.e("PosDevice.ToPay", "用户操作超时: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
					} else if (status.equals("99")) {
						Log.e("PosDevice.ToPay", "用户取消交易: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
					} else {
						Log.e("PosDevice.ToPay", "加密密码失败: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
					}
				} catch (Exception e) {
					Log.e("PosDevice.ToPay", "加密密码异常：" + Log.getStackTraceString(e));
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
				}
				break;
			// This is the reply to the SM10 pin command sent by toPayInPwd. Statuses are handled
			// as in 8756, but the pin is read from en_pin with no length check.
			case 8790:
				// 密码加密数据回调
				Log.i("PosDevice.ToPay", "加密密码返回：");
				try {
					JSONObject jsonObject = new JSONObject((String) result);
					String status = jsonObject.getString("status");
					if (status.equals("00")) {
						// The card fields were set by the 8803 read and are passed on with the new pin.
						pin = jsonObject.getString("en_pin");
						pin = pin.toUpperCase();
						setCardInfo(cardTag, pin, PAN, expired_date, card_seq_No, field_data, track2);
						toElecSign();
					} else if (status.equals("58")) {
						Log.e("PosDevice.ToPay", "无法降级操作，请插入IC卡: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.cannot_reduce_in_rank), null, null);
					} else if (status.equals("92")) {
						Log.e("PosDevice.ToPay", "用户操作超时: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.operation_time_out), null, null);
					} else if (status.equals("99")) {
						Log.e("PosDevice.ToPay", "用户取消交易: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.cancel_transaction), null, null);
					} else {
						Log.e("PosDevice.ToPay", "加密密码失败: " + result);
						toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
					}
				} catch (Exception e) {
					Log.e("PosDevice.ToPay", "加密密码异常:" + Log.getStackTraceString(e));
					toPayInterface.toPay(false, "01", context.getString(R.string.to_pay_read_card_fail), null, null);
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Returns the current time as a 14-digit yyyyMMddHHmmss string with no separators. Locale.US
	 * keeps the digits ASCII whatever the device locale, and a new formatter per call avoids
	 * sharing one SimpleDateFormat across threads.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String dateString = formatter.format(currentTime);
		return dateString;
	}
}
