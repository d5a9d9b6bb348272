// Stand-in for the Landi communication library's bonding helper (com.landicorp.bluetooth.comm.api.BondUtils):
// bonding, pairing answers and RFCOMM sockets through BluetoothDevice's methods (the public ones
// where the platform has them, by name otherwise).
package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class BondUtils {

    public static boolean createBond(Class<?> cls, BluetoothDevice device) throws Exception {
        return device.createBond();
    }

    public static boolean removeBond(Class<?> cls, BluetoothDevice device) throws Exception {
        Method m = cls.getMethod("removeBond");
        return (Boolean) m.invoke(device);
    }

    public static boolean setPin(Class<?> cls, BluetoothDevice device, String pin) throws Exception {
        return device.setPin(pin.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean setPasskey(Class<?> cls, BluetoothDevice device, String passkey) throws Exception {
        Method m = cls.getMethod("setPasskey", int.class);
        return (Boolean) m.invoke(device, Integer.parseInt(passkey));
    }

    public static boolean setPairingConfirmation(Class<?> cls, BluetoothDevice device, boolean confirm) throws Exception {
        return device.setPairingConfirmation(confirm);
    }

    public static boolean setRemoteOutOfBandData(Class<?> cls, BluetoothDevice device, String data) throws Exception {
        Method m = cls.getMethod("setRemoteOutOfBandData");
        return (Boolean) m.invoke(device);
    }

    public static BluetoothSocket createSocket(Class<?> cls, BluetoothDevice device, UUID uuid) throws Exception {
        return device.createRfcommSocketToServiceRecord(uuid);
    }

    public static BluetoothSocket createSocket(Class<?> cls, BluetoothDevice device, int channel) throws Exception {
        return createSocketOnChannel(cls, device, channel);
    }

    public static BluetoothSocket createSocketWithUuid(Class<?> cls, BluetoothDevice device, UUID uuid) throws Exception {
        return device.createInsecureRfcommSocketToServiceRecord(uuid);
    }

    public static BluetoothSocket createSocketOnChannel(Class<?> cls, BluetoothDevice device, int channel) throws Exception {
        Method m = cls.getMethod("createRfcommSocket", int.class);
        return (BluetoothSocket) m.invoke(device, channel);
    }
}
