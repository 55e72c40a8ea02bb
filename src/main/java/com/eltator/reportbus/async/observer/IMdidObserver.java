/*
 * Callback for device identifiers; DeviceParam keeps only the first argument and ignores the other
 * two.
 */
package com.eltator.reportbus.async.observer;

/**
 * 设备标识结果，取不到时为空串
 */
public interface IMdidObserver {
    void MdidValid(String oaid, String vaid, String aaid);
}
