/*
 * Tests of the new-password screen reached from login through the phone check. They cover the code
 * request and its countdown, the order in which input errors are reported, and a successful reset
 * that ends in a login with the new password. open() walks from login to this screen with the
 * clerk's phone, and submit() waits before and after tapping submit so the typed text and the
 * reply are both handled.
 */
package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    /** From login, "忘记密码？" and the clerk's phone. */
    private void open() {
        Session.toLogin(device);
        device.click(R.id.tvForgot);
        device.type(R.id.etInput, Session.CLERK);
        device.click(R.id.tvNext);
        // Each test starts from the new-password screen, so a wrong screen fails at this point
        // with the screen text as the message.
        assertEquals(device.screen(), ForgotPwdActivity.class, device.current().getClass());
    }

    private void submit() {
        // The run before the tap lets the typed text settle, and the run after it lets the reply
        // arrive.
        device.run(800);
        device.click(R.id.tvSubmit);
        device.run(300);
    }

    @Test
    public void codeRequestStartsTheCountdown() {
        open();
        assertEquals("设置新密码", text(R.id.tvTitle));
        device.click(R.id.tvVerifyCode);
        // The request list is read while holding its monitor; its last entry is the newest
        // request, written as country code, a space and the number.
        synchronized (SMSSDK.requests) {
            assertEquals("86 " + Session.CLERK, SMSSDK.requests.get(SMSSDK.requests.size() - 1));
        }
        device.run(1000);
        // After one second the countdown reads 59 or 58 seconds, and both are accepted so that the
        // timing of the tick does not matter.
        assertTrue(text(R.id.tvVerifyCode), text(R.id.tvVerifyCode).matches("已发送\\(5[89]s\\)"));
    }

    @Test
    public void inputIsCheckedInOrderAndAWrongCodeRefused() {
        open();
        submit();
        // Errors come one at a time in this order: no new password, no confirmation, a mismatch,
        // no code and then a wrong code. Each step fixes the previous error.
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etPwd, "new123");
        submit();
        assertEquals("请输入确认密码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etPwd2, "new124");
        submit();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etPwd2, "new123");
        submit();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etCode, "000000");
        submit();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the user on this screen.
        assertEquals(device.screen(), ForgotPwdActivity.class, device.current().getClass());
    }

    @Test
    public void newPasswordIsSetAndLogsIn() {
        open();
        device.click(R.id.tvVerifyCode);
        device.type(R.id.etPwd, "new123");
        device.type(R.id.etPwd2, "new123");
        // In this setup the code is accepted once it has been requested, and that request is made
        // above.
        device.type(R.id.etCode, "246810");
        submit();
        assertEquals(device.screen(), ResultToLoginActivity.class, device.current().getClass());
        // The result screen shows the account masked, unlike the check screen.
        assertEquals("手机号138****0002已修改新密码", text(R.id.tvInfo));
        device.click(R.id.tvSubmit);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        device.type(R.id.etUserName, Session.CLERK);
        device.type(R.id.etPassword, "new123");
        device.click(R.id.tvLogin);
        // The login goes through the server, so the run gives it time to reach the main screen.
        device.run(1500);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }
}
