/*
 * Singleton whose post hands each event to the greenrobot default bus, so subscribers must
 * register there.
 */
package com.eltator.mobile.eventbus.event;

/**
 * 转交 org.greenrobot.eventbus.EventBus
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }
}
