/*
 * Tests of the "mine" tab for a clerk and for a boss, checking the rendered screen text for the
 * rows each role gets. The clerk's page shows a nickname, a masked account and the visitor and
 * performance rows, and its visitor row opens the visitor list. The boss's page lacks those two
 * rows.
 */
package com.weltarix.shopmanager.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.mine.MyVisitorListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class FragmentMineTest {
    /**
     * A fresh Device for each test instance, shut down after the test by tearDown.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J54: the clerk's page shows the nickname and masked account; "我的客户" opens the visitor list. */
    @Test
    public void clerkSeesHeaderAndOpensVisitors() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        // The whole screen text is kept so that any failed check prints it.
        String screen = device.screen();
        assertTrue(screen, screen.contains("李娜") && screen.contains("138****0002") && screen.contains("我的业绩"));
        device.click("我的客户");
        assertEquals(device.screen(), MyVisitorListActivity.class, device.current().getClass());
    }

    /** J54: a boss (role 1) has no visitor list or track record rows. */
    @Test
    public void bossHasNoVisitorRows() {
        Session.login(device, Session.BOSS);
        device.click(R.id.nav_mine);
        String screen = device.screen();
        assertTrue(screen, screen.contains("陈总") && screen.contains("设置"));
        // Both rows must be absent; the presence of either one fails the test.
        assertFalse(screen, screen.contains("我的客户") || screen.contains("我的业绩"));
    }
}
