/*
 * Binder interface to a remote pay service: register a PayResultCallback, or ask whether a named
 * capacity is supported, each possibly throwing RemoteException.
 */
package online.velnelin.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface OnlinePayService
  extends IInterface
{
  void registerCallback(PayResultCallback callback)
    throws RemoteException;
  
  boolean supportCapacity(String capacity)
    throws RemoteException;
}
