/*
 * Base for package handlers built on one Channel. connect, disconnect, start and stop forward to
 * the channel, and subclasses read and write frames through the protected readChannel and
 * writeChannel. It also holds a sequence number, starting at 1. PackageV2Handler writes that
 * number as the protocol version of each outgoing header and requires it in the reply.
 */
package com.zallalin.device.packagehandler;

import com.zallalin.common.pad.PadException;
import com.zallalin.device.core.Channel;
import com.zallalin.device.core.DeviceException;

import java.util.concurrent.TimeoutException;

public abstract class AbstractPackageHandler implements PackageHandler
{
	/**
	 * Starts at 1. Set it before building packets, because the reply check in PackageV2Handler
	 * compares the received version against this value.
	 */
	private int sequence = 1;
	private Channel channel;
	protected boolean running;

	public AbstractPackageHandler(Channel channel)
	{
		this.channel = channel;
	}

	@Override
	public void setChannel(Channel channel)
	{
		this.channel = channel;
	}

	/**
	 * 读取串口数据
	 * 
	 * @throws DeviceException
	 * @return
	 */
	protected byte[] readChannel(int timeout) throws PadException, DeviceException, TimeoutException
	{
		return channel.read(timeout);
	}

	/**
	 * 连接数据流
	 * 
	 * @throws DeviceException
	 */
	public void connect() throws DeviceException
	{
		try
		{
			channel.connect();
		}
		catch (DeviceException e)
		{
			// Rethrows with the same error type, prefixes the message with the handler tag, and
			// keeps the original exception as the cause.
			throw new DeviceException(e.getErrorType(), "PackageHandler" + e.getErrorType(), e);
		}
	}

	/**
	 * 设置包流水号
	 * 
	 * @param sequence
	 */
	public void setSequence(int sequence)
	{
		this.sequence = sequence;
	}

	/**
	 * 断开连接
	 * 
	 * @throws DeviceException
	 */
	public void disconnect() throws DeviceException
	{
		try
		{
			channel.disconnect();
		}
		catch (DeviceException e)
		{
			throw new DeviceException(e.getErrorType(), "PackageHandler" + e.getErrorType(), e);
		}
	}

	/**
	 * 准备就绪
	 */
	@Override
	public void start()
	{
		running = true;
		channel.start();
	}

	/**
	 * 写数据
	 * 
	 * @param data
	 * @throws DeviceException
	 */
	protected void writeChannel(byte[] data) throws DeviceException
	{
		channel.write(data);
	}

	/**
	 * 停止读取
	 */
	public void stop()
	{
		running = false;
		channel.stop();
	}

	/**
	 * 获取流水号
	 */
	public int getSequence()
	{
		return sequence;
	}

	/**
	 * 获取通道
	 * 
	 * @return
	 */
	@Override
	public Channel getChannel()
	{
		return channel;
	}
	
}
