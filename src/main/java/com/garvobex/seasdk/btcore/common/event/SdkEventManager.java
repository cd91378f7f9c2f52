package com.garvobex.seasdk.btcore.common.event;

import org.greenrobot.eventbus.EventBus;

/**
 * The one event bus that the SDK parts and the game talk through.
 */
public class SdkEventManager {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
