/*
 * Tests of the store report tab a clerk sees first in the reports section. They check today's
 * totals, the rates derived from them and the monthly line chart for the clerk's own store. The
 * text helper reads a TextView on the page by id.
 */
package com.weltarix.shopmanager.ui.fragment.report;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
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
public class FragmentStoreReportTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today in 南京路店: 7 captures, 5 not marked, 2 follow-ups, 1 sale. */
    @Test
    public void clerkSeesTodaysTotalsOfTheOwnStore() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_report);
        View page = Lists.page(device, FragmentStoreReport.class);
        // Each rate is its count over the total of 7: 7/7 = 100%, 5/7 gives 71%, 2/7 gives 29% and
        // 1/7 gives 14%. The conversion rate is sales over follow-ups, 1/2 = 50%.
        assertEquals(Arrays.asList("成单转化率：50%", "总客流数：7人", "有效客户数：5人", "跟进客户数：2人", "成单人数：1人", "100%", "71%", "29%", "14%"),
                Arrays.asList(text(page, R.id.tvRate), text(page, R.id.tvTotalCount), text(page, R.id.tvValidCount), text(page, R.id.tvTraceCount),
                        text(page, R.id.tvBuyCount), text(page, R.id.tvTotalRate), text(page, R.id.tvValidRate), text(page, R.id.tvTraceRate), text(page, R.id.tvBuyRate)));
        // The first line data set has one point per month of the year so far, so in March it holds
        // 3 values.
        assertEquals(LocalDate.now().getMonthValue(), ((LineChart) page.findViewById(R.id.lineChart)).getData().getDataSets().get(0).getValues().size());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
