package com.weltarix.shopmanager.ui.boss.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
public class FragmentBossStoreReportTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** Today 南京路店 has 2 follow-ups and 1 sale; with one more sale 淮海路店 has 2 and 2. */
    @Test
    public void bossRanksStoresByFollowUpsOrOrders() {
        JsonObject sale = new JsonObject();
        sale.addProperty("traceId", 99);
        sale.addProperty("personCode", 1003);
        sale.addProperty("areaCode", "S0102");
        sale.addProperty("createdBy", 3);
        sale.addProperty("isTrade", 1);
        sale.addProperty("createTime", LocalDate.now() + " 00:00:00");
        sale.addProperty("updateTime", LocalDate.now() + " 00:00:00");
        sale.add("snapIds", new JsonArray());
        sale.add("labels", new JsonArray());
        device.server.data().getAsJsonArray("traces").add(sale);
        Session.login(device, Session.BOSS);
        device.click("店铺业绩");
        View page = Lists.page(device, FragmentBossStoreReport.class);
        assertEquals(Arrays.asList("南京路店 2/1", "淮海路店 2/2"), rows(page));

        page.findViewById(R.id.llSort).performClick();
        device.run(300);
        device.click("成单数降序");
        assertEquals(Arrays.asList("淮海路店 2/2", "南京路店 2/1"), rows(page));
    }

    private static List<String> rows(View page) {
        RecyclerView list = page.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tvName) != null) {
                rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvTraceCount)).getText()
                        + "/" + ((TextView) row.findViewById(R.id.tvBuyCount)).getText());
            }
        }
        return rows;
    }
}
