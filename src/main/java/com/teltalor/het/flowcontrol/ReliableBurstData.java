/*
 * Runs credit-based flow control for writes to one BLE GATT characteristic.
 * initializeReliableBurstTransmit stores the gatt and characteristic and enables notifications
 * through the 2902 descriptor. Device events passed to decodeReliableBurstTransmitEvent reset or
 * grant credits and set the write size. A sender checks canSendReliableBurstTransmit and then
 * calls reliableBurstTransmit, which spends one credit per write. All of this state is shared
 * under one lock.
 */
package com.teltalor.het.flowcontrol;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.teltalor.het.setting.BleCommParam;

import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressLint("NewApi")
public class ReliableBurstData{

	private static final String  LOG_TAG = ReliableBurstData.class.getSimpleName();
	private static final String  m_version = "0.9";
	
	protected static final String PREFIX = "0000";
	protected static final String POSTFIX = "-0000-1000-8000-00805f9b34fb";
	/**
	 * Bluetooth base UUID built from the short id 2902, the standard Client Characteristic
	 * Configuration descriptor that switches notifications on.
	 */
	protected static final UUID   STANDARD_DESCRIPTION_UUID = uuidFromStr("2902");
	
	protected static UUID  uuidFromStr(String str)
	{
		// matches needs the whole string to be exactly four characters, so "2902" passes and
		// "02902" returns null.
		if(!str.matches(".{4}"))  return null;
		
		return UUID.fromString(PREFIX+str+POSTFIX);
	}
	
	public static String version()
	{
		return m_version;
	}
	
	/**
	 * Bytes per write. 20 is what the default 23-byte BLE MTU leaves after the 3-byte ATT header,
	 * and a disable event restores it.
	 */
	private volatile int m_transmitSize = 20;
	/**
	 * Writes still allowed: each reliableBurstTransmit spends one, and each enable event adds its
	 * credit byte.
	 */
	private volatile int m_credits = 0;
	private volatile int m_creditsAdd = 0;
	private BluetoothGatt   m_bluetoothGatt = null;
	private BluetoothGattCharacteristic m_airPatchCharacteristic = null;
	private BluetoothGattDescriptor m_airPatchDescriptor = null;
	private WeakReference<ReliableBurstDataDelegate> m_delegate = new WeakReference<ReliableBurstDataDelegate>(null);
	
	/**
	 * The mutating and query methods lock on this, so credit and size updates from incoming events
	 * never interleave with a write.
	 */
	private Object m_lockObject = new Object();
	
	public ReliableBurstData()
	{
		
	}
	
	public boolean canDisconnect()
	{
		return true;
	}
	
	public ReliableBurstData(ReliableBurstDataDelegate del)
	{
		m_delegate = new WeakReference<ReliableBurstDataDelegate>(del);
	}
	
	public int transmitSize()
	{
		synchronized (m_lockObject) {
			return m_transmitSize;
		}
	}
	
	public boolean initializeReliableBurstTransmit(BluetoothGatt bluetoothGatt,BluetoothGattCharacteristic airPatchCharacteristic)
	{
		// The gatt and characteristic are stored before any check, so they stay set even when this
		// returns false. False comes from a missing 2902 descriptor, a refused local notification
		// switch, or a descriptor write that fails to start.
		synchronized (m_lockObject) {
			m_bluetoothGatt = bluetoothGatt;
			m_airPatchCharacteristic = airPatchCharacteristic;
			airPatchCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			m_airPatchDescriptor = airPatchCharacteristic.getDescriptor(ReliableBurstData.STANDARD_DESCRIPTION_UUID);
			
			if(null == m_airPatchDescriptor)
			{
				return false;
			}
			

			if (!bluetoothGatt.setCharacteristicNotification(airPatchCharacteristic,true)) {
				return false;
			}
			boolean result;
			m_airPatchDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			result = bluetoothGatt.writeDescriptor(m_airPatchDescriptor);
			if (!result) {

				return false;
			}
			return true;
		}
	}
	/**
	 * 
	 * @Title: reliableBurstTransmit
	 * @Description: 通过传入的characteristic 发送蓝牙数据
	 * @param data
	 * @param airPatchCharacteristic
	 * @return boolean
	 * 
	 */
	public boolean reliableBurstTransmit(byte[] data,BluetoothGattCharacteristic airPatchCharacteristic)
	{
		synchronized (m_lockObject) {
			if(null == m_bluetoothGatt)
			{
				return false;
			}
			// Credits are not checked here, so callers gate on canSendReliableBurstTransmit. The
			// credit is spent before the write result is known.
			m_credits -= 1;
			String str = null;
			
			str = "after write credit = "+m_credits;
			
			airPatchCharacteristic.setValue(data);
			boolean result = m_bluetoothGatt.writeCharacteristic(airPatchCharacteristic);
				
			return result;
		}
	}
	
	/**
	 * 0 	uknow
	 * -1 	data is null
	 * -2 	input data is too long
	 * -3 	input data is too short
	 * 3 	disable event
	 * 4 	enable event
	 * @param data
	 * @param offset
	 * @param length
	 * @param comParam
	 * @return
	 */
	public int decodeReliableBurstTransmitEvent(byte[] data,int offset,int length, BleCommParam comParam)
	{
		
		synchronized (m_lockObject) {
			
			String str = null;
			
			if(null == data)
			{
				return -1;
			}
			
			if(offset + length > data.length)
			{
				return -2;
			}
			
			if(length < 2)
			{
				return -3;
			}
			if(data[offset] == 0)
			{
				if(data[offset+1] == 0x03)//disable event
				{
					m_credits = 0;
					m_transmitSize = 20;
					return 3;
				}
				else if(data[offset+1] == 0x24)//enable event
				{
	
					// Bytes 2 and 3 are a big-endian MTU and byte 4 is the credits to add. For 00
					// 24 00 F7 05, mtu = 247 - 3 = 244 and credits rise by 5.
					int mtu = ( ( (data[offset+2] << 8) & 0xff00 ) | (data[offset+3] & 0xff) ) & 0xffff;
					mtu -= 3;
					
					// A result below 20 falls back to 20 before comParam is consulted. Otherwise a
					// nonzero comParam.XCP_getMtu() value replaces the reported size.
					if (mtu < 20)
					{
						m_transmitSize = 20;
					} 
					else if (null == comParam) {
						m_transmitSize = mtu;
					}
					else
					{
						m_transmitSize = comParam.XCP_getMtu();
						if (0 == m_transmitSize) {
							m_transmitSize = mtu;
						}
					}
					m_creditsAdd = data[offset+4] & 0xff;
					m_credits += m_creditsAdd;
					str = "";
					str += " credit = " + m_credits;
					str += "| add = " + m_creditsAdd;
					str += " | mtu = " + m_transmitSize;
					
					return 4;
				}
			}
			return 0;
		}
	}
	/**
	 * 
	 * @Title: enableReliableBurstTransmit
	 * @Description:  设置characteristic
	 * @return boolean
	 * 
	 */
	public boolean enableReliableBurstTransmit()
	{
		synchronized (m_lockObject) {
			// Both fields are dereferenced without checks, so initializeReliableBurstTransmit must
			// have run first.
			m_airPatchCharacteristic.setValue(new byte[]{3});
			boolean result = m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic);
			
			return result;
		}
		
	}
	
	/**
	 * 
	 * @Title: BurstTransmit_0x24
	 * @Description: 设置characteristic
	 * @return boolean
	 * 
	 */
	public boolean BurstTransmit_0x24()
	{
		synchronized (m_lockObject) {
			// 36 is 0x24, the code that decodeReliableBurstTransmitEvent treats as an enable
			// event.
			m_airPatchCharacteristic.setValue(new byte[]{36});
			boolean result = m_bluetoothGatt.writeCharacteristic(m_airPatchCharacteristic);
			return result;
		}
	}
	
	public boolean canSendReliableBurstTransmit()
	{
		synchronized (m_lockObject) {
			
			if(m_credits > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
	}
}
