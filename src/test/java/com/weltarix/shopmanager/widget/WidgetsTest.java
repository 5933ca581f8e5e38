/*
 * Exercises the app's custom widgets directly on a bare Activity, with no Device or server. It
 * covers re-showing a bottom sheet after Back, a counter with no number, a pie info view whose
 * values sum to zero, SideBar's touch-to-letter mapping, and MpChartUtil charts redrawn with empty
 * lists. draw() measures, lays out and renders a view into a transparent bitmap. inked() reports
 * whether a pixel row has any paint. The SideBar test combines the two to find where a letter was
 * drawn.
 */
package com.weltarix.shopmanager.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.weltarix.shopmanager.bean.TradeTrendData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's own widgets, on inputs that no screen of the app hands them today. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A plain Activity, built and taken to resumed, serves as the Context for every widget in one
     * test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A bottom sheet closed with Back (or a touch outside) shows again when asked. */
    @Test
    public void bottomSheetShowsAgainAfterBack() {
        IosBottomListWindow sheet = new IosBottomListWindow(activity).setTitle("确定退出登录吗");
        sheet.show();
        // Back dismisses the sheet's dialog; idling the main looper lets the dismissal finish
        // before show() is called again.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        sheet.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A counter laid out without a number measures and draws its text alone. */
    @Test
    public void counterWithoutNumberAttribute() {
        SpecialNumberTextView counter = new SpecialNumberTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "总客流：%%").build());
        draw(counter, 200, 60);
        // numberText stays empty instead of failing when no number was given.
        assertEquals("", counter.numberText);
    }

    /** Data that sums to zero draws without failing. */
    @Test
    public void pieInfoWithZeroTotal() {
        PieChartInfo info = new PieChartInfo(activity);
        info.setData(Arrays.asList("已成单", "未成单"), Arrays.asList(0, 0), 90);
        // Passes as long as measuring, layout and drawing do not throw.
        draw(info, 100, 100);
    }

    /** A touch on the lower half of a drawn letter picks that letter. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sideBarTouchPicksTheDrawnLetter() {
        SideBar bar = new SideBar(activity);
        bar.setSideBarData(Arrays.asList("A", "B"));
        Bitmap drawn = draw(bar, 40, 100);
        // The first loop finds the first inked row, the top of "A". The second moves down while
        // the next row is inked. If A covered rows 12 to 25, bottomOfA ends at 25.
        int bottomOfA = 0;
        while (!inked(drawn, bottomOfA)) {
            bottomOfA++;
        }
        while (inked(drawn, bottomOfA + 1)) {
            bottomOfA++;
        }
        List<String> picked = new ArrayList<>();
        bar.setOnTouchingLetterChangedListener(picked::add);
        // Touches at x 20, the middle of the 40-pixel-wide bar, on the last inked row of A.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, bottomOfA, 0));
        // Exactly one pick, and it is "A", not "B".
        assertEquals(Collections.singletonList("A"), picked);
    }

    /** A trend chart given an empty list after data shows no data, as do the pie charts. */
    @Test
    public void chartsRedrawnEmptyDropTheirData() {
        LineChart line = new LineChart(activity);
        MpChartUtil.INSTANCE.drawLineChart(activity, line, Arrays.asList(new TradeTrendData(3, 1), new TradeTrendData(5, 2)));
        // Redrawing the same chart with an empty list must remove the earlier data, not keep it.
        MpChartUtil.INSTANCE.drawLineChart(activity, line, Collections.<TradeTrendData>emptyList());
        assertNull(line.getData());
        PieChart pie = new PieChart(activity);
        MpChartUtil.INSTANCE.drawPatrolPieChart(pie, Arrays.asList(2f, 1f), Arrays.asList(1, 2), 0);
        MpChartUtil.INSTANCE.drawPatrolPieChart(pie, Collections.<Float>emptyList(), Collections.<Integer>emptyList(), 0);
        assertNull(pie.getData());
    }

    /**
     * AT_MOST lets the view choose a size up to the given bounds, but layout then gives it the
     * full area. A new ARGB_8888 bitmap starts fully transparent, so pixels left unpainted read 0.
     */
    private static Bitmap draw(View v, int width, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, width, height);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * A row counts as inked if any pixel differs from 0, the fully transparent value.
     */
    private static boolean inked(Bitmap b, int y) {
        for (int x = 0; x < b.getWidth(); x++) {
            if (b.getPixel(x, y) != 0) {
                return true;
            }
        }
        return false;
    }
}
