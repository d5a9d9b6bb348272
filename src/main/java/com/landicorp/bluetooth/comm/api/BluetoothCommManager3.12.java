/*
 * Runs a Bluetooth socket link through cooperating threads. SetupThread builds an RFCOMM socket
 * for a device from settings taken from a saved parameter file, from commParam, or from test-mode
 * overrides. ExchangeThread polls the socket's input stream and posts each chunk either to the
 * downloader's unpack handler or, as arg1 0, to the static ctrlHandler on CtrlThread. CtrlThread
 * judges every result: arg1 0 hands a copy to callbackHandler on CallbackThread for
 * callback.onReceive, arg1 20 reports a disconnect and calls closeResource, and any other code
 * becomes a timeout or error callback depending on getState(). lock orders state changes between
 * the exchange and control threads, while dataLock keeps socket reads apart from the cancel
 * methods that close the socket.
 */
package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.download.BluetoothDownloader;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

// Manages a raw Bluetooth (SPP) link: callback, control, exchange, scan-timeout and socket-setup threads.
public class BluetoothCommManager3 extends CommunicationManagerBase {
	/**
	 * Static context that SetupThread passes to loadParam when it looks for saved connection
	 * parameters.
	 */
	private static Context context;
	private static String VERSION = "btRaw_1.1.4.0804";
	private static BluetoothCommManager3 instance;
	private BluetoothAdapter adapter;
	/**
	 * Held by CtrlThread's handler while it judges a message, and by ExchangeThread while it may
	 * move state 2 to 4 and post read data, so a state change and the message that follows it stay
	 * in order.
	 */
	private Lock lock = new ReentrantLock();
	/**
	 * Held by ExchangeThread around each poll-and-read pass; cancel4 and cancel5 try it for up to
	 * one second before closing a socket, so a close does not land in the middle of a pass unless
	 * a read is already blocking.
	 */
	private Lock dataLock = new ReentrantLock();
	/**
	 * Receives onReceive, onError and onTimeout; in this class each call runs on CallbackThread or
	 * on a short-lived new thread, never on CtrlThread itself, so a slow callback does not hold up
	 * control messages.
	 */
	private CommunicationCallBack callback = null;
	private HandlerThread connectBroadcastThread = null;
	private Handler connectBroadcastHandler = null;
	/**
	 * rfCommMethod, sleepTime and pairMode start at -1 and are filled in by SetupThread;
	 * rfCommMethod selects how the socket is built (1, 2 or 3, with any other value treated as 3).
	 */
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short pairMode = -1;
	/**
	 * Created on CallbackThread and null until that thread has run; CtrlThread checks for null and
	 * then drops the data instead of delivering it.
	 */
	private Handler callbackHandler = null;

	/**
	 * Static, so ExchangeThread's read and write paths can reach the CtrlThread handler; it is
	 * null until CtrlThread runs, and each sender checks for null and skips the message in that
	 * case.
	 */
	private static Handler ctrlHandler = null;
	// test-mode parameters: rfCommMethod, needPair, sleepTime
	private static boolean testMode = false;
	/**
	 * defaultParam1 holds rfCommMethod, defaultParam2 needPair and defaultParam3 sleepTime; they
	 * act as overrides in test mode, and SetupThread writes back whatever values it settled on.
	 */
	private static short defaultParam1 = -1;
	private static short defaultParam2 = -1;
	private static short defaultParam3 = -1;
	/**
	 * Fallback source of parameters when loadParam returns null.
	 */
	private BluetoothCommParam commParam = null;
	/**
	 * ExchangeThread checks this at the top of each pass and exits; it also stops read failures
	 * and a disabled adapter from being reported as a disconnect.
	 */
	private boolean closeRequested = false;
	/**
	 * Cancelled and set to null by CtrlThread when data arrives in state 4 or when an error
	 * arrives in state 4.
	 */
	private Timer heartbeatTimer = null;
	/**
	 * Service UUID used by method 1 (through BluetoothSocketUtil) and by method 3 and the default
	 * (createRfcommSocketToServiceRecord).
	 */
	private static final UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	private static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	public static final int PAIRING_VARIANT_CODE = 1;
	/**
	 * A code-14 result turns into onTimeout only when this is 0.
	 */
	private int commMode = -1;
	/**
	 * One-shot flag for timeout reporting: CtrlThread clears it when it raises onTimeout or
	 * reports another state-4 error, so a repeated code 14 is ignored.
	 */
	private boolean discoveryStarted;

	/**
	 * True only while ExchangeThread sits in inputStream.read; the cancel methods then close the
	 * socket at once instead of waiting on dataLock, which the reader holds.
	 */
	private static boolean aborted2 = false;
	/**
	 * When set, read data goes to downloader.unpackHandler and a disconnect reaches
	 * downloadCallback as error -11 instead of callback.
	 */
	private boolean downloading;
	private BluetoothDownloader downloader;
	/**
	 * Checked on every read pass; a disabled adapter ends ExchangeThread and is reported as
	 * disconnect code 20.
	 */
	private BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
	private DownloadCallback downloadCallback;
	private boolean calibrateStopped;

	/**
	 * Only sets calibrateStopped; it does not stop or signal any thread itself.
	 */
	@Override
	public void stopCalibrate() {
		CommLog.debug("BluetoothCommManager_raw", "stopCalibrate()");
		this.calibrateStopped = true;
	}


	private enum OpenState{
		NOTSTART, START, FINISHED
	}
	/**
	 * Owns a Looper so that callbackHandler runs user onReceive calls on this thread; it must be
	 * running before data arrives, or CtrlThread finds callbackHandler null and drops the data.
	 */
	private class CallbackThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			callbackHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					String s = "CallbackThread handleMessage msg.what=:" + msg.what;
					// what 1 carries the byte array copied by CtrlThread; messages with other what
					// values are ignored.
					if (msg.what == 1) {
						byte[] inData = (byte[]) msg.obj;
						String s2 = "Callback data len=" + inData.length;
						if (callback != null) {
							callback.onReceive(inData);
						}
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Runs the static ctrlHandler; each message's arg1 is a result code: 0 for data, 20 for a
	 * disconnect, and any other value an error, with 14 handled as a timeout.
	 */
	private class CtrlThread extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			ctrlHandler = new Handler() {
				@Override
				public void handleMessage(final Message msg) {
					CommLog.error("BluetoothCommManager_raw",
							"CtrlThread handleMessage result:" + msg.arg1
					);
					// Taken for the whole judgement; it is released at the end, or earlier on the
					// code-20 path and on the state-4 error path before the report thread is
					// started.
					lock.lock();
					CommLog.error("BluetoothCommManager_raw", "CtrlThread  lock 1");

					if (msg.arg1== 0) {
						byte[] recvCommData = (byte[]) msg.obj;

						if (recvCommData == null){
							CommLog.error("BluetoothCommManager_raw", "recvCommData==null");
						}
						
						CommLog.error("BluetoothCommManager_raw", "Device state:"+BluetoothCommManager3.this.getState());

						// Only state 4 delivers data; in the other listed states the payload is
						// dropped and the lock is released at the end.
						switch (BluetoothCommManager3.this.getState()) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							break;
						case 4:
							if (recvCommData == null){
								CommLog.debug("BluetoothCommManager_raw", "recvCommData==null in ctrl thread");
							}
							// Copies into a fresh array so that CallbackThread receives its own
							// array, not the one ExchangeThread built.
							byte[] inData = new byte[recvCommData.length];
							for (int i=0; i<recvCommData.length; i++){
								inData[i]=recvCommData[i];
							}
							resetConnecting();
							// Arriving data stops the heartbeat timer; setting it to null keeps a
							// later error path from cancelling it again.
							if (heartbeatTimer!=null){
								heartbeatTimer.cancel();
								heartbeatTimer=null;
							}
							if (callbackHandler != null) {
								callbackHandler.obtainMessage(
										1 // what
										, inData.length // arg1
										, -1 // arg2
										, inData // obj
								).sendToTarget();
							}
							break;
						case 5:
							break;
						case 6:
							break;
						default:
							return;
						}
					} else if (msg.arg1 == 20) {
						lock.unlock();

						Thread thread = null;
						// During a download the disconnect reaches downloadCallback as error -11
						// instead of callback.onError.
						if (downloading) {
							CommLog.error("BluetoothCommManager_raw",
									"ctrl thread--disconnect,is download");
							thread = new Thread() {
								@Override
								public void run() {
									if (downloadCallback != null) {
										downloadCallback.onDownloadError(-11);
									}
								}
							};
						} else {
							CommLog.error("BluetoothCommManager_raw",
									"ctrl thread--disconnect,is not download");
							thread = new Thread() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onError(
												20,
												"Bluetooth channel disconnected");
									}
								}
							};
						}
						thread.start();

						closeResource();
						return;

					} else {
						// 处理错误，即提醒调用closeResource方法，然后再重新loadBlueToothConfig
						final CommError commError = new CommError(
								8,
								"Unknown Error, call closeResource and open device again.");
						// arg1 becomes both the error code and the sub code; onError later
						// receives this code.
						commError.setErrorCode(msg.arg1);
						commError.setSubCode(msg.arg1);
							
						String s =  "DeviceState="+ BluetoothCommManager3.this.getState();

						switch (BluetoothCommManager3.this.getState()) {
						case 0:
							break;
						case 1:
							break;
						case 2:
							break;
						case 3:
							// In state 3 a timeout is reported only in commMode 0 and only once,
							// because discoveryStarted is cleared; other codes in this state are
							// dropped.
							if (msg.arg1 == 14
									&& commMode == 0) {
								if (discoveryStarted) {
									discoveryStarted = false;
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
							break;
						case 4:
							// 出现错误时的处理
							// 1、停掉heartbeatTimer
							// 2、开启单独的线程来调用callback

							resetConnecting();
							if (heartbeatTimer != null) {
								heartbeatTimer.cancel();
								heartbeatTimer = null;
							}
							lock.unlock();

							Thread thread = null;
							// With arg1 14, commMode 0 and discoveryStarted true, onTimeout runs
							// and the flag is cleared; a repeated 14 then finds the flag false and
							// returns with nothing reported.
							if (msg.arg1 == 14) {// timeout
								String timeoutInfo = "ctrlThead:timeout,commMode="
										+ commMode
										+ ",isExchanging="
										+ discoveryStarted;
								if (commMode == 0
										&& discoveryStarted) {
									discoveryStarted = false;
									thread = new Thread() {
										@Override
										public void run() {
											if (callback != null) {
												callback.onTimeout();
											}
										}
									};
								} else {
									return;
								}

							} else {
								// Any other code clears discoveryStarted, so a later timeout is
								// not reported, and passes the code on to onError.
								if (discoveryStarted) {
									discoveryStarted = false;
								}
								thread = new Thread() {
									@Override
									public void run() {
										 if (callback != null) {
											 callback.onError(
													 commError.getErrorCode(),
													 commError.getErrorMessage());
										 }
									}
								};
							}
							thread.start();
							return;
						case 5:
							break;
						case 6:
							break;
						default:
							return;
						}
					}
					lock.unlock();
				}
			};
			Looper.loop();
		}
	}
	
	/**
	 * Reads the connected socket by polling available(), so the blocking read only runs when bytes
	 * are waiting; write sends on the caller's thread.
	 */
	private class ExchangeThread extends Thread {

        private BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;
        
        public ExchangeThread(BluetoothSocket socket) {
        	CommLog.debug("BluetoothCommManager_raw", "create ExchangeThread");
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Get the input and output streams, using temp objects
            // because member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {

            	String s = "temp sockets not created";
            	CommLog.logException("BluetoothCommManager_raw", s, e);    
            	
            }
            // Both streams stay null if getting them failed; run then ends through its
            // NullPointerException handler without notifying CtrlThread.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }
		
		/**
		 * While a read is in progress the socket is closed without the lock; otherwise it waits up
		 * to one second for dataLock, closes the socket whether or not it got the lock, and
		 * unlocks only if it did. The null socket then makes run leave its loop.
		 */
		public void cancel4() {
			try {
				 CommLog.debug("BluetoothCommManager_raw", "ExchangeThread--cancel()");
					if (aborted2) {
						CommLog.debug("BluetoothCommManager_raw",
								"ExchangeThread--cancel()--readBlockFlag="
										+ aborted2);
						if (socket != null) {
							socket.close();
							socket = null;
						}
					} else {
						boolean isL = false;
						try {
							isL = dataLock.tryLock(1, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CommLog.debug("BluetoothCommManager_raw",
								"ExchangeThread--cancel()--get socketObjectLock");
						if (socket != null) {
							socket.close();
							socket = null;
						}
						if (isL) {
							dataLock.unlock();
						}
					}
            } catch (IOException e) {
            	String s= "close() of connect socket failed";
            	CommLog.logException("BluetoothCommManager_raw", s, e);
            }
		}
		
		/* Sends data to the remote device */
        public void write(byte[] arg0) {
            // A write failure is handled as a disconnect: arg1 20 goes to CtrlThread, which
            // reports it and calls closeResource.
            try {
                outputStream.write(arg0);
            } catch (IOException e) {
            	String s = "Exception during write";
            	CommLog.logException("BluetoothCommManager_raw", s, e);
            	if (ctrlHandler != null) {
            		Message msg1 = ctrlHandler.obtainMessage();
            		msg1.arg1 = 20;
            		msg1.obj = null;
            		msg1.sendToTarget();
            	}
            }
           
            
        }
	
        @Override
        public void run() {
        	// One 4096-byte buffer is reused for every read, so a single read delivers at most
        	// 4096 bytes.
        	byte[] tmpBuf = new byte[4096];
			try {
				for (;;) {
					// Checked before dataLock is taken, so a close request ends the loop without
					// posting a disconnect.
					if (closeRequested) {
						CommLog.debug("BluetoothCommManager_raw", "user close device, so exit ExchangeThread");
						return;
					}
					// Held across the adapter check, the socket check and the read of this pass.
					dataLock.lock();
					if ( !defaultAdapter.isEnabled()){
						CommLog.debug("BluetoothCommManager_raw", "BluetoothAdapter is disabled");
						if (dataLock != null) {
							try {
								dataLock.unlock();
							} catch (IllegalMonitorStateException ie) {
								CommLog.error(
										"BluetoothCommManager_raw",
										"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
							}
						}
						if (!closeRequested) {
							if (ctrlHandler != null) {
								//disconnect
								Message msg1 = ctrlHandler.obtainMessage();
								msg1.arg1 = 20;
								msg1.obj = null;
								msg1.sendToTarget();
							}
						}
						return;
					}
					// cancel4 sets socket to null; the loop then unlocks and exits quietly,
					// without reporting anything.
					if (socket == null) {
						dataLock.unlock();
						break;
					}
					
					if (inputStream.available() != 0) {
						
						CommLog.debug("BluetoothCommManager_raw", "begin read");
						// Marks the blocking read so that the cancel methods close the socket
						// without waiting for dataLock.
						aborted2 = true;
						CommLog.debug("BluetoothCommManager_raw", "begin read------22222");
						for (int i = 0; i < 4096; i++) {
							tmpBuf[i] = 0;
						}
						
						 int leng = inputStream.read(tmpBuf);
						aborted2 = false;
						// Only the first leng bytes are copied out; for example a 20-byte read
						// yields a 20-byte array, and the rest of the buffer never leaves.
						if (leng > 0) {
							byte[] copytmp = new byte[leng];
							System.arraycopy(tmpBuf, 0, copytmp, 0, leng);
							CommLog.error("BluetoothCommManager_raw", "read thread readLen=" + leng);
							//下载
							if(downloading)
							{
								// Download data goes to the unpack handler as what 2 with the
								// length in arg1 and skips CtrlThread entirely.
								if(downloader != null && downloader.unpackHandler != null)
								{
									downloader.unpackHandler.obtainMessage(
											2, // what
											leng, // arg1
											-1, // arg2
											copytmp // obj
										).sendToTarget();
								}

							}else{
								//非下载
								lock.lock();

								if (ctrlHandler != null) {
									// The first data received in state 2 moves the link to state
									// 4, the only state in which CtrlThread delivers data to the
									// callback.
									if (BluetoothCommManager3.this.getState() == 2) {
										setState(4);
									}
									Message msg = ctrlHandler.obtainMessage();
									msg.arg1 = 0;
									msg.obj = copytmp;
									msg.sendToTarget();

								}
								lock.unlock();
							
							}
	
						}
					
					}
	
					dataLock.unlock();
					
				
				}//end for(;;)

			} catch (IOException e) {
				CommLog.error("BluetoothCommManager_raw", "IOException in ExchangeThread run()");
				// A read failure counts as a disconnect unless close was requested; the unlock is
				// wrapped because this thread may not hold dataLock at that point, and
				// IllegalMonitorStateException is then only logged.
				if (dataLock != null) {
					try {
						dataLock.unlock();
					} catch (IllegalMonitorStateException ie) {
						CommLog.error(
								"BluetoothCommManager_raw",
								"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
				if (!closeRequested) {
					if (ctrlHandler != null) {
						//disconnect
						Message msg1 = ctrlHandler.obtainMessage();
						msg1.arg1 = 20;
						msg1.obj = null;
						msg1.sendToTarget();
					}
				}
				return;
			} catch (NullPointerException ne) {
				// Null and unknown failures end the thread after releasing dataLock, without
				// notifying CtrlThread.
				ne.printStackTrace();
				CommLog.error("BluetoothCommManager_raw", "NullPointerException in ExchangeThread run()");
				if (dataLock == null) {
					return;
				} else {
					try {
						dataLock.unlock();
					} catch (IllegalMonitorStateException ie) {
						CommLog.error(
								"BluetoothCommManager_raw",
								"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
				return;
			} catch (Exception e) {
				e.printStackTrace();
				CommLog.error("BluetoothCommManager_raw", "unknown Exception in ExchangeThread run()");
				if (dataLock == null) {
					return;
				} else {
					try {
						dataLock.unlock();
					} catch (IllegalMonitorStateException ie) {
						CommLog.error(
								"BluetoothCommManager_raw",
								"IllegalMonitorStateException when msocketLock.unlock() in ExchangeThread run()");
					}
				}
				return;
			}

		}
	}

	/**
	 * Chooses the socket-creation method and builds the socket in its constructor; a creation
	 * failure is only logged and leaves socket null.
	 */
	private class SetupThread extends Thread {

		private final BluetoothDevice mmDevice;

		private BluetoothSocket socket = null;
		private int method1Used = 0;
		private int method2Used = 0;
		private int method3Used = 0;

		@SuppressLint("NewApi")
		public SetupThread(BluetoothDevice device) {
			mmDevice = device;
			method1Used = 0;
			method2Used = 0;
			method3Used = 0;
			BluetoothCommParam parP = null;
			// Parameter order: the saved file first, else commParam, and in test mode
			// defaultParam1 to defaultParam3 replace both.
			parP = loadParam(context);
			if (parP == null) {
				CommLog.debug(
						"BluetoothCommManager_raw",
						"load par from FileSystem failed, load it from base table");
				rfCommMethod = commParam.XCP_getRfCommMethod();
				sleepTime = commParam.XCP_getSleepTime();
				pairMode = commParam.XCP_getNeedPair();
				CommLog.debug("BluetoothCommManager_raw", "phone model=" + Build.MODEL
						+ ",RfCommMethod=" + rfCommMethod + ",sleepTime="
						+ sleepTime + ",needPair=" + pairMode);
			} else {
				CommLog.debug("BluetoothCommManager_raw", "load par from FileSystem successful");
				rfCommMethod = parP.XCP_getRfCommMethod();
				sleepTime = parP.XCP_getSleepTime();
				pairMode = parP.XCP_getNeedPair();
				CommLog.debug("BluetoothCommManager_raw", "phone model=" + Build.MODEL
						+ ",RfCommMethod=" + rfCommMethod + ",sleepTime="
						+ sleepTime + ",needPair=" + pairMode);
			}
			if (testMode) {
				CommLog.debug("BluetoothCommManager_raw", "isTestMode-user parameter:needPair="
						+ defaultParam2 + ",rfCommMethod=" + defaultParam1
						+ ",sleepTime=" + defaultParam3);
				pairMode = defaultParam2;
				rfCommMethod = defaultParam1;
				sleepTime = defaultParam3;
			} else {
				CommLog.debug("BluetoothCommManager_raw", "is not in TestMode");
			}
			// Clears test mode and stores the chosen values in defaultParam1 to defaultParam3, so
			// a later test-mode setup starts from them.
			testMode = false;
			defaultParam2 = pairMode;
			defaultParam3 = sleepTime;
			defaultParam1 = rfCommMethod;

			int sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK_INT);
			CommLog.debug("BluetoothCommManager_raw", "Build.VERSION.SDK_INT=" + sdkVersion);
			// API levels below 10 force method 3 whatever the parameters say.
			if (sdkVersion < 10) {
				CommLog.debug("BluetoothCommManager_raw",
						"Build.VERSION.SDK_INT<10,use RfCommMethod 3");
				rfCommMethod = 3;
			}
			try {

				// Methods 1 and 2 go through BluetoothSocketUtil, with the UUID or with 6
				// respectively; method 3 and any other value use
				// createRfcommSocketToServiceRecord, and the other value is rewritten to 3.
				if (rfCommMethod == 1) {
					CommLog.debug("BluetoothCommManager_raw", "RfCommMethod=" + rfCommMethod
							+ ",phone model=" + Build.MODEL);
					method1Used = 1;
					socket = BluetoothSocketUtil.createSocket(device.getClass(), device, SPP_UUID);
				} else if (rfCommMethod == 2) {
					CommLog.debug("BluetoothCommManager_raw", "RfCommMethod=" + rfCommMethod
							+ ",phone model=" + Build.MODEL);
					method2Used = 1;
					socket = BluetoothSocketUtil.createSocket(device.getClass(), device, 6);

				} else if (rfCommMethod == 3) {
					CommLog.debug("BluetoothCommManager_raw", "RfCommMethod=" + rfCommMethod
							+ ",phone model=" + Build.MODEL);
					method3Used = 1;
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);

				} else {
					CommLog.debug("BluetoothCommManager_raw", "RfCommMethod is default,phone model="
							+ Build.MODEL);
					method3Used = 1;
					rfCommMethod = 3;
					socket = device.createRfcommSocketToServiceRecord(SPP_UUID);

				}

			} catch (IOException e) {
				CommLog.logException("BluetoothCommManager_raw", "create() failed", e);
			} catch (IllegalArgumentException e) {

				CommLog.logException("BluetoothCommManager_raw", "IllegalArgumentException-", e);
				e.printStackTrace();
			} catch (NoSuchMethodException e) {

				CommLog.logException("BluetoothCommManager_raw", "NoSuchMethodException-", e);
				e.printStackTrace();
			} catch (IllegalAccessException e) {

				CommLog.logException("BluetoothCommManager_raw", "IllegalAccessException-", e);
				e.printStackTrace();
			} catch (InvocationTargetException e) {

				CommLog.logException("BluetoothCommManager_raw", "InvocationTargetException-", e);
				e.printStackTrace();
			}
		}

		/**
		 * Same closing rule as cancel4, applied to the socket that SetupThread created.
		 */
		public void cancel5() {
			try {
				 CommLog.debug("BluetoothCommManager_raw", "SetupConnectionThread--cancel()");
					if (aborted2) {
						CommLog.debug("BluetoothCommManager_raw",
								"SetupConnectionThread--cancel()--readBlockFlag="
										+ aborted2);
						if (socket != null) {
							socket.close();
							socket = null;
						}
					} else {
						boolean isL = false;
						try {
							isL = dataLock.tryLock(1, TimeUnit.SECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						CommLog.debug("BluetoothCommManager_raw",
								"SetupConnectionThread--cancel()--get socketObjectLock");
						if (socket != null) {
							socket.close();
							socket = null;
						}
						if (isL) {
							dataLock.unlock();
						}
					}
            } catch (IOException e) {

            	String s = "unable to close socket,socket during connection failure";
				CommLog.logException("BluetoothCommManager_raw", s, e);
            }
		}

		
	}
	
	
	/**
	 * Timer task that only calls stopDiscovery4, on the Timer's own thread.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			CommLog.error("BluetoothCommManager_raw", "ScanTimeoutTask--run()");
			
			stopDiscovery4();

		}
	}
	
	
}
