package com.teltalor.het.link;

/**
 * 封包上下文接口.
 */
public interface IToolPackContext
{
	/**
	 * 设置包大小.
	 * 
	 * @param iPackSize 包大小
	 */
	public void SetPackSize(int iPackSize);

	/**
	 * 获取包大小.
	 * 
	 * @return 包大小
	 */
	public int GetPackSize();

	/**
	 * 设置包编号.
	 * 
	 * @param iPackNum 包编号
	 */
	public void SetPackNum(short iPackNum);

	/**
	 * 获取包编号.
	 * 
	 * @return 包编号
	 */
	public short GetPackNum();

	/**
	 * 获取包数量.
	 * 
	 * @return 包数量
	 */
	public int GetPackCount();

	/**
	 * 重置上下文.
	 */
	public void ResetContext();
}
