// Stand-in for the Landi communication library's channel base (com.landicorp.robert.comm.api.
// CommunicationManagerBase). getInstance gives the channel's manager: the Bluetooth channel is a
// link to the stand-in card reader (StandInLandiLink, which answers the Landi reader commands
// from the test card), the audio-jack channel is AudioJackManager (no audio reader is ever
// plugged in). Device search reports the phone's bonded devices.
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.landicorp.bluetooth.comm.api.DownloadCallback;
import com.landicorp.robert.comm.adapter.CommParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class CommunicationManagerBase {

    public enum CommunicationMode {
        MODE_DUPLEX, MODE_MASTERSLAVE
    }

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH, USB
    }

    public interface DeviceSearchListener {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    /** The library's log switch. */
    public static final class LogCtrl {
        private int level;

        public void setDebugLevel(int level) {
            this.level = level;
        }

        public int getDebugLevel() {
            return level;
        }
    }

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    /** No device answers on the channel (nothing plugged in or out of reach). */
    public static final int ERROR_NO_DEVICE = -2;
    public static final int ERROR_BUSY = -3;
    public static final int ERROR_NOT_CONNECTED = -4;

    private static final LogCtrl LOG_CTRL = new LogCtrl();
    private static volatile boolean searching;

    public static String getLibVersion() {
        return "standin-1.0";
    }

    public static LogCtrl getLogCtrl() {
        return LOG_CTRL;
    }

    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            return AudioJackManager.getInstance(context);
        }
        return StandInLandiLink.get(context);
    }

    /**
     * Reports the bonded Bluetooth devices, one by one, then the end of the search. usb and ble add
     * nothing: no USB reader is attached and LE readers are found by the app's own scan.
     */
    public static int searchDevices(final DeviceSearchListener listener, boolean usb, boolean ble,
                                    long timeoutSeconds, Context context) {
        searching = true;
        new Thread(() -> {
            for (DeviceInfo info : bonded()) {
                if (!searching) {
                    break;
                }
                listener.discoverOneDevice(info);
            }
            searching = false;
            listener.discoverComplete();
        }, "landi-search").start();
        return SUCCESS;
    }

    public static void stopSearchDevices() {
        searching = false;
    }

    static ArrayList<DeviceInfo> bonded() {
        ArrayList<DeviceInfo> out = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return out;
        }
        try {
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            if (devices != null) {
                for (BluetoothDevice d : devices) {
                    DeviceInfo info = new DeviceInfo();
                    info.setIdentifier(d.getAddress());
                    info.setName(d.getName());
                    info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                    info.setBtPairedStatus(d.getBondState() == BluetoothDevice.BOND_BONDED);
                    out.add(info);
                }
            }
        } catch (SecurityException e) {
            // no Bluetooth permission: nothing is reported
        }
        return out;
    }

    // ------------------------------------------------------------ one channel

    public abstract int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode);

    public abstract int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callBack);

    public abstract void closeDevice();

    public abstract boolean isConnected();

    public int openDevice(String identifier) {
        return openDevice(identifier, (CommunicationCallBack) null, CommunicationMode.MODE_MASTERSLAVE);
    }

    public int openDevice(String identifier, CommunicationCallBack callBack) {
        return openDevice(identifier, callBack, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String identifier, CommParameter param) {
        return openDevice(identifier, (CommunicationCallBack) null, CommunicationMode.MODE_MASTERSLAVE);
    }

    public int openDevice(String identifier, CommParameter param, CommunicationCallBack callBack, CommunicationMode mode) {
        return openDevice(identifier, callBack, mode);
    }

    /** Opens with a Bluetooth pairing PIN; the stand-in devices need no pairing. */
    public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack callBack) {
        return openDevice(identifier, callBack);
    }

    public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack callBack, CommunicationMode mode) {
        return openDevice(identifier, callBack, mode);
    }

    /** Sends data in master-slave mode: the answer goes to the callback given at open. */
    public int exchangeData(List<Byte> data, long timeout) {
        return exchangeData(data, timeout, null);
    }

    public int cancelExchange() {
        return SUCCESS;
    }

    public void breakOpenProcess() {
    }

    public void closeResource() {
        closeDevice();
    }

    /** Firmware download: the stand-in readers take no firmware. */
    public void downLoad(String filePath, DownloadCallback callback) {
        if (callback != null) {
            callback.onDownloadError(ERROR);
        }
    }

    public void downLoad(String filePath, DownloadCallback callback, String hardwareConfig) {
        downLoad(filePath, callback);
    }

    public void newDownload(String identifier, DownloadCallback callback) {
        downLoad(identifier, callback);
    }

    public void cancelDownload() {
    }

    public boolean calibrateCommParameter(String identifier, CalibrateParamCallback callback) {
        if (callback != null) {
            callback.onComplete(ERROR_NO_DEVICE, null);
        }
        return false;
    }

    public void stopCalibrate() {
    }

    public ArrayList<DeviceInfo> getBondedDevices() {
        return bonded();
    }

    public int getCommunicationMode() {
        return 0;
    }

    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }
}
