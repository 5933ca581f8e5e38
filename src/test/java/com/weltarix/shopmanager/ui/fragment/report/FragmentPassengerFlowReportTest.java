/*
 * Tests of the passenger-flow tab in the reports section. They check the counts, the intent
 * percentages and the pie chart slices for a clerk's own store today, and that the store chooser
 * is hidden for a clerk. A second test checks that a month picked on the store report tab is shown
 * here and kept when the tab is left and shown again.
 */
package com.weltarix.shopmanager.ui.fragment.report;

import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentPassengerFlowReportTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today in 南京路店: 7 captures (1 sold, 1 followed unsold, 3 not followed, 1 invalid); intents 高 1, 中 1; no store choice. */
    @Test
    public void clerkSeesTodaysFlowOfTheOwnStore() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_report);
        device.click("客流统计");
        View page = Lists.page(device, FragmentPassengerFlowReport.class);
        List<String> texts = new ArrayList<>();
        // Reads the eight texts in a fixed order, which the expected list below follows.
        for (int id : new int[]{R.id.tvTotalCount, R.id.tvBuyCount, R.id.tvUnBuyCount, R.id.tvDealCount, R.id.tvInvalidCount,
                R.id.tvHightIntent, R.id.tvMiddleIntent, R.id.tvLowIntent}) {
            texts.add(((TextView) page.findViewById(id)).getText().toString());
        }
        // With 1 high and 1 medium intent among 2 rated visitors, each gets 1 / 2 = 50% and low
        // gets 0%.
        assertEquals(Arrays.asList("7", "已成单：1人", "未成单：1人", "未跟进：3人", "无效客户：1人", "高意向：50%", "中意向：50%", "低意向：0%"), texts);
        List<Float> slices = new ArrayList<>();
        // Slice values are read in data-set order: sold, followed but unsold, untraced and
        // invalid, giving 1, 1, 3 and 1.
        for (Entry e : ((PieChart) page.findViewById(R.id.pieChartType)).getData().getDataSet().getValues()) {
            slices.add(e.getY());
        }
        assertEquals(Arrays.asList(1f, 1f, 3f, 1f), slices);
        // A clerk sees only the own store, so the store chooser is gone.
        assertEquals(View.GONE, page.findViewById(R.id.llStore).getVisibility());
    }

    /** A month picked on 全店业绩 reaches the flow page when it is shown, and stays when the page is left and shown again. */
    @Test
    public void flowPageKeepsTheSharedMonth() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_report);
        Lists.page(device, FragmentStoreReport.class).findViewById(R.id.llDate).performClick();
        device.run(300);
        device.click("月");
        device.click("确定");
        // The month text expected after picking month mode: the year, "年", the month number and
        // "月".
        String month = LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月";
        device.click("客流统计");
        View page = Lists.page(device, FragmentPassengerFlowReport.class);
        // The total is kept so that returning to the tab can be checked against it.
        String total = ((TextView) page.findViewById(R.id.tvTotalCount)).getText().toString();
        assertEquals(month, ((TextView) page.findViewById(R.id.tvDate)).getText().toString());

        device.click("全店业绩");
        device.click("客流统计");
        // The same page view is read again after the round trip, so the month and the total must
        // have survived on it.
        assertEquals(month, ((TextView) page.findViewById(R.id.tvDate)).getText().toString());
        assertEquals(total, ((TextView) page.findViewById(R.id.tvTotalCount)).getText().toString());
    }
}
