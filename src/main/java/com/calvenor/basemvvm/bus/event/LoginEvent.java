/*
 * Event object carrying one string code, set once by the constructor.
 */
package com.calvenor.basemvvm.bus.event;

public class LoginEvent {

    public String code;

    public LoginEvent(String code){

        this.code = code;

    }
}
