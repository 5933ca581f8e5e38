package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J20: the main screen opened for a push goes on to the trace screen of a capture nobody followed yet. */
    @Test
    public void pushOpensTraceOfUnfollowedCapture() {
        Session.login(device, Session.CLERK);
        device.start(MainActivity.class, new Intent().putExtra("push", true).putExtra("msgid", "msg-1002"));
        device.run(1500);
        assertEquals(device.screen(), TraceActivity.class, device.current().getClass());
        assertEquals("msg-1002", device.current().getIntent().getStringExtra("msgid"));
    }

    /** J20: a message the server does not know is ignored: the main screen stays. */
    @Test
    public void unknownMessageStaysOnMain() {
        Session.login(device, Session.CLERK);
        device.start(MainActivity.class, new Intent().putExtra("push", true).putExtra("msgid", "msg-9999"));
        device.run(1500);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }
}
