package com.weltarix.shopmanager.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A pie renderer whose outside values do not cover one another: the labels on each side of the
 * pie are spread out vertically to at least one line apart, and each is joined to its slice by
 * a bent line. With auto_adapt_text_size the value text shrinks until the busier side fits the
 * chart's height. The mode (PieChartFixCover's centre-text arrange mode) is kept for the centre
 * text, which these charts do not draw.
 */
public class PieChartRendererFixCover extends PieChartRenderer {
    private String mode;
    private boolean autoAdaptTextSize = false;

    public PieChartRendererFixCover(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setAutoAdaptTextSize(boolean autoAdaptTextSize) {
        this.autoAdaptTextSize = autoAdaptTextSize;
    }

    private static class Label {
        String text;
        int index;
        float edgeX, edgeY; // point on the slice's outer edge
        float bendX, bendY; // end of the first line segment
        float y;            // the label's baseline centre, moved to avoid overlap
    }

    @Override
    public void drawValues(Canvas c) {
        PieDataSet set = dataSet();
        if (set == null || !set.isDrawValuesEnabled()
                || set.getYValuePosition() != PieDataSet.ValuePosition.OUTSIDE_SLICE) {
            super.drawValues(c);
            return;
        }
        RectF r = mViewPortHandler.getContentRect();
        float density = mChart.getResources().getDisplayMetrics().density;
        float radius = getRadius();
        float lineEnd = radius * (1f + set.getValueLinePart1OffsetPercentage() / 1000f);
        List<PieEntry> entries = set.getValues();
        float total = total(entries);

        List<Label> left = new ArrayList<>();
        List<Label> right = new ArrayList<>();
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry e = entries.get(i);
            float sweep = total == 0f ? 0f : e.getValue() / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            Label label = new Label();
            label.index = i;
            label.text = set.getValueFormatter() != null
                    ? set.getValueFormatter().getFormattedValue(e.getValue(), e, 0, mViewPortHandler)
                    : String.valueOf(e.getValue());
            label.edgeX = r.centerX() + radius * cos;
            label.edgeY = r.centerY() + radius * sin;
            label.bendX = r.centerX() + lineEnd * cos;
            label.bendY = r.centerY() + lineEnd * sin;
            label.y = label.bendY;
            (cos >= 0 ? right : left).add(label);
            angle += sweep;
        }

        float textSize = set.getValueTextSize() * density;
        if (autoAdaptTextSize) {
            int most = Math.max(Math.max(left.size(), right.size()), 1);
            textSize = Math.min(textSize, r.height() / (most * 1.2f));
        }
        mValuePaint.setTextSize(textSize);
        mValueLinePaint.setColor(set.getValueLineColor());
        float lineHeight = textSize * 1.2f;

        spread(left, lineHeight, r);
        spread(right, lineHeight, r);
        drawSide(c, left, set, r.centerX() - lineEnd - textSize / 2f, Paint.Align.RIGHT);
        drawSide(c, right, set, r.centerX() + lineEnd + textSize / 2f, Paint.Align.LEFT);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Moves the labels of one side apart, top to bottom, keeping them inside the chart. */
    private void spread(List<Label> labels, float lineHeight, RectF r) {
        Collections.sort(labels, new Comparator<Label>() {
            @Override
            public int compare(Label a, Label b) {
                return Float.compare(a.y, b.y);
            }
        });
        float top = r.top + lineHeight / 2f;
        for (int i = 0; i < labels.size(); i++) {
            float min = i == 0 ? top : labels.get(i - 1).y + lineHeight;
            labels.get(i).y = Math.max(labels.get(i).y, min);
        }
        float bottom = r.bottom - lineHeight / 2f;
        for (int i = labels.size() - 1; i >= 0; i--) {
            float max = i == labels.size() - 1 ? bottom : labels.get(i + 1).y - lineHeight;
            labels.get(i).y = Math.min(labels.get(i).y, max);
        }
    }

    private void drawSide(Canvas c, List<Label> labels, PieDataSet set, float textX, Paint.Align align) {
        mValuePaint.setTextAlign(align);
        for (Label label : labels) {
            c.drawLine(label.edgeX, label.edgeY, label.bendX, label.y, mValueLinePaint);
            c.drawLine(label.bendX, label.y, textX, label.y, mValueLinePaint);
            mValuePaint.setColor(set.getValueTextColor(label.index));
            c.drawText(label.text, textX, label.y + mValuePaint.getTextSize() / 3f, mValuePaint);
        }
    }
}
