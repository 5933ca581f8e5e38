package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class InvalidVisitorActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    // J48: the clerk taps a capture marked invalid on the home list and restores it; the list then shows it unhandled.
    @Test
    public void restoresMarkedCapture() {
        Session.login(device, Session.CLERK);
        View row = rowLabelled(device.current().getWindow().getDecorView(), "无效客户");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        device.run(800);
        assertEquals(device.screen(), InvalidVisitorActivity.class, device.current().getClass());
        assertEquals("无效客户", ((TextView) device.current().findViewById(R.id.tvName)).getText().toString());
        assertTrue(device.screen(), device.screen().contains("恢复"));

        device.click("恢复");
        device.run(1000);
        assertFalse(snap5().has("mark"));
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        assertEquals("the restored capture is a first visit again", null, rowLabelled(device.current().getWindow().getDecorView(), "无效客户"));
    }

    // J48: the boss (role 1) may look but not restore. The boss's path to a marked capture is long
    // (customers tab, type filter); the screen is started with the extra that list passes for capture 5.
    @Test
    public void bossHasNoRestore() {
        Session.login(device, Session.BOSS);
        device.start(InvalidVisitorActivity.class, new Intent().putExtra("SnapData", "{\"areaCode\":\"S0101\",\"imagePath\":\""
                + device.server.baseUrl() + "files/snap5.png\",\"imageTime\":\"2026-01-01 11:30:00\",\"isVip\":0,\"personCode\":0,"
                + "\"personName\":\"未知\",\"phone\":\"未知\",\"snapId\":5,\"star\":0,\"traceType\":1,\"vipType\":1}"));
        assertEquals("无效客户", ((TextView) device.current().findViewById(R.id.tvName)).getText().toString());
        assertEquals(View.GONE, device.current().findViewById(R.id.rlSubmit).getVisibility());
    }

    private JsonObject snap5() {
        synchronized (device.server) {
            for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
                if (e.getAsJsonObject().get("snapId").getAsInt() == 5) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no snap 5");
    }

    /** The state label of a home-list row (not the swipe buttons, which carry the same words). */
    private static View rowLabelled(View v, String text) {
        if (v.getId() == R.id.tvUserType && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = rowLabelled(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
