/*
 * Opens the privacy page from About and feeds its WebView the callbacks a web engine would send,
 * because Robolectric has none. A failed load and an error-like title each show the error view.
 * Retry calls reload, and Back returns to AboutActivity.
 */
package com.weltarix.shopmanager.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    /**
     * J67: the privacy page loads with JavaScript on; a load error, then an "error" title, show the error
     * view, whose retry reloads; Back leaves. Robolectric has no web engine: the test hands the page's
     * events to the app's clients as the engine would.
     */
    @Test
    public void errorViewAndRetry() {
        Session.login(device, Session.CLERK);
        device.click(R.id.nav_mine);
        device.click("关于我们");
        device.click("《隐私政策》");
        assertEquals(device.screen(), WebActivity.class, device.current().getClass());
        // WebActivity puts its WebView as the first child of flContainer in code instead of in the
        // layout.
        WebView web = (WebView) ((FrameLayout) device.current().findViewById(R.id.flContainer)).getChildAt(0);
        ShadowWebView engine = shadowOf(web);
        assertEquals("http://www.vendor.example/privacy.html", engine.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        String url = engine.getLastLoadedUrl();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the error is followed by onPageFinished, in the
        // order an engine sends them for a failed load.
        engine.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        engine.getWebViewClient().onPageFinished(web, url);
        device.run(100);
        assertTrue(device.screen(), device.screen().contains("网络出错了"));
        device.click("重新加载");
        // ShadowWebView counts reload calls; exactly one means the retry reloaded once.
        assertEquals(1, engine.getReloadInvocations());
        // A finish with no error before it hides the error view again.
        engine.getWebViewClient().onPageFinished(web, url);
        device.run(100);
        assertFalse(device.screen(), device.screen().contains("网络出错了"));

        // No load error this time: the title alone brings the error view back.
        engine.getWebChromeClient().onReceivedTitle(web, "404 Error");
        device.run(100);
        assertTrue(device.screen(), device.screen().contains("网络出错了"));

        // Back finishes WebActivity; Device.run closes it and resumes AboutActivity under it.
        device.current().onBackPressed();
        device.run(200);
        assertEquals(device.screen(), AboutActivity.class, device.current().getClass());
    }
}
