/*
 * Immutable event carrying a single result flag fixed at construction.
 */
package com.eltator.mobile.eventbus;

/**
 * 实名认证结果事件
 */
public class AntiOauthEvent {

    private final boolean success;

    public AntiOauthEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
