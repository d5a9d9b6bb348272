package com.talnerel.wallet.service;

/**   
 * 电子签名接口
 * 
 */
public interface ElecSignInterface {
	/**
	 * 电子签名
	 */
	public void elecSign(boolean isSuccess,String msg);
	/**
	 * pos关闭连接后系统回调的方法
	 */
	public void closeDev();
}
