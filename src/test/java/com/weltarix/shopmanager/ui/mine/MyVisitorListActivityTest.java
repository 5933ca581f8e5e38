/*
 * Walks the clerk's visitor list through its trade filter and name search. It checks that only the
 * clerk's own visitors appear, and that each filter option narrows the rows. It also checks that a
 * search runs inside the chosen filter, and that a row opens VisitorDetailActivity.
 */
package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.VisitorDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MyVisitorListActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J55: the clerk's own visitors; the type filter, kept with a name search; a row opens the visitor's detail. */
    @Test
    public void listFilterAndOpen() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        device.click("我的客户");
        device.run(500);
        String all = device.screen();
        assertTrue(all, all.contains("张伟") && all.contains("刘洋") && all.contains("杨柳"));
        // Visitors belonging to other users are not listed.
        assertFalse(all, all.contains("陈静") || all.contains("黄磊"));

        device.click("全部");
        device.click("已成单");
        device.run(500);
        String bought = device.screen();
        assertTrue(bought, bought.contains("张伟") && bought.contains("刘洋") && !bought.contains("杨柳"));

        // The filter control now shows the chosen option's label, so clicking that label opens the
        // filter again.
        device.click("已成单");
        device.click("未成单");
        device.run(500);
        String notBought = device.screen();
        assertTrue(notBought, notBought.contains("杨柳") && !notBought.contains("张伟"));

        // The filter is still on the untraded option and the matching visitor has traded, so the
        // search finds nothing, which shows the filter survived the search.
        device.type(R.id.etSearch, "张");
        device.run(1000);
        assertTrue(device.screen(), device.screen().contains("暂无数据") && !device.screen().contains("杨柳"));
        // Clears the search so the untraded visitor's row is back and can be tapped.
        device.type(R.id.etSearch, "");
        device.run(1000);

        device.click("杨柳");
        device.run(300);
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
    }
}
