package com.talnerel.wallet.service;

/**
 * 文件描述：获取SN接口
 * 功能说明：获取SN接口
 */
public interface GetSnInterface {

	/**
	 * 获取sn
	 * 
	 * @param isSucc 是否成功
	 * @param errorMsg 错误信息
	 * @param deviceId 设备ID
	 * @param deviceName 设备名称
	 * @param sn POS设备SN
	 */
	public void getsn(final boolean isSucc, String errorMsg, String deviceId,
			String deviceName, String sn);

	/**
	 * 关闭通道
	 */
	public void closeDev();
}
