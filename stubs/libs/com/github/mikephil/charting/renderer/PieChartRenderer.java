// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// Draws the pie: one slice per entry in proportion to its value, in the data set's colours, starting at
// the top and going clockwise; a ring when the hole is on; the values (through the data set's
// formatter, called once per entry in entry order) inside the slices or outside on a short line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * This stub draws only the slices, the hole and the values. The library's renderer also draws the
 * centre text, the entry labels, the transparent circle around the hole and the highlighted
 * slices, and none of these are drawn here.
 */
public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;
    protected Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mValueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValueLinePaint.setStyle(Paint.Style.STROKE);
    }

    protected PieDataSet dataSet() {
        PieData data = mChart.getData();
        return data == null ? null : data.getDataSet();
    }

    /** The pie's radius: smaller when the values sit outside, to leave them room. */
    public float getRadius() {
        RectF r = mViewPortHandler.getContentRect();
        float radius = Math.min(r.width(), r.height()) / 2f;
        PieDataSet set = dataSet();
        if (set != null && set.isDrawValuesEnabled() && set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            radius *= 0.75f;
        }
        return radius;
    }

    protected float total(List<PieEntry> entries) {
        float sum = 0f;
        for (PieEntry e : entries) {
            sum += e.getValue();
        }
        return sum;
    }

    @Override
    public void drawData(Canvas c) {
        PieDataSet set = dataSet();
        if (set == null) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float radius = getRadius();
        float inner = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        float mid = (radius + inner) / 2f;
        RectF oval = new RectF(r.centerX() - mid, r.centerY() - mid, r.centerX() + mid, r.centerY() + mid);
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeWidth(radius - inner);
        float gap = (float) Math.toDegrees(set.getSliceSpace() * mChart.getResources().getDisplayMetrics().density / radius);
        List<PieEntry> entries = set.getValues();
        float total = total(entries);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total == 0f ? 0f : entries.get(i).getValue() / total * 360f * mAnimator.getPhaseY();
            if (sweep > gap) {
                mRenderPaint.setColor(set.getColor(i));
                c.drawArc(oval, angle + gap / 2f, sweep - gap, false, mRenderPaint);
            }
            angle += sweep;
        }
    }

    @Override
    public void drawExtras(Canvas c) {
        if (mChart.isDrawHoleEnabled()) {
            RectF r = mViewPortHandler.getContentRect();
            mHolePaint.setColor(mChart.getHoleColor());
            c.drawCircle(r.centerX(), r.centerY(), getRadius() * mChart.getHoleRadius() / 100f, mHolePaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieDataSet set = dataSet();
        if (set == null || !set.isDrawValuesEnabled()) {
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float density = mChart.getResources().getDisplayMetrics().density;
        float radius = getRadius();
        float inner = mChart.isDrawHoleEnabled() ? radius * mChart.getHoleRadius() / 100f : 0f;
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        mValuePaint.setTextSize(set.getValueTextSize() * density);
        mValueLinePaint.setColor(set.getValueLineColor());
        List<PieEntry> entries = set.getValues();
        float total = total(entries);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = total == 0f ? 0f : e.getValue() / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            // The formatter always gets the entry's raw value. The library passes the slice's
            // percentage instead when the chart has percent values turned on.
            String text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, mViewPortHandler)
                    : String.valueOf(e.getValue());
            float tx;
            float ty;
            if (outside) {
                float lineEnd = radius * (1f + set.getValueLinePart1OffsetPercentage() / 1000f);
                c.drawLine(r.centerX() + radius * cos, r.centerY() + radius * sin,
                        r.centerX() + lineEnd * cos, r.centerY() + lineEnd * sin, mValueLinePaint);
                float textAt = lineEnd + mValuePaint.getTextSize();
                tx = r.centerX() + textAt * cos;
                ty = r.centerY() + textAt * sin;
            } else {
                tx = r.centerX() + (radius + inner) / 2f * cos;
                ty = r.centerY() + (radius + inner) / 2f * sin;
            }
            mValuePaint.setColor(set.getValueTextColor(i));
            c.drawText(text, tx, ty + mValuePaint.getTextSize() / 3f, mValuePaint);
            angle += sweep;
        }
    }
}
