package com.weltarix.shopmanager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J4: with the server unreachable, the app asks a second host whether the network is up and says which failed. */
    @Test
    public void unreachableServerIsReported() {
        Session.toLogin(device);
        device.server.stop();
        logIn();
        List<String> answers = Arrays.asList("网络出错，请重新连接网络", "服务器连接失败");
        for (int i = 0; i < 40 && !answers.contains(ShadowToast.getTextOfLatestToast()); i++) {
            device.run(250);
        }
        // which of the two depends on whether this machine reaches the second host
        assertTrue(ShadowToast.getTextOfLatestToast(), answers.contains(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class, device.current().getClass());
    }

    /** J4: an HTTP error whose body is the server's envelope shows the body's message. */
    @Test
    public void httpErrorShowsServersMessage() {
        // a server address with a path the server does not serve, as the hidden address dialog could set
        new SettingsHelper(device.app()).setIP(device.server.baseUrl() + "shop/");
        Session.toLogin(device);
        logIn();
        device.run(1000);
        assertEquals("no such endpoint: /shop/businessApp/user/login", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, device.current().getClass());
    }

    private void logIn() {
        device.type(R.id.etUserName, Session.CLERK);
        device.type(R.id.etPassword, Session.password(Session.CLERK));
        device.click(R.id.tvLogin);
    }
}
