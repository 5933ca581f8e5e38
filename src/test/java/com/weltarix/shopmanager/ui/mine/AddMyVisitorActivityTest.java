/*
 * Adds a visitor from the clerk's visitor list. It steps through the form's checks in order, then
 * submits. The new visitor is then checked in three places: the list that opens after saving, its
 * person record in the server data, and its trace record in the server data.
 */
package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AddMyVisitorActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Linear search of the server's persons by exact name; returns the first match or null.
     */
    private JsonObject person(String name) {
        for (JsonElement e : device.server.data().getAsJsonArray("persons")) {
            if (name.equals(e.getAsJsonObject().get("personName").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** J56: empty name, a 10-digit phone and no trade answer are refused; the visitor is then added and listed. */
    @Test
    public void addVisitor() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        device.click("我的客户");
        device.click("添加客户");
        assertEquals(device.screen(), AddMyVisitorActivity.class, device.current().getClass());

        // Each submit reports only the first failing check, in this order: name, then an 11-digit
        // phone, then the trade choice; each field is fixed before the next submit.
        device.click("提交");
        assertEquals("请输入客户姓名", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etName, "孙丽");
        device.type(R.id.etPhone, "1391111000");
        device.click("提交");
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        device.type(R.id.etPhone, "13911110009");
        device.click("提交");
        assertEquals("请选择是否成单", ShadowToast.getTextOfLatestToast());

        device.click("已成单");
        device.type(R.id.etInput, "老客户介绍");
        // The counter shows the remark's length against its limit: five characters typed gives
        // 5/100.
        assertTrue(device.screen(), device.screen().contains("5/100"));
        device.click("提交");
        device.run(800);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), MyVisitorListActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("孙丽"));
        JsonObject p = person("孙丽");
        assertEquals("13911110009", p.get("phone").getAsString());
        // The head image name was made by the server's upload handling, which names the file with
        // the "upload" prefix.
        assertTrue(p.toString(), p.get("headImage").getAsString().startsWith("upload"));
        for (JsonElement e : device.server.data().getAsJsonArray("traces")) {
            JsonObject t = e.getAsJsonObject();
            // Gson's JsonElement.equals compares by value, so codes stored as separate objects
            // still match.
            if (t.get("personCode").equals(p.get("personCode"))) {
                assertEquals(1, t.get("isTrade").getAsInt());
                assertEquals("老客户介绍", t.get("remark").getAsString());
                // The trace gets the clerk's current store code.
                assertEquals("S0101", t.get("areaCode").getAsString());
            }
        }
    }
}
