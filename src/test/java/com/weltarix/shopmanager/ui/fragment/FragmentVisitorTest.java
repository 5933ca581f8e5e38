/*
 * Tests of the visitor tab for a clerk and for a boss. They cover the state filter popup, name
 * search, the store filter, marking a visitor as a non-customer, and opening a visitor's detail
 * screen. The page is looked up through its fragment class each time, because views on earlier
 * pages share the same ids. Row names have their timestamps removed before they are compared, and
 * server data is checked through device.server.data().
 */
package com.weltarix.shopmanager.ui.fragment;

import static com.weltarix.shopmanager.Lists.row;
import static com.weltarix.shopmanager.Lists.rows;
import static com.weltarix.shopmanager.Lists.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.VisitorDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FragmentVisitorTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private RecyclerView list() {
        // The lookup is scoped to the FragmentVisitor page so that the shared recycleView id
        // resolves to this page's list.
        return Lists.page(device, FragmentVisitor.class).findViewById(R.id.recycleView);
    }

    /** Taps a view of this page (the pages before it have views with the same ids). */
    private void tap(int id) {
        Lists.page(device, FragmentVisitor.class).findViewById(id).performClick();
        // A short run lets the popup or the reload triggered by the tap start.
        device.run(200);
    }

    private List<String> names() {
        List<String> l = rows(list(), R.id.tvName);
        // Strips "@" plus the date and time, so "杨柳@<day> 10:00:00+跟进" would become "杨柳+跟进".
        l.replaceAll(s -> s.replaceAll("@[-0-9: ]+", ""));
        return l;
    }

    /** J36, J37: a clerk sees today's customers, filters them by state and by name, and opens one. */
    @Test
    public void clerkFiltersSearchesAndOpens() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_visitor);
        // The clerk sees three of today's customers, and the "+跟进" suffix marks the rows that
        // carry a handle action.
        assertEquals(Arrays.asList("杨柳+跟进", "刘洋", "张伟"), names());

        tap(R.id.llType);
        // The screen dump lists the popup's options in order, so this checks both the options and
        // their order.
        assertTrue(device.screen(), device.screen().contains("[popup] | 全部 | 已成单 | 未成单"));
        device.click("已成单");
        device.run(500);
        assertEquals(Arrays.asList("张伟"), names());
        tap(R.id.llType);
        device.click("全部");
        // The filter is reset to "全部" so that the search below runs over every customer.
        device.run(500);

        device.type(R.id.etSearch, "刘");
        // The longer run gives the search, started while typing, time to reload the list.
        device.run(1200);
        assertEquals(Arrays.asList("刘洋"), names());

        row(list(), R.id.tvName, "刘洋").findViewById(R.id.content).performClick();
        device.run(300);
        assertEquals(VisitorDetailActivity.class, device.current().getClass());
    }

    /** J36, J38: the boss narrows to one store, has no handle button, and marks a visitor a non-customer. */
    @Test
    public void bossStoreFilterAndMark() {
        Session.login(device, Session.BOSS);
        device.click(R.id.nav_visitor);
        // The boss's list holds 9 rows from every store.
        assertEquals(9, list().getChildCount());
        // No row ends in "+跟进", so the boss gets no handle button.
        assertTrue(names().toString(), names().stream().noneMatch(s -> s.endsWith("+跟进")));

        tap(R.id.llStore);
        assertTrue(device.screen(), device.screen().contains("[popup] | 全部店铺 | 南京路店 | 淮海路店"));
        device.click("淮海路店");
        device.run(500);
        // After narrowing to that store, only two rows remain, and the first is an unidentified
        // first visit.
        assertEquals(Arrays.asList("初次到访", "陈静"), names());

        View first = list().getChildAt(0);
        // The row is swiped open to reach its mark action.
        assertTrue(swipe(first));
        first.findViewById(R.id.tvVisitor).performClick();
        device.run(200);
        assertTrue(device.screen(), device.screen().contains("确定标记为非客户吗？"));
        device.click("确定");
        device.run(500);
        assertEquals(Arrays.asList("非客户", "陈静"), names());
        // Capture 9 is the one just marked, and a non-customer mark is stored as 0, unlike the
        // invalid mark of 1 set on the main page.
        for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
            if (e.getAsJsonObject().get("snapId").getAsInt() == 9) {
                assertEquals(0, e.getAsJsonObject().get("mark").getAsInt());
            }
        }
    }
}
