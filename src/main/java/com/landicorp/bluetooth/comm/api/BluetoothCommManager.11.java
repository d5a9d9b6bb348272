package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase{

	private static final String TAG= "BluetoothCommManager";
	/**
	 * Same string as the platform's BluetoothDevice pairing-variant extra key, read from
	 * pairing-request intents.
	 */
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";

	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;

	private static Context appContext;
    private boolean connected2 = false;
    private boolean closing = false;

	/**
	 * Static, so registration of aclReceiver is tracked across all instances, not per manager.
	 */
	private static boolean connectReceiverRegistered = false;								// default false

	public	static	final	int RESULT_ERROR = -1;
	public	static	final	int RESULT_FAILED = -2;
	public	static	final	int STATE_CONNECTED = 2;

	private SetupConnectionThread connectThread;
	private boolean setupSucceeded = false;
	private ConditionVariable connectCondition = null;
	private ConditionVariable pairCondition = null;
	private HandlerThread broadcastThread = null;
	private Handler broadcastHandler = null;
	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	private boolean connectFailed = false;
	private boolean bondedLastTime = false;

	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private ConditionVariable timeoutCondition = null;
	private int retryCount = 0;
	private String macAddress = null;
	private boolean userBreak = false;
	private int connectAttempts = 0;

	private boolean closeRequested = false;
	private int commMode = -1;
	private BluetoothDevice remoteDevice = null;
	private int bondState;
	private int bondAttempts = 0;
    private int bondState2 = 0;
    private boolean resetFlag = false;

    private boolean pairing;
    private	boolean	bondFailed = false;
    private boolean	bondSucceeded;
    private Timer scanTimeoutTimer = null;

	private BluetoothAdapter bluetoothAdapter;
	private ConditionVariable enableCondition;

    /**
     * Static fields are shared by every instance; opening any manager overwrites them.
     */
    private static BluetoothDevice connectedDevice = null;
	private static boolean connectAborted = false;
	private static boolean closing2	= false;

	private Lock openLock = null;
	private Lock dataLock = null;
	private BluetoothAdapter defaultAdapter;
	/**
	 * 0 makes the open path connect without attempting to bond.
	 */
	private short pairingDisabled = -1;
	private	short pairResult = -1;

    private boolean aborted = false;
    private boolean openInProgress = false;
    private boolean breakRequested = false;

    private Object bufferLock;
    private byte checksum;
    private FrameField frameState;
    private FrameBuffer frameParser2;
    private boolean breakOpen;

	private final BroadcastReceiver adapterStateReceiver;
	@SuppressLint("DefaultLocale")
	private BroadcastReceiver bluetoothPairingRequest;

	/**
	 * NOTSTART, START, FINISHED are the stages of a task.
	 */
	private enum TaskState {
		NOTSTART,
		START,
		FINISHED
	}

	private enum DownloadState {
		DOWNLOAD_START,
		DOWNLOAD_END,
		DOWNLOAD_SEND_OK,
		DOWNLOAD_RECEIVE,
		DOWNLOAD_TIMEOUT,
		DOWNLOAD_ERROR
	}

	/**
	 * The fields of a frame in the order the parser expects them; frameState restarts at STX when
	 * a connection is opened.
	 */
	private enum FrameField {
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

	public interface ResultCallback {
		void onResult(int result);
	}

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
}
