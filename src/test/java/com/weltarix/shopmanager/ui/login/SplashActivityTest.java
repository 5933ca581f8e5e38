package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void firstStartAgreementLeadsToLogin() {
        device.start(SplashActivity.class, null);
        device.run(500);
        assertTrue(device.screen(), device.screen().contains("服务协议和隐私政策"));
        device.click("同意");
        device.run(3000);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        assertFalse(new SettingsHelper(device.app()).getFirstStart());
    }
}
