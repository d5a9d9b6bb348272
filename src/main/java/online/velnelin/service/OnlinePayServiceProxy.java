/*
 * Client-side proxy that sends OnlinePayService calls through the remote IBinder. Each call writes
 * the interface descriptor, then its arguments, and transacts with a fixed code: 1 for
 * supportCapacity, 2 for registerCallback. It then rethrows any remote exception found in the
 * reply, and always recycles both Parcels in finally.
 */
package online.velnelin.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class OnlinePayServiceProxy
  implements OnlinePayService
{
  private IBinder remote;
  
  OnlinePayServiceProxy(IBinder remote)
  {
    this.remote = remote;
  }
  
  @Override
  public IBinder asBinder()
  {
    return this.remote;
  }
  
  @Override
  public boolean supportCapacity(String capacity)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.huawei.nfc.sdk.service.ICUPOnlinePayService");
      data.writeString(capacity);
      this.remote.transact(1, data, reply, 0);
      reply.readException();
      // The service returns the boolean as an int, and any nonzero value means true.
      return reply.readInt() != 0;
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
  
  @Override
  public void registerCallback(PayResultCallback callback)
    throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.huawei.nfc.sdk.service.ICUPOnlinePayService");
      // A null callback is sent as a null binder rather than failing locally.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      this.remote.transact(2, data, reply, 0);
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
