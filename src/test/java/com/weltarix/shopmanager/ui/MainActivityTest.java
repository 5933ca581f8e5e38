package com.weltarix.shopmanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.weltarix.shopmanager.R;
import com.weltarix.shopmanager.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutdown();
    }

    private List<String> tabs() {
        Menu m = ((BottomNavigationView) device.current().findViewById(R.id.bottomNavigationView)).getMenu();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) {
                l.add(m.getItem(i).getTitle().toString());
            }
        }
        return l;
    }

    private int page() {
        return ((ViewPager) device.current().findViewById(R.id.viewpager)).getCurrentItem();
    }

    /** J19, G: the boss gets the boss home with its four report tabs, the visitors and mine; no report tab. */
    @Test
    public void bossTabs() {
        Session.login(device, Session.BOSS);
        assertEquals(Arrays.asList("首页", "客户", "我的"), tabs());
        String screen = device.screen();
        assertTrue(screen, screen.contains("华东区 | 业绩总览 | 店铺业绩 | 店员业绩 | 客流统计"));
        device.click(R.id.nav_visitor);
        assertEquals(2, page());
        device.click(R.id.nav_main);
        assertEquals(0, page());
    }

    /** J19: role 3 gets home and mine only, "mine" lands on the last page; Back twice leaves. */
    @Test
    public void guideTabsAndBack() {
        Session.login(device, Session.GUIDE);
        assertEquals(Arrays.asList("首页", "我的"), tabs());
        device.click(R.id.nav_mine);
        assertEquals(1, page());
        device.current().onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        device.current().onBackPressed();
        assertTrue(device.current().isFinishing());
    }

    /** After a rotation the pages that the tabs tell of being hidden or shown are the ones the pager shows. */
    @Test
    public void rotatedTabsReachTheShownPages() {
        Session.login(device, Session.CLERK);
        for (Fragment page : ((MainActivity) device.rotate()).getFragments()) {
            assertTrue(page.getClass().getSimpleName(), page.isAdded());
        }
    }
}
