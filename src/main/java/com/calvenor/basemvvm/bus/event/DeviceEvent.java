/*
 * Event object that reports whether a device of a given type on a given channel is connected.
 */
package com.calvenor.basemvvm.bus.event;

public class DeviceEvent {

    public String deviceType;

    public String channel;

    public boolean connected;

    public DeviceEvent(String type, boolean connected, String channel){

        this.deviceType = type;
        this.connected = connected;
        this.channel = channel;
    }
}
