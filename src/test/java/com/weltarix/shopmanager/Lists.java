package com.weltarix.shopmanager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import host.Device;

/** Reads the capture lists as a user sees them and swipes their rows. */
public final class Lists {
    private Lists() {
    }

    /** The page (fragment) of the given class in the current activity. */
    public static <T extends Fragment> T fragment(Device device, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) device.current()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(device.screen());
    }

    /** The view of the page (fragment) of the given class in the current activity. */
    public static View page(Device device, Class<? extends Fragment> cls) {
        return fragment(device, cls).getView();
    }

    /** Each shown row as "label@time", with "+跟进" when its handle button shows. */
    public static List<String> rows(RecyclerView list, int labelId) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            View handle = r.findViewById(R.id.tvHandle);
            l.add(((TextView) r.findViewById(labelId)).getText() + "@" + ((TextView) r.findViewById(R.id.tvTime)).getText()
                    + (handle != null && handle.getVisibility() == View.VISIBLE ? "+跟进" : ""));
        }
        return l;
    }

    /** Each shown ranking row of the page as "name follow-ups/orders", the orders read from the view orderCountId. */
    public static List<String> ranking(View page, int orderCountId) {
        RecyclerView list = page.findViewById(R.id.recycleView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tvName) != null) {
                rows.add(((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvTraceCount)).getText()
                        + "/" + ((TextView) row.findViewById(orderCountId)).getText());
            }
        }
        return rows;
    }

    /** The row of the list whose label is the given one. */
    public static View row(RecyclerView list, int labelId, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i).findViewById(labelId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + rows(list, labelId));
    }

    /** A counter as SpecialNumberTextView draws it: its text with the number in place of "%%". */
    public static String counter(View page, int id) {
        TextView v = page.findViewById(id);
        try {
            java.lang.reflect.Field f = v.getClass().getDeclaredField("numberText");
            f.setAccessible(true);
            return v.getText().toString().replace("%%", (String) f.get(v));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A left swipe across a row, as a finger makes it; true when the row's menu stays open. */
    public static boolean swipe(View row) {
        float w = row.getWidth(), h = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, h, 0));
        for (int i = 1; i <= 5; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w - 10 - i * 80, h, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w - 410, h, 0));
        return row.getScrollX() > 0;
    }
}
