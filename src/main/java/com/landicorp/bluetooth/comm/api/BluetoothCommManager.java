package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase
{
   private enum TaskState
   {
      NOTSTART,
      START,
      FINISHED
   }

   private enum DownloadState
   {
      DOWNLOAD_START,
      DOWNLOAD_END,
      DOWNLOAD_SEND_OK,
      DOWNLOAD_RECEIVE,
      DOWNLOAD_TIMEOUT,
      DOWNLOAD_ERROR
   }

   /**
    * These are the states of the frame parser held in frameState, one per frame field. Frame
    * number and length are each split into a high and a low byte. For example, a length of 300 is
    * sent as high byte 0x01 and low byte 0x2C.
    */
   private enum FrameField
   {
      STX,
      FRAMETYPE,
      FRAMENUMBER_HI,
      FRAMENUMBER_LO,
      FRAMELENGTH_HI,
      FRAMELENGTH_LO,
      FRAMEDATA,
      FRAMELRC,
      FRAMEETX
   }

   public static interface ResultCallback
   {
      void onResult(int result);
   }

   private class AdapterHandler extends Handler
   {

      public AdapterHandler(Looper looper)
      {
         super(looper);
      }

      public void handleMessage(Message msg)
      {
         // The adapter is fetched on this handler's looper thread, and the waiting caller is woken
         // through adapterLock. The caller must hold adapterLock and wait on it, and notify wakes
         // only one waiter.
         synchronized (adapterLock)
         {
            if (msg.what == 0x01)
            {
               defaultAdapter = BluetoothAdapter.getDefaultAdapter();

               adapterLock.notify();
            }
         }
      }
   }

   private class DiscoveryHandler extends Handler
   {
      @SuppressLint("HandlerLeak")
      public DiscoveryHandler(Looper looper)
      {
         super(looper);
      }

      @Override
      public void handleMessage(Message msg)
      {
         synchronized (discoveryLock)
         {
            // If searchListener is null, the timeout is dropped and discoveryCompleted stays
            // false.
            if (msg.what == 0x01 && searchListener != null)
            {
               CommLog.d(LOG_TAG, "complete search because stopDiscovery or timeout");
               // discoveryCompleted makes discoverComplete fire at most once until the flag is
               // cleared, even when stopDiscovery and the timeout both post. Nothing in this
               // handler clears it.
               if (!discoveryCompleted)
               {
                  searchListener.discoverComplete();
                  discoveryCompleted = true;
               }
            }
         }
      }
   }

   public static final int EVENT_8 = 8;
   public static final int EVENT_9 = 9;
   public static final int EVENT_50 = 50;
   /**
    * Each ERROR_n equals -n, and ERROR_100 is -100. RESULT_ERROR_1 to RESULT_ERROR_5 reuse the
    * same numbers, so a bare int cannot tell the two sets apart.
    */
   public static final int ERROR_1 = -1;
   public static final int ERROR_2 = -2;
   public static final int ERROR_3 = -3;
   public static final int ERROR_4 = -4;
   public static final int ERROR_5 = -5;
   public static final int ERROR_6 = -6;
   public static final int ERROR_7 = -7;
   public static final int ERROR_8 = -8;
   public static final int ERROR_9 = -9;
   public static final int ERROR_10 = -10;
   public static final int ERROR_11 = -11;
   public static final int ERROR_12 = -12;
   public static final int ERROR_13 = -13;
   public static final int ERROR_14 = -14;
   public static final int ERROR_15 = -15;
   public static final int ERROR_16 = -16;
   public static final int ERROR_17 = -17;
   public static final int ERROR_18 = -18;
   public static final int ERROR_100 = -100;
   private static final String LOG_TAG = "BluetoothCommManager";
   private static String version = "1.5.22.0902";
   private static BluetoothCommManager instance;
   /**
    * These literals must match the platform action and extra strings exactly, or the receivers
    * never see the broadcasts.
    */
   public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
   private static final String BLUETOOTH_SERVICE_NAME = "bluetooth";
   private static final String PARAMS_FILE = "com/landicorp/liu/comm/api/BluetoothCommParams.xml";
   private static final int MAX_RETRY_COUNT = 3;
   private static Context appContext;
   private static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
   /**
    * This literal has the same value as BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED, which
    * aclReceiver compares against.
    */
   private static final String ACTION_CONNECTION_STATE = "android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED";
   public static final int MODE_0 = 0;
   /**
    * FRAME_STX, FRAME_ETX and FRAME_ETB hold the ASCII control codes STX (0x02), ETX (0x03) and
    * ETB (0x17).
    */
   private static final byte FRAME_STX = 2;
   private static final byte FRAME_ETX = 3;
   private static final byte FRAME_ETB = 23;
   private static final int MSG_0 = 0;
   private static final int MSG_1 = 1;
   private static final int MSG_2 = 2;
   private static final int MSG_3 = 3;
   private static final int MSG_4 = 4;
   private static final int MSG_5 = 5;
   private static final int MSG_6 = 6;
   public static final int MODE_1 = 1;
   /**
    * MSG_GET_ADAPTER and MSG_DISCOVERY_TIMEOUT share the value 1 without clashing, because each
    * goes to its own handler (AdapterHandler and DiscoveryHandler).
    */
   private static final int MSG_GET_ADAPTER = 1;
   private static final int MSG_DISCOVERY_TIMEOUT = 1;
   public static final int MODE_2 = 2;
   public static final int RESULT_ERROR_1 = -1;
   public static final int RESULT_ERROR_2 = -2;
   public static final int RESULT_ERROR_3 = -3;
   public static final int RESULT_ERROR_4 = -4;
   public static final int RESULT_ERROR_5 = -5;
   public static final int RESULT_ERROR_11 = -11;
   public static final int RESULT_ERROR_12 = -12;
   public static final int RESULT_ERROR_13 = -13;
   public static final int RESULT_ERROR_14 = -14;
   public static final int TYPE_1 = 1;
   public static final int TYPE_11 = 11;
   public static final int TYPE_12 = 12;
   public static final int EVENT_0 = 0;
   public static final int EVENT_1 = 1;
   public static final int EVENT_2 = 2;
   public static final int EVENT_3 = 3;
   public static final int EVENT_4 = 4;
   public static final int EVENT_5 = 5;
   public static final int EVENT_6 = 6;
   public static final int EVENT_7 = 7;

   /**
    * This field is static, so every instance shares one close-wait condition and the static
    * receiver can reach it.
    */
   private static ConditionVariable aclDisconnectCondition = new ConditionVariable();

   // standard Serial Port Profile UUID
   private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

   private static boolean testMode = false;

   private static boolean noDelay = false;

   /**
    * ackHandler is static so the static aclReceiver can post to it. While it is null, disconnect
    * broadcasts are only logged.
    */
   private static Handler ackHandler = null;

   /**
    * The static fields from here on are shared by all instances, since the receiver above has no
    * instance of its own.
    */
   private static boolean closing2 = false;
   private static BluetoothDevice btDeviceCmp = null;
   private static boolean frameStarted = false;
   private static short lastStatusCode = -1;
   private static short lastFrameCode = -1;
   private static short lastErrorCode = -1;
   private static boolean dataReady = false;

   private static int maxChunkSize = 0;

   public static ResultCallback resultCallback = null;

   public static int listenerCount = 0;

   private static boolean receiversRegistered = false;

   private static BroadcastReceiver aclReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         CommLog.e(LOG_TAG, "receive disconnect state change broadcast:" + intent.getAction());
         BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
         if (device == null)
         {
            CommLog.d(LOG_TAG, "device is null");
            return;
         }
         CommLog.e(LOG_TAG, "BluetoothDevice=" + device);
         CommLog.e(LOG_TAG, "btDeviceCmp=" + btDeviceCmp);
         // Only broadcasts for the device stored in btDeviceCmp are acted on; events for any other
         // device return here, before either action is checked.
         if (btDeviceCmp.equals(device))
         {
            CommLog.d(LOG_TAG, "BluetoothDevice equal last,coutinue...");
         }
         else
         {
            CommLog.e(LOG_TAG, "BluetoothDevice is not equal last,exit");
            return;
         }
         if (intent.getAction().equals(ACTION_CONNECTION_STATE))
         {
            // A missing extra yields Integer.MIN_VALUE, which matches no case, so no message is
            // posted.
            int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, Integer.MIN_VALUE);
            CommLog.d(LOG_TAG, "ACTION_CONNECTION_STATE_CHANGED state =" + newState);

            switch (newState)
            {
            case BluetoothAdapter.STATE_CONNECTED:
               CommLog.e(LOG_TAG, "STATE_CONNECTED");
               break;

            case BluetoothAdapter.STATE_CONNECTING:
               CommLog.e(LOG_TAG, "STATE_CONNECTING");
               break;

            case BluetoothAdapter.STATE_DISCONNECTING:
               CommLog.e(LOG_TAG, "STATE_DISCONNECTING");
               break;

            case BluetoothAdapter.STATE_DISCONNECTED:
               CommLog.e(LOG_TAG, "disconnect state change--STATE_DISCONNECTED");
               if (ackHandler != null)
               {
                  Message msg = ackHandler.obtainMessage();
                  msg.arg1 = 0x014;
                  msg.obj = null;
                  msg.sendToTarget();
               }
            // STATE_DISCONNECTED falls through into default, which only breaks, so nothing beyond
            // the posted message happens for it.
            default:
               break;
            }
         }

         // This posts the same arg1 value as STATE_DISCONNECTED above, so one disconnect can reach
         // ackHandler twice if both broadcasts arrive.
         if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED))
         {
            CommLog.d(LOG_TAG, "receive disconnect state change broadcast:" + BluetoothDevice.ACTION_ACL_DISCONNECTED);
            if (ackHandler != null)
            {
               Message msg = ackHandler.obtainMessage();
               msg.arg1 = 0x014;
               msg.obj = null;
               msg.sendToTarget();
            }
            // The condition is opened only while closing2 is set, so a close that blocks on
            // aclDisconnectCondition resumes on the ACL disconnect and not before.
            if (closing2)
            {
               if (aclDisconnectCondition != null)
               {
                  CommLog.d(LOG_TAG, "ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
                  aclDisconnectCondition.open();
               }
            }
         }
      }
   };

   private SetupConnectionThread connectThread;
   private ExchangeThread connectedThread;

   private BluetoothAdapter bluetoothAdapter;
   private int connectRetryCount;

   private boolean connected = false;
   private Lock writeLock = null;
   private Lock readLock = null;
   private boolean opened = false;
   private boolean sending = false;
   private boolean receiving = false;
   private boolean cancelled = false;
   private ConditionVariable ackCondition = null;
   private ConditionVariable responseCondition = null;
   private ConditionVariable connectCondition = null;
   private int sendLength = 0;
   private int receiveLength = 0;
   private long ackTimeout = 1000L;
   private long exchangeTimeout = 5000L;

   private CommunicationCallBack callback = null;

   private HandlerThread broadcastThread = null;

   private Handler broadcastHandler = null;

   private HandlerThread connectBroadcastThread = null;
   private Handler connectBroadcastHandler = null;

   private boolean connectFailed = false;

   private boolean bondedLastTime = false;

   private boolean aborted = false;
   private boolean discoveryCompleted = false;
   private boolean breakRequested = false;
   private short sleepTime = -1;
   private short frameNumber = -1;
   private short sendFrameNumber = -1;
   private short receiveFrameNumber = -1;
   private AckThread ackThread = null;
   private UnpackDataThread unpackThread = null;
   private Handler unpackHandler = null;
   private ConditionVariable unpackCondition = null;
   private BluetoothCommParam commParam = null;
   private int bytesSent = 0;
   private int bytesReceived = 0;
   private ConditionVariable pairCondition = null;
   private ProtocolHandler protocolHandler = null;
   /**
    * The send and receive buffers share the same default size.
    */
   private int sendBufferSize = 75536;
   private int receiveBufferSize = 75536;
   /**
    * This is the default PIN, used until another is set.
    */
   private String pinCode = "0000";
   private boolean autoPair = false;
   private boolean pairing = false;
   private String deviceAddress = null;
   private boolean bonding = false;
   private int bondState = 0;
   private boolean closeNoWaitAclDisconnectBroadcast = false;
   private Timer connectTimer = null;
   private Timer exchangeTimer = null;
   private long lastSendTime = 0L;
   private int connectState = -1;
   private boolean searching = false;
   private boolean stopSearchRequested = false;
   private BluetoothDevice currentDevice = null;
   private int packetCount = 0;
   private int packetIndex = 0;
   private boolean timerRunning = false;
   private Timer searchTimer = null;
   private Set<BluetoothDevice> bondedDevices = null;
   private FrameField frameState;
   private ArrayList<Byte> receiveBuffer;
   private ArrayList<Byte> frameBuffer;
   private FrameParser frameParser;
   private byte frameLrc;
   private Object bufferLock;
   private Object frameLock;
   private boolean stopFlag;
   private boolean frameComplete;
   private boolean escapeReceived;
   private int frameLength;
   private CommunicationManagerBase.DeviceSearchListener searchListener;
   private Map<String, String> deviceMap;
   private boolean adapterReady;
   private ConditionVariable adapterCondition;
   private Context context;
   private TaskState taskState;
   private BluetoothAdapter defaultAdapter;
   private AdapterHandler adapterHandler;
   private Object adapterLock;
   private DiscoveryHandler discoveryHandler;
   private Object discoveryLock;
   private final BroadcastReceiver bondStateReceiver;
   private final BroadcastReceiver discoveryReceiver;
   @SuppressLint("DefaultLocale")
   private BroadcastReceiver pairingReceiver;
   private final int downloadPacketSize;
   private final int downloadRetryLimit;
   private final int downloadTimeout;
   private final int downloadAckTimeout;
   private int downloadOffset;
   private List<Byte> downloadBuffer;
   private ConditionVariable downloadCondition;
   private byte[] downloadData;
   private int downloadLength;
   private boolean downloadRunning;
   private boolean downloadCancelled;
   private DownloadCallback downloadCallback;
   private DownloadCallback savedDownloadCallback;
   private int downloadProgress;
   private int downloadTotal;
   private boolean downloadAcked;
   private int downloadRetries;
   private int downloadFrameIndex;
   private boolean downloadSucceeded;
   private boolean downloadFailed;
   private byte[] downloadFrame;
   private DownloadState downloadState;
   private short downloadFrameNumber;
   private int downloadResult;
   private CalibrateParamCallback calibrateCallback;
   private String calibrateParam;
   private double calibrateMin;
   private double calibrateMax;
   private BluetoothCommParam calibratedParam;
   private boolean calibrating;
   private boolean calibrateFinished;
}
