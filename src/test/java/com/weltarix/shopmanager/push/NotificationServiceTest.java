package com.weltarix.shopmanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.TraceActivity;
import com.weltarix.shopmanager.ui.VisitorDetailActivity;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.ui.login.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Device device = new Device();
    private final NotificationManager manager = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J3: tapping the notification opens the customer detail for a followed capture, the trace screen otherwise. */
    @Test
    public void tapOpensTheVisit() throws Exception {
        Session.login(device, Session.CLERK);
        tap(notify("msg-1001"));
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
        assertEquals("msg-1001", device.current().getIntent().getStringExtra("msgid"));
        tap(notify("msg-1002"));
        assertEquals(device.screen(), TraceActivity.class, device.current().getClass());
        assertEquals("msg-1002", device.current().getIntent().getStringExtra("msgid"));
    }

    /** J3: logged out a tap opens nothing; a message the server does not know opens the splash without it. */
    @Test
    public void tapWithoutVisit() throws Exception {
        Session.toLogin(device);
        tap(notify("msg-1002"));
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        Session.login(device, Session.CLERK);
        // the splash shows for the length of its animation, then goes on to the home screen
        notify("msg-9999").contentIntent.send();
        device.run(500);
        assertEquals(device.screen(), SplashActivity.class, device.current().getClass());
        assertNull(device.current().getIntent().getStringExtra("msgid"));
    }

    /** A push for msgid reaches the app's receiver; returns the notification the app posts for it. */
    private Notification notify(String msgid) {
        java.util.List<Notification> before = shadowOf(manager).getAllNotifications();
        device.app().sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(device.app().getPackageName())
                .putExtra("title", "到店提醒").putExtra("summary", "有访客到店")
                .putExtra("extras", "{\"msgid\":\"" + msgid + "\",\"imageTime\":\"2026-12-18 09:05:00\"}"));
        for (int i = 0; i < 150 && shadowOf(manager).getAllNotifications().size() == before.size(); i++) {
            device.run(200);
        }
        java.util.List<Notification> now = shadowOf(manager).getAllNotifications();
        now.removeAll(before);
        return now.get(0);
    }

    private void tap(Notification n) throws PendingIntent.CanceledException {
        n.contentIntent.send();
        device.run(1500);
    }
}
