/*
 * Turns an IBinder into an OnlinePayService. A null binder gives null. A same-process binder whose
 * local interface matches the descriptor is returned directly, and any other binder is wrapped in
 * an OnlinePayServiceProxy.
 */
package online.velnelin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class OnlinePayServiceStub
  extends Binder
  implements OnlinePayService
{
  public static OnlinePayService asInterface(IBinder binder)
  {
    if (binder == null) {
      return null;
    }
    IInterface localInterface = binder.queryLocalInterface("com.huawei.nfc.sdk.service.ICUPOnlinePayService");
    if ((localInterface != null) && ((localInterface instanceof OnlinePayService))) {
      return (OnlinePayService)localInterface;
    }
    return new OnlinePayServiceProxy(binder);
  }
}
