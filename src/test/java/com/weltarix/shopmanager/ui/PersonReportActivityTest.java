package com.weltarix.shopmanager.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.manager.ReportDateManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonReportActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** 李娜's own performance: today's flow of 南京路店, her follow-ups and sales, her sales by month; then this month. */
    @Test
    public void clerkSeesOwnPerformanceThenPicksAMonth() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        device.click(R.id.rlTrackRecord);
        device.run(500);
        Activity a = device.current();
        assertTrue(a instanceof PersonReportActivity);
        assertEquals(a.getString(R.string.my_report), text(a, R.id.tvTitle));
        assertEquals("成单转化率：50%", text(a, R.id.tvRate));
        assertEquals("总客流数：7人", text(a, R.id.tvTotalCount));
        assertEquals("跟进客户数：2人", text(a, R.id.tvTraceCount));
        assertEquals("成单人数：1人", text(a, R.id.tvBuyCount));
        LocalDate today = LocalDate.now(), first = today.withDayOfMonth(1);
        assertEquals(traces(today.withDayOfYear(1), today, true), sales(a), 0f);

        a.findViewById(R.id.llDate).performClick();
        device.run(300);
        device.click("月");
        device.click("确定");
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(a, R.id.tvDate));
        assertEquals("跟进客户数：" + traces(first, today, false) + "人", text(a, R.id.tvTraceCount));
        assertEquals("成单人数：" + traces(first, today, true) + "人", text(a, R.id.tvBuyCount));
        // the person report keeps its date to itself
        assertEquals(0, ReportDateManager.INSTANCE.getDateType());
    }

    /**
     * Opened for 李娜 on a week crossing into last month (as her row passes it): the week runs Sunday to Saturday,
     * is named after its Sunday's month, and the month picked from there runs from its first day to its last;
     * a pull-to-refresh still shows her sales by month.
     */
    @Test
    public void weekRunsSundayToSaturdayAndMonthFirstToLastDay() throws ReflectiveOperationException {
        LocalDate first = LocalDate.now().withDayOfMonth(1).minusMonths(1);
        LocalDate sunday = first.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)), saturday = sunday.plusDays(6);
        int id = 900;
        for (LocalDate day : new LocalDate[]{sunday.minusDays(1), sunday, saturday, saturday.plusDays(1), first.plusMonths(1).minusDays(1)}) {
            Session.addTrace(device, id++, 1001, "S0101", 2, 0, day + " 12:00:00");
        }
        Session.login(device, Session.BOSS);
        String week = sunday.getMonthValue() + "月第" + ((sunday.getDayOfMonth() - 1) / 7 + 1) + "周";
        device.start(PersonReportActivity.class, new Intent().putExtra("PersonAccount", Session.CLERK).putExtra("PersonName", "李娜")
                .putExtra("AreaCode", "S0101").putExtra("DateType", 1).putExtra("SelectDate", first.toString()).putExtra("Info", week));
        Activity a = device.current();
        assertEquals("跟进客户数：" + traces(sunday, saturday, false) + "人", text(a, R.id.tvTraceCount));

        a.findViewById(R.id.llDate).performClick();
        device.run(300);
        assertTrue(device.screen(), device.screen().contains(week + " (" + sunday.toString().replace("-", ".") + " - " + saturday.toString().replace("-", ".") + ")"));
        device.click("月");
        device.click("确定");
        assertEquals(first.getYear() + "年" + first.getMonthValue() + "月", text(a, R.id.tvDate));
        assertEquals("跟进客户数：" + traces(first, first.plusMonths(1).minusDays(1), false) + "人", text(a, R.id.tvTraceCount));

        // A pull ends with the layout calling its listener once the spinner's animation has run, and Robolectric
        // draws no frames to run it: the listener is called as that frame would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swipeRefresh))).onRefresh();
        device.run(1000);
        LocalDate today = LocalDate.now();
        assertEquals(traces(today.withDayOfYear(1), today, true), sales(a), 0f);
    }

    /** The sales-by-month chart's total. */
    private static float sales(Activity a) {
        float sales = 0;
        for (Entry e : ((LineChart) a.findViewById(R.id.lineChart)).getData().getDataSets().get(0).getValues()) {
            sales += e.getY();
        }
        return sales;
    }

    /** 李娜's (user 2) follow-ups in 南京路店 from..to, or only her sales. */
    private int traces(LocalDate from, LocalDate to, boolean sales) {
        int n = 0;
        for (JsonElement e : device.server.data().getAsJsonArray("traces")) {
            JsonObject t = e.getAsJsonObject();
            String day = t.get("createTime").getAsString().substring(0, 10);
            if (t.get("createdBy").getAsInt() == 2 && "S0101".equals(t.get("areaCode").getAsString()) && day.compareTo(from.toString()) >= 0
                    && day.compareTo(to.toString()) <= 0 && (!sales || t.get("isTrade").getAsInt() == 1)) {
                n++;
            }
        }
        return n;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
