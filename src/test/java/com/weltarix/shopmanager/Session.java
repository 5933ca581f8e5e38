package com.weltarix.shopmanager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.ui.login.SplashActivity;
import com.weltarix.shopmanager.util.SettingsHelper;

import host.Device;

/** What a user does before most jobs: the app started from the launcher, past the splash, logged in. */
public final class Session {
    public static final String BOSS = "13800000001", CLERK = "13800000002", GUIDE = "13800000004";

    private Session() {
    }

    /** The launcher starts the app after an earlier start accepted the agreement; the splash leads to login. */
    public static void toLogin(Device device) {
        new SettingsHelper(device.app()).setFirstStart(false);
        device.start(SplashActivity.class, null);
        for (int i = 0; i < 20 && !(device.current() instanceof LoginActivity); i++) {
            device.run(250);
        }
    }

    public static void login(Device device, String phone) {
        toLogin(device);
        device.type(R.id.etUserName, phone);
        device.type(R.id.etPassword, password(phone));
        device.click(R.id.tvLogin);
        device.run(1500);
    }

    /** The record of the stand-in server's live data whose field has the given value. */
    public static JsonObject find(Device device, String table, String field, String value) {
        synchronized (device.server) {
            for (JsonElement e : device.server.data().getAsJsonArray(table)) {
                JsonElement v = e.getAsJsonObject().get(field);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no " + table + " with " + field + "=" + value);
    }

    public static String password(String phone) {
        switch (phone) {
            case BOSS:
                return "boss123";
            case CLERK:
                return "clerk123";
            default:
                return "guide123";
        }
    }
}
