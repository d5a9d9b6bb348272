/*
 * Captures 16-bit mono PCM from an AudioRecord on its own thread and hands each filled short[] to
 * consumers through a SyncQueue. start() leaves the thread suspended. run() holds this object's
 * monitor for its whole life and lets go of it only inside wait(), so ResumeRecord, SuspendRecord
 * and Stop use synchronized(this) to meet the loop while it is parked. ResumeRecord starts the
 * device and wakes the loop, which then reads until SuspendRecord or Stop; suspending stops the
 * device and clears the queue. Failures go to the settings' Handler as message what -2 when the
 * device will not start and -3 when a read fails.
 */
package com.teltalor.het.link;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;

import com.teltalor.het.control.Logger;
import com.teltalor.het.setting.CSetting;

import java.util.Date;

// 直接读写最底层数据的从MIC录音拿到数据接口
// 此类辅助线程使用,录制的声音存放在共享队列中
public class RecordThread extends Thread {											///< 底层录音线程类
	
	public static final String LOG_FILENAME = "I-RecordThread.txt";					///< 打印文件

	
	protected int m_sampleRate = 44100;												///< 采样率
	
	/**
	 * Multiplier applied to AudioRecord.getMinBufferSize for the device buffer only; readSize
	 * stays at the unmultiplied minimum.
	 */
	protected int m_recordBufRate = 4;												///< 录音缓冲区大小为最小值的倍数
	protected int recordBufSize = 0;												///< 录音缓冲区大小
	protected AudioRecord audioRecord = null;										///< 音频录音对象必须用这个才能接收底层录音数据
	protected int readSize = 0;														///< 一次录制音频数据量
	
	/**
	 * The default constructor gives a capacity of Integer.MAX_VALUE, so increase in run() waits
	 * only if that many buffers pile up.
	 */
	protected SyncQueue<short[]> recordQueue = new SyncQueue<short[]>()	;			///< 录音所接受的数据将存放队列
	
	protected boolean bExit = false;												///< 是否退出线程
	protected boolean bSuspend = true;												///< 是否挂起线程
	/**
	 * Milliseconds that ResumeRecord lets blockForStartAudioRecord keep retrying.
	 */
	protected long blockTimeout = 3000;												///< 启用录音设备超时时间
	
	protected Handler mRoutineHandler = null;										///< 程序通知消息的Handler
	
	protected Object audioLockObject = new Object();								///< 音频资源锁
	/**
	 * Keeps ResumeRecord and SuspendRecord from running at the same time; the run loop never takes
	 * it.
	 */
	protected Object lockObject = new Object();										///< 挂起线程同步锁
	
	protected int audioSource = AudioSource.MIC;									///< 录音设备,默认MIC,
	
	
	/**
	 * Settings are copied once here, including the Handler reference, so later changes to the
	 * CSetting do not reach a constructed thread.
	 */
	public RecordThread(CSetting setting) {
		super();
		// 初始化
		m_sampleRate = setting.getRecordSampleRate();
		m_recordBufRate = setting.getRecordBufRate();
		mRoutineHandler = setting.getRoutineHandler();
		audioSource = checkAudioSource(setting.getRecordSource());
	}

	/**
	 * 从录音队列中拿出数据
	 * @return 录到的数据
	 */
	public short[] GetDataFromRecordQueue() {
		
		// Blocks until a buffer is queued; returns null if the calling thread is interrupted while
		// the queue is empty.
		return recordQueue.decrease();
	}

	// 恢复线程开始录音
	public boolean ResumeRecord() {
		synchronized (lockObject) {
			if (bSuspend) 
			{
				// This monitor can be taken only while run() is parked in wait(), or before it
				// starts or after it ends, so the device is started while the loop is idle.
				synchronized (this) 
				{
						// 启动录音设备，并判断启动是否成功
					if (blockForStartAudioRecord(blockTimeout)) 
					{
						// 线程挂起标志位
						bSuspend = false;
						// 线程继续	
						this.notify();
						
						try {
							// The sleep runs while this monitor is still held, so the notified
							// loop starts reading only after the sleep ends and this block exits.
							Thread.sleep(100);
						} catch (InterruptedException e) { }
						
						return true;
					} 
					else 
					{
						// 消息通知启动录音设备失败
						if( mRoutineHandler != null )
						{
							mRoutineHandler.obtainMessage(-2, 0, 0, null)
									.sendToTarget();
						}
					}
				}
				// Reached only when the device could not be started in time.
				return false;
			}

			// Already running, so there is nothing to do.
			return true;
		}

	}

	public void Stop() {
		SuspendRecord();

		bExit = true;
		// The interrupt breaks the parked loop out of wait(); the empty block then waits until
		// run() has done release() and left its monitor, unless the thread never started.
		this.interrupt();

		synchronized (this) {
		}

	}

	// 挂起录音部分
	public boolean SuspendRecord() {

		synchronized (lockObject) {
			
			if (!bSuspend ) 
			{
				bSuspend = true;
			}


			// The empty block returns once a running loop has seen bSuspend and parked in wait(),
			// so by then the device is stopped and the queue cleared.
			synchronized (this) {
			}

			return true;
		}
	}

	// 保护性的再次启用录音设备,直到启用成功或超时为止
	protected boolean blockForStartAudioRecord(long timeout) {
		// Tries the current device first. On failure it keeps recreating it (release, init, start)
		// with no pause until it starts, timeout ms pass since the first failure, or bExit is set;
		// with 3000 ms a device that never starts gives false after about three seconds of
		// back-to-back attempts.
		if (!startForAudioRecord()) {
			releaseAudioRecord();

			final Date time = new Date();

			while (true) {
				releaseAudioRecord();
				initForAudioRecord();
				if (startForAudioRecord()) {
					return true;
				}

				if ( (((Date) new Date()).getTime() - ((Date) time).getTime()) >= timeout) {
					Logger.shareInstance().writeLog(LOG_FILENAME, "blockForStartAudioRecord Timeout :"+timeout);
					return false;
				}
				else if (bExit)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	// 数据校验
	protected int checkAudioSource(int source)
	{
		// Any value outside the seven listed sources falls back to MIC.
		switch (source) 
		{
			case AudioSource.CAMCORDER:
			case AudioSource.DEFAULT:
			case AudioSource.MIC:
			case AudioSource.VOICE_CALL:
			case AudioSource.VOICE_RECOGNITION:
			case AudioSource.VOICE_DOWNLINK:
			case AudioSource.VOICE_UPLINK:
				break;

			default:
				source = AudioSource.MIC;
				break;
		}
		return source;
	}
	

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 初始化运行环境
	 */
	protected void init() {		
		// Called from run(), so the audio priority applies to the recording thread.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);// 设置线程优先级

		// 初始化录音设备
		if (audioRecord == null) {
			initForAudioRecord();
		}
	}

	// 初始化录音环境
	protected void initForAudioRecord() {
		try {
			
			// 获取底层录音数据缓存区域大小
			recordBufSize = AudioRecord.getMinBufferSize(m_sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Each read array holds the unmultiplied minimum while the device buffer is
			// m_recordBufRate times larger; a minimum of 4096 with rate 4 asks for 16384 and reads
			// 4096 at a time.
			readSize = recordBufSize;

			audioRecord = new AudioRecord(
					audioSource,
					m_sampleRate,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, recordBufSize*m_recordBufRate);

		} catch (Exception e) {
			// If construction throws, audioRecord keeps its prior value, which is null on every
			// path here that calls this, so a later startForAudioRecord returns false.
			Logger.shareInstance().writeLog(LOG_FILENAME, "RecordThread : initForAudioRecord exception :"+e.toString());
			e.printStackTrace();
		}
	}

	protected void release() {

		releaseAudioRecord();

		if (recordQueue != null) {
			recordQueue.clear();
		}
	}

	// 释放录音设备
	protected void releaseAudioRecord() {
		// Keeps releases from ResumeRecord's thread and the recording thread from overlapping on
		// the same object.
		synchronized (audioLockObject) {
			try {
				if (audioRecord != null) {
					// 停止录音
					stopAudioRecord();
					audioRecord.release();
					audioRecord = null;
				}
			} 
			catch (Exception e) 
			{
				Logger.shareInstance()
						.writeLog(LOG_FILENAME, "RecordThread : releaseAudioRecord exception:"+e.toString());	
				e.printStackTrace();
			}
		}
	}

	/**
	 * Drops queued buffers without touching the device.
	 */
	public void reset() {
		if (recordQueue != null) {
			recordQueue.clear();
		}
	}

	@Override
	public void run() {
		// The monitor is held for the thread's whole life and let go only in wait(); the empty
		// synchronized blocks in SuspendRecord and Stop rely on this.
		synchronized (this) {
			super.run();

			try {

				// 初始化
				init();

				short[] tempBuffer;
				int index = 0;
				int offset = 0;
				int size = 0;

				while (true) {
					// 挂起线程
					if (bSuspend) {
						// 暂停录音设备
						stopAudioRecord();

						// 清空录音结果数据队列
						if (recordQueue != null) {
							recordQueue.clear();
						}

						try {
							// 线程等待
							wait();
						} catch (InterruptedException e) {
							// Stop sets bExit before it interrupts, so this break is the normal
							// way out.
							if (bExit) {
								break;
							}
						} // catch
					}

					// 若要退出则退出线程
					if (bExit) {
						break;
					}

					// 申请一块缓存存放底层录音数据
					index = 0;
					offset = 0;
					size = readSize;
					// A new array each pass, because the previous one now belongs to the queue's
					// consumer.
					tempBuffer = new short[size];
					

					// 将底层录音位缓冲区域存放的数据读取到上层保存缓存
					do {
						// Reads until the array is full; a return of 0 or either listed error code
						// stops early.
						index = audioRecord.read(tempBuffer, offset, size);

						// index keeps the last read's result, and the buffer is queued only when
						// it is positive, which after a completed loop means the array was filled.
						if (index != AudioRecord.ERROR_INVALID_OPERATION
								&& index != AudioRecord.ERROR_BAD_VALUE
								&& index != 0) {
							size -= index;
							offset += index;
						} else {
							break;
						}

					} while (size > 0);

					// 判断读取是否成功并处理底层读取录音失败的情况:重新启动设备
					if (index > 0) {
						// 将录音到的数据放入队列中,以备信号解码线程进行解码工作 
						recordQueue.increase(tempBuffer);

					} else {
						// 如果底层读取录音设备失败
						if (!bSuspend && !bExit) {

							// 通知底层读失败
							if( mRoutineHandler != null )
							{
								// Reported only while recording is meant to be active.
								mRoutineHandler.obtainMessage(-3, 0, 0, null).sendToTarget();
							}
							
							// 保护性再次尝试启动录音设备
							releaseAudioRecord();
							// releaseAudioRecord leaves audioRecord null, so
							// tryForStartAudioRecord goes straight to building a new device.
							tryForStartAudioRecord();
						}
					}
					
				}// while

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit, including exceptions, freeing the device and queued data
				// before the monitor is let go.
				release();
			}
		}
	}

	@Override
	public synchronized void start() 
	{
		// Resets both flags so a started thread parks in run() until ResumeRecord.
		bExit = false;
		bSuspend = true;
		super.start();
	}

	// 底层读取录音数据前设备启动初始化设置
	protected boolean startForAudioRecord(){
		try {

			// 设备不为空
			if (audioRecord != null) {
				// A device that is already recording counts as success without a restart.
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					return true;
				} else {

					try 
					{
						// 设备已初始化以备启动
						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) 
						{
							
							// Success is judged by the recording state read back afterwards, not
							// by startRecording returning.
							audioRecord.startRecording();
							// 是否成功启动
							if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) 
							{
								return true;
							}
						}
					} catch (IllegalStateException e) {
						// 启动录音命令产生异常
						Logger
								.shareInstance()
								.writeLog(LOG_FILENAME, "startForAudioRecord start Exception:" + e.toString());
						e.printStackTrace();
					}
				}
			}// @if

		} catch (Exception e) {
			// 异常:启动录音失败
			Logger.shareInstance().writeLog(LOG_FILENAME, "RecordThread : startForAudioRecord exception :"+e.toString());
			e.printStackTrace();
		}

		// Reached for a null device, one that is not initialized, or a start that did not take.
		return false;
	}

	// 暂停录音设备
	protected void stopAudioRecord() {
		// Used on each suspend and before release. A null or already-stopped device is left alone,
		// and errors are logged, not thrown.
		try {
			// 设备存在
			if (audioRecord != null) {

				// 设备存在，但非停止状态
				if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
						// 设备状态错误
						Logger
								.shareInstance()
								.writeLog(LOG_FILENAME, "audioRecord stop fail,state is wrong :"+e.toString());
						e.printStackTrace();
					}
				}

			}
		} catch (Exception e) {
			Logger.shareInstance().writeLog(LOG_FILENAME, "RecordThread : stopAudioRecord exception :"+e.toString());
			e.printStackTrace();
		}
	}

	// 保护性启动录音设备
	protected boolean tryForStartAudioRecord() {
		
		// Makes a single rebuild attempt, unlike the timed loop in blockForStartAudioRecord.
		if (!startForAudioRecord()) {
			releaseAudioRecord();
			initForAudioRecord();
			return startForAudioRecord();
		}
		return true;
	}

}
