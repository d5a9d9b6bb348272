/*
 * Runs under the client's lock. It stores the capacity callback, ensures the service is bound,
 * then asks whether the capacity is supported and reports 1 or 0 with an empty Bundle. It returns
 * silently when no service is available.
 */
package online.velnelin.service;

import android.os.Bundle;
import android.os.RemoteException;

class SupportCapacityTask
  implements Runnable
{
  final OnlinePayClient pay;
  final CapacityCallback callback;
  final String capacity;
  
  SupportCapacityTask(OnlinePayClient pay, CapacityCallback callback, String capacity)
  {
    this.pay = pay;
    this.callback = callback;
    this.capacity = capacity;
  }
  
  @Override
  public void run()
  {
    synchronized (this.pay.lock)
    {
      this.pay.capacityCallback = this.callback;
      this.pay.ensureConnected();
      if (this.pay.service == null) {
        return;
      }
      try
      {
        String capacityMessage = "supportCapacity capacity is " + this.capacity;
        boolean supported = this.pay.service.supportCapacity(this.capacity);
        String resultMessage = "supportCapacity result is " + supported;
        if (this.callback != null) {
          // For example, a supported capacity gives onResult(1, bundle) and an unsupported one
          // gives onResult(0, bundle).
          this.callback.onResult(supported ? 1 : 0, new Bundle());
        }
        return;
      }
      catch (RemoteException e)
      {
        if (this.callback != null) {
          // A remote failure is reported as 0, indistinguishable from unsupported.
          this.callback.onResult(0, new Bundle());
        }
        return;
      }
      finally
      {
        // Runs after both the success and failure paths, but not when service was null, because
        // that return precedes the try.
        this.pay.unbindIfIdle();
      }
    }
  }
}
