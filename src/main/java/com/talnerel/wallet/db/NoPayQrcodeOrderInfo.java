/*
 * Row of one QR order whose payment result is still unknown: its database key, its order number
 * and the moment its querying began. The greenDAO mapping for it is NoPayQrcodeOrderInfoDao.
 */
package com.talnerel.wallet.db;

/**
 * 还没有付款结果的二维码订单，由轮询服务继续查询。
 */
public class NoPayQrcodeOrderInfo {

    /**
     * Boxed so that null can mean not yet inserted; the DAO writes the new row id back here after
     * an insert.
     */
    private Long id;
    private String orderNo;
    /** 开始查询的时间（毫秒），0 表示还没有开始 */
    private long queryStartTime;

    public NoPayQrcodeOrderInfo() {
    }

    /**
     * Used by NoPayQrcodeOrderInfoDao.readEntity, which passes the columns in the order id,
     * orderNo, queryStartTime.
     */
    public NoPayQrcodeOrderInfo(Long id, String orderNo, long queryStartTime) {
        this.id = id;
        this.orderNo = orderNo;
        this.queryStartTime = queryStartTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getQueryStartTime() {
        return queryStartTime;
    }

    public void setQueryStartTime(long queryStartTime) {
        this.queryStartTime = queryStartTime;
    }
}
