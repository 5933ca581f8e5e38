/*
 * Checks the boss's totals page and the date choice it shares with the other report tabs through
 * the ReportDateManager singleton. Expected numbers come either straight from the fixture or from
 * a recount of the device's server data, so the checks follow the current date. The tests pick a
 * week or a month on one tab, switch tabs and compare the date labels and counts, once after
 * rotating the device.
 */
package com.weltarix.shopmanager.ui.boss.report;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.manager.ReportDateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FragmentBossTotalReportTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today in 华东区: 9 captures, 7 not marked, 3 follow-ups, 2 of them sales; the trend has one point per month of this year. */
    @Test
    public void bossSeesTodaysTotalsAndThisYearsSales() {
        Session.login(device, Session.BOSS);
        View page = page(FragmentBossTotalReport.class);
        // The date label is today's ISO date with dots in place of hyphens, followed by the day
        // suffix.
        assertEquals(LocalDate.now().toString().replace("-", ".") + "日", text(page, R.id.tvDate));
        // The conversion rate is sales over follow-ups: 2 of 3 rounds to 67%.
        assertEquals("成单转化率：67%", text(page, R.id.tvRate));
        // Each rate is its count over the total of 9: 7 of 9 rounds to 78%, 3 of 9 to 33% and 2 of
        // 9 to 22%.
        assertEquals(Arrays.asList("总客流数：9人", "有效客户数：7人", "跟进客户数：3人", "成单人数：2人", "100%", "78%", "33%", "22%"),
                Arrays.asList(text(page, R.id.tvTotalCount), text(page, R.id.tvValidCount), text(page, R.id.tvTraceCount), text(page, R.id.tvBuyCount),
                        text(page, R.id.tvTotalRate), text(page, R.id.tvValidRate), text(page, R.id.tvTraceRate), text(page, R.id.tvBuyRate)));

        // The trend's x values run from 1 up to the current month. Their y values must add up to
        // all sales recorded from the first of the year through today.
        List<Entry> points = ((LineChart) page.findViewById(R.id.lineChart)).getData().getDataSets().get(0).getValues();
        int month = LocalDate.now().getMonthValue();
        assertEquals(month, points.size());
        float sales = 0;
        for (int i = 0; i < month; i++) {
            assertEquals(i + 1, points.get(i).getX(), 0f);
            sales += points.get(i).getY();
        }
        assertEquals(count("traces", "createTime", LocalDate.now().withDayOfYear(1), LocalDate.now(), "isTrade"), sales, 0f);
    }

    /** A week picked on the totals reaches the store ranking when it is shown; a month picked there comes back to the totals. */
    @Test
    public void dateChosenOnOnePageIsSharedWithTheOthers() {
        Session.login(device, Session.BOSS);
        View total = page(FragmentBossTotalReport.class);
        tap(total, R.id.llDate);
        device.click("周");
        device.click("确定");
        // Weeks start on Sunday. The label names the Sunday's month and its week within that
        // month, computed as (day minus one) divided by seven, plus one; a Sunday on the 15th
        // gives week 3.
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        String week = sunday.getMonthValue() + "月第" + ((sunday.getDayOfMonth() - 1) / 7 + 1) + "周";
        assertEquals(week, text(total, R.id.tvDate));
        // Date type 1 in the shared manager stands for the week choice.
        assertEquals(1, ReportDateManager.INSTANCE.getDateType());
        // The week's totals are recounted over Sunday through the following Saturday.
        assertEquals("总客流数：" + count("snaps", "imageTime", sunday, sunday.plusDays(6), null) + "人", text(total, R.id.tvTotalCount));
        assertEquals("跟进客户数：" + count("traces", "createTime", sunday, sunday.plusDays(6), null) + "人", text(total, R.id.tvTraceCount));

        device.click("店铺业绩");
        View stores = page(FragmentBossStoreReport.class);
        assertEquals(week, text(stores, R.id.tvDate));
        assertEquals(storeRows(sunday, sunday.plusDays(6)), Lists.ranking(stores, R.id.tvBuyCount));

        tap(stores, R.id.llDate);
        device.click("月");
        device.click("确定");
        // The month runs from its first day to the day before the next month's first day.
        LocalDate first = LocalDate.now().withDayOfMonth(1), last = first.plusMonths(1).minusDays(1);
        String month = first.getYear() + "年" + first.getMonthValue() + "月";
        assertEquals(month, text(stores, R.id.tvDate));
        assertEquals(storeRows(first, last), Lists.ranking(stores, R.id.tvBuyCount));

        device.click("业绩总览");
        assertEquals(month, text(total, R.id.tvDate));
        assertEquals("成单人数：" + count("traces", "createTime", first, last, "isTrade") + "人", text(total, R.id.tvBuyCount));
    }

    /** After a rotation the tabs still reach the shown pages: a month picked on the totals reaches the store ranking. */
    @Test
    public void rotatedTabsPassTheSharedMonth() {
        Session.login(device, Session.BOSS);
        // The date is picked after the rotation, so the tabs' link to the shown pages must survive
        // it.
        device.rotate();
        tap(page(FragmentBossTotalReport.class), R.id.llDate);
        device.click("月");
        device.click("确定");
        device.click("店铺业绩");
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(page(FragmentBossStoreReport.class), R.id.tvDate));
    }

    /** Rows "store follow-ups/sales" of 华东区's stores over from..to, by follow-ups descending. */
    private List<String> storeRows(LocalDate from, LocalDate to) {
        // Only the region's two stores are ranked.
        String[][] stores = {{"S0101", "南京路店"}, {"S0102", "淮海路店"}};
        List<String> rows = new ArrayList<>();
        for (String[] s : stores) {
            rows.add(s[1] + " " + count("traces", "createTime", from, to, null, s[0]) + "/" + count("traces", "createTime", from, to, "isTrade", s[0]));
        }
        // Sorts by follow-ups, descending, taking the number after the space: "X 2/1" splits into
        // the name, 2 and 1. List.sort is stable, so ties keep S0101 first.
        rows.sort((a, b) -> Integer.parseInt(b.split("[ /]")[1]) - Integer.parseInt(a.split("[ /]")[1]));
        return rows;
    }

    /**
     * Counts records of the given kind whose area is one of the stores, or one of both region
     * stores when none are given, and whose date falls in from..to inclusive. The first ten
     * characters of the time are compared as text, which orders ISO dates correctly. With a flag,
     * only records holding it as 1 are counted.
     */
    private int count(String kind, String time, LocalDate from, LocalDate to, String flag, String... stores) {
        List<String> in = stores.length > 0 ? Arrays.asList(stores) : Arrays.asList("S0101", "S0102");
        int n = 0;
        for (JsonElement e : device.server.data().getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            String day = o.get(time).getAsString().substring(0, 10);
            if (in.contains(o.get("areaCode").getAsString()) && day.compareTo(from.toString()) >= 0 && day.compareTo(to.toString()) <= 0
                    && (flag == null || (o.has(flag) && o.get(flag).getAsInt() == 1))) {
                n++;
            }
        }
        return n;
    }

    private View page(Class<? extends Fragment> cls) {
        return Lists.page(device, cls);
    }

    private void tap(View page, int id) {
        page.findViewById(id).performClick();
        device.run(300);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
