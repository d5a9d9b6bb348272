package com.zallalin.device.packagehandler;

import com.zallalin.common.pad.PadException;
import com.zallalin.device.core.Channel;
import com.zallalin.device.core.DeviceException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface PackageHandler
{
	void setChannel(Channel channel);
	/**
	 * 连接
	 * 
	 * @throws DeviceException
	 */
	void connect() throws DeviceException;

	/**
	 * 准备就绪
	 */
	void start();

	/**
	 * 设置包流水号
	 * 
	 * @param sequence
	 */
	void setSequence(int sequence);

	/**
	 * 发送
	 * 
	 * @param data
	 * @throws DeviceException
	 */
	public void send(byte[] data) throws DeviceException;

	/**
	 * 从设备交互
	 * 
	 * @param data
	 * @return
	 * @throws PadException
	 * @throws DeviceException
	 * @throws TimeoutException
	 */
	byte[] exchange(byte[] data, int timeout) throws PadException, DeviceException, TimeoutException;

	/**
	 * 解析数据包
	 * 
	 * @param data
	 * @throws IOException
	 */
	void parse(byte[] data) throws IOException;

	/**
	 * 获取数据包实体数据
	 * 
	 * @return
	 */
	byte[] getPayload();

	/**
	 * 读数据
	 * 
	 * @return
	 * @throws DeviceException
	 * @throws PadException
	 * @throws TimeoutException
	 */
	byte[] read(int timeout) throws PadException, DeviceException, TimeoutException;

	/**
	 * 编码
	 * 
	 * @param data
	 * @return
	 */
	byte[] encode(byte[] data);

	/**
	 * 构造出可以写入到POS的数据包
	 * 
	 * @param data
	 * @return
	 */
	byte[] buildPacket(byte[] data);

	/**
	 * 停止读取
	 */
	void stop();

	/**
	 * 断开
	 * 
	 * @throws DeviceException
	 */
	void disconnect() throws DeviceException;

	/**
	 * 获取流水号
	 * 
	 * @return
	 */
	int getSequence();

	/**
	 * 获取通道
	 * 
	 * @return
	 */
	Channel getChannel();

	@Override
	String toString();
}
