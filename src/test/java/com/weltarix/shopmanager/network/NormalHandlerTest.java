/*
 * Checks that a request refused for an expired session logs the user out. After the clerk logs in,
 * the server's sessions data is replaced, and tapping tvBatch sends the next request. The test
 * then checks the toast, that only login screens remain tracked, that the account is cleared, and
 * that the push account is unbound.
 */
package com.weltarix.shopmanager.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.manager.AccountManager;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.zalnefen.basemvplib.AppActivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NormalHandlerTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J5: a request refused for an expired session logs out, unbinds push and closes every screen for the login one. */
    @Test
    public void expiredSessionForcesLogout() {
        Session.login(device, Session.CLERK);
        // Login binds push to the clerk's account, push-u2, which the logout must undo.
        assertEquals("push-u2", PushServiceFactory.getCloudPushService().getAccount());
        Activity main = device.current();
        assertEquals(MainActivity.class, main.getClass());
        // Replaces the server's sessions with an empty object while holding its lock, as the
        // Session helpers do, so the clerk's session is no longer known.
        synchronized (device.server) {
            device.server.data().add("sessions", new com.google.gson.JsonObject());
        }
        device.click(R.id.tvBatch);
        device.run(1500);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        assertTrue(main.isDestroyed());
        // Every activity AppActivityManager still tracks must be a login screen.
        for (WeakReference<Activity> a : AppActivityManager.getInstance().getActivities()) {
            assertEquals(LoginActivity.class, a.get().getClass());
        }
        assertFalse(AccountManager.getInstance().isLogin());
        assertEquals("", AccountManager.getInstance().getPassword());
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
    }
}
