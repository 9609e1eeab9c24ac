/*
 * Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a WebView that passes named messages both
 * ways between the page and native handlers.
 *
 * Page side (installed by BridgeWebViewClient when a page finishes loading):
 *   WebViewJavascriptBridge.callHandler(name, data, function (answer) {...}) sends a message to the
 *   native handler registered under name; the handler may answer through its CallBackFunction.
 *   WebViewJavascriptBridge.registerHandler(name, function (data, respond) {...}) receives the
 *   messages sent with callHandler on the native side.
 * The page reaches the native side through the JavaScript interface "AndroidBridge": send() for a
 * message, response() for an answer to a native message.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String JS_INTERFACE_NAME = "AndroidBridge";

    /**
     * The page side offers only registerHandler and callHandler. The library's script also has
     * init, which sets the page's default handler, and send, which reaches the native default
     * handler, so pages that call those fail here.
     */
    private static final String BRIDGE_JS = "(function () {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var handlers = {}, callbacks = {}, uid = 0;"
            + "function text(data) { return data == null ? null : (typeof data === 'string' ? data : JSON.stringify(data)); }"
            + "window.WebViewJavascriptBridge = {"
            + "registerHandler: function (name, handler) { handlers[name] = handler; },"
            + "callHandler: function (name, data, callback) {"
            + "var id = null;"
            + "if (callback) { id = 'js_cb_' + (++uid); callbacks[id] = callback; }"
            + "AndroidBridge.send(name, text(data), id); },"
            + "_handleMessageFromNative: function (message) {"
            + "if (message.responseId) {"
            + "var callback = callbacks[message.responseId];"
            + "if (callback) { delete callbacks[message.responseId]; callback(message.responseData); }"
            + "return; }"
            + "var handler = handlers[message.handlerName];"
            + "if (handler) { handler(message.data, function (answer) {"
            + "if (message.callbackId) { AndroidBridge.response(message.callbackId, text(answer)); } }); } }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;
    private long uniqueId = 0;

    /**
     * Messages sent before the page side is installed; null once it is.
     */
    private List<String> startupMessages = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /**
     * Handles the page's messages whose name has no registered handler.
     */
    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Sends data to the page handler registered under handlerName; the page's answer reaches
     * callBack.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "native_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        dispatchToPage(message.toString());
    }

    /**
     * Entry point of a page message: runs the handler registered under handlerName (or the default
     * handler) on the main thread. callbackId, when not null, names the page callback that the
     * handler's answer goes to.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(() -> {
            BridgeHandler handler = messageHandlers.get(handlerName);
            if (handler == null) {
                handler = defaultHandler;
            }
            // With no handler at all, the message is dropped and the page callback never runs,
            // while the library starts with a default handler that answers every unknown message.
            if (handler == null) {
                return;
            }
            handler.handler(data, answer -> {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", answer);
                } catch (JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                dispatchToPage(response.toString());
            });
        });
    }

    /**
     * Entry point of the page's answer to a message sent with callHandler.
     */
    @JavascriptInterface
    public void response(final String responseId, final String data) {
        mainHandler.post(() -> {
            CallBackFunction callBack = responseCallbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(data);
            }
        });
    }

    /**
     * Installs the page side of the bridge and sends the messages that waited for it.
     */
    void onPageLoaded() {
        evaluateJavascript(BRIDGE_JS, null);
        List<String> waiting = startupMessages;
        startupMessages = null;
        if (waiting != null) {
            for (String message : waiting) {
                dispatchToPage(message);
            }
        }
    }

    private void dispatchToPage(String messageJson) {
        if (startupMessages != null) {
            startupMessages.add(messageJson);
            return;
        }
        evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + messageJson + ");", null);
    }
}
