/*
 * Drives the capture-handling screen end to end through a simulated device. Each test logs in as a
 * clerk, taps a capture on the home list and acts on the screen that opens. It then checks the
 * views, the toasts, the screen reached next and the records the device's server holds afterwards.
 * Known customers and first visits are covered, along with linking by phone, marking a capture
 * invalid and re-registering a misidentified capture. Each test builds its own Device, and
 * tearDown shuts it down so no state carries into the next test.
 */
package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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

/** The clerk opens today's captures on the home list (FragmentMain) and taps one to handle it. */
@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
    /**
     * A fresh device per test instance: JUnit creates a new instance for each test method, so
     * server data changed by one test is not seen by another.
     */
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    // J39: a known customer's capture opens locked with the customer's records; leaving asks first.
    @Test
    public void knownCustomerCaptureOpensWithRecordsAndBackAsksFirst() {
        Session.login(device, Session.CLERK);
        device.click("杨柳");
        device.run(800);
        String s = device.screen();
        // The screen dump is passed as the failure message throughout, so a failed check prints
        // what was on screen.
        assertEquals(s, TraceActivity.class, device.current().getClass());
        assertEquals("杨柳", ((TextView) view(R.id.tvName)).getText().toString());
        // The dump must hold the customer's phone, an earlier record, the tag block and the
        // misidentification action all at once.
        assertTrue(s, s.contains("13911110004") && s.contains("记录：嫌贵") && s.contains("客户标签") && s.contains("识别有误"));
        assertEquals(View.GONE, view(R.id.tvNotVip).getVisibility());
        // A known customer's name field is locked and cannot take focus, unlike the first-visit
        // case further down.
        assertFalse(view(R.id.etName).isFocusable());

        // Back does not leave at once: it raises a confirmation dialog, and only confirming it
        // returns to the home activity.
        device.current().onBackPressed();
        device.run(200);
        assertTrue(device.screen(), device.screen().contains("[dialog] | 确定取消跟进该客户吗？"));
        device.click("确定");
        device.run(300);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }

    // J41 (known customer): the follow-up is added to that customer and linked to this capture.
    @Test
    public void knownCustomerFollowUpIsAdded() {
        Session.login(device, Session.CLERK);
        device.click("杨柳");
        device.run(800);
        // A trade answer, a tag and a remark are set before submitting; the toast and the move to
        // the customer detail confirm the save.
        device.click("已成单");
        device.click("价格");
        device.type(R.id.etRecord, "再来看看");
        device.click(R.id.tvSubmit);
        device.run(1000);
        assertEquals("跟进成功", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("记录：再来看看"));
        // The stored trace is found by its remark. It must belong to the tapped customer and carry
        // only capture 6, serialized as a one-element JSON array.
        JsonObject trace = Session.find(device, "traces", "remark", "再来看看");
        assertEquals(1004, trace.get("personCode").getAsInt());
        assertEquals(1, trace.get("isTrade").getAsInt());
        assertEquals("[6]", trace.get("snapIds").toString());
        assertTrue(trace.get("labels").toString(), trace.get("labels").toString().contains("价格"));
    }

    // J41 (first visit): the input checks in order, then a new customer with the trade answer, tags and remark.
    @Test
    public void firstVisitChecksInputThenSavesNewCustomer() {
        Session.login(device, Session.CLERK);
        device.click("初次到访");
        device.run(800);
        assertEquals(device.screen(), TraceActivity.class, device.current().getClass());
        // A first visit has no earlier records and no misidentification action, so both blocks are
        // hidden.
        assertEquals(View.GONE, view(R.id.llRecord).getVisibility());
        assertEquals(View.GONE, view(R.id.tvMismatch).getVisibility());

        // An empty form shows the name error first. Each later submit passes one more check, which
        // proves the order: name, then phone, then trade answer.
        device.click(R.id.tvSubmit);
        assertEquals(device.app().getString(R.string.visitor_name_error), ShadowToast.getTextOfLatestToast());
        device.run(700);
        device.type(R.id.etName, "孙丽");
        device.click(R.id.tvSubmit);
        assertEquals(device.app().getString(R.string.visitor_phone_error), ShadowToast.getTextOfLatestToast());
        device.run(700);
        device.type(R.id.etPhone, "13900001234");
        device.click(R.id.tvSubmit);
        assertEquals(device.app().getString(R.string.visitor_istrade_error), ShadowToast.getTextOfLatestToast());
        device.run(700);
        // A phone that no stored customer has must not raise the linking dialog, unlike in the
        // next test.
        assertEquals("no linking offer for a new number", null, device.dialog());

        device.click("已成单");
        device.click("高意向");
        device.click("上衣");
        device.type(R.id.etRecord, "想要外套");
        device.click(R.id.tvSubmit);
        device.run(1000);
        assertEquals("跟进成功", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("记录：想要外套"));

        // The new customer is found by the typed phone, and its code then finds the trace, which
        // must link capture 7 and hold both chosen tags.
        JsonObject person = Session.find(device, "persons", "phone", "13900001234");
        assertEquals("孙丽", person.get("personName").getAsString());
        JsonObject trace = Session.find(device, "traces", "personCode", person.get("personCode").getAsString());
        assertEquals(1, trace.get("isTrade").getAsInt());
        assertEquals("想要外套", trace.get("remark").getAsString());
        assertEquals("[7]", trace.get("snapIds").toString());
        assertTrue(trace.get("labels").toString(), trace.get("labels").toString().contains("高意向")
                && trace.get("labels").toString().contains("上衣"));

        // back from the detail closes the handling screen too, and the home list shows the new customer
        device.current().onBackPressed();
        device.run(1000);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("孙丽"));
    }

    // J40 + J41 (linked): a typed phone of a known customer offers to link; the capture joins that customer.
    @Test
    public void phoneOfKnownCustomerLinksTheCapture() {
        Session.login(device, Session.CLERK);
        device.click("初次到访");
        device.run(800);
        // Typing a phone that a stored customer already has raises the linking dialog on its own,
        // without a submit.
        device.type(R.id.etPhone, "13911110001");
        device.run(1000);
        assertTrue(device.screen(), device.screen().contains("[dialog] | 该号码已被其他客户注册，是否关联？"));
        // Declining clears the phone field so a different number can be typed.
        device.click("否，修改号码");
        assertEquals("", ((EditText) view(R.id.etPhone)).getText().toString());

        device.type(R.id.etPhone, "13911110001");
        device.run(1000);
        // Accepting the link fills in that customer's name, locks the phone field and loads the
        // customer's earlier records.
        device.click("关联");
        device.run(800);
        assertEquals("张伟", ((EditText) view(R.id.etName)).getText().toString());
        assertFalse(view(R.id.etPhone).isFocusable());
        assertTrue(device.screen(), device.screen().contains("记录：买了两件外套"));

        // Only the trade answer is set here; no tag or remark is needed for a linked submit to
        // succeed.
        device.click("已成单");
        device.click(R.id.tvSubmit);
        device.run(1000);
        assertEquals("关联成功", ShadowToast.getTextOfLatestToast());
        assertEquals(device.screen(), VisitorDetailActivity.class, device.current().getClass());
        // Linking moves capture 7 over to the existing customer 1001.
        assertEquals(1001, Session.find(device, "snaps", "snapId", "7").get("personCode").getAsInt());
        // The trace is matched on its whole snapIds array, which a single field lookup by string
        // cannot express. The scan holds the server object's monitor while it walks the array. If
        // nothing matches, trace stays null and the later assertion fails with a
        // NullPointerException.
        JsonObject trace = null;
        synchronized (device.server) {
            for (JsonElement e : device.server.data().getAsJsonArray("traces")) {
                if (e.getAsJsonObject().get("snapIds").toString().equals("[7]")) {
                    trace = e.getAsJsonObject();
                }
            }
        }
        assertEquals(1001, trace.get("personCode").getAsInt());
        assertEquals(1, trace.get("isTrade").getAsInt());
    }

    // J42: marking the capture invalid leads to its restore screen; back from there closes this one.
    @Test
    public void markingInvalidOpensTheMarkedCapture() {
        Session.login(device, Session.CLERK);
        device.click("初次到访");
        device.run(800);
        // Marking asks for confirmation first; confirming stores mark 1 on capture 7 and opens the
        // invalid-customer screen for it.
        device.click("标记无效");
        assertTrue(device.screen(), device.screen().contains("确定标记为无效客户吗？"));
        device.click("确定");
        device.run(800);
        assertEquals(device.screen(), InvalidVisitorActivity.class, device.current().getClass());
        assertTrue(device.screen(), device.screen().contains("无效客户"));
        assertEquals(1, Session.find(device, "snaps", "snapId", "7").get("mark").getAsInt());

        // One back press from the invalid-customer screen reaches home, so the handling screen had
        // already closed.
        device.current().onBackPressed();
        device.run(800);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }

    // J43: "not this person" → register as a new customer: a second handling screen for a first visit.
    @Test
    public void notThisPersonRegistersAsFirstVisit() {
        Session.login(device, Session.CLERK);
        device.click("杨柳");
        device.run(800);
        // The first handling screen is kept so the next one can be told apart by identity, since
        // both have the same class.
        TraceActivity first = (TraceActivity) device.current();
        device.click("识别有误");
        // The misidentification action opens a popup offering to mark the capture as a
        // non-customer or to register a new customer.
        assertTrue(device.screen(), device.screen().contains("[popup]") && device.screen().contains("标记非客户 | 注册为新客"));
        device.click("注册为新客");
        device.run(800);
        assertTrue(device.screen(), device.current() instanceof TraceActivity && device.current() != first);
        // The new screen behaves as a first visit: its title reads as one, the name is editable
        // and the not-VIP tag shows.
        assertEquals("初次到访", ((TextView) view(R.id.tvName)).getText().toString());
        assertTrue(view(R.id.etName).isFocusable());
        assertEquals(View.VISIBLE, view(R.id.tvNotVip).getVisibility());

        // cancelling the new one closes both
        device.current().onBackPressed();
        device.click("确定");
        device.run(800);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }

    /**
     * Looks the view up on whichever activity is current at call time, so it follows the app
     * across screen changes.
     */
    private View view(int id) {
        return device.current().findViewById(id);
    }
}
