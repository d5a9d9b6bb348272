/*
 * Subclasses Android's Handler. Every constructor and override here forwards straight to Handler,
 * so messages are queued, dispatched and handled exactly as by a plain Handler on the given or
 * current Looper.
 */
package com.teltalor.het.link;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 业务例程的消息机制.
 */
public class CRoutineHandler extends Handler
{
	/**
	 * Zero marks the complete case and each failure gets its own negative value, so a sign test
	 * separates success from failure.
	 */
	public static final int EVENT_PLAY_WRITE_COMPLETE = 0;
	public static final int EVENT_PLAY_WRITE_FAIL = -1;
	public static final int EVENT_RECORD_INIT_FAIL = -2;
	public static final int EVENT_RECORD_READ_FAIL = -3;
	public static final int EVENT_PLAY_INIT_FAIL = -4;

	public CRoutineHandler()
	{
	}

	public CRoutineHandler(Callback callback)
	{
		super(callback);
	}

	public CRoutineHandler(Looper looper)
	{
		super(looper);
	}

	public CRoutineHandler(Looper looper, Callback callback)
	{
		super(looper, callback);
	}

	@Override
	public void dispatchMessage(Message msg)
	{
		super.dispatchMessage(msg);
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis)
	{
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

}
