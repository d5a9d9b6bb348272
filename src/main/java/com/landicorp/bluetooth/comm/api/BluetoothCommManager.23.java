package com.landicorp.bluetooth.comm.api;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.os.ConditionVariable;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("DefaultLocale")
public class BluetoothCommManager extends CommunicationManagerBase {
	public static final String EXTRA_PAIRING_VARIANT = "android.bluetooth.device.extra.PAIRING_VARIANT";
	public static final int STATE_CONNECTED = 2;
	/**
	 * Standard Serial Port Profile UUID. Every UUID-based socket created here uses it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private enum OpenState {
		NOTSTART, START, FINISHED
	}

	private enum DownloadState {
		DOWNLOAD_START, DOWNLOAD_END, DOWNLOAD_SEND_OK, DOWNLOAD_RECEIVE, DOWNLOAD_TIMEOUT, DOWNLOAD_ERROR
	}

	private SetupConnectionThread connectThread;
	private ExchangeThread connectedThread;
	private boolean setupSucceeded = false;
	private ConditionVariable connectCondition = null;
	private boolean connectFailed = false;
	private boolean bondedLastTime = false;

	/**
	 * Static, so this setting is shared by every instance.
	 */
	private static boolean noDelay = false;

	/**
	 * Static. In this code it only grows, by one each time a setup run stops because connectFailed
	 * was set.
	 */
	private static int maxChunkSize = 0;
	/**
	 * Static. Records which connection method flag was set when a connect last succeeded, checked
	 * in the order 1, 2, 3.
	 */
	private static short defaultParamFirst = -1;
	private short rfCommMethod = -1;
	private short sleepTime = -1;
	private short pairingDisabled = -1;
	private short pairResult = -1;

	private static Context appContext;
	private BluetoothCommParam commParam = null;

	private boolean breakOpen;//打开过程是否被中断
	private boolean calibrating;
	private boolean bondFailed = false;
	private boolean openWithPara = false;

	private boolean pairing;

	private class ScanTimeoutTask extends TimerTask { // 计时器，处理扫描蓝牙设备超时的问题

		@Override
		public void run() {
			CommLog.e("BluetoothCommManager", "ScanTimeoutTask--run()");
			stopDiscovery();
		}
	}

	public interface ResultCallback{
		void onResult(int result);
	}
	public static final int RESULT_OK = 0;
	public static final int RESULT_ERROR = -1;
	public static final int ERROR_TIMEOUT = -2;

	/**
	 * Tries connection methods in turn: first the socket it was given, then method 1, method 3 and
	 * method 2. Each fallback runs only if its flag shows it was not tried yet. Every exit except
	 * the connectFailed ones releases connectCondition.
	 */
	private class SetupConnectionThread extends Thread {//内部类，运行于外部类的内，类似于当前类的一个成员变量

		private BluetoothSocket socket;
		private final BluetoothDevice device;
		/**
		 * A flag is set to 1 once a socket for that method has been created. Later stages then
		 * skip that method, and a successful connect copies it into defaultParamFirst.
		 */
		private int method1Flag = 0;
		private int method2Flag = 0;
		private int method3Flag = 0;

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
									rfCommMethod = 1;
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
				exchangeData(tempFrame);
			}
			// Set before open() so the waiter, which reads it after being released, sees true.
			setupSucceeded = true;
			connectCondition.open();
		}
	}

}
