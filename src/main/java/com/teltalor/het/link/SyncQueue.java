/*
 * Bounded blocking FIFO with optional timeouts: decrease waits while the queue is empty and
 * increase waits while it is full. Each change or clear wakes every waiter so both sides check
 * again.
 */
package com.teltalor.het.link;

import java.util.LinkedList;
import java.util.Queue;

/**
 * FIFO guarded by its own monitor; each change wakes every waiter with notifyAll(). A queued null
 * cannot be told apart from a timed-out decrease.
 */
public class SyncQueue<T> {

	public SyncQueue() {
		m_maxSize = MAX_SIZE;
	}
	
	public SyncQueue(int maxSize) {
		m_maxSize = maxSize;
	}

	// 清空队列函数
	public synchronized void clear() {
		queue.clear();
		this.notifyAll();
	}

	public T decrease() {
		return decrease(Long.MAX_VALUE);
	}


	// 从队列中取得一个节点
	public synchronized T decrease(long timeout) {
		while (queue.size() <= 0) {
			try {
				// Elapsed time is measured per wait, so a wakeup that still finds the queue empty,
				// such as one from clear(), restarts the full timeout; a timeout of 0 waits with
				// no limit because the check is skipped.
				long now = System.currentTimeMillis();
				this.wait(timeout);
				if (timeout != 0) {
					if (System.currentTimeMillis() - now >= timeout) {
						return null;
					}
				}
			} catch (InterruptedException e) {
				// An interrupt returns the head if there is one, else null.
				if (queue.size() > 0) {
					break;
				} else {
					return null;
				}
			}
		}
		T data = queue.poll();
		notifyAll();
		return data;
	}

	public synchronized int getCurrentCount() {
		return queue.size();
	}

	public synchronized int getMaxCount() {
		return m_maxSize;
	}

	public boolean increase(T data) {
		return increase(data, Long.MAX_VALUE);
	}

	// 向队列中插入一个节点
	public synchronized boolean increase(T data, long timeout) {
		while (queue.size() >= m_maxSize) {
			try {
				long now = System.currentTimeMillis();
				this.wait(timeout);
				if (timeout != 0) {
					if (System.currentTimeMillis() - now >= timeout) {
						return false;
					}
				}
			} catch (InterruptedException e) {
				// After an interrupt the item is added only if room has appeared.
				if (queue.size() >= m_maxSize) {
					return false;
				} else {
					break;
				}
			}
		}
		boolean result = queue.offer(data);
		if (!result) {
			return false;
		}
		this.notifyAll();
		return true;
	}

	private final int MAX_SIZE = Integer.MAX_VALUE;
	private int m_maxSize = MAX_SIZE;                    // 最多节点个数
	private Queue<T> queue = new LinkedList<T>(); 		// 队列
}
