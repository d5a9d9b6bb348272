/*
 * Drives a Bluetooth LE card reader. It scans for the device and connects to it, then picks the
 * read and write GATT characteristics once services are discovered. Outgoing hex commands are
 * framed with a start byte and an XOR checksum. Incoming notification chunks are put back together
 * into length-prefixed packets and sorted into card insert/remove, PIN-pad, magnetic-stripe or EMV
 * events, whose fields the getters return afterwards. Static helpers let the separate scan,
 * discovery, disconnect and data callback classes reach private state, and registered BleListeners
 * receive connection, discovery, parse and error events. init() must run before scanning,
 * connecting or closing, because it creates the adapter and the BLE wrapper.
 */
package com.symevan.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.symevan.AppContext;
import com.symevan.CommandStrings;
import com.symevan.EmvSwipeControllerListener;
import com.symevan.ErrMsg;
import com.symevan.Settings;
import com.symevan.ServiceDiscoverListener;
import com.symevan.DisconnectListener;
import com.symevan.DataAvailableListener;
import com.symevan.ScanCallback;
import com.symevan.ScanStartTask;
import com.symevan.ScanStopTask;
import com.symevan.ReaderTask;
import com.symevan.emv.EMVHandler;
import com.symevan.enums.BleInitStatus;
import com.symevan.enums.CardDetected;
import com.symevan.enums.PinPadEvent;
import com.symevan.tlv.Tlv;
import com.symevan.tlv.TlvUtils;
import com.symevan.utils.MessageDigestUtils;
import com.symevan.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 该类作为ble处理类，主要用于蓝牙部分。
 * 
 */
@SuppressLint("NewApi")
public class BleHandler extends EMVHandler {

	/**
	 * Delay in milliseconds after which scanLeDevices(true) posts ScanStopTask, so a scan started
	 * there is scheduled to end after 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;// 设置蓝牙扫描时的过期时间

	/** BLE中声明的服务 UUID */
	private static final String UUID_SERVICE = "11112233-4455-6677-8899-aabbccddeeff";
	/** BLE中声明的写 UUID */
	private static final String UUID_WRITE = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/** BLE中声明的读  UUID*/
	private static final String UUID_READ = "0000ffe2-0000-1000-8000-00805f9b34fb";

	/** 临时定义的蓝牙服务UUID */
	private static final String UUID_SERVICE_1 = "0000ffe0-0000-1000-8000-00805f9b34fb";
	/**
	 * Write UUID used on the alternate path, when the device exposes the two alternate services
	 * instead of UUID_SERVICE.
	 */
	private static final String UUID_WRITE_1 = "0000ffe1-0000-1000-8000-00805f9b34fb";
	/**
	 * Read UUID looked up only in the second alternate service (the ffd0 one) during
	 * setupGattCharacteristics.
	 */
	private static final String UUID_READ_1 = "0000ffd1-0000-1000-8000-00805f9b34fb";

	/**
	 * Raw list of Tlv objects built from the last decrypted IC 55-field payload; getTLV and
	 * buildEmvData search it, and it stays null until such a payload has been parsed.
	 */
	private List tlvData;// EMV卡交易时保存的TLV数据

	/**
	 * Receives the EMV results of 55-field payloads; while it is null, parseSwipeData skips those
	 * payloads entirely.
	 */
	private EmvSwipeControllerListener mEmvSwipeListener;// EMV卡刷卡数据监听

	/**
	 * Set during service discovery; notifications are enabled on it so device data arrives through
	 * the data-available callback.
	 */
	private BluetoothGattCharacteristic readCharacteristic = null;//用于读取数据的变量
	/**
	 * Set during service discovery and handed to SerialWriter; both characteristics must be found
	 * or the connection is reported as failed.
	 */
	private BluetoothGattCharacteristic writeCharacteristic = null;//用于写操作的变量
	/**
	 * Created in init() and set to null by close(); connect, cancelConnect, onStop and reConnect
	 * dereference it without a null check.
	 */
	private BluetoothLeClass mBLE;// BLE处理类
	private BluetoothAdapter mBluetoothAdapter;// 蓝牙适配器

	/**
	 * Created only after both characteristics are found and set to null by close();
	 * writeCipherCode drops commands while it is null.
	 */
	private SerialWriter writer = null; // 写数据到蓝牙类
	/**
	 * Created with the no-argument Handler constructor, so it posts to the Looper of the thread
	 * that builds this object; scan start and stop tasks run there.
	 */
	private Handler mHandler = new Handler();//用于投递扫描任务的handler
	/**
	 * True from scanLeDevices(true) until a stop path clears it; connect and
	 * setupGattCharacteristics read it to stop a running scan.
	 */
	private boolean mScanning;// 蓝牙扫描是否执行及完成
	private static String TAG = "BleHandler";//tag标签

	/**
	 * Raw list of BleListener objects; every event method iterates it in insertion order, and
	 * getBleListeners returns this same list object.
	 */
	private List blelisteners = new ArrayList();//设置的listeners都会保存在该列表中 

	/**
	 * Number of extra attempts in getDataWithCipherCode, which makes retryCount + 1 tries, so the
	 * default of 1 gives two tries.
	 */
	private int retryCount = 1;//重试次数
	/**
	 * Response wait per try, in seconds; the poll loop compares elapsed milliseconds against
	 * timeout * 1000.
	 */
	private int timeout = 3;// 响应超时时间(s)
	/**
	 * Set by onParseData, including to null for an overlong packet; getDataWithCipherCode clears
	 * it before each write and polls until it becomes non-null.
	 */
	private String lastResponse = null;//保存上一次接收到的蓝牙数据
	private boolean connected = false;//是否连接到读卡器

	/**
	 * Collects hex chunks until a whole packet is present; it is emptied on completion, overflow,
	 * card removal and disconnect so that the next packet starts clean.
	 */
	private StringBuffer data = new StringBuffer();//用于保存接收到的串行数据
	/**
	 * Expected packet length in hex characters, taken from the header; -1 means the header has not
	 * been read yet.
	 */
	private int dataLen = -1;//用于保存读卡器发送的数据包根据数据包头部确定的长度

	/**
	 * Cleared at the start of every parseSwipeData call together with the other track fields, so
	 * no value from an earlier card is left behind.
	 */
	private String _pan = "";// 保存cpu卡的磁道卡号信息
	private String _serviceCode = "";// 保存cpu卡的磁道服务码
	private String _track1 = "";// 接收cpu卡的磁道1数据
	private String _track2 = "";// 接收cpu卡的磁道2数据
	private String _track3 = "";// 接收cpu卡的磁道3数据
	private String _exp = "";// 保存的cpu卡有效期
	private String _trackRandom = "";// 磁道随机数

	// 返回数据的数据标识符
	private String _magP = "3f4d414750";// 磁道数据
	/**
	 * Hex suffixes that pick the payload layout: parseSwipeData tests each with endsWith and
	 * parses the text before it, and processReceivedData checks _magERR and _pinK itself.
	 */
	private String _magE = "3f4d414745";// 磁道数据
	private String _magF = "3f4d414746";// 磁道数据
	private String _magD = "3f4d414744";// 磁道数据(加密)
	private String _magERR = "254d4147455252";//磁道错误
	private String _magH = "3f4d414748";// 磁道数据(T20方案)
	private String _magI = "3f4d414749";// 磁道数据(M30方案)
	private String _magJ = "3f4d41474a";// 磁道数据(M35方案)
	/**
	 * A packet ending with this suffix is a PIN result; hex characters 4 to 20 (8 bytes after the
	 * start and length bytes) become the PIN block.
	 */
	private String _pinK = "3f50494e4b";// 返回PIN数据的数据标识
	private String _ic55field = "3f49433535";// 返回IC卡55域数据的数据标识

	// 磁道数据解密用的默认密钥
	private final static String TRK_DEFAULT = "010031ff553faa78";// 默认密钥

	/**
	 * Only stored by setDebug and returned by isDebug in this class.
	 */
	private boolean _debug = false;// 是否开启调试模式
	private String _pin = "";// PIN数据

	/**
	 * Remembered by connect(String) so reConnect can retry the same device; it stays empty until
	 * connect has been called.
	 */
	private String mac = "";//蓝牙设备地址
	/**
	 * Read only by init(), so setAutoScan must be called before init() to have any effect.
	 */
	private boolean autoScan = true;//是否自动扫描所有可用蓝牙设备
	private Context _context;//保存的context

	/**
	 * Private preferences file named after TAG; it holds only the "hasLoad" flag written by
	 * saveLoadFlag.
	 */
	private SharedPreferences _sp = null;//一个实现系统存储方式的类
	private AppContext _app;//应用类
	/**
	 * Loaded from preferences in init(); saveLoadFlag writes the preference without changing this
	 * field, so the field holds the stored value as of the last init.
	 */
	private boolean _loadFlag = false;//是否下载过密钥标识
	/**
	 * Set before every requested disconnect or close and cleared when services are discovered or a
	 * connection succeeds; isManual exposes it to the disconnect handling.
	 */
	private boolean _isManual = false;//用于检测是否是手动断开，当为true时不进行设备自动重连

	/**
	 * 构造函数 通过Context 实例化该类
	 * 
	 * @param c
	 */
	public BleHandler(Context c) {
		super(c);
		this._context = c;
		// Opens the preferences file named by TAG in private mode; the constructor does not touch
		// Bluetooth, which waits for init().
		_sp = c.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		// Passes this handler to AppContext; the instance is returned by getApp.
		_app = new AppContext(_context, this);
	}

	/**
	 * 服务发现监听
	 */
	private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new ServiceDiscoverListener(this);

	/**
	 * 断开连接监听
	 */
	private BluetoothLeClass.OnDisconnectListener mDisconnect = new DisconnectListener(this);

	/**
	 * 数据接收监听
	 */
	private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new DataAvailableListener(this);

	/**
	 * 发送 扫描到BLUETOOTH 过程 LISTENER
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new ScanCallback(this);

	/**
	 * 按标签拼接EMV数据
	 * 
	 * @param tags
	 * @return
	 */
	private String buildEmvData(int[] tags) {
		// Concatenates tag, length and value in hex for each requested tag, in the order given,
		// from tlvData.
		StringBuffer sb = new StringBuffer();
		Tlv tlv = null;
		String temp = null;
		for (int s : tags) {
			// Tag 9F27 is always written with the fixed one-byte value 80, whatever tlvData holds.
			if (s == 0x9F27) {
				sb.append("9f27").append("01").append("80");
				continue;
			}
			// Looks the tag up by its upper-cased hex form, which matches the upper-case tags that
			// getTLV compares against.
			tlv = getTLV(Settings.getHexString(s).toUpperCase());
			temp = tlv != null ? tlv.getValue() : null;
			if (temp != null) {
				// The length byte is the number of value bytes, half the hex length: a
				// 16-character value gives a length of 8.
				sb.append(Settings.getHexString(s)).append(
						Settings.getHexString(temp.length() / 2));
				sb.append(temp);
			} else {
				// A missing 9F03 is filled with six zero bytes; any other missing tag is left out
				// of the result.
				if (s == 0x9f03) {
					sb.append("9f03");
					sb.append("06");
					sb.append("000000000000");
				}
			}
		}
		return sb.toString().toUpperCase();
	}

	/**
	 * 处理发送过来的数据
	 */
	public static void processReceivedData(BleHandler ble, String r) {
		// Two back-to-back status frames count as removal even in the middle of a packet: one
		// order is matched with endsWith and the other only as the whole chunk. The partial buffer
		// is dropped and a running operation is cancelled through the inherited isRunning/cancel.
		if (r.endsWith("2503ff3f2503373f") || r.equals("2503373f2503ff3f")) {
			ble.notifyCardDetected(CardDetected.REMOVED);
			ble.data.setLength(0);
			ble.dataLen = -1;
			if (ble.isRunning()) {
				ble.cancel();
			}
		} else {
			// 读取RP刷卡信息
			if ((r.startsWith("25") && ble.data.length() == 0)
					|| (ble.data.length() > 0 && ble.data.toString()
							.startsWith("25"))) {
				// A packet must begin with the 0x25 byte. A chunk is appended only when it starts
				// a new packet or continues one that began that way; other chunks fall through to
				// the final else and are dropped.
				ble.data.append(r);

				if (ble.dataLen <= 0) {
					if (ble.data.length() >= 4) {
						// The second byte gives the length in bytes, counting itself; 0xFF means
						// an extension byte follows and is added, so a header "25ff0a" gives 255 +
						// 10 = 265 bytes, which the next step doubles to 530 hex characters.
						ble.dataLen = Integer
								.parseInt(ble.data.substring(2, 4), 16);
						if (ble.dataLen == 255) {
							ble.dataLen += Integer.parseInt(ble.data.substring(
									4, 6), 16);
						}

						// 数据长度
						ble.dataLen = ble.dataLen * 2;
					}
				}

				// 获取短数据时的情况
				if (ble.dataLen > 0 && ble.dataLen < 510) {
					// A short packet is complete when the buffer, minus its 2-character start
					// byte, matches dataLen. For "2503363f" the length is 3, so dataLen is 6, and
					// 8 - 2 = 6 completes it.
					if (ble.dataLen == ble.data.length() - 2) {
						if (ble.data.toString().equals("2503363f")
								|| ble.data.toString().equals("2503343f")) {
							try {
								// Blocks the receiving thread for 500 ms before the INSERTED event
								// is sent.
								Thread.sleep(500);// 延时500ms
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							ble.notifyCardDetected(CardDetected.INSERTED);
						} else if (ble.data.toString().equals("2503373f")) {
							ble.notifyCardDetected(CardDetected.REMOVED);
						} else if (ble.data.toString().endsWith(ble._magERR)) {
							ble.notifyCardDetected(CardDetected.MAGERR);
						} else if (ble.data.toString().equals("250423fe23")) {
							// The exact cancel frame is tested before the general key-press
							// pattern, because it also starts with 250423 and ends with 23.
							ble.notifyPinPad(PinPadEvent.CANCEL);
						} else if (ble.data.toString().startsWith("250423")
								&& ble.data.toString().endsWith("23")) {
							ble.notifyPinPad(PinPadEvent.KEY);
						} else if (ble.data.toString().endsWith(ble._pinK)) {
							ble._pin = "";
							ble._pin = ble.data.toString().substring(4, 20);
							ble.notifyPinPad(PinPadEvent.ENTER);
						} else {
							// Any other complete packet passes its payload, everything after the
							// start and length bytes, to the stripe/EMV parser and then to the
							// listeners.
							ble.parseSwipeData(ble.data.substring(4));
							ble.onParseData(ble.data.substring(4));
						}
						// Resetting the buffer and length after every complete packet lets the
						// next chunk start a new header.
						ble.data.setLength(0);
						ble.dataLen = -1;
					} else if (ble.data.length() - 2 > ble.dataLen) {
						// 数据超长
						ble.onParseData(null);
						// A buffer longer than the announced length is dropped after the listeners
						// receive null.
						ble.data.setLength(0);
						ble.dataLen = -1;
					}
					// 获取长数据时的情况
				} else if (ble.dataLen > 0 && ble.dataLen >= 510) {
					// Long packets have a 3-byte header (start, 0xFF, extension), so completion
					// subtracts 4 and the payload starts at character 6; with dataLen 530 the
					// packet completes at 534 characters.
					if (ble.dataLen == ble.data.length() - 4) {
						ble.parseSwipeData(ble.data.substring(6));
						ble.onParseData(ble.data.substring(6));
						ble.data.setLength(0);
						ble.dataLen = -1;
					} else if (ble.data.length() - 4 > ble.dataLen) {
						// 数据超长
						ble.onParseData(null);
						ble.data.setLength(0);
						ble.dataLen = -1;
					}
				}
			} else {
				String errstr = "无效数据:" + r;
			}
		}
	}

	/**
	 * 查找服务并设置读写特征
	 * 
	 * @param gattServices
	 * @param gatt
	 */
	public static void setupGattCharacteristics(BleHandler ble,
			List gattServices, BluetoothGatt gatt) {
		// Clears the manual flag at each service discovery, before any checks.
		ble._isManual = false;
		// With no services the connection is marked down; onConnectionChanged(false) only clears
		// the flag and calls no listener.
		if (gattServices == null || gattServices.size() <= 0) {
			ble.onConnectionChanged(false);
			return;
		}

		BluetoothGattService gattServiceFound = null;
		BluetoothGattService gattServiceFound1 = null;
		BluetoothGattService gattServiceFound2 = null;
		// Looks for the primary service and for the two alternate services (ffe0 and ffd0); the
		// last match of each UUID wins.
		for (BluetoothGattService gattService : (List<BluetoothGattService>) gattServices) {
			String serviceInfor = "service UUID:"
					+ gattService.getUuid().toString();
			if (gattService.getUuid().toString()
					.equalsIgnoreCase(UUID_SERVICE_1)) {
				gattServiceFound1 = gattService;// 临时定义的蓝牙服务UUID
			}

			if (gattService.getUuid().toString()
					.equalsIgnoreCase("0000ffd0-0000-1000-8000-00805f9b34fb")) {
				gattServiceFound2 = gattService;// 临时定义的蓝牙服务UUID
			}

			if (gattService.getUuid().toString()
					.equalsIgnoreCase(UUID_SERVICE)) {
				gattServiceFound = gattService;
			}
		}

		// Either the primary service or both alternate services must be present; otherwise the
		// connection is marked down.
		if (gattServiceFound == null
				&& (gattServiceFound1 == null || gattServiceFound2 == null)) {
			ble.onConnectionChanged(false);
			return;
		}

		// Primary path: notifications are enabled on the read characteristic by setting it locally
		// and by writing ENABLE_NOTIFICATION_VALUE to its first descriptor. UUID comparison here
		// is case-sensitive against UUID.toString().
		if (gattServiceFound != null) {
			for (BluetoothGattCharacteristic chars : gattServiceFound
					.getCharacteristics()) {
				String charInfor = "chars UUID:" + chars.getUuid().toString();
				if (chars.getUuid().toString().equals(UUID_READ)) {
					ble.readCharacteristic = chars;
					gatt.setCharacteristicNotification(
							ble.readCharacteristic, true);

					BluetoothGattDescriptor descriptor = ble.readCharacteristic
							.getDescriptors().get(0);
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				} else if (chars.getUuid().toString().equals(UUID_WRITE)) {
					ble.writeCharacteristic = chars;
				}
			}
		} else {
			// Alternate path: the first service is searched for UUID_READ and UUID_WRITE_1, then
			// the second for UUID_READ_1 and UUID_WRITE_1; a match in the second loop replaces one
			// from the first.
			for (BluetoothGattCharacteristic chars : gattServiceFound1
					.getCharacteristics()) {
				String charInfor = "chars UUID:" + chars.getUuid().toString();
				if (chars.getUuid().toString().equals(UUID_READ)) {
					ble.readCharacteristic = chars;
					gatt.setCharacteristicNotification(
							ble.readCharacteristic, true);

					BluetoothGattDescriptor descriptor = ble.readCharacteristic
							.getDescriptors().get(0);
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				} else if (chars.getUuid().toString().equals(UUID_WRITE_1)) {
					ble.writeCharacteristic = chars;
				}
			}
			
			for (BluetoothGattCharacteristic chars : gattServiceFound2
					.getCharacteristics()) {
				String charInfor = "chars UUID:" + chars.getUuid().toString();
				if (chars.getUuid().toString().equals(UUID_READ_1)) {
					ble.readCharacteristic = chars;
					gatt.setCharacteristicNotification(
							ble.readCharacteristic, true);

					BluetoothGattDescriptor descriptor = ble.readCharacteristic
							.getDescriptors().get(0);
					descriptor
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				} else if (chars.getUuid().toString().equals(UUID_WRITE_1)) {
					ble.writeCharacteristic = chars;
				}
			}
		}

		// Both characteristics are required; if either is missing the connection is marked down
		// and no writer or reader thread is started.
		if (ble.readCharacteristic == null || ble.writeCharacteristic == null) {
			ble.onConnectionChanged(false);
			return;
		}

		// The writer is bound to the BLE wrapper and the write characteristic; a new ReaderTask
		// thread starts on each successful discovery.
		ble.writer = new SerialWriter(getBLE(ble), ble.writeCharacteristic, ble);
		new Thread(new ReaderTask(ble)).start();

		// Stopping through scanLeDevices(false) also sends onFinishedDiscovery to the listeners.
		if (ble.mScanning) {
			ble.scanLeDevices(false);
		}
	}

	/**
	 * 处理磁道数据
	 * 
	 * @param buf
	 * @return
	 */
	private void parseSwipeData(final String buf) {
		// Chooses a layout by the payload's suffix, fills the track, PAN, service-code, expiry and
		// random fields, and reports SWIPED or ICCHIP. For 55-field payloads it reports the EMV
		// results to mEmvSwipeListener instead.
		String fBuf = null;
		String errData = buf;// 异常时上报的数据
		if (buf != null) {
			fBuf = buf;
			try {
				_track1 = "";
				_track2 = "";
				_track3 = "";
				_pan = "";
				_exp = "";
				_serviceCode = "";
				_trackRandom = "";

				// Plain branch: the payload is converted to ASCII text. Track 1 runs from 'B' to
				// the first '?', and the PAN lies between 'B' and '^'.
				if (fBuf.endsWith(_magP)) {

					// 非加密数据
					fBuf = StringUtils.covertHexToASCII(fBuf);

					// scan tk1
					int beg = fBuf.indexOf("B");
					if (beg >= 0) {
						int end = fBuf.indexOf("?");
						int sep = fBuf.indexOf("^");
						_track1 = fBuf.substring(beg, end);// 保存
						_pan = fBuf.substring(beg + 1, sep);
					}

					// scan service code
					beg = fBuf.indexOf(";");
					// ";99" marks the start of track 3, so a ';' at that position is not read as
					// track 2.
					int next = fBuf.indexOf(";99");
					if (beg >= 0 && beg != next) {
						int end = fBuf.indexOf("?", beg);
						// Track 2 runs from after ';' to the next '?'. The service code is the 3
						// characters that come 5 after '=', past the 4-digit expiry. In
						// "4000123412341234=25121010000" it is "101".
						_track2 = fBuf.substring(beg + 1, end);
						if (_pan.equals("")) {
							_pan = fBuf.substring(beg + 1,
									fBuf.indexOf("="));
						}

						beg = _track2.indexOf("=");
						_serviceCode = _track2.substring(beg + 5,
								beg + 5 + 3);// 保存

						if (_serviceCode != null
								&& (_serviceCode.startsWith("2") || _serviceCode
										.startsWith("6"))) {
							// A service code starting with 2 or 6 reports ICCHIP and returns at
							// once, so SWIPED is not sent and track 3 is not read.
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					}

					// scan tk3
					if (next >= 0) {
						int end = fBuf.lastIndexOf("?");
						// Track 3 is taken from after the ';' to one character before the last
						// '?'.
						_track3 = fBuf.substring(next + 1, end - 1);
					}

					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_magD)) {

					// 截取特殊数据，方便解密
					fBuf = fBuf.substring(0, fBuf.indexOf(_magD));
					// Encrypted branch: the text before the marker is decrypted with
					// decodeTripleDES using the default key written twice. errData follows each
					// stage, so a failure reports the data as it stood at the step that failed.
					errData = fBuf;
					fBuf = MessageDigestUtils.decodeTripleDES(fBuf,
							TRK_DEFAULT + TRK_DEFAULT);
					errData = fBuf;

					fBuf = StringUtils.covertHexToASCII(fBuf);
					// scan tk1
					int beg = fBuf.indexOf("B");
					if (beg >= 0) {
						int end = fBuf.indexOf("?");
						int sep = fBuf.indexOf("^");
						_track1 = fBuf.substring(beg, end);// 保存
						_pan = fBuf.substring(beg + 1, sep);
					}

					// scan service code
					beg = fBuf.indexOf(";");
					int next = fBuf.indexOf(";99");
					if (beg >= 0 && beg != next) {
						int end = fBuf.indexOf("?", beg);
						_track2 = fBuf.substring(beg + 1, end);
						if (_pan.equals("")) {
							int sep = fBuf.indexOf("=");
							_pan = fBuf.substring(beg + 1, sep);
							_serviceCode = fBuf.substring(sep + 5,
									sep + 5 + 3);// 保存
						}

						// _serviceCode still holds the "" set at the top when track 1 supplied the
						// PAN, so in that case it is read from track 2 at the same offset as in
						// the plain branch.
						if (_serviceCode == "") {
							beg = _track2.indexOf("=");
							_serviceCode = _track2.substring(beg + 5,
									beg + 5 + 3);// 保存
						}
					}

					// scan tk3
					if (next >= 0) {
						int end = fBuf.lastIndexOf("?");
						// Here track 3 runs up to the last '?'; the service-code check comes only
						// after all tracks have been read.
						_track3 = fBuf.substring(next + 1, end);
					}

					if (_serviceCode != null
							&& (_serviceCode.startsWith("2") || _serviceCode
									.startsWith("6"))) {
						notifyCardDetected(CardDetected.ICCHIP);
						return;
					}

					notifyCardDetected(CardDetected.SWIPED);
					return;

				} else if (fBuf.endsWith(_magE)) {

					fBuf = fBuf.substring(0, fBuf.indexOf(_magE));

					// 按字节分隔
					fBuf = fBuf.replaceAll("..", "$0 ");
					StringBuffer sb = new StringBuffer();
					// Splitting after every two characters gives one array element per byte, which
					// the length-prefixed fields below index into.
					String[] hexBytes = fBuf.trim().split(" ");
					int beg = 0;

					// scan track2
					int next = Integer.parseInt(hexBytes[beg], 16);
					// The track 2 length byte counts digits packed two per byte. An odd count
					// rounds up and drops the trailing pad nibble: 0x25 = 37 digits reads 19
					// bytes, 38 characters, and keeps 37.
					if (next > 0) {
						if (next % 2 == 0) {
							for (int i = 1; i <= next / 2; i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track2 = sb.toString();
							beg += (next / 2);
						} else {
							for (int i = 1; i <= (next + 1) / 2; i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track2 = sb.toString().substring(0,
									sb.toString().length() - 1);
							beg += ((next + 1) / 2);
						}
					}
					// beg ends on the last track byte, so this increment lands on the next length
					// byte; a zero length moves past only the length byte.
					beg++;

					// scan track3
					sb.setLength(0);
					// Track 3 uses the same one-byte digit count and rounding as track 2.
					next = Integer.parseInt(hexBytes[beg], 16);
					if (next > 0) {
						if (next % 2 == 0) {
							for (int i = 1; i <= next / 2; i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track3 = sb.toString();
							beg += (next / 2);
						} else {
							for (int i = 1; i <= (next + 1) / 2; i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track3 = sb.toString().substring(0,
									sb.toString().length() - 1);
							beg += ((next + 1) / 2);
						}
					}
					beg++;

					// 1.卡号
					sb.setLength(0);
					// PAN length byte flags: top two bits set (mask 0xC0) means the low 6 bits
					// give the length, each byte is XORed with 0x5A, and 3 service-code bytes and
					// an expiry follow. 0x80 alone means a 7-bit length with XOR. Otherwise the
					// bytes are plain ASCII. For 0xD0 the length is 16.
					next = Integer.parseInt(hexBytes[beg], 16);
					beg++;
					if ((next & 0xC0) == 0xC0) {
						next = next & 0x3F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(hexBytes[beg + i],
										16) ^ 0x5A));
							}
						}
						_pan = sb.toString();
						beg += next;

						// 2.服务码
						_serviceCode = "" + StringUtils.covertHexToASCII(hexBytes[beg])
								+ StringUtils.covertHexToASCII(hexBytes[beg + 1])
								+ StringUtils.covertHexToASCII(hexBytes[beg + 2]);
						// IC-chip service codes return before the expiry is read.
						if (_serviceCode != null
								&& (_serviceCode.startsWith("2") || _serviceCode
										.startsWith("6"))) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
						beg += 3;

						// 3.日期
						if (beg < hexBytes.length) {
							// The expiry is a length byte followed by that many ASCII bytes, read
							// only if bytes remain.
							next = Integer.parseInt(hexBytes[beg], 16);
							sb.setLength(0);
							if (next > 0) {
								for (int i = 0; i < next; i++) {
									sb.append((char) Integer.parseInt(
											hexBytes[beg + 1 + i], 16));
								}
							}
							_exp = sb.toString();
							// sb is refilled with the PAN because the shared assignment after the
							// branches sets _pan from sb.
							sb.replace(0, sb.length(), _pan);
						}
					} else if ((next & 0x80) > 0) {
						next = next & 0x7F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(hexBytes[beg + i],
										16) ^ 0x5A));
							}
						}
					} else {
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer
										.parseInt(hexBytes[beg + i], 16));
							}
						}
					}

					_pan = sb.toString();

					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_magF)) {
					fBuf = fBuf.substring(0, fBuf.indexOf(_magF));

					// 按字节分隔
					fBuf = fBuf.replaceAll("..", "$0 ");
					StringBuffer sb = new StringBuffer();
					String[] hexBytes = fBuf.trim().split(" ");
					int beg = 0;

					// scan track2
					int next = Integer.valueOf(hexBytes[beg]);
					// In this layout the track lengths are parsed as decimal, not hex: the byte
					// "24" means 24. The copy starts at the length byte itself, and only even
					// lengths are copied.
					if (next > 0) {
						if (next % 2 == 0) {
							for (int i = 0; i <= next; i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track2 = sb.toString();
						}
						beg += next;
					}
					beg++;

					// scan track3
					sb.setLength(0);
					// Track 3 has a two-byte decimal length, high part times 100: bytes "01" and
					// "12" give 112.
					next = Integer.valueOf(hexBytes[beg]) * 100
							+ Integer.valueOf(hexBytes[beg + 1]);
					if (next > 0) {
						if (next % 2 == 0) {
							for (int i = 0; i <= (next + 1); i++) {
								sb.append(hexBytes[beg + i]);
							}
							_track3 = sb.toString();
						}
						beg += next;
					}
					beg += 2;

					// 卡号
					sb.setLength(0);
					// The same PAN flag scheme as above. In this layout the service code is
					// followed directly by the expiry length at offset beg + 3.
					next = Integer.parseInt(hexBytes[beg], 16);
					beg += 1;
					if ((next & 0xC0) == 0xC0) {
						next = next & 0x3F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(hexBytes[beg + i],
										16) ^ 0x5A));
							}
						}
						_pan = sb.toString();

						// 服务码
						beg += next;
						_serviceCode = "" + StringUtils.covertHexToASCII(hexBytes[beg])
								+ StringUtils.covertHexToASCII(hexBytes[beg + 1])
								+ StringUtils.covertHexToASCII(hexBytes[beg + 2]);
						if (_serviceCode.startsWith("2")
								|| _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}

						// 日期
						next = Integer.parseInt(hexBytes[beg + 3], 16);
						sb.setLength(0);
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer.parseInt(
										hexBytes[beg + 4 + i], 16));
							}
						}
						_exp = sb.toString();
					} else {
						// Here the 0x80 form is read as plain ASCII without XOR, and both non-0xC0
						// forms take a fixed 4-byte expiry starting one byte past the PAN.
						if ((next & 0x80) > 0) {
							next = next & 0x7F;
							if (next > 0) {
								for (int i = 0; i < next; i++) {
									sb.append((char) Integer.parseInt(
											hexBytes[beg + i], 16));
								}
							}
							_pan = sb.toString();

							// 日期
							sb.setLength(0);
							for (int i = 0; i < 4; i++) {
								sb.append((char) Integer.parseInt(hexBytes[beg + next
										+ 1 + i], 16));
							}
							_exp = sb.toString();
						} else if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer.parseInt(hexBytes[beg + i], 16));
							}
							_pan = sb.toString();

							// 日期
							sb.setLength(0);
							for (int i = 0; i < 4; i++) {
								sb.append((char) Integer.parseInt(hexBytes[beg + next
										+ 1 + i], 16));
							}
							_exp = sb.toString();
						}
					}
					

					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_magH)) {

					// Fixed-width layout, counted in hex characters: 16 of random data, 48 of
					// track 2 (24 bytes), then 112 of track 3 when the packet is long enough, then
					// the PAN length byte.
					fBuf = fBuf.substring(0, fBuf.indexOf(_magH));

					// 按字节分隔
					String[] hexBytes = fBuf.replaceAll("..", "$0 ").trim().split(" ");
					StringBuffer sb = new StringBuffer();

					_trackRandom = fBuf.substring(0, 16);

					// scan track2
					_track2 = fBuf.substring(16, 16 + 48);

					// get pan
					int index = 16 + 48;
					if (buf.length() >= (index + 48 + 64)) {
						// scan track3
						_track3 = fBuf.substring(index, index + 48 + 64);
						index = index + 48 + 64;
					}

					// xl is the width of one byte in hex characters; character index / 2 converts
					// to the byte index in hexBytes.
					int xl = 2;
					int next = Integer.parseInt(
							fBuf.substring(index, index + 2), 16);

					// 卡号
					sb.setLength(0);
					// Compared with > rather than by bit mask; the PAN bytes start one byte after
					// the length byte, at (index / 2) + 1.
					if (next > 0xC0) {
						next = next & 0x3F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}
						_pan = sb.toString();

						// 服务码
						int pos = index + (next * 2) + xl;
						_serviceCode = "" + StringUtils.covertHexToASCII(hexBytes[pos / 2])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 1])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 2]);

						if (pos + 3 < hexBytes.length) {
							int len = Integer.parseInt(hexBytes[pos + 3], 16);
							sb.setLength(0);
							if (len > 0) {
								for (int i = 0; i < len; i++) {
									sb.append((char) Integer.parseInt(
											hexBytes[pos + 4 + i], 16));
								}
							}
							_exp = sb.toString();
						}

						if (_serviceCode.startsWith("2")
								|| _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if (next > 0x80) {
						next = next & 0x7F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}
					} else {
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16));
							}
						}
					}
					_pan = sb.toString();

					// 服务码
					sb.setLength(0);
					// The index moves past the length byte and the PAN. The service code is kept
					// as its 6 raw hex characters, then an expiry length byte and that many bytes
					// are converted to ASCII: length 04 with bytes 32353132 gives "2512".
					index += (xl + (next * 2));
					_serviceCode = fBuf.substring(index, index + 6);

					// 日期
					index += 6;
					next = Integer.parseInt(fBuf.substring(index, index + 2),
							16);
					index += xl;
					_exp = fBuf.substring(index, index + (next * xl));

					sb.setLength(0);
					for (int i = 0; i < next; i++) {
						sb.append((char) Integer.parseInt(
								_exp.substring(i * 2, i * 2 + 2), 16));
					}
					_exp = sb.toString();

					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_magI)) {

					// Like the layout above but without random data: 48 characters of track 2 come
					// first, then 112 of track 3 when the packet is long enough.
					fBuf = fBuf.substring(0, fBuf.indexOf(_magI));

					// 按字节分隔
					String[] hexBytes = fBuf.replaceAll("..", "$0 ").trim().split(" ");
					StringBuffer sb = new StringBuffer();

					// scan track2
					_track2 = fBuf.substring(0, 48);

					// get pan
					int index = 48;
					if (buf.length() >= (index + 80 + 32)) {
						// scan track3
						_track3 = fBuf.substring(index, index + 80 + 32);
						index = index + 80 + 32;
					}

					int xl = 2;
					int next = Integer.parseInt(
							fBuf.substring(index, index + 2), 16);

					// 卡号
					sb.setLength(0);
					if (next > 0xC0) {
						next = next & 0x3F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}

						// 服务码
						int pos = index + (next * 2) + xl;
						_serviceCode = "" + StringUtils.covertHexToASCII(hexBytes[pos / 2])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 1])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 2]);

						if (_serviceCode.startsWith("2")
								|| _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if (next > 0x80) {
						next = next & 0x7F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}
					} else {
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16));
							}
						}
					}
					_pan = sb.toString();

					// 服务码
					sb.setLength(0);
					index += (xl + (next * 2));
					_serviceCode = fBuf.substring(index, index + 6);

					// 日期
					index += 6;
					next = Integer.parseInt(fBuf.substring(index, index + 2),
							16);
					index += xl;
					_exp = fBuf.substring(index, index + (next * xl));

					sb.setLength(0);
					for (int i = 0; i < next; i++) {
						final int idd = i * 2;
						final String _exp1 = _exp;
						sb.append((char) Integer
								.parseInt(_exp1.substring(idd, idd + 2), 16));
					}
					_exp = sb.toString();
					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_magJ)) {

					// Like the other fixed-width layouts, with 32 characters of random data before
					// track 2 and 112 characters of track 3.
					fBuf = fBuf.substring(0, fBuf.indexOf(_magJ));

					// 按字节分隔
					String[] hexBytes = fBuf.replaceAll("..", "$0 ").trim().split(" ");
					StringBuffer sb = new StringBuffer();
					_trackRandom = fBuf.substring(0, 32);

					// scan track2
					_track2 = fBuf.substring(32, 32 + 48);

					// get pan
					int index = 32 + 48;
					if (buf.length() >= (index + 112)) {
						// scan track3
						_track3 = fBuf.substring(index, index + 112);
						index = index + 112;
					}

					int xl = 2;
					int next = Integer.parseInt(
							fBuf.substring(index, index + 2), 16);

					// 卡号
					sb.setLength(0);
					if (next > 0xC0) {
						next = next & 0x3F;
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}

						// 服务码
						int pos = index + (next * 2) + xl;
						_serviceCode = "" + StringUtils.covertHexToASCII(hexBytes[pos / 2])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 1])
								+ StringUtils.covertHexToASCII(hexBytes[(pos / 2) + 2]);

						if (_serviceCode.startsWith("2")
								|| _serviceCode.startsWith("6")) {
							notifyCardDetected(CardDetected.ICCHIP);
							return;
						}
					} else if (next > 0x80) {
						next = next & 0x7F;

						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) (Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16) ^ 0x5A));
							}
						}
					} else {
						if (next > 0) {
							for (int i = 0; i < next; i++) {
								sb.append((char) Integer.parseInt(
										hexBytes[(index / 2) + 1 + i], 16));
							}
						}
					}
					_pan = sb.toString();

					// 服务码
					sb.setLength(0);
					index += (xl + (next * 2));
					_serviceCode = fBuf.substring(index, index + 6);

					// 日期
					index += 6;
					next = Integer.parseInt(fBuf.substring(index, index + 2),
							16);
					index += xl;
					_exp = fBuf.substring(index, index + (next * xl));

					sb.setLength(0);
					for (int i = 0; i < next; i++) {
						final String _exp1 = _exp;
						final int idd = i * 2;
						sb.append((char) Integer
								.parseInt(_exp1.substring(idd, idd + 2), 16));
					}
					_exp = sb.toString();
					notifyCardDetected(CardDetected.SWIPED);
					return;
				} else if (fBuf.endsWith(_ic55field)) {
					// 55-field payloads are parsed only when an EMV listener is set; the first
					// byte before the marker is skipped and the rest is decrypted with the same
					// default key.
					if (mEmvSwipeListener != null) {
						fBuf = fBuf.substring(2, fBuf
								.indexOf(_ic55field));
						errData = fBuf;

						fBuf = MessageDigestUtils.decodeTripleDES(fBuf,
								TRK_DEFAULT + TRK_DEFAULT);
						errData = fBuf;
							
						fBuf = fBuf.toUpperCase();
						errData = fBuf;
							
						// Decrypted data must begin with tag 9F26 to be parsed into tlvData;
						// anything else reports onEmvProcessFailed.
						if (fBuf.startsWith("9F26")) {
							tlvData = TlvUtils.builderTlvList(fBuf);
								
								// The combined EMV data uses this fixed tag order; the later
								// per-field callbacks fire only for tags present in tlvData, and
								// onEmvProcessFinished always closes the sequence.
								mEmvSwipeListener
										.onReturnEmvCardDataResult(buildEmvData(new int[] {
												0x9f26, 0x9f27, 0x9f10, 0x9f37,
												0x9f36, 0x95, 0x9a, 0x9c, 0x9f02,
												0x5f2a, 0x82, 0x9f1a, 0x9f03,
												0x9f33, 0x9f34, 0x9f35, 0x9f1e,
												0x84, 0x9f09, 0x9f41, 0x9f63 }));

								Tlv tlv = getTLV("5F34");
								if (tlv != null)
									mEmvSwipeListener
											.onReturnEmvCardSeqNumber(tlv
													.getValue());
								tlv = getTLV("5A");
								if (tlv != null)
									mEmvSwipeListener.onReturnEmvCardPAN(tlv
											.getValue());
								tlv = getTLV("57");
								if (tlv != null)
									mEmvSwipeListener
											.onReturnEmvCardTrack2Data(tlv
													.getValue(), tlv.getLength());

								tlv = getTLV("5F24");
								if (tlv != null)
									mEmvSwipeListener
											.onReturnEmvCardExpiryDate(tlv
													.getValue());

								tlv = getTLV("5F30");
								if (tlv != null)
									mEmvSwipeListener
											.onReturnEmvCardServiceCode(tlv
													.getValue());

								mEmvSwipeListener.onEmvProcessFinished();
							} else {
								mEmvSwipeListener.onEmvProcessFailed();
							}
						}
				}


			} catch (Exception e) {
				// Any exception in any branch (bad index, number format, decryption) reports
				// MAGERR, then ERR_1012 with the data of the last stage and the exception message.
				notifyCardDetected(CardDetected.MAGERR);

				e.printStackTrace();

				// 抛出异常数据
				onExceptionData(new ErrMsg(ErrMsg.ERR_1012, errData + ";" + e.getMessage()));
			}
		}
	}

	/**
	 * 扫描设备
	 * @param enable
	 */
	private void scanLeDevices(final boolean enable) {
		if (enable) {
			// Starting posts ScanStartTask at once and ScanStopTask after SCAN_PERIOD on mHandler,
			// then starts the adapter scan with the shared callback.
			mHandler.post(new ScanStartTask(BleHandler.this));

			mHandler.postDelayed(new ScanStopTask(BleHandler.this), SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			// The stop path does not check mScanning, so each call notifies every listener with
			// onFinishedDiscovery.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);

			for (Iterator i = blelisteners.iterator(); i.hasNext();) {
				BleListener x = (BleListener) i.next();
				x.onFinishedDiscovery();
			}
		}
	}

	/**
	 * 处理断开连接时
	 * @param ble
	 */
	public static void handleDisconnect(BleHandler ble) {
		ble.connected = false;
		// Dropping any partial packet keeps a half-received frame from mixing with data on the
		// next connection.
		ble.data.setLength(0);
		ble.dataLen = -1;

		for (Iterator i = ble.blelisteners.iterator(); i.hasNext();) {
			BleListener x = (BleListener) i.next();
			// Listeners get onDisconnect whether or not the disconnect was requested manually.
			x.onDisconnect();
		}
	}

	public static void handleConnect(BleHandler ble, boolean mScanning) {
		// Marks the link up and notifies listeners through onConnectionChanged.
		ble.onConnectionChanged(true);
	}

	private void onConnectionChanged(boolean connected) {
		this.connected = connected;
		// false only clears the flag; true also clears the manual flag and sends onConnected to
		// each listener.
		if (!connected)
			return;

		this._isManual = false;

		for (Iterator i = blelisteners.iterator(); i.hasNext();) {
			BleListener x = (BleListener) i.next();
			x.onConnected();
		}
	}

	/**
	 * 获取手动断开连接的情况
	 * @param ble
	 * @return
	 */
	public static boolean isManual(BleHandler ble) {
		return ble._isManual;
	}

	/**
	 * 磁道错误标识
	 * @return
	 */
	public static String getMagErrTag(BleHandler ble) {
		return ble._magERR;
	}

	public static List getBleListeners(BleHandler ble) {
		// Returns the live list rather than a copy, so callers see later add and remove calls.
		return ble.blelisteners;
	}

	/**
	 * 获取扫描是否正在进行
	 * @return
	 */
	public static boolean isScanning(BleHandler ble) {
		return ble.mScanning;
	}

	/**
	 * 将扫描状态置为未扫描
	 * @param ble
	 * @param scanning
	 */
	public static void resetScanning(BleHandler ble, boolean scanning) {
		ble.mScanning = false;
	}

	/**
	 * 获取蓝牙适配器
	 * @return
	 */
	public static BluetoothAdapter getBluetoothAdapter(BleHandler ble) {
		return ble.mBluetoothAdapter;
	}

	/**
	 * 获取蓝牙
	 * @param ble
	 * @return
	 */
	public static BluetoothLeClass getBLE(BleHandler ble) {
		return ble.mBLE;
	}

	/**
	 * 获取蓝牙扫描设备监听
	 * @return
	 */
	public static BluetoothAdapter.LeScanCallback getLeScanCallback(
			BleHandler ble) {
		return ble.mLeScanCallback;
	}

	/**
	 * 获取加载过密钥标识
	 * @return
	 */
	public static boolean isLoadFlag(BleHandler ble) {
		return ble._loadFlag;
	}

	/**
	 * 保存加载过密钥的标识
	 * @param ble
	 */
	public static void saveLoadFlag(BleHandler ble) {
		SharedPreferences.Editor editor = ble._sp.edit();
		editor.putBoolean("hasLoad", true);
		// commit() writes synchronously; _loadFlag itself is only refreshed by the next init().
		editor.commit();
	}

	/**
	 * 获取应用类
	 * @param ble
	 * @return
	 */
	public static AppContext getApp(BleHandler ble) {
		return ble._app;
	}

	/**
	 * 获取tag的方法
	 * @return
	 */
	public static String getTag() {
		return TAG;
	}

	/**
	 * 添加蓝牙事件监听器
	 * @param listener
	 */
	public void addBleListener(BleListener listener) {
		blelisteners.add(listener);
	}

	/**
	 * 取消连接蓝牙设备
	 */
	public void cancelConnect() {
		if (mScanning) {
			scanLeDevices(false);
		}

		// The manual flag is set before disconnecting, so it is already true when the disconnect
		// is reported.
		this._isManual = true;
		mBLE.disconnect();
	}

	/**
	 * 关闭蓝牙连接
	 */
	public synchronized void close() {
		try {
			if (writer != null) {
				// Each step swallows its own exceptions so the BLE wrapper is still closed if
				// stopping the writer fails; afterwards init() is needed before connecting again.
				writer.stop();
			}
		} catch (Exception ex) {
		}
		writer = null;

		try {
			if (mBLE != null) {
				mBLE.close();
			}
		} catch (Exception ex) {
		}
		mBLE = null;
	}

	/**
	 * 设置连接蓝牙设备connect方法
	 * @param dev
	 * @return
	 */
	public synchronized boolean connect(BluetoothDevice dev) {
		return connect(dev.getAddress());
	}

	/**
	 * 连接蓝牙，mac为蓝牙设备地址
	 * @param mac
	 * @return
	 */
	public synchronized boolean connect(String mac) {
		if (mac == null) {
			return false;
		}

		if (mScanning) {
			// Stops the scan directly, so, unlike scanLeDevices(false), no onFinishedDiscovery is
			// sent.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}

		// The address is stored before the attempt, so reConnect can use it even if this attempt
		// fails.
		this.mac = mac;

		// Returns what BluetoothLeClass.connect reports; connected only becomes true later through
		// handleConnect.
		final boolean flag = mBLE.connect(mac);
		final String info = "mBLE.connect:" + flag + ",MAC:" + mac;
		return flag;
	}

	@Override
	public String getDataWithCipherCode(String cipherCode) {
		// Makes retryCount + 1 tries. Each waits 20 ms, clears lastResponse, writes the command
		// and polls every 5 ms for up to timeout seconds: 3 s gives at most 600 polls.
		int tryCount = this.retryCount + 1;

		int count = 0;// 计数
		int interval = 5;// 间隔 (ms)

		while (tryCount > 0) {
			// A lost connection ends the call at once with null, even in the middle of the
			// retries.
			if (!this.isConnected()) {
				return null;
			}

			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}

			lastResponse = null;
			count = 0;

			writeCipherCode(cipherCode);

			while (lastResponse == null && (count < this.timeout * 1000)) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
				}
				count += interval;
			}

			// A response that starts with one of the three CommandStrings prefixes counts as a
			// failed try; after the last try that response, or null, is returned anyway.
			if (lastResponse != null
					&& !lastResponse.startsWith(CommandStrings.commandCodeLowerZ)
					&& !lastResponse.startsWith(CommandStrings.commandCodeA)
					&& !lastResponse.startsWith(CommandStrings.commandCodeB)) {
				return lastResponse;
			}
			tryCount--;
		}

		return lastResponse;
	}

	@Override
	public String getMagExpDate() {
		if (!_exp.equals("")) {
			return _exp;
		} else if (!_track2.equals("") && _track2 != null && _track2.contains("=")) {
			int intIndex = _track2.indexOf("=") + 1;
			return _track2.substring(intIndex, intIndex + 4);
		}

		return null;
	}

	@Override
	public String getMagPan() {
		return _pan;
	}

	@Override
	public String getPINBlock() {
		return _pin;
	}

	/**
	 * @see this{@link BleHandler#getPINBlock()}
	 */
	public String getPadPIN() {
		return _pin;
	}

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * 根据标签获取TLV
	 * 
	 * @return
	 */
	public Tlv getTLV(String code) {
		// Tags are upper-cased and the first Tlv with an equal tag wins; with no parsed EMV data
		// the result is null.
		String tag = code.toUpperCase();
		Tlv result = null;
		if (tlvData == null || tlvData.equals("")) {
			return null;
		}

		for (Iterator it = tlvData.iterator(); it.hasNext();) {
			Tlv t = (Tlv) it.next();
			String sTag = t.getTag();
			if (sTag.equals(tag)) {
				result = t;
				break;
			}
		}

		return result;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public String getTrack1Data() {
		return _track1;
	}

	@Override
	public String getTrack2Data() {
		return _track2;
	}

	@Override
	public String getTrack3Data() {
		return _track3;
	}

	@Override
	public String getTrackRandom() {
		return _trackRandom;
	}

	public String getTrackServiceCode() {
		return _serviceCode;
	}

	/**
	 * 初始化蓝牙连接
	 */
	public BleInitStatus init() {
		//判断是否支持蓝牙低能耗
		if (!_context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Devices without the BLE system feature are rejected before any Bluetooth service is
			// touched.
			return BleInitStatus.UNSUPPORTED;
		}

		//获取Bluetooth 的适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) _context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		//检测是否有蓝牙适配器
		if (mBluetoothAdapter == null) {
			return BleInitStatus.UNSUPPORTED;
		}

		//开启蓝牙适配器
		if (!mBluetoothAdapter.isEnabled()) {
			// Asks the adapter to turn on if it is off, then carries on without waiting.
			mBluetoothAdapter.enable();
		}

		//创建blu类
		mBLE = new BluetoothLeClass(_context);

		// A wrapper that fails to initialize gives INITFAIL; it stays assigned to mBLE.
		if (!mBLE.initialize()) {
			return BleInitStatus.INITFAIL;
		}

		//initialize listeners
		mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
		// Callbacks are attached before any scan or connection, so discovery, data and disconnect
		// events reach this handler.
		mBLE.setOnDataAvailableListener(mOnDataAvailable);
		mBLE.setOnDisconnectListener(mDisconnect);

		if (autoScan) {
			scanLeDevices(true);
		}

		// Reads the stored flag last, so it is loaded only when init reaches SUCCESS.
		_loadFlag = _sp.getBoolean("hasLoad", false);

		return BleInitStatus.SUCCESS;
	}

	public boolean isAutoScan() {
		return autoScan;
	}

	/**
	 * 判断是否连接蓝牙
	 */
	@Override
	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * 判断是否设置调试模式
	 */
	@Override
	public boolean isDebug() {
		return this._debug;
	}

	/**
	 * 检测蓝牙是否连接
	 */
	@Override
	public boolean isPowerOn() {
		// Reports the BLE link state; it does not query the reader.
		return isConnected();
	}

	/**
	 * 当应该destroy时，手动断开连接，关闭蓝牙通道
	 */
	@Override
	public void onDestroy() {
		// Marks the shutdown as manual before closing, so the disconnect that follows is seen as
		// requested.
		_isManual = true;
		close();
	}

	/**
	 * 异常数据抛出
	 */
	@Override
	public void onExceptionData(ErrMsg err) {
		for (Iterator i = blelisteners.iterator(); i.hasNext();) {
			BleListener x = (BleListener) i.next();
			x.onErrMsg(err);
		}
	}

	/**
	 * 蓝牙接收数据解析
	 */
	@Override
	public void onParseData(String parseData) {
		// lastResponse is set before the listeners run, so a waiting getDataWithCipherCode sees
		// the data even if a listener blocks.
		this.lastResponse = parseData;

		for (Iterator i = blelisteners.iterator(); i.hasNext();) {
			BleListener x = (BleListener) i.next();
			x.onParseData(parseData);
		}
	}

	/**
	 * 用于activity生命周期方法
	 */
	public void onStop() {
		this._isManual = true;
		// Closes the wrapper but keeps the reference and the writer, unlike close().
		mBLE.close();
	}

	/**
	 * 重连蓝牙
	 * @return
	 */
	public synchronized boolean reConnect() {
		// An empty address means connect(String) has never been called.
		if (this.mac.equals("")) {
			return false;
		} else {
			return mBLE.connect(mac);
		}
	}

	/**
	 * 移除蓝牙事件监听器
	 * @param listener
	 */
	public void removeBleListener(BleListener listener) {
		blelisteners.remove(listener);
	}

	public void scanDevice() {
		scanLeDevices(true);
	}

	/**
	 * 是否自动扫描，默认true在建立init对象以后，自动扫描附近蓝牙设备
	 * @param autoScan
	 */
	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	/**
	 * 设置命令发送倒计时
	 * @param timer
	 */
	public void setCommandTimer(int timer) {
		if (writer != null) {
			// Applies only to the current writer; a writer created after a later discovery does
			// not get this value.
			writer.setTimer(timer);
		}
	}

	@Override
	public void setDebug(boolean flag) {
		this._debug = flag;
	}

	/**
	 * 设置EMV刷卡数据监听
	 * @param event
	 */
	public void setEmvSwipeListener(EmvSwipeControllerListener event) {
		this.mEmvSwipeListener = event;
	}

	/**
	 * 设置是否手动断开
	 * @param isManual
	 */
	public void setIsManual(boolean isManual) {
		this._isManual = isManual;
	}

	@Override
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * 该方法封装数据并调用发送数据
	 */
	@Override
	public void writeCipherCode(String cipherCode) {
		// Commands are dropped silently when disconnected or before discovery has created the
		// writer.
		if (!isConnected() || writer == null) {
			return;
		}
		cipherCode = cipherCode.replaceAll(" ", "");

		// XORs every byte of the command (spaces removed) as the checksum; an empty command leaves
		// xor at 0.
		int xor = 0;
		int len = cipherCode.length();
		for (int i = 0; i < len; i += 2) {
			if (i == 0) {
				xor = Integer.parseInt(cipherCode.substring(i, i + 2), 16);
			} else {
				xor ^= Integer.parseInt(cipherCode.substring(i, i + 2), 16);
			}
		}

		// toHexString gives lower case without padding, so one-digit values get a leading 0:
		// "1A2B" gives 0x1A ^ 0x2B = 0x31 and sends "021A2B31", while "0102" sends "020102" +
		// "03".
		String hex = Integer.toHexString(xor);
		if (hex.length() != 1) {
			writer.send("02" + cipherCode + hex);
		} else {
			writer.send("02" + cipherCode + "0" + hex);
		}
	}
}
