/*
 * Runs a Bluetooth LE link to a device, sending data through a reliable-burst flow-control object
 * over an extra characteristic with the AIRPATCH UUID. One shared instance is created by
 * getInstance(context), and ConnectToRemoteDevice registers mGattCallback. Service discovery
 * enables notifications on the read characteristic. That descriptor write starts burst
 * initialization on the AirPatch characteristic, and the AirPatch descriptor write then enables
 * burst transmit and wakes the thread waiting on mBTConnectLock. AirPatch notifications and writes
 * then step m_SendState from 0 to 4, and WriteData waits for that before sending chunks one at a
 * time under mBTWriteLock.
 */
package com.teltalor.het.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;

import com.teltalor.het.comm.api.CommunicationManagerBase;
import com.teltalor.het.flowcontrol.ReliableBurstData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 低功耗蓝牙通信管理对象（AirPatch可靠突发传输）。
 * <br>通信方式：有数据到达时，Notification；有数据要发送时，write。
 *
 */
@SuppressLint("NewApi")
public class LEBluetoothManager_VendorRaw extends LEBluetoothManager_Raw {
	/**
	 * 日志TAG
	 */
	private final static String LOG_TAG = "LEBluetoothManager_VendorRaw";
	
	/**
	 * AirPatchUUID = 49535343-ACA3-481C-91EC-D85E28A60318<br>
	 */
	protected static final UUID AIRPATCH_UUID = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
	
	/**
	 * 需要设置descriptor个数，目前是2个
	 */
	protected volatile int m_descriptorAmount = 2;
	/**
	 * 已经设置过的descriptor的UUID列表
	 */
	protected Set<UUID> m_descriptorWritedVector = new HashSet<UUID>();
	
	/**
	 * AirPatch特征及其描述符
	 */
	protected volatile BluetoothGattCharacteristic mBluetoothGattAirPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor mBluetoothGattAirPatchDescriptor = null;
	
	/**
	 * 通信组件实例单态对象。
	 */
	private static LEBluetoothManager_VendorRaw mManagerInstance_ventorRaw = null;
	
	/**
	 * 获取通信工具实例
	 * @return
	 */
	public static LEBluetoothManager_Raw getRawInstance (){
		// Returns the existing instance or null; it never creates one.
		return getInstance ();
	}
	/**
	 * 获取通信工具实例，需要传入被激活的应用上下文
	 * @param context 执行上下文
	 * @return	返回工具单态实例对象
	 */
	public static LEBluetoothManager_Raw getRawInstance(Context context){
		// Delegates to getInstance(context), so a non-null context creates the instance on the
		// first call.
		return getInstance (context);
	}
	
	/**
	 * 获取通信工具实例
	 * @return 已初始化则返回实例，否则，返回null
	 */
	public static synchronized LEBluetoothManager_VendorRaw getInstance (){
		if(mManagerInstance_ventorRaw != null){
			return mManagerInstance_ventorRaw;
		}else{
			return null;
		}
	}
	
	/**
	 * 获取通信工具实例，需要传入被激活的应用上下文
	 * @param context 执行上下文
	 * @return	返回工具单态实例对象
	 */
	public static synchronized LEBluetoothManager_VendorRaw getInstance(Context context){
		// Class-level synchronization stops two first callers from each building an instance; a
		// null context before creation yields null.
		if(mManagerInstance_ventorRaw != null){
			return mManagerInstance_ventorRaw;
		}else if (context != null) {
			mManagerInstance_ventorRaw = new LEBluetoothManager_VendorRaw(context);
			return mManagerInstance_ventorRaw;
		}else{
			return null;
		}
	}
	
	/**
	 * 本地构造器，由实例方法调用，注入所需的软件运行对象。
	 * @param context 执行上下文
	 */
	protected LEBluetoothManager_VendorRaw(Context context) {
		super(context);
	}
	
	/**
	 * 可靠突发传输的流控对象
	 */
	protected ReliableBurstData m_reliableBurstData = new ReliableBurstData();
	/**
	 * MTU Size层初始化的状态（0-4），4表示初始化完成。
	 */
	private int m_SendState = 0;
	/**
	 * AirPatch通道初始化完成，可以传送数据。
	 */
	private boolean m_CanSendData = false;
	/**
	 * 服务回调监听器，增加AirPatch接收回调
	 */
	protected final BluetoothGattCallback mGattCallback = new BluetoothGattCallback_Vendor();
	
	/**
	 * Diverts AirPatch traffic to the burst handshake and flow control, and leaves other
	 * characteristics to the base callback.
	 */
	protected class BluetoothGattCallback_Vendor extends BluetoothGattCallback_0{

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			if(characteristic.getUuid().equals(AIRPATCH_UUID)){
				String descStr = "onCharacteristicChanged len:" + characteristic.getValue().length;
				byte[] builder = characteristic.getValue();
				// Only result codes 3 and 4 move the handshake; other codes leave m_SendState
				// unchanged.
				int error = m_reliableBurstData.decodeReliableBurstTransmitEvent(builder, 0, builder.length, mBleParam);
				// Code 3 moves state 0 to 1, then from 1 issues BurstTransmit_0x24 and moves to 2;
				// code 4 moves 2 to 3, then 3 to 4. For example, two code-3 events followed by two
				// code-4 events reach 4 and open sending; a code arriving in any other state is
				// ignored.
				if (error == 3) {
					if(m_SendState == 0){
						m_SendState = 1;
					}else if(m_SendState == 1){
						m_reliableBurstData.BurstTransmit_0x24();
						m_SendState = 2;
					}
				}
				else if (error == 4) {
					if(m_SendState == 2){
						m_SendState = 3;
					}else if(m_SendState == 3){
						m_SendState = 4;
						m_CanSendData = true;
					}
				}
			}
			else {
				super.onCharacteristicChanged(gatt, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Runs under the write lock so the notify wakes the WriteData thread blocked in
			// mBTWriteLock.wait.
			synchronized(mBTWriteLock){
				if (characteristic.getUuid().equals(WRITE_UUID)) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						// Array equals compares identity, so the flag is set only when the
						// reported value is the same array object WriteData last stored in
						// mCurrentWriteBlock.
						if(characteristic.getValue().equals(mCurrentWriteBlock)){
							mBTWriteFlag =  true;
						}else{
							mBTWriteFlag =  false;
						}
					}else{
						mBTWriteFlag =  false;
					}
					mBTWriteLock.notify();
				}
				else if (characteristic.getUuid().equals(AIRPATCH_UUID)) {
					String descStr = "onCharacteristicWrite..." 
							+characteristic.getUuid()+",status="+status;
					// A successful AirPatch write advances the same state machine by one step, so
					// writes and notifications both count toward reaching state 4.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						if(m_SendState == 0){
							m_SendState = 1;
						}else if(m_SendState == 1){
							m_reliableBurstData.BurstTransmit_0x24();
							m_SendState = 2;
						}else if(m_SendState == 2){
							m_SendState = 3;
						}else if(m_SendState == 3){
							m_SendState = 4;
							m_CanSendData = true;
						}
					}

				}
					
			}
		}

		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {	
			// Every failure branch clears mBTConnectFlag, sets mReconnectFlag and notifies, which
			// wakes the thread waiting for the connection result.
			synchronized(mBTConnectLock){
				if (status == BluetoothGatt.GATT_SUCCESS) {
					// The read descriptor completes first; success here only starts burst
					// initialization, and the connecting thread keeps waiting for the AirPatch
					// descriptor write.
					if(descriptor.getCharacteristic().getUuid().equals(READ_UUID)){
						if (!m_reliableBurstData.initializeReliableBurstTransmit(gatt, mBluetoothGattAirPatchCharacteristic)) {
							String descStr = "[XXX] airPatch characteristic enable failure."
									+ STANDARD_DESCRIPTION_UUID;
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}else if(descriptor.getCharacteristic().getUuid().equals(AIRPATCH_UUID)){
						// This is the only path that reports a successful connection. The send
						// state is reset so WriteData waits for a fresh handshake on this link.
						if (m_reliableBurstData.enableReliableBurstTransmit()) {
							mBTConnectFlag = true;
							mReconnectFlag = false;
							mBTConnectLock.notify();
							m_SendState = 0;
							m_CanSendData = false;
						} else {
							String descStr = "[XXX]enableReliableBurstTransmit failure."
									+ descriptor.getCharacteristic().getUuid();
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					} else {
						String descStr = "[XXX]onDescriptorWrite wrong object." + descriptor.getCharacteristic().getUuid();
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
					}
				}else{
					String descStr = "[XXX]onDescriptorWrite failure." + descriptor.getUuid();
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			synchronized(mBTConnectLock){
				if (status == BluetoothGatt.GATT_SUCCESS) {
					mBluetoothGattService = gatt.getService(SERVER_UUID);
					if(mBluetoothGattService == null){
						String descStr = "[XXX] no this server UUID." + SERVER_UUID;
						mBTConnectFlag = false;
						mReconnectFlag = true;
						mBTConnectLock.notify();
					}else{	
						// Descriptor bookkeeping restarts on each discovery.
						m_descriptorAmount = 2;
						m_descriptorWritedVector.clear();
						
						mBluetoothGattWriteCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);
						mBluetoothGattReadCharacteristic = mBluetoothGattService.getCharacteristic(READ_UUID);
						if (mBluetoothGattReadCharacteristic == null) {
							String descStr = "[XXX] no this characteristic UUID:" + READ_UUID;
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}else {
							mBluetoothGattReadDescriptor = mBluetoothGattReadCharacteristic.getDescriptor(STANDARD_DESCRIPTION_UUID);
							if (mBluetoothGattReadDescriptor == null) {
								String descStr = "[XXX] no this characteristic descriptor." + STANDARD_DESCRIPTION_UUID;
								mBTConnectFlag = false;
								mReconnectFlag = true;
								mBTConnectLock.notify();
							}else {

								// The conditions short-circuit, so the chain stops at the first
								// step that returns false.
								if (!gatt.setCharacteristicNotification(
										mBluetoothGattReadCharacteristic, true)
										|| !mBluetoothGattReadDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
										|| !gatt.writeDescriptor(mBluetoothGattReadDescriptor)) {
									String descStr = "[XXX] read characteristic enable failure."
											+ READ_UUID;
									mBTConnectFlag = false;
									mReconnectFlag = true;
									mBTConnectLock.notify();
								}						
							}
						}
						
						// The lookup runs whatever the read-side result was; this field is used
						// when the read descriptor write completes in onDescriptorWrite.
						mBluetoothGattAirPatchCharacteristic = mBluetoothGattService.getCharacteristic(AIRPATCH_UUID);
						if (mBluetoothGattAirPatchCharacteristic == null) {
							String descStr = "[XXX] no this airPatch characteristic UUID:" + AIRPATCH_UUID;
							mBTConnectFlag = false;
							mReconnectFlag = true;
							mBTConnectLock.notify();
						}
					}
				}else{
					mBTConnectFlag = false;
					mReconnectFlag = true;
					mBTConnectLock.notify();
				}
			}
		}
	}
	
	/**
	 * 连接远端设备，返回连接操作是否成功
	 * @param address	地址
	 */
	@Override
	protected boolean ConnectToRemoteDevice(String address){
		try {
			mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
			// Passing false for autoConnect makes a direct connection attempt. The outcome arrives
			// later through mGattCallback, so returning true only means the request was issued.
			mBluetoothGatt =  mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
			return true;
		} catch (Exception e) {
			// Any exception, such as an invalid address from getRemoteDevice, makes the method
			// return false.
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns 0 on success or a negative code: -1 for null data, -2 for no GATT or write
	 * characteristic, -8 when the flow window stays closed, -3 when burst transmit refuses a
	 * chunk, -4 when the wait is interrupted, and -5 when no matching write confirmation arrives.
	 */
	@Override
	protected int WriteData(byte[] byte_Value){
		/**
		 * switch the write type to NO_RESPONSE, which is faster.
		 */
		if(mBluetoothGattWriteCharacteristic != null
				&& mBluetoothGattWriteCharacteristic.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
			mBluetoothGattWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		/**
		 * 等待AirPatch通道初始化完成
		 */
		if (!m_CanSendData) {
			// Polls up to 1000 times at 10 ms, about 10 s, and then carries on even if the channel
			// is still not ready.
			for (int i = 0; i < 1000; i++) {
				if (m_CanSendData)
					break;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		int MTU_SIZE = m_reliableBurstData.transmitSize();
		String mtuStr = "MTU_SIZE = "+MTU_SIZE;
	 	/**
		 * data is null break back
		 */
		if(byte_Value == null){
			return -1;
		}		
		int wirteCount = 0;
		// Ceiling division gives the number of chunks: a length of 50 with MTU 20 gives (50+19)/20
		// = 3 chunks of 20, 20 and 10. An empty array gives 0 chunks, so the loop never runs and
		// the method returns 0. A transmit size of 0 throws ArithmeticException.
		int smallBlock = (byte_Value.length + MTU_SIZE - 1 )/MTU_SIZE;
		
		// Local copies keep the loop on one pair of references even if the fields are replaced
		// during the send.
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattCharacteristic btChar = mBluetoothGattWriteCharacteristic;
		/**
		 * write value to uuid
		 */
		if (gatt != null && btChar != null) {
			// The lock is held for the whole loop; wait releases it so onCharacteristicWrite can
			// enter and notify.
			synchronized (mBTWriteLock) {
				int fromIndex = 0;
				int size = 0;
				while(fromIndex < byte_Value.length)
				{		
					/**
					 * Copy
					 */
					wirteCount++;
					// The last chunk takes whatever remains, so it is the only one that may be
					// shorter than MTU_SIZE.
					if(wirteCount == smallBlock){
						size = byte_Value.length - fromIndex;
					}else{
						size = MTU_SIZE;
					}
					
					/**
					 * 等待可靠传输可以发送
					 */
					for (int i = 0; i < 600; i++) {
						if (m_reliableBurstData.canSendReliableBurstTransmit()) {
							break;
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if(!m_reliableBurstData.canSendReliableBurstTransmit()){
						return -8;
					}
					
					/**
					 * Copy arrays
					 */
					mCurrentWriteBlock = new byte[size];
					System.arraycopy(byte_Value, fromIndex, mCurrentWriteBlock, 0, size);
					// Cleared before each transmit so a confirmation from an earlier chunk cannot
					// count for this one.
					mBTWriteFlag = false;
					String descStr = ">>> Ready to writeCharacteristic...size = " + mCurrentWriteBlock.length;
					if(!m_reliableBurstData.reliableBurstTransmit(mCurrentWriteBlock, btChar ))
						return -3;
					
					try {
						// Times out after 6 s without an exception; the flag then stays false and
						// the method returns -5.
						mBTWriteLock.wait(6000);
					} catch (Exception e) {
						descStr = "mBTWriteLock wait interrupt 3: " + e.toString();
						e.printStackTrace();
						return -4;
					}
					
					
					if (!mBTWriteFlag) {
						return -5;
					}
					/**
					 * write success next big block
					 */
					fromIndex += MTU_SIZE;
				
				}
			}
		}else{
			return -2;
		}
		return 0;
	}

	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW;
	}

}
