package com.talnerel.wallet.activity.auth.binddevice;

import com.talnerel.base.BasePresenter;
import com.talnerel.base.entity.DevInfo;
import com.talnerel.base.entity.Pos;
import com.talnerel.http.entity.MyExtra;

/**
 * Actions the bind screen asks for. Network work runs on the IO executor and results come back
 * through BindDeviceView.
 */
public interface BindDevicePresenter extends BasePresenter {
    /**
     * 开始获取定位信息
     */
    void startLocation();

    /**
     * 连接设备
     *
     * @param dev 要连接的设备信息
     */
    void bindDevice(DevInfo dev);

    /**
     * 新增绑定手刷请求
     *
     * @param pos   手刷信息
     * @param extra 位置信息
     */
    void bindTerminal(Pos pos, MyExtra extra);

    /**
     * 获取品牌列表
     */
    void loadBrandList();

    /**
     * 停止获取定位信息
     */
    void stopLocation();

    /**
     * 创建商户并绑定终端
     *
     * @param sn        终端号
     * @param longitude 经度
     * @param latitude  纬度
     * @param cityCode  城市编码
     * @param ip        ip
     */
    void createMerchant(String sn, String longitude, String latitude, String cityCode, String ip);
}
