// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    private float mSliceSpace = 0f;
    private float mValueLinePart1OffsetPercentage = 75f;
    private int mValueLineColor = Color.BLACK;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    /**
     * Kept as given, unlike MPAndroidChart, which clamps the space to between 0 and 20 dp and
     * converts it to pixels.
     */
    public void setSliceSpace(float spaceDp) {
        mSliceSpace = spaceDp;
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public float getValueLinePart1OffsetPercentage() {
        return mValueLinePart1OffsetPercentage;
    }

    public void setValueLinePart1OffsetPercentage(float percentage) {
        mValueLinePart1OffsetPercentage = percentage;
    }

    public int getValueLineColor() {
        return mValueLineColor;
    }

    public void setValueLineColor(int color) {
        mValueLineColor = color;
    }

    public ValuePosition getYValuePosition() {
        return mYValuePosition;
    }

    public void setYValuePosition(ValuePosition position) {
        mYValuePosition = position;
    }
}
