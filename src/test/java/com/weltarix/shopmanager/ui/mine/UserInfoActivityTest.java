package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.util.SettingsHelper;
import com.yanzhenjie.album.app.album.AlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Logs in as the given phone and opens settings from the "mine" tab.
     */
    private void openSettings(String phone) {
        Session.login(device, phone);
        device.click(R.id.nav_mine);
        device.click("设置");
    }

    /**
     * These toasts carry a custom view, so the text is read from its tv_message TextView; this
     * fails if the latest toast has no such view.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /**
     * Finds the server's user record by phone; null if there is none.
     */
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
        // The new name reached the server's user record, not just the screen.
        assertEquals("李娜娜", user(Session.CLERK).get("nickname").getAsString());
        assertTrue(device.screen(), device.screen().contains("李娜娜"));
        device.click("返回");
        // Back returns to MainActivity, which already shows the new name.
        assertEquals(MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("李娜娜"));
    }

    /** J58: the user picks a photo in the album; its thumbnail is uploaded as a PNG and becomes the avatar. */
    @Test
    public void changeAvatar() throws Exception {
        // Must run before the album opens: addPhoto copies the file into the device gallery and
        // registers the Gallery provider the album reads.
        device.addPhoto(new File("src/main/res/mipmap/default_head.png"));
        openSettings(Session.CLERK);
        device.click("头像");
        device.run(500);
        assertEquals(device.screen(), AlbumActivity.class, device.current().getClass());
        RecyclerView photos = device.current().findViewById(com.yanzhenjie.album.R.id.recycler_view);
        // Taps the album grid's child at index 1 to pick the photo added above.
        photos.getChildAt(1).performClick();
        // 1.5 s leaves time for the album to close, for the upload, and for the success toast.
        device.run(1500);
        assertEquals(device.screen(), UserInfoActivity.class, device.current().getClass());
        assertEquals("修改成功", toast());
        String name = user(Session.CLERK).get("imagePath").getAsString();
        assertTrue(name, name.startsWith("upload"));
        // Fetches the stored file back from the server's files/ path.
        try (InputStream in = new URL(device.server.baseUrl() + "files/" + name).openStream()) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // The first four bytes are checked against the start of the PNG signature; a short
            // read fails on the count first.
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        }
    }

    /** J60: the row shows the current store; choosing the other one restarts the app on MainActivity in that store. */
    @Test
    public void switchArea() {
        openSettings(Session.CLERK);
        assertTrue(device.screen(), device.screen().contains("当前门店 | 南京路店"));
        device.click("当前门店");
        device.click("淮海路店");
        device.run(800);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        // The chosen store's code is stored as the current area.
        assertEquals("S0102", new SettingsHelper(device.app()).getAreaCode());
        // Switching the store also rebinds the push account.
        assertEquals("push-u2", PushServiceFactory.getCloudPushService().getAccount());
        device.click(R.id.nav_mine);
        device.click("设置");
        assertTrue(device.screen(), device.screen().contains("当前门店 | 淮海路店"));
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
        // Logout empties the stored token, unbinds push, and leaves no session in the server data,
        // where login had made one.
        assertEquals("", new SettingsHelper(device.app()).getToken());
        assertNull(PushServiceFactory.getCloudPushService().getAccount());
        assertEquals(0, device.server.data().getAsJsonObject("sessions").size());
    }
}
