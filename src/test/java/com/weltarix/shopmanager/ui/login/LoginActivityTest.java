package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void clerkLogsInToMain() {
        Session.login(device, Session.CLERK);
        System.out.println(device.screen());
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }
}
