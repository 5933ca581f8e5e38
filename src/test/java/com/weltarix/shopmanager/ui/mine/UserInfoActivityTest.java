package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.util.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private void openSettings(String phone) {
        Session.login(device, phone);
        device.click(R.id.nav_mine);
        device.click("设置");
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    private JsonObject user(String phone) {
        for (JsonElement e : device.server.data().getAsJsonArray("users")) {
            if (phone.equals(e.getAsJsonObject().get("phoneNo").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** J57 + J62: an empty name is refused; a new one is saved, shown, and the page shows it after leaving. */
    @Test
    public void changeNickname() {
        openSettings(Session.CLERK);
        assertEquals(device.screen(), UserInfoActivity.class, device.current().getClass());
        device.click("姓名");
        device.type(R.id.etInput, "");
        device.click("确定");
        assertEquals("请输入用户姓名", toast());
        device.type(R.id.etInput, "李娜娜");
        device.click("确定");
        device.run(500);
        assertEquals("修改成功", toast());
        assertEquals("李娜娜", user(Session.CLERK).get("nickname").getAsString());
        assertTrue(device.screen(), device.screen().contains("李娜娜"));
        device.click("返回");
        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("李娜娜"));
    }

    /** J60: the clerk switches to the other store; the app restarts on MainActivity with the new area. */
    @Test
    public void switchArea() {
        openSettings(Session.CLERK);
        device.click("当前门店");
        device.click("淮海路店");
        device.run(800);
        System.out.println(device.screen());
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        assertEquals("S0102", new SettingsHelper(device.app()).getAreaCode());
        assertEquals("push-u2", PushServiceFactory.getCloudPushService().getAccount());
    }

    /** J61: logging out asks first, then ends the session, unbinds push and leaves only the login screen. */
    @Test
    public void logout() {
        openSettings(Session.CLERK);
        device.click("退出登录");
        assertTrue(device.screen(), device.screen().contains("确定退出登录吗"));
        device.click("确定");
        device.run(500);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
        assertEquals("", new SettingsHelper(device.app()).getToken());
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
        assertEquals(0, device.server.data().getAsJsonObject("sessions").size());
    }
}
