/*
 * Supplies the shared seconds clock for report timestamps.
 */
package com.eltator.reportbus;

/**
 * 上报参数取值
 */
public class ActionParam {

    public static class Value {
        /**
         * 当前时间（秒），用作 click_time 和签名时间
         */
        public static long getCurrentTime() {
            // Integer division truncates, e.g. 1700000000999 ms gives 1700000000.
            return System.currentTimeMillis() / 1000;
        }
    }
}
