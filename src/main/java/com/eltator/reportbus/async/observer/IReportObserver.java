/*
 * ReportBus passes both callbacks on to every observer it holds.
 */
package com.eltator.reportbus.async.observer;

/**
 * 上报结果与心跳返回
 */
public interface IReportObserver {
    void onDataArrived(String data);

    void onHeartArrived(String data);
}
