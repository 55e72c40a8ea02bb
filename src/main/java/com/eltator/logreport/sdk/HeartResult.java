/*
 * Gson fills the private fields by name, so each field name must match its JSON key exactly;
 * absent keys leave null or 0, so getWrapper can return null.
 */
package com.eltator.logreport.sdk;

import com.eltator.gamesdk.net.model.AntiOauthContent;

/**
 * 心跳返回（Gson 解析）
 */
public class HeartResult {

    private int skipSession;
    private String playero;
    private Wrapper wrapper;

    public int getSkipSession() {
        return skipSession;
    }

    public String getPlayero() {
        return playero;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public static class Wrapper {
        private AntiOauthContent antiOauthContent;
        private String msge;

        public AntiOauthContent getAntiOauthContent() {
            return antiOauthContent;
        }

        public String getMsge() {
            return msge;
        }
    }
}
