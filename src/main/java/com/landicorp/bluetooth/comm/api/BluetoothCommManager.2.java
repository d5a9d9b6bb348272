package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CalibrateParamCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	private static String version = "1.5.22.0902";
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int ERROR_TIMEOUT2 = -11;
	public static final int ERROR_CONNECT_FAILED = -13;
	public static final int ERROR_PAIR_FAILED = -14;
	private static BluetoothDevice connectedDevice = null;
	private static boolean testMode = false;

	private Lock openLock = null;
	private boolean connected2 = false;
	private boolean closing = false;
	private ConditionVariable connectCondition = null;
	private ConditionVariable waitCondition = null;

	private static Context appContext;

	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private enum OpenState {
		NOTSTART, START, FINISHED
	};

	private enum DownloadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	};

	private boolean openInProgress = false;
	private ConditionVariable timeoutCondition = null;

	public static final int STATE_CONNECTED = 2;
	private BluetoothCommParam commParam = null;
	private ConditionVariable closeCondition = null;
	private String pinCode = "0000";
	private boolean connected3 = false;

	private boolean bondFlag = false;

	private enum FrameField {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX;
	};

	private BluetoothDevice remoteDevice = null;
	private int bondAttempts = 0;
	private FrameField frameState = FrameField.STX;
	private ArrayList<Byte> receiveBuffer = new ArrayList<Byte>();
	private ArrayList<Byte> sendBuffer = new ArrayList<Byte>();
	private FrameBuffer frameParser2 = null;
	private byte checksum = 0;
	private Object bufferLock = new Object();
	private Object receiveLock = new Object();
	private boolean autoConnect = true;
	private boolean isBreakOpenProcess = false;
	private int bondState2 = 0;
	private Set<BluetoothDevice> bondedDevices = null;
	private boolean isPairing = false;
	private int pairSuccess = -1;

	public static ResultCallback passkeyCallback = null;
	public static int listenerCount = 0;

	// Callback definition
	public interface ResultCallback {
		void onResult(int result);
	}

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
	private ConditionVariable pairCondition = null;

	private OpenState searchState = OpenState.NOTSTART;

	private DeviceSearchListener searchListener = null;

	// Names of devices already reported in the current search, mapped to their addresses
	private Map<String, String> extraParams = null;

	private AdapterHandler adapterHandler = new AdapterHandler(Looper
			.getMainLooper());

	private class AdapterHandler extends Handler {
		public AdapterHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			synchronized (adapterLock) {
				if (msg.what == 1) {
					defaultAdapter = BluetoothAdapter.getDefaultAdapter();
					adapterLock.notify();
				}
			}
		}
	}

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
	private Context context = null;
	private BluetoothAdapter defaultAdapter = null;
	private Object adapterLock = new Object();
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

	private ConditionVariable ackCondition = null;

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

	private final int bufferCapacity = 4096;
	private final int blockLength = 1024;
	private final int flagClear = 0;
	private final int flagSet = 1;
	private int receiveIndex = 0;
	private List<Byte> responseBytes = new ArrayList<Byte>();
	private byte[] readBuffer = new byte[512];
	private int readLength = 0;
	private boolean downloadRunning = false;
	private boolean downloadAborted = false;
	private DownloadCallback downloadCallback = null;
	private DownloadCallback pendingDownloadCallback = null;
	private int downloadTotal = 0;
	private int downloadProgress = 0;
	private boolean downloadFinished = false;
	private int retryCount = 0;
	private int errorCount = 0;
	private boolean syncSent = false;
	private boolean syncReceived = false;
	// Fixed byte sequence sent ahead of a frame exchange
	private byte[] syncSequence = new byte[] { 96, 85, 85, 85, 85 };
	private DownloadState downloadState = DownloadState.DOWNLOAD_START;
	private short frameSequence = 0;
	private int sendLength = 0;
	private CalibrateParamCallback calibrateCallback = null;
	private String calibrateParam = null;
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
}
