package com.calvenor.app.widget.mywebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calvenor.app.R;
import com.calvenor.app.VideoActivity;
import com.calvenor.app.login.view.LoginActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String PAGE = "http://h5.example/page?a=1";

    private Application app;
    private WebActivity activity;
    private MyWebView myWebView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        UserInfoDataManager.getInstance().pushObjectToShare(
                new Gson().fromJson("{\"access_token\":\"tk1\",\"user\":{}}", UserInfoBean.DataBean.class), SPConstantsManager.USER_INFO_DATA);
    }

    /** Job 10: the page is shown with the token and the given title, or with the page's own title. */
    @Test
    public void showsThePageWithTokenAndTitle() {
        open(PAGE, "书单");
        assertEquals(PAGE + "&token=tk1", shadowOf(myWebView.getWebView()).getLastLoadedUrl());
        assertEquals("书单", title());

        open(PAGE, "");
        pageLoaded();
        assertEquals(myWebView.getWebView().getTitle(), title());
    }

    /** Job 10: page calls reach refresh_token, open_video, webview_config, kefu, goback_refresh, intercept_webview_jump, loading, close_webview. */
    @Test
    public void pageCallsReachTheirHandlers() {
        open(PAGE, "t");
        fromPage("refresh_token", "{\"token\":\"tk2\"}");
        assertEquals("tk2", UserInfoDataManager.getInstance().getDataBean().getAccess_token());

        fromPage("open_video", "{\"name\":\"小熊\",\"cover_uri\":\"http://cdn.example/c.png\",\"mp4_uri\":\"http://cdn.example/v.mp4\"}");
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://cdn.example/v.mp4", video.getStringExtra("mp4_uri"));

        fromPage("webview_config", "{\"url\":\"http://h5.example/next\",\"title\":\"下一页\",\"statusBarTranslucent\":true}");
        Intent next = shadowOf(app).getNextStartedActivity();
        WebActivity translucent = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertNull(translucent.findViewById(R.id.toolbar));
        assertEquals("http://h5.example/next?token=tk2",
                shadowOf(((MyWebView) translucent.findViewById(R.id.my_web_view)).getWebView()).getLastLoadedUrl());

        fromPage("kefu", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("kefu"));

        fromPage("goback_refresh", "{}");
        assertEquals("goback_refresh", MyWebView.H5GlobalHelper.getInstance().getGlobal("goback_refresh"));

        fromPage("intercept_webview_jump", "{\"type\":\"back\",\"enable\":true}");
        assertTrue(myWebView.getInterceptWebviewJump().enable);

        fromPage("loading", "{\"show\":true,\"text\":\"加载中\"}");
        assertEquals("加载中", ((TextView) activity.getLoadingDialog().findViewById(R.id.tipTextView)).getText().toString());
        assertTrue(activity.getLoadingDialog().isShowing());
        fromPage("loading", "{\"show\":false}");
        assertFalse(activity.getLoadingDialog().isShowing());

        fromPage("close_webview", "{}");
        assertTrue(activity.isFinishing());
    }

    /** Job 10: message_control shows the page's dialog; its confirm button calls the page's callback. */
    @Test
    public void messageControlConfirmCallsThePage() {
        open(PAGE, "t");
        pageLoaded();
        fromPage("message_control", "{\"show\":true,\"message\":\"确定购买？\",\"showConfirmButton\":true,\"confirmButtonText\":\"购买\","
                + "\"confirmCallback\":{\"callBackName\":\"buy\",\"data\":{\"id\":7}}}");
        assertEquals("确定购买？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        idle();
        String js = shadowOf(myWebView.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"handlerName\":\"buy\"") && js.contains("{\\\"id\\\":7}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 13 through the bridge: logout clears the user and opens the login screen. */
    @Test
    public void logoutOpensTheLoginScreen() {
        open(PAGE, "t");
        fromPage("logout", null);
        assertNull(UserInfoDataManager.getInstance().getDataBean());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Job 10: device goes to the page owner's listener; a listener answering true takes a call over from MyWebView. */
    @Test
    public void bridgeListenerGetsDeviceAndCanTakeOverACall() {
        open(PAGE, "t");
        List<String> seen = new ArrayList<>();
        myWebView.setOnHandleBridgeListener((type, data, function) -> seen.add(type + " " + data) && type.equals("close_webview"));
        fromPage("device", "{\"channel\":\"pen\"}");
        fromPage("close_webview", "{}");
        assertEquals("[device {\"channel\":\"pen\"}, close_webview {}]", seen.toString());
        assertFalse(activity.isFinishing());
    }

    // ---- helpers ----

    /** Opens the page the way the app's screens do: WebActivity.launch from an activity, then the started intent. */
    private void open(String url, String title) {
        WebActivity.launch(Robolectric.setupActivity(Activity.class), url, title);
        activity = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        myWebView = activity.findViewById(R.id.my_web_view);
    }

    /** A message from the page through the bridge's JavaScript interface. */
    private void fromPage(String handlerName, String data) {
        ((BridgeWebView) shadowOf(myWebView.getWebView()).getJavascriptInterface("AndroidBridge")).send(handlerName, data, null);
        idle();
    }

    /** The WebView reports the page loaded to its client. */
    private void pageLoaded() {
        BridgeWebView webView = myWebView.getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
