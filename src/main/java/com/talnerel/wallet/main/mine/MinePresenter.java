/*
 * Declares what the Mine screen can ask of its presenter, in addition to what BasePresenter2
 * declares. The view calls these to load the account balance and the customer type label, and to
 * open the screens reached from the Mine page.
 */
package com.talnerel.wallet.main.mine;

import com.talnerel.base.BasePresenter2;

public interface MinePresenter extends BasePresenter2 {

    /**
     * Opens the privacy agreement as a web page inside the app.
     */
    void openPrivacyAgreement();

    /**
     * 查询余额，同步刷新界面
     */
    void loadBalance();

    /**
     * 打开设备管理列表
     */
    void openDeviceTab();

    /**
     * 打开在线客服
     */
    void openOnlineService();

    /**
     * 打开限额界面
     */
    void openQuota();

    /**
     * 打开等级界面
     */
    void openLevel();

    /**
     * 打开交易费率
     */
    void openUnionRate();

    /**
     * 打开切换直属客户界面
     */
    void openSwitchCustomer();

    /**
     * 打开我的余额
     */
    void openBalance();

    /**
     * 打开开通设备
     */
    void openNewDevice();

    /**
     * 打开智能音响
     */
    void openSpeakerList();

    /**
     * 打开配网
     */
    void openDistributeNetwork();

    /**
     * 打开VIP商户
     */
    void openVip();

    /**
     * 加载商户类型标签
     */
    void loadCustomerType();

    /**
     * 打开代金券票
     */
    void openVoucher();

    /**
     * 打开帮助中心
     */
    void openHelperCenter();

    /**
     * 打开已绑定的结算卡列表
     */
    void openSettleCardList();

    /**
     * 打开我的银行卡列表
     */
    void openBankCardList();

    /**
     * 打开客户信息界面
     */
    void openCustomerInfo();
}
