/*
 * Drives one Android BLE link to a card reader: it scans for devices, opens a GATT connection,
 * sends framed commands in 20-byte writes and blocks until the reply is reassembled. The work is
 * split across threads that share package-private fields. GattCallbackHandler and
 * DescriptorWriteThread set isConnect, isDiscoverService, isError, isPost, isWrite and the receive
 * buffers, while synchronized methods here poll those fields in sleep loops with elapsed-time
 * limits. A command works only after connect has seen both isConnect and isDiscoverService true;
 * transCommand then runs through transceive, transmitAndWait and writeData in that order.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;

import com.cylalix.comm.inter.ICommunication;
import com.cylalix.tyblelib.configs.BleConfig;
import com.cylalix.tyblelib.configs.UuidConfig;
import com.cylalix.tyblelib.utils.BleUtils;
import com.cylalix.tyblelib.utils.HexBytesUtils;
import com.cylalix.tyblelib.utils.PacketFramer;
import com.cylalix.tyblelib.utils.ReflectionInvoker;
import com.cylalix.tyblelib.utils.ScanResultHolder;

public class DeviceBLEApi implements ICommunication<Boolean, Context, Object> {

	private Context context;

	private BluetoothAdapter adapter;
	static ScanResultHolder scanHolder;

	private BluetoothAdapter.LeScanCallback scanCallback = new LeScanHandler(this);

	BluetoothGatt gatt;
	boolean isConnect = false;
	boolean isDiscoverService = false;
	/**
	 * isError is raised by onServicesDiscovered when the read or write characteristic is missing.
	 * isPost is raised when connectDevice starts an attempt and cleared by the disconnect
	 * callback; the connect loops read a cleared isPost as failure.
	 */
	boolean isError = false;
	boolean isPost=false;
	/**
	 * Handshake with DescriptorWriteThread: raised before each descriptor write and cleared by
	 * onDescriptorWrite.
	 */
	boolean descriptorPending = false;

	boolean isReceive=false;//接收到完整回复时设为true
	byte[] receData=null;//接收到的回复
	
	
	/**
	 * Set by writeData before each send and refreshed by handleIncoming for every heartbeat. The
	 * reply and chunk-write timeouts therefore count from the last sign of life, not from the
	 * first send.
	 */
	long lastTime;//用于判断长时间没收到蓝牙设备的响应
	private long timePass;
	BluetoothGattCharacteristic writeGattCharacteristic;
	BluetoothGattCharacteristic readGattCharacteristic;
	
	private BluetoothGattCallback mGattCallback = new GattCallbackHandler(this);


	String TAG = DeviceBLEApi.class.getSimpleName();
	
	
	/**
	 * 蓝牙ble通讯
	 */
	public DeviceBLEApi() {

		adapter=BluetoothAdapter.getDefaultAdapter();

		// initialize dereferences adapter, so construction throws if getDefaultAdapter returned
		// null. The same UUID is then given as main and alternate service, so onServicesDiscovered
		// matches a single service.
		initialize();

		//设置读服务的特征uuid
		setUUID("49535343-FE7D-4AE5-8FA9-9FAFD205E455",
				"49535343-FE7D-4AE5-8FA9-9FAFD205E455",
				"49535343-1E4D-4BD9-BA61-23C647249616",
				"49535343-8841-43F4-A8D4-ECBE34729BB3",
				"00002902-0000-1000-8000-00805f9b34fb");
	}
	/**
	 * 取消金融命令
	 */
	@Override
	public boolean cancel() {
		try {
			// This value is replaced by the 3000 that transceive stores below.
			BleConfig.setTimeout(0L);
			synchronized (this) {
				long startTime = SystemClock.elapsedRealtime();
				// Spins for one second before sending. The null input makes writeData send
				// PacketFramer.EMPTY.
				while (SystemClock.elapsedRealtime() - startTime <= 1000) {
				}
				byte[] retbs = new byte[300];
				int ret = this.transceive(null, 0, retbs, 3000, true);
				if (ret > 0) {
					String logString = "cancel return"
							+ HexBytesUtils.bytesToHexString(retbs, ret);
				}
				// Counts as cancelled only when the reply payload is exactly 10 bytes and its
				// first byte is 0x81.
				if (ret == 10
						&& HexBytesUtils.bytesToHexString(retbs, 1).equals(
								"81")) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 初始化函数
	 */
	@Override
	public Boolean init(Context context, final Object... args) {

		return initialize();
	}

	/**
	 * 连接目标设备
	 */
	@Override
	public boolean connect(Object target) {

		//先判断target是否为String
		if(!(target instanceof String)){
			showDebugInfo("连接失败:连接是传入的mac不是String类型");
			return false;
		}

		// The timeout is whatever BleConfig last stored; connectWithTimeout writes that same value
		// back.
		return connectWithTimeout((String) target, getConnectTimeout());
	}

	/**
	 * 发送指令，内部实现是阻塞获取需要的数据，获取的数据放在guiServerData中，解析数据由上层完成
	 */
	@Override
	public int transCommand(byte[] input, int totalcount,
			byte[] guiServerData, long timeOut) {
		
		return transceive(input, totalcount, guiServerData,
				timeOut, false);
	}

	/**
	 * 扫描无线模块设备，扫描时间由参数控制
	 */
	public synchronized BluetoothDevice[] scan(long scan_timeOut) {
		
		BluetoothDevice[] devices = null;//需要返回的扫描结果

		if (scan_timeOut <= 0) {
			return devices;
		}
		try {

			BleUtils.reset();
			ScanResultHolder.results.clear();

			long scanTime = SystemClock.elapsedRealtime();
			adapter.startLeScan(scanCallback);

			while (SystemClock.elapsedRealtime() - scanTime < scan_timeOut) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}//超过扫描时间后停止扫描

			adapter.stopLeScan(scanCallback);

			if (ScanResultHolder.results == null
					|| ScanResultHolder.results.size() == 0) {
				return devices;
			}

			// 构造返回数据
			devices = new BluetoothDevice[ScanResultHolder.results.size()];
			for (int i = 0; i < ScanResultHolder.results.size(); i++) {
				devices[i] = ScanResultHolder.results.get(i).getDevice();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return devices;
	}

	/**
	 * 获取sdk的版本号
	 */
	public String getVersion() {
		return "V1.00.00.R3948";
	}

	/**
	 * 断开连接
	 */
	@Override
	public boolean disConnect() {

		return disconnectGatt();
	}

	private synchronized boolean connectWithTimeout(String macorName,
			final long timeOut) {

		if (timeOut <= 0)
			return false;

		setConnectTimeout(timeOut);
		// Splits the budget into a first attempt of at most 6000 ms, then, if that fails and time
		// remains, waitForConnection on the same gatt for the rest. For example, 10000 gives 6000
		// then 4000, while 3000 gives a single 3000 ms attempt.
		long min = Math.min(getConnectTimeout(), 6000);

		boolean r = connectDevice(macorName, (float) min);
		if (!r && getConnectTimeout() > 6000) {
			return waitForConnection((float) (getConnectTimeout() - 6000));
		} else {
			return r;
		}
	}

	private boolean setConnectTimeout(long timeOut) {
		BleConfig.setConnectTimeout(timeOut);
		return true;
	}

	/**
	 * 等待蓝牙连接
	 */
	private boolean waitForConnection(float timeout) {
		// Asks the existing gatt to reconnect. If none exists, only the flags are polled.
		if (gatt != null) {
			gatt.connect();
		}

		long begin = SystemClock.elapsedRealtime();
		while (true) {

			if (SystemClock.elapsedRealtime() - begin > timeout) {
				if (isConnect && isDiscoverService) {
					return true;
				}
				break;
			} else {
				if (isConnect && isDiscoverService) {
					return true;
				}
				if (isPost) {

					if (isError) {
						break;

					} else {

						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}					
				}else {
					// isPost is already false once the disconnect callback has run, so this
					// returns at once without calling disconnectGatt.
					return false;
				}
			}
		}
		System.out.println("连接失败");
		disconnectGatt();
		return false;
	}

	private boolean connectDevice(String target, float timeoutMs) {

		if (adapter == null) {
			return false;
		}

		if (target == null) {
			return false;
		}

		//判断是否已经连接过，如果连接，则直接返回true
		if(isConnected()){
			return true;
		}

		BluetoothDevice device = adapter.getRemoteDevice(target);

		if (device == null) {
			return false;
		}

		try {

			// Clearing the characteristics and isError keeps stale values from an earlier link
			// from deciding this attempt. isPost marks the attempt as live for the loop below.
			writeGattCharacteristic = null;
			readGattCharacteristic = null;
			isError = false;

			adapter.stopLeScan(scanCallback);
			isPost = true;

			// Only one gatt is kept: the old one is closed before connectGatt replaces it.
			if (gatt != null) {
				gatt.close();
				gatt = null;
			}

			gatt = device.connectGatt(context, false, mGattCallback);

			String message = "Trying to create a new connection. Gatt: "+gatt;

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			long begin = SystemClock.elapsedRealtime();
			while (true) {

				if (SystemClock.elapsedRealtime() - begin > timeoutMs) {
					if (isConnect && isDiscoverService) {
						return true;
					}
					break;
				} else {
					if (isConnect && isDiscoverService) {
						return true;
					}
					// Each poll has three outcomes. Still pending: sleep 5 ms. isPost cleared by a
					// disconnect callback: fail without disconnecting. isError from a missing
					// characteristic: disconnect and fail.
					if (isPost && !isError) {
						try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else if (!isPost) {
						return false;
					} else {
						System.out.println("连接失败");
						disconnectGatt();
						return false;
					}
				}
			}
			if (isConnect && isDiscoverService) {
				return true;
			} else {
				System.out.println("连接失败");
				disconnectGatt();
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private synchronized boolean initialize() {

		// Replaces the static holder, clears the shared scan results and stops any scan using this
		// callback. It returns true in every case.
		scanHolder = new ScanResultHolder();
		BleUtils.reset();
		ScanResultHolder.results.clear();

		adapter.stopLeScan(scanCallback);
		
		return true;
	}

	private long getConnectTimeout() {
		return BleConfig.getConnectTimeout();
	}
	
	private synchronized boolean disconnectGatt() {

		if (gatt != null) {
			gatt.disconnect(); // 成功后于OnConnectionStateChanged回调;
		}

		// Returns true once the disconnect callback clears isConnect, polling every 10 ms for up
		// to 8000 ms. With no live link it returns true at once.
		long begin = SystemClock.elapsedRealtime();
		while (SystemClock.elapsedRealtime() - begin <= 8000) {
			if (!isConnect) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (!isConnect)
			return true;
		else
			return false;

	}


	/**
	 * 设置读写服务的特征uuid
	 */
	private boolean setUUID(String serviceUuid, String altServiceUuid,
						   String readUuid, String writeUuid, String descriptorUuid){
		// Stores the five UUIDs in UuidConfig for onServicesDiscovered and the descriptor lookup.
		// Every path returns false, and the constructor ignores the result.
		try {
			UuidConfig.setServiceUuid(serviceUuid);
			UuidConfig.setAltServiceUuid(altServiceUuid);
			UuidConfig.setReadUuid(readUuid);
			UuidConfig.setWriteUuid(writeUuid);
			UuidConfig.setDescriptorUuid(descriptorUuid);
		}catch (Exception e){
			e.printStackTrace();
		}


		return false;
	}
	//从设备发送过来的数据
	private synchronized int transceive(byte[] _input, int totalcount, byte[] responseData,
			long timeOut, boolean isCompress) {
		try {
			BleConfig.setTimeout(timeOut);

			// Returns -4 for a missing reply array or a count outside 0 to input length. A null
			// input skips the count check.
			if (responseData == null) {
				return -4;
			} else if (_input != null) {
				if (totalcount > _input.length || totalcount < 0)
					return -4;
			}
			int guiServerLen = 0;
			byte[] tmpByte = _input;
			StringBuffer guiServerDataBuffer = new StringBuffer();
			long st = SystemClock.elapsedRealtime();

			// Each pass waits for one reply segment and reads byte 9 of its 10-byte header. 0 or 2
			// returns, 1 or 3 loops for another segment, 16 gives -6 and anything else -7. The
			// returned length sums all segments; for example, segments of 100 and 50 bytes build
			// 300 hex characters, giving 150.
			while (SystemClock.elapsedRealtime() - st < BleConfig.getTimeout()) {
				int ret = transmitAndWait(tmpByte, totalcount, responseData, BleConfig.getTimeout(), false);
				// Not connected (-1), write failure (-2) and no reply (-3) are all reported here
				// as -3.
				if (ret <= 0) {
					return -3;
				}
				 
				byte[] tmpDatabuff = new byte[ret];
				System.arraycopy(responseData, 0, tmpDatabuff, 0, ret);
				if (recvBuffer[9] == 0) {
					guiServerDataBuffer.append(HexBytesUtils
							.bytesToHexString(tmpDatabuff));
					guiServerLen = guiServerDataBuffer.toString().length() / 2;
					return guiServerLen;
				} else if (recvBuffer[9] == 1 || recvBuffer[9] == 3) {
					guiServerDataBuffer.append(HexBytesUtils
							.bytesToHexString(tmpDatabuff));
				} else if (recvBuffer[9] == 2) {

					guiServerDataBuffer.append(HexBytesUtils
							.bytesToHexString(tmpDatabuff));
					guiServerLen = guiServerDataBuffer.toString().length() / 2;
					return guiServerLen;
				} else if (recvBuffer[9] == 16) {
					return -6; // 设备缺电不能工作
				} else {
					return -7; // 设备非法的长度标识
				}
				// Later passes send null, which writeData turns into PacketFramer.EMPTY instead of
				// repeating the command.
				tmpByte = null;
			}

			return -3; // 交易设备超时无响应
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	//isCompress 没有用到
	private int transmitAndWait(byte[] input, int totalcount, byte[] guiServerData,
			long timeOut, boolean isCompress) {

		synchronized (this) {

			// Copies expectedLength bytes into guiServerData. That array must hold the whole
			// payload, or arraycopy throws and transceive returns -1.
			BleConfig.setTimeout(timeOut);

			if (isConnected()) {
				if (writeData(input,totalcount)) {

					while (true) {
						// isReceive alone is not enough: a header announcing zero payload sets it
						// while receData stays null, so the loop runs on to the timeout.
						if (isReceive) {
							if (receData != null) {
								System.arraycopy(receData, 0, guiServerData,
										0, expectedLength);
								return expectedLength;
							}
						}
						long time = SystemClock.elapsedRealtime();
						timePass = time - lastTime;
						// Measured from lastTime rather than from this call, so heartbeats handled
						// in handleIncoming keep extending the wait.
						if (timePass >= BleConfig.getTimeout()) {

							return -3;// 数据返回超时
						}

						try {
							Thread.sleep(2);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				} else {
					return -2;
				}

			} else {
				return -1;
			}
		}
	}

	//发送需要发送的数据
	boolean isWrite=false;
	/**
	 * isWrite is raised before each chunk write and cleared only by a successful
	 * onCharacteristicWrite; this method polls it between chunks.
	 */
	private boolean writeData(final byte[] input, int totalcount) {
		byte[] writeData = null;
		if (writeGattCharacteristic != null) {

				lastTime = SystemClock.elapsedRealtime();

				// Resetting the receive state makes handleIncoming treat the next notification as
				// a new header, so no earlier reply is mistaken for this one.
				recvBuffer = null;
				isReceive=false;
				receData=null;
				recvOffset = 0;
				expectedLength = 0;

				if (input == null || input.length == 0) {

					writeData = PacketFramer.EMPTY;
				} else {

					writeData = PacketFramer.frame(input,
							totalcount);
				}
				int writelen=writeData.length;
				
				String logstring = "准备发送数据:"
						+ HexBytesUtils.bytesToHexString(writeData) + "   长度:"
						+ writelen;
				try {
					int stend = 0;
					int ftend = 0;
					// 每次最多写入20字节
					while (writelen >= 20) {
						byte[] lastbyte = new byte[20];
						System.arraycopy(writeData, stend, lastbyte, 0,
								20);

						writeGattCharacteristic.setValue(lastbyte);

						isWrite=true;
						gatt.writeCharacteristic(writeGattCharacteristic);
						while (isWrite) {
							// A write whose callback reports failure never clears isWrite, so the
							// wait ends only on timeout or disconnect, returning false.
							if (!isConnect || SystemClock.elapsedRealtime() - lastTime >= BleConfig.getTimeout()) {
								return false;
							}
							Thread.sleep(5);
						}
						stend = stend + 20;
						ftend = ftend + 20;
						writelen = writelen - 20;
					}
					if (writelen > 0) {
						byte[] laststr = new byte[writelen];
						System.arraycopy(writeData, ftend, laststr, 0,
								laststr.length);
						writeGattCharacteristic.setValue(laststr);

						isWrite=true;
						gatt.writeCharacteristic(writeGattCharacteristic);

						while (isWrite) {
							if (!isConnect || SystemClock.elapsedRealtime() - lastTime >= BleConfig.getTimeout()) {
								return false;
							}
							Thread.sleep(5);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {

				return false;
			}
		return true;
	}

	/**
	 * Reassembly state owned by handleIncoming. recvBuffer holds the 10-byte header plus payload,
	 * and recvOffset counts bytes filled. expectedLength is the payload length, with 0 meaning no
	 * header has been parsed since writeData last reset it.
	 */
	byte[] recvBuffer = null;//接收蓝牙设备返回的数据
	int recvOffset = 0;
	int expectedLength=0;



	/**
	 * 判断是否连接上设备
	 */
	public boolean isConnected() {
		return isConnect && isDiscoverService;
	}

	public void setAllowDebugInfo(boolean allow){
		BleConfig.setDebug(allow);
	}

	public void showDebugInfo(String info){

		if(!BleConfig.isDebug()){
			return;
		}

		if(info == null){
			return;
		}

		if(info.trim().length() == 0){
			return;
		}
	}

	@Override
	public Object callMethod(Object[] args) {

		// Expects exactly four elements, passed in order as method name, target, argument array
		// and parameter-type array. A wrong count or any exception yields null.
		if(args == null || args.length != 4){
			return null;
		}

		try {
			return ReflectionInvoker.invoke((String) args[0], args[1], (Object[]) args[2], (Class<?>[]) args[3]);
		}catch (Exception e){
			e.printStackTrace();
		}

		return null;
	}
}
