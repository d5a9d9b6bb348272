/*
 * Adapts a card terminal reached through the static Controler connection to the MposDevice and
 * MposTransPin interfaces. Each query or key operation forwards to one Controler call or one
 * MessageComm exchange, then turns the status code into a boolean, a byte array or null. Every
 * instance therefore shares one global link rather than owning its own connection. Stored
 * parameters pass through a per-instance DeviceParamterHelper, which also backs the flow-number
 * counter. The Bluetooth name given at construction decides whether a PIN keyboard and LCD are
 * reported.
 */
package com.mf.mpos.yeepay;

import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CommResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.yeepay.mpos.support.DeviceParamter;
import com.yeepay.mpos.support.MPosCardReader;
import com.yeepay.mpos.support.MposDevice;
import com.yeepay.mpos.support.MposLCD;
import com.yeepay.mpos.support.MposPrinter;
import com.yeepay.mpos.support.MposStore;
import com.yeepay.mpos.support.MposTransPin;
import com.yeepay.mpos.support.MposWorkingKeyType;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MposDevicemf  implements MposDevice,MposTransPin
{
	private static String TAG = "MposDevicemf";

	@Override
	public boolean isAlive() {
		// Reports only the link state kept by Controler, so every instance gives the same answer
		// while a terminal is connected.
		return  Controler.posConnected();
	}
	@Override
	public boolean hasPrinter() {

		return false;
	}
	@Override
	public void destory() {

	}

	@Override
	public boolean hasPinKeyboard() {
		//获取当前模式
		CommEnum.CONNECTMODE mode = Controler.GetMode();
		// The mode is checked before the name because the audio connection builds this device with
		// an empty name.
		if(mode== CommEnum.CONNECTMODE.BLE){
			//如果为音频不支持键盘
			return false;
		}
		// Example: in Bluetooth mode a name beginning with "MP" returns true, and any other prefix
		// returns false.
		if(bluename.startsWith("MP")){
			//只有MP开头的有键盘
			return true;
		}
		return false;
	}

	@Override
	public boolean hasLCD() {
		//获取当前模式
		CommEnum.CONNECTMODE mode = Controler.GetMode();
		if(mode== CommEnum.CONNECTMODE.BLE){
			//如果为音频不支持液晶屏
			return false;
		}
		if(bluename.startsWith("MP")){
			//只有MP开头的支持液晶屏
			return true;
		}
		return false;
	}

	/**
	 * Bluetooth name of the connected terminal; both capability checks match its prefix, and the
	 * audio connection passes an empty string.
	 */
	String bluename ;
	public MposDevicemf(String blunem){
		bluename=blunem;
	}

	/**
	 * Parameter reads and writes and the flow-number counter all go through this one helper.
	 */
	DeviceParamterHelper paramHelper = new DeviceParamterHelper();
	@Override
	public void addParameter(DeviceParamter paramter, String value) {
		paramHelper.addParameter(paramter,value);
	}

	@Override
	public void addParameters(Map<DeviceParamter, String> paramters) {
		paramHelper.addParameters(paramters);
	}

	@Override
	public String getParameter(DeviceParamter paramter) {
		return paramHelper.getParameter(paramter);
	}

	@Override
	public Map<DeviceParamter, String> getParameters(List<DeviceParamter> paramters) {
		return paramHelper.getParameters(paramters);
	}

	@Override
	public Date getDeviceDate() {
		// Stays null, and is returned as null, when the terminal's time string does not parse as
		// fourteen digits in year-month-day-hour-minute-second order.
		Date device_datetime = null;
		GetDateTimeResult ret = Controler.GetDatetime();
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		try {
			device_datetime = formatter.parse(ret.datetime);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return device_datetime;
	}

	@Override
	public void setDeviceDate(Date time) {
		SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String newdata = dataFormat.format(time);
		// Sends the same fourteen-digit layout that getDeviceDate parses; a failed status is not
		// reported to the caller.
		CommResult ret = Controler.SetDatetime(newdata,5000);
		if(!ret.commResult.equals(CommEnum.COMMRET.NOERROR)){
			String msg="setDeviceDate ="+ret.commResult.name();
		}
	}

	@Override
	public MposPrinter getPrinter() {
		return null;
	}

	@Override
	public MposStore getStore() {
		return null;
	}

	@Override
	public MposLCD getLCD() {
		return null;
	}

	@Override
	public boolean loadMasterKey(byte[] key, byte[] check) {
		// The double-length key is split into two 8-byte halves for LoadMainKey, so the key must
		// hold at least 16 bytes or System.arraycopy throws.
		byte key1[] = new byte[8];
		byte key2[] = new byte[8];
		System.arraycopy(key,0,key1,0,8);
		System.arraycopy(key,8,key2,0,8);


		LoadMainKeyResult ret = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.KEK_FIXED, CommEnum.KEYINDEX.INDEX0,CommEnum.MAINKEYTYPE.DOUBLE, key1, key2, check);
		// A communication error returns false before the terminal's own load result is consulted.
		if(!ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return false;
		return ret.loadResult;
	}

	@Override
	public byte[] loadMasterKey(byte[] key) {
		byte key1[] = new byte[8];
		byte key2[] = new byte[8];
		byte check[] = new byte[4];
		//前半取自密钥的前8字节，后半取自密钥的后8字节（仅有8字节时两半相同）
		System.arraycopy(key,0,key1,0,8);
		// Example: a 16-byte key gives halves from bytes 0-7 and 8-15, while an 8-byte key copies
		// bytes 0-7 into both halves; fewer than 8 bytes throws.
		System.arraycopy(key,key.length>=16?8:0,key2,0,8);

		// The 4-byte check array starts zeroed; on NOERROR the method returns the result's
		// checkvalue, otherwise null.
		LoadMainKeyResult ret = Controler.LoadMainKey2(CommEnum.MAINKEYENCRYPT.KEK_FIXED, CommEnum.KEYINDEX.INDEX0,CommEnum.MAINKEYTYPE.DOUBLE, key1, key2, check);
		if(ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return ret.checkvalue;
		return null;
	}

	@Override
	public boolean loadWorkingKey(MposWorkingKeyType keytype, byte[] key, byte[] check) {
		CommEnum.WORKKEYTYPE workKeyType = CommEnum.WORKKEYTYPE.SIGNALE;

		//1: 磁道/PIN密钥, 2: MAC密钥
		byte keykind = 1;
		// Every key type other than MAC_KEY uses kind 1.
		if (keytype == MposWorkingKeyType.MAC_KEY) {
			keykind = 2;
		}

		// The same key array fills both key arguments, and only loadResult is returned, so the
		// caller cannot tell a link failure from a rejected key.
		return Controler.LoadWorkKey2(CommEnum.KEYINDEX.INDEX0,workKeyType,keykind,key,key,check).loadResult;
	}

	@Override
	public byte[] calMac(byte[] data ) {
		// The MAC covers the whole array in one command; a null array throws before anything is
		// sent.
		return Controler.CalMac(CommEnum.MACALG.EBC,data,data.length).macvalue;
	}

	@Override
	public byte[] transPin(byte[] accno, byte[] pinblock) {
		byte[] ret = null;

		// Builds a raw command frame with the account bytes followed by the PIN block, using the
		// message code given to MessageSend, and sends it over the Bluetooth channel.
		MessageSend sdn = new MessageSend(6693);
		sdn.Add(accno);
		sdn.Add(pinblock);
		MessageRecv rcv = MessageComm.blue_comm_prc(sdn);
		if(rcv.getCommRet()!=CommEnum.COMMRET.NOERROR) return  null;
		// On NOERROR the first 8 bytes of the reply are returned; a null read also yields null.
		ret = rcv.readBytes(8);
		if(ret!=null)
		{
			return ret;
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] capkIndexList) {
		// Sends the CLEAR action with no data; true only when the link reports NOERROR.
		CommResult ret = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.CLEAR,null );
		if(ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return true;
		return false;
	}

	@Override
	public boolean clearAllAID() {
		CommResult ret = Controler.ICAidManage(CommEnum.ICAIDACTION.CLEAR,null );
		if(ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return true;
		return false;
	}

	@Override
	public boolean addPulbicKey(byte[] pubkeytag, byte[] pubkeydata) {
		// True means only that the command completed without a communication error.
		CommResult ret = Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.ADD,pubkeydata);
		if(ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return true;
		return false;
	}

	@Override
	public boolean addICCParameter(byte[] aiddata) {
		CommResult ret = Controler.ICAidManage(CommEnum.ICAIDACTION.ADD,aiddata);
		if(ret.commResult.equals(CommEnum.COMMRET.NOERROR))
			return true;
		return false;
	}

	//获取流水号
	@Override
	public int getIncreaseFlowNo() {
		int flowno=0;
		try {
			// Reads the stored number, adds one and stores it back before returning it. Example:
			// "41" becomes 42; "999998" becomes 999999, which resets to 0; a larger value such as
			// 1234567 just becomes 1234568, since only exact equality resets.
			flowno = Integer.parseInt(paramHelper.getParameter(DeviceParamter.DeviceParamFlowNo))+1;
			if(flowno==999999) flowno=0;
			paramHelper.addParameter(DeviceParamter.DeviceParamFlowNo,String.valueOf(flowno));
		}catch (Exception ex){

		}
		// A missing or non-numeric stored value makes parsing throw, and 0 is then returned
		// without storing anything.
		return flowno;
	}

	@Override
	public String getDeviceSn() {
		// Each call queries the terminal for its serial number.
		return Controler.ReadPosInfo().sn;
	}

	@Override
	public MPosCardReader getMposCardReader() {
		// A new reader object is created on every call.
		return new MPosCardReadermf();
	}

	@Override
	public void disconnect() {
		// Drops the link first and then releases Controler's resources; a later connection needs
		// Controler.Init again, which the driver runs on each attempt.
		Controler.disconnectPos();
		Controler.Destory();
	}
}
