// Stand-in for the phone maker's NFC UnionPay online-pay service (the service behind
// ICUPOnlinePayService, which lives in another app on a real phone): a local Service answering the
// binder calls the app's client (online.velnelin.service) makes. supportCapacity answers whether
// this phone has NFC; registerCallback keeps the client's result callback. No payment is made here,
// so no result is ever sent to it.
package com.huawei.nfc.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class CUPOnlinePayService extends Service {
    static final String DESCRIPTOR = "com.huawei.nfc.sdk.service.ICUPOnlinePayService";

    private IBinder resultCallback;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    String capacity = data.readString();
                    boolean nfc = getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
                    reply.writeNoException();
                    reply.writeInt(nfc && capacity != null && !capacity.isEmpty() ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    resultCallback = data.readStrongBinder();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
