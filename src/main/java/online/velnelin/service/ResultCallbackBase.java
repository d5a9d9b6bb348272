package online.velnelin.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client's side of PayResultCallback: a binder the pay service calls with its results
 * (transaction 1 onError(code, msg), 2 onResult(bundle)).
 */
abstract class ResultCallbackBase
  extends Binder
  implements PayResultCallback
{
  static final String DESCRIPTOR = "com.huawei.nfc.sdk.service.IOnlinePayResultCallback";

  ResultCallbackBase()
  {
    attachInterface(this, DESCRIPTOR);
  }

  @Override
  public IBinder asBinder()
  {
    return this;
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    case 1:
      data.enforceInterface(DESCRIPTOR);
      onError(data.readString(), data.readString());
      reply.writeNoException();
      return true;
    case 2:
      data.enforceInterface(DESCRIPTOR);
      onResult(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
      reply.writeNoException();
      return true;
    default:
      return super.onTransact(code, data, reply, flags);
    }
  }
}
