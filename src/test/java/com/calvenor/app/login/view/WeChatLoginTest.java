/*
 * Tests WeChat login end to end against the BackendServer. The reply WeChat would send is built in
 * authorised and passed straight to WXEntryActivity.onResp. Activities are started through start,
 * which keeps their controllers so tearDown can destroy them all before the server stops. The main
 * test follows a code with no bound user through phone binding, then logs out and checks that the
 * same code now signs in as that user.
 */
package com.calvenor.app.login.view;

import static com.calvenor.app.login.view.LoginActivityTest.savedUser;
import static com.calvenor.app.login.view.LoginActivityTest.startBackend;
import static com.calvenor.app.login.view.LoginActivityTest.toastText;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calvenor.app.MainActivity;
import com.calvenor.app.R;
import com.calvenor.app.wxapi.WXEntryActivity;
import com.calvenor.basemvvm.manager.UserInfoDataManager;
import com.calvenor.stub.BackendServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private static final String INSTALL_WECHAT = "您需要先安装微信，然后再登录使用！";

    private BackendServer server;
    /**
     * Every activity a test starts, in order; tearDown destroys each of them.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        server.shutdown();
    }

    @Test
    public void weChatButtonsWithoutWeChatAskToInstallIt() {
        // No WeChat app is present under Robolectric, so both WeChat buttons end in the same
        // install toast.
        start(LoginActivity.class, null).findViewById(R.id.wechat_login).performClick();
        assertEquals(INSTALL_WECHAT, toastText());
        // Reset so the second toastText cannot pass on the first screen's toast.
        ShadowToast.reset();
        start(WeChatLoginActivity.class, null).findViewById(R.id.button).performClick();
        assertEquals(INSTALL_WECHAT, toastText());
    }

    @Test
    public void unboundCodeGoesThroughPhoneBindingThenTheBoundCodeLogsIn() {
        LoginActivity login = start(LoginActivity.class, null);

        // WeChat's reply with a code no user is bound to: the login screen opens phone binding.
        WXEntryActivity entry = reply(authorised("wx-code-1"));
        // The entry screen finishes once the server has answered for the code.
        waitUntil(entry::isFinishing);
        // The binding screen is started from the waiting login activity, so its intent is read
        // from login's shadow and not from entry's.
        Intent binding = shadowOf(login).getNextStartedActivity();
        assertEquals(BindingPhoneNumberActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals("wx-code-1", binding.getStringExtra("code"));
        assertNull(savedUser());

        // Built from the captured intent, so the screen has the WeChat code it must bind.
        BindingPhoneNumberActivity bind = start(BindingPhoneNumberActivity.class, binding);
        String phone = "13900139000";
        ((EditText) bind.findViewById(R.id.edit_phone)).setText(phone);
        bind.findViewById(R.id.rl_code).performClick();
        // The code button is disabled once a code is requested.
        assertFalse(bind.findViewById(R.id.rl_code).isEnabled());
        waitUntil(() -> server.smsCodeFor(phone) != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.smsCodeFor(phone));
        bind.findViewById(R.id.button).performClick();
        waitUntil(bind::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        String boundUid = savedUser().getUid();
        // A finished binding also finishes the login screen that started it.
        assertTrue(login.isFinishing());

        // Logged out, the same WeChat code now logs straight in as the bound user.
        UserInfoDataManager.getInstance().logout();
        // A new login screen, since the first one has finished.
        login = start(LoginActivity.class, null);
        entry = reply(authorised("wx-code-1"));
        waitUntil(entry::isFinishing);
        // With the code now bound, the entry screen itself opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(savedUser());
        assertEquals(boundUid, savedUser().getUid());
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelledReplyJustCloses() {
        start(LoginActivity.class, null);
        SendAuth.Resp resp = authorised("wx-code-2");
        // A valid code with the cancel error code: the code must be ignored.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = reply(resp);
        // Checked at once without waitUntil: a cancelled reply closes the screen without a server
        // round trip.
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertNull(savedUser());
    }

    private static SendAuth.Resp authorised(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // ERR_OK with a code is the reply the success paths expect; tests change errCode to get
        // other cases.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return resp;
    }

    /** WeChat opens WXEntryActivity and the SDK hands it the reply through onResp. */
    private WXEntryActivity reply(BaseResp resp) {
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        // onResp is called directly, as the WeChat SDK would call it.
        entry.onResp(resp);
        return entry;
    }

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // A null intent builds the activity with its default intent.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }
}
