// Stand-in for the Landi communication library's bonding helper (com.landicorp.bluetooth.comm.api.ClsUtils).
package com.landicorp.bluetooth.comm.api;

import android.bluetooth.BluetoothDevice;

public class ClsUtils {
    public static boolean createBond(Class<?> cls, BluetoothDevice device)
            throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException {
        return BondUtils.createBond(cls, device);
    }
}
