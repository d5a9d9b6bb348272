package com.mobile.pos.lib.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;

import com.mobile.pos.lib.BLE.BleCallback;
import com.mobile.pos.lib.BLE.BleManager;
import com.mobile.pos.lib.Global.BluetoothUtils;
import com.mobile.pos.lib.Global.CryptoUtils;
import com.mobile.pos.lib.Global.Global;
import com.mobile.pos.lib.Global.PacketBuilder;
import com.mobile.pos.lib.Global.POSCharUtils;
import com.mobile.pos.lib.Socket.DeviceConnector;
import com.mobile.pos.lib.Socket.POSBleDevice;
import com.mobile.pos.lib.inter.BlueCallback;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PosBlueManager {
	
	public static PosBlueManager	instance;

	BlueCallback					callback;

	static Context					appContext;

	DeviceConnector					socketManager;

	BleManager						bleManager;

	private List<String>			pinList	= null;

	private List<String>			filterList	= null;

	private static SimpleDateFormat	dateTimeFormat	= new SimpleDateFormat(
			"yyMMddHHmmss");

	private static SimpleDateFormat	dateFormat	= new SimpleDateFormat("yyMMdd", Locale.US);

	private static SimpleDateFormat	timeFormat	= new SimpleDateFormat("HHmmss", Locale.US);

	List<POSBleDevice>				scannedDevices	= new ArrayList<POSBleDevice>();

	private BluetoothAdapter		bluetoothAdapter	= BluetoothAdapter.getDefaultAdapter();

	private boolean					isReceiverRegistered;

	boolean							isDiscovering	= false;

	boolean							isConnected		= false;

	private char					sequence		= 0;

	private byte[]					lastPacket	= null;

	POSBleDevice					connectedDevice;

	private int						bufferSize		= 256;

	private final String			tlvTags			= "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F349F359F1E849F099F41";

	boolean							isBle=false;

	BleCallback						bleCallback	= new BleCallbackImpl(this);
	
	boolean isConnecting=false;
	
	public PosBlueManager() {
		
	}
	
	/**
	 * @Description 双蓝牙为单例模式 传入Activity 和CallBack 每次调用必现传
	 * @return
	 * 			PosBlueManager
	 */
	public static PosBlueManager getInstance(Context context, BlueCallback callback) {
		
		if (PosBlueManager.instance != null && !PosBlueManager.instance.isBle
				&& PosBlueManager.instance.isReceiverRegistered) {
			PosBlueManager.instance.unregisterReceiver();
		}
		
		PosBlueManager.appContext = context;
		
		if (PosBlueManager.instance == null) {
			POSCharUtils.showLogD("POSBlueManager", "blueManager is null...");
			PosBlueManager.instance = new PosBlueManager();
			POSCharUtils.showLogD("POSBlueManager", "ble is "+PosBlueManager.instance.isBle);
			// 目前固定使用经典蓝牙
			PosBlueManager.instance.isBle = false;
			
			if (PosBlueManager.instance.isBle) {
				PosBlueManager.instance.bleManager = new BleManager(context);
				
			} else {
				PosBlueManager.instance.socketManager = new DeviceConnector();
			}
			
		}
		
		if(PosBlueManager.instance.isBle){
			
			PosBlueManager.instance.bleManager.setCallback(PosBlueManager.instance.bleCallback);
			
		}else
		{
			
			if(PosBlueManager.instance.isReceiverRegistered){
				
				PosBlueManager.instance.unregisterReceiver();
			}
			
			PosBlueManager.instance.isReceiverRegistered= true;
			
			PosBlueManager.instance.registerReceiver();
		}
		
		PosBlueManager.instance.callback=callback;
		return PosBlueManager.instance;
	}
	
	/**
	 *
	 * @Description 监听蓝牙事件
	 */
	private BroadcastReceiver receiver = new BluetoothEventReceiver(this);
	
	// 搜索超时后停止搜索
	Handler	handler	= new DiscoveryHandler(this);
	
	/**
	 * @Description 获取pinblock 原生加密
	 * @param byteOrASC
	 *            0或1 0ASC 1BYTE
	 * @param arithmetic
	 *            1DES ,2sm4
	 * @param PinText
	 *            PIN码
	 * @param timeout
	 *            超时时间
	 * @return 数据笔返回信息
	 */
	public Map<String, String> getPinBlock(int byteOrASC, int arithmetic, String PinText, int timeout) {
		
		POSCharUtils.showLogD("POSBlueManager", "getPinBlock...");
		Map<String, String> map = new HashMap<String, String>();
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		// 对应格式化换算成MAC读卡器算法
		int format = 0;
		
		if (byteOrASC == 1) {
			format = 1;
			
		}
		
		int algorithm = 0;
		
		if (arithmetic != 2) {
			algorithm = 1;
		}
		
		String amt = "";
		// 1算法des 0未设置算法 传入
		if (algorithm == 1) {
			amt = "000000000000";
			
		} else {
			amt = POSCharUtils.dealMoneyStr(PinText);
		}
		
		String req = encodeTlv("01", POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) timeout)));
		
		req += encodeTlv("02", POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) format)));
		
		req += encodeTlv("03", POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) algorithm)));
		
		req += encodeTlv("04", amt);
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x03, POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, timeout);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x03)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				int len = rev.length - 5;
				
				byte[] body = new byte[len];
				
				System.arraycopy(rev, 5, body, 0, len);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					return map;
				}
				
				map.putAll(resultMap);
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	private boolean checkResponse(Map<String, String> paramRe, byte[] revByte, char firstByte, char secondByte) {
		
		if (revByte != null) {
			//发送和返回数据小于5
			if (revByte.length == 2 && revByte[0]==0x30 && revByte[1] == 0x37) {
				paramRe.put("0000", "0002");
				return true;
			}
			
			if (revByte.length <= 5 || POSCharUtils.byte2char(revByte[0]) != 0x02) {
				return false;
			}
			
			byte tLenH = revByte[1];
			
			byte tLenL = revByte[2];
			
			byte itemFH = revByte[3];
			
			byte itemEH = revByte[4];
			
			POSCharUtils.showLogD("POSBlueManager", "id::"+POSCharUtils.showResult16Str(new byte[]{itemFH,itemEH}));
			
			if (POSCharUtils.byte2char(itemFH) != firstByte || POSCharUtils.byte2char(itemEH) != secondByte) {
				
				paramRe.put("0000", "0006");
				
				return true;
			}
			
			if (tLenH==0x30 && tLenL == 0x37) {
				paramRe.put("0000", "0002");
				return true;
			}else if(tLenH==0x30 && tLenL == 0x36){
				
				paramRe.put("0000", "0003");
				
				return true;
			}else if(tLenH==0x30 && tLenL == 0x39){

				paramRe.put("0000", "0005");
				
				return true;
			}
			
			return false;
			
		}else{
			paramRe.put("0000", "0001");
			
			return true;
		}
	}
	
	private boolean isOkResponse(byte[] revByte, char itemf, char iteme) {
		if (revByte != null && revByte.length >= 6) {
			
			byte itemFH = revByte[3];
			
			byte itemEH = revByte[4];
			
			POSCharUtils.showLogD("POSBlueManager", "id::"+POSCharUtils.showResult16Str(new byte[]{itemFH,itemEH}));
			
			if (POSCharUtils.byte2char(itemFH) != itemf
					|| POSCharUtils.byte2char(itemEH) != iteme) {
				
				return false;
			}
			
			byte a = revByte[1];
			
			byte b = revByte[2];
			
			POSCharUtils.showLogD("POSBlueManager", "id::"+POSCharUtils.showResult16Str(new byte[]{a,b}));
			
			if (POSCharUtils.byte2char(a) == 0x30
					&& POSCharUtils.byte2char(b) == 0x30) {
				
				return true;
			} else {
				
				return false;
			}
			
		} else {
			
			return false;
		}
	}
	
	/**
	 * @Description 获取去掉头尾的包体
	 * @param revByte
	 * 			完整的返回消息
	 * @return byte[]
	 * 			去掉头尾的数据包体
	 */
	private byte[] extractPayload(byte[] revByte) {
		int len = revByte.length - 5;
		
		byte[] body = new byte[len];
		
		System.arraycopy(revByte, 5, body, 0, len);
		
		return body;
	}
	
	/**
	 * @Description 获取map集合
	 * @param tlvList
	 *            用于存储tlv数据的list
	 * @param showResult
	 *            0不显示 1去除byte码显示 else 显示原始码
	 * @return Map<String, String>
	 *         封装好的数据笔返回信息的MAp集合
	 */
	private Map<String, String> toResultMap(ArrayList<TlvItem> tlvList, int showResult) {
		Map<String, String> map = null;
		
		if (tlvList == null) {
			return null;
		}
		
		map = new HashMap<String, String>();
		
		int size = tlvList.size();
		
		for (int i = 0; i < size; i++) {
			TlvItem item = tlvList.get(i);
			
			int len_tlen = item.getTagLength();
			
			char itemF = item.getTagFirst();
			
			char itemE = item.getTagSecond();
			
			int len_value = item.getValueLength();
			
			String value = "";
			
			if (showResult == 0) {
				value = new String(POSCharUtils.hexString2ByteArray(item.getValue()));
			} else if (showResult == 1) {
				value = new String(
						POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(item.getValue())));
			} else {
				value = item.getValue();
			}
			
			POSCharUtils.showLogD("POSBlueManager", "tLen::" + len_tlen + ">>>T::"
					+ Integer.toHexString(itemF) + ">>>T2::"
					+ Integer.toHexString(itemE) + ">>>L::" + len_value
					+ ">>>V::" + value);
			String tag = "";
			
			if (len_tlen == 1) {
				
				tag = POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + itemF));
				
			} else if (len_tlen == 2) {
				tag = POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray(itemF + "" + itemE));
				
			} else {
				
				continue;
			}
			
			map.put(tag, value);
		}
		
		return map;
	}
	
	public Map<String, String> addAid(int aidIndex, String aidKeyvalue) {
		POSCharUtils.showLogD("POSBlueManager", "addAID...");
		Map<String, String> map = new HashMap<String, String>();
		
		String req = "";
		
		req += encodeTlv("01", "0" + aidIndex);
		
		if (!Global.isEmpty(aidKeyvalue)) {
			req += encodeTlv("02", aidKeyvalue);
		}
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x08,
				POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x08)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x38) {
				
				map.put("0000", "0007");
				
				return map;
				
			} else if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		map.put("0000", "0001");
		
		return map;
	}
	
	/**
	 * @Description 数据笔指令 计算mac
	 * @param macNum
	 *            mac密钥索引
	 * @param macData
	 *            需要计算mac的数据
	 * @param type
	 *            算法 AAA算法或ansixx919
	 * @return MAP集合
	 */
	public Map<String, String> calcMac(int macNum, byte[] macData, boolean type) {
		
		POSCharUtils.showLogD("POSBlueManager", "calcMac...");
		Map<String, String> map = new HashMap<String, String>();
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		String data = POSCharUtils.showResult16Str(macData);
		
		nextSequence();
		
		String typeTlv = "";
		
		if (type) {
			typeTlv = POSCharUtils.showResult16Str(POSCharUtils
					.StringToByteArray("\0"));
			
		} else {
			
			typeTlv = POSCharUtils.showResult16Str(POSCharUtils
					.StringToByteArray("\1"));
		}
		
		String req = encodeTlv("01", data)
				+ encodeTlv("02", typeTlv);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 130, (char) 0x02,
				POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x02)) {
			return map;
		}
		
		if (rev.length > 5) {
			
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				map.putAll(resultMap);
				
				return map;
				
			} else if (rev[1] == 0x30 && rev[2] == 0x37) {
				
				map.put("0000", "0002");
				
				return map;
			}
			
		}
		
		map.put("0000", "0001");
		return map;
	}
	
	public Map<String, String> startCardSwipe(String amt, char cardtypes,
											  int timeOutConstant, int emvFlag) {
		return startCardSwipe(amt, cardtypes, timeOutConstant, emvFlag,
				(char) 0x81, (char) 0x00);
	}
	
	/**
	 * @Description 启动刷卡
	 * @param amt
	 *            金额
	 * @param cardtypes
	 *            刷卡检测
	 * @param timeOutConstant
	 *            超时时间
	 * @param emvFlag
	 *            EC标准位
	 * @param field1
	 *            fid第一位
	 * @param field2
	 *            fid第二位
	 * @return Map<String, String>
	 *         封装好数据笔返回信息的Map集合
	 */
	public Map<String, String> startCardSwipe(String amt, char cardtypes,
											  int timeOutConstant, int emvFlag, char field1, char field2) {
		POSCharUtils.showLogD("POSBlueManager", "startCSwipe...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		nextSequence();
		
		String cardtypestr = Integer.toString((int) cardtypes);
		
		int cardtypesstrlen = cardtypestr.length();
		
		if (cardtypesstrlen == 1) {
			
			cardtypestr = "0" + cardtypestr;
		} else if (cardtypesstrlen > 2) {
			
			cardtypestr = cardtypestr.substring(cardtypesstrlen - 2);
		}
		
		String cardtypesStr = encodeTlv("01", cardtypestr);
		
		String cardtypesTimeout = Integer.toHexString(timeOutConstant);
		
		int timeoutstrlen = cardtypesTimeout.length();
		
		if (timeoutstrlen == 1) {
			
			cardtypesTimeout = "0" + cardtypesTimeout;
		} else if (timeoutstrlen > 2) {
			
			cardtypesTimeout = cardtypesTimeout.substring(timeoutstrlen - 2);
		}
		
		cardtypesStr += encodeTlv("02", cardtypesTimeout);
		
		cardtypesStr += encodeTlv("03", POSCharUtils.dealMoneyStr(amt));
		
		cardtypesStr += encodeTlv("04",
				dateTimeFormat.format(new Date()));
		
		String emvStandard = "01";
		
		if (emvFlag == 2) {
			emvStandard = "00";
		}
		
		cardtypesStr += encodeTlv("05", emvStandard);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, field1, field2,
				POSCharUtils.hexString2ByteArray(cardtypesStr), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, timeOutConstant + 10);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, field1, field2)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 1);
				
				if (resultMap == null) {
					
					return map;
				}
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		return map;
	}

	/**
	 * @Description 原生加密数据笔获取 pinblock
	 * @param PANData
	 *            8个字节DES 16个字节SM4
	 * @param timeout
	 *            超时时间
	 * @return Map<String, String>
	 */
	public Map<String, String> getPinBlockWithData(byte[] PANData, int timeout) {
		POSCharUtils.showLogD("POSBlueManager", "getPinBlock...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		String req = encodeTlv("01", POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) timeout)));
		
		req += encodeTlv("02", POSCharUtils.showResult16Str(PANData));
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x04, POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x04)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				map.putAll(resultMap);
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public boolean updateKey(int kekIndex, String kek, String pinKey,
			String macKey, byte[] reserved) {
		if (!isConnected)
			return false;
		
		nextSequence();
		
		String data = encodeTlv("01", kek);
		
		data += encodeTlv("02", pinKey);
		
		data += encodeTlv("03", macKey);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x01,
				POSCharUtils.hexString2ByteArray(data), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		return isOkResponse(rev,(char) 0x82, (char) 0x01);
	}
	
	public boolean loadWorkingKey(int keyNo, byte[] keyData, byte[] reserved) {
		if (!isConnected)
			return false;
		
		if (keyData == null)
			return false;
		
		nextSequence();
		
		String data = encodeTlv("01", POSCharUtils.showResult16Str(keyData));
		
		data += encodeTlv("02", POSCharUtils.showResult16Str(POSCharUtils
				.StringToByteArray("" + (char) keyNo)));
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x00,
				POSCharUtils.hexString2ByteArray(data), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		return isOkResponse(rev, (char) 0x82, (char) 0x00);
	}
	
	public boolean updateHardware() {
		POSCharUtils.showLogD("POSBlueManager", "updateHardware...");
		if (!isConnected)
			return false;

		nextSequence();

		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x06,
				null, (char) 0x03);

		byte[] rev = sendAndReceive(lastPacket, 0);

		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));

		return isOkResponse(rev, (char) 0x83, (char) 0x06);
	}
	
	public boolean setDateTime(String time) {
		POSCharUtils.showLogD("POSBlueManager", "setDataTime...");
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x00,
				POSCharUtils.hexString2ByteArray(encodeTlv("01",
						POSCharUtils.showResult16Str(time.getBytes()))),
				(char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		return isOkResponse(rev, (char) 0x83, (char) 0x00);
	}
	
	public boolean loadOrderBatch(String len1, String dataPacket) {
		POSCharUtils.showLogD("POSBlueManager", "loadOrderBatch...");
		Map<String, String> map = new HashMap<String, String>();
		if (!isConnected) {
			map.put("0000", "0004");
			return false;
		}
		
		nextSequence();
		
		String data = encodeTlv("01", len1);
		
		data += encodeTlv("02", dataPacket);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x09,
				POSCharUtils.hexString2ByteArray(data), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		return isOkResponse(rev, (char) 0x83, (char) 0x09);
	}
	
	public Map<String, String> addAidWithValue(int index, String aidKeyvalue) {
		POSCharUtils.showLogD("POSBlueManager", "addAID...");
		Map<String, String> map = new HashMap<String, String>();
		
		String req = "";
		
		req += encodeTlv("01", "0" + index);
		
		if (aidKeyvalue != null && !"".equals(aidKeyvalue)) {
			req += encodeTlv("02", aidKeyvalue);
		}
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x07,
				POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x07)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x38) {
				
				map.put("0000", "0007");
				
				return map;
				
			} else if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		map.put("0000", "0001");
		return map;
	}
	
	public boolean cancelTrans() {
		POSCharUtils.showLogD("POSBlueManager", "cancelTrans");
		if (!isConnected) {
			return false;
		}
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 131, (char) 0x07,
				null, (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = socketManager.sendAndReceiveDirect(lastPacket, 5);
		
		POSCharUtils.showLogD("POSBlueManager", "revBytes::" + POSCharUtils.showResult16Str(rev));
		
		if (rev == null) {
			return false;
		}
		
		byte[] verifyReVBytes = decryptResponse(rev);
		
		if (verifyReVBytes == null) {
			return false;
		}
		
		POSCharUtils.showLogD("POSBlueManager", "verifyReVBytes>>>revBytes::" + POSCharUtils.showResult16Str(verifyReVBytes));
		
		return isOkResponse(verifyReVBytes, (char) 0x83, (char) 0x07);
	}
	
	public boolean sendString(String byteStr) {
		
		if (!isConnected) {
			return false;
		}
		
		nextSequence();
		
		String data = POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray(byteStr));
		
		String req = encodeTlv("01", data);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 131, (char) 0x08,
				POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		return isOkResponse(rev, (char) 131, (char) 0x08);
	}
	
	public Map<String, String> dealPbocTrans(int transType, String transAmount) {
		POSCharUtils.showLogD("POSBlueManager", "dealPBOCStandTrans...");
		
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		String dateStr = dateFormat.format(new Date());
		
		String timeStr = timeFormat.format(new Date());
		
		String tag9CValue = "";
		
		String tag9FvalueStr = "";
		
		String customTlvStr = tlvTags;
		
		if (transType == 4) {
			tag9FvalueStr = "000000000000";
			
			tag9CValue = "31";
			
		} else if (transType == 2) {
			
			tag9FvalueStr = POSCharUtils.dealMoneyStr(transAmount);
			
			tag9CValue = "00";
			
		} else if (transType == 3) {
			tag9FvalueStr = POSCharUtils.dealMoneyStr(transAmount);
			
			tag9CValue = "20";
			
		} else {
			tag9FvalueStr = "";
			
			tag9CValue = "";
			
			customTlvStr = "";
		}
		
		String req_transDate = "";
		
		if (dateStr != null && !"".equals(dateStr)) {
			
			req_transDate = encodeTlv("9A", dateStr);
		}
		
		String req_transTime = "";
		
		if (timeStr != null && !"".equals(timeStr)) {
			
			req_transTime = encodeTlv("9F21", timeStr);
		}
		
		String req_tag9F02 = "";
		
		if (tag9FvalueStr != null && !"".equals(tag9FvalueStr)) {
			
			req_tag9F02 = encodeTlv("9F02", tag9FvalueStr);
		}
		
		String tlvStr = req_transDate + req_transTime + req_tag9F02
				+ encodeTlv("9F03", "000000000000");
		
		if ("".equals(tag9CValue)) {
			tlvStr += "";
			
		} else {
			tlvStr += encodeTlv("9C", tag9CValue);
		}
	
		tlvStr += 	encodeTlv("DF7C", "01") +
					encodeTlv("DF70", "00") +
					encodeTlv("DF71", "06") +
					encodeTlv("DF72", "01") +
					encodeTlv("DF73", "00");
		
		if ("".equals(customTlvStr)) {
			tlvStr += "";
		} else {
			
			tlvStr += encodeTlv("DF35", customTlvStr);
		}
		
		POSCharUtils.showLogD("POSBlueManager", "tlvStr::" + tlvStr);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x81, (char) 0x02,
				POSCharUtils.hexString2ByteArray(encodeTlv("01", tlvStr)), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x81, (char) 0x02)) {
			return map;
		}
		
		if (rev.length > 5) {
			
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public boolean deleteInitData() {
		POSCharUtils.showLogD("POSBlueManager", "deleteInitData...");
		if (!isConnected)
			return false;
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x05,
				null, (char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + rev);
		
		return isOkResponse(rev, (char) 0x83, (char) 0x05);
	}
	
	public Map<String, String> dealPbocCardTrans(int transCardType, String amt) {
		POSCharUtils.showLogD("POSBlueManager", "dealPBOCStandTrans...");
		Map<String, String> map = new HashMap<String, String>();
		
		String dateStr = dateFormat.format(new Date());
		
		String timeStr = timeFormat.format(new Date());
		
		String tag9CValue = "";
		
		String tag9FvalueStr = "";
		
		String customTlvStr = tlvTags;
		
		if (transCardType == 4) {
			tag9FvalueStr = "000000000000";
			
			tag9CValue = "31";
			
		} else if (transCardType == 2) {
			
			tag9FvalueStr = POSCharUtils.dealMoneyStr(amt);
			
			tag9CValue = "00";
			
		} else if (transCardType == 3) {
			tag9FvalueStr = POSCharUtils.dealMoneyStr(amt);
			
			tag9CValue = "20";
			
		} else {
			tag9FvalueStr = "";
			
			tag9CValue = "";
			
			customTlvStr = "";
		}
		String req_transDate = "";
		
		if (dateStr != null && !"".equals(dateStr)) {
			
			req_transDate = encodeTlv("9A", dateStr);
		}
		
		String req_transTime = "";
		
		if (timeStr != null && !"".equals(timeStr)) {
			
			req_transTime = encodeTlv("9F21", timeStr);
		}
		
		String req_tag9F02 = "";
		
		if (tag9FvalueStr != null && !"".equals(tag9FvalueStr)) {
			
			req_tag9F02 = encodeTlv("9F02", tag9FvalueStr);
		}
		
		String tlvStr = req_transDate + req_transTime + req_tag9F02
				+ encodeTlv("9F03", "000000000000");
		
		if ("".equals(tag9CValue)) {
			tlvStr += "";
			
		} else {
			// 交易类型
			tlvStr += encodeTlv("9C", tag9CValue);
		}
		
		tlvStr += encodeTlv("DF7C", "01") +
				encodeTlv("DF70", "00") +
				encodeTlv("DF71", "06") +
				encodeTlv("DF72", "01") +
				encodeTlv("DF73", "00");
		if ("".equals(customTlvStr)) {
			tlvStr += "";
		} else {
			
			tlvStr += encodeTlv("DF35", customTlvStr);
		}
		
		POSCharUtils.showLogD("POSBlueManager", "tlvStr::" + tlvStr);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x81, (char) 0x04,
				POSCharUtils.hexString2ByteArray(encodeTlv("01", tlvStr)), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x81, (char) 0x04)) {
			return map;
		}
		
		if (rev.length > 5) {
			
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(toResultMap(tlvItemList, 2));
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public boolean disconnectDevice() {
		POSCharUtils.showLogD("BlueManager", "disconnectDevice...");
		if (!isBle) {
			return socketManager.disconnect();
			
		} else {
			
			isConnected = false;
			
			if (connectedDevice == null)
				bleManager.disconnect(null);
			else
				bleManager.disconnect(connectedDevice.getAddress());
			return true;
		}
	}
	
	public Map<String, String> getField59() {
		POSCharUtils.showLogD("POSBlueManager", "get59...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x82, (char) 0x06,
				null, (char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x82, (char) 0x06)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 1);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public Map<String, String> getBatteryStatus() {
		POSCharUtils.showLogD("POSBlueManager", "getBatteryStatus...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x03, null, (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x83, (char) 0x03)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 1);
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public Map<String, String> getCardNumber() {
		POSCharUtils.showLogD("POSBlueManager", "getCardNumber...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		nextSequence();
		
		String req = "";
		
		String type = "06";
		
		req += encodeTlv("01", type);
		
		String track = "00000000ffffff000000";
		
		req += encodeTlv("02", track);
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x81, (char) 0x01,
				POSCharUtils.hexString2ByteArray(req), (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x81, (char) 0x01)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public POSBleDevice getConnectedDevice() {
		
		if (isConnected) {
			return connectedDevice;
		} else {
			return null;
		}
		
	}
	
	public Map<String, String> getDateTime() {
		POSCharUtils.showLogD("POSBlueManager", "getDateTime...");
		
		Map<String, String> map = new HashMap<String, String>();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x01,
				null, (char) 0x03);
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x83, (char) 0x01)) {
			return map;
		}
		
		if (rev.length > 5) {
			
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(resultMap);
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	/**
	 * @Description 获取设备信息(osParameter SN)
	 * @return map
	 * 	os_version  
	 * 	SN
	 */
	public Map<String, String> getDeviceInfo() {
		POSCharUtils.showLogD("POSBlueManager", "getDeviceInfo...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			
			return map;
		}
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket((char) 0x02, (char) 0x83, (char) 0x02,
				null, (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x83, (char) 0x02)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				String name = new String(
						POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(resultMap.get("01"))));
				
				String SN = new String(POSCharUtils.ByteToCharArray(
						POSCharUtils.hexString2ByteArray(resultMap.get("02"))));
				
				String deviceID = new String(
						POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(resultMap.get("03"))));
				
				String bmp = new String(
						POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(resultMap.get("04"))));
				
				String type = new String(
						POSCharUtils.ByteToCharArray(POSCharUtils.hexString2ByteArray(resultMap.get("06"))));
				
				StringBuffer sb = new StringBuffer();
				
				int charlen = type.length();
				
				char ab = 0xff;
				
				for (int i = 0; i < charlen; i++) {
					char tempchar = type.charAt(i);
					
					if (tempchar == ab) {
						continue;
					}
					sb.append("" + tempchar);
				}
				
				resultMap.put("01", name);
				
				resultMap.put("02", SN);
				
				resultMap.put("03", deviceID);
				
				resultMap.put("04", bmp);
				
				resultMap.put("06", sb.toString().substring(0, sb.length()));
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public Map<String, String> getOrderBatch() {
		POSCharUtils.showLogD("POSBlueManager", "getOrderBatch...");
		Map<String, String> map = new HashMap<String, String>();
		
		if (!isConnected) {
			map.put("0000", "0004");
			return map;
		}
		
		nextSequence();
		
		lastPacket = PacketBuilder.buildPacket('\u0002', (char) 0x83, (char) 0x0A,
				null, (char) 0x03);
		
		POSCharUtils.showLogD("POSBlueManager", "send::" + POSCharUtils.showResult16Str(lastPacket));
		
		byte[] rev = sendAndReceive(lastPacket, 0);
		
		POSCharUtils.showLogD("POSBlueManager", "receiveRes::" + POSCharUtils.showResult16Str(rev));
		
		if (checkResponse(map, rev, (char) 0x83, (char) 0x0A)) {
			return map;
		}
		
		if (rev.length > 5) {
			if (rev[1] == 0x30 && rev[2] == 0x30) {
				
				map.put("0000", "0000");
				
				byte[] body = extractPayload(rev);
				
				ArrayList<TlvItem> tlvItemList = POSCharUtils.praseTLVStr(body);
				
				if (tlvItemList == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				Map<String, String> resultMap = toResultMap(tlvItemList, 2);
				
				if (resultMap == null) {
					map.put("0000", "0001");
					
					return map;
				}
				
				map.putAll(resultMap);
				
				return map;
			}
		}
		
		map.put("0000", "0001");
		
		return map;
	}
	
	public int removeBondedDevices() {
		try {
			Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
			
			if (devices.size() > 0) {
				
				for (BluetoothDevice device : devices) {
					
					BluetoothUtils.removeBond(device.getClass(), device);
				}
			}
			POSCharUtils.showLog("POSBlueManager", "绑定设备的个数：" + devices.size());
			
			return devices.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * @Description 发送指令接收解密
	 * @param bytes 发送的数据
	 * @param timeout 超时时间
	 * @return 解密数据
	 */
	private byte[] sendAndReceive(byte[] bytes, int timeout) {
		
		if (timeout <= 0) {
			
			timeout = 30;
		}
		
		if (bytes != null) {
			POSCharUtils.showLogD("POSBlueManager", "sendBytes::" + POSCharUtils.showResult16Str(bytes));
		} else {
			POSCharUtils.showLogE("POSBlueManager", "sendBytes is null...");
		}
		byte[] rev = null;
		if (!isBle) {
			rev = socketManager.sendAndReceive(bytes, timeout);
			
		} else {
			
			rev = bleManager.sendAndReceive(bytes, timeout);
		}
		if (rev == null) {
			return null;
		}
		if (rev.length==2) {
			if (rev[0] == 0x30 && rev[1] == 0x37) {
				return rev;
			}
		}
		POSCharUtils.showLogD("POSBlueManager", "revBytes::" + POSCharUtils.showResult16Str(rev));
		
		byte[] verifyReVBytes = decryptResponse(rev);
		
		POSCharUtils.showLogD("POSBlueManager", "verifyReVBytes>>>revBytes::" + POSCharUtils.showResult16Str(verifyReVBytes));
		
		return verifyReVBytes;
		
	}
	
	/**
	 * @Description 数据笔指令解密
	 * @param rev 数据笔返回密文
	 * @return 解密数据
	 */
	private byte[] decryptResponse(byte[] rev) {
		
		if (rev == null) {
			return null;
		}
		
		byte[] verifyReVBytes = null;
		
		try {
			byte lenH = rev[1];
			byte lenL = rev[2];
			
			POSCharUtils.showLogD("POSBlueManager", "lenH::" + (int) POSCharUtils.byte2char(lenH) + ">>>lenL::"
							+ (int) POSCharUtils.byte2char(lenL));
			
			int dataLen = (POSCharUtils.byte2char(lenH) << 8)
					+ POSCharUtils.byte2char(lenL);
			
			POSCharUtils.showLogD("POSBlueManager", "dataLen::" + dataLen);
			
			byte[] datab = new byte[dataLen + 4];
			
			System.arraycopy(rev, 1, datab, 0, dataLen + 4);
			
			if (!POSCharUtils.checkOutStr_XOR(new String(POSCharUtils.ByteToCharArray(datab)))) {
				
				POSCharUtils.showLogD("POSBlueManager", "LRC 校验失败...");
				
				return null;
			}
			
			byte[] data = new byte[dataLen];
			
			System.arraycopy(rev, 3, data, 0, dataLen);

			byte[] decryptData = CryptoUtils.decrypt(POSCharUtils.hexString2ByteArray(PacketBuilder.dataKey), data);

			POSCharUtils.showLogI("POSBlueManager", "decryptData:"+ POSCharUtils.showResult16Str(decryptData));
			
			if (decryptData == null) {
				POSCharUtils.showLogD("POSBlueManager", "data数据解密失败");
				return null;
			}
			
			byte[] randomReEncryty = Global.subByte(decryptData, 0, 8);
			
			String threeBytesRdom = POSCharUtils.showResult16Str(CryptoUtils.encrypt(
					POSCharUtils.hexString2ByteArray(PacketBuilder.checkKey),
					randomReEncryty));
			
			byte[] randomStr = Global.subByte(decryptData, 8, 4);
			
			String randomCk = POSCharUtils.showResult16Str(randomStr);
			
			if (threeBytesRdom == null || threeBytesRdom.length() < 8) {
				POSCharUtils.showLogD("POSBlueManager", "随机数加密失败");
				return null;
			}
			
			threeBytesRdom = threeBytesRdom.substring(0, 8);
			
			if (!threeBytesRdom.equals(randomCk)) {
				POSCharUtils.showLogD("POSBlueManager", "checkValue校验失败");
				return null;
			}
			
			verifyReVBytes = Global.subByte(decryptData, 12, decryptData.length - 12);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		return verifyReVBytes;
	}
	
	/**
	 * @Description 获取tlv封装的十六进制数据长度
	 * @param tag标签
	 * @param value 数据域
	 * @return 返回封装好的十六进制数据
	 */
	private String encodeTlv(String tag, String value) {
		if (Global.isEmpty(value)) {
			return tag + "00";
		}
		int valueLen = value.length();
		String result = null;
		
		// 短格式：单字节长度
		if (valueLen <= 254) {
			String len = POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) (valueLen / 2)));
			
			result = tag + len;
			
		} else if (256 <= valueLen && valueLen <= 510) {
			
			String len = POSCharUtils.showResult16Str(POSCharUtils.StringToByteArray("" + (char) (valueLen / 2)));
			
			result = tag + "81" + len;
			
		} else {
			
			String lenHex = Integer.toHexString(valueLen / 2);
			
			for (int i = 0; i <= (4 - lenHex.length()); ++i) {
				
				lenHex = "0" + lenHex;
			}
			result = tag + "82" + lenHex;
		}
		result += value;
		
		return result;
	}
	
	public void startDiscovery(long timeout) {

		if (!this.isReceiverRegistered) {
			this.isReceiverRegistered = true;
			instance.registerReceiver();
		}
		if (this.bluetoothAdapter.getBondedDevices().size() > 30) {
			removeBondedDevices();
		}

		if (this.scannedDevices != null) {
			this.scannedDevices.clear();
		}
		if (timeout < 5000L) {
			timeout = 5000L;
		}
		if (this.isDiscovering) {
			POSCharUtils.showLogD("POSBlueManager", "isDiscovering");
			return;
		}
		this.handler.removeMessages(1);

		this.isDiscovering = true;
		if (this.isBle) {
			POSCharUtils.showLogD("POSBlueManager", "正在搜索>>>蓝牙版本:4.0");

			this.bleManager.startScan(this.pinList, timeout);
		} else {
			POSCharUtils.showLogD("POSBlueManager", "正在搜索>>>蓝牙版本:3.0");

			this.bluetoothAdapter.startDiscovery();
			this.handler.sendEmptyMessageDelayed(1, timeout);
		}
	}
	
	public void connect(String addStr,long conTimeOut) {
		POSCharUtils.showLogD("POSBlueManager", "link begin"+addStr);
		if (isDiscovering) {
			stopDiscovery();
		}
		
		isConnected = false;
		
		if(isConnecting){
			return;
		}
		isConnecting=true;
		POSCharUtils.showLogD("POSBlueManager", "开始连接>>>addStr::"+addStr);
		new Thread(new ConnectTask(this, addStr, conTimeOut)).start();
	}
	
	/**
	 * @Description 对扫描到的每个蓝牙过滤器过滤
	 * @param strValue
	 *            需要过滤的内容
	 * @return
	 * 		   过滤结果
	 */
	final boolean matchesFilter(String strValue) {
		
		if (filterList == null) {
			return true;
		}
		
		for (int i = 0; i < filterList.size(); i++) {
			
			if (strValue.indexOf(filterList.get(i)) != -1) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @Description 获取每条指令发送完后的序列
	 * */
	private void nextSequence() {
		if (sequence == 0xFF) {
			sequence = 0x01;
		} else {
			
			sequence = (char) (sequence + 2);
		}
	}
	
	/**
	 * @Description 注册广播接收器
	 */
	private void registerReceiver() {
		POSCharUtils.showLogD("POSBlueManager", "regisitBluetoothReceiver...");
		
		isReceiverRegistered = true;
		
		IntentFilter filter = new IntentFilter();
		
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
		filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		
		PosBlueManager.appContext.registerReceiver(receiver, filter);
	}
	
	private void unregisterReceiver() {
		POSCharUtils.showLogD("POSBlueManager", "unRegistReceive...isRegist::"+isReceiverRegistered);
		if(isReceiverRegistered){
			
			PosBlueManager.appContext.unregisterReceiver(receiver);
		}
		isReceiverRegistered = false;
	}
	
	public void setFilter(List<String> filterList) {
		
		this.filterList = filterList;
	}
	
	public void stopDiscovery() {
		POSCharUtils.showLogD("POSBlueManager", "stopDiscovery...");
		if (isDiscovering) {
			
			if (isBle) {
				
				bleManager.stopScan();
				
			} else {
				
				bluetoothAdapter.cancelDiscovery();
				SystemClock.sleep(1000);
				POSCharUtils.showLogD("BlueManager", "bluetoothAdapter.is Discovering..." + bluetoothAdapter.isDiscovering());
			}
			isDiscovering = false;
			
		} else {
			POSCharUtils.showLogD("BlueManager", "bluetoothAdapter.is not Discovering...");
		}
		callback.onDiscoveryFinished(0, null);
	}
	
	public boolean isConnected() {
		return isConnected;
	}
	public boolean isConnecting(){
		return isConnecting;
	}
}
