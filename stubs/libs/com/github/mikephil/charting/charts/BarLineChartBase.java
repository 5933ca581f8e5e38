// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// Charts on an x/y grid: keeps the x axis and the two y axes, and draws the left y axis (range from its
// minimum/maximum when set, else from the data, labels every granularity step), the x axis at the
// bottom or top (labels through its formatter) and then the data (drawData). Taps pick the nearest entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected XAxis mXAxis = new XAxis();
    protected YAxis mAxisLeft = new YAxis();
    /**
     * This stub never draws the right axis, which MPAndroidChart draws unless it is disabled.
     */
    protected YAxis mAxisRight = new YAxis();
    protected boolean mDrawGridBackground = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;

    /** The plot area and the visible ranges, set at each draw. */
    protected final RectF mPlot = new RectF();
    protected float mXMin, mXMax, mYMin, mYMax;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Extra room on each side of the x range (bars need half a bar). */
    protected float xPadding() {
        return 0f;
    }

    protected float px(float x) {
        return mPlot.left + (x - mXMin) / (mXMax - mXMin) * mPlot.width();
    }

    protected float py(float y) {
        return mPlot.bottom - (y - mYMin) / (mYMax - mYMin) * mPlot.height();
    }

    protected abstract void drawData(Canvas c);

    /**
     * Steps start at the granularity (1 when it is not positive) and double until range/step is at
     * most maxLabels. For example, range 25 with 6 labels tries 1, 2 and 4 (25, 12.5 and 6.25
     * steps), so 8 is used. MPAndroidChart instead rounds range/labelCount to a significant
     * figure.
     */
    private static float step(AxisBase axis, float range, int maxLabels) {
        float step = axis.getGranularity() > 0f ? axis.getGranularity() : 1f;
        while (range / step > maxLabels) {
            step *= 2f;
        }
        return step;
    }

    @Override
    protected void drawChart(Canvas c) {
        float[] range = mData.getRange();
        mXMin = range[0] - xPadding();
        mXMax = range[1] + xPadding();
        if (mXMax <= mXMin) {
            mXMin -= 0.5f;
            mXMax += 0.5f;
        }
        // An unset range here is the data's extremes with the minimum pulled down to 0 at most and
        // no headroom, whereas MPAndroidChart pads it by the axis' top and bottom space, 10% each
        // by default.
        mYMin = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : Math.min(0f, range[2]);
        mYMax = mAxisLeft.isAxisMaxCustom() ? mAxisLeft.getAxisMaximum() : range[3];
        if (mYMax <= mYMin) {
            mYMax = mYMin + 1f;
        }
        mPlot.set(mViewPortHandler.getContentRect());
        mPaint.setTextSize(dp(10f));
        float textHeight = mPaint.getTextSize();
        float yStep = step(mAxisLeft, mYMax - mYMin, 6);
        float yFirst = (float) Math.ceil(mYMin / yStep) * yStep;
        if (mAxisLeft.isEnabled()) {
            float labelWidth = 0f;
            for (float v = yFirst; v <= mYMax + yStep / 1000f; v += yStep) {
                labelWidth = Math.max(labelWidth, mPaint.measureText(mAxisLeft.getFormattedLabel(v)));
            }
            mPlot.left += labelWidth + dp(4f);
        }
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP
                && mXAxis.getPosition() != XAxis.XAxisPosition.TOP_INSIDE;
        if (mXAxis.isEnabled()) {
            if (xBottom) {
                mPlot.bottom -= textHeight + dp(4f);
            } else {
                mPlot.top += textHeight + dp(4f);
            }
        }
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(mPlot, mPaint);
        }
        mPaint.setStrokeWidth(dp(1f));
        if (mAxisLeft.isEnabled()) {
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (float v = yFirst; v <= mYMax + yStep / 1000f; v += yStep) {
                float y = py(v);
                mPaint.setColor(mAxisLeft.getTextColor());
                c.drawText(mAxisLeft.getFormattedLabel(v), mPlot.left - dp(4f), y + textHeight / 3f, mPaint);
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    c.drawLine(mPlot.left, y, mPlot.right, y, mPaint);
                }
            }
            mPaint.setColor(mAxisLeft.getAxisLineColor());
            if (mAxisLeft.isDrawAxisLineEnabled()) {
                c.drawLine(mPlot.left, mPlot.top, mPlot.left, mPlot.bottom, mPaint);
            }
            if (mAxisLeft.isDrawZeroLineEnabled() && mYMin <= 0f && mYMax >= 0f) {
                c.drawLine(mPlot.left, py(0f), mPlot.right, py(0f), mPaint);
            }
        }
        if (mXAxis.isEnabled()) {
            float xStep = step(mXAxis, range[1] - range[0], 8);
            float lineY = xBottom ? mPlot.bottom : mPlot.top;
            float textY = xBottom ? mPlot.bottom + dp(2f) + textHeight : mPlot.top - dp(4f);
            mPaint.setTextAlign(Paint.Align.CENTER);
            for (float v = (float) Math.ceil(range[0] / xStep) * xStep; v <= range[1] + xStep / 1000f; v += xStep) {
                mPaint.setColor(mXAxis.getTextColor());
                c.drawText(mXAxis.getFormattedLabel(v), px(v), textY, mPaint);
                if (mXAxis.isDrawGridLinesEnabled()) {
                    mPaint.setColor(Color.LTGRAY);
                    c.drawLine(px(v), mPlot.top, px(v), mPlot.bottom, mPaint);
                }
            }
            if (mXAxis.isDrawAxisLineEnabled()) {
                mPaint.setColor(mXAxis.getAxisLineColor());
                c.drawLine(mPlot.left, lineY, mPlot.right, lineY, mPaint);
            }
        }
        drawData(c);
    }

    @Override
    protected float[] getPosition(Entry e) {
        return new float[]{px(e.getX()), py(e.getY())};
    }

    /**
     * Only horizontal pixel distance counts here, with no limit, and the first of equally near
     * entries wins, whereas MPAndroidChart also weighs vertical distance.
     */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            for (Entry e : sets.get(i).getValues()) {
                float d = Math.abs(px(e.getX()) - x);
                if (d < best) {
                    best = d;
                    nearest = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return nearest;
    }
}
