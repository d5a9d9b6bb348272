/*
 * Models one card-swipe transaction and turns a server reply into lists for display. Both list
 * methods read the same shape: a JSON object whose "orders" array holds one transaction per
 * element, each mapped onto this class by the Gson from Utils. getBeanList returns the beans
 * stamped with a merchant name that the caller passes in. getSwipeDataList copies chosen fields
 * into GroupListTitleItemTag items, masks the card number and takes the names from SaveInfoUtil.
 * Both always return a list: it is empty for empty input, and a parse failure keeps whatever items
 * were added before it.
 */
package com.talnerel.wallet.bean;

import android.content.Context;

import com.talnerel.wallet.util.SaveInfoUtil;
import com.talnerel.wallet.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: SwipRecordBean 刷卡结构类
 */

public class SwipRecordBean implements Serializable {
    /**
     * Gson fills these public fields from each order object, so the field names are the JSON keys
     * it expects unless the Gson from Utils maps names differently.
     */
    public String customerName;//商户名称
    public String shortName;//子商户名称
    public String issure;//银行发卡行
    public String cardNo;//银行卡号
    public String amount;//金额        money
    public String transTime;//交易时间 tradeTime
    public String isSign;//刷卡状态
    public String transType;//交易类型 tradeType
    public String status;//撤销状态   tradeStatus
    public String orderNo;//订单号     orderNo
    public String batchNo;//流水号
    public String systemTrackingNumber;//凭证号
    public String sn;//sn号
    public String posCati;//pos编号
    public String shopNo;//商户单号

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getIssure() {
        return issure;
    }

    public void setIssure(String issure) {
        this.issure = issure;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getSystemTrackingNumber() {
        return systemTrackingNumber;
    }

    public void setSystemTrackingNumber(String systemTrackingNumber) {
        this.systemTrackingNumber = systemTrackingNumber;
    }

    public String getPosCati() {
        return posCati;
    }

    public void setPosCati(String posCati) {
        this.posCati = posCati;
    }

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    /**
     * The instance this is called on is not read; it only serves as a parser. customerName
     * replaces whatever Gson read into that field for each bean.
     */
    public List<SwipRecordBean> getBeanList(String customerName, String resJsonStr) {
        List<SwipRecordBean> lst = new ArrayList<>();
        // A null or empty string skips parsing and returns an empty list.
        if (resJsonStr != null && !"".equals(resJsonStr)) {
            try {
                JSONObject resJson = new JSONObject(resJsonStr);
                // has() covers a reply without "orders". In org.json, getJSONArray throws rather
                // than returning null when the value is not an array, and the catch then returns
                // the list as it stands.
                if (resJson.has("orders") && resJson.getJSONArray("orders") != null) {
                    JSONArray ordersarray = resJson.getJSONArray(
                            "orders");
                    for (int i = 0; i < ordersarray.length(); i++) {
                        JSONObject ordersjson = ordersarray
                                .getJSONObject(i);
                        // Each order is turned back into a string and parsed by Gson, so keys
                        // missing from that order leave the matching fields null.
                        SwipRecordBean trbean = Utils.getGson().fromJson(ordersjson.toString(), SwipRecordBean.class);
                        // For an orders array of three objects the result holds three beans in
                        // array order, each carrying the given customerName.
                        trbean.setCustomerName(customerName);
                        lst.add(trbean);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return lst;
    }

    /**
     * Unlike getBeanList, the personal and merchant names come from SaveInfoUtil for the given
     * context. They are the same for every item and are not read from the reply.
     */
    public List<GroupListTitleItemTag> getSwipeDataList(Context context, String resJsonStr) {
        List<GroupListTitleItemTag> lst = new ArrayList<>();
        try {
            if (resJsonStr != null && !"".equals(resJsonStr)) {
                JSONObject resJson = new JSONObject(resJsonStr);
                if (resJson.has("orders") && resJson.getJSONArray("orders") != null) {
                    JSONArray ordersarray = resJson.getJSONArray(
                            "orders");
                    for (int i = 0; i < ordersarray.length(); i++) {
                        JSONObject ordersjson = ordersarray
                                .getJSONObject(i);
                        SwipRecordBean trbean = Utils.getGson().fromJson(ordersjson.toString(), SwipRecordBean.class);
                        GroupListTitleItemTag item = new GroupListTitleItemTag();
                        item.setName(SaveInfoUtil.getPerosonalName(context));
                        item.setCustomerName(SaveInfoUtil.getCustomerName(context));
                        item.setBankFlag(trbean.getIssure());
                        // The card number goes through Utils.hideCardNo before it reaches the
                        // item. The unmasked value stays only in the temporary bean.
                        item.setBankNo(Utils.hideCardNo(trbean.getCardNo()));
                        item.setMoney(trbean.getAmount());
                        item.setTradeType(trbean.getTransType());
                        item.setOrderNo(trbean.getOrderNo());
                        item.setTradeTime(trbean.getTransTime());
                        item.setTradeStatus(trbean.getStatus());
                        item.setIsSign(trbean.getIsSign());
                        lst.add(item);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lst;
    }


}
