package com.teltalor.het.link;

/**
 * 拆包相关接口.
 */
public interface IToolUnPack
{
	/**
	 * 添加一个封包数据.
	 * 
	 * @param packData 封包数据
	 */
	public int AddPack(byte[] packData);

	/**
	 * 获取拆包后的数据.
	 * 
	 * @return 拆包的数据
	 */
	public byte[] UnPackData();

	/**
	 * 是否已完成拆包.
	 * 
	 * @return 完成返回真，否则返回假
	 */
	public boolean IsUnPack();

	/**
	 * 添加一个数据包单元.
	 * 
	 * @param pack 添入的数据包
	 */
	public int AddPack(CommPackage pack);
}
