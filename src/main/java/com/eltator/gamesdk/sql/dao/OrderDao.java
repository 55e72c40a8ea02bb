/*
 * Storage operations over Order records; delete takes an id string together with an isReportFail
 * value.
 */
package com.eltator.gamesdk.sql.dao;

import java.util.List;

/**
 * 本地订单表的读写
 */
public interface OrderDao {
    void add(Order order);

    void delete(String id, int isReportFail);

    void update(Order order);

    List<Order> query();

    void replace(Order order);
}
