/*
 * Drives a card-reader terminal through static calls: each operation builds a MessageSend with a
 * command code and appends its fields in a fixed order. It then passes the message to
 * MessageComm.blue_comm_prc, either directly with a chosen timeout or through Trans with the
 * default one. Reply fields are read from the MessageRecv in sequence, and only when commResult is
 * NOERROR. Init must run first, because it sets up MessageComm and records the manufacturer ID and
 * locale. connectPos then opens the link and syncs the clock. s_nManufacturerID is shared state
 * that changes how track data, PIN blocks and card details are parsed, while onstep is set only
 * while ReadCard runs.
 */
package com.mf.mpos.pub;

import static com.mf.mpos.pub.EmvTagDef.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mf.mpos.audio.HeadsetPlugReceiver;
import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.audio.MfAudioTrack;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.CONNECTMODE;
import com.mf.mpos.pub.CommEnum.ECASHPERMIT;
import com.mf.mpos.pub.CommEnum.EMVDEALONLINERSP;
import com.mf.mpos.pub.CommEnum.EMVEXECTYPE;
import com.mf.mpos.pub.CommEnum.FORCEONLINE;
import com.mf.mpos.pub.CommEnum.ICAIDACTION;
import com.mf.mpos.pub.CommEnum.ICPUBLICKEYACTION;
import com.mf.mpos.pub.CommEnum.KEKTYPE;
import com.mf.mpos.pub.CommEnum.KEYINDEX;
import com.mf.mpos.pub.CommEnum.MACALG;
import com.mf.mpos.pub.CommEnum.MAINKEYENCRYPT;
import com.mf.mpos.pub.CommEnum.MAINKEYTYPE;
import com.mf.mpos.pub.CommEnum.OPENCARDTYPE;
import com.mf.mpos.pub.CommEnum.PANMASK;
import com.mf.mpos.pub.CommEnum.POSKEYTYPE;
import com.mf.mpos.pub.CommEnum.POWERACTION;
import com.mf.mpos.pub.CommEnum.READCARDTRACK;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;
import com.mf.mpos.pub.CommEnum.TRANSTYPE;
import com.mf.mpos.pub.CommEnum.UPDATERESCODE;
import com.mf.mpos.pub.CommEnum.UPDATESTATUS;
import com.mf.mpos.pub.CommEnum.WORKKEYTYPE;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.BeepResult;
import com.mf.mpos.pub.result.CalDataResult;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.CommTestResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.EndEmvResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.GetMTCodeResult;
import com.mf.mpos.pub.result.GetRandomResult;
import com.mf.mpos.pub.result.GetTusnInfoResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.PoweroffResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.ResetPosResult;
import com.mf.mpos.pub.result.SetDateTimeResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.mf.mpos.pub.result.SetKeyIndexResult;
import com.mf.mpos.pub.result.SetMTCodeResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.pub.result.UpdatePosResult;
import com.mf.mpos.pub.swiper.BaseSwiper;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.util.Misc;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * 对外接口类
 * 
 */
public class Controler {

	private static String TAG = "Controler";
	/** 外界没有设置监听时使用的默认监听 */
	public static IControlerListener listener = new IControlerListener() {
		@Override
		public void device_Plugin(String devAddr) {
		}

		@Override
		public void device_Plugout(String devAddr) {
		}
	};

	// 付款步骤回调，用于界面提示当前的操作
	public static ReadCardParam.onStepListener onstep = null;

	// 返回搜索到的蓝牙设备的接口
	public static IonSearchDev searchDev = null;
	/** 设备连接或断开监听接口 */
	public static interface IControlerListener {

		public void device_Plugin(String devAddr);

		public void device_Plugout(String devAddr);

	}

	/** 搜索蓝牙设备返回接口 */
	public static interface IonSearchDev {
		/**
		 * startSearchDev stores the receiver of these callbacks in searchDev, and stopSearchDev
		 * sets it back to null.
		 */
		public void onSearchDev(BluetoothDevice dev);
	}

	/**
	 * 初始化
	 * 
	 * @param mode
	 *            连接类型 CONNECTMODE
	 */
	public static void Init(Context context, CONNECTMODE mode) {

		// Reuses the current s_nManufacturerID, so this overload keeps any ID set earlier by
		// SetManufacturerID, or 0 if none was ever set.
		Init(context, mode,s_nManufacturerID);

	}
	/**
	 * 
	 * @param context
	 * @param mode
	 * @param manid  厂商编号
	 */
	public static void Init(Context context, CONNECTMODE mode,int manid) {
		SDKVer();
		ModelConnectInfo.showinfo();
		ModelConnectInfo.autoblueconnect = true;

		// The int is cut to its low 8 bits, so an ID of 300 is stored as 44 and IDs above 127
		// become negative bytes.
		s_nManufacturerID = (byte) manid; 
		MessageComm.init(context, mode);
		// The locale is read once here and is not refreshed if the system setting changes later.
		locale = context.getResources().getConfiguration().locale;
		 
	}

	/**
	 * 外界用与获取sdk的版本
	 * 
	 * @return
	 */
	public static String SDKVer() {
		String ver = "MPOS_Andriod_SDK_2018012901";
		
		return ver;
	}

	/**
	 * 关闭所有资源 程序退出时使用
	 */
	public static void Destory() {
		MessageComm.destory();
	}

  
	/**
	 * 开始搜索蓝牙设备
	 * @param listener
	 */
	public static void startSearchDev(IonSearchDev listener) {
		// Drops any current connection before discovery starts, so a search always begins from a
		// disconnected state.
		disconnectPos();
		searchDev = listener;
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled()) {
			// enable() is asynchronous: discovery below fails while the adapter is still off, and
			// CommBluetooth's receiver starts it once the adapter is on.
			adapter.enable();
		}
		// Cancelling first restarts a scan that is already running instead of leaving the old one
		// in place.
		adapter.cancelDiscovery();
		adapter.startDiscovery();
	}

	public static void stopSearchDev() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.cancelDiscovery();
		searchDev =null;
	}

	/**
	 * 停止通讯
	 */
	public static void CancelComm() {
		MessageComm.setcancel(true);
	}

	/**
	 * 根据转入的字符串连接刷卡器
	 * 
	 * @param addr
	 *            设备地址
	 * @return ConnectPosResult
	 */
	public static ConnectPosResult connectPos(String addr) {

		ConnectPosResult posResult = new ConnectPosResult();
		posResult.errmsg = "连接失败";
		CONNECTMODE mode = GetMode();
		CONNECTMODE defmode = CONNECTMODE.BLUETOOTH;
		// The caller's string is rewritten by ModelConnectInfo before connecting; in audio mode,
		// SetDevParams is then given this rewritten value, not the original.
		addr = ModelConnectInfo.getConnectAddress(addr);
		
		
		// bConnected first holds the raw link result; the handshake below can still turn it back
		// to false.
		if ((posResult.bConnected = MessageComm.connect(addr))) {
			
			if(GetMode() == CONNECTMODE.AUDIO)
			{
			
				// Audio links first send parameters parsed from the address, with a 1000 ms wait.
				// Only a CANCEL result aborts the connection; any other result, including a
				// timeout, goes on to the clock sync.
				MessageRecv msgrecv = SetDevParams(addr, 1000);
				if(msgrecv.getCommRet()== CommEnum.COMMRET.CANCEL){
					posResult.bConnected = false;
				}else {
					
					Date d = new Date();
					// The pattern yields exactly 14 digits, which is the field width GetDatetime
					// reads back. Locale.US keeps the digits ASCII whatever the device locale is.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
					String syncday = sdf.format(d);

					// The wait is 500*10 = 5000 ms. The link counts as connected only if the
					// exchange succeeds and the device status is 0; SetDatetime reports 0 when the
					// reply has no status byte.
					SetDateTimeResult setdateresult = SetDatetime(syncday, 500*10);
					if (setdateresult.commResult == COMMRET.NOERROR) {
						posResult.bConnected = setdateresult.bResult == 0;

					} else {
						posResult.bConnected = false;
					}
				} 
			}else {
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				String syncday = sdf.format(d);

				// Non-audio links skip the parameter step and only sync the clock, using the same
				// 5000 ms wait and success test.
				SetDateTimeResult setdateresult = SetDatetime(syncday, 500*10);
				if (setdateresult.commResult == COMMRET.NOERROR) {
					posResult.bConnected = setdateresult.bResult == 0;

				} else {
					posResult.bConnected = false;
				}
			}
			// A link that opened but failed the handshake is closed, so a half-ready connection is
			// never left open.
			if (!posResult.bConnected)
				disconnectPos();

		}

		if (GetMode() == CONNECTMODE.AUDIO) {
			// In audio mode, audioBpsBase is filled whether or not the connection succeeded, so
			// the caller can report it even on failure.
			posResult.audioBpsBase = MfAudioRecord.getBpsBase();

			if (!posResult.bConnected) {
				posResult.errmsg = "请确保已关闭音效，音量最大，允许录音";

				// The audio hint is replaced by a more specific message: an "Init not called" text
				// when no headset receiver exists, or an "unplugged" text when the headset is
				// absent.
				HeadsetPlugReceiver p = MfAudioTrack.headsetPlugReceiver;

				if (p == null)
					posResult.errmsg = "Controler.Init() 未调用";
				else if (!p.isHeadSetConnect)
					posResult.errmsg = "音频设备未插入";
			}
		}

		return posResult;
	}

 
	/**  
	 * 开启读卡器
	 * @param info     String: 订单信息
	 * @param amount   long: 交易金额，为0时不传金额
	 * @param timeout  int: 超时时间(s)，为0时使用60s
	 * @param opencardtypekey     OPENCARDTYPE:  开启类型
	 * @param ext_param   String  拓展参数
	 * @return OpenCardReaderResult
	 */
	public static OpenCardReaderResult OpenCardReader(String info,long amount, int timeout,OPENCARDTYPE opencardtypekey,String ext_param){
		MessageRecv msgrecv = null;
		
		MessageSend msgsend=new MessageSend(53537); 
 
		// Frame order is: open type byte, timeout byte, a fixed 0x01 byte, the length-prefixed
		// info and the length-prefixed amount.
		msgsend.Add( opencardtypekey.toByte());//开启类型
		
		// A timeout of 0 becomes 60 seconds. Only the low 8 bits are sent, so 200 goes out as 0xC8
		// and 300 wraps to 44.
		msgsend.Add((byte)(timeout==0 ? 60 : timeout));//超时时间
		
		msgsend.Add((byte)0x01);
 
 
		msgsend.AddLL(info);//描述信息
		
		// An amount of 0 is sent as an empty string; 1234 is sent as the text "1234".
		msgsend.AddLL(amount==0 ? "" :String.valueOf(amount));//金额
		
		
		
		// The wait is 100 s, since the device waits for a card to be presented.
		msgrecv = MessageComm.blue_comm_prc(msgsend,100000);
		
		OpenCardReaderResult rslt = new OpenCardReaderResult();
		rslt.commResult=msgrecv.getCommRet();
		
		if(rslt.commResult== COMMRET.NOERROR){
			byte code=msgrecv.readByte();
			// TIMEOVER is the fallback. A reply byte outside the enum, such as 0xFF read as -1,
			// throws inside the try and leaves TIMEOVER in place.
			rslt.cardType =SWIPECARDTYPE.TIMEOVER;
			try {
				rslt.cardType=SWIPECARDTYPE.values()[code];
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return rslt;
	
		
	}
	 
	
	
	
	/**
	 * 将固件传入设备
	 * @param isStart 升级状态 BEGIN / UPDATEING / END
	 * @param filesize 升级文件总长度或当前数据偏移
	 * @param buf 数据
	 * @param bufsize buf长度
	 * @return
	 */
	public static UpdatePosResult UpdatePos(UPDATESTATUS isStart, int filesize,
			byte[] buf, int bufsize) {
		MessageRecv msgrecv = null;
		// Frame order is: the status byte, an int that is the total size for BEGIN or the data
		// offset for chunks, and then the length-prefixed chunk.
		MessageSend msgsend = new MessageSend(7433);

		msgsend.Add(isStart.toByte());
		msgsend.Add(filesize);
		msgsend.AddLL(buf, bufsize);

		msgrecv = MessageComm.blue_comm_prc(msgsend, 10000);

		UpdatePosResult rslt = new UpdatePosResult();
		rslt.commResult = msgrecv.getCommRet();

		if (rslt.commResult == COMMRET.NOERROR) {
			// Reply order is: status byte, a 2-character result code, then 20 info bytes that
			// carry a digest for data chunks.
			rslt.resstatus = UPDATESTATUS.frombyte(msgrecv.readByte());

			rslt.rescode = UPDATERESCODE.fromString(msgrecv.readString(2));

			rslt.info = msgrecv.readBytes(20);

			// BEGIN and END frames, and empty chunks, count as successful as soon as the reply
			// arrives. A data chunk counts only if the SHA-1 digest of the bytes sent matches the
			// digest the device returned.
			if (isStart != UPDATESTATUS.UPDATEING || bufsize <= 0)
				rslt.bUpdateSucc = true;
			else {
				try {
					MessageDigest md = MessageDigest.getInstance("SHA");

					md.update(buf, 0, bufsize);
					byte[] hashhex = md.digest();
					if (Misc.memcmp(hashhex, rslt.info, hashhex.length) == 0)
						rslt.bUpdateSucc = true;

				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
					rslt.bUpdateSucc = false;
				}

			}

		}

		return rslt;
	}

	/**
	 * 升级设备
	 * @param prog
	 * @return
	 */
	public static UpdatePosResult UpdatePos(IUpdatePosProc prog) {
		UpdatePosResult ret = new UpdatePosResult();
		try {

			// The image is sent in chunks of at most 512 bytes, read from prog.
			byte[] buf = new byte[512];
			int rlen = 0, pos = 0, totalsize = 0;
			MessageDigest md = MessageDigest.getInstance("SHA");

			totalsize = prog.totalsize();
			// BEGIN announces the total size; the loop runs only if that reply was NOERROR and
			// SUCC.
			ret = UpdatePos(UPDATESTATUS.BEGIN, totalsize, null, 0);

			// The loop stops at the end of the data or at the first reply that is not NOERROR or
			// not SUCC. With 1300 bytes and full reads, chunks go at offsets 0, 512 and 1024, with
			// lengths 512, 512 and 276.
			while (pos < totalsize && ret.commResult == COMMRET.NOERROR
					&& ret.rescode == UPDATERESCODE.SUCC) {
				prog.UpdateProcess(pos, totalsize);

				rlen = prog.read(buf, 0, 512);

				// md collects the digest of the whole image while each chunk is also checked on
				// its own.
				md.update(buf, 0, rlen);
				ret = UpdatePos(UPDATESTATUS.UPDATEING, pos, buf, rlen);
				pos += rlen;

			}

			if (ret.commResult == COMMRET.NOERROR
					&& ret.rescode == UPDATERESCODE.SUCC) {
				// END carries the 20-byte digest of everything sent, so the device can check the
				// full image.
				byte[] hash = md.digest();
				ret = UpdatePos(UPDATESTATUS.END, 0, hash, hash.length);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// A read failure is reported as PARAMSERR. A missing SHA algorithm, by contrast,
			// returns whatever the last reply set.
			ret.commResult = COMMRET.PARAMSERR;
			ret.bUpdateSucc = false;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/** 获取终端时间
	 * 
	 * @return
	 */
	public static GetDateTimeResult GetDatetime() {
		MessageRecv msgrecv = null;
		MessageSend sdmsg = new MessageSend(7429);
		msgrecv = Trans(sdmsg);
		String reststr;
		GetDateTimeResult dateTimeResult = new GetDateTimeResult();

		dateTimeResult.commResult = msgrecv.getCommRet();

		if ((COMMRET.NOERROR == dateTimeResult.commResult)) {
			// The device time is a fixed 14-character string in the same yyyyMMddHHmmss shape that
			// SetDatetime sends.
			reststr = new String(msgrecv.readString(14));
			dateTimeResult.datetime = reststr;
		}

		return dateTimeResult;
	}

	/**
	 * 设置终端时间
	 * 
	 * @param datetime
	 *            14位的时间 格式为 yyyyMMddHHmmss
	 * @return
	 */

	public static SetDateTimeResult SetDatetime(String datetime) {
		// The default wait is 100000 ms; connectPos uses the two-argument form with a shorter
		// wait.
		return SetDatetime(datetime,100000);
	}
	
	
	public static SetDateTimeResult SetDatetime(String datetime,int timeout) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7428);

		msgsend.Add(datetime);
		// The manufacturer ID byte follows the date text, so the device receives the value set by
		// Init or SetManufacturerID.
		msgsend.Add(s_nManufacturerID);

		msgrecv = MessageComm.blue_comm_prc(msgsend, timeout);
		SetDateTimeResult setDateTimeResult = new SetDateTimeResult();

		setDateTimeResult.commResult = msgrecv.getCommRet(); 

		if (COMMRET.NOERROR == setDateTimeResult.commResult) {
			// A reply with no body counts as status 0 (success); otherwise the first byte is the
			// device status.
			if (msgrecv.isIndexEnd()) {
				setDateTimeResult.bResult=0;
			}
			else {
				byte c=msgrecv.readByte();
				setDateTimeResult.bResult = c;
			}
		}

		return setDateTimeResult;
	}

	/**
	 * 读取设备的信息
	 * 
	 * @return
	 */

	public static ReadPosInfoResult ReadPosInfo() {
		MessageRecv msgrecv = null;
		MessageSend sdmsg = new MessageSend(61697);
		msgrecv=Trans(sdmsg);

		ReadPosInfoResult info = new ReadPosInfoResult();
		info.commResult = msgrecv.getCommRet();

		if ((COMMRET.NOERROR == info.commResult)) {
			// The serial number is a fixed 15-character field, with padding removed by trim. It is
			// followed by the status byte, the type byte and three length-prefixed strings.
			info.sn = msgrecv.readString(15).trim();
			
			byte initStatus = msgrecv.readByte();
			
			// The raw status byte is mapped by UpayPub.convertPosStatus before it is stored.
			info.initStatus = UpayPub.convertPosStatus(initStatus);
			info.btype = msgrecv.readByte();
			info.posVer = msgrecv.readLLString(false);
			info.dataVer = msgrecv.readLLString(false);
			info.customInfo = msgrecv.readLLString(false);
		}

		return info; 
	}
	
	/**
	 * ReadPosInfo2 读取设备信息，终端SN号按变长格式读取
	 * @return
	 */
	public static ReadPosInfoResult ReadPosInfo2() {
		MessageRecv msgrecv = null;
		MessageSend sdmsg = new MessageSend(32776);
		msgrecv=Trans(sdmsg);

		ReadPosInfoResult info = new ReadPosInfoResult();
		info.commResult = msgrecv.getCommRet();

		if ((COMMRET.NOERROR == info.commResult)) {
			// Same reply layout as ReadPosInfo, except the serial number has a length prefix
			// instead of a fixed 15 characters.
			info.sn = msgrecv.readLLString(false).trim();
			byte initStatus = msgrecv.readByte();
			info.initStatus = UpayPub.convertPosStatus(initStatus);
			info.btype = msgrecv.readByte();
			info.posVer = msgrecv.readLLString(false);
			info.dataVer = msgrecv.readLLString(false);
			info.customInfo = msgrecv.readLLString(false);
		}
		return info; 
	}

	/**
	 * 关机复位
	 * 
	 * @return
	 */
	public static ResetPosResult ResetPos() {
		MessageRecv msgrecv = null;
		MessageSend sdmsg = new MessageSend(7432);

		// Uses a short 1500 ms wait; resetStatus is true only when the device answers 0.
		msgrecv = MessageComm.blue_comm_prc(sdmsg,1500);

		ResetPosResult respost = new ResetPosResult();
		respost.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == respost.commResult) {
			byte boff = msgrecv.readByte();
			respost.resetStatus = boff == 0;
		}

		return respost;
	}

	/**
	 * 发送自定义指令到刷卡器，请不要轻易使用此命令，不恰当使用很有可能导致通讯错误
	 * 
	 * @param request
	 *            要发送的控制指令 MessageSend= new MessageSend(cmd)
	 * @return MessageRecv 交易返回值
	 * 
	 */
	public static MessageRecv Trans(MessageSend request) {
		// Uses MessageComm's default timeout; operations that need a longer or shorter wait call
		// blue_comm_prc with their own value.
		return MessageComm.blue_comm_prc(request);

	}

	/**
	 * 读取 mcode tcode
	 * 
	 * @return
	 */

	public static GetMTCodeResult GetMTCode() {
		GetMTCodeResult rslt = new GetMTCodeResult();

		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(61954);

		msgrecv = Trans(msgsend);

		rslt.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == rslt.commResult) {
			// The reply holds two fixed-width text fields of 15 and 8 characters, read in that
			// order.
			rslt.mcode = new String(msgrecv.readString(15));
			rslt.tcode = new String(msgrecv.readString(8));
		}
		return rslt;
	}

	/**
	 * 设置 mcode tcode
	 * 
	 * @param mcode
	 * @param tcode
	 * @return
	 */
	public static SetMTCodeResult SetMTCode(String mcode, String tcode) {

		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(61953);

		msgsend.Add(mcode); 
		msgsend.Add(tcode); 

		msgrecv = Trans(msgsend);

		// Only the exchange result is reported; the reply body is not read.
		SetMTCodeResult result = new SetMTCodeResult();
		result.commResult = msgrecv.getCommRet();

		return result;
	}

	/**
	 * 读取磁条卡
	 * 
	 * @param readcardtrack
	 *            读取的磁道
	 * @param pantype
	 *            脱敏状态 PANMASK
	 * @return
	 */
	public static ReadMagcardResult ReadMagcard(READCARDTRACK readcardtrack,
			PANMASK pantype) {

		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(53538);

		msgsend.Add(readcardtrack.toByte());
		msgsend.Add(pantype.toByte());

		// The wait is 5000 ms, and the third argument is passed as 3.
		msgrecv = MessageComm.blue_comm_prc(msgsend, 5000, 3);

		return parse(msgrecv, pantype);
	}

	/**
	 * Public so that any MessageRecv carrying this reply layout can be decoded; panMask is copied
	 * to the result only when the read succeeded.
	 */
	public static ReadMagcardResult parse(MessageRecv msgrecv, PANMASK panMask) {
		ReadMagcardResult rslt = new ReadMagcardResult();

		rslt.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == rslt.commResult) {
			// A leading 0 means the card was read; on any other value, none of the card fields are
			// filled.
			rslt.readResult = (int) msgrecv.readByte() == 0;
			if (rslt.readResult) {
				rslt.panMask = panMask;

				rslt.sPan = msgrecv.readLLString(false);

				rslt.sExpData = msgrecv.readhex2asc(2);
				rslt.serviceCode = msgrecv.readBytes(3);

				// The two track lengths come before the track data they describe.
				rslt.track2Len = msgrecv.readByte();
				rslt.track3Len = msgrecv.readByte();

				rslt.sTrack2 = msgrecv.readLLString(true);
				// For manufacturer 0, each track string is cut to its stated length; a track2Len
				// of 37 keeps the first 37 characters.
				if (s_nManufacturerID == 0) {
					rslt.sTrack2 = rslt.sTrack2.substring(0, rslt.track2Len);
				}

				rslt.sTrack3 = msgrecv.readLLString(true);
				if (s_nManufacturerID == 0) {
					rslt.sTrack3 = rslt.sTrack3.substring(0, rslt.track3Len);
				}

				// 8 random bytes end the reply.
				rslt.randomdata = msgrecv.readBytes(8);
			}

		}

		return rslt;
	}

	/**
	 * 获取8字节随机数
	 * 
	 * @return GetRandomResult
	 */
	public static GetRandomResult GetRandomNum() {

		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(61698);

		msgrecv = Trans(msgsend);

		GetRandomResult result = new GetRandomResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			// The reply carries exactly 8 random bytes.
			result.randomNum = msgrecv.readBytes(8);
		}

		return result;
	}

	/**
	 * 计算MAC
	 * 
	 * @param macalg
	 *            算法模式
	 * @param pSource
	 *            需要计算的数据
	 * @param nSourceLegh
	 *            数据长度
	 * @return mac值与随机数 各8个字节
	 */
	public static CalMacResult CalMac(MACALG macalg, byte[] pSource,
			int nSourceLegh) {

		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(6690);

		// Frame order is: the algorithm byte, then the data with a length prefix, limited to
		// nSourceLegh bytes.
		msgsend.Add(macalg.toByte());
		msgsend.AddLL(pSource, nSourceLegh);

		msgrecv = Trans(msgsend);

		CalMacResult result = new CalMacResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			// The reply carries an 8-byte MAC followed by 8 random bytes.
			result.macvalue = msgrecv.readBytes(8);
			result.macrandom = msgrecv.readBytes(8);
		}

		return result;
	}
	 
	/**
	 * 读取刷卡器加密模块标识，20字节SN号及16字节padid
	 * 
	 * @return
	 */
	public static GetCSwiperKsnResult GetCSwiperKsn() {

		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(32775);

		msgrecv = Trans(msgsend);

		GetCSwiperKsnResult result = new GetCSwiperKsnResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			// The reply holds a 20-character serial number followed by a 16-character padid.
			result.sn = msgrecv.readString(20);
			result.padid = msgrecv.readString(16);
		}

		return result;
	}
	

	/**
	 * 使用密钥索引对数据计算加密
	 * @param src 需要加密的数据
	 * @param keyindex  密钥索引
	 * @return CalDataResult
	 * 
	 */
	public static CalDataResult CalData(byte[] src, byte[] keyindex) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(32769);

		// src is appended as raw bytes with no length prefix, while keyindex does carry one; the
		// reply is one length-prefixed block.
		msgsend.Add(src);

		msgsend.AddLL(keyindex);

		msgrecv = Trans(msgsend);
		CalDataResult result = new CalDataResult();

		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			result.dataBlock = msgrecv.readLLByte();
		}

		return result;
	}
	
	/**
	 * 计算PIN BLOCK
	 * @param info   Pin 数据
	 * @param nPinKeyIndex 密钥序列号
	 * @param szCardNO  卡号
	 * @param appCardNO 应用卡号如果有
	 * @param mode 模式 为1时先对info做异或掩码处理(会修改传入的数组)
	 * @return
	 */
	public static CalPinResult CalPin(byte[]info,int nPinKeyIndex,byte[] szCardNO,String appCardNO,int mode)
	{
		int i=0;

		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(6692);
		// The mode and the key index go first, each cut to one byte.
		msgsend.Add((byte) mode);
		msgsend.Add( (byte) nPinKeyIndex);
		
		if (mode == 1)
		{
			 byte[] mask=new byte[]{(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
			
			for (i=0; i<info.length; i++)
			{
				info[i] = (byte)(info[i] ^ mask[i%8]);
			}
		}
		
		
		// The PIN data, card number and application card number follow as three length-prefixed
		// fields.
		msgsend.AddLL( info);
		msgsend.AddLL( szCardNO);
		msgsend.AddLL( appCardNO);

		msgrecv = Trans(msgsend);

		CalPinResult result = new CalPinResult();

		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR==result.commResult) {
			// The device returns an 8-byte PIN block.
			result.pinBlock = msgrecv.readBytes(8);

		}

		return result;
	}

	/**
	 * 计算PIN BLOCK
	 * @param info   Pin 数据
	 * @param cardInfo 卡号信息
	 * @return
	 */
	public static CalPinResult CalPin(byte[]info,String cardInfo)
	{
		MessageRecv msgrecv = null;

		// A different command from the five-argument form, carrying only the PIN data and card
		// text as length-prefixed fields.
		MessageSend msgsend = new MessageSend(6691);
		msgsend.AddLL( info);
		msgsend.AddLL( cardInfo);

		msgrecv = Trans(msgsend);

		CalPinResult result = new CalPinResult();

		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR==result.commResult) {
			result.pinBlock = msgrecv.readBytes(8);
		}

		return result;
	}
	/**
	 * 按模式3计算PIN BLOCK
	 * @param sPin  明文密码
	 * @param nPinKeyIndex 密钥序列号
	 * @param appCardNo 应用卡号。如果有
	 * @param szCardNO   卡号
	 * @return CalPinResult
	 */
	public static CalPinResult CalPin_GTXY(String sPin,int nPinKeyIndex,String appCardNo,String szCardNO)
	{
		// The two card arguments are reordered to match CalPin's signature. Both strings are
		// encoded with the platform default charset, and mode 3 sends info without the XOR step.
		return CalPin(sPin.getBytes(),nPinKeyIndex,szCardNO.getBytes(),appCardNo,3);//按模式3进行加密和发送处理
	}
	/**
	 * 密码键盘输入
	 * @param inputpinpos 位置 
	 * @param nPinKeyIndex 密钥序列号
	 * @param cardno 卡号
	 * @return inputPinResult
	 */
	public static InputPinResult InputPin(byte inputpinpos,byte nPinKeyIndex,String cardno)
	{
		
		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(6689);

		msgsend.Add(inputpinpos);
		msgsend.Add(nPinKeyIndex);

		msgsend.AddLL( cardno);

		// The wait is 100 s, because the device waits for the user to type on its keypad.
		msgrecv = MessageComm.blue_comm_prc(msgsend, 100000);

		InputPinResult result = new InputPinResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			// A status of 0 means OK; any other value is treated as CANCEL, and the length and
			// block are then not read.
			result.keyType = msgrecv.readByte()==0?POSKEYTYPE.OK : POSKEYTYPE.CANCEL;

			if (result.keyType.equals(POSKEYTYPE.OK)) {
				result.pwdLen = msgrecv.readByte();
				// Manufacturer 13 returns a 16-byte PIN block; all other IDs return 8 bytes.
				if(s_nManufacturerID== 13)
				{
					result.pinBlock = msgrecv.readBytes(16);
				}else 
					result.pinBlock = msgrecv.readBytes(8);
			}
		}
		return result;
	}

	/**
	 * 装载主密钥
	 * 
	 * @param mainkeyencrypt
	 *            主密钥传输方式
	 * @param keyindex
	 *            主密钥索引
	 * @param mainkeytype
	 *            密钥类型
	 * @param lmkByte
	 *            主密钥
	 * @param lmkcheckvialByte
	 *            主密钥的校验值
	 * @param smkbyte
	 * 
	 * */
	public static LoadMainKeyResult LoadMainKey(MAINKEYENCRYPT mainkeyencrypt,
			KEYINDEX keyindex, MAINKEYTYPE mainkeytype, byte[] lmkByte, byte[] lmkcheckvialByte,byte []smkbyte) {
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		msgsend = new MessageSend(14882);

		// Three enum bytes are followed by the key, the check value and the smk, all appended as
		// raw bytes without length prefixes.
		msgsend.Add(mainkeyencrypt.toByte());
		msgsend.Add(keyindex.toByte());
		msgsend.Add(mainkeytype.toByte());
		msgsend.Add(lmkByte);
		msgsend.Add(lmkcheckvialByte);
		msgsend.Add(smkbyte);

		msgrecv = Trans(msgsend);

		LoadMainKeyResult result = new LoadMainKeyResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			byte code = msgrecv.readByte();
			// A status of 0 means the key was loaded.
			result.loadResult=code == 0x00 ? true: false;
		}

		return result;
	}
	/**
	 * 装载主密钥，返回4字节校验值
	 * @param mainkeyencrypt  主密钥传输方法
	 * @param keyindex 密钥索引
	 * @param mainkeytype 密钥类型
	 * @param lmkByte 主密钥
	 * @param smkbyte 主密钥加密密钥
	 * @param mackeyByte 不发送到设备
	 * @return LoadMainKeyResult
	 */
	public static LoadMainKeyResult LoadMainKey2(MAINKEYENCRYPT mainkeyencrypt,
			KEYINDEX keyindex, MAINKEYTYPE mainkeytype, byte[] lmkByte, byte[] smkbyte,byte []mackeyByte) {
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		// mackeyByte is accepted but never appended, so the device receives only the three enum
		// bytes, lmkByte and smkbyte.
		msgsend = new MessageSend(14885);

		msgsend.Add(mainkeyencrypt.toByte());
		msgsend.Add(keyindex.toByte());
		msgsend.Add(mainkeytype.toByte());
		msgsend.Add(lmkByte);
		msgsend.Add(smkbyte);

		msgrecv = Trans(msgsend);
		
		LoadMainKeyResult result = new LoadMainKeyResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			byte code = msgrecv.readByte();
			result.loadResult=code == 0x00 ? true: false;
			// Besides the status byte, the reply carries a 4-byte check value computed by the
			// device.
			byte []checkvalue = msgrecv.readBytes(4);
			result.checkvalue= checkvalue;
		}

		return result;
	}
	/**
	 * 装载--工作密钥
	 * 
	 * @param keyIndex
	 *            密钥索引
	 * @param workKeyType
	 *            密钥的组合使用情况
	 * @param key
	 *            密钥数据 SIGNALE为24字节，DOUBLE为40字节，DOUBLEMAG为60字节
	 * @param keylen
	 *            密钥长度
	 * @return
	 */
	public static LoadWorkKeyResult LoadWorkKey(KEYINDEX keyIndex,
			WORKKEYTYPE workKeyType, byte[] key, int keylen) {

		MessageSend msgsend = null;
		MessageRecv msgrecv = null;

		msgsend = new MessageSend(14883);
		int i = 0;
		int keytype;

		LoadWorkKeyResult ret = new LoadWorkKeyResult();

		byte[] working_pin = new byte[8];
		byte[] working_pin2 = new byte[8];
		byte[] pinlen = new byte[4];
		byte[] working_mac = new byte[8];
		byte[] working_mac2 = new byte[8];
		byte[] maclen = new byte[4];
		byte[] working_trd = new byte[8];
		byte[] working_trd2 = new byte[8];
		byte[] trdlen = new byte[4];

		// The layout of key depends on the type. SIGNALE is 24 bytes: pin 8, pin length 4, mac 8,
		// mac length 4. DOUBLE is 40 bytes, adding a second 8-byte half to both pin and mac.
		// DOUBLEMAG is 60 bytes, adding trd 8, trd2 8 and trd length 4. Any other keylen for these
		// types returns PARAMSERR before anything is sent.
		switch (workKeyType) {
		case SIGNALE:
			if (keylen != 24) {
				ret.commResult = COMMRET.PARAMSERR;
				return ret;
			}
			Misc.memcpy(working_pin, 0, key, i, 8);
			i += 8;
			Misc.memset(working_pin2, 0, 0, 8);
			Misc.memcpy(pinlen, 0, key, i, 4);
			i += 4;
			Misc.memcpy(working_mac, 0, key, i, 8);
			i += 8;
			Misc.memset(working_mac2, 0, 0, 8);
			Misc.memcpy(maclen, 0, key, i, 4);
			i += 4;
			Misc.memset(working_trd, 0, 0, 8);
			Misc.memset(working_trd2, 0, 0, 8);
			Misc.memset(trdlen, 0, 0, 4);
			keytype = 1;
			break;
			
		case DOUBLE:
			if (keylen != 40) {
				ret.commResult = COMMRET.PARAMSERR;
				return ret;
			}
		
			Misc.memcpy(working_pin, 0, key, i, 8);
			i += 8;
			Misc.memcpy(working_pin2, 0, key, i, 8);
			i += 8;
			Misc.memcpy(pinlen, 0, key, i, 4);
			i += 4;
			Misc.memcpy(working_mac, 0, key, i, 8);
			i += 8;
			Misc.memcpy(working_mac2, 0, key, i, 8);
			i += 8;
			Misc.memcpy(maclen, 0, key, i, 4);
			i += 4;
			Misc.memset(working_trd, 0, 0, 8);
			Misc.memset(working_trd2, 0, 0, 8);
			Misc.memset(trdlen, 0, 0, 4);
			keytype = 2;
			break;
			
		case DOUBLEMAG:
			if (keylen != 60) {
				ret.commResult = COMMRET.PARAMSERR;
				return ret;
			}
			Misc.memcpy(working_pin, 0, key, i, 8);
			i += 8;
			Misc.memcpy(working_pin2, 0, key, i, 8);
			i += 8;
			Misc.memcpy(pinlen, 0, key, i, 4);
			i += 4;
			Misc.memcpy(working_mac, 0, key, i, 8);
			i += 8;
			Misc.memcpy(working_mac2, 0, key, i, 8);
			i += 8;
			Misc.memcpy(maclen, 0, key, i, 4);
			i += 4;
			Misc.memcpy(working_trd, 0, key, i, 8);
			i += 8;
			Misc.memcpy(working_trd2, 0, key, i, 8);
			i += 8;
			Misc.memcpy(trdlen, 0, key, i, 4);
			i += 4;
			keytype = 2;
			break;
		// Other types leave every buffer as allocated and send keytype 1.
		default:
			keytype = 1;
			break;
		}

		// The frame always has the same shape: index, keytype and nine buffers of 8, 8, 4 bytes
		// per group. That is 60 key bytes whatever the type, with unused halves left as allocated.
		msgsend.Add(keyIndex.toByte());
		msgsend.Add((byte) keytype);
		msgsend.Add(working_pin);
		msgsend.Add(working_pin2);
		msgsend.Add(pinlen);
		msgsend.Add(working_mac);
		msgsend.Add(working_mac2);
		msgsend.Add(maclen);
		msgsend.Add(working_trd);
		msgsend.Add(working_trd2);
		msgsend.Add(trdlen);

		msgrecv = Trans(msgsend);

		ret.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == ret.commResult) {

			byte code = msgrecv.readByte();
			// A status of 0 means the work key was accepted.
			ret.loadResult=(code == 0x00) ? true : false;

		}
		return ret;
	}

	/**
	 * 装载工作密钥
	 * @param keyIndex 密钥索引
	 * @param workKeyType 工作密钥类型
	 * @param bMode 附加参数
	 * @param key1 密钥数据1
	 * @param key2 密钥数据2
	 * @param key3 密钥数据3
	 * @return LoadWorkKeyResult
	 */
	public static LoadWorkKeyResult LoadWorkKey2(KEYINDEX keyIndex,
			WORKKEYTYPE workKeyType, byte bMode, byte[] key1, byte[] key2, byte[] key3) {

		MessageSend msgsend = null;
		MessageRecv msgrecv = null;

		msgsend = new MessageSend(14886);

		LoadWorkKeyResult ret = new LoadWorkKeyResult();

		msgsend.Add(keyIndex.toByte());
		msgsend.Add(workKeyType.toByte());
		msgsend.Add(bMode);
		// The three keys go out as raw bytes without length prefixes, so their sizes must match
		// what the device expects for workKeyType; the wait is 10000 ms.
		msgsend.Add(key1);
		msgsend.Add(key2);
		msgsend.Add(key3);

		msgrecv = MessageComm.blue_comm_prc(msgsend, 10000);

		ret.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == ret.commResult) {

			byte code = msgrecv.readByte();
			ret.loadResult=(code == 0x00) ? true : false;

		}
		return ret;
	}

	/**
	 * 主密钥索引分配指令（MasterIndex）
	 * @param index 密钥索引
	 * @return 分配成功or失败
	 */
	public static SetKeyIndexResult SetKeyIndex(KEYINDEX index){

		MessageSend msgsend = null;
		MessageRecv msgrecv = null;

		msgsend = new MessageSend(14884);

		msgsend.Add(index.toByte());

		msgrecv = Trans(msgsend);
		SetKeyIndexResult result = new SetKeyIndexResult();

		result.commResult = msgrecv.getCommRet();
		if (COMMRET.NOERROR == result.commResult) {

			byte code = msgrecv.readByte();
			// A status of 0 means the index was assigned.
			result.setResult=(code == 0x00) ? true : false;

		}
		return result;

	}

	public static LoadKekResult LoadKek(KEKTYPE kektype, byte[] szkek ,byte[] szkekAck,byte[] szcheck){

		MessageSend msgsend = null;
		MessageRecv msgrecv = null;

		msgsend = new MessageSend(14881);

		// The KEK type byte is followed by three raw byte fields; a status of 0 means the load was
		// accepted.
		msgsend.Add(kektype.toByte());
		msgsend.Add(szkek);
		msgsend.Add(szkekAck);
		msgsend.Add(szcheck);

		msgrecv = Trans(msgsend);
		
		LoadKekResult result = new LoadKekResult();

		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {

			byte code = msgrecv.readByte();
			result.loadResult=(code == 0x00) ? true : false;

		}
		return result;
		

	}

	/**
	 * 获取当前连接方式
	 * 
	 * @return CONNECTMODE
	 */
	public static CONNECTMODE GetMode() {
		return MessageComm.getmode();
	}

	/**
	 * 开始EMV流程
	 * @param amount 交易金额
	 * @param otheramount 其他金额
	 * @return StartEmvResult
	 */
	
	public static StartEmvResult StartEmv(long amount, long otheramount,TRANSTYPE transtype,ECASHPERMIT ecashpermit,EMVEXECTYPE emvexectype,FORCEONLINE forceonline)
	{
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;

		msgsend = new MessageSend(7173);
		// Only FULL execution sends amount data; any other type sends an empty length-prefixed
		// block in its place.
		boolean isfull = emvexectype.equals(EMVEXECTYPE.FULL);
		
		if(isfull)
		{
		
			// The three TLVs take far fewer than 256 bytes. nOffset adds up the byte count
			// returned by each packTlv, so only the filled part is sent.
			byte[]emvdatabuf=new byte[256];
			
		
			//金额对齐12位
			String sAmount = Misc.fillstr(String.valueOf(amount),"0",12,0);
			// The amount is filled with '0' to 12 digits and packed into 6 BCD bytes; the other
			// amount is packed the same way.
			byte[] amountbcd=Misc.asc2hex(sAmount, 0, 12, 0);
	
			int nOffset=0;
			
		
		
			nOffset+=Misc.packTlv(emvdatabuf, nOffset,EMV_TAG_9F02_TM_AUTHAMNTN,EMV_TAG_9F02_TM_AUTHAMNTN.length,amountbcd,amountbcd.length);
		
		
			sAmount = Misc.fillstr(String.valueOf(otheramount),"0",12,0);
			amountbcd=Misc.asc2hex(sAmount, 0, 12, 0);
			
			nOffset+=Misc.packTlv(emvdatabuf, nOffset,EMV_TAG_9F03_TM_OTHERAMNTN,EMV_TAG_9F03_TM_OTHERAMNTN.length,amountbcd,amountbcd.length);
			
			// The SDK's transaction type is mapped by UpayPub to the one-byte value stored under
			// tag 9C.
			int tempdaigao2= UpayPub.get_emv_trans_type(transtype);
			
			byte  ctransdate=(byte)(tempdaigao2);
			
			byte[] transtype_tmp=new byte[]{ctransdate};
			nOffset+=Misc.packTlv(emvdatabuf, nOffset,EMV_TAG_9C_TM_TRANSTYPE,EMV_TAG_9C_TM_TRANSTYPE.length,transtype_tmp,1);
			
			msgsend.AddLL( emvdatabuf,nOffset);
		}else {
			msgsend.AddLL( "");
		}
		
		// Three flag bytes follow the TLV block in this fixed order.
		msgsend.Add(ecashpermit.toByte());//启动电子现金
		msgsend.Add(emvexectype.toByte());//支持类型
		msgsend.Add(forceonline.toByte());//强制联机
		
		Misc.Sleep(300);//停顿300毫秒后再发送指令
		// The wait is 100 s, and the third argument is passed as 1.
		msgrecv = MessageComm.blue_comm_prc(msgsend, 100000,1);//设置超时时间

		StartEmvResult startEmvResult = new StartEmvResult();
		startEmvResult.commResult = msgrecv.getCommRet();
		
		if (COMMRET.NOERROR == startEmvResult.commResult) {
			
			// The first reply byte is mapped through convertStartEmvResult; a second byte of 1
			// means an online PIN must be entered.
			byte result = msgrecv.readByte();
			startEmvResult.execResult = UpayPub.convertStartEmvResult(result);
			startEmvResult.onlinePinInput = msgrecv.readByte()==1;
			

		}

		return startEmvResult;

	}
	
	/**
	 * 读取EMV数据
	 * @param transtype 交易类型，决定读取的标签
	 * @return GetEmvDataResult
	 */
	public static GetEmvDataResult GetEmvData(TRANSTYPE transtype) {
		return GetEmvData(transtype, false);
	}

	public static GetEmvDataResult GetEmvData(TRANSTYPE transtype, boolean bReadCardInfo) {
		// The tag list comes from GetTags; a transaction type with no case there sends an empty
		// tag block.
		return GetEmvData(GetTags(transtype), bReadCardInfo);
	}

	public static GetEmvDataResult GetEmvData(List<byte[]> tagList) {
		return GetEmvData(tagList, false);
	}

	/**
	 * 读取EMV数据
	 * @param tagList 需要读取的标签
	 * @param bReadCardInfo 是否同时读取卡号、卡序号、二磁道及有效期
	 * @return GetEmvDataResult
	 */
	public static GetEmvDataResult GetEmvData(List<byte[]> tagList, boolean bReadCardInfo) {
		// The tags are joined into one block; for example 9F26 (2 bytes) and 95 (1 byte) give 3
		// bytes.
		int nTotalLen = 0;
		for (byte[] tag : tagList) {
			nTotalLen += tag.length;
		}
		byte[] tags = new byte[nTotalLen];
		int nOffset = 0;
		for (byte[] tag : tagList) {
			System.arraycopy(tag, 0, tags, nOffset, tag.length);
			nOffset += tag.length;
		}

		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7172);
		msgsend.AddLL(tags);

		// The wait is 5000 ms, and the third argument is passed as 3.
		msgrecv = MessageComm.blue_comm_prc(msgsend, 5000, 3);

		GetEmvDataResult result = new GetEmvDataResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			// Reply order is: the TLV block, a 2-byte data length, then 8 random bytes.
			result.tlvData = msgrecv.readLLByte();
			result.nDatalen = msgrecv.readshort();
			result.randomdata = msgrecv.readBytes(8);

			if (bReadCardInfo) {
				// Manufacturers other than 0 and 3 fetch card details with the dedicated
				// GetEmvICData command. IDs 0 and 3 ask for four tags again through GetEmvData,
				// with bReadCardInfo false, so the recursion stops after one level. In both paths,
				// a failed second read replaces commResult but keeps the tlvData from the first
				// read.
				if (s_nManufacturerID != 0 && s_nManufacturerID != 3) {
					GetEmvICDataResult icresult = GetEmvICData();
					result.commResult = icresult.commResult;
					if (COMMRET.NOERROR != result.commResult) {
						return result;
					}
					result.pansn = Misc.hex2asc(icresult.PANSN_5F34, icresult.PANSN_5F34.length * 2, 0, true);
					result.pan = Misc.hex2asc(icresult.PAN_5A, icresult.PAN_5A.length * 2, 0, true);
					result.track2 = Misc.hex2asc(icresult.TRACK2EQUDATA_57, icresult.TRACK2EQUDATA_57.length * 2, 0);
					result.expiredate = Misc.hex2asc(icresult.APPEXPIREDATE_5F24, icresult.APPEXPIREDATE_5F24.length * 2, 0, true);
				} else {
					List<byte[]> cardTags = new ArrayList<byte[]>();
					cardTags.add(EMV_TAG_5F34_IC_PANSN);
					cardTags.add(EMV_TAG_5A_IC_PAN);
					cardTags.add(EMV_TAG_57_IC_TRACK2EQUDATA);
					cardTags.add(EMV_TAG_5F24_IC_APPEXPIREDATE);
					GetEmvDataResult cardresult = GetEmvData(cardTags);
					result.commResult = cardresult.commResult;
					if (COMMRET.NOERROR != result.commResult) {
						return result;
					}
					try {
						// Each tag found sets its own field, and tags that are missing leave their
						// field unset.
						Vector<EmvTlvData> tlvs = new Vector<EmvTlvData>();
						Misc.unPackTlv(tlvs, cardresult.tlvData, cardresult.nDatalen);
						for (EmvTlvData tlv : tlvs) {
							if (tlv.isTag(EMV_TAG_5F34_IC_PANSN)) {
								result.pansn = tlv.datahex2asc();
							} else if (tlv.isTag(EMV_TAG_5A_IC_PAN)) {
								result.pan = tlv.datahex2asc();
							} else if (tlv.isTag(EMV_TAG_5F24_IC_APPEXPIREDATE)) {
								result.expiredate = tlv.datahex2asc();
							} else if (tlv.isTag(EMV_TAG_57_IC_TRACK2EQUDATA)) {
								result.track2 = tlv.datahex2asc();
							}
						}
					} catch (Exception e) {
						// 解析失败时保留已解析出的数据
					}
					// 卡片未返回有效期时从二磁道中提取
					result.expiredate = Track2Expiredate(result.expiredate, result.track2);
				}
			}
		}

		return result;
	}

	/**
	 * 读取IC卡的卡序号、卡号、二磁道等效数据及有效期
	 * @return GetEmvICDataResult
	 */
	public static GetEmvICDataResult GetEmvICData() {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(32772);

		// The wait is 3000 ms. The reply has four length-prefixed fields: card sequence number,
		// card number, track 2 equivalent data and expiry date.
		msgrecv = MessageComm.blue_comm_prc(msgsend, 3000, 3);

		GetEmvICDataResult result = new GetEmvICDataResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			result.PANSN_5F34 = msgrecv.readLLByte();
			result.PAN_5A = msgrecv.readLLByte();
			result.TRACK2EQUDATA_57 = msgrecv.readLLByte();
			result.APPEXPIREDATE_5F24 = msgrecv.readLLByte();
		}
		return result;
	}

	/**
	 * 根据EMV交易结果组装结果明细字符串
	 * @return 读取失败时返回空字符串
	 */
	public static String GetResultDetail() {
		// Asks for six tags in one read; a failed read makes the method return an empty string.
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(EMV_TAG_8A_TM_ARC);
		list.add(EMV_TAG_9F06_TM_AID);
		list.add(EMV_TAG_95_TM_TVR);
		list.add(EMV_TAG_9F27_IC_CID);
		list.add(EMV_TAG_9F02_TM_AUTHAMNTN);
		list.add(EMV_TAG_5F2A_TM_CURCODE);
		GetEmvDataResult emvresult = GetEmvData(list);
		String detail;
		if (emvresult.commResult == COMMRET.NOERROR) {
			byte[] tlvData = emvresult.tlvData;
			HashMap map = Misc.tlv2Map(tlvData, tlvData.length);
			String cardorg;
			// AID 以 A000000333 开头时为 "00"
			if (Misc.memcmp(Misc.getMapbytes(map, EMV_TAG_9F06_TM_AID), new byte[]{(byte)0xA0, 0x00, 0x00, 0x03, 0x33}, 5) == 0) {
				cardorg = "00";
			} else {
				// Any other AID prefix, including a missing one, gives "01".
				cardorg = "01";
			}
			String cid = Misc.hex2asc(Misc.getMapbytes(map, EMV_TAG_9F27_IC_CID));
			String status;
			// Status comes from the CID. "00" gives "1". "40" with bit 0x40 set in the fifth TVR
			// byte gives "2". Everything else gives "0".
			if (cid.equals("00")) {
				status = "1";
			} else {
				byte[] tvr = Misc.getMapbytes(map, EMV_TAG_95_TM_TVR);
				if (cid.equals("40") && (tvr[4] & 0x40) != 0) {
					status = "2";
				} else {
					status = "0";
				}
			}
			if (!status.equals("1") && !status.equals("2")) {
				// For status "0" the result is "61", the card group, "00", the amount as hex text
				// and the currency code without its first character. Amount bytes 00 00 00 00 12
				// 34 give "000000001234", and currency bytes 01 23 give "123".
				detail = "61" + cardorg + "00"
						+ Misc.hex2asc(Misc.getMapbytes(map, EMV_TAG_9F02_TM_AUTHAMNTN))
						+ Misc.hex2asc(Misc.getMapbytes(map, EMV_TAG_5F2A_TM_CURCODE)).substring(1);
			} else {
				// The two tag-8A values named here are compared as ASCII text; status "2" always
				// uses code "05".
				String prefix = "71" + cardorg;
				String arc = new String(Misc.getMapbytes(map, EMV_TAG_8A_TM_ARC));
				String code;
				if (status.equals("1")) {
					if (arc.equals("Z1")) {
						code = "11";
					} else if (arc.equals("Z3")) {
						code = "13";
					} else {
						code = "00";
					}
				} else {
					code = "05";
				}
				// For example, status "1", ARC "00", group "00", amount 000000001234 and currency
				// 0123 give "710000000000001234" + "123" + "1" + "0". The last character is "2"
				// only for status "2".
				detail = prefix + code
						+ Misc.hex2asc(Misc.getMapbytes(map, EMV_TAG_9F02_TM_AUTHAMNTN))
						+ Misc.hex2asc(Misc.getMapbytes(map, EMV_TAG_5F2A_TM_CURCODE)).substring(1)
						+ status
						+ (status.equals("2") ? "2" : "0");
			}
		} else {
			detail = "";
		}
		return detail;
	}

	/**
	 * IC卡AID管理
	 * @param action 操作类型
	 * @param aidData AID数据
	 * @return ICAidResult
	 */
	public static ICAidResult ICAidManage(ICAIDACTION action, byte[] aidData) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7170);

		// Frame order is: the action byte, then the AID data with a length prefix; aidLen is 0
		// when the reply block is null.
		msgsend.Add(action.toByte());
		msgsend.AddLL(aidData);

		msgrecv = Trans(msgsend);

		ICAidResult result = new ICAidResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			byte[] aid = msgrecv.readLLByte();
			result.aid = aid;
			result.aidLen = aid != null ? aid.length : 0;
		}
		return result;
	}

	/**
	 * IC卡公钥管理
	 * @param action 操作类型
	 * @param keyData 公钥数据
	 * @return ICPublicKeyResult
	 */
	public static ICPublicKeyResult ICPublicKeyManage(ICPUBLICKEYACTION action, byte[] keyData) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7169);

		// Frame order is: the action byte, then the key data with a length prefix; publicKeyLen is
		// 0 when the reply block is null.
		msgsend.Add(action.toByte());
		msgsend.AddLL(keyData);

		msgrecv = Trans(msgsend);

		ICPublicKeyResult result = new ICPublicKeyResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			byte[] publicKey = msgrecv.readLLByte();
			result.publicKey = publicKey;
			result.publicKeyLen = publicKey != null ? publicKey.length : 0;
		}
		return result;
	}

	/**
	 * 蜂鸣
	 * @return BeepResult
	 */
	public static BeepResult Beep(int nParam1, int nParam2, int nParam3, int nParam4) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7425);

		// Each of the four parameters is sent as a 2-byte field; only the exchange result is
		// reported.
		msgsend.AddInt2(nParam1);
		msgsend.AddInt2(nParam2);
		msgsend.AddInt2(nParam3);
		msgsend.AddInt2(nParam4);

		msgrecv = Trans(msgsend);

		BeepResult result = new BeepResult();
		result.commResult = msgrecv.getCommRet();
		return result;
	}

	/**
	 * 通讯测试，设备回送测试数据
	 * @param data 测试数据
	 * @param len 数据长度
	 * @param timeout 超时时间 单位 ms
	 * @return CommTestResult
	 */
	public static CommTestResult CommTest(byte[] data, int len, int timeout) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7434);

		// The device sends the data back, and the caller's timeout applies as given.
		msgsend.AddLL(data, len);

		msgrecv = MessageComm.blue_comm_prc(msgsend, timeout);

		CommTestResult result = new CommTestResult();
		result.commResult = msgrecv.getCommRet();

		if (COMMRET.NOERROR == result.commResult) {
			result.testdata = msgrecv.readLLByte();
		}
		return result;
	}

	/**
	 * 关机
	 * @param poweraction 操作类型
	 * @return PoweroffResult
	 */
	public static PoweroffResult PoweroffPos(POWERACTION poweraction) {
		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7435);

		msgsend.Add(poweraction.toByte());

		// Only the exchange result is reported; the reply body is not read.
		msgrecv = Trans(msgsend);

		PoweroffResult result = new PoweroffResult();
		result.commResult = msgrecv.getCommRet();
		return result;
	}

	/**
	 * 有效期为空时，从二磁道数据中分隔符 'D' 或 '=' 之后取4位作为有效期
	 * @param expiredate 有效期
	 * @param track2 二磁道数据
	 * @return 有效期
	 */
	public static String Track2Expiredate(String expiredate, String track2) {
		// Only fills a missing expiry, and only from a non-empty track 2. 'D' is searched before
		// '=', and the four characters after the separator are taken, so "1234D5678901" gives
		// "5678".
		if ((expiredate == null || expiredate.length() == 0) && track2 != null && track2.length() > 0) {
			int index = track2.indexOf("D");
			if (index == -1) {
				index = track2.indexOf("=");
			}
			if (index != -1) {
				index++;
				expiredate = track2.substring(index, index + 4);
			}
		}
		return expiredate;
	}

	public static ISwiper getISwiper() {
		return getISwiper(null);
	}

	public static ISwiper getISwiper(ISwiperMsg msg) {
		// A new BaseSwiper is built on every call; nothing is cached, and getISwiper() passes
		// null.
		return new BaseSwiper(msg);
	}

	public static void test(Context context, String params) {
		CommTestHelper.test(context, params);
	}

	
	public static boolean posConnected() 
	{
		return MessageComm.isConnected();
		
	}

	public static void disconnectPos()
	{
		MessageComm.disconnect();
	}

	
	public static MessageRecv SetDevParams(String addr ,int timeout) {

		MessageRecv msgrecv = null;
		MessageSend msgsend = new MessageSend(7594);

		Map<String, String> map = ModelConnectInfo.connectparse(addr);
		
		// The four fields come from the parsed address: leadingnumber as a short, with
		// ModelConnectInfo.defaultv[3] when absent; npacklen as a short; nfudu and termtype as
		// bytes. The last three default to 0 when absent. A non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		msgsend.Add((short) (map.containsKey("leadingnumber")?Integer.parseInt(map.get("leadingnumber")):ModelConnectInfo.defaultv[3]) );
		
		if(map.containsKey("npacklen") )
		{
			msgsend.Add((short)Integer.parseInt(map.get("npacklen")) );
		}
		else {
			msgsend.Add((short)0);
		}
		
		if(map.containsKey("nfudu") )
		{
			// The byte cast keeps only the low 8 bits, so "300" is sent as 44.
			msgsend.Add((byte) Integer.parseInt(  map.get("nfudu")) );
		}
		else 
		{
			msgsend.Add((byte)0);
		}
		
		
		if(map.containsKey("termtype") )
		{
			msgsend.Add((byte) Integer.parseInt(  map.get("termtype")) );
		}
		else 
		{
			msgsend.Add((byte)0);
		}
		
		
		
		msgrecv = MessageComm.blue_comm_prc(msgsend,timeout);
		// Returns the raw reply so the caller can check getCommRet; connectPos looks only for
		// CANCEL.
		return msgrecv;
	}
	
	
	  
	/**
	 * 设置设备参数
	* @param params
	* @return SetDeviceParamsResult 设置设备参数结果
	*/
	public static SetDeviceParamsResult SetDeviceParams(String params) 
	{
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		msgsend = new MessageSend(32770);
		// Frame order is: the byte 1, the short 0, then the parameter text with a length prefix.
		msgsend.Add( (byte)1);
		msgsend.Add( (short)0);
		msgsend.AddLL(params);
		msgrecv = Trans(msgsend);
		SetDeviceParamsResult result= new SetDeviceParamsResult();
		result.commResult = msgrecv.getCommRet();
		if (COMMRET.NOERROR == result.commResult) {
			byte code = msgrecv.readByte();
			// A status of 0 means the device accepted the parameters.
			result.bsucc= code == 0x00 ? true : false;
		}
		return result;
	}
	
	public static byte[] GetDeviceData() 
	{
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		msgsend = new MessageSend(32771);
		// Same command and fields as GetDeviceParams, the shorts 0 and 1024. It returns the
		// length-prefixed block only when the status is 0, and null on any other status or a
		// failed exchange.
		msgsend.Add(  (short)0);
		msgsend.Add(  (short)1024);
		msgrecv = Trans(msgsend);
		GetDeviceParamsResult result=new GetDeviceParamsResult();
		if (COMMRET.NOERROR == msgrecv.getCommRet()) {
			byte code = msgrecv.readByte();
			result.bsucc= code == 0x00 ? true : false;
			if(code == 0)
			return	msgrecv.readLLByte();
		}
		return null;
	}
	
	public static GetDeviceParamsResult GetDeviceParams() 
	{
		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		msgsend = new MessageSend(32771);
		msgsend.Add(  (short)0);
		msgsend.Add(  (short)1024);
		msgrecv = Trans(msgsend);
		GetDeviceParamsResult result=new GetDeviceParamsResult();
		result.commResult = msgrecv.getCommRet();
		if (COMMRET.NOERROR == result.commResult) {
			byte code = msgrecv.readByte();
			result.bsucc = (code ==0)?true:false;
			// The same reply body that GetDeviceData returns as bytes is read here as a string,
			// and it is read even when the status is not 0.
			String respres =msgrecv.readLLString(false);
			result.params = respres;
		}
		return result;
	}
	
	public static boolean GetDeviceData(short nOffset, byte[] bData) 
	{
		boolean ret = false;
			MessageSend msgsend = null;
			MessageRecv msgrecv = null;
			// Uses the same command code as SetDeviceParams, but with the caller's offset and raw
			// data. Returns true only if the exchange succeeds and the status byte is 0.
			msgsend = new MessageSend(32770);
			msgsend.Add( (byte)1);
			msgsend.Add(nOffset);
			msgsend.AddLL( bData);
			msgrecv = Trans(msgsend);		
			SetDeviceParamsResult result=new SetDeviceParamsResult();
			result.commResult = msgrecv.getCommRet();
			if (COMMRET.NOERROR == result.commResult) {
				byte code = msgrecv.readByte();
				ret = code == 0;
			}
		return ret;
	}
	
	public static EmvDealOnlineRspResult EmvDealOnlineRsp(boolean emvret, byte[]byteemv2,int emvlen) 
	{
		

		MessageSend msgsend = null;
		MessageRecv msgrecv = null;
		msgsend = new MessageSend(7174);
		
		// A true emvret is sent as 0x00 and false as 0x01; the host data follows with a length
		// prefix, limited to emvlen bytes.
		byte bemvret = (byte)(!emvret?0x01:0x00);
	
		
		msgsend.Add(bemvret);
		msgsend.AddLL(byteemv2,emvlen);
		
		// The wait is 20000 ms.
		msgrecv = MessageComm.blue_comm_prc(msgsend,20000);

		EmvDealOnlineRspResult result=new  EmvDealOnlineRspResult();
		result.commResult = msgrecv.getCommRet();
		if (COMMRET.NOERROR == result.commResult) {
			byte code = msgrecv.readByte();
			{
			
				EMVDEALONLINERSP temp =null ;
				// Codes 1 to 4 map to SUCC, GAC2_AAC, GOTOONLINE and REJECT; 0xEF maps to
				// GOTOSTRIPE, and anything else maps to FAIL.
				if ( code==0x01)
				{
					temp = 	EMVDEALONLINERSP.SUCC;
				}else if (code==0x02)//GAC2 AAC
				{
					temp = 	EMVDEALONLINERSP.GAC2_AAC;
				}
				else if (  code==0x03)
				{
					temp = 	EMVDEALONLINERSP.GOTOONLINE;
					
				}
				else if ( code==0x04) //拒绝
				{
					temp = 	EMVDEALONLINERSP.REJECT;
					
				}else if ((code&0xff)==0xef)//刷磁条
				{
					temp = 	EMVDEALONLINERSP.GOTOSTRIPE;
					
				}
				else//失败
				{
					temp = 	EMVDEALONLINERSP.FAIL;
				} 
				result.authResult = temp;
			}
		}else {
			// A failed exchange also yields FAIL, so callers must check commResult to tell a comm
			// error from a device decline.
			result.authResult=EMVDEALONLINERSP.FAIL;
		}
		return result;
	}

	/**
	 * 终止交易
	 * 
	 * @return EndEmvResult
	 *        
	 */
	public static EndEmvResult EndEmv()
	{
		MessageRecv msgrecv = null;

		MessageSend msgsend = new MessageSend(7175);


		// Only a 500 ms wait is given, and only the exchange result is reported.
		msgrecv = MessageComm.blue_comm_prc(msgsend,500);
		 EndEmvResult result=new EndEmvResult();
		result.commResult = msgrecv.getCommRet();
		
		return result;
	}
	
	
	public static void SetManufacturerID(int manuufacturerid) {
		
			// The value is cut to one byte. It is sent by SetDatetime and decides track trimming
			// (0), the PIN block length (13) and the card-detail path in GetEmvData (0 and 3).
			s_nManufacturerID=(byte)manuufacturerid;
	}
	
	public static byte s_nManufacturerID;

	public static Locale locale;
	 
	/**
	 * Writes one tag byte, one length byte and the characters of info, then returns the next free
	 * offset. For example, tag 4 with "03" writes 4 bytes. A null or empty info writes nothing and
	 * returns k unchanged; a length above 255 wraps when cast to a byte.
	 */
	private static int ecsn_tlv2_data(byte[] data, int k, byte tag, String info) {
		if(info==null || info.length()<=0)
			return k;
		data[k+0]=tag;
		data[k+1]=(byte)info.length();
		Misc.memcpy(data, k+2, info, info.length());	
		k=k+info.length()+2;
		return k;
	}
	/**
	 * Text TLV: tag, the length filled with '0' to three digits, then the value. Unlike
	 * ecsn_tlv2_data, a null or empty value still emits the bare tag.
	 */
	private static String comm_msg_pub_add_tlv(String tag, String info) {
		String buffer = tag;
		if(info==null || info.length()<=0)
			return buffer;
		buffer+=Misc.fillstr(info.length(),"0", 3, 0);
		buffer+=info;
		return buffer;
	}
	public static String Get59data(String venterSn) 
	{
		// The four fields are wrapped in a single "A2" TLV, then given a length prefix by
		// byte2LLxx, and the whole thing is returned as hex text.
		GetTusnInfoResult venterInfo =GetTusnInfo(venterSn);
		String buffer="";
		buffer+=(comm_msg_pub_add_tlv("01", "03"));			
		buffer+=(comm_msg_pub_add_tlv("02", venterInfo.tusn));
		buffer+=(comm_msg_pub_add_tlv("03", venterInfo.random));
		buffer+=(comm_msg_pub_add_tlv("04", venterInfo.sndata));
		buffer+=(comm_msg_pub_add_tlv("05", "V1.53   "));	
				
		buffer = comm_msg_pub_add_tlv("A2", buffer);
		
		byte[] bv = Misc.byte2LLxx(buffer.getBytes());					
		return Misc.hex2asc(bv);
	}
	public static GetTusnInfoResult GetTusnInfo(String venterSn) {
		GetTusnInfoResult rslt = new GetTusnInfoResult();
		MessageSend msgsend=new MessageSend(32779);
		msgsend.AddLL( venterSn);
		// The wait is 3000 ms; result fields are loaded only when the exchange succeeds.
		MessageRecv msg = MessageComm.blue_comm_prc(msgsend,3000);
		rslt.commResult=msg.getCommRet();
		
		if(rslt.commResult == COMMRET.NOERROR)
		{
			rslt.loadFromMessageRecv(msg);
		}
		return rslt;
	}
	
	public static String Get59dataPI(String venterSN)
	{

		GetTusnInfoResult venterInfo = GetTusnInfo(venterSN);

		   
		int ndatalen=0;
		byte[] data1=new byte[512];
		

		// Binary TLVs with tags 4 to 8 are packed into a 512-byte buffer; fields that are null or
		// empty are left out entirely.
		ndatalen=ecsn_tlv2_data(data1, ndatalen, (byte)4, "03");
		ndatalen=ecsn_tlv2_data(data1, ndatalen, (byte)5, venterInfo.tusn);
		ndatalen=ecsn_tlv2_data(data1, ndatalen, (byte)6, venterInfo.random);		
		ndatalen=ecsn_tlv2_data(data1, ndatalen, (byte)7, venterInfo.sndata);			
		ndatalen=ecsn_tlv2_data(data1, ndatalen, (byte)8, "V1.53   ");
		
		// "PI" + 3位长度 + 数据
		byte[] data2=new byte[5+ndatalen];
		
		// The result is "PI", ndatalen as three '0'-filled digits, and then the TLV bytes. For
		// example, 20 TLV bytes make 25 bytes, which become 50 hex characters.
		Misc.memcpy(data2, 0, "PI", 2);
		Misc.memcpy(data2, 2, Misc.fillstr(ndatalen,"0", 3, 0), 3);
		Misc.memcpy(data2, 5, data1,0,ndatalen);
		String field59= Misc.hex2asc(data2); 
		return field59;
	}
	
	
	public static ReadCardResult ReadCard(ReadCardParam readcardParam)
	{
 
		// onstep is published for the length of this exchange, so step callbacks from the
		// communication layer can reach the caller's listener.
		Controler.onstep = readcardParam.getOnSteplistener(); 
		MessageSend msgsend=new MessageSend(32777);
		// readcardParam writes its own fields into the message. The wait is the card timeout plus
		// 10 s, in milliseconds, so a 60 s card timeout gives 70000 ms.
		readcardParam.setMessageSend(msgsend);
		// 在读卡超时时间基础上多等待10秒
		MessageRecv msgrecv = MessageComm.blue_comm_prc(msgsend, (readcardParam.getCardTimeout() + 10) * 1000);
		
		ReadCardResult rslt = new ReadCardResult();
		rslt.commResult = msgrecv.getCommRet();
		
		if(rslt.commResult== COMMRET.NOERROR)
		{
			rslt.loadFromMessageRecv(msgrecv);
		}
		
		// The listener is cleared on a normal return, so later exchanges send no step callbacks.
		Controler.onstep = null;
		return rslt;
	}
	


/**
 * Returns a new list on each call, so callers may change it. The order of tags here is the order
 * they are sent in.
 */
public static List<byte[]>GetTags(TRANSTYPE transtype) {

	

		List<byte[]> list = new ArrayList<byte[]>();
		switch (transtype) {
		// EMV_SCRIPE asks for 11 tags, including the DF31 script result.
		case FUNC_EMV_SCRIPE:
			list.add(EMV_TAG_9F33_TM_CAP);
			list.add(EMV_TAG_95_TM_TVR);
			list.add(EMV_TAG_9F37_TM_UNPNUM);
			list.add(EMV_TAG_9F1E_TM_IFDSN);
			list.add(EMV_TAG_9F10_IC_ISSAPPDATA);
			list.add(EMV_TAG_9F26_IC_AC);
			list.add(EMV_TAG_9F36_IC_ATC);
			list.add(EMV_TAG_82_IC_AIP);
			list.add(EMV_TAG_DF31_IC_IISSCRIRES);
			list.add(EMV_TAG_9F1A_TM_CNTRYCODE);
			list.add(EMV_TAG_9A_TM_TRANSDATE);
			break;
		// TC asks for 20 tags, the same as the sale group minus 9F41.
		case FUNC_TC:
			list.add(EMV_TAG_9F26_IC_AC);
			list.add(EMV_TAG_9F27_IC_CID);
			list.add(EMV_TAG_9F10_IC_ISSAPPDATA);
			list.add(EMV_TAG_9F37_TM_UNPNUM);
			list.add(EMV_TAG_9F36_IC_ATC);
			list.add(EMV_TAG_95_TM_TVR);
			list.add(EMV_TAG_9A_TM_TRANSDATE);
			list.add(EMV_TAG_9C_TM_TRANSTYPE);
			list.add(EMV_TAG_9F02_TM_AUTHAMNTN);
			list.add(EMV_TAG_5F2A_TM_CURCODE);
			list.add(EMV_TAG_82_IC_AIP);
			list.add(EMV_TAG_9F1A_TM_CNTRYCODE);
			list.add(EMV_TAG_9F03_TM_OTHERAMNTN);
			list.add(EMV_TAG_9F33_TM_CAP);
			list.add(EMV_TAG_9F34_TM_CVMRESULT);
			list.add(EMV_TAG_9F35_TM_TERMTYPE);
			list.add(EMV_TAG_84_IC_DFNAME);
			list.add(EMV_TAG_9F09_TM_APPVERNO);
			list.add(EMV_TAG_9F1E_TM_IFDSN);
			list.add(EMV_TAG_9F63_TM_BIN);
			break;
		// These types share one set of 21 tags, which is the TC set plus 9F41.
		case FUNC_BALANCE:
		case FUNC_SALE:
		case FUNC_PREAUTH:
		case FUNC_EC_PURCHASE:
		case FUNC_EC_LOAD_CASH:
		case FUNC_EC_NOT_BIND_IN:
		case FUNC_EC_VOID_LOAD_CASH:
		case FUNC_BONUS_ALLIANCE:
		case FUNC_BONUS_IIS_SALE:
		case FUNC_INSTALMENT:
		case FUNC_EC_LOAD:
		case FUNC_QPBOC:
			list.add(EMV_TAG_9F26_IC_AC);
			list.add(EMV_TAG_9F27_IC_CID);
			list.add(EMV_TAG_9F10_IC_ISSAPPDATA);
			list.add(EMV_TAG_9F37_TM_UNPNUM);
			list.add(EMV_TAG_9F36_IC_ATC);
			list.add(EMV_TAG_95_TM_TVR);
			list.add(EMV_TAG_9A_TM_TRANSDATE);
			list.add(EMV_TAG_9C_TM_TRANSTYPE);
			list.add(EMV_TAG_9F02_TM_AUTHAMNTN);
			list.add(EMV_TAG_5F2A_TM_CURCODE);
			list.add(EMV_TAG_82_IC_AIP);
			list.add(EMV_TAG_9F1A_TM_CNTRYCODE);
			list.add(EMV_TAG_9F03_TM_OTHERAMNTN);
			list.add(EMV_TAG_9F33_TM_CAP);
			list.add(EMV_TAG_9F34_TM_CVMRESULT);
			list.add(EMV_TAG_9F35_TM_TERMTYPE);
			list.add(EMV_TAG_84_IC_DFNAME);
			list.add(EMV_TAG_9F41_TM_TRSEQCNTR);
			list.add(EMV_TAG_9F09_TM_APPVERNO);
			list.add(EMV_TAG_9F1E_TM_IFDSN);
			list.add(EMV_TAG_9F63_TM_BIN);
			break;
		// REVERSAL asks for only 5 tags; any type not listed returns an empty list.
		case FUNC_REVERSAL:
			list.add(EMV_TAG_95_TM_TVR);
			list.add(EMV_TAG_9F1E_TM_IFDSN);
			list.add(EMV_TAG_9F10_IC_ISSAPPDATA);
			list.add(EMV_TAG_9F36_IC_ATC);
			list.add(EMV_TAG_DF31_IC_IISSCRIRES);
			break;
		default:
			break;
		}

		return list;
	}
}
