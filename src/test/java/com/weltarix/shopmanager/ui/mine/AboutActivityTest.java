package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Expects a logged-in MainActivity whose bottom navigation holds the nav_mine tab.
     */
    private void openAbout() {
        device.click(R.id.nav_mine);
        device.click("关于我们");
        device.run(300);
    }

    /** J63: the installed version is the newest: no badge, and "检查更新" says so. */
    @Test
    public void upToDate() {
        Session.login(device, Session.CLERK);
        openAbout();
        assertTrue(device.screen(), device.screen().contains("V1.0.2"));
        // With no newer version on the server, the badge is GONE rather than just invisible.
        assertEquals(View.GONE, device.current().findViewById(R.id.ivNewVersion).getVisibility());
        device.click("检查更新");
        assertTrue(device.screen(), device.screen().contains("当前版本为最新版本，无需更新"));
    }

    /** J63: a newer version on the server shows the badge and the update dialog. */
    @Test
    public void newerVersion() {
        Session.login(device, Session.CLERK);
        Session.offerUpdate(device, "新增分享", "app.apk");
        openAbout();
        assertEquals(View.VISIBLE, device.current().findViewById(R.id.ivNewVersion).getVisibility());
        device.click("检查更新");
        assertTrue(device.screen(), device.screen().contains("发现新版本1.0.3") && device.screen().contains("新增分享"));
    }

    /** J63, J64: with no version data, "检查更新" asks again and then reports the failure; sharing does nothing. */
    @Test
    public void noVersionData() {
        Session.login(device, Session.CLERK);
        // Removes index 1 before index 0, so both calls remove one of the first two entries; in
        // the reverse order the second call would hit a shifted index. Requires at least two
        // entries.
        device.server.data().getAsJsonArray("versions").remove(1);
        device.server.data().getAsJsonArray("versions").remove(0);
        openAbout();
        // assertSame compares references: if the click had shown a share panel, lastShown would
        // hold a new object.
        OnekeyShare before = OnekeyShare.lastShown;
        device.click("分享给朋友");
        assertSame(before, OnekeyShare.lastShown);
        device.click("检查更新");
        // 600 ms leaves time for the repeated version request to fail and for the toast to appear.
        device.run(600);
        assertEquals("版本信息获取失败", ShadowToast.getTextOfLatestToast());
        // Device.dialog() returns only a dialog that is showing, so this checks that no update
        // dialog remains open.
        assertEquals(null, device.dialog());
    }

    /** J64, J65, J66: share, mail and the agreement. */
    @Test
    public void shareMailAgreement() {
        Session.login(device, Session.CLERK);
        openAbout();
        device.click("分享给朋友");
        OnekeyShare share = OnekeyShare.lastShown;
        assertEquals("商机管理", share.getTitle());
        assertEquals("http://www.vendor.example/shopManager/APPDownload.html", share.getUrl());
        assertEquals("商机管理APP下载地址分享", share.getText());

        device.click("联系邮箱");
        // The chooser names no app activity, so it lands in outside, not on the stack.
        Intent chooser = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SENDTO intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@storeapp.example", mail.getDataString());

        device.click("《用户协议》");
        assertEquals(device.screen(), WebActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("用户协议"));
        assertEquals("http://www.vendor.example/user.html", device.current().getIntent().getStringExtra("url"));
    }
}
