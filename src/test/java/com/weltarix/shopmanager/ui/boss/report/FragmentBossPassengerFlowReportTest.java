/*
 * Checks the boss's passenger-flow page after login. It reads the count labels, the two pie charts
 * and the category list for today over the boss's region, then again after one store is picked.
 * The helpers turn each section into a plain list, so a whole section is compared in one
 * assertion.
 */
package com.weltarix.shopmanager.ui.boss.report;

import android.support.v7.widget.RecyclerView;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentBossPassengerFlowReportTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today in 华东区: 9 captures (2 sold, 1 followed unsold, 4 not followed, 1 invalid); intents 高 2, 中 1; then 淮海路店 alone. */
    @Test
    public void bossSeesTodaysFlowForTheRegionThenOneStore() {
        Session.login(device, Session.BOSS);
        device.click("客流统计");
        View page = page();
        // The intent shares are rounded percentages of 3 intents: 2 of 3 is 67% and 1 of 3 is 33%.
        assertEquals(Arrays.asList("9", "已成单：2人", "未成单：1人", "未跟进：4人", "无效客户：1人", "高意向：67%", "中意向：33%", "低意向：0%"), texts(page));
        // The capture pie carries raw counts in label order, while the intent pie carries the
        // percentages.
        assertEquals(Arrays.asList(2f, 1f, 4f, 1f), slices(page, R.id.pieChartType));
        assertEquals(Arrays.asList(67f, 33f, 0f), slices(page, R.id.pieChartIntention));
        // Category rows are ordered by count, descending, and ties keep a fixed order; that is why
        // the one-store list below moves 鞋履 to the top.
        assertEquals(Arrays.asList("上衣 1", "裤装 1", "连衣裙 1", "鞋履 1", "配饰 0"), categories(page));

        page.findViewById(R.id.llStore).performClick();
        device.run(300);
        device.click("淮海路店");
        // With one store, its single intent makes high intent 100%.
        assertEquals(Arrays.asList("2", "已成单：1人", "未成单：0人", "未跟进：1人", "无效客户：0人", "高意向：100%", "中意向：0%", "低意向：0%"), texts(page));
        assertEquals(Arrays.asList(1f, 0f, 1f, 0f), slices(page, R.id.pieChartType));
        assertEquals(Arrays.asList("鞋履 1", "上衣 0", "裤装 0", "连衣裙 0", "配饰 0"), categories(page));
    }

    private View page() {
        return Lists.page(device, FragmentBossPassengerFlowReport.class);
    }

    /**
     * Reads the labels in a fixed order: the total, then the four capture groups, then high,
     * middle and low intent.
     */
    private static List<String> texts(View page) {
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.tvTotalCount, R.id.tvBuyCount, R.id.tvUnBuyCount, R.id.tvDealCount, R.id.tvInvalidCount,
                R.id.tvHightIntent, R.id.tvMiddleIntent, R.id.tvLowIntent}) {
            texts.add(((TextView) page.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<Float> slices(View page, int chart) {
        List<Float> values = new ArrayList<>();
        for (Entry e : ((PieChart) page.findViewById(chart)).getData().getDataSet().getValues()) {
            values.add(e.getY());
        }
        return values;
    }

    /**
     * Only rows currently laid out as children are read, so every category must fit on screen.
     */
    private static List<String> categories(View page) {
        RecyclerView list = page.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tvType)).getText() + " " + ((TextView) row.findViewById(R.id.tvCount)).getText());
        }
        return rows;
    }
}
