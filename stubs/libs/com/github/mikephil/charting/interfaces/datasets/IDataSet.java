// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// What the stand-in charts read from a data set to draw it.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

public interface IDataSet<E extends Entry> {
    List<E> getValues();

    String getLabel();

    int getColor(int index);

    boolean isDrawValuesEnabled();

    void setDrawValues(boolean enabled);

    IValueFormatter getValueFormatter();

    void setValueFormatter(IValueFormatter formatter);

    int getValueTextColor(int index);

    float getValueTextSize();
}
