/*
 * Tests the screen shown after a password change. Its logout button must leave it for a new login
 * screen and finish the login screen shown before, so that no stale login stays behind the new
 * one.
 */
package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class ReplacePwdResultActivityTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void logoutLeadsToAFreshLogin() {
        Session.toLogin(device);
        // Kept to show later that the login screen shown afterwards is a different instance and
        // that this one is finishing.
        Activity earlier = device.current();
        // nothing in the app starts this screen: started as the system would
        device.start(ReplacePwdResultActivity.class, new Intent());
        device.click(R.id.tvLogout);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        // A new login activity is shown instead of the earlier one being brought back.
        assertNotSame(earlier, device.current());
        assertTrue(earlier.isFinishing());
    }
}
