// Stand-in for FlycoTabLayout's SegmentTabLayout (not on Maven Central): only the members the app calls.
// A row of segments, one per title; the current one is filled with the theme's primary colour. A tap
// makes the tapped segment current and tells the listener (onTabSelect, or onTabReselect when it
// already was); setCurrentTab only moves the selection.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private int mCurrentTab;
    private OnTabSelectListener mListener;
    private final int mColor;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        TypedValue value = new TypedValue();
        mColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true)
                ? value.data : Color.BLACK;
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) getResources().getDisplayMetrics().density, mColor);
        // Styling attributes in attrs are ignored here: every colour comes from the theme's
        // colorPrimary (black if it does not resolve), where FlycoTabLayout reads its tl_
        // indicator, bar and text colours from the layout.
        setBackground(border);
    }

    /**
     * Empty titles just leave no segments here, where FlycoTabLayout throws IllegalStateException
     * for null or empty titles.
     */
    public void setTabData(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean reselect = position == mCurrentTab;
                    setCurrentTab(position);
                    if (mListener != null) {
                        if (reselect) {
                            mListener.onTabReselect(position);
                        } else {
                            mListener.onTabSelect(position);
                        }
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setCurrentTab(mCurrentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == currentTab ? mColor : Color.TRANSPARENT);
            tab.setTextColor(i == currentTab ? Color.WHITE : mColor);
        }
    }
}
