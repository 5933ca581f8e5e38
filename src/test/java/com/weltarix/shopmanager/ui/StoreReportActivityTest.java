/*
 * Walks the boss from the store ranking tab into one store's report and checks its title, today's
 * date label, the counters, the rates and the monthly sales chart. Lists.page finds the ranking
 * fragment's view inside the pager so its list can be read; the second row is the store under
 * test. The expected numbers come from the server's seed data for today.
 */
package com.weltarix.shopmanager.ui;

import android.app.Activity;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.boss.report.FragmentBossStoreReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreReportActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** The boss opens 淮海路店 from the store ranking: today 2 captures, 1 follow-up, 1 sale. */
    @Test
    public void bossOpensOneStoresPerformance() {
        Session.login(device, Session.BOSS);
        device.click("店铺业绩");
        View stores = Lists.page(device, FragmentBossStoreReport.class);
        RecyclerView list = stores.findViewById(R.id.recycleView);
        // Checking the name first makes sure the click below opens the intended store.
        assertEquals("淮海路店", ((TextView) list.getChildAt(1).findViewById(R.id.tvName)).getText().toString());
        list.getChildAt(1).performClick();
        device.run(800);
        Activity a = device.current();
        assertTrue(a instanceof StoreReportActivity);
        assertEquals("淮海路店的业绩", text(a, R.id.tvTitle));
        // Today's date with dashes turned to dots and a day suffix, matching the day range the
        // report opens on.
        assertEquals(LocalDate.now().toString().replace("-", ".") + "日", text(a, R.id.tvDate));
        // One sale over one follow-up gives 100%, while the 50% below is one sale over two
        // captures.
        assertEquals("成单转化率：100%", text(a, R.id.tvRate));
        assertEquals("总客流数：2人", text(a, R.id.tvTotalCount));
        assertEquals("跟进客户数：1人", text(a, R.id.tvTraceCount));
        assertEquals("成单人数：1人", text(a, R.id.tvBuyCount));
        assertEquals("50%", text(a, R.id.tvBuyRate));
        // The chart has one point per month up to the current one, so in January it holds a single
        // point.
        assertEquals(LocalDate.now().getMonthValue(), ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSets().get(0).getValues().size());
        // Index month minus one picks the current month's point, which must count at least today's
        // sale.
        Entry now = ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSets().get(0).getValues().get(LocalDate.now().getMonthValue() - 1);
        assertTrue(now.getY() >= 1);
    }

    /**
     * Reads a TextView's text by id in the given activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
