/*
 * Chart marker that shows a highlighted entry as a month and an order count. It shifts itself
 * toward the chart's center so it stays inside the chart.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.weltarix.shopmanager.R;

/**
 * Custom implementation of the MarkerView.
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent1;
    private TextView tvContent2;


    public MyMarkerView(Context context) {
        super(context, R.layout.custom_marker_view);

        tvContent1 = findViewById(R.id.tvContent1);
        tvContent2 = findViewById(R.id.tvContent2);

    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Both values are cast to int, which truncates them, so an entry at x 3.0, y 12.7 reads 3月
        // and 成单数：12.
        tvContent1.setText((int) e.getX() + "月");
        tvContent2.setText("成单数：" + (int) e.getY());

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

        MPPointF offset = getOffset();
        Chart chart = getChartView();
        float width = getWidth();
        float height = getHeight();
        // A point below the chart's middle puts the marker above it. A point in the right half,
        // for example posX 250 on a 400 px wide chart, puts the marker to its left.
        if(posY > chart.getHeight()/2){
            offset.y = -height;
        }else{
            offset.y = 0.f;
        }
        if(posX > chart.getWidth()/2){
            offset.x = -width;
        }else{
            offset.x = 0.f;
        }
        return offset;
    }


}
