package com.talnerel.wallet.activity.auth.binddevice;

import com.talnerel.base.BaseView2;
import com.talnerel.base.entity.Pos;

/**
 * Callbacks from BindDevicePresenter. showAddMerchantPrompt, showCreateMerchantError,
 * onMerchantCreated, onDeviceBound and showBindError arrive on the IO thread, so implementations
 * must move UI work to the main thread.
 */
public interface BindDeviceView extends BaseView2<BindDevicePresenter> {
    /**
     * 未获取到品牌列表时回调
     *
     * @param useAuthedBle 是否使用验证过的机器的蓝牙
     */
    void onBleCheckDone(boolean useAuthedBle);

    /**
     * 通知使用缓存中的品牌信息
     *
     * @param useAuthedBle 是否使用验证过的机器的蓝牙
     */
    void onBleCacheDone(boolean useAuthedBle);

    /**
     * 显示计时器
     *
     * @param seconds 秒数
     */
    void showCountdown(int seconds);

    /**
     * 显示定位失败提示弹窗
     */
    void showLocationFailDialog();

    /**
     * 显示提示使用新的POS机的提示弹窗
     *
     * @param message 提示语
     */
    void showAddMerchantPrompt(String message);

    /**
     * 显示错误信息
     *
     * @param message 错误信息
     */
    void showErrorMessage(String message);

    /**
     * 新增商户错误结果处理
     *
     * @param message 错误信息
     */
    void showCreateMerchantError(String message);

    /**
     * 商户注册成功回调
     *
     * @param merchantCode 商户编号
     */
    void onMerchantCreated(String merchantCode);

    /**
     * 连接设备后获取到手刷信息
     *
     * @param pos 手刷信息
     */
    void onPosFound(Pos pos);

    /**
     * 手刷设备绑定成功回调
     *
     * @param pos 手刷信息
     */
    void onDeviceBound(Pos pos);

    /**
     * 绑定失败提示
     */
    void showBindError(String message);

    /**
     * 定位完成后回调
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param cityCode  城市编码
     */
    void onLocationUpdated(String latitude, String longitude, String cityCode);
}
