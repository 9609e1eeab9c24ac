/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge): carries an answer between the page and the
 * native side.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
