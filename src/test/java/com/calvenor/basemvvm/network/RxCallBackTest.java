/*
 * Checks how RxCallBack and CallBack turn transport errors, HTTP statuses and business error codes
 * into fail calls, toasts and a logout event. Each request goes through ApiService to a
 * MockWebServer, is composed with RxUtil.rxSchedulerHelper and subscribed with an Outcome, and
 * waitUntil polls until success or fail sets done, because the answer arrives asynchronously. The
 * test registers itself on EventBus, so logout events and fail calls land in one events list whose
 * order can be asserted. setUp builds a live activity before anything else, and tearDown restores
 * the static host array.
 */
package com.calvenor.basemvvm.network;

import static com.calvenor.app.login.view.LoginActivityTest.toastText;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.calvenor.app.api.ApiService;
import com.calvenor.app.bean.ResultBean;
import com.calvenor.basemvvm.bus.event.LogoutEvent;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import retrofit2.Call;
import retrofit2.http.GET;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** RxCallBack's failure classes and business codes, on requests made through ApiService. */
@RunWith(RobolectricTestRunner.class)
public class RxCallBackTest {
    /**
     * Several failure classes (bad JSON, HTTP errors, no network) end with this same message.
     */
    private static final String DEFAULT_MSG = "网络连接异常,请检查网络!";

    private final MockWebServer server = new MockWebServer();
    private final String[] hosts = EnvironmentUtils.HOSTS2.clone();
    /**
     * Written by Outcome.fail, by onLogout and by the CallBack in
     * callBackFailsOnAnHttpErrorStatus, so the order of "fail" and "logout" can be checked.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<Activity> activity;

    /** The subscriber as the screens write it: records what fail/success receive. */
    private class Outcome extends RxCallBack<ResultBean> {
        int code;
        String msg;
        boolean done;

        Outcome() {
            // Each Outcome gets its own CompositeDisposable.
            super(new CompositeDisposable());
        }

        @Override
        public void success(ResultBean resultBean) {
            done = true;
        }

        @Override
        public void fail(int errorCode, String errorMsg) {
            code = errorCode;
            msg = errorMsg;
            done = true;
            // Besides recording the values, fail appends to events, so its place relative to a
            // logout can be seen.
            events.add("fail");
        }
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        events.add("logout");
    }

    @Before
    public void setUp() throws Exception {
        // RxCallBack checks the network on the top activity.
        activity = Robolectric.buildActivity(Activity.class).setup();
        server.start();
        point(server.url("/").toString());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        activity.destroy();
        server.shutdown();
        System.arraycopy(hosts, 0, EnvironmentUtils.HOSTS2, 0, hosts.length);
        EnvironmentUtils.switchEnvironment(0);
    }

    @Test
    public void streamErrorsAreClassifiedWithTheirMessages() throws Exception {
        // A string where a number is expected still parses as JSON and gives 1001; the truncated
        // body after it gives 1000, and a 404 gives 1003, both with the default message.
        server.enqueue(new MockResponse().setBody("{\"code\":\"x\"}"));
        assertFailure(request(), 1001, "数据解析异常，请联系我们客服");
        server.enqueue(new MockResponse().setBody("{\"code\":"));
        assertFailure(request(), 1000, DEFAULT_MSG);
        server.enqueue(new MockResponse().setResponseCode(404));
        assertFailure(request(), 1003, DEFAULT_MSG);
        // The default 10 s read timeout is not waited for: the error itself is fed in.
        assertFailure(subscribe(Flowable.error(new SocketTimeoutException())), 1002, "请求网络超时");
        server.shutdown();
        // With the server shut down, the connection is refused: 1002 with its own message. The
        // .invalid host after it cannot resolve: still 1002, but a different message.
        assertFailure(request(), 1002, "连接失败，请联系我们客服");
        point("http://nohost.invalid/");
        assertFailure(request(), 1002, "网络不可用");

        ConnectivityManager cm = (ConnectivityManager) activity.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is 1003 and the default message, whatever host is
        // configured.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFailure(request(), 1003, DEFAULT_MSG);
    }

    /** A Call answered with an HTTP error status ends in CallBack's fail. */
    @Test
    public void callBackFailsOnAnHttpErrorStatus() {
        server.enqueue(new MockResponse().setResponseCode(500));
        NetWorkClientManager.getInstance().create(CallApi.class).get().enqueue(new CallBack<ResultBean>() {
            @Override
            public void success(ResultBean baseData) {
                events.add("success");
            }

            @Override
            public void fail(int code, String errorMsg) {
                events.add("fail " + errorMsg);
            }
        });
        // enqueue answers asynchronously, so the test polls until a callback has written to
        // events.
        waitUntil(() -> !events.isEmpty());
        assertEquals(List.of("fail " + DEFAULT_MSG), events);
    }

    interface CallApi {
        @GET("api/user/userinfo")
        Call<Result<ResultBean>> get();
    }

    @Test
    public void businessCodeShowsByItsLevelAndF00002LogsOut() throws Exception {
        // A six-character error_code is read as hex and passed to fail: "a00202" becomes 0xa00202
        // (10486274), and this one is toasted.
        assertFailure(business(1, "a00202", "手机号格式错误"), 0xa00202, "手机号格式错误");
        // Level 1 (popup) and other levels (ignore) show no toast; neither does a code that is not
        // six characters, whose raw code reaches fail.
        assertNoToast(business(1, "a00201", "弹窗"), 0xa00201, "弹窗");
        assertNoToast(business(1, "a00203", "忽略"), 0xa00203, "忽略");
        // The five-character "a0020" is not converted, so fail receives the raw code 7.
        assertNoToast(business(7, "a0020", "短码"), 7, "短码");
        assertFalse(events.contains("logout"));

        // events is cleared so that only the f00002 request's entries are compared.
        events.clear();
        assertFailure(business(1, "f00002", "登录已失效，请重新登录"), 0xf00002, "登录已失效，请重新登录");
        // fail runs first, then the LogoutEvent arrives.
        assertEquals(List.of("fail", "logout"), events);
    }

    private Outcome business(int code, String errorCode, String message) {
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"error_code\":\"" + errorCode
                + "\",\"message\":\"" + message + "\"}"));
        return request();
    }

    private Outcome request() {
        return subscribe(NetWorkClientManager.getInstance().create(ApiService.class).verifyCode("13800000000"));
    }

    private Outcome subscribe(Flowable<Result<ResultBean>> flowable) {
        // Toasts are reset before each request, so toastText and assertNoToast see only this
        // request's toast.
        ShadowToast.reset();
        Outcome outcome = new Outcome();
        // The same scheduler composition the screens use; the subscription is made on the test
        // thread and the result is awaited by polling.
        flowable.compose(RxUtil.rxSchedulerHelper()).subscribe(outcome);
        waitUntil(() -> outcome.done);
        return outcome;
    }

    /** fail got this code and message, and the message was toasted. */
    private static void assertFailure(Outcome outcome, int code, String msg) {
        assertEquals(code, outcome.code);
        assertEquals(msg, outcome.msg);
        assertEquals(msg, toastText());
    }

    private static void assertNoToast(Outcome outcome, int code, String msg) {
        assertEquals(code, outcome.code);
        assertEquals(msg, outcome.msg);
        assertNull(ShadowToast.getLatestToast());
    }

    private static void point(String host) {
        // The host is set before switching, so the switch makes the manager use it.
        EnvironmentUtils.HOSTS2[0] = host;
        EnvironmentUtils.switchEnvironment(0);
    }
}
