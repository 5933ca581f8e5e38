/*
 * Checks the boss's clerk ranking page. The tests seed traces or clerk users into the device's
 * server data, log in as the boss and open the clerk tab. They then read the ranking rows or the
 * fragment's own state. Sorting, store filtering and paging are each covered, and every row reads
 * as a name with follow-ups over orders.
 */
package com.weltarix.shopmanager.ui.boss.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.bean.ClerkReportData;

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
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FragmentBossClerkReportTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Today 李娜 (南京路店) has 2 follow-ups and 1 order; with one more follow-up she has 3 and 1, and with one more
     * sale 王芳 (淮海路店) has 2 and 2. The follow-up bars are scaled to the most follow-ups, whatever the order.
     */
    @Test
    public void bossRanksClerksByFollowUpsOrOrders() {
        // Seeds two traces stamped at the start of today, a non-sale follow-up in S0101 and a sale
        // in S0102, which gives the counts stated above.
        Session.addTrace(device, 98, 1002, "S0101", 2, 0, LocalDate.now() + " 00:00:00");
        Session.addTrace(device, 99, 1003, "S0102", 3, 1, LocalDate.now() + " 00:00:00");
        Session.login(device, Session.BOSS);
        device.click("店员业绩");
        View page = page();
        // The default order is by follow-ups, so 3/1 comes before 2/2.
        assertEquals(Arrays.asList("李娜 3/1", "王芳 2/2"), Lists.ranking(page, R.id.tvOrderCount));

        tap(page, R.id.llSort);
        device.click("成单数降序");
        assertEquals("成单数降序", text(page, R.id.tvSort));
        assertEquals(Arrays.asList("王芳 2/2", "李娜 3/1"), Lists.ranking(page, R.id.tvOrderCount));
        // After sorting by orders the first row has only 2 follow-ups, yet the bar scale stays 3,
        // the largest follow-up count of any row.
        assertEquals(3, Lists.fragment(device, FragmentBossClerkReport.class).getClerkAdapter().getMaxCount());

        tap(page, R.id.llSort);
        device.click("跟进数降序");
        assertEquals(Arrays.asList("李娜 3/1", "王芳 2/2"), Lists.ranking(page, R.id.tvOrderCount));
    }

    /** A store narrows the list to its clerks; "全部店铺" sends no areaCode, so every store of the boss's region counts again. */
    @Test
    public void allStoresEntryListsEveryClerkOfTheRegion() {
        Session.login(device, Session.BOSS);
        device.click("店员业绩");
        View page = page();
        tap(page, R.id.llStore);
        device.click("淮海路店");
        assertEquals("淮海路店", text(page, R.id.tvStore));
        // Filtering to the S0102 store leaves only its single clerk, with the unseeded counts 1/1.
        assertEquals(Arrays.asList("王芳 1/1"), Lists.ranking(page, R.id.tvOrderCount));

        tap(page, R.id.llStore);
        device.click("全部店铺");
        assertEquals("全部店铺", text(page, R.id.tvStore));
        // Choosing all stores leaves the area code in the request parameters null instead of
        // setting a value.
        assertNull(Lists.fragment(device, FragmentBossClerkReport.class).getParams().getAreaCode());
        assertEquals(Arrays.asList("李娜 2/1", "王芳 1/1"), Lists.ranking(page, R.id.tvOrderCount));
    }

    /** With 11 more clerks in 淮海路店 the ranking has 13 rows: scrolling to the 10th loads page 2 after it, each clerk once. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Adds 11 clerks to S0102 with ids 101 to 111 and nicknames 店员11 to 店员21, each with one
        // default membership of role 2.
        for (int i = 1; i <= 11; i++) {
            JsonObject member = new JsonObject();
            member.addProperty("areaCode", "S0102");
            member.addProperty("roleType", 2);
            member.addProperty("isDefault", 1);
            JsonArray memberships = new JsonArray();
            memberships.add(member);
            JsonObject user = new JsonObject();
            user.addProperty("userId", 100 + i);
            user.addProperty("phoneNo", "139000001" + (10 + i));
            user.addProperty("nickname", "店员" + (10 + i));
            user.addProperty("imagePath", "");
            user.add("memberships", memberships);
            device.server.data().getAsJsonArray("users").add(user);
        }
        Session.login(device, Session.BOSS);
        device.click("店员业绩");
        FragmentBossClerkReport page = Lists.fragment(device, FragmentBossClerkReport.class);
        // The first page holds 10 of the 13 clerks.
        assertEquals(10, page.getClerkList().size());

        ((RecyclerView) page.getView().findViewById(R.id.recycleView)).scrollToPosition(9);
        // Polls up to ten times and stops as soon as the list grows past 10, so a slow load gets
        // time before the check.
        for (int i = 0; i < 10 && page.getClerkList().size() == 10; i++) {
            device.run(300);
        }
        List<String> names = new ArrayList<>();
        for (ClerkReportData row : page.getClerkList()) {
            names.add(row.getNickname());
        }
        // Page 2 must append the remaining three after page 1, with no row repeated or lost.
        assertEquals(Arrays.asList("李娜", "王芳", "店员11", "店员12", "店员13", "店员14", "店员15", "店员16", "店员17", "店员18",
                "店员19", "店员20", "店员21"), names);
    }

    private View page() {
        return Lists.page(device, FragmentBossClerkReport.class);
    }

    /**
     * Clicks the view and lets the device run, so the picker or reload it causes is in place
     * before the next step.
     */
    private void tap(View page, int id) {
        page.findViewById(id).performClick();
        device.run(300);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
