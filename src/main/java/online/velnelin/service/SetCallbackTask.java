/*
 * Runs under the client's lock. It stores the caller's listener as resultCallback, ensures the
 * service is bound, and registers the client's serviceCallback so results come back through it.
 * With no service, the listener stays stored but nothing is registered.
 */
package online.velnelin.service;

import android.os.RemoteException;

class SetCallbackTask
  implements Runnable
{
  final OnlinePayClient pay;
  final PayResultListener callback;
  
  SetCallbackTask(OnlinePayClient pay, PayResultListener callback)
  {
    this.pay = pay;
    this.callback = callback;
  }
  
  @Override
  public void run()
  {
    synchronized (this.pay.lock)
    {
      this.pay.resultCallback = this.callback;
      this.pay.ensureConnected();
      if (this.pay.service != null) {
        try
        {
          this.pay.service.registerCallback(this.pay.serviceCallback);
        }
        catch (RemoteException e)
        {
          // A failed registration goes to the client's shared failure handler.
          this.pay.handleRemoteFailure();
        }
      }
      return;
    }
  }
}
