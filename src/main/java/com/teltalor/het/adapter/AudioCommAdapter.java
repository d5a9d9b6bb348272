/*
 * Searches for audio link settings under which the controller can reliably exchange data with a
 * device. It sweeps combinations of send volume, audio source, receive baud rate and voltage. For
 * each combination it opens the controller at a workable sample frequency, sends a parameter
 * packet, then repeats test-frame exchanges. A worker thread runs the sweep and blocks in waitfor
 * on mWaitLock; controller callbacks wake it through signalfor after setting mParamFlag, mDataFlag
 * or mLastError. Progress and results reach the registered listener only as CommAdaptListenHandler
 * messages, handled on a separate HandlerThread. startAdapt needs a listener registered first, and
 * on success the settings stored under the highest success rate are reported.
 */
package com.teltalor.het.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.teltalor.het.control.CCommController;
import com.teltalor.het.control.CCommControllerEx;
import com.teltalor.het.control.Logger;
import com.teltalor.het.setting.AudioCommParam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

public class AudioCommAdapter extends CommAdapter<AudioCommParam> implements
		CCommController.ICommControllerListener {
	private static final String LOG_FILENAME = "W-AudioCommAdapter.txt";

	// wait first launch open controller time(ms)
	private static final int WAIT_TIMEOUT_LAUNCH = 6000;

	// wait timeout min value(ms)
	private static final int WAIT_TIMEOUT_MIN = 3000;

	// record and play test buffer max value
	protected static final short TEST_EXCHANGE_SIZE_MAX = 512;

	// record and play standard baudrate value
	protected static final short TEST_BAUDRATE_STANDARD = 3675;

	/**
	 * Tally for one test frame size: try counts, success rate and a clone of the settings tried;
	 * copies of it are stored in mTestParamMap.
	 */
	private class TestParam implements Cloneable {
		// try success and failure threshold value
		public static final double SUCCESS_RATE_THRESHOLD = 0.8999999761581421;

		// try max count for early check
		public static final int EARLY_CHECK_COUNT = 10;

		// try max count
		public static final int MAX_TRY_COUNT = 20;

		// try some times count fail,early test fail
		public static final int MAX_CONSECUTIVE_FAILURES = 3;

		public int successCount = 0;
		public int totalCount = 0;
		public double successRate = 0.0;
		public AudioCommParam param = new AudioCommParam();

		/**
		 * super.clone copies the counters, and param is cloned separately so later changes to the
		 * live settings don't alter entries already stored; if the clone throws, the exception is
		 * logged and null is returned.
		 */
		public TestParam copy() {

			TestParam newTestParam = null;

			try {
				newTestParam = (TestParam) super.clone();
				if (param != null) {
					newTestParam.param = param.clone();
				} else {
					newTestParam.param = null;
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				Logger.shareInstance().writeLog(
						LOG_FILENAME,
						"TestParam clone throw CloneNotSupportedException : "
								+ e.getMessage());
			}

			return newTestParam;
		}

		/**
		 * Clears only the counters; param keeps the settings set by the caller.
		 */
		public void reset() {
			this.successCount = 0;
			this.totalCount = 0;
			this.successRate = 0.0;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			// Delegates to copy, so clone also returns a copy with its own param.
			return copy();
		}

		@Override
		public String toString() {
			String result = super.toString() + " { successCount = "
					+ successCount + " totalCount = " + totalCount
					+ " successRate = " + successRate;
			if (param != null) {
				result += param.toString();
			}
			return result + " } ";
		}
	}

	/**
	 * Replaced by a new CCommControllerEx when the constructor receives null.
	 */
	protected CCommController mController = null;
	protected Context mContext = null;
	protected ICommAdapterListener<AudioCommParam> mCommAdapterListener = null;

	protected CommAdaptThread mCommAdaptThread = null;

	protected CommAdaptListenHandler mCommAdaptListenHandler = null;
	protected HandlerThread mCommAdaptListenHandlerThread = null;

	/**
	 * Held by CommAdaptThread for its whole run, so two sweeps on this adapter never overlap.
	 */
	protected Object mTestTaskLock = new Object();
	/**
	 * Set by onError, cleared by resetTryParam, and returned by tryExchangeData when an error
	 * arrives without data.
	 */
	protected int mLastError = 0;

	protected AudioCommParam mCommParam = new AudioCommParam();

	/**
	 * Keyed by success rate, so a later result with the same rate replaces the earlier one;
	 * lastKey gives the highest rate and is read when the sweep succeeds.
	 */
	protected TreeMap<Double, TestParam> mTestParamMap = new TreeMap<Double, TestParam>();

	/**
	 * Filled in order full, half, quarter, so the largest frame is tried first.
	 */
	protected List<byte[]> mTestExchangeDataList = new ArrayList<byte[]>();
	protected byte[] mTestExchangeData = new byte[TEST_EXCHANGE_SIZE_MAX];
	protected byte[] mTestExchangeDataHalf = new byte[TEST_EXCHANGE_SIZE_MAX / 2];
	protected byte[] mTestExchangeDataQuarter = new byte[TEST_EXCHANGE_SIZE_MAX / 4];

	/**
	 * tryOpen cuts this list down to the single frequency that opened, so later combinations, and
	 * later sweeps on the same instance, try only that frequency.
	 */
	protected List<Integer> mSampleFrequencyList = new ArrayList<Integer>();
	protected List<Integer> mRecvBaudRateList = new ArrayList<Integer>();
	protected List<Integer> mVoltageList = new ArrayList<Integer>();
	protected List<Integer> mWaveList = new ArrayList<Integer>();

	protected List<Integer> mAudioSourceList = new ArrayList<Integer>();
	protected List<Float> mSendVolumeList = new ArrayList<Float>();

	/**
	 * Progress units: mOneTestProgress per combination, and mTotalTestProgress for the whole sweep
	 * plus one.
	 */
	protected int mCurrentTestProgress = 0;
	protected int mTotalTestProgress = 0;
	protected int mOneTestProgress = 0;

	/**
	 * Set by release and checked before each open and exchange step, which then return -2 or -3000
	 * so the sweep stops.
	 */
	protected boolean mInterrupted = false;

	/**
	 * True while waitfor is blocked; onData and onParameter record a result only while it is set.
	 */
	private boolean mWaitFlag = false;
	private Object mWaitLock = new Object();

	private boolean mParamFlag = false;
	private boolean mDataFlag = false;

	/**
	 * True until the first successful device open in a sweep; it adds WAIT_TIMEOUT_LAUNCH to the
	 * open wait.
	 */
	private boolean mIsLaunchFlag = true;

	/**
	 * Throws IllegalArgumentException for a null context; the test frames and value lists are
	 * built once here and reused by every sweep.
	 */
	public AudioCommAdapter(CCommController controller, Context context) {
		mController = controller;
		mContext = context;

		if (null == mContext) {
			throw new IllegalArgumentException(
					"AudioCommAdapter : constructor arguments are invalid ; context = "
							+ context);
		}

		if (null == mController) {
			mController = new CCommControllerEx();
		}

		initTestEnvironment();
	}

	/**
	 * Moves progress, information and completion events from the worker thread onto its own looper
	 * thread for delivery to the listener.
	 */
	protected class CommAdaptListenHandler extends Handler {

		public static final int HANDLER_WHAT_PROGRESS = 0;
		public static final int HANDLER_WHAT_INFO = 1;
		public static final int HANDLER_WHAT_COMPLETE = 2;
		public static final int HANDLER_WHAT_RELEASE = 3;

		public CommAdaptListenHandler(Looper looper) {
			super(looper);
		}

		/**
		 * arg1 carries the current units and arg2 the total; handleMessage turns them into a rate.
		 */
		public void SendMessageForProgress(int currentTestProgress,
				int totalTestProgress) {
			Message msg = obtainMessage(HANDLER_WHAT_PROGRESS,
					currentTestProgress, totalTestProgress);
			msg.sendToTarget();
		}

		/**
		 * Packs the text and settings into a two-element list in that order, which handleMessage
		 * unpacks by index.
		 */
		public void SendMessageForInfo(String info, AudioCommParam param) {
			List<Object> objList = new ArrayList<Object>(2);
			objList.add(info);
			objList.add(param);
			Message msg = obtainMessage(HANDLER_WHAT_INFO, objList);
			msg.sendToTarget();
		}

		public void SendMessageForComplete(int errCode, AudioCommParam param) {
			Message msg = obtainMessage(HANDLER_WHAT_COMPLETE, errCode, 0,
					param);
			msg.sendToTarget();
		}

		public void SendMessageForRelease() {
			Message msg = obtainMessage(HANDLER_WHAT_RELEASE);
			msg.sendToTarget();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Holds the adapter's monitor, so the listener can't be replaced and release can't run
			// halfway while an event is delivered.
			synchronized (AudioCommAdapter.this) {
				if (mCommAdapterListener == null)
					return;

				switch (msg.what) {
				case HANDLER_WHAT_PROGRESS: {
					// With 3 baud rates, 5 voltages, 2 sources and 2 volumes at 66 units each, the
					// total is 60 × 66 + 1 = 3961, so 66 units reports about 0.0167; anything
					// above 1.0 is logged and clamped.
					double rate = (double) msg.arg1 / (double) msg.arg2;

					if (rate > 1.0) {
						Logger.shareInstance()
								.writeLog(
										LOG_FILENAME,
										"CommAdaptListenHandler : HANDLER_WHAT_PROGRESS rate error = "
												+ rate);
						rate = 1.0f;
					}

					mCommAdapterListener.onProgress(rate);
				}
					break;
				case HANDLER_WHAT_INFO: {

					try {
						List<Object> objList = (List<Object>) msg.obj;

						if (objList != null) {
							String info = (String) objList.get(0);
							AudioCommParam param = (AudioCommParam) objList
									.get(1);

							mCommAdapterListener.onInformation(info, param);
						}

					} catch (Exception e) {
						Logger.shareInstance().writeLog(
								LOG_FILENAME,
								"CommAdaptListenHandler : HANDLER_WHAT_INFO Exception = "
										+ e.getMessage());
					}
				}
					break;
				case HANDLER_WHAT_COMPLETE: {

					try {
						AudioCommParam param = (AudioCommParam) msg.obj;
						mCommAdapterListener
								.onComplete(msg.arg1,
										param);
					} catch (Exception e) {
						Logger.shareInstance().writeLog(
								LOG_FILENAME,
								"CommAdaptListenHandler : HANDLER_WHAT_COMPLETE Exception = "
										+ e.getMessage());
					}

				}
					break;

				case HANDLER_WHAT_RELEASE: {
					// If this handler still belongs to the current run, a full release tidies up
					// the run; a handler left from an earlier run only quits its own looper.
					if (mCommAdaptListenHandler == this) {
						release();
					} else {
						getLooper().quit();
					}
				}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Runs one sweep, times it, and reports the outcome to the listener through the handler.
	 */
	protected class CommAdaptThread extends Thread {

		@Override
		public void run() {
			super.run();

			synchronized (mTestTaskLock) {
				Date start = new Date();
				int ret = overallTestTask();
				Date end = new Date();

				long diff = (end.getTime() - start.getTime());
				// Splits the elapsed milliseconds into fields; for example, 3,723,456 ms gives
				// hours 1, minutes 2, seconds 3 and msec 456.
				long hours = diff / 1000 / 60 / 60 % 60;
				long mins = diff / 1000 / 60 % 60;
				long secs = diff / 1000 % 60;
				long msec = diff % 1000;
				StringBuilder longs = new StringBuilder();
				longs.append("Elapse time : ");
				longs.append(hours);
				longs.append(":");
				longs.append(mins);
				longs.append(":");
				longs.append(secs);
				longs.append(".");
				longs.append(msec);

				// 0 means settings were found; -1 means every combination failed; -2 means
				// interrupted, and that case sends no final progress; -3 means no sample frequency
				// opened the controller.
				switch (ret) {
				case 0: {
					// tryExchangeDataTest returns 0 only after a put, so on this path the map
					// holds at least one entry, and lastKey picks the highest rate.
					TestParam tp = mTestParamMap.get(mTestParamMap.lastKey());
					mCommAdaptListenHandler.SendMessageForInfo(
							longs.toString(), tp.param);
					mCommAdaptListenHandler.SendMessageForProgress(
							mTotalTestProgress, mTotalTestProgress);
					mCommAdaptListenHandler.SendMessageForComplete(
							0, tp.param);
				}
					break;
				case -1: {
					mCommAdaptListenHandler.SendMessageForInfo(
							longs.toString(), new AudioCommParam());
					mCommAdaptListenHandler.SendMessageForProgress(
							mTotalTestProgress, mTotalTestProgress);
					mCommAdaptListenHandler.SendMessageForComplete(
							-1, new AudioCommParam());
				}
					break;
				case -2: {
					mCommAdaptListenHandler.SendMessageForInfo(
							longs.toString(), new AudioCommParam());
					mCommAdaptListenHandler.SendMessageForComplete(
							-2, new AudioCommParam());
				}
					break;

				case -3: {
					mCommAdaptListenHandler.SendMessageForInfo(
							longs.toString(), new AudioCommParam());
					mCommAdaptListenHandler.SendMessageForProgress(
							mTotalTestProgress, mTotalTestProgress);
					mCommAdaptListenHandler.SendMessageForComplete(
							-3, new AudioCommParam());
				}
					break;

				default: {
					Logger.shareInstance()
							.writeLog(
									LOG_FILENAME,
									"CommAdaptThread : overallTestTask return unknow code : "
											+ ret);
				}
					break;
				}

				// Sent last in every case; handling it quits the listener looper and ends the run.
				mCommAdaptListenHandler.SendMessageForRelease();
			}
		}

	}

	/**
	 * Builds the test frames and the candidate values that overallTestTask and tryOpen loop over,
	 * and sizes progress from them.
	 */
	protected void initTestEnvironment() {

		// build exchange test data
		buildTransferData(mTestExchangeData);
		buildTransferData(mTestExchangeDataHalf);
		buildTransferData(mTestExchangeDataQuarter);
		mTestExchangeDataList.clear();
		mTestExchangeDataList.add(mTestExchangeData);
		mTestExchangeDataList.add(mTestExchangeDataHalf);
		mTestExchangeDataList.add(mTestExchangeDataQuarter);

		// select test params
		mSampleFrequencyList.add(44100);
		mSampleFrequencyList.add(48000);
		mSampleFrequencyList.add(22050);
		mSampleFrequencyList.add(96000);
		mSampleFrequencyList.add(50000);
		mSampleFrequencyList.add(32000);
		mSampleFrequencyList.add(47250);
		mSampleFrequencyList.add(50400);

		mRecvBaudRateList.add(3675);
		mRecvBaudRateList.add(1837);
		mRecvBaudRateList.add(918);

		mVoltageList.add(1000);
		mVoltageList.add(3300);
		mVoltageList.add(250);
		mVoltageList.add(60);
		mVoltageList.add(15);

		mAudioSourceList.add(1);
		mAudioSourceList.add(6);

		mSendVolumeList.add(1.0f);
		mSendVolumeList.add(0.2f);

		mCurrentTestProgress = 0;
		// 22 units per frame size, covering up to 20 exchange tries plus the two open steps; with
		// three sizes this is 66.
		mOneTestProgress = 22 * mTestExchangeDataList.size();

		// The sample frequency list is not in the product, because at most one frequency per
		// combination goes on to the exchange steps.
		mTotalTestProgress = mRecvBaudRateList.size() * mVoltageList.size()
				* mAudioSourceList.size() * mSendVolumeList.size()
				* mOneTestProgress + 1;
	}

	/**
	 * Estimated airtime in ms for a frame of length bytes: (length + 10) bytes of 11 bits plus 46
	 * bits, at baud bits per second; for 512 bytes at 3675, (522 × 11 + 46) × 1000 / 3675 = 1574.
	 */
	protected int calcElapseTime(int baud, int length) {
		return ((length + 10) * 11 + 46) * 1000 / baud;
	}

	/**
	 * Sums a length-byte frame and an 8-byte frame at each of the two rates, then adds
	 * WAIT_TIMEOUT_MIN; with 64 bytes and both rates at 3675, this gives 2 × (234 + 66) + 3000 =
	 * 3600 ms.
	 */
	protected int calcExchangeTime(AudioCommParam param, int length) {
		int send_baud_rate = param.XCP_getRecvBaud();
		int recv_baud_rate = param.XCP_getSendBaud();
		int elapse_time = 0;

		elapse_time += calcElapseTime(recv_baud_rate, length);
		elapse_time += calcElapseTime(recv_baud_rate, 8);

		elapse_time += calcElapseTime(send_baud_rate, length);
		elapse_time += calcElapseTime(send_baud_rate, 8);

		return elapse_time + WAIT_TIMEOUT_MIN;
	}

	@Override
	public synchronized void stopAdapt() {
		release();
	}

	@Override
	public synchronized boolean startAdapt() {

		if (null == mCommAdapterListener) {
			return false;
		}

		if (mCommAdaptThread != null && mCommAdaptThread.isAlive()) {
			return false;
		}

		if (null == mController || null == mContext) {
			return false;
		}

		initialize();
		return true;
	}

	@Override
	public synchronized boolean registerAdapterListener(
			ICommAdapterListener<AudioCommParam> listener) {

		if (mCommAdaptThread != null && mCommAdaptThread.isAlive()) {
			return false;
		}

		mCommAdapterListener = listener;
		return true;
	}

	/**
	 * The handler thread is started before getLooper is read, and the handler is created before
	 * the worker starts, because the worker sends messages from its first step.
	 */
	protected synchronized void initialize() {

		mInterrupted = false;

		mTestParamMap.clear();
		mCurrentTestProgress = 0;

		// start send listener thread
		mCommAdaptListenHandlerThread = new HandlerThread(
				"Robert.AudioCommAdapter.CommAdaptListenHandlerThread");
		mCommAdaptListenHandlerThread.setDaemon(true);
		mCommAdaptListenHandlerThread.start();

		mCommAdaptListenHandler = new CommAdaptListenHandler(
				mCommAdaptListenHandlerThread.getLooper());

		// start adapt thread
		mCommAdaptThread = new CommAdaptThread();
		mCommAdaptThread.setDaemon(true);
		mCommAdaptThread.start();
	}

	protected synchronized void release() {

		// Marks the run interrupted and wakes any blocked waitfor before quitting or joining
		// anything, so the worker can reach its exit paths.
		mInterrupted = true;
		signalfor();

		if (mCommAdaptListenHandlerThread != null) {
			Looper loop = mCommAdaptListenHandlerThread.getLooper();
			// Quitting the looper also drops listener messages that have not yet been delivered.
			loop.quit();
			mCommAdaptListenHandlerThread = null;
		}

		if (mCommAdaptThread != null) {
			// Joining the current thread would never return, so the join is skipped when release
			// runs on the worker itself.
			if (Thread.currentThread().getId() == mCommAdaptThread.getId()) {
				// here is commAdaptThread
			} else {
				if (mCommAdaptThread.isAlive()) {
					try {
						// Waits up to 20 s for the worker to finish; after that the reference is
						// dropped anyway.
						mCommAdaptThread.join(20000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			mCommAdaptThread = null;
		}

		if (mTestParamMap != null) {
			mTestParamMap.clear();
		}
	}

	/**
	 * Returns true if signalfor cleared the flag before millis ran out, and false on timeout;
	 * callers here already hold mWaitLock, and wait releases it so callbacks can enter.
	 */
	protected boolean waitfor(long millis) {

		synchronized (mWaitLock) {
			mWaitFlag = true;
			long start = System.currentTimeMillis();
			do {
				try {
					mWaitLock.wait(millis);
					// The elapsed check runs before the flag is re-tested, so a signal landing at
					// or after the deadline still reports false.
					if (System.currentTimeMillis() - start >= millis) {
						mWaitFlag = false;
						return false;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (mWaitFlag);
		}

		return true;
	}

	/**
	 * Clears the flag before notifying, so the waiter's loop ends instead of treating the wakeup
	 * as spurious.
	 */
	protected void signalfor() {
		synchronized (mWaitLock) {
			mWaitFlag = false;
			mWaitLock.notify();
		}
	}

	/**
	 * use current thread,run all test task
	 * 
	 * @return 0 if a best test param was found, otherwise an error code
	 * */
	protected int overallTestTask() {
		// Loops with volume outermost and voltage innermost, and stops at the first combination
		// whose exchange test passes.
		mIsLaunchFlag = true;

		int ret = -1;
		for (float sendVolume : mSendVolumeList) {
			for (int audioSoruce : mAudioSourceList) {
				for (int recvBaud : mRecvBaudRateList) {
					for (int voltage : mVoltageList) {
						// mCommParam is shared and tryExchangeDataOverallTest changes its frame
						// length, so each combination resets it to 512.
						mCommParam.XCP_setSendVolume(sendVolume);
						mCommParam.XCP_setAudioSource(audioSoruce);
						mCommParam.XCP_setRecvBaud((short) recvBaud);
						mCommParam.XCP_setVoltage((short) voltage);
						mCommParam
								.XCP_setFrameLength((short) TEST_EXCHANGE_SIZE_MAX);

						ret = tryOpen(mCommParam);
						mCommAdaptListenHandler.SendMessageForProgress(
								mCurrentTestProgress + 1, mTotalTestProgress);
						if (ret == 0) {
							// try send parameter,try receive return
							// paramter,try exchange data
							ret = tryOpenDevice(mCommParam);
							mCommAdaptListenHandler.SendMessageForProgress(
									mCurrentTestProgress + 2, mTotalTestProgress);
							if (ret == 0) {
								// After the first device open succeeds, later combinations use the
								// shorter open timeout.
								mIsLaunchFlag = false;
								ret = tryExchangeDataOverallTest(mCommParam);
								if (ret == 0) {
									return 0;
								}
							}
						}

						// A failed combination advances progress by its full share, whatever step
						// it stopped at.
						mCurrentTestProgress += mOneTestProgress;
						mCommAdaptListenHandler.SendMessageForProgress(
								mCurrentTestProgress, mTotalTestProgress);

						// Interruption and failure to open at any frequency end the sweep, while
						// -1 moves on to the next combination.
						if (-2 == ret || -3 == ret) {
							return ret;
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * try open controller with each sample frequency; on success only that
	 * sample frequency is kept for later tries
	 * */
	protected int tryOpen(AudioCommParam param) {
		for (int sampleFrequency : mSampleFrequencyList) {
			if (mInterrupted) {
				return -2;
			}
			if (sampleFrequency / param.XCP_getSendBaud() < 4) {
				continue;
			}
			param.XCP_setPlaySampleFrequency(sampleFrequency);
			param.XCP_setRecordSampleFrequency(sampleFrequency);

			mCommAdaptListenHandler.SendMessageForInfo("Try open controller.",
					param.clone());
			// Passes this adapter as the callback listener, so the controller's replies arrive in
			// the on* methods below.
			int ret = mController.Open(param, mContext, this);
			if (ret == 0) {
				mCommAdaptListenHandler.SendMessageForInfo(
						"Open controller success.", param.clone());
				Logger.shareInstance().writeLog(LOG_FILENAME,
						"try open success." + sampleFrequency);
				mSampleFrequencyList.clear();
				mSampleFrequencyList.add(sampleFrequency);

				return ret;
			}
		}

		mCommAdaptListenHandler.SendMessageForInfo("Open controller failure.",
				param.clone());

		return -3;
	}

	@Override
	public void onDevicePlugged() {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onDevicePlugged");
	}

	@Override
	public void onDeviceUnplugged() {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onDeviceUnplugged");

	}

	@Override
	public void onSend(byte type) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onSend type = " + type);
	}

	/**
	 * Data that arrives while no waitfor is pending is only logged, so a late reply can't mark a
	 * later try as successful.
	 */
	@Override
	public void onData(byte[] data) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onData");

		synchronized (mWaitLock) {
			if (mWaitFlag) {
				mDataFlag = true;
				signalfor();

				Logger.shareInstance().writeLog(LOG_FILENAME,
						"onData len = " + data.length);
			}
		}
	}

	@Override
	public void onParameter(byte[] paramdata) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onParameter");

		synchronized (mWaitLock) {
			if (mWaitFlag) {
				mParamFlag = true;
				signalfor();

				Logger.shareInstance().writeLog(LOG_FILENAME,
						"onParameter len = " + paramdata.length);
			}
		}
	}

	@Override
	public void onShutdown(byte[] data) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onShutdown");

	}

	/**
	 * Unlike onData, this records the code and wakes the waiter even when no wait is pending.
	 */
	@Override
	public void onError(int code, String error) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onError");

		synchronized (mWaitLock) {
			mLastError = code;
			signalfor();

			Logger.shareInstance().writeLog(LOG_FILENAME,
					"onError - code = " + code + " " + error);
		}
	}

	@Override
	public void onCancel(byte[] data) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onCancel");

	}

	@Override
	public void onMessage(byte[] message) {
		Logger.shareInstance().writeLog(LOG_FILENAME, "onMessage");

	}

	/**
	 * Fills the frame with random bytes seeded from the clock. Bytes 0 to 3 come from -1
	 * sign-extended, so each is 0xff. Bytes 4 and 5 hold the payload length data.length - 6,
	 * big-endian; for 512 bytes that is 506, giving 0x01 and 0xFA. Arrays shorter than 6 bytes
	 * stay fully random.
	 */
	protected void buildTransferData(byte[] data) {

		if (data == null)
			return;

		Random rand = new Random(System.currentTimeMillis());
		rand.nextBytes(data);
		if (data.length < 6)
			return;

		short reSendSquence = -1;
		data[3] = (byte) ((reSendSquence >> 0) & 0xff);
		data[2] = (byte) ((reSendSquence >> 8) & 0xff);
		data[1] = (byte) ((reSendSquence >> 16) & 0xff);
		data[0] = (byte) ((reSendSquence >> 24) & 0xff);

		short length = (short) (data.length - 6);
		data[4] = (byte) (length >> 8 & 0xff);
		data[5] = (byte) (length & 0xff);
	}

	/**
	 * try open device
	 * */
	protected int tryOpenDevice(AudioCommParam param) {

		int ret = 0;
		Logger.shareInstance().writeLog(LOG_FILENAME, "tryOpenDevice");

		// Sized as a 64-byte exchange at the parameter's baud rates.
		int timeout = calcExchangeTime(param, 64);

		// the first launch waits WAIT_TIMEOUT_LAUNCH longer
		if (mIsLaunchFlag) {
			timeout += WAIT_TIMEOUT_LAUNCH;
		}

		Logger.shareInstance().writeLog(LOG_FILENAME,
				"Calc OpenDevice Wait Timeout = " + timeout);

		// mWaitLock is held from the flag reset through waitfor, so a parameter reply that arrives
		// before the wait begins blocks until wait releases the lock, and can't be lost.
		synchronized (mWaitLock) {
			mCommAdaptListenHandler.SendMessageForInfo("Try open device.",
					param);
			if (mController.isOpened()) {

				if (mInterrupted) {
					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryOpenDevice but Interrupted.");
					return -2;
				}

				resetTryParam();

				Logger.shareInstance().writeLog(LOG_FILENAME,
						"tryOpenDevice SendParameter.");
				ret = mController.SendParameter();
				if (ret != 0) {

					// -10 from SendParameter returns -2, so the whole sweep stops as if
					// interrupted rather than trying the next combination.
					if (ret == -10) {
						Logger.shareInstance()
								.writeLog(
										LOG_FILENAME,
										"tryOpenDevice SendParameter fail, because of NODEVICEDETECTED.");
						return -2;
					}

					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryOpenDevice SendParameter fail...");

					return -1;
				}

				Logger.shareInstance()
						.writeLog(LOG_FILENAME, "tryOpenDevice wait result.");
				// A timeout is only logged; the outcome is decided by mParamFlag.
				if (!waitfor(timeout)) {
					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryOpenDevice waitfor timeout...");
				}

				Logger.shareInstance().writeLog(LOG_FILENAME,
						"tryOpenDevice wait result = " + mParamFlag);
				if (mParamFlag) {
					mCommAdaptListenHandler.SendMessageForInfo(
							"Open device success.", param.clone());
					return 0;
				} else {
					mCommAdaptListenHandler.SendMessageForInfo(
							"Open device failure.", param.clone());
					return -1;
				}
			} else {
				Logger.shareInstance().writeLog(LOG_FILENAME,
						"tryOpenDevice is not opened...");
			}
		}

		return -1;
	}

	/**
	 * try exchange test data overall problem
	 * 
	 * @return 0 indicates success, -1 indicates fail, -2 indicates
	 *         interrupted
	 * */
	protected int tryExchangeDataOverallTest(AudioCommParam param) {

		TestParam testParam = new TestParam();
		int state = 0;

		for (byte[] testData : mTestExchangeDataList) {
			// This also changes the caller's shared mCommParam, and testParam.param is re-cloned
			// so each stored copy keeps its own frame length.
			param.XCP_setFrameLength((short) testData.length);
			testParam.param = param.clone();

			mCommAdaptListenHandler.SendMessageForInfo(
					"Try test exchange data.", param.clone());

			state = tryExchangeDataTest(testData, testParam);

			// Sets progress to 20 units past the start of the combination after each size; the
			// value does not add up across sizes.
			mCommAdaptListenHandler.SendMessageForProgress(
					mCurrentTestProgress + 20, mTotalTestProgress);

			if (state == 0) {
				mCommAdaptListenHandler
						.SendMessageForInfo("Test exchange data success,"
								+ testParam.toString(), testParam.param.clone());
				break;
			} else if (state == -2) {
				mCommAdaptListenHandler.SendMessageForInfo(
						"Test exchange data interrupted,"
								+ testParam.toString(), testParam.param.clone());
				break;
			} else {

				// Codes other than 0, -1 and -2 are only logged, and the loop moves on to the next
				// size.
				if (state != -1) {
					
					Logger.shareInstance().writeLog(
							LOG_FILENAME,
							"tryExchangeDataOverallTest : tryExchangeDataTest return value error : "
									+ state);

				} else {
					
					mCommAdaptListenHandler.SendMessageForInfo(
							"Test exchange data fail," + testParam.toString(),
							testParam.param.clone());
				}
			}
		}

		return state;
	}

	/**
	 * Called before each send, so a flag or error left from an earlier reply isn't read as this
	 * try's result.
	 */
	private void resetTryParam() {
		mParamFlag = false;
		mDataFlag = false;
		mLastError = 0;
	}

	/**
	 * send test data and wait until onData signals the returned data
	 * */
	protected int tryExchangeData(byte[] txData, int timeout) {

		int ret = -3000;
		synchronized (mWaitLock) {
			if (mController.isOpened()) {
				if (mInterrupted) {
					return -3000;
				}

				resetTryParam();
				ret = mController.SendData(txData);
				if (ret != 0) {
					return ret;
				}

				if (!waitfor(timeout)) {
					Logger.shareInstance().writeLog(LOG_FILENAME,
							"tryExchangeData waitfor timeout..." + timeout);
					return -3000;
				}

				if (mDataFlag) {
					ret = 0;
				} else {
					if (mLastError != 0) {
						return mLastError;
					}

					if (!mDataFlag) {
						// No Receive Return Data
						ret = -3000;
					}
				}
			} else {
				// controller not opened
				ret = -7;
			}
		}

		return ret;
	}

	/**
	 * 
	 * @return 0 indicates success, -1 indicates fail, -2 indicates
	 *         interrupted
	 * */
	protected int tryExchangeDataTest(byte[] testData, TestParam testParam) {

		int timeout = 0;
		int state = -1;
		double highRate = 0.0;

		testParam.reset();

		timeout = calcExchangeTime(testParam.param, testData.length);

		Logger.shareInstance().writeLog(LOG_FILENAME,
				"Calc ExchangeData Wait Timeout = " + timeout);

		// number of tries, used for progress
		int continueIncrease = 0;
		while (true) {

			state = tryExchangeData(testData, timeout);

			++continueIncrease;

			// Progress grows by one unit per try, starting from the combination's base.
			mCommAdaptListenHandler.SendMessageForProgress(
					mCurrentTestProgress + continueIncrease, mTotalTestProgress);

			if (mInterrupted) {
				return -2;
			}
			// -10 and -9 from an exchange end the test as interrupted, which also stops the sweep
			// in overallTestTask.
			if (state == -10 || state == -9) {
				return -2;
			}

			if (state == 0) {
				++testParam.successCount;
			}

			++testParam.totalCount;
			testParam.successRate = (double) testParam.successCount
					/ (double) testParam.totalCount;
			
			// highRate is the best rate still reachable by 20 tries if every remaining try
			// succeeds; for example, 2 failures give 18 / 20 = 0.9.
			highRate = (double)(TestParam.MAX_TRY_COUNT - testParam.totalCount + testParam.successCount) / 
					(double)TestParam.MAX_TRY_COUNT;
			
			double currentRate = (double)testParam.successCount / 
					(double)TestParam.MAX_TRY_COUNT;
			
			if(testParam.successCount == 0 && testParam.totalCount >= TestParam.MAX_CONSECUTIVE_FAILURES){
				// was failure
				Logger.shareInstance().writeLog(
						LOG_FILENAME,
						"tryExchangeDataTest : test continue failure");
				return -1;
			}
			
			//early check
			if(testParam.totalCount >= TestParam.EARLY_CHECK_COUNT){
				//we can stop test now
				if(currentRate >= (float)TestParam.SUCCESS_RATE_THRESHOLD){
					//was success
					Logger.shareInstance().writeLog(
							LOG_FILENAME,
							"tryExchangeDataTest : test success early and new param = "
									+ testParam.toString());
					// An early success is stored under the rate over the tries so far; for
					// example, 18 successes in 19 tries gives a key of about 0.947.
					mTestParamMap.put(testParam.successRate, testParam.copy());
					return 0;
				}else{
					
					if(highRate < (float)TestParam.SUCCESS_RATE_THRESHOLD){
						//was Failure,for too many failures
						TestParam tp = mTestParamMap.get(testParam.successRate);
						if(tp != null){
							if(tp.totalCount < testParam.totalCount ){
								
								mTestParamMap
		                				.put(testParam.successRate, testParam.copy());
								Logger.shareInstance().writeLog(
										LOG_FILENAME,
										"tryExchangeDataTest : fail but higher rate param = "
												+ testParam.toString());
							}
						}else{
							mTestParamMap
            						.put(testParam.successRate, testParam.copy());
							Logger.shareInstance().writeLog(
									LOG_FILENAME,
									"tryExchangeDataTest : fail but first rate param  = "
											+ testParam.toString());
						}
						
						Logger.shareInstance().writeLog(
								LOG_FILENAME,
								"tryExchangeDataTest : test fail and new param = "
										+ testParam.toString());
						return -1;
					}
					
					
				}
			}
			
			
			if(testParam.totalCount >= TestParam.MAX_TRY_COUNT){
				
				mTestParamMap.put(testParam.successRate, testParam.copy());

				// check param rate
				if (testParam.successRate >= TestParam.SUCCESS_RATE_THRESHOLD) {
					Logger.shareInstance().writeLog(
							LOG_FILENAME,
							"tryExchangeDataTest : test max count for success and new param = "
									+ testParam.toString());
					return 0;
				} else {
					Logger.shareInstance().writeLog(
							LOG_FILENAME,
							"tryExchangeDataTest : test mac count for failure and new param = "
									+ testParam.toString());
					return -1;
				}
			}

		}
		
	}
}
