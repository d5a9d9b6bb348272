/*
 * Carries request/response traffic over a connected BluetoothSocket. The constructor opens the
 * streams and starts CCIDThread and ReceiveThread. ReceiveThread pushes raw read chunks into the
 * static receiveCache and notifies waiters. CCIDThread's getResponse joins chunks into frames with
 * a 10-byte header, strips the header and queues the payload in ccidCache. transCommand clears
 * both queues, writes the command and polls Protocols.getNextCCID until it reports data or the
 * static timeout expires. The queues and timeout are static, so every instance shares them.
 * Clearing receive_state in disconnect ends both worker loops.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;

import com.cylalix.bluetoothsdk.util.CCID;
import com.cylalix.bluetoothsdk.util.Protocols;
import com.cylalix.bluetoothsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class CommThread extends Thread {

	private static final String TAG = "CommThread";
	/**
	 * 发送缓存
	 */
	private static LinkedList<byte[]> sendCache = new LinkedList<byte[]>();
	/**
	 * 读取线程读取到数据后会保存在该缓存队列中，这里做一次任务缓存，协调蓝牙连接读取数据的时间和后续处理数据的时间。
	 * 因为连接读取数据会排队读取，如果后面的处理数据的线程处理太慢，会导致存在数据未及时拿到应用层中！！！
	 */
	private static LinkedBlockingQueue<byte[]> receiveCache = new LinkedBlockingQueue<byte[]>();
	/**
	 * 统一 receiveCache 队列的数据，将ccidBlock包封装成新的一条数据存入ccidCache队列中，然后全部删除receiveCache中的ccidBlock字节。
	 * 这里不应该仅仅只记录数据在 receiveCache 中的位置，因为stop，resume，以及其他的错误码等数据不能以block的方式读取，需要逐条分析读取
	 */
	public static LinkedBlockingQueue<byte[]> ccidCache = new LinkedBlockingQueue<byte[]>();
	// 发送超时时间
	public static long timeout = 3000;
	// 通信处理线程中每一次sleep的时间。
	private static long _receive_sleep_time = 10;

	public static final long TIME_UNIT_IN_SLEEP = 1000;
	public static final long TIME_UNIT_DELAY_IN_COMM = 10;

	public static Handler handler = null;

	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;

	// 线程状态，线程状态时刻在更新，决定线程是否结束
	private boolean state = true;
	/**
	 * Set only after both streams are obtained. If either call throws, no worker thread starts and
	 * the loops never run.
	 */
	private boolean receive_state = false;

	/**
	 * The time of last progress. getResult sets it on the caller's thread, and getResponse
	 * refreshes it on CCIDThread when a wait block arrives; the payload loop measures its timeout
	 * from it.
	 */
	private long waitS;

	/**
	 * 构造方法：启动接收发送数据线程
	 */
	public CommThread(BluetoothSocket socket) {
		this.socket = socket;
		// 获取蓝牙的IO流
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
			receive_state = true;

			CCIDThread bb = new CCIDThread();
			bb.start();
			ReceiveThread ttt = new ReceiveThread();
			ttt.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like Arrays.copyOfRange: the result has end - start bytes, zero-padded past the
	 * original's end. For example, (buf, 0, 5) returns the first 5 bytes.
	 */
	private static byte[] arraysCopyOfRange(byte[] original, int start, int end) {
		if (start > end)
			throw new java.lang.IllegalArgumentException();
		int originalLength = original.length;
		if (start < 0 || start > originalLength)
			throw new java.lang.ArrayIndexOutOfBoundsException();
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		byte[] result = new byte[resultLength];
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

	/**
	 * 作用：循环获取应答数据
	 * 
	 * @param response
	 */

	private int getResponse(byte[] response) {
		// 这里判断取数据不需要全部的解析之后再取，可能会因为解析的时间太慢，导致队列中数据已删除。
		// 这里只取数据，后面再处理数据
		byte[] ccidBufferTemp = new byte[1024];

		// 从数据通道中读取下一个data
		// 阻塞，等待
		synchronized (receiveCache) {
			// Blocks until ReceiveThread adds a chunk and notifies. An empty wakeup just proceeds,
			// and receiveToResult then copies nothing.
			if (receiveCache.size() == 0) {
				try {
					receiveCache.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// After disconnect, ReceiveThread's finally block adds a dummy element and notifies, which
		// wakes the wait above. One element is dropped and -1 ends the call.
		if (!receive_state)// 通道已经关闭
		{
			// 为了保证socket读取出来的本次数据能够及时的处理，提前把本次可能存在的数据，删除一次
			if (!receiveCache.isEmpty()) {
				receiveCache.remove();
			}
			return -1;
		}

		long start = SystemClock.elapsedRealtime();
		int index = 0;
		while (true) {
			//记录时间，用以循环判断读取跟时
			long now = SystemClock.elapsedRealtime();
			// Collecting a header has a 3000 ms limit counted from entry, independent of waitS.
			if (now - start > 3000) {
				return -3;
			}
			//读取数据
			index = receiveToResult(response, index, false);
			// 处理数据
			// 等待数据（首字节与第8字节为0x80）：跳过该block并刷新等待时刻
			while (index >= 10 && response[0] == (byte) 0x80 && response[7] == (byte) 0x80) {
				index -= 10;
				System.arraycopy(response, 10, response, 0, index);
				waitS = SystemClock.elapsedRealtime();
			}

			// 接着读取一个block
			if (index < 10)// 数据不足
			{
				continue;
			}

			if (index == 10 && response[0] == (byte) 0x80 && response[7] == (byte) 0x80) {
				String temp = "comeWaitData:" + Utils.bytesToHexString(response, index);
				return 10;
			}
			// A lone 10-byte block starting 0x81 is returned as length 10 with its header still in
			// place, unlike data frames.
			if (index == 10 && response[0] == (byte) 0x81) {
				String temp = "comeStopData:" + Utils.bytesToHexString(response, index);
				return 10;
			}

			// 此处已读取到完整block
			int responseDL = CCID.calDataLen(index, ccidBufferTemp, response);// 让剩下的数据全部变成block
			// dataRemain is the count of payload bytes still missing. For example, responseDL 20
			// with index 18 means 8 payload bytes are present and 12 are missing.
			int dataRemain = responseDL - (index - 10);

			String temp = "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index;
			while (dataRemain > 0) {
				// 准备读取
				synchronized (receiveCache) {
					try {
						if (receiveCache.size() == 0) {
							// Waits up to 3000 ms per round for another chunk; the waitS check
							// below bounds the whole loop.
							receiveCache.wait(3000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				index = receiveToResult(response, index, true);
				dataRemain = responseDL - (index - 10);
				temp = "responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index;

				now = SystemClock.elapsedRealtime();
				if (now - waitS >= 3000) {
					return -3;
				}
			}

			// 此处已读取到完整数据,记录已读取的最后一个字节
			if (dataRemain < 0) {
				return -1;
			}
			temp = "comeData:" + Utils.bytesToHexString(response, index);

			// 统一处理数据
			int dl = index - 10;
			// Strips the header by moving the payload to the front: index 30 returns 20 bytes at
			// offset 0.
			System.arraycopy(response, 10, response, 0, dl);

			temp = "RecvData3: " + Utils.bytesToHexString(response, dl) + " Len: " + dl;

			return dl;
		}
	}

	/**
	 * 作用：获取传入response必须完整命令的结果
	 * 
	 * @param response
	 * @return
	 */

	private int getResult(byte[] response) {
		// 当前获取结果的数据最后一次有效进入的时刻，超过一定值退出即认为结束
		waitS = SystemClock.elapsedRealtime();
		int index;
		// Polls without sleeping. Zero and negative results keep looping until timeout
		// milliseconds pass since entry.
		do {
			long now = SystemClock.elapsedRealtime();
			if (now - waitS > CommThread.timeout) {
				return -3;
			}
			// 获取下一条应答数据
			index = Protocols.getNextCCID(response);
		} while (index <= 0);
		return index;
	}

	public void disconnect() {
		// Only the first call acts. Clearing the flag first stops both loops, and closing the
		// socket makes a read blocked in ReceiveThread throw.
		if (!receive_state) {
			return;
		}
		receive_state = false;
		if (socket == null) {
			return;
		}
		if (socket != null) {
			try {
				socket.close();
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			disconnect();
		} finally {
			super.finalize();
		}
	}

	/**
	 * 发送线程
	 */
	class SendThread extends Thread {
		public void run() {
			while (state) {
				synchronized (sendCache) {
					if (sendCache != null) {
						while (sendCache.size() > 0) {
							byte[] data = sendCache.poll();
							if (data != null) {
								data = Utils.addCRC(data, data.length);
								send(data, 0, data.length);
								sendCache.clear();
							}
						}
					}
				}
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	class CCIDThread extends Thread {

		CCIDThread() {
			setName("CCIDThread");

		}

		@Override
		public void run() {
			// Each pass uses a fresh 2048-byte buffer, so leftovers from a rejected frame are not
			// carried over. Only positive lengths are queued.
			while (receive_state) {
				try {

					byte[] response = new byte[2048];
					int len = getResponse(response);

					if (len > 0) {
						ccidCache.add(arraysCopyOfRange(response, 0, len));
					}

					try {
						Thread.sleep(TIME_UNIT_DELAY_IN_COMM);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					disconnect();
				}
			}
		}
	}

	/**
	 * 接受线程：获取到输入流的数据后赋值给数据变量，然后通知
	 */
	class ReceiveThread extends Thread {
		ReceiveThread() {
			setName("receiveThread");
		}

		public void run() {
			try {
				while (receive_state) {
					byte[] receive = new byte[2048];
					// A read returning end of stream gives 0, and an empty array is queued.
					int receiveLen = receiveBytes(receive);

					synchronized (receiveCache) {
						receiveCache.add(arraysCopyOfRange(receive, 0, receiveLen));
						receiveCache.notifyAll();
					}
					try {
						Thread.sleep(_receive_sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				disconnect();
			} finally {
				try {

					// Adds a dummy element and notifies so that a getResponse blocked in wait
					// wakes and sees receive_state false. The element is then removed if it is
					// still present.
					synchronized (receiveCache) {
						receiveCache.add(new byte[] { 1, 1 });
						receiveCache.notifyAll();
					}
					// 删除上面添加的一个数据
					if (!receiveCache.isEmpty()) {
						receiveCache.remove();
					}
				} catch (Exception ex) {

				}
			}
		}
	}

	public int receive(byte[] data) {
		synchronized (receiveCache) {
			int totalpos = 0;
			byte[] cache;
			// Copies whole chunks only and stops at the first chunk that does not fit, leaving it
			// queued. With room for 100 bytes and chunks of 60 and 50, it returns 60.
			while (receiveCache.size() > 0 && (cache = receiveCache.peek()) != null && cache.length + totalpos <= data.length) {
				System.arraycopy(cache, 0, data, totalpos, cache.length);
				totalpos += cache.length;
				receiveCache.remove();
			}
			return totalpos;
		}
	}

	public int receiveBytes(byte[] data) throws IOException {
		int length = in.read(data);
		if (length > 0) {
			String temp = "receive:" + Utils.bytesToHexString(data, length);
			return length;
		}
		return 0;
	}

	/**
	 * 将接收缓存中的数据依次拷贝到data中
	 * 
	 * @param data
	 *            输出参数
	 * @param totalpos
	 *            data中已有数据的长度
	 * @return 拷贝后data中数据的总长度
	 */

	public int receiveToResult(byte[] data, int totalpos, boolean isWriteQueueCache) {
		synchronized (receiveCache) {
			byte[] cache = null;
			// Appends from offset totalpos under the same whole-chunk rule and returns the new
			// total.
			while (receiveCache.size() > 0 && (cache = receiveCache.peek()) != null && cache.length + totalpos <= data.length) {
				System.arraycopy(cache, 0, data, totalpos, cache.length);
				totalpos += cache.length;

				receiveCache.remove();
			} // while
			return totalpos;
		} // sync
	}

	@Override
	public void run() {
	}

	/**
	 * 发送操作
	 * 
	 * @param data
	 *            待发送的数据
	 */
	public int send(byte[] data, int pos, int len) {

		try {
			// Writes in pieces of at most 106 bytes, flushing after each: 250 bytes go out as 106,
			// 106 and 38. It returns 0 either way, and an IOException is only printed.
			while (len >= 106) {
				out.write(data, pos, 106);
				out.flush();
				pos += 106;
				len -= 106;
			}
			if (len > 0) {
				out.write(data, pos, len);
				out.flush();

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 处理发送
	 * 
	 * @param tx
	 * @param tx_len
	 * @param rx
	 */
	public synchronized int transCommand(byte[] tx, int tx_len, byte[] rx) {
		//先清除缓存中可能存在的数据！
		CommThread.receiveCache.clear();
		CommThread.ccidCache.clear();
		String temp = "sendData:" + Utils.bytesToHexString(tx, tx_len);
		send(tx, 0, tx_len);
		return getResult(rx);
	}

	public synchronized int transCommand(byte[] tx, int tx_len, byte[] rx,
			long timeout) {
		// Overwrites the shared static timeout, which persists for later calls.
		CommThread.timeout = timeout;
		return this.transCommand(tx, tx_len, rx);
	}

}
