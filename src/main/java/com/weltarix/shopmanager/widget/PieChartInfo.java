package com.weltarix.shopmanager.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PieChartInfo extends View{
    private ArrayList<String> infos = new ArrayList<>();
    private ArrayList<Integer> datas = new ArrayList<>();
    private int startAngle = 0;

    public PieChartInfo(Context context) {
        super(context);
    }

    public PieChartInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChartInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both lists are copied into this view's own lists, so later changes to the caller's lists
     * don't reach it. postInvalidate allows calls from any thread; onDraw reads the lists under
     * the same lock.
     */
    public synchronized void setData(List<String> infos, List<Integer> datas, int startAngle){
        this.infos.clear();
        this.datas.clear();
        this.infos.addAll(infos);
        this.datas.addAll(datas);
        this.startAngle = startAngle;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // 圆的半径
        int radius = Math.min(width, height) / 2;

        int dataSum = 0;
        for (Integer data : datas){
            dataSum += data;
        }

        // 每项数据对应的角度
        ArrayList<Integer> angles = new ArrayList<>();
        for (Integer data : datas){
            // The item's share of 360 uses integer math, multiplying before dividing. For example,
            // startAngle 90 and data 30 of a sum of 120 gives 90 + 30*360/120 = 180. A result over
            // 360 is wrapped once, so 400 becomes 40. A zero sum gives every item no share.
            int angle = startAngle + (dataSum == 0 ? 0 : data * 360/dataSum);
            if(angle > 360){
                angle = angle - 360;
            }
            angles.add(angle);
        }

    }
}
