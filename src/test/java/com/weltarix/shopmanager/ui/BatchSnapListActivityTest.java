/*
 * Runs the batch-mark flow against the device's fake server: the clerk opens the batch screen,
 * tries to mark with nothing chosen, picks the first and third rows, confirms, and the test checks
 * the toast, the shorter list and the stored snaps. It then goes back home to check the reloaded
 * list and counters. The tall w400dp-h1600dp qualifier gives room to lay out every row as a
 * RecyclerView child, so getChildCount and getChildAt see them all.
 */
package com.weltarix.shopmanager.ui;

import static com.weltarix.shopmanager.Lists.counter;
import static com.weltarix.shopmanager.Lists.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.fragment.FragmentMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BatchSnapListActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J26, J50: the batch screen lists the day's untraced captures, marks the chosen ones at once, and home reloads. */
    @Test
    public void marksSeveralAtOnceAndHomeReloads() {
        Session.login(device, Session.CLERK);
        device.click("批量");
        device.run(500);
        RecyclerView list = device.current().findViewById(R.id.recycleView);
        // Three rows are the day's untraced captures in the server's seed data.
        assertEquals(3, list.getChildCount());

        // With nothing selected the button only shows a toast and opens no dialog.
        device.click("标记无效客户");
        assertEquals("请选择抓拍", ShadowToast.getTextOfLatestToast());

        // Rows 0 and 2 hold the captures with snap ids 2 and 7, the ones checked on the server
        // below.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        device.click("标记无效客户");
        assertTrue(device.screen(), device.screen().contains("确定将选中的2条标记为无效客户吗？"));
        device.click("确定");
        device.run(500);
        assertEquals("标记成功", ShadowToast.getTextOfLatestToast());
        // Three rows less the two marked leaves one.
        assertEquals(1, list.getChildCount());
        // The server keeps marks in its JSON data; only snaps 2 and 7 are checked, the rest are
        // not asserted.
        for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
            int id = e.getAsJsonObject().get("snapId").getAsInt();
            if (id == 2 || id == 7) {
                assertEquals(1, e.getAsJsonObject().get("mark").getAsInt());
            }
        }

        device.click("返回");
        device.run(500);
        View home = Lists.page(device, FragmentMain.class);
        RecyclerView homeList = home.findViewById(R.id.recycleView);
        // Row labels are split at '@' and only the part before it is compared.
        assertEquals("无效客户", rows(homeList, R.id.tvUserType).get(0).split("@")[0]);
        assertEquals("未跟进：1", counter(home, R.id.sntUnFollowCount));
        assertEquals(Arrays.asList("总客流：7", "已成单：1"), Arrays.asList(counter(home, R.id.sntTotalCount), counter(home, R.id.sntBuyCount)));
    }
}
