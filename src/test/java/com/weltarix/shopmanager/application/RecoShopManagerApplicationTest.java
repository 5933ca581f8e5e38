/*
 * Tests what the application sets up at process start: push registration, notification channel
 * "1", the remind type and a speech engine. It also tests how pushes, received as MessageReceiver
 * broadcasts, become the app's own custom-view notifications, spoken aloud when the engine has
 * Chinese. Each test owns a Device, whose server serves the capture images, and shuts it down
 * afterwards. await advances simulated time until enough custom notifications are posted, so
 * assertions run only after the asynchronous image fetch has finished.
 */
package com.weltarix.shopmanager.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.push.AliPush;
import com.weltarix.shopmanager.push.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class RecoShopManagerApplicationTest {
    /**
     * One Device per test instance, so each test gets a fresh app and server; the notification
     * manager comes from that device's application.
     */
    private final Device device = new Device();
    private final NotificationManager manager = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** J1: the process start registers with the push service, creates channel "1" and the custom style. */
    @Test
    public void startRegistersPush() {
        NotificationChannel channel = manager.getNotificationChannel("1");
        assertEquals("会员推送", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldVibrate());
        assertTrue(PushServiceFactory.getCloudPushService().isRegistered());
        assertEquals(32, AliPush.Companion.getInstance().getGuid().length());
        assertEquals(3, AliPush.Companion.getInstance().getRemindType());
        assertNotNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** J2: a push becomes the app's own notification with the capture image; the SDK's one is cancelled. */
    @Test
    public void pushPostsCustomNotification() {
        engineSpeaksChinese();
        // Posts a notification with id 7, as the push SDK would; the push extras name it through
        // _ALIYUN_NOTIFICATION_ID_ "7", so finding a single notification afterwards shows it was
        // cancelled.
        Notification sdkOwn = new Notification.Builder(device.app(), "1").setSmallIcon(R.mipmap.ic_launcher).build();
        manager.notify(7, sdkOwn);
        device.app().sendBroadcast(push("老顾客到店", "张伟-到店", "{\"msgid\":\"msg-1001\",\"imageTime\":\"2026-12-18 09:05:00\","
                + "\"serverImagePath\":\"" + device.server.baseUrl() + "files/snap1.png\",\"_ALIYUN_NOTIFICATION_ID_\":\"7\"}"));
        List<Notification> shown = await(1);
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        View v = n.contentView.apply(device.app(), new FrameLayout(device.app()));
        assertEquals("老顾客到店", ((TextView) v.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("张伟-到店", ((TextView) v.findViewById(R.id.notification_content)).getText().toString());
        assertEquals("2026-12-18 09:05:00", ((TextView) v.findViewById(R.id.notification_date)).getText().toString());
        assertEquals(64, icon(v).getIntrinsicWidth()); // the server's 64x64 capture
        // The spoken text is the summary with its hyphen replaced by a space, heard only because
        // engineSpeaksChinese made zh-CN available first.
        assertEquals("张伟 到店", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // Tapping starts NotificationService rather than an activity, and the intent carries the
        // push's msgid.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isServiceIntent());
        assertEquals(NotificationService.class.getName(), tap.getComponent().getClassName());
        assertEquals("msg-1001", tap.getStringExtra("msgid"));
    }

    /** J2: a plain message (no extras) and a capture image the server lacks both fall back to the launcher icon. */
    @Test
    public void missingImageFallsBackToLauncherIcon() {
        // A plain message: type "message" with its text in content, an empty summary and empty
        // extras, so the shown content must come from content.
        device.app().sendBroadcast(push("新访客到店", "", "{}").putExtra("type", "message").putExtra("content", "南京路店有新访客"));
        device.app().sendBroadcast(push("新访客到店", "南京路店有新访客", "{\"msgid\":\"msg-1002\",\"serverImagePath\":\""
                + device.server.baseUrl() + "files/none.png\"}"));
        List<Notification> shown = await(2);
        assertEquals(2, shown.size());
        // Width of the launcher bitmap, compared with each notification's icon to show that both
        // fell back to it.
        int launcher = ((BitmapDrawable) device.app().getResources().getDrawable(R.mipmap.ic_launcher, null)).getBitmap().getWidth();
        for (Notification n : shown) {
            View v = n.contentView.apply(device.app(), new FrameLayout(device.app()));
            assertEquals("南京路店有新访客", ((TextView) v.findViewById(R.id.notification_content)).getText().toString());
            assertEquals(launcher, ((BitmapDrawable) icon(v)).getBitmap().getWidth());
        }
    }

    /** J2: an engine that answers the Chinese request with an exact (country and variant) match speaks the push too. */
    @Test
    public void pushSpokenWhenEngineMatchesExactly() {
        // Registers the language-only zh locale, where engineSpeaksChinese registers zh-CN; the
        // push must be spoken in this case too.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // Invokes, with SUCCESS, the init listener that the app gave the last created engine,
        // after the language was made available.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        device.app().sendBroadcast(push("新访客到店", "南京路店有新访客", "{}"));
        await(1);
        assertEquals("南京路店有新访客", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    /**
     * The large icon of a notification's inflated custom view.
     */
    private static android.graphics.drawable.Drawable icon(View v) {
        return ((ImageView) v.findViewById(R.id.notification_large_icon)).getDrawable();
    }

    /** The device's speech engine comes up with Chinese (zh-CN) installed. */
    private static void engineSpeaksChinese() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Builds the broadcast the push SDK's MessageReceiver listens for, limited to this app's
     * package; extras is a JSON string.
     */
    private Intent push(String title, String summary, String extras) {
        return new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(device.app().getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extras", extras);
    }

    /** Lets time pass until the app has posted count notifications of its own (with its custom view). */
    private List<Notification> await(int count) {
        // Polls at most 150 steps of 200 ms (30 s of simulated time), stopping early once count
        // custom notifications exist; it returns every notification, those without a custom view
        // included, so callers can tell that others were cancelled.
        for (int i = 0; i < 150 && custom() < count; i++) {
            device.run(200);
        }
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Counts notifications that have a contentView, which the app's own have and the plain one
     * built in pushPostsCustomNotification lacks.
     */
    private int custom() {
        int c = 0;
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            c += n.contentView != null ? 1 : 0;
        }
        return c;
    }
}
