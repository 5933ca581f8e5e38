// Plain stand-in for MPAndroidChart 3.0.x (not on Maven Central): only the members the app calls.
// A View that keeps the data, description, legend and marker it is given and draws them plainly:
// the no-data text when there is no data, else the chart, the description at the bottom right and, after
// a tap on an entry (touch on), the marker next to that entry. animateX/Y/XY just redraw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected Description mDescription = new Description();
    /**
     * Only held for callers; onDraw never draws it, whereas MPAndroidChart draws the legend with
     * the chart.
     */
    protected Legend mLegend = new Legend();
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected IMarker mMarker;
    protected boolean mDrawMarkers = true;
    protected Highlight mHighlight;
    protected Entry mHighlightEntry;
    protected DataRenderer mRenderer;
    protected ChartAnimator mAnimator = new ChartAnimator();
    protected ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
        invalidate();
    }

    public void clear() {
        setData(null);
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public IMarker getMarker() {
        return mMarker;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    /**
     * Only redraws at once, unlike MPAndroidChart, which animates the chart in over the given
     * duration through its ChartAnimator; animateY and animateXY likewise only redraw.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void animateY(int durationMillis) {
        invalidate();
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Draws the data inside mViewPortHandler's content rectangle. */
    protected abstract void drawChart(Canvas c);

    /** The on-screen point of an entry, or null when this chart has none. */
    protected float[] getPosition(Entry e) {
        return null;
    }

    /** The entry nearest a tapped point, or null. */
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        return null;
    }

    protected Entry getEntryForHighlight(Highlight h) {
        for (Entry e : mData.getDataSets().get(h.getDataSetIndex()).getValues()) {
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Only a lifted finger does anything here: it sets or clears the highlight, while drags and
     * pinches are ignored, unlike MPAndroidChart, whose charts pan, zoom or rotate on them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mHighlight = getHighlightByTouchPoint(event.getX(), event.getY());
            mHighlightEntry = mHighlight == null ? null : getEntryForHighlight(mHighlight);
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), dp(10f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mData == null || mData.getEntryCount() == 0) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                mTextPaint.setTextSize(dp(12f));
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        drawChart(canvas);
        if (mDescription != null && mDescription.isEnabled() && mDescription.getText() != null
                && mDescription.getText().length() > 0) {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextSize(dp(8f));
            canvas.drawText(mDescription.getText(), getWidth() - dp(5f), getHeight() - dp(5f), mTextPaint);
        }
        if (mDrawMarkers && mMarker != null && mHighlightEntry != null) {
            float[] pos = getPosition(mHighlightEntry);
            if (pos != null) {
                mMarker.refreshContent(mHighlightEntry, mHighlight);
                mMarker.draw(canvas, pos[0], pos[1]);
            }
        }
    }
}
