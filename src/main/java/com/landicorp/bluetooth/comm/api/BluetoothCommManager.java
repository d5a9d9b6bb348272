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
import android.util.Log;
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
import android.os.Build;
import com.landicorp.robert.comm.api.DeviceInfo;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;
import com.landicorp.util.CommVersionInfo;
import android.content.IntentFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.File;
import java.util.HashMap;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.util.OperateConstant;
import java.util.Iterator;
import android.bluetooth.BluetoothSocket;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeUnit;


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

    private static Context appContext = null;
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
         CommLog.e(LOG_TAG, "connectedDevice=" + connectedDevice);
         // Only broadcasts for the device of the latest open (connectedDevice) are acted on; events
         // for any other device return here, before either action is checked.
         if (device.equals(connectedDevice))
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
    private BluetoothAdapter bluetoothAdapter = null;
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
   private static boolean closeNoWaitAclDisconnectBroadcast = false;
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
	private FrameField frameState = FrameField.STX;
	private ArrayList<Byte> receiveBuffer = new ArrayList<Byte>();
   private ArrayList<Byte> frameBuffer;
	private BluetoothFrame frameParser = null;
   private byte frameLrc;
	private Object bufferLock = new Object();
   private Object frameLock;
   private boolean stopFlag;
   private boolean frameComplete;
   private boolean escapeReceived;
   private int frameLength;

	private DeviceSearchListener searchListener = null;
   private Map<String, String> deviceMap;
   private boolean adapterReady;
   private ConditionVariable adapterCondition;
	private Context context = null;
   private TaskState taskState;
	private BluetoothAdapter defaultAdapter = null;

	private AdapterHandler adapterHandler = new AdapterHandler(Looper
			.getMainLooper());
	private Object adapterLock = new Object();
   private DiscoveryHandler discoveryHandler;
   private Object discoveryLock;
   private BroadcastReceiver bondStateReceiver;
   private BroadcastReceiver discoveryReceiver;

	@SuppressLint("DefaultLocale")
	private BroadcastReceiver pairingReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("DefaultLocale")
		public void onReceive(Context context, Intent intent) {
			CommLog.e("BluetoothCommManager",
					"receive PairingRequest Broadcast:" + intent.getAction());
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null) {
				CommLog.d("BluetoothCommManager", "device is null");
				return;
			} else {
				CommLog.e("BluetoothCommManager", "BluetoothDevice=" + device);
				CommLog.e("BluetoothCommManager",
						"btDeviceCmp=" + connectedDevice);
				if (!connectedDevice.equals(device)) {
					CommLog.e("BluetoothCommManager",
							"BluetoothDevice is not equal last,exit");
					return;
				}

				CommLog.d("BluetoothCommManager",
						"BluetoothDevice equal last,coutinue...");
			}
			if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				CommLog.d("BluetoothCommManager", "PairingRequest");
				isPairing = true;
				int type = intent.getIntExtra(
						EXTRA_PAIRING_VARIANT,
						BluetoothDevice.ERROR);

				CommLog.d("BluetoothCommManager", "Pair type=" + type);

				// Pairing variants 1, 3, 4 and 5 (passkey, consent, display passkey,
				// display pin) are hidden in the SDK, so they are written as numbers
				if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION
						|| type == 4) {
					int passkey = intent.getIntExtra("android.bluetooth.device.extra.PASSKEY",
                            Integer.MIN_VALUE);

					if (passkey == Integer.MIN_VALUE) {
                        CommLog.d("BluetoothCommManager", "android.bluetooth.device.extra.PASSKEY--Invalid ConfirmationPasskey received");

						passkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);

						if (passkey == Integer.MIN_VALUE) {
							CommLog.d("BluetoothCommManager",
									"android.bluetooth.device.extra.PAIRING_KEY--Invalid ConfirmationPasskey received");
						} else {
							CommLog.d("BluetoothCommManager",
									"strPasskey=******");

							if (passkeyCallback == null) {
								CommLog.d("BluetoothCommManager",
										"passkeyCb=null");
							} else {
								listenerCount = passkey;
								Thread thread = new Thread() {
									public void run() {
										passkeyCallback.onResult(listenerCount);
									}
								};
								thread.start();
							}

						}
					} else {
						CommLog.d("BluetoothCommManager",
								"strPasskey=******");

						if (passkeyCallback == null) {
							CommLog.d("BluetoothCommManager", "passkeyCb=null");
						} else {
							listenerCount = passkey;
							Thread thread = new Thread() {
								public void run() {
									passkeyCallback.onResult(listenerCount);
								}
							};
							thread.start();
						}
					}

				}

				try {
					if (connected3) {
						String str = pinCode;
						CommLog.d("BluetoothCommManager",
								"needSetpin=true--user ready setpin");

						if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
							boolean result = BondUtils.setPin(device.getClass(),
									device, str);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPin fail");
							}
						} else if (type == 1) {
							boolean result = BondUtils.setPasskey(device.getClass(),
									device, str);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPasskey fail");
							}
						} else if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
							// Not confirmed here: the user compares the passkey with the reader's in the
							// system's pairing dialog, and the open waits for the bond as for any pairing.
						} else if (type == 3) {
							boolean result = BondUtils.setPairingConfirmation(device.getClass(),
									device, true);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPairingConfirmation fail");
							}
						} else if (type == 4) {
						} else if (type == 5) {
							boolean result = BondUtils.setRemoteOutOfBandData(device.getClass(),
									device, str);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setRemoteOutOfBandData fail");
							}
						} else {
							CommLog.e("BluetoothCommManager",
									"Incorrect pairing type received");
						}
					} else {
						if (!bondFlag) {
							CommLog.d("BluetoothCommManager",
									"defaultNeedSetpin=false--not setpin");
							return;
						}
						String strPin = device.getName().substring(
								device.getName().length() - 4);
						CommLog.d("BluetoothCommManager",
								"defaultNeedSetpin=true--ready setpin");

						if (type == BluetoothDevice.PAIRING_VARIANT_PIN) {
							boolean result = BondUtils.setPin(device.getClass(),
									device, strPin);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPin fail");
							}
						} else if (type == 1) {

							boolean result = BondUtils.setPasskey(device.getClass(),
									device, strPin);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPasskey fail");
							}
						} else if (type == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
							boolean result = BondUtils.setPairingConfirmation(device.getClass(),
									device, true);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPairingConfirmation fail");
							}
						} else if (type == 3) {
							boolean result = BondUtils.setPairingConfirmation(device.getClass(),
									device, true);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setPairingConfirmation fail");
							}
						} else if (type == 4) {

						} else if (type == 5) {

							boolean result = BondUtils.setRemoteOutOfBandData(device.getClass(),
									device, strPin);
							if (!result) {
								CommLog.e("BluetoothCommManager",
										"setRemoteOutOfBandData fail");
							}
						} else {
							CommLog.e("BluetoothCommManager",
									"Incorrect pairing type received");
						}
					}
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "PAIRING failed");
					e.printStackTrace();
				}
			} else if (intent.getAction().equals(
					BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				CommLog.d("BluetoothCommManager",
						"ACTION_BOND_STATE_CHANGED--device.getBondState()="
								+ device.getBondState());

				switch (device.getBondState()) {
				case BluetoothDevice.BOND_BONDING:
					CommLog.d("BluetoothCommManager",
							"BOND_BONDING--is bonding......");
					bondState2 = BluetoothDevice.BOND_BONDING;
					break;
				case BluetoothDevice.BOND_BONDED:

					CommLog.d("BluetoothCommManager", "BOND_BONDED--finish bonding");
					bondState2 = BluetoothDevice.BOND_BONDED;
					if (pairCondition != null) {
						pairCondition.open();
						CommLog.d("BluetoothCommManager",
								"BOND_BONDED--mSetupBondCondition.open");
					}
					break;
				case BluetoothDevice.BOND_NONE:
					CommLog.d("BluetoothCommManager", "BOND_NONE--no bonded");
					bondState2 = BluetoothDevice.BOND_NONE;
					boolean createBond;
					if (isBreakOpenProcess) {
						CommLog.d("BluetoothCommManager",
								"BOND_NONE--no bonded--isBreakOpenProcess="
										+ isBreakOpenProcess);
						if (pairCondition != null) {
							pairCondition.open();
							CommLog.d("BluetoothCommManager",
									"BOND_NONE--mSetupBondCondition.open");
						}
					} else {

						CommLog.d("BluetoothCommManager",
								"BOND_NONE--no bonded--isBreakOpenProcess="
										+ isBreakOpenProcess);
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CommLog.d("BluetoothCommManager",
								"BOND_NONE--no bonded--pairing=" + isPairing);
						if (!isPairing) {
							CommLog.d("BluetoothCommManager",
									"BOND_NONE--no bonded--creatBondCount="
											+ bondAttempts);

							if (bondAttempts < 6) {
								try {
									CommLog.d("BluetoothCommManager",
											"BOND_NONE--no bonded--createBond again...");
									bondAttempts += 1;
									createBond = BondUtils.createBond(
											remoteDevice.getClass(),
											remoteDevice);
									if (!createBond) {
										CommLog.e("BluetoothCommManager",
												"ClsUtils.createBond fail in bluetoothPairingRequest BroadcastReceiver()");
									}
								} catch (Exception e1) {
									e1.printStackTrace();
									CommLog.e("BluetoothCommManager",
											"BOND_NONE--no bonded--ClsUtils.createBond Exception e");
								}
							} else {
								if (pairCondition != null) {
									pairCondition.open();
									CommLog.d("BluetoothCommManager",
											"BOND_NONE--mSetupBondCondition.open");
								}
								return;
							}
						} else {
							CommLog.d("BluetoothCommManager",
									"BOND_NONE--no bonded--pairing, no createBond again");
							if (pairCondition != null) {
								pairCondition.open();
								CommLog.d("BluetoothCommManager",
										"BOND_NONE--mSetupBondCondition.open");
							}
						}
					}
					break;
				}
			}
		}
	};
   private int downloadPacketSize;
   private int downloadRetryLimit;
   private int downloadTimeout;
   private int downloadAckTimeout;
   private int downloadOffset;
   private byte[] downloadBuffer;
   private ConditionVariable downloadCondition;
   private byte[] downloadData;
   private int downloadLength;
	private boolean downloadRunning = false;
   private boolean downloadCancelled;
	private DownloadCallback downloadCallback = null;
   private DownloadCallback savedDownloadCallback;
	private int downloadProgress = 0;
	private int downloadTotal = 0;
   private boolean downloadAcked;
   private int downloadRetries;
   private int downloadFrameIndex;
   private boolean downloadSucceeded;
   private boolean downloadFailed;
   private byte[] downloadFrame;
	private DownloadEvent downloadState = DownloadEvent.DOWNLOAD_START;
   private short downloadFrameNumber;
   private int downloadResult;
	private CalibrateParamCallback calibrateCallback = null;
	private BluetoothCommParam calibrateParam = null;
   private double calibrateMin;
   private double calibrateMax;
   private BluetoothCommParam calibratedParam;
   private boolean calibrating;
   private boolean calibrateFinished;
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int ERROR_TIMEOUT2 = -11;
	public static final int ERROR_CONNECT_FAILED = -13;
	public static final int ERROR_PAIR_FAILED = -14;
	private static BluetoothDevice connectedDevice = null;

	private Lock openLock = null;
	private boolean connected2 = false;
	private boolean closing = false;
	private ConditionVariable waitCondition = null;

	private enum OpenState {
		NOTSTART, START, FINISHED
	};

	private boolean openInProgress = false;
	private ConditionVariable timeoutCondition = null;

	public static final int STATE_CONNECTED = 2;
	private ConditionVariable closeCondition = null;
	private boolean connected3 = false;

	private boolean bondFlag = false;

	private BluetoothDevice remoteDevice = null;
	private int bondAttempts = 0;
	private ArrayList<Byte> sendBuffer = new ArrayList<Byte>();
	private FrameBuffer frameParser2 = null;
	private byte checksum = 0;
	private Object receiveLock = new Object();
	private boolean autoConnect = true;
	private boolean isBreakOpenProcess = false;
	private int bondState2 = 0;
	private boolean isPairing = false;
	private int pairSuccess = -1;

	public static ResultCallback passkeyCallback = null;

	private class WaitAckTimeoutTask extends TimerTask {

		@Override
		public void run() {
			openLock.lock();
			if (ackHandler != null) {
				CommLog.d("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");
				Message message = ackHandler.obtainMessage();
				message.arg1 = 5;
				message.obj = null;
				message.sendToTarget();
			}
			openLock.unlock();
		}

	}

	private boolean bondSucceeded = false;

	private OpenState searchState = OpenState.NOTSTART;

	// Names of devices already reported in the current search, mapped to their addresses
	private Map<String, String> extraParams = null;

	private class DiscoverCompleteHandler extends Handler {

		@SuppressLint("HandlerLeak")
		public DiscoverCompleteHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			synchronized (searchLock) {
				if (msg.what == 1) {
					if (searchListener != null) {
						CommLog.d("BluetoothCommManager",
								"complete search because stopDiscovery or timeout");
						if (!openInProgress) {
							searchListener.discoverComplete();
							openInProgress = true;
						}
					}
				}
			}
		}
	}

	private ConditionVariable enableCondition = null;
	private DiscoverCompleteHandler discoverHandler = new DiscoverCompleteHandler(
			Looper.getMainLooper());

	private Object searchLock = new Object();

	private final BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ((searchState == OpenState.START)
					&& (BluetoothDevice.ACTION_FOUND.equals(action))) {
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				CommLog.d("BluetoothCommManager", "find Device:"
						+ device.getName() + ",address:" + device.getAddress());
				if (Build.VERSION.SDK_INT >= 18) {
					CommLog.d("BluetoothCommManager", " api level>=18,level=:"
							+ Build.VERSION.SDK_INT);
					int deviceType = device.getType();
					CommLog.d("BluetoothCommManager", " device type:"
							+ deviceType);
					if ((deviceType != BluetoothDevice.DEVICE_TYPE_UNKNOWN)
							&& (deviceType != BluetoothDevice.DEVICE_TYPE_CLASSIC)
							&& deviceType != BluetoothDevice.DEVICE_TYPE_DUAL) {
						CommLog.d("BluetoothCommManager", "isTestMode="
								+ testMode);
						if (!testMode) {
							return;
						}
						String str = device.getName() + "-LE-4.0";
						CommLog.d("BluetoothCommManager",
								"find Device:" + str + ",address:"
										+ device.getAddress());
						if (!extraParams.containsKey(str)) {
							if (searchListener != null) {
								DeviceInfo deviceInfo = new DeviceInfo();
								deviceInfo
										.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
								deviceInfo.setName(str);
								deviceInfo.setIdentifier(device.getAddress());
								if (bondedDevices != null) {
									if (bondedDevices.contains(device)) {
										deviceInfo.setBtPairedStatus(true);
										CommLog.log("BluetoothCommManager",
												"this device paired");
									} else {
										deviceInfo.setBtPairedStatus(false);
										CommLog.log("BluetoothCommManager",
												"this device not paired");
									}
								} else {
									CommLog.log("BluetoothCommManager",
											"bondedDevices=null");
								}

								searchListener.discoverOneDevice(deviceInfo);

								extraParams.put(str, device.getAddress());

							}
						} else {
							CommLog.e("BluetoothCommManager",
									"Repeat find Device:" + str);
						}

					} else if (!extraParams.containsKey(device.getName())) {
						if (searchListener != null) {
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo
									.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
							deviceInfo.setName(device.getName());
							deviceInfo.setIdentifier(device.getAddress());
							if (bondedDevices != null) {
								if (bondedDevices.contains(device)) {
									deviceInfo.setBtPairedStatus(true);
									CommLog.log("BluetoothCommManager",
											"this device paired");
								} else {
									deviceInfo.setBtPairedStatus(false);
									CommLog.log("BluetoothCommManager",
											"this device not paired");
								}
							} else {
								CommLog.log("BluetoothCommManager",
										"bondedDevices=null");
							}
							searchListener.discoverOneDevice(deviceInfo);
							extraParams.put(device.getName(),
									device.getAddress());
						} else {
							return;
						}
					} else {
						CommLog.e("BluetoothCommManager",
								"Repeat find Device:" + device.getName());
					}
				} else {
					CommLog.d("BluetoothCommManager", " api level<18,level=:"
							+ Build.VERSION.SDK_INT);
					if (!extraParams.containsKey(device.getName())) {
						if (searchListener != null) {
							DeviceInfo deviceInfo = new DeviceInfo();
							deviceInfo
									.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
							deviceInfo.setName(device.getName());
							deviceInfo.setIdentifier(device.getAddress());
							if (bondedDevices != null) {
								if (bondedDevices.contains(device)) {
									deviceInfo.setBtPairedStatus(true);
									CommLog.log("BluetoothCommManager",
											"this device paired");
								} else {
									deviceInfo.setBtPairedStatus(false);
									CommLog.log("BluetoothCommManager",
											"this device not paired");
								}
							} else {
								CommLog.log("BluetoothCommManager",
										"bondedDevices=null");
							}
							searchListener.discoverOneDevice(deviceInfo);
							extraParams.put(device.getName(),
									device.getAddress());
						} else {
							return;
						}
					} else {
						CommLog.e("BluetoothCommManager",
								"Repeat find Device:" + device.getName());
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				CommLog.e("BluetoothCommManager", "start search!");
				searchState = OpenState.START;
			} else if ((searchState == OpenState.START)
					&& (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(action))) {
				CommLog.e("BluetoothCommManager",
						"BluetoothAdapter.ACTION_DISCOVERY_FINISHED!");
				searchState = OpenState.NOTSTART;
				if ((searchListener != null) && (!openInProgress)) {
					CommLog.e("BluetoothCommManager", "complete search!");
					searchListener.discoverComplete();
					openInProgress = true;
				}
				if (BluetoothCommManager.this.context != null) {
					try {
						BluetoothCommManager.this.context
								.unregisterReceiver(deviceFoundReceiver);
					} catch (IllegalArgumentException e) {
						CommLog.d("BluetoothCommManager",
								"Receiver not registered--6--");
					} catch (Exception e) {
						CommLog.d("BluetoothCommManager",
								"--unknown Exception catched--8--");
					}
				} else {
					CommLog.e("BluetoothCommManager",
							"BroadcastReceiver sReceiver()--sSearchDeviceContext==null");
				}
			}
		}
	};

	private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {

				case BluetoothAdapter.STATE_OFF:
					CommLog.e("BluetoothCommManager", "STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					CommLog.e("BluetoothCommManager", "STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					CommLog.e("BluetoothCommManager", "STATE_ON");
					bondSucceeded = true;
					enableCondition.open();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					CommLog.e("BluetoothCommManager", "STATE_TURNING_ON");
					break;
				default:
					break;
				}
			}
		}
	};

	private final int bufferCapacity = 4096;
	private final int blockLength = 1024;
	private final int flagClear = 0;
	private final int flagSet = 1;
	private int receiveIndex = 0;
	private List<Byte> responseBytes = new ArrayList<Byte>();
	private byte[] readBuffer = new byte[512];
	private int readLength = 0;
	private boolean downloadAborted = false;
	private DownloadCallback pendingDownloadCallback = null;
	private boolean downloadFinished = false;
	private int retryCount = 0;
	private int errorCount = 0;
	private boolean syncSent = false;
	private boolean syncReceived = false;
	// Fixed byte sequence sent ahead of a frame exchange
	private byte[] syncSequence = new byte[] { 96, 85, 85, 85, 85 };
	private short frameSequence = 0;
	private double calibrateLow = 0.0;
	private double calibrateHigh = 0.0;
	private BluetoothCommParam userCommParam = null;
	private boolean customParamSet = false;
	private boolean releasing = false;

	private BluetoothCommManager(Context appContext) {
		String versionInfo = "BluetoothManager version=" + version;
		BluetoothCommManager.appContext = appContext;
		openLock = new ReentrantLock();
		enableCondition = new ConditionVariable();
		connectCondition = new ConditionVariable();
		timeoutCondition = new ConditionVariable();
		waitCondition = new ConditionVariable();
		bondSucceeded = false;
		connected2 = false;
		closing = false;
		frameState = FrameField.STX;
		receiveBuffer.clear();
		sendBuffer.clear();
		checksum = 0;
		commParam = (BluetoothCommParam) new XmlParamLoader<>("bluetooth")
				.load("com/landicorp/liu/comm/api/BluetoothCommParams.xml");
		CommLog.d("BluetoothCommManager",
				"phone model=" + Build.MODEL + ",rfCommMethod=" + (int) commParam.XCP_getRfCommMethod() + ",SleepTime="
				+ (int) commParam.XCP_getSleepTime() + ",needPair=" + (int) commParam.XCP_getNeedPair());
		closeCondition = new ConditionVariable();
		try {
			byte frameNum = (byte) (new Random(256L).nextInt() % 256);
			CommLog.d("BluetoothCommManager", "creator fun--framNum =" + (int) frameNum);
			FrameBuilder.init(2048, (short) frameNum, (short) 0, (byte) 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default adapter is fetched on the main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		} else {
			synchronized (adapterLock) {
				adapterHandler.obtainMessage(1).sendToTarget();
				try {
					adapterLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	private static boolean connectReceiverRegistered = false;
	private Lock dataLock = null;
	private CtrlThread ctrlThread = null;
	private Handler commandHandler = null;
	private boolean userBreak = false;
	private boolean closeRequested = false;
	private Timer ackTimer = null;
	private int commMode = -1;
	private boolean bondRequested = false;
	private boolean bondFailed = false;
	private boolean resetFlag = false;
	private Timer scanTimeoutTimer = null;
	private boolean downloadFlag;
	private boolean awaitingReply;
	private byte[] downloadBuffer3;
	private List<Byte>		downloadBuffer2	= null;
	private int bufferIndex;
	public static final int CODE_9 = 9;
	public static final int ACK_TIMEOUT_CODE = 50;
	public static final int ERROR_BUSY = -3;
	public static final int ERROR_NEG_1 = -1;
	public static final int ERROR_CODE_FAIL = -5;
	public static final int RESULT_FAILED = -2;

	private enum DownloadEvent
	{
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private class ScanTimeoutTask extends TimerTask
	{
		@Override
		public void run()
		{
			CommLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			BluetoothCommManager.this.stopDiscovery2();
		}
	}

	private int getDownloadStep()
	{
		return bufferIndex;
	}

	/**
	 * Sends the five-byte suspend header (four 0xff bytes, then 'S') and waits up to 10 s for the
	 * reply. Returns 0 only when the reply starts with 0x06 'S', and -1 in every other case.
	 */
	/** The case numbers of the download states, in their order (1 for DOWNLOAD_START ...). */
	private static int[] getDownloadStateOrdinals() {
		int[] map = new int[DownloadEvent.values().length];
		for (DownloadEvent e : DownloadEvent.values()) {
			map[e.ordinal()] = e.ordinal() + 1;
		}
		return map;
	}

	private int suspendDownload()
	{
		// not a download packet, is used to suspend a download action
		CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "download suspend");
		byte[] downloadPacketHeader = new byte[20];

		// download packet header
		downloadPacketHeader[0] = (byte) 0xff;
		downloadPacketHeader[1] = (byte) 0xff;
		downloadPacketHeader[2] = (byte) 0xff;
		downloadPacketHeader[3] = (byte) 0xff;
		downloadPacketHeader[4] = (byte) 'S';

		downloadBuffer2.clear();

		for (int k = 0; k < 5; k++)
			downloadBuffer2.add(downloadPacketHeader[k]);

		downloadOffset = 0;

		// The reply area is zeroed so that a stale 0x06 'S' from an earlier exchange cannot pass
		// the check below.
		for (int index = 0; index < downloadBuffer3.length; index++)
			downloadBuffer3[index] = 0;

		awaitingReply = false;
		autoConnect = true;

		if (exchangeData3(downloadBuffer2, 10 * 1000) >= 0)
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownLoadCondition block");

			// Returns after 10 s even if no reply arrived. The outcome is then read from
			// downloadState, and close() re-arms the condition for the next wait.
			downloadCondition.block(10 * 1000);
			downloadCondition.close();

			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownLoadCondition close");
		}
		else
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "downloadSendData failed");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		}

		CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "mDownloadState=" + downloadState);

		switch (downloadState)
		{
		case DOWNLOAD_RECEIVE:
			// A mismatched reply falls through to return -1 without resetting the download fields,
			// unlike the other failure branches.
			if (downloadBuffer3[0] == 0x06 && downloadBuffer3[1] == 'S')
				return 0;
			else
			{
				CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "downloadRcvData[0]!=0x06||downloadRcvData[1]!='S'");
			}
			break;
		case DOWNLOAD_TIMEOUT:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "DOWNLOAD_TIMEOUT");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		case DOWNLOAD_ERROR:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "DOWNLOAD_ERROR");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		default:
			CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "default--DOWNLOAD_ERROR");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			return -1;
		}

		return -1;
	}

	/**
	 * Enters the connected state (2). resetConnectState does the opposite: it goes back to state 0
	 * and also clears connected2.
	 */
	private void resetForConnect()
	{
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setCurrentState(STATE_CONNECTED);
		closing = false;
	}

	private void resetConnectState()
	{
		ackTimeout = 1000;
		exchangeTimeout = 5000;
		setCurrentState(0);
		closing = false;
		connected2 = false;
	}

	/**
	 * Full teardown. Closing flags are raised first, then waiters are released, then timers,
	 * handler loopers and worker threads are stopped, and only after that are the ACL wait,
	 * receiver removal and state reset done.
	 */
	private void closeResourceInner()
	{
		CommLog.d("BluetoothCommManager", "closeResourceInner");

		closing2 = true;
		closeRequested = true;

		try
		{
			// Gives threads that poll closing2 or closeRequested a moment to see them before
			// closeCondition releases their waits.
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		userBreak = false;
		closeCondition.open();

		if (exchangeTimer != null)
		{
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if (ackTimer != null)
		{
			ackTimer.cancel();
			ackTimer = null;
		}

		// Quitting the looper ends the handler thread. The ctrlThread reference is dropped along
		// with it.
		if (ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null)
		{
			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null)
		{
			connectThread.cancelSetup();

			SetupConnectionThread thread_temp = connectThread;

			try
			{
				thread_temp.interrupt();
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}

			connectThread = null;
		}

		if (connectedThread != null)
		{
			connectedThread.cancelExchange2();
			connectedThread = null;
		}

		long tempTime1 = System.currentTimeMillis();

		CommLog.d("BluetoothCommManager", "close--wait ACL disconnect broadcast");

		// Waits up to 3000 ms for the ACL disconnect broadcast. close() afterwards re-arms the
		// condition so the next teardown blocks again.
		aclDisconnectCondition.block(3000);

		try
		{
			Thread.sleep(100);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		aclDisconnectCondition.close();

		if (connectBroadcastThread != null)
		{
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		}
		else
		{
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

		// The flag is cleared only when unregistering succeeds. Android throws
		// IllegalArgumentException for a receiver that is not registered.
		if (connectReceiverRegistered)
		{
			try
			{
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			}
			catch (IllegalArgumentException e)
			{
				CommLog.d("BluetoothCommManager", "Receiver not registered--13--");
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--58--");
			}
		}

		resetConnectState();
		connected3 = false;

		// Opening downloadCondition wakes a suspendDownload that is still blocked. With
		// downloadState now DOWNLOAD_END, that call takes its default branch and returns -1.
		if (downloadFlag)
		{
			CommLog.e("BluetoothCommManager", "closeResourceInner:downloadFlag=true,reset it");

			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;

			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null)
		{
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--9");

			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}

		long tempTime2 = System.currentTimeMillis();

		CommLog.d("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));

		// Makes sure a quick close still leaves a settling gap. For example, if the broadcast came
		// after 400 ms, another 1000 ms is slept. If the 3000 ms wait ran out, nothing more is
		// added.
		if (tempTime2 - tempTime1 < 2000)
		{
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		dataLock = null;

		CommLog.d("BluetoothCommManager", "closeResourceInner done");
	}

	/**
	 * Holds both the object monitor and openLock. Every exit path, including the early return when
	 * not connected, must release openLock.
	 */
	private synchronized void closeResourceForReconnect()
	{
		openLock.lock();
		if (!connected2)
		{
			CommLog.d("BluetoothCommManager", "closeResourceForReconnect--not open");
			openLock.unlock();
			return;
		}

		CommLog.d("BluetoothCommManager", "closeResourceForReconnect");

		closeRequested = true;

		try
		{
			Thread.sleep(20);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		userBreak = false;
		closeCondition.open();

		if (ackTimer != null)
		{
			CommLog.d("BluetoothCommManager", "closeResourceForReconnect-cancel mWaitAckTimeoutTimer");
			ackTimer.cancel();
			ackTimer = null;
		}

		if (ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null)
		{
			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null)
		{
			connectThread.cancelSetup();

			SetupConnectionThread thread_temp = connectThread;

			try
			{
				thread_temp.interrupt();
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
			}

			connectThread = null;
		}

		if (connectedThread != null)
		{
			connectedThread.cancelExchange2();
			connectedThread = null;
		}

		// Unlike closeResourceInner, this path sleeps a fixed 500 ms instead of waiting for the
		// ACL broadcast. It also leaves exchangeTimer, the scan timer, download state, commMode
		// and bondRequested untouched.
		try
		{
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		if (connectBroadcastThread != null)
		{
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		}
		else
		{
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

		if (connectReceiverRegistered)
		{
			try
			{
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			}
			catch (IllegalArgumentException e)
			{
				CommLog.d("BluetoothCommManager", "Receiver not registered--13--");
			}
			catch (Exception e)
			{
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--59--");
			}
		}

		resetConnectState();
		connected3 = false;
		bondState = -1;
		bondFailed = false;
		dataLock = null;
		connectedDevice = null;
		openLock.unlock();

		CommLog.d("BluetoothCommManager", "closeResourceForReconnect end");
	}

	/**
	 * A NullPointerException here, such as when no exchange thread exists, is not reported to the
	 * caller. RESULT_OK is returned on both paths.
	 */
	private int exchangeData2(final BluetoothFrame cData)
	{
		FrameBuffer buffer = null;

		try
		{
			buffer = CommDataCodec.encode(cData);
			connectedThread.write(buffer.toBytes());
		}
		catch (NullPointerException e)
		{
			CommLog.e("BluetoothCommManager", "exchangeData(CommData commdata)--NullPointerException");

			// report the failure asynchronously after a short delay
			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.sleep(200);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					closeCondition.open();

					if (downloadCallback != null)
						downloadCallback.onDownloadError(-100);
				}
			}.start();
			return RESULT_OK;
		}

		return RESULT_OK;
	}
	public static final int ERROR_EXCHANGE_TIMEOUT = -12;
	private static boolean connectAborted = false;
	private boolean mSetupConnectionSuccess = false;
	private HandlerThread broadcastThreadConnect = null;
	private Handler broadcastHandlerConnect = null;
	
	private short pairResult = -1;
	private long lastActiveTime = 0;

	private enum ProgressState {
		NOTSTART,
		START,
		FINISHED
	}

	private class ExchangeTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Locks are taken in the order receiveLock, then openLock. Code taking both must keep
			// this order to avoid deadlock.
			synchronized (receiveLock) {
				openLock.lock();
				if (ackHandler != null) {
					Message msg = ackHandler.obtainMessage();
					msg.arg1 = 14;
					msg.obj = null;
					msg.sendToTarget();
				}
				openLock.unlock();
				return;
			}
		}
	}

	/**
	 * 重新连接到设备
	 * 
	 * @param identifiers
	 *            MAC地址
	 * @return 成功返回0
	 */
	private synchronized int openDeviceForReconnect2(String identifiers) {
		// Every return path below must release openLock. The method is also synchronized, so
		// reconnects never overlap.
		openLock.lock();
		// An already open connection is left as is and reported as success.
		if (connected2) {
			openLock.unlock();
			return 0;
		}
		CommLog.d("BluetoothCommManager", "openDeviceForReconnect(String identifiers)");
		CommLog.d("BluetoothCommManager", "mac="+identifiers);
		// 清空分帧缓存
		synchronized (bufferLock) {
			frameState = FrameField.STX;// 把帧状态机复原
			receiveBuffer.clear();
			sendBuffer.clear();
			frameParser2 = new FrameBuffer();
			checksum = 0;// 清0校验和
		}
		bondState = -1;
		bondFailed = true;
		connectAborted = false;
		dataLock = new ReentrantLock();
		closing2 = false;

		connectFailed = false;
		aborted = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;
		// An invalid MAC string is rejected before getRemoteDevice is called with it.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			// Device Not Found error
			CommLog.e("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
			openLock.unlock();
			return RESULT_ERROR;
		}
		bluetoothAdapter = defaultAdapter;

		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifiers);
		connectedDevice = device;

		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");
			final HandlerThread broadCastThreadTemp = new HandlerThread(
					"BluetoothOPThread");
			broadCastThreadTemp.start();
			Handler broadcastHandlerTemp = new Handler(
					broadCastThreadTemp.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The state receiver is registered before enable() so the adapter's state change
			// cannot be missed.
			try {
				appContext
						.registerReceiver(
								adapterStateReceiver,
								new IntentFilter(
										BluetoothAdapter.ACTION_STATE_CHANGED),
								null, broadcastHandlerTemp);// 监听蓝牙开启状态
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--1-6-");
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--18--");
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;
			}
			bondSucceeded = false;
			if (!bluetoothAdapter.enable()) {
				CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--49--");
				}
				broadCastThreadTemp.quit();
				openLock.unlock();
				return -2;

			} else {
				// Waits up to 10 s for the adapter to come on. The method continues only if
				// bondSucceeded is true after the wait.
				enableCondition.block(10000);
				enableCondition.close();
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--50--");
				}
				broadCastThreadTemp.quit();
				if (!bondSucceeded) {
					openLock.unlock();
					return -2;
				}
			}
		}
		
		// Discovery is cancelled because an ongoing scan slows down or disturbs a new connection.
		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		intent.setPriority(Integer.MAX_VALUE);
		
		try {
			appContext.registerReceiver(pairingReceiver, intent, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", "IllegalStateException--2-6-");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		} catch (Exception e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--19--");
			broadcastThread.quit();
			openLock.unlock();
			return -2;
		}

		closeRequested = false;
		CommLog.d("BluetoothCommManager", "opendeviceForReconnect()--ConnectStateReceiverRegistered"+
				"=" + connectReceiverRegistered);
		// connectReceiverRegistered is static, so the disconnect receiver is shared by all
		// instances and registered at most once until it is cleared.
		if (!connectReceiverRegistered) {

			// Any earlier registration is dropped first. Unregistering an unknown receiver throws
			// IllegalArgumentException, which is only logged here.
			try {
				appContext.unregisterReceiver(aclReceiver);// Called when Receiver is
														// already not
														// registered
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager",
						"Receiver not registered--10--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager",
						"--unknown Exception catched--51--");
			}
			broadcastThreadConnect = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			broadcastThreadConnect.start();
			broadcastHandlerConnect = new Handler(
					broadcastThreadConnect.getLooper());
			IntentFilter intentConnect = new IntentFilter();
			intentConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			// registering this Receiver
			intentConnect.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(aclReceiver, intentConnect, null,
						broadcastHandlerConnect);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--3-6-");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					CommLog
							.d("BluetoothCommManager",
									"--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				openLock.unlock();
				return -2;
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--20--");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-6");
				} catch (Exception e1) {
					CommLog.d("BluetoothCommManager",
							"--unknown Exception catched--52--");
				}
				broadcastThreadConnect.quit();
				openLock.unlock();
				return -2;
			}
			connectReceiverRegistered = true;
		}

		mSetupConnectionSuccess = false;
		connectThread = new SetupConnectionThread(device);
		connectThread.setDaemon(true);
		connectThread.start();
		setCurrentState(1);
		long timein = System.currentTimeMillis();
		// Waits up to 60 s for the setup thread. Success is read only from mSetupConnectionSuccess
		// afterwards, not from the return of block().
		connectCondition.block(60000);
		connectCondition.close();
		long timeout = System.currentTimeMillis() - timein;
		broadcastThread.quit();
		// The pairing receiver is removed after the connect wait on both the success and the
		// failure path.
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--16");
		} catch (Exception e) {
			CommLog.d("BluetoothCommManager",
					"--unknown Exception catched--53--");
		}
		if (mSetupConnectionSuccess) {
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();
			// A short delay lets the control and unpack threads start before the connection is
			// marked open.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connected2 = true;
			closing = false;

			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			setCurrentState(BluetoothCommManager.STATE_CONNECTED);
			openLock.unlock();
			return 0;
		} else {
			CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + mSetupConnectionSuccess);
			if (broadcastThreadConnect != null) {
				broadcastThreadConnect.quit();
				broadcastThreadConnect = null;
			} else {
				CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
			}
			try {
				appContext.unregisterReceiver(aclReceiver);// Preventing
															// Receiver is
															// already not
															// registered
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager",
						"Receiver not registered--133--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager",
						"--unknown Exception catched--54--");
			}
			connectFailed = true;
			setCurrentState(0);
			if (connectThread != null) {
				// cancelSetup runs on its own thread, so a blocking cancel delays this method by
				// at most the 10 s wait below. The thread is then interrupted.
				new Thread() {
					public void run() {
						connectThread.cancelSetup();
						timeoutCondition.open();
					}
				}.start();

				timeoutCondition.block(10000);
				timeoutCondition.close();

				try {
					connectThread.interrupt();
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager","Exception-1-thread_temp.interrupt Exception:"+ e);
				}

				connectThread = null;
			}
			CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			
			// The connect wait is capped at 60000 ms. An elapsed time over 59000 ms is treated as
			// that wait expiring (-3), and an earlier failure returns -2.
			if (timeout > 59000) {
				return -3;
			} else {
				return -2;
			}
		}
	}
	
	/**
	 * 数据交互方法
	 * 
	 * @param sendData
	 *            发送出去的数据
	 * @return 成功返回0
	 */
	private int exchangeData3(List<Byte> sendData, long timeout) {
		openLock.lock();
		CommLog.e("BluetoothCommManager", "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e("BluetoothCommManager", "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		} else {
			if (closing) {
				CommLog.e("BluetoothCommManager",
						"exchanging data,can't enter exchanging data");
				openLock.unlock();
				return RESULT_ERROR;
			}
			lastActiveTime = System.currentTimeMillis();
			CommLog.d("BluetoothCommManager", "Enter Sending!");
			// closing marks an exchange in progress. A second caller gets RESULT_ERROR until it is
			// cleared again.
			closing = true;
			setCurrentState(3);
			byte[] data = new byte[sendData.size()];
			for (int i = 0; i < sendData.size(); i++) {
				data[i] = (byte) sendData.get(i);
			}
			// 按发送数据量计算应答超时
			ackTimeout = sendData.size() / 3072 * 1000 + 2000;
			CommLog.d("BluetoothCommManager", "mAckTimeout = " + ackTimeout);
			// Any pending ack timer is cancelled first, so a timeout from an earlier exchange
			// cannot fire during this one.
			if (ackTimer != null) {
				ackTimer.cancel();
				ackTimer = null;
			}
			ackTimer = new Timer();
			ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
			// The exchange timeout is the larger of the caller's timeout and the ack timeout. With
			// timeout 3000 and ackTimeout 4000 it becomes 4000.
			if(timeout > ackTimeout){
				exchangeTimeout = timeout;
			}else{
				exchangeTimeout = ackTimeout;
			}

			// The exchange timer runs only when autoConnect is set. Otherwise only the ack timeout
			// applies.
			if (autoConnect) {
				if (exchangeTimer != null) {
					exchangeTimer.cancel();
					exchangeTimer = null;
				}
				exchangeTimer = new Timer();
				exchangeTimer.schedule(new ExchangeTimeoutTask(),
						exchangeTimeout);
			}
			BluetoothFrame frame = new BluetoothFrame((byte) 68, sendData);// 创建报文

			frameParser = frame;
			exchangeData2(frame);
			// The condition is closed while openLock is still held, so an open() from another
			// thread cannot slip in before this caller starts waiting.
			closeCondition.close();// 把同步使能功能关闭
			openLock.unlock();
			CommLog.d("BluetoothCommManager",
					"mSendFrameBlockConditione block");
			// The wait has no time limit and happens after openLock is released, so other threads
			// can take the lock. It returns only once closeCondition is opened elsewhere, and 0 is
			// returned whatever the exchange outcome.
			closeCondition.block();
			CommLog.e("BluetoothCommManager",
					"mSendFrameBlockConditione block and close...");
			return 0;
		}
	}
    public static final int CODE_TWO = 2;
    public static final int CODE_SEVEN = 7;
	private int currentFrame;
	private int downloadBlockSize;
	private int totalFrames;
	private boolean downloadDone;

	private enum FrameParseState {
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

	/**
	 * Runs a blocking firmware download of the first size bytes of data in three stages: a type
	 * request, a handshake carrying the CRC16 and size, then 4096-byte frames sent as packets of
	 * up to 1024 bytes. It returns 0 on success and -1 otherwise. Error codes go to
	 * onDownloadError on a new thread: -1 for an unsupported type, -3 for handshake failures, -100
	 * for an interrupt or a failed packet send.
	 */
	private int sendDownload(byte[] data, int downloadType, int size){
		CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"begin,type="+downloadType);
		int tmpTimeout;
		downloadState = DownloadEvent.DOWNLOAD_START;
		int h = 0;
		int m = 0;
		autoConnect = false;
		awaitingReply = false;
		downloadOffset = 0;

		// Clears the reply buffer so a byte left over from an earlier exchange cannot be read as
		// this handshake's reply.
		for(int i=0; i<downloadBuffer3.length; i++){
			downloadBuffer3[i] = 0;
		}

		downloadBuffer2.clear();
		downloadBuffer2.add((byte) 0x50);
		switch (downloadType) {
			case 0:
				downloadBuffer2.add((byte) 0x43);// type-C
				break;
			case 1:
				downloadBuffer2.add((byte) 0x55);// type-U
				break;
			case 2:
				downloadBuffer2.add((byte) 0x50);// type-P
				break;
			case 4:
				downloadBuffer2.add((byte) 0x44);// type-D
				break;
			case 5:
				downloadBuffer2.add((byte) 0x47);// type-G
				break;
			case 6:
				downloadBuffer2.add((byte) 0x48);// type-H
				break;
			case 7:
				downloadBuffer2.add((byte) 0x4f);// type-O
				break;
			case 8:
				downloadBuffer2.add((byte) 0x51);// type-Q
				break;
			case 9:
				downloadBuffer2.add((byte) 0x49);// type-I
				break;
			case 50:
				downloadBuffer2.add((byte) 0x4e);// type-N
				break;
			default:
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"no surport type");
				downloadBuffer2.clear();
				downloadFlag = false;
				awaitingReply = false;
				downloadOffset = 0;
				autoConnect = true;
				downloadState = DownloadEvent.DOWNLOAD_END;

				// The callback runs on its own thread, so it may fire after this method has
				// already returned -1.
				new Thread() {
					@Override
					public void run() {
						if (null != downloadCallback) {
							downloadCallback.onDownloadError(RESULT_ERROR);
						}
					}
				}.start();
				return -1;
		}
		autoConnect = true;
		tmpTimeout=5000;
		h = exchangeData3(downloadBuffer2, tmpTimeout);
		if(h<0){
			CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downloadSendData failed");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if (null != downloadCallback) {
						downloadCallback.onDownloadError(-3);
					}
				}
			}.start();
			return -1;
		}
		else {
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
			// Waits up to 10 s for the receive side to set downloadState and open the condition.
			// close() re-arms it for the next wait. If the wait times out with no reply, the state
			// is still DOWNLOAD_START and the default branch reports the error.
			downloadCondition.block(10000);
			downloadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);
			if (downloadState != DownloadEvent.DOWNLOAD_RECEIVE) {
				switch (downloadState) {
					case DOWNLOAD_TIMEOUT:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					case DOWNLOAD_ERROR:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					default:
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
				}
				return -1;
			}
			else {
				byte rcv_CRC16_hi,rcv_CRC16_low;
				int rcvFrameno;
				if (downloadBuffer3[0] == 0x50) {

					rcv_CRC16_hi = downloadBuffer3[1];
					rcv_CRC16_low = downloadBuffer3[2];
					// The resume frame number is read big-endian from bytes 3 and 4, so 0x01, 0x02
					// gives 258. The value 0xffff is treated as "nothing held" and restarts at
					// frame 0.
					rcvFrameno = (((downloadBuffer3[3] * 256) & 0xff00) + (downloadBuffer3[4] & 0xff));
					if (rcvFrameno==0xffff) rcvFrameno = 0;
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"rcv_CRC16_hi = "+ rcv_CRC16_hi + ",rcv_CRC16_low=" + rcv_CRC16_low + ",rcvFrameno=" + rcvFrameno);

					downloadBuffer2.clear();
					byte[] tmprandom = new byte[20];
					tmprandom[0] = 0x06;
					short crc16_result = new ChecksumCalculator().crc16(data);
					byte data_CRC16_low = (byte) (crc16_result & 0xff);
					byte data_CRC16_hi = (byte) ((crc16_result >> 8) & 0xff);
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"data_CRC16 = "+ (crc16_result & 0xffff) + ",data_CRC16_hi=" + (data_CRC16_hi & 0xff) + ",data_CRC16_low=" + (data_CRC16_low & 0xff));
					boolean resumeFlag = false; //need resume
					// Resuming is allowed only when the device reports the same CRC16 as this
					// data. Any mismatch resends every frame from 0.
					if (data_CRC16_hi == rcv_CRC16_hi && data_CRC16_low == rcv_CRC16_low) { // check crc16
						resumeFlag = true;
					}
					else {
						resumeFlag = false;
					}

					tmprandom[1] = data_CRC16_hi;
					tmprandom[2] = data_CRC16_low;
					// Rounds up to whole 4096-byte frames: size 10000 gives (10000 + 4095) / 4096
					// = 3.
					int totalFrame = (size + 4096 - 1)/4096;
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"size = "+ size + ",totalframe=" + totalFrame + ",rcvFrameno=" + rcvFrameno);
					// Size is sent big-endian in four bytes: 10000 = 0x2710 goes out as 00 00 27
					// 10.
					tmprandom[3] = (byte) ((size >> 24) & 0xff);
					tmprandom[4] = (byte) ((size >> 16) & 0xff);
					tmprandom[5] = (byte) ((size >> 8) & 0xff);
					tmprandom[6] = (byte) (size  & 0xff);
					// Only the first 7 bytes of tmprandom are sent: ack byte, CRC hi, CRC lo, four
					// size bytes.
					for(int j=0; j<7;j++){
						downloadBuffer2.add(tmprandom[j]);
					}

					autoConnect = true;
					tmpTimeout=5000;
					m = exchangeData3(downloadBuffer2, tmpTimeout);
					if (m < 0) {
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;

						new Thread() {
							@Override
							public void run() {
								if (null != downloadCallback) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						return -1;
					} else {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
						downloadCondition.block(10000);
						downloadCondition.close();
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);
						if (downloadState != DownloadEvent.DOWNLOAD_RECEIVE) {
							switch (downloadState) {
								case DOWNLOAD_TIMEOUT:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
								case DOWNLOAD_ERROR:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
								default:
									CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-3);
											}
										}
									}.start();
									break;
							}
							return -1;
						}
						else { //begin to download data immediately,receive ack 0x06
							// The second handshake reply must start with 0x06 before any data is
							// sent.
							if (downloadBuffer3[0] != 0x06) {
								CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"hand shake failed,tmprcv!=0x06");
								downloadBuffer2.clear();
								downloadFlag = false;
								awaitingReply = false;
								downloadOffset = 0;
								autoConnect = true;
								downloadState = DownloadEvent.DOWNLOAD_END;
								new Thread() {
									@Override
									public void run() {
										if (null != downloadCallback) {
											downloadCallback.onDownloadError(-3);
										}
									}
								}.start();
								return -1;
							}
							else {
								try {
									// A 100 ms pause comes before the first data packet. An
									// interrupt here aborts with -100.
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
									CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downLoad IOException");
									downloadBuffer2.clear();
									downloadFlag = false;
									awaitingReply = false;
									downloadOffset = 0;
									autoConnect = true;
									downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										@Override
										public void run() {
											if (null != downloadCallback) {
												downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return -1;
								}
								byte[] tmpbuf512 = new byte[1024];
								// 4-byte header: frame number hi/lo, last-packet flag, reserved
								byte[] serial_frame1 = new byte[4+4096];

								int Length=size;
								int i, sendLength = 0,k=0,sendLen = 0, sendLeft = Length;

								// each frame of 4096 bytes is sent as packets of up to 1024 bytes
								for(i=0; i<totalFrame; i++) {
									CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"totalFrame="+ totalFrame + ",rcvFrameno=" + rcvFrameno+",i="+i);

									for(int frameLen=0; frameLen<4096; frameLen+=1024) {
										awaitingReply = true;
										if(sendLeft > 1024) sendLength = 1024;
										else sendLength = sendLeft;

										CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"h=0,sendLen=" + sendLen+",sendLeft=" + sendLeft);
										// Bytes are copied and sendLen advanced before the resume
										// check below, so skipped frames still move the data
										// offset. Moving the skip above this copy would send later
										// frames from the wrong offset.
										for(k=0;k<sendLength;k++) tmpbuf512[k] = data[k+sendLen];
										sendLen += k;
										sendLeft = Length - sendLen ;
										// frames the device already holds are skipped
										if(resumeFlag == true) {
											if(i<rcvFrameno) continue;
										}

										// Once the data runs out inside the last frame, sendLength
										// is 0 and the rest of that frame's packets are not sent.
										if(sendLength > 0) {
											// The frame index is written big-endian into two
											// bytes.
											serial_frame1[0] = (byte) (i/256);
											serial_frame1[1] = (byte) (i%256);
											// The packet closes its frame if it is the fourth one
											// in the frame, shorter than 1024 bytes, or uses up
											// the data. For size 5000, frame 1 is a single
											// 904-byte packet with this flag set.
											if ((frameLen == (4096-1024)) || ((sendLength < 1024) || (sendLeft < 1))) {
												serial_frame1[2] = (byte) 0x01;
											}
											else {
												serial_frame1[2] = (byte) 0x00;
											}
											serial_frame1[3] = 0;
											System.arraycopy(tmpbuf512, 0, serial_frame1, 4, k);

											downloadBuffer2.clear();
											for(int j=0; j<k+4;j++){
												downloadBuffer2.add(serial_frame1[j]);
											}

											// Each data packet uses a 1000 ms exchange timeout
											// with autoConnect off. Every exit path sets
											// autoConnect back to true.
											autoConnect = false;
											tmpTimeout=1000;
											m = exchangeData3(downloadBuffer2, tmpTimeout);
											if (m < 0) {
												CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"downloadSendData failed");
												downloadBuffer2.clear();
												downloadFlag = false;
												awaitingReply = false;
												downloadOffset = 0;
												autoConnect = true;
												downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													@Override
													public void run() {
														if (null != downloadCallback) {
															downloadCallback.onDownloadError(-100);
														}
													}
												}.start();
												return -1;
											}
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition block");
											downloadCondition.block(10000);
											downloadCondition.close();
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownLoadCondition close");
											CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"mDownloadState="+downloadState);

											// Data packets are acknowledged with DOWNLOAD_SEND_OK,
											// not the DOWNLOAD_RECEIVE used in the handshake. On
											// this path the caller only sees -1; no error callback
											// is posted.
											if (downloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
												switch (downloadState) {
													case DOWNLOAD_TIMEOUT:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_TIMEOUT");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;
														break;
													case DOWNLOAD_ERROR:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"DOWNLOAD_ERROR");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;

														break;
													default:
														CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"default--DOWNLOAD_ERROR");
														downloadBuffer2.clear();
														downloadFlag = false;
														awaitingReply = false;
														downloadOffset = 0;
														autoConnect = true;
														downloadState = DownloadEvent.DOWNLOAD_END;

														break;
												}
												return -1;
											}
										}
									}//download data end

									// Progress is reported only for frames actually sent. If
									// downloadDone is set, the count is offset by downloadTotal
									// and measured against totalFrames.
									if((resumeFlag == false) || (i>=rcvFrameno)) {
										currentFrame = i;
										if(downloadDone == true) {
											downloadBlockSize = downloadTotal;
											new Thread() {
												@Override
												public void run() {
													if (null != downloadCallback) {
														downloadCallback.onDownloadProgress((currentFrame+1+downloadBlockSize), totalFrames);
													}
												}
											}.start();
										}
										else {
											downloadBlockSize = totalFrame;
											new Thread() {
												@Override
												public void run() {
													if (null != downloadCallback) {
														downloadCallback.onDownloadProgress((currentFrame+1), downloadBlockSize);
													}
												}
											}.start();
										}

									}
								}
								// The loop ends only with i equal to totalFrame or through an
								// earlier return, so reaching this line yields 0.
								return (i==totalFrame)?0:-1;
							}
						}
					}
				}
				else {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"hand shake failed,tmprcv!=0x50");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						@Override
						public void run() {
							if (null != downloadCallback) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return -1;
				}
			}
		}
	}

	/**
	 * Keeps one shared instance. When a different context is passed, aclReceiver is unregistered
	 * from the previous appContext before the context is replaced. Exceptions are only logged, so
	 * the context is refreshed either way.
	 */
	public synchronized static BluetoothCommManager getInstance3(Context context) {
		CommLog.d("BluetoothCommManager", "getInstance(Context ctx) begin!Context="+context);
		String versionLog = "BluetoothManager version="+version;

		if (instance == null) {
			CommLog.d("BluetoothCommManager", "mBtCommManager == null, creat a new mBtCommManager!");
			instance = new BluetoothCommManager(context);
		} else {
			if (context != instance.getContext()) {
				CommLog.d("BluetoothCommManager", "context is not equal last, refresh it!");
				CommLog.d("BluetoothCommManager","getInstance()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
				try {
					if(connectReceiverRegistered) {
						if(aclReceiver!=null) {
							CommLog.d("BluetoothCommManager", "unregister bluetoothConnectStateRequest Receiver");
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered = false;
						}
					}
				} catch (IllegalArgumentException e) {
					CommLog.d("BluetoothCommManager", "Receiver not registered--1--");
				}catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--1--");
				}
				instance.setContext(context);
			}
		}
		return instance;
	}
	
	public static String getVersion() {
		return version;
	}
	
	/**
	 * Despite its name, this only sets the static maxChunkSize, which is shared by all instances.
	 */
	public static void setPinCode(int maxChunkSize) {
		BluetoothCommManager.maxChunkSize = maxChunkSize;
	}

    public static void setPasskeyCallback(ResultCallback cb) {
                CommLog.d("BluetoothCommManager", "setPasskeyCallback--CallBack="+cb);
                passkeyCallback = cb;
    }
	public static final int VALUE_TWO = 2;
    private DownloadCallback pendingCallback = null;
	private boolean ackReceived;
	// set when the running download is to be suspended
	private boolean downloadStarted;

	/**
	 * Sends a file to the device in five steps: an optional device buffer clear, a header with the
	 * CRC16 and size, a handshake, the file as 4096-byte frames of 1024-byte packets, and a final
	 * command. It runs on the calling thread and blocks for each reply. Results reach the callback
	 * only through onDownloadError, onDownloadProgress and onDownloadComplete, each on a new
	 * thread. Every exit resets the download fields to idle: downloadFlag false, autoConnect true,
	 * state DOWNLOAD_END.
	 */
	private void downloadFile(final String filePath, DownloadCallback callback) {
		this.pendingCallback = callback;
		if (!connected2) {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("Device is not open")
					.toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					// downloadCallback is not assigned yet on this path, so the error goes to
					// pendingCallback.
					if (BluetoothCommManager.this.pendingCallback != null) {
						BluetoothCommManager.this.pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		this.downloadCallback = callback;
		// Set true for the run; every exit path sets it back to false.
		this.downloadFlag = true;
		this.downloadState = DownloadEvent.DOWNLOAD_START;
		this.autoConnect = false;
		this.awaitingReply = false;
		this.downloadOffset = 0;
		// The reply buffer and its offset are cleared before every exchange, so bytes from an
		// earlier reply cannot satisfy the checks that follow.
		for (int i = 0; i < this.downloadBuffer3.length; i++) {
			this.downloadBuffer3[i] = 0;
		}
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("filePath=").append(filePath)
				.toString());

		FileInputStream is = null;
		byte[] fileData = null;
		byte[] typearray = new byte[16];
		int size = 0;
		int tmplen;
		try {
			is = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downLoad FileNotFoundException")
					.append("--").append(1).toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-4);
					}
				}
			}.start();
			return;
		}
		try {
			// available() is taken as the file size, and a read returning fewer bytes fails with
			// -5. The whole file must therefore arrive in a single read.
			size = is.available();
		} catch (IOException e) {
			e.printStackTrace();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downLoad IOException")
					.append("--").append(1).toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		// A zero-byte file yields an empty array here and is rejected below as shorter than 16
		// bytes.
		fileData = new byte[size];
		int readLen;
		try {
			readLen = is.read(fileData);
		} catch (IOException e) {
			e.printStackTrace();
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("is.read failed")
					.append("--").append("IOException").append("--").toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		if (readLen != size) {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("file size!=readLen")
					.append(",").append("size=").append(size).append(",").append("readLen=").append(readLen)
					.toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
					}
				}
			}.start();
			return;
		}
		// Files under 16 bytes, including empty ones, fail with -1. Otherwise the first 16 bytes,
		// decoded as UTF-8, must contain "LANDI-UNS".
		if (size >= 16) {
			try {
				// The whole file is in fileData by now, so the stream is closed before the header
				// is checked.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("is.close() failed")
						.append("--").append("IOException").append("--").append(11).append("--").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-5);
						}
					}
				}.start();
				return;
			}
			for (int i = 0; i < 16; i++) {
				typearray[i] = fileData[i];
			}
			try {
				String fileTypeString = new String(typearray, new String("UTF-8"));
				CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("fileTypeString=")
						.append(fileTypeString).toString());
				if (fileTypeString.contains("LANDI-UNS")) {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("file is UNS file").toString());
				} else {
					CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("no surport type")
							.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-1);
							}
						}
					}.start();
					return;
				}
			} catch (UnsupportedEncodingException e11) {
				e11.printStackTrace();
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
						.append("UnsupportedEncodingException").toString());
			}
			// The device buffer is cleared only when ackReceived is set: the command is 0x30 0x43
			// and the expected reply 0x30 0x05. Every failure of this step also clears
			// ackReceived, which the later failure paths leave as it is.
			if (this.ackReceived) {
				CommLog.i("BluetoothCommManager",
						new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("clear device buffer").toString());
				this.downloadBuffer2.clear();
				this.downloadBuffer2.add(Byte.valueOf((byte) 48));
				this.downloadBuffer2.add(Byte.valueOf((byte) 67));
				this.downloadOffset = 0;
				for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
					this.downloadBuffer3[i2] = 0;
				}
				this.awaitingReply = false;
				this.autoConnect = true;
				// A negative result from exchangeData3 means the send failed. That path ends with
				// an error without waiting for a reply.
				tmplen = exchangeData3(this.downloadBuffer2, 10000L);

				if (tmplen >= 0) {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition block")
									.toString());
					// ConditionVariable.block returns when the condition is opened or after 10000
					// ms. close() re-arms it; without it, the next block would return at once.
					this.downloadCondition.block(10000L);
					this.downloadCondition.close();
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition close")
									.toString());
					CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownloadState=")
							.append(this.downloadState).toString());
					if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
						if (this.downloadBuffer3[0] == 48 && this.downloadBuffer3[1] == 5) {
							CommLog.d("BluetoothCommManager",
									new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("clear device buf successful")
											.toString());
						} else {
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("clear device buf failed").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						}
					} else {
						// Any state other than DOWNLOAD_RECEIVE after the wait ends this step with
						// -16.
						switch (this.downloadState) {
						case DOWNLOAD_TIMEOUT:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("DOWNLOAD_TIMEOUT").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						case DOWNLOAD_ERROR:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
									.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						default:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("default").append("--").append("DOWNLOAD_ERROR").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							this.ackReceived = false;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
									}
								}
							}.start();
							return;
						}
					}
				} else {
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
									.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					this.ackReceived = false;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-16);
							}
						}
					}.start();
					return;
				}
			}
		} else {
			CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
					.append("fileLen<16, no surport this file").toString());
			this.downloadBuffer2.clear();
			this.downloadFlag = false;
			this.awaitingReply = false;
			this.downloadOffset = 0;
			this.autoConnect = true;
			this.downloadState = DownloadEvent.DOWNLOAD_END;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			new Thread() {
				public void run() {
					if (BluetoothCommManager.this.downloadCallback != null) {
						BluetoothCommManager.this.downloadCallback.onDownloadError(-1);
					}
				}
			}.start();
			return;
		}
		ChecksumCalculator chk = new ChecksumCalculator();
		short cac_uns_CRC16 = chk.compute(fileData);
		// The 16-bit CRC is split into two bytes; CRC 0xABCD gives hi 0xAB and low 0xCD.
		byte cac_uns_CRC16_low = (byte) (cac_uns_CRC16 & 0xFF);
		byte cac_uns_CRC16_hi = (byte) (cac_uns_CRC16 >> 8 & 0xFF);
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("cac_uns_CRC16_hi=")
				.append(cac_uns_CRC16_hi & 0xFF).append(",").append("cac_uns_CRC16_low=").append(cac_uns_CRC16_low & 0xFF)
				.append(",").append("cac_uns_CRC16=").append(cac_uns_CRC16 & 0xFFFF).toString());
		// Frames are 4096 bytes, rounded up. Size 10000 gives (10000 + 4095) / 4096 = 3 frames,
		// the last holding 1808 bytes.
		int totalFrame = (size + 4096 - 1) / 4096;
		byte[] data = new byte[20];
		int x = 0;
		// The header command is 0x70, the CRC16 high and low byte, then the file size in four
		// big-endian bytes. Only these x = 7 bytes are sent, not the whole 20-byte array. Size
		// 10000 (0x2710) gives 0x00, 0x00, 0x27, 0x10.
		data[x] = 112;
		x++;
		data[x] = cac_uns_CRC16_hi;
		x++;
		data[x] = cac_uns_CRC16_low;
		x++;
		data[x] = (byte) (size >> 24 & 0xFF);
		x++;
		data[x] = (byte) (size >> 16 & 0xFF);
		x++;
		data[x] = (byte) (size >> 8 & 0xFF);
		x++;
		data[x] = (byte) (size & 0xFF);
		x++;
		CommLog.d("BluetoothCommManager",
				new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("size=").append(size).append(",")
						.append("data[3]=").append(data[3] & 0xFF).append(",").append("data[4]=").append(data[4] & 0xFF)
						.append(",").append("data[5]=").append(data[5] & 0xFF).append(",").append("data[6]=")
						.append(data[6] & 0xFF).toString());
		// The header replaces anything left in the outgoing list.
		this.downloadBuffer2.clear();
		for (int i = 0; i < x; i++) {
			this.downloadBuffer2.add(Byte.valueOf(data[i]));
		}
		this.downloadOffset = 0;
		for (int i = 0; i < this.downloadBuffer3.length; i++) {
			this.downloadBuffer3[i] = 0;
		}
		this.awaitingReply = false;
		this.autoConnect = true;
		tmplen = exchangeData3(this.downloadBuffer2, 10000L);
		if (tmplen >= 0) {
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition block")
					.toString());
			// The reply to the header must be in downloadBuffer3 when this wait ends.
			this.downloadCondition.block(10000L);
			this.downloadCondition.close();
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownLoadCondition close")
					.toString());
			CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("mDownloadState=")
					.append(this.downloadState).toString());
			if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
				// The device answers the header with 0x70, followed by a CRC in bytes 1 and 2 and
				// a frame number in bytes 3 and 4.
				if (this.downloadBuffer3[0] == 112) {
					int rcvFrameno;
					byte rcv_CRC16_hi = this.downloadBuffer3[1];
					byte rcv_CRC16_low = this.downloadBuffer3[2];
					// The device's frame number is big-endian in reply bytes 3 and 4. The 0xFF00
					// mask undoes sign extension of the high byte, so 0xFF 0x10 gives 65296 rather
					// than a negative value.
					rcvFrameno = (this.downloadBuffer3[3] * 256 & 0xFF00) + (this.downloadBuffer3[4] & 0xFF);
					// A reported 65535 is treated as 0, so with equal CRCs every frame is sent.
					if (rcvFrameno == 65535) {
						rcvFrameno = 0;
					}
					CommLog.d("BluetoothCommManager",
							new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("rcv_CRC16_hi = ")
									.append(rcv_CRC16_hi).append(",").append("rcv_CRC16_low=").append(rcv_CRC16_low)
									.append(",").append("rcvFrameno=").append(rcvFrameno).toString());

					// when the device already holds a file with the same CRC, frames before rcvFrameno are skipped
					boolean sendflag;
					if (cac_uns_CRC16_hi == rcv_CRC16_hi && cac_uns_CRC16_low == rcv_CRC16_low) {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("receive crc==send crc").toString());
						sendflag = false;
					} else {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("receive crc!=send crc").toString());
						sendflag = true;
					}
					this.downloadBuffer2.clear();
					// The handshake command is 0x06 0x42, and the device must echo the same two
					// bytes.
					this.downloadBuffer2.add(Byte.valueOf((byte) 6));
					this.downloadBuffer2.add(Byte.valueOf((byte) 66));
					this.downloadOffset = 0;
					for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
						this.downloadBuffer3[i2] = 0;
					}
					this.awaitingReply = false;
					this.autoConnect = true;
					tmplen = exchangeData3(this.downloadBuffer2, 10000L);
					if (tmplen >= 0) {
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownLoadCondition block").toString());
						this.downloadCondition.block(10000L);
						this.downloadCondition.close();
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownLoadCondition close").toString());
						CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
								"mDownloadState=").append(this.downloadState).toString());
						if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
							if (this.downloadBuffer3[0] == 6 && this.downloadBuffer3[1] == 66) {
								try {
									// There is a 100 ms pause after the handshake before the first
									// packet; an interrupt here ends the download with -100.
									Thread.sleep(100L);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"downLoad IOException").toString());
									this.downloadBuffer2.clear();
									this.downloadFlag = false;
									this.awaitingReply = false;
									this.downloadOffset = 0;
									this.autoConnect = true;
									this.downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (BluetoothCommManager.this.downloadCallback != null) {
												BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
								byte[] tmp = new byte[1024];
								byte[] sendData = new byte[1028];
								int i;
								int sendLen = 0;
								int sendLeft = size;
								for (i = 0; i < totalFrame; i++) {
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"totalFrame=").append(totalFrame).append(",").append("rcvFrameno=").append(
											rcvFrameno).append(",").append("i=").append(i).toString());
									// Each 4096-byte frame goes out as four packets of up to 1024
									// bytes, at offsets 0, 1024, 2048 and 3072. The loop always
									// runs four times, also in the last frame.
									for (int h = 0; h < 4096; h += 1024) {
										// This is checked before every packet, so a suspend takes
										// effect between packets. -14 reports a suspend that
										// succeeded and -15 one that failed.
										if (this.downloadStarted) {
											Thread suspendThread;
											if (suspendDownload() == 0) {
												CommLog.d("BluetoothCommManager",
														new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
																"downLoadSuspend ok").toString());
												suspendThread = new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback.onDownloadError(-14);
														}
													}
												};
											} else {
												CommLog.e("BluetoothCommManager",
														new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
																"downLoadSuspend failed").toString());
												suspendThread = new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback.onDownloadError(-15);
														}
													}
												};
											}
											suspendThread.start();
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											// The flag is cleared so the next download is not
											// suspended at its first packet.
											this.downloadStarted = false;
											return;
										}
										int realSize;
										// Once the file is used up, sendLeft is 0, so realSize is
										// 0 and the packet carries only its 4-byte header. That
										// packet is flagged as last because filelen is below 1024.
										// With size 5000, frame 1 sends packets of 904, 0, 0 and 0
										// data bytes.
										if (sendLeft > 1024) {
											realSize = 1024;
										} else {
											realSize = sendLeft;
										}
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("h=").append(0).append(",").append("sendLen=")
												.append(sendLen).append(",").append("sendLeft=").append(sendLeft)
												.toString());
										int filelen;
										for (filelen = 0; filelen < realSize; filelen++) {
											// Bytes are copied and sendLen advances even for
											// frames that are skipped, so the file offset stays in
											// step with the frame counter i. Only the sending
											// below is conditional.
											tmp[filelen] = fileData[filelen + sendLen];
										}
										sendLen += filelen;
										sendLeft = size - sendLen;
										// A frame is sent when the CRCs differed, or when it is at
										// or after the frame number the device reported. With
										// equal CRCs and rcvFrameno 2, frames 0 and 1 are read but
										// not sent.
										if (sendflag || i >= rcvFrameno) {
											byte packetFlag = 0;
											// Header bytes 0 and 1 carry the frame number
											// big-endian, so frame 300 gives 0x01, 0x2C. Byte 3 is
											// always 0, so a full packet is 4 + 1024 = 1028 bytes,
											// the length of sendData.
											sendData[0] = (byte) (i / 256);
											sendData[1] = (byte) (i % 256);
											// Bit 0x80 (-128 as a byte) in header byte 2 marks the
											// last packet of a frame. That is the fourth packet,
											// or any packet shorter than 1024 bytes, which covers
											// the file's tail.
											if (h == 3072 || filelen < 1024) {
												packetFlag = -128;
											}
											sendData[2] = packetFlag;
											sendData[3] = 0;
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("sendData[2]=").append(sendData[2]).append(",").append(
															"sendData[3]=").append(sendData[3]).append(",").append(
															"realsize=").append(filelen).toString());
											System.arraycopy(tmp, 0, sendData, 4, filelen);
											this.downloadBuffer2.clear();
											for (int len = 0; len < filelen + 4; len++) {
												this.downloadBuffer2.add(Byte.valueOf(sendData[len]));
											}
											// Data packets are the only exchanges sent with
											// awaitingReply true, autoConnect false and a 1000 ms
											// send timeout. For them success is DOWNLOAD_SEND_OK,
											// not DOWNLOAD_RECEIVE as for the commands.
											this.awaitingReply = true;
											this.autoConnect = false;
											tmplen = exchangeData3(this.downloadBuffer2, 1000L);
											if (tmplen < 0) {
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
														.append("downloadSendData failed").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadError(-100);
														}
													}
												}.start();
												return;
											}
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownLoadCondition block").toString());
											this.downloadCondition.block(10000L);
											this.downloadCondition.close();
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownLoadCondition close").toString());
											CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("mDownloadState=").append(this.downloadState)
													.toString());
											// Any state other than DOWNLOAD_SEND_OK ends the
											// download: -12 on DOWNLOAD_TIMEOUT, -100 otherwise.
											if (this.downloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
												switch (this.downloadState) {
												case DOWNLOAD_TIMEOUT:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("DOWNLOAD_TIMEOUT")
																			.toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-12);
															}
														}
													}.start();
													return;
												case DOWNLOAD_ERROR:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("DOWNLOAD_ERROR")
																			.toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-100);
															}
														}
													}.start();
													return;
												default:
													CommLog
															.e(
																	"BluetoothCommManager",
																	new StringBuilder(String.valueOf(CommVersionInfo
																			.getLogPrefix())).append("default").append("--")
																			.append("DOWNLOAD_ERROR").toString());
													this.downloadBuffer2.clear();
													this.downloadFlag = false;
													this.awaitingReply = false;
													this.downloadOffset = 0;
													this.autoConnect = true;
													this.downloadState = DownloadEvent.DOWNLOAD_END;
													new Thread() {
														public void run() {
															if (BluetoothCommManager.this.downloadCallback != null) {
																BluetoothCommManager.this.downloadCallback
																		.onDownloadError(-100);
															}
														}
													}.start();
													return;
												}
											}
											try {
												// There is a 30 ms pause after each acknowledged
												// packet; an interrupt ends the download with -100.
												Thread.sleep(30L);
											} catch (InterruptedException e11) {
												e11.printStackTrace();
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo
														.getLogPrefix())).append("downLoad IOException").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadError(-100);
														}
													}
												}.start();
												return;
											}
										}
									}
									// Progress is reported once per frame, only for frames
									// actually sent, as the 1-based frame number and the total
									// frame count.
									if (sendflag || i >= rcvFrameno) {
										this.currentFrame = i;
										this.downloadBlockSize = totalFrame;
										new Thread() {
											public void run() {
												if (BluetoothCommManager.this.downloadCallback != null) {
													BluetoothCommManager.this.downloadCallback.onDownloadProgress(
															BluetoothCommManager.this.currentFrame + 1,
															BluetoothCommManager.this.downloadBlockSize);
												}
											}
										}.start();
									}
								}
								// The frame loop only falls through after all totalFrame frames,
								// so i equals totalFrame here.
								if (i == totalFrame) {
									int datalen = size;
									this.downloadBuffer2.clear();
									// downloadBuffer is sent as it stands; its contents are not
									// set in this method.
									for (int y = 0; y < this.downloadBuffer.length; y++) {
										this.downloadBuffer2.add(Byte.valueOf(this.downloadBuffer[y]));
									}
									this.downloadOffset = 0;
									for (int i2 = 0; i2 < this.downloadBuffer3.length; i2++) {
										this.downloadBuffer3[i2] = 0;
									}
									this.awaitingReply = false;
									this.autoConnect = true;
									// The final command's timeout grows with the file size: 6000
									// ms plus 0.04 ms per byte. So 100000 bytes give 10000 ms, and
									// the condition wait adds 5 ms on top.
									long s = 6000L + (long) (0.04D * datalen);
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
											.append("size=").append(datalen).append(",").append("timeout=")
											.append(s).toString());
									tmplen = exchangeData3(this.downloadBuffer2, s);
									if (tmplen >= 0) {
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("mDownLoadCondition block").toString());
										this.downloadCondition.block(s + 5L);
										this.downloadCondition.close();
										CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
												.append("mDownLoadCondition close").toString());
										CommLog.d("BluetoothCommManager",
												new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
														"mDownloadState=").append(this.downloadState).toString());
										if (this.downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
											// Success requires the reply 0x60 0x05. Only then does
											// onDownloadComplete run and closeResource get called.
											if (this.downloadBuffer3[0] == 96 && this.downloadBuffer3[1] == 5) {
												CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
														.append("Download successful").toString());
												this.downloadBuffer2.clear();
												this.downloadFlag = false;
												this.awaitingReply = false;
												this.downloadOffset = 0;
												this.autoConnect = true;
												this.downloadState = DownloadEvent.DOWNLOAD_END;
												new Thread() {
													public void run() {
														if (BluetoothCommManager.this.downloadCallback != null) {
															BluetoothCommManager.this.downloadCallback
																	.onDownloadComplete();
														}
													}
												}.start();
												closeResource();
												return;
											}
											CommLog
													.d(
															"BluetoothCommManager",
															new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
																	.append(
																			"download failed,downloadRcvData[0]!=0x60||downloadRcvData[1]!=0x05")
																	.toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										}
										// On the final command, every failure reports -100.
										switch (this.downloadState) {
										case DOWNLOAD_TIMEOUT:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("DOWNLOAD_TIMEOUT").toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										case DOWNLOAD_ERROR:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("DOWNLOAD_ERROR").toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										default:
											CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append("default").append("--").append("DOWNLOAD_ERROR")
													.toString());
											this.downloadBuffer2.clear();
											this.downloadFlag = false;
											this.awaitingReply = false;
											this.downloadOffset = 0;
											this.autoConnect = true;
											this.downloadState = DownloadEvent.DOWNLOAD_END;
											new Thread() {
												public void run() {
													if (BluetoothCommManager.this.downloadCallback != null) {
														BluetoothCommManager.this.downloadCallback
																.onDownloadError(-100);
													}
												}
											}.start();
											return;
										}
									}
									CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
											"downloadSendData failed").toString());
									this.downloadBuffer2.clear();
									this.downloadFlag = false;
									this.awaitingReply = false;
									this.downloadOffset = 0;
									this.autoConnect = true;
									this.downloadState = DownloadEvent.DOWNLOAD_END;
									new Thread() {
										public void run() {
											if (BluetoothCommManager.this.downloadCallback != null) {
												BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
											}
										}
									}.start();
									return;
								}
								CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append(
										"Download failed--").append(i).append(" files downloaded").toString());
								this.downloadBuffer2.clear();
								this.downloadFlag = false;
								this.awaitingReply = false;
								this.downloadOffset = 0;
								this.autoConnect = true;
								this.downloadState = DownloadEvent.DOWNLOAD_END;
								new Thread() {
									public void run() {
										if (BluetoothCommManager.this.downloadCallback != null) {
											BluetoothCommManager.this.downloadCallback.onDownloadError(-100);
										}
									}
								}.start();
								return;
							}
							CommLog
									.d(
											"BluetoothCommManager",
											new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
													.append(
															"hand shake failed,downloadRcvData[0]!=0x06||downloadRcvData[1]!=B")
													.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						}
						// On the handshake and the header, every failure reports -3.
						switch (this.downloadState) {
						case DOWNLOAD_TIMEOUT:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("DOWNLOAD_TIMEOUT").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						case DOWNLOAD_ERROR:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
									.toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						default:
							CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
									.append("default").append("--").append("DOWNLOAD_ERROR").toString());
							this.downloadBuffer2.clear();
							this.downloadFlag = false;
							this.awaitingReply = false;
							this.downloadOffset = 0;
							this.autoConnect = true;
							this.downloadState = DownloadEvent.DOWNLOAD_END;
							new Thread() {
								public void run() {
									if (BluetoothCommManager.this.downloadCallback != null) {
										BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
									}
								}
							}.start();
							return;
						}
					}
					CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
							.toString());
					this.downloadBuffer2.clear();
					this.downloadFlag = false;
					this.awaitingReply = false;
					this.downloadOffset = 0;
					this.autoConnect = true;
					this.downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (BluetoothCommManager.this.downloadCallback != null) {
								BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return;
				}
				CommLog.d("BluetoothCommManager",
						new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix()))
								.append("hand shake failed,tmprcv!=0x70").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			switch (this.downloadState) {
			case DOWNLOAD_TIMEOUT:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_TIMEOUT")
						.toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			case DOWNLOAD_ERROR:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("DOWNLOAD_ERROR")
						.toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			default:
				CommLog.e("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("default").append("--")
						.append("DOWNLOAD_ERROR").toString());
				this.downloadBuffer2.clear();
				this.downloadFlag = false;
				this.awaitingReply = false;
				this.downloadOffset = 0;
				this.autoConnect = true;
				this.downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (BluetoothCommManager.this.downloadCallback != null) {
							BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
		}
		CommLog.d("BluetoothCommManager", new StringBuilder(String.valueOf(CommVersionInfo.getLogPrefix())).append("downloadSendData failed")
				.toString());
		this.downloadBuffer2.clear();
		this.downloadFlag = false;
		this.awaitingReply = false;
		this.downloadOffset = 0;
		this.autoConnect = true;
		this.downloadState = DownloadEvent.DOWNLOAD_END;
		new Thread() {
			public void run() {
				if (BluetoothCommManager.this.downloadCallback != null) {
					BluetoothCommManager.this.downloadCallback.onDownloadError(-3);
				}
			}
		}.start();
	}
    /**
     * Each stays -1 until setTestBluetoothParameter applies a preset.
     */
    private static short defaultParamFirst = -1;
    private static short defaultParamSecond = -1;
    private static short defaultParamThird = -1;

    private int downloadMode;

    public static void setCloseNoWaitAclDisconnectBroadcast(boolean enable) {
        CommLog.d("BluetoothCommManager", "setCloseNoWaitAclDisconnectBroadcast--enable=" + enable);
        closeNoWaitAclDisconnectBroadcast = enable;
    }

    /**
     * Only presets 1 to 12 change the three parameters; any other value turns test mode off and
     * keeps the previous parameters.
     */
    public static void setTestBluetoothParameter(boolean testMode, short para) {
        CommLog.d("BluetoothCommManager", "setTestBluetoothParameter:testMode=" + testMode + ",para=" + para);
        BluetoothCommManager.testMode = testMode;
        if (!testMode) {
            return;
        }
        // odd values keep a 3000 ms sleep, even values a 1000 ms sleep
        switch (para) {
            case 1:
                defaultParamSecond = 0;
                defaultParamFirst = 3;
                defaultParamThird = 3000;
                break;
            case 2:
                defaultParamSecond = 0;
                defaultParamFirst = 3;
                defaultParamThird = 1000;
                break;
            case 3:
                defaultParamSecond = 1;
                defaultParamFirst = 3;
                defaultParamThird = 3000;
                break;
            case 4:
                defaultParamSecond = 1;
                defaultParamFirst = 3;
                defaultParamThird = 1000;
                break;
            case 5:
                defaultParamSecond = 0;
                defaultParamFirst = 1;
                defaultParamThird = 3000;
                break;
            case 6:
                defaultParamSecond = 0;
                defaultParamFirst = 1;
                defaultParamThird = 1000;
                break;
            case 7:
                defaultParamSecond = 1;
                defaultParamFirst = 1;
                defaultParamThird = 3000;
                break;
            case 8:
                defaultParamSecond = 1;
                defaultParamFirst = 1;
                defaultParamThird = 1000;
                break;
            case 9:
                defaultParamSecond = 0;
                defaultParamFirst = 2;
                defaultParamThird = 3000;
                break;
            case 10:
                defaultParamSecond = 0;
                defaultParamFirst = 2;
                defaultParamThird = 1000;
                break;
            case 11:
                defaultParamSecond = 1;
                defaultParamFirst = 2;
                defaultParamThird = 3000;
                break;
            case 12:
                defaultParamSecond = 1;
                defaultParamFirst = 2;
                defaultParamThird = 1000;
                break;
            case 13:
                // Preset 13 turns test mode off and sets noDelay, which nothing in this class sets
                // back to false.
                BluetoothCommManager.testMode = false;
                noDelay = true;
                CommLog.d("BluetoothCommManager", "setTestBluetoothParameter--user set no delay");
                break;
            default:
                BluetoothCommManager.testMode = false;
                break;

        }
        // The log shows the stored values even when test mode was just turned off.
        CommLog.d("BluetoothCommManager", "user set btParameter:needPair=" + defaultParamSecond + ",RfCommMethodNum="
                + defaultParamFirst + ",SleepTime=" + defaultParamThird);
    }

    /**
     * Errors are reported to the callback on a separate thread and the method returns without
     * downloading.
     */
    private void downloadFile(final String filePath, DownloadCallback downloadCallbackParam, String hardcfg) {

        CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "filePath=" + filePath + ",hardcfg=" + hardcfg);
        // Reset on every call so an earlier NLP download does not leave mode 1 set.
        downloadMode = 0;
        pendingCallback = downloadCallbackParam;
        downloadCallback = downloadCallbackParam;
        // Only an exact "NLP" or "nlp" suffix selects mode 1; mixed case such as "Nlp" keeps mode
        // 0.
        if (filePath.endsWith("NLP") || filePath.endsWith("nlp")) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "newLand download--0");
            downloadMode = 1;
        }

        byte[] fileBytes = readFile(filePath);
        final int fileLen = fileBytes.length;

        // a single byte is an error marker from readFile
        if (1 == fileLen) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getVersion() + "downLoad FileNotFoundException");
            // Marker 1 reports -4 and marker 2 reports -5; any other single byte returns without
            // calling the callback at all.
            switch (fileBytes[0]) {
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            // The thread reads the downloadCallback field when it runs, not the
                            // parameter, so a later downloadFile call can change which callback
                            // gets this error.
                            if (downloadCallback != null) {
                                downloadCallback.onDownloadError(-4);
                            }
                        }
                    }.start();
                    break;

                case 2:
                    new Thread() {
                        @Override
                        public void run() {
                            if (downloadCallback != null) {
                                downloadCallback.onDownloadError(-5);
                            }
                        }
                    }.start();
                    break;

                default:
                    break;
            }
            return;
        } else if (fileLen < 16) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion() + "fileLen<16, no surport this file");
            new Thread() {
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-1);
                    }
                }

                ;
            }.start();

            return;
        }

        byte[] mPacket = buildFirmwareImage(fileBytes, hardcfg);

        // A one-byte image holding 1 means no firmware matched hardcfg and is reported as -18; any
        // other result, including another one-byte value, goes on to startDownload.
        if (mPacket.length == 1 && mPacket[0] == 1) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getVersion()
                    + "NOT_FIND_MATCH_FILE");
            new Thread() {
                @Override
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-18);
                    }
                }
            }.start();
            return;
        }

        startDownload(mPacket, downloadCallbackParam);
    }
	public static final int STATE_NONE = 0;
	public static final int STATE_INVALID = -1;
	private boolean bconn = false;
	private boolean mIsauto;
	private List<Byte> mBuffer2;
	private ConditionVariable mDownLoadCondition;
	private byte[] mBuffer3;
	private boolean mDownloadFlag;
	private boolean isWaitingResp; // 正在进行下载的下载接口对象
	private DownloadCallback pingdownloadCallback;
	private int totalFrameForDownload;
	private int mTotalFrame;
	private boolean mUFlag;
	private byte[] mBuffer;
	private DownloadEvent mDownloadState;

	// Resets the download fields and then reports errorCode on a new thread. The callback
	// therefore runs after the fields already show the download as ended.
	private void failDownload(final int errorCode) {
		mBuffer2.clear();
		mDownloadFlag = false;
		isWaitingResp = false;
		downloadOffset = 0;
		mIsauto = true;

		mDownloadState = DownloadEvent.DOWNLOAD_END;
		// downloadCallback is read when the thread runs, not when it is created.
		new Thread() {
			@Override
			public void run() {
				if (downloadCallback != null) {
					downloadCallback.onDownloadError(errorCode);
				}
			}
		}.start();
	}

	// Checks the file, sends a checksum command, sends each file and then the final command from
	// mBuffer. It waits up to 10 seconds for a response after each command. Only a successful end
	// or a failure before the first wait reports through a callback.
	private void startDownload(final byte[] rawFileData, final DownloadCallback callback) {
		// The not-open error goes to this callback only. downloadCallback is replaced only once
		// the device is known to be open.
		this.pingdownloadCallback=callback;
		if(connected2 == false)
		{
			CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + " Device is not open");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
				if(pingdownloadCallback!=null)
				{
					pingdownloadCallback.onDownloadError(-6);
				}
				}
			}.start();

			return;
		}

		// Error codes reported through this callback: -1 bad or short header, -13 bad package
		// header, checksum or entry, -2 unsupported entry type, -3 checksum command not sent, -100
		// final command not sent.
		this.downloadCallback = callback;
		mDownloadFlag = true;
        mDownloadState = DownloadEvent.DOWNLOAD_START;
		mIsauto = false;
		isWaitingResp = false;
		downloadOffset = 0;
		byte uns_CRC16_low=0;
		byte uns_CRC16_hi=0;
		int fileNum = 0;
		
		int length=rawFileData.length;
		byte[] ctrlFile=new byte[16];
		int fileType = -1;
		// mBuffer3 is zeroed at the start of every attempt, including attempts that fail.
		for(int i=0;i<mBuffer3.length;i++)
		{
			mBuffer3[i] =0x00;
		}
		if (downloadMode == 0) {
			// The first 16 bytes are read as the type header, so a shorter file fails with -1.
			if (length < ctrlFile.length) {
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file too short, length=" + length);
				failDownload(-1);
				return;
			}
			for (int i = 0; i < 16; i++)
				ctrlFile[i]=rawFileData[i];

			try {
				String fileTypeString = new String(ctrlFile, new String("UTF-8"));
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileTypeString=" + fileTypeString);
				// Checks run in this order and the first substring found wins. A header holding
				// more than one tag is classed by the earliest one in the chain.
				if (fileTypeString.contains("CTRL")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is CTRL file");
					fileType = 0;
				} else if (fileTypeString.contains("USER")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is USER file");
					fileType = 1;
				} else if (fileTypeString.contains("PAR")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is PARA file");
					fileType = 2;
				} else if (fileTypeString.contains("LANDI-UNS")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is UNS file");
					fileType = 3;
				} else if (fileTypeString.contains("FONT")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is FONT file");
					fileType = 4;
				} else if (fileTypeString.contains("USCFG")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is USCFG file");
					fileType = 5;
				} else if (fileTypeString.contains("DBCFG")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is DBCFG file");
					fileType = 6;
				} else if (fileTypeString.contains("PMPT")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is PROMPT file");
					fileType = 7;
				} else if (fileTypeString.contains("BTFW")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is BTFW file");
					fileType = 8;
				}else if (fileTypeString.contains("GM")) {
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file is GM file");
					fileType = 9;
				} else {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "no surport type");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

	                mDownloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						@Override
						public void run() {
						if(downloadCallback!=null)
						{
							downloadCallback.onDownloadError(-1);
						}
						}
					}.start();

					return;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "download:UnsupportedEncodingException");
			}
		} else if (downloadMode == 1) {
			// Mode 1 skips the header check and always sends the whole file as one file of type
			// 50.
			fileType = 50;
		}
		int i;
		if(fileType==3)
		{
			mUFlag = true;
			// Bytes 16..19 are read next, so the header must be at least 20 bytes long.
			if (length < 20) {
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"uns header too short, length="+length);
				failDownload(-13);
				return;
			}
			uns_CRC16_low = rawFileData[16];
			uns_CRC16_hi = rawFileData[17];
			
			// The entry count is little-endian in bytes 18 (low) and 19 (high), from 0 to 65535.
			// For example, 0x03, 0x00 gives 3. The 0xFF00 mask undoes the sign extension of byte
			// 19.
			fileNum =(rawFileData[19]*256&0xFF00)+(0xFF&rawFileData[18]);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "rawFileData[16]="+rawFileData[16]+",rawFileData[17]="+rawFileData[17]+",rawFileData[18]="+rawFileData[18]+",rawFileData[19]="+rawFileData[19]);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "((int)rawFileData[18])&0xff="+(((int)rawFileData[18])&0xFF));
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileNum="+fileNum);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "uns_CRC16_hi="+uns_CRC16_hi+",uns_CRC16_low="+uns_CRC16_low);
		     
			// The checksum covers everything from byte 18 to the end, including the entry count.
			// Bytes 16 and 17 hold the expected value, low byte first.
			int rawContentFileNum=length-18;
			byte[] rawContentFile=new byte[rawContentFileNum];
			for(int j=18;j<length;j++)
			{
				rawContentFile[j-18] = rawFileData[j];
			}
			
			
			ChecksumCalculator checksumCalculator = new ChecksumCalculator();
			short cac_uns_CRC16=checksumCalculator.calculateCrc16(rawContentFile);
			
			byte cac_uns_CRC16_low=(byte) (cac_uns_CRC16& 0xFF);
			byte cac_uns_CRC16_hi=(byte) ((cac_uns_CRC16 >> 8) & 0xFF);
         	CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"cac_uns_CRC16_hi="+(cac_uns_CRC16_hi & 0xff)+",cac_uns_CRC16_low="+(cac_uns_CRC16_low & 0xff)+",cac_uns_CRC16="+(cac_uns_CRC16 & 0xffff));

			if(cac_uns_CRC16_low!=uns_CRC16_low||cac_uns_CRC16_hi!=uns_CRC16_hi)
			{
				CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"uns CRC wrong");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;
                mDownloadState = DownloadEvent.DOWNLOAD_END;
				
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-13);
					}
					}
				}.start();
				return;
			}
			
			totalFrameForDownload =0;
			mTotalFrame=0;
			// First pass. It checks every entry and counts the frames before anything is sent, so
			// a bad entry fails with -13 or -2 and the device never gets a partial package.
			for(int k=0;k<fileNum;k++)
			{
				// Each entry is 32 bytes in a table starting at offset 128. Its first 8 bytes are
				// a little-endian offset followed by a little-endian length. For k=2 the entry
				// spans 192..199, so the file must be at least 200 bytes long.
				if (32*k+8+128 > length) {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",uns entry out of range, length="+length);
					failDownload(-13);
					return;
				}
				int fileOffSet = (rawFileData[0+32*k+3+128]&0xFF)*256*256*256+(rawFileData[0+32*k+2+128]&0xFF)*256*256+(rawFileData[0+32*k+1+128]&0xFF)*256+(rawFileData[0+32*k+128]&0xFF);
				int fileLen =(rawFileData[0+32*k+7+128] &0xFF)*256*256*256+(rawFileData[0+32*k+6+128]&0xFF)*256*256+(rawFileData[0+32*k+5+128]&0xFF)*256+(rawFileData[0+32*k+4+128]&0xFF);
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileOffSet="+fileOffSet+",fileLen="+fileLen );
				// A top offset byte of 0x80 or more makes fileOffSet negative. An entry shorter
				// than 16 bytes has no room for its header. The sum is taken as long so that
				// offset plus length cannot overflow past the check.
				if (fileOffSet < 0 || fileLen < ctrlFile.length || (long) fileOffSet + fileLen > length) {
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",uns entry out of range, length="+length);
					failDownload(-13);
					return;
				}
				
				for (int j = 0; j < 16; j++)
					ctrlFile[j]=rawFileData[j+fileOffSet];

				try {
					String fileTypeString = new String(ctrlFile, new String("UTF-8"));
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileTypeString="+fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is CTRL file");
					} else if (fileTypeString.contains("USER")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is USER file");
					} else if (fileTypeString.contains("PAR")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is PARA file");
						// Only the first 8192 bytes of a PARA entry are counted here and sent
						// later.
						if(fileLen>8*1024)
						{
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",PARA file--fileLen="+fileLen+",set it to 8192");
							fileLen=8*1024;
						}
						else
						{	
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",PARA file--fileLen="+fileLen );
						}
					} else if (fileTypeString.contains("FONT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is FONT file");
					} else if (fileTypeString.contains("USCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is USCFG file");
					} else if (fileTypeString.contains("DBCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is DBCFG file");
					} else if (fileTypeString.contains("PMPT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is PROMPT file");
					} else if (fileTypeString.contains("BTFW")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is BTFW file");
					}else if (fileTypeString.contains("GM")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",file is GM file");
					} else {
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",no surport type--0");
						mBuffer2.clear();
						mDownloadFlag = false;
						isWaitingResp = false;
						downloadOffset = 0;
						mIsauto = true;

	                    mDownloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
							if(downloadCallback!=null)
							{
								downloadCallback.onDownloadError(-2);
							}
							}
						}.start();

						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+0+",UnsupportedEncodingException--11");
				}
				int singleFileTotalFrame=0;
				// Frames are 4096 bytes, rounded up. For example, 10000 bytes gives 3 frames, and
				// a PARA entry capped at 8192 gives 2.
				singleFileTotalFrame=(fileLen+4096-1)/4096;
				totalFrameForDownload =totalFrameForDownload+singleFileTotalFrame;
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"k="+k+",fileLen="+fileLen+",singleFileTotalFrame="+singleFileTotalFrame);
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
			
			mBuffer2.clear();
			mBuffer2.add((byte) 0x70);
			
			// The file stores the checksum low byte first, but this command sends the high byte
			// first.
			mBuffer2.add(uns_CRC16_hi);
			mBuffer2.add(uns_CRC16_low);
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
						if (downloadCallback != null)
						downloadCallback.onDownloadError(-3);
					}
				}.start();
				return;
			}
			
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			// Waits at most 10 seconds for mDownloadState to change. If nothing changes it within
			// that time, the state stays DOWNLOAD_START and takes the default branch below.
			mDownLoadCondition.block(10000);
			// Closing again makes the next block() actually wait instead of returning at once.
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			// Only DOWNLOAD_SEND_OK lets the download go on. Every other state resets the fields
			// and returns.
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			
			
			
			// This second pass re-reads the same entries without bounds checks. It depends on the
			// first pass having already rejected every bad offset and length, so keep both loops
			// reading the same table.
			for(i=0;i<fileNum;i++)
			{	
				int fileOffSet = (rawFileData[0+32*i+3+128]&0xFF)*256*256*256+(rawFileData[0+32*i+2+128]&0xFF)*256*256+(rawFileData[0+32*i+1+128]&0xFF)*256+(rawFileData[0+32*i+128]&0xFF);
				int fileLen =(rawFileData[0+32*i+7+128] &0xFF)*256*256*256+(rawFileData[0+32*i+6+128]&0xFF)*256*256+(rawFileData[0+32*i+5+128]&0xFF)*256+(rawFileData[0+32*i+4+128]&0xFF);
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",fileOffSet="+fileOffSet+",fileLen="+fileLen );
				byte[] specifiedRawFile=new byte[fileLen];
				for(int j=fileOffSet;j<fileOffSet+fileLen;j++)
				{
					specifiedRawFile[j-fileOffSet] = rawFileData[j];
				}
				
				for (int j = 0; j < 16; j++)
					ctrlFile[j]=specifiedRawFile[j];

				int i_retValue=-1;
				try {
					String fileTypeString = new String(ctrlFile, new String("UTF-8"));
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",fileTypeString="+fileTypeString);
					if (fileTypeString.contains("CTRL")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is CTRL file");
						i_retValue = 0;
					} else if (fileTypeString.contains("USER")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is USER file");
						i_retValue = 1;
					} else if (fileTypeString.contains("PAR")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is PARA file");
						i_retValue = 2;
						if(fileLen>8*1024)
						{
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",PARA file--fileLen="+fileLen+",set it to 8192");
							fileLen=8*1024;
						}
						else
							CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",PARA file--fileLen="+fileLen );
					} else if (fileTypeString.contains("FONT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is FONT file");
						i_retValue = 4;
					} else if (fileTypeString.contains("USCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is USCFG file");
						i_retValue = 5;
					} else if (fileTypeString.contains("DBCFG")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is DBCFG file");
						i_retValue = 6;
					} else if (fileTypeString.contains("PMPT")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is PROMPT file");
						i_retValue = 7;
					} else if (fileTypeString.contains("BTFW")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is BTFW file");
						i_retValue = 8;
					}else if (fileTypeString.contains("GM")) {
						CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",file is GM file");
						i_retValue = 9;
					} else {
						CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",no surport type--0");
						mBuffer2.clear();
						mDownloadFlag = false;
						isWaitingResp = false;
						downloadOffset = 0;
						mIsauto = true;

	                    mDownloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							@Override
							public void run() {
							if(downloadCallback!=null)
							{
								downloadCallback.onDownloadError(-2);
							}
							}
						}.start();

						return;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"i="+i+",UnsupportedEncodingException--11");
				}
				
				if (i_retValue==2)
				{
					
					// Copies just the first fileLen bytes, at most 8192, of the PARA entry.
					byte s_buffer[] = new byte [fileLen];
					for(int j=0;j<fileLen;j++)
					{
						s_buffer[j]=specifiedRawFile[j];
					}
					
				
					// A nonzero result stops the loop with i below fileNum, which sends the code
					// to the failure branch at the end.
					if (sendDownload(s_buffer, i_retValue, fileLen) != 0)
						break;
				}
				else
				{	
					if (sendDownload(specifiedRawFile, i_retValue, fileLen) != 0)
						break;
				}
				

				mTotalFrame = mTotalFrame + (fileLen + 4096 - 1) / 4096;
			}
		}
		else
		{
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+" not uns file" );
			
			// Outside a package, the checksum covers the whole file, header included.
			ChecksumCalculator checksumCalculator = new ChecksumCalculator();
			short data_CRC16=checksumCalculator.calculateCrc16(rawFileData);
			
			byte data_CRC16_low=(byte) (data_CRC16& 0xFF);
			byte data_CRC16_hi=(byte) ((data_CRC16 >> 8) & 0xFF);
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"0x70+crc-- data_CRC16 = "+(data_CRC16&0xffff)
					+",data_CRC16_hi="+(data_CRC16_hi&0xff)+",data_CRC16_low="+(data_CRC16_low&0xff));
			
			mBuffer2.clear();
			mBuffer2.add((byte) 0x70);
			
			mBuffer2.add(data_CRC16_hi);
			mBuffer2.add(data_CRC16_low);
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed-");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-3);
					}
					}
				}.start();
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			mDownLoadCondition.block(10000);
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			
			
			
			
			mTotalFrame=0;
			mUFlag = false;
			// fileNum and i are set so that the single-file path reaches the same i == fileNum
			// test as the package path. i becomes 1 on success and 0 on failure.
			fileNum=1;
			if(fileType == 2)
			{
				if(length>8*1024)
				{
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"PARA file--size="+length+",set it to 8192");
					length=8*1024;
					
				}
				else
					CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"PARA file--fileLen="+length );
				
                // PARA files are cut to 8192 bytes before the frame count and the send.
                totalFrameForDownload = (length+4096-1)/4096;
                CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
                byte[] s_buffer=new byte[length];
                for(int j=0;j<length;j++)
                {
                	s_buffer[j]=rawFileData[j];
                }
				
				if (sendDownload(s_buffer, fileType, length) != 0)
					i=0;
				else
					i=1;
				
			}
			else
			{
				totalFrameForDownload = (length+4096-1)/4096;
                CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"AllFileTotalFrame="+totalFrameForDownload);
                
                if (sendDownload(rawFileData, fileType, length) != 0)
    					i=0;
                else
    					i=1;
			}
		}
		
		CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"fileNum="+fileNum+",i="+i);
		// A package with zero entries sends only the checksum and this final command, and can
		// still report success.
		if (i == fileNum) {
			mBuffer2.clear();
		    for(int k=0;k<mBuffer.length;k++)
		    {
		    	mBuffer2.add(mBuffer[k]);
		    }
		    
			
			isWaitingResp = true;
			mIsauto = false;
			if (exchangeData3(mBuffer2, 1000l) < 0) {
				CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"downloadSendData failed");
				mBuffer2.clear();
				mDownloadFlag = false;
				isWaitingResp = false;
				downloadOffset = 0;
				mIsauto = true;

                mDownloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					@Override
					public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadError(-100);
					}
					}
				}.start();
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition block");
			mDownLoadCondition.block(10000);
			mDownLoadCondition.close();
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownLoadCondition close");
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"mDownloadState="+mDownloadState);
			if (mDownloadState != DownloadEvent.DOWNLOAD_SEND_OK) {
				switch (mDownloadState) {
				case DOWNLOAD_TIMEOUT:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_TIMEOUT");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					break;
				case DOWNLOAD_ERROR:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				default:
					CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"default--DOWNLOAD_ERROR");
					mBuffer2.clear();
					mDownloadFlag = false;
					isWaitingResp = false;
					downloadOffset = 0;
					mIsauto = true;

                    mDownloadState = DownloadEvent.DOWNLOAD_END;
					
					break;
				}
				return;
			}
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"Download successful");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				@Override
				public void run() {
					if(downloadCallback!=null)
					{
						downloadCallback.onDownloadComplete();
					}
				}
			}.start();
			// Resources are closed only on success, after completion has been handed to its
			// thread.
			closeResource();
		} else {

			// handle the wrong return
			CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() +"Download failed--"+i+" files downloaded");
			mBuffer2.clear();
			mDownloadFlag = false;
			isWaitingResp = false;
			downloadOffset = 0;
			mIsauto = true;

            mDownloadState = DownloadEvent.DOWNLOAD_END;
			return;
		}
	}
    public static final int ERROR_TIMEOUT = -2;
    public static final int ERROR_GENERIC = -3;
    
    /**
     * Writes the parameters to btCommParam/btCommParams.xml under the app files directory. Returns
     * false only if creating the file fails or the store's save fails.
     */
    private boolean saveCommParam(final Context context,
            BluetoothCommParam comParam) {
        final CommParamStore btComParams = new CommParamStore(comParam);

        CommLog.d("BluetoothCommManager",
                "save par to filesystem,BluetoothCommParam.rfCommMethod="
                        + (int) comParam.XCP_getRfCommMethod()
                        + ",BluetoothCommParam.sleepTime="
                        + (int) comParam.XCP_getSleepTime()
                        + ",BluetoothCommParam.needPair="
                        + (int) comParam.XCP_getNeedPair());
        File filesDir = context.getFilesDir();
        File btComParDir = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File btComParFile = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");
        // The file is created only when the directory is missing. If the directory exists without
        // the file, creating it is left to the store's save.
        if (!btComParDir.exists()) {
            btComParDir.mkdirs();
            try {
                btComParFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                CommLog.d("BluetoothCommManager",
                        "save--btComParFile.createNewFile() failure!---IOException");
                return false;
            }
        }
        CommLog.d("BluetoothCommManager", "save path = " + btComParFile.getAbsolutePath());
        if (btComParams.save(btComParFile.getAbsolutePath())) {
            CommLog.d("BluetoothCommManager", "save path success!");
            return true;
        } else {
            CommLog.d("BluetoothCommManager", "save path failure!");
            return false;
        }
    }
    
    /**
     * Builds an image holding only the sub files whose embedded name matches config. On any
     * rejection it returns the one-byte array {1}, which callers take as an error marker rather
     * than image data.
     */
    private byte[] buildFirmwareImage(byte[] fileData, String config) {
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"config=" + config);
        final int READLEN = 128;
        int FileNum = 0;
        int readLen = fileData.length;

        // Sub file count, little-endian at bytes 18-19.
        FileNum = (((int) fileData[18] & 0x00ff) & 0x00ff) + ((((int) fileData[19] & 0x00ff) & 0x00ff) << 8);

        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+ "readLen=" + readLen + ",fileNum2="
                + FileNum);

        // The output can never grow past the input, because it keeps the input header plus a
        // subset of the input's sub file headers and data.
        byte[] newFileData = new byte[readLen];
        // Collects the data of matching sub files back to back, in input order.
        byte[] lastByte = new byte[readLen];
        int addr = 0;
        int singleFileLen = 0;
        int lastFileLen = 0;
        int subFileNum = 0;
        int j = 0;
        String strcfg = "H1S1";
        int a = 0;
        // Copies the 128-byte file head unchanged, so the input must be at least 128 bytes long.
        for (int i1 = 0; i1 < READLEN; i1++) {
            newFileData[i1] = fileData[i1];
        }
        // The first matching tag wins, so a config containing both "H1S1" and "H2S2" selects H1S1.
        if (config.contains("H1S1")) {
            strcfg = "H1S1";
            a = 4;
        } else if (config.contains("H2S2")) {
            strcfg = "H2S2";
            a = 4;
        } else if (config.contains("H3S3")) {
            if (config.length() < 7) {
                CommLog.info("BluetoothCommManager",
                        CommVersionInfo.getLogPrefix() + "the parameter config is illegal--config.length()<7");
                return new byte[] { 1 };
            }
            // For H3S3 the wanted name is everything from character 5 on. A two-character name is
            // padded with a space to match the 3 bytes read from the image.
            strcfg = config.substring(5);
            if (strcfg.length() < 3) {
                strcfg += " ";
            }
            a = 3;
        } else {
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "the parameter config is illegal");
            return new byte[] { 1 };
        }
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "strcfg=" + strcfg);
        byte[] btName = new byte[a];
        for (int i = 0; i < FileNum; i++) {
            // offset of this sub file's 32-byte header
            int subFileHead = i * 32 + 128;

            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFileHead=" + subFileHead);
            // Address (bytes 0-3) and length (bytes 4-7) are little-endian fields of the 32-byte
            // sub file header.
            addr = ((fileData[i * 32 + 128 + 3] & 0x00ff & 0x00ff) << 24)
                    + ((fileData[i * 32 + 128 + 2] & 0x00ff & 0x00ff) << 16)
                    + ((fileData[i * 32 + 128 + 1] & 0x00ff & 0x00ff) << 8)
                    + (fileData[i * 32 + 128] & 0x00ff);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"addr=" + addr);
            singleFileLen = ((fileData[i * 32 + 128 + 7] & 0x00ff & 0x00ff) << 24)
                    + ((fileData[i * 32 + 128 + 6] & 0x00ff & 0x00ff) << 16)
                    + ((fileData[i * 32 + 128 + 5] & 0x00ff & 0x00ff) << 8)
                    + (fileData[i * 32 + 128 + 4] & 0x00ff);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"singleFileLen=" + singleFileLen);

            int nameAddr;
            // This is an exact match on the whole config, unlike the contains() checks above. Any
            // longer config uses the name at offset 48.
            if (config.compareTo("H1S1") == 0 || config.compareTo("H2S2") == 0) {
                nameAddr = addr + 5;
            } else {
                nameAddr = addr + 48;
            }

            for (int bi = 0; bi < a; bi++) {
                btName[bi] = fileData[nameAddr + bi];
            }
            try {
                String strFileName = new String(btName, new String("UTF-8"));

                CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"strFileName=" + strFileName + ".");

                // The name matches only if all a bytes, decoded as UTF-8, equal strcfg exactly.
                if (strFileName.compareTo(strcfg) == 0) {
                    for (int j3 = 0; j3 < 32; j3++) {
                        newFileData[READLEN + j + j3] = fileData[i * 32 + 128 + j3];
                    }
                    // the header's address field becomes the offset within the sub file data
                    for (int j2 = 0; j2 < 4; j2++) {
                        newFileData[READLEN + j] = (byte) ((lastFileLen >> j2 * 8) & 0xff);
                        j++;
                    }
                    // Skips the other 28 header bytes, so j advances by exactly 32 for each kept
                    // header.
                    for (int j4 = 0; j4 < 28; j4++) {
                        j++;
                    }
                    for (int j0 = 0; j0 < singleFileLen; j0++) {
                        lastByte[lastFileLen + j0] = fileData[addr + j0];
                    }
                    lastFileLen += singleFileLen;
                    subFileNum++;
                }
            } catch (UnsupportedEncodingException e) {
                CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"get hardconfig UnsupportedEncodingException");
                e.printStackTrace();
            }
        }
        // No sub file matched, so there is nothing to download.
        if (subFileNum < 1) {
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"not find bin files");
            return new byte[] { 1 };
        }

        // The count now reflects only the kept sub files.
        newFileData[18] = (byte) (subFileNum & 0xff);
        newFileData[19] = (byte) ((subFileNum >> 8) & 0xff);
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFileNum=" + subFileNum + ",newFileData[18]="
                + newFileData[18] + ",newFileData[19]=" + newFileData[19]);
        // The data starts right after the last kept header, at 128 + 32 * subFileNum.
        for (int i = 0; i < lastFileLen; i++) {
            newFileData[(READLEN + j) + i] = lastByte[i];
        }
        // Total size is head plus kept headers plus data. For example, two kept sub files of 100
        // and 50 bytes give 128 + 64 + 150 = 342.
        int ifileLen = j + lastFileLen + READLEN;
        j = 0;
        CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"subFilesLen=" + lastFileLen);
        // Turns each relative address into an absolute one. In the example above, offsets 0 and
        // 100 become 192 and 292.
        for (int i = 0; i < subFileNum; i++) {
            addr = ((newFileData[(READLEN + j) + 3] & 0x00ff & 0x00ff) << 24)
                    + ((newFileData[(READLEN + j) + 2] & 0x00ff & 0x00ff) << 16)
                    + ((newFileData[(READLEN + j) + 1] & 0x00ff & 0x00ff) << 8)
                    + (newFileData[READLEN + j] & 0x00ff);
            singleFileLen = ((newFileData[(READLEN + j) + 7] & 0x00ff & 0x00ff) << 24)
                    + ((newFileData[(READLEN + j) + 6] & 0x00ff & 0x00ff) << 16)
                    + ((newFileData[(READLEN + j) + 5] & 0x00ff & 0x00ff) << 8)
                    + (newFileData[(READLEN + j) + 4] & 0x00ff);

            // make the address absolute: skip the file head and all sub file headers
            addr += (subFileNum * 32 + READLEN);
            CommLog.info("BluetoothCommManager", CommVersionInfo.getLogPrefix()+"addr=" + addr + ",subfileLen="
                    + singleFileLen);
            newFileData[(READLEN + j) + 3] = (byte) ((addr >> 24) & 0xff);
            newFileData[(READLEN + j) + 2] = (byte) ((addr >> 16) & 0xff);
            newFileData[(READLEN + j) + 1] = (byte) ((addr >> 8) & 0xff);
            newFileData[READLEN + j] = (byte) (addr & 0xff);
            j += 32;
        }

        // The checksum covers bytes 18 to the end and is stored little-endian at 16-17. It must
        // run after the count and addresses are rewritten, since both lie inside that range.
        ChecksumCalculator calculator = new ChecksumCalculator();
        byte[] caclData = new byte[ifileLen - 18];
        System.arraycopy(newFileData, 18, caclData, 0, ifileLen - 18);
        short sumShort = calculator.calculate(caclData);
        newFileData[16] = (byte) (sumShort & 0xff);
        newFileData[17] = (byte) ((sumShort >> 8) & 0xff);

        byte[] resultBytes = new byte[ifileLen];

        System.arraycopy(newFileData, 0, resultBytes, 0, ifileLen);
        return resultBytes;

    }
    
    
    /**
     * Never creates an instance. It returns null until instance has been assigned.
     */
    public static BluetoothCommManager getInstance2(){
        CommLog.d("BluetoothCommManager", "getInstance() begin!");
        String  s="BluetoothManager version="+version;
                
        if (instance == null) {
            return null;
        }

        return instance;
        
    }
    
    private void setContext(Context context){
            
                // The context is stored statically, so it replaces the one seen by every instance.
                this.appContext =context; 
        
    }
    
    
    /**
     * Errors are reported on a new thread, so the caller receives them asynchronously. Each thread
     * reads downloadCallback when it runs, not when it is started.
     */
    private void downloadFile2(String path, DownloadCallback callback){
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "filePath=" + path);

        // Reset on every call, and set to 1 only for paths ending in "NLP" or "nlp".
        downloadMode = 0;
        this.pendingCallback = callback;
        this.downloadCallback = this.pendingCallback;
        if (path.endsWith("NLP") || path.endsWith("nlp")) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "newLand download--0");
            downloadMode = 1;
        }

        byte[] fileData = readFile(path);
        int lastCfg = fileData.length;

        // A one-byte result is read as readFile's error marker. 1 (file not found) maps to -4 and
        // 2 (read failure) maps to -5. Any other value returns without a callback.
        if (lastCfg == 1) {
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException");
            switch (fileData[0]) {
            case 1:
                new Thread() {
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadError(-4);
                        }
                    }
                }.start();
                break;
            case 2:
                new Thread() {
                    public void run() {
                        if (downloadCallback != null) {
                            downloadCallback.onDownloadError(-5);
                        }
                    }
                }.start();
                break;
            }
            
            return;
        }

        // Files shorter than 16 bytes are rejected with -1 before downloading starts.
        if (lastCfg < 16) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "fileLen<16, no surport this file");

            new Thread() {
                public void run() {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadError(-1);
                    }
                }
            }.start();

            return;
        }
        this.startDownload(fileData, callback);
    
        
    }
    
    
    
    /**
     * Returns the file contents, {1} if the file cannot be opened, or {2} on any size, read or
     * close failure. The size comes from available() and must equal the byte count of a single
     * read().
     */
    private byte[] readFile(String filePath) {
        CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "filePath=" + filePath);
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad FileNotFoundException--1");
            return new byte[] { 1 };
        }
        int size = 0;

        try {
            size = is.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            CommLog.d("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "downLoad IOException--1");
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };

        }

        byte[] fileData = new byte[size];
        int readLen = 0;

        try {
            readLen = is.read(fileData);
        } catch (IOException e2) {
            e2.printStackTrace();
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "is.read failed--IOException--");
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };

        }

        if (readLen != size) {
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "file size!=readLen,size=" + size + ",readLen="
                    + readLen);
            try {
                is.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
            return new byte[] { 2 };
        }
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            CommLog.e("BluetoothCommManager", CommVersionInfo.getLogPrefix() + "is.close() failed--IOException--");
            return new byte[] { 2 };

        }
        return fileData;
    }
    
    /**
     * Returns null when the parameter file is missing or cannot be loaded, so callers must handle
     * null.
     */
    private BluetoothCommParam loadCommParam(final Context context) {
        CommParamStore btComPar = new CommParamStore();
        final CommParamStore btComPars = btComPar;
        File filesDir = context.getFilesDir();
        File btComParDir = new File(filesDir.getPath() + File.separator
                + "btCommParam");
        File btComParFile = new File(filesDir.getPath() + File.separator
                + "btCommParam" + File.separator + "btCommParams.xml");
        if (!btComParFile.exists()) {
            CommLog.d("BluetoothCommManager", "load-- " + btComParFile.toString() + ",not exist ");
            return null;
        }
        CommLog.d("BluetoothCommManager", "Load path = " + btComParFile.getAbsolutePath());
        if (btComPars.load(btComParFile.getAbsolutePath())) {
            CommLog.d("BluetoothCommManager", "load path success!");
        } else {
            CommLog.d("BluetoothCommManager", "load--load path failure!");
            return null;
        }
        CommLog.d("BluetoothCommManager", "load--commparams = " + btComPars.getParam().toString());
        return btComPars.getParam();
    }

    
    

    /**
     * These getters return the static fields, which stay at -1 unless assigned elsewhere.
     */
    public static short getLastErrorCode() {
            return defaultParamFirst;
        }
    private void setCurrentState(final int state) {
        // The state value is kept in bufferIndex.
        this.bufferIndex = state;
    }
    
public static short getLastStatusCode() {
        
                return defaultParamSecond;
        }
    public static short getLastFrameCode() {
            
                    return defaultParamThird;
            }
    public static int getMaxChunkSize() {
        
                        return maxChunkSize;
        }
    
    public static boolean isEnabled(){
            
                        // Returns testMode, which is false by default.
                        return testMode;
                
    }
private Context getContext(){
        
    return appContext;
    }
	private static final String TAG = "BluetoothCommManager";
	private static final int MIN_SCANNING_TIMETOUT = 2000;
	private static final int CONTEXT_IS_NULL_RESULT = -4;

	// 蓝牙开关状态变化的接收器
	private BroadcastReceiver stateChangedReceiver = adapterStateReceiver;

	/**
	 * 启动搜索设备,这里会立即返回，而搜索将在后台进行。
	 * 
	 * @param listener
	 *            设备搜索监听器
	 * @param timeoutMs
	 *            设备搜索超时时间，单位毫秒，调用startDeviceSearch至停止搜索的时间，
	 *            在超时后将会自动停止搜索
	 * @param context
	 *            提供有效的上下文以进行设备搜索
	 * @return 搜索状态
	 */
	public synchronized int startDeviceSearch(
			CommunicationManagerBase.DeviceSearchListener listener,
			long timeoutMs, Context context) {
		String beginMessage = com.landicorp.util.TraceUtil.getCallerInfo() + "begin";
		// Returns -4 for a missing context or listener, -1 without an adapter, -2 if Bluetooth
		// could not be enabled, -3 if a receiver could not be registered or discovery did not
		// start, and RESULT_OK otherwise.
		if (context == null || listener == null) {
			return CONTEXT_IS_NULL_RESULT;
		}

		// A previous search left deviceFoundReceiver registered on the old context, so it is
		// unregistered here before this.context is replaced below.
		if (searchState != OpenState.NOTSTART) {
			searchState = OpenState.NOTSTART;
			if (this.context == null) {
				CommLog.e(TAG,
						"startDiscovery()-1-sSearchDeviceContext==null");

			} else {
				try {
					this.context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"Receiver not registered--2--");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--2--");
				}
			}
		}

		this.context = context;
		this.searchListener = listener;
		extraParams = new HashMap<String, String>();
		this.openInProgress = false;
		if (this.defaultAdapter == null) {
			return -1;
		}

		if (!this.defaultAdapter.isEnabled()) {// 如果蓝牙当前没有打开，先打开蓝牙
			CommLog.e(TAG, "Bluetooth is not open,opening now!");

			HandlerThread stateChangedHandlerThread = new HandlerThread(
					"BluetoothOPThread");
			stateChangedHandlerThread.start();

			// The handler's own thread receives the state-change broadcast, because the calling
			// thread is blocked in enableCondition.block below and could not deliver it itself.
			Handler stateChangeHandler = new Handler(
					stateChangedHandlerThread.getLooper());

			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				this.context.registerReceiver(
						stateChangedReceiver,
						new IntentFilter(
								BluetoothAdapter.ACTION_STATE_CHANGED), null,
						stateChangeHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG,
						"startDiscovery-IllegalStateException--4-1-");
				// Every early return after start() quits the handler thread so it does not keep
				// running.
				stateChangedHandlerThread.quit();
				return -3;

			} catch (Exception e) {
				CommLog.e(TAG,
						"registerReceiver-unknow Exception catched--1--");
				stateChangedHandlerThread.quit();
				return -3;
			}

			bondSucceeded = false;
			if (this.defaultAdapter.enable()) {
				// Waits at most 10000 ms. close() resets the condition so the next enable attempt
				// blocks again instead of passing straight through.
				this.enableCondition.block(10000);
				this.enableCondition.close();

				stateChangedHandlerThread.quit();

				try {
					this.context.unregisterReceiver(stateChangedReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--4--");
				}
				// The wait also ends on timeout, so bondSucceeded, not the wait, decides whether
				// enabling counts as done; false returns -2.
				if (!this.bondSucceeded) {
					return -2;
				}
			} else {// 如果蓝牙打开失败，则直接返回异常信息
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					this.context.unregisterReceiver(stateChangedReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--3--");
				}
				stateChangedHandlerThread.quit();
				return -2;
			}
		}

		this.bondedDevices = this.defaultAdapter.getBondedDevices();
		for (BluetoothDevice bt : this.bondedDevices) {
			CommLog.d(
					TAG,
					"bondedDevice:name=" + bt.getName() + ",address="
							+ bt.getAddress());
		}

		if (this.defaultAdapter.isDiscovering()) {
			CommLog.e(TAG,
					"startDiscovery()--is discovering, cancelDisCovery");
			this.defaultAdapter.cancelDiscovery();
		}
		// Unregistering first keeps a repeated call from adding a second registration. The
		// exception when nothing is registered is expected and only logged.
		try {
			this.context.unregisterReceiver(deviceFoundReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.d(TAG,
					"Receiver not registered--3--");
		} catch (Exception e2) {
			CommLog.d(TAG, "--unknown Exception catched--5--");
		}
		try {
			// One receiver is registered with three filters, so a single unregisterReceiver call
			// removes all of them.
			this.context.registerReceiver(deviceFoundReceiver,
					new IntentFilter("android.bluetooth.device.action.FOUND"));
			this.context.registerReceiver(deviceFoundReceiver,
					new IntentFilter(
							"android.bluetooth.adapter.action.DISCOVERY_STARTED"));
			this.context.registerReceiver(
					deviceFoundReceiver,
					new IntentFilter(
							"android.bluetooth.adapter.action.DISCOVERY_FINISHED"));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e(
					TAG,
					"startDiscovery-IllegalStateException--4-2-");
			return -3;
		} catch (Exception e) {
			CommLog.e(
					TAG,
					"registerReceiver-unknow Exception catched--2--");
			return -3;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		CommLog.d(TAG, "Scanning timeout=" + timeoutMs);
		long timeoutInMS = timeoutMs;
		// Short and negative timeouts are raised to the minimum, so 500 becomes 2000 ms.
		if (timeoutInMS < MIN_SCANNING_TIMETOUT) {
			timeoutInMS = MIN_SCANNING_TIMETOUT;
		}

		// Only one timeout task may be pending, otherwise an older timer could stop this new
		// search early.
		if (scanTimeoutTimer != null) {
			CommLog.d(TAG,
					"cancel mScanTimeoutTimer--1");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		scanTimeoutTimer = new Timer();
		scanTimeoutTimer.schedule(new ScanTimeoutTask(), timeoutInMS);
		if (!this.defaultAdapter.startDiscovery()) {

			CommLog.e(TAG,
					"mBluetoothAdapter.startDiscovery() failed");
			if (this.context == null) {
				CommLog.e(TAG,
						"startDiscovery()-2-sSearchDeviceContext==null");
			} else {
				try {
					this.context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(
							TAG,
							"Receiver not registered--4--");
				} catch (Exception e2) {
					CommLog.d(
							TAG,
							"--unknown Exception catched--6--");

				}
			}

			return -3;
		}
		return RESULT_OK;
	}
	private boolean setupSucceeded = false;
	private String macAddress = null;
	private int connectAttempts = 0;
	/**
	 * 0 makes the open path connect without attempting to bond.
	 */
	private short pairingDisabled = -1;
    private boolean breakOpen;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver bluetoothPairingRequest;

	/**
	 * Returns 0 when connected (also when already connected), -1 for a malformed address,
	 * RESULT_FAILED (-2) for any other failure, and -3 when setup failed after the connect wait
	 * ran out. openLock is released by hand before every return, so any new exit path must unlock
	 * it too.
	 */
	public synchronized int tryOpenDevice2(String identifiers,
			BluetoothCommParam bluetoothParam) {

        openLock.lock();

        if(connected2)
        {
            openLock.unlock();
            return 0;
        }
		CommLog.d(TAG,"tryOpenDevice(String identifiers,BluetoothCommParam bluetoothParam)") ;
		CommLog.d(TAG,"mac="+identifiers);
		CommLog.d(TAG,"commMode = MODE_MASTERSLAVE");

        // All per-attempt state is reset before the address is checked, so even a rejected address
        // clears the flags left by an earlier attempt.
        openInProgress = true;
		stopSearchDevices();
        macAddress = identifiers;
        userBreak = false;
        retryCount = 0;
        connectAttempts = 0;
        commMode = 0;
        bondState = -1;
        bondFailed = false;
        pairCondition = new ConditionVariable();
        bondAttempts = 0;
        breakOpen = false;
        connectAborted = false;
        pairing = false;
        dataLock = new ReentrantLock();
        closing2 = false;
        connectFailed = false;
        aborted = false;
        breakRequested = false;
        bondState2 = 0;
        pairResult = -1;
        resetFlag = true;
        if (scanTimeoutTimer != null) {
        	CommLog.d(TAG, "tryOpenDevice--cancel mScanTimeoutTimer--2");
        	scanTimeoutTimer.cancel();
        	scanTimeoutTimer = null;
        }
        // The frame parser and both buffers are reset together under bufferLock, so a reader
        // holding that lock never sees a new parser with stale bytes.
        synchronized(bufferLock){
            frameState = FrameField.STX;
            receiveBuffer.clear();
            sendBuffer.clear();
            frameParser2 = new FrameBuffer();
            checksum = 0x00;
        }

		// A malformed address returns -1 here, before any receiver is registered, so nothing needs
		// undoing.
		if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
			CommLog.e(TAG,"tryOpenDevice--bluetooth device is not legal,"+identifiers);
            openLock.unlock();
			return -1;
		}
		else
		{
	        // Get the local Bluetooth adapter
	        bluetoothAdapter = defaultAdapter;
	        remoteDevice = bluetoothAdapter.getRemoteDevice(identifiers);
	        connectedDevice = remoteDevice;

	        if (!bluetoothAdapter.isEnabled()) {
	        	CommLog.e(TAG,"tryOpenDevice--Bluetooth is not open,opening now!");

				final HandlerThread enableBluetoothThread = new HandlerThread("BluetoothOPThread");
				enableBluetoothThread.start();
				final Handler broadcastHandlerOP = new Handler(enableBluetoothThread.getLooper());

				try
				{
					Thread.sleep(200);
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}


				try{
					// The receiver runs on its own HandlerThread, so onReceive is still delivered
					// while this thread is blocked on enableCondition below.
					appContext.registerReceiver(adapterStateReceiver,		// openning bluetooth
							new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),null, broadcastHandlerOP);
				} catch (IllegalStateException e2) {
					e2.printStackTrace();
					CommLog.e(TAG,"tryOpenDevice--IllegalStateException--1-1-");
					enableBluetoothThread.quit();
                    openLock.unlock();
					return RESULT_FAILED;
				} catch (Exception e3) {
					e3.printStackTrace();
					CommLog.e(TAG,"tryOpenDevice--registerReceiver-unknow Exception catched--3--");
					enableBluetoothThread.quit();
                    openLock.unlock();
					return RESULT_FAILED;
				}
	        	bondSucceeded = false;
	        	if (!bluetoothAdapter.enable()) {

					CommLog.e(TAG,"tryOpenDevice--Bluetooth is opening failed !");
					try{
						appContext.unregisterReceiver(adapterStateReceiver);
					} catch (IllegalArgumentException e4) {
						CommLog.d(TAG,"tryOpenDevice--IllegalArgumentException");
					} catch (Exception e5) {
						CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--9--");
					}
					enableBluetoothThread.quit();
                    openLock.unlock();
					return RESULT_FAILED;
	        	}

				// The wait ends after 10 seconds whether or not the condition opens; the receiver
				// is then unregistered and the thread quit on every path.
				enableCondition.block(10*1000);
				enableCondition.close();
				try{
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e4) {
					CommLog.d(TAG,"tryOpenDevice--IllegalArgumentException");
				} catch (Exception e5) {
					CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--10--");
				}
				enableBluetoothThread.quit();
	        	// The open path continues only when bondSucceeded is true after the wait.
	        	if (!bondSucceeded) {
                    openLock.unlock();
	        		return RESULT_FAILED;
	        	}
	        }

	    	if (bluetoothAdapter.isDiscovering()) {
				CommLog.e(TAG,"tryOpenDevice--is discovering, cancelDisCovery");
	    		bluetoothAdapter.cancelDiscovery();
	    	}
        	// Listen for pairing requests and bond state changes
			broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			// Maximum priority puts this receiver ahead of lower-priority receivers for ordered
			// broadcasts.
			filter.setPriority(Integer.MAX_VALUE);
			try{
				appContext.registerReceiver(bluetoothPairingRequest, filter, null, broadcastHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				CommLog.e(TAG,"tryOpenDevice--IllegalStateException--2-1-");
				broadcastThread.quit();
                openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e3) {
				e3.printStackTrace();
				CommLog.e(TAG,"tryOpenDevice--registerReceiver-unknow Exception catched--4--");
				broadcastThread.quit();
                openLock.unlock();
				return RESULT_FAILED;
			}

			closeRequested = false;
			CommLog.d(TAG,"tryOpenDevice----ConnectStateReceiverRegistered="+connectReceiverRegistered);
			// connectReceiverRegistered is static and shared by every instance. Any earlier
			// aclReceiver registration is removed first; IllegalArgumentException just means none
			// existed.
			if (!connectReceiverRegistered) {
				try{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					CommLog.d(TAG,"tryOpenDevice--Receiver not registered--7--");
				} catch (Exception e2) {
					CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--11--");
				}
				connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
				connectBroadcastThread.start();
				connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
					IntentFilter filterClose = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
					filterClose.setPriority(Integer.MAX_VALUE);
					try{
						appContext.registerReceiver(aclReceiver, filterClose, null,connectBroadcastHandler);
					} catch (IllegalStateException e2) {
						e2.printStackTrace();
						CommLog.e(TAG,"tryOpenDevice--IllegalStateException--3-1-");
						broadcastThread.quit();
						try{
							appContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e3) {
							CommLog.e(TAG,"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
						} catch (Exception e4) {
							CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--12--");
						}
						connectBroadcastThread.quit();
                        openLock.unlock();
						return RESULT_FAILED;
					} catch (Exception e3) {
						e3.printStackTrace();
						CommLog.e(TAG,"tryOpenDevice--registerReceiver-unknow Exception catched--5--");
						broadcastThread.quit();
						try{
							appContext.unregisterReceiver(bluetoothPairingRequest);
						} catch (IllegalArgumentException e4) {
							CommLog.e(TAG,"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
						} catch (Exception e5) {
							CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--12--");
						}
						connectBroadcastThread.quit();
                        openLock.unlock();
						return RESULT_FAILED;
					}
				// On success aclReceiver stays registered past this method; only the failure paths
				// below unregister it.
				connectReceiverRegistered = true;
			}

			// set the bluetooth parameter.
			setTestBluetoothParameter(true, bluetoothParam.bluetoothParamNumber);
			setupSucceeded = false;

            // The setup thread is created before bonding so every branch below can start it, or
            // cancel it on failure.
            connectThread = new SetupConnectionThread(remoteDevice);

            // cancel the discovering process.
            CommLog.d(TAG,"tryOpenDevice----cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();

			CommLog.d(TAG,"phone model="+Build.MODEL);
            // When pairingDisabled is 0, bonding is skipped and the connection is attempted
            // directly.
            if (pairingDisabled == 0) {
            	CommLog.d(TAG,"tryOpenDevice--par file indicate this phone can not pair here.");
    			connectThread.setDaemon(true);
    			connectThread.start();
            } else {
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {	// 10
                	// not bonded
                	bondedLastTime = false;
                	try {
	                	boolean creatBondFailed = !BondUtils.createBond(remoteDevice.getClass(), remoteDevice);
	                	// If createBond reports failure, the connection is still attempted at
	                	// once, with no wait for pairing.
	                	if (creatBondFailed) {
							// bonding fail.
	                		CommLog.e(TAG,"tryOpenDevice--ClsUtils.createBond fail.");
			    			connectThread.setDaemon(true);
			    			connectThread.start();
	                	}
						else {
			            	// wait for BluetoothPairingRequest to complete pair the bluetooth.
							CommLog.d(TAG,"tryOpenDevice----wait pair");
				            // Waits up to 40 seconds for the pairing receiver. The condition is
				            // then dropped, so a late signal has no object to open.
				            pairCondition.block(40 * 1000);
				            pairCondition.close();
				            pairCondition = null;
				            // A bond that is still not BONDED after the wait (timeout or wrong
				            // PIN) undoes all receivers and threads and returns RESULT_FAILED
				            // without starting the setup thread.
				            if (remoteDevice.getBondState() != BluetoothDevice.BOND_BONDED) {	//12
								broadcastThread.quit();
								try{
									appContext.unregisterReceiver(bluetoothPairingRequest);
								} catch (IllegalArgumentException e) {
									CommLog.e(TAG,"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
								} catch (Exception e2) {
									CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--13--");
								}
								if (connectBroadcastThread!=null)
								{
									connectBroadcastThread.quit();
									connectBroadcastThread = null;
								} else
								{
									CommLog.d(TAG,"tryOpenDevice--broadcastThreadConnect=null");
								}
								try{
									appContext.unregisterReceiver(aclReceiver);
									connectReceiverRegistered = false;
								} catch (IllegalArgumentException e) {
									CommLog.d(TAG,"tryOpenDevice--Receiver not registered--133--");
								} catch (Exception e2) {
									CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--14--");
								}
								setCurrentState(0);

								if (this.connectThread != null) {
									connectThread.cancelSetup();

									Thread thread_temp = connectThread;
									try
									{
										thread_temp.interrupt();
									} catch (Exception e)
									{
										CommLog.d(TAG,"Exception-1-thread_temp.interrupt Exception:"+e);
									}
									connectThread = null;
								}
								try
								{
									Thread.sleep(100);
								} catch (InterruptedException e)
								{
									e.printStackTrace();
								}
				            	CommLog.e(TAG,"tryOpenDevice----pair timeout or pinCode wrong");
                                openLock.unlock();
								return	RESULT_FAILED;
				            } else {
								this.connectThread.setDaemon(true);
								this.connectThread.start();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
						CommLog.e(TAG,"tryOpenDevice--Exception e--ClsUtils.createBond fail.");
						// If createBond throws, everything is torn down only when connectThread is
						// null; otherwise the connection is attempted anyway.
						if (connectThread == null) {
							CommLog.e(TAG,"tryOpenDevice--mSetupConnectionThread=null--1--");
							broadcastThread.quit();
							try{
								appContext.unregisterReceiver(bluetoothPairingRequest);
							} catch (IllegalArgumentException e2) {
								CommLog.e(TAG,"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e4) {
								CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--13--");
							}
							if (connectBroadcastThread!=null)
							{
								connectBroadcastThread.quit();
								connectBroadcastThread = null;
							} else
							{
								CommLog.d(TAG,"tryOpenDevice--broadcastThreadConnect=null");
							}
							try{
								appContext.unregisterReceiver(aclReceiver);
								connectReceiverRegistered = false;
							} catch (IllegalArgumentException e2) {
								CommLog.d(TAG,"tryOpenDevice--Receiver not registered--133--");
							} catch (Exception e5) {
								CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--14--");
							}
							setCurrentState(0);

							if (this.connectThread != null) {
								connectThread.cancelSetup();

								Thread thread_temp = connectThread;
								try
								{
									thread_temp.interrupt();
								} catch (Exception e2)
								{
									CommLog.d(TAG,"Exception-1-thread_temp.interrupt Exception:"+e2);
								}
								connectThread = null;
							}
							try
							{
								Thread.sleep(100);
							} catch (InterruptedException e2)
							{
								e2.printStackTrace();
							}
							CommLog.e(TAG,"tryOpenDevice----mSetupConnectionThread=null,return -2");
                            openLock.unlock();
							return	RESULT_FAILED;
						}
		    			connectThread.setDaemon(true);
		    			connectThread.start();
                    }
                } else {
                	// already bonded
                    bondedLastTime = true;
                    CommLog.d(TAG,"tryOpenDevice--bonded last time, connect directly");
        			connectThread.setDaemon(true);
                    connectThread.start();
                }
            }

            // State 1 marks connecting, 0 idle, STATE_CONNECTED (2) connected.
            setCurrentState(1);
            long	startTime	= System.currentTimeMillis();
            // Waits up to 60 seconds for the setup thread. The elapsed time is kept so a
            // full-length wait can be told apart from an early failure.
            connectCondition.block(60 * 1000);
            connectCondition.close();
            long	elapseTime	= System.currentTimeMillis() - startTime;

			// The pairing receiver is needed only while connecting, so it is removed on both the
			// success and failure paths.
			broadcastThread.quit();
			try{
				appContext.unregisterReceiver(bluetoothPairingRequest);
			} catch (IllegalArgumentException e) {
				CommLog.e(TAG,"tryOpenDevice--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
			} catch (Exception e2) {
				CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--15--");
			}
			if(setupSucceeded){
				// A break requested during setup wins over a successful connection: resources are
				// closed and RESULT_FAILED is returned.
				if (breakOpen) {
					CommLog.e(TAG,"tryOpenDevice--connecting bluetooth failed,beacuse user BreakOpenProcess--1");
					closeResourceInner();
                    openLock.unlock();
					return RESULT_FAILED;
				}

				CommLog.e(TAG,"tryOpenDevice--creat CtrlThread");
				ctrlThread = new CtrlThread();
				ctrlThread.start();

				CommLog.e(TAG,"tryOpenDevice--creat UnpackDataThread");
				unpackThread = new UnpackDataThread();
				unpackThread.start();

				// The control and unpack threads get 100 ms to start before the device is reported
				// connected.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				connected2 = true;
                closing = false;
				setCurrentState(STATE_CONNECTED);
				CommLog.e(TAG,"tryOpenDevice--connecting bluetooth success");
                openLock.unlock();
				return 0;
			}
			else{
				CommLog.e(TAG,"tryOpenDevice--mSetupConnectionSuccess="+setupSucceeded);

				if (connectBroadcastThread!=null)
				{
					connectBroadcastThread.quit();
					connectBroadcastThread = null;
				} else
				{
					CommLog.d(TAG,"tryOpenDevice--broadcastThreadConnect=null");
				}
				try{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered = false;
				} catch (IllegalArgumentException e) {
					CommLog.d(TAG,"tryOpenDevice--Receiver not registered--133--");
				} catch (Exception e2) {
					CommLog.d(TAG,"tryOpenDevice----unknown Exception catched--16--");
				}

				connectFailed = true;
				setCurrentState(0);

                if (connectThread != null) {

					// cancel the setup in the background and wait at most 10 seconds for it
					new Thread()
					{
						@Override
						public void run()
						{
							connectThread.cancelSetup();
							timeoutCondition.open();
						}
					}.start();

                    timeoutCondition.block(10*1000);
                    timeoutCondition.close();
					Thread thread_temp = connectThread;
					try
					{
						thread_temp.interrupt();
					} catch (Exception e)
					{
						CommLog.d(TAG,"Exception-1-thread_temp.interrupt Exception:"+e);
					}
					connectThread = null;
                }
				try
				{
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				CommLog.e(TAG,"tryOpenDevice--connecting bluetooth failed");
                openLock.unlock();
				// A timed-out 60000 ms wait measures just over 60000 ms; the 59000 ms threshold
				// allows for timer slack. For example, 60004 ms elapsed returns -3, while 3500 ms
				// elapsed returns -2.
				if (elapseTime>59000)
				{
					return -3;
				}
				return RESULT_FAILED;
			}
		}
	}

    private enum ProcessState {
        NOTSTART,
        START,
        FINISHED
    }


    /**
     * tryOpenDevice
     *
     * @param identifiers     蓝牙设备MAC标识符
     * @param bluetoothParam 蓝牙参数
     * @param cb 更新界面回调对象
     * @param communicationMode 通信模式
     * @return int 0:成功 -1:MAC地址非法 -2:连接失败 -3:通信模式错误或连接超时
     */
    public int openDevice3(String identifiers,//输入 mac
                           BluetoothCommParam bluetoothParam,
                           CommunicationCallBack cb,
                           CommunicationMode communicationMode) {
        long time_used;
        synchronized (this)
        {
            openLock.lock();
            // An already open link returns 0 at once. Callback, mode and MAC from this call are
            // ignored.
            if (connected2)
            {
                openLock.unlock();
                return RESULT_OK;
            }

            String tag = "BluetoothCommManager";

            CommLog.d(tag, "tryOpenDevice(identifiers,bluetoothParam,cb,mode)");
            CommLog.d(tag, "mac=" + identifiers);
            // Only MODE_DUPLEX (commMode 1) and MASTERSLAVE (commMode 0) are accepted. Any other
            // mode returns -3 before any state is reset.
            if (communicationMode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                CommLog.d(tag, "tryOpenDevice with callback--CommunicationMode=MODE_DUPLEX");
            } else if (communicationMode == CommunicationMode.MODE_MASTERSLAVE) {
                commMode = 0;
                CommLog.d(
                        tag,
                        "tryOpenDevice with callback--CommunicationMode=MODE_MASTERSLAVE");
            } else {
                CommLog.d(tag, "tryOpenDevice with callback--CommunicationMode error");
                openLock.unlock();
                return -3;
            }
            openInProgress = true;
            stopSearchDevices();

            this.macAddress = identifiers;
            this.callback = cb;
            userBreak = false;
            this.retryCount = 0;
            this.connectAttempts = 0;

            this.bondState = -1;
            this.bondFailed = false;
            pairCondition = new ConditionVariable();    //配对的等待信号量（用锁的方式来等待和唤醒）

            bondAttempts = 0;
            this.breakOpen = false;
            connectAborted = false;
            this.pairing = false;
            this.dataLock = new ReentrantLock();
            closing2 = false;
            connectFailed = false;
            aborted = false;
            breakRequested = false;
            bondState2 = 0;

            pairResult = -1;            //配对结果
            resetFlag = true;
            // Cancelling the scan timer keeps it from firing while the open is in progress.
            if (scanTimeoutTimer != null) {
                CommLog.d(tag,
                        "tryOpenDevice with callback--cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }
            //清空buffer，设置初始化状态为头
            synchronized (bufferLock) {
                frameState = FrameField.STX;
                receiveBuffer.clear();
                sendBuffer.clear();
                frameParser2 = new FrameBuffer();
                checksum = 0;
            }
            BluetoothDevice remoteDevice;
            // An invalid MAC returns -1 (RESULT_ERROR) before any receiver, thread or adapter
            // state is touched.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers))
            {
                CommLog.e(tag, "tryOpenDevice with callback--bluetooth device is not legal,"+ identifiers);
                openLock.unlock();
                return RESULT_ERROR;
            }
            else
            {
                bluetoothAdapter = this.defaultAdapter;	//用来实现"是否打开蓝牙设备的判断"操作
                remoteDevice = bluetoothAdapter.getRemoteDevice(identifiers);
                this.remoteDevice = remoteDevice;
                // connectedDevice is static, so it holds the device of the most recent open across
                // all instances.
                connectedDevice = remoteDevice;
            }
            //判断蓝牙是否已打开，未打开则先打开
            if (!bluetoothAdapter.isEnabled())
            {
                CommLog.e(tag, "tryOpenDevice with callback--Bluetooth is not open,opening now!");

                HandlerThread bluetoothHandlerThread = new HandlerThread("BluetoothOPThread");
                bluetoothHandlerThread.start();
                Handler bluetoothHandler = new Handler(bluetoothHandlerThread.getLooper());

                // 注册接收器之前先小睡200ms
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    appContext.registerReceiver(adapterStateReceiver,
                            new IntentFilter(
                                    BluetoothAdapter.ACTION_STATE_CHANGED), null,
                            bluetoothHandler);
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--1-5-");
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--15--");
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                bondSucceeded = false;
                boolean BTon = bluetoothAdapter.enable();//打开设备，设备会同时监听蓝牙状态的开关变化通知
                if (!BTon)
                {
                    CommLog.e(tag, "tryOpenDevice with callback--Bluetooth is opening failed !");
                    try
                    {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    }
                    catch (IllegalArgumentException e)
                    {
                        CommLog.d(tag, "tryOpenDevice with callback--IllegalArgumentException");
                    }
                    catch (Exception e)
                    {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--41--");
                    }
                    bluetoothHandlerThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                // Waits up to 10 s for the adapter to turn on. close() re-arms the condition so a
                // later open blocks again instead of passing straight through.
                enableCondition.block(10000);
                enableCondition.close();

                try
                {
                    appContext.unregisterReceiver(adapterStateReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    CommLog.d(tag, "tryOpenDevice with callback--IllegalArgumentException");
                }
                catch (Exception e)
                {
                    CommLog.d(
                            tag,
                            "tryOpenDevice with callback--unknown Exception catched--42--");
                }
                bluetoothHandlerThread.quit();
                // Whether enabling counts as a success is decided by bondSucceeded, not by
                // isEnabled(). The receiver is already unregistered and its thread quit before
                // this check.
                if (!bondSucceeded)
                {
                    openLock.unlock();
                    return RESULT_FAILED;
                }

            }
            // Android advises cancelling discovery before connecting, since an ongoing inquiry
            // slows the connection. It is cancelled again just before the connect thread is
            // created.
            if (bluetoothAdapter.isDiscovering())
            {
                CommLog.e(tag, "tryOpenDevice with callback--is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }

            // Receivers are registered with handlers on their own HandlerThreads, so onReceive
            // runs there. This lets broadcasts still open the condition variables while this
            // thread is blocked in block(), even when the caller is the main thread.
            broadcastThread = new HandlerThread(
                    "landirobertbluetoothmangerbroadcastthread");//开启一个新线程
            broadcastThread.start();
            broadcastHandler = new Handler(broadcastThread.getLooper());

            IntentFilter bluetoothPairingRequest = new IntentFilter();
            bluetoothPairingRequest
                    .addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            bluetoothPairingRequest
                    .addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

            // 配对的消息拦截receiver,此处receiver的级别最高
            bluetoothPairingRequest.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(pairingReceiver,
                        bluetoothPairingRequest, null, broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--2-5-");
                broadcastThread.quit();//停止这个子线程
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--16--");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            closeRequested = false;

            CommLog.d(tag,
                        "tryOpenDevice with callback--ConnectStateReceiverRegistered="
                                + connectReceiverRegistered);

            // connectReceiverRegistered is static and shared by every instance, so the ACL
            // receiver and its thread are set up only once across managers. The unregister first
            // removes any earlier registration of aclReceiver. If none exists, the
            // IllegalArgumentException is expected and only logged.
            if (!connectReceiverRegistered)
            {
                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e1) {
                    CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--8--");
                } catch (Exception ex) {
                    CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--43--");
                }

                connectBroadcastThread = new HandlerThread(
                        "landibluetoothmangerbroadcastthreadconnect");
                connectBroadcastThread.start();
                connectBroadcastHandler = new Handler(
                        connectBroadcastThread.getLooper());

                IntentFilter connectStateRequest = new IntentFilter();
                connectStateRequest
                        .addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                connectStateRequest
                        .setPriority(Integer.MAX_VALUE);
                try {
                    appContext.registerReceiver(aclReceiver, connectStateRequest,
                            null, connectBroadcastHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--IllegalStateException--3-5-");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException pairReceiverEx) {
                        CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception exception) {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    // Same value as RESULT_FAILED. Both receivers and both threads registered so
                    // far are released before returning.
                    return -2;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e(tag, "tryOpenDevice with callback--registerReceiver-unknow Exception catched--17--");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException pairReceiverEx) {
                        CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception exception) {
                        CommLog.d(
                                tag,
                                "tryOpenDevice with callback--unknown Exception catched--44--");
                    }
                    connectBroadcastThread.quit();
                    openLock.unlock();
                    return -2;
                }

                // The flag is set only after registration succeeded. Both failure paths above
                // return before reaching this line, so the flag stays false.
                connectReceiverRegistered = true;
            }

            CommLog.d(
                    tag,
                    "user indicate para:RfCommMethod="
                            + bluetoothParam.XCP_getRfCommMethod()
                            + ",SleepTime="
                            + bluetoothParam.XCP_getSleepTime()
                            + ",NeedPair="
                            + bluetoothParam.XCP_getNeedPair());
            this.setTestBluetoothParameter(true,
                    new BluetoothCommParam(
                            bluetoothParam.XCP_getRfCommMethod(),
                            bluetoothParam.XCP_getSleepTime(),
                            bluetoothParam.XCP_getNeedPair())
                            .bluetoothParamNumber);

            setupSucceeded = false;//这里在第一次连接前先将setupSucceeded置否
            connectThread = new SetupConnectionThread(
                    remoteDevice);//新建连接线程
            //配对之前先取消搜索
            CommLog.d(tag, "tryOpenDevice with callback----cancelDiscovery");
            bluetoothAdapter.cancelDiscovery();

            CommLog.d(tag, "phone model=" + Build.MODEL);


            // pairingDisabled starts at -1, so pairing is attempted unless the value has been set
            // to exactly 0.
            if (pairingDisabled == 0)//参数指示本机型不在此处配对
            {
                CommLog.d(tag,"tryOpenDevice with callback--par file indicate this phone can not pair here.");
                // The connect thread is a daemon so it does not keep the process alive.
                // setCurrentState(1) marks the connecting phase, 0 marks failure and
                // STATE_CONNECTED (2) marks an open link.
                connectThread.setDaemon(true);
                connectThread.start();
                setCurrentState(1);
            }
            else
            {
                // Only devices in BOND_NONE go through createBond. BOND_BONDING and BOND_BONDED
                // both take the direct-connect branch below.
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE)
                {
                    bondedLastTime = false;

                    try {
                        boolean isBond = ClsUtils.createBond(remoteDevice.getClass(), remoteDevice);
                        if (!isBond)
                        {
                            //配对调用失败，先把连接线程跑起来，由连接线程报出各自错误码
                            CommLog.e(tag, "tryOpenDevice with callback--ClsUtils.createBond fail.");
                            connectThread.setDaemon(true);
                            connectThread.start();
                        }
                        else {
                            CommLog.d(tag, "tryOpenDevice with callback--wait pair");
                            // Waits up to 40 s for the pairing receiver. pairCondition is nulled
                            // after the wait, so it is only usable during this window.
                            boolean blockRet = pairCondition.block(40000);
                            pairCondition.close();
                            pairCondition = null;

                            // The bond state is read again instead of relying on blockRet, because
                            // the condition can open without a bond having formed.
                            if (remoteDevice.getBondState()== BluetoothDevice.BOND_BONDED) {

                                connectThread.setDaemon(true);
                                connectThread.start();
                            } else {
                                CommLog.logPairing(tag, "pairing=" +this.pairing +",block ret=" + blockRet + ",creabBondCount=" + bondAttempts);

                                // ConditionVariable.block returns false only on timeout. If no
                                // pairing was seen and the 40 s wait simply ran out, pairResult
                                // becomes 0 and the connect thread is still started, leaving it to
                                // report its own error.
                                if ((!this.pairing) && (!blockRet)) {
                                    pairResult = 0;

                                    connectThread.setDaemon(true);
                                    connectThread.start();
                                }
                                else {

                                    // A pairing that started but did not bond, or fewer than 6
                                    // createBond attempts, ends the open with -2 after full
                                    // teardown. Only when neither holds (no pairing, condition
                                    // opened, at least 6 attempts) does the connect go ahead
                                    // unbonded.
                                    if (this.pairing || bondAttempts < 6) {

                                        // This teardown quits the broadcast threads and
                                        // unregisters both receivers before returning.
                                        // connectReceiverRegistered goes back to false so the next
                                        // open registers the ACL receiver again.
                                        broadcastThread.quit();//停止这个子线程
                                        try {
                                            appContext.unregisterReceiver(pairingReceiver);
                                        } catch (IllegalArgumentException pairReceiverEx) {
                                            CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                        } catch (Exception exception) {
                                            CommLog.d(
                                                    tag,
                                                    "tryOpenDevice with callback--unknown Exception catched--45--");
                                        }

                                        if (connectBroadcastThread != null) {
                                            connectBroadcastThread.quit();
                                            connectBroadcastThread = null;
                                        } else {
                                            CommLog.d(tag,
                                                    "tryOpenDevice with callback--broadcastThreadConnect=null");
                                        }

                                        try {
                                            appContext.unregisterReceiver(aclReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException recerEx) {
                                            CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                                        } catch (Exception ex) {
                                            CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--46--");
                                        }
                                        setCurrentState(0);
                                        if (connectThread != null)
                                        {
                                            connectThread.cancelSetup();

                                            Thread thread_temp = connectThread;
                                            try {
                                                thread_temp.interrupt();
                                            } catch (Exception e) {
                                                CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + e);
                                            }
                                            connectThread = null;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        CommLog.e(tag, "tryOpenDevice with callback--pair timeout or pinCode wrong");
                                        openLock.unlock();
                                        return RESULT_FAILED;
                                    } else {
                                        pairResult = 0;

                                        connectThread.setDaemon(true);
                                        connectThread.start();
                                    }
                                }
                            }
                        }

                        setCurrentState(1);
                        }
                    catch (Exception e) {
                        e.printStackTrace();
                        CommLog.e(tag, "tryOpenDevice with callback--Exception e--ClsUtils.createBond fail.");

                        if (connectThread != null) {
                            //配对调用异常，先把连接线程跑起来，由连接线程报出各自错误码
                            connectThread.setDaemon(true);
                            connectThread.start();
                            setCurrentState(1);
                        } else {
                            CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionThread=null--5--");

                            broadcastThread.quit();//停止这个子线程
                            try {
                                appContext.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException pairReceiverEx) {
                                CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception exception) {
                                CommLog.d(
                                        tag,
                                        "tryOpenDevice with callback--unknown Exception catched--45--");
                            }

                            if (connectBroadcastThread != null) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                CommLog.d(tag,
                                        "tryOpenDevice with callback--broadcastThreadConnect=null");
                            }

                            try {
                                appContext.unregisterReceiver(aclReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException recerEx) {
                                CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                            } catch (Exception ex) {
                                CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--46--");
                            }
                            setCurrentState(0);
                            if (connectThread != null)
                            {
                                connectThread.cancelSetup();

                                Thread thread_temp = connectThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception ex) {
                                    CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + ex);
                                }
                                connectThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionThread=null,return -2");
                            openLock.unlock();
                            return -2;
                        }
                    }

                }
                else
                {
                    bondedLastTime = true;
                    CommLog.d(tag, "tryOpenDevice with callback--bonded last time, connect directly");
                    connectThread.setDaemon(true);
                    connectThread.start();
                    setCurrentState(1);
                }


            }


            long time_start = System.currentTimeMillis();
            // setupSucceeded was cleared before the connect thread started, so only a true value
            // seen after this wait counts as success. close() re-arms the condition for the next
            // open.
            connectCondition.block(60000);//等待连接线程的结果，最多60秒
            connectCondition.close();
            time_used = System.currentTimeMillis() - time_start;

            // The pairing receiver is removed on both the success and failure paths once the
            // connect wait ends. The ACL receiver stays registered only on success.
            broadcastThread.quit();//停止这个子线程
            try {
                appContext.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException pairReceiverEx) {
                CommLog.e(tag, "tryOpenDevice with callback--unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception exception) {
                CommLog.d(
                        tag,
                        "tryOpenDevice with callback--unknown Exception catched--47--");
            }

            if (setupSucceeded)
            {
                // A break request during the wait wins over a completed setup. Resources are
                // closed and -2 is returned even though the link came up.
                if (breakOpen)
                {
                    CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth failed,beacuse user BreakOpenProcess--5");

                    closeResourceInner();
                    openLock.unlock();
                    return RESULT_FAILED;
                }



                CommLog.e(tag, "tryOpenDevice with callback--creat CtrlThread");
                ctrlThread = new CtrlThread();
                ctrlThread.start();

                CommLog.e(tag, "tryOpenDevice with callback--creat UnpackDataThread");
                unpackThread = new UnpackDataThread();
                unpackThread.start();

                // 等待线程就位
                try {
                    // connected2 is set only after CtrlThread and UnpackDataThread have started
                    // and had 100 ms to run. The early return at the top therefore never reports a
                    // half-started link as open.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                connected2 = true;
                closing = false;
                setCurrentState(STATE_CONNECTED);
                CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth success");
                openLock.unlock();
                return RESULT_OK;
            } else {
                CommLog.e(tag, "tryOpenDevice with callback--mSetupConnectionSuccess=" + setupSucceeded);

                if (connectBroadcastThread != null) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else {
                    CommLog.d(tag, "tryOpenDevice with callback--broadcastThreadConnect=null");
                }

                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException recerEx) {
                    CommLog.d(tag, "tryOpenDevice with callback--Receiver not registered--133--");
                } catch (Exception ex) {
                    CommLog.d(tag, "tryOpenDevice with callback--unknown Exception catched--48--");
                }

                // On failure the ACL receiver and its thread are released and
                // connectReceiverRegistered is cleared, leaving no registration behind for a later
                // open.
                connectFailed = true;
                setCurrentState(0);
                if (connectThread != null)
                {
                    // 在新线程中取消连接，最多等待10秒
                    new Thread()
                    {
                        public void run()
                        {
                            connectThread.cancelSetup();
                            timeoutCondition.open();
                        }
                    }.start();
                    timeoutCondition.block(10000);
                    timeoutCondition.close();

                    Thread thread_temp = connectThread;

                    try {
                        thread_temp.interrupt();
                    } catch (Exception ex) {
                        CommLog.d(tag, "Exception-1-thread_temp.interrupt Exception:" + ex);
                    }
                    connectThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                CommLog.e(tag, "tryOpenDevice with callback--connecting bluetooth failed");
                openLock.unlock();
            }
        }

        // The connect wait is capped at 60000 ms, so a wait longer than 59000 ms is reported as a
        // timeout (-3) rather than a plain failure. For example, a wait of 59500 ms returns -3 and
        // one of 3000 ms returns -2. Paths that return earlier never reach this check.
        if (time_used > 59000)
            return -3;
        return RESULT_FAILED;


    }
	public static final int CODE_11 = 11;
	public static final int CODE_8 = 8;
	public static final int CODE_2 = 2;

	private int retryCount3 = 0;
	/* 当前帧的长度与帧号 */
	private short calibrateCode;
	private int calibrateStep;

	// Parses received bytes frame by frame: STX, type, number, length, data, LRC, ETX
	public void unpackFrame(byte[] data, int received) throws BluetoothProtocolException
	{
		// Parser state, the partial payload and the running checksum live in fields, so a frame
		// split across calls resumes where the last call stopped; bytes from a later frame stay
		// queued for the next loop pass.
		synchronized (bufferLock) {
			for (int i = 0; i < received; ++i) {
				receiveBuffer.add(data[i]);
			}
			CommLog.d("BluetoothCommManager", "UnPackBluetoothFrame, rawDataList.size=" + receiveBuffer.size()
					+ ",curUnpackState=" + frameState);
			while (receiveBuffer.size() != 0) {
				switch (frameState) {
				case STX:
					CommLog.d("BluetoothCommManager", "STX");
					if (receiveBuffer.get(0).byteValue() != 2) {
						String error_msg = "STX is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-1);
						throw error;
					}
					frameParser2.setStx(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMETYPE;
					break;
				case FRAMETYPE:
					CommLog.d("BluetoothCommManager", "FRAMETYPE");
					CommLog.d("BluetoothCommManager", "FRAMETYPE=" + receiveBuffer.get(0));
					if ((receiveBuffer.get(0).byteValue() != 80)
							&& (receiveBuffer.get(0).byteValue() != 83)
							&& (receiveBuffer.get(0).byteValue() != 65)
							&& (receiveBuffer.get(0).byteValue() != 78)
							&& (receiveBuffer.get(0).byteValue() != 77)
							&& (receiveBuffer.get(0).byteValue() != 68)
							&& (receiveBuffer.get(0).byteValue() != 67)) {
						String error_msg = "FrameType is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-3);
						throw error;
					
					}
					// The checksum is an XOR over type, number, length and data bytes, with STX
					// and ETX excluded. For example, type 0x50, number 0x0001, length 0x0001 and
					// data 0x10 give 0x40.
					checksum ^= receiveBuffer.get(0);
					frameParser2.setFrameType(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMENUMBER_HI;
					break;
				case FRAMENUMBER_HI:
					CommLog.d("BluetoothCommManager","FRAMENUMBER_HI,FRAMENUMBER_HI=" + (receiveBuffer.get(0) & 0xFF));
					checksum ^= receiveBuffer.get(0);
					calibrateStep = 0;
				    // Masking with 0xFF00 drops the sign extension of a negative byte. For
				    // example, high byte 0x81 and low byte 0x02 give frame number 33026.
				    calibrateStep = (receiveBuffer.get(0) << 8) & 0xFF00;
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMENUMBER_LO;
					break;
				case FRAMENUMBER_LO:
					CommLog.d("BluetoothCommManager","FRAMENUMBER_LO,FRAMENUMBER_LO=" + (receiveBuffer.get(0) & 0xFF));

                    calibrateStep |= receiveBuffer.get(0) & 0xFF;

					CommLog.d("BluetoothCommManager", "RcvFrameNumber=" + calibrateStep);
					checksum ^= receiveBuffer.get(0);
					receiveBuffer.remove(0);
					frameParser2.setFrameNumber(calibrateStep);
					frameState = FrameField.FRAMELENGTH_HI;
					break;
				case FRAMELENGTH_HI:
					CommLog.d("BluetoothCommManager", "FRAMELENGTH_HI");
					checksum ^= receiveBuffer.get(0);
					calibrateCode = 0;
					// The length is a signed short, so a high byte of 0x80 or more makes it
					// negative and the check below rejects it.
					calibrateCode = (short)(receiveBuffer.get(0) << 8);
					receiveBuffer.remove(0);
					frameState = FrameField.FRAMELENGTH_LO;
					break;
				case FRAMELENGTH_LO:
					CommLog.d("BluetoothCommManager", "FRAMELENGTH_LO");
					calibrateCode |= receiveBuffer.get(0) & 0xFF;
					CommLog.d("BluetoothCommManager", "frameLength=" + calibrateCode);
					if (calibrateCode < 0
							|| calibrateCode > 65534) {
						String error_msg = "FrameLength is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						error.setErrorCode(-2);
						throw error;
					}
					// The low length byte enters the checksum only after the range check passes.
					checksum ^= receiveBuffer.get(0);
					receiveBuffer.remove(0);
					frameParser2.setFrameLength(calibrateCode);
					frameState = FrameField.FRAMEDATA;
					break;
				case FRAMEDATA:
					// Takes at most one byte per pass. When the buffer runs dry mid-payload, the
					// loop ends and the next call continues filling. A zero length goes straight
					// to the LRC state.
					if (sendBuffer.size() < frameParser2.getDataLength()) {
						checksum ^= receiveBuffer.get(0);
						sendBuffer.add(receiveBuffer.get(0));
						receiveBuffer.remove(0);
					}
					if (sendBuffer.size() == frameParser2.getDataLength()) {
						CommLog.d("BluetoothCommManager", "FRAMEDATA--read all data="
								+ sendBuffer.size());
						frameParser2.setData(sendBuffer);
						frameState = FrameField.FRAMELRC;
					} else {
						continue;
					}
					break;
				case FRAMELRC:
					CommLog.d("BluetoothCommManager", "FRAMELRC");
					byte temp = receiveBuffer.get(0);
					receiveBuffer.remove(0);
					int calcLRC = checksum & 0xFF;
					int compareLRC = temp & 0xFF;

					CommLog.d("BluetoothCommManager", " calcLRC:" + calcLRC
							+ " compareLRC:" + compareLRC);
					// Of all the frame errors, only an LRC mismatch also sets the aborted flag
					// under openLock.
					if (checksum == temp) {
						frameParser2.setLrc(temp);
					} else {
						String error_msg = "FrameLRC is wrong! calcLRC:" +
								(checksum & 0xFF)
								+ " compareLRC:"+compareLRC;
						BluetoothProtocolException error =
								new BluetoothProtocolException(error_msg);
						openLock.lock();
						aborted = true;
						openLock.unlock();
						error.setErrorCode(-4);
						throw error;
					}
					frameState = FrameField.FRAMEETX;
					// The checksum is cleared here, before the ETX check, so the next frame starts
					// from zero even when ETX is wrong.
					checksum = (byte)0;
					break;
				case FRAMEETX:
					CommLog.d("BluetoothCommManager", "FRAMEETX");
					if (receiveBuffer.get(0).byteValue() != 3) {
						String error_msg = "ETX is wrong!";
						CommLog.d("BluetoothCommManager", error_msg);
						BluetoothProtocolException error
								= new BluetoothProtocolException(error_msg);
						error.setErrorCode(-5);
						throw error;
					}
					frameParser2.setEtx(receiveBuffer.get(0));
					receiveBuffer.remove(0);
					CommLog.d("BluetoothCommManager", "rawDataList size="
							+ receiveBuffer.size());
					// The payload is copied because sendBuffer is cleared and reused for the next
					// frame while the posted frame is still being handled.
					ArrayList<Byte> tempList = new ArrayList<Byte>();
					for (int i = 0; i < sendBuffer.size(); ++i) {
						tempList.add(sendBuffer.get(i));
					}
					BluetoothFrame btFrame = new BluetoothFrame(
							frameParser2.getFrameType(), tempList);
					btFrame.setFrameNumber(frameParser2.getFrameNumber());

					sendBuffer.clear(); // clean the buffer list
					frameState = FrameField.STX;
					frameParser2 = new FrameBuffer();
					// send result to calling thread
					openLock.lock();
					if(ackHandler != null) {
						if(getDownloadStep() == 2)
						{
							setCurrentState(4);
							breakRequested = true;
						}

						CommLog.d("BluetoothCommManager", "UnPackBluetoothFrame-send data handle event");
						Message tempMsg = ackHandler.obtainMessage();
						// arg1 0 carries a received frame; the ack timeout task posts arg1 5
						// instead.
						tempMsg.arg1 = 0;
						tempMsg.obj = btFrame;
						tempMsg.sendToTarget();
					}

					openLock.unlock();
					break; //end of case FRAMEETX
				default:
					break;
				}

			}
		}
	}

	@Override
	public void breakOpenProcess() {
		CommLog.d("BluetoothCommManager", "breakOpenProcess");
		breakOpen = true;
	}

	/**
	 * Runs under both the object monitor and openLock. It returns at once when connected2 is
	 * false.
	 */
	public synchronized void closeDevice2(boolean params) {
		openLock.lock();

		if(!connected2)
		{
			CommLog.d("BluetoothCommManager", "closeDevice(boolean needShutDown)--not open");
			openLock.unlock();
			return;
		}

		CommLog.e("BluetoothCommManager", "closing device");
		closing2 = true;
		closeRequested = true;

		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		userBreak = false;

		closeCondition.open();
		if (params) {
			if(bondRequested)
			{
				bondRequested = false;
			}
			setCurrentState(6);
			closing = true;
			retryCount3 = 0;
			BluetoothFrame btFrame = new BluetoothFrame((byte) 83, null);

			ackTimeout = 1000;
			if(ackTimer!=null )
			{
				ackTimer.cancel();
  				ackTimer = null;
			}
			ackTimer = new Timer();
			// The timer posts an ack-timeout event after ackTimeout ms, so the handler gets an
			// event even if the device never answers the frame below.
			ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
			//get lock and waiting for msg back

			exchangeData2(btFrame); //SendDataToDevice

			// openLock must be released while blocking, because unpackFrame and WaitAckTimeoutTask
			// both take it before posting to ackHandler; holding it here would stop either from
			// delivering.
			openLock.unlock();
			ackCondition.block();
			// Re-arms the condition for the next exchange.
			ackCondition.close();
			openLock.lock();
		}

		// Timers are cancelled before the handlers are quit, and openLock is held, so no timer
		// task can post to a handler that is being torn down.
		if(exchangeTimer != null)
		{
			exchangeTimer.cancel();
			exchangeTimer = null;
		}

		if(ackTimer != null)
		{
			ackTimer.cancel();
			ackTimer = null;
		}

		if(ackHandler != null)
		{
			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}
			if(commandHandler != null)
			{
				commandHandler.removeMessages(0);
				commandHandler.getLooper().quit();
				commandHandler = null;
				unpackThread = null;
			}

		if (connectThread != null) {
			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
				try {
					thread_temp.interrupt();
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
				}
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		long tempTime1 = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager", "close--wait ACL disconnect broadcast");
		// Waits up to 3000 ms for the ACL disconnect broadcast, or only 500 ms when the caller
		// asked not to wait for it.
		if(!closeNoWaitAclDisconnectBroadcast) {
			aclDisconnectCondition.block(3000);
		}
		else {
			aclDisconnectCondition.block(500);
		}
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Re-arms the static condition so the next close waits for a fresh broadcast.
		aclDisconnectCondition.close();
		if(connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
		}

		CommLog.d("BluetoothCommManager", "closeResource()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);
		if (connectReceiverRegistered) {
			String unknownExceptionMsg = "--unknown Exception catched--56--";
			try {
				// If this throws, connectReceiverRegistered stays true.
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				unknownExceptionMsg = "Receiver not registered--13--";
				CommLog.d("BluetoothCommManager", unknownExceptionMsg);
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", unknownExceptionMsg);
			}

		}
		connected3 = false;
		resetConnectState();
		if(downloadFlag == true) {
			CommLog.e("BluetoothCommManager", "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// Wakes any thread blocked on a download, which then sees DOWNLOAD_END.
			downloadCondition.open();
		}
		commMode = -1;

		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if(scanTimeoutTimer != null) {
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--8");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		
		long tempTime2 = System.currentTimeMillis();
		CommLog.d("BluetoothCommManager", "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1 + ",tempTime2-tempTime1=" +
				(tempTime2 - tempTime1));
		// In the normal waiting mode, a close that took under 2000 ms is padded by another 1000
		// ms.
		if((closeNoWaitAclDisconnectBroadcast == false)&&((tempTime2 - tempTime1) < 2000)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The no-wait mode applies to a single close only.
		closeNoWaitAclDisconnectBroadcast = false;
		
		dataLock = null;
		openLock.unlock();
		CommLog.d("BluetoothCommManager", "closing device end");
	}

	public static final int CONN_MODE_NONE = -1;
	public static final int CONN_MODE_DOWNLOAD = 2;

	private enum RunState {
		NOTSTART, START, FINISHED
	}
	private String calibrateResult;
	private double calibrateProgress;
	private double calibrateOffset;
	private boolean calibrateStopped;
	/**
	 * Completion codes are 0 for success with the working parameter, -1 for a null address, -2
	 * when already calibrating, -3 when every parameter failed and -4 when stopped.
	 */
	@Override
	public boolean calibrateCommParameter(final String macAddress,
			final CalibrateParamCallback cpcb) {
		CommLog.d(TAG, "calibrateCommParameter begin!!");

		calibrateCallback = cpcb;
		if (macAddress == null) {
			if (cpcb != null) {
				CommLog.d(TAG, "calibrateCommParameter--identifiers==null");
				calibrateResult = "identifiers==null";
				// Callbacks run on their own threads so the caller returns first. Reports sent
				// from different threads have no guaranteed order.
				new Thread() {
					public void run() {
						calibrateCallback.onInformation("identifiers==null");
						calibrateCallback
								.onComplete(-1,null);
					}
				}.start();
			}
			calibrating = false;
			return false;
		} else if (calibrating) {
			if (cpcb != null) {
				CommLog
						.d(TAG,
								"calibrateCommParameter--is Calibrating now, can't calibrate again!");
				calibrateResult = "is Calibrating now, can't calibrate again!";
				new Thread() {
					public void run() {
						calibrateCallback.onInformation("is Calibrating now, can't calibrate again!");
						calibrateCallback
								.onComplete(-2,null);
					}
				}.start();
			}
			return false;
		}
		calibrating = true;
		calibrateStopped = false;
		double tempProgress = 0;
		double tempOffset = 0;
		// tempOffset ends as 78, the denominator of every progress report.
		for (int tempI = 0; tempI <= 12; tempI++) {
			tempOffset += tempI;
		}
		// Index 0 tries the default parameters and 1 to 12 the numbered ones. The first index that
		// opens wins, so up to 13 attempts of at least 3 s each block the calling thread.
		for (int idx = 0; idx <= 12; idx++)// 0:default;1~12:nodefault
		{
			// 检查stopCalibrate()是否被调用了
			if (calibrateStopped) {
				CommLog
						.d(TAG,
								"calibrateCommParameter--exit beacuse stopCalibrate()");

				if (cpcb != null) {
					calibrateResult = "stopCalibrate successful";
					new Thread() {
						public void run() {
							calibrateCallback.onInformation("stopCalibrate successful");
							calibrateCallback
									.onComplete(-4,null);
						}
					}.start();
				}
				calibrating = false;
				return false;
			}
			calibrateParam = new BluetoothCommParam((short) (idx + 0));
			CommLog
					.d(
							TAG,
							"calibrateCommParameter--try use PARAMETER_NUMBER_"
									+ calibrateParam.getBluetoothParamNumber());
			tempProgress = tempProgress + idx;
			if (cpcb != null) {

				if (idx == 0) {
					calibrateResult = "try use PARAMETER_NUMBER_DEFAULT to open";

				} else {
					calibrateResult = ("try use PARAMETER_NUMBER_"
							+ calibrateParam.getBluetoothParamNumber() + " to open");
				}

				final String s = calibrateResult;
				calibrateProgress = tempProgress;
				calibrateOffset = tempOffset;
				new Thread() {
					public void run() {
						calibrateCallback.onInformation(s);
						// Progress is the running sum 0+1+...+idx over the total 0+1+...+12 = 78,
						// so it is about 7.7% at idx 3 and exactly 100% at idx 12.
						calibrateCallback.onProgress((100 * calibrateProgress / calibrateOffset));
					}
				}.start();
			}

			// Each attempt starts from a closed link and, below, an unpaired device, so the
			// previous parameter set cannot carry over.
			closeResource();

			// 取消蓝牙配对.
			String temp_str = "";
			BluetoothDevice btDevice = defaultAdapter
					.getRemoteDevice(macAddress);
			if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				try {
					boolean b1 = BondUtils.removeBond(btDevice.getClass(), btDevice);
					if (b1) {
						temp_str = "cancel pair Success";
					} else {
						temp_str = "cancel pair failed";
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					temp_str = "cancel pair Exception";
				}
			} else {
				temp_str = "not paired";
			}
			CommLog.d(TAG, temp_str);

			try {
				// Gives the unpairing time to settle before the next open. This delay dominates
				// the calibration time.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (tryOpenDevice2(macAddress,
					calibrateParam
					) == RESULT_OK) {
				CommLog
						.d(
								TAG,
								"calibrateCommParameter--PARAMETER_NUMBER_"
										+calibrateParam.getBluetoothParamNumber()
										+ " is ok");
				closeResource();

				if (cpcb != null) {
					if (idx == 0) {
						// For the default index, the reported parameter is rebuilt from the three
						// stored defaults in first, third, second order. Keep that order in step
						// with the constructor.
						calibrateParam = new BluetoothCommParam(defaultParamFirst,defaultParamThird,defaultParamSecond);
						calibrateResult = "PARAMETER_NUMBER_DEFAULT is ok";

					} else {
						calibrateResult = "PARAMETER_NUMBER_"
								+calibrateParam.getBluetoothParamNumber()
								+ " is ok";
					}
					final String calibrateDataOK = calibrateResult;
					new Thread() {
						public void run() {
							calibrateCallback.onInformation(calibrateDataOK);
							calibrateCallback.onProgress(100);// 置为100%
							CommParameter p = new CommParameter(calibrateParam,CommParameter.CommParamType.TYPE_BLUETOOTH);
							calibrateCallback.onComplete(0,p
									);
						}
					}.start();
				} else {
					CommLog.d(TAG,
							"calibrateCommParameter--cpcb=null,return directly");
				}
				calibrating = false;
				return true;
			} else {
				CommLog.d(TAG, "calibrateCommParameter--PARAMETER_NUMBER_"
						+ calibrateParam.getBluetoothParamNumber() + " is failed");
				if (cpcb != null) {
					if (idx == 0) {
						calibrateResult = "PARAMETER_NUMBER_DEFAULT is failed";
					} else {
						calibrateResult = "PARAMETER_NUMBER_"
								+ calibrateParam.getBluetoothParamNumber()
								+ " is failed";
					}
					final String t1 = calibrateResult;
					new Thread() {
						public void run() {
							calibrateCallback.onInformation(t1);
						}
					}.start();

				}
			}
		}
		CommLog
				.d(TAG, "calibrateCommParameter--sorry...all para is failed,");
		// all failed
		if (cpcb != null) {

			calibrateResult = "all PARAMETER_NUMBER failed";
			new Thread() {
				public void run() {
					calibrateCallback.onInformation("all PARAMETER_NUMBER failed");
					calibrateCallback
							.onComplete(-3,null);
				}
			}.start();
		}
		calibrating = false;
		return false;
	}

	@Override
	public void cancelDownload() {
		CommLog.d(TAG, "downloadSuspend,set bDownloadSuspend = true");
		// Only raises a flag, without taking openLock. Nothing is stopped here.
		downloadStarted = true;
	}

	/**
	 * Returns -2 when not open, -4 while downloading, -3 when a cancel is already pending and 0
	 * once the cancel frame is sent.
	 */
	@Override
	public int cancelExchange() {
		int ret = -1;
		openLock.lock();
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			ret = -2;

		} else if (downloadFlag) {
			CommLog
					.e(TAG,
							"cancelExchange: is downloading state,you cann't do anything ");
			ret = -4;
		} else {
			// Step 5 marks a cancel in progress. It is set below before the frame is sent, so a
			// second call returns -3.
			if (getDownloadStep() == 5) {
				CommLog.e(TAG, "canceling ,can't cancel exchange again");
				ret = -3;
			} else {
				if (bondRequested) {
					bondRequested = false;
				}

				setCurrentState(5);
				closing = true;
				retryCount2 = 0;
				// The cancel waits 1000 ms for an ack before WaitAckTimeoutTask posts the timeout
				// event.
				ackTimeout = 1000;
				if (ackTimer != null) {
					ackTimer.cancel();
					ackTimer = null;
				}
				// A cancelled java.util.Timer cannot schedule again, so a new one is made.
				// Cancelling the old one first keeps a single ack timeout pending.
				ackTimer = new Timer();
				ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
				// send the cancel frame to the device
				exchangeData2(new BluetoothFrame((byte) 67, null));
				ret = RESULT_OK;
			}
		}
		openLock.unlock();
		return ret;
	}

	@Override
	public synchronized void closeDevice() {

		openLock.lock();

		if (!connected2) {
			CommLog.d(TAG, "closeDevice--not open");
			openLock.unlock();
			return;

		}

		CommLog.d(TAG, "closing device");
		closing2 = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		userBreak = false;
		// Releases anything blocked on closeCondition before the threads they depend on are torn
		// down.
		closeCondition.open();

		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;

		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;

		}
		if (ackHandler != null) {

			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null) {

			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null) {

			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();

			} catch (Exception ex3) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"
						+ ex3);
			}
			connectThread = null;
		}
		if (connectedThread != null) {

			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		// 等蓝牙连接实际断开,收到广播.
		long tempTime1 = System.currentTimeMillis();
		CommLog.d(TAG, "close--wait ACL disconnect broadcast");
		if (!closeNoWaitAclDisconnectBroadcast) {
			// Waits for the ACL disconnect broadcast to open the condition. If it never arrives,
			// the close continues after 3000 ms, or after 500 ms when the no-wait option is set.
			aclDisconnectCondition.block(3000);
		} else {
			aclDisconnectCondition.block(500);

		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 清空condition
		aclDisconnectCondition.close();
		if (connectBroadcastThread != null) {

			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}
		CommLog.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);

		if (connectReceiverRegistered) {
			String temp = "--unknown Exception catched--55--";
			try {
				// Throws IllegalArgumentException if the receiver is not registered. The flag then
				// stays true, and the message is logged only when unregistering failed.
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException ex2) {
				temp = "Receiver not registered--13--";
			} catch (Exception ex) {

			}
			if (connectReceiverRegistered) {
				CommLog.d(TAG, temp);
			}
		}

		connected3 = false;
		resetConnectState();
		// Reset
		if (downloadFlag) {
			CommLog.e(TAG, "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// Wakes any thread waiting on the download with DOWNLOAD_END, so it does not stay
			// blocked after the link is gone.
			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--7");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();

		CommLog.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
				+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		if (!closeNoWaitAclDisconnectBroadcast) {
			// Enforces a minimum close time: if less than 2000 ms passed since the wait began,
			// another 1000 ms is added.
			if ((tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The no-wait option applies to a single close only.
		closeNoWaitAclDisconnectBroadcast = false;
		dataLock = null;
		openLock.unlock();
		CommLog.d(TAG, "closing device end");

	}

	@Override
	public synchronized void closeResource() {
		openLock.lock();

		if (!connected2) {
			CommLog.d(TAG, "closeResource--not open");
			openLock.unlock();
			return;

		}

		CommLog.d(TAG, "closing Resource");
		closing2 = true;
		closeRequested = true;
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		userBreak = false;
		closeCondition.open();

		if (exchangeTimer != null) {
			exchangeTimer.cancel();
			exchangeTimer = null;

		}

		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;

		}
		if (ackHandler != null) {

			ackHandler.removeMessages(0);
			ackHandler.getLooper().quit();
			ackHandler = null;
			ctrlThread = null;
		}

		if (commandHandler != null) {

			commandHandler.removeMessages(0);
			commandHandler.getLooper().quit();
			commandHandler = null;
			unpackThread = null;
		}

		if (connectThread != null) {

			connectThread.cancelSetup();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();

			} catch (Exception ex3) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"
						+ ex3);
			}
			connectThread = null;
		}
		if (connectedThread != null) {

			connectedThread.cancelExchange2();
			connectedThread = null;
		}
		// 等蓝牙连接实际断开,收到广播.
		long tempTime1 = System.currentTimeMillis();
		CommLog.d(TAG, "close--wait ACL disconnect broadcast");
		if (!closeNoWaitAclDisconnectBroadcast) {
			aclDisconnectCondition.block(3000);
		} else {
			aclDisconnectCondition.block(500);

		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// 清空condition
		aclDisconnectCondition.close();
		if (connectBroadcastThread != null) {

			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}
		CommLog.d(TAG, "closeResource()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);

		if (connectReceiverRegistered) {
			String temp = "--unknown Exception catched--57--";
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException ex2) {
				temp = "Receiver not registered--13--";
			} catch (Exception ex) {

			}
			if (connectReceiverRegistered) {
				CommLog.d(TAG, temp);
			}
		}

		resetConnectState();

		connected3 = false;
		// Reset
		if (downloadFlag) {
			CommLog.e(TAG, "closeDevice:downloadFlag=true,reset it");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			downloadCondition.open();
		}

		commMode = -1;
		bondRequested = false;
		bondState = -1;
		bondFailed = false;
		connectedDevice = null;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--9");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		long tempTime2 = System.currentTimeMillis();

		CommLog.d(TAG, "tempTime2=" + tempTime2 + ",tempTime1=" + tempTime1
				+ ",tempTime2-tempTime1=" + (tempTime2 - tempTime1));
		if (!closeNoWaitAclDisconnectBroadcast) {
			if ((tempTime2 - tempTime1) < 2000) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		closeNoWaitAclDisconnectBroadcast = false;
		dataLock = null;
		openLock.unlock();
		CommLog.d(TAG, "closing Resource end");
	}
	private int retryCount2 = 0;
	public static final int		ERR_DOWNLOAD			= -4;
	public static final int		MODE_TWO				= 2;

	private boolean		abroadVersion	= false;
	private boolean		stateFlag		= false;

	@Override
	public void downLoad(String filePath, DownloadCallback dlCB) {
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downLoad(path, dlCB) begin");
		pendingCallback = dlCB;
		downloadStarted = false;
		if (!connected2) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "Device is not open");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			// The error is delivered on a new thread, so downLoad returns before the callback
			// runs. Error codes are -6 when not open, -7 when already downloading, and -3 for
			// handshake failures.
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		// A repeat call reports -7 and leaves the running download's state untouched.
		if (downloadFlag) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "is downloading state,you cann't download again");
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-7);
					}
				}
			}.start();
			return;
		}
		downloadCondition = new ConditionVariable();
		downloadCallback = dlCB;
		downloadFlag = true;
		downloadState = DownloadEvent.DOWNLOAD_START;
		autoConnect = false;
		awaitingReply = false;
		downloadOffset = 0;
		// Clears any earlier reply so the handshake check below reads only bytes from this
		// download.
		for (int i = 0; i < downloadBuffer3.length; i++) {
			downloadBuffer3[i] = 0;
		}
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "filePath=" + filePath);
		if (!abroadVersion) {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "bAbroadVersion=false,old protocal");
			downloadFile2(filePath, dlCB);
		} else {
			downloadBuffer2.clear();
			// The handshake frame is one byte, -128, which is 0x80. The reply is expected in
			// downloadBuffer3, cleared just before.
			downloadBuffer2.add((byte) -128);
			awaitingReply = false;
			autoConnect = true;
			downloadOffset = 0;
			for (int i = 0; i < downloadBuffer3.length; i++) {
				downloadBuffer3[i] = 0;
			}
			// Failure here means the handshake frame could not be sent. All download state is
			// reset before reporting -3.
			int ret = this.exchangeData3(downloadBuffer2, 2000L);
			if (ret < 0) {
				CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downloadSendData failed");
				downloadBuffer2.clear();
				downloadFlag = false;
				awaitingReply = false;
				downloadOffset = 0;
				autoConnect = true;
				downloadState = DownloadEvent.DOWNLOAD_END;
				new Thread() {
					public void run() {
						if (downloadCallback != null) {
							downloadCallback.onDownloadError(-3);
						}
					}
				}.start();
				return;
			}
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownLoadCondition block");
			// Waits at most 10 s for the handshake reply. Closing the condition afterwards resets
			// it for the next download.
			downloadCondition.block(10000L);
			downloadCondition.close();
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownLoadCondition close");
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "mDownloadState=" + downloadState);
			if (downloadState == DownloadEvent.DOWNLOAD_RECEIVE) {
				// Both bytes are needed for the check below, so a reply shorter than two bytes is
				// reported as error -3.
				if (downloadOffset < 2) {
					CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "downloadRcvLen==0");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
						public void run() {
							if (downloadCallback != null) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
					return;
				}
				int tmprcv1 = downloadBuffer3[0] & 0xFF;
				int tmprcv2 = downloadBuffer3[1];
				// The reply is accepted if its first byte, read unsigned, is 0x80 or its second
				// byte is 1. Either match is enough.
				if (tmprcv1 == 128 || tmprcv2 == 1) {
					downloadFile(filePath, dlCB);
				} else {
					CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "(tmprcv1!=0x80)&&(tmprcv2!=0x01)");
					downloadBuffer2.clear();
					downloadFlag = false;
					awaitingReply = false;
					downloadOffset = 0;
					autoConnect = true;
					downloadState = DownloadEvent.DOWNLOAD_END;
					new Thread() {
                        public void run() {
                            if (downloadCallback != null) {
								downloadCallback.onDownloadError(-3);
							}
						}
					}.start();
				}
			} else {
				// Mapped value 5 falls back to the old protocol, and 6 or any other value ends the
				// download with -3.
				switch (getDownloadStateOrdinals()[downloadState.ordinal()]) {
					case 5: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "old protocal");
						downloadFile2(filePath, dlCB);
						break;
					}
					case 6: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							public void run() {
                                if (downloadCallback != null) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
						break;
					}
					default: {
						CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "default--DOWNLOAD_ERROR");
						downloadBuffer2.clear();
						downloadFlag = false;
						awaitingReply = false;
						downloadOffset = 0;
						autoConnect = true;
						downloadState = DownloadEvent.DOWNLOAD_END;
						new Thread() {
							public void run() {
								if (downloadCallback != null) {
									downloadCallback.onDownloadError(-3);
								}
							}
						}.start();
					}
				}
			}
		}
	}

	@Override
	public void downLoad(String filePath, DownloadCallback dlCB, String hardcfg) {
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "downLoad(path, dlCB, hardcfg) begin");
		CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "filePath=" + filePath + ",hardcfg=" + hardcfg);
		pendingCallback = dlCB;
		downloadStarted = false;
		if (!connected2) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "Device is not open");
			downloadBuffer2.clear();
			downloadFlag = false;
			awaitingReply = false;
			downloadOffset = 0;
			autoConnect = true;
			downloadState = DownloadEvent.DOWNLOAD_END;
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-6);
					}
				}
			}.start();
			return;
		}
		if (downloadFlag) {
			CommLog.e(TAG, OperateConstant.getCurrentVersionInfo() + "is downloading state,you cann't download again");
			new Thread() {
				public void run() {
					if (pendingCallback != null) {
						pendingCallback.onDownloadError(-7);
					}
				}
			}.start();
			return;
		}
		downloadCondition = new ConditionVariable();
		downloadCallback = dlCB;
		downloadFlag = true;
		// Only the old protocol is handled here. In the other case the call only logs and no
		// callback is made.
		if (!abroadVersion) {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "bAbroadVersion=false,old protocal");
			downloadFile(filePath, dlCB, hardcfg);
		} else {
			CommLog.d(TAG, OperateConstant.getCurrentVersionInfo() + "no support");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#exchangeData(java.util.List, long)
	 */
	@Override
	public int exchangeData(List<Byte> sendData, long timeout) {
		openLock.lock();
		CommLog.e(TAG, "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		}
		// Exchanges are refused with -3 for as long as a download holds downloadFlag.
		if (downloadFlag) {
			CommLog.e(TAG, "exchangeData\uff1a is downloading state,you cann't do anything ");
			openLock.unlock();
			return -3;
		}
		if (closing) {
			CommLog.e(TAG, "exchanging data,can't enter exchanging data");
			openLock.unlock();
			return RESULT_ERROR;
		}
		bondRequested = true;
		lastActiveTime = System.currentTimeMillis();
		CommLog.d(TAG, "Enter Sending!");
		// Marks an exchange in progress, so a second call returns RESULT_ERROR until this flag is
		// cleared.
		closing = true;
		setCurrentState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}


		// Integer division adds one second only per full 3072 bytes: 3071 bytes give 1500 ms, 3072
		// give 2500 ms, 7000 give 3500 ms.
		ackTimeout = 1500 + sendData.size() / 3072 * 1000;
		CommLog.d(TAG, "mAckTimeout = " + ackTimeout);
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		ackTimer = new Timer();
		ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

		// the exchange timeout is never shorter than the ack timeout
		if (timeout > ackTimeout) {
			exchangeTimeout = timeout;
		} else {
			exchangeTimeout = ackTimeout;
		}
		// The overall exchange timer is armed only when autoConnect is set, while the ack timer
		// above is always armed.
		if (autoConnect) {
			if (exchangeTimer != null) {
				exchangeTimer.cancel();
				exchangeTimer = null;
			}

			exchangeTimer = new Timer();
			exchangeTimer.schedule(new ExchangeTimeoutTask(), exchangeTimeout);
		}
		this.frameParser = new BluetoothFrame((byte) 68, sendData);
		exchangeData2(frameParser);
		// The condition is closed while openLock is still held, and the lock is released before
		// blocking so the timeout tasks, which need openLock, can post their events.
		closeCondition.close();
		openLock.unlock();
		CommLog.d(TAG, "mSendFrameBlockConditione block");
		// Blocks with no time limit until the condition is opened again, and the result is always
		// RESULT_OK, so a failed or timed-out exchange must be reported some other way.
		closeCondition.block();
		CommLog.e(TAG, "mSendFrameBlockConditione block and close...");
		return RESULT_OK;
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#exchangeData(java.util.List, long,
	 * com.landicorp.robert.comm.api.CommunicationCallBack)
	 */
	@Override
	public int exchangeData(List<Byte> sendData, long timeout, CommunicationCallBack callBack) {
		openLock.lock();
		CommLog.e(TAG, "exchange timeout:" + timeout);
		if (!connected2) {
			CommLog.e(TAG, "exhangeData Device is not open");
			openLock.unlock();
			return -2;
		}
		if (downloadFlag) {
			CommLog.e(TAG, "exchangeData\uff1a is downloading state,you cann't do anything ");
			openLock.unlock();
			return -3;
		}
		if (closing) {
			CommLog.e(TAG, "exchanging data,can't enter exchanging data");
			openLock.unlock();
			return RESULT_ERROR;
		}
		bondRequested = true;
		lastActiveTime = System.currentTimeMillis();
		callback = callBack;
		CommLog.d(TAG, "Enter Sending!");
		closing = true;
		setCurrentState(3);
		byte[] sendBuffer = new byte[sendData.size()];
		for (int i = 0; i < sendData.size(); i++) {
			sendBuffer[i] = sendData.get(i);
		}
		ackTimeout = 1500 + sendData.size() / 3072 * 1000;
		CommLog.d(TAG, "mAckTimeout = " + ackTimeout);
		if (ackTimer != null) {
			ackTimer.cancel();
			ackTimer = null;
		}
		ackTimer = new Timer();
		ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);

		// the exchange timeout is never shorter than the ack timeout
		if (timeout > ackTimeout) {
			exchangeTimeout = timeout;
		} else {
			exchangeTimeout = ackTimeout;
		}
		if (autoConnect) {
			if (exchangeTimer != null) {
				exchangeTimer.cancel();
				exchangeTimer = null;
			}
			exchangeTimer = new Timer();
			exchangeTimer.schedule(new ExchangeTimeoutTask(), exchangeTimeout);
		}
		this.frameParser = new BluetoothFrame((byte) 68, sendData);
		exchangeData2(this.frameParser);
		closeCondition.close();
		openLock.unlock();
		CommLog.d(TAG, "mSendFrameBlockConditione block");
		closeCondition.block();
		CommLog.e(TAG, "mSendFrameBlockConditione block and close...");
		return RESULT_OK;
	}
	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#getBondedDevices()
	 */
	@Override
	public synchronized ArrayList<DeviceInfo> getBondedDevices() {
		CommLog.d(TAG, "getBondedDevices() begin!");

		// Returns null when there is no application context, registration fails, enabling fails,
		// or the system returns no bonded set. An empty bonded set gives an empty list.
		if (appContext == null) {
			CommLog.d(TAG, "ctx==null");
			return null;
		}
		// Turn on bluetooth
		if (!defaultAdapter.isEnabled()) {
			CommLog.e(TAG, "Bluetooth is not open,opening now!");
			// the adapter state receiver runs on this thread
			HandlerThread BluetoothOPThread = new HandlerThread("getBondedDevices-BluetoothOPThread");
			BluetoothOPThread.start();
			Handler BluetoothOPHandler = new Handler(BluetoothOPThread.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			try {
				appContext.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, BluetoothOPHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "getBondedDevices-IllegalStateException--4-1-");
				BluetoothOPThread.quit();
				return null;
			} catch (Exception e) {
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--1--");
				BluetoothOPThread.quit();
				return null;
			}
			// open bluetooth
			bondSucceeded = false;
			if (!defaultAdapter.enable()) {
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e) {
					CommLog.d(TAG, "IllegalArgumentException");
				} catch (Exception e) {
					CommLog.d(TAG, "--unknown Exception catched--3--");
				}
				BluetoothOPThread.quit();
				return null;
			}
			// wait
			enableCondition.block(10000);
			enableCondition.close();
			BluetoothOPThread.quit();
			// The receiver is unregistered whether or not the state change arrived. Unregister
			// errors are only logged.
			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e) {
				CommLog.d(TAG, "IllegalArgumentException");
			} catch (Exception e) {
				CommLog.d(TAG, "--unknown Exception catched--4--");
			}
			// bluetooth enable
			if (!bondSucceeded) {
				// Returns null when the adapter did not report success within the wait.
				return null;
			}
		}
		// get bondedDevices Set
		ArrayList<DeviceInfo> lstBondedDevice = new ArrayList<DeviceInfo>();
		Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
		if (bondedDevices == null) {
			CommLog.d(TAG, "system method getBondedDevices() return is null");
			return null;
		} else {
			// init set contents
			Iterator<BluetoothDevice> it = bondedDevices.iterator();
			BluetoothDevice device = null;
			while (it.hasNext()) {
				device = it.next();
				CommLog.d(TAG, "bondedDevice:name=" + device.getName() + ",address=" + device.getAddress());
				DeviceInfo di = new DeviceInfo();
				di.setName(device.getName());
				di.setIdentifier(device.getAddress());
				// Every entry comes from the bonded set, so each one is marked paired and given
				// the Bluetooth channel.
				di.setBtPairedStatus(true);
				di.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
				lstBondedDevice.add(di);
			}
		}
		return lstBondedDevice;
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#getCommunicationMode()
	 */
	@Override
	public int getCommunicationMode(){
		CommLog.d(TAG, "getCommunicationMode--commMode=" + commMode);
		return commMode;
	}

	@Override
	public DeviceCommunicationChannel getDeviceCommunicationChannel() {
		return DeviceCommunicationChannel.BLUETOOTH;
	}

	/*
	 * stop discovery device!
	 */
	public synchronized void stopDiscovery2() {
		CommLog.d(TAG, "stopDiscovery()--begin--");
		CommLog.d(TAG, "sSearchState=" + searchState);
		// When no search was started, discovery and the receiver are left alone.
		if (searchState != OpenState.NOTSTART) {
			if (defaultAdapter != null && defaultAdapter.isDiscovering()) {
				CommLog.e(TAG, "stopDiscovery()--is discovering, cancelDisCovery");
				defaultAdapter.cancelDiscovery();
			}
			searchState = OpenState.NOTSTART;
			if (context == null) {
				CommLog.e(TAG, "stopDiscovery()--sSearchDeviceContext==null");
			} else {
				try {
					// The receiver may never have been registered, so unregister errors are only
					// logged.
					context.unregisterReceiver(deviceFoundReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.d(TAG, "Receiver not registered--5--");
				} catch (Exception e2) {
					CommLog.d(TAG, "--unknown Exception catched--7--");
				}
			}
		}
		// Posted every time, even when no search was running.
		discoverHandler.obtainMessage(1).sendToTarget();
	}

	/*
	 * (non-Javadoc)
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return connected2;
	}

	@Override
	public void newDownload(String identifier, DownloadCallback callback) {
		CommLog.d("BluetoothCommManager", "newDownload,set bDownloadClear = true");
		// ackReceived is true only for the length of this downLoad call and is left true if
		// downLoad throws.
		ackReceived = true;
		downLoad(identifier, callback);
		ackReceived = false;
	}

	/**
	 *
	 * Reserve parameter open Bluetooth
	 *
	 * @param identifier
	 *            Mac address of bluetooth device of server
	 *
	 * @return Communication result code
	 *         <p>
	 *         0: success
	 *         </p>
	 *         <p>
	 *         -1: failed, parameter is illegal
	 *         <p>
	 *         -2: failed, for other reason
	 *         </p>
	 *         <p>
	 *         -3: failed, connecting timed out
	 *         </p>
	 */
	@Override
	public synchronized int openDevice(String identifier) {
		// openLock is held for the whole open, and every return path unlocks it first, so any new
		// early return must do the same. If already connected, this returns 0 at once and does not
		// reset any state.
		openLock.lock();
		if (connected2) {
			openLock.unlock();
			return 0;
		}
		CommLog.d("BluetoothCommManager", "openDevice(String identifiers)");
		CommLog.d("BluetoothCommManager", "mac=" + identifier);
		CommLog.d("BluetoothCommManager", "commMode = MODE_MASTERSLAVE");
		openInProgress = true;
		CommunicationManagerBase.stopSearchDevices();
		// need to reset some fields;
		macAddress = identifier;
		userBreak = false;
		retryCount = 0;
		connectAttempts = 0;

		commMode = 0;
		bondState = -1;
		bondFailed = false;
		// A new pairing condition is made on every open because the one used for waiting is set to
		// null after pairing.
		pairCondition = new ConditionVariable();

		bondAttempts = 0;

		breakOpen = false;
		// connectAborted is static and is cleared here so a new connection can be made after an
		// aborted one.
		connectAborted = false;// can reconnect.

		this.pairing = false;
		dataLock = new ReentrantLock();
		closing2 = false;
		connectFailed = false;
		aborted = false;
		breakRequested = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;
		if (scanTimeoutTimer != null) {
			CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--2");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		// The parser state and both buffers are reset together under bufferLock, so frame parsing
		// of the new link starts at STX with a zero checksum.
		synchronized (bufferLock) {
			frameState = FrameField.STX;
			receiveBuffer.clear();
			sendBuffer.clear();

			frameParser2 = new FrameBuffer();
			checksum = 0;

		}
		// The address is checked only after all fields and buffers are reset, so an invalid
		// address still clears the previous state before -1 is returned.
		if (!BluetoothAdapter.checkBluetoothAddress(identifier)) {
			CommLog.e("BluetoothCommManager", "bluetooth device is not legal,"+identifier);
			openLock.unlock();
			return RESULT_ERROR;
		}

		bluetoothAdapter = this.defaultAdapter;

		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifier);
		remoteDevice = device;
		connectedDevice = device;

		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

			HandlerThread broadcastThreadBluetoothOP = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadBluetoothOP.start();
			Handler broadcastHandlerBluetoothOP = new Handler(
					broadcastThreadBluetoothOP.getLooper());
			try {
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			try {
				// The state receiver is registered before enable() is called, so the
				// ACTION_STATE_CHANGED broadcast sent by enabling cannot arrive before anyone is
				// listening.
				appContext.registerReceiver(adapterStateReceiver,
						new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
						null, broadcastHandlerBluetoothOP);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--1-1-");
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--3--");
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			bondSucceeded = false;
			if (!bluetoothAdapter.enable()) {
				CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e2) {
					CommLog.d("BluetoothCommManager", "IllegalArgumentException");
				} catch (Exception e2) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--9--");
				}
				broadcastThreadBluetoothOP.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			// block returns after 10 s even if nothing opened the condition. close() re-arms it so
			// the next open waits again. The result is judged only by bondSucceeded below.
			enableCondition.block(10000);
			enableCondition.close();
			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e2) {
				CommLog.d("BluetoothCommManager", "IllegalArgumentException");
			} catch (Exception e2) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--10--");
			}
			broadcastThreadBluetoothOP.quit();
			// If bondSucceeded is still false after the wait, open fails with RESULT_FAILED, even
			// though enable() was accepted.
			if (!bondSucceeded) {
				openLock.unlock();
				return RESULT_FAILED;
			}
		}

		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery(); // cease make progress when
			// blocked.

		}

		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();

		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter filterPairing = new IntentFilter();
		filterPairing.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		filterPairing.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		// The highest priority lets this receiver see the ordered pairing broadcasts before
		// receivers of lower priority.
		filterPairing.setPriority(Integer.MAX_VALUE);
		try {
			appContext.registerReceiver(this.pairingReceiver, filterPairing,
					null, broadcastHandler);
		} catch (IllegalStateException e2) {
			e2.printStackTrace();
			CommLog.e("BluetoothCommManager", "IllegalStateException--2-1-");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;
		} catch (Exception e2) {
			e2.printStackTrace();
			CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--4--");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;
		}

		this.closeRequested = false;
		CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
				+ connectReceiverRegistered);
		// connectReceiverRegistered is static, so the ACL receiver is registered once for all
		// instances. It is unregistered first in case it is still bound, and
		// IllegalArgumentException just means it was not registered.
		if (!connectReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager", "Receiver not registered--7--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--11--");
			}
			this.connectBroadcastThread = new HandlerThread(
					"landibluetoothmangerbroadcastthreadconnect");
			this.connectBroadcastThread.start();

			this.connectBroadcastHandler = new Handler(connectBroadcastThread
					.getLooper());
			IntentFilter filterConnect = new IntentFilter();
			filterConnect.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filterConnect.setPriority(Integer.MAX_VALUE);
			try {
				appContext.registerReceiver(aclReceiver, filterConnect, null,
						connectBroadcastHandler);
			} catch (IllegalStateException e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager", "IllegalStateException--3-1-");
				// Undoes only what was set up above, the pairing thread and its receiver, before
				// returning.
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog
					.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e2) {
				e2.printStackTrace();
				CommLog.e("BluetoothCommManager",
						"registerReceiver-unknow Exception catched--5--");
				broadcastThread.quit();
				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e) {
					CommLog
					.e("BluetoothCommManager",
							"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-1");
				} catch (Exception e) {
					CommLog.d("BluetoothCommManager", "--unknown Exception catched--12--");
				}
				this.connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}
			connectReceiverRegistered = true;
		}

		this.setupSucceeded = false;

		this.connectThread = new SetupConnectionThread(device);

		CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();
		CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);
		// Only the value 0 skips bonding. The initial value -1 takes the bonding path below.
		if (this.pairingDisabled == 0) { // pairing,bond disabled.
			CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");

			this.connectThread.setDaemon(true);
			this.connectThread.start();
			setCurrentState(1);
		} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
			this.bondedLastTime = false;
			try {
				if (!BondUtils.createBond(device.getClass(), device)) {
					CommLog.e("BluetoothCommManager",
							"ClsUtils.createBond fail.");

					this.connectThread.setDaemon(true);
					this.connectThread.start();
				} else {
					CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
					// Waits up to 40 s for the pairing result. ret is false when the wait timed
					// out without the condition being opened.
					boolean ret = this.pairCondition.block(40000);
					this.pairCondition.close();
					// The condition is dropped after this wait, which is why every open creates a
					// fresh one.
					this.pairCondition = null;
					if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
						this.connectThread.setDaemon(true);
						this.connectThread.start();
					} else {
						CommLog.logPairing("BluetoothCommManager", "pairing=" + this.pairing
								+ ",block ret=" + ret + ",creabBondCount="
								+ bondAttempts);
						// With pairing false, ret true and bondAttempts 3, open fails. With
						// bondAttempts 6, or with ret false, it sets pairResult to 0 and tries to
						// connect anyway. With pairing true it always fails.
						if ((this.pairing || ret) && (this.pairing || this.bondAttempts < 6)) {
							broadcastThread.quit();
							try {
								appContext
										.unregisterReceiver(pairingReceiver);
							} catch (IllegalArgumentException e) {
								CommLog.e("BluetoothCommManager",
										"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager",
										"--unknown Exception catched--13--");
							}
							if (this.connectBroadcastThread != null) {
								this.connectBroadcastThread.quit();
								this.connectBroadcastThread = null;
							} else {
								CommLog.d("BluetoothCommManager",
										"broadcastThreadConnect=null");
							}
							try {
								appContext.unregisterReceiver(aclReceiver);
								connectReceiverRegistered = false;
							} catch (IllegalArgumentException e) {
								CommLog.d("BluetoothCommManager",
										"Receiver not registered--133--");
							} catch (Exception e) {
								CommLog.d("BluetoothCommManager",
										"--unknown Exception catched--14--");
							}
							setCurrentState(0);

							if (this.connectThread != null) {
								connectThread.cancelSetup();

								// A local copy is kept because the field is cleared right after
								// the interrupt.
								Thread thread_temp = this.connectThread;
								try {
									thread_temp.interrupt();
								} catch (Exception err_e) {
									CommLog.d("BluetoothCommManager",
											"Exception-1-thread_temp.interrupt Exception:"
													+ err_e);
								}
								this.connectThread = null;
							}
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CommLog.e("BluetoothCommManager",
									"opendevice--pair timeout or pinCode wrong");
							openLock.unlock();
							return RESULT_FAILED;

						} else {
							this.pairResult = 0;
							this.connectThread.setDaemon(true);
							this.connectThread.start();
						}
					}
				}
				// Reached only on the paths that started the connect thread, because the failure
				// branch above returns first.
				setCurrentState(1);
			} catch (Exception e1) {
				e1.printStackTrace();
				CommLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");
				if (this.connectThread != null) {
					this.connectThread.setDaemon(true);
					this.connectThread.start();
				} else {
					CommLog
					.e("BluetoothCommManager",
							"mSetupConnectionThread=null--1--");
					broadcastThread.quit();
					try {
						appContext.unregisterReceiver(pairingReceiver);
					} catch (IllegalArgumentException e) {
						CommLog.e("BluetoothCommManager",
								"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--1");
					} catch (Exception e) {
						CommLog.d("BluetoothCommManager",
								"--unknown Exception catched--13--");
					}
					if (this.connectBroadcastThread != null) {
						this.connectBroadcastThread.quit();
						this.connectBroadcastThread = null;
					} else {
						CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
					}
					try {
						appContext.unregisterReceiver(aclReceiver);
						connectReceiverRegistered = false;
					} catch (IllegalArgumentException e) {
						CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
					} catch (Exception e) {
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--14--");
					}
					setCurrentState(0);

					if (this.connectThread != null) {
						connectThread.cancelSetup();

						Thread thread_temp = this.connectThread;
						try {
							thread_temp.interrupt();
						} catch (Exception err_e) {
							CommLog.d("BluetoothCommManager",
									"Exception-1-thread_temp.interrupt Exception:"
											+ err_e);
						}
						this.connectThread = null;
					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					CommLog
					.e("BluetoothCommManager",
							"opendevice--mSetupConnectionThread=null,return -2");
					openLock.unlock();
					return RESULT_FAILED;
				}
				setCurrentState(1);
			}
		} else {
			this.bondedLastTime = true;
			CommLog.d("BluetoothCommManager", "bonded last time, connect directly");

			this.connectThread.setDaemon(true);
			this.connectThread.start();
			setCurrentState(1);
		}

		long startTime = System.currentTimeMillis();
		// Waits up to 60 s for the connect thread. The time taken tells a timeout apart from an
		// early failure. For example, a return after 60000 ms gives subTime above 59000 and a
		// result of -3, while a failure signalled after 5 s gives -2.
		this.connectCondition.block(60000);
		this.connectCondition.close();
		long subTime = System.currentTimeMillis() - startTime;

		// noDelay is static, so clearing it here affects every instance.
		noDelay = false;
		broadcastThread.quit();

		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e) {
			CommLog.e("BluetoothCommManager",
					"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3");
		} catch (Exception e) {
			CommLog.d("BluetoothCommManager", "--unknown Exception catched--15--");
		}

		if (this.setupSucceeded) {
			// If the open was broken off while connecting, the new connection is torn down and -2
			// is returned even though setup succeeded.
			if (this.breakOpen) {// stop after connect success.
				CommLog.e("BluetoothCommManager",
						"connecting bluetooth failed,beacuse user BreakOpenProcess--1");

				this.closeResourceInner();
				openLock.unlock();
				return -2;
			}
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			this.ctrlThread = new CtrlThread();
			this.ctrlThread.start();

			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			this.unpackThread = new UnpackDataThread();
			this.unpackThread.start();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// connected2 is set only after both worker threads are started, so an early return of
			// 0 from a later open always finds them running.
			this.connected2 = true;
			this.closing = false;
			setCurrentState(2);

			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			openLock.unlock();
			return 0;
		} else {
			CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + this.setupSucceeded);
			if (this.connectBroadcastThread != null) {
				this.connectBroadcastThread.quit();
				this.connectBroadcastThread = null;
			} else {
				CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
			}
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
			} catch (Exception e) {
				CommLog.d("BluetoothCommManager", "--unknown Exception catched--16--");
			}
			this.connectFailed = true;
			setCurrentState(0);

			if (this.connectThread != null) {
				// cancelSetup runs on its own thread and opens timeoutCondition when done, so this
				// method waits at most 10 s for it before interrupting the connect thread anyway.
				new Thread() {
					@Override
					public void run() {
						connectThread.cancelSetup();
						timeoutCondition.open();
					};
				}.start();

				this.timeoutCondition.block(10000);
				this.timeoutCondition.close();
				Thread thread_temp = this.connectThread;
				try {
					thread_temp.interrupt();
				} catch (Exception err_e) {
					CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt " +
							"Exception:" + err_e);
				}
				this.connectThread = null;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
			openLock.unlock();
			// The 59000 ms threshold leaves 1 s of slack below the 60 s wait, so a wait that ran
			// its full length still counts as a timeout.
			if (subTime > 59000) {
				return -3;
			} else
				return RESULT_FAILED;
		}
	}

	/**
	 *
	 * @param identifier
	 *            bluetooth address of the server.
	 * @param param
	 *            parameters for opening Bluetooth
	 * @return result of open Bluetooth
	 */
	@Override
	public int openDevice(String identifier, CommParameter param) {
		CommLog.d("BluetoothCommManager", "openDevice(identifier, param) begin!");
		// param must not be null, because its Bluetooth parameters are read before anything else
		// happens.
		return tryOpenDevice2(identifier, param.getBluetoothCommParam());
	}

	/**
	 * open bluetooth asynchronously
	 *
	 * @param identifier
	 *            Bluetooth address of the server.
	 * @param param
	 *            open Bluetooth's parameter.
	 * @param callback
	 *            {@link CommunicationCallBack}
	 * @param mode
	 *            Communication mode
	 * @return result of open Bluetooth
	 */
	@Override
	public int openDevice(String identifier, CommParameter param,
						  CommunicationCallBack callback,
						  CommunicationManagerBase.CommunicationMode mode) {
		CommLog.d("BluetoothCommManager", "openDevice(identifier,param, cb, mode) begin!");
		return openDevice3(identifier, param.getBluetoothCommParam(), callback, mode);
	}
    private Timer mScanTimeoutTimer = null;

    public interface ResultListener {
        void onResult(int code);
    }

    private ConditionVariable adapterEnableCondition;

    /**
     * Opens a duplex Bluetooth link to macAddress. It returns RESULT_OK, RESULT_ERROR for a bad
     * address, RESULT_FAILED, or -3 when the 60 s connect wait timed out.
     */
    @Override
    public synchronized int openDevice(String macAddress, CommunicationCallBack callback) {

        // Every return below must call openLock.unlock() by hand, because there is no finally
        // block. Any new early return has to unlock too, or the next open blocks forever.
        openLock.lock();
        // The device is already open, so the mac and callback of this call are ignored.
        if (connected2) {
            openLock.unlock();
            return RESULT_OK;
        }
        boolean returnValue = true;

        CommLog.d("BluetoothCommManager", "openDevice(identifiers,cb)");
        CommLog.d(TAG, "mac=" + macAddress);
        CommLog.d(TAG, "commMode = MODE_DUPLEX");

        openInProgress = true;

        // Device search is stopped before connecting, and discovery is cancelled again below for
        // the same reason.
        CommunicationManagerBase.stopSearchDevices();

        this.macAddress = macAddress;
        this.callback = callback;
        userBreak = false;
        retryCount = 0;
        connectAttempts = 0;
        // Mode 1 is the one logged above as duplex.
        commMode = 1;
        bondState = -1;
        bondFailed = false;
        pairCondition = new ConditionVariable();
        bondAttempts = 0;
        breakOpen = false;
        connectAborted = false;
        pairing = false;
        // Each open gets a new dataLock.
        dataLock = new ReentrantLock();
        closing2 = false;
        connectFailed = false;
        aborted = false;
        breakRequested = false;
        bondState2 = 0;
        pairResult = -1;
        resetFlag = false;


        if (mScanTimeoutTimer != null) {
            CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--3");
            mScanTimeoutTimer.cancel();
            mScanTimeoutTimer = null;
        }


        // The frame parser and both buffers are reset under bufferLock, so each open starts
        // parsing at STX with a zero checksum.
        synchronized (bufferLock) {
            frameState = FrameField.STX;
            receiveBuffer.clear();
            sendBuffer.clear();
            frameParser2 = new FrameBuffer();
            checksum = 0;

        }


        // An invalid address fails with RESULT_ERROR before any receiver or thread is created.
        returnValue = BluetoothAdapter.checkBluetoothAddress(macAddress);
        if (!returnValue) {
            CommLog.e(TAG, "bluetooth device is not legal," + macAddress);
            openLock.unlock();
            return RESULT_ERROR;
        }
        bluetoothAdapter = defaultAdapter;

        BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        this.remoteDevice = remoteDevice;

        // connectedDevice is static and is set before the connection exists, so it also names a
        // device whose open later fails.
        connectedDevice = remoteDevice;

        if (!bluetoothAdapter.isEnabled()) {
            CommLog.e(TAG, "Bluetooth is not open,opening now!");
            HandlerThread adapterBroadcastHandlerThread = new HandlerThread("BluetoothOPThread");
            adapterBroadcastHandlerThread.start();
            Handler adapterBroadcastHandler = new Handler(
                    adapterBroadcastHandlerThread.getLooper());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                appContext.registerReceiver(adapterStateReceiver, new IntentFilter(
                        BluetoothAdapter.ACTION_STATE_CHANGED), null, adapterBroadcastHandler
                );
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(TAG, "IllegalStateException--1-2-");
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(TAG, "registerReceiver-unknow Exception catched--6--");
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            bondSucceeded = false;
            returnValue = bluetoothAdapter.enable();
            if (!returnValue) {
                CommLog.e(TAG, "Bluetooth is opening failed !");
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.d(TAG, "IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.d(TAG, "--unknown Exception catched--17--");
                }
                adapterBroadcastHandlerThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } else {
                // wait for the adapter state broadcast
                enableCondition.block(10 * 1000);
                // block returns after at most 10 s even without a broadcast. close() re-arms the
                // condition for the next open.
                enableCondition.close();
            }
            try {
                appContext.unregisterReceiver(adapterStateReceiver);
            } catch (IllegalArgumentException e) {
                CommLog.d(TAG, "IllegalArgumentException");
            } catch (Exception e) {
                CommLog.d(TAG, "--unknown Exception catched--18--");
            }
            adapterBroadcastHandlerThread.quit();

            // The open goes on only if bondSucceeded is true after the adapter was switched on.
            if (!bondSucceeded) {
                openLock.unlock();
                return RESULT_FAILED;
            }
        }

        if (bluetoothAdapter.isDiscovering()) {
            CommLog.e(TAG, "is discovering, cancelDisCovery");
            bluetoothAdapter.cancelDiscovery();
        }
        broadcastThread = new HandlerThread("acmebluetoothmangerbroadcastthread");
        broadcastThread.start();
        broadcastHandler = new Handler(broadcastThread.getLooper());

        IntentFilter bondFilter = new IntentFilter();
        bondFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Pairing and bond broadcasts are delivered by priority, so the highest value lets this
        // receiver see them before other apps.
        bondFilter.setPriority(Integer.MAX_VALUE);
        try {
            appContext.registerReceiver(pairingReceiver, bondFilter, null, broadcastHandler);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            CommLog.e(TAG, "IllegalStateException--2-2-");
            broadcastThread.quit();
            openLock.unlock();
            return RESULT_FAILED;
        } catch (Exception e) {
            e.printStackTrace();
            CommLog.e(TAG, "registerReceiver-unknow Exception catched--7--");
            broadcastThread.quit();
            openLock.unlock();
            return RESULT_FAILED;
        }

        closeRequested = false;
        CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered="
                + connectReceiverRegistered);

        // connectReceiverRegistered is static, so the ACL receiver is registered once for all
        // instances. The unregister first clears any stale registration, and
        // IllegalArgumentException is the expected case when none exists.
        if (!connectReceiverRegistered) {
            try {
                appContext.unregisterReceiver(aclReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e1) {
                CommLog.d(TAG, "Receiver not registered--8--");
            } catch (Exception e1) {
                CommLog.d(TAG, "--unknown Exception catched--19--");
            }

            connectBroadcastThread = new HandlerThread(
                    "acmebluetoothmangerbroadcastthreadconnect");
            connectBroadcastThread.start();
            connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());

            IntentFilter connectStateFilter = new IntentFilter();
            connectStateFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            connectStateFilter.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(aclReceiver, connectStateFilter, null,
                        connectBroadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e(TAG, "IllegalStateException--3-2-");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e(TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e(TAG, "registerReceiver-unknow Exception catched--8--");
                broadcastThread.quit();
                try {
                    appContext.unregisterReceiver(pairingReceiver);
                } catch (IllegalArgumentException e2) {
                    CommLog.e(TAG,
                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-2");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--20--");
                }
                connectBroadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }

            connectReceiverRegistered = true;
        }

        setupSucceeded = false;
        connectThread = new SetupConnectionThread(remoteDevice);

        CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
        bluetoothAdapter.cancelDiscovery();

        CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);
        // pairingDisabled starts at -1, so by default the bonding branch runs. Only the value 0
        // skips bonding.
        if (pairingDisabled == 0) {//need not pair
            CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
            connectThread.setDaemon(true);
            connectThread.start();
        } else {
            // Only BOND_NONE starts a bond. BOND_BONDING goes to the branch below and is treated
            // like an existing bond.
            if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {// not bonded
                bondedLastTime = false;
                try {
                    returnValue = BondUtils.createBond(remoteDevice.getClass(), remoteDevice);
                    if (returnValue) {
                        CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
                        // Waits up to 40 s for the bond result. pairCondition is then nulled, and
                        // a new one is made at the start of each open.
                        boolean waitPairRet = pairCondition.block(40 * 1000);
                        pairCondition.close();
                        pairCondition = null;

                        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.i(TAG, "pairing=" + pairing + ",block ret=" + waitPairRet
                                    + ",creabBondCount="
                                    + bondAttempts);

                            // after 6 bond attempts, a signalled wait no longer aborts the open
                            if (pairing || (waitPairRet && bondAttempts < 6)) {
                                broadcastThread.quit();
                                try {
                                    appContext.unregisterReceiver(pairingReceiver);
                                } catch (IllegalArgumentException e) {
                                    CommLog.e(TAG,
                                            "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                                } catch (Exception e) {
                                    CommLog.d("BluetoothCommManager",
                                            "--unknown Exception catched--21--");
                                }
                                if (connectBroadcastThread != null) {
                                    connectBroadcastThread.quit();
                                    connectBroadcastThread = null;
                                } else {
                                    CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                                }

                                try {
                                    appContext.unregisterReceiver(aclReceiver);
                                    connectReceiverRegistered = false;
                                } catch (IllegalArgumentException e1) {
                                    CommLog.d(TAG, "Receiver not registered--133--");
                                } catch (Exception e1) {
                                    CommLog.d(TAG, "--unknown Exception catched--22--");
                                }
                                setCurrentState(0);
                                if (connectThread != null) {
                                    // Setup is cancelled before the thread is interrupted. The
                                    // reference is then dropped so later calls see no setup
                                    // thread.
                                    connectThread.cancelSetup();
                                    Thread thread_temp = connectThread;
                                    try {
                                        thread_temp.interrupt();
                                    } catch (Exception e) {
                                        CommLog.d(TAG,
                                                "Exception-1-thread_temp.interrupt Exception:" + e);
                                    }

                                    connectThread = null;
                                }
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                CommLog.e(TAG, "opendevice--pair timeout or pinCode wrong");
                                openLock.unlock();
                                return RESULT_FAILED;
                            } else {
                                // The bond was not reached but the open is not aborted, so the
                                // connect is still tried with pairResult 0.
                                pairResult = 0;
                                connectThread.setDaemon(true);
                                connectThread.start();
                            }
                        }
                    } else {
                        // A failed createBond still goes on to the connect attempt.
                        CommLog.e(TAG, "ClsUtils.createBond fail.");
                        connectThread.setDaemon(true);
                        connectThread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e(TAG, "Exception e--ClsUtils.createBond fail.");
                    if (connectThread == null) {
                        CommLog.e(TAG, "mSetupConnectionThread=null--2--");
                        broadcastThread.quit();
                        try {
                            appContext.unregisterReceiver(pairingReceiver);
                        } catch (IllegalArgumentException e2) {
                            CommLog.e(TAG,
                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--4");
                        } catch (Exception e2) {
                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--21--");
                        }
                        if (connectBroadcastThread != null) {
                            connectBroadcastThread.quit();
                            connectBroadcastThread = null;
                        } else {
                            CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                        }

                        try {
                            appContext.unregisterReceiver(aclReceiver);
                            connectReceiverRegistered = false;
                        } catch (IllegalArgumentException e1) {
                            CommLog.d(TAG, "Receiver not registered--133--");
                        } catch (Exception e1) {
                            CommLog.d(TAG, "--unknown Exception catched--22--");
                        }
                        setCurrentState(0);
                        if (connectThread != null) {
                            connectThread.cancelSetup();
                            Thread thread_temp = connectThread;
                            try {
                                thread_temp.interrupt();
                            } catch (Exception e2) {
                                CommLog.d(TAG,
                                        "Exception-1-thread_temp.interrupt Exception:" + e2);
                            }
                            connectThread = null;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        CommLog.e("BluetoothCommManager",
                                "opendevice--mSetupConnectionThread=null,return -2");
                        openLock.unlock();
                        return RESULT_FAILED;
                    } else {
                        // An exception from createBond does not stop the connect either.
                        connectThread.setDaemon(true);
                        connectThread.start();
                    }
                }
            } else {//already bonded or bonding
                bondedLastTime = true;
                CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
                connectThread.setDaemon(true);
                connectThread.start();

            }
        }

        // State 1 marks the connection in progress, 2 connected and 0 not connected.
        setCurrentState(1);

        // The start time is kept to tell a timed-out wait from an early signal at the end.
        long beginTime = System.currentTimeMillis();
        connectCondition.block(60000);
        connectCondition.close();
        long endTime = System.currentTimeMillis();
        long spend = endTime - beginTime;
        noDelay = false;

        // The pairing receiver is only needed during setup and is removed whatever the outcome.
        // The ACL receiver stays registered after a successful open.
        broadcastThread.quit();
        try {
            appContext.unregisterReceiver(pairingReceiver);
        } catch (IllegalArgumentException e2) {
            CommLog.e(TAG,
                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--6");
        } catch (Exception e2) {
            CommLog.d("BluetoothCommManager", "--unknown Exception catched--23--");
        }

        if (setupSucceeded) {
            // A break request is honoured only after a successful setup. The new link is then torn
            // down again instead of being reported as connected.
            if (breakOpen) {
                CommLog.e(TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--2");
                closeResourceInner();
                openLock.unlock();
                return RESULT_FAILED;
            }
            CommLog.e(TAG, "creat CtrlThread");
            ctrlThread = new CtrlThread();
            ctrlThread.start();
            CommLog.e(TAG, "creat UnpackDataThread");
            unpackThread = new UnpackDataThread();
            unpackThread.start();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // connected2 makes any later openDevice return RESULT_OK at once until it is cleared.
            connected2 = true;
            closing = false;
            setCurrentState(BluetoothCommManager.STATE_CONNECTED);
            CommLog.e(TAG, "connecting bluetooth success");
            openLock.unlock();
            return RESULT_OK;
        } else {
            CommLog.e(TAG, "mSetupConnectionSuccess=" + setupSucceeded);
            if (connectBroadcastThread != null) {
                connectBroadcastThread.quit();
                connectBroadcastThread = null;
            } else {
                CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
            }

            try {
                appContext.unregisterReceiver(aclReceiver);
                connectReceiverRegistered = false;
            } catch (IllegalArgumentException e1) {
                CommLog.d(TAG, "Receiver not registered--133--");
            } catch (Exception e1) {
                CommLog.d(TAG, "--unknown Exception catched--24--");
            }

            connectFailed = true;
            setCurrentState(0);
            if (connectThread != null) {
                // cancelSetup runs on its own thread, so this open waits at most 10 s for it.
                // After that the setup thread is interrupted anyway.
                new Thread() {
                    @Override
                    public void run() {
                        connectThread.cancelSetup();
                        timeoutCondition.open();
                    }
                }.start();

                // block returns at the latest after 10 s. close() afterwards makes the next wait
                // on this condition block again.
                timeoutCondition.block(10000);
                timeoutCondition.close();

                Thread thread_temp = connectThread;
                try {
                    thread_temp.interrupt();
                } catch (Exception e2) {
                    CommLog.d(TAG,
                            "Exception-1-thread_temp.interrupt Exception:" + e2);
                }
                connectThread = null;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CommLog.e(TAG, "connecting bluetooth failed");
            openLock.unlock();
            // The 60 s wait ran almost to its end without a signal, so -3 reports a timeout rather
            // than a plain failure. If the signal came at 12 s, spend is about 12000 and the
            // result is RESULT_FAILED.
            if (spend > 59000)
                return -3;
            else return RESULT_FAILED;
        }


    }

    @Override
    public int openDevice(String identifiers, CommunicationCallBack callBack, CommunicationMode mode) {
        long time = 0L;
        // Every return inside this block must first release openLock. Any new early exit has to
        // unlock it too, or the next open will block on the lock.
        synchronized (BluetoothCommManager.this) {

            openLock.lock();
            // Once a connection is established, later calls return RESULT_OK at once without
            // touching any state.
            if (connected2) {
                openLock.unlock();
                return 0;
            }
            CommLog.d("BluetoothCommManager", "openDevice(identifiers,cb,mode)");
            CommLog.d("BluetoothCommManager", "mac=" + identifiers);

            // DUPLEX maps to commMode 1 and MASTERSLAVE to 0. Any other mode returns -3 before any
            // per-open state is reset.
            if (mode == CommunicationMode.MODE_DUPLEX) {
                commMode = 1;
                CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");

            } else {
                if (mode == CommunicationMode.MODE_MASTERSLAVE) {
                    commMode = 0;
                    CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
                } else {

                    CommLog.d("BluetoothCommManager", "opening device--CommunicationMode error");
                    openLock.unlock();
                    return -3;
                }
            }

            // The per-open flags and counters are all reset before the address is checked. A
            // rejected address still leaves them reset.
            openInProgress = true;
            CommunicationManagerBase.stopSearchDevices();
            macAddress = identifiers;
            callback = callBack;

            userBreak = false;
            retryCount = 0;
            connectAttempts = 0;
            bondState = -1;
            bondFailed = false;
            pairCondition = new ConditionVariable();
            bondAttempts = 0;
            breakOpen = false;
            connectAborted = false;
            pairing = false;

            // Each open gets a new dataLock, so the lock is not carried over from an earlier
            // connection.
            dataLock = new ReentrantLock();
            closing2 = false;
            connectFailed = false;
            aborted = false;
            breakRequested = false;
            bondState2 = 0;
            pairResult = -1;
            resetFlag = false;
            // A scan timeout timer left over from an earlier call is cancelled, so it cannot fire
            // during this open.
            if (scanTimeoutTimer != null) {
                CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--6");
                scanTimeoutTimer.cancel();
                scanTimeoutTimer = null;
            }

            // Frame decoding restarts at STX with empty receive and send buffers, a new
            // FrameBuffer and a zero checksum. This reset is done under bufferLock.
            synchronized (bufferLock) {
                frameState = FrameField.STX;
                receiveBuffer.clear();
                sendBuffer.clear();
                frameParser2 = new FrameBuffer();
                checksum = 0;
            }
            // A malformed MAC address returns -1, the RESULT_ERROR value, before the adapter is
            // used.
            if (!BluetoothAdapter.checkBluetoothAddress(identifiers)) {
                CommLog.e("BluetoothCommManager", "bluetooth device is not legal," + identifiers);
                openLock.unlock();
                return -1;
            }
            bluetoothAdapter = defaultAdapter;// 获取默认蓝牙
            // The device is also kept in the static connectedDevice, which is shared across
            // instances.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(identifiers);
            remoteDevice = device;
            connectedDevice = device;

            if (!bluetoothAdapter.isEnabled()) {// 判断蓝牙是否打开
                CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");

                HandlerThread adapterStateThread = new HandlerThread("BluetoothOPThread");
                adapterStateThread.start();

                Handler adapterStateHandler = new Handler(adapterStateThread.getLooper());
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                try {
                    appContext.registerReceiver(adapterStateReceiver,
                            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED), null, adapterStateHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "IllegalStateException--1-5-");
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--15--");
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }
                // If enable() is refused, the state receiver and its thread are undone before
                // returning, so nothing stays registered.
                bondSucceeded = false;
                if (!bluetoothAdapter.enable()) {// 打开蓝牙设备
                    CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");
                    try {
                        appContext.unregisterReceiver(adapterStateReceiver);
                    } catch (IllegalArgumentException e) {
                        CommLog.d("BluetoothCommManager", "IllegalArgumentException");
                    } catch (Exception e) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--41--");
                    }
                    adapterStateThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                // 等待蓝牙打开，最多10秒
                enableCondition.block(1000 * 10);
                enableCondition.close();
                try {
                    appContext.unregisterReceiver(adapterStateReceiver);
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "IllegalArgumentException");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--42--");
                }
                adapterStateThread.quit();

                // The open fails unless bondSucceeded is true once the enable wait is over.
                if (!bondSucceeded) {
                    openLock.unlock();
                    return RESULT_FAILED;
                }
            }

            // An ongoing discovery is cancelled before connecting. Discovery slows down connection
            // attempts on Android.
            if (bluetoothAdapter.isDiscovering()) {// 判断蓝牙设备是否在搜索，如果处于搜索状态，取消本次搜索
                CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
                bluetoothAdapter.cancelDiscovery();
            }

            // 注册broadcastReceiver 监听 ACTION_PAIRING_REQUEST
            this.broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
            this.broadcastThread.start();

            this.broadcastHandler = new Handler(broadcastThread.getLooper());
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            // The highest priority puts this receiver first among receivers of ordered deliveries
            // of these actions.
            intent.setPriority(Integer.MAX_VALUE);
            try {
                appContext.registerReceiver(pairingReceiver, intent, null, this.broadcastHandler);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager", "IllegalStateException--2-5-");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
                CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--16--");
                broadcastThread.quit();
                openLock.unlock();
                return RESULT_FAILED;
            }
            closeRequested = false;

            CommLog.d("BluetoothCommManager", "opendevice()--ConnectStateReceiverRegistered=" + connectReceiverRegistered);

            // The unregister comes first so a registration left over from an earlier open cannot
            // be doubled. An IllegalArgumentException here only means nothing was registered. The
            // flag is static, so it is shared by every instance.
            if (!connectReceiverRegistered) {
                /** Connection broadcast listening */
                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "Receiver not registered--8--");
                } catch (Exception e) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--43--");
                }

                // 注册broadcastReceiver 监听 ACTION_ACL_DISCONNECTED
                this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
                this.connectBroadcastThread.start();
                this.connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());
                IntentFilter intent1 = new IntentFilter();
                intent1.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                intent1.setPriority(Integer.MAX_VALUE);
                try {
                    appContext.registerReceiver(aclReceiver, intent1, null, this.connectBroadcastHandler);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "IllegalStateException--3-5-");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e2) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--44--");
                    }
                    this.connectBroadcastThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--17--");
                    broadcastThread.quit();
                    try {
                        appContext.unregisterReceiver(pairingReceiver);
                    } catch (IllegalArgumentException e1) {
                        CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-5");
                    } catch (Exception e2) {
                        CommLog.d("BluetoothCommManager", "--unknown Exception catched--44--");
                    }
                    this.connectBroadcastThread.quit();
                    openLock.unlock();
                    return RESULT_FAILED;
                }

                connectReceiverRegistered = true;
            }

            setupSucceeded = false;
            connectThread = new SetupConnectionThread(device);
            CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
            // Discovery is cancelled again just before the connect thread can start.
            bluetoothAdapter.cancelDiscovery();

            CommLog.d("BluetoothCommManager", "phone model=" + Build.MODEL);

            // A value of 0 skips bonding and connects directly. The field starts at -1, which does
            // not skip bonding.
            if (pairingDisabled == 0) {// 根据par 文件,如果当前手机不支持pairing
                CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
                connectThread.setDaemon(true);
                connectThread.start();

            } else {
                // Any bond state other than BOND_NONE, including bonding in progress, is treated
                // as already bonded and connects without createBond.
                if (device.getBondState() != BluetoothDevice.BOND_NONE) {
                    // 已经配对过的蓝牙
                    bondedLastTime = true;
                    CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
                    connectThread.setDaemon(true);
                    connectThread.start();
                } else {
                    bondedLastTime = false;
                    try {

                        // A createBond that returns false does not abort the open. The connection
                        // is still attempted unbonded.
                        if (!BondUtils.createBond(device.getClass(), device)) {
                            CommLog.e("BluetoothCommManager", "ClsUtils.createBond fail.");
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
                            // This waits up to 40 seconds for pairCondition to be opened. The
                            // return value is true if it was signalled and false on timeout. The
                            // condition is then dropped, and the next openDevice call creates a
                            // fresh one.
                            boolean ret = pairCondition.block(1000 * 40);
                            pairCondition.close();
                            pairCondition = null;
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                connectThread.setDaemon(true);
                                connectThread.start();
                            } else {
                                CommLog.log("BluetoothCommManager", "pairing=" + pairing + ",block ret=" + ret + ",creabBondCount="
                                        + bondAttempts);
                                boolean isPairing = pairing;
                                // This is reached only when the device is still not bonded after
                                // the wait. If pairing was seen, or the condition was signalled
                                // with fewer than 6 bond attempts, the open is abandoned. If it
                                // was signalled with 6 or more attempts, or the wait simply timed
                                // out without pairing, the connection is still tried.
                                if (isPairing || ret) {
                                    if (isPairing || bondAttempts < 6) {
                                        // Teardown happens in this order: the pairing receiver and
                                        // its thread, then the ACL receiver and its thread, then
                                        // state 0, then the connect thread. The connect thread has
                                        // not been started on this path, so it is only cancelled
                                        // and interrupted.
                                        broadcastThread.quit();
                                        try {
                                            appContext.unregisterReceiver(pairingReceiver);
                                        } catch (IllegalArgumentException e) {
                                            CommLog.e("BluetoothCommManager",
                                                    "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                                        } catch (Exception e) {
                                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--45--");
                                        }
                                        if (null != connectBroadcastThread) {
                                            connectBroadcastThread.quit();
                                            connectBroadcastThread = null;
                                        } else {
                                            CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                                        }
                                        try {
                                            appContext.unregisterReceiver(aclReceiver);
                                            connectReceiverRegistered = false;
                                        } catch (IllegalArgumentException e) {
                                            CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                                        } catch (Exception e) {
                                            CommLog.d("BluetoothCommManager", "--unknown Exception catched--46--");
                                        }
                                        // State 0 is reported before returning, so listeners see
                                        // the open end.
                                        setCurrentState(0);
                                        if (connectThread != null) {
                                            connectThread.cancelSetup();
                                            Thread thread_temp = connectThread;
                                            try {
                                                thread_temp.interrupt();
                                            } catch (Exception e) {
                                                CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e);
                                            }

                                            connectThread = null;
                                        }
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        CommLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
                                        openLock.unlock();
                                        return RESULT_FAILED;
                                    } else {
                                        pairResult = 0;
                                        connectThread.setDaemon(true);
                                        connectThread.start();
                                    }
                                } else {
                                    pairResult = 0;
                                    connectThread.setDaemon(true);
                                    connectThread.start();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommLog.e("BluetoothCommManager", "Exception e--ClsUtils.createBond fail.");

                        if (connectThread != null) {
                            connectThread.setDaemon(true);
                            connectThread.start();
                        } else {
                            CommLog.e("BluetoothCommManager", "mSetupConnectionThread=null--5--");
                            broadcastThread.quit();
                            try {
                                appContext.unregisterReceiver(pairingReceiver);
                            } catch (IllegalArgumentException e1) {
                                CommLog.e("BluetoothCommManager",
                                        "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--13");
                            } catch (Exception e2) {
                                CommLog.d("BluetoothCommManager", "--unknown Exception catched--45--");
                            }
                            if (null != connectBroadcastThread) {
                                connectBroadcastThread.quit();
                                connectBroadcastThread = null;
                            } else {
                                CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
                            }
                            try {
                                appContext.unregisterReceiver(aclReceiver);
                                connectReceiverRegistered = false;
                            } catch (IllegalArgumentException e1) {
                                CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                            } catch (Exception e2) {
                                CommLog.d("BluetoothCommManager", "--unknown Exception catched--46--");
                            }
                            setCurrentState(0);
                            if (connectThread != null) {
                                connectThread.cancelSetup();
                                Thread thread_temp = connectThread;
                                try {
                                    thread_temp.interrupt();
                                } catch (Exception e1) {
                                    CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e1);
                                }

                                connectThread = null;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            CommLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return " + RESULT_FAILED);
                            openLock.unlock();
                            return RESULT_FAILED;
                        }
                    }
                }
            }

            // State 1 is published while the connection thread runs. STATE_CONNECTED (2) follows
            // only on success.
            setCurrentState(1);
            long start = System.currentTimeMillis();
            // This waits up to 60 seconds for the connection result. The elapsed time is kept so
            // the failure code can tell a timeout apart from an early failure.
            connectCondition.block(60 * 1000);
            connectCondition.close();
            long end = System.currentTimeMillis();
            time = end - start;
            // noDelay is static and is cleared after every connect wait.
            noDelay = false;
            // The pairing receiver and its thread are removed whatever the connect outcome. The
            // ACL receiver stays registered only when the connection succeeds.
            broadcastThread.quit();
            try {
                appContext.unregisterReceiver(pairingReceiver);
            } catch (IllegalArgumentException e) {
                CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--15");
            } catch (Exception e2) {
                CommLog.d("BluetoothCommManager", "--unknown Exception catched--47--");
            }
            if (setupSucceeded) {
                // Setup succeeded but a break was requested during the open. The link is closed
                // again and the open reports failure.
                if (breakOpen) {
                    CommLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--5");
                    closeResourceInner();
                    openLock.unlock();
                    return RESULT_FAILED;
                } else {
                    CommLog.e("BluetoothCommManager", "creat CtrlThread");
                    // Both worker threads are started before connected2 and STATE_CONNECTED are
                    // published. The short pause that follows comes before that publication.
                    ctrlThread = new CtrlThread();
                    ctrlThread.start();

                    CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
                    unpackThread = new UnpackDataThread();
                    unpackThread.start();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // From here on, openDevice returns 0 until connected2 is cleared again.
                    connected2 = true;
                    closing = false;
                    setCurrentState(STATE_CONNECTED);
                    CommLog.e("BluetoothCommManager", "connecting bluetooth success");
                    openLock.unlock();
                    return RESULT_OK;
                }
            } else {
                CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess=" + setupSucceeded);
                if (null != connectBroadcastThread) {
                    connectBroadcastThread.quit();
                    connectBroadcastThread = null;
                } else
                    CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");

                try {
                    appContext.unregisterReceiver(aclReceiver);
                    connectReceiverRegistered = false;
                } catch (IllegalArgumentException e) {
                    CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
                } catch (Exception e2) {
                    CommLog.d("BluetoothCommManager", "--unknown Exception catched--48--");
                }

                // This failure path also drops the ACL receiver, since no link exists to watch for
                // disconnects.
                connectFailed = true;

                setCurrentState(0);

                if (connectThread != null) {

                    // cancelSetup runs on its own thread, and the caller waits at most 10 seconds
                    // for it. A cancel that blocks therefore cannot hold openDevice and openLock
                    // indefinitely. The connect thread is interrupted once the wait ends, whether
                    // or not cancelSetup finished.
                    new Thread() {
                        @Override
                        public void run() {
                            connectThread.cancelSetup();
                            timeoutCondition.open();
                        }
                    }.start();
                    timeoutCondition.block(10 * 1000);
                    timeoutCondition.close();
                    {
                        Thread thread_temp = connectThread;
                        try {
                            thread_temp.interrupt();
                        } catch (Exception e1) {
                            CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:" + e1);
                        }

                    }
                    connectThread = null;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
                openLock.unlock();
            }
        }
        // The return code depends on how long the connect wait ran. If setup failed within 59000
        // ms, this returns RESULT_FAILED. If the 60000 ms wait ran out, it returns -3. For
        // example, a failure reported after 5000 ms gives -2, and a full 60000 ms timeout gives
        // -3. An unsupported mode also returns -3.
        if (time > 59000) {
            return -3;
        } else {
            return RESULT_FAILED;
        }
    }
	public static final int RESULT_PENDING = 2;

	/**
	 * Receive states listed in frame-field order. The frame number and frame length are two bytes
	 * each, high byte first.
	 */
	private enum FrameState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	@Override
	public synchronized int openDeviceWithSetpin(String bluetoothMacAddress, String pinCode, CommunicationCallBack cb) {
		// openLock is held for the whole open and there is no try/finally, so every return path
		// below unlocks it by hand; any new early return must do the same.
		openLock.lock();
		if (connected2) {
			openLock.unlock();
			return RESULT_OK;
		}
		CommLog.d(TAG, "openDeviceWithSetpin(identifiers,pinCode,cb)");
		CommLog.d(TAG, "mac=" + bluetoothMacAddress);
		CommLog.d(TAG, "commMode = MODE_DUPLEX");
		// Per-open flags and counters are reset here, so nothing from an earlier attempt affects
		// this one.
		openInProgress = true;
		stopSearchDevices();

		connected3 = true;
		this.pinCode = pinCode;
		this.macAddress = bluetoothMacAddress;
		this.callback = cb;
		userBreak = false;
		retryCount = 0;
		connectAttempts = 0;
		commMode = 1;
		bondState = -1;
		bondFailed = false;
		pairCondition = new ConditionVariable();
		bondAttempts = 0;
		breakOpen = false;
		connectAborted = false;
		pairing = false;
		dataLock = new ReentrantLock();
		closing2 = false;
		connectFailed = false;
		aborted = false;
		breakRequested = false;
		bondState2 = 0;
		pairResult = -1;
		resetFlag = false;

		if (scanTimeoutTimer != null) {
			CommLog.d(TAG, "cancel mScanTimeoutTimer--4");
			scanTimeoutTimer.cancel();
			scanTimeoutTimer = null;
		}
		// Parser state and both byte buffers are reset together under bufferLock, so no frame left
		// over from an earlier connection carries into this one.
		synchronized (bufferLock) {
			frameState = FrameField.STX;
			receiveBuffer.clear();
			sendBuffer.clear();

			frameParser2 = new FrameBuffer();
			checksum = 0;
		}
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so the address
		// is checked first.
		if (!BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)) {
			CommLog.e(TAG, "bluetooth device is not legal," + bluetoothMacAddress);
			openLock.unlock();
			return RESULT_ERROR;
		}
		bluetoothAdapter = defaultAdapter;
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bluetoothMacAddress);
		remoteDevice = device;

		connectedDevice = device;
		if (!bluetoothAdapter.isEnabled()) {
			CommLog.e(TAG, "Bluetooth is not open,opening now!");

			HandlerThread broadcastThreadForCheckState = new HandlerThread(
					"BluetoothOPThread");
			broadcastThreadForCheckState.start();

			Handler broadcastReceiverForCheckState = new Handler(
					broadcastThreadForCheckState.getLooper());

			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

			try {
				Thread.sleep(200);
			} catch (InterruptedException e3) {
				e3.printStackTrace();
			}

			try {
				// The state receiver is registered before enable() so that the adapter's state
				// change cannot arrive unobserved.
				appContext.registerReceiver(adapterStateReceiver, filter, null, broadcastReceiverForCheckState);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "IllegalStateException--1-3-");
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;
			} catch (Exception e5) {
				e5.printStackTrace();
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--9--");
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;

			}

			bondSucceeded = false;
			boolean enableSuccess = bluetoothAdapter.enable();
			if (!enableSuccess) {
				CommLog.e(TAG, "Bluetooth is opening failed !");
				try {
					appContext.unregisterReceiver(adapterStateReceiver);
				} catch (IllegalArgumentException e1) {
					CommLog.d(TAG, "IllegalArgumentException");
				} catch (Exception e5) {
					CommLog.d(TAG, "--unknown Exception catched--25--");
				}
				broadcastThreadForCheckState.quit();
				openLock.unlock();
				return RESULT_FAILED;
			}

			// Returns after at most 10000 ms even if the condition is never opened. close()
			// re-arms it for the next wait.
			enableCondition.block(10000);
			enableCondition.close();


			try {
				appContext.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException e1) {
				CommLog.d(TAG, "IllegalArgumentException");
			} catch (Exception e5) {
				CommLog.d(TAG, "--unknown Exception catched--26--");
			}
			broadcastThreadForCheckState.quit();

			if (!bondSucceeded) {
				openLock.unlock();
				return RESULT_FAILED;
			}
		}
		// An active discovery is cancelled before connecting, because discovery competes with the
		// connection for the radio.
		if (bluetoothAdapter.isDiscovering()) {
			CommLog.e(TAG, "is discovering, cancelDisCovery");
			bluetoothAdapter.cancelDiscovery();
		}
		broadcastThread = new HandlerThread(
				"landirobertbluetoothmangerbroadcastthread");
		broadcastThread.start();
		broadcastHandler = new Handler(broadcastThread.getLooper());
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		intentfilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
		// The highest priority, equal to Integer.MAX_VALUE, puts this receiver first among
		// ordered-broadcast receivers for the pairing request.
		intentfilter.setPriority(0x7fffffff);
		try {
			// Pairing and bond broadcasts are delivered on broadcastThread's looper. They can
			// therefore run while this method blocks on its condition variables, even when the
			// caller is the main thread.
			appContext.registerReceiver(pairingReceiver, intentfilter, null,
					broadcastHandler);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			CommLog.e(TAG, "IllegalStateException--2-3-");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;

		} catch (Exception e5) {
			e5.printStackTrace();
			CommLog.e(TAG,
					"registerReceiver-unknow Exception catched--10--");
			broadcastThread.quit();
			openLock.unlock();
			return RESULT_FAILED;

		}
		closeRequested = false;
		CommLog.d(TAG, "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
		// Any earlier ACL receiver registration is dropped before a new one is made. The
		// IllegalArgumentException raised when none exists is only logged.
		if (!connectReceiverRegistered) {
			try {
				appContext.unregisterReceiver(aclReceiver);
				connectReceiverRegistered = false;
			} catch (IllegalArgumentException e) {
				CommLog.d(TAG, "Receiver not registered--9--");
			} catch (Exception e5) {
				CommLog.d(TAG, "--unknown Exception catched--27--");
			}

			connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
			connectBroadcastThread.start();
			connectBroadcastHandler = new Handler(connectBroadcastThread.getLooper());

			IntentFilter intentfilter3 = new IntentFilter();
			intentfilter3.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

			intentfilter3.setPriority(0x7fffffff);

			try {
				appContext.registerReceiver(aclReceiver, intentfilter3, null, connectBroadcastHandler);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				CommLog.e(TAG, "IllegalStateException--3-3-");
				broadcastThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e3) {
					CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e5) {
					CommLog.d(TAG, "--unknown Exception catched--28--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;

			} catch (Exception e5) {
				e5.printStackTrace();
				CommLog.e(TAG, "registerReceiver-unknow Exception catched--11--");
				broadcastThread.quit();

				try {
					appContext.unregisterReceiver(pairingReceiver);
				} catch (IllegalArgumentException e3) {
					CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-3");
				} catch (Exception e5a) {
					CommLog.d(TAG, "--unknown Exception catched--28--");
				}

				connectBroadcastThread.quit();
				openLock.unlock();
				return RESULT_FAILED;

			}
			connectReceiverRegistered = true;
		}

		setupSucceeded = false;
		// The connection thread is built once here and started by whichever branch below applies.
		connectThread = new SetupConnectionThread(device);

		CommLog.d(TAG, "opendevice()--cancelDiscovery");
		bluetoothAdapter.cancelDiscovery();

		CommLog.d(TAG, "phone model="+Build.MODEL);
		{
			// When pairingDisabled is 0 no bond is created, and the connection thread is started
			// straight away.
			if(pairingDisabled == 0)
			{
				CommLog.d(TAG,"par file indicate this phone can not pair here.");

				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);

			}
			else
			{
				// Only an unbonded device gets createBond. A device that is bonded or still
				// bonding goes to the direct-connect branch below.
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					try {
						bondedLastTime = false;
						boolean ret = BondUtils.createBond(device.getClass(), device);

						// A failed createBond call does not end the open; the connection is still
						// attempted.
						if (!ret) {
							CommLog.e(TAG, "ClsUtils.createBond fail.");

							connectThread.setDaemon(true);
							connectThread.start();
						} else {
							CommLog.d(TAG, "opendevice()--wait pair");
							// block returns false if 40000 ms pass without the condition being
							// opened. pairCondition is then nulled, which is why each open creates
							// a new one.
							boolean result = pairCondition.block(40000);
							pairCondition.close();
							pairCondition = null;
							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								connectThread.setDaemon(true);
								connectThread.start();
							} else {
							CommLog.log(TAG,
									"pairing=" + pairing + ",block ret=" + result
											+ ",creabBondCount=" + bondAttempts);
							// A timed-out pair wait with no pairing in progress still goes on to
							// connect. A pairing still in progress, or fewer than 6 bond attempts,
							// aborts the open. Otherwise the connect goes ahead.
							if (!pairing && !result) {
								pairResult = RESULT_OK;
								connectThread.setDaemon(true);
								connectThread.start();
							} else if (pairing || bondAttempts < 6) {
								// The abort path releases both receivers, their threads and the
								// connection thread before it returns, so a later open starts
								// without stale registrations.
								broadcastThread.quit();
								try {
									appContext.unregisterReceiver(pairingReceiver);
								} catch (IllegalArgumentException e3) {
									CommLog.e(TAG,
											"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
								} catch (Exception e5) {
									CommLog.d(TAG, "--unknown Exception catched--29--");
								}

								if (connectBroadcastThread != null) {
									connectBroadcastThread.quit();
									connectBroadcastThread = null;
								} else {
									CommLog.d(TAG, "broadcastThreadConnect=null");
								}

								try {
									appContext.unregisterReceiver(aclReceiver);
									connectReceiverRegistered = false;
								} catch (IllegalArgumentException e2) {
									CommLog.d(TAG, "Receiver not registered--133--");
								} catch (Exception e5) {
									CommLog.d(TAG, "--unknown Exception catched--30--");
								}

								// State 1 is set once the connection thread starts, 2 after a
								// successful open and 0 on every failure path.
								setCurrentState(0);
								if (connectThread != null) {
									connectThread.cancelSetup();
									Thread thread_temp = connectThread;
									try {
										thread_temp.interrupt();
									} catch (Exception e5) {
										CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:" + e5);
									}
									connectThread = null;
								}
								try {
									Thread.sleep(100);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								CommLog.e(TAG, "opendevice--pair timeout or pinCode wrong");
								openLock.unlock();
								return RESULT_FAILED;
							} else {
								pairResult = RESULT_OK;
								connectThread.setDaemon(true);
								connectThread.start();
							}
						}
					}
					setCurrentState(1);
				}
				catch (Exception e) {
					e.printStackTrace();
					CommLog.e(TAG, "Exception e--ClsUtils.createBond fail.");
					if (connectThread == null) {
						CommLog.e(TAG,"mSetupConnectionThread=null--3--");
						broadcastThread.quit();
						try {
							appContext.unregisterReceiver(pairingReceiver);
						} catch (IllegalArgumentException e3) {
							CommLog.e(TAG,"unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--7");
						} catch (Exception e5) {
							CommLog.d(TAG,"--unknown Exception catched--29--");
						}

						if (connectBroadcastThread != null) {
							connectBroadcastThread.quit();
							connectBroadcastThread = null;
						} else {
							CommLog.d(TAG, "broadcastThreadConnect=null");
						}

						try {
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered = false;
						} catch (IllegalArgumentException e2) {
							CommLog.d(TAG, "Receiver not registered--133--");
						} catch (Exception e5) {
							CommLog.d(TAG, "--unknown Exception catched--30--");
						}

						setCurrentState(0);
						if (connectThread != null) {
							connectThread.cancelSetup();
							Thread thread_temp = connectThread;
							try {
								thread_temp.interrupt();
							} catch (Exception e5) {
								CommLog.d(TAG,"Exception-1-thread_temp.interrupt Exception:"+ e5);
							}
							connectThread = null;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						CommLog.e(TAG,
								"opendevice--mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return RESULT_FAILED;
					}
					connectThread.setDaemon(true);
					connectThread.start();
					setCurrentState(1);
				}

			} else {
				bondedLastTime = true;
				CommLog.d(TAG, "bonded last time, connect directly");
				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);
			}
		}
		}
		long openBegin = System.currentTimeMillis();
		connectCondition.block(60000);
		connectCondition.close();
		long openEnd = System.currentTimeMillis();
		long openUseTime = openEnd - openBegin;

		noDelay = false;

		// The pairing receiver and its thread are released whatever the outcome. The
		// ACL-disconnect receiver stays registered on success and is removed only on the failure
		// path below.
		broadcastThread.quit();
		try {
			appContext.unregisterReceiver(pairingReceiver);
		} catch (IllegalArgumentException e3) {
			CommLog.e(TAG, "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--9");
		} catch (Exception e5) {
			CommLog.d(TAG, "--unknown Exception catched--31--");
		}

		if (setupSucceeded) {
			// A break request that arrives during setup is honoured even when setup succeeded. The
			// resources are then closed and RESULT_FAILED is returned.
			if (breakOpen) {
				CommLog.e(TAG, "connecting bluetooth failed,beacuse user BreakOpenProcess--3");
				closeResourceInner();
				openLock.unlock();
				return RESULT_FAILED;
			}
			CommLog.e(TAG, "creat CtrlThread");
			ctrlThread = new CtrlThread();
			ctrlThread.start();
			CommLog.e(TAG, "creat UnpackDataThread");
			unpackThread = new UnpackDataThread();
			unpackThread.start();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// connected2 is set only after the control and unpack threads are running, so the
			// early return at the top reports success only once they exist.
			connected2 = true;
			closing = false;
			setCurrentState(2);
			CommLog.e(TAG, "connecting bluetooth success");
			openLock.unlock();
			return RESULT_OK;
		}
		CommLog.e(TAG, "mSetupConnectionSuccess=" + setupSucceeded);
		if (connectBroadcastThread != null) {
			connectBroadcastThread.quit();
			connectBroadcastThread = null;
		} else {
			CommLog.d(TAG, "broadcastThreadConnect=null");
		}

		try {
			appContext.unregisterReceiver(aclReceiver);
			connectReceiverRegistered = false;
		} catch (IllegalArgumentException e) {
			CommLog.d(TAG, "Receiver not registered--133--");
		} catch (Exception e5) {
			CommLog.d(TAG, "--unknown Exception catched--32--");
		}

		connectFailed = true;
		setCurrentState(0);
		if (connectThread != null)
		{
			// cancelSetup runs on its own thread so that a cancel that blocks can hold up this
			// failure path for at most the 10000 ms wait below.
			new Thread() {
				@Override
				public void run() {
					connectThread.cancelSetup();
					timeoutCondition.open();
				}
			}.start();
			timeoutCondition.block(10000);//wait for thread stop
			timeoutCondition.close();
			Thread thread_temp = connectThread;
			try {
				thread_temp.interrupt();
			} catch (Exception e5) {
				CommLog.d(TAG, "Exception-1-thread_temp.interrupt Exception:"+ e5);
			}
			connectThread = null;
		}
		try {
			Thread.sleep(100);//wait for the thread to release its resources
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		CommLog.e(TAG, "connecting bluetooth failed");
		openLock.unlock();
		// The connect wait is capped at 60000 ms, so a failure after more than 59000 ms is
		// reported as -3 rather than RESULT_FAILED. For example, a wait of 59500 ms returns -3 and
		// one of 3000 ms returns -2.
		if (openUseTime > 59000)//close to the 60000 ms wait, treated as a timeout
		{
			return -3;
		}
		return RESULT_FAILED;
	}  
	/**
	 * 打开蓝牙连接
	 * @param blueToothDeviceAddress  蓝牙设备地址
	 * @param pinCode 蓝牙“setpin”号，输入pincode，可自动配对，并且连接蓝牙设备
	 * @param callback 数据接收回调，用于接收蓝牙数据，给程序使用
	 * @param mode 数据业务模式，MASTERSLAVE单工模式，DUPLEX双工模式
	 * @return  0:成功  -1:蓝牙地址不合法  -2:手动配对已超时，蓝牙可能打不开   -3:模式错误或打开时超时
	 */
	@Override
	public int openDeviceWithSetpin(String blueToothDeviceAddress,String pinCode, CommunicationCallBack callback, 
			CommunicationMode mode)
	{  
		// Both the monitor and openLock are held for the whole open. Every return path below must
		// call openLock.unlock() first, or the next open blocks forever.
		synchronized(this) {
			openLock.lock();

			// Opening an already open link is a no-op that reports success. No state below is
			// reset in that case.
			if (connected2) {
				openLock.unlock();
				return 0;
			}

			CommLog.d("BluetoothCommManager","openDeviceWithSetpin(identifiers,pinCode,cb,mode)");
			CommLog.d("BluetoothCommManager", "mac="+blueToothDeviceAddress);
			// The mode is checked before any state changes, so a bad mode returns -3 and leaves
			// the previous session's fields as they were.
			if(mode==CommunicationMode.MODE_DUPLEX)
			{
				this.commMode=1;
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_DUPLEX");
			}
			else if(mode==CommunicationMode.MODE_MASTERSLAVE)
			{
				this.commMode=0;
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode=MODE_MASTERSLAVE");
			}
			else
			{
				CommLog.d("BluetoothCommManager", "opening device--CommunicationMode error");
				openLock.unlock();
				return -3;
			}
			openInProgress = true;
			
			// 如果正在搜索，停止搜索
			CommunicationManagerBase.stopSearchDevices();
			
			// From here to the buffer reset, the state of the previous attempt is cleared so stale
			// flags cannot end this open early.
			connected3 = true;
			this.pinCode = pinCode;
			
			this.macAddress = blueToothDeviceAddress;
			this.callback = callback;
			userBreak = false;
	
			// 开始打开连接
			this.retryCount = 0;
			this.connectAttempts = 0;
			bondState = -1;
			this.bondFailed = false;
			// A fresh pairing condition is made for each open. It is set back to null once the
			// pairing wait ends.
			this.pairCondition = new ConditionVariable();
			this.bondAttempts = 0;	
			breakOpen = false;
			connectAborted=false;
			pairing=false;
			dataLock = new ReentrantLock();
			closing2 = false;
			connectFailed = false;
			aborted = false;
			breakRequested = false;
			bondState2 = 0;
			pairResult = -1;
			resetFlag = false;
	
			if (scanTimeoutTimer != null)
			{
				CommLog.d("BluetoothCommManager", "cancel mScanTimeoutTimer--5");
				scanTimeoutTimer.cancel();
				scanTimeoutTimer = null;
			}
			
			// The parser goes back to STX and both byte buffers are emptied under bufferLock, so
			// no half frame from an earlier link is carried over.
			synchronized (bufferLock) 
			{
				frameState = FrameField.STX;
				receiveBuffer.clear();
				sendBuffer.clear();	
				frameParser2 = new FrameBuffer();
				
				checksum = 0;
			}
	
			// The address is checked only after the resets above. An invalid address returns
			// RESULT_ERROR (-1), and no receiver or thread has been started yet.
			if (!BluetoothAdapter.checkBluetoothAddress(blueToothDeviceAddress))
			{
				CommLog.e("BluetoothCommManager", "bluetooth device is not legal,"+blueToothDeviceAddress);
				openLock.unlock();
				return RESULT_ERROR;
			}
	
			bluetoothAdapter = defaultAdapter;
			BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(blueToothDeviceAddress);
			this.remoteDevice = remoteDevice;
			connectedDevice = remoteDevice;
			
			// 蓝牙模块没开启，先打开它
			if (!bluetoothAdapter.isEnabled())	// 蓝牙沒開啓
			{
				CommLog.e("BluetoothCommManager", "Bluetooth is not open,opening now!");				
				// The caller's thread blocks on enableCondition below, so the adapter state
				// receiver runs on this separate looper.
				HandlerThread mEnableAdapterThread = new HandlerThread("BluetoothOPThread");			
				mEnableAdapterThread.start();
				Handler mEnableHandler = new Handler(mEnableAdapterThread.getLooper());
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				// 注册 Receiver: bluetoothAdapterStateReceiver
	             IntentFilter adapterStateFilter = new IntentFilter(
	                     BluetoothAdapter.ACTION_STATE_CHANGED);                
	             
	             try 
	             {	             
	            	 // The receiver is registered before enable() is called, so the state change
	            	 // cannot arrive before anyone is listening.
	            	 appContext.registerReceiver(adapterStateReceiver,
	                         adapterStateFilter, null,mEnableHandler);
	             }catch (IllegalStateException ise)
	             {
	 	   		  	ise.printStackTrace();	
	 	   		  	CommLog.e("BluetoothCommManager", "IllegalStateException--1-4-");
	 	   		  	mEnableAdapterThread.quit();
	 	   		  	openLock.unlock();
	 	   		  	return RESULT_FAILED;
	 	   	   }
	             catch(Exception e)
	             {
	            	 e.printStackTrace();
	            	 CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--11--");	            	 
	     	   		 mEnableAdapterThread.quit();  
	     	   		 openLock.unlock();
	     	   		return RESULT_FAILED;
	             }
	           
	            
				// 打开蓝牙
				bondSucceeded = false;
				boolean mbOpen = bluetoothAdapter.enable();	
				
				// If enable() is refused, the receiver and its thread are released before
				// returning -2.
				if (!mbOpen)
				{
	            	 CommLog.e("BluetoothCommManager", "Bluetooth is opening failed !");	            	 
					try 
					{
						appContext.unregisterReceiver(adapterStateReceiver);
					}catch(IllegalArgumentException e)
					{
						CommLog.d("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e)
					{
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--33--");
					}
	     	   		
					mEnableAdapterThread.quit();

					openLock.unlock();
					return RESULT_FAILED;
				}
				else
				{
					// 等待真正打开
					enableCondition.block(10*1000);	
					// Closing resets the condition so a later block() waits again instead of
					// passing at once.
					enableCondition.close();
					try 
					{
						appContext.unregisterReceiver(adapterStateReceiver);
					}catch(IllegalArgumentException e)
					{
						CommLog.d("BluetoothCommManager", "IllegalArgumentException");
					}
					catch(Exception e)
					{
						CommLog.d("BluetoothCommManager", "--unknown Exception catched--34--");
					}
					mEnableAdapterThread.quit();

					if (!bondSucceeded)
					{
						openLock.unlock();
						return RESULT_FAILED;
					}
				}
			}

			// 取消搜索
			if (bluetoothAdapter.isDiscovering())
			{
				CommLog.e("BluetoothCommManager", "is discovering, cancelDisCovery");
				bluetoothAdapter.cancelDiscovery();
			}
			
			// 注册Broadcast，用于接收配对请求
			broadcastThread = new HandlerThread("landirobertbluetoothmangerbroadcastthread");
			broadcastThread.start();
			broadcastHandler = new Handler(broadcastThread.getLooper());              
	
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
	    	intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	    	// Maximum priority lets this receiver see the pairing request before other receivers
	    	// of the ordered broadcast.
	    	intentFilter.setPriority(Integer.MAX_VALUE);
	    	
	    	try 
	    	{
	    		appContext.registerReceiver(pairingReceiver,
	    				intentFilter, null, broadcastHandler);
	    	} catch (IllegalStateException ise) {
	    		ise.printStackTrace();
	    		CommLog.e("BluetoothCommManager", "IllegalStateException--2-4-");
	    		broadcastThread.quit();
	    		openLock.unlock();
	       		return RESULT_FAILED;
	    	} 
	    	catch(Exception e) { 		
	    		e.printStackTrace();  
	    		CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--12--");  
	    		broadcastThread.quit();
	    		openLock.unlock();
	       		return RESULT_FAILED;	            	 
	    	}
			
			closeRequested = false;
			CommLog.d("BluetoothCommManager", "opendeviceWithsetpin()--ConnectStateReceiverRegistered="+connectReceiverRegistered);
			
			// set up ACL连接状态断开的BroadCastReceiver
			if(!connectReceiverRegistered)
			{
				try 
				{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered=false;
	            } catch (IllegalArgumentException e) {
	           	  CommLog.d("BluetoothCommManager", "Receiver not registered--9--");
	            } 
	            catch(Exception e)
	            {
	           	 CommLog.d("BluetoothCommManager", "--unknown Exception catched--35--");
	            }
				
	            this.connectBroadcastThread = new HandlerThread("landibluetoothmangerbroadcastthreadconnect");
	            this.connectBroadcastThread.start();
	            this.connectBroadcastHandler = new Handler(this.connectBroadcastThread.getLooper());              
			
				IntentFilter aclFilter = new IntentFilter();	            
	            aclFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
	            aclFilter.setPriority(Integer.MAX_VALUE);
	            
	            try 
	            {
	            	appContext.registerReceiver(aclReceiver,
	       				aclFilter, null, this.connectBroadcastHandler);
	        	} catch (IllegalStateException ise) {
	        		// The error paths undo the setup in reverse order: the pairing thread and
	        		// receiver first, then the ACL thread.
	        		ise.printStackTrace();
	       		    CommLog.e("BluetoothCommManager", "IllegalStateException--3-4-");
	       		    broadcastThread.quit();

	       		    try 
	       		    {
	       		    	appContext.unregisterReceiver(pairingReceiver);
	       		    } 
	       		    catch (IllegalArgumentException e2) {
	       	            CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
	       	        }  
	       	        catch(Exception e2)
	       	        {
	       	        	CommLog.d("BluetoothCommManager", "--unknown Exception catched--36--");
	       	        }  	       		    
	       		    
	       		    this.connectBroadcastThread.quit();
	       		    openLock.unlock();
	        		return RESULT_FAILED;
	        	} 
	        	catch(Exception e) { 		
	        		e.printStackTrace();  
	        		CommLog.e("BluetoothCommManager", "registerReceiver-unknow Exception catched--14--");  
	        		broadcastThread.quit();
	                try 
	                {
	                   appContext.unregisterReceiver(pairingReceiver);
	                } 
	                catch (IllegalArgumentException e2) {
	                CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--3-4");
	                }  
	                catch(Exception e2)
	                {
	                	CommLog.d("BluetoothCommManager", "--unknown Exception catched--36--");
	                } 
	        		this.connectBroadcastThread.quit();
	        		openLock.unlock();
	           		return RESULT_FAILED;
	        	}
	        	connectReceiverRegistered = true;
			}
			
			setupSucceeded = false;
			this.connectThread = new SetupConnectionThread(remoteDevice);
			
			// 如果已搜索设备，停止搜索
			CommLog.d("BluetoothCommManager", "opendevice()--cancelDiscovery");
			bluetoothAdapter.cancelDiscovery();

			// create bond
			boolean blockInfo=false;
			CommLog.d("BluetoothCommManager", "phone model="+Build.MODEL);

			// A value of 0 skips pairing and connects at once. The field starts at -1.
			if(this.pairingDisabled==0)
			{
				CommLog.d("BluetoothCommManager", "par file indicate this phone can not pair here.");
				connectThread.setDaemon(true);
				connectThread.start();
				setCurrentState(1);
			}
			else 						
			if (remoteDevice.getBondState()==BluetoothDevice.BOND_NONE )
			{
				this.bondedLastTime = false;
				try 
				{ 
					boolean ret= BondUtils.createBond(
				    		remoteDevice.getClass(), remoteDevice);
					if(!ret)
					{
						CommLog.e("BluetoothCommManager","ClsUtils.createBond fail.");
						connectThread.setDaemon(true);
						connectThread.start();				                
					}
					else
					{
						CommLog.d("BluetoothCommManager", "opendevice()--wait pair");
						// 等待配对结果，最多40秒					
						blockInfo = pairCondition.block(40 * 1000);	
						
						pairCondition.close();
						pairCondition=null;
						if(remoteDevice.getBondState()==BluetoothDevice.BOND_BONDED)
						{
							connectThread.setDaemon(true);
							connectThread.start();
						}
						else
						{	
							CommLog.log("BluetoothCommManager", "pairing="+this.pairing+",block ret="+blockInfo+",creabBondCount="+bondAttempts);

							// The condition was never signalled and no pairing was in progress.
							// The connect is still tried, with pairResult set to 0.
							if (!this.pairing && !blockInfo)
							{
								pairResult = 0;
								connectThread.setDaemon(true);
								connectThread.start();
							}
							else
							{
								// The open fails while pairing is still running or fewer than 6
								// bond attempts were made. From 6 attempts on, the connect is
								// tried anyway.
								if(this.pairing || this.bondAttempts<6)
								{
									broadcastThread.quit();
									try 
									{
										appContext.unregisterReceiver(pairingReceiver);
									} 
									catch (IllegalArgumentException e2) 
									{
										CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
						           }  
						           catch(Exception e2)
						           {
						           		CommLog.d("BluetoothCommManager", "--unknown Exception catched--37--");
						           }
									 						
									if(this.connectBroadcastThread!=null)
									{
										this.connectBroadcastThread.quit();
										this.connectBroadcastThread=null;
									}
									else
									{
										CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
									}
									
									try 
									{
										appContext.unregisterReceiver(aclReceiver);
										connectReceiverRegistered=false;
									} catch (IllegalArgumentException e) {
							       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
									} 
									catch(Exception e)
									{
							       	 	CommLog.d("BluetoothCommManager", "--unknown Exception catched--38--");
									}
									
									// The state drops to STATE_NONE before the setup thread is
									// cancelled, so the open is no longer reported as in progress.
									setCurrentState(STATE_NONE);
									if(this.connectThread!=null)
									{
										this.connectThread.cancelSetup();
										SetupConnectionThread thread_temp=this.connectThread;
										try{
											thread_temp.interrupt();
										}catch(Exception ex)
										{
											CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
										}
										this.connectThread=null;
									}
									
									try 
									{
										Thread.sleep(100);
									} catch (InterruptedException e1) 
									{
										e1.printStackTrace();
									}
									CommLog.e("BluetoothCommManager", "opendevice--pair timeout or pinCode wrong");
									openLock.unlock();
									return RESULT_FAILED;		
								}
								pairResult = 0;
								connectThread.setDaemon(true);
								connectThread.start();
							}
						}
					}				    	
					setCurrentState(1);										    			        				   
				} 
				catch (Exception e) 
				{	
					e.printStackTrace();

					CommLog.e("BluetoothCommManager",	"Exception e--ClsUtils.createBond fail.");
					// A createBond exception does not fail the open when the setup thread exists.
					// The connect goes ahead without pairing.
					if(this.connectThread!=null)
					{
						connectThread.setDaemon(true);
						connectThread.start();	
						setCurrentState(1);
					}	
					else
					{
						CommLog.e("BluetoothCommManager","mSetupConnectionThread=null--4--");
						broadcastThread.quit();
						 
						try 
						{
							appContext.unregisterReceiver(pairingReceiver);
						} 
						catch (IllegalArgumentException e2) 
						{
							CommLog.e("BluetoothCommManager","unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--10");
			            }  
			            catch(Exception e2)
			            {
			            	CommLog.d("BluetoothCommManager", "--unknown Exception catched--37--");
			            }
						
						if(this.connectBroadcastThread!=null)
						{
							this.connectBroadcastThread.quit();
							this.connectBroadcastThread=null;
						}
						else
						{
							CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
						}
						
						try 
						{
							appContext.unregisterReceiver(aclReceiver);
							connectReceiverRegistered=false;
						} catch (IllegalArgumentException e2) {
				       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
						} 
						catch(Exception e2)
						{
				       	 	 CommLog.d("BluetoothCommManager", "--unknown Exception catched--38--");
						}
						
						setCurrentState(STATE_NONE);
						if(this.connectThread!=null)
						{
							this.connectThread.cancelSetup();
							SetupConnectionThread thread_temp=this.connectThread;
							try{
								thread_temp.interrupt();
							}catch(Exception ex)
							{
								CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
							}
							this.connectThread=null;
						}
						
						try
						{
							Thread.sleep(100);
						}
						catch(InterruptedException e1)
						{
							e1.printStackTrace();
						}
						CommLog.e("BluetoothCommManager", "opendevice--mSetupConnectionThread=null,return -2");
						openLock.unlock();
						return RESULT_FAILED;
					}				                   
				}
			}
			else
			{
				this.bondedLastTime = true;
				CommLog.d("BluetoothCommManager", "bonded last time, connect directly");
				connectThread.setDaemon(true);
				connectThread.start();	
				setCurrentState(1);
			}
					
			long startTime=System.currentTimeMillis();		
			// Waits up to 60 s for the setup thread to finish, whether it succeeds or fails.
			connectCondition.block(60*1000);
			
			connectCondition.close();
			
			long expireTime=System.currentTimeMillis() - startTime;
			// From here on the pairing receiver is released on every path, whether the connect
			// succeeded or not.
			this.noDelay = false;
			
			broadcastThread.quit();
			try 
			{
				appContext.unregisterReceiver(pairingReceiver);
			}catch(IllegalArgumentException e)
			{
				CommLog.e("BluetoothCommManager", "unregisterReceiver(bluetoothPairingRequest)--IllegalArgumentException--12");
        	}
        	catch(Exception e)
        	{
            	CommLog.d("BluetoothCommManager", "--unknown Exception catched--39--");
        	}


			// The failure cleanup mirrors the error paths above: the ACL receiver and thread go
			// first, then the setup thread is cancelled.
			if (!this.setupSucceeded)
			{
				CommLog.e("BluetoothCommManager", "mSetupConnectionSuccess="+this.setupSucceeded);
	            
				// 释放broadcast线程
				if(this.connectBroadcastThread!=null)
				{
					this.connectBroadcastThread.quit();
					this.connectBroadcastThread=null;
				}
				else
				{
					CommLog.d("BluetoothCommManager", "broadcastThreadConnect=null");
				}
				
				
				try 
				{
					appContext.unregisterReceiver(aclReceiver);
					connectReceiverRegistered=false;
				} catch (IllegalArgumentException e) {
		       	  	CommLog.d("BluetoothCommManager", "Receiver not registered--133--");
				}
				catch(Exception e)
				{
		       	 	CommLog.d("BluetoothCommManager", "--unknown Exception catched--40--");
				}
				
	            this.connectFailed = true;
				setCurrentState(STATE_NONE);

	            // 释放setup线程
				if(this.connectThread != null)
				{
		            // cancelSetup runs on a helper thread and is waited for at most 10 s, so a
		            // hanging cancel cannot hold openLock for good.
		            new Thread() {
			    		@Override
			    		public void run()
			    		{			    			
			    		    connectThread.cancelSetup();
			    			timeoutCondition.open();
			    		}
		            }.start();
		            
		            timeoutCondition.block(10 * 1000);
					this.timeoutCondition.close();
					
					SetupConnectionThread thread_temp=this.connectThread;
					try{
						thread_temp.interrupt();
					}catch(Exception ex)
					{
						CommLog.d("BluetoothCommManager", "Exception-1-thread_temp.interrupt Exception:"+ex);
					}
					this.connectThread=null;					
				}
				
				try 
				{
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}	
				
				CommLog.e("BluetoothCommManager", "connecting bluetooth failed");
				openLock.unlock();

				// A wait of more than 59 s counts as a connect timeout. For example, 60000 ms
				// elapsed returns -3, while a failure reported after 3000 ms returns -2.
				if(expireTime>59000)
					return -3;
					
				return RESULT_FAILED;
			}
			
			
			
			// A break requested during setup is honoured only after the link is up. All resources
			// are then released through closeResourceInner.
			if (this.breakOpen)
			{
				CommLog.e("BluetoothCommManager", "connecting bluetooth failed,beacuse user BreakOpenProcess--4");
				this.closeResourceInner();
				this.openLock.unlock();
				return RESULT_FAILED;
			}
			
			// 已连接上，启动CtrThread和UnpackThread
			CommLog.e("BluetoothCommManager", "creat CtrlThread");
			// The control and unpack threads are started before connected2 is set, so the early
			// return at the top only reports a link whose threads are running.
			this.ctrlThread = new CtrlThread();
			this.ctrlThread.start();
			CommLog.e("BluetoothCommManager", "creat UnpackDataThread");
			this.unpackThread = new UnpackDataThread();
			this.unpackThread.start();
			
			try 
			{
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// 设定连接标志
			connected2 = true;
			closing = false;
			
			// 设定状态：已连接
			setCurrentState(STATE_CONNECTED);		
			
			CommLog.e("BluetoothCommManager", "connecting bluetooth success");
			
			openLock.unlock();
			return 0;
		}
	}
	
	@Override
	public void stopCalibrate()
	{
		CommLog.d("BluetoothCommManager", "stopCalibrate()");
		// This only sets the flag and does not wait for calibration to stop.
		this.calibrateStopped = true;
	}
	public static final int ERROR_UNKNOWN = 8;
	public static final int STATUS_NONE = 0;
	/**
	 * Wrong-ACK resends. The fourth mismatch in a row ends the send with error 8.
	 */
	private int ackErrorCount = 0;
	/**
	 * Frame number of the last data frame received. The ACK sent back carries this value plus 1.
	 */
	private int maxFrameSizeA = 75536;
	/**
	 * Frame number of the last data frame delivered, used to drop repeats. It starts at 75536,
	 * above the 65535 at which the ACK check wraps, so the first data frame is never taken for a
	 * repeat.
	 */
	private int lastRecvFrameNum = 75536;
	private boolean reconnected = false;

	/**
	 * Owns the looper that handles every result: arg1 20 is a link drop, any other non-zero value
	 * is an error code, and 0 means a received frame in obj. Callbacks are always started on a new
	 * thread, so user code runs outside openLock and never blocks this looper.
	 */
	private class CtrlThread extends Thread {
		@Override
		public void run(){
			// Handler() binds to the calling thread's looper, so the looper must be prepared
			// before the handler is built.
			Looper.prepare();

			ackHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					CommLog.e("BluetoothCommManager",
							"CtrlThread handleMessage result:" + msg.arg1);

					// Taken once per message. Branches that break reach the single unlock at the
					// end of this method; branches that return must release it themselves first.
					openLock.lock();

					CommLog.e("BluetoothCommManager", "CtrlThread  lock 1");

					if (msg.arg1 == 20) {
						// the bluetooth channel was disconnected
						CommLog.e("BluetoothCommManager", "ctrl thread--disconnect,deviceState=" + getDownloadStep());
						// receiveLock serialises this drop handling with the timeout-driven
						// reconnect, which also runs closeResourceForReconnect and
						// openDeviceForReconnect2 under receiveLock.
						synchronized (receiveLock) {
							switch (getDownloadStep()) {
							case 0:
								// Each case releases openLock itself, and nothing after this
								// switch unlocks it again.
								bondState = 0;
								openLock.unlock();
								break;
							case 1:
								closing = false;
								openLock.unlock();
								connectCondition.open();// 直接释放资源，不用等待确认
								bondState = 1;
								break;
							// In steps 2 to 5 the link is torn down here: setup and exchange
							// threads are cancelled, ackHandler and ctrlThread cleared, the unpack
							// looper and ACK timer stopped, then this looper quit. A drop seen
							// when connected2 is already false does nothing more.
							case 2:
								if (!connected2) {
									CommLog.e("BluetoothCommManager", "already closed device");
									openLock.unlock();
									break;
								}
								if (connectThread != null) {
									connectThread.cancelSetup();
									connectThread = null;
								}
								if (connectedThread != null) {
									connectedThread.cancelExchange2();
									connectedThread = null;
								}

								ackHandler = null;
								ctrlThread = null;
								if (commandHandler != null) {
									commandHandler.removeMessages(0);
									commandHandler.getLooper().quit();
									commandHandler = null;
									unpackThread = null;
								}
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}

								// Looper.loop() in run() returns once this message finishes,
								// ending the thread, so a new CtrlThread is needed afterwards.
								getLooper().quit();
								bondState = 2;
								openLock.unlock();
								break;
							case 3:
								if (!connected2) {
									CommLog.e("BluetoothCommManager", "already closed device");
									openLock.unlock();
									break;
								}
								if (connectThread != null) {
									connectThread.cancelSetup();
									connectThread = null;
								}
								if (connectedThread != null) {
									connectedThread.cancelExchange2();
									connectedThread = null;
								}

								ackHandler = null;
								ctrlThread = null;
								if (commandHandler != null) {
									commandHandler.removeMessages(0);
									commandHandler.getLooper().quit();
									commandHandler = null;
									unpackThread = null;
								}
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}

								CommLog.d("BluetoothCommManager", "send open 7");
								// Wakes the sender waiting on closeCondition for its ACK, since
								// none will arrive on this link.
								closeCondition.open();
								getLooper().quit();
								openLock.unlock();
								bondState = 3;
								break;
							case 4:
								if (!connected2) {
									CommLog.e("BluetoothCommManager", "already closed device");
									openLock.unlock();
									break;
								}
								if (connectThread != null) {
									connectThread.cancelSetup();
									connectThread = null;
								}
								if (connectedThread != null) {
									connectedThread.cancelExchange2();
									connectedThread = null;
								}

								ackHandler = null;
								ctrlThread = null;
								if (commandHandler != null) {
									commandHandler.removeMessages(0);
									commandHandler.getLooper().quit();
									commandHandler = null;
									unpackThread = null;
								}
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}

								getLooper().quit();
								openLock.unlock();
								bondState = 4;
								break;
							case 5:
								if (!connected2) {
									CommLog.e("BluetoothCommManager", "already closed device");
									openLock.unlock();
									break;
								}
								if (connectThread != null) {
									connectThread.cancelSetup();
									connectThread = null;
								}
								if (connectedThread != null) {
									connectedThread.cancelExchange2();
									connectedThread = null;
								}

								ackHandler = null;
								ctrlThread = null;
								if (commandHandler != null) {
									commandHandler.removeMessages(0);
									commandHandler.getLooper().quit();
									commandHandler = null;
									unpackThread = null;
								}
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}

								getLooper().quit();
								openLock.unlock();
								bondState = 5;
								break;
							// Step 6 (shutdown) keeps the link objects. It only stops the ACK
							// timer and releases the thread waiting on ackCondition.
							case 6:
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								openLock.unlock();
								ackCondition.open();
								bondState = 6;
								break;
							default:
								break;
							}

							// Mode 0 (master-slave) tries one reconnect when the drop came while
							// sending (3) or receiving (4). Any other step reports error 20 and
							// closes.
							if (commMode == 0) {
								// master-slave mode
								CommLog.d("BluetoothCommManager", "MODE_MASTERSLAVE--mDeviceState_temp ="+ bondState);

								if (bondState != 3 && bondState != 4) {
									if (commMode == 0) {
										// This expression leaves bondRequested false whichever
										// value it had, so no later timeout or reply for the old
										// exchange reaches the callback.
										bondRequested = bondRequested ? false
												: bondRequested;
										Thread thread = new Thread() {
											@Override
											public void run() {
												CommLog.e("BluetoothCommManager","--ctrlThread--MODE_MASTERSLAVE--disconnect--");
												if (callback != null) {
													callback.onError(20, "Bluetooth channel disconnected");
												}
											}
										};
										thread.start();
									} else if (commMode == 1) {
										Thread thread = new Thread() {
											@Override
											public void run() {
												CommLog.e("BluetoothCommManager",
														"--ctrlThread--disconnect--MODE_DUPLEX--commMode=MODE_DUPLEX");
												if (callback != null) {
													callback.onError(20, "Bluetooth channel disconnected");
												}
											}
										};
										thread.start();
									}
									closeResource();
									return;
								}

								// The step is saved before the reconnect and restored after a
								// successful one, so the device resumes where the link dropped.
								int mDeviceState_temp = bondState;
								closeResourceForReconnect();

								if (openDeviceForReconnect2(macAddress) >= 0) {
									CommLog.d("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful--not send data again--");
									CommLog.d("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful-set DeviceState to before reconnect,DeviceState="+ mDeviceState_temp);
									setCurrentState(mDeviceState_temp);

									// Only a drop while sending resends the pending frame. A drop
									// while receiving just restores the step and waits for the
									// peer.
									if (mDeviceState_temp == 3) {
										if (frameParser == null) {
											CommLog.e("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful--commdata==null--1");
											return;
										}
										try {
											frameParser.getFrameNumber();
											setCurrentState(3);
											CommLog.e("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful--timeout, resend data");
											int framenumer = CommDataCodec.getFrameNumber();


											// The codec counter runs 8 ahead of the last frame
											// sent. Stepping it back by 8 makes the resent frame
											// reuse its original number, and the counter is
											// restored right after the send. For example, 20
											// becomes 12 for the resend, then 20 again.
											CommDataCodec.setFrameNumber((short) (framenumer - 8));
											CommLog.e("BluetoothCommManager", "MODE_MASTERSLAVE--reconnect successful--resend data framNumber="+ CommDataCodec.getFrameNumber());
											if (ackTimer != null) {
												ackTimer.cancel();
												ackTimer = null;
											}
											// A fresh timer is scheduled before sending, so a lost
											// reply still produces result 5.
											ackTimer = new Timer();
											ackTimer.schedule(
													new WaitAckTimeoutTask(),
													ackTimeout);
											exchangeData2(frameParser);
											CommDataCodec.setFrameNumber((short) framenumer);

											// Marks that the one reconnect has been used. The next
											// error in step 3 takes the connectAttempts path
											// instead of reconnecting again.
											reconnected = true;
										} catch (NullPointerException e) {
											CommLog.e("BluetoothCommManager",
													"MODE_MASTERSLAVE--reconnect successful--commdata==null--2");
										}
									}
									return;
								}

								//有蓝牙设备 通信失败后 不发数据
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								if (exchangeTimer != null) {
									exchangeTimer.cancel();
									exchangeTimer = null;
								}
								// Reconnect failed and the timers are already stopped, so no stale
								// ACK timeout follows. A download waiter is woken with
								// DOWNLOAD_ERROR and gets ERROR_TIMEOUT2; otherwise channel error
								// 20 goes to the callback.
								if (downloadFlag) {
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","MODE_MASTERSLAVE--mDownLoadCondition open--8");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(ERROR_TIMEOUT2);
											}
										}
									};
									thread.start();
								} else if (commMode == 0) {
									bondRequested = bondRequested ? false
											: bondRequested;
									Thread thread = new Thread() {
										@Override
										public void run() {
											CommLog.e("BluetoothCommManager","MODE_MASTERSLAVE--openDeviceForReconnect failed--");
											if (callback != null) {
												callback.onError(20, "Bluetooth channel disconnected");
											}
										}
									};
									thread.start();
								} else {
									// A mode other than 0 or 1 (the field starts at -1) gets no
									// callback.
									if (commMode != 1) {
										return;
									}
									Thread thread = new Thread() {
										@Override
										public void run() {
											CommLog.e("BluetoothCommManager","MODE_DUPLEX--openDeviceForReconnect failed--");
											if (callback != null) {
												callback.onError(20, "Bluetooth channel disconnected");
											}
										}
									};
									thread.start();
								}
								return;
							} else {
								// duplex mode
								if (commMode != 1) {
									return;
								}
								CommLog.d("BluetoothCommManager",
										"MODE_DUPLEX--mDeviceState_temp="
												+ bondState);

								// Any step other than sending reports error 20 and closes the
								// device.
								if (bondState != 3) {
									if (commMode == 0) {
										bondRequested = bondRequested ? false
												: bondRequested;
										Thread thread = new Thread() {
											@Override
											public void run() {
												CommLog.e("BluetoothCommManager","--ctrlThread--MODE_MASTERSLAVE--disconnect--");
												if (callback != null) {
													callback.onError(20, "Bluetooth channel disconnected");
												}
											}
										};
										thread.start();
									} else if (commMode == 1) {
										Thread thread = new Thread() {
											@Override
											public void run() {
												CommLog.e("BluetoothCommManager","--ctrlThread--MODE_DUPLEX--disconnect--");
												if (callback != null) {
													callback.onError(20, "Bluetooth channel disconnected");
												}
											}
										};
										thread.start();
									}
									closeResource();
									return;
								}

								int mDeviceState_temp = bondState;
								closeResourceForReconnect();

								if (openDeviceForReconnect2(macAddress) >= 0) {
									CommLog.d("BluetoothCommManager",
											"MODE_DUPLEX--reconnect successful--not send data again--");
									CommLog.d("BluetoothCommManager",
											"MODE_DUPLEX--reconnect successful-set DeviceState to before reconnect,DeviceState="
													+ mDeviceState_temp);
									setCurrentState(mDeviceState_temp);

									if (mDeviceState_temp == 3) {
										if (frameParser == null) {
											CommLog.e("BluetoothCommManager",
													"MODE_DUPLEX--reconnect successful--commdata==null--1");
											return;
										}
										try {
											frameParser.getFrameNumber();
											setCurrentState(3);
											CommLog.e("BluetoothCommManager",
													"MODE_DUPLEX--reconnect successful--timeout, resend data");
											int framenumer = CommDataCodec.getFrameNumber();
											// Same resend as in master-slave mode: reuse the
											// original frame number, then restore the counter.
											CommDataCodec.setFrameNumber((short) (framenumer - 8));
											CommLog.e("BluetoothCommManager",
													"MODE_DUPLEX--reconnect successful--resend data framNumber=" + CommDataCodec.getFrameNumber());

											if (ackTimer != null) {
												ackTimer.cancel();
												ackTimer = null;
											}
											ackTimer = new Timer();
											ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
											exchangeData2(frameParser);
											CommDataCodec.setFrameNumber((short) framenumer);
											reconnected = true;
										} catch (NullPointerException e) {
											CommLog.e("BluetoothCommManager",
													"MODE_DUPLEX--reconnect successful--commdata==null--2");
										}
									}
									return;
								}

								//有蓝牙设备 通信失败后 不发数据
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								if (exchangeTimer != null) {
									exchangeTimer.cancel();
									exchangeTimer = null;
								}
								if (downloadFlag) {
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","MODE_DUPLEX--mDownLoadCondition open--8");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(ERROR_TIMEOUT2);
											}
										}
									};
									thread.start();
								} else if (commMode == 0) {
									bondRequested = bondRequested ? false
											: bondRequested;
									Thread thread = new Thread() {
										@Override
										public void run() {
											CommLog.e("BluetoothCommManager",
													"MODE_MASTERSLAVE--openDeviceForReconnect failed--");
											if (callback != null) {
												callback.onError(20, "Bluetooth channel disconnected");
											}
										}
									};
									thread.start();
								} else {
									if (commMode != 1) {
										return;
									}
									Thread thread = new Thread() {
										@Override
										public void run() {
											CommLog.e("BluetoothCommManager",
													"MODE_DUPLEX--openDeviceForReconnect failed--");
											if (callback != null) {
												callback.onError(20, "Bluetooth channel disconnected");
											}
										}
									};
									thread.start();
								}
								return;
							}
						}
					} else if (msg.arg1 != 0) {
						BluetoothError error = new BluetoothError(
								8,
								"Unknown Error, call closeResource and open device again.");
						error.setCode(msg.arg1);
						error.setFrameCode(msg.arg1);

						int frameNum = 0;
						// 7: frame format / LRC error, reset the frame parser
						if (msg.arg1 == 7) {
							CommLog.e("BluetoothCommManager", "ctrlThead--FRAMEFORMAT ERROR,code="+ msg.arg1);
							// openLock is dropped before taking bufferLock so the two are never
							// held together here. It is taken again afterwards so the unlocks
							// further down stay balanced.
							openLock.unlock();
							synchronized (bufferLock) {
								frameState = FrameField.STX;
								receiveBuffer.clear();
								sendBuffer.clear();
								// The frame number is read from the discarded parser before it is
								// replaced. A NAK sent in step 2 or 4 carries this number plus 1.
								frameNum = frameParser2.getFrameNumber();
								CommLog.e("BluetoothCommManager", "ctrlThead--FRAMEFORMAT ERROR,frameNum ="+ frameNum);
								frameParser2 = new FrameBuffer();
								checksum = 0x00;
							}
							openLock.lock();
						}

						CommLog.d("BluetoothCommManager", "DeviceState="+ getDownloadStep());
						switch (getDownloadStep()) {
						case 0:
						case 1:
							break;
						case 2:
							// In the connected and receiving steps, a bad frame is answered with a
							// NAK only while aborted is set, then aborted is cleared. No retry or
							// callback follows.
							if (msg.arg1 == 7) {
								CommLog.d("BluetoothCommManager","STATE_CONNECTED--lrcError="+ aborted);
								if (aborted == true) {
									CommLog.d("BluetoothCommManager","STATE_CONNECTED--LRC ERROR,send NAK");
									// 78: NAK frame
									BluetoothFrame frame = new BluetoothFrame((byte) 78, null);
									// The NAK needs the bad frame's number plus 1, so the codec
									// counter is swapped in and restored around the send, leaving
									// the outgoing sequence untouched. For example, frameNum 41
									// gives a NAK numbered 42.
									int tmpFrameNum = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (frameNum + 1));
									exchangeData2(frame);
									CommDataCodec.setFrameNumber((short) tmpFrameNum);
									aborted = false;
								}
								break;
							}

							// Any other error while merely connected stops the ACK timer and wakes
							// a waiting download with DOWNLOAD_ERROR, without a callback.
							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}

							openLock.unlock();
							if(downloadFlag){
								downloadState = DownloadEvent.DOWNLOAD_ERROR;
								downloadCondition.open();
								CommLog.d("BluetoothCommManager","mDownLoadCondition open--9");
							}
							return;
						case 3:
							// 14: waiting for data timed out
							if (msg.arg1 == 14) {
								CommLog.d("BluetoothCommManager",
										"wait data timeout--state=STATE_SENDING");
								if(!downloadFlag){
									// A timeout while sending reaches the master-slave callback
									// only if an exchange is still pending. The resend ladder
									// below runs either way.
									if(commMode == 0 && bondRequested){
										bondRequested = false;
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onTimeout();
												}
											}
										};
										thread.start();
									}
								}
							}


							// Every error in the sending step, not only a timeout, goes through
							// this ladder: up to 3 resends, then one reconnect with a resend, then
							// one more resend, then the device is closed.
							if (retryCount < 3 && !reconnected) {

								CommLog.e("BluetoothCommManager","timeout, resend data");
								int frameNumer = CommDataCodec.getFrameNumber();
								CommDataCodec
										.setFrameNumber((short) (frameNumer - 8));
								CommLog.e("BluetoothCommManager","resend data framNumber=" + CommDataCodec.getFrameNumber());
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								ackTimer = new Timer();
								ackTimer.schedule(new WaitAckTimeoutTask(),
										ackTimeout);
								exchangeData2(frameParser);
								CommDataCodec.setFrameNumber((short) frameNumer);
								retryCount++;
							} else if (!reconnected) {

								// The retry count is cleared and the sender on closeCondition
								// released before the reconnect is tried.
								retryCount = 0;
								resetForConnect();
								CommLog.d("BluetoothCommManager","STATE_SEND - Recv timeout SendData Times too many!- stopResolve");
								CommLog.d("BluetoothCommManager","send open 7");
								closeCondition.open();
								openLock.unlock();

								// openLock is released for the reconnect because
								// WaitAckTimeoutTask needs it to post. It is retaken afterwards so
								// the final unlock stays balanced.
								int reconnectResult;
								synchronized (receiveLock) {
									closeResourceForReconnect();
									reconnectResult = openDeviceForReconnect2(macAddress);
								}
								openLock.lock();

								if (reconnectResult < 0) {
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									if (exchangeTimer != null) {
										exchangeTimer.cancel();
										exchangeTimer = null;
									}
									if(downloadFlag){
										downloadState = DownloadEvent.DOWNLOAD_ERROR;
										downloadCondition.open();
										CommLog.d("BluetoothCommManager","mDownLoadCondition open--10");
										Thread thread1 = new Thread() {
											@Override
											public void run() {
												if (downloadCallback != null) {
													downloadCallback.onDownloadError(ERROR_TIMEOUT2);
												}
											}
										};
										thread1.start();
									} else {
										bondRequested = bondRequested ? false : bondRequested;
										Thread thread1 = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onError(20,"Bluetooth channel disconnected");
												}
											}
										};
										thread1.start();
									}
								} else if (connected2) {

									setCurrentState(3);
									CommLog.e("BluetoothCommManager","reconnect successful--timeout, resend data");
									int framenumer = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (framenumer - 8));
									CommLog.e("BluetoothCommManager",
											"reconnect successful--resend data framNumber="
													+ CommDataCodec.getFrameNumber());
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									ackTimer = new Timer();
									ackTimer.schedule(
											new WaitAckTimeoutTask(),
											ackTimeout);
									exchangeData2(frameParser);
									CommDataCodec
											.setFrameNumber((short) framenumer);
									CommLog.d("BluetoothCommManager",
											"set reconnected=true--1");
									reconnected = true;
								}
							} else if (reconnected) {

								// After a reconnect only one more resend is allowed, and the next
								// failure tears everything down.
								if (connectAttempts >= 1) {

									connectAttempts = 0;
									resetForConnect();
									CommLog.d(
											"BluetoothCommManager",
											"STATE_SEND-reconnect--send reach max 2");
									closeCondition.open();
									setCurrentState(0);
									reconnected = false;
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									if (exchangeTimer != null) {
										exchangeTimer.cancel();
										exchangeTimer = null;
									}
									if (connectBroadcastThread != null) {
										connectBroadcastThread.quit();
										connectBroadcastThread = null;
									} else {
										CommLog.d("BluetoothCommManager",
												"broadcastThreadConnect=null");
									}

									CommLog.d("BluetoothCommManager",
											"ctrlThread()--ConnectStateReceiverRegistered="
													+ connectReceiverRegistered);
									// unregisterReceiver throws IllegalArgumentException when the
									// receiver is not registered. That case is logged, and the
									// flag stays set.
									if (connectReceiverRegistered) {
										try {
											appContext
													.unregisterReceiver(aclReceiver);
											connectReceiverRegistered = false;
										} catch (IllegalArgumentException e) {
											CommLog.d("BluetoothCommManager","Receiver not registered--14--");
										} catch (Exception e) {
											CommLog.d("BluetoothCommManager","--unknown Exception catched--60--");
										}
									}
									CommLog.e("BluetoothCommManager","reconnect--send reach max 2, set STATE_DISCONNECT");
									if(downloadFlag){
										downloadState = DownloadEvent.DOWNLOAD_ERROR;
										downloadCondition.open();
										CommLog.d("BluetoothCommManager","mDownLoadCondition open--11");
										Thread thread1 = new Thread() {
											@Override
											public void run() {
												if (downloadCallback != null) {
													downloadCallback.onDownloadError(ERROR_TIMEOUT2);
												}
											}
										};
										thread1.start();
									}else{
										bondRequested = bondRequested ? false
												: bondRequested;
										Thread thread1 = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onError(
															20,
															"Bluetooth channel disconnected");
												}
											}
										};
										thread1.start();
									}

									// closeResource runs with openLock released. The lock is
									// retaken so the unlock at the end of handleMessage stays
									// balanced.
									openLock.unlock();
									closeResource();
									openLock.lock();
								} else {
									CommLog.e("BluetoothCommManager","reconnect successful--timeout, resend data");
									int framenumer = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (framenumer - 8));
									CommLog.e("BluetoothCommManager", "reconnect successful--resend data framNumber=" + CommDataCodec.getFrameNumber());
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									ackTimer = new Timer();
									ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
									exchangeData2(frameParser);
									CommDataCodec.setFrameNumber((short) framenumer);
									connectAttempts ++;
								}
							}
							break;
						case 4:
							if (msg.arg1 == 7) {
								CommLog.d("BluetoothCommManager",
										"STATE_RECVING--lrcError="+ aborted);
								if (aborted == true)
								{
									CommLog.d("BluetoothCommManager",
											"STATE_RECVING--LRC ERROR,send NAK");
									BluetoothFrame frame = new BluetoothFrame((byte) 78, null);
									int tmpFrameNum = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (frameNum + 1));
									exchangeData2(frame);
									CommDataCodec.setFrameNumber((short) tmpFrameNum);
									aborted = false;
								}
								break;
							}
							resetForConnect();

							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}

							if (exchangeTimer != null) {
								exchangeTimer.cancel();
								exchangeTimer = null;
							}

							openLock.unlock();

							// In the receiving step, a timeout reaches a download only as
							// DOWNLOAD_TIMEOUT, with no download callback. Any other error becomes
							// onDownloadError(-100), or onError on the callback.
							if (msg.arg1 == 14) {
								CommLog.d("BluetoothCommManager",
										"wait data timeout--state=STATE_RECVING");
								if(downloadFlag){
									downloadState = DownloadEvent.DOWNLOAD_TIMEOUT;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","mDownLoadCondition open--12");
								}
								else{
									CommLog.d("BluetoothCommManager","ctrlThead:timeout,commMode="+commMode+",isExchanging="+bondRequested);
									if(commMode == 0 && bondRequested){
										bondRequested = false;
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onTimeout();
												}
											}
										};
										thread.start();
									}
								}
							} else {
								if(downloadFlag){
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","mDownLoadCondition open--13");
									Thread thread1 = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(-100);
											}
										}
									};
									thread1.start();
								}
								else
								{
									bondRequested = bondRequested ? false : bondRequested;
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onError(error.code(),error.message());
											}
										}
									};
									thread.start();
								}

							}
							return;
						case 5:
							CommLog.e("BluetoothCommManager", "cancel failed!");
							retryCount2++;
							// Cancel is resent twice. The third failure reports -10 to a download
							// or error 13 to the callback.
							if (retryCount2 > 2) {

								resetForConnect();
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								if (exchangeTimer != null) {
									exchangeTimer.cancel();
									exchangeTimer = null;
								}
								openLock.unlock();
								if(downloadFlag){
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","mDownLoadCondition open--14");
									Thread thread1 = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(-10);
											}
										}
									};
									thread1.start();
								}
								else
								{
									bondRequested = bondRequested ? false : bondRequested;
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onError(
														13,
														"Cancel failed.");
											}
										}
									};
									thread.start();
								}
								return;
							}

							// Cancel and shutdown always wait 1000 ms for their reply, whatever
							// ackTimeout held before.
							ackTimeout = 1000L;
							// 67: cancel command frame
							BluetoothFrame cancelFrame = new BluetoothFrame((byte) 67, null);
							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}
							ackTimer = new Timer();
							ackTimer.schedule(new WaitAckTimeoutTask(),
									ackTimeout);
							exchangeData2(cancelFrame);
							break;
						case 6:
							CommLog.e("BluetoothCommManager", "shutdown failed!");
							retryCount3++;
							// After two shutdown resends, the waiter on ackCondition is released
							// anyway so it is not left waiting.
							if (retryCount3 > 2) {

								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								if (exchangeTimer != null) {
									exchangeTimer.cancel();
									exchangeTimer = null;
								}
								openLock.unlock();
								ackCondition.open();
								if(downloadFlag){
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager","mDownLoadCondition open--15");
								}
								else
								{
									bondRequested = bondRequested ? false : bondRequested;
								}
								return;
							}

							ackTimeout = 1000L;
							// 83: shutdown command frame
							BluetoothFrame shutdownFrame = new BluetoothFrame((byte) 83, null);
							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}
							ackTimer = new Timer();
							ackTimer.schedule(new WaitAckTimeoutTask(),
									ackTimeout);
							exchangeData2(shutdownFrame);
							break;
						default:
							return;
						}
					} else {
						// a frame was received successfully
						BluetoothFrame commData = (BluetoothFrame) msg.obj;
						if (commData == null) {
							CommLog.e("BluetoothCommManager", "recvCommData==null");
						}
						CommLog.e("BluetoothCommManager", "Device state:" + getDownloadStep());
						switch (getDownloadStep()) {
						case 0:
						case 1:
						case 2:
							break;
						case 3:
							// 65: ACK, 78: NAK, 68: data, 77: message, 80: parameter
							if (commMode == 1 && commData.getCommand() == 68) {
								CommLog.d("BluetoothCommManager",
										"in state_sending--MODE_DUPLEX--receive data");
								// In duplex mode the peer may send data while we wait for our ACK.
								// The data is always ACKed so the peer stops resending, but it is
								// handed to the callback only when its number differs from the
								// last one delivered.
								maxFrameSizeA = commData.getFrameNumber();
								CommLog.d("BluetoothCommManager", "recvData framNum=" + maxFrameSizeA);
								// Copied into a new array before the callback thread starts, so
								// the callback does not read the frame's list.
								byte[] data = new byte[commData.getData().size()];
								for (int i = 0; i < commData.getData().size(); i++) {
									data[i] = commData.getData().get(i);
								}
								BluetoothFrame ack = new BluetoothFrame((byte) 65, null);
								int tmpFrameNum = CommDataCodec.getFrameNumber();
								CommDataCodec.setFrameNumber((short) (maxFrameSizeA + 1));
								exchangeData2(ack);
								CommDataCodec.setFrameNumber((short) tmpFrameNum);
								if (maxFrameSizeA != lastRecvFrameNum) {
									lastRecvFrameNum = maxFrameSizeA;
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onReceive(data);
											}
										}
									};
									thread.start();
								} else {
									CommLog.d("BluetoothCommManager",
											"in state_sending--MODE_DUPLEX-received same fram,but we have received it last time,abandon it now");
								}
							} else if (commData.getCommand() == 65) {
								CommLog.d("BluetoothCommManager",
										"received ACK:FrameNum=" + commData.getFrameNumber()
												+ ",last send data framNUM=" + (CommDataCodec.getFrameNumber() - 8));
								boolean ackMatched;
								// The codec counter runs 8 ahead of the last frame sent and wraps
								// at 65536. When it is 0 to 7, the last frame went out before the
								// wrap, so 65536 is added back. For example, counter 3 gives last
								// sent 65531 and expects ACK 65532, and counter 7 gives 65535 and
								// expects ACK 0. Outside that range, counter 20 expects ACK 13.
								if (CommDataCodec.getFrameNumber() >= 0 && CommDataCodec.getFrameNumber() <= 7) {
									// the frame number wrapped around since the last send
									int lastSendFrameNum = CommDataCodec.getFrameNumber() + 65536 - 8;
									ackMatched = (commData.getFrameNumber() == 0 && lastSendFrameNum == 65535)
											|| commData.getFrameNumber() == lastSendFrameNum + 1;
								} else {
									ackMatched = commData.getFrameNumber() == CommDataCodec.getFrameNumber() - 8 + 1;
								}

								if (!ackMatched) {
									if (ackErrorCount >= 3) {
										ackErrorCount = 0;
										resetForConnect();
										CommLog.d("BluetoothCommManager",
												"STATE_SEND - Recv wrong ACK SendData Times too many!- stopResolve");
										CommLog.d("BluetoothCommManager", "send open 9");
										closeCondition.open();
										if (ackTimer != null) {
											ackTimer.cancel();
											ackTimer = null;
										}
										if (downloadFlag) {
											downloadState = DownloadEvent.DOWNLOAD_ERROR;
											downloadCondition.open();
											CommLog.d("BluetoothCommManager", "mDownLoadCondition open--1");
											Thread thread = new Thread() {
												@Override
												public void run() {
													if (downloadCallback != null) {
														downloadCallback.onDownloadError(-8);
													}
												}
											};
											thread.start();
										} else {
											bondRequested = bondRequested ? false : bondRequested;
											Thread thread = new Thread() {
												@Override
												public void run() {
													if (callback != null) {
														callback.onError(8,
																"Sending StateUnknown Error, call closeResource and open device again.");
													}
												}
											};
											thread.start();
										}
									} else {
										CommLog.e("BluetoothCommManager", "received wrong ACK, resend data");
										int framenumer = CommDataCodec.getFrameNumber();
										CommDataCodec.setFrameNumber((short) (framenumer - 8));
										CommLog.e("BluetoothCommManager",
												"resend data framNumber=" + CommDataCodec.getFrameNumber());
										if (ackTimer != null) {
											ackTimer.cancel();
											ackTimer = null;
										}
										ackTimer = new Timer();
										ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
										exchangeData2(frameParser);
										CommDataCodec.setFrameNumber((short) framenumer);
										ackErrorCount++;
									}
								} else {
									// A matching ACK ends the send. All retry counters are
									// cleared, the step moves to 4 (receiving), and the sender on
									// closeCondition is released.
									retryCount = 0;
									ackErrorCount = 0;
									setupSucceeded = false;
									setCurrentState(4);
									CommLog.d("BluetoothCommManager",
											"time of from send to received ack ="
													+ (System.currentTimeMillis() - lastActiveTime));
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									CommLog.d("BluetoothCommManager", "send open 2");
									closeCondition.open();
									reconnected = false;
									retryCount = 0;
									connectAttempts = 0;
									if (!downloadFlag) {
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onSendOK();
												}
											}
										};
										thread.start();
									} else {
										downloadState = DownloadEvent.DOWNLOAD_SEND_OK;
										// During a download, the waiter is woken on send-OK only
										// when awaitingReply is set. Otherwise it is woken later
										// by the reply data frame with DOWNLOAD_RECEIVE.
										if (awaitingReply) {
											downloadCondition.open();
											CommLog.d("BluetoothCommManager", "mDownLoadCondition open--0");
										}
									}
								}
							} else if (commData.getCommand() == 78) {
								// NAKs share retryCount with timeouts, so three resends in total
								// are made before error 8 (or -8 for a download).
								if (retryCount >= 3) {
									retryCount = 0;
									resetForConnect();
									CommLog.d("BluetoothCommManager",
											"STATE_SEND - Recv NAK SendData Times too many!- stopResolve");
									CommLog.d("BluetoothCommManager", "send open 3");
									closeCondition.open();
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									if (exchangeTimer != null) {
										exchangeTimer.cancel();
										exchangeTimer = null;
									}
									if (downloadFlag) {
										downloadState = DownloadEvent.DOWNLOAD_ERROR;
										downloadCondition.open();
										CommLog.d("BluetoothCommManager", "mDownLoadCondition open--2");
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (downloadCallback != null) {
													downloadCallback.onDownloadError(-8);
												}
											}
										};
										thread.start();
									} else {
										bondRequested = bondRequested ? false : bondRequested;
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onError(8,
															"Sending StateUnknown Error, call closeResource and open device again.");
												}
											}
										};
										thread.start();
									}
								} else {
									CommLog.e("BluetoothCommManager", "received NAK, resend data");
									int frameNumer = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (frameNumer - 8));
									CommLog.e("BluetoothCommManager",
											"resend data framNumber=" + CommDataCodec.getFrameNumber());
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									ackTimer = new Timer();
									ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
									exchangeData2(frameParser);
									CommDataCodec.setFrameNumber((short) frameNumer);
									retryCount++;
								}
							} else if (commData.getCommand() == 68 || commData.getCommand() == 77) {
								CommLog.d("BluetoothCommManager",
										"received data or message in sending state");
								// A repeat of the last data frame delivered is ACKed again and
								// otherwise ignored.
								if (commData.getCommand() == 68 && lastRecvFrameNum == commData.getFrameNumber()) {
									BluetoothFrame ack = new BluetoothFrame((byte) 65, null);
									int tmpFrameNum = CommDataCodec.getFrameNumber();
									CommDataCodec.setFrameNumber((short) (maxFrameSizeA + 1));
									exchangeData2(ack);
									CommDataCodec.setFrameNumber((short) tmpFrameNum);
								}
							} else if (commData.getCommand() == 80) {
								CommLog.d("BluetoothCommManager",
										"receive paramater fram in sending state,abandon");
							} else {
								CommLog.d("BluetoothCommManager", "unknoe commond,abandon...");
							}
							break;
						case 4:
							if (commData == null) {
								CommLog.d("BluetoothCommManager",
										"recvCommData==null in ctrl thread");
							}
							if (commData.getData() == null) {
								CommLog.d("BluetoothCommManager",
										"recvCommData.getData()==null in ctrl thread");
							}
							CommLog.d("BluetoothCommManager", "SUCCESS STATE_RECVING");
							maxFrameSizeA = commData.getFrameNumber();
							CommLog.d("BluetoothCommManager",
									"SUCCESS STATE_RECVING,FrameNum= " + maxFrameSizeA);

							// ACK, NAK and parameter frames are ignored while receiving. If a
							// break was requested, the step falls back to 2 (connected).
							if (commData.getCommand() == 65 || commData.getCommand() == 78 || commData.getCommand() == 80) {
								CommLog.d("BluetoothCommManager", "COMMAND/NAK/PARAMATER ABANDON");
								if (breakRequested) {
									CommLog.d("BluetoothCommManager",
											"lastStateIsConnected=true,set it false--1");
									breakRequested = false;
									setCurrentState(2);
								}
								break;
							}

							if (commData.getCommand() == 68) {
								if (breakRequested) {
									CommLog.d("BluetoothCommManager",
											"lastStateIsConnected=true,set it false--2");
									breakRequested = false;
								}
								// When downloading, downloadBuffer3 must hold at least size bytes,
								// since the frame is copied into it as well as into data.
								int size = commData.getData().size();
								byte[] data = new byte[size];
								for (int i = 0; i < commData.getData().size(); i++) {
									data[i] = commData.getData().get(i);
									if (downloadFlag) {
										downloadBuffer3[i] = commData.getData().get(i);
									}
								}
								// The ACK goes out before the repeat check, so a repeated frame is
								// acknowledged again but never delivered twice.
								BluetoothFrame ack = new BluetoothFrame((byte) 65, null);
								int tmpFrameNum = CommDataCodec.getFrameNumber();
								CommDataCodec.setFrameNumber((short) (maxFrameSizeA + 1));
								exchangeData2(ack);
								CommDataCodec.setFrameNumber((short) tmpFrameNum);
								if (maxFrameSizeA == lastRecvFrameNum) {
									CommLog.d("BluetoothCommManager",
											"received same fram,but we have received it last time,abandon it now");
									resetForConnect();
									break;
								}
								lastRecvFrameNum = maxFrameSizeA;
								resetForConnect();
								if (exchangeTimer != null) {
									exchangeTimer.cancel();
									exchangeTimer = null;
								}
								openLock.unlock();
								CommLog.d("BluetoothCommManager",
										"downloadFlag=" + downloadFlag + ",commMode=" + commMode);
								if (downloadFlag) {
									// downloadOffset is set to the frame length and the waiter is
									// woken; no data callback is started.
									downloadOffset = size;
									downloadState = DownloadEvent.DOWNLOAD_RECEIVE;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager", "mDownLoadCondition open--3");
									return;
								}
								// In master-slave mode, data reaches the callback only for a
								// pending exchange, and delivering it ends that exchange.
								if (commMode == 0) {
									CommLog.d("BluetoothCommManager",
											"CtrlThead:commMode=MODE_MASTERSLAVE,isExchanging=" + bondRequested);
									if (bondRequested) {
										bondRequested = false;
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onReceive(data);
												}
											}
										};
										thread.start();
									}
									return;
								}
								if (commMode == 1) {
									CommLog.d("BluetoothCommManager", "CtrlThead:commMode=MODE_DUPLEX");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onReceive(data);
											}
										}
									};
									thread.start();
								}
								return;
							}

							// Message frames are progress reports: the receiving step and its
							// timers are kept and onProgress is called. During a download, a
							// message frame counts as error -9.
							if (commData.getCommand() == 77) {
								if (breakRequested) {
									CommLog.d("BluetoothCommManager",
											"lastStateIsConnected=true,set it false--3");
									breakRequested = false;
								}
								byte[] data = new byte[commData.getData().size()];
								for (int i = 0; i < commData.getData().size(); i++) {
									data[i] = commData.getData().get(i);
								}
								if (downloadFlag) {
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									if (exchangeTimer != null) {
										exchangeTimer.cancel();
										exchangeTimer = null;
									}
									resetForConnect();
									openLock.unlock();
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager", "mDownLoadCondition open--333");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(-9);
											}
										}
									};
									thread.start();
									return;
								}
								openLock.unlock();
								if (commMode == 0) {
									if (bondRequested) {
										Thread thread = new Thread() {
											@Override
											public void run() {
												if (callback != null) {
													callback.onProgress(data);
												}
											}
										};
										thread.start();
									}
									return;
								}
								if (commMode == 1) {
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onProgress(data);
											}
										}
									};
									thread.start();
								}
								return;
							}

							// Any other command while receiving ends the exchange with error 11,
							// or -9 for a download.
							if (breakRequested) {
								CommLog.d("BluetoothCommManager",
										"lastStateIsConnected=true,set it false--4");
								breakRequested = false;
							}
							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}
							if (exchangeTimer != null) {
								exchangeTimer.cancel();
								exchangeTimer = null;
							}
							resetForConnect();
							openLock.unlock();
							if (downloadFlag) {
								downloadState = DownloadEvent.DOWNLOAD_ERROR;
								downloadCondition.open();
								CommLog.d("BluetoothCommManager", "mDownLoadCondition open--4");
								Thread thread = new Thread() {
									@Override
									public void run() {
										if (downloadCallback != null) {
											downloadCallback.onDownloadError(-9);
										}
									}
								};
								thread.start();
							} else {
								bondRequested = bondRequested ? false : bondRequested;
								Thread thread = new Thread() {
									@Override
									public void run() {
										if (callback != null) {
											callback.onError(11,
													"Recving StateExchage state error,prompt send command again.");
										}
									}
								};
								thread.start();
							}
							return;
						case 5:
							// Only a frame with command 67 confirms the cancel. Any other frame
							// counts as a failed attempt, as a timeout does.
							if (commData.getCommand() == 67) {
								CommLog.e("BluetoothCommManager", "cancel success!");
								resetForConnect();
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								openLock.unlock();
								if (downloadFlag) {
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager", "mDownLoadCondition open--5");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(-10);
											}
										}
									};
									thread.start();
								} else {
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onError(12, "Cancel success.");
											}
										}
									};
									thread.start();
								}
								return;
							}
							CommLog.e("BluetoothCommManager", "cancell failed!");
							retryCount2++;
							if (retryCount2 > 2) {
								resetForConnect();
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								openLock.unlock();
								if (downloadFlag) {
									downloadState = DownloadEvent.DOWNLOAD_ERROR;
									downloadCondition.open();
									CommLog.d("BluetoothCommManager", "mDownLoadCondition open--6");
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (downloadCallback != null) {
												downloadCallback.onDownloadError(-10);
											}
										}
									};
									thread.start();
								} else {
									Thread thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onError(13, "Cancel failed.");
											}
										}
									};
									thread.start();
								}
								return;
							}
							ackTimeout = 1000L;
							BluetoothFrame cancelFrame = new BluetoothFrame((byte) 67, null);
							if (ackTimer != null) {
								ackTimer.cancel();
								ackTimer = null;
							}
							ackTimer = new Timer();
							ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
							exchangeData2(cancelFrame);
							break;
						case 6:
							// 83 confirms the shutdown. Otherwise up to two more shutdown frames
							// are sent, and after that the waiter is released anyway.
							if (commData.getCommand() == 83) {
								CommLog.e("BluetoothCommManager", "shutdown success!");
								if (ackTimer != null) {
									ackTimer.cancel();
									ackTimer = null;
								}
								openLock.unlock();
								ackCondition.open();
							} else {
								CommLog.e("BluetoothCommManager", "shutdown failed!");
								retryCount3++;
								if (retryCount3 <= 2) {
									ackTimeout = 1000L;
									BluetoothFrame shutdownFrame = new BluetoothFrame((byte) 83, null);
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									ackTimer = new Timer();
									ackTimer.schedule(new WaitAckTimeoutTask(), ackTimeout);
									exchangeData2(shutdownFrame);
									openLock.unlock();
								} else {
									if (ackTimer != null) {
										ackTimer.cancel();
										ackTimer = null;
									}
									openLock.unlock();
									ackCondition.open();
								}
							}
							// A running download is failed here whether or not the shutdown
							// succeeded.
							if (downloadFlag) {
								downloadState = DownloadEvent.DOWNLOAD_ERROR;
								downloadCondition.open();
								CommLog.d("BluetoothCommManager", "mDownLoadCondition open--7");
							}
							return;
						default:
							return;
						}
					}
					// Single unlock for the branches that break out of the switches above.
					openLock.unlock();
				}
			};

			// Blocks until one of the close paths quits this looper.
			Looper.loop();
		}
	}
    // three additional parameter in test mode.
    private static short needPairTestMode = -1;
    private static short sleepTimeTestMode = -1;
    private static short RfCommMethodTestMode = -1;
    /**
     * Shared by all instances and true only while ExchangeThread is inside read(). The cancel
     * methods use it to avoid waiting on dataLock.
     */
    private static boolean readBlockFlag = false;


    private short rfCommMethod = -1;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Builds the RFCOMM socket in the constructor using the chosen method. The socket is not
     * connected here.
     */
    private class SetupConnectionThread extends Thread {
        private int method1Flag;
        private int method2Flag;
        private int method3Flag;

        @SuppressLint("NewApi")
        public SetupConnectionThread(BluetoothDevice device) {
            this.device = device;
            this.method1Flag = 0;
            this.method2Flag = 0;
            this.method3Flag = 0;
            Class<?> deviceCls = this.device.getClass();
            BluetoothSocket tmpSocket = null;
            // Saved parameters take precedence over commParam, and test-mode values override both.
            // commParam must be non-null when nothing has been saved.
            BluetoothCommParam params = loadCommParam(appContext);
            if (params == null) {
                Log.d("BluetoothCommManager", "load par from FileSystem failed, load it from base table");
                // not have save commParam before
                BluetoothCommManager.this.rfCommMethod = BluetoothCommManager.this.commParam.XCP_getRfCommMethod();
                BluetoothCommManager.this.sleepTime = BluetoothCommManager.this.commParam.XCP_getSleepTime();
                BluetoothCommManager.this.pairingDisabled = BluetoothCommManager.this.commParam.XCP_getNeedPair();
                Log.d("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + BluetoothCommManager.this.rfCommMethod + ",sleepTime=" + BluetoothCommManager.this.sleepTime + ",needPair=" + BluetoothCommManager.this.pairingDisabled);
            } else {
                Log.d("BluetoothCommManager", "load par from FileSystem successful");
                BluetoothCommManager.this.rfCommMethod = params.XCP_getRfCommMethod();
                BluetoothCommManager.this.sleepTime = params.XCP_getSleepTime();
                BluetoothCommManager.this.pairingDisabled = params.XCP_getNeedPair();
                Log.d("BluetoothCommManager", "phone model=" + Build.MODEL + ",RfCommMethod=" + BluetoothCommManager.this.rfCommMethod + ",sleepTime=" + BluetoothCommManager.this.sleepTime + ",needPair=" + BluetoothCommManager.this.pairingDisabled);
            }
            // Test-mode values apply to a single setup only, because testMode is cleared right
            // below.
            if (BluetoothCommManager.testMode) {
                Log.d("BluetoothCommManager", "isTestMode-user parameter:needPair=" + needPairTestMode + ",rfCommMethod=" + RfCommMethodTestMode + ",sleepTime=" + sleepTimeTestMode);
                BluetoothCommManager.this.pairingDisabled = needPairTestMode;
                BluetoothCommManager.this.rfCommMethod = RfCommMethodTestMode;
                BluetoothCommManager.this.sleepTime = sleepTimeTestMode;
            } else {
                Log.d("BluetoothCommManager", "is not in TestMode");
            }
            // leave test mode and remember the parameters now in use
            BluetoothCommManager.testMode = false;
            needPairTestMode = BluetoothCommManager.this.pairingDisabled;
            sleepTimeTestMode = BluetoothCommManager.this.sleepTime;
            RfCommMethodTestMode = BluetoothCommManager.this.rfCommMethod;
            int apiVersion = Build.VERSION.SDK_INT;
            Log.d("BluetoothCommManager", "Build.VERSION.SDK_INT=" + apiVersion);
            // Below API 10, method 3 is forced. This runs after the values are copied into the
            // test-mode fields, so those keep the method chosen before this override.
            if (apiVersion < 10) {
                Log.d("BluetoothCommManager", "Build.VERSION.SDK_INT<10,use RfCommMethod 3");
                BluetoothCommManager.this.rfCommMethod = 3;
            }
            try {
                if (BluetoothCommManager.this.rfCommMethod == 1) {
                    Log.d("BluetoothCommManager", "RfCommMethod=1,phone model=" + Build.MODEL);
                    this.method1Flag = 1;
                    tmpSocket = BondUtils.createSocketWithUuid(deviceCls, device, SPP_UUID);
                } else if (BluetoothCommManager.this.rfCommMethod == 2) {
                    Log.d("BluetoothCommManager", "RfCommMethod=2,phone model=" + Build.MODEL);
                    this.method2Flag = 1;
                    // Fixed RFCOMM channel 6, with no service lookup.
                    tmpSocket = BondUtils.createSocketOnChannel(deviceCls, device, 6);
                } else if (BluetoothCommManager.this.rfCommMethod == 3) {
                    Log.d("BluetoothCommManager", "RfCommMethod=3,phone model=" + Build.MODEL);
                    this.method3Flag = 1;
                    tmpSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                } else {
                    Log.d("BluetoothCommManager", "RfCommMethod is default,phone model=" + Build.MODEL);
                    this.method3Flag = 1;
                    BluetoothCommManager.this.rfCommMethod = 3;
                    tmpSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                }
            } catch (IOException e) {
                Log.e("BluetoothCommManager", "create() failed", e);
                tmpSocket = null;
            } catch (IllegalArgumentException e2) {
                Log.e("BluetoothCommManager", "IllegalArgumentException-", e2);
                e2.printStackTrace();
                tmpSocket = null;
            } catch (NoSuchMethodException e3) {
                Log.e("BluetoothCommManager", "NoSuchMethodException-", e3);
                e3.printStackTrace();
                tmpSocket = null;
            } catch (IllegalAccessException e4) {
                Log.e("BluetoothCommManager", "IllegalAccessException-", e4);
                e4.printStackTrace();
                tmpSocket = null;
            } catch (InvocationTargetException e5) {
                Log.e("BluetoothCommManager", "InvocationTargetException-", e5);
                e5.printStackTrace();
                tmpSocket = null;
            }
            this.socket = tmpSocket;
        }

        public void cancelSetup() {
            try {
                Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()");
                // A read in progress holds dataLock until data arrives, so the lock is not sought
                // here. Closing the socket straight away is what lets the blocked read end.
                if (BluetoothCommManager.readBlockFlag) {
                    Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()--readBlockFlag=" + BluetoothCommManager.readBlockFlag);
                    if (this.socket != null) {
                        this.socket.close();
                        this.socket = null;
                    }
                    return;
                }
                boolean locked = false;
                try {
                    // Wait at most one second for the reader. On timeout the socket is closed
                    // anyway, and the lock is released only if it was actually taken.
                    locked = BluetoothCommManager.this.dataLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("BluetoothCommManager", "SetupConnectionThread--cancel()--get socketObjectLock");
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
                if (locked) {
                    BluetoothCommManager.this.dataLock.unlock();
                }
            } catch (IOException e2) {
                Log.e("BluetoothCommManager", "unable to close socket,socket during connection failure", e2);
            }
        }
    //内部类，运行于外部类的内，类似于当前类的一个成员变量

		private BluetoothSocket socket;
		private final BluetoothDevice device;

		@Override
		@SuppressLint("NewApi")
		public void run() {
			CommLog.d("BluetoothCommManager", "BEGIN ConnectThread ");
			// Checked before any delay or connect. The waiter is released with setupSucceeded
			// false so it can report the cancelled open.
			if (breakOpen) {
				CommLog.e("BluetoothCommManager", "user BreakOpenProcess--1");
				if (connectThread != null) {
					connectThread = null;
				}
				setupSucceeded = false;
				connectCondition.open();
				return;
			}

			boolean isOK = false;
			if (socket != null) {
				// A sleepTime of 1000 selects the short first delay plus one retry with a fresh
				// socket. Any other value takes the single 3 s attempt in the else branch.
				if (sleepTime == 1000) {
					try {
						CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()--0--" + "sleep 1s--" + "par file indicate sleep 1s");
						if (noDelay) {
							CommLog.d("BluetoothCommManager", "user set no delay,so no delay--1");
						} else {
							// Without noDelay, the wait is 3 s when pairing is required and the
							// device was not bonded last time, and 1 s otherwise.
							if (pairingDisabled == 1) {
								if (!bondedLastTime) {
									CommLog.d("BluetoothCommManager", "par file indicate need pair,not bonded Last Time,so sleep 3s");
									Thread.sleep(3000);
								} else {
									CommLog.d("BluetoothCommManager", "par file indicate need pair,bonded Last Time,so sleep 1s");
									Thread.sleep(1000);
								}
							} else {
								CommLog.d("BluetoothCommManager", "par file indicate need not pair,so sleep 1s");
								Thread.sleep(1000);
							}
						}

						CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()");
						socket.connect();
						if (method1Flag == 1) {
							defaultParamFirst = 1;
						} else if (method2Flag == 1) {
							defaultParamFirst = 2;
						} else if (method3Flag == 1) {
							defaultParamFirst = 3;
						}
						sleepTime = 1000;
						// A pairResult of 0 replaces pairingDisabled, so 0 is the value that gets
						// saved.
						if (pairResult == 0) {
							pairingDisabled = pairResult;
						}
						BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime, pairingDisabled);
						// A failed save is only logged. The connection still counts as made.
						if (!saveCommParam(appContext, btParam)) {// 如果保存文件失败
							CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
						}
						isOK = true;
					} catch (IOException e) {
						CommLog.e("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
						// "Host is down" ends the whole setup at once. Other IOExceptions fall
						// through to the next attempt.
						if (e.getMessage().contains("Host is down")) {
							if (connectThread != null) {
								connectThread = null;
							}
							setupSucceeded = false;
							connectCondition.open();
							return;
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						CommLog.e("BluetoothCommManager", "connect failed--1--InterruptedException");
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						CommLog.e("BluetoothCommManager", "connect failed--1--NullPointerException");
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
					}

					// On connectFailed the thread returns without releasing connectCondition and
					// without clearing connectThread. Only maxChunkSize changes.
					if (connectFailed) {
						CommLog.e("BluetoothCommManager", "openFailedReturned,setup thread now return--1");
						maxChunkSize = maxChunkSize + 1;
						return;
					}

					// The retry builds a new socket according to rfCommMethod. Unrecognised values
					// use method 1.
					if (!isOK) {
						if (noDelay) {
							CommLog.d("BluetoothCommManager", "user set no delay,so no try delay 3s--1");
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Abort flags are checked again after each pause, so a cancel during
							// the wait stops before the next connect.
							if (breakOpen || calibrating || openWithPara || pairing) {
								CommLog.e("BluetoothCommManager", "user BreakOpenProcess--2");
								CommLog.e("BluetoothCommManager", "isBreakOpenProcess=" + breakOpen + ",isCalibrating=" + calibrating
										+ ",isOpenWithPara=" + openWithPara + ",pairing=" + pairing);
								if (connectThread != null) {
									connectThread = null;
								}
								setupSucceeded = false;
								connectCondition.open();
								return;
							}

							// try 2
							try {
								if (rfCommMethod == 1) {
									CommLog.d("BluetoothCommManager", "sleep 1s failed,try sleep 3s" + "--RfCommMethod=1");
									method1Flag = 1;
									socket = BondUtils.createSocket(device.getClass(), device, SPP_UUID);
								} else if (rfCommMethod == 2) {
									CommLog.d("BluetoothCommManager", "sleep 1s failed,try sleep 3s" + "--RfCommMethod=2");
									method2Flag = 1;
									socket = BondUtils.createSocket(device.getClass(), device, 6);
								} else if (rfCommMethod == 3) {
									CommLog.d("BluetoothCommManager", "sleep 1s failed,try sleep 3s" + "--RfCommMethod=3");
									method3Flag = 1;
									socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
								} else {
									CommLog.d("BluetoothCommManager", "sleep 1s failed,try sleep 3s" + "--RfCommMethod is default");
									method1Flag = 1;
									socket = BondUtils.createSocket(device.getClass(), device, SPP_UUID);
								}

								if (socket == null) {
									CommLog.e("BluetoothCommManager", "mmSocket == null--1--");
								} else {
									// The retry always waits 3 s, because noDelay never reaches
									// this branch. On success 3000 is saved as the sleep time.
									Thread.sleep(3000);
									CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()--0--" + "sleep 1s failed,try sleep 3s-- ");
									socket.connect();
									if (method1Flag == 1) {
										defaultParamFirst = 1;
									} else if (method2Flag == 1) {
										defaultParamFirst = 2;
									} else if (method3Flag == 1) {
										defaultParamFirst = 3;
									}
									sleepTime = 3000;
									if (pairResult == 0) {
										pairingDisabled = pairResult;
									}
									BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime,
											pairingDisabled);
									if (!saveCommParam(appContext, btParam)) {// 如果保存文件失败
										CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
									}
									isOK = true;
								}

							} catch (IOException e) {
								CommLog.e("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());
								if (connectThread != null) {
									connectThread.cancelSetup();
								}
								if (e.getMessage().contains("Host is down")) {
									if (connectThread != null) {
										connectThread = null;
									}
									setupSucceeded = false;
									connectCondition.open();
									return;
								}
							} catch (InterruptedException e1) {
								e1.printStackTrace();
								CommLog.e("BluetoothCommManager", "connect failed--1--InterruptedException");
								if (connectThread != null) {
									connectThread.cancelSetup();
								}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
							} catch (NullPointerException e1) {
								e1.printStackTrace();
								CommLog.e("BluetoothCommManager", "connect failed--2--NullPointerException");
								if (connectThread != null) {
									connectThread.cancelSetup();
								}
							}
						}
					}
				} else {
					try {
						if (noDelay) {
							CommLog.d("BluetoothCommManager", "user set no delay,so no delay--2");
						} else {
							Thread.sleep(3000);
						}
						CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()--0--" + "sleep 3s--" + "par file indicate sleep 3s");
						// This is a blocking call and will only return on a
						// successful connection or an exception
						socket.connect();
						if (method1Flag == 1) {
							defaultParamFirst = 1;
						} else if (method2Flag == 1) {
							defaultParamFirst = 2;
						} else if (method3Flag == 1) {
							defaultParamFirst = 3;
						}
						sleepTime = 3000;
						if (pairResult == 0) {
							pairingDisabled = pairResult;
						}
						BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime, pairingDisabled);

						if (!saveCommParam(appContext, btParam)) {// 如果保存文件失败
							CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
						}
						isOK = true;
					} catch (IOException e) {
						CommLog.e("BluetoothCommManager", "connect failed--1--IOException--message=" + e.getMessage());
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
						if (e.getMessage().contains("Host is down")) {
							if (connectThread != null) {
								connectThread = null;
							}
							setupSucceeded = false;
							connectCondition.open();
							return;
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						CommLog.e("BluetoothCommManager", "connect failed--1--InterruptedException");
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
					} catch (NullPointerException e1) {
						e1.printStackTrace();
						CommLog.e("BluetoothCommManager", "connect failed--3--NullPointerException");
						if (connectThread != null) {
							connectThread.cancelSetup();
						}
					}
				}

			} else {
				// With no socket, setup goes straight on to the fallback stages below.
				CommLog.d("BluetoothCommManager", "mmSocket=null--0--");
			}

			if (connectFailed) {
				CommLog.e("BluetoothCommManager", "openFailedReturned,setup thread now return--2");
				maxChunkSize = maxChunkSize + 1;
				return;
			}

			CommLog.d("BluetoothCommManager", "phone model=" + android.os.Build.MODEL);

			// Fallback stages run only while not connected and bondFailed is false. This first
			// stage also needs API level 10 or newer.
			if (!isOK && !bondFailed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Besides the user flags, an MX4 model with noDelay set abandons the fallback
				// stages.
				if (breakOpen || calibrating || openWithPara || pairing
						|| (android.os.Build.MODEL.equals("MX4") && noDelay)) {
					CommLog.e("BluetoothCommManager", "user BreakOpenProcess--4");
					CommLog.e("BluetoothCommManager", "isBreakOpenProcess=" + breakOpen + ",isCalibrating=" + calibrating
							+ ",isOpenWithPara=" + openWithPara + ",pairing=" + pairing);
					if (connectThread != null) {
						connectThread = null;
					}
					setupSucceeded = false;
					connectCondition.open();
					return;
				}

				if (method1Flag == 0) {
					CommLog.d("BluetoothCommManager", "try connect" + "--RfCommMethod=1--sleep 3s ");
					try {
						socket = BondUtils.createSocket(device.getClass(), device, SPP_UUID);
						method1Flag = 1;
						try {
							if (socket == null) {
								CommLog.e("BluetoothCommManager", "mmSocket == null--2--");
							} else {
								if (noDelay) {
									CommLog.d("BluetoothCommManager", "user set no delay,so no delay--3");
								} else {
									Thread.sleep(3000);
								}
								CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()---1 ");
								socket.connect();
								if (method1Flag == 1) {
									defaultParamFirst = 1;
								}
								rfCommMethod = 1;
								// Keeps 3000 only when the loaded commParam asked for it.
								// Otherwise 1000 is saved, whatever delay this attempt used.
								if (commParam.XCP_getSleepTime() == 3000) {
									CommLog.d("BluetoothCommManager", "para file indicate sleep 3s,"
											+ "so save sleep 3s to btCommpara.xml---1 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								if (pairResult == 0) {
									pairingDisabled = pairResult;
								}
								BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime,
										pairingDisabled);
								if (!saveCommParam(appContext, btParam)) {// 如果保存文件失败
									CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
								}
								isOK = true;
							}

						} catch (IOException e) {
							CommLog.e("BluetoothCommManager", "connect failed--2--IOException--message=" + e.getMessage());
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
							if (e.getMessage().contains("Host is down")) {
								if (connectThread != null) {
									connectThread = null;
								}
								setupSucceeded = false;
								connectCondition.open();
								return;
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--2--InterruptedException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						} catch (NullPointerException e1) {
							e1.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--4--NullPointerException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						CommLog.logException("BluetoothCommManager", "IllegalArgumentException-", e);
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						CommLog.logException("BluetoothCommManager", "NoSuchMethodException-", e);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						CommLog.logException("BluetoothCommManager", "IllegalAccessException-", e);
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						CommLog.logException("BluetoothCommManager", "InvocationTargetException-", e);
						e.printStackTrace();
					}

				}
			}
			if (connectFailed) {
				CommLog.e("BluetoothCommManager", "openFailedReturned,setup thread now return--3");
				maxChunkSize = maxChunkSize + 1;
				return;
			}
			if (!isOK && !bondFailed) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (breakOpen || calibrating || openWithPara || pairing
						|| (android.os.Build.MODEL.equals("MX4") && noDelay)) {
					CommLog.e("BluetoothCommManager", "isBreakOpenProcess=" + breakOpen + ",isCalibrating=" + calibrating
							+ ",isOpenWithPara=" + openWithPara + ",pairing=" + pairing);
					CommLog.e("BluetoothCommManager", "user BreakOpenProcess--5");
					if (connectThread != null) {
						connectThread = null;
					}
					setupSucceeded = false;
					connectCondition.open();
					return;
				}

				// Method 3 uses the public createRfcommSocketToServiceRecord with the SPP UUID.
				if (method3Flag == 0) {
					CommLog.d("BluetoothCommManager", "try connect" + "--RfCommMethod=3--sleep 3s ");
					try {
						CommLog.d("BluetoothCommManager", "RfCommMethod=3 ");
						socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
						method3Flag = 1;
						try {
							if (socket == null) {
								CommLog.e("BluetoothCommManager", "mmSocket == null--3--");
							} else {
								if (noDelay) {
									CommLog.d("BluetoothCommManager", "user set no delay,so no delay--4");
								} else {
									Thread.sleep(3000);
								}
								CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()---3 ");
								socket.connect();
								if (method3Flag == 1) {
									defaultParamFirst = 3;
								}
								rfCommMethod = 3;
								if (commParam.XCP_getSleepTime() == 3000) {
									CommLog.d("BluetoothCommManager", "para file indicate sleep 3s,"
											+ "so save sleep 3s to btCommpara.xml---2 ");
									sleepTime = 3000;
								} else {
									sleepTime = 1000;
								}
								if (pairResult == 0) {
									pairingDisabled = pairResult;
								}
								BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime,
										pairingDisabled);
								if (!saveCommParam(appContext, btParam)) {// 如果保存文件失败
									CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
								}
								isOK = true;
							}

						} catch (IOException e) {
							CommLog.e("BluetoothCommManager", "connect failed--4--IOException--message=" + e.getMessage());
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
							if (e.getMessage().contains("Host is down")) {
								if (connectThread != null) {
									connectThread = null;
								}
								setupSucceeded = false;
								connectCondition.open();
								return;
							}
						} catch (InterruptedException e1) {
							e1.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--1--InterruptedException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						} catch (NullPointerException e1) {
							e1.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--6--NullPointerException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						CommLog.logException("BluetoothCommManager", "IllegalArgumentException-", e);
						e.printStackTrace();
					}
				}
			}
			if (connectFailed) {
				CommLog.e("BluetoothCommManager", "openFailedReturned,setup thread now return--4");
				maxChunkSize = maxChunkSize + 1;
				return;
			}
			if (!isOK && !bondFailed) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (breakOpen || calibrating || openWithPara || pairing
						|| (android.os.Build.MODEL.equals("MX4") && noDelay)) {
					CommLog.e("BluetoothCommManager", "user BreakOpenProcess--6");
					CommLog.e("BluetoothCommManager", "isBreakOpenProcess=" + breakOpen + ",isCalibrating=" + calibrating
							+ ",isOpenWithPara=" + openWithPara + ",pairing=" + pairing);
					if (connectThread != null) {
						connectThread = null;
					}
					setupSucceeded = false;
					connectCondition.open();
					return;
				}

				if (method2Flag == 0) {
					CommLog.d("BluetoothCommManager", "try connect" + "--RfCommMethod=2--sleep 3s ");
					try {
						CommLog.d("BluetoothCommManager", "RfCommMethod=2 ");
						// Method 2 opens the socket on channel 6 through BondUtils.
						socket = BondUtils.createSocket(device.getClass(), device, 6);
						method2Flag = 1;
						try {
							if (socket == null) {
								CommLog.e("BluetoothCommManager", "mmSocket == null--4--");
							} else {
								if (noDelay) {
									CommLog.d("BluetoothCommManager", "user set no delay,so no delay--5");
								} else {
									Thread.sleep(3000);
								}
								CommLog.d("BluetoothCommManager", "BEGIN mmSocket.connect()---2 ");
								socket.connect();
								if (method2Flag == 1) {
									defaultParamFirst = 2;
								}
								// After a method 2 connect, parameters are saved only when
								// pairResult is 0. Otherwise the link counts as made with nothing
								// saved.
								if (pairResult == 0) {
									pairingDisabled = pairResult;
									rfCommMethod = 2;
									if (commParam.XCP_getSleepTime() == 3000) {
										CommLog.d("BluetoothCommManager", "para file indicate sleep 3s,"
												+ "so save sleep 3s to btCommpara.xml---3 ");
										sleepTime = 3000;
									} else {
										sleepTime = 1000;
									}
									BluetoothCommParam btParam = new BluetoothCommParam(rfCommMethod, sleepTime,
											pairingDisabled);
									if (!saveCommParam(appContext, btParam)) {
										CommLog.e("BluetoothCommManager", "saveBluetoothCommParameterToFileSystem() failed");
									}
								}
								isOK = true;
							}

						} catch (IOException e) {
							CommLog.e("BluetoothCommManager", "connect failed--3--IOException--message=" + e.getMessage());
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
							if (e.getMessage().contains("Host is down")) {
								if (connectThread != null) {
									connectThread = null;
								}
								setupSucceeded = false;
								connectCondition.open();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--3--InterruptedException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						} catch (NullPointerException e1) {
							e1.printStackTrace();
							CommLog.e("BluetoothCommManager", "connect failed--7--NullPointerException");
							if (connectThread != null) {
								connectThread.cancelSetup();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
			// All methods have failed or been skipped, so the waiter is released with
			// setupSucceeded false.
			if (!isOK) {
				CommLog.e("BluetoothCommManager", "connect failed");
				if (connectThread != null) {
					connectThread = null;
				}
				setupSucceeded = false;
				connectCondition.open();
				return;
			} else {
				CommLog.d("BluetoothCommManager", "connect ok");
			}
			// Reset the ConnectThread because we're done
			if (connectThread != null) {
				connectThread = null;
			}
			// Start the thread to manage the deviceFound connection
			if (connectedThread != null) {
				// Any earlier exchange thread is cancelled before the field takes the new one.
				connectedThread.cancelExchange2();
				connectedThread = null;
			}
			connectedThread = new ExchangeThread(socket);
			connectedThread.start();

			try {
				// Short pause between starting the exchange thread and sending the first frame.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// No parameter frame is sent when bonding failed.
			if (!bondFailed) {
				// Frame payload: rfcomm method, sleep time (high, low byte), phone model bytes
				CommLog.d("BluetoothCommManager", "send PARAMATER");
				List<Byte> tempData = new ArrayList<Byte>();
				byte rfcommMethodByte = (byte) rfCommMethod;
				// Sleep time is sent big-endian in two bytes. For example 3000 = 0x0BB8 gives
				// 0x0B, 0xB8, and 1000 = 0x03E8 gives 0x03, 0xE8.
				byte sleepTimeByteH = (byte) ((sleepTime >> 8) & 0XFF);
				byte sleepTimeByteL = (byte) (sleepTime & 0XFF);
				String phoneModel = android.os.Build.MODEL;
				CommLog.d("BluetoothCommManager", "phoneModel =" + phoneModel + "," + "rfCommMethod = " + rfcommMethodByte
						+ ",sleepTemeHi=" + (sleepTimeByteH & 0XFF) + ",sleepTemeLow=" + (sleepTimeByteL & 0XFF));
				tempData.add(rfcommMethodByte);
				tempData.add(sleepTimeByteH);
				tempData.add(sleepTimeByteL);
				// Model name bytes use the platform default charset and are appended after the
				// three header bytes.
				for (int i = 0; i < phoneModel.getBytes().length; i++) {
					tempData.add(phoneModel.getBytes()[i]);
				}
				BluetoothFrame tempFrame = new BluetoothFrame((byte) 80, tempData);
				exchangeData2(tempFrame);
			}
			// Set before open() so the waiter, which reads it after being released, sees true.
			setupSucceeded = true;
			connectCondition.open();
		}
}

    /**
     * Polls the connected socket and forwards whatever is received until closeRequested is set or
     * the link fails.
     */
    private class ExchangeThread extends Thread {
        private BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;


        public ExchangeThread(BluetoothSocket socket) {
            Log.d("BluetoothCommManager", "create ExchangeThread");
            this.mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("BluetoothCommManager", "temp sockets not created", e);
            }
            // If getting the streams failed, both stay null.
            this.mmInStream = tmpIn;
            this.mmOutStream = tmpOut;
        }

        /**
         * Follows the same rules as cancelSetup: close at once while a read is blocked, otherwise
         * wait up to one second for dataLock.
         */
        public void cancelExchange2() {
            try {
                Log.d("BluetoothCommManager", "ExchangeThread--cancel()");
                if (BluetoothCommManager.readBlockFlag) {
                    Log.d("BluetoothCommManager", "ExchangeThread--cancel()--readBlockFlag=" + BluetoothCommManager.readBlockFlag);
                    if (this.mmSocket != null) {
                        this.mmSocket.close();
                        this.mmSocket = null;
                        return;
                    }
                    return;
                }
                boolean locked = false;
                try {
                    locked = BluetoothCommManager.this.dataLock.tryLock(1, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("BluetoothCommManager", "ExchangeThread--cancel()--get socketObjectLock");
                if (this.mmSocket != null) {
                    this.mmSocket.close();
                    this.mmSocket = null;
                }
                if (locked) {
                    BluetoothCommManager.this.dataLock.unlock();
                }
            } catch (IOException e2) {
                Log.e("BluetoothCommManager", "close() of connect socket failed", e2);
            }
        }

        public void write(byte[] buffer) {
            try {
                this.mmOutStream.write(buffer);
            } catch (IOException e) {
                Log.e("BluetoothCommManager", "Exception during write", e);
                if (BluetoothCommManager.ackHandler != null) {
                    Message msg = BluetoothCommManager.ackHandler.obtainMessage();
                    msg.arg1 = 20;
                    msg.obj = null;
                    msg.sendToTarget();
                }
            }
        }

        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            // dataLock is held only while polling or reading and is released before the 10 ms
            // sleep, so a cancel can take it between polls.
            while (!BluetoothCommManager.this.closeRequested) {
                try {
                    BluetoothCommManager.this.dataLock.lock();
                    // A disabled adapter ends the thread. A failure message goes out only if the
                    // user did not request the close.
                    if (!BluetoothCommManager.this.bluetoothAdapter.isEnabled()) {
                        Log.d("BluetoothCommManager", "BluetoothAdapter is disabled");
                        if (BluetoothCommManager.this.dataLock != null) {
                            try {
                                BluetoothCommManager.this.dataLock.unlock();
                            } catch (IllegalMonitorStateException e) {
                                Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            }
                        }
                        if (!BluetoothCommManager.this.closeRequested && BluetoothCommManager.ackHandler != null) {
                            Message msg = BluetoothCommManager.ackHandler.obtainMessage();
                            msg.arg1 = 20;
                            msg.obj = null;
                            msg.sendToTarget();
                            return;
                        }
                        return;
                    } else if (this.mmSocket == null) {
                        BluetoothCommManager.this.dataLock.unlock();
                        return;
                    } else {
                        // Reading only when bytes are already waiting keeps read() from blocking
                        // while dataLock is held. readBlockFlag is true only across that one read
                        // call.
                        if (this.mmInStream.available() != 0) {
                            Log.d("BluetoothCommManager", "begin read");
                            BluetoothCommManager.readBlockFlag = true;
                            Log.d("BluetoothCommManager", "begin read------22222");
                            for (int i = 0; i < 4096; i++) {
                                buffer[i] = 0;
                            }
                            int readLen = this.mmInStream.read(buffer);
                            BluetoothCommManager.readBlockFlag = false;
                            // Only the readLen bytes just read are copied into a new array. A
                            // later read into the shared buffer therefore cannot change data
                            // already handed to the handler.
                            if (readLen > 0) {
                                byte[] data = new byte[readLen];
                                System.arraycopy(buffer, 0, data, 0, readLen);
                                Log.e("BluetoothCommManager", "read thread readLen=" + readLen);
                                if (BluetoothCommManager.this.commandHandler != null) {
                                    // Message what=2, arg1=byte count, arg2=-1, obj=received
                                    // bytes.
                                    BluetoothCommManager.this.commandHandler.obtainMessage(2, readLen, -1, data).sendToTarget();
                                }
                            }
                        }
                        BluetoothCommManager.this.dataLock.unlock();
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                } catch (IOException e2) {
                    Log.e("BluetoothCommManager", "IOException in ExchangeThread run()");
                    // The unlock is guarded because the lock may not be held if the exception came
                    // before lock() completed.
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                        } catch (IllegalMonitorStateException e3) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                        }
                    }
                    if (!BluetoothCommManager.this.closeRequested && BluetoothCommManager.ackHandler != null) {
                        Message msg2 = BluetoothCommManager.ackHandler.obtainMessage();
                        msg2.arg1 = 20;
                        msg2.obj = null;
                        msg2.sendToTarget();
                        return;
                    }
                    return;
                } catch (NullPointerException e4) {
                    e4.printStackTrace();
                    Log.e("BluetoothCommManager", "NullPointerException in ExchangeThread run()");
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                            return;
                        } catch (IllegalMonitorStateException e5) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e6) {
                    e6.printStackTrace();
                    Log.e("BluetoothCommManager", "unknown Exception in ExchangeThread run()");
                    if (BluetoothCommManager.this.dataLock != null) {
                        try {
                            BluetoothCommManager.this.dataLock.unlock();
                            return;
                        } catch (IllegalMonitorStateException e7) {
                            Log.e("BluetoothCommManager", "IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
            Log.d("BluetoothCommManager", "user close device, so exit ExchangeThread");
        }
    }
	private boolean openWithPara = false;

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
}
