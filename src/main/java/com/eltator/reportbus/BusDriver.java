/*
 * Holds report bus settings that a Builder fills in; ReportBus.init reads skipSession from it and
 * stores the driver in Inspector.
 */
package com.eltator.reportbus;

import com.eltator.reportbus.util.UrlConfig;

/**
 * 总线配置
 */
public class BusDriver {

    private boolean debug;
    private boolean skipMemoryCache;
    private boolean skipSession;
    /**
     * Stays a fresh UrlConfig when the builder does not set one.
     */
    private UrlConfig urlConfig = new UrlConfig();
    private int uploadNumbers = 20;   // PushTask 每次最多上传条数
    private int overloadNumbers = 10; // 连续立即上报达到此数时转为批量上传

    /**
     * Private, so a driver can only come from Builder.
     */
    private BusDriver() {
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isSkipSession() {
        return skipSession;
    }

    public UrlConfig getUrlConfig() {
        return urlConfig;
    }

    public int getUploadNumbers() {
        return uploadNumbers;
    }

    public int getOverloadNumbers() {
        return overloadNumbers;
    }

    public static class Builder {
        /**
         * The builder changes one driver in place and build returns that same object, so setters
         * called after build still change it.
         */
        private final BusDriver driver = new BusDriver();

        public Builder setDebug(boolean debug) {
            driver.debug = debug;
            return this;
        }

        public Builder skipMemoryCache(boolean skip) {
            driver.skipMemoryCache = skip;
            return this;
        }

        public Builder setSkipSession(boolean skip) {
            driver.skipSession = skip;
            return this;
        }

        public Builder setUrlConfig(UrlConfig urlConfig) {
            driver.urlConfig = urlConfig;
            return this;
        }

        public BusDriver build() {
            return driver;
        }
    }
}
