/*
 * Drives the popup push page end to end under Robolectric: a logged-in clerk, a start intent
 * carrying a title, a summary and JSON extras with a msgid, then the device's clock stepped until
 * the visitor detail screen is on top. A lifecycle listener registered on the application before
 * the start collects each popup page created, so the test can check afterwards that the
 * transparent page went away. A fresh Device backs each test and is shut down after it.
 */
package com.weltarix.shopmanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.VisitorDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest {
    /**
     * JUnit builds a new test instance per test method, so every test gets its own device and
     * shares no state.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J6: a vendor-channel notification opens the popup page, which goes through the splash and main screen to the visit. */
    @Test
    public void vendorNotificationOpensTheVisit() {
        Session.login(device, Session.CLERK);
        final List<Activity> popups = new ArrayList<>();
        // Registered before device.start, so the popup's own creation is already seen by the
        // listener.
        device.app().registerActivityLifecycleCallbacks(new Created() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof PopupPushActivity) {
                    popups.add(activity);
                }
            }
        });
        device.start(PopupPushActivity.class, new Intent().putExtra("title", "老顾客到店").putExtra("summary", "张伟 到店")
                .putExtra("extras", "{\"msgid\":\"msg-1001\"}"));
        // Steps the device clock up to 30 times by 250, leaving early once the detail screen is
        // current; the chain through splash and main needs several steps.
        for (int i = 0; i < 30 && !(device.current() instanceof VisitorDetailActivity); i++) {
            device.run(250);
        }
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
        assertEquals("msg-1001", device.current().getIntent().getStringExtra("msgid"));
        assertTrue(device.screen(), device.screen().contains("张伟"));
        // the transparent page does not stay behind the app's screens
        assertTrue(popups.get(0).isFinishing() || popups.get(0).isDestroyed());
    }

    /**
     * Leaves only onActivityCreated abstract, so the anonymous listener above overrides that one
     * callback and the other five do nothing.
     */
    private abstract static class Created implements Application.ActivityLifecycleCallbacks {
        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
