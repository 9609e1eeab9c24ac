/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a native handler for one message name sent
 * by the page.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * @param data     the message data the page sent (usually JSON text)
     * @param function answers the page; calling it is optional
     */
    void handler(String data, CallBackFunction function);
}
