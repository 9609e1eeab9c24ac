/*
 * Checks the OkHttp interceptors behind NetWorkClientManager against a MockWebServer. The header
 * interceptor adds Accept and a Bearer token from the stored user, a token in a response's
 * Authorization header is saved, and switchEnvironment moves requests to another host. setUp
 * points HOSTS2[0] at the server and switches to environment 0 so the manager uses it, and logs
 * out so every test starts with no token. tearDown logs out again, restores the static host array
 * in place and switches back. call() is the shared path: it queues one OK answer, makes one
 * ApiService request and returns what the server received.
 */
package com.calvenor.basemvvm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.blankj.utilcode.util.SPUtils;
import com.calvenor.app.api.ApiService;
import com.calvenor.basemvvm.bean.UserInfoBean;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.basemvvm.utils.SPConstantsManager;

import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The token header, the token refresh and the environment switch, on requests made through ApiService. */
@RunWith(RobolectricTestRunner.class)
public class InterceptorsTest {
    /**
     * A success body with code 0, so the Rx chain completes and blockingFirst returns instead of
     * failing.
     */
    private static final String OK = "{\"code\":0,\"message\":\"success\",\"data\":{}}";

    private final MockWebServer server = new MockWebServer();
    private final String[] hosts = EnvironmentUtils.HOSTS2.clone();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The host is written before switchEnvironment so that the switch picks up the server's
        // address.
        EnvironmentUtils.HOSTS2[0] = server.url("/").toString();
        EnvironmentUtils.switchEnvironment(0);
        UserInfoDataManager.getInstance().logout();
    }

    @After
    public void tearDown() throws Exception {
        UserInfoDataManager.getInstance().logout();
        server.shutdown();
        System.arraycopy(hosts, 0, EnvironmentUtils.HOSTS2, 0, hosts.length);
        EnvironmentUtils.switchEnvironment(0);
    }

    @Test
    public void bearerTokenIsAddedOnlyWhenTheRequestHasNone() throws Exception {
        // After the logout in setUp no token is stored, so no Authorization header is added.
        assertNull(call().getHeader("Authorization"));

        saveUser("t1");
        RecordedRequest request = call();
        assertEquals("Bearer t1", request.getHeader("Authorization"));
        // HEAD_ACCEPTS is indexed by environment; this is index 0, the environment setUp selected.
        assertEquals(EnvironmentUtils.HEAD_ACCEPTS[0], request.getHeader("Accept"));

        server.enqueue(new MockResponse().setBody(OK));
        // A bare client with only the header interceptor, so the request's own Authorization must
        // come through as one value, "Bearer own", with no second header added.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RequestHeaderInterceptor()).build();
        client.newCall(new Request.Builder().url(server.url("api/login/sms-code"))
                .header("Authorization", "Bearer own").build()).execute().close();
        assertEquals(Collections.singletonList("Bearer own"), server.takeRequest().getHeaders().values("Authorization"));
    }

    @Test
    public void tokenRefreshedByTheResponseIsStoredAndSentNext() throws Exception {
        saveUser("old");
        // The response's "Bearer fresh" is stored without the prefix, as "fresh", and the next
        // request sends it with the prefix again.
        server.enqueue(new MockResponse().setHeader("Authorization", "Bearer fresh").setBody(OK));
        NetWorkClientManager.getInstance().create(ApiService.class).verifyCode("13800000000").blockingFirst();
        // The recorded request is taken off the server so that call() below reads its own request
        // and not this one.
        server.takeRequest();

        UserInfoBean.DataBean stored = (UserInfoBean.DataBean) UserInfoDataManager.getInstance()
                .getObjectFromShare(SPConstantsManager.USER_INFO_DATA);
        assertEquals("fresh", stored.getAccess_token());
        assertEquals("Bearer fresh", call().getHeader("Authorization"));
    }

    @Test
    public void switchEnvironmentMovesTheNextRequestToTheNewHost() throws Exception {
        MockWebServer other = new MockWebServer();
        other.start();
        try {
            // This first request lands on server, which is why server's count is still exactly 1
            // after the request made in environment 1.
            call();
            EnvironmentUtils.HOSTS2[1] = other.url("/").toString();
            EnvironmentUtils.switchEnvironment(1);
            other.enqueue(new MockResponse().setBody(OK));
            NetWorkClientManager.getInstance().create(ApiService.class).verifyCode("13800000000").blockingFirst();
            // After the switch, the Accept header also follows the environment index, here
            // HEAD_ACCEPTS[1].
            assertEquals(EnvironmentUtils.HEAD_ACCEPTS[1], other.takeRequest().getHeader("Accept"));
            assertEquals(1, server.getRequestCount());
        } finally {
            // other is shut down even when an assertion fails.
            other.shutdown();
        }
    }

    /** A login's SMS code and a body without a media type are sent, and no body reaches the log. */
    @Test
    public void requestBodiesAreSentButNotLogged() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        NetWorkClientManager.getInstance().create(ApiService.class).phoneLogin("13800000000", "975310").blockingFirst();
        // The login fields are sent form-encoded in the body.
        assertEquals("phone=13800000000&sms_code=975310", server.takeRequest().getBody().readUtf8());

        server.enqueue(new MockResponse().setBody(OK));
        new OkHttpClient.Builder().addInterceptor(new RequestHeaderInterceptor()).build().newCall(new Request.Builder()
                .url(server.url("api/login/sms-code")).post(RequestBody.create(null, "untyped")).build()).execute().close();
        assertEquals("untyped", server.takeRequest().getBody().readUtf8());
        // ShadowLog collects every android.util.Log call made during the test; no message may
        // contain the SMS code or the untyped body.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("975310") || item.msg.contains("untyped"));
        }
    }

    /** A fresh install, with no environment stored, and an environment name without a host both use the current host. */
    @Test
    public void environmentWithoutAHostKeepsTheCurrentOne() throws Exception {
        // Removing the stored index is how a fresh install looks to EnvironmentUtils; host 0 is
        // expected.
        SPUtils.getInstance().remove(EnvironmentUtils.CURRENT_ENVIRONMENT_INDEX);
        assertEquals(EnvironmentUtils.HOSTS2[0], EnvironmentUtils.getCurrentHost2());
        // Switching to the last environment name is expected to leave the index at 0 and the host
        // unchanged; the call() after it shows that requests still reach the server.
        EnvironmentUtils.switchEnvironment(EnvironmentUtils.ENVIRONMENTS_NAME.length - 1);
        assertEquals(0, EnvironmentUtils.getCurrentEnvironmentIndex());
        assertEquals(EnvironmentUtils.HOSTS2[0], EnvironmentUtils.getCurrentHost2());
        call();
    }

    private static void saveUser(String token) {
        UserInfoBean.DataBean user = new UserInfoBean.DataBean();
        user.setAccess_token(token);
        // The user is stored under the same key the tests read back with getObjectFromShare.
        UserInfoDataManager.getInstance().pushObjectToShare(user, SPConstantsManager.USER_INFO_DATA);
    }

    /** Makes one ApiService request to the server and returns what it received. */
    private RecordedRequest call() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        NetWorkClientManager.getInstance().create(ApiService.class).verifyCode("13800000000").blockingFirst();
        return server.takeRequest();
    }
}
