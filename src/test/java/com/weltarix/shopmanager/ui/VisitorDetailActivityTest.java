/*
 * Checks the customer detail screen through a simulated device. Most tests log in as a clerk, open
 * the customers tab and tap one stored customer. They then read the header, faces and follow-up
 * records, or edit the name, phone and records through dialogs and a popup. After each edit the
 * stored person or trace is looked up on the device's server to see that the change was sent. The
 * last test starts the screen directly as a guide to check that another person's record cannot be
 * edited.
 */
package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Device;

/** The clerk opens the customers tab (FragmentVisitor) and taps a customer already followed up. */
@RunWith(RobolectricTestRunner.class)
public class VisitorDetailActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * Shared opening for most tests. It fails at once if the tap did not reach the detail screen,
     * so later failures point at the screen itself.
     */
    private void openZhangWei() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_visitor);
        device.run(300);
        device.click("张伟");
        device.run(1000);
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
    }

    // J44: head, name, phone, time, faces and the records (time, clerk, store and trade, remark, labels).
    @Test
    public void showsCustomerWithFacesAndRecords() {
        openZhangWei();
        String s = device.screen();
        assertEquals("张伟", ((TextView) view(R.id.tvName)).getText().toString());
        assertEquals("13911110001", ((EditText) view(R.id.etPhone)).getText().toString());
        // The record row must join the store, the trade answer and the amount with one to three
        // separator characters between each, next to the clerk line.
        assertTrue(s, s.contains("添加跟进记录") && s.contains("跟进人：李娜") && s.contains("记录：买了两件外套")
                && s.matches("(?s).*\\| 南京路店.{1,3}已成单.{1,3}1280元 \\|.*") && s.contains("高意向"));
        // The record time must read as a four-digit year, two-digit month and day separated by
        // dots, then hours and minutes, right before the clerk line.
        assertTrue(s, s.matches("(?s).*\\| \\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2} \\| 跟进人：.*"));
        // Three records and three face images are expected for this customer. The first record
        // row, the logged-in clerk's own, shows its edit icon.
        assertEquals(3, ((RecyclerView) view(R.id.rlvRecord)).getAdapter().getItemCount());
        assertEquals("own record: editable", View.VISIBLE, ((RecyclerView) view(R.id.rlvRecord)).getChildAt(0).findViewById(R.id.ivEdit).getVisibility());
        assertEquals(3, ((RecyclerView) view(R.id.rlvHead)).getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.tvMismatch).getVisibility());
        assertEquals(View.GONE, view(R.id.llBuy).getVisibility());
    }

    // J45: name and phone edits with their checks; back then reports the change and the list shows it.
    @Test
    public void editsNameAndPhone() {
        openZhangWei();
        device.click(R.id.llName);
        assertTrue(device.screen(), device.screen().contains("[dialog] | 修改客户姓名 | 张伟"));
        // An empty name is rejected with a toast and the dialog stays open, since the next text
        // goes into the same input.
        device.type(R.id.etInput, "");
        device.click("确定");
        assertEquals(device.app().getString(R.string.visitor_name_error), ShadowToast.getTextOfLatestToast());
        device.type(R.id.etInput, "张伟强");
        device.click("确定");
        device.run(500);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张伟强", ((TextView) view(R.id.tvName)).getText().toString());

        device.click(R.id.llPhone);
        assertTrue(device.screen(), device.screen().contains("[dialog] | 修改客户电话 | 13911110001"));
        // Ten digits fail the phone check; the eleven-digit number typed next passes.
        device.type(R.id.etInput, "1391111999");
        device.click("确定");
        assertEquals(device.app().getString(R.string.visitor_phone_error), ShadowToast.getTextOfLatestToast());
        device.type(R.id.etInput, "13911119999");
        device.click("确定");
        device.run(500);
        assertEquals("13911119999", ((EditText) view(R.id.etPhone)).getText().toString());
        // Both edits must have reached stored person 1001, not just the views.
        JsonObject person = Session.find(device, "persons", "personCode", "1001");
        assertEquals("张伟强", person.get("personName").getAsString());
        assertEquals("13911119999", person.get("phone").getAsString());

        // Going back from an edited customer returns home, where the list shows the new name.
        device.current().onBackPressed();
        device.run(1000);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("张伟强"));
    }

    // J46: the record popup checks the trade answer, sends the record, and the list reloads; its cancel asks first.
    @Test
    public void addsFollowUpRecord() {
        openZhangWei();
        device.click("添加跟进记录");
        assertTrue(device.screen(), device.screen().contains("[popup]"));
        // Submitting with no trade answer is refused with a toast and the popup stays open for the
        // answer.
        device.click("提交");
        assertEquals(device.app().getString(R.string.visitor_istrade_error), ShadowToast.getTextOfLatestToast());
        device.click("已成单");
        device.click("中意向");
        device.type(R.id.etRecord, "回访成交");
        device.click("提交");
        device.run(1000);
        // A successful submit closes the popup and reloads the list, which grows from three
        // records to four.
        assertNull(device.screen(), device.popup());
        assertEquals(4, ((RecyclerView) view(R.id.rlvRecord)).getAdapter().getItemCount());
        assertTrue(device.screen(), device.screen().contains("记录：回访成交"));
        JsonObject trace = Session.find(device, "traces", "remark", "回访成交");
        assertEquals(1001, trace.get("personCode").getAsInt());
        assertEquals(1, trace.get("isTrade").getAsInt());
        // The new trace is authored by user 2, the clerk who is logged in.
        assertEquals(2, trace.get("createdBy").getAsInt());
        assertTrue(trace.get("labels").toString(), trace.get("labels").toString().contains("中意向"));

        device.run(700);
        device.click("添加跟进记录");
        // Cancelling the popup asks first; confirming closes it without a new record.
        device.click("取消");
        assertTrue(device.screen(), device.screen().contains("[dialog] | 确定取消跟进该客户吗？"));
        device.click("确定");
        assertNull(device.screen(), device.popup());
    }

    // J47: a clerk's tap on a record opens it filled in; the edit is saved and the list reloads. A record opened
    // after another shows only its own tags.
    @Test
    public void editsFollowUpRecord() {
        openZhangWei();
        device.click("记录：买了两件外套");
        assertTrue(device.screen(), device.screen().contains("[popup]"));
        // The popup opens filled in from the tapped record: its remark and its sale answer.
        assertEquals("买了两件外套", ((EditText) device.root().findViewById(R.id.etRecord)).getText().toString());
        assertTrue(((RadioButton) device.root().findViewById(R.id.rbBuy)).isChecked());
        device.click("未成单");
        device.type(R.id.etRecord, "退了一件");
        device.click("提交");
        device.run(1000);
        // Trace 1, the tapped record, is updated in place rather than added again.
        JsonObject trace = Session.find(device, "traces", "traceId", "1");
        assertEquals("退了一件", trace.get("remark").getAsString());
        assertEquals(0, trace.get("isTrade").getAsInt());
        // The edited row shows the store and the unsold answer directly before the remark, with no
        // amount between them.
        assertTrue(device.screen(), device.screen().contains("记录：退了一件")
                && device.screen().matches("(?s).*\\| 南京路店.{1,3}未成单 \\| 记录：退了一件.*"));

        device.run(700);
        // A second record, opened after the first and submitted unchanged, must keep only its own
        // single tag, so tags from the earlier record do not carry over.
        device.click("记录：看了新款");
        device.click("提交");
        device.run(1000);
        assertEquals("[{\"tagName\":\"意向度\",\"tagValues\":[\"中意向\"]}]", Session.find(device, "traces", "traceId", "4").get("labels").toString());
    }

    // J47: someone who is neither clerk (role 2) nor the record's author may not edit it. The guide (role 3)
    // has no customers tab; the detail is started with the extra the home list passes for capture 1.
    @Test
    public void guideCannotEditAnothersRecord() {
        Session.login(device, Session.GUIDE);
        String snap1 = device.server.baseUrl() + "files/snap1.png";
        // The extra holds the capture as JSON under the key SnapData, naming customer 1001 and
        // capture 1; its image path is built from the test server's base URL.
        device.start(VisitorDetailActivity.class, new Intent().putExtra("SnapData", "{\"areaCode\":\"S0101\",\"imagePath\":\""
                + snap1 + "\",\"imageTime\":\"2026-01-01 09:05:00\",\"isVip\":1,\"personCode\":1001,\"personName\":\"张伟\","
                + "\"phone\":\"13911110001\",\"snapId\":1,\"star\":0,\"traceType\":1,\"vipType\":3}"));
        device.run(1000);
        device.click("记录：买了两件外套");
        // The guide's tap is refused with a toast, and no popup opens.
        assertEquals("非本人记录不能修改", ShadowToast.getTextOfLatestToast());
        assertNull(device.screen(), device.popup());
    }

    /**
     * Looks the view up on the current activity at call time.
     */
    private View view(int id) {
        return device.current().findViewById(id);
    }
}
