package com.teltalor.het.link;

/**
 * 封包相关接口.
 */
public interface IToolPack
{
	/**
	 * 封包的数据.
	 * 
	 * @param type 包类型
	 * @param oriData 源数据
	 * @return 封包结果
	 */
	public int PackData(byte type, byte[] oriData);

	/**
	 * 根据序号取得一个包的协议数据单元.
	 * 
	 * @param index 需要查询的包索引号
	 * @return 如果存在协议单元时返回一个包中的协议数据的协议单元封装类，否则返回null
	 */
	public CommPackage GetPackByIndex(int index);

}
