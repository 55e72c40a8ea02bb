/*
 * Plain record for one locally stored order, read and written through OrderDao. id is a separate
 * field from orderId, and isReportFail is an int that OrderDao.delete takes together with an id
 * string.
 */
package com.eltator.gamesdk.sql.dao;

/**
 * 本地保存的订单
 */
public class Order {
    private int id;
    private String orderId;
    private String payParams;
    private String type;
    private int isReportFail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayParams() {
        return payParams;
    }

    public void setPayParams(String payParams) {
        this.payParams = payParams;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsReportFail() {
        return isReportFail;
    }

    public void setIsReportFail(int isReportFail) {
        this.isReportFail = isReportFail;
    }
}
