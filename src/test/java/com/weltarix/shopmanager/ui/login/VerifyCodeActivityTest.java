/*
 * Checks the verification-code screen started directly with a "Phone" extra: it shows that phone,
 * asks the SMSSDK stub for a code on submit, and once the code is typed into the code widget it
 * opens ForgotPwdActivity carrying the code as "VerifyCode".
 */
package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.widget.VerifyCodeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.smssdk.SMSSDK;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Reads the text of a TextView on the top activity.
     */
    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    @Test
    public void enteredCodeOpensTheNewPasswordScreen() {
        // nothing in the app starts this screen: started as the system would, with the extra it reads
        device.start(VerifyCodeActivity.class, new Intent().putExtra("Phone", Session.CLERK));
        assertEquals("请输入13800000002的验证码", text(R.id.tvInfo));
        device.click(R.id.tvSubmit);
        // Reads the shared request list under its lock; the last entry is the country code, a
        // space and the phone.
        synchronized (SMSSDK.requests) {
            assertEquals("86 " + Session.CLERK, SMSSDK.requests.get(SMSSDK.requests.size() - 1));
        }
        ((VerifyCodeView) device.current().findViewById(R.id.verifyCodeView)).getEditText().setText("246810");
        device.run(300);
        assertEquals(device.screen(), ForgotPwdActivity.class, device.current().getClass());
        assertEquals("246810", device.current().getIntent().getStringExtra("VerifyCode"));
        assertEquals("为13800000002设置新密码", text(R.id.tvInfo));
    }
}
