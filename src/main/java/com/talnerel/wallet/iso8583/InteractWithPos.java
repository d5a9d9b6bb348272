package com.talnerel.wallet.iso8583;

/**
 * 与pos交互的接口，在编码过程中，如果需要POS参与，就使用这个接口，进行一些与POS的数据交互。
 */
public interface InteractWithPos {
    /**
     * 为数据生成MAC
     *
     * @param macSource 参与MAC计算的数据
     * @return POS计算出的MAC
     */
    public String generateMacWithPos(String macSource);
}
