/*
 * Event with no data; its type alone is the message.
 */
package com.calvenor.basemvvm.bus.event;

public class LogoutEvent {

    public LogoutEvent(){}
}
