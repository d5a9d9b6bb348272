// Stand-in for the Landi communication library's bonding helper (com.landicorp.bluetooth.comm.api.BondUtils):
// bonding, pairing answers and RFCOMM sockets through BluetoothDevice's methods, looked up by name
// (some are hidden on older platforms).
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class BondUtils {

    private static Object call(Class<?> cls, BluetoothDevice device, String name, Class<?>[] types, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method m = cls.getMethod(name, types);
        return m.invoke(device, args);
    }

    public static boolean createBond(Class<?> cls, BluetoothDevice device)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "createBond", new Class<?>[0]);
    }

    public static boolean removeBond(Class<?> cls, BluetoothDevice device)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "removeBond", new Class<?>[0]);
    }

    public static boolean setPin(Class<?> cls, BluetoothDevice device, String pin)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "setPin", new Class<?>[]{byte[].class}, (Object) pin.getBytes(StandardCharsets.UTF_8));
    }

    public static boolean setPasskey(Class<?> cls, BluetoothDevice device, String passkey)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "setPasskey", new Class<?>[]{int.class}, Integer.parseInt(passkey));
    }

    public static boolean setPairingConfirmation(Class<?> cls, BluetoothDevice device, boolean confirm)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "setPairingConfirmation", new Class<?>[]{boolean.class}, confirm);
    }

    public static boolean setRemoteOutOfBandData(Class<?> cls, BluetoothDevice device, String data)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) call(cls, device, "setRemoteOutOfBandData", new Class<?>[0]);
    }

    public static BluetoothSocket createSocket(Class<?> cls, BluetoothDevice device, UUID uuid)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (BluetoothSocket) call(cls, device, "createRfcommSocketToServiceRecord", new Class<?>[]{UUID.class}, uuid);
    }

    public static BluetoothSocket createSocket(Class<?> cls, BluetoothDevice device, int channel)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return createSocketOnChannel(cls, device, channel);
    }

    public static BluetoothSocket createSocketWithUuid(Class<?> cls, BluetoothDevice device, UUID uuid)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (BluetoothSocket) call(cls, device, "createInsecureRfcommSocketToServiceRecord", new Class<?>[]{UUID.class}, uuid);
    }

    public static BluetoothSocket createSocketOnChannel(Class<?> cls, BluetoothDevice device, int channel)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (BluetoothSocket) call(cls, device, "createRfcommSocket", new Class<?>[]{int.class}, channel);
    }
}
