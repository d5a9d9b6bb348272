/*
 * Tracks the bound remote service for an OnlinePayClient. On connect it stores the converted
 * binder in owner.service, and on disconnect it clears the field. Each change happens under
 * owner.lock and wakes all waiters, so threads blocked on a connection recheck service.
 */
package online.velnelin.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class OnlinePayServiceConnection
  implements ServiceConnection
{
  final OnlinePayClient owner;
  
  OnlinePayServiceConnection(OnlinePayClient owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder binder)
  {
    synchronized (this.owner.lock)
    {
      this.owner.service = OnlinePayServiceStub.asInterface(binder);
      this.owner.lock.notifyAll();
      return;
    }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    synchronized (this.owner.lock)
    {
      this.owner.service = null;
      this.owner.lock.notifyAll();
    }
  }
}
