/*
 * Decodes recorded audio on its own thread. start creates and starts a RecordThread and then this
 * thread. run takes short[] PCM buffers from the recorder's queue, feeds them to Decode, and
 * pushes every decoded result into decodeQueue, which callers drain through
 * GetDataFromDecodeQueue. Stop, SuspendDecode and ResumeDecode act through the recorder. Reset
 * clears decodeQueue and reinitializes the decoder. When the loop ends, release stops the recorder
 * and empties the queue.
 */
package com.teltalor.het.link;

import com.teltalor.het.control.Logger;
import com.teltalor.het.decode.Decode;
import com.teltalor.het.setting.CSetting;
import com.teltalor.het.util.LogFile;
import com.teltalor.het.util.StringUtil;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 从录音队列读取数据并解码的线程.
 */
public class DecodeThread extends Thread
{

	// 录音线程
	private RecordThread recordThread = null;
	private boolean bExit = false;
	private CSetting setting;

	// 解码结果队列
	private SyncQueue<byte[]> decodeQueue = new SyncQueue<byte[]>();
	private Decode decode = null;
	/**
	 * Filled only by cacheDebugRecordData and written out by writeDebugRecordFile.
	 */
	private Queue<short[]> debugQueue = new LinkedList<short[]>();

	// 构造函数
	public DecodeThread(CSetting setting)
	{
		this.setting = setting;
		decode = setting.getDecode();
	}

	// 初始化解码环境
	private void init()
	{
		Reset();
	}

	// 停止录音线程并清空解码队列
	private void release()
	{
		if (recordThread != null)
		{
			recordThread.Stop();
		}
		if (decodeQueue != null)
		{
			decodeQueue.clear();
		}
	}

	/**
	 * 从DecodeQueue取出数据.
	 * 
	 * @return 读取数据
	 */
	public byte[] GetDataFromDecodeQueue()
	{
		return decodeQueue.decrease();
	}

	/**
	 * 从DecodeQueue取出数据, 自定义超时时间.
	 * 
	 * @param timeout 读取的超时时间
	 * @return 读取数据
	 */
	public byte[] GetDataFromDecodeQueue(Long timeout)
	{
		// timeout is unboxed, so a null Long throws NullPointerException.
		return decodeQueue.decrease(timeout.longValue());
	}

	/**
	 * 重置录音线程、解码队列和解码器.
	 */
	public void Reset()
	{
		if (recordThread != null)
		{
			recordThread.reset();
		}

		if (decodeQueue != null)
		{
			decodeQueue.clear();
		}

		if (decode != null)
		{
			decode.InitDecoder(setting);
		}
	}

	/**
	 * 恢复解码(恢复录音).
	 * 
	 * @return 恢复成功返回真，否则返回假
	 */
	public boolean ResumeDecode()
	{
		if (recordThread != null)
		{
			return recordThread.ResumeRecord();
		}
		return false;
	}

	/**
	 * 停止线程
	 */
	public void Stop()
	{
		if (recordThread != null)
		{
			recordThread.Stop();
		}
		bExit = true;
		interrupt();
	}

	/**
	 * 暂停解码, 暂停成功后重置.
	 * 
	 * @return 成功返回真，失败返回假
	 */
	public boolean SuspendDecode()
	{
		if (recordThread != null)
		{
			// Reset runs only after the recorder confirms the suspend, so a failed suspend keeps
			// the queued results.
			if (recordThread.SuspendRecord())
			{
				Reset();
				return true;
			}
		}

		return false;
	}

	protected void cacheDebugRecordData(short[] sData)
	{
		// Buffering happens only while bit 1 or bit 2 (mask 6) of the debug level is set.
		// Otherwise the backlog is dropped.
		if ((Logger.shareInstance().getCurrentDebugLevel() & 6) != 0)
		{
			debugQueue.offer(sData);
		}
		else
		{
			debugQueue.clear();
		}
	}

	/*---------------------Thread Task----------------------*/
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}

	// 线程执行体
	@Override
	public void run()
	{
		// The thread holds its own monitor for the whole loop, so the synchronized start on this
		// object waits until run ends.
		synchronized (this)
		{
			super.run();
			try
			{
				int decodeLen = -1;
				byte[] decodeStream = null;
				short[] recordStream = null;
				init();
				while (!bExit)
				{
					recordStream = recordThread.GetDataFromRecordQueue();
					// A null buffer just loops back so that bExit is checked again.
					if (recordStream == null)
					{
						continue;
					}
					Logger.shareInstance().writeLog("DecodeThread_RecordFile.pcm", StringUtil.shortArrayToByteArray(recordStream));
					decodeLen = decode.DecodeDataStream(recordStream);
					if (decodeLen > 0)
					{
						while ((decodeStream = decode.GetDecodeResult()) != null)
						{
							decodeQueue.increase(decodeStream);
							Logger.shareInstance().writeLog("I-DecodeThread.txt", "Decode complete,length:" + decodeStream.length);
							Logger.shareInstance().writeLog("I-DecodeThread.txt", "Decode Stream:" + StringUtil.byte2HexStr(decodeStream, true));
							this.writeDebugRecordFile(debugQueue, "SUCCESS");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// release runs even after an exception, stopping the recorder and emptying
				// decodeQueue.
				release();
			}
		}
	}

	@Override
	public synchronized void start()
	{
		bExit = false;
		if (recordThread == null)
		{
			// The recorder is created once and reused. It is assigned before super.start() because
			// run dereferences it without a null check, and it is a daemon so it cannot keep the
			// process alive.
			recordThread = new RecordThread(setting);
			recordThread.setDaemon(true);
		}
		recordThread.start();
		super.start();
	}

	protected void writeDebugRecordFile(Queue<short[]> queue, String result)
	{
		if ((Logger.shareInstance().getCurrentDebugLevel() & 6) == 0)
		{
			debugQueue.clear();
			return;
		}
		// Each call writes every cached buffer into one new file named with the result and a
		// millisecond timestamp.
		String filename = "DecodeThread_RecordFile_" + result + "_" + System.currentTimeMillis() + ".pcm";
		short[] sArray = null;
		while (queue.size() > 0)
		{
			sArray = queue.poll();
			LogFile.writeLog(filename, com.teltalor.het.util.StringUtil.shortArrayToByteArray(sArray));
		}
	}
}
