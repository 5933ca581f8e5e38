/*
 * Checks the boss's store ranking, where each row reads as a store with follow-ups over sales. One
 * extra sale in S0102 gives both stores two follow-ups, so the two sort orders put the stores in
 * opposite order.
 */
package com.weltarix.shopmanager.ui.boss.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentBossStoreReportTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today 南京路店 has 2 follow-ups and 1 sale; with one more sale 淮海路店 has 2 and 2. */
    @Test
    public void bossRanksStoresByFollowUpsOrOrders() {
        Session.addTrace(device, 99, 1003, "S0102", 3, 1, LocalDate.now() + " 00:00:00");
        Session.login(device, Session.BOSS);
        device.click("店铺业绩");
        View page = Lists.page(device, FragmentBossStoreReport.class);
        // With equal follow-ups, the default order keeps the S0101 store first.
        assertEquals(Arrays.asList("南京路店 2/1", "淮海路店 2/2"), Lists.ranking(page, R.id.tvBuyCount));

        page.findViewById(R.id.llSort).performClick();
        device.run(300);
        device.click("成单数降序");
        assertEquals(Arrays.asList("淮海路店 2/2", "南京路店 2/1"), Lists.ranking(page, R.id.tvBuyCount));
    }
}
