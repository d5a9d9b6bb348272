// Stand-in for the Landi communication library's parameter file (com.landicorp.bluetooth.comm.api.CommParamStore):
// keeps the Bluetooth link settings (their parameter number) in a small text file.
package com.landicorp.bluetooth.comm.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class CommParamStore {
    private BluetoothCommParam param;

    public CommParamStore() {
    }

    public CommParamStore(BluetoothCommParam param) {
        this.param = param;
    }

    public BluetoothCommParam getParam() {
        return param;
    }

    public boolean save(String path) {
        if (param == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(("bluetoothParamNumber=" + param.getBluetoothParamNumber()).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean load(String path) {
        File f = new File(path);
        if (!f.isFile()) {
            return false;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] b = new byte[(int) f.length()];
            int n = in.read(b);
            String text = new String(b, 0, Math.max(n, 0), StandardCharsets.UTF_8).trim();
            if (!text.startsWith("bluetoothParamNumber=")) {
                return false;
            }
            param = new BluetoothCommParam(Short.parseShort(text.substring("bluetoothParamNumber=".length()).trim()));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
