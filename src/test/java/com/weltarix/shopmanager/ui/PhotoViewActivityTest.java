/*
 * Checks opening a capture's photo from the home list and coming back: after the tap, the path
 * extra must point at the fake server's snap files, the ImageView must hold a loaded image rather
 * than the default_head placeholder, and it must use MATRIX scaling.
 */
package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    // J53: tapping a capture's photo on the home list shows it full screen, zoomable; back returns to the list.
    @Test
    public void showsTappedPhotoAndGoesBack() {
        Session.login(device, Session.CLERK);
        // Taps a capture's head image on the home list; the photo screen opens after the clock
        // runs.
        device.click(R.id.ivHead);
        device.run(1000);
        assertEquals(device.screen(), PhotoViewActivity.class, device.current().getClass());
        String path = device.current().getIntent().getStringExtra("Path");
        assertTrue(path, path.startsWith(device.server.baseUrl() + "files/snap"));
        ImageView photo = device.current().findViewById(R.id.ivPhoto);
        // getCreatedFromResId is Robolectric's record of the resource a drawable came from, so the
        // placeholder would report default_head.
        assertNotEquals("the photo, not the placeholder", R.mipmap.default_head, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // MATRIX scaling lets the view apply its own transform, which zooming needs.
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());

        device.click(R.id.rlBack);
        device.run(300);
        assertEquals(device.screen(), MainActivity.class, device.current().getClass());
    }
}
