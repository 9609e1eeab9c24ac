/*
 * Provides a lazily created shared Messenger whose unregister accepts any recipient and changes no
 * state.
 */
package com.calvenor.basemvvm.bus;

/**
 * Message bus between view models and views. BaseActivity detaches its view model from it when the
 * page is destroyed.
 */
public class Messenger {

    private static Messenger defaultInstance;

    public static Messenger getDefault() {
        // Created on the first call; later calls return the same instance.
        if (defaultInstance == null) {
            defaultInstance = new Messenger();
        }
        return defaultInstance;
    }

    /**
     * 注销recipient的所有订阅. Nothing in the app subscribes through the messenger, so a recipient
     * holds no subscriptions to drop.
     */
    public void unregister(Object recipient) {
    }
}
