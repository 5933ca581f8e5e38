package com.weltarix.shopmanager.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Device and its
     * own server on a free loopback port.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        // Destroys the remaining activities, stops the server and clears the app's singletons;
        // without it the next test would start already logged in.
        device.shutdown();
    }

    /** The user leaves the app and the launcher starts it again. */
    private void restart() {
        // Marks the top activity as finishing; the following run lets Device.step find it and
        // close it, so the relaunch starts on an empty stack.
        device.current().finish();
        device.run(300);
        // A null intent makes Device build a launcher MAIN intent. start already runs 300 ms, so
        // the splash gets about 3 s before the assertions.
        device.start(SplashActivity.class, null);
        device.run(2700);
    }

    @Test
    public void firstStartAgreementLeadsToLogin() {
        device.start(SplashActivity.class, null);
        device.run(500);
        // Every assertion passes device.screen() as its message, so a failure prints the activity
        // and the texts that were showing.
        assertTrue(device.screen(), device.screen().contains("服务协议和隐私政策"));
        device.click("同意");
        device.run(3000);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        // Agreeing clears the first-start flag, so the agreement is not shown on the next launch.
        assertFalse(new SettingsHelper(device.app()).getFirstStart());
    }

    @Test
    public void declinedAgreementClosesTheApp() {
        device.start(SplashActivity.class, null);
        device.click("暂不使用");
        device.run(2700);
        // A null current() means Device closed the finishing splash and no activity is left; the
        // first-start flag stays true, so the agreement will be asked for again.
        assertNull(device.screen(), device.current());
        assertTrue(new SettingsHelper(device.app()).getFirstStart());
    }

    @Test
    public void storedLoginOpensMainInTheStoredArea() {
        Session.login(device, Session.BOSS);
        // an earlier switch to the boss's other region was stored
        new SettingsHelper(device.app()).setAreaCode("R02");
        restart();
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("华南区"));
        // Reads the server's data while holding the server object's lock, so the check does not
        // run in the middle of other code that locks the same object.
        synchronized (device.server) {
            // a new login was made with the stored account, then switched to the stored area
            JsonObject sessions = device.server.data().getAsJsonObject("sessions");
            // Session.login made the first session; restart() made the second.
            assertEquals(2, sessions.size());
            JsonObject latest = null;
            // Gson's JsonObject keeps insertion order, so after the loop latest is the session
            // added last.
            for (java.util.Map.Entry<String, JsonElement> e : sessions.entrySet()) {
                latest = e.getValue().getAsJsonObject();
            }
            assertEquals("R02", latest.get("areaCode").getAsString());
        }
    }

    @Test
    public void rejectedStoredLoginIsClearedAndLoginShows() {
        Session.login(device, Session.CLERK);
        synchronized (device.server) {
            // the password was changed elsewhere since
            for (JsonElement u : device.server.data().getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("phoneNo").getAsString().equals(Session.CLERK)) {
                    // Replaces the clerk's stored password hash on the server, so the account
                    // saved on the device is refused at the next automatic login.
                    u.getAsJsonObject().addProperty("passwordMd5", "00000000000000000000000000000000");
                }
            }
        }
        restart();
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The rejected account is removed from the settings, and the user-name field is left empty
        // instead of being filled from it.
        assertEquals("", new SettingsHelper(device.app()).getAccount());
        assertEquals("", ((EditText) device.current().findViewById(R.id.etUserName)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedUntilCancelled() {
        // Puts a newer version on the server with these release notes and this package file name.
        Session.offerUpdate(device, "新增会员标签", "app.apk");
        // Skips the first-start agreement so the update check is what the splash shows.
        new SettingsHelper(device.app()).setFirstStart(false);
        device.start(SplashActivity.class, null);
        device.run(2700);
        assertTrue(device.screen(), device.screen().contains("发现新版本1.0.3"));
        assertTrue(device.screen(), device.screen().contains("新增会员标签"));
        device.click("取消");
        device.run(300);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        // Cancelling stores a version value in the settings.
        assertEquals(10000300, new SettingsHelper(device.app()).getCancelVersion());
        // After a relaunch the same version is not offered again, and the splash goes straight to
        // login.
        restart();
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
    }

    @Test
    public void updateAsksForTheInstallPermissionFirst() {
        Session.offerUpdate(device, "新增会员标签", "app.apk");
        new SettingsHelper(device.app()).setFirstStart(false);
        device.start(SplashActivity.class, null);
        device.run(500);
        device.click("更新");
        assertTrue(device.screen(), device.screen().contains("需要开启安装权限，是否前往设置？"));
        device.click("前往设置");
        // The settings page names no activity of the app, so Device.step files the intent in
        // outside instead of opening it; the last entry is that request.
        Intent settings = device.outside.get(device.outside.size() - 1);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.weltarix.shopmanager", settings.getDataString());
        // the user comes back from the system settings without allowing installs
        shadowOf(device.current()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        device.run(2500);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
    }
}
