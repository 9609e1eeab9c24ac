/*
 * Wraps a jsbridge BridgeWebView in a FrameLayout with a loading layout and a network-error view,
 * and routes JavaScript bridge calls from the page to native actions. loadUrl can rebuild the web
 * view, then runs configWebView to apply settings, a page-state client and one handler per bridge
 * type, and finally loads the URL with extra headers. Each handler first offers the call to the
 * optional OnHandleBridgeListener, which claims it by returning true; otherwise the view runs its
 * own action. configWebView needs a LifecycleOwner set beforehand and registers this view as its
 * observer, so resume, pause and destroy reach the web view. A process-wide H5GlobalHelper map
 * carries a goback_refresh flag from a closing page to the one beneath it, which reloads on
 * resume.
 */
package com.calvenor.app.widget.mywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.calvenor.app.App;
import com.calvenor.app.R;
import com.calvenor.app.VideoActivity;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.widget.CommonWarningDialog;
import com.calvenor.basemvvm.widget.KefuDialog;
import com.calvenor.basemvvm.widget.refreshlayout.EmptyView;
import com.calvenor.basemvvm.widget.refreshlayout.EmptyViewBuilder;
import com.calvenor.common.util.AndroidUtils;
import com.blankj.utilcode.util.Utils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * jsbridge统一处理
 */
public class MyWebView extends FrameLayout implements LifecycleObserver {

    /**
     * Used as both key and value of the flag goBackRefresh stores; onResume only checks that the
     * stored value is non-null.
     */
    private static final String KEY_GOBACK_REFRESH = "goback_refresh";
    /**
     * Visible while a page loads; the WebPageListener in configWebView toggles it with ll_noData
     * and webView so that only one of the three shows at a time.
     */
    private LinearLayout rl_loading;
    private LinearLayout ll_noData;

    /**
     * loadUrl with isRefreshDetached replaces this with a new instance, so a reference taken from
     * getWebView before such a load points at the destroyed view.
     */
    private BridgeWebView webView;
    private Gson gson = new Gson();
    /**
     * Must be set through setLifeCycleOwner before the first loadUrl, because configWebView throws
     * IllegalStateException when it is null.
     */
    private LifecycleOwner lifecycleOwner;
    /**
     * Dialog last built by messageControl; kept so a later show call can dismiss it before
     * building another, and a hide call can close it.
     */
    private CommonWarningDialog alertDialog;
    /**
     * Consulted first by every registered bridge handler; when null, the built-in action always
     * runs.
     */
    private OnHandleBridgeListener onHandleBridgeListener;
    /**
     * Called at the end of every configWebView, after the built-in handlers are registered.
     */
    private OnConfigListener onConfigListener;
    private OnReceivedTitleListener onReceivedTitleListener;
    /**
     * Last payload parsed from intercept_webview_jump; stays null until the page sends one and is
     * read through getInterceptWebviewJump.
     */
    private InterceptWebviewJump interceptWebviewJump;

    /**
     * Looks up the web view and loading layout from the inflated layout, then appends the error
     * view hidden; as the last child it draws above the earlier ones in the FrameLayout.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        webView = findViewById(R.id.webview);
        rl_loading = (LinearLayout) findViewById(R.id.loadinglayout);

        ll_noData = generateDefaultNetworkErrorView(getContext());
        ll_noData.setVisibility(GONE);
        addView(ll_noData);
    }

    /**
     * The button reloads whatever the webView field holds when clicked, so after loadUrl rebuilds
     * the view it reloads the new instance.
     */
    private EmptyView generateDefaultNetworkErrorView(Context context) {
        return new EmptyViewBuilder(context).showNetworkTips(true).btnAction("刷新看看").emptyImageRes(R.drawable.img_network_error).mainDescription("网络正在开小差...").secondaryDescription("").onBtnActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.reload();
            }
        }).build();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Resumes the web view's own timers and rendering before any pending reload.
        webView.onResume();
        // Set by goback_refresh on the page that closed on top of this one.
        if (H5GlobalHelper.getInstance().getGlobal(KEY_GOBACK_REFRESH) != null) {
            // The flag is removed before reloading, so one goback_refresh causes exactly one
            // reload in the first MyWebView that resumes afterwards, whichever screen it is on.
            H5GlobalHelper.getInstance().removeGlobal(KEY_GOBACK_REFRESH);
            webView.reload();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Pairs with onResume so the web view pauses whenever the owner leaves the foreground.
        webView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // Runs on the owner's ON_DESTROY; the view is not usable for loading after this.
        webView.destroy();
    }

    public MyWebView(Context context) {
        this(context, null);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * webView and rl_loading are looked up only in onFinishInflate, so they stay null until this
     * view is inflated from a layout that contains those ids.
     */
    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        // Defaults to rebuilding the web view, so each plain loadUrl starts with a fresh instance
        // and no history.
        loadUrl(url, true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadUrl(String url, boolean isRefreshDetached) {
        // The old view is removed and destroyed, and a new one filling the parent is added last,
        // above the error view; configWebView then applies settings and handlers to it.
        if (isRefreshDetached) {
            removeView(webView);
            webView.destroy();
            webView = new com.github.lzyzsd.jsbridge.BridgeWebView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(params);
            addView(webView);
        }
        // Runs on every load, also without a rebuild, so settings, handlers and the lifecycle
        // observer are applied again each time.
        configWebView();

        // Extra HTTP headers sent with this load request only.
        Map<String, String> headers = new HashMap<>();
        // logged without the access token
        String loggedUrl = url;
        // The token goes only to the app's own H5 host, never to other pages such as payment.
        if (UserInfoDataManager.getInstance().getDataBean() != null && !TextUtils.isEmpty(UserInfoDataManager.getInstance().getDataBean().getAccess_token())
                && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(EnvironmentUtils.getCurrentH5Url()).getHost())) {
            final String tk = UserInfoDataManager.getInstance().getDataBean().getAccess_token();
            if (url.contains("?")) {
                url += "&token=" + tk;
            } else {
                url += "?token=" + tk;
            }

            // The same token is also sent as a bearer Authorization header, read again from the
            // cached user data.
            headers.put("Authorization", "Bearer " + UserInfoDataManager.getInstance()
                    .getDataBean()
                    .getAccess_token());
        }
        // Matched by exact URL prefix, and checked after the token step; matching pages get a
        // fixed referer header added to the request.
        if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
            headers.put("referer", "http://shop.example/");
        }
        // Logs the URL as captured before the token was appended.
        Log.e("MyWebView", loggedUrl);

        webView.loadUrl(url, headers);
    }

    private void interceptWebviewJump(String data) {
        // Replaces the stored payload each time the page sends one, with no merging of earlier
        // values.
        interceptWebviewJump = gson.fromJson(data, InterceptWebviewJump.class);
    }

    private void refreshToken(String data) {
        // Updates the cached DataBean in place, so later loadUrl calls to the H5 host send the new
        // token; with no cached user the token is dropped.
        RefreshToken refreshToken = gson.fromJson(data, RefreshToken.class);
        UserInfoBean.DataBean cacheData = UserInfoDataManager.getInstance().getDataBean();
        if (cacheData != null) {
            cacheData.setAccess_token(refreshToken.token);
        }
    }

    private void kefu() {
        // Casts the hosting activity to AppCompatActivity to reach its support fragment manager.
        KefuDialog.newInstance().show(((AppCompatActivity) AndroidUtils.getActivityFromView(this)).getSupportFragmentManager(), "kefu");
    }

    /**
     * 处理退出登录
     */
    private void logout() {
        ((App) Utils.getApp()).logout();
    }

    private void goBackRefresh(String data) {
        // The payload is ignored; only the presence of the flag matters, and it stays set until
        // some MyWebView resumes.
        H5GlobalHelper.getInstance().addGlobal(KEY_GOBACK_REFRESH, KEY_GOBACK_REFRESH);
    }

    public static class GoBackAction {
        public String action;
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    private void launchWebActivity(String data) {
        // The raw JSON from the webview_config bridge call is passed on unparsed.
        WebActivity.launch(getContext(), data);
    }

    public void clearCache(boolean clearDiskFiles) {
        webView.clearCache(clearDiskFiles);
    }

    public void clearHistory() {
        webView.clearHistory();
    }

    private void openVideo(String data) {
        // Only name, cover_uri and mp4_uri are forwarded to VideoActivity.
        Video video = gson.fromJson(data, MyWebView.Video.class);
        VideoActivity.launch(getContext(), video.name, video.cover_uri, video.mp4_uri);
    }

    public static class Video {
        public String name;
        public String cover_uri;
        public String mp4_uri;
    }

    private void closeWebView(String data) {
        // Finishes the whole hosting activity rather than just this view, and does nothing when no
        // activity can be found from the view.
        Activity activity = AndroidUtils.getActivityFromView(this);

        if (activity == null) return;

        activity.finish();
    }

    public static class CloseWebView {

    }

    /**
     * @param data {"show":true,"text":"加载中"}
     */
    private void loading(String data) {
        // Fields missing from the JSON stay false or null, so a payload without show dismisses the
        // progress dialog.
        MyWebView.Loading loading = gson.fromJson(data, MyWebView.Loading.class);

        Activity activity = AndroidUtils.getActivityFromView(this);
        // Hosts that are not BRBaseActivity get no progress dialog at all.
        if (activity instanceof BRBaseActivity) {
            if (loading.show) {
                ((BRBaseActivity) activity).showProgressDialog(loading.text, loading.cancelable);
            } else {
                ((BRBaseActivity) activity).dismissProgressDialog(loading.dismissDelay);
            }
        }
    }

    private void navigate(String data) {
        MyWebView.Navigate navigate = gson.fromJson(data, MyWebView.Navigate.class);
        Activity activity = AndroidUtils.getActivityFromView(this);
    }

    /**
     * Called after every finished page load with webView.getTitle().
     */
    public interface OnReceivedTitleListener {
        void onReceiveTitle(String title);
    }

    public static class ViewImages {
        public ArrayList<String> image_urls;
        /**
         * Gson keeps this initializer when the JSON omits start_index.
         */
        public int start_index = 0;
    }

    public static class Toast {
        public String text;
        /**
         * Kept as 2000 when the JSON omits duration.
         */
        public int duration = 2000;
    }

    public static class Loading {
        public boolean show;
        public boolean cancelable;
        public boolean dismissDelay;
        public String text;
    }

    public static class Navigate {
        public String router_name;
        public JsonObject params;
    }

    private void messageControl(String data) {
        // A show call always replaces any dialog still open; a hide call only dismisses the
        // current one.
        MyWebView.MessageControl messageControl = gson.fromJson(data, MyWebView.MessageControl.class);
        if (messageControl.show) {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            CommonWarningDialog.Builder builder = new CommonWarningDialog.Builder(getContext());
            if (!TextUtils.isEmpty(messageControl.title)) {
                builder.title(messageControl.title);
            }

            if (!TextUtils.isEmpty(messageControl.message)) {
                builder.content(messageControl.message);
            }

            if (messageControl.showConfirmButton) {
                builder.rightBtnText(messageControl.confirmButtonText);
            }

            if (messageControl.showCancelButton) {
                builder.leftBtnText(messageControl.cancelButtonText);
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // colour must be in a form Android accepts.
            if (!TextUtils.isEmpty(messageControl.confirmTextColor)) {
                builder.rightBtnTextColor(Color.parseColor(messageControl.confirmTextColor));
            }
            // Two buttons only when both flags are true; for example showConfirmButton true with
            // showCancelButton false gives oneButton(true).
            if (!messageControl.showConfirmButton || !messageControl.showCancelButton) {
                builder.oneButton(true);
            } else {
                builder.oneButton(false);
            }
            builder.setOnButtonClickListener(new CommonWarningDialog.OnButtonClickListener() {
                @Override
                public void leftButtonClick(Dialog dialog, View view) {
                    // The JS handler named by closeCallback is called with null data, and its
                    // reply is ignored; the dialog closes either way.
                    if (messageControl.showCancelButton) {
                        webView.callHandler(messageControl.closeCallback, null, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });

                    }
                    dialog.dismiss();
                }

                @Override
                public void rightButtonClick(Dialog dialog, View view) {
                    if (messageControl.showConfirmButton) {
                        // confirmCallback's JsonObject is sent as its toString JSON text, or null
                        // when absent; the reply is ignored.
                        webView.callHandler(messageControl.confirmCallback.callBackName, messageControl.confirmCallback.data == null ? null : messageControl.confirmCallback.data.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });

                    }
                    dialog.dismiss();
                }
            });
            // Stored before show so the next message_control call can find and dismiss it.
            alertDialog = builder.build();
            alertDialog.show();
        } else if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Handler names a page can call; configWebView registers only some of them, and the rest are
     * not bound by this view.
     */
    public static final String BRIDGE_TYPE_VIEW_IMAGES = "view_images";
    public static final String BRIDGE_TYPE_TOAST = "toast";
    public static final String BRIDGE_TYPE_MESSAGE_CONTROL = "message_control";
    public static final String BRIDGE_TYPE_MENU_CONTROL = "menu_control";
    public static final String BRIDGE_TYPE_LOGOUT = "logout";
    public static final String BRIDGE_TYPE_LOADING = "loading";
    public static final String BRIDGE_TYPE_KEFU = "kefu";
    public static final String BRIDGE_TYPE_OPEN_PAGE = "OPEN_PAGE";
    public static final String BRIDGE_TYPE_OPEN_DIALOG = "OPEN_DIALOG";
    public static final String BRIDGE_TYPE_OPEN_VIDEO = "open_video";
    public static final String BRIDGE_TYPE_CLOSE_WEBVIEW = "close_webview";
    public static final String BRIDGE_TYPE_NAVIGATE = "navigate";
    public static final String BRIDGE_TYPE_WEBVIEW_CONFIG = "webview_config";
    public static final String BRIDGE_TYPE_DIALOG = "dialog";
    public static final String BRIDGE_TYPE_CUSTOM_EVENT_DATA_STATISTICS_SET_PARAMTERS_AUTO = "custom_event_data_statistics_set_paramters_auto";
    /**
     * Same string as KEY_GOBACK_REFRESH, so the bridge name and the global flag key match.
     */
    public static final String BRIDGE_TYPE_GOBACK_REFRESH = "goback_refresh";
    public static final String BRIDGE_TYPE_REFRESH_TOKEN = "refresh_token";
    public static final String BRIDGE_TYPE_DEVICE = "device";
    public static final String BRIDGE_TYPE_INTERCEPT_WEBVIEW_JUMP = "intercept_webview_jump";

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView() {
        // Pages loaded over HTTPS cannot load HTTP sub-resources.
        webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setTextZoom(100);//字体大小
        // Every load goes to the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true); // 支持缩放
        webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webView.getSettings().setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);

        // Handles bridge messages the page sends without a handler name.
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient());

        // MainPageWebViewClient reports start, finish and error; the web view is hidden while
        // loading and on error, so only the loading or error layout shows then.
        webView.setWebViewClient(new MainPageWebViewClient(webView, new MainPageWebViewClient.WebPageListener() {
            @Override
            public void onStart() {
                rl_loading.setVisibility(View.VISIBLE);
                ll_noData.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                rl_loading.setVisibility(View.GONE);
                ll_noData.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);

                // The title is taken after the view is made visible, from the page that just
                // finished.
                if (onReceivedTitleListener != null) {
                    onReceivedTitleListener.onReceiveTitle(webView.getTitle());
                }
            }

            @Override
            public void onError() {
                rl_loading.setVisibility(View.GONE);
                ll_noData.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
        }));

        // Every handler below follows one rule: the listener sees the call first, and returning
        // true skips the built-in action.
        webView.registerHandler(BRIDGE_TYPE_WEBVIEW_CONFIG, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_WEBVIEW_CONFIG, data, function))
                    return;

                launchWebActivity(data);
            }
        });

        webView.registerHandler(BRIDGE_TYPE_LOGOUT, new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_LOGOUT, data, function))
                    return;

                logout();
            }
        });

        webView.registerHandler(BRIDGE_TYPE_KEFU, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_KEFU, data, function))
                return;

            kefu();
        });

        webView.registerHandler(BRIDGE_TYPE_REFRESH_TOKEN, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_REFRESH_TOKEN, data, function))
                return;

            refreshToken(data);
        });

        webView.registerHandler(BRIDGE_TYPE_OPEN_VIDEO, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_OPEN_VIDEO, data, function))
                return;

            openVideo(data);
        });

        webView.registerHandler(BRIDGE_TYPE_DEVICE, (data, function) -> {
            // This type has no built-in action; only the listener handles it and its return value
            // is ignored.
            if (onHandleBridgeListener != null) {
                onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_DEVICE, data, function);
            }
        });

        webView.registerHandler(BRIDGE_TYPE_LOADING, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_LOADING, data, function))
                return;

            loading(data);
        });

        webView.registerHandler(BRIDGE_TYPE_MESSAGE_CONTROL, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_MESSAGE_CONTROL, data, function))
                return;

            messageControl(data);
        });

        webView.registerHandler(BRIDGE_TYPE_CLOSE_WEBVIEW, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_CLOSE_WEBVIEW, data, function))
                return;

            closeWebView(data);
        });

        webView.registerHandler(BRIDGE_TYPE_GOBACK_REFRESH, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_GOBACK_REFRESH, data, function))
                return;

            goBackRefresh(data);
        });

        webView.registerHandler(BRIDGE_TYPE_INTERCEPT_WEBVIEW_JUMP, (data, function) -> {
            if (onHandleBridgeListener != null && onHandleBridgeListener.onHandleBridge(MyWebView.BRIDGE_TYPE_INTERCEPT_WEBVIEW_JUMP, data, function))
                return;

            interceptWebviewJump(data);
        });

        // Checked after settings and handlers are applied, so a missing owner aborts loadUrl
        // before the URL is loaded.
        if (lifecycleOwner == null)
            throw new IllegalStateException("MyWebView必须设置LifeCycleOwner");
        // Added again on every configWebView; LifecycleRegistry ignores an observer that is
        // already registered, so events are not doubled.
        lifecycleOwner.getLifecycle().addObserver(this);

        // Runs last, so the listener can register extra handlers or replace ones registered above
        // under the same name.
        if (onConfigListener != null)
            onConfigListener.onConfig(webView);
    }

    public void setLifeCycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void setOnHandleBridgeListener(OnHandleBridgeListener onHandleBridgeListener) {
        this.onHandleBridgeListener = onHandleBridgeListener;
    }

    public void setOnConfigListener(OnConfigListener onConfigListener) {
        this.onConfigListener = onConfigListener;
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener onReceivedTitleListener) {
        this.onReceivedTitleListener = onReceivedTitleListener;
    }

    public InterceptWebviewJump getInterceptWebviewJump() {
        return interceptWebviewJump;
    }

    public interface OnHandleBridgeListener {
        /**
         * h5要处理jsbridge的通知管理，通过返回true表示在MyWebView中不处理了，由h5自己处理
         */
        boolean onHandleBridge(String type, String data, CallBackFunction function);
    }

    public interface OnConfigListener {
        /**
         * 配置回调，h5可以注册特有的处理回调，一些不方便在MyWebView中处理JsCallback方法或者是系统方法
         */
        void onConfig(BridgeWebView webView);
    }

    /**
     * Eager process-wide singleton whose entries live until removed or until the process ends;
     * every MyWebView shares it.
     */
    public static class H5GlobalHelper {
        private static final H5GlobalHelper ourInstance = new H5GlobalHelper();
        private HashMap<String, String> map = new HashMap<>();

        public static H5GlobalHelper getInstance() {
            return ourInstance;
        }

        private H5GlobalHelper() {

        }

        public String getGlobal(String key) {
            return map.get(key);
        }

        public void addGlobal(String key, String value) {
            map.put(key, value);
        }

        public void removeGlobal(String key) {
            map.remove(key);
        }
    }

    public static class Device {
        public String channel;
        public boolean connected;
        public String deviceType;
    }

    public static class JsCallback {
        /**
         * callBackName is the JS handler to call; data is sent as its JSON text.
         */
        public String callBackName;
        public JsonObject data;
    }

    /**
     * Booleans default to false when omitted, so a payload without showConfirmButton gives a
     * one-button dialog without a confirm label; closeCallback is only a handler name, while
     * confirmCallback also carries data.
     */
    public static class MessageControl {
        public boolean show;
        public String title;
        public String message;
        public boolean showCancelButton;
        public boolean showConfirmButton;
        public String confirmButtonText;
        public String cancelButtonText;
        public JsCallback confirmCallback;
        public String closeCallback;
        public String confirmTextColor;
    }

    public static class MenuControl {
        public String text;
        public String icon_name;
        public boolean show;
        public ArrayList<ToolbarMenu> menus;
    }

    /**
     * Nests with ToolbarMenu: a config lists menu items, and each item can hold another config and
     * a JsCallback.
     */
    public static class WebViewConfig {
        public String url;
        public String title;
        public boolean statusBarTranslucent;
        public ArrayList<ToolbarMenu> menus;
    }

    public static class ToolbarMenu {
        public String text;
        public String icon_name;
        public WebViewConfig webview_config;
        public JsCallback js_callback;

    }

    public static class WebDialog {
        public String url;
        public int width_rations;
        public int height_rations;
        public boolean show;
    }

    public static class RefreshToken {
        /**
         * The only field refreshToken reads; a payload without it stores a null token.
         */
        public String token;
    }

    /**
     * Unlike the other payload classes this is an inner class; interceptWebviewJump fills it from
     * bridge JSON and the getter exposes the latest one.
     */
    public class InterceptWebviewJump {
        public String type;
        public boolean enable; //true为开启 false为关闭
        public JsCallback callBack;
    }
}
