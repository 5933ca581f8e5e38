package com.weltarix.shopmanager;

import com.google.gson.JsonArray;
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

    /** Adds a follow-up record, with no captures or tags, to the stand-in server's live data; time is "yyyy-MM-dd HH:mm:ss". */
    public static void addTrace(Device device, int traceId, int personCode, String areaCode, int createdBy, int isTrade, String time) {
        JsonObject t = new JsonObject();
        t.addProperty("traceId", traceId);
        t.addProperty("personCode", personCode);
        t.addProperty("areaCode", areaCode);
        t.addProperty("createdBy", createdBy);
        t.addProperty("isTrade", isTrade);
        t.addProperty("createTime", time);
        t.addProperty("updateTime", time);
        t.add("snapIds", new JsonArray());
        t.add("labels", new JsonArray());
        synchronized (device.server) {
            device.server.data().getAsJsonArray("traces").add(t);
        }
    }

    /** The server offers version 1.0.3, newer than the installed 1.0.2 (10000200), with its file named file. */
    public static void offerUpdate(Device device, String description, String file) {
        JsonObject v = new JsonObject();
        v.addProperty("platform", "Android");
        v.addProperty("versionCode", 10000300);
        v.addProperty("versionName", "1.0.3");
        v.addProperty("description", description);
        v.addProperty("type", "0");
        v.addProperty("file", file);
        synchronized (device.server) {
            device.server.data().getAsJsonArray("versions").add(v);
        }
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
