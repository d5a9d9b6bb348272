package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint({ "DefaultLocale" })
public class BluetoothCommManager extends CommunicationManagerBase
{
  private static Handler ackHandler = null;
  private Object receiveLock;
  private Object adapterLock;
  private Object searchLock;

  private Lock openLock = null;
  private CommunicationManagerBase.DeviceSearchListener searchListener;
  private BluetoothAdapter defaultAdapter;
  private boolean openInProgress = false;
  public static final int STATE_CONNECTED = 2;
  public static final int RESULT_ERROR = -1;
  private Handler commandHandler = null;
  public static final int ERROR_TIMEOUT2 = -11;
  public static final int ERROR_EXCHANGE_TIMEOUT = -12;
  public static final int ERROR_CONNECT_FAILED = -13;
  public static final int ERROR_PAIR_FAILED = -14;
  public static final int CODE_11 = 11;
  public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
  private static enum OpenState { NOTSTART, START, FINISHED; }

  private class UnpackDataThread extends Thread
  {
    @Override
    public void run()
    {
      // Looper.prepare must come before the no-argument Handler below, which binds to this
      // thread's looper and fails without one. Looper.loop then blocks, so this thread lives only
      // to process packets.
      Looper.prepare();
      // commandHandler stays null until this thread has started and reached here, so senders must
      // not post to it before then.
      BluetoothCommManager.this.commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          CommLog.d("BluetoothCommManager", "UnpackDataThread handleMessage data len=:" + msg.arg1);
          // Only what == 2 carries a byte[] packet in obj; other message codes are ignored.
          if (msg.what == 2) {
            byte[] packet = (byte[])msg.obj;
            CommLog.d("BluetoothCommManager", "data len=" + packet.length);
            try {
              BluetoothCommManager.this.unpackFrame(packet, packet.length);
            } catch (BluetoothProtocolException bpe) {
              CommLog.e("BluetoothCommManager", bpe.toString());
              // ackHandler is static and may be null, so the failure report is dropped when
              // nothing listens.
              if (BluetoothCommManager.ackHandler != null) {
                Message ackMsg = BluetoothCommManager.ackHandler.obtainMessage();
                // Code 7 is sent only when unpackFrame throws.
                ackMsg.arg1 = 7;
                ackMsg.obj = null;
                ackMsg.sendToTarget();
              }
            }
          }
        }
      };
      Looper.loop();
    }
  }

  private class WaitAckTimeoutTask extends TimerTask {
    @Override
    public void run() { BluetoothCommManager.this.openLock.lock();
      if (BluetoothCommManager.ackHandler != null) {
        CommLog.d("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");
        Message ackMsg = BluetoothCommManager.ackHandler.obtainMessage();
        ackMsg.arg1 = 5;
        ackMsg.obj = null;
        ackMsg.sendToTarget();
      }
      BluetoothCommManager.this.openLock.unlock();
    }
  }

  private class ExchangeTimeoutTask extends TimerTask
  {
    @Override
    public void run()
    {
      // Locks are taken as receiveLock then openLock; any other path holding both must use the
      // same order or the two can deadlock.
      synchronized (BluetoothCommManager.this.receiveLock) {
        BluetoothCommManager.this.openLock.lock();
        if (BluetoothCommManager.ackHandler != null) {
          Message ackMsg = BluetoothCommManager.ackHandler.obtainMessage();
          ackMsg.arg1 = 14;
          ackMsg.obj = null;
          ackMsg.sendToTarget();
        }
        BluetoothCommManager.this.openLock.unlock();
      }
    }
  }

  private class AdapterHandler extends Handler {
    public AdapterHandler(Looper looper) {
      super(looper);
    }
    @Override
    public void handleMessage(Message msg) {
      synchronized (BluetoothCommManager.this.adapterLock) {
        if (msg.what == 1) {
          BluetoothCommManager.this.defaultAdapter = BluetoothAdapter.getDefaultAdapter();
          // notify wakes a single thread waiting on adapterLock, and only after defaultAdapter has
          // been assigned.
          BluetoothCommManager.this.adapterLock.notify();
        }
      }
    }
  }

  private class DiscoverCompleteHandler extends Handler
  {
    @SuppressLint({ "HandlerLeak" })
    public DiscoverCompleteHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      synchronized (BluetoothCommManager.this.searchLock) {
        if ((msg.what == 1) && (BluetoothCommManager.this.searchListener != null)) {
          CommLog.d("BluetoothCommManager", "complete search because stopDiscovery or timeout");
          // report completion to the listener only once
          if (!BluetoothCommManager.this.openInProgress) {
            BluetoothCommManager.this.searchListener.discoverComplete();
            BluetoothCommManager.this.openInProgress = true;
          }
        }
      }
    }
  }
}
