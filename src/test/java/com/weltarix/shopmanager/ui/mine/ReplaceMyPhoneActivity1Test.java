/*
 * Changes the clerk's login phone from the settings page. A malformed number is refused before any
 * SMS request. A wrong code is refused after the request. The accepted code stores the new number
 * as the saved account and shows it masked on the user-info page and on the page under it.
 */
package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ReplaceMyPhoneActivity1Test {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J59: from the settings' phone row, a bad number and a wrong code are refused; the right code changes the login phone. */
    @Test
    public void changeLoginPhone() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        device.click("设置");
        device.click("手机号");
        assertEquals(device.screen(), ReplaceMyPhoneActivity1.class, device.current().getClass());

        // Ten digits fail the format check, so no code request reaches SMSSDK.
        device.type(R.id.etPhone, "1390000000");
        device.click("获取验证码");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        device.type(R.id.etPhone, "13900000009");
        device.click("获取验证码");
        // The SMSSDK stub records each request as the country code, a space and the phone.
        assertTrue(SMSSDK.requests.contains("86 13900000009"));
        device.type(R.id.etCode, "000000");
        device.click(R.id.tvSubmit);
        // 700 ms leaves time for the code check to fail and for the toast.
        device.run(700);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        device.type(R.id.etCode, "135790");
        device.click(R.id.tvSubmit);
        device.run(500);
        assertEquals(device.screen(), UserInfoActivity.class, device.current().getClass());
        // The page masks the phone, keeping its first three and last four digits.
        assertTrue(device.screen(), device.screen().contains("139****0009"));
        // The saved account becomes the new number, so a later automatic login uses it.
        assertEquals("13900000009", new SettingsHelper(device.app()).getAccount());
        // After going back, the screen under it also shows the new number.
        device.click("返回");
        assertTrue(device.screen(), device.screen().contains("139****0009"));
    }
}
