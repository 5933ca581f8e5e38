// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// The bars of BarChart laid sideways: categories run down, values grow to the right. Axes are not drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected RectF barRect(float x, float from, float to) {
        float across = mPlot.width() / (mYMax - mYMin);
        float down = mPlot.height() / (mXMax - mXMin);
        return new RectF(mPlot.left + (from - mYMin) * across, mPlot.top + (x - BAR_WIDTH / 2f - mXMin) * down,
                mPlot.left + (to - mYMin) * across, mPlot.top + (x + BAR_WIDTH / 2f - mXMin) * down);
    }

    @Override
    protected void drawChart(Canvas c) {
        float[] range = mData.getRange();
        mXMin = range[0] - xPadding();
        mXMax = range[1] + xPadding();
        mYMin = Math.min(0f, range[2]);
        mYMax = range[3] > mYMin ? range[3] : mYMin + 1f;
        mPlot.set(mViewPortHandler.getContentRect());
        drawData(c);
    }
}
