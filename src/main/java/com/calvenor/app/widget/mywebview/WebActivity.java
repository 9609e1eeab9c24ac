/*
 * Hosts a MyWebView page in its own activity. The launch methods pack url, title and the
 * translucent flag into intent extras. initContentView reads the flag to choose the layout, and
 * initData reads all three to set up the bars, the title and the bridge before loading url. The
 * bridge answers the page's device query with the latest sticky DeviceEvent as JSON. Back presses
 * go first to a page-registered handler, then to the page history, then to closing the activity.
 */
package com.calvenor.app.widget.mywebview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.calvenor.app.R;
import com.calvenor.app.model.WebModel;
import com.calvenor.basemvvm.base.BRBaseActivity;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

/**
 * 显示H5页面；statusBarTranslucent时页面铺到状态栏下，没有标题栏
 */
public class WebActivity extends BRBaseActivity<ViewDataBinding, WebModel> {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_STATUS_BAR_TRANSLUCENT = "statusBarTranslucent";

    private MyWebView myWebView;

    /**
     * @param webViewConfig the WebViewConfig JSON the page sends with webview_config
     */
    public static void launch(Context context, String webViewConfig) {
        // webViewConfig must be a non-empty JSON object, since config is used without a null
        // check.
        MyWebView.WebViewConfig config = new Gson().fromJson(webViewConfig, MyWebView.WebViewConfig.class);
        launch(context, config.url, config.title, config.statusBarTranslucent);
    }

    public static void launch(Context context, String url, String title) {
        launch(context, url, title, false);
    }

    /**
     * An empty title shows the page's own title.
     */
    public static void launch(Context context, String url, String title, boolean statusBarTranslucent) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_STATUS_BAR_TRANSLUCENT, statusBarTranslucent);
        context.startActivity(intent);
    }

    private boolean isStatusBarTranslucent() {
        // Read from the intent each time, so the layout choice and the bar setup in initData
        // always agree; a missing extra means false.
        return getIntent().getBooleanExtra(EXTRA_STATUS_BAR_TRANSLUCENT, false);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return isStatusBarTranslucent() ? R.layout.activity_web_translucent : R.layout.activity_web;
    }

    @Override
    public int initVariableId() {
        return 9;
    }

    @Override
    public void initData() {
        myWebView = findViewById(R.id.my_web_view);
        if (isStatusBarTranslucent()) {
            // Translucent mode sets up no toolbar or title view; the page draws under a
            // transparent status bar with dark icons.
            ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true, 0.2f).init();
        } else {
            // toolbar and txt_title are looked up only in this branch, so only activity_web must
            // contain them.
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(view -> finish());
            TextView txtTitle = findViewById(R.id.txt_title);
            String title = getIntent().getStringExtra(EXTRA_TITLE);
            if (TextUtils.isEmpty(title)) {
                myWebView.setOnReceivedTitleListener(txtTitle::setText);
            } else {
                txtTitle.setText(title);
            }
        }
        myWebView.setOnHandleBridgeListener((type, data, function) -> {
            // Returning false reports the call as not handled here; only the device query returns
            // true.
            if (!MyWebView.BRIDGE_TYPE_DEVICE.equals(type)) {
                return false;
            }
            // The last pen state; not connected while none was posted.
            DeviceEvent event = EventBus.getDefault().getStickyEvent(DeviceEvent.class);
            MyWebView.Device device = new MyWebView.Device();
            if (event != null) {
                device.deviceType = event.deviceType;
                device.connected = event.connected;
                device.channel = event.channel;
            }
            // The reply goes back through the page's callback as JSON with the fields deviceType,
            // connected and channel.
            function.onCallBack(new Gson().toJson(device));
            return true;
        });
        // Set before loadUrl, so the view has its owner when the page starts loading.
        myWebView.setLifeCycleOwner(this);
        myWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        MyWebView.InterceptWebviewJump intercept = myWebView.getInterceptWebviewJump();
        // intercept is fetched at each back press, so the page can change it between presses;
        // while it is enabled, a back press neither goes back in history nor closes the activity.
        if (intercept != null && intercept.enable) {
            // The page handles the back itself.
            myWebView.getWebView().callHandler(intercept.callBack.callBackName, intercept.callBack.data == null ? null : intercept.callBack.data.toString(), data -> {

            });
        } else if (myWebView.canGoBack()) {
            // Web history comes before closing: the activity finishes only once the page cannot go
            // back.
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void backOkey() {

    }
}
