package online.velnelin.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client of the NFC UnionPay online-pay service (ICUPOnlinePayService): binds to the system service that
 * answers its action, asks whether it supports a capacity, and forwards its pay results. Calls run
 * one at a time on a worker thread; the binding is dropped again when no request waits for it.
 */
public class OnlinePayClient
{
  static final String SERVICE_ACTION = "com.huawei.nfc.sdk.service.ICUPOnlinePayService";
  private static final long CONNECT_TIMEOUT_MS = 5000L;

  final Object lock = new Object();
  OnlinePayService service;
  PayResultListener resultCallback;
  CapacityCallback capacityCallback;
  boolean shouldUnbind = true;
  final ResultCallbackBase serviceCallback = new PayResultForwarder(this);

  private final Context context;
  private final OnlinePayServiceConnection connection = new OnlinePayServiceConnection(this);
  private final ExecutorService executor = Executors.newSingleThreadExecutor();
  private boolean bound;

  public OnlinePayClient(Context context)
  {
    this.context = context.getApplicationContext();
  }

  /** Asks the pay service whether it supports capacity; the answer comes to callback. */
  public void supportCapacity(String capacity, CapacityCallback callback)
  {
    this.executor.execute(new SupportCapacityTask(this, callback, capacity));
  }

  /** Registers for the pay service's next result; the binding is kept until it arrives. */
  public void setResultListener(PayResultListener listener)
  {
    this.executor.execute(new SetCallbackTask(this, listener));
  }

  /** Binds when not bound yet and waits (holding lock) until connected or timed out. */
  void ensureConnected()
  {
    if (this.service != null) {
      return;
    }
    if (!this.bound)
    {
      Intent intent = new Intent(SERVICE_ACTION);
      List<ResolveInfo> found = this.context.getPackageManager().queryIntentServices(intent, 0);
      ResolveInfo target = null;
      if (found != null) {
        for (ResolveInfo info : found) {
          if ((info.serviceInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            target = info;
            break;
          }
        }
      }
      if (target == null) {
        return;
      }
      intent.setComponent(new ComponentName(target.serviceInfo.packageName, target.serviceInfo.name));
      this.bound = this.context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
      if (!this.bound) {
        return;
      }
    }
    long end = System.currentTimeMillis() + CONNECT_TIMEOUT_MS;
    try
    {
      while (this.service == null && System.currentTimeMillis() < end) {
        this.lock.wait(Math.max(1L, end - System.currentTimeMillis()));
      }
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
  }

  /** Drops the binding unless a result listener still waits for the service. */
  void unbindIfIdle()
  {
    if (this.resultCallback != null || !this.bound) {
      return;
    }
    this.bound = false;
    this.service = null;
    this.context.unbindService(this.connection);
  }

  /** The service failed while registering: the waiting listener gets an error, the binding goes. */
  void handleRemoteFailure()
  {
    PayResultListener listener = this.resultCallback;
    this.resultCallback = null;
    if (listener != null) {
      listener.onError("-1", "online pay service failed");
    }
    unbindIfIdle();
  }
}
