/*
 * Runs a card purchase through the card reader. `elecSign` creates a device controller and, if it
 * is connected, reads the batch and trace numbers and advances the stored trace by two. Then, on a
 * background thread, it encodes the trade message, sends it to the server and passes the reply to
 * `TradeAndElecSignHandler`. Any failed step is reported through
 * `ElecSignInterface.elecSign(false, ...)`. The encoder calls back into `generateMacWithPos` so
 * that the device computes the MAC. `resetListener`, `elecSign` and `toCloseDev` each replace the
 * listener and the controller, so later calls use the newest ones.
 */
package com.talnerel.wallet.service;

import android.content.Context;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;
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

import java.util.List;
import java.util.Map;

public class ElecSignDonglianService implements InteractWithPos{
	private DCSwiperControllerListener listener;
	private CDCSwiperController m_dcswiperController;
	private Context context;
	private ElecSignInterface elecSignInterface;
	private String action="TRADE";
	private UnionPayBean elecSignPayBean;
	private ExtendPayBean tradeExtendPayBean,elecSignExtendPayBean;
	private boolean result;
	private MyExtra myExtra;
	private String batchNo;
	private String systemTrackingNumber;
	private String amount,vouchersNos;
	private String mac;
	private HttpClientBean httpClientBean;

	/**
	 * Rebinds the callback and builds a new controller with a new listener; no context is stored
	 * here.
	 */
	public void resetListener(Context contxt,ElecSignInterface myElecSignInterface) {
		this.elecSignInterface=myElecSignInterface;
		//实例化各初始化各控件或变量
		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(contxt, listener);
	}
	
	private String buyCount;// 购买数量
	private String customerNo;// 购物用户编号
	private String recommendCusNo;// 推荐用户编号
	private String bankCustomerNo;// 银行签约商户号
	// 发起交易并处理电子签名
	public void elecSign(Context contxt, UnionPayBean unionPayBean,ExtendPayBean tradeExtendPayBean2,
			MyExtra myExtra2, String amount, ElecSignInterface myElecSignInterface,
			String buyCount2, String customerNo2, String recommendCusNo2,
			String bankCustomerNo2 , String vouchersNo) {
		// All order data is stored before any device work, because `buildTradeData` reads these
		// fields later on another thread.
		this.context=contxt;
		this.elecSignInterface=myElecSignInterface;
		this.elecSignPayBean = unionPayBean;
		this.tradeExtendPayBean = tradeExtendPayBean2; 
		this.myExtra = myExtra2;
		this.amount = amount;
		this.buyCount = buyCount2;
		this.bankCustomerNo = bankCustomerNo2;
		this.recommendCusNo=recommendCusNo2;
		this.customerNo=customerNo2;
		this.vouchersNos = vouchersNo;
		//实例化各初始化各控件或变量
		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(contxt, listener);
		// If the controller reports no connection, failure is reported at once and nothing is
		// sent.
		boolean isConnected=m_dcswiperController.isConnected();
		if (isConnected) {
			readBatchNoSysNo();
			action = "TRADE";
		}else{
			myElecSignInterface.elecSign(false, contxt.getString(R.string.update_systemno_fail));
		}
	}
	
	//关闭设备
	public void toCloseDev(Context contxt,ElecSignInterface myElecSignInterface){
		this.context = contxt;
		this.elecSignInterface=myElecSignInterface;
		//实例化各初始化各控件或变量
		listener = new myDCSwiperControllerListener();
		m_dcswiperController = new CDCSwiperController(contxt, listener);
		
		closeDev();
		elecSignInterface.closeDev();
	}	
	
	
	private void readBatchNoSysNo() {
		try {
			// `getBatchAndSer` returns the batch and trace numbers joined together. When the reply
			// equals the string checked here, both are initialised to 000001 and read again.
			String bret = m_dcswiperController.getBatchAndSer();
			if ("FFFFFFFFFFFF".equals(bret)) {
				result = m_dcswiperController.importBatchAndSer("000001","000001");
					// If the initialisation fails, the flow stops here with the update-failed
					// message.
					if (!result) {
						elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
						return;
					}
				bret = m_dcswiperController.getBatchAndSer();
			}
			// The first six characters are the batch number and the rest is the trace number; for
			// example, 000001000010 gives batch 000001 and trace 000010. A reply shorter than six
			// characters throws, and the catch turns that into the same failure message.
			batchNo = bret.substring(0, 6);
			systemTrackingNumber = bret.substring(6, bret.length());
			updateSysNoToPOS();
		}catch(Exception e){
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}
	
	private void updateSysNoToPOS() { // 更新系统跟踪号
		try {
			// The trace number is advanced by two and written back before the trade is sent. With
			// trace 000010, the device stores 12 as `formatSystemTrackingNo` formats it, and
			// `buildTradeData` later uses 11. A non-numeric trace throws `NumberFormatException`,
			// which is caught below.
			systemTrackingNumber = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) + 2);
			result = m_dcswiperController.importBatchAndSer(batchNo,systemTrackingNumber);
			if (result) { 
				// The trade runs on a new thread, so every callback from `buildTradeData`, success
				// or failure, arrives off the calling thread.
				new Thread() {
					@Override
					public void run() {
						buildTradeData();
					}
				}.start();
			}else{
				elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
			}
		}catch(Exception e){
			elecSignInterface.elecSign(false, context.getString(R.string.update_systemno_fail));
		}
	}
	
	private void buildTradeData() {
		try {
			// One below the stored trace gives the number this trade carries; it is written into
			// `myExtra` and into the trade bean, together with the batch number, before encoding.
			String systemTrackingNumber_trade = Utils.formatSystemTrackingNo(Integer.parseInt(systemTrackingNumber) - 1);
			myExtra.setSystemTrackingNumber(systemTrackingNumber_trade);
			tradeExtendPayBean.getUnionPayBean().setBatchNo(batchNo);
			tradeExtendPayBean.getUnionPayBean().setSystemsTraceAuditNumber(systemTrackingNumber_trade);
			// `encoding` receives this object as its `InteractWithPos`, so the encoder can get a
			// MAC from the device through `generateMacWithPos`.
			String reqDataStr = ISO8583Utile.bytesToHexString(PosMessageEncoder.encoding(tradeExtendPayBean, this));
			// 报文含卡号和磁道数据，只记录长度
			Log.i("", "data, trade,reqDataStr.length=" + reqDataStr.length());
			Log.i("", "testLocation:latitude=" + myExtra.getLatitude() + ", longitude=" + myExtra.getLongitude()+ ", cityCode=" + myExtra.getCityCode() + ", ipAddress=" + myExtra.getIp());
			
			// The request id is the terminal id, the batch number and the trade trace number
			// joined in that order.
			String ranmomId=myExtra.getPosCati()+batchNo+systemTrackingNumber_trade;
			// The encoded hex message goes to the server with the user id, PAN, amount, login key
			// and order data. The reply string is passed unchanged to `TradeAndElecSignHandler`,
			// together with the batch number and the trade trace.
			String resJsonStr=ServerInterface.trade(context, Utils.getBaseUrl(context), SaveInfoUtil.getUserId(context), tradeExtendPayBean.getUnionPayBean().getPan(), amount, SaveInfoUtil.getLoginKey(context), reqDataStr, myExtra, buyCount, bankCustomerNo, recommendCusNo, ranmomId,vouchersNos);
			Log.i("", "res,resJsonStr=" + resJsonStr);
			new TradeAndElecSignHandler(context, resJsonStr,elecSignInterface,elecSignPayBean,elecSignExtendPayBean, this,batchNo,systemTrackingNumber_trade,vouchersNos).handler();
		}catch(Exception e){
			e.printStackTrace();
			elecSignInterface.elecSign(false, context.getString(R.string.to_pay_exception));
		}
	}
	
	@Override
	public String generateMacWithPos(String macXORSource) {
		// `mac` is cleared first, so a `calcMac` call that throws leaves null behind rather than
		// an earlier MAC.
		mac = null;
		mac=m_dcswiperController.calcMac(macXORSource);
		return mac;
	}
	private void closeDev(){
		// Any pending transaction is cancelled before the device is disconnected.
		m_dcswiperController.cancleTrans();
		m_dcswiperController.disconnectDevice();
	}
	/**
	 * Of all the device events, this listener acts only on the cancel key; every other handler is
	 * empty.
	 */
	class myDCSwiperControllerListener implements DCSwiperControllerListener {

		@Override
		public void onDeviceScanning() {
		}
		@Override
		public void onDeviceScanStopped() {
		}
		@Override
		public void onDeviceListRefresh(List<DcBleDevice> devList) {
		}
		@Override
		public void onDeviceConnected() {
		}
		@Override
		public void onDeviceConnectedFailed() {
		}
		@Override
		public void onDeviceDisconnected() {
		}
		@Override
		public void onWaitingForDevice() {
		}
		@Override
		public void onReturnDeviceInfo(Map<String, String> DeviceInfo) {
		}
		@Override
		public void onWaitingForCardSwipe() {
		}
		@Override
		public void onTimeout() {
		}
		@Override
		public void onError(int errorCode) {
		}
		@Override
		public void onReturnCardInfo(Map<String, String> cardinfoMap) {
		}
		@Override
		public void onNeedInsertICCard() {
		}
		@Override
		public void onDetectedCard() {
		}
		@Override
		public void onPressCancleKey() {
			// A press on the cancel key is reported as a failure, with the cancel message, through
			// the current callback.
			elecSignInterface.elecSign(false, context.getString(R.string.cancle_trade));
		}
		
		@Override
		public void onReturnPinBlock(String ksn) {
		}
	}
}
