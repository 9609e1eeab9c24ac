/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge): the handler for messages whose name has no
 * registered handler. It handles nothing and answers the page with no data, so the page's
 * callback is not left waiting.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            // JsBridge's DefaultHandler answers with a fixed text, not with null.
            function.onCallBack(null);
        }
    }
}
