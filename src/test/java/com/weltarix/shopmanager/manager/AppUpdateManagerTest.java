/*
 * Tests the update flow started from the splash screen. The server offers 1.0.3 and the user
 * accepts; the download then either completes and launches an install through a content URI, or
 * fails and offers retry and cancel. update performs the shared setup, so each test only chooses
 * the file and lets time pass. Results are read from the progress dialog, the downloaded file, the
 * screen text and device.outside, which holds the intents the app sent out.
 */
package com.weltarix.shopmanager.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.weltarix.shopmanager.Session;
import com.weltarix.shopmanager.ui.login.LoginActivity;
import com.weltarix.shopmanager.ui.login.SplashActivity;
import com.weltarix.shopmanager.util.SettingsHelper;
import com.weltarix.shopmanager.widget.ToastDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /** The splash offers 1.0.3 (the server's file named file) and the user taps "更新", installs being allowed. */
    private void update(String file) {
        Session.offerUpdate(device, "新增会员标签", file);
        // Grants the install permission up front.
        shadowOf(device.app().getPackageManager()).setCanRequestPackageInstalls(true);
        // Marks the agreement as accepted, as Session.toLogin does, before the splash starts.
        new SettingsHelper(device.app()).setFirstStart(false);
        device.start(SplashActivity.class, null);
        device.run(500);
        device.click("更新");
    }

    @Test
    public void downloadFollowsContentLengthThenInstalls() {
        update("app.apk");
        device.run(1500);
        // the stand-in server's app.apk is 200 KiB
        ProgressDialog progress = ((SplashActivity) device.current()).getProgressDialog();
        // Max and progress both equal 204800 bytes, so the bar took its size from Content-Length
        // and reached the end; the dialog has closed afterwards.
        assertEquals(200 * 1024, progress.getMax());
        assertEquals(200 * 1024, progress.getProgress());
        assertFalse(progress.isShowing());
        File apk = new File(device.app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "RecoShopManager_1.0.3.apk");
        assertEquals(200 * 1024, apk.length());
        // The last intent the app sent outside is the install request.
        Intent install = device.outside.get(device.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is handed over through the app's FileProvider under its download path.
        assertEquals("content://com.weltarix.shopmanager.FileProvider/download/RecoShopManager_1.0.3.apk", install.getDataString());
        NotificationManager nm = (NotificationManager) device.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download leaves no notification behind.
        assertEquals(0, shadowOf(nm).size());
    }

    /** The connection drops midway through the package: nothing is installed, then or on the retry. */
    @Test
    public void droppedDownloadInstallsNothing() throws Exception {
        // A server on a free loopback port with a backlog of one; its thread accepts a single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) {
                    }
                    // Announces 204800 bytes but sends only 2 plus 4096; closing the socket then
                    // cuts the body short.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 204800\r\n\r\nPK".getBytes());
                    s.getOutputStream().write(new byte[4096]);
                } catch (IOException ignored) {
                }
            }).start();
            // The offer names this socket's URL as its file.
            update("http://127.0.0.1:" + server.getLocalPort() + "/app.apk");
            device.run(1500);
        }
        // The short body counts as a failure and brings up the retry prompt.
        assertTrue(device.screen(), device.screen().contains("请检查网络后,进行重试"));
        device.click("重新下载");
        device.run(1000);
        // The retry fails again, because the socket server closed when the try block ended; no
        // install intent was ever sent.
        assertTrue(device.screen(), device.screen().contains("请检查网络后,进行重试"));
        assertTrue(device.outside.toString(), device.outside.isEmpty());
    }

    @Test
    public void failedDownloadOffersRetryAndCancel() {
        update("missing.apk");
        device.run(1500);
        assertTrue(device.screen(), device.screen().contains("请检查网络后,进行重试"));
        device.click("重新下载");
        device.run(1000);
        assertTrue(device.screen(), device.screen().contains("请检查网络后,进行重试"));
        // Cancelling after the failure moves on to the login screen.
        device.click("取消");
        device.run(300);
        assertEquals(device.screen(), LoginActivity.class, device.current().getClass());
    }

    /** One press of Back while the package downloads asks once whether to cancel it. */
    @Test
    public void backWhileDownloadingAsksOnce() {
        update("app.apk");
        SplashActivity splash = (SplashActivity) device.current();
        // Waits in 20 ms steps, at most 100 of them, for the progress dialog to appear.
        for (int i = 0; i < 100 && splash.getProgressDialog() == null; i++) {
            device.run(20);
        }
        ProgressDialog progress = splash.getProgressDialog();
        // A full Back press, down then up; counting the ToastDialogs that are showing would reveal
        // a second one opened by the other event.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ToastDialog && d.isShowing()).count());
        // Lets the download finish before tearDown.
        device.run(1500);
    }
}
