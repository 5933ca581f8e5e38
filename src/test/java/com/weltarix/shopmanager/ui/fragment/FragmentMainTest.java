/*
 * Robolectric tests of the main capture list that a clerk sees after logging in. They cover the
 * list for the chosen day, the four counters above it, the state filter and the day picker,
 * paging, swipe marking, and which screen a row opens. Each test drives its own Device, whose fake
 * server data is edited directly through device.server.data(), and tearDown shuts that Device
 * down. The helpers look up the page and list again on every call, so each assertion reads the
 * views shown after the latest reload. The tall screen qualifier gives the seeded rows room, so
 * the row helpers and child indexes can reach them.
 */
package com.weltarix.shopmanager.ui.fragment;

import static com.weltarix.shopmanager.Lists.counter;
import static com.weltarix.shopmanager.Lists.row;
import static com.weltarix.shopmanager.Lists.rows;
import static com.weltarix.shopmanager.Lists.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.InvalidVisitorActivity;
import com.weltarix.shopmanager.ui.MainActivity;
import com.weltarix.shopmanager.ui.TraceActivity;
import com.weltarix.shopmanager.ui.VisitorDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FragmentMainTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a fresh Device and fake
     * server, and no data edit carries over into the next test.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private View page() {
        // Looked up on every call instead of cached, so the view still belongs to the page shown
        // after a reload or a return from another screen.
        return Lists.page(device, FragmentMain.class);
    }

    private RecyclerView list() {
        return page().findViewById(R.id.recycleView);
    }

    private List<String> labels() {
        List<String> l = rows(list(), R.id.tvUserType);
        // Removes the capture time so the labels compare the same on any day: "初次到访@<day>
        // 18:45:00+跟进" becomes "初次到访+跟进".
        l.replaceAll(s -> s.replaceAll("@[-0-9: ]+", ""));
        return l;
    }

    /**
     * Joins the four counter texts with single spaces in the order total, untraced, unsold, sold,
     * giving a string such as "总客流：7 未跟进：3 未成单：1 已成单：1".
     */
    private String counters() {
        return counter(page(), R.id.sntTotalCount) + " " + counter(page(), R.id.sntUnFollowCount) + " "
                + counter(page(), R.id.sntUnBuyCount) + " " + counter(page(), R.id.sntBuyCount);
    }

    /** J21, J23, J22: today's captures and counters; the state filter leaves the counters; the day picker reloads both. */
    @Test
    public void listCountersStateAndDay() {
        Session.login(device, Session.CLERK);
        assertEquals("南京路店", ((TextView) page().findViewById(R.id.tvAreaName)).getText().toString());
        LocalDate today = LocalDate.now();
        assertEquals(today.toString().replace('-', '.'), ((TextView) page().findViewById(R.id.tvDate)).getText().toString());
        assertEquals(Arrays.asList("初次到访+跟进", "杨柳+跟进", "无效客户", "非客户", "刘洋", "初次到访+跟进", "张伟"), labels());
        // The raw first label, read without stripping, still carries "@" plus today's date, which
        // shows the list holds today's captures.
        assertTrue(rows(list(), R.id.tvUserType).get(0).contains("@" + today));
        assertEquals("总客流：7 未跟进：3 未成单：1 已成单：1", counters());

        device.click(R.id.llType);
        device.click("未跟进");
        // Device time is advanced so the filtered reload can finish before the list is read.
        device.run(500);
        assertEquals(Arrays.asList("初次到访+跟进", "杨柳+跟进", "初次到访+跟进"), labels());
        // The filter only narrows the rows; the counters stay at the totals for the whole day.
        assertEquals("总客流：7 未跟进：3 未成单：1 已成单：1", counters());

        // the day before, still untraced only; the picker moves within today's month
        LocalDate day = today.minusDays(1);
        // The picker only offers days of the current month, so on the first of a month the test is
        // skipped instead of failing.
        org.junit.Assume.assumeTrue(day.getMonth() == today.getMonth());
        device.click(R.id.llDate);
        device.click(day.getDayOfMonth() + "日");
        device.click("确定");
        device.run(500);
        assertEquals(day.toString().replace('-', '.'), ((TextView) page().findViewById(R.id.tvDate)).getText().toString());
        // This label is compared raw, so the exact capture time of the earlier day is checked too.
        assertEquals(Arrays.asList("初次到访@" + day + " 18:45:00+跟进"), rows(list(), R.id.tvUserType));
        // The day change reloads the counters as well, unlike the state filter above.
        assertEquals("总客流：3 未跟进：1 未成单：1 已成单：0", counters());
    }

    /** J21: the end of page 1 asks for page 2, which is appended to it, not put in its place. */
    @Test
    public void pagesAppendUntilAShortPage() {
        String today = LocalDate.now().toString();
        // Adds 12 captures for store S0101 dated today, with times from "00:00:10" (i = 0) to
        // "00:00:21" (i = 11), on top of the seeded data.
        for (int i = 0; i < 12; i++) {
            JsonObject s = new JsonObject();
            s.addProperty("snapId", 100 + i);
            s.addProperty("areaCode", "S0101");
            s.addProperty("image", "snap2.png");
            s.addProperty("imageTime", today + " 00:00:" + (10 + i));
            device.server.data().getAsJsonArray("snaps").add(s);
        }
        Session.login(device, Session.CLERK);
        // Gives both page requests time to complete.
        device.run(1000);
        // 7 seeded captures plus 12 added make 19; if page 2 replaced page 1, fewer items would
        // remain.
        assertEquals(19, list().getAdapter().getItemCount());
        // The 12 new captures are untraced, so the untraced count goes from 3 to 15, and the total
        // matches the 19 items.
        assertEquals("总客流：19 未跟进：15 未成单：1 已成单：1", counters());
    }

    /** J25, J24: a swipe marks a capture invalid in place; each state opens its own screen. */
    @Test
    public void markInPlaceAndOpenByState() {
        Session.login(device, Session.CLERK);
        // The first row is kept and reused after marking, to show that the change happens in place
        // and the row is not rebuilt.
        View first = list().getChildAt(0);
        // swipe reports whether the row opened its action buttons.
        assertTrue(swipe(first));
        first.findViewById(R.id.tvInvalidVisitor).performClick();
        device.run(200);
        assertTrue(device.screen(), device.screen().contains("确定标记为无效客户吗？"));
        device.click("确定");
        device.run(500);
        assertEquals("无效客户", labels().get(0));
        // The first row is capture 7, and on the server its mark becomes 1, the invalid mark.
        assertEquals(1, snap(7).get("mark").getAsInt());
        // Once marked, the row no longer opens on a swipe.
        assertFalse(swipe(list().getChildAt(0)));

        // a capture gone from the server: its message shows, the row stays
        device.server.data().getAsJsonArray("snaps").remove(snap(6));
        View yang = row(list(), R.id.tvUserType, "杨柳");
        swipe(yang);
        yang.findViewById(R.id.tvNoVisitor).performClick();
        device.click("确定");
        device.run(500);
        assertEquals("抓拍不存在", ShadowToast.getTextOfLatestToast());
        // After the failed call the row keeps its label and its place as the second row.
        assertEquals("杨柳+跟进", labels().get(1));

        // untraced → handle screen; a known customer → detail; a marked capture → its own screen
        row(list(), R.id.tvUserType, "初次到访").findViewById(R.id.content).performClick();
        device.run(300);
        assertEquals(TraceActivity.class, device.current().getClass());
        device.click(R.id.rlBack);
        // Leaving the handle screen asks for confirmation; the run that follows lets the list
        // reload before the next row is looked up.
        device.click("确定");
        device.run(1000);
        row(list(), R.id.tvUserType, "刘洋").findViewById(R.id.content).performClick();
        device.run(300);
        assertEquals(VisitorDetailActivity.class, device.current().getClass());
        device.click(R.id.rlBack);
        device.run(1000);
        // a tap beside the row's content opens the same screen
        row(list(), R.id.tvUserType, "刘洋").performClick();
        device.run(300);
        assertEquals(VisitorDetailActivity.class, device.current().getClass());
        device.click(R.id.rlBack);
        device.run(1000);
        row(list(), R.id.tvUserType, "非客户").findViewById(R.id.content).performClick();
        device.run(300);
        assertEquals(InvalidVisitorActivity.class, device.current().getClass());
        device.click(R.id.rlBack);
        device.run(300);
        assertEquals(MainActivity.class, device.current().getClass());
    }

    /**
     * Finds a seeded capture by id with a linear scan; an absent id throws an AssertionError, so
     * the test fails at once instead of passing null on.
     */
    private JsonObject snap(int id) {
        for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
            if (e.getAsJsonObject().get("snapId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }
}
