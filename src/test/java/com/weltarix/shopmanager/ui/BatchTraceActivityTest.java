/*
 * Tests linking several captures to one customer from the batch screen. chooseTwoFirstVisits is
 * the shared setup: logged-in clerk, batch screen, first and third rows chosen, link button
 * pressed. One test fills in a new name and phone, the other types a phone the server already has
 * and accepts the customer it offers. Both then read the device server's JSON to check that snaps
 * 2 and 7 carry the chosen personCode.
 */
package com.weltarix.shopmanager.ui;

import static com.weltarix.shopmanager.Lists.counter;
import static com.weltarix.shopmanager.Lists.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.Lists;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.fragment.FragmentMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BatchTraceActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private void chooseTwoFirstVisits() {
        Session.login(device, Session.CLERK);
        device.click("批量");
        device.run(500);
        RecyclerView list = device.current().findViewById(R.id.recycleView);
        // Rows 0 and 2 are the captures with snap ids 2 and 7 that both tests check on the server.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        device.click("关联客户");
        device.run(500);
    }

    /** J49, J50: two first visits, chosen on the batch screen, become one new customer; home reloads. */
    @Test
    public void linksSeveralToANewCustomer() {
        chooseTwoFirstVisits();
        assertEquals(BatchTraceActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("初次到访"));
        // The head list holds one item per chosen capture, so 2.
        assertEquals(2, ((RecyclerView) device.current().findViewById(R.id.rlvHead)).getAdapter().getItemCount());

        // Submitting with an empty name only toasts, so nothing reaches the server yet.
        device.click("提交");
        assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());

        device.type(R.id.etName, "孙丽");
        device.type(R.id.etPhone, "13911119999");
        // Gives the app time to act on the typed phone; the second test shows a known number
        // raises a prompt at this point.
        device.run(800);
        device.click("已成单");
        device.click("提交");
        device.run(800);
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        assertEquals(VisitorDetailActivity.class, device.current().getClass());

        // Back from the new customer's detail returns to main, which reloads home.
        device.click(R.id.rlBack);
        device.run(1000);
        assertEquals(MainActivity.class, device.current().getClass());
        // Stays null when no stored person has the typed phone, and the snap checks below then
        // fail.
        String code = null;
        for (JsonElement e : device.server.data().getAsJsonArray("persons")) {
            if ("13911119999".equals(e.getAsJsonObject().get("phone").getAsString())) {
                code = e.getAsJsonObject().get("personCode").getAsString();
            }
        }
        for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
            JsonObject s = e.getAsJsonObject();
            int id = s.get("snapId").getAsInt();
            if (id == 2 || id == 7) {
                assertEquals(code, s.get("personCode").getAsString());
            }
        }
        View home = Lists.page(device, FragmentMain.class);
        assertEquals("孙丽", rows((RecyclerView) home.findViewById(R.id.recycleView), R.id.tvUserType).get(0).split("@")[0]);
        // One sale in the seed data, as the batch-mark test shows, plus the two captures linked as
        // sold gives 3.
        assertEquals("已成单：3", counter(home, R.id.sntBuyCount));
        assertEquals("未跟进：1", counter(home, R.id.sntUnFollowCount));
    }

    /** J49: a phone already in use offers its customer; the captures are linked to that one. */
    @Test
    public void linksSeveralToTheCustomerOfAKnownPhone() {
        chooseTwoFirstVisits();
        // This number already belongs to a stored person, whose personCode is 1002 as asserted
        // below.
        device.type(R.id.etPhone, "13911110002");
        device.run(1000);
        assertTrue(device.screen(), device.screen().contains("该号码已被其他客户注册，是否关联？"));
        // Accepting switches the form to that customer, whose name then shows on screen.
        device.click("关联");
        device.run(800);
        assertTrue(device.screen(), device.screen().contains("刘洋"));
        device.click("未成单");
        device.click("提交");
        device.run(800);
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        for (JsonElement e : device.server.data().getAsJsonArray("snaps")) {
            JsonObject s = e.getAsJsonObject();
            int id = s.get("snapId").getAsInt();
            // Read as an int here since the known customer's code is compared with the number
            // 1002.
            if (id == 2 || id == 7) {
                assertEquals(1002, s.get("personCode").getAsInt());
            }
        }
    }
}
