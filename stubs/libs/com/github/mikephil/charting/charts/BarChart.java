// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// Draws each entry as a bar of stacked parts, part k in the set's colour k, with the part values
// (through the set's formatter) inside the parts or above the bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    protected static final float BAR_WIDTH = 0.85f;
    private boolean mDrawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        mDrawValueAboveBar = enabled;
    }

    @Override
    protected float xPadding() {
        return 0.5f;
    }

    /** The rectangle of a bar part from value 'from' to value 'to' at category x. */
    protected RectF barRect(float x, float from, float to) {
        return new RectF(px(x - BAR_WIDTH / 2f), py(to), px(x + BAR_WIDTH / 2f), py(from));
    }

    @Override
    protected void drawData(Canvas c) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int setIndex = 0;
        for (IBarDataSet set : mData.getDataSets()) {
            mPaint.setTextSize(dp(set.getValueTextSize()));
            for (BarEntry e : set.getValues()) {
                float bottom = 0f;
                float[] vals = e.getYVals();
                for (int k = 0; k < vals.length; k++) {
                    RectF r = barRect(e.getX(), bottom, bottom + vals[k]);
                    mPaint.setColor(set.getColor(k));
                    c.drawRect(r, mPaint);
                    if (set.isDrawValuesEnabled()) {
                        String text = set.getValueFormatter() != null
                                ? set.getValueFormatter().getFormattedValue(vals[k], e, setIndex, mViewPortHandler)
                                : String.valueOf(vals[k]);
                        mPaint.setColor(set.getValueTextColor(k));
                        if (mDrawValueAboveBar && vals.length == 1) {
                            c.drawText(text, r.centerX(), r.top - dp(2f), mPaint);
                        } else {
                            c.drawText(text, r.centerX(), r.centerY() + mPaint.getTextSize() / 3f, mPaint);
                        }
                    }
                    bottom += vals[k];
                }
            }
            setIndex++;
        }
    }
}
