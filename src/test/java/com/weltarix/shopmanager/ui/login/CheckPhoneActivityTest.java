/*
 * Tests the phone check screen reached through the forgotten password link on login. The empty and
 * malformed numbers are each reported by a toast, and a valid number opens the new-password
 * screen, which names that number in full.
 */
package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class CheckPhoneActivityTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private String text(int id) {
        // Reads a TextView on whichever activity is in front.
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    @Test
    public void phoneIsCheckedThenTheNewPasswordScreenOpens() {
        Session.toLogin(device);
        device.click(R.id.tvForgot);
        assertEquals(device.screen(), CheckPhoneActivity.class, device.current().getClass());
        assertEquals("忘记密码", text(R.id.tvTitle));
        device.click(R.id.tvNext);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etInput, "1380000000");
        // The run between typing and tapping lets the typed text settle before the check.
        device.run(800);
        device.click(R.id.tvNext);
        // A 10-digit number is refused as malformed, not as empty.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etInput, Session.CLERK);
        device.run(800);
        device.click(R.id.tvNext);
        assertEquals(device.screen(), ForgotPwdActivity.class, device.current().getClass());
        // On this screen the number is shown in full, unlike the masked form on the result screen.
        assertEquals("为13800000002设置新密码", text(R.id.tvInfo));
    }
}
