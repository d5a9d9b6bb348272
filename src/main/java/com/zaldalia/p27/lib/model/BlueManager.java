/*
 * Manages one Bluetooth peripheral from discovery through command exchange. A static singleton
 * from creatBlueManager scans for devices, filters what it finds, connects on a worker thread and
 * reports each step to a BlueStateListener. Once connected, most public command methods advance
 * the shared orderSSC counter and pack their arguments into hex TLV strings. They then build a
 * frame with DCPackageOrder.getLRCSendOrder and pass it to sendOrder, which checks the reply and
 * strips it to its data part. Results come back as booleans from praseRes2Bool or as maps whose
 * "0000" key holds a status ("0000" ok, "0001" failure, "0002" for a '0','7' reply, "0004" not
 * connected, others per method) and whose other keys are TLV tags. Calls go in order:
 * creatBlueManager, then startDiscovery and startConnect, then commands once isConnected is true,
 * and finally onDestroy.
 */
package com.zaldalia.p27.lib.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.BleConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBle;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBleListener;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;
import com.zaldalia.p27.lib.util.Global;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlueManager {


	private static final String TAG = "BlueManager";
	/**
	 * Message code that mHandler matches to stop classic discovery; startDiscovery posts it
	 * delayed by the scan timeout.
	 */
	private static final int STOP_BTH_DISCOVERY = 1;
	/**
	 * Static so it outlives the instance; it is assigned only when creatBlueManager builds a new
	 * instance and is used to register and unregister mReceiver and to connect.
	 */
	private static Context mContext;
	/**
	 * Formats today's date as six digits yyMMdd for the 9A TLV and TLV 04 of startCSwiper;
	 * Locale.US keeps the digits ASCII so the string can be packed as hex characters.
	 */
	private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd", Locale.US);
	/**
	 * Time of day as HHmmss for the 9F21 TLV, formatted the same way as the date.
	 */
	private static SimpleDateFormat sdf_Tag_9F21 = new SimpleDateFormat("HHmmss", Locale.US);

	/**
	 * UUID strings from setUUIDFilterList. Null means classic discovery accepts every device;
	 * otherwise a found device needs at least one UUID equal to an entry, ignoring case. The list
	 * is also handed to the BLE scan.
	 */
	private List<String> uuidList=null;
	/**
	 * Substring name filter from setNameFilter; null accepts every name, an empty list accepts
	 * none.
	 */
	private List<String> m_btNameFilter = null;

	/**
	 * Chooses the transport for every send, connect, scan and disconnect; creatBlueManager assigns
	 * false, so it sets up the classic ConnectDevice path.
	 */
	private boolean isBLE=false; // 设置是蓝牙版本
	/**
	 * Classic transport, created by creatBlueManager when isBLE is false and used by sendOrder,
	 * startConnect, disconnectDevice, onKeepWrite and cancleTrans.
	 */
	private ConnectDevice connectDevice;
	/**
	 * BLE transport whose events arrive through blelis; it is only created when isBLE is true.
	 */
	private BleConnectDevice bleConDevice;

	/**
	 * Devices reported during the current scan. startDiscovery clears it, getDeviceList hands out
	 * this same list, and ifAddressExist uses it to drop repeat broadcasts.
	 */
	private List<DcBleDevice> devices=new ArrayList<>();
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * True from startDiscovery until a stop is reported; each stop path clears it before calling
	 * scanDeviceState(0, null), so the listener hears each stop only once.
	 */
	private boolean isScanning=false;
	/**
	 * Gate checked by most command methods; a successful connect sets it true and disconnect
	 * events set it false, while disconnectDevice itself leaves it alone.
	 */
	private boolean isConnected=false;
	/**
	 * Last device reported as connected; getConnectedDevice returns it and every conDeviceState
	 * callback passes it, failures included.
	 */
	private DcBleDevice conDevice;
	/**
	 * Whether mReceiver is registered, so unRegistReceive only unregisters once.
	 */
	private boolean isRegist;


	/**
	 * Sequence value that each frame receives through getLRCSendOrder; most commands call dealSSC
	 * first to advance it.
	 */
	private char orderSSC=0x00;

	/**
	 * Frame of the command in progress; each command method writes it right before passing it to
	 * sendOrder.
	 */
	private byte[] sendMsg=null;


	/**
	 * Receives BLE transport events. dcBle.getAction() selects the case and getBiz() carries the
	 * payload: a DcBleDevice for found and initialised devices, an address String for errors.
	 */
	DcBleListener blelis = new DcBleListener() {

		@Override
		public void onComplete(DcBle dcBle) {
			DCCharUtils.showLogD(TAG," DcBleListener onComplete  dcBle.getMsg()");
			if(dcBle!=null){
				DCCharUtils.showLogD(TAG,"dcBle.getMsg() >>>>> "+dcBle.getMsg());
				switch (dcBle.getAction()) {
					case 0: {
						// 搜索到设备
						DCCharUtils.showLogD(TAG, " AddOk");
						// A found BLE device is kept only if the name filter passes; unlike the
						// classic receiver, this path has no address-prefix or duplicate check.
						DcBleDevice dcBleDevice=(DcBleDevice)dcBle.getBiz();
						if(dcBleDevice!=null&&isMatchFilter(dcBleDevice.getDeviceName())){
							devices.add(dcBleDevice);
							blueStateListener.scanDeviceState(1,dcBleDevice);
						}
						break;
					}
					case 1:
						DCCharUtils.showLogD(TAG," ConnectOk");
						break;
					case 2:
						DCCharUtils.showLogD(TAG," 读取数据成功 ");
						DCCharUtils.showLogD(TAG," ReadOk get the hexString is >>>>> "+ dcBle.getMsg());
						break;
					case 3:
						DCCharUtils.showLogD(TAG," 写入数据成功 ");
						break;
					case 5:
						DCCharUtils.showLogD(TAG, " 断开蓝牙连接 ");
						// A disconnect is reported only when a device had connected; conDevice is
						// kept so the callback can name it.
						if(conDevice!=null){
							isConnected=false;
							blueStateListener.conDeviceState(2, conDevice);
						}
						break;
					case 6:
						DCCharUtils.showLogD(TAG, " 初始化成功 ");
						// For BLE, the connection counts as made only here, once the transport
						// signals it is initialised, not when startConnect returns.
						isConnected=true;
						conDevice=(DcBleDevice)dcBle.getBiz();
						blueStateListener.conDeviceState(1, conDevice);
						break;
					case 7:
						DCCharUtils.showLogD(TAG, "读取距离成功");
						break;
					case 8:
						DCCharUtils.showLogD(TAG, "成功启动蓝牙service");
						break;
					case 9:
						DCCharUtils.showLogD(TAG,"回调函数中的。。。停止扫描");
						// The isScanning test keeps this stop from being reported a second time
						// when stopDiscovery already reported it.
						if(isScanning){
							isScanning=false;
							blueStateListener.scanDeviceState(0, null);
						}
						break;
					case 10: {
						// 错误
						int errorCode = dcBle.getStatus(); // 获得返回错误代码

						DCCharUtils.showLogD(TAG, "errorCode::" + errorCode + ">>>errorMsg::" + dcBle.getMsg() + ">>>deviceAddress::" + (String) dcBle.getBiz());
						// Codes 101, 103, 104 and 120 are only logged. Codes 102 and 105 report a
						// connect failure with the current conDevice, and 124 reports the scan as
						// stopped.
						if (errorCode == 101
								|| errorCode == 103
								|| errorCode == 104
								|| errorCode == 120) {
							// 不处理
						} else if (errorCode == 105 || errorCode == 102) {
							blueStateListener.conDeviceState(0, conDevice);
						} else if (errorCode == 124) {
							DCCharUtils.showLogD(TAG, "ERROR_BIND_SERVICES");
							blueStateListener.scanDeviceState(0, null);
						}
						break;
					}
					default:
						break;
				}
			}
		}
	};

	/**
	 * The single shared instance; creatBlueManager fills it and onDestroy resets it to null.
	 */
	public static BlueManager blueManager;
	/**
	 * Receiver of scan and connection callbacks, replaced on every creatBlueManager call.
	 * Depending on the event, it is called on the main thread (broadcasts), from the BLE listener
	 * or from the connect worker thread.
	 */
	private BlueStateListener blueStateListener;
    /**
     * Set while a startConnect worker runs; it blocks a second connect and limits automatic
     * pairing confirmation to that window.
     */
    private boolean isConnecting=false;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the BlueManager, and the delayed stop runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == STOP_BTH_DISCOVERY) {
				DCCharUtils.showLogD(TAG, "receive delay msg");
				stopDiscovery();
			}
		}
	};


	/**
	 * Private, so instances come only from creatBlueManager.
	 */
	private BlueManager() {
	}



	/**
	 * 创建蓝牙
	 */
	public static BlueManager creatBlueManager(Context context, BlueStateListener blueStateListener) {
		// Builds the instance only once, so the context and transport are fixed by the first call.
		// Later calls only swap the listener and return the same object, and after onDestroy the
		// next call builds a fresh instance.
		if (blueManager == null) {
			mContext = context;
			DCCharUtils.showLogD(TAG,"blueManager is null...");

			blueManager=new BlueManager();
			blueManager.isBLE=false;
			DCCharUtils.showLogD(TAG,"isBLE::"+blueManager.isBLE);
			if(blueManager.isBLE){
				blueManager.bleConDevice=new BleConnectDevice(context);
				blueManager.bleConDevice.setDcBleListener(blueManager.blelis);
			}else{
				blueManager.connectDevice=new ConnectDevice();
				if(blueManager.isRegist){
					blueManager.unRegistReceive();
				}
				// Classic mode registers mReceiver right away, so found, disconnect and pairing
				// broadcasts reach this instance before any scan starts.
				blueManager.isRegist=true;
				blueManager.regisitBluetoothReceiver();
			}
		}
		blueManager.blueStateListener= blueStateListener;
		return blueManager;
	}


	/**
	 * Unregisters the receiver, then either stops a running scan or disconnects, not both. It
	 * clears the static reference so the next creatBlueManager rebuilds.
	 */
	public void onDestroy(){
		DCCharUtils.showLogD(TAG, "blueManager is onDestroy...");
		unRegistReceive();
		if(isScanning){
			stopDiscovery();
		}else if(isConnected){
			disconnectDevice();
		}
		blueManager=null;
	}

	/***************************内部方法*****************************************/
	private void dealSSC() {
		// Advances the frame sequence number by 2, or restarts it at 0x01 when it equals 0xFF;
		// from the initial 0x00 it runs 0x02, 0x04, 0x06 and so on.
		char maxSSC=0xFF;
		if (orderSSC == maxSSC) {
			orderSSC = 0x01;
		} else {
			orderSSC += 0x02;
		}
	}


	/**
	 * 判断蓝牙地址对应的是否同一蓝牙设备
	 */
	private boolean ifAddressExist(String address) {
		// Compares an address, ignoring case, with the devices found in this scan so the classic
		// receiver can ignore repeats; for example "aa:bb" matches a stored "AA:BB".
		for (DcBleDevice dev : devices) {
			if (address.equalsIgnoreCase(dev.getAddress())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * A null filter passes every name; otherwise the name must contain at least one filter entry
	 * as a substring. A null name fails, and so does any name against an empty list. With filter
	 * ["AB"], "XAB01" passes and "XA01" does not.
	 */
	private boolean isMatchFilter(String name) {
		if (m_btNameFilter == null) {
			return true;
		}

		boolean f = false;
		for (int i = 0; i < m_btNameFilter.size(); i++) {
			if (name != null && name.indexOf(m_btNameFilter.get(i)) != -1) {
				f = true;
				break;
			}
		}
		return f;
	}

	/**
	 * 清除蓝牙缓存
	 */
	private void clearDevice(BluetoothDevice ds) {

		// Removes the pairing through the removeBond method found by reflection, then blocks: 4 s,
		// then up to seven one-second polls for bond state 10. If the bond is still there it waits
		// up to 10 s for the adapter to turn off and 10 s for it to turn on, about 31 s in the
		// worst case. It must therefore not run on the main thread. Every exception is swallowed.
		try {
			java.lang.reflect.Method method = BluetoothDevice.class.getMethod("removeBond");
			method.invoke(ds);

			SystemClock.sleep(4000);
			int i=0;
			// 等待解除配对 (BOND_NONE)
			while(ds.getBondState()!=10&&i<7){
				SystemClock.sleep(1000);
				i++;
			}
			// Seven polls used up means the bond is still present, so the adapter is power-cycled;
			// if either ten-second wait runs out, the method returns without going further.
			if(i==7){
				// 解除配对超时,重启蓝牙
				bluetoothAdapter.disable();
				i=0;
				boolean isEnable=bluetoothAdapter.isEnabled();
				while(isEnable&&i<10){
					i++;
					SystemClock.sleep(1000);
					isEnable=bluetoothAdapter.isEnabled();
				}
				if(i==10){
					return;
				}
				bluetoothAdapter.enable();
				i=0;
				isEnable=bluetoothAdapter.isEnabled();
				while(!isEnable&&i<10){
					i++;
					SystemClock.sleep(1000);
					isEnable=bluetoothAdapter.isEnabled();
				}
				if(i==10){
					return;
				}
			}
		} catch (Exception e) {
			String errorInfo=e.getMessage();
		}

	}

	/**
	 * Strips a reply frame to its data part. Bytes 2 and 3 are a big-endian data length. The 4 +
	 * length bytes from index 2 (the length, the data and the two bytes after it) go through the
	 * XOR check before the data is copied out. Example: lenH 0x00 and lenL 0x12 give 18 data bytes
	 * taken from index 4, with 22 bytes checked. Null input or a failed check gives null.
	 */
	private byte[] verifyReVBytes(byte[] revBytes) {

		if (revBytes == null) {
			return null;
		}

		byte lenH=revBytes[2];
		byte lenL=revBytes[3];
		DCCharUtils.showLogD(TAG,"lenH::" + (int) DCCharUtils.byte2char(lenH) + ">>>lenL::" + (int) DCCharUtils.byte2char(lenL));
		int dataLen = (DCCharUtils.byte2char(lenH) << 8)
				+ DCCharUtils.byte2char(lenL);
		DCCharUtils.showLogD(TAG, "dataLen::" + dataLen);

		// 长度域 + 数据 + 校验参与 LRC 校验
		byte[] lrcBytes=new byte[4+dataLen];
		System.arraycopy(revBytes,2,lrcBytes,0,4+dataLen);
		// checkOutStr_XOR takes a String, so each byte is first turned into a char.
		String lrcStr=new String(DCCharUtils.ByteToCharArray(lrcBytes));
		boolean isLRCRight=DCCharUtils.checkOutStr_XOR(lrcStr);
		if(!isLRCRight){
			DCCharUtils.showLogD(TAG, "LRC 校验失败...");
			return null;
		}


		byte[] dataBytes=new byte[dataLen];
		System.arraycopy(revBytes,4,dataBytes,0,dataLen);
		return dataBytes;
	}

	/**
	 * 发送命令
	 */
	private byte[] sendOrder(byte[] sendMsg, int timeout) {

		// Common send path for every frame except cancleTrans's. A timeout of zero or less becomes
		// 30 before it goes to the transport, which returns the raw reply. A null reply stays
		// null. The two-byte reply '0','7' (bytes 48, 55) is returned untouched so callers can map
		// it to status "0002". Any other reply goes through verifyReVBytes and yields only its
		// data part, or null.
		if (timeout <= 0) {
			timeout = 30;
		}

		if (sendMsg != null) {
			DCCharUtils.showLogD(TAG, "sendBytes::" + DCCharUtils.showResult16Str(sendMsg));
		} else {
			DCCharUtils.showLogE(TAG, "sendBytes is null...");
		}
		byte[] revBytes=null;
		if(!isBLE){
			revBytes = connectDevice.sendData(sendMsg, timeout);
		}else{
			revBytes=bleConDevice.sendData(sendMsg,timeout);
		}

		if (revBytes == null) {
			return null;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			return revBytes;
		}

		DCCharUtils.showLogD(TAG, "revBytes::" + DCCharUtils.showResult16Str(revBytes));

		byte[] revBytesFinal=verifyReVBytes(revBytes);
		DCCharUtils.showLogD(TAG, "verifyReVBytes>>>revBytes::" + DCCharUtils.showResult16Str(revBytesFinal));
		return revBytesFinal;
	}

	/**
	 * Wraps a hex value in tag + length + value, with the length counted in bytes (half the hex
	 * characters). Values up to 0xFE characters get one length byte; 0x100 to 0x1FE characters get
	 * "81" then one byte; longer values get "82" then two bytes. Examples: "000000000000" gives
	 * length 06; a 600-character value is 300 bytes, so tt1 = 1 and tt2 = 44 follow "82".
	 */
	private String packSendTLV(String tag, String orderV) {
		int vLen = orderV.length();
		if (vLen <= 0xFE) {
			return tag + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (vLen / 2))) + orderV;
		} else if (0x100 <= vLen && vLen <= 0x1FE) {
			return tag + "81" + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (vLen / 2))) + orderV;
		} else {
			int tt1 = (vLen / 2) >> 0x08;
			int tt2 = (vLen / 2) - (tt1 << 0x08);
			return tag + "82" + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) tt1)) +  DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) tt2)) +  orderV;
		}
	}

	/**
	 * Like packSendTLV but always with a single length byte and no "81"/"82" prefix; used for the
	 * fields copied into the "55" string and for startCSwiper's amount and date.
	 */
	private String pack55PartTlv(String tag,String orderV) {
		int vLen = orderV.length();
		return tag + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (vLen / 2))) + orderV;
	}

	/**
	 * 获取发送指令返回值
	 */
	private boolean praseRes2Bool(byte[] responseMsgBytes, char ch1, char ch2) {

		// Success test on a verified reply. It needs at least 6 bytes; bytes 1 and 2 must echo the
		// command pair that was sent, and bytes 4 and 5 must be the characters '0','0'. A null
		// reply, the bare '0','7' reply and every other status give false.
		if (responseMsgBytes != null && responseMsgBytes.length >= 6) {

			byte b1 = responseMsgBytes[1];
			byte b2 = responseMsgBytes[2];
			DCCharUtils.showLogD(TAG, "id::" + DCCharUtils.showResult16Str(new byte[] { b1, b2 }));

			if (DCCharUtils.byte2char(b1) == ch1 && DCCharUtils.byte2char(b2) == ch2) {

				byte b3 = responseMsgBytes[4];
				byte b4 = responseMsgBytes[5];
				DCCharUtils.showLogD(TAG, "id::" + DCCharUtils.showResult16Str(new byte[] { b3, b4 }));

				if (DCCharUtils.byte2char(b3) == '0'
						&& DCCharUtils.byte2char(b4) == '0') {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Sends orderStr one entry at a time, recursing after each success; length is the 1-based
	 * index of the entry to send. Each entry is hex: the first four characters are the two command
	 * bytes, the rest is the payload. It returns 0 after the last entry succeeds. Otherwise it
	 * returns the index where it stopped: not connected, an entry shorter than four characters, or
	 * a rejected reply. Three entries with the second rejected give 2.
	 */
	private int sendOrderStep(String[] orderStr, int length) {

		DCCharUtils.showLogW(TAG, "================================================");
		DCCharUtils.showLogW(TAG, "开始发送第 " + length + " 条指令");
		if (!isConnected) {
			return length;
		}

		int order_length = orderStr.length;

		String order = orderStr[length - 1];

		if (order.length() < 4) {
			return length;
		}

		String s1 = order.substring(0, 4);
		String s2 = order.substring(4);

		dealSSC();
		byte[] b1 = DCCharUtils.hexString2ByteArray(s1);
		byte[] v = DCCharUtils.hexString2ByteArray(s2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				DCCharUtils.byte2char(b1[0]), DCCharUtils.byte2char(b1[1]), orderSSC, v,(char) 0x03);

		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "发送第 " + length + " 条指令结果>>>revBytes::" + DCCharUtils.showResult16Str(revBytes));
		// The reply must echo this entry's own command bytes; a '0','0' status for any other
		// command pair counts as a failure.
		boolean test1 = praseRes2Bool(revBytes, DCCharUtils.byte2char(b1[0]), DCCharUtils.byte2char(b1[1]));
		if (test1) {
			DCCharUtils.showLogI(TAG, "发送第 " + length + " 条指令成功...");
			length += 1;
			if (length == order_length + 1) {
				// 完全发送结束
				return 0;
			} else {
				// 继续发送
				return sendOrderStep(orderStr, length);
			}
		} else {
			DCCharUtils.showLogE(TAG, "发送第" + length + "条指令接收数据错误...");
			return length;
		}

	}

	/**
	 * Only unregisters when isRegist is set and then clears the flag, so repeated calls do not
	 * unregister twice.
	 */
	private void unRegistReceive() {
		DCCharUtils.showLogD(TAG,"unRegistReceive...isRegist::"+isRegist);
		if(isRegist){
			mContext.unregisterReceiver(mReceiver);
		}
		isRegist=false;
	}

	/*
     * 新建蓝牙广播接受者
     */
	private void regisitBluetoothReceiver(){
		// Registers mReceiver at high priority for discovery, bond, scan-mode, adapter-state,
		// pairing, disconnect and name broadcasts. Only found, disconnect and pairing-request
		// broadcasts change state; the rest are logged.
		DCCharUtils.showLogD(TAG,"regisitBluetoothReceiver...");
		isRegist=true;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);// 监听配对
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 扫描
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态
		intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);// 配对请求
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);// 蓝牙断开
		intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, intentFilter);// 注册事件
	}

	// 广播信道
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		// Device from the latest broadcast, reused across onReceive calls.
		private BluetoothDevice device;

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread because registerReceiver is called without a handler.
			// ACTION_FOUND drops repeats and UUID mismatches, then records devices that pass the
			// name filter and the address-prefix check while a scan runs. An ACL disconnect
			// reports state 2 for a prefix-matching address once a device has connected. A pairing
			// request is confirmed automatically during a connect.
			String action = intent.getAction();
			DCCharUtils.showLogE("actionOnReceive",action);
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Repeat broadcasts for an address already listed return here before the UUID
				// work; the same check runs again after the filter.
				boolean isExist=ifAddressExist(device.getAddress());
				if(!isExist){
					DCCharUtils.showLogD(TAG, "搜寻到>>>Name::"+device.getName()+">>>Address::getAddress::"+device.getAddress());
				}else{
					return ;
				}
				boolean fFilterMatch;
				if (uuidList != null) {
					fFilterMatch = false;
					ParcelUuid[] uuids = device.getUuids();
					// With a UUID filter set, a device that reports no UUIDs is skipped entirely.
					if (uuids == null) {
						// 部分设备 getUuids() 返回 null
						return;
					}

					for(int i=0;i<uuids.length;i++){
						DCCharUtils.showLogD(TAG, "i::"+i+">>>Uuid::"+uuids[i]);
					}
					outerloop:
						for (int i = 0; i < uuids.length; i++) {
							String uustr = uuids[i].toString();
							for (String uutmp : uuidList) {
								if (uustr.equalsIgnoreCase(uutmp)) {
									fFilterMatch = true;
									break outerloop;
								}
							}
						}
				} else {
					fFilterMatch = true;
				}
				DCCharUtils.showLogD(TAG,"fFilterMatch::"+fFilterMatch);

				if (!fFilterMatch) {
					return;
				}
				boolean isExistMore = ifAddressExist(device.getAddress());
				if(isExistMore){
					return;
				}

				DCCharUtils.showLogD(TAG, "onDeviceDiscovered...");
				String name = device.getName();
				// A device with no name but a matching prefix is given "P" plus its address
				// without colons; "27:11:22:33:44:55" becomes "P271122334455".
				if(name==null&&checkPos(device.getAddress())){
					DCCharUtils.showLogE("BlueManager", "设备名称为空...地址::"+device.getAddress());
					name= "P" + device.getAddress().replace(":", "");
					DCCharUtils.showLogD(TAG,"获得设备名称::"+name);

				}
				DcBleDevice dev = new DcBleDevice(name, device.getAddress(), "");
				// Devices are recorded only while isScanning is true, so broadcasts that arrive
				// after a stop are ignored.
				if(isScanning){
					boolean fn=isMatchFilter(dev.getDeviceName());
					if(fn&&checkPos(device.getAddress())){
						devices.add(dev);
						blueStateListener.scanDeviceState(1,dev);
					}
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				DCCharUtils.showLogD(TAG, "蓝牙连接断开");
				device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Any prefix-matching address ends the connection state here; conDevice stays set
				// so the callback can name it.
				if(conDevice!=null&&checkPos(device.getAddress())){
					isConnected=false;
					blueStateListener.conDeviceState(2, conDevice);
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				DCCharUtils.showLogD(TAG, "ACTION_BOND_STATE_CHANGED。。。");
			}else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
				DCCharUtils.showLogD(TAG, "ACTION_SCAN_MODE_CHANGED");
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int blueState = intent
						.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				DCCharUtils.showLogD(TAG, "ACTION_STATE_CHANGED>>>bleState::"
						+ blueState);
			} else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) { // 配对
				DCCharUtils.showLogD(TAG, "PAIRING_REQUEST...");
				try {
					BluetoothDevice btDevice = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Confirms only while startConnect's worker runs and only for prefix-matching
					// addresses; an exception from setPairingConfirmation is swallowed, so the
					// broadcast still completes.
					if (isConnecting && btDevice != null && checkPos(btDevice.getAddress())) {
						btDevice.setPairingConfirmation(true);
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * True when the address starts with "27" or "84"; mReceiver ignores found devices, disconnects
	 * and pairing requests from any other address.
	 */
	private boolean checkPos(String add) {
		if (add.substring(0, 2).equals("27") || add.substring(0, 2).equals("84")) {
			return true;
		}
		return false;
	}

	/**************************外部方法*************************************/

	public void setUUIDFilterList(String... uuids) {
		// Replaces any earlier UUID filter with the given strings; calling with no arguments
		// leaves an empty list, which then matches no device.
		uuidList = new ArrayList<>();
		for (String str : uuids) {
			uuidList.add(str);
		}
	}


	/**
	 * Keeps the caller's list itself; null turns name filtering off.
	 */
	public void setNameFilter(List<String> nameFilter) {
		m_btNameFilter = nameFilter;
	}



	/**
	 * Reflects the last connect or disconnect event, not a live check of the link.
	 */
	public boolean isConnected(){
		return isConnected;
	}

	/**
	 * 开始搜索
	 * @param timeout 搜索超时时间
	 */
	public void startDiscovery(long timeout) {
		// Clears the previous results, raises the timeout to at least 3000 ms and marks the scan
		// as running. Classic mode cancels an ongoing discovery and retries startDiscovery every
		// 100 ms until it is accepted or the adapter is off, blocking the caller meanwhile, then
		// posts the delayed stop. BLE mode hands uuidList and the timeout to bleConDevice.
		if(devices!=null){
			devices.clear();
		}
		if(timeout<3000){
			timeout= 3000;
		}
		isScanning=true;
		if(!isBLE){
			DCCharUtils.showLogD(TAG, "正在搜索>>>蓝牙版本:3.0");
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			while (bluetoothAdapter.isEnabled() && !bluetoothAdapter.startDiscovery()) {
				DCCharUtils.showLogD(TAG, "startDiscovery failed, try again...");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// mHandler calls stopDiscovery when this message comes due.
			mHandler.sendEmptyMessageDelayed(STOP_BTH_DISCOVERY, timeout);
		}else{
			DCCharUtils.showLogD(TAG, "正在搜索>>>蓝牙版本:4.0");
			bleConDevice.startScan(uuidList,timeout);
		}
	}


	/**
	 * 	连接
	 */
	public void startConnect(final String addStr,final long timeout){
		// Stops any scan, marks the link down and, unless a connect is already running, connects
		// on a new thread. Classic mode makes up to two attempts and reports conDeviceState 1 with
		// the device, or 0 on failure, from that thread. BLE mode only starts the connect, and
		// success arrives later through blelis action 6. isConnecting is cleared in finally, so an
		// exception does not block later calls.
		DCCharUtils.showLogD(TAG,"link begin"+addStr);
		stopDiscovery();

        // Cleared even when the early return follows, so a second call during a connect shows not
        // connected until the worker reports.
        isConnected=false;
		DCCharUtils.showLogD(TAG,"开始连接>>>addStr::"+addStr);

        if(isConnecting){
            return;
        }
        isConnecting=true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!isBLE){
                        DCCharUtils.showLogD(TAG,"20160201-1838");
                        connectDevice.connectDevice(addStr, mContext, timeout);
                        boolean isConnect=connectDevice.isDeviceConnected();
                        if(isConnect){
                            DCCharUtils.showLogD(TAG,"连接"+addStr+"成功1");
                            isConnected = true;
                            conDevice=connectDevice.getConnDevice();
                            DCCharUtils.showLogD(TAG,"conDeviceState(1, conDevice)回调前");
                            blueStateListener.conDeviceState(1, conDevice);
                            DCCharUtils.showLogD(TAG,"conDeviceState(1, conDevice)回调后");
                        }else{
                            // 第一次连接失败,稍后重试一次
                            DCCharUtils.showLogD(TAG,"连接2"+addStr);
                            // Waits 2 s before the single retry; both attempts use the same
                            // timeout.
                            SystemClock.sleep(2000);
                            DCCharUtils.showLogD(TAG,"连接2"+addStr+"before clear ");
                            DCCharUtils.showLogD(TAG,"连接2"+addStr+"after clear ");
                            connectDevice.connectDevice(addStr, mContext, timeout);

                            boolean isConnect2nd=connectDevice.isDeviceConnected();
                            if(isConnect2nd){
                                DCCharUtils.showLogD(TAG,"连接"+addStr+"成功2");
                                isConnected = true;
                                conDevice=connectDevice.getConnDevice();
                                blueStateListener.conDeviceState(1, conDevice);
                            }else {
                                isConnected = false;
                                DCCharUtils.showLogD(TAG,"连接"+addStr+"失败");
                                // conDevice here is whatever it held before: null, or a device
                                // from an earlier connection.
                                blueStateListener.conDeviceState(0, conDevice);
                            }
                        }
                    }else{
                        bleConDevice.connect(addStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    isConnecting = false;
                }

            }
        }).start();
	}

	/**
	 * 停止搜索
	 */
	public void stopDiscovery() {
		// If the adapter is discovering, the stop is reported once; then classic mode repeats
		// cancelDiscovery until it succeeds, or BLE calls stopScan. If the adapter is not
		// discovering, classic mode still reports a pending stop so the listener is not left
		// waiting, and BLE does nothing. tips only feeds the log.
		DCCharUtils.showLogD(TAG,"stopDiscovery...");
		String tips;
		if (bluetoothAdapter.isDiscovering()) {
			if(isScanning){
				isScanning=false;
				blueStateListener.scanDeviceState(0, null);
			}
			if(!isBLE){
				if (bluetoothAdapter.isDiscovering()) {
					// Calls cancelDiscovery again immediately, with no pause, until the adapter
					// accepts the cancel.
					while (!bluetoothAdapter.cancelDiscovery()) {
						DCCharUtils.showLogD(TAG, "cancelDiscovery failed, try again...");
					}
				}
				tips = "bluetoothAdapter.is Discovering..." + bluetoothAdapter.isDiscovering();
			}else{
				bleConDevice.stopScan();
				return;
			}
		} else {
			if(isScanning&&!isBLE){
				isScanning=false;
				blueStateListener.scanDeviceState(0, null);
			}
			tips = "bluetoothAdapter.is not Discovering...";
		}
		DCCharUtils.showLogD(TAG, tips);

	}

	/**
	 * 断开连接
	 */
	public boolean disconnectDevice() {
		// Returns true when already disconnected. Classic mode returns the transport's result; BLE
		// sends the request and returns true. isConnected drops only when the ACL disconnect
		// broadcast or BLE action 5 arrives.
		DCCharUtils.showLogD(TAG,"disconnectDevice...");
		if(!isConnected){
			return true;
		}
		if(!isBLE){
			return connectDevice.disconnectDevice();
		}else{
			if(conDevice==null){
				return true;
			}
			bleConDevice.disConnect(conDevice.getAddress());
			return true;
		}

	}

	/**
	 * Null unless isConnected, even though conDevice keeps the last device after a disconnect.
	 */
	public DcBleDevice getConnectedDevice(){
		if(isConnected){
			return conDevice;
		}else{
			return null;
		}
	}

	/**
	 * The live list: the next startDiscovery clears it, and it grows as devices are found.
	 */
	public List<DcBleDevice> getDeviceList() {
		return devices;
	}

	/**
	 * Goes straight to the classic transport.
	 */
	public void onKeepWrite() throws Exception {
		connectDevice.onKeepWrite();
	}

	/**
	 * 写设备信息 (11 项, 依次为 TLV 标签 01 ~ 0B)
	 */
	private boolean writeDeviceInfo(String[] info) {
		// Needs exactly 11 entries, one per tag 01 to 0B in order; null or empty entries are left
		// out of the payload. Entry 6 is padded with "F" to 32 characters, so a 20-character value
		// gets 12 of them, and longer values stay as they are. Sends command F1 03 and reports
		// success through praseRes2Bool.
		DCCharUtils.showLogD(TAG, "writeDeviceInfo...");
		if (info.length != 11) {
			return false;
		}
		dealSSC();

		String tag01 = info[0];
		String tag02 = info[1];
		String tag03 = info[2];
		String tag04 = info[3];
		String tag05 = info[4];
		String tag06 = info[5];
		String tag07 = info[6];
		String tag08 = info[7];
		String tag09 = info[8];
		String tag0A = info[9];
		String tag0B = info[10];

		String tlv01 = tag01 != null && !"".equals(tag01) ? packSendTLV("01", tag01) : "";
		String tlv02 = tag02 != null && !"".equals(tag02) ? packSendTLV("02", tag02) : "";
		String tlv03 = tag03 != null && !"".equals(tag03) ? packSendTLV("03", tag03) : "";
		String tlv04 = tag04 != null && !"".equals(tag04) ? packSendTLV("04", tag04) : "";
		String tlv05 = tag05 != null && !"".equals(tag05) ? packSendTLV("05", tag05) : "";
		String tlv06;
		if (tag06 != null && !"".equals(tag06)) {
			// 补 F 到 32 位
			for (int len = tag06.length(); len < 32; len++) {
				tag06 = tag06 + "F";
			}
			tlv06 = packSendTLV("06", tag06);
		} else {
			tlv06 = "";
		}
		String tlv07 = tag07 != null && !"".equals(tag07) ? packSendTLV("07", tag07) : "";
		String tlv08 = tag08 != null && !"".equals(tag08) ? packSendTLV("08", tag08) : "";
		String tlv09 = tag09 != null && !"".equals(tag09) ? packSendTLV("09", tag09) : "";
		String tlv0A = tag0A != null && !"".equals(tag0A) ? packSendTLV("0A", tag0A) : "";
		String tlv0B = tag0B != null && !"".equals(tag0B) ? packSendTLV("0B", tag0B) : "";

		byte[] v = DCCharUtils.hexString2ByteArray(tlv01 + tlv02 + tlv03 + tlv04 + tlv05 + tlv06
				+ tlv07 + tlv08 + tlv09 + tlv0A + tlv0B);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) (0xF1), (char) (0x03), orderSSC, v, (char) (0x03));
		DCCharUtils.showLogD(TAG, "sendMsg::" + sendMsg);
		byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
		return praseRes2Bool(revBytes, (char) (0xF1), (char) (0x03));
	}

	/**
	 * 初始化设备
	 */
	public boolean initDevice(String[] info) {
		// Checks the connection, then calls writeDeviceInfo, turning any exception into false.
		DCCharUtils.showLogD(TAG, "initDevice...");
		if (!isConnected) {
			return false;
		}
		try {
			return writeDeviceInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取设备信息
	 */
	public Map<String, String> getDeviceInfo() {
		// Reads device information with command F1 01 and no payload. On a '0','0' reply, the TLVs
		// after byte 6 are decoded char by char (list2Map type 1) and merged by tag next to
		// "0000". A null, short or other reply gives "0001", and '0','7' in either form gives
		// "0002".
		DCCharUtils.showLogD(TAG, "getDeviceInfo...");
		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		dealSSC();

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) (0xF1), (char) (0x01), orderSSC, null, (char) (0x03));
		DCCharUtils.showLogD(TAG, "sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
		byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}
		if (revBytes.length == 2 && revBytes[0] == 48 && revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes.length > 5) {
			byte right1 = revBytes[4];
			byte right2 = revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				// Data starts after the six leading bytes of the verified reply; a six-byte reply
				// yields an empty array.
				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				Map<String, String> res2 = list2Map(DCCharUtils.praseTLVStr(data01), 1);
				// 去掉 06 中的 0xFF 填充
				String emvok = res2.get("06") == null ? "" : res2.get("06");
				int l_emv = emvok.length();
				StringBuffer buff_emv = new StringBuffer();
				for (int i = 0; i < l_emv; i++) {
					char c = emvok.charAt(i);
					if (c != 0xff) {
						buff_emv.append(c + "");
					}
				}
				// On success, key "06" is always present, and it is empty when the device sent no
				// 06.
				res2.put("06", buff_emv.toString());
				result.putAll(res2);
				return result;
			} else if (right1 == 48 && right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}
		result.put("0000", "0001");
		return result;
	}

	/**
	 * 删除初始化数据
	 */
	public boolean deleteInitData() {
		// Command 1C 1A with no payload; true only for a '0','0' reply that echoes that command.
		DCCharUtils.showLogD(TAG, "deleteInitData...");
		if (!isConnected) {
			return false;
		}
		dealSSC();
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) (0x1C), (char) (0x1A), orderSSC, null, (char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + revBytes);
		return praseRes2Bool(revBytes, (char) (0x1C), (char) (0x1A));
	}

	/**
	 * Paging state for readUserInfo. curPack counts pages, packLen is the page size in bytes,
	 * countLen the total including its two-character prefix, pyAddress and dLen the offset and
	 * length of the next request, and curLen the bytes requested so far.
	 */
	private int curPack = 1;
	private int packLen = 256;
	private int countLen = 0;
	private int pyAddress = 0;
	private int curLen = 0;
	private int dLen = 0;
	/**
	 * Accumulates the paged read; readUserInfo() replaces it, and key "01" holds the text read so
	 * far.
	 */
	private Map<String, String> infoMap = new HashMap<>();

	/**
	 * Sends the name's bytes in the platform default charset as hex in TLV 01 with command F1 02.
	 * The reply is not checked, so true only means a frame went out while connected.
	 */
	public boolean modifyBTName(String newName) {
		if (!isConnected) {
			return false;
		}

		if (newName == null) {
			return false;
		}
		dealSSC();
		String s2=DCCharUtils.showResult16Str(newName.getBytes());
		s2=packSendTLV("01",s2);
		byte[] b2s=DCCharUtils.hexString2ByteArray(s2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) (0xF1), (char) (0x02), orderSSC, b2s, (char) (0x03));

		sendOrder(sendMsg, 0);
		return true;
	}

	/**
	 * 读取终端信息分包
	 *
	 * @return infoMap
	 */
	private Map<String, String> readUserInfo(int start, int length) {

		// Reads one page and recurses for the next. The request value is four bytes: start high,
		// start low, length high, length low, so start 256 with length 146 gives 0x01 0x00 0x00
		// 0x92. Each page's TLV 01 text is appended to infoMap["01"]. Returns infoMap with "0000"
		// and, when the read is complete, "01" without its length prefix.
		String tips = "readUserInfo";
		DCCharUtils.showLogD(TAG, tips);
		if (!isConnected) {
			infoMap.clear();
			infoMap.put("0000", "0004");
			return infoMap;
		}
		try {
			char startH = (char) (start >> 8);
			char startL = (char) (start - (startH << 8));

			char lH = (char) (length >> 8);
			char lL = (char) (length - (lH << 8));
			String valueStr ="" + startH + startL + lH + lL;
			valueStr = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(valueStr));
			dealSSC();
			String s2=packSendTLV("01", valueStr);
			byte[] v=DCCharUtils.hexString2ByteArray(s2);

			sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
					(char) (0x1E), (char) (0x08), orderSSC, v, (char) (0x03));

			byte[] revBytes = sendOrder(sendMsg, 0);

			DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
			if (revBytes == null) {
				infoMap.clear();
				infoMap.put("0000", "0001");
				return infoMap;
			}

			if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
					&& revBytes[1] == 55) {
				infoMap.clear();
				infoMap.put("0000", "0002");
				return infoMap;
			} else if (revBytes != null && revBytes.length > 5) {

				byte right1 = revBytes[4];
				byte right2 = revBytes[5];

				if (right1 == 48 && right2 == 48) {
					infoMap.put("0000", "0000");

					int dataLen = revBytes.length - 6;
					byte[] data01Bytes = new byte[dataLen];
					System.arraycopy(revBytes, 6, data01Bytes, 0, dataLen);
					ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01Bytes);
					String resStr = list2Map(readerStr, 0).get("01");
					if (resStr == null) {
						infoMap.clear();
						infoMap.put("0000", "0001");
						return infoMap;
					}

					DCCharUtils.showLogD(TAG, "revStr::" + resStr);
					String lastStr = infoMap.get("01");
					if (lastStr != null && !"".equals(lastStr)) {
						resStr = lastStr + resStr;
					}

					DCCharUtils.showLogD(TAG, "curPack::" + curPack);
					if (curPack == 1) {
						// 前两个字符为数据总长度
						char v1=resStr.charAt(0);
						char v2=resStr.charAt(1);
						// A high length part above 8 stops the read with an empty "01", so the
						// largest total accepted is 8 × 256 + 255 + 2 = 2305.
						if (v1 > 8) {
							infoMap.put("01", "");
							return infoMap;
						}
						// Total = high char × 256 + low char + 2 for the prefix itself; for
						// example 0x01 and 0x90 give 400 + 2 = 402.
						countLen = (v1 << 8) + v2 + 2;
					}
					DCCharUtils.showLogD(TAG, "curLen::" + curLen);
					DCCharUtils.showLogD(TAG, "countLen::" + countLen);
					DCCharUtils.showLogD(TAG, "ts.length::" + resStr.length());

					// Done once the requested bytes cover the total, and the two-character prefix
					// is cut off. With countLen 402, the first page requested 256, so the next
					// request is offset 256, length 146, and curLen becomes 402. That page ends
					// the read with 400 characters.
					if (countLen <= curLen) {
						String finalCountStr = resStr.substring(2, countLen);

						infoMap.put("01", finalCountStr);
						return infoMap;
					} else {
						// 继续读取
						infoMap.put("01", resStr);
						curPack++;
						dLen = countLen - curLen;
						pyAddress = curLen;
						// Each request is capped at packLen (256) bytes.
						if (dLen >= packLen) {
							curLen = curLen + packLen;
							dLen = packLen;
						} else {
							curLen = curLen + dLen;
						}
						DCCharUtils.showLogD(TAG, "curLen::" + curLen);
						DCCharUtils.showLogD(TAG, "pyAddress::" + pyAddress);
						return readUserInfo(pyAddress, dLen);
					}
				} else if (right1 == 48 && right2 == 55) {
					infoMap.clear();
					infoMap.put("0000", "0002");
					return infoMap;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		infoMap.clear();
		infoMap.put("0000", "0001");
		return infoMap;
	}

	/**
	 * 读取终端信息分包
	 *
	 * @return infoMap
	 */
	public Map<String, String> readUserInfo() {

		// Starts a new paged read. It resets the counters, asks for the first 256 bytes from
		// offset 0 and uses a fresh infoMap, so maps returned by earlier reads do not change.
		curPack = 1;
		countLen = 0;
		pyAddress = 0;
		dLen = packLen;
		curLen = packLen;
		infoMap = new HashMap<>();
		return readUserInfo(pyAddress, dLen);
	}

	/**
	 * 写终端信息
	 */
	public boolean writeUserInfo(String inStr) {
		// Writes inStr in 256-byte pages with command 1E 06. A two-character length prefix goes in
		// front and the whole string is UTF-8 encoded. Each page carries a 4-byte offset and
		// length header before its bytes. Returns false at the first rejected page or on any
		// exception; the last page's reply decides success.
		DCCharUtils.showLogD(TAG, "writeUserInfo...");

		if (!isConnected) {
			return false;
		}

		if (inStr == null) {
			return false;
		}

		int il = inStr.length();
		DCCharUtils.showLogD(TAG,"il::"+il);
		if (il == 0) {
			return false;
		}


		try {
			String uf8 = "UTF-8";

			int packlen = packLen;

			// 前两个字符为长度
			char il1=(char) (il>>8);
			// The prefix counts the characters of inStr, split into high and low parts: 300 gives
			// chars 1 and 44.
			char il2=(char) (il-(il1<<8));
			String lent = "" + il1 + il2;
			inStr = lent +inStr;
			byte[] aa = inStr.getBytes(uf8);// 总长度[]

			DCCharUtils.showLogD(TAG,"inStr::"+inStr);
			int zs = aa.length;
			// Page count, rounded up: 302 bytes split into 256 + 46, so fc = 2; exactly 512 bytes
			// also give fc = 2, with two full pages.
			int g = zs % packlen;
			int fc;
			if (g==0) {
				// 已整除
				fc = zs / packlen;
			} else {
				fc = zs/ packlen + 1;
			}
			byte[] sendBytes;
			int s1p = 0;// 首地址
			int i = 1;
			// Every page but the last is full; after page i the offset becomes (i − 1) × 256, so
			// the loop leaves s1p at the start of the last page.
			while (i < fc) {
				sendBytes = new byte[packlen];
				System.arraycopy(aa, s1p, sendBytes, 0, packlen);

				// 拼成字符串
				char s1p1 = (char) (s1p>>8);
				char fc1 = (char) (packlen>>8);
				dealSSC();
				// Header order is offset high, offset low, length high, length low; offset 256
				// with 256 bytes gives 0x01 0x00 0x01 0x00.
				String tlvStr=""+s1p1+(char) (s1p-(s1p1<<8))+ fc1 + (char) (packlen-(fc1<<8));
				String s2 = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tlvStr)) + DCCharUtils.showResult16Str(sendBytes);
				s2=packSendTLV("01",s2);
				byte[] v=DCCharUtils.hexString2ByteArray(s2);

				DCCharUtils.showLogD(TAG,"apduStr::"+v);
				sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K',(char)(0x2F),(char)(0x1E),(char)(0x06),orderSSC, v,(char)(0x03));

				byte[] revBytes = sendOrder(sendMsg, 0);

				DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

				if (!praseRes2Bool(revBytes, (char)(0x1E),(char)(0x06))) {
					return false;
				}
				i++;
				s1p = (i - 1) * packlen;
			}

			// After the loop i equals fc whenever fc is at least 1, so the last page of 1 to 256
			// bytes goes out here, for example 46 bytes at offset 256.
			if (fc == i) {
				// 最后一包
				int lastLen = zs - s1p;

				sendBytes = new byte[lastLen];
				System.arraycopy(aa, s1p, sendBytes, 0, lastLen);

				// 拼成字符串
				char s1p1 = (char) (s1p>>8);
				char fc1 = (char) (lastLen>>8);
				dealSSC();
				String tlvStr=""+s1p1+(char) (s1p-(s1p1<<8))+ fc1 + (char) (lastLen-(fc1<<8));
				String s2 = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tlvStr)) + DCCharUtils.showResult16Str(sendBytes);
				s2=packSendTLV("01",s2);
				byte[] v=DCCharUtils.hexString2ByteArray(s2);

				DCCharUtils.showLogD(TAG,"apduStr::"+v);
				sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K',(char)(0x2F),(char)(0x1E),(char)(0x06),orderSSC, v,(char)(0x03));

				byte[] revBytes = sendOrder(sendMsg, 0);

				DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

				return praseRes2Bool(revBytes, (char)(0x1E),(char)(0x06));
			}
			return false;

		} catch (Exception e) {
			e.printStackTrace();

		}

		return false;
	}

/**
 * 标准：设置终端tlv参数
 */
 public boolean setTradeInfo(String[] info) {
	 // Needs exactly three entries, sent as tags 9F1A, 5F2A and 9F1E in that order; empty entries
	 // are left out. The tags are nested inside TLV 01 and sent with command 1C 12.
	 DCCharUtils.showLogD(TAG, "setTradeInfo...");
	 if (!isConnected) {
			return false;
		}

	 if(info.length!=3){
			return false;
		}

		String tagf1 = info[0];
		String tagf2 = info[1];
		String tagf3 = info[2];

		String tlvTradeCurrCode="";
		if (tagf1 != null && !"".equals(tagf1)) {

			tlvTradeCurrCode=packSendTLV("9F1A",tagf1);
		}

		String tlvTransCurrCode="";
		if (tagf2 != null && !"".equals(tagf2)) {

			tlvTransCurrCode=packSendTLV("5F2A",tagf2);
		}

		String tlvTransCurrExp="";
		if (tagf3 != null && !"".equals(tagf3)) {

			tlvTransCurrExp=packSendTLV("9F1E",tagf3);
		}

		String s1=tlvTradeCurrCode+tlvTransCurrCode+tlvTransCurrExp;
		DCCharUtils.showLogD(TAG, "tlvStr::" + s1);
		s1=packSendTLV("01", s1);

		byte[] v=DCCharUtils.hexString2ByteArray(s1);
        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
                (char) 0x1C, (char) (0x12), orderSSC,v,
                (char) (0x03));
        byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
		return praseRes2Bool(revBytes, (char) 0x1C, (char) (0x12));

	}

	 /**
	   * 标准：设置终端TLV参数
	   */
	  public boolean setTACInfo(String[] info) {
		  // Same layout as setTradeInfo, with five entries mapped to 9F06, 9F09, DF11, DF12 and
		  // DF13, nested in TLV 01 and sent with command 1C 10.
		  DCCharUtils.showLogD(TAG, "setTACInfo...");
		  if(!isConnected)
		  {
		   return false;
		  }
		  if(info.length!=5){
		   return false;
		  }

		  String tagf1 = info[0];
		  String tagf2 = info[1];
		  String tagf3 = info[2];
		  String tagf4 = info[3];
		  String tagf5 = info[4];

		  String tlvDenial="";
		  if (tagf1 != null && !"".equals(tagf1)) {

			  tlvDenial=packSendTLV("9F06",tagf1);
		  }

		  String tlvOnline="";
		  if (tagf2 != null && !"".equals(tagf2)) {

			  tlvOnline=packSendTLV("9F09",tagf2);
		  }

		  String tlvDefault="";
		  if (tagf3 != null && !"".equals(tagf3)) {

			  tlvDefault=packSendTLV("DF11",tagf3);
		  }

		  String tlvDefaultNo="";
		  if (tagf4 != null && !"".equals(tagf4)) {

			  tlvDefaultNo=packSendTLV("DF12",tagf4);
		  }

		  String tlvOnLineNo="";
		  if (tagf5 != null && !"".equals(tagf5)) {

			  tlvOnLineNo=packSendTLV("DF13",tagf5);
		  }

		  String s1=tlvDenial+tlvOnline+tlvDefault+tlvDefaultNo+tlvOnLineNo;
		  DCCharUtils.showLogD(TAG, "tlvStr::" + s1);
		  s1=packSendTLV("01", s1);

		  byte[] v=DCCharUtils.hexString2ByteArray(s1);
		        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
		                (char) 0x1C, (char) (0x10), orderSSC,v,
		                (char) (0x03));
		        byte[] revBytes = sendOrder(sendMsg, 0);

		  DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
		  return praseRes2Bool(revBytes, (char) 0x1C, (char) (0x10));

		 }
	/**
	 * 标准：获取批次号与流水号
	 */
	public Map<String, String> getBatchAndSer(String label) {
		// Sends label as the hex value of TLV 01 with command 1E 08, the same command the paged
		// read uses. On '0','0' it returns the reply's TLVs with their hex values (list2Map type
		// 2) next to "0000".
		DCCharUtils.showLogD(TAG, "getBatchAndSer...");
		Map<String, String> infoMap = new HashMap<>();

		dealSSC();
		String s1=packSendTLV("01",label);
		byte[] v=DCCharUtils.hexString2ByteArray(s1);
        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
                (char) 0x1E, (char) (0x08), orderSSC,v,
                (char) (0x03));
        byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			infoMap.put("0000", "0001");
			return infoMap;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			infoMap.put("0000", "0002");
			return infoMap;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];

			if (right1 == 48 && right2 == 48) {
				infoMap.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				Map<String, String> res01 = list2Map(readerStr, 2);

				infoMap.putAll(res01);
				return infoMap;
			} else if (right1 == 48&& right2 == 55) {
				infoMap.put("0000", "0002");
				return infoMap;
			}
		}

		infoMap.put("0000", "0001");
		return infoMap;
	}

	/**
	 * 批次号与流水号装载
	 *
	 * @param batchNO
	 *            批次号
	 * @param serial
	 *            流水号
	 */
	public boolean loadBatchAndSer(String batchNO, String serial) {
		// Builds flag + digits for TLV 01 and sends them with command 1E 07. Traced: both values
		// give "03" + batch + serial; only a serial gives "02" + serial; only a batch gives "01" +
		// batch; neither returns false without sending.
		DCCharUtils.showLogD(TAG, "loadBatchAndSer...");

		if (Global.isEmpty(batchNO) && Global.isEmpty(serial)) {
			// 不装入
			return false;
		}

		// 01: 仅批次号, 02: 仅流水号, 03: 两者
		String both = batchNO + serial;
		String flag;
		if (Global.isEmpty(batchNO)) {
			flag = "02";
			both = serial;
		} else {
			flag = "03";
		}

		// An empty serial forces flag "01"; otherwise batchNO is replaced by the combined digits
		// chosen above.
		if (Global.isEmpty(serial)) {
			flag = "01";
		} else {
			batchNO = both;
		}
		dealSSC();

		String s1=packSendTLV("01",flag + batchNO);
		byte[] v=DCCharUtils.hexString2ByteArray(s1);
        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
                (char) 0x1E, (char) (0x07), orderSSC,v,
                (char) (0x03));

        byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		return praseRes2Bool(revBytes, (char) 0x1E, (char) (0x07));
	}

	/**
	 * 下载工作密钥
	 */
	public boolean loadWorkKey(int keyType, byte[] key, byte[] mac) {

		// Sends "03" followed by the key bytes as hex in TLV 01 with command 1E 04; true only for
		// a '0','0' reply that echoes 1E 04.
		if (key == null) {
			return false;
		}

		dealSSC();

		String s1=packSendTLV("01","03"+DCCharUtils.showResult16Str(key));
		byte[] v=DCCharUtils.hexString2ByteArray(s1);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
		        (char) 0x1E, (char) (0x04), orderSSC,v,
		        (char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		return praseRes2Bool(revBytes, (char) 0x1E, (char) (0x04));
	}

	/**
	 * 加载主密钥
	 */
	public boolean loadMainKey(int keyType, byte[] key, byte[] mac) {

		// Sends the key bytes as hex in TLV 01 with command 1E 03; true only for a '0','0' reply
		// that echoes 1E 03.
		if (key == null) {
			return false;
		}

		dealSSC();

        String s1=packSendTLV("01",DCCharUtils.showResult16Str(key));
		byte[] v=DCCharUtils.hexString2ByteArray(s1);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1E, (char) (0x03), orderSSC,v,
				(char) (0x03));

		byte[] revBytes = sendOrder(sendMsg, 0);
		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		return praseRes2Bool(revBytes, (char) 0x1E, (char) (0x03));
	}

	/**
	 * 更新固件
	 */
	public boolean updateHardware() {

		// Command 1D 09 with three TLVs: 01 = 01, 02 = four zero bytes, and 03 with length 00 and
		// no value.
		DCCharUtils.showLogD(TAG, "updateHardware...");

		if (!isConnected) {
			return false;
		}
		dealSSC();

		String s1 = packSendTLV("01", "01");
		String s2 = packSendTLV("02", "00000000");
		String s3 = packSendTLV("03", "");
		String s4 = s1 + s2 + s3;
		byte[] b11E03Bytes = DCCharUtils.hexString2ByteArray(s4);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) (0x1D), (char) (0x09), orderSSC, b11E03Bytes,
				(char) (0x03));

		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		return praseRes2Bool(revBytes, (char) (0x1D), (char) 0x09);
	}

	/**
	 * 开始进行刷卡交易
	 */
	public Map<String, String> startCSwiper(String amount, char c, int timeout) {

		// Starts a card read with command D1 21, and the transport waits timeout + 10. TLV 01 is
		// the decimal code of c, cut or padded to two digits (5 gives "05", 300 gives "00"). TLV
		// 02 is the timeout as two hex digits (60 gives "3c", 300 gives "2c"), TLV 03 the amount
		// from dealMoneyStr and TLV 04 today's yyMMdd. A '0','0' reply returns its TLVs decoded
		// char by char.
		Map<String, String> result = new HashMap<String, String>();
		String tips = "startCSwiper...";
		DCCharUtils.showLogD(TAG, tips);

		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		dealSSC();

		String p2=Integer.toString(c);

		int x1=p2.length();
		if(x1==1){
			p2="0"+p2;
		}else if(x1>2){
			p2=p2.substring(x1-2);
		}
		String tlvPro=packSendTLV("01", p2);//交易方式

		 String p3=Integer.toHexString(timeout);
		 int x2=p3.length();
			if(x2==1){
				p3="0"+p3;
			}else if(x2>2){
				p3=p3.substring(x2-2);
			}

		 String tlvRecvTime=packSendTLV("02", p3);//接收超时时间

		 String tlvAmountTlv=pack55PartTlv("03", DCCharUtils.dealMoneyStr(amount));
		 String sdf9aStr=sdf_Tag_9A.format(new Date());
		 String tlv9aTlv=pack55PartTlv("04", sdf9aStr);

		String s1=tlvPro+tlvRecvTime+tlvAmountTlv+tlv9aTlv;

		byte[] v=DCCharUtils.hexString2ByteArray(s1);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0xD1, (char) (0x21), orderSSC,v,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, timeout + 10);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					return result;
				}

				Map<String, String> res01 = list2Map(readerStr, 1);
				if (res01 == null) {
					return result;
				}

				result.putAll(res01);

				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * Command 1C 5A with no payload. The first reply TLV's value is itself a hex TLV list, which
	 * is parsed again and returned with hex values. Status '0','2' maps to "0003"; a '0','0' reply
	 * whose first TLV is empty gives "0001".
	 */
	public Map<String, String> getICCardNum() {
		String tips = "getICCardNum...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> infoMap = new HashMap<>();
		if (!isConnected) {
			infoMap.put("0000", "0004");
			return infoMap;
		}

		dealSSC();

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1C, (char) (0x5A), orderSSC, null,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			infoMap.put("0000", "0001");
			return infoMap;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			infoMap.put("0000", "0002");
			return infoMap;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				infoMap.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					infoMap.put("0000", "0001");
					return infoMap;
				}
				String data01Str = readerStr.get(0).getValue();
				if (data01Str != null && !"".equals(data01Str)) {
					ArrayList<TLVModel> cardNoModels = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(data01Str));
					infoMap.putAll(list2Map(cardNoModels, 2));
					return infoMap;
				}
				infoMap.put("0000", "0001");
				return infoMap;
			} else if (right1 == 48&& right2 == 55) {
				infoMap.put("0000", "0002");
				return infoMap;
			}else if (right1 == 48&& right2 == 50) {
				infoMap.put("0000", "0003");
				return infoMap;
			}
		}

		infoMap.put("0000", "0001");
		return infoMap;
	}

	/**
	 * PIN(MK/SK)模式 交易
	 */
	public Map<String, String> getPinBlock(int type, int num, int mode,
			String bsum) {
		// Command 1E 21 with four TLVs. num is reduced to 1 or 0. Mode 2 sets the flag byte to 0
		// and sends the amount from bsum; any other mode sets it to 1 and sends twelve zeros.
		// type, num and the flag each go out as one byte, and the reply's TLVs come back with hex
		// values.
		String tips = "getPinBlock...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		dealSSC();

		if (num == 1) {
			num = 1;
		} else {
			num = 0;
		}

		int pinFlag;
		if (mode == 2) {
			pinFlag = 0;
		} else {
			pinFlag = 1;
		}

		String amtStr;
		if (pinFlag == 1) {
			amtStr = "000000000000";
		} else {
			amtStr = DCCharUtils.dealMoneyStr(bsum);
		}

		String s1=packSendTLV("01", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char)type)));
		String s2=packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char)num)));
		String s3=packSendTLV("03", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char)pinFlag)));
		String s4=packSendTLV("04", amtStr);
		String rstr=s1+s2+s3+s4;

		byte[] v=DCCharUtils.hexString2ByteArray(rstr);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1E, (char) 0x21, orderSSC,v,
				(char) (0x03));

		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];

			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					result.put("0000", "0001");
					return result;
				}
				Map<String, String> res2 = list2Map(readerStr, 2);
				if (res2 == null) {
					result.put("0000", "0001");
					return result;
				}
				result.putAll(res2);
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * pin校验指令(for sk)
	 */
	public Map<String, String> getPinBlock(byte[] bsum, int type) {
		// Command 1A 21: TLV 01 is bsum as hex and TLV 02 is type as one byte; the reply's TLVs
		// come back with hex values.
		String tips = "getPinBlock...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		dealSSC();

		String s1=packSendTLV("01", DCCharUtils.showResult16Str(bsum));
		String s2=packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char)type)));//密钥类型

		String rstr=s1+s2;
		byte[] v=DCCharUtils.hexString2ByteArray(rstr);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1A, (char) 0x21, orderSSC,v,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];

			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);

				Map<String, String> res2 = list2Map(readerStr, 2);
				result.putAll(res2);
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * Command D1 22 with fixed TLVs 01 = 06 and 02 = the given twelve-byte hex string. Besides the
	 * usual statuses, '0','6' maps to "0003" and '0','9' to "0005".
	 */
	public Map<String, String> getCardNumber() {
		String tips = "getCardNumber...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<String, String>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		dealSSC();

		String s1=packSendTLV("01", "06");
		String s2=packSendTLV("02", "00000000"+"ffffff"+"000000");
		byte[] v=DCCharUtils.hexString2ByteArray(s1+s2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
                (char) 0xD1, (char) 0x22, orderSSC,v,
                (char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];

			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				result.putAll(list2Map(readerStr, 2));
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}else if(right1==48&&right2==54){
				result.put("0000", "0003");
				return result;
			}else if(right1 == 48&& right2 == 57){
				//卡片拔出
				result.put("0000", "0005");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 添加或清除公钥
	 */
	public Map<String, String> addAndClearPublicKey(int type, String data) {

		// Command 1C 01. TLV 01 is "0" followed by type in decimal (1 gives "01"), plus TLV 02
		// with data when data is not empty. Status '0','8' maps to "0006", '0','0' to "0000", and
		// anything else to "0001" or "0002" as usual.
		DCCharUtils.showLogD(TAG, "addAID...");

		Map<String, String> result = new HashMap<>();
		String s2;
		byte[] bsum;
		String typeStr = packSendTLV("01", "0" + type);

		if (Global.isEmpty(data)) {
			s2 = typeStr;
		} else {
			s2 = packSendTLV("02", data);
			s2=typeStr+s2;
		}

		bsum = DCCharUtils.hexString2ByteArray(s2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1C, (char) 0x01, orderSSC, bsum,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		}

		byte right1r = revBytes[4];
		byte right2r = revBytes[5];
		if (right1r == (byte) 48 && right2r == (byte) 56) {
			result.put("0000", "0006");
			return result;
		}else if (right1r == (byte) 48 && right2r == (byte) 48) {
			result.put("0000", "0000");
			return result;
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 添加或清除AID
	 */
	public Map<String, String> addOrClearAID(int type, String data) {

		// Same request and status handling as addAndClearPublicKey, with command 1C 02 and a plain
		// null or empty test on data.
		DCCharUtils.showLogD(TAG, "addAID...");


		Map<String, String> result = new HashMap<>();
		String s2;
		byte[] bsum;
		String typeStr = packSendTLV("01", "0" + type);

		if (data == null || "".equals(data)) {
			s2 = typeStr;
		} else {
			s2 = packSendTLV("02", data);
			s2=typeStr+s2;
		}

		bsum = DCCharUtils.hexString2ByteArray(s2);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1C, (char) 0x02, orderSSC, bsum,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		}

		byte right1r = revBytes[4];
		byte right2r = revBytes[5];
		if (right1r == (byte) 48 && right2r == (byte) 56) {
			result.put("0000", "0006");
			return result;
		} else if (right1r == (byte) 48 && right2r == (byte) 48) {
			result.put("0000", "0000");
			return result;
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 生成Mac
	 */
	public Map<String, String> calcMac(int type, byte[] bbyte, boolean z) {

		// Command 1E 05: TLV 01 is bbyte as hex, and TLV 02 is one byte chosen by z, 'Z' when true
		// or a backslash when false. The reply's TLVs come back with hex values.
		DCCharUtils.showLogD(TAG, "calcMac...");


		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		String ms2 = DCCharUtils.showResult16Str(bbyte);

		dealSSC();
		String s1=packSendTLV("01", ms2);
		String s2=packSendTLV("02", z?DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("Z")):DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("\\")));

		byte[] v=DCCharUtils.hexString2ByteArray(s1+s2);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1E, (char) 0x05, orderSSC,v,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				Map<String, String> readerMap = list2Map(readerStr, 2);
				result.putAll(readerMap);

				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 校验Mac
	 */
	public boolean verifyMac(int type, byte[] bbyte, boolean z) {

		// Sends the MAC input through calcMac's command 1E 05 after changing one digit and returns
		// whether the device answers '0','0'. Input shorter than 20 hex characters (10 bytes)
		// returns false.
		DCCharUtils.showLogD(TAG, "calcMac...");

		if (!isConnected) {
			return false;
		}

		String ms2 = DCCharUtils.showResult16Str(bbyte);
		if (ms2.length() < 20) {
			return false;
		}
		// 将第 20 位十六进制数改为奇数
		int digit = (Integer.parseInt(ms2.substring(19, 20), 16) & 0xe) + 1;
		// A 20th digit 'a' (10) becomes 10 & 0xe + 1 = 11, which is 'b'; '7' becomes 6 + 1 = 7 and
		// stays the same.
		String macStr = ms2.substring(0, 19) + Integer.toHexString(digit) + ms2.substring(20);

		dealSSC();
		String s1=packSendTLV("01", macStr);
		String s2=packSendTLV("02", z?DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("Z")):DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("\\")));

		byte[] v=DCCharUtils.hexString2ByteArray(s1+s2);
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1E, (char) 0x05, orderSSC,v,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
		return praseRes2Bool(revBytes, (char) 0x1E, (char) 0x05);
	}

	/**
	 * 开始标准交易
	 */
	public Map<String, String> dealPBOCStandTrans(int p, String b) {

		// Runs a transaction with command 1C 05; p picks the case. p = 4 sends a zero amount and
		// 9C = 31; p = 2 and p = 3 send the amount from b with 9C = 00 or 20. Each sends a fixed
		// DF35 string, shorter for 3, and any other p leaves out 9F02, 9C and DF35. Date, time, a
		// zero 9F03 and fixed DF7C and DF70 to DF73 values are always sent, all nested in TLV 01.
		// Success returns the nested reply TLVs with hex values plus a built "55" and "5F24".
		DCCharUtils.showLogD(TAG, "dealPBOCStandTrans...");


		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		String s1="";
		String s2="";
		String s3="";
        String date9A_str = sdf_Tag_9A.format(new Date());
        String time9F21_str =sdf_Tag_9F21.format(new Date());
		if(p==4){
			s1="000000000000";
			s2="31";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}else if(p==2){
			s1=DCCharUtils.dealMoneyStr(b);
			s2="00";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}else if(p==3){
			s1=DCCharUtils.dealMoneyStr(b);
			s2="20";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F34";
		}

		String s01;
		if(date9A_str==null||"".equals(date9A_str)){
			s01="";
		}else{
			s01 =packSendTLV("9A",date9A_str);
		}
		String s02;
		if(time9F21_str==null||"".equals(time9F21_str)){
			s02="";
		}else{
			s02 =packSendTLV("9F21",time9F21_str);
		}
		String s03;
		if(s1==null||"".equals(s1)){
			s03="";
		}else{
			s03 =packSendTLV("9F02",s1);
		}
		String s04=packSendTLV("9F03","000000000000");
		String s05;
		if("".equals(s2)){
			s05="";
		}else{
			s05 =packSendTLV("9C",s2);
		}
		String s06=packSendTLV("DF7C","01");
		String s07=packSendTLV("DF70","00");
		String s08=packSendTLV("DF71","06");
		String s09=packSendTLV("DF72","01");
		String s10=packSendTLV("DF73","00");
		String s11;
		if("".equals(s3)){
			s11="";
		}else{
			s11 =packSendTLV("DF35",s3);
		}
		String tlvStr=s01+s02+s03+s04+s05+s06+s07+s08+s09+s10+""+s11;
		DCCharUtils.showLogD(TAG,"tlvStr::"+tlvStr);
		String s4=packSendTLV("01", tlvStr);
		byte[] v=DCCharUtils.hexString2ByteArray(s4);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2F),
				(char) 0x1C, (char) 0x05,orderSSC, v,
				(char)(0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					result.put("0000", "0001");
					return result;
				}

				// The first reply TLV wraps the real list as hex, so it is parsed a second time;
				// only that first entry is read.
				String data01Str = readerStr.get(0).getValue();
				if (data01Str != null && !"".equals(data01Str)) {
					ArrayList<TLVModel> cardModels = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(data01Str));
					Map<String, String> res2 = list2Map(cardModels, 2);
					if (res2 == null) {
						result.put("0000", "0001");
						return result;
					}

					//处理res2,组装55域
					String s55;
					// A tag missing from the reply becomes an empty string, which still adds that
					// tag with length 00 to the "55" string.
					String s5F24;
					if(p==4){
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v9F35 = res2.get("9F35") == null ? "" : res2.get("9F35");
						String v9F41 = res2.get("9F41") == null ? "" : res2.get("9F41");
						// 9F41 gets four zeros in front, so a returned "0012" is packed as 9F41,
						// length 04, value 00000012.
						v9F41 = "0000" + v9F41;
						s5F24 = res2.get("5F24") == null ? "" : res2.get("5F24");

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F35",v9F35);
						s55t+=pack55PartTlv("9F41",v9F41);
						// For p = 4 and p = 2, this fixed hex suffix is appended unchanged after
						// the card fields.
						s55t+="9F090200019F1E083132333435363738";
						s55=s55t;
					}else if(p==2){
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v9F35 = res2.get("9F35") == null ? "" : res2.get("9F35");
						String v9F41 = res2.get("9F41") == null ? "" : res2.get("9F41");
						s5F24 = res2.get("5F24") == null ? "" : res2.get("5F24");
						v9F41 = "0000" + v9F41;

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F35",v9F35);
						s55t+=pack55PartTlv("9F41",v9F41);
						s55t+="9F090200019F1E083132333435363738";
						s55=s55t;
					}else if(p==3){
						// p = 3 uses 9F74 in place of 9F35 and 9F41, adds no suffix and always
						// reports an empty 5F24.
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v9F74 = res2.get("9F74") == null ? "" : res2.get("9F74");

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F74",v9F74);

						s55=s55t;
						s5F24="";
					}else{
						s5F24="";
						s55="";
					}

					// These overwrite any "55" or "5F24" the device itself sent.
					res2.put("55", s55);
					res2.put("5F24", s5F24);

					result.putAll(res2);
					return result;
				}
				result.put("0000", "0001");
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}else if(right1==48&&right2==50){
				result.put("0000", "0003");
				return result;
			}else if(right1 == 48&&right2==54){
				result.put("0000", "0003");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * PBOC 非接交易
	 */
	public Map<String, String> getPBOCRFIDTrans(int p, String b) {

		// Same request, reply parsing and "55" assembly as dealPBOCStandTrans; only the command
		// differs, 1C 08.
		DCCharUtils.showLogD(TAG, "dealPBOCStandTrans...");


		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		String s1="";
		String s2="";
		String s3="";
        String date9A_str = sdf_Tag_9A.format(new Date());
        String time9F21_str =sdf_Tag_9F21.format(new Date());
		if(p==4){
			s1="000000000000";
			s2="31";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}else if(p==2){
			s1=DCCharUtils.dealMoneyStr(b);
			s2="00";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F41";
		}else if(p==3){
			s1=DCCharUtils.dealMoneyStr(b);
			s2="20";
			s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F34";
		}

		String s01;
		if(date9A_str==null||"".equals(date9A_str)){
			s01="";
		}else{
			s01 =packSendTLV("9A",date9A_str);
		}
		String s02;
		if(time9F21_str==null||"".equals(time9F21_str)){
			s02="";
		}else{
			s02 =packSendTLV("9F21",time9F21_str);
		}
		String s03;
		if(s1==null||"".equals(s1)){
			s03="";
		}else{
			s03 =packSendTLV("9F02",s1);
		}
		String s04=packSendTLV("9F03","000000000000");
		String s05;
		if("".equals(s2)){
			s05="";
		}else{
			s05 =packSendTLV("9C",s2);
		}
		String s06=packSendTLV("DF7C","01");
		String s07=packSendTLV("DF70","00");
		String s08=packSendTLV("DF71","06");
		String s09=packSendTLV("DF72","01");
		String s10=packSendTLV("DF73","00");
		String s11;
		if("".equals(s3)){
			s11="";
		}else{
			s11 =packSendTLV("DF35",s3);
		}
		String tlvStr=s01+s02+s03+s04+s05+s06+s07+s08+s09+s10+""+s11;
		DCCharUtils.showLogD(TAG,"tlvStr::"+tlvStr);
		String s4=packSendTLV("01", tlvStr);
		byte[] v=DCCharUtils.hexString2ByteArray(s4);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2F),
				(char) 0x1C, (char) 0x08,orderSSC, v,
				(char)(0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					result.put("0000", "0001");
					return result;
				}

				String data01Str = readerStr.get(0).getValue();
				if (data01Str != null && !"".equals(data01Str)) {
					ArrayList<TLVModel> cardModels = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(data01Str));
					Map<String, String> res2 = list2Map(cardModels, 2);
					if (res2 == null) {
						result.put("0000", "0001");
						return result;
					}

					//处理res2,组装55域
					String s55;
					String s5F24;
					if(p==4){
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v9F35 = res2.get("9F35") == null ? "" : res2.get("9F35");
						String v9F41 = res2.get("9F41") == null ? "" : res2.get("9F41");
						v9F41 = "0000" + v9F41;
						s5F24 = res2.get("5F24") == null ? "" : res2.get("5F24");

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F35",v9F35);
						s55t+=pack55PartTlv("9F41",v9F41);
						s55t+="9F090200019F1E083132333435363738";
						s55=s55t;
					}else if(p==2){
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v9F35 = res2.get("9F35") == null ? "" : res2.get("9F35");
						String v9F41 = res2.get("9F41") == null ? "" : res2.get("9F41");
						s5F24 = res2.get("5F24") == null ? "" : res2.get("5F24");
						v9F41 = "0000" + v9F41;

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F35",v9F35);
						s55t+=pack55PartTlv("9F41",v9F41);
						s55t+="9F090200019F1E083132333435363738";
						s55=s55t;
					}else if(p==3){
						String v9F33 = res2.get("9F33") == null ? "" : res2.get("9F33");
						String v95 = res2.get("95") == null ? "" : res2.get("95");
						String v9F1A = res2.get("9F1A") == null ? "" : res2.get("9F1A");
						String v9A = res2.get("9A") == null ? "" : res2.get("9A");
						String v9F37 = res2.get("9F37") == null ? "" : res2.get("9F37");
						String v82 = res2.get("82") == null ? "" : res2.get("82");
						String v9F36 = res2.get("9F36") == null ? "" : res2.get("9F36");
						String v9F26 = res2.get("9F26") == null ? "" : res2.get("9F26");
						String v9F10 = res2.get("9F10") == null ? "" : res2.get("9F10");
						String v9C = res2.get("9C") == null ? "" : res2.get("9C");
						String v9F02 = res2.get("9F02") == null ? "" : res2.get("9F02");
						String v5F2A = res2.get("5F2A") == null ? "" : res2.get("5F2A");
						String v9F03 = res2.get("9F03") == null ? "" : res2.get("9F03");
						String v9F34 = res2.get("9F34") == null ? "" : res2.get("9F34");
						String v9F27 = res2.get("9F27") == null ? "" : res2.get("9F27");
						String v84 = res2.get("84") == null ? "" : res2.get("84");
						String v9F74 = res2.get("9F74") == null ? "" : res2.get("9F74");

						String s55t=pack55PartTlv("9F33",v9F33);
						s55t+=pack55PartTlv("95",v95);
						s55t+=pack55PartTlv("9F1A",v9F1A);
						s55t+=pack55PartTlv("9A",v9A);
						s55t+=pack55PartTlv("9F37",v9F37);
						s55t+=pack55PartTlv("82",v82);
						s55t+=pack55PartTlv("9F36",v9F36);
						s55t+=pack55PartTlv("9F26",v9F26);
						s55t+=pack55PartTlv("9F10",v9F10);
						s55t+=pack55PartTlv("9C",v9C);
						s55t+=pack55PartTlv("9F02",v9F02);
						s55t+=pack55PartTlv("5F2A",v5F2A);
						s55t+=pack55PartTlv("9F03",v9F03);
						s55t+=pack55PartTlv("9F34",v9F34);
						s55t+=pack55PartTlv("9F27",v9F27);
						s55t+=pack55PartTlv("84",v84);
						s55t+=pack55PartTlv("9F74",v9F74);

						s55=s55t;
						s5F24="";
					}else{
						s5F24="";
						s55="";
					}

					res2.put("55", s55);
					res2.put("5F24", s5F24);

					result.putAll(res2);
					return result;
				}
				result.put("0000", "0001");
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}else if(right1==48&&right2==50){
				result.put("0000", "0003");
				return result;
			}else if(right1 == 48&&right2==54){
				result.put("0000", "0003");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * Sends a fixed request with command 1C 00: zero amounts, 9C = 31, date, time and a fixed DF35
	 * string, nested in TLV 01. The nested reply list is decoded char by char (type 1), and
	 * '0','6' maps to "0003".
	 */
	public Map<String, String> getPINInputState() {
		String tips = "getPINInputState...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

        String date9A_str = sdf_Tag_9A.format(new Date());
        String time9F21_str =sdf_Tag_9F21.format(new Date());
        String s01;
		if(date9A_str==null||"".equals(date9A_str)){
			s01="";
		}else{
			s01 =packSendTLV("9A",date9A_str);
		}
		String s02;
		if(time9F21_str==null||"".equals(time9F21_str)){
			s02="";
		}else{
			s02 =packSendTLV("9F21",time9F21_str);
		}
		String s03=packSendTLV("9F02","000000000000");
		String s04=packSendTLV("9F03","000000000000");
		String s05=packSendTLV("9C","31");
		String s06=packSendTLV("DF7C","01");
		String s07=packSendTLV("DF70","00");
		String s08=packSendTLV("DF71","06");
		String s09=packSendTLV("DF72","01");
		String s10=packSendTLV("DF73","00");
		String s3="9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F24995F34";
		String s11=packSendTLV("DF35",s3);

		String tlvStr=s01+s02+s03+s04+s05+s06+s07+s08+s09+s10+""+s11;
		DCCharUtils.showLogD(TAG,"tlvStr::"+tlvStr);
		String s4=packSendTLV("01", tlvStr);
		byte[] v=DCCharUtils.hexString2ByteArray(s4);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2F),
				(char) 0x1C,(char) 0x00,orderSSC, v,
				(char)(0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
				if (readerStr == null) {
					result.put("0000", "0001");
					return result;
				}
				String data01Str = readerStr.get(0).getValue();
				if (data01Str != null && !"".equals(data01Str)) {
					result.putAll(list2Map(DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(data01Str)), 1));
					return result;
				}
				result.put("0000", "0001");
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}else if(right1 == 48&&right2==54){
				result.put("0000", "0003");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 发送交易结束消息
	 */
	public Map<String, String> pbocTransEnd(int trans_num) {
		// Command 1C 07 with TLV 01 = trans_num as two hex digits (10 gives "0a"). The reply's
		// TLVs are read directly, without the nesting the transaction commands use, and decoded
		// char by char.
		String tips = "pbocTransEnd...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		String tns = Integer.toHexString(trans_num);
		byte[] bbyte;
		if(tns.length()==1){
			tns="0"+tns;
		}
		String s1=packSendTLV("01", tns);

		bbyte = DCCharUtils.hexString2ByteArray(s1);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1C, (char) 0x07, orderSSC,bbyte,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");

				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> praseTLVStr = DCCharUtils.praseTLVStr(data01);
				Map<String, String> transMap = list2Map(praseTLVStr, 1);

				result.putAll(transMap);
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * TLV 列表转 Map
	 * @param type 0: 按字节转字符串, 1: 按字符转字符串, 其他: 保留十六进制
	 */
	private Map<String, String> list2Map(ArrayList<TLVModel> tlVs, int type) {

		// Maps each parsed TLV's tag to its value. The key is the tag bytes as hex: one byte for
		// tag length 1, two for length 2; entries with any other tag length are skipped, and a
		// later duplicate tag overwrites an earlier one. Type 0 builds a String from the bytes in
		// the platform charset, type 1 maps each byte to a char through ByteToCharArray, and any
		// other type keeps the hex text. A null list gives null.
		if (tlVs == null) {
			return null;
		}
		Map<String, String> map = new HashMap<>();

		int tIndex = tlVs.size();
		for (int i = 0; i < tIndex; i++) {
			TLVModel model = tlVs.get(i);
			int tl = model.getTLen();
			char c = model.getTag();
			char c2 = model.getTag2();
			int lenth = model.getLen();
			String vs;
			if(type==0){
				vs =new String( DCCharUtils.hexString2ByteArray(model.getValue()));
			}else if(type==1){
				vs =new String( DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(model.getValue())));
			}else{
				vs = model.getValue();
			}

			DCCharUtils.showLogD(TAG,"tLen::"+tl+">>>T::"+Integer.toHexString(c)+">>>T2::"+Integer.toHexString(c2)+">>>L::"+lenth+">>>V::"+vs);
			String tKey = null;
			if (tl == 1) {
				tKey = DCCharUtils
						.showResult16Str(DCCharUtils.StringToByteArray("" + c));
			} else if (tl == 2) {
				tKey = DCCharUtils.showResult16Str(DCCharUtils
						.StringToByteArray("" + c + c2));
			} else {
				continue;
			}
			map.put(tKey, vs);

		}

		return map;
	}

	/**
	 * 依次发送指令列表
	 *
	 * @return 0 全部成功, 否则为失败的指令序号
	 */
	public int sendFileOrder(String[] s1) {

		// Sending is synchronous and recursive, so the whole list runs on the calling thread
		// before this returns.
		DCCharUtils.showLogD(TAG, "sendFileOrder...");

		return sendOrderStep(s1, 1);

	}

	/**
	 * 冲正指令
	 */
	public Map<String, String> dealReversalTrans(int trsaType) {
		// Command 1C 09 with TLV 01 = trsaType as two hex digits. For type 0, a '0','0' reply
		// returns just the status; other types also return the nested reply list decoded char by
		// char.
		String tips = "reversalTrans...";
		DCCharUtils.showLogD(TAG, tips);

		Map<String, String> result = new HashMap<>();
		if (!isConnected) {
			result.put("0000", "0004");
			return result;
		}

		String tp=Integer.toHexString(trsaType);
		if(tp.length()==1){
			tp="0"+tp;
		}
		String s1=packSendTLV("01", tp);
		byte[] v=DCCharUtils.hexString2ByteArray(s1);

		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', (char) (0x2f),
				(char) 0x1C, (char) 0x09, orderSSC,v,
				(char) (0x03));
		byte[] revBytes = sendOrder(sendMsg, 0);

		DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

		if (revBytes == null) {
			result.put("0000", "0001");
			return result;
		}

		if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
				&& revBytes[1] == 55) {
			result.put("0000", "0002");
			return result;
		} else if (revBytes != null && revBytes.length > 5) {
			byte right1=revBytes[4];
			byte right2=revBytes[5];
			if (right1 == 48 && right2 == 48) {
				result.put("0000", "0000");
				if(trsaType==0x00){
					return result;
				}
				int dataLen = revBytes.length - 6;
				byte[] data01 = new byte[dataLen];
				System.arraycopy(revBytes, 6, data01, 0, dataLen);
				ArrayList<TLVModel> praseTLVStr = DCCharUtils.praseTLVStr(data01);
				if (praseTLVStr == null) {
					result.put("0000", "0001");
					return result;
				}

				String data01Str = praseTLVStr.get(0).getValue();
				if (data01Str != null && !"".equals(data01Str)) {
					ArrayList<TLVModel> models2 = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(data01Str));
					Map<String, String> transMap = list2Map(models2, 1);

					result.putAll(transMap);
					return result;
				}
				result.put("0000", "0001");
				return result;
			} else if (right1 == 48&& right2 == 55) {
				result.put("0000", "0002");
				return result;
			}
		}

		result.put("0000", "0001");
		return result;
	}

	/**
	 * 标准：查询电池电量
	 */
	public Map<String, String> getBatteryStatus() throws Exception
	{
	 // Command 1D 10 with no payload; on '0','0' the reply's TLVs come back with hex values, the
	 // device's 01 value under key "01".
	 DCCharUtils.showLogD(TAG, "getBatteryStatus...");
	 Map<String, String> infoMap = new HashMap<>();
	 if(!isConnected)
	 {
	  infoMap.put("0000", "0004");
	  return infoMap;
	 }

	 dealSSC();

	 sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K',(char) (0x2F),(char) (0x1D),(char) (0x10),orderSSC,null,(char) (0x03));
		DCCharUtils.showLogD(TAG, "sendMsg::" + DCCharUtils.showResult16Str(sendMsg));

	 byte[] revBytes = sendOrder(sendMsg, 0);
	DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));

	 if(revBytes==null){
	  infoMap.put("0000", "0001");
	  return infoMap;
	 }

	 if (revBytes != null && revBytes.length == 2 && revBytes[0] == 48
	     && revBytes[1] == 55) {
	  infoMap.put("0000", "0002");
	  return infoMap;
	 } else if (revBytes != null && revBytes.length > 5) {
		byte right1=revBytes[4];
        byte right2=revBytes[5];
      if (right1 == 48 && right2 == 48) {
        infoMap.put("0000", "0000");

        int dataLen = revBytes.length - 6;
        byte[] data01 = new byte[dataLen];
        System.arraycopy(revBytes, 6, data01, 0, dataLen);
        ArrayList<TLVModel> readerStr = DCCharUtils.praseTLVStr(data01);
        Map<String, String> res2 = list2Map(readerStr, 2);

        res2.put("01", res2.get("01"));
        infoMap.putAll(res2);
        return infoMap;
      } else if (right1 == 48 && right2 == 55) {
        infoMap.put("0000", "0002");
        return infoMap;
      }
	 }

	 infoMap.put("0000", "0001");
	 return infoMap;
	}

	/**
	 * Sends command 1D 08 with payload byte 00 through the classic transport's
	 * sendData_cancleTrans with timeout 5, outside sendOrder. No reply is checked, so true only
	 * means the frame went out while connected.
	 */
	public boolean cancleTrans(){
		if (!isConnected) {
			return false;
		}
		dealSSC();
		byte[] v=DCCharUtils.hexString2ByteArray("00");
		sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K',(char) (0x2f), (char) (0x1D),(char) (0x08),orderSSC,v,(char) (0x03));
		connectDevice.sendData_cancleTrans(sendMsg, 5);
		return true;
	}
}
