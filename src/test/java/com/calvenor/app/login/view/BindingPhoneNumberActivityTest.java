/*
 * Tests the input checks of the phone binding screen. setUp starts the BackendServer through
 * LoginActivityTest.startBackend, which also logs any user out, and builds the activity with a
 * "code" extra. tearDown destroys the activity before shutting the server down. Local checks give
 * their toast at once; the server's refusal of a wrong SMS code arrives asynchronously and is
 * polled with waitUntil.
 */
package com.calvenor.app.login.view;

import static com.calvenor.app.login.view.LoginActivityTest.savedUser;
import static com.calvenor.app.login.view.LoginActivityTest.startBackend;
import static com.calvenor.app.login.view.LoginActivityTest.toastText;
import static com.calvenor.app.login.view.LoginActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calvenor.app.R;
import com.calvenor.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindingPhoneNumberActivityTest {
    private static final String PHONE = "13700137000";

    private BackendServer server;
    private ActivityController<BindingPhoneNumberActivity> controller;
    private BindingPhoneNumberActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        // The activity reads its WeChat code from the "code" extra.
        Intent intent = new Intent().putExtra("code", "wx-code-3");
        controller = Robolectric.buildActivity(BindingPhoneNumberActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void emptyAndInvalidFieldsAreRefused() {
        activity.findViewById(R.id.button).performClick();
        assertEquals("请输入手机号码！", toastText());
        // Ten digits, one fewer than the valid number, is refused as an invalid phone number.
        type(R.id.edit_phone, "1380013800");
        activity.findViewById(R.id.button).performClick();
        assertEquals("请输入正确的手机号码！", toastText());
        // Clears the earlier toast so the next toastText can only read the one from the code
        // button.
        ShadowToast.reset();
        activity.findViewById(R.id.rl_code).performClick();
        assertEquals("请输入正确的手机号码！", toastText());
        // The code button stays enabled after a refused number, so no code request or countdown
        // started.
        assertTrue(activity.findViewById(R.id.rl_code).isEnabled());
        type(R.id.edit_phone, PHONE);
        activity.findViewById(R.id.button).performClick();
        assertEquals("请输入验证码！", toastText());

        // A wrong SMS code: the server's refusal is shown and nobody is logged in.
        type(R.id.et_code, "0000");
        activity.findViewById(R.id.button).performClick();
        // The server answer comes back through other threads, so it is polled rather than checked
        // right after the click.
        waitUntil(() -> "验证码错误".equals(toastText()));
        assertFalse(activity.isFinishing());
        // A refused binding saves no user.
        assertNull(savedUser());
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
