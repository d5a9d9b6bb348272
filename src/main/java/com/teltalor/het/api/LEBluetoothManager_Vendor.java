/*
 * Sends byte buffers to a BLE device through a flow-controlled burst mode run by
 * ReliableBurstData, after a connection setup chained through GATT callbacks and a short
 * handshake. Events from connections opened by ConnectToRemoteDevice go to
 * BluetoothGattCallback_Vendor: onServicesDiscovered finds the service and characteristics,
 * onDescriptorWrite then initialises and enables burst transmit, and the connection result is
 * reported through mBTConnectFlag, mReconnectFlag and a notify on mBTConnectLock. Writes and
 * notifications on the air-patch characteristic then move m_SendState from 0 to 4, which sets
 * m_CanSendData. WriteData waits for that flag, sends each block once ReliableBurstData allows it,
 * and waits for the write callback on mBTWriteLock.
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

@SuppressLint("NewApi")
public class LEBluetoothManager_Vendor extends LEBluetoothManager {

    private static final String LOG_TAG = "LEBluetoothManager_Vendor";
    
    protected final BluetoothGattCallback mGattCallback;

    /**
	 * AirPatch characteristic UUID
	 */
	protected final static UUID AIRPATCH_UUID = UUID.fromString("49535343-aca3-481c-91ec-d85e28a60318");
	
	protected volatile int m_descriptorAmount = 2;
    protected Set<UUID> m_descriptorWritedVector = new HashSet<UUID>();
    
	/**
	 * Set in onServicesDiscovered and passed to initializeReliableBurstTransmit once the read
	 * characteristic's descriptor write succeeds.
	 */
	protected volatile BluetoothGattCharacteristic mBluetoothGattAirPatchCharacteristic = null;
	protected volatile BluetoothGattDescriptor mBluetoothGattAirPatchDescriptor = null;
	
	// reliable burst transmit helper
	protected ReliableBurstData m_reliableBurstData = new ReliableBurstData();
	// handshake progress
	// 0 - initial
	// 2 - BurstTransmit_0x24 sent
	// 4 - ready to send data
	private int m_SendState = 0;
	// false - initial
	// true - can send data
	private boolean m_CanSendData = false;

	/**
	 * Independent of the reliable variant's instance; getOrCreateInstance returns null for a null
	 * context on first use and ignores the context once an instance exists.
	 */
	private static LEBluetoothManager_Vendor mManagerInstance_ventor = null;

    public static LEBluetoothManager getInstance() {
    	return getExistingInstance();
    }
    
    public static LEBluetoothManager getInstance(Context context) {
    	return getOrCreateInstance(context);
    }
    
    public static synchronized LEBluetoothManager_Vendor getExistingInstance() {
        if (mManagerInstance_ventor != null)
            return mManagerInstance_ventor;

        return null;
    }

    public static synchronized LEBluetoothManager_Vendor getOrCreateInstance(Context context) {
        if (mManagerInstance_ventor != null)
            return mManagerInstance_ventor;

        if (context != null)
        	mManagerInstance_ventor = new LEBluetoothManager_Vendor(context);

        return mManagerInstance_ventor;
    }
    
    protected LEBluetoothManager_Vendor(Context context) {
    	super(context);
    	this.mGattCallback = new BluetoothGattCallback_Vendor();
	}

	protected boolean ConnectToRemoteDevice(String macAddress) {
        try {
            mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(macAddress);
            mBluetoothGatt = mBluetoothDevice.connectGatt(mContext, false, mGattCallback);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
	}

    /**
     * Returns 0 on success, otherwise -1 for a null buffer, -2 without handle or write
     * characteristic, -8 if burst mode is not ready within 6 seconds for a block, -3 if
     * reliableBurstTransmit refuses, -4 if the wait is interrupted, -5 without a successful
     * callback within 6 seconds; unlike the reliable variant nothing is aborted, so blocks already
     * sent stay sent.
     */
    protected int WriteData(byte[] dataBuf) {
        // Skipped while the write characteristic is unset; the null check below then returns -2.
        // Write type 1 is the platform's no-response write type.
        if(this.mBluetoothGattWriteCharacteristic != null
                && this.mBluetoothGattWriteCharacteristic.getWriteType() != 1)
        {
        	this.mBluetoothGattWriteCharacteristic.setWriteType(1);
        }
        
        // wait up to 10 seconds for the burst handshake to finish
        int countTest = 0;
        // If the handshake never finishes, the loop gives up after 1000 sleeps of 10 ms and the
        // write proceeds anyway; an interrupt is only printed and counts as one pass.
        while(countTest < 1000)
        {
        	if(m_CanSendData)
        	{
        		break;
        	}
        	try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	countTest++;
        }
        
        // Block size comes from ReliableBurstData rather than a fixed 20; with a size of 20 and 45
        // bytes, (20 + 44) / 20 = 3 blocks of 20, 20 and 5 bytes.
        final int MTU_SIZE = m_reliableBurstData.transmitSize();
        String log_info = "MTU_SIZE = " + MTU_SIZE;

        // Checked after the handshake wait, so a null buffer can take up to 10 seconds to be
        // rejected.
        if (dataBuf == null)
            return -1;

        // calculate how many blocks need to be send
        int dataLen = dataBuf.length;
        int startIndex = 0;
        int blockIndex = 1;
        int blockAmount = (MTU_SIZE + dataLen - 1) / MTU_SIZE;

        BluetoothGatt bluetoothGatt = this.mBluetoothGatt;
        BluetoothGattCharacteristic bluetoothGattCharacteristic = this.mBluetoothGattWriteCharacteristic;
        if (bluetoothGatt != null && bluetoothGattCharacteristic != null) {
            /////////////// take this lock last ///////////////
            // lock at a Thread dimension !!!
            synchronized (mBTWriteLock) {
                while(startIndex < dataLen) {
                    int reamin = blockIndex == blockAmount ? dataLen - startIndex : MTU_SIZE;
                    
                    countTest = 0;
                    // Polls up to 600 times 10 ms before each block; the check is repeated after
                    // the loop so that running out of passes, not a break, yields -8.
                    while(countTest < 600)
                    {
                    	if(m_reliableBurstData.canSendReliableBurstTransmit())
                    	{
                    		break;
                    	}
                    	try {
            				Thread.sleep(10);
            			} catch (InterruptedException e) {
            				e.printStackTrace();
            			}
                    	countTest++;
                    }
                    
                    if(!m_reliableBurstData.canSendReliableBurstTransmit())
                    {
                    	return -8;
                    }
                    
                    mCurrentWriteBlock = new byte[reamin];
                    System.arraycopy(dataBuf, startIndex, mCurrentWriteBlock, 0, reamin);
                    
                    // Cleared while mBTWriteLock is held, so onCharacteristicWrite, which takes
                    // the same lock, cannot report before the wait below releases it.
                    mBTWriteFlag = false;
                    
                    log_info = ">>> Ready to writeCharacteristic...size = " + mCurrentWriteBlock.length;
                    
                    if(!m_reliableBurstData.reliableBurstTransmit(mCurrentWriteBlock, bluetoothGattCharacteristic))
                    {
                    	return -3;
                    }

                    try {
                        // Only the callback for WRITE_UUID notifies this lock; a timeout leaves
                        // mBTWriteFlag false and returns -5.
                        mBTWriteLock.wait(6000);
                    }
                    catch (Exception e) {
                        log_info = "mBTWriteLock wait interrupt 3: " + e.toString();
                        e.printStackTrace();
                        return -4;
                    }

                    if (!mBTWriteFlag) {
                        return -5;
                    }
                    
                    startIndex += MTU_SIZE;
                    blockIndex += 1;
                }

            }
        }
        else
            return -2;

        return 0;
    }
	
	@Override
	public CommunicationManagerBase.DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR;
	}
	
    protected class BluetoothGattCallback_Vendor extends BluetoothGattCallback_0 {

        /**
         * Every failure sets mBTConnectFlag false and mReconnectFlag true and notifies
         * mBTConnectLock; success is not reported here but from onDescriptorWrite once burst
         * transmit is enabled. A missing write characteristic does not fail setup here; WriteData
         * then returns -2.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            synchronized (mBTConnectLock) {
                if(status == BluetoothGatt.GATT_SUCCESS) {
                    String log_info;
	
                    mBluetoothGattService = gatt.getService(SERVER_UUID);
                    UUID characteristicUUID;
                    UUID descriptorUUID;
                    if (mBluetoothGattService == null) {
                        mBTConnectFlag = false;
                        mReconnectFlag = true;
                        log_info = "[XXX] no this server UUID." + SERVER_UUID;
                        mBTConnectLock.notify();
                        return;
                    }
                    
                    m_descriptorAmount = 2;
                    m_descriptorWritedVector.clear();
                    
                    mBluetoothGattWriteCharacteristic = mBluetoothGattService.getCharacteristic(WRITE_UUID);
                    characteristicUUID = READ_UUID;
                    mBluetoothGattReadCharacteristic = mBluetoothGattService.getCharacteristic(characteristicUUID);
                    if (mBluetoothGattReadCharacteristic == null) {
                        mBTConnectFlag = false;
                        mReconnectFlag = true;
                        log_info = "[XXX] no this characteristic UUID:" + characteristicUUID;
                        mBTConnectLock.notify();
                    } else {
                        descriptorUUID = STANDARD_DESCRIPTION_UUID;
                        mBluetoothGattReadDescriptor = mBluetoothGattReadCharacteristic.getDescriptor(descriptorUUID);
                        if (mBluetoothGattReadDescriptor == null) {
                            mBTConnectFlag = false;
                            mReconnectFlag = true;
                            log_info = "[XXX] no this characteristic descriptor." + descriptorUUID;
                            mBTConnectLock.notify();
                        } else {
                            // The chain stops at the first refused step and fails setup; an
                            // accepted descriptor write continues in onDescriptorWrite for
                            // READ_UUID.
                            if(!gatt.setCharacteristicNotification(mBluetoothGattReadCharacteristic, true)
                                    || !mBluetoothGattReadDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                                    || !gatt.writeDescriptor(mBluetoothGattReadDescriptor)) {
                                mBTConnectFlag = false;
                                mReconnectFlag = true;
                                log_info = "[XXX] read characteristic enable failure." + characteristicUUID;
                                mBTConnectLock.notify();
                            }
                        }
                    }
                    
                    // Checked even when an earlier step in this method has already failed.
                    mBluetoothGattAirPatchCharacteristic = mBluetoothGattService.getCharacteristic(AIRPATCH_UUID);
            		if(mBluetoothGattAirPatchCharacteristic == null){
            			mBTConnectFlag = false;
                        mReconnectFlag = true;
                        log_info = "[XXX] no this airPatch characteristic UUID:" + AIRPATCH_UUID;
                        mBTConnectLock.notify();
            		}
                    
                } else {
                    mBTConnectFlag = false;
                    mReconnectFlag = true;
                    mBTConnectLock.notify();
                }
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        	// register for write completed has no use here..
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (mBTWriteLock) {
            	
            	// Completions are split by characteristic: WRITE_UUID finishes a WriteData block,
            	// AIRPATCH_UUID drives the handshake, and any other is ignored without a notify.
            	if(characteristic.getUuid().equals(WRITE_UUID))
            	{
            		if(status == BluetoothGatt.GATT_SUCCESS
            				&& characteristic.getValue().equals(mCurrentWriteBlock)) {
            			mBTWriteFlag = true;
            		}
            		else {
            			mBTWriteFlag = false;
            		}
            		
            		mBTWriteLock.notify();
            	}
            	else if(characteristic.getUuid().equals(AIRPATCH_UUID))
            	{
            		String log_info = "onCharacteristicWrite..." + characteristic.getUuid() + ",status=" + status;
            		
            		// Each successful air-patch write moves one step from 0 up to 4, calling
            		// BurstTransmit_0x24 on the step from 1 to 2 and allowing data at 4; failed
            		// writes and writes at state 4 change nothing. From 0, four successful writes
            		// reach 4 with one BurstTransmit_0x24 call.
            		if(status == BluetoothGatt.GATT_SUCCESS)
            		{
	            		if(m_SendState == 0)
		    			{
		    				m_SendState = 1;
		    			}
		    			else if(m_SendState == 1)
		    			{
		    				m_reliableBurstData.BurstTransmit_0x24();
		    				m_SendState = 2;
		    			}
		    			else if(m_SendState == 2)
		    			{
		    				m_SendState = 3;
		    			}
		    			else if(m_SendState == 3)
		    			{
		    				m_SendState = 4;
		    				m_CanSendData = true;
		    			}
            		}
            	}
            }
        }

        /**
         * After the read characteristic's descriptor write, burst transmit is initialised on the
         * air-patch characteristic; after the air-patch one, enableReliableBurstTransmit decides
         * the connection result. A failed status or any other characteristic fails the connection.
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (mBTConnectLock) {
            	String log_info;
            	if(status == BluetoothGatt.GATT_SUCCESS) {
                    UUID characteristicUUID = descriptor.getCharacteristic().getUuid();
                    
                    if(characteristicUUID.equals(READ_UUID))
                    {
		            	if(!m_reliableBurstData.initializeReliableBurstTransmit(gatt, mBluetoothGattAirPatchCharacteristic))
		            	{
		            		log_info = "[XXX] airPatch characteristic enable failure." + STANDARD_DESCRIPTION_UUID;
	                        
	                        mBTConnectFlag = false;
                            mReconnectFlag = true;
                            mBTConnectLock.notify();
		            	}
                    }
                    else if(characteristicUUID.equals(AIRPATCH_UUID))
                    {
                    	// On success the handshake restarts at 0 after waiters are notified; both
                    	// happen while mBTConnectLock is held, so a woken waiter cannot go on
                    	// until this block ends.
                    	if(m_reliableBurstData.enableReliableBurstTransmit())
                		{
                    		mBTConnectFlag = true;
                            mReconnectFlag = false;
                            mBTConnectLock.notify();
                            
                            m_SendState = 0;
                            m_CanSendData = false;
                            
                		}
                		else
            			{
                			log_info = "[XXX]enableReliableBurstTransmit failure." + descriptor.getCharacteristic().getUuid();
                            
                            mBTConnectFlag = false;
                            mReconnectFlag = true;
                            mBTConnectLock.notify();
            			}
                    }
                    else
                    {
                    	log_info = "[XXX]onDescriptorWrite wrong object." + descriptor.getCharacteristic().getUuid();
                        
                        mBTConnectFlag = false;
                        mReconnectFlag = true;
                        mBTConnectLock.notify();
                    }
                }
                else
                {
	                log_info = "[XXX]onDescriptorWrite failure." + descriptor.getUuid();
	                
	                mBTConnectFlag = false;
                    mReconnectFlag = true;
                    mBTConnectLock.notify();
                }
            }
        }

        /**
         * Air-patch notifications are decoded by ReliableBurstData and advance the same
         * m_SendState as onCharacteristicWrite: type 3 covers steps 0 to 2, type 4 covers steps 2
         * to 4, and any other type changes nothing.
         */
        public void onCharacteristicChanged (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
        	if(characteristic.getUuid().equals(AIRPATCH_UUID))
        	{
        		String log_info = "onCharacteristicChanged len:" + characteristic.getValue().length;
        		int datatype = m_reliableBurstData.decodeReliableBurstTransmitEvent(characteristic.getValue()
        				, 0, characteristic.getValue().length, mBleParam);
        		
        		if(datatype == 3)
    			{
    				if(m_SendState == 0)
	    			{
	    				m_SendState = 1;
	    			}
	    			else if(m_SendState == 1)
	    			{
	    				m_reliableBurstData.BurstTransmit_0x24();
	    				m_SendState = 2;
	    			}
    			}
        		else if(datatype == 4)
        		{
        			if(m_SendState == 2)
	    			{
	    				m_SendState = 3;
	    			}
	    			else if(m_SendState == 3)
	    			{
	    				m_SendState = 4;
	    				m_CanSendData = true;
	    			}
        		}
        	}
        	else
        	{
        		// Notifications from every other characteristic keep the inherited handling.
        		super.onCharacteristicChanged(gatt, characteristic);
        	}
        }

    }
}
