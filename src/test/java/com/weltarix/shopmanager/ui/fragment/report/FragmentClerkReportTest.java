/*
 * Tests of the clerk performance tab in the reports section. One test reads the single clerk's
 * row, which shows follow-ups over sales, and opens that clerk's performance screen. The other
 * checks that a month picked on the store report tab still reaches this tab after a rotation,
 * which shows the month is shared between the report tabs.
 */
package com.weltarix.shopmanager.ui.fragment.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.PersonReportActivity;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FragmentClerkReportTest {
    /**
     * A fresh Device per test, shut down after it.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** 南京路店 has one clerk, 李娜, with 2 follow-ups and 1 sale today; her row opens her performance. */
    @Test
    public void clerkSeesColleaguesAndOpensOne() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_report);
        device.click("店员业绩");
        // The page is found by its fragment class because other report tabs use the same view ids.
        View page = Lists.page(device, FragmentClerkReport.class);
        RecyclerView list = page.findViewById(R.id.recycleView);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // Joins name, follow-up count and sale count into "name follow-ups/sales", here 2
        // follow-ups and 1 sale.
        assertEquals("李娜 2/1", ((TextView) row.findViewById(R.id.tvUserName)).getText() + " " + ((TextView) row.findViewById(R.id.tvTraceCount)).getText()
                + "/" + ((TextView) row.findViewById(R.id.tvBuyCount)).getText());

        row.performClick();
        // Gives the performance screen time to load its figures before they are read.
        device.run(800);
        assertTrue(device.current() instanceof PersonReportActivity);
        // The title is the clerk's name followed by "的业绩".
        assertEquals("李娜的业绩", ((TextView) device.current().findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("跟进客户数：2人", ((TextView) device.current().findViewById(R.id.tvTraceCount)).getText().toString());
    }

    /** After a rotation the tabs still reach the shown pages: a month picked on 全店业绩 reaches 店员业绩. */
    @Test
    public void rotatedReportTabsPassTheSharedMonth() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_report);
        // The rotation comes before any picking, so the month must travel through the tabs rebuilt
        // after it.
        device.rotate();
        Lists.page(device, FragmentStoreReport.class).findViewById(R.id.llDate).performClick();
        device.run(300);
        // Picks the month mode in the date dialog and confirms it without changing the month, so
        // the current month is expected.
        device.click("月");
        device.click("确定");
        device.click("店员业绩");
        // The expected text is the year, "年", the month number without a leading zero, and "月".
        assertEquals(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月",
                ((TextView) Lists.page(device, FragmentClerkReport.class).findViewById(R.id.tvDate)).getText().toString());
    }
}
