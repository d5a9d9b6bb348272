package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	
	private enum OpenState {
		NOTSTART, START, FINISHED
	}

	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;

	public static final int ERROR_BUSY = -3;
	public static final int ERROR_UNKNOWN = 8;

	public static final int STATE_CONNECTED = 2;
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	/**
	 * Static, so one handler is shared by every instance. It belongs to the CtrlThread looper and
	 * is cleared whenever that looper is quit, which stops WaitAckTimeoutTask from posting to a
	 * finished thread.
	 */
	private static Handler ackHandler = null;
	private static Context appContext;
	public static final int STATUS_NONE = 0;
	public static final int ACK_TIMEOUT_CODE = 50;
	public static final int ERROR_TIMEOUT2 = -11;

	private static boolean connectReceiverRegistered = false;

	private SetupConnectionThread connectThread;
	private ExchangeThread connectedThread;
	private Lock openLock = null;
	private boolean connected2 = false;
	private boolean setupSucceeded = false;
	private boolean closing = false;

	private ConditionVariable connectCondition = null;
	private ConditionVariable ackCondition = null;
	/**
	 * Incremented before the check, so two cancel resends follow the first cancel before giving up
	 * at 3.
	 */
	private int retryCount2 = 0;
	/**
	 * Incremented before the check, so two shutdown resends follow the first shutdown before
	 * giving up at 3.
	 */
	private int retryCount3 = 0;
	/**
	 * Milliseconds passed to Timer.schedule for each wait-for-reply timer. Cancel and shutdown
	 * frames reset it to 1000.
	 */
	private long ackTimeout = 1000L;
	private CommunicationCallBack callback = null;
	private HandlerThread connectBroadcastThread = null;
	private boolean aborted = false;
	private boolean breakRequested = false;
	private CtrlThread ctrlThread = null;
	private UnpackDataThread unpackThread = null;
	private Handler commandHandler = null;
	/**
	 * Resends after a timeout or a NAK share this count. At 3 the sending step either reconnects
	 * (timeout) or reports an error (NAK).
	 */
	private int retryCount = 0;
	/**
	 * Wrong-ACK resends. The fourth mismatch in a row ends the send with error 8.
	 */
	private int ackErrorCount = 0;
	private ConditionVariable closeCondition = null;
	private BluetoothFrame frameParser = null;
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
	private String macAddress = null;
	private boolean reconnected = false;
	/**
	 * Resends allowed after a reconnect. One resend is made, and the next failure closes the
	 * device.
	 */
	private int connectAttempts = 0;
	private Timer ackTimer = null;
	private Timer exchangeTimer = null;
	private long lastActiveTime = 0L;
	private int commMode = -1;
	private boolean bondRequested = false;

	private FrameField frameState;
	private ArrayList<Byte> receiveBuffer;
	private ArrayList<Byte> sendBuffer;
	private FrameBuffer frameParser2;
	private byte checksum;
	private Object bufferLock;
	private Object receiveLock;
	private int bondState;
	private ConditionVariable downloadCondition;
	private byte[] downloadBuffer3;
	private int downloadOffset;
	private boolean downloadFlag;
	private boolean awaitingReply;
	private DownloadCallback downloadCallback;
	private DownloadEvent downloadState;

	/**
	 * Outcome for the thread blocked on downloadCondition. Every path writes downloadState before
	 * calling downloadCondition.open(), so the woken thread reads the new outcome.
	 */
	private enum DownloadEvent {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	/**
	 * Fields of one frame in the order the receive parser expects them. An LRC or format error
	 * (result 7) puts the parser back to STX.
	 */
	private enum FrameField {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	/**
	 * Runs on the Timer's own thread and ends the scan when the scan time limit passes.
	 */
	private class ScanTimeoutTask extends TimerTask {
		@Override
		public void run() {
			CommLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopScan();
		}
	}

	/**
	 * Fires on the Timer thread when no reply arrives within ackTimeout. It only posts result 5 to
	 * the ctrl thread, so all retry and state logic stays on that looper. The ackHandler check is
	 * made under openLock, the lock the close paths hold while clearing ackHandler, so a task that
	 * fires after close posts nothing.
	 */
	private class WaitAckTimeoutTask extends TimerTask {
		@Override
		public void run(){
			openLock.lock();

			if (ackHandler != null) {
				CommLog.d("BluetoothCommManager", "WaitAckTimeoutTask-send ack timeout error handle event");
				Message handlerMsg = ackHandler.obtainMessage();
				// 5: no ACK arrived in time
				handlerMsg.arg1 = 5;
				handlerMsg.obj = null;
				handlerMsg.sendToTarget();
			}

			openLock.unlock();
		}
	}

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
									data[i] = (Byte) commData.getData().get(i);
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
									data[i] = (Byte) commData.getData().get(i);
									if (downloadFlag) {
										downloadBuffer3[i] = (Byte) commData.getData().get(i);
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
									data[i] = (Byte) commData.getData().get(i);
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
}
