/*
 * Tests of the login screen. They cover a clerk's login and the stored account, the errors for
 * empty fields and a wrong password, the fixed password that opens no address dialog in a release
 * build, and the agreement and privacy links. The link pages each load into a WebView held in a
 * container, and its last loaded address is read through the Robolectric shadow.
 */
package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.ui.mine.WebActivity;
import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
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

    @Test
    public void clerkLogsInToMain() {
        Session.login(device, Session.CLERK);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        // The logged-in account is read back from the saved settings.
        assertEquals(Session.CLERK, new SettingsHelper(device.app()).getAccount());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreReported() {
        Session.toLogin(device);
        device.click(R.id.tvLogin);
        // The phone number is checked first, so an empty form reports the missing number.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etUserName, Session.CLERK);
        device.run(800);
        device.click(R.id.tvLogin);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etPassword, "clerk124");
        device.run(800);
        device.click(R.id.tvLogin);
        device.run(800);
        // A wrong password keeps the user on the login screen, with an error toast.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
    }

    /** In a release build the fixed password with no user name opens no address dialog: the phone number is asked for. */
    @Test
    public void fixedPasswordOpensNoAddressDialog() {
        Session.toLogin(device);
        device.type(R.id.etPassword, "YOUR_DEBUG_PASSWORD");
        device.click(R.id.tvLogin);
        // No address dialog appears; the empty user name is reported instead.
        assertFalse(device.screen(), device.screen().contains("配置网址"));
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // The stored server address is left as the fake server's base address.
        assertEquals(device.server.baseUrl(), new SettingsHelper(device.app()).getIP());
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() {
        Session.toLogin(device);
        device.click(R.id.tvAgreement);
        assertEquals(device.screen(), WebActivity.class, device.current().getClass());
        assertEquals("用户协议", text(R.id.tvTitle));
        // The web page is the first child of the container, which is where its WebView is
        // expected.
        WebView web = (WebView) ((FrameLayout) device.current().findViewById(R.id.flContainer)).getChildAt(0);
        assertEquals("http://www.storeapp.example/user.html", shadowOf(web).getLastLoadedUrl());
        // Goes back to login before opening the second link.
        device.click(R.id.rlBack);
        device.click(R.id.tvPrivacy);
        assertEquals("隐私政策", text(R.id.tvTitle));
        web = (WebView) ((FrameLayout) device.current().findViewById(R.id.flContainer)).getChildAt(0);
        assertEquals("http://www.storeapp.example/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
