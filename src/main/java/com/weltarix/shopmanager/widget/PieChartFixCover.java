/*
 * Pie chart that installs PieChartRendererFixCover and passes it two layout attributes: the center
 * text arrange mode and whether the text size adapts automatically. The base chart's constructor
 * runs init, which puts the renderer in place before getAttrs casts mRenderer.
 */
package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.weltarix.shopmanager.R;

public class PieChartFixCover extends PieChart {

    public PieChartFixCover(Context context) {
        this(context, null);
    }

    public PieChartFixCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartFixCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(attrs);
    }

    private void getAttrs(AttributeSet attrs) {
        // Views built in code pass null attrs, so the renderer keeps its own defaults.
        if (attrs != null) {
            //获取自定义属性值
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MPAndroidChartUtil);
            String centerTextArrangeMode = typedArray.getString(R.styleable.MPAndroidChartUtil_center_text_arrange_mode);
            boolean autoAdaptTextSize = typedArray.getBoolean(R.styleable.MPAndroidChartUtil_auto_adapt_text_size,false);
            // 别忘了回收TypedArray
            typedArray.recycle();

            // 传值给Renderer
            ((PieChartRendererFixCover) mRenderer).setMode(centerTextArrangeMode);
            ((PieChartRendererFixCover) mRenderer).setAutoAdaptTextSize(autoAdaptTextSize);
        }
    }

    @Override
    protected void init() {
        // The parent setup runs first and installs the stock renderer, which is then replaced
        // here; in the reverse order the stock renderer would remain.
        super.init();
        mRenderer = new PieChartRendererFixCover(this, mAnimator, mViewPortHandler);
    }
}
