package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.Device;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class BatchSnapListActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void explore() {
        Session.login(device, Session.CLERK);
        device.click("批量");
        device.run(500);
        System.out.println(device.screen());
        device.click(R.id.tvInvalidVisitor);
        System.out.println(ShadowToast.getTextOfLatestToast());
        RecyclerView rv = device.current().findViewById(R.id.recycleView);
        rv.getChildAt(0).performClick();
        rv.getChildAt(2).performClick();
        device.run(200);
        device.click(R.id.tvInvalidVisitor);
        System.out.println(device.screen());
        device.click("确定");
        device.run(500);
        System.out.println(device.screen() + ShadowToast.getTextOfLatestToast());
        rv = device.current().findViewById(R.id.recycleView);
        rv.getChildAt(0).performClick();
        device.click(R.id.tvBatchTrace);
        device.run(500);
        System.out.println(device.screen());
        device.click(R.id.rlBack);
        device.click("确定");
        device.run(300);
        System.out.println(device.screen());
        device.click(R.id.rlBack);
        device.run(500);
        System.out.println(device.screen());
    }
}
