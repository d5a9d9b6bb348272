/*
 * Runs the signing flow against a LandiMPos reader, keeping its own copies of the trade state
 * passed to elecSign. The chain is callback driven. elecSign checks the connection,
 * readBatchNoSysNo reads a 12-character batch-plus-serial record, and updateSysNoToPOS stores the
 * serial plus 2 back on the reader. On success, buildTradeData runs on a new thread to encode and
 * send the trade, then hands the reply to TradeAndElecSignHandler, with the trade using the read
 * serial plus 1. generateMacWithPos blocks while polling for the reader's asynchronous MAC result.
 */
package com.talnerel.wallet.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.talnerel.wallet.R;
import com.talnerel.http.entity.HttpClientBean;
import com.talnerel.http.entity.MyExtra;
import com.talnerel.base.core.iso8583.ExtendPayBean;
import com.talnerel.wallet.iso8583.InteractWithPos;
import com.talnerel.wallet.iso8583.PosMessageEncoder;
import com.talnerel.base.core.iso8583.UnionPayBean;
import com.talnerel.wallet.iso8583.utils.ISO8583Utile;
import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.ServerInterface;
import com.talnerel.wallet.util.Utils;

public class ElecSignLandiService implements InteractWithPos {
	private final String TAG = "Landi.ElecSign";

	private LandiMPos landiMPOS;
	private Context context;
	private String batchNo;
	private String systemTrackingNumber;
	private ElecSignInterface elecSignInterface;
	private ExtendPayBean tradeExtendPayBean;
	private ExtendPayBean elecSignExtendPayBean;
	private UnionPayBean elecSignPayBean;
	private HttpClientBean httpClientBean;

	private String mac;
	private String action = "TRADE";

	private MyExtra myExtra;
	private String amount;
	private String recommendCusNo;
	private String bankCustomerNo;
	// 客户编号
	private String customerNo;
	private String buyCount;
	private String vouchersNos;

	/**
	 * Only swaps the callback target and refreshes the reader instance; the stored trade state is
	 * left as it is.
	 */
	public void resetListener(Context context, ElecSignInterface elecSignInterface) {
		this.elecSignInterface = elecSignInterface;
		landiMPOS = LandiMPos.getInstance(context);
	}

	public void elecSign(Context context, UnionPayBean unionPayBean, ExtendPayBean extendPayBean, MyExtra myExtra,
						 String amount, ElecSignInterface elecSignInterface, String buyCount, String customerNo,
						 String recommendCusNo, String bankCustomerNo, String vouchersNos) {
		this.context = context;
		this.elecSignInterface = elecSignInterface;
		this.elecSignPayBean = unionPayBean;
		this.tradeExtendPayBean = extendPayBean;
		this.myExtra = myExtra;
		this.amount = amount;
		this.buyCount = buyCount;
		this.bankCustomerNo = bankCustomerNo;
		this.recommendCusNo = recommendCusNo;
		this.customerNo = customerNo;
		this.vouchersNos = vouchersNos;
		// All earlier state is overwritten above before the connection is checked; without a
		// connection the chain stops with a failure report.
		landiMPOS = LandiMPos.getInstance(context);
		boolean isDeviceConnect = landiMPOS.isConnected();
		if (isDeviceConnect) {
			action = "TRADE";
			readBatchNoSysNo();
		} else {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}

	}

	public void toCloseDev(Context context, ElecSignInterface elecSignInterface) {
		this.context = context;
		this.elecSignInterface = elecSignInterface;
		landiMPOS = LandiMPos.getInstance(context);
		closeDev();
	}

	/**
	 * 读取系统流水号+批次号
	 */
	private void readBatchNoSysNo() {
		try {
			landiMPOS.getUserData(0, new BasicReaderListeners.GetUserDataListener() {
				@Override
				public void onGetUserDataSucc(String batchNoSystemNo) {
					// Expects at least 12 characters. For example, "000005000123" gives batch
					// "000005" and serial "000123"; a shorter value throws inside this callback.
					batchNo = batchNoSystemNo.substring(0, 6);
					systemTrackingNumber = batchNoSystemNo.substring(6, 12);
					updateSysNoToPOS();
				}

				@Override
				public void onError(int errCode, String errDesc) {
					elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
				}
			}, 6000);
		} catch (Exception e1) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}

	}

	/**
	 * 更新流水号+2发给POS机
	 */
	private void updateSysNoToPOS() {
		try {
			// Continuing the example, 123 + 2 = 125 is formatted and written to record 1, while
			// the read used record 0. A non-numeric serial throws and is reported as failure.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			landiMPOS.setUserData(1, systemTrackingNumber, new BasicReaderListeners.SetUserDataListener() {
				@Override
				public void onSetUserDataSucc() {
					// Building the trade includes a blocking server call, so it runs on a new
					// thread instead of inside the reader callback.
					new Thread() {
						public void run() {
							buildTradeData();
						};
					}.start();
				}

				@Override
				public void onError(int errCode, String errDesc) {
					elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
				}
			}, 6000);
		} catch (Exception e1) {
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}

	}

	/**
	 * 发交易报文
	 */
	private void buildTradeData() {
		try {
			// 用-1的记录给交易使用
			String systemTrackingNumber_trade = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) - 1);
			myExtra.setSystemTrackingNumber(systemTrackingNumber_trade);
			tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
			tradeExtendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(systemTrackingNumber_trade);

			// The encoder receives this service as its InteractWithPos, which supplies
			// generateMacWithPos; the encoded bytes are sent as a hex string.
			String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(tradeExtendPayBean, this));
			Log.i(TAG, "交易上传报文：" + reqDataStr);
			Log.i("", "testLocation:latitude=" + myExtra.getLatitude() + ", longitude=" + myExtra.getLongitude() + ", cityCode=" + myExtra.getCityCode() + ", ipAddress=" + myExtra.getIp());
			// Request id made of the getPosCati value, the batch and the trade serial, for example
			// that value + "000005" + the formatted 124.
			String ranmomId = myExtra.getPosCati() + batchNo + systemTrackingNumber_trade;

			String resJsonStr = ServerInterface.trade(context, Utils.getBaseUrl(context),
					SaveInfoUtil.getUserId(context), tradeExtendPayBean.getUnionPayBean().getPan(), amount,
					SaveInfoUtil.getLoginKey(context), reqDataStr, myExtra, buyCount, bankCustomerNo, recommendCusNo,
					ranmomId, vouchersNos);

			Log.i("", "res,resJsonStr=" + resJsonStr);

			new TradeAndElecSignHandler(context, resJsonStr, elecSignInterface, elecSignPayBean,
					elecSignExtendPayBean, this, batchNo, systemTrackingNumber_trade, vouchersNos).handler();

		} catch (Exception e) {
			// Any failure in encoding, the server call or the handler is reported as a payment
			// exception.
			e.printStackTrace();
			elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
		}

	}

	@SuppressLint("DefaultLocale")
	@Override
	public String generateMacWithPos(String macXORSource) {
		// Cleared so that only a result from this calculation ends the wait below.
		mac = null;
		landiMPOS.calculateMac(Utils.getAsciiBytes(macXORSource), new BasicReaderListeners.CalcMacListener() {
			@Override
			public void onCalcMacSucc(byte[] macbyte) {
				try {
					// A null result keeps mac null, so the caller sees the same null as on a
					// timeout.
					if (macbyte != null) {
						mac = Utils.byteArray2HexString(macbyte);
						mac = mac.toUpperCase();
					} else {
						mac = null;
					}

				} catch (Exception e) {
					elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
					e.printStackTrace();
				}

			}

			@Override
			public void onError(int errCode, String errDesc) {
				// Reports failure but leaves mac null, so the loop below still runs to its limit
				// before returning null.
				elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
			}
		});

		// 如果执行失败，则接口一直返回null
		for (int i = 0; i <= 100; i++) {
			try {
				// i runs from 0 to 100, giving up to 101 waits of 200 ms, about 20.2 seconds.
				Thread.sleep(200);
				if (mac != null) {
					break;
				}

			} catch (InterruptedException e) {
				elecSignInterface.elecSign(false, context.getString(R.string.elec_sign_fail));
				// an interrupted wait does not count as an attempt
				i--;
			}
		}
		return mac;

	}

	/**
	 * 关闭设备
	 */
	private void closeDev() {
		// The close runs on a new thread, and elecSignInterface.closeDev is called only when the
		// reader reports closeSucc.
		new Thread() {
			@Override
			public void run() {
				landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
					@Override
					public void closeSucc() {
						elecSignInterface.closeDev();
					}
				});

			}
		}.start();
	}

}
