/*
 * Plain holder for three BLE link settings, mtu, connectOutTime and connectNum, with defaults 0, 6
 * and 5. The no-argument constructor keeps those defaults, and the setters store values with no
 * checks. clone() copies through Object.clone, and since every field is a primitive the copy
 * shares nothing with the original; it returns null, after logging, if CloneNotSupportedException
 * is thrown.
 */
package com.teltalor.het.setting;

import com.teltalor.het.control.Logger;

public class BleCommParam  implements Cloneable {
	private static final String LOG_FILENAME = "I-BleCommParam.txt";					///< 日志文件路径

	private int mtu = 0;																///< BleComm mtu
	private int connectOutTime = 6;														///< BleComm connect out time
	private int connectNum = 5;

	/**
	 * BleCommParam 构造器
	 */
	public BleCommParam(){
	}

	/**
	 * BleCommParam 构造器
	 * 功能:构造方法,初始化协议中的BleComm设置
	 * @param   mtu BleComm mtu
	 * @param   connectOutTime BleComm连接超时时间
	 * @param   connectNum BleComm连接次数
	 */
	public BleCommParam(int mtu, int connectOutTime, int connectNum){
		this.mtu = mtu;
		this.connectOutTime = connectOutTime;
		this.connectNum = connectNum;
	}


    public int XCP_getConnectNum() {
        return connectNum;
    }

    public int XCP_getConnectOutTime() {
        return connectOutTime;
    }

    public int XCP_getMtu() {
        return mtu;
    }

    public void XCP_setConnectNum(int connectNum) {
        this.connectNum = connectNum;
    }

    public void XCP_setConnectOutTime(int connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public void XCP_setMtu(int mtu) {
        this.mtu = mtu;
    }

    // 使用浅复制
	/**
	 * clone:克隆方法
	 * 功能:利用Java的的克隆机制,克隆出一个当前对象的复制
	 * 参数:无
	 * @return  BleCommParam:产生的复制
	 */
	@Override
	public BleCommParam clone()
	{
		try
		{
			return (BleCommParam) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			Logger.shareInstance().writeLog(LOG_FILENAME, "BleCommParam : clone throw CloneNotSupportedException = "+e.getMessage());
			return null;
		}
	}

	// 日志信息
	@Override
	public String toString()
	{

		// Appends the three values to Object.toString's class name and hash for log output.
		String result = " { mtu = "+mtu+" connectOutTime = "+connectOutTime+" connectNum = "+connectNum+" } ";
		return super.toString()+result;

	}


}
