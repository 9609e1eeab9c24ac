/*
 * Drives WebActivity under Robolectric the way the app opens it: each test launches it through
 * WebActivity.launch, builds the started intent into a live activity, and then plays page messages
 * into the JavaScript bridge. It checks the loaded URL, the headers, the dialogs, the started
 * intents and the evaluated JavaScript. The helpers share the activity and myWebView fields, which
 * each open call replaces, so later assertions always look at the latest screen. setUp stores a
 * user with token tk1 and points the first H5 host at h5.example before any screen opens. tearDown
 * copies the saved hosts back, because H5_URLS is a static array that other tests also read.
 */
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
import android.webkit.WebSettings;
import android.widget.TextView;

import com.calvenor.app.R;
import com.calvenor.app.VideoActivity;
import com.calvenor.app.login.view.LoginActivity;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.bus.event.DeviceEvent;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.network.EnvironmentUtils;
import com.calvenor.basemvvm.utils.SPConstantsManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * PAGE already has a query string, so the token has to be appended with '&'; the first test
     * expects PAGE + "&token=tk1".
     */
    private static final String PAGE = "http://h5.example/page?a=1";

    /**
     * The copy is taken when the test object is built, before setUp writes into the static array,
     * so tearDown can restore the values that other tests see.
     */
    private final String[] h5Urls = EnvironmentUtils.H5_URLS.clone();
    private Application app;
    private WebActivity activity;
    private MyWebView myWebView;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PAGE and the later next-page URLs use this host and expect the token; the payment page's
        // host does not match this entry and expects none.
        EnvironmentUtils.H5_URLS[0] = "http://h5.example/";
        // The bean is parsed from JSON like a stored login. Its token tk1 shows up as &token=tk1
        // in loaded URLs and as "Bearer tk1" in the Authorization header.
        UserInfoDataManager.getInstance().pushObjectToShare(
                new Gson().fromJson("{\"access_token\":\"tk1\",\"user\":{}}", UserInfoBean.DataBean.class), SPConstantsManager.USER_INFO_DATA);
    }

    @After
    public void tearDown() {
        // H5_URLS is a static array, so the saved values are copied back into the same array
        // instead of replacing the field.
        System.arraycopy(h5Urls, 0, EnvironmentUtils.H5_URLS, 0, h5Urls.length);
    }

    /** The page is shown with the token and the given title, or with the page's own title. */
    @Test
    public void showsThePageWithTokenAndTitle() {
        open(PAGE, "书单");
        assertEquals(PAGE + "&token=tk1", shadowOf(myWebView.getWebView()).getLastLoadedUrl());
        assertEquals("Bearer tk1", shadowOf(myWebView.getWebView()).getLastAdditionalHttpHeaders().get("Authorization"));
        // Besides the URL and the header, the screen configures the WebView to refuse mixed
        // content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, myWebView.getWebView().getSettings().getMixedContentMode());
        assertEquals("书单", title());

        // An empty title makes the screen fall back to the page's title, which is read only after
        // the page reports it has finished, so pageLoaded runs before the check.
        open(PAGE, "");
        pageLoaded();
        assertEquals(myWebView.getWebView().getTitle(), title());
    }

    /** A page on another host, such as the payment page, gets no token; the payment page gets its referer. */
    @Test
    public void otherHostsGetNoToken() {
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        open(pay, "支付");
        ShadowWebView web = shadowOf(myWebView.getWebView());
        assertEquals(pay, web.getLastLoadedUrl());
        // The map must hold the referer alone: the payment page gets no Authorization header at
        // all.
        assertEquals(Collections.singletonMap("referer", "http://shop.example/"), web.getLastAdditionalHttpHeaders());
    }

    /** Page calls reach refresh_token, open_video, webview_config, kefu, loading, close_webview. */
    @Test
    public void pageCallsReachTheirHandlers() {
        open(PAGE, "t");
        // refresh_token writes tk2 into UserInfoDataManager, and the later webview_config URL
        // expects token=tk2, so the next screen reads the refreshed token.
        fromPage("refresh_token", "{\"token\":\"tk2\"}");
        assertEquals("tk2", UserInfoDataManager.getInstance().getDataBean().getAccess_token());

        fromPage("open_video", "{\"name\":\"小熊\",\"cover_uri\":\"http://cdn.example/c.png\",\"mp4_uri\":\"http://cdn.example/v.mp4\"}");
        // getNextStartedActivity removes the intent it returns, so each call sees only the
        // activity started since the previous call.
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://cdn.example/v.mp4", video.getStringExtra("mp4_uri"));

        fromPage("webview_config", "{\"url\":\"http://h5.example/next\",\"title\":\"下一页\",\"statusBarTranslucent\":true}");
        Intent next = shadowOf(app).getNextStartedActivity();
        // The next page's intent is built into a second activity; with statusBarTranslucent true,
        // its layout has no toolbar.
        WebActivity translucent = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertNull(translucent.findViewById(R.id.toolbar));
        assertEquals("http://h5.example/next?token=tk2",
                shadowOf(((MyWebView) translucent.findViewById(R.id.my_web_view)).getWebView()).getLastLoadedUrl());

        // kefu both shows a dialog and adds a fragment tagged "kefu" to the current screen.
        fromPage("kefu", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("kefu"));

        fromPage("loading", "{\"show\":true,\"text\":\"加载中\"}");
        assertEquals("加载中", ((TextView) activity.getLoadingDialog().findViewById(R.id.tipTextView)).getText().toString());
        assertTrue(activity.getLoadingDialog().isShowing());
        // show:false hides the same loading dialog that the previous message filled with text.
        fromPage("loading", "{\"show\":false}");
        assertFalse(activity.getLoadingDialog().isShowing());

        // close_webview comes last because it finishes the screen that the earlier steps used.
        fromPage("close_webview", "{}");
        assertTrue(activity.isFinishing());
    }

    /** The page's message_control shows the page's dialog; its confirm button calls the page's callback. */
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
        // The callback data travels as a JSON string inside the bridge message, hence the escaped
        // quotes in the expected text.
        assertTrue(js, js.contains("\"handlerName\":\"buy\"") && js.contains("{\\\"id\\\":7}"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Through the bridge, logout clears the user and opens the login screen. */
    @Test
    public void logoutOpensTheLoginScreen() {
        open(PAGE, "t");
        fromPage("logout", null);
        assertNull(UserInfoDataManager.getInstance().getDataBean());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested with a mask because other flags may be set as well.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The device handler answers the page with the last pen state, not connected before any. */
    @Test
    public void deviceAnswersWithTheLastPenState() throws Exception {
        // Sticky events outlive a test, so a DeviceEvent left by another test is removed first;
        // otherwise the first answer would not be {"connected":false}.
        EventBus.getDefault().removeStickyEvent(DeviceEvent.class);
        open(PAGE, "t");
        pageLoaded();
        assertEquals("{\"connected\":false}", askDevice());
        // Once posted sticky, the event is what the next device request answers with, field by
        // field.
        EventBus.getDefault().postSticky(new DeviceEvent("pen", true, "pen"));
        assertEquals("{\"channel\":\"pen\",\"connected\":true,\"deviceType\":\"pen\"}", askDevice());
    }

    /** A goback_refresh from the page on top reloads the page behind once, when it shows again. */
    @Test
    public void gobackRefreshReloadsThePageBehindOnce() {
        ActivityController<WebActivity> pageA = open(PAGE, "A");
        BridgeWebView webA = myWebView.getWebView();
        // A is paused as it would be when B opens on top of it; B's goback_refresh followed by its
        // close should make A reload when A resumes.
        pageA.pause();
        open("http://h5.example/b", "B");
        fromPage("goback_refresh", "{}");
        fromPage("close_webview", "{}");
        assertTrue(activity.isFinishing());
        pageA.resume();
        assertEquals(1, shadowOf(webA).getReloadInvocations());
        // A second pause and resume keeps the count at 1: the reload happens once and is not
        // repeated on later resumes.
        pageA.pause().resume();
        assertEquals(1, shadowOf(webA).getReloadInvocations());
    }

    /** After an enabled intercept_webview_jump, Back calls the page's handler and stays; disabled, Back closes. */
    @Test
    public void interceptedBackCallsThePage() {
        open(PAGE, "t");
        pageLoaded();
        fromPage("intercept_webview_jump", "{\"type\":\"back\",\"enable\":true,\"callBack\":{\"callBackName\":\"onBack\",\"data\":{\"step\":2}}}");
        activity.onBackPressed();
        idle();
        String js = shadowOf(myWebView.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"handlerName\":\"onBack\"") && js.contains("{\\\"step\\\":2}"));
        assertFalse(activity.isFinishing());

        // With enable false the interception is dropped, and Back closes the screen again.
        fromPage("intercept_webview_jump", "{\"type\":\"back\",\"enable\":false}");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // ---- helpers ----

    /** Opens the page the way the app's screens do: WebActivity.launch from an activity, then the started intent. */
    private ActivityController<WebActivity> open(String url, String title) {
        // launch needs an activity to start from; Robolectric records the started intent on the
        // application, and the next line takes it from there.
        WebActivity.launch(Robolectric.setupActivity(Activity.class), url, title);
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        activity = controller.get();
        myWebView = activity.findViewById(R.id.my_web_view);
        return controller;
    }

    /** A message from the page through the bridge's JavaScript interface. */
    private void fromPage(String handlerName, String data) {
        ((BridgeWebView) shadowOf(myWebView.getWebView()).getJavascriptInterface("AndroidBridge")).send(handlerName, data, null);
        // Bridge handlers run on the main looper, so it is idled before any assertion looks at
        // their effects.
        idle();
    }

    /** The page asks for the pen's state and gets the answer in its callback. */
    private String askDevice() throws Exception {
        ((BridgeWebView) shadowOf(myWebView.getWebView()).getJavascriptInterface("AndroidBridge")).send("device", null, "js_cb_1");
        idle();
        String js = shadowOf(myWebView.getWebView()).getLastEvaluatedJavascript();
        // The evaluated JavaScript wraps the JSON message in a call, so the text between the first
        // '(' and the last ')' is parsed as the message; its responseData is the handler's answer.
        JSONObject message = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("js_cb_1", message.getString("responseId"));
        return message.getString("responseData");
    }

    /** The WebView reports the page loaded to its client. */
    private void pageLoaded() {
        BridgeWebView webView = myWebView.getWebView();
        // Robolectric loads no page, so onPageFinished is called by hand on the client that the
        // screen registered, with the current URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
