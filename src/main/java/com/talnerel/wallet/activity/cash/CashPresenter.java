/*
 * Actions a cash screen may request: load customer info, load orders, merge several orders, or
 * submit one order.
 */
package com.talnerel.wallet.activity.cash;

import com.talnerel.base.BasePresenter2;

import java.util.List;

public interface CashPresenter extends BasePresenter2 {

    void loadCustomerInfo();

    void mergeOrders(List<String> orders,String mergeType);

    void submitT1(String orderId);

    void loadOrders();
}
