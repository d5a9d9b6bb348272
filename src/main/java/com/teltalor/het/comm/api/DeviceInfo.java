/*
 * Holds what is known about one discovered device (channel, name, identifier, pairing state, RSSI
 * and raw scan record) behind plain getters and setters, and lets it cross process boundaries as a
 * Parcelable. Only the channel, name and identifier are written to and read from a Parcel, in that
 * fixed order. The other three fields come back at their defaults (false, 0, null) on the
 * receiving side.
 */
package com.teltalor.het.comm.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.teltalor.het.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

/**
 * 设备信息。
 */
public class DeviceInfo implements Parcelable {

    /**
     * CREATOR rebuilds an instance by reading the channel as a Serializable, then the name, then
     * the identifier. This order must stay in step with writeToParcel, or the strings land in the
     * wrong fields.
     */
    public static final Creator < DeviceInfo > CREATOR = new Creator < DeviceInfo > () {
        public DeviceInfo readFromParcel ( Parcel source ) {
            DeviceInfo deviceInfo = new DeviceInfo ();
            deviceInfo.setDevChannel ( ( DeviceCommunicationChannel ) source.readSerializable () );
            deviceInfo.setName ( source.readString () );
            deviceInfo.setIdentifier ( source.readString () );
            return deviceInfo;
        }

        public DeviceInfo [] newDeviceInfoArray ( int size ) {
            return new DeviceInfo [ size ];
        }

        @ Override
        public DeviceInfo createFromParcel ( Parcel source ) {
            return readFromParcel ( source );
        }

        @ Override
        public DeviceInfo [] newArray ( int size ) {
            return newDeviceInfoArray ( size );
        }
    };
    private DeviceCommunicationChannel mDevChannel         = null;
    private String                     mName               = null;
    private String                     mIdentifier         = null;
    /**
     * Paired status, RSSI and scan record are never parcelled, so they only hold set values in the
     * process that set them.
     */
    private boolean                    mBtPairedStatus     = false;
    private int                        mRSSI               = 0;
    private byte []                    mScanRecord         = null;

    public boolean getBtPairedStatus () {
        return mBtPairedStatus;
    }

    /**
     * @return 返回设备的信道 {@link DeviceCommunicationChannel}。
     */
    public DeviceCommunicationChannel getDevChannel () {
        return mDevChannel;
    }

    /**
     * @return 返回设备的标识。
     */
    public String getIdentifier () {
        return mIdentifier;
    }

    /**
     * @return 返回设备的名称。
     */
    public String getName () {
        return mName;
    }

    /**
     * @return 返回设备的RSSI信号强度。
     */
    public int getRSSI () {
        return mRSSI;
    }

    public byte [] getScanRecord () {
        // Returns the stored array itself, so changes made by the caller are seen by this object
        // too.
        return mScanRecord;
    }

    public void setBtPairedStatus ( boolean status ) {
        mBtPairedStatus = status;

    }

    public void setDevChannel ( DeviceCommunicationChannel ch ) {
        mDevChannel = ch;
    }

    public void setIdentifier ( String id ) {
        mIdentifier = id;
    }

    public void setName ( String name ) {
        mName = name;
    }

    public void setRSSI ( int rssi ) {
        mRSSI = rssi;
    }

    public void setScanRecord ( byte [] scanRecord ) {
        mScanRecord = scanRecord;
    }

    public int describeContents () {
        // No file descriptors are parcelled, so no content flags are reported.
        return 0;
    }

    public void writeToParcel ( Parcel dest, int flags ) {
        // The channel goes through writeSerializable, so DeviceCommunicationChannel must be
        // Serializable for parcelling to work.
        dest.writeSerializable ( mDevChannel );
        dest.writeString ( mName );
        dest.writeString ( mIdentifier );
    }
}
