/*
 * Event object carrying a single integer code about a BLE connection.
 */
package com.calvenor.basemvvm.bus.event;

public class BleConnectEvent {

    public int code;

    public BleConnectEvent(int code)
    {
        this.code = code;
    }
}
