/*
 * Receives Android GATT callbacks for one DeviceBLEApi and turns them into the shared flags and
 * buffers its polling loops wait on. A successful connection starts service discovery, which picks
 * the read and write characteristics and enables notifications. Through DescriptorWriteThread it
 * then marks the link ready. Write callbacks release the chunk sender in writeData, and
 * notifications are reassembled by handleIncoming into one reply that transmitAndWait picks up.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import com.cylalix.tyblelib.configs.UuidConfig;
import com.cylalix.tyblelib.utils.FrameParser;
import com.cylalix.tyblelib.utils.HexBytesUtils;

import java.util.List;
import java.util.UUID;

class GattCallbackHandler extends BluetoothGattCallback {

    final DeviceBLEApi api;

    GattCallbackHandler(DeviceBLEApi api) {
        super();
        this.api = api;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The notification's own value array is passed on, and handleIncoming may shift its bytes
        // in place when stripping heartbeats.
        byte[] diffBytes = characteristic.getValue();

        // 调用方法处理回调数据
        handleIncoming(diffBytes, diffBytes.length);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        String cmd = "";
        // A failed write leaves isWrite set, so writeData keeps waiting until its timeout or a
        // disconnect.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        api.isWrite = false;
        byte[] bt = characteristic.getValue();

        cmd = "成功发送数据段:" + HexBytesUtils.bytesToHexString(bt);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String cmd = "onConnectionStateChange : " + status + "  newState : " + newState + "";
        if(newState == BluetoothProfile.STATE_CONNECTED) {

            // Only a successful connect starts discovery and sets isConnect. A connected state
            // with an error status changes no flags, so the connect loop waits out its time.
            if(status == BluetoothGatt.GATT_SUCCESS){
                api.gatt.discoverServices();
                api.isConnect   = true;
            }else{
                cmd = "status:" + status + "";
            }
        }else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Clearing all three flags ends every polling loop in DeviceBLEApi. Dropping gatt
            // makes the next connectDevice create a new one.
            api.isPost = false;
            api.isConnect   = false;
            api.isDiscoverService = false;

            api.gatt.close();
            api.gatt = null;
        }

    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        // Success makes isConnected true. descriptorPending is cleared either way, so
        // DescriptorWriteThread stops waiting and retries if needed.
        if(status == BluetoothGatt.GATT_SUCCESS) {
            api.isDiscoverService = true;
        }

        api.descriptorPending = false;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        List<BluetoothGattService> services = gatt.getServices();

        for (BluetoothGattService s : services) {

            // Both the main and alternate service UUIDs are accepted, compared without regard to
            // case.
            if(s.getUuid().toString().equalsIgnoreCase(UuidConfig.getServiceUuid()) ||
                    s.getUuid().toString().equalsIgnoreCase(UuidConfig.getAltServiceUuid())){
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if (c.getUuid().toString().equalsIgnoreCase(UuidConfig.getReadUuid())) {
                        api.readGattCharacteristic = c;
                    } else if (c.getUuid().toString().equalsIgnoreCase(UuidConfig.getWriteUuid())) {
                        api.writeGattCharacteristic = c;
                    }
                }
            }
        }

        // isError makes connectDevice disconnect and give up instead of waiting out its timeout.
        if (api.readGattCharacteristic == null || api.writeGattCharacteristic == null) {
            api.isError = true;

            return;
        }

        System.out.println("找到的readCharacteristic:" + api.readGattCharacteristic.getUuid().toString());
        System.out.println("找到的writeCharacteristic:" + api.writeGattCharacteristic.getUuid().toString());

        api.gatt.setCharacteristicNotification(api.readGattCharacteristic, true);
        BluetoothGattDescriptor descriptor;
        try {
            descriptor = api.readGattCharacteristic.getDescriptor(UUID.fromString(UuidConfig.getDescriptorUuid()));

            // With no descriptor, the link counts as ready at once; otherwise readiness waits for
            // DescriptorWriteThread and onDescriptorWrite. A malformed descriptor UUID is caught
            // and leaves isDiscoverService false, so connecting times out.
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                new DescriptorWriteThread(this, descriptor).start();
            } else {
                api.isDiscoverService = true;

            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void handleIncoming(byte[] buffer, int len) {

        String cmd = "收到数据:" + HexBytesUtils.bytesToHexString(buffer);


        // Leading 10-byte heartbeats, marked by 0x80 at offsets 0 and 7, are cut off in place and
        // refresh lastTime. For example, a 30-byte notification starting with one heartbeat leaves
        // 20 bytes. The check needs more than 10 bytes, so a lone heartbeat falls through to the
        // case below.
        while(len > 10
                && buffer[0] == (byte)0x80
                && buffer[7] == (byte)0x80){

            // 去掉心跳包
            api.lastTime = SystemClock.elapsedRealtime();

            int length = len - 10;
            System.arraycopy(buffer, 10, buffer, 0, length);
            len = length;
        }


        if(len == 10
                && buffer[0] == (byte)0x80
                && buffer[7] == (byte)0x80){
            // 收到心跳包
            api.lastTime = SystemClock.elapsedRealtime();
            return;
        }else if(len == 10 && buffer[0] == (byte)0x81){
            return;
        }

        // While no length is known, the notification is taken as the start of a reply. The upper
        // bound keeps expectedLength + 10 from overflowing.
        if(api.expectedLength == 0) {
            // 解析头部包
            int parsedLength = FrameParser.parseLength(buffer);
            if (parsedLength < 0 || parsedLength > Integer.MAX_VALUE - 10) {
                return;
            }
            api.expectedLength = parsedLength;

            // The header stays at the front of recvBuffer, where transceive reads its byte 9.
            api.recvBuffer = new byte[api.expectedLength + 10];

            cmd = "收到的回复数据长度:" + (api.expectedLength
                    + 10);
        }
        // A chunk that would run past the buffer is dropped, leaving the reply short, so
        // transmitAndWait ends with a timeout.
        if (api.recvBuffer == null || api.recvOffset < 0
                || len > api.recvBuffer.length - api.recvOffset) {
            return;
        }
        System.arraycopy(buffer, 0,
                api.recvBuffer, api.recvOffset, len);
        api.recvOffset += len;


        // The reply is complete when every payload byte after the 10-byte header is in. For
        // example, length 30 gives a 40-byte buffer, filled by two 20-byte notifications. A zero
        // length completes at once but leaves receData null.
        if(api.recvOffset - 10 == api.expectedLength){

            cmd = "recevData:" + HexBytesUtils.bytesToHexString(api.recvBuffer);
            if (api.expectedLength > 0) {

                api.receData = new byte[api.expectedLength];
                System.arraycopy(api.recvBuffer, 10,
                        api.receData, 0, api.expectedLength);

                cmd = "接收到设备返回:"
                        + HexBytesUtils.bytesToHexString(api.receData);

            }

            // Set only after receData is filled, so the poller never sees the flag without the
            // data.
            api.isReceive = true;

            return;
        }
    }
}
